package me.sysanor.insecticide

import me.sysanor.insecticide.countryConfiguration.AppCountryList

class AppCountry {
    companion object {
        val appCountry: AppCountryList
            get() {
                // Fixed value: every read returns SPAIN, whatever the device settings.
                return AppCountryList.SPAIN
            }
    }
}
