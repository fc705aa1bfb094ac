// Stands in for the outside helper library com.common.android.utils (not served by any registry):
// collection helpers.
package com.common.android.utils.extensions

object CollectionExtensions {

    /** True for null or an empty collection. */
    @JvmStatic
    fun isEmpty(collection: Collection<*>?): Boolean = collection == null || collection.isEmpty()
}

fun isEmpty(collection: Collection<*>?): Boolean = CollectionExtensions.isEmpty(collection)
