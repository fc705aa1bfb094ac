/*
 * Command wrapping a Mode in the field ctrl, with a helper that sets its group name.
 */
package me.sysanor.insecticide.dispenser.commands

import me.sysanor.insecticide.models.Mode

data class ModeCmd(var ctrl: Mode = Mode()) : DispenserCmd() {
    /**
     * Delegates to the current ctrl instance, so replacing ctrl afterwards discards the group name
     * set here.
     */
    fun setGnBase64Encoded(groupName: String) {
        ctrl.setGnBase64Encoded(groupName)
    }
}
