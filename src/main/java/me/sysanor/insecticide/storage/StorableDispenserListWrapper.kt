/*
 * Stores a list of dispensers as Gson JSON in Hawk under the wrapper's own key, and the key is
 * serialized too. store merges the in-memory list with whatever load finds under the key, so a key
 * must be set first. load falls back to an empty keyed wrapper when nothing usable is stored.
 */
package me.sysanor.insecticide.storage

import android.text.TextUtils

import br.com.zbra.androidlinq.Linq

import com.common.android.utils.misc.GsonProvider
import com.orhanobut.hawk.Hawk

import me.sysanor.insecticide.dispenser.Dispenser

class StorableDispenserListWrapper {


    protected var key: String? = null

    var data: MutableList<Dispenser> = ArrayList<Dispenser>()

    fun setKey(key: String): StorableDispenserListWrapper {
        this.key = key
        return this
    }

    fun setList(data: MutableList<Dispenser>): StorableDispenserListWrapper {
        this.data = data
        return this
    }

    fun toJson(): String {
        val string = GsonProvider.getGson().toJson(this)
        return string
    }

    fun store() {
        // The stored entries are appended to the current ones, then duplicates are dropped by
        // Dispenser equality. For example, current [A, B] plus stored [B, C] gives four entries,
        // which distinct reduces to A, B and C.
        val storedData = load(key)
        data.addAll(storedData.data)
        //remove duplicates
        val finalData = Linq.stream(data)
                .distinct()
                .toList()
        data = finalData
        // The merged list replaces the stored entry entirely.
        Hawk.put(key!!, toJson())
    }

    /**
     * Equal when the keys match, two null keys counting as a match, and the lists are equal
     * element by element.
     */
    override fun equals(o: Any?): Boolean {
        if (this === o) return true
        if (o == null || javaClass != o.javaClass) return false

        val that = o as StorableDispenserListWrapper?

        return if (if (key != null) key == that!!.key else that!!.key == null) data == that.data else false

    }

    override fun hashCode(): Int {
        var result = if (key != null) key!!.hashCode() else 0
        result = 31 * result + data.hashCode()
        return result
    }

    override fun toString(): String {
        return "StorableDispenserListWrapper{" +
                "key='" + key + '\'' +
                ", data=" + data +
                '}'
    }

    companion object {
        fun fromJson(json: String): StorableDispenserListWrapper? {
            val gson = GsonProvider.getGson()
            return gson.fromJson(json, StorableDispenserListWrapper::class.java)
        }

        fun load(key: String?): StorableDispenserListWrapper {
            val json = Hawk.get<String>(key!!)
            // A missing or empty entry gives a new empty wrapper carrying the key.
            if (TextUtils.isEmpty(json)) {
                return StorableDispenserListWrapper().setKey(key!!)
            } else {
                val ret = fromJson(json)
                return ret?.setKey(key!!) ?: StorableDispenserListWrapper().setKey(key!!)
            }
        }
    }
}
