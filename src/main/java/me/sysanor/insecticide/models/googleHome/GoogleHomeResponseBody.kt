package me.sysanor.insecticide.models.googleHome

import org.parceler.Parcel

/**
 * Defaults for every field give the no-argument constructor the wrapper's read() uses.
 */
@Parcel(Parcel.Serialization.BEAN)
data class GoogleHomeResponseBody(val status: String? = null, val message: String? = null)
