/*
 * Command type that passes the string "reboot" to ValueCmd.
 */
package me.sysanor.insecticide.dispenser.commands

class RebootCmd : ValueCmd("reboot")
