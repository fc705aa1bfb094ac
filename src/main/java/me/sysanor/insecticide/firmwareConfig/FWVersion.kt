/*
 * Each constant bundles one firmware generation's schedule serialization keys, heater status
 * strings and night-shift support, and fromVersion picks the constant from a version string.
 */
package me.sysanor.insecticide.firmwareConfig

import me.sysanor.insecticide.misc.KViewExtensions.log

enum class FWVersion(
        val SMART_SCHEDULES_SERIALIZE: String,
        val USER_SCHEDULES_SERIALIZE: String,
        val DISPENSER_HEATER_STATUS_NONE: String,
        val DISPENSER_HEATER_STATUS_OFF: String,
        val DISPENSER_HEATER_STATUS_LOW: String,
        val DISPENSER_HEATER_STATUS_HIGH: String,
        val nightShiftEnabled: Boolean
) {

    OLD("ssched", "usched", "", "off", "temp1", "temp3", false),
    NEW("sprgrm", "uprgrm", "", "off", "low", "high", true);

    companion object {
        /**
         * Only the first three characters are parsed: "2.05" gives 2.0, below 2.1, so OLD, while
         * "2.1.3" gives 2.1, so NEW.
         */
        fun fromVersion(version: String): FWVersion {
            log(this, "[fromVersion] version: " + version)
            if (version.length >= 3) {

                val baseVersion = version.substring(0, 3)

                log(this, "[fromVersion] baseVersion: " + baseVersion)

                // toFloat throws NumberFormatException when that prefix is not a number, for
                // example "v2.".
                return if (baseVersion.toFloat() >= MINIMUM_FW_VERSION) NEW else OLD
            }

            // A version shorter than three characters, including an empty one, falls back to NEW.
            return NEW
        }
    }
}
