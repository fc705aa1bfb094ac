/*
 * Confirmation popup shown after a bottle change. The caller sets a dispenser through
 * setDispenser, and when the view is created its firmware version decides the value passed to gone
 * for the second action view.
 */
package me.sysanor.insecticide.ui.popups

import android.os.Bundle
import android.view.View
import android.widget.TextView

import com.solnelix.homemat.R

import me.sysanor.insecticide.dispenser.Dispenser
import me.sysanor.insecticide.firmwareConfig.FWVersion
import me.sysanor.insecticide.misc.gone
import me.sysanor.insecticide.ui.popups.parent.PopupMessageDialogFragment

class BottleHasBeenChangedConfirmationPopup: PopupMessageDialogFragment() {
    override fun getLayout() = R.layout.dialog_fragment_message_bottle_has_been_changed_confirmation

    private var dispenser: Dispenser? = null

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // With no dispenser set, the action2 view is left as the layout defines it.
        dispenser?.run {
            requireView().findViewById<TextView>(R.id.action2)?.gone(firmwareVersion == FWVersion.OLD)
        }
    }

    /**
     * Call this before the view is created. It returns this for chaining, and the value is not
     * restored if the fragment is recreated.
     */
    fun setDispenser(dispenser: Dispenser): BottleHasBeenChangedConfirmationPopup {
        this.dispenser = dispenser
        return this
    }
}
