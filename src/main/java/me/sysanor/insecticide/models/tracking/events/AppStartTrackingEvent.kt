package me.sysanor.insecticide.models.tracking.events

import org.parceler.Parcel

/**
 * BEAN mode fills setters after a no-arg constructor, which the null defaults provide.
 */
@Parcel(Parcel.Serialization.BEAN)
data class AppStartTrackingEvent (
        var aid: String? = null,   // anonymous id
        var ocn: String? = null,   // organization client number
        var cid: String? = null,   // client id
        var appv: String? = null,  // app version
        var pn: String? = null,    // app package name
        var ua: String? = null     // user agent
)
