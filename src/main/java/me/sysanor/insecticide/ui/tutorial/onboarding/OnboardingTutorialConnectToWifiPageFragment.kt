/*
 * Onboarding page using the connect-to-wifi layout unless the constructor gets another; getLayout
 * returns that id to the base.
 */
package me.sysanor.insecticide.ui.tutorial.onboarding

import com.solnelix.homemat.R

import me.sysanor.insecticide.ui.tutorial.TutorialPageFragment

class OnboardingTutorialConnectToWifiPageFragment(
        private val layout: Int = R.layout.dialog_fragment_tutorial_onboarding_connect_to_wifi_page) : TutorialPageFragment() {

    override fun getLayout(): Int {
        return layout
    }
}
