/*
 * Carries two optional strings, dcn and ocn, marked for Parceler bean serialization.
 */
package me.sysanor.insecticide.models.tracking.events

import org.parceler.Parcel

@Parcel(Parcel.Serialization.BEAN)
data class DeviceStartTrackingEvent(
	var dcn : String? = null,
    var ocn : String? = null
)
