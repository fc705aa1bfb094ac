/*
 * Message popup for an empty bottle. It supplies its layout, and a dispenser can be attached
 * through a chainable setter.
 */
package me.sysanor.insecticide.ui.popups

import android.os.Bundle
import android.view.View

import com.solnelix.homemat.R

import me.sysanor.insecticide.dispenser.Dispenser
import me.sysanor.insecticide.ui.popups.parent.PopupMessageDialogFragment

class BottleIsEmptyPopup: PopupMessageDialogFragment() {
    override fun getLayout() = R.layout.dialog_fragment_message_bottle_empty

    private var dispenser: Dispenser? = null

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }

    /**
     * Stores the dispenser and returns this, so the call can be chained onto construction.
     */
    fun setDispenser(dispenser: Dispenser): BottleIsEmptyPopup {
        this.dispenser = dispenser
        return this
    }
}
