/*
 * Token command with three nullable string fields, marked for Parceler so it can cross Android
 * parcels.
 */
package me.sysanor.insecticide.dispenser.commands

import org.parceler.Parcel

@Parcel
data class PamTokenCmd(
        var aid: String? = null,
        var at: String? = null,
        var ocn: String? = null
) : TokenCmd()
