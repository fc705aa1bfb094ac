/*
 * Lost-dispenser notice built only from its layout on the shared popup base.
 */
package me.sysanor.insecticide.ui.popups

import com.solnelix.homemat.R

import me.sysanor.insecticide.ui.popups.parent.PopupMessageDialogFragment

class LostDispenserPopup : PopupMessageDialogFragment() {
    override fun getLayout(): Int = R.layout.dialog_fragment_message_lost_dispenser
}
