/*
 * Shows the smart schedule disabled page as a one-page tutorial. Unlike the groups and onboarding
 * tutorials, its onViewCreated only delegates to the base and stores no seen flag.
 */
package me.sysanor.insecticide.ui.tutorial.groups

import android.os.Bundle
import android.view.View

import me.sysanor.insecticide.ui.tutorial.TutorialFragment
import me.sysanor.insecticide.ui.tutorial.TutorialPageFragment

class SmartScheduleDisabledTutorialFragment : TutorialFragment() {

    override fun createPages(): Array<TutorialPageFragment> {
        return arrayOf(SmartScheduleDisabledFragment())
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }
}
