/*
 * Initializes the Adjust SDK from resource values and forwards the resume and pause of every
 * activity in the application to it through lifecycle callbacks.
 */
package me.sysanor.insecticide.tracking

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustConfig
import com.adjust.sdk.LogLevel
import com.solnelix.homemat.R

//Starts Adjust tracking when it is enabled in the resources
object AdjustExtensions {
    /**
     * Expected to run once from application startup; each further call with the flag on would
     * register another callback instance, so every resume and pause would reach Adjust once per
     * registration.
     */
    fun with(app: Application) {
        if (app.resources.getBoolean(R.bool.enable_adjust)) {
            val environment = "production"
            // The environment is fixed to production and the app token comes from a string
            // resource, so switching either means changing this line or the resource.
            val config = AdjustConfig(app, app.resources.getString(R.string.adjust_token), environment)
            config.setLogLevel(LogLevel.SUPRESS)
            Adjust.onCreate(config)
            // Registered after Adjust.onCreate so that the first forwarded onResume reaches an SDK
            // that already holds its config.
            app.registerActivityLifecycleCallbacks(AdjustLifecycleCallbacks())
        }
    }


    /**
     * Only resumed and paused forward to Adjust; all other lifecycle events are deliberate no-ops.
     */
    private class AdjustLifecycleCallbacks: Application.ActivityLifecycleCallbacks {
        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

        override fun onActivityStarted(activity: Activity) {}

        override fun onActivityResumed(activity: Activity) {
            Adjust.onResume()

        }

        override fun onActivityPaused(activity: Activity) {
            Adjust.onPause()

        }

        override fun onActivityStopped(activity: Activity) {}

        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

        override fun onActivityDestroyed(activity: Activity) {}
    }
}
