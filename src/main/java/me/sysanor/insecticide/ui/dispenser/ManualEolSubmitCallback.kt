/*
 * Submit handler for the popup from ManualEolRunnable; it closes the dialog and then opens the
 * shop screen, the same steps as CheckEolSubmitCallback.
 */
package me.sysanor.insecticide.ui.dispenser

import me.sysanor.insecticide.messaging.ScreenNavigations
import me.sysanor.insecticide.ui.popups.parent.PopupMessageDialogFragment

import net.vallavan.android.deviceinfo.library.misc.Callback

internal object ManualEolSubmitCallback : Callback<PopupMessageDialogFragment> {
  override fun onComplete(t: PopupMessageDialogFragment) {
    t.dismiss()
    ScreenNavigations.navigateToShop()
  }
}
