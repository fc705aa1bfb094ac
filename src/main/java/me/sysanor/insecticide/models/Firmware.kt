package me.sysanor.insecticide.models

import com.common.android.utils.extensions.ResourceExtensions
import com.solnelix.homemat.R

/**
 * The firmware file a dispenser is told to download, sent as "oad" by ForceFirmwareUpdateCmd:
 * {"oad":{"file":"<path>/<file name>","host":"<host>"}}. Not to be confused with
 * models.firmware.Firmware, an entry of the firmware listing.
 */
class Firmware {

    private var file: String? = null
    private var host: String? = null

    fun setFile(file: String): Firmware {
        this.file = file
        return this
    }

    fun setHost(host: String): Firmware {
        this.host = host
        return this
    }

    /**
     * The file's address as the firmware listing is reached: the URL prefix, then host and file.
     */
    fun url(): String =
            ResourceExtensions.getString(R.string.dispenser_firmware_update_base_url_prefix) +
                    (host ?: "").trimEnd('/') + "/" + (file ?: "").trimStart('/')

    override fun toString(): String {
        return "Firmware{file='$file', host='$host'}"
    }
}
