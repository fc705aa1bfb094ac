/*
 * Holds one nullable, mutable id, null by default, set by the parcel reader.
 */
package me.sysanor.insecticide.models.emailCrm

import org.parceler.Parcel

@Parcel(Parcel.Serialization.BEAN)
data class EmailCrmRequestBodyList(
        var id: String? = null
) {
}
