/*
 * Handles the popup button that confirms a new bottle. It refreshes the fragment's lifetime
 * values, sends ResetEolCmd to the dispenser and reports the reset through
 * PubNubDispenserReporting. It then clears the stored empty-bottle reminder flag for the
 * dispenser's uuid, closes the dialog and opens the shop.
 */
package me.sysanor.insecticide.ui.dispenser

import me.sysanor.insecticide.dispenser.Dispenser
import me.sysanor.insecticide.dispenser.commands.ResetEolCmd
import me.sysanor.insecticide.messaging.ScreenNavigations
import me.sysanor.insecticide.storage.LocalUser
import me.sysanor.insecticide.tracking.PubNubDispenserReporting
import me.sysanor.insecticide.ui.popups.parent.PopupMessageDialogFragment

import net.vallavan.android.deviceinfo.library.misc.Callback

internal class EmptyBottleResetCallback(
    private val dispenser: Dispenser, private val fragment: DispenserFragment) : Callback<PopupMessageDialogFragment> {
  override fun onComplete(t: PopupMessageDialogFragment) {
    fragment.updateLifetimeValues()
    dispenser.publish(
        ResetEolCmd())
    PubNubDispenserReporting.trackBottleEolReset(dispenser)
    LocalUser.emptyBottleReminderSet(dispenser.uuid, false)
    t.dismiss()
    ScreenNavigations.navigateToShop()
  }
}
