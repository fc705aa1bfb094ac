package me.sysanor.insecticide.firmwareConfig

interface FirmwareUpdateManager {
    fun requestUpdate(uuid: String)

    fun updateRequested(uuid: String): Boolean

    /**
     * Returns nothing, so callers poll isFirsmwareListReady before reading getLatestFirmware.
     */
    fun getFirmwareList()

    fun isFirsmwareListReady(): Boolean

    fun getLatestFirmware(): String?
}
