// Stands in for the outside helper library com.common.android.utils (not served by any registry):
// a Hawk value that is read once and then kept in memory.
package com.common.android.utils.storage

import com.orhanobut.hawk.Hawk

class CachedHawkValue<T>(private val key: String, private val defaultValue: T) {

    private var cached = false
    private var value: T? = null

    /** The stored value, or the default when nothing is stored; read from Hawk only once. */
    @Synchronized
    fun get(): T? {
        if (!cached) {
            value = Hawk.get(key, defaultValue)
            cached = true
        }
        return value
    }

    /** Stores the value in Hawk and in the cache. */
    @Synchronized
    fun set(value: T) {
        Hawk.put(key, value)
        this.value = value
        cached = true
    }
}
