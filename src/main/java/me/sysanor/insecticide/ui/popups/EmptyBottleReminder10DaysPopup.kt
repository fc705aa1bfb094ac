/*
 * Ten-day empty-bottle reminder popup that clears its pending flag when displayed. It reads the id
 * from its fragment arguments.
 */
package me.sysanor.insecticide.ui.popups

import android.os.Bundle
import android.view.View

import com.solnelix.homemat.R

import me.sysanor.insecticide.misc.getArgumentString
import me.sysanor.insecticide.storage.LocalUser
import me.sysanor.insecticide.ui.popups.parent.PopupMessageDialogFragment

class EmptyBottleReminder10DaysPopup: PopupMessageDialogFragment() {
    companion object {
        /**
         * This is the argument key the caller must put into the fragment's arguments before the
         * popup is shown.
         */
        val KEY_UUID = "KEY_UUID"
    }

    override fun getLayout() = R.layout.dialog_fragment_empty_bottle_reminder_10days

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Clears the ten-day reminder flag in LocalUser for the id stored under KEY_UUID, so
        // showing the popup marks that reminder as handled.
        LocalUser.emptyBottle10ReminderPending(getArgumentString(this, KEY_UUID), false)
    }
}
