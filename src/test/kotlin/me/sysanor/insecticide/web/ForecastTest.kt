package me.sysanor.insecticide.web

import android.widget.ProgressBar
import android.view.View
import com.github.mikephil.charting.charts.LineChart
import com.solnelix.homemat.R
import host.Device
import me.sysanor.insecticide.storage.LocalUser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.experimental.LazyApplication
import standin.web.WebServer

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
class ForecastTest {

    /**
     * The y values of the chart's first data set, cut to Int, in entry order; an empty list while
     * the chart has no data yet, which is how the second test sees that nothing has loaded.
     */
    private fun Device.chartValues(): List<Int> {
        val data = activity!!.findViewById<LineChart>(R.id.chart1).data ?: return emptyList()
        val set = data.getDataSetByIndex(0)
        return (0 until set.entryCount).map { set.getEntryForIndex(it).y.toInt() }
    }

    @Test
    fun forecastTabShowsTheMosquitoForecastOfTheDeviceLocation() {
        val device = bootPhone()
        device.run("location 40.4168 -3.7038 ES Madrid")
        device.getStarted()
        device.run("tap skipEmailButton")
        device.waitFor("permissionContinueButton", 5.0)
        device.run("tap permissionContinueButton")
        device.run("permission allow")
        // Polls for at most 5 s; the country is filled in only after the app has handled the
        // location that the permission opened up.
        device.waitUntil { LocalUser.country() != null }
        // The location command was given "ES", and the app stores the three-letter code.
        assertEquals("ESP", LocalUser.country())
        // Leaves dispenser setup and goes back to the e-mail screen, from which demo mode reaches
        // the tabs without a dispenser.
        device.run("tap cancelSetup")
        device.waitFor("continueButton", 5.0)
        device.enterDemoMode()

        // a disabled forecast keeps its red dot
        device.run("tap tabForecast")
        assertTrue(device.screen().contains("forecastRedDot"))
        device.run("tap switchButton")
        // waitFor returns the screen even after its time-out, so the assertions below pass that
        // screen as their failure message.
        val screen = device.waitFor("currentForecastLevel", 5.0)
        val expected = mosquitoCategories(40.4168, -3.7038)
        assertTrue(screen, screen.contains("city AppCompatTextView \"Madrid\""))
        // Category values run from 1 to 5, so value 3 gives index 2, which is "HIGH".
        val level = listOf("LOW", "MODERATE", "HIGH", "VERY HIGH", "EXTREME")[expected[0] - 1]
        assertTrue(screen, screen.contains("currentForecastLevel AppCompatTextView \"$level\""))
        assertEquals(expected, device.chartValues())
        // the current weather is kept for the forecast
        val weather = standIn("openweathermap/data/2.5/weather?units=metric&APPID=homemat-test-openweathermap-key&lat=40.4168&lon=-3.7038")
        // The regex keeps only the leading digits of the icon (for example "10d" gives "10"), and
        // take(2) cuts the stored icon the same way.
        assertEquals(Regex("\"icon\":\"(\\d+)").find(weather)!!.groupValues[1], LocalUser.currentForecast()!!.weather!![0].icon!!.take(2))
        // a new level of high or more shows the dot again
        assertEquals(expected[0] >= 3, screen.contains("forecastRedDot"))
    }

    @Test
    fun enteredCityAndDailyRefreshFillTheForecast() {
        val device = bootPhone()
        device.getStarted()
        device.enterDemoMode()
        // With the server stopped, the lookup for the typed city cannot be answered.
        WebServer.stop()
        try {
            device.run("tap tabForecast")
            device.run("tap switchButton")
            device.waitFor("cityName", 3.0)
            device.run("type cityName Valencia")
            device.run("tap submit")
            device.wait(1.0)
            val screen = device.screen()
            assertTrue(screen, screen.contains("city AppCompatTextView \"Valencia\""))
            // The loading bar stays visible while no forecast has arrived.
            assertEquals(View.VISIBLE, device.activity!!.findViewById<ProgressBar>(R.id.loadingChart).visibility)
            assertEquals(emptyList<Int>(), device.chartValues())
        } finally {
            WebServer.start()
        }
        // the daily alarm asks again, for the last known location (none yet: São Paulo)
        assertTrue(device.run("alarms").contains("AlarmReceiver"))
        // Gives the refresh that the alarm started time to fetch and draw the chart.
        device.wait(2.0)
        assertEquals(mosquitoCategories(-23.6821604, -46.8754915), device.chartValues())
    }
}
