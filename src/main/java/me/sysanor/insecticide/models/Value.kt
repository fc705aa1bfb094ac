/*
 * Holds a single nullable dev string and gives it value semantics, with equality and hashing based
 * only on that string.
 */
package me.sysanor.insecticide.models

class Value {
    var dev: String? = null

    override fun equals(o: Any?): Boolean {
        if (this === o) return true
        if (o == null || javaClass != o.javaClass) return false

        val value = o as Value

        if (dev != null) {
            return dev == value.dev
        } else if (value.dev != null) {
            return false
        }

        return true
    }

    override fun hashCode(): Int {
        return if (dev != null) dev!!.hashCode() else 0
    }

    override fun toString(): String {
        return "Value{" +
                "dev='" + dev + '\''.toString() +
                '}'.toString()
    }

    /**
     * Overwrites dev in place and returns this same instance rather than a copy, so the call can
     * be chained or passed straight on.
     */
    fun set(command: String): Value {
        this.dev = command

        return this
    }
}
