// Stands in for the outside helper library com.common.android.utils (not served by any registry):
// application state, status bar and locale helpers.
package com.common.android.utils.extensions

import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import android.content.res.Configuration
import android.os.Build
import android.support.annotation.ColorInt
import com.common.android.utils.ContextHelper
import java.util.Locale

object ActivityExtensions {

    /** True while an activity of the application is started (visible). */
    @JvmStatic
    fun isInForeground(): Boolean = ContextHelper.isInForeground()

    /** True when the service class has a running instance. */
    @JvmStatic
    @Suppress("DEPRECATION")
    fun isServiceRunning(serviceClass: Class<*>): Boolean {
        val manager = ContextHelper.getContext()!!.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        return manager.getRunningServices(Int.MAX_VALUE).any { it.service.className == serviceClass.name }
    }
}

/** Colors the status bar of the current activity. */
fun changeStatusBarColor(@ColorInt color: Int) {
    val activity: Activity = ContextHelper.getActivity() ?: return
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) activity.window.statusBarColor = color
}

/** Makes [locale] the default and the application's locale, then recreates the current activity. */
@Suppress("DEPRECATION")
fun restartInLocale(locale: Locale) {
    Locale.setDefault(locale)
    val resources = (ContextHelper.getApplication() ?: ContextHelper.getContext()!!).resources
    val configuration = Configuration(resources.configuration)
    configuration.setLocale(locale)
    resources.updateConfiguration(configuration, resources.displayMetrics)
    ContextHelper.getActivity()?.recreate()
}
