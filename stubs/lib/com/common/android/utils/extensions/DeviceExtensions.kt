// Stands in for the outside helper library com.common.android.utils (not served by any registry):
// soft keyboard helper.
package com.common.android.utils.extensions

import android.content.Context
import android.view.inputmethod.InputMethodManager
import com.common.android.utils.ContextHelper

object DeviceExtensions {

    /** Hides the soft keyboard of the current activity. */
    @JvmStatic
    fun hideKeyboard() {
        val activity = ContextHelper.getActivity() ?: return
        val view = activity.currentFocus ?: activity.window.decorView
        val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }
}
