package me.sysanor.insecticide.dispenser.commands

import com.google.gson.annotations.SerializedName

/**
 * A command that is only a name, sent as {"cmd":"<value>"}, e.g. {"cmd":"info"}.
 */
open class ValueCmd(@SerializedName("cmd") val value: String) : DispenserCmd()
