/*
 * Shows an update-required dialog that back presses and outside touches cannot close.
 */
package me.sysanor.insecticide.ui.popups

import android.os.Bundle
import android.view.View

import com.solnelix.homemat.R

import me.sysanor.insecticide.misc.Extensions
import me.sysanor.insecticide.misc.gone
import me.sysanor.insecticide.ui.popups.parent.PopupMessageDialogFragment

class MandatoryUpdatePopup : PopupMessageDialogFragment() {
    override fun getLayout(): Int = R.layout.dialog_fragment_mandatory_update
    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        isCancelable = false

        // The argument to gone is true except in debug builds, so only debug builds can keep the
        // cancel button.
        cancel.gone(!Extensions.isDebug())
    }
}
