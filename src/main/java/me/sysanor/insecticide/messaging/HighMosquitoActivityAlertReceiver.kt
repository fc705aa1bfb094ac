/*
 * Posts the high-mosquito-activity notification when its alarm broadcast arrives, but only when
 * the stored forecast first reaches category 3. shouldShowNotification compares the category of
 * the first mosquito preview entry in LocalUser with the category saved on the previous run. It
 * then saves the current category, so the next run compares against it. A notification is built
 * only when that check passes, and tapping it opens MainActivity with the high-activity action.
 * Posting still depends on the push-support check in NotifiationManager.
 */
package me.sysanor.insecticide.messaging

import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.support.v4.app.NotificationCompat

import com.solnelix.homemat.R

import java.lang.Math.abs
import java.util.Date

import me.sysanor.insecticide.MainActivity
import me.sysanor.insecticide.misc.log
import me.sysanor.insecticide.storage.LocalUser

class HighMosquitoActivityAlertReceiver : BroadcastReceiver() {
    /**
     * The intent is nullable and is never read, because the action used is fixed.
     */
    override fun onReceive(context: Context, intent: Intent?) {
        log(this, "[HighMosquitoActivityAlertReceiver]")
        val shouldShowNotification = shouldShowNotification()
        log(this, "[HighMosquitoActivityAlertReceiver] shouldShowNotification: $shouldShowNotification")
        if (!shouldShowNotification) return

        val mBuilder = NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(context.getString(R.string.pop_up_high_mosquito_activity))
                .setAutoCancel(true)

        val mosquitoIntent = Intent(context, MainActivity::class.java)
        mosquitoIntent.action = MessagingConfig.PUSH_HIGH_MOSQUITO_ACTIVITY_ACTION
        val resultPendingIntent = PendingIntent.getActivity(context,
                MessagingConfig.PUSH_HIGH_MOSQUITO_ACTIVITY_CODE,
                mosquitoIntent,
                PendingIntent.FLAG_UPDATE_CURRENT)

        mBuilder.setContentIntent(resultPendingIntent)
        NotifiationManager.notify(context, mBuilder, MessagingConfig.PUSH_HIGH_MOSQUITO_ACTIVITY_CODE)
    }

    /**
     * Returns true only on a move into category 3. For example, previous 2 and current 3 gives
     * true, while previous 3 and current 3 gives false, so several high days in a row alert once.
     * A null or empty preview returns false and leaves the stored previous category unchanged.
     */
    private fun shouldShowNotification(): Boolean {
        var returnedValue = false
        if (LocalUser.mosquitoPreview() != null) {
            if (LocalUser.mosquitoPreview()!!.isNotEmpty()) {
                log(this, "[HighMosquitoActivityAlertReceiver] CategoryValue: ${LocalUser.mosquitoPreview()!![0].categoryValue}, mosquitoPreviewPreviousDay: ${LocalUser.mosquitoPreviewPreviousDay()}")
                if (LocalUser.mosquitoPreview()!![0].categoryValue == 3 && LocalUser.mosquitoPreviewPreviousDay() < 3) {
                    // The time difference is only logged and does not affect the result.
                    log(this, "[HighMosquitoActivityAlertReceiver] time diff: ${abs(LocalUser.mosquitoPreviewNotificationTime() - Date().time)}")
                    // Records the wall-clock time at which the alert was last allowed.
                    LocalUser.mosquitoPreviewNotificationTime(Date().time)
                    returnedValue =  true
                }
                // This runs whatever the outcome, so the stored category always follows the latest
                // non-empty preview.
                LocalUser.mosquitoPreviewPreviousDay(LocalUser.mosquitoPreview()!![0].categoryValue)
            }
        }
        return returnedValue
    }

}
