/*
 * Shows the bottle-change confirmation popup for a dispenser, skipping it when the fragment is no
 * longer attached because the message text comes from fragment.getString. Its only handler is
 * CheckEolNoticeCallback, which goes to the shop; unlike CheckEolBottleChangeRunnable, it sets no
 * action button.
 */
package me.sysanor.insecticide.ui.dispenser

import com.solnelix.homemat.R

import kotlin.jvm.internal.Ref

import me.sysanor.insecticide.dispenser.Dispenser
import me.sysanor.insecticide.misc.log
import me.sysanor.insecticide.ui.popups.BottleChangeConfirmationPopup

internal class CheckEolThresholdRunnable(private val dispenser: Dispenser, private val fragment: DispenserFragment,
                                         private val popupShown: Ref.BooleanRef) : Runnable {
  override fun run() {
    if (fragment.isAdded) {
      log(fragment,
          "[checkManualEol] BottleChangeConfirmationPopup it.info.fillStatus <= LocalUser.getEolptl().toFloat()")
      BottleChangeConfirmationPopup().setDispenser(dispenser)
          .setDescription(fragment.getString(R.string.notification_bottle_change_confirmation)
              .replace("%@", dispenser.info.deviceNameBase64Decoded))
          .setOnSubmitPressedListener(CheckEolNoticeCallback)
          .show()
    }
  }
}
