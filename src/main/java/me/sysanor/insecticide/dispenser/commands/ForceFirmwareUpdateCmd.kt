/*
 * Command holding a Firmware value in the field oad, serialized through DispenserCmd's Gson
 * methods.
 */
package me.sysanor.insecticide.dispenser.commands

import me.sysanor.insecticide.models.Firmware

data class ForceFirmwareUpdateCmd(var oad: Firmware = Firmware()) : DispenserCmd()
