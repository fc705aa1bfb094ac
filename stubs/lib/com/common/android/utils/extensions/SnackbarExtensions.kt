// Stands in for the outside helper library com.common.android.utils (not served by any registry):
// info / warning / danger snackbars on the content root of the current activity.
package com.common.android.utils.extensions

import android.graphics.Color
import android.support.annotation.ColorInt
import android.support.design.widget.Snackbar
import com.common.android.utils.ContextHelper

object SnackbarExtensions {

    private val INFO = Color.rgb(0x31, 0x70, 0xB0)
    private val WARNING = Color.rgb(0xE0, 0x8A, 0x00)
    private val DANGER = Color.rgb(0xC6, 0x28, 0x28)

    /** Shows [text] on the UI thread; without a current activity nothing is shown. */
    private fun show(text: String?, @ColorInt background: Int) {
        val activity = ContextHelper.getActivity() ?: return
        activity.runOnUiThread {
            val snackbar = Snackbar.make(ViewExtensions.getContentRoot(activity), text ?: "", Snackbar.LENGTH_LONG)
            snackbar.view.setBackgroundColor(background)
            snackbar.show()
        }
    }

    @JvmStatic
    fun showInfoSnack(text: String?) = show(text, INFO)

    @JvmStatic
    fun showWarningSnack(text: String?) = show(text, WARNING)

    @JvmStatic
    fun showDangerSnack(text: String?) = show(text, DANGER)
}

fun String?.showDangerSnack() = SnackbarExtensions.showDangerSnack(this)
