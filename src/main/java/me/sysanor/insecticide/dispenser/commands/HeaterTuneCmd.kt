/*
 * Builds heater tuning commands. Each command holds a mutable list of HeaterTune entries, and each
 * entry pairs a DispenserHeaterStatus value in its newer firmware form with three numeric strings.
 * The companion offers two ready-made lists. The list can still be edited after construction
 * because it is a MutableList held in a var.
 */
package me.sysanor.insecticide.dispenser.commands

import me.sysanor.insecticide.dispenser.DispenserHeaterStatus
import me.sysanor.insecticide.models.HeaterTune

data class HeaterTuneCmd(var htune: MutableList<HeaterTune> = mutableListOf()) : DispenserCmd() {

    companion object {

        @Transient
        val MINIMUM_FW_VERSION = "2.2.2"

        /**
         * Produces four entries that alternate LOW, HIGH, LOW, HIGH, with every numeric string set
         * to "0".
         */
        fun defaultHeaterTuneCmd(): HeaterTuneCmd = HeaterTuneCmd(
                mutableListOf(
                        HeaterTune(DispenserHeaterStatus.LOW.valueNewFw, "0", "0", "0"),
                        HeaterTune(DispenserHeaterStatus.HIGH.valueNewFw, "0", "0", "0"),
                        HeaterTune(DispenserHeaterStatus.LOW.valueNewFw, "0", "0", "0"),
                        HeaterTune(DispenserHeaterStatus.HIGH.valueNewFw, "0", "0", "0")
                )
        )

        /**
         * Produces three entries, in the order HIGH, LOW, LOW, each carrying its own fixed set of
         * three numeric strings.
         */
        fun realHeaterTuneCmd(): HeaterTuneCmd = HeaterTuneCmd(
                mutableListOf(
                        HeaterTune(DispenserHeaterStatus.HIGH.valueNewFw, "-3000", "-1700", "100"),
                        HeaterTune(DispenserHeaterStatus.LOW.valueNewFw, "0", "300", "160"),
                        HeaterTune(DispenserHeaterStatus.LOW.valueNewFw, "-5000", "800", "230")
                )
        )

    }

}
