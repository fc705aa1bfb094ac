/*
 * Popup button handler that closes the dialog and then calls publisEol10 on its dispenser, the
 * same steps as the action listener in CheckEolBottleChangeRunnable; the fragment is passed only
 * to log.
 */
package me.sysanor.insecticide.ui.dispenser

import me.sysanor.insecticide.dispenser.Dispenser
import me.sysanor.insecticide.misc.log
import me.sysanor.insecticide.ui.popups.parent.PopupMessageDialogFragment

import net.vallavan.android.deviceinfo.library.misc.Callback

internal class EmptyBottleAddTenCallback(
    private val dispenser: Dispenser, private val fragment: DispenserFragment) : Callback<PopupMessageDialogFragment> {
  override fun onComplete(t: PopupMessageDialogFragment) {
    t.dismiss()
    log(fragment, "[setOnAction2PressedListener] add 10%")
    dispenser.publisEol10()
  }
}
