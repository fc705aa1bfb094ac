// Stands in for the outside helper library com.common.android.utils (not served by any registry):
// resource look-ups through the global context of ContextHelper.
package com.common.android.utils.extensions

import android.content.Context
import android.content.res.Resources
import android.support.annotation.ColorInt
import android.support.annotation.ColorRes
import android.support.annotation.StringRes
import android.support.v4.content.ContextCompat
import com.common.android.utils.ContextHelper

object ResourceExtensions {

    private fun context(): Context = ContextHelper.getContext()
            ?: throw IllegalStateException("ContextHelper has no context")

    @JvmStatic
    fun getResources(): Resources = context().resources

    @JvmStatic
    fun getString(@StringRes id: Int): String = context().getString(id)

    @JvmStatic
    @ColorInt
    fun color(@ColorRes id: Int): Int = ContextCompat.getColor(context(), id)
}

/** The resources of the global context. */
val resources: Resources
    get() = ResourceExtensions.getResources()

fun @receiver:StringRes Int.getString(): String = ResourceExtensions.getString(this)
