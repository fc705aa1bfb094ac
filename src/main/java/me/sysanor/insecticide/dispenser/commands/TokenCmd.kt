package me.sysanor.insecticide.dispenser.commands

/**
 * A token request published on the requestFrom channel; the answer comes on respondTo.
 */
open class TokenCmd : DispenserCmd() {
    var respondTo: String? = null
    var requestFrom: String? = null
}
