// Stands in for the outside helper library com.common.android.utils (not served by any registry):
// a screen that handles the back key itself.
package com.common.android.utils.interfaces

interface Backpress {
    /** True when the back press was handled. */
    fun onBackPressed(): Boolean
}
