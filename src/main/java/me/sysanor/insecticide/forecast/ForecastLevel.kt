/*
 * Maps a numeric forecast value to a level: null gives NONE, anything below 3 (negatives included)
 * gives LOW, and 3 or more gives HIGH.
 */
package me.sysanor.insecticide.forecast

enum class ForecastLevel {
    NONE, LOW, HIGH;

    companion object {
        fun get(value: Int?): ForecastLevel {
            return when {
                value == null -> NONE
                value < 3 -> LOW
                else -> HIGH
            }
        }
    }
}
