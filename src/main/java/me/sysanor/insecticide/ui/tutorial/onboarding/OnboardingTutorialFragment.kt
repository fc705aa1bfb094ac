/*
 * Builds the four-page onboarding tutorial and marks it seen in LocalUser after the base fragment
 * has set up its view.
 */
package me.sysanor.insecticide.ui.tutorial.onboarding

import android.os.Bundle
import android.view.View

import me.sysanor.insecticide.storage.LocalUser
import me.sysanor.insecticide.ui.tutorial.TutorialFragment
import me.sysanor.insecticide.ui.tutorial.TutorialPageFragment

class OnboardingTutorialFragment : TutorialFragment() {

    override fun createPages(): Array<TutorialPageFragment> {
        // Array order is page order: enter setup mode, open settings, connect to Wi-Fi, then setup
        // complete.
        return arrayOf(
                OnboardingTutorialEnteringSetupModePageFragment(),
                OnboardingTutorialOpenSettingsPageFragment(),
                OnboardingTutorialConnectToWifiPageFragment(),
                OnboardingTutorialSetupCompletePageFragment()
        )
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs after super, so the flag is stored only when base view setup returns normally.
        LocalUser.hasSeenOnboardingTutorial(true)
    }
}
