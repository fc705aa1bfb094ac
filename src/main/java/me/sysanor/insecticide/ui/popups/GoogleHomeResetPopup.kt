/*
 * Shows a reset notice whose submit action closes the dialog and opens the external Google Home
 * app through GoogleHomeExtentions.
 */
package me.sysanor.insecticide.ui.popups

import android.os.Bundle
import android.view.View

import com.solnelix.homemat.R

import me.sysanor.insecticide.models.googleHome.GoogleHomeExtentions
import me.sysanor.insecticide.ui.popups.parent.PopupMessageDialogFragment

class GoogleHomeResetPopup : PopupMessageDialogFragment() {
    override fun getLayout(): Int = R.layout.dialog_fragment_google_home_reset_popup

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setOnSubmitPressedListener {
            // The dialog is dismissed before the app is opened, so it is no longer showing when
            // the user returns.
            it.dismiss()
            GoogleHomeExtentions.openGoogleHomeApp(context)
        }
    }
}
