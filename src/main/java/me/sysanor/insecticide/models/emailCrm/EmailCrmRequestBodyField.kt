/*
 * Mutable id and value pair, null by default, assigned by the parcel reader.
 */
package me.sysanor.insecticide.models.emailCrm

import org.parceler.Parcel

@Parcel(Parcel.Serialization.BEAN)
data class EmailCrmRequestBodyField(
        var id: String? = null,
        var value: String? = null
) {
}
