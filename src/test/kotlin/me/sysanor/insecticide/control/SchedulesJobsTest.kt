package me.sysanor.insecticide.control

import host.Device
import me.sysanor.insecticide.models.quiz.QuizMode
import me.sysanor.insecticide.setup.act
import me.sysanor.insecticide.setup.expect
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.experimental.LazyApplication
import standin.dispenser.StandInDispenser

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
class SchedulesJobsTest {

    private fun Device.schedulesTab() {
        act("tap tabSchedule")
        expect("Skip tutorial")
        act("tap skip")
    }

    @Test
    fun quizPutsTheSmartScheduleOnTheDispenser() {
        val (device, d) = setUpToItsPage()
        device.answerQuiz()
        // a bedroom, many mosquitoes, evening and night, windows open, no forecast: mode G
        assertTrue(device.until { d.enabled("s") == "1" })
        assertEquals(QuizMode.G.value, d.program("s")!!["htp"].asString)
        device.expect("scheduleDurationLabel AppCompatTextView \"Smart program\"")
        assertTrue(device.screen(), device.until { device.switches() == listOf(true) })
    }

    @Test
    fun quizWithNoAdvisedProgramTurnsTheSmartScheduleOff() {
        val (device, d) = setUpToItsPage()
        // few mosquitoes in a room rarely used: no smart program is advised; back steps one question
        device.answerQuiz("Yes", "Only a few", "setup_back", "Only a few", "Rarely", "Yes")
        device.expect("fragment SmartScheduleDisabledTutorialFragment")
        assertTrue(device.until { d.enabled("s") == "0" })
        assertEquals(QuizMode.NONE.value, d.program("s")!!["htp"].asString)
    }

    @Test
    fun enablingOneKindOfScheduleTurnsTheOtherOff() {
        val (device, d) = setUpToItsPage()
        device.answerQuiz()
        assertTrue(device.until { d.enabled("s") == "1" })
        device.act("tap addNewScheduleLayout")
        device.act("tap confirmNewScheduleLayout")
        // asked the first time: yes turns the smart schedule off
        device.expect("AutoDisableSchedulePopup")
        device.settle(d)
        device.act("tap submit")
        assertTrue(device.until { d.enabled("s") == "0" && d.enabled("u") == "1" })
        assertTrue(device.until { device.switches() == listOf(false, true) })
        // the smart one switched back on turns the user one off, without asking again
        device.settle(d)
        device.act("tap switchButton")
        assertTrue(device.until { d.enabled("s") == "1" && d.enabled("u") == "0" })
        assertTrue(device.until { device.switches() == listOf(true, false) })
        assertFalse(device.screen().contains("AutoDisableSchedulePopup"))
    }

    @Test
    fun smartSwitchRunsTheSchedulesOrStandsBy() {
        val (device, d) = setUpToItsPage()
        device.schedulesTab()
        // the setup's last commands answered first: a dispenser update shows its auto mode on the switch
        device.settle(d)
        // no usable schedule: the switch asks for a smart schedule first and the dispenser is left as it is
        device.act("tap smartModeSwitchButton")
        device.expect("DispenserEnableSmartSchedulePopup")
        device.act("tap submit")
        assertEquals(listOf(false), device.switches("smartModeSwitchButton"))
        assertEquals("auto", d.mode)
        device.act("tap addNewScheduleLayout")
        device.act("tap confirmNewScheduleLayout")
        assertTrue(device.until { device.switches("smartModeSwitchButton") == listOf(true) })
        device.settle(d)
        device.act("tap smartModeSwitchButton")
        assertTrue(device.until { "${d.mode} ${d.heater}" == "manual off" })
        device.settle(d)
        device.act("tap smartModeSwitchButton")
        assertTrue(device.until { d.mode == "auto" })
    }

    /** Opens the quiz from the smart schedule's row and answers it, the forecast left off. */
    private fun Device.answerQuiz(vararg answers: String = arrayOf("Yes", "Yes, many", "In the evening and at night", "Yes")) {
        schedulesTab()
        act("tap No schedule")
        for (answer in answers.toList() + "notNow") {
            wait(1.0)
            act("tap $answer")
        }
    }

    /** The switches of the schedules' rows (or of [id]) as the screen shows them: on when the thumb sits at the end. */
    private fun Device.switches(id: String = "switchButton") =
        Regex(" $id RelativeLayout\\n\\s*switchBackground LinearLayout\\n\\s*(\\w+)").findAll(screen()).map { it.groupValues[1] == "thumbSpace" }.toList()

    private fun StandInDispenser.program(set: String) = programs(set).firstOrNull()

    private fun StandInDispenser.enabled(set: String) = program(set)?.get("en")?.asString
}
