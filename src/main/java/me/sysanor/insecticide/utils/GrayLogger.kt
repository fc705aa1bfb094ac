package me.sysanor.insecticide.utils

/**
 * The type of MainApplication.grayLogger, a sender of the app's log to a Graylog server. Nothing
 * creates one: the field stays null and no log leaves the device.
 */
class GrayLogger
