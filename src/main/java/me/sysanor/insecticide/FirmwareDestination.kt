/*
 * Names the two firmware destinations that FWType.firmware can report.
 */
package me.sysanor.insecticide

enum class FirmwareDestination {
    KOREAN,
    WESTERN_EUROPEAN
}
