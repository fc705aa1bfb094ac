// Stands in for the outside helper library com.common.android.utils (not served by any registry):
// a class that names its log tag.
package com.common.android.utils.interfaces

interface LogTag {
    fun tag(): String
}
