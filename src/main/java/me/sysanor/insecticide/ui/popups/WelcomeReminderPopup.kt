/*
 * Shows the welcome reminder, marks it as no longer pending once its view exists, and sends the
 * submit button to the schedules screen before closing.
 */
package me.sysanor.insecticide.ui.popups

import android.os.Bundle
import android.view.View

import com.solnelix.homemat.R

import me.sysanor.insecticide.messaging.ScreenNavigations
import me.sysanor.insecticide.misc.log
import me.sysanor.insecticide.storage.LocalUser
import me.sysanor.insecticide.ui.popups.parent.PopupMessageDialogFragment

import net.vallavan.android.deviceinfo.library.misc.Callback

class WelcomeReminderPopup : PopupMessageDialogFragment() {

    override fun getLayout(): Int = R.layout.dialog_fragment_welcome_reminder

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The flag is cleared on view creation, so the reminder counts as handled even if submit
        // is never pressed.
        LocalUser.welcomeReminderPending(false)

        setOnSubmitPressedListener(Callback<PopupMessageDialogFragment> {
            log("[onSubmitPressed]")
            ScreenNavigations.gotoScreen(ScreenNavigations.SCHEDULES_SCREEN)
            it.dismiss()
        })
    }

}
