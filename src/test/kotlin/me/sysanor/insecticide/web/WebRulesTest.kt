package me.sysanor.insecticide.web

import android.app.AlarmManager
import android.content.Context
import android.content.Intent
import me.sysanor.insecticide.MainActivity
import me.sysanor.insecticide.appManagement.AppUpdateHelper
import me.sysanor.insecticide.dispenser.Dispenser
import me.sysanor.insecticide.forecast.ForecastLevel
import me.sysanor.insecticide.forecast.shouldShowRedDot
import me.sysanor.insecticide.misc.Extensions
import me.sysanor.insecticide.misc.versionNameFromFirmwareFileName
import me.sysanor.insecticide.models.accuweather.AccuweatherCategory
import me.sysanor.insecticide.models.accuweather.PreviewResponse
import me.sysanor.insecticide.models.onlineShops.GetResult
import me.sysanor.insecticide.models.onlineShops.OnlineShopsResponse
import me.sysanor.insecticide.models.onlineShops.ResultGroup
import me.sysanor.insecticide.models.shop.ShopType
import me.sysanor.insecticide.network.OnlineShopsHelperExtentions
import me.sysanor.insecticide.storage.LocalUser
import me.sysanor.insecticide.ui.v3.forecast.AlarmReceiver
import me.sysanor.insecticide.ui.v3.forecast.RebootBroadcastReceiver
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.experimental.LazyApplication
import standin.web.WebServer
import java.net.HttpURLConnection
import java.net.URL
import java.util.Base64

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
class WebRulesTest {

    @Test
    fun mosquitoLevelsAndRedDotFollowTheCategoryValues() {
        bootPhone()
        // Values 1 to 5 map to LOW through EXTREME; the out-of-range values 0 and 6 fall back to
        // LOW.
        assertEquals(listOf(AccuweatherCategory.LOW, AccuweatherCategory.LOW, AccuweatherCategory.MODERATE, AccuweatherCategory.HIGH,
                AccuweatherCategory.VERY_HIGH, AccuweatherCategory.EXTREME, AccuweatherCategory.LOW),
                (0..6).map { AccuweatherCategory.from(it) })
        // Levels split at 3: null is NONE, 0 and 2 are LOW, and 3 and 5 are HIGH.
        assertEquals(listOf(ForecastLevel.NONE, ForecastLevel.LOW, ForecastLevel.LOW, ForecastLevel.HIGH, ForecastLevel.HIGH),
                listOf(null, 0, 2, 3, 5).map { ForecastLevel.get(it) })

        // a disabled forecast always shows the dot; an enabled one when today's level changed
        assertTrue(shouldShowRedDot())
        // From here on the forecast is enabled, so the dot depends on the stored preview.
        LocalUser.forecastEnabled(true)
        LocalUser.mosquitoPreview(listOf(PreviewResponse(categoryValue = 2)))
        // Today's category 2 with no earlier level shows no dot.
        assertFalse(shouldShowRedDot())
        LocalUser.mosquitoPreview(listOf(PreviewResponse(categoryValue = 4)))
        // A change to category 4 shows the dot.
        assertTrue(shouldShowRedDot())
        // With the stored flag cleared, the later change from 4 to 5 does not bring the dot back.
        LocalUser.showForecastRedDot(false)
        LocalUser.mosquitoPreview(listOf(PreviewResponse(categoryValue = 5)))
        assertFalse(shouldShowRedDot())
    }

    @Test
    fun bootReArmsTheDailyForecastAlarmWhileTheForecastIsOn() {
        val app = bootPhone().app
        val alarms = shadowOf(app.getSystemService(Context.ALARM_SERVICE) as AlarmManager)
        // Counts the scheduled alarms whose PendingIntent targets AlarmReceiver, read through the
        // Robolectric shadows.
        fun forecastAlarms() = alarms.scheduledAlarms.count { shadowOf(it.operation).savedIntent.component?.className == AlarmReceiver::class.java.name }
        // the OS hands BOOT_COMPLETED to the receiver once the phone has started; alarms set before are gone
        RebootBroadcastReceiver().onReceive(app, Intent(Intent.ACTION_BOOT_COMPLETED))
        // While the forecast is off, booting arms nothing.
        assertEquals(0, forecastAlarms())
        LocalUser.forecastEnabled(true)
        RebootBroadcastReceiver().onReceive(app, Intent(Intent.ACTION_LOCKED_BOOT_COMPLETED))
        // The locked-boot broadcast arms nothing, even with the forecast on.
        assertEquals(0, forecastAlarms())
        RebootBroadcastReceiver().onReceive(app, Intent(Intent.ACTION_BOOT_COMPLETED))
        // Only BOOT_COMPLETED arms the alarm, and exactly one.
        assertEquals(1, forecastAlarms())
    }

    @Test
    fun locationWithoutAnAddressKeepsTheCityToBeEntered() {
        val device = bootPhone()
        // Unlike the forecast test, no country or city follows the coordinates.
        device.run("location 48.8566 2.3522")
        device.getStarted()
        device.run("tap skipEmailButton")
        device.waitFor("permissionContinueButton", 5.0)
        device.run("tap permissionContinueButton")
        device.run("permission allow")
        // Polls for at most 5 s until the stored location leaves the São Paulo fallback.
        device.waitUntil { LocalUser.location.first != LocalUser.saoPauloLocation().first }
        assertEquals(listOf(48.8566, 2.3522), LocalUser.location.let { listOf(it.first, it.second) })
        // Without an address, the city stays "notset", so the user is left to enter it.
        assertEquals("notset", LocalUser.city())
    }

    @Test
    fun crmInsertsANewAddressAndUpdatesAKnownOne() {
        val device = bootPhone()
        device.getStarted()
        device.enterDemoMode()
        device.run("tap tabSettings")
        device.run("tap mail")
        device.waitFor("continueButton", 3.0)
        device.run("type email ana@home.test")
        device.run("tap acceptUseOfTerms")
        device.run("tap continueButton")
        // Gives the app's background saving of the e-mail time to finish.
        device.wait(1.0)
        assertEquals("ana@home.test", LocalUser.loadEmail())
        // this country's app keeps the e-mail out of the CRM
        assertTrue(WebServer.contacts().isEmpty())

        val activity = device.activity as MainActivity
        // Called directly, so the CRM upload runs even though this country's flow skipped it.
        activity.saveEmailToCrm()
        device.wait(1.0)
        val inserted = WebServer.contacts().single()
        // The new contact gets field "0" set to the client UUID and is put on list "2".
        assertEquals(mapOf("0" to LocalUser.pubNubClientUuid()), inserted.fields)
        assertEquals(listOf("2"), inserted.lists)

        // the address the brand's web site already put in the CRM is updated instead
        val connection = URL("http://127.0.0.1:18080/emailcrm/api/data/1.2/contact").openConnection() as HttpURLConnection
        connection.requestMethod = "POST"
        connection.doOutput = true
        connection.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString("crm-test-user:crm-test-password".toByteArray()))
        connection.outputStream.use { it.write("{\"email\":\"ben@home.test\",\"fields\":[{\"id\":\"5\",\"value\":\"web\"}],\"lists\":[{\"id\":\"7\"}]}".toByteArray()) }
        assertEquals(201, connection.responseCode)
        // The app's stored e-mail becomes the address already in the CRM before it saves again.
        LocalUser.storeEmail("ben@home.test")
        activity.saveEmailToCrm()
        device.wait(1.0)
        val updated = WebServer.contacts().single { it.email == "ben@home.test" }
        // The existing field "5" is kept and "0" is added; the lists keep "7" first and then add
        // "2".
        assertEquals(mapOf("5" to "web", "0" to LocalUser.pubNubClientUuid()), updated.fields)
        assertEquals(listOf("7", "2"), updated.lists)
        // Two contacts in total: the second save updated one rather than inserting another.
        assertEquals(2, WebServer.contacts().size)
    }

    @Test
    fun shopsAreAskedPerProductEanAndReadFromTheFirstResult() {
        // Waits for the shop fetch made at start-up.
        bootPhone().wait(1.0)
        assertEquals("8401234000019", ShopType.BOTTLE_SHOP.ean)
        assertEquals("8401234000026", ShopType.DIFFUSER_SHOP.ean)
        val bottles = LocalUser.onlineShops(ShopType.BOTTLE_SHOP)
        assertEquals(listOf("Carrefour", "Amazon.es", "El Corte Inglés"), bottles.map { it.name })
        // Every URL carries the bottle EAN, and every logo is a PNG.
        assertTrue(bottles.all { it.url!!.contains("ean=8401234000019") && it.logo!!.endsWith(".png") })
        assertEquals(listOf("Alcampo", "Amazon.es", "El Corte Inglés"), LocalUser.onlineShops(ShopType.DIFFUSER_SHOP).map { it.name })

        // A null response, and a result whose only group is empty, both give an empty list.
        assertEquals(emptyList<Any>(), OnlineShopsHelperExtentions.convertResultToShopList(ShopType.BOTTLE_SHOP, null))
        assertEquals(emptyList<Any>(), OnlineShopsHelperExtentions.convertResultToShopList(ShopType.BOTTLE_SHOP,
                OnlineShopsResponse(listOf(GetResult(listOf(ResultGroup(emptyList())))))))
    }

    @Test
    fun updatesAreRequiredForNewerVersionsOnly() {
        val device = bootPhone()
        // the app: 2.1.7; only a newer major or minor version makes the update mandatory
        assertEquals(listOf(false, false, false, true, true),
                listOf("2.1.7", "2.1.12", "2.0.9", "2.2.0", "3.0.1").map { AppUpdateHelper.isMandatoryUpdate(it) })
        // a store page without a version number asks for no update
        assertEquals(false, AppUpdateHelper.isMandatoryUpdate("Varies with device"))

        // the dispenser page updates a dispenser whose firmware is older than the host's latest
        device.wait(1.0)
        // Set by the app from the firmware host during start-up, hence the wait above.
        val latest = (device.activity as MainActivity).latestFirmware!!
        assertEquals(standIn("firmware/hsmfw-eu/version_l2b"), latest)
        // A bare Dispenser whose info holds only the firmware version under test.
        fun dispenser(firmware: String) = Dispenser().apply { info.firmwareVersion = firmware }
        // The result is 1 when the latest firmware is newer, 0 when equal and -1 when the
        // dispenser's is newer; HSMFW-2.2.3 giving 0 shows the latest is 2.2.3, and HSMFW-2.10.0
        // giving -1 shows the parts are compared as numbers (10 is more than 2).
        assertEquals(listOf(1, 0, -1, 1),
                listOf(dispenser("HSMFW-2.2.2"), dispenser("HSMFW-2.2.3"), dispenser("HSMFW-2.10.0"), dispenser("HSMFW-2.1.15"))
                        .map { Extensions.versionCompare(latest.versionNameFromFirmwareFileName(), it.getFirmwareVersionName()) })
    }
}
