/*
 * Message popup whose only customization is the email-already-taken layout it supplies.
 */
package me.sysanor.insecticide.ui.popups

import com.solnelix.homemat.R

import me.sysanor.insecticide.ui.popups.parent.PopupMessageDialogFragment

class EmailAlreadyTakenPopup: PopupMessageDialogFragment() {
    override fun getLayout() = R.layout.dialog_fragment_message_email_already_taken

}
