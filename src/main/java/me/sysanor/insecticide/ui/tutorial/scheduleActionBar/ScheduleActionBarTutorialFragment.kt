/*
 * Builds the schedule action-bar tutorial from three pages (add, remove, edit) listed in that
 * order; unlike the reset-bottle tutorial, it records no seen flag.
 */
package me.sysanor.insecticide.ui.tutorial.scheduleActionBar

import me.sysanor.insecticide.ui.tutorial.TutorialFragment
import me.sysanor.insecticide.ui.tutorial.TutorialPageFragment

class ScheduleActionBarTutorialFragment : TutorialFragment() {

    override fun createPages() = arrayOf<TutorialPageFragment>(

            ScheduleAddTutorialPageFragment(),
            ScheduleRemoveTutorialPageFragment(),
            ScheduleEditTutorialPageFragment()

    )

}
