/*
 * Shows the empty-bottle reminder notification for one dispenser when its alarm broadcast arrives.
 * The broadcast action holds either the 5-day or the 10-day action constant together with the
 * dispenser uuid. The receiver removes both constants to recover the uuid and stops if that uuid
 * is not among the locally stored dispensers. Otherwise it builds a notification that reopens
 * MainActivity with the same action, posts it through NotifiationManager, and marks the matching
 * reminder as pending in LocalUser.
 */
package me.sysanor.insecticide.messaging

import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.support.v4.app.NotificationCompat

import com.solnelix.homemat.R

import me.sysanor.insecticide.MainActivity
import me.sysanor.insecticide.misc.log
import me.sysanor.insecticide.storage.LocalUser

class EmptyBottleReminderReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        log(this, "[EmptyBottleReminderReceiver] action: ${intent.action}")
        // The 5-day case is chosen only when the 5-day constant appears in the action; any action
        // without it is handled as the 10-day reminder.
        val is5days = intent.action.contains(MessagingConfig.PUSH_EMPTY_BOTTLE_REMINDER_5DAYS_ACTION)
        log(this, "[EmptyBottleReminderReceiver] is5days: $is5days")

        // Both constants are removed, so the uuid is left whichever reminder fired; for example,
        // the 10-day constant followed by "abc" yields "abc".
        val uuid = intent.action
                .replace(MessagingConfig.PUSH_EMPTY_BOTTLE_REMINDER_5DAYS_ACTION, "")
                .replace(MessagingConfig.PUSH_EMPTY_BOTTLE_REMINDER_10DAYS_ACTION, "")
        log(this, "[EmptyBottleReminderReceiver] uuid: $uuid")
        val uuidOK = LocalUser.getDispensersUuids().contains(uuid)
        log(this, "[EmptyBottleReminderReceiver] uuidOK: $uuidOK")
        // An unknown uuid, such as one for a dispenser that is no longer stored, ends here with no
        // notification and no pending flag.
        if(!uuidOK) return


        val mBuilder = NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(if (is5days) context.getString(R.string.five_days_empty_push) else context.getString(R.string.ten_days_empty_push))
                .setAutoCancel(true)

        val notificationIntent = Intent(context, MainActivity::class.java)
        // Reusing the incoming action passes the reminder type and the uuid on to MainActivity.
        notificationIntent.action = intent.action

        // This request code is also used as the notification id, so a later reminder of the same
        // type replaces the one already shown, even for a different dispenser.
        val code = if (is5days) MessagingConfig.PUSH_EMPTY_BOTTLE_REMINDER_5DAYS_CODE else MessagingConfig.PUSH_EMPTY_BOTTLE_REMINDER_10DAYS_CODE
        val resultPendingIntent = PendingIntent.getActivity(
                context,
                code,
                notificationIntent,
                PendingIntent.FLAG_UPDATE_CURRENT)

        mBuilder.setContentIntent(resultPendingIntent)
        NotifiationManager.notify(context, mBuilder, code)

        // The pending flag is set even when NotifiationManager skipped posting because push is
        // unsupported.
        if (is5days) {
            LocalUser.emptyBottle5ReminderPending(uuid, true)
        } else {
            LocalUser.emptyBottle10ReminderPending(uuid, true)
        }
    }
}
