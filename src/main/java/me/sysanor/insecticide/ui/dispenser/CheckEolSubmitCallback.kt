/*
 * Submit handler for the empty-bottle popup built in CheckEolBottleChangeRunnable; a stateless
 * shared object that closes the dialog and then opens the shop.
 */
package me.sysanor.insecticide.ui.dispenser

import me.sysanor.insecticide.messaging.ScreenNavigations
import me.sysanor.insecticide.ui.popups.parent.PopupMessageDialogFragment

import net.vallavan.android.deviceinfo.library.misc.Callback

internal object CheckEolSubmitCallback : Callback<PopupMessageDialogFragment> {
  override fun onComplete(t: PopupMessageDialogFragment) {
    t.dismiss()
    ScreenNavigations.navigateToShop()
  }
}
