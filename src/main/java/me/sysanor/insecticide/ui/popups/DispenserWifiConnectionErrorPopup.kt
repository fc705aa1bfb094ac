/*
 * Message popup whose only customization is the Wi-Fi connection error layout it supplies to the
 * parent.
 */
package me.sysanor.insecticide.ui.popups

import com.solnelix.homemat.R

import me.sysanor.insecticide.ui.popups.parent.PopupMessageDialogFragment

class DispenserWifiConnectionErrorPopup: PopupMessageDialogFragment() {
    override fun getLayout() = R.layout.dialog_fragment_message_dispenser_wifi_connection_error
}
