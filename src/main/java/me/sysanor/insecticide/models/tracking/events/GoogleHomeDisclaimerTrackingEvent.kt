/*
 * Holds five nullable strings, ocn, dcn, gn, dn and repl, for Parceler bean serialization.
 */
package me.sysanor.insecticide.models.tracking.events

import org.parceler.Parcel

/**
 * Holds four nullable strings, aid, ua, appv and gglag, for Parceler bean serialization.
 */
@Parcel(Parcel.Serialization.BEAN)
data class GoogleHomeDisclaimerTrackingEvent (
		var aid : String? = null,
		var ua  : String? = null,
		var appv : String? = null,
		var gglag : String? = null
)
