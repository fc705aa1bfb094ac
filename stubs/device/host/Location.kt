// Stand-in for the phone's position: what its location providers (GPS, network) report, as
// Robolectric's ShadowLocationManager holds them, and the address its Geocoder gives for a place.
package host

import android.app.Application
import android.content.Context
import android.location.Address
import android.location.Geocoder
import android.location.LocationManager
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.Resetter
import java.util.Locale

object Location {

    private val providers = listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER)

    /**
     * `location <lat> <lon> [<country code> <locality>]`: the phone is there, with location on;
     * with a country code and locality its Geocoder names the place so, otherwise it knows no
     * address for it.
     */
    fun set(app: Application, arg: String): String {
        val words = arg.trim().split(Regex("\\s+"), limit = 4)
        val lat = words.getOrNull(0)?.toDoubleOrNull()
        val lon = words.getOrNull(1)?.toDoubleOrNull()
        if (lat == null || lon == null || lat !in -90.0..90.0 || lon !in -180.0..180.0)
            return "usage: location <lat> <lon> [<country code> <locality>]"
        val address = if (words.size == 4) Address(Locale.getDefault()).apply {
            latitude = lat
            longitude = lon
            countryCode = words[2].uppercase()
            countryName = Locale("", countryCode).getDisplayCountry(Locale.ENGLISH)
            locality = words[3]
        } else null
        HostGeocoder.places.add(HostGeocoder.Place(lat, lon, address))
        HostGeocoder.here = HostGeocoder.Place(lat, lon, address)

        val manager = shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager)
        manager.setLocationEnabled(true)
        providers.forEach { manager.setProviderEnabled(it, true) }
        report(manager)
        if (!HostGeocoder.reporting) {
            HostGeocoder.reporting = true
            everySecond(manager)
        }
        return "location $lat,$lon" + (address?.let { " (${it.locality}, ${it.countryCode})" } ?: "")
    }

    /** Each provider gives a fix of where the phone is: its last known location and its listeners' update. */
    private fun report(manager: org.robolectric.shadows.ShadowLocationManager) {
        val here = HostGeocoder.here ?: return
        for (provider in providers) {
            manager.simulateLocation(android.location.Location(provider).apply {
                latitude = here.lat
                longitude = here.lon
                accuracy = if (provider == LocationManager.GPS_PROVIDER) 8f else 40f
                time = System.currentTimeMillis()
                elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
            })
        }
    }

    /** Like a receiver that keeps its fix, the providers report again each second while anyone listens. */
    private fun everySecond(manager: org.robolectric.shadows.ShadowLocationManager) {
        Handler(Looper.getMainLooper()).postDelayed({
            if (HostGeocoder.reporting) {
                if (providers.any { manager.getLocationRequests(it).isNotEmpty() }) report(manager)
                everySecond(manager)
            }
        }, 1000)
    }
}

/** The phone's Geocoder: the address of the known place nearest the point asked for, within 25 km. */
@Implements(Geocoder::class)
class HostGeocoder {

    class Place(val lat: Double, val lon: Double, val address: Address?)

    @Implementation
    protected fun getFromLocation(latitude: Double, longitude: Double, maxResults: Int): List<Address> {
        val place = places.filter { it.address != null }
                .minByOrNull { distanceKm(latitude, longitude, it.lat, it.lon) }
                ?.takeIf { distanceKm(latitude, longitude, it.lat, it.lon) <= 25.0 }
        return listOfNotNull(place?.address).take(maxResults)
    }

    companion object {
        val places = ArrayList<Place>()
        var here: Place? = null
        var reporting = false

        @Implementation
        @JvmStatic
        fun isPresent() = true

        /** Each boot of the phone starts with no known places (Device.start). */
        @Resetter
        @JvmStatic
        fun reset() {
            places.clear()
            here = null
            reporting = false
        }

        private fun distanceKm(lat1: Double, lon1: Double, lat2: Double, lon2: Double): Double {
            val r = Math.PI / 180
            val a = Math.pow(Math.sin((lat2 - lat1) * r / 2), 2.0) +
                    Math.cos(lat1 * r) * Math.cos(lat2 * r) * Math.pow(Math.sin((lon2 - lon1) * r / 2), 2.0)
            return 2 * 6371 * Math.asin(Math.sqrt(a))
        }
    }
}
