/*
 * Command type that passes the string "factoryrst" to ValueCmd.
 */
package me.sysanor.insecticide.dispenser.commands

class FactoryResetCmd : ValueCmd("factoryrst")
