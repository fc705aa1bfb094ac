package me.sysanor.insecticide.dispenser.commands

/**
 * Asks for access to a sharing sync channel: scn is the channel, spam its token.
 */
data class SpamTokenCmd(
        var scn: String? = null,
        var spam: String? = null
) : TokenCmd()
