/*
 * The red dot shows while forecasts are disabled or the stored flag is set, and opening the screen
 * clears that flag.
 */
package me.sysanor.insecticide.forecast

import me.sysanor.insecticide.storage.LocalUser

fun shouldShowRedDot(): Boolean {
    return !LocalUser.forecastEnabled() || LocalUser.showForecastRedDot()
}

fun forecastScreenOpened() {
    LocalUser.showForecastRedDot(false)
}
