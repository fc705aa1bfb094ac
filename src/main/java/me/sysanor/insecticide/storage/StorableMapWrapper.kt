/*
 * Keeps a string-to-string map in Hawk as one Gson JSON document under its own key, with the key
 * included in the JSON. Callers set the key, or get one via load, before calling store. load
 * returns a keyed wrapper even when nothing is stored.
 */
package me.sysanor.insecticide.storage

import android.text.TextUtils

import com.common.android.utils.misc.GsonProvider
import com.orhanobut.hawk.Hawk

class StorableMapWrapper {
    private var key: String? =  null

    var data: Map<String, String> ? = HashMap();

    fun setKey(key: String): StorableMapWrapper {
        this.key = key
        return this
    }

    fun setData(data: Map<String, String>): StorableMapWrapper {
        this.data = data
        return this
    }

    fun toJson(): String {
        val json = GsonProvider.getGson().toJson(this)
        return json
    }

    /**
     * Overwrites whatever is under the key; unlike the dispenser list wrapper, nothing is merged.
     */
    fun store() {
        Hawk.put(key!!, toJson())
    }

    /**
     * A null key or null map equals only null, so equality needs both fields to match.
     */
    override fun equals(o: Any?): Boolean {
        if (o === this) return true;
        if (o == null || javaClass != o.javaClass) return false
        val that = o as StorableMapWrapper?

        return if (if (key != null) key == that!!.key else that!!.key == null)
            if (data != null) data == that.data else that.data == null
        else
            false

    }

    override fun hashCode(): Int {
        var result = if (key != null) key!!.hashCode() else 0
        result = 31 * result + if (data != null) data!!.hashCode() else 0
        return result
    }

    override fun toString(): String {
        return "StorableMapWrapper{" +
                "key='" + key + '\'' +
                ", data=" + data +
                '}'
    }

    companion object {
        private val TAG = StorableMapWrapper::class.java.simpleName

        fun fromJson(json: String): StorableMapWrapper? {
            val map = GsonProvider.getGson().fromJson<StorableMapWrapper>(json, StorableMapWrapper::class.java!!)
            return map
        }

        fun load(key: String): StorableMapWrapper {

            val json = Hawk.get<String>(key)
            // Empty or missing JSON, or JSON that Gson parses to null, gives an empty wrapper
            // carrying the key.
            if (TextUtils.isEmpty(json)) {
                return StorableMapWrapper().setKey(key)
            } else {
                val map = fromJson(json)

                return map?.setKey(key) ?: StorableMapWrapper().setKey(key)
            }
        }
    }
}
