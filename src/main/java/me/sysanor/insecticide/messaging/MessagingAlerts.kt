/*
 * Schedules the app's local reminders with AlarmManager. These are a one-time welcome reminder, a
 * rolling open-app reminder, a pair of empty-bottle reminders for each dispenser, and a repeating
 * daily high-mosquito alert. Each method checks its enabled switch and gets its PendingIntent from
 * MessagingConfig. Each then uses either LocalUser flags or a cancel before scheduling to avoid
 * duplicate alarms. The elapsed-realtime alarms count time since boot, while the mosquito alert
 * uses wall-clock time so that it fires at a fixed local hour.
 */
package me.sysanor.insecticide.messaging

import android.app.AlarmManager
import android.content.Context
import android.os.SystemClock

import com.solnelix.homemat.R

import java.util.Calendar

import me.sysanor.insecticide.misc.Extensions
import me.sysanor.insecticide.misc.log
import me.sysanor.insecticide.models.tracking.TrackingMessageEventHelper
import me.sysanor.insecticide.storage.LocalUser

object MessagingAlerts {

    /**
     * These switches are all constant true, so in practice only the LocalUser and push-support
     * checks decide whether anything is scheduled.
     */
    val OPEN_APP_REMAINDER_ENABLED = true
    val WELCOME_REMINDER_ENABLED = true
    val EMPTY_BOTTLE_REMINDER_ENABLED = true
    val HIGH_MOSQUITO_ALERT_ENABLED = true

    fun setWelcomeRemainder(context: Context) {
        log(this, "[setWelcomeRemainder] WELCOME_REMINDER_ENABLED: $WELCOME_REMINDER_ENABLED, welcomeReminderSent: ${LocalUser.welcomeReminderSent()}")

        if (WELCOME_REMINDER_ENABLED) {
            // The delay is 5 minutes (300000 ms) in debug builds and 4 hours (14400000 ms)
            // otherwise.
            val delay: Long = if (Extensions.isDebug()) (5 * 60 * 1000).toLong() else (4 * 60 * 60 * 1000).toLong()

            // The flag is set when the alarm is scheduled, not when it fires, so later calls never
            // reschedule it, even after a reboot clears pending alarms.
            if (!LocalUser.welcomeReminderSent()) {
                val alarmIntent = MessagingConfig.getWelcomeRemainderIntent(context)

                val alarmMgr = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
                alarmMgr.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + delay, alarmIntent)
                LocalUser.welcomeReminderSent(true)
            }
        }
    }

    fun setOpenAppRemainder(context: Context) {
        log(this, "[setOpenAppRemainder] OPEN_APP_REMAINDER_ENABLED: $OPEN_APP_REMAINDER_ENABLED, isPushNotificationsCurrentlySupported(): ${TrackingMessageEventHelper.isPushNotificationsCurrentlySupported()}")

        if (OPEN_APP_REMAINDER_ENABLED && TrackingMessageEventHelper.isPushNotificationsCurrentlySupported()) {
            val alarmIntent = MessagingConfig.getOpenAppRemainderIntent(context)

            val alarmMgr = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            // Cancelling first makes each call push the reminder back instead of adding a second
            // alarm, so it fires only after 5 days with no further call.
            alarmMgr.cancel(alarmIntent)
            // The product is 432000000 ms, which fits in an Int, and is then added to the Long
            // elapsed time.
            alarmMgr.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 5 * 24 * 60 * 60 * 1000, alarmIntent)
        }
    }

    /**
     * A null uuid schedules nothing. Both alarms are set at most once per uuid, because the
     * per-uuid flag blocks later calls until something clears it.
     */
    fun emptyBottleReminder(context: Context, uuid: String?) {
        log(this, "[emptyBottleReminder] EMPTY_BOTTLE_REMINDER_ENABLED: $EMPTY_BOTTLE_REMINDER_ENABLED, uuid: $uuid")
        if (!EMPTY_BOTTLE_REMINDER_ENABLED || uuid == null) return
        log(this, "[emptyBottleReminder] emptyBottleReminderSet: ${LocalUser.emptyBottleReminderSet(uuid)}")
        if (!LocalUser.emptyBottleReminderSet(uuid)) {

            log(this, "[emptyBottleReminder] five_days_delay: ${context.resources.getInteger(R.integer.five_days_delay)}")
            log(this, "[emptyBottleReminder] ten_days_delay: ${context.resources.getInteger(R.integer.ten_days_delay)}")

            //set 5 days alarm
            val alarmIntent5days = MessagingConfig.getBottleEmptyReminder5daysIntent(context, uuid)
            val alarmMgr = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            // The delays come from integer resources and are treated as milliseconds, so their
            // actual length depends on the resource values rather than on this code.
            alarmMgr.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + context.resources.getInteger(R.integer.five_days_delay), alarmIntent5days)

            //set 10 days alarm
            val alarmIntent10days = MessagingConfig.getBottleEmptyReminder10daysIntent(context, uuid)
            alarmMgr.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + context.resources.getInteger(R.integer.ten_days_delay), alarmIntent10days)

            LocalUser.emptyBottleReminderSet(uuid, true)
        }
    }

    fun setHighMosquitoAlert(context: Context) {
        log(this, "[setHighMosquitoAlert] HIGH_MOSQUITO_ALERT_ENABLED: $HIGH_MOSQUITO_ALERT_ENABLED, isPushNotificationsCurrentlySupported(): ${TrackingMessageEventHelper.isPushNotificationsCurrentlySupported()}")

        if (HIGH_MOSQUITO_ALERT_ENABLED && TrackingMessageEventHelper.isPushNotificationsCurrentlySupported()) {

            log(this, "[setHighMosquitoAlert] LocalUser.mosquitoPreview: ${LocalUser.mosquitoPreview()}")
            // With no preview, the receiver would have nothing to compare, so no alarm is set. Any
            // existing alarm is left in place because the cancel comes after this check.
            if(LocalUser.mosquitoPreview() == null || LocalUser.mosquitoPreview()!!.isEmpty()) return

            log(this, "[setHighMosquitoAlert] LocalUser.mosquitoPreview().get(0).getCategoryValue(): ${LocalUser.mosquitoPreview()!![0].categoryValue}")

            //daily alarm at 9:00
            val alarmIntent = MessagingConfig.getHighMosquitoActivityAlertIntent(context)
            val alarmMgr = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            // Cancelling before setRepeating keeps repeated calls down to a single daily alarm.
            alarmMgr.cancel(alarmIntent)

            val calendar = Calendar.getInstance()
            calendar.timeInMillis = System.currentTimeMillis()
            calendar.set(Calendar.HOUR_OF_DAY, 9)
            calendar.set(Calendar.MINUTE, 0)
            calendar.set(Calendar.SECOND, 0)
            var startUpTime = calendar.timeInMillis
            // If 9:00 has already passed today, for example when calling at 14:30, the first
            // trigger moves to 9:00 tomorrow; a call at 8:00 keeps today. INTERVAL_DAY is a fixed
            // 24 h, so across a clock change the first trigger can be off by an hour.
            if (System.currentTimeMillis() > startUpTime) {
                startUpTime += AlarmManager.INTERVAL_DAY
            }

            // RTC_WAKEUP uses wall-clock time and wakes the device, and the alarm then repeats
            // every INTERVAL_DAY.
            alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP, startUpTime, AlarmManager.INTERVAL_DAY, alarmIntent)
        }
    }
}
