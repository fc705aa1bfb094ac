/*
 * Message popup whose only customization is the controlled-by-group error layout it supplies.
 */
package me.sysanor.insecticide.ui.popups

import com.solnelix.homemat.R

import me.sysanor.insecticide.ui.popups.parent.PopupMessageDialogFragment

class ControlledByGroupErrorPopup: PopupMessageDialogFragment() {
    override fun getLayout() = R.layout.dialog_fragment_message_controlled_by_group

}
