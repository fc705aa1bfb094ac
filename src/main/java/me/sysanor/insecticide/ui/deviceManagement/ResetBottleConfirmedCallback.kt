/*
 * Runs when the bottle-reset popup is submitted. It publishes a ResetEolCmd to the dispenser,
 * clears the stored empty-bottle reminder for the dispenser's uuid, dismisses the popup and
 * reports the reset through PubNubDispenserReporting.
 */
package me.sysanor.insecticide.ui.deviceManagement

import me.sysanor.insecticide.dispenser.Dispenser
import me.sysanor.insecticide.dispenser.commands.ResetEolCmd
import me.sysanor.insecticide.storage.LocalUser
import me.sysanor.insecticide.tracking.PubNubDispenserReporting
import me.sysanor.insecticide.ui.popups.parent.PopupMessageDialogFragment

import net.vallavan.android.deviceinfo.library.misc.Callback

internal class ResetBottleConfirmedCallback(private val item: Dispenser) : Callback<PopupMessageDialogFragment> {

    override fun onComplete(popupMessageDialogFragment: PopupMessageDialogFragment) {
        item.publish(ResetEolCmd())
        LocalUser.emptyBottleReminderSet(item.uuid, false)
        popupMessageDialogFragment.dismiss()
        PubNubDispenserReporting.trackBottleEolReset(item)
    }
}
