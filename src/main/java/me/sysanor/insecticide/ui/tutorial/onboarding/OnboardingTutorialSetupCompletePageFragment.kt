/*
 * Final onboarding page using the setup-complete layout unless the constructor gets another;
 * getLayout returns that id to the base.
 */
package me.sysanor.insecticide.ui.tutorial.onboarding

import com.solnelix.homemat.R

import me.sysanor.insecticide.ui.tutorial.TutorialPageFragment

class OnboardingTutorialSetupCompletePageFragment(
        private val layout: Int = R.layout.dialog_fragment_tutorial_onboarding_setup_complete) : TutorialPageFragment() {

    override fun getLayout(): Int {
        return layout
    }
}
