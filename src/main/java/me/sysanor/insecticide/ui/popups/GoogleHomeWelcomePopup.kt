/*
 * Shows the first-time welcome for the Google Home feature and, on submit, moves on to the setup
 * screen.
 */
package me.sysanor.insecticide.ui.popups

import android.os.Bundle
import android.view.View

import com.solnelix.homemat.R

import me.sysanor.insecticide.misc.addToBackStackBySlidingHorizontally
import me.sysanor.insecticide.storage.LocalUser
import me.sysanor.insecticide.ui.googleHome.GoogleHomeSetupFragment
import me.sysanor.insecticide.ui.popups.parent.PopupMessageDialogFragment

class GoogleHomeWelcomePopup : PopupMessageDialogFragment() {
    override fun getLayout(): Int = R.layout.dialog_fragment_google_home_welcome_popup

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The seen flag is stored as soon as the view is built, not on submit, so any way of
        // closing the dialog still counts as seen.
        LocalUser.hasSeenGoogleHomeWelcome(true)
        setOnSubmitPressedListener {
            it.dismiss()
            // Setup is pushed only after the dialog is dismissed.
            GoogleHomeSetupFragment().addToBackStackBySlidingHorizontally()
        }
    }
}
