/*
 * Mode model whose setters fill in dispenser mode and heater codes from the DispenserMode and
 * DispenserHeaterStatus values, and store the group name Base64-encoded.
 */
package me.sysanor.insecticide.models

import com.common.android.utils.extensions.encodeBase64

import me.sysanor.insecticide.dispenser.DispenserHeaterStatus
import me.sysanor.insecticide.dispenser.DispenserMode
import me.sysanor.insecticide.firmwareConfig.FWVersion

import org.parceler.Parcel

/**
 * Operating mode, heater level and Base64-encoded group name.
 */
@Parcel
data class Mode(
        var mde: String? = null,
        var htr: String? = null,
        var gn: String? = null
) {
    fun setManual() { mde = DispenserMode.MANUAL.value }

    fun setAuto() { mde = DispenserMode.AUTO.value }

    fun setTimer10h() { mde = DispenserMode.TIMER_1.value }

    fun setTimer15h() { mde = DispenserMode.TIMER_2.value }

    /**
     * Heater codes come from getValue with the firmware version, so the same setting can store
     * different strings on different firmware.
     */
    fun setStandby(fwVersion: FWVersion) { htr = DispenserHeaterStatus.OFF.getValue(fwVersion) }

    fun setNormal(fwVersion: FWVersion) { htr = DispenserHeaterStatus.LOW.getValue(fwVersion) }

    fun setBoost(fwVersion: FWVersion) { htr = DispenserHeaterStatus.HIGH.getValue(fwVersion) }

    /**
     * Only the encoded form is kept in gn.
     */
    fun setGnBase64Encoded(groupName: String) {
        gn = groupName.encodeBase64()
    }
}
