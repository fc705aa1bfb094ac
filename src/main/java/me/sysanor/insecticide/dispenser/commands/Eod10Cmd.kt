/*
 * Command type that passes the string "eol10up" to ValueCmd.
 */
package me.sysanor.insecticide.dispenser.commands

class Eod10Cmd : ValueCmd("eol10up")
