// Stands in for the outside helper library com.common.android.utils (not served by any registry):
// a value whose reads and writes are synchronized.
package com.common.android.utils.misc

class SynchronizedValue<T> {

    private var value: T? = null

    /** The value last set (null before the first set). */
    @Suppress("UNCHECKED_CAST")
    @Synchronized
    fun get(): T = value as T

    @Synchronized
    fun set(value: T) {
        this.value = value
    }
}
