/*
 * Checks the alarms the app schedules for local reminders and what each one does when it fires. It
 * covers a one-time welcome reminder, an open-app reminder set on each start, a daily 9:00 alarm
 * that alerts only when today's mosquito activity rises to category 3, and the five- and ten-day
 * empty-bottle reminders. Alarms are read from Robolectric's shadow AlarmManager and picked by
 * intent action. The test then moves the device clock past each trigger time, fires what is due
 * and follows the resulting notification to the screen it opens. Elapsed-time alarms are measured
 * against the elapsedRealtime reading taken when they were set.
 */
package me.sysanor.insecticide.messaging

import android.app.AlarmManager
import android.content.Context
import android.os.SystemClock
import com.solnelix.homemat.R
import host.Device
import me.sysanor.insecticide.messaging.OpenAppRemainderReceiver.OpenAppRemainderOptions
import me.sysanor.insecticide.models.accuweather.PreviewResponse
import me.sysanor.insecticide.control.setUpToItsPage
import me.sysanor.insecticide.storage.LocalUser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
class RemindersTest {

    /**
     * One hour in milliseconds (60 × 60 × 1000), so day is 86_400_000. The clock command takes
     * hours, which is why durations are divided by hour.
     */
    private val hour = 3_600_000L
    private val day = 24 * hour

    /** The screen each open-app reminder leads to (null: it stays on the dispensers). */
    private val routes = mapOf(
            OpenAppRemainderOptions.OPTION_1 to null,
            OpenAppRemainderOptions.OPTION_2 to "ConsumerSupportFragment",
            OpenAppRemainderOptions.OPTION_3 to "ForecastFragment",
            OpenAppRemainderOptions.OPTION_4 to "DeviceManagementFragment",
            OpenAppRemainderOptions.OPTION_5 to null,
            OpenAppRemainderOptions.OPTION_6 to "ShopFragment",
            OpenAppRemainderOptions.OPTION_7 to null,
            OpenAppRemainderOptions.OPTION_8 to "ShareFragment",
            OpenAppRemainderOptions.OPTION_9 to "MessagingHistoryFragment",
            OpenAppRemainderOptions.OPTION_10 to null)

    /**
     * Keeps only the fragment lines of a screen dump. Comparing these catches screens that were
     * opened or closed while ignoring changes to views.
     */
    private fun fragments(screen: String) = screen.lines().filter { it.trim().startsWith("fragment ") }

    /** The alarms the app has set whose intent's action starts with the given one. */
    private fun Device.alarms(action: String): List<ScheduledAlarm> =
            shadowOf(app.getSystemService(Context.ALARM_SERVICE) as AlarmManager).scheduledAlarms
                    .filter { shadowOf(it.operation).savedIntent.action.startsWith(action) }

    /** Moves the device clock to the (elapsed-time) alarm and fires what is due; returns what fired. */
    private fun Device.reach(alarm: ScheduledAlarm): String {
        // Converts the remaining milliseconds into hours for the clock command. For example, an
        // alarm 14_400_000 ms ahead gives 4.0 + 0.001 hours, which moves the clock 3.6 s past the
        // trigger time rather than exactly onto it.
        does("clock ${(alarm.triggerAtTime - SystemClock.elapsedRealtime()) / hour.toDouble() + 0.001}")
        // Returns only the lines of the alarms output that report a fired alarm. Callers search
        // these for the action or tag they expect.
        return does("alarms").lines().filter { it.startsWith("fired") }.joinToString("\n")
    }

    /**
     * Requires an elapsed-realtime wakeup alarm due between expected and expected + 5 s after
     * setAt. This allows up to 5 s between the setAt reading and the scheduling. For example, with
     * expected = 4 h the difference must lie in 14_400_000..14_405_000.
     */
    private fun assertDue(expected: Long, alarm: ScheduledAlarm, setAt: Long) {
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.type)
        assertTrue("due ${alarm.triggerAtTime - setAt} ms after it was set", alarm.triggerAtTime - setAt in expected..expected + 5_000)
    }

    @Test
    fun welcomeReminderComesFourHoursAfterTheFirstStartAndLeadsToTheSchedules() {
        // The reading is taken before the boot, so a welcome alarm scheduled during the boot is
        // measured from a time no later than its scheduling.
        val bootedAt = SystemClock.elapsedRealtime()
        val device = bootPhone()
        val welcome = device.alarms(MessagingConfig.PUSH_WELCOME_REMAINDER_ACTION).single()
        assertDue(4 * hour, welcome, bootedAt)
        device.openDemoWithNews()

        assertTrue(device.reach(welcome).contains("WELCOME"))
        assertEquals("1. HomeMat | Welcome to HomeMat! Set up your first dispenser now.", device.does("notifications"))
        device.does("notification 1")
        device.sees("Plan when your dispensers run")
        device.does("tap Schedules")
        device.sees("fragment SchedulesFragment")
        // set once: later starts set no new welcome reminder
        device.restartApp()
        assertTrue(device.alarms(MessagingConfig.PUSH_WELCOME_REMAINDER_ACTION).isEmpty())
    }

    @Test
    fun openAppReminderComesFiveDaysAfterTheLastStart() {
        val device = bootPhone()
        device.openDemoWithNews()
        // set on each start once the user gets push messages (the first start was before)
        assertTrue(device.alarms(MessagingConfig.PUSH_OPEN_APP_REMAINDER_ACTION).isEmpty())
        device.restartApp()
        // Three days pass between the second and third start, so the five-day check at 239 passes
        // only if the reminder is counted from the last start, not from an earlier one.
        device.does("clock 72")
        // restartApp returns the elapsed-realtime moment of the start, which is the reference used
        // for assertDue.
        val startedAt = device.restartApp()
        val reminder = device.alarms(MessagingConfig.PUSH_OPEN_APP_REMAINDER_ACTION).single()
        assertDue(5 * day, reminder, startedAt)

        assertTrue(device.reach(reminder).contains("OPEN_APP_REMAINDER"))
        val shade = device.does("notifications")
        // The posted text may be any of the options' strings. singleOrNull requires exactly one of
        // them to match the shade before the route for that option is checked.
        val option = OpenAppRemainderOptions.values().singleOrNull { shade.contains(device.app.getString(it.stringId)) }
        assertTrue(shade, option != null)
        device.does("notification ${device.app.getString(option!!.stringId)}")
        device.does("wait 0.6")
        // For an option whose route is null nothing more is checked here; the next test compares
        // screens for those options.
        routes[option]?.let { device.sees("fragment $it") }
    }

    @Test
    fun eachOpenAppReminderOpensItsScreen() {
        val device = bootPhone()
        device.openDemoWithNews()
        for ((option, fragment) in routes) {
            // the app's own way to send a chosen reminder text
            MessagingConfig.sendOpenAppRemainderNotification(device.app, option.stringId)
            device.does("wait 0.1")
            val before = fragments(device.screen())
            device.does("notification ${device.app.getString(option.stringId)}")
            device.does("wait 0.6")
            val screen = device.screen()
            // A null route must leave the set of fragment lines exactly as it was before the tap.
            if (fragment == null) {
                assertEquals("$option\n$screen", before, fragments(screen))
            } else {
                assertTrue("$option\n$screen", screen.contains("fragment $fragment"))
                // The forecast screen is left through the dispenser tab, the other screens with
                // back. Either way the loop needs the dispenser list on screen before it sends the
                // next option.
                device.does(if (fragment == "ForecastFragment") "tap tabDispenser" else "back")
                device.sees("fragment DispenserListFragment")
            }
        }
    }

    @Test
    fun highMosquitoAlertIsSetForNineEveryDayAndFollowsTheForecast() {
        val device = bootPhone()
        device.openDemoWithNews()
        device.does("tap tabForecast")
        // Switching the forecast on asks for a city first. Dismissing that popup with back still
        // lets the forecast load, as the wait at 280 requires.
        device.does("tap switchBackground")
        device.sees("EnterCityNamePopup")
        device.does("back")
        device.waitUntil("forecast loaded") { LocalUser.mosquitoPreview() != null }
        device.restartApp()

        val alarm = device.alarms(MessagingConfig.PUSH_HIGH_MOSQUITO_ACTIVITY_ACTION).single()
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type)
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval)
        // The Calendar uses the default time zone, so the alarm must be set for 9:00 local time,
        // repeating every INTERVAL_DAY.
        val at = Calendar.getInstance().apply { timeInMillis = alarm.triggerAtTime }
        assertEquals(9, at.get(Calendar.HOUR_OF_DAY))
        assertEquals(0, at.get(Calendar.MINUTE))
        val hoursToGo = (alarm.triggerAtTime - System.currentTimeMillis()) / hour.toDouble()
        // The next 9:00 must lie within the coming day: if today's 9:00 has passed, the alarm is
        // for tomorrow.
        assertTrue(hoursToGo in 0.0..24.0)

        device.does("clock ${hoursToGo + 0.01}")
        assertTrue(device.does("alarms").contains("fired Intent { act=${MessagingConfig.PUSH_HIGH_MOSQUITO_ACTIVITY_ACTION}"))
        val high = LocalUser.mosquitoPreview()!![0].categoryValue == 3
        assertEquals(high, device.does("notifications").contains(device.app.getString(R.string.pop_up_high_mosquito_activity)))
    }

    @Test
    fun highMosquitoAlertComesWhenTheCitysForecastTurnsHighAndOpensTheShop() {
        val device = bootPhone()
        device.openDemoWithNews()
        // the forecast is for the city nearest to the phone's last known location: São Paulo while none came
        device.does("forecast São Paulo 2")
        device.does("tap tabForecast")
        device.does("tap switchBackground")
        device.sees("EnterCityNamePopup")
        device.does("back")
        // The test waits until the stored forecast shows category 2, so the first 9:00 alarm sees
        // moderate activity and must not alert.
        device.waitUntil("forecast loaded") { LocalUser.mosquitoPreview()?.firstOrNull()?.categoryValue == 2 }
        device.restartApp()
        val nine = device.alarms(MessagingConfig.PUSH_HIGH_MOSQUITO_ACTIVITY_ACTION).single()
        device.does("clock ${(nine.triggerAtTime - System.currentTimeMillis()) / hour.toDouble() + 0.01}")
        device.does("alarms")
        val alert = device.app.getString(R.string.pop_up_high_mosquito_activity)
        assertFalse(device.does("notifications").contains(alert))

        device.does("forecast São Paulo 3")
        // the forecast's daily update fires with the next morning's alert, which reads the update before
        repeat(2) { device.does("clock 24"); device.does("alarms") }
        device.does("notification $alert")
        device.sees("fragment ShopFragment")
    }

    @Test
    fun highMosquitoAlertOnlyWhenTodaysActivityRisesToHighAndItOpensTheShop() {
        val device = bootPhone()
        device.openDemoWithNews()
        // what the forecast update stores
        LocalUser.mosquitoPreview(listOf(PreviewResponse(category = "Moderate", categoryValue = 2)))
        device.restartApp()
        val alert = device.app.getString(R.string.pop_up_high_mosquito_activity)
        // Stores a one-day preview with the given category, advances the clock by 24 h so the
        // daily alarm fires, and returns the shade.
        fun nextDay(category: Int): String {
            LocalUser.mosquitoPreview(listOf(PreviewResponse(categoryValue = category)))
            device.does("clock 24")
            device.does("alarms")
            return device.does("notifications")
        }
        // Trace from the stored 2: a step to 2 gives no alert, a step to 3 alerts, staying at 3
        // gives no new alert, and a step down to 2 gives none either.
        assertFalse(nextDay(2).contains(alert))
        assertTrue(nextDay(3).contains(alert))
        device.does("notification $alert")
        device.sees("fragment ShopFragment")
        // Tapping the notification at 339 removed it from the shade. Its absence here therefore
        // means no new alert was posted for a second day at 3.
        assertFalse(nextDay(3).contains(alert))
        assertFalse(nextDay(2).contains(alert))
        // only the rise to exactly 3 ("High") alerts
        assertFalse(nextDay(4).contains(alert))
    }

    @Test
    fun emptyBottleRemindersComeFiveAndTenDaysAfterTheBottleRanEmpty() {
        // a user who gets the news by e-mail (so the app posts notifications) set the dispenser up
        val (device, dispenser) = setUpToItsPage(news = true)
        // The reading is taken before the bottle is reported empty, so both reminders are measured
        // from no later than the moment they were set.
        val emptyAt = SystemClock.elapsedRealtime()
        device.does("dispenser A1B2C3 bottle 0")
        // The reminders are scheduled asynchronously after the bottle level changes, so the test
        // waits for the first one before reading both.
        device.waitUntil("the reminders set") { device.alarms(MessagingConfig.PUSH_EMPTY_BOTTLE_REMINDER_5DAYS_ACTION).isNotEmpty() }
        val fiveDays = device.alarms(MessagingConfig.PUSH_EMPTY_BOTTLE_REMINDER_5DAYS_ACTION).single()
        val tenDays = device.alarms(MessagingConfig.PUSH_EMPTY_BOTTLE_REMINDER_10DAYS_ACTION).single()
        assertDue(5 * day, fiveDays, emptyAt)
        assertDue(10 * day, tenDays, emptyAt)

        // The fired line carries the reminder tag joined with the dispenser's uuid, tying each
        // reminder to this dispenser.
        assertTrue(device.reach(fiveDays).contains("BOTTLE_EMPTY_REMINDER_5DAYS" + dispenser.uuid))
        device.does("notification ${device.app.getString(R.string.five_days_empty_push)}")
        device.sees(device.app.getString(R.string.five_days_empty))
        device.does("tap Later")

        assertTrue(device.reach(tenDays).contains("BOTTLE_EMPTY_REMINDER_10DAYS" + dispenser.uuid))
        device.does("notification ${device.app.getString(R.string.ten_days_empty_push)}")
        device.sees(device.app.getString(R.string.ten_days_questionnaire_repl_2))
        device.does("tap ${device.app.getString(R.string.ten_days_questionnaire_repl_2)}")
        // Picking that reply must close the ten-day popup.
        assertFalse(device.screen().contains("EmptyBottleReminder10DaysPopup"))
    }
}
