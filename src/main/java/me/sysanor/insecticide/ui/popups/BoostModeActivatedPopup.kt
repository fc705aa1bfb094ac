/*
 * Message popup whose only customization is the boost-mode-activated layout it supplies.
 */
package me.sysanor.insecticide.ui.popups

import com.solnelix.homemat.R

import me.sysanor.insecticide.ui.popups.parent.PopupMessageDialogFragment

class BoostModeActivatedPopup: PopupMessageDialogFragment() {
    override fun getLayout() = R.layout.dialog_boost_mode_activated
}
