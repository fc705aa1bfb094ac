/*
 * This contract covers fetching the firmware list, tracking update requests per uuid and starting
 * an update; startFirmwareUpdate passes latestFirmware to the dispenser even when it is null.
 */
package me.sysanor.insecticide.firmwareConfig

import me.sysanor.insecticide.dispenser.Dispenser

interface FirmwareUpdateManager {
    fun requestUpdate(uuid: String)

    fun updateRequested(uuid: String): Boolean

    fun getFirmwareList()

    fun isFirsmwareListReady(): Boolean

    val latestFirmware: String?

    fun startFirmwareUpdate(dispenser: Dispenser) = dispenser.updateFirmware(latestFirmware)
}
