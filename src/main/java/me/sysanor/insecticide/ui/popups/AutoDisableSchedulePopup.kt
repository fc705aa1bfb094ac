/*
 * Message popup that shows the auto-disable-schedule layout and records that the user has seen it.
 */
package me.sysanor.insecticide.ui.popups

import android.os.Bundle
import android.view.View

import com.solnelix.homemat.R

import me.sysanor.insecticide.storage.LocalUser
import me.sysanor.insecticide.ui.popups.parent.PopupMessageDialogFragment

class AutoDisableSchedulePopup: PopupMessageDialogFragment() {
    override fun getLayout() = R.layout.dialog_fragment_auto_disable_schedule

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // This runs on every view creation, so the seen flag is set only once the popup is
        // actually displayed, not when it is built.
        LocalUser.hasSeenAutoDisabledSchedulesPopup(true)
    }
}
