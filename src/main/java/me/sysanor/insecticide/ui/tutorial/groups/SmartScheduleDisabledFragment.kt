/*
 * Tutorial page defaulting to the smart schedule disabled dialog; getLayout passes the
 * constructor's layout to the base.
 */
package me.sysanor.insecticide.ui.tutorial.groups

import com.solnelix.homemat.R

import me.sysanor.insecticide.ui.tutorial.TutorialPageFragment

class SmartScheduleDisabledFragment(
        private val layout: Int = R.layout.dialog_fragment_smart_schedule_disabled) : TutorialPageFragment() {

    override fun getLayout(): Int {
        return layout
    }
}
