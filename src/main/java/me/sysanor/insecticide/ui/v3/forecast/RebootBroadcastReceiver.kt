/*
 * Reschedules the forecast alarm after the device finishes booting, since the system clears alarms
 * on reboot.
 */
package me.sysanor.insecticide.ui.v3.forecast

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log

import com.common.android.utils.interfaces.LogTag

class RebootBroadcastReceiver : BroadcastReceiver(), LogTag {

    override fun tag() = javaClass.simpleName

    override fun onReceive(context: Context?, intent: Intent?) {
        Log.v(tag(), "[onReceive] intent=$intent")
        if (intent?.action.equals("android.intent.action.BOOT_COMPLETED")) {
            // setAlarm only schedules when the forecast is enabled.
            ForecastHelper().setAlarm()
        }
    }
}
