/*
 * Persists a key and a string set together as one Gson JSON document in Hawk, under that same key.
 * load reads it back and store writes the current state. setKey must come before store so that
 * Hawk gets a key.
 */
package me.sysanor.insecticide.storage

import com.common.android.utils.misc.GsonProvider
import com.orhanobut.hawk.Hawk

class HawkStringSetWrapper {

    var key: String? = null

    val set: HashSet<String> = HashSet<String>()

    companion object {
        fun load(key: String): HawkStringSetWrapper {
            // When nothing is stored, the default is the JSON of an empty wrapper that already
            // carries the key, so the loaded result has its key set.
            val json: String = Hawk.get(key, HawkStringSetWrapper().setKey(key).toJson())
            return fromJson(json)
        }

        fun fromJson(json: String): HawkStringSetWrapper = GsonProvider.getGson().fromJson(json, HawkStringSetWrapper::class.java)
    }

    fun store() {
        Hawk.put(key, this.toJson())
    }

    fun setKey(key: String): HawkStringSetWrapper {
        this.key = key
        return this
    }

    fun toJson(): String {
        val string = GsonProvider.getGson().toJson(this)
        return string
    }

    override fun toString(): String {
        return "HawkStringSetWrapper{" +
                "key='" + key + '\'' +
                ", set=" + set +
                '}'
    }
}
