package me.sysanor.insecticide.models

import org.parceler.Parcel

/**
 * Heater tuning parameters, each kept as a string.
 */
@Parcel
data class HeaterTune(
        var htr: String? = null,
        var offofs: String? = null,
        var onofs: String? = null,
        var strthrs: String? = null
)
