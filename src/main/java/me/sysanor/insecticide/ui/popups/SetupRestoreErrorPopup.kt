package me.sysanor.insecticide.ui.popups

import com.solnelix.homemat.R

import me.sysanor.insecticide.ui.popups.parent.PopupMessageDialogFragment

/**
 * Popup that shows when restoring the setup failed.
 *
 * **Submit button does:** [PopupMessageDialogFragment.dismiss]
 */
class SetupRestoreErrorPopup : PopupMessageDialogFragment() {

    /**
     * Only the layout differs. Dismissal is handled by PopupMessageDialogFragment.
     */
    override fun getLayout(): Int = R.layout.dialog_fragment_message_setup_restore_error

}
