/*
 * Holds a nullable list of Wifi entries from a scan. Equality and hashing delegate to the list, so
 * two instances match when their lists are equal element by element or both are null.
 */
package me.sysanor.insecticide.models

class ScanResponse {

    var wscanres: List<Wifi>? = null

    override fun equals(o: Any?): Boolean {
        if (this === o) return true
        if (o == null || javaClass != o.javaClass) return false

        val that = o as ScanResponse

        return if (wscanres != null) wscanres == that.wscanres else that.wscanres == null
    }

    override fun hashCode(): Int {
        return if (wscanres != null) wscanres!!.hashCode() else 0
    }

    override fun toString(): String {
        return "ScanResponse{" +
                "wscanres=" + wscanres +
                '}'.toString()
    }
}
