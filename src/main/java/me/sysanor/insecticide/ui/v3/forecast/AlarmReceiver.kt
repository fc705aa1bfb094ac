/*
 * Logs when the alarm fired against the time stored in the intent extra, then has a new
 * ForecastHelper update the forecast.
 */
package me.sysanor.insecticide.ui.v3.forecast

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log
import com.common.android.utils.interfaces.LogTag
import java.util.Date

class AlarmReceiver: BroadcastReceiver(), LogTag {
	override fun tag() = javaClass.simpleName
	
	override fun onReceive(context: Context?, intent: Intent?) {
		val now = System.currentTimeMillis()
		// A null intent falls back to now; an intent without the extra gives 0.
		val setFor = intent?.getLongExtra(ForecastHelper.TIME, 0L) ?: now
		Log.v(tag(), "[onReceive]  now=$now setFor=${Date(setFor)}")
		ForecastHelper().updateForecast()
	}
}
