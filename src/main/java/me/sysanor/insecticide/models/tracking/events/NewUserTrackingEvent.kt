/*
 * Holds the fourteen string values of a new-user tracking event, of which only tosag and ppag are
 * non-null and default to "1".
 */
package me.sysanor.insecticide.models.tracking.events

import org.parceler.Parcel

/**
 * Bean serialization fits the no-argument constructor and var properties that the matching
 * Parcelable read relies on.
 */
@Parcel(Parcel.Serialization.BEAN)
data class NewUserTrackingEvent(var email: String? = null,
                                var ocn: String? = null,
                                var aid: String? = null,
                                var cid: String? = null,
                                var ua: String? = null,
                                var city: String? = null,
                                var mp: String? = null,
                                var pn: String? = null,
                                var appv: String? = null,
                                var msfr: String? = null,
                                var tosag: String = "1",
                                var ppag: String = "1",
                                var tosv: String? = null,
                                var ppvr: String? = null)
