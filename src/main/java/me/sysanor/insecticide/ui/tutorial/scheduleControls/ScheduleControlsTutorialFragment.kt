/*
 * Builds the schedule-controls tutorial from four pages listed as timer, weekdays, modus, then
 * time; it adds nothing beyond choosing these pages.
 */
package me.sysanor.insecticide.ui.tutorial.scheduleControls

import me.sysanor.insecticide.ui.tutorial.TutorialFragment
import me.sysanor.insecticide.ui.tutorial.TutorialPageFragment

class ScheduleControlsTutorialFragment : TutorialFragment() {

    override fun createPages() = arrayOf<TutorialPageFragment>(

        ScheduleTimerTutorialPageFragment(),
        ScheduleWeekdaysTutorialPageFragment(),
        ScheduleModusTutorialPageFragment(),
        ScheduleTimeTutorialPageFragment()

    )

}
