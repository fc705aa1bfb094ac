/*
 * Shows a security-code notice whose submit action closes the dialog and hands off to the Google
 * Home app.
 */
package me.sysanor.insecticide.ui.popups

import android.os.Bundle
import android.view.View

import com.solnelix.homemat.R

import me.sysanor.insecticide.models.googleHome.GoogleHomeExtentions
import me.sysanor.insecticide.ui.popups.parent.PopupMessageDialogFragment

class GoogleHomeSecurityCodePopup : PopupMessageDialogFragment() {
    override fun getLayout(): Int = R.layout.dialog_fragment_google_home_security_code_popup

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setOnSubmitPressedListener {
            // The dialog is dismissed first, then GoogleHomeExtentions opens the app with this
            // fragment's context.
            it.dismiss()
            GoogleHomeExtentions.openGoogleHomeApp(context)
        }
    }
}
