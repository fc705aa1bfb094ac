package me.sysanor.insecticide.models.googleHome

import org.parceler.Parcel

/**
 * All fields default to null, so each request sets only the ones it sends.
 */
@Parcel(Parcel.Serialization.BEAN)
data class GoogleHomeRequestBody(
    val ocn: String? = null,
    val cipher: String? = null,
    val authRandom: String? = null,
    val email: String? = null,
    val locale: String? = null
)
