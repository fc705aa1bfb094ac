/*
 * Wraps one nullable ResponseValue with value semantics: two instances are equal exactly when both
 * setup values are equal or both are null.
 */
package me.sysanor.insecticide.models

class SetupResponse {
    var setup: ResponseValue? = null

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || javaClass != other.javaClass) return false

        other as SetupResponse

        if (setup != null) {
            return setup == other.setup
        } else if (other.setup != null) {
            return false
        }

        return true
    }

    override fun hashCode(): Int {
        // A null setup hashes to 0, so all empty responses share one hash, which matches equals.
        return if (setup != null) setup!!.hashCode() else 0
    }

    override fun toString(): String {
        return "SetupResponse{" +
                "setup=" + setup +
                '}'.toString()
    }

}
