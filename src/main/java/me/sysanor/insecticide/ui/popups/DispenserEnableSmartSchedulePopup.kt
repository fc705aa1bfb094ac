/*
 * Message popup whose only customization is the enable-smart-schedule layout it supplies to the
 * parent.
 */
package me.sysanor.insecticide.ui.popups

import com.solnelix.homemat.R

import me.sysanor.insecticide.ui.popups.parent.PopupMessageDialogFragment

class DispenserEnableSmartSchedulePopup : PopupMessageDialogFragment() {
    override fun getLayout() = R.layout.dialog_fragment_message_enable_smart_schedule
}
