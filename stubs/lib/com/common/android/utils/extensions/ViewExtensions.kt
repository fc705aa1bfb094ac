// Stands in for the outside helper library com.common.android.utils (not served by any registry):
// view visibility and styling helpers.
package com.common.android.utils.extensions

import android.app.Activity
import android.content.res.ColorStateList
import android.support.annotation.ColorRes
import android.support.v4.view.ViewCompat
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.common.android.utils.ContextHelper

object ViewExtensions {

    /** The content root (android.R.id.content) of the activity, by default the current one. */
    @JvmStatic
    @JvmOverloads
    fun getContentRoot(activity: Activity = ContextHelper.getActivity()!!): View =
            activity.findViewById(android.R.id.content)

    /** VISIBLE when [show], else INVISIBLE. */
    @JvmStatic
    fun showViews(show: Boolean, vararg views: View) = hideViews(!show, *views)

    @JvmStatic
    fun showViews(vararg views: View) = showViews(true, *views)

    /** INVISIBLE when [hide], else VISIBLE. */
    @JvmStatic
    fun hideViews(hide: Boolean, vararg views: View) {
        for (view in views) view.visibility = if (hide) View.INVISIBLE else View.VISIBLE
    }

    /** GONE when [hide], else VISIBLE. */
    @JvmStatic
    fun hideViewsCompletely(hide: Boolean, vararg views: View) {
        for (view in views) view.visibility = if (hide) View.GONE else View.VISIBLE
    }

    @JvmStatic
    fun hideViewsCompletely(vararg views: View) = hideViewsCompletely(true, *views)

    /** Tints the underline (background) of the edit text. */
    @JvmStatic
    fun setEditTextUnderlineColor(editText: EditText, @ColorRes color: Int) {
        ViewCompat.setBackgroundTintList(editText, ColorStateList.valueOf(ResourceExtensions.color(color)))
    }
}

fun showViews(show: Boolean, vararg views: View) = ViewExtensions.showViews(show, *views)

/** Sets the text color from a color resource. */
fun TextView.colorize(@ColorRes color: Int) = setTextColor(ResourceExtensions.color(color))
