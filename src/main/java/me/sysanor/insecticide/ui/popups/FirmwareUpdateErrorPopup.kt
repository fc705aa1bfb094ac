/*
 * Message popup whose only customization is the firmware-update error layout it supplies to the
 * parent.
 */
package me.sysanor.insecticide.ui.popups

import com.solnelix.homemat.R

import me.sysanor.insecticide.ui.popups.parent.PopupMessageDialogFragment

class FirmwareUpdateErrorPopup : PopupMessageDialogFragment() {
    override fun getLayout() = R.layout.dialog_fragment_message_firmware_udpate_error
}
