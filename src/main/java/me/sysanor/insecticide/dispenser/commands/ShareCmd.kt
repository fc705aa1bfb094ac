/*
 * Command holding an optional Share, which defaults to null until it is assigned.
 */
package me.sysanor.insecticide.dispenser.commands

import me.sysanor.insecticide.models.share.Share

data class ShareCmd(var share: Share? = null) : DispenserCmd()
