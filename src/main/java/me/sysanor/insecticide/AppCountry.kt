/*
 * Reports the app's country, which is fixed at SPAIN, either as a property or through a function
 * that Java callers see as appCountryOf.
 */
package me.sysanor.insecticide

import me.sysanor.insecticide.countryConfiguration.AppCountryList

class AppCountry {
    companion object {
        val appCountry: AppCountryList
            get() {
                return AppCountryList.SPAIN
            }

        // Callers use both forms, appCountry and getAppCountry().
        @JvmName("appCountryOf")
        fun getAppCountry(): AppCountryList = appCountry
    }
}
