/*
 * Model with one optional status string; equality and hash both use status, with a null status
 * hashing to 0.
 */
package me.sysanor.insecticide.models

import org.parceler.Parcel

@Parcel
class Oad {

    var status: String? = null

    override fun toString(): String {
        // A status of ok prints as Oad{status='ok'}, and null prints as status='null'.
        return "Oad{" + "status='" + status + '\''.toString() + '}'.toString()
    }

    override fun equals(o: Any?): Boolean {
        if (this === o) return true
        if (o == null || javaClass != o.javaClass) return false

        val oad = o as Oad?

        return if (status != null) status == oad!!.status else oad!!.status == null

    }

    override fun hashCode(): Int {
        return if (status != null) status!!.hashCode() else 0
    }
}
