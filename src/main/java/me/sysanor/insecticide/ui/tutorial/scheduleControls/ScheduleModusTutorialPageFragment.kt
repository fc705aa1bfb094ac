/*
 * Supplies the third schedule-controls page; getLayout returns the constructor's id, so a caller
 * can swap in another layout.
 */
package me.sysanor.insecticide.ui.tutorial.scheduleControls

import com.solnelix.homemat.R
import me.sysanor.insecticide.ui.tutorial.TutorialPageFragment

class ScheduleModusTutorialPageFragment(
    private val layout: Int = R.layout.dialog_fragment_tutorial_schedule_modus
) :

    TutorialPageFragment() {

    override fun getLayout(): Int = layout

}
