/*
 * Onboarding page using the entering-setup-mode layout unless the constructor gets another;
 * getLayout returns that id to the base.
 */
package me.sysanor.insecticide.ui.tutorial.onboarding

import com.solnelix.homemat.R

import me.sysanor.insecticide.ui.tutorial.TutorialPageFragment

class OnboardingTutorialEnteringSetupModePageFragment(
        private val layout: Int = R.layout.dialog_fragment_tutorial_onboarding_entering_setup_mode_page) : TutorialPageFragment() {

    override fun getLayout(): Int {
        return layout
    }
}
