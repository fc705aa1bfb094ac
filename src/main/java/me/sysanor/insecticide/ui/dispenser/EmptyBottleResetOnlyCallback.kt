/*
 * Runs the same reset sequence as EmptyBottleResetCallback: lifetime refresh, ResetEolCmd, reset
 * tracking and clearing the reminder flag. It then only closes the dialog, leaving the user on the
 * current screen instead of opening the shop.
 */
package me.sysanor.insecticide.ui.dispenser

import me.sysanor.insecticide.dispenser.Dispenser
import me.sysanor.insecticide.dispenser.commands.ResetEolCmd
import me.sysanor.insecticide.storage.LocalUser
import me.sysanor.insecticide.tracking.PubNubDispenserReporting
import me.sysanor.insecticide.ui.popups.parent.PopupMessageDialogFragment

import net.vallavan.android.deviceinfo.library.misc.Callback

internal class EmptyBottleResetOnlyCallback(
    private val dispenser: Dispenser, private val fragment: DispenserFragment) : Callback<
    PopupMessageDialogFragment> {
  override fun onComplete(t: PopupMessageDialogFragment) {
    fragment.updateLifetimeValues()
    dispenser.publish(
        ResetEolCmd())
    PubNubDispenserReporting.trackBottleEolReset(dispenser)
    LocalUser.emptyBottleReminderSet(dispenser.uuid, false)
    t.dismiss()
  }
}
