/*
 * Maps heater status strings to four states, each holding a value for old firmware, a value for
 * other firmware, and a short key. fromValue and fromKey scan the constants in declaration order,
 * compare case-insensitively, and return NONE when nothing matches.
 */
package me.sysanor.insecticide.dispenser

import me.sysanor.insecticide.firmwareConfig.FWVersion

enum class DispenserHeaterStatus(val valueOldFw: String, val valueNewFw: String, val key: String) {

    NONE(FWVersion.OLD.DISPENSER_HEATER_STATUS_NONE, FWVersion.NEW.DISPENSER_HEATER_STATUS_NONE, ""),
    OFF(FWVersion.OLD.DISPENSER_HEATER_STATUS_OFF, FWVersion.NEW.DISPENSER_HEATER_STATUS_OFF, "o"),
    LOW(FWVersion.OLD.DISPENSER_HEATER_STATUS_LOW, FWVersion.NEW.DISPENSER_HEATER_STATUS_LOW, "l"),
    HIGH(FWVersion.OLD.DISPENSER_HEATER_STATUS_HIGH, FWVersion.NEW.DISPENSER_HEATER_STATUS_HIGH, "h");

   /**
    * Any version other than OLD selects the new-firmware value.
    */
   fun getValue(fwVersion: FWVersion) : String =
        if (fwVersion == FWVersion.OLD) valueOldFw else valueNewFw

    companion object {

        fun fromValue(value: String, fwVersion: FWVersion?) : DispenserHeaterStatus {

            for (status in enumValues<DispenserHeaterStatus>()) {
                // A null fwVersion also selects the new-firmware values.
                if ((if (fwVersion == FWVersion.OLD) status.valueOldFw else status.valueNewFw).equals(value, true)) {
                    return status
                }
            }

            return DispenserHeaterStatus.NONE
        }

        fun fromKey(key: String) : DispenserHeaterStatus {

            for (status in enumValues<DispenserHeaterStatus>()) {
                if (status.key.equals(key, true)) {
                    return status
                }
            }

            return DispenserHeaterStatus.NONE
        }
    }
}
