package me.sysanor.insecticide.models.googleHome

import org.parceler.Parcel

/**
 * Defaults for every field give the no-argument constructor that Gson builds it with.
 */
@Parcel(Parcel.Serialization.BEAN)
data class GoogleHomeResponseBody(val status: String? = null, val message: String? = null)
