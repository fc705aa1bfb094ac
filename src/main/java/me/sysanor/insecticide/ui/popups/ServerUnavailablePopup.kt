package me.sysanor.insecticide.ui.popups

import com.solnelix.homemat.R

import me.sysanor.insecticide.ui.popups.parent.PopupMessageDialogFragment

/**
 * Popup that informs that the server is unavailable.
 *
 * **Submit button does:** on tap, popup is closed.
 */
class ServerUnavailablePopup : PopupMessageDialogFragment() {

    /**
     * Only the layout is specific. Behaviour comes from PopupMessageDialogFragment.
     */
    override fun getLayout(): Int = R.layout.dialog_fragment_message_server_unavailable

}
