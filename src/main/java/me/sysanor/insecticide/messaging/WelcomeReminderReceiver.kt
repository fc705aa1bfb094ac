/*
 * Shows a one-off welcome notification whose tap launches MainActivity with a welcome action and
 * fixed request code. After posting it, the receiver records through LocalUser that a welcome
 * reminder is pending, so the app can check that flag later.
 */
package me.sysanor.insecticide.messaging

import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.support.v4.app.NotificationCompat

import com.common.android.utils.interfaces.LogTag
import com.solnelix.homemat.R

import me.sysanor.insecticide.MainActivity
import me.sysanor.insecticide.misc.log
import me.sysanor.insecticide.storage.LocalUser

class WelcomeReminderReceiver : BroadcastReceiver(), LogTag {

    override fun tag(): String = javaClass.simpleName

    override fun onReceive(context: Context, intent: Intent?) {

        log("[WelcomeReminderReceiver]")
        val mBuilder = NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(context.getString(com.mukesh.R.string.app_name))
                .setContentText(context.getString(R.string.welcome_push)).setAutoCancel(true)

        // Creates an explicit intent for an Activity in your app
        val activityIntent = Intent(context, MainActivity::class.java)
        activityIntent.setAction(MessagingConfig.PUSH_WELCOME_REMAINDER_ACTION)
        // A fixed request code with FLAG_UPDATE_CURRENT means repeated broadcasts reuse a single
        // matching pending intent instead of creating new ones.
        val resultPendingIntent = PendingIntent.getActivity(context, MessagingConfig.PUSH_WELCOME_REMAINDER_CODE, activityIntent, PendingIntent.FLAG_UPDATE_CURRENT)
        mBuilder.setContentIntent(resultPendingIntent)
        NotifiationManager.notify(context, mBuilder, MessagingConfig.PUSH_WELCOME_REMAINDER_CODE)
        // The pending flag is set only after the notification has been handed to
        // NotifiationManager.
        LocalUser.welcomeReminderPending(true)
    }

}
