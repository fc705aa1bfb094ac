/*
 * Supplies the schedule tutorial's ordered pages to the TutorialFragment base and, once its view
 * exists, passes true to LocalUser.hasSeenScheduleTutorial.
 */
package me.sysanor.insecticide.ui.tutorial.schedules

import android.os.Bundle
import android.view.View

import me.sysanor.insecticide.storage.LocalUser
import me.sysanor.insecticide.ui.tutorial.TutorialFragment
import me.sysanor.insecticide.ui.tutorial.TutorialPageFragment
import me.sysanor.insecticide.ui.tutorial.scheduleActionBar.ScheduleAddTutorialPageFragment
import me.sysanor.insecticide.ui.tutorial.scheduleControls.ScheduleModusTutorialPageFragment
import me.sysanor.insecticide.ui.tutorial.scheduleControls.ScheduleTimeTutorialPageFragment
import me.sysanor.insecticide.ui.tutorial.scheduleControls.ScheduleTimerTutorialPageFragment
import me.sysanor.insecticide.ui.tutorial.scheduleControls.ScheduleWeekdaysTutorialPageFragment

class ScheduleTutorialFragment : TutorialFragment() {

    /**
     * Array order is page order: the add page comes first, then the timer, weekdays, modus and
     * time pages.
     */
    override fun createPages(): Array<TutorialPageFragment> {

        return arrayOf(
                ScheduleAddTutorialPageFragment(),
                ScheduleTimerTutorialPageFragment(),
                ScheduleWeekdaysTutorialPageFragment(),
                ScheduleModusTutorialPageFragment(),
                ScheduleTimeTutorialPageFragment()
        )
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Runs after the base setup on every view creation, including recreation, passing true
        // each time.
        LocalUser.hasSeenScheduleTutorial(true)
    }
}
