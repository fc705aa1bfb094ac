/*
 * Request payload of an email with field and list entries, all nullable and null by default.
 */
package me.sysanor.insecticide.models.emailCrm

import org.parceler.Parcel

@Parcel(Parcel.Serialization.BEAN)
data class EmailCrmRequestBody(
        val email: String? = null,
        val fields: List<EmailCrmRequestBodyField>? = null,
        val lists: List<EmailCrmRequestBodyList>? = null
)
