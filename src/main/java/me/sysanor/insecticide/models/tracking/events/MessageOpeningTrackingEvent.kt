/*
 * Holds three nullable strings describing a message-opening event, marked for Parceler bean-style
 * serialization.
 */
package me.sysanor.insecticide.models.tracking.events

import org.parceler.Parcel

@Parcel(Parcel.Serialization.BEAN)
data class MessageOpeningTrackingEvent(var aid: String? = null, var ocn: String? = null, var mid: String? = null)
