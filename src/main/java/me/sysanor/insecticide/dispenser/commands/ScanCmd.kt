/*
 * Command type that passes the string "scanw" to ValueCmd.
 */
package me.sysanor.insecticide.dispenser.commands

class ScanCmd : ValueCmd("scanw")
