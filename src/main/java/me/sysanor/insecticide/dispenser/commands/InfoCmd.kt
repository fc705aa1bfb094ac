package me.sysanor.insecticide.dispenser.commands

/**
 * Built with the fixed value "info" and takes no arguments.
 */
class InfoCmd : ValueCmd("info")
