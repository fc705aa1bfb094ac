/*
 * Wraps one nullable result string as a value object. Equality and hashing depend only on res, so
 * two instances with the same text are equal, and so are two instances whose res is null.
 */
package me.sysanor.insecticide.models

class ResponseValue {

    var res: String? = null

    override fun equals(o: Any?): Boolean {
        if (this === o) return true
        if (o == null || javaClass != o.javaClass) return false

        val that = o as ResponseValue

        return if (res != null) res == that.res else that.res == null

    }

    override fun hashCode(): Int {
        return if (res != null) res!!.hashCode() else 0
    }

    override fun toString(): String {
        return "ResponseValue{" +
                "res='" + res + '\''.toString() +
                '}'.toString()
    }
}
