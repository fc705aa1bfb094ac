/*
 * Shows the empty-bottle popup for a dispenser, but only while the fragment is still attached,
 * because the message text comes from fragment.getString. Its submit button goes through
 * CheckEolSubmitCallback to the shop. Its action button closes the popup and calls publisEol10 on
 * the dispenser.
 */
package me.sysanor.insecticide.ui.dispenser

import com.solnelix.homemat.R

import kotlin.jvm.internal.Ref

import me.sysanor.insecticide.dispenser.Dispenser
import me.sysanor.insecticide.misc.log
import me.sysanor.insecticide.ui.popups.BottleChangeConfirmationPopup
import me.sysanor.insecticide.ui.popups.parent.PopupMessageDialogFragment

import net.vallavan.android.deviceinfo.library.misc.Callback

internal class CheckEolBottleChangeRunnable(private val dispenser: Dispenser, private val fragment: DispenserFragment,
                                            private val popupShown: Ref.BooleanRef) : Runnable {
  override fun run() {
    if (fragment.isAdded) {
      log(fragment, "[checkManualEol] BottleChangeConfirmationPopup it.info.fillStatus == 0F")
      // The second setDispenser argument is true here, while the threshold and manual variants
      // leave it out. Each "%@" in the string resource is replaced by the decoded device name.
      BottleChangeConfirmationPopup().setDispenser(dispenser, true)
          .setDescription(fragment.getString(R.string.empty_bottle_message)
              .replace("%@", dispenser.info.deviceNameBase64Decoded))
          .setOnSubmitPressedListener(CheckEolSubmitCallback)
          .setOnActionPressedListener(object : Callback<PopupMessageDialogFragment> {
            override fun onComplete(t: PopupMessageDialogFragment) {
              t.dismiss()
              log(fragment, "[setOnActionPressedListener] add 10%")
              dispenser.publisEol10()
            } })
          .show()
    }
  }
}
