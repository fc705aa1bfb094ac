/*
 * This is the threshold that FWVersion.fromVersion compares against the first three characters of
 * a firmware version.
 */
package me.sysanor.insecticide.firmwareConfig

val MINIMUM_FW_VERSION = 2.1f
