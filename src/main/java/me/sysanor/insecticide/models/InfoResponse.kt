/*
 * Model holding one optional Info, with toString, equals and hashCode all based on that field.
 */
package me.sysanor.insecticide.models

import org.parceler.Parcel

@Parcel
class InfoResponse {
    var info: Info? = null

    override fun toString(): String {
        return "InfoResponse{" + "info=" + info + '}'
    }

    override fun equals(o: Any?): Boolean {
        if (this === o) return true
        if (o == null || javaClass != o.javaClass) return false

        // The cast cannot fail after the class check, and o is non-null here, so the !! below
        // never throws.
        val that = o as InfoResponse?

        return if (info != null) info == that!!.info else that!!.info == null

    }

    override fun hashCode(): Int {
        return if (info != null) info.hashCode() else 0
    }
}
