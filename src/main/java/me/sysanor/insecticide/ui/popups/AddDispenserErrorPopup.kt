/*
 * Message popup whose only customization is the add-dispenser error layout it supplies.
 */
package me.sysanor.insecticide.ui.popups

import com.solnelix.homemat.R

import me.sysanor.insecticide.ui.popups.parent.PopupMessageDialogFragment

class AddDispenserErrorPopup: PopupMessageDialogFragment() {
    override fun getLayout() = R.layout.dialog_fragment_message_add_dispenser_error
}
