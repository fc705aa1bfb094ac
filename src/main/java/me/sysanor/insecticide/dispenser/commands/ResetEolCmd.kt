/*
 * Command type that passes the string "eolrst" to ValueCmd.
 */
package me.sysanor.insecticide.dispenser.commands

class ResetEolCmd : ValueCmd("eolrst")
