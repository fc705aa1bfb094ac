/*
 * Command holding a Setup value in the field setup, serialized through DispenserCmd's Gson
 * methods.
 */
package me.sysanor.insecticide.dispenser.commands

import me.sysanor.insecticide.models.Setup

data class SetupCmd(var setup: Setup = Setup()) : DispenserCmd()
