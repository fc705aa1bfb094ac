// Stands in for the outside helper library com.common.android.utils (not served by any registry):
// the global holder of the application, the "global context" and the current activity.
package com.common.android.utils

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import android.support.v7.app.AppCompatActivity

object ContextHelper {

    private var application: Application? = null
    private var context: Context? = null
    private var activity: Activity? = null
    private var startedActivities = 0
    private var callbacks: Application.ActivityLifecycleCallbacks? = null

    /**
     * Keeps the application and follows its activities: the last created or resumed activity is
     * the current one until it is destroyed, and becomes the global context too (callers cast it
     * to their activity); on destroy the app sets the global context itself.
     */
    @JvmStatic
    fun with(app: Application) {
        onTerminate()
        application = app
        context = app
        callbacks = object : Application.ActivityLifecycleCallbacks {
            override fun onActivityCreated(a: Activity, savedInstanceState: Bundle?) {
                activity = a
                context = a
            }

            override fun onActivityStarted(a: Activity) {
                startedActivities++
            }

            override fun onActivityResumed(a: Activity) {
                activity = a
                context = a
            }

            override fun onActivityPaused(a: Activity) {}

            override fun onActivityStopped(a: Activity) {
                if (startedActivities > 0) startedActivities--
            }

            override fun onActivitySaveInstanceState(a: Activity, outState: Bundle) {}

            override fun onActivityDestroyed(a: Activity) {
                if (activity === a) activity = null
            }
        }.also { app.registerActivityLifecycleCallbacks(it) }
    }

    /** The global context: the current activity or what was set since, else the application. */
    @JvmStatic
    fun getContext(): Context? = context ?: application

    @JvmStatic
    fun setContext(context: Context?) {
        this.context = context
    }

    /** The current activity, else the global context when that is an activity. */
    @JvmStatic
    fun getActivity(): Activity? = activity ?: context as? Activity

    @JvmStatic
    fun getAppCompatActivity(): AppCompatActivity? = getActivity() as? AppCompatActivity

    @JvmStatic
    fun getApplication(): Application? = application

    /** True while at least one activity of the application is started (visible). */
    internal fun isInForeground(): Boolean = startedActivities > 0

    @JvmStatic
    fun onTerminate() {
        callbacks?.let { application?.unregisterActivityLifecycleCallbacks(it) }
        callbacks = null
        application = null
        context = null
        activity = null
        startedActivities = 0
    }
}
