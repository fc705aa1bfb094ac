/*
 * Message popup whose only customization is the bottle-reset confirmation layout it supplies to
 * the parent.
 */
package me.sysanor.insecticide.ui.popups

import com.solnelix.homemat.R

import me.sysanor.insecticide.ui.popups.parent.PopupMessageDialogFragment

class DispenserBottleResetConfirmationPopup: PopupMessageDialogFragment() {
    override fun getLayout() = R.layout.dialog_fragment_message_bottle_reset_confirmation
}
