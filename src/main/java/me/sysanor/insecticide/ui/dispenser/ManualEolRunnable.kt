/*
 * Shows the bottle-change confirmation popup while the fragment is still attached, with the
 * decoded device name in place of "%@" in the message. It builds the same popup as
 * CheckEolThresholdRunnable but submits through ManualEolSubmitCallback.
 */
package me.sysanor.insecticide.ui.dispenser

import com.solnelix.homemat.R

import me.sysanor.insecticide.dispenser.Dispenser
import me.sysanor.insecticide.misc.log
import me.sysanor.insecticide.ui.popups.BottleChangeConfirmationPopup

internal class ManualEolRunnable(private val dispenser: Dispenser, private val fragment: DispenserFragment
) : Runnable {
  override fun run() {
    if (fragment.isAdded) {
      log(fragment, "[checkManualEol] BottleChangeConfirmationPopup")
      BottleChangeConfirmationPopup().setDispenser(dispenser)
          .setDescription(fragment.getString(R.string.notification_bottle_change_confirmation)
              .replace("%@", dispenser.info.deviceNameBase64Decoded))
          .setOnSubmitPressedListener(ManualEolSubmitCallback)
          .show()
    }
  }
}
