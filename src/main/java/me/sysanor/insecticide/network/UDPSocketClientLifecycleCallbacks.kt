/*
 * Ties the UDP client to activity lifecycles: an activity's creation calls start, its destruction
 * calls stop, and the other callbacks do nothing. Because each activity triggers its own calls,
 * overlapping activities or recreation produce repeated, interleaved start and stop calls.
 */
package me.sysanor.insecticide.network

import android.app.Activity
import android.app.Application
import android.os.Bundle

class UDPSocketClientLifecycleCallbacks : Application.ActivityLifecycleCallbacks {

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        UDPSocketClient.start()
    }

    override fun onActivityStarted(activity: Activity) {
    }

    override fun onActivityResumed(activity: Activity) {
    }

    override fun onActivityPaused(activity: Activity) {
    }

    override fun onActivityStopped(activity: Activity) {
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle?) {
    }

    override fun onActivityDestroyed(activity: Activity) {
        UDPSocketClient.stop()
    }
}
