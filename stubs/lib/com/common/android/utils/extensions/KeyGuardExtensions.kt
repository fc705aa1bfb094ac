// Stands in for the outside helper library com.common.android.utils (not served by any registry):
// shows an activity over the lock screen and dismisses the keyguard.
package com.common.android.utils.extensions

import android.app.Activity
import android.app.KeyguardManager
import android.content.Context
import android.os.Build
import android.view.WindowManager

object KeyGuardExtensions {

    @JvmStatic
    @Suppress("DEPRECATION")
    fun unlockScreen(activity: Activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            activity.setShowWhenLocked(true)
            activity.setTurnScreenOn(true)
            (activity.getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager).requestDismissKeyguard(activity, object : KeyguardManager.KeyguardDismissCallback() {})
        } else {
            activity.window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                    or WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                    or WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON)
        }
    }
}
