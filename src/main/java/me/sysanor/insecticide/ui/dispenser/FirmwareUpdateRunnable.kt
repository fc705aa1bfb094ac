/*
 * When run, starts a firmware update on the dispenser with the manager's latestFirmware, which
 * must be non-null by then or the !! throws.
 */
package me.sysanor.insecticide.ui.dispenser

import me.sysanor.insecticide.dispenser.Dispenser
import me.sysanor.insecticide.firmwareConfig.FirmwareUpdateManager

internal class FirmwareUpdateRunnable(private val dispenser: Dispenser, private val fragment: DispenserFragment,
                                      private val fwUpdateManager: FirmwareUpdateManager) : Runnable {
  override fun run() {
    this.dispenser.updateFirmware(fwUpdateManager.latestFirmware!!)
  }
}
