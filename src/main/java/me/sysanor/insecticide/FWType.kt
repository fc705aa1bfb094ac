/*
 * Supplies the firmware destination, which is fixed at WESTERN_EUROPEAN.
 */
package me.sysanor.insecticide

class FWType {
    companion object {
        val firmware: FirmwareDestination
            get() {
                return FirmwareDestination.WESTERN_EUROPEAN
            }
    }

}
