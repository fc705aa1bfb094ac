package me.sysanor.insecticide.ui.popups

import com.solnelix.homemat.R

import me.sysanor.insecticide.ui.popups.parent.PopupMessageDialogFragment

/**
 * Popup that shows on connecting to Wi-Fi, but using mobile data network.
 *
 * **Submit button does:** on tap, popup is closed.
 *
 * **Cancel button does:** [PopupMessageDialogFragment.dismiss]
 */
class MobileWifiConnectionErrorPopup : PopupMessageDialogFragment() {

    /**
     * Only the layout is specific here. The button handling comes from PopupMessageDialogFragment.
     */
    override fun getLayout(): Int = R.layout.dialog_fragment_message_mobile_wifi_connection_error

}
