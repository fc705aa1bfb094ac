/*
 * Bottle-change confirmation popup that the caller configures through setDispenser before it is
 * shown. When the view is created, and only if a dispenser was set, it reports bottle end-of-life
 * for that dispenser. It also adjusts the action view based on firmware version and the add-10
 * permission.
 */
package me.sysanor.insecticide.ui.popups

import android.os.Bundle
import android.view.View
import android.widget.TextView

import com.solnelix.homemat.R

import me.sysanor.insecticide.dispenser.Dispenser
import me.sysanor.insecticide.firmwareConfig.FWVersion
import me.sysanor.insecticide.misc.gone
import me.sysanor.insecticide.tracking.PubNubDispenserReporting
import me.sysanor.insecticide.ui.popups.parent.PopupMessageDialogFragment

class BottleChangeConfirmationPopup : PopupMessageDialogFragment() {

    override fun getLayout() = R.layout.dialog_fragment_message_bottle_change_confirmation
    private var dispenser: Dispenser? = null
    /**
     * These are plain fields, not arguments, so after the system recreates the fragment they
     * return to null and false.
     */
    private var allowToAdd10: Boolean = false

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        dispenser?.let {
            PubNubDispenserReporting.trackBottleEol(it)
            // The condition passed to gone is true for old firmware or when allowToAdd10 is false.
            // For example, new firmware with allowToAdd10 true gives false.
            requireView().findViewById<TextView>(R.id.action)?.gone(it.firmwareVersion == FWVersion.OLD || !allowToAdd10)
        }

    }

    /**
     * Call this before the view is created, because the values are read only in onViewCreated. It
     * returns this so the call can be chained.
     */
    fun setDispenser(dispenser: Dispenser, allowToAdd10: Boolean = false): BottleChangeConfirmationPopup {
        this.dispenser = dispenser
        this.allowToAdd10 = allowToAdd10
        return this
    }

}
