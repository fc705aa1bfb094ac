/*
 * Submit handler for the popup built in CheckEolThresholdRunnable: it closes the dialog first and
 * then opens the shop screen.
 */
package me.sysanor.insecticide.ui.dispenser

import me.sysanor.insecticide.messaging.ScreenNavigations
import me.sysanor.insecticide.ui.popups.parent.PopupMessageDialogFragment

import net.vallavan.android.deviceinfo.library.misc.Callback

internal object CheckEolNoticeCallback : Callback<PopupMessageDialogFragment> {
  override fun onComplete(t: PopupMessageDialogFragment) {
    t.dismiss()
    ScreenNavigations.navigateToShop()
  }
}
