/*
 * Drives the settings tab of a demo-mode phone, plus a few screens reached from the first start.
 * Each settings row opens its screen, and the forecast switch turns the forecast on. Consumer
 * support opens the FAQ and hands a support e-mail to a chooser. The user guide shows eight
 * distinct pages and a tutorial switch, and the marketing link opens the legal information. A
 * chosen language is not applied when the app starts again. Web addresses and e-mail addresses are
 * compared against CountryConfiguration values, and stored state is compared against LocalUser.
 */
package me.sysanor.insecticide.screens

import android.content.Intent
import android.content.res.Configuration
import host.Device
import host.OtherApps
import me.sysanor.insecticide.countryConfiguration.CountryConfiguration
import me.sysanor.insecticide.storage.LocalUser
import me.sysanor.insecticide.ui.language.MyContextWrapper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.experimental.LazyApplication
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
class SettingsTest {

    @After
    fun close() = closeApp()

    /**
     * Boots a phone into demo mode, closes the start-up popups and opens the settings tab. It
     * returns once SettingsFragment is on screen, so every test that uses it begins there.
     */
    private fun settings(): Device {
        val device = newPhone()
        device.enterDemoMode()
        device.closeStartPopups()
        device.run("tap tabSettings")
        device.waitFor("fragment SettingsFragment", 3.0)
        return device
    }

    @Test
    fun eachItemOpensItsScreen() {
        val device = settings()
        val screen = device.screen()
        // a release build: version without build type, no language and no log file rows
        assertTrue(screen, screen.contains("appVersion AppCompatTextView \"2.1.7\""))
        assertFalse(screen, screen.contains("language "))
        assertFalse(screen, screen.contains("logfile "))
        // linkedMapOf keeps insertion order, so the rows are tapped in the same order on every
        // run.
        val items = linkedMapOf(
                "deviceManagement" to "DeviceManagementFragment",
                "addUser" to "ShareFragment",
                "messages" to "MessagingHistoryFragment",
                "notificationSettings" to "NotificationSettingsFragment",
                "privacyInformation" to "WebViewFragment")
        for ((item, fragment) in items) {
            device.run("tap $item")
            val opened = device.waitFor("fragment $fragment", 3.0)
            assertTrue("$item: $opened", opened.contains("fragment $fragment"))
            if (item == "privacyInformation")
                // The privacy row must load the country's privacy policy address into the web
                // view, as recorded by the shadow's last loaded URL.
                assertEquals(CountryConfiguration[CountryConfiguration.Field.PRIVACY_POLICY_URL]?.stringValue, device.webViewUrl())
            if (item == "notificationSettings") {
                // its own back button closes it
                val tapped = device.run("tap notificationSettingsBackButton")
                device.wait(1.0)
                assertFalse(tapped, device.screen().contains("fragment NotificationSettingsFragment"))
            }
            // This presses back up to three times until SettingsFragment is the top visible
            // fragment. The next row is then tapped on the settings screen.
            device.backTo("SettingsFragment")
        }
    }

    @Test
    fun forecastSwitchTurnsTheForecastOnWithItsStatusBar() {
        val device = settings()
        assertFalse(LocalUser.forecastEnabled())
        // The forecast starts off and its row carries a red dot.
        assertTrue(device.screen().contains("forecastRedDot"))
        device.run("tap mosquitoSwitchButton")
        device.wait(1.0)
        assertTrue(LocalUser.forecastEnabled())
        // After switching on, the status bar is not part of the settings screen; it must appear
        // once the dispenser tab is open.
        assertFalse(device.screen().contains("accweatherStatus "))
        device.run("tap tabDispenser")
        val screen = device.waitFor("accweatherStatus ", 3.0)
        assertTrue(screen, screen.contains("accweatherStatus "))
    }

    @Test
    fun consumerSupportOpensTheFaqAndMailsSupport() {
        val device = settings()
        device.run("tap consumerSupport")
        device.waitFor("fragment ConsumerSupportFragment", 3.0)
        device.run("tap faq")
        device.waitFor("fragment WebViewFragment", 3.0)
        assertEquals(CountryConfiguration[CountryConfiguration.Field.FAQ_URL]?.stringValue, device.webViewUrl())
        device.run("back")
        device.run("tap supportEmail")
        val chooser = device.handedOn.last()
        // The support e-mail is wrapped in a chooser intent. The actual e-mail intent is read from
        // its EXTRA_INTENT.
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        @Suppress("DEPRECATION")
        val mail = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        val support = CountryConfiguration[CountryConfiguration.Field.SUPPORT_EMAIL_ADDRESS]?.stringValue
        // The recipient array must hold exactly one entry, the country's support address.
        assertEquals(listOf(support), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)!!.toList())
        assertEquals(device.app.getString(com.solnelix.homemat.R.string.consumer_support_subject), mail.getStringExtra(Intent.EXTRA_SUBJECT))
        // the chooser offers the apps that take the e-mail; the one picked gets it
        assertTrue(device.screen().contains("chooser over it: Chat, Mail"))
        device.run("tap Mail")
        // The app picked in the chooser must receive the e-mail with its subject unchanged.
        assertEquals("com.example.mail", OtherApps.received.last().component?.packageName)
        assertEquals(mail.getStringExtra(Intent.EXTRA_SUBJECT), OtherApps.received.last().getStringExtra(Intent.EXTRA_SUBJECT))
    }

    @Test
    fun userGuideShowsItsEightPagesAndItsTutorialSwitch() {
        val device = settings()
        // The user guide row shows a red dot until the guide has been opened; opening it stores
        // hasSeenUserGuide.
        assertTrue(device.screen().contains("userGuideRedDot"))
        device.run("tap userGuide")
        device.waitFor("fragment UserGuideFragment", 3.0)
        assertTrue(LocalUser.hasSeenUserGuide())
        val titles = mutableListOf<String>()
        for (item in listOf("diffuser", "centralButton", "smartMode", "groups", "forecast", "otherFunctions", "offlineMode", "googleHome")) {
            device.wait(0.5)  // a finger comes after the slide has ended
            device.run("tap $item")
            val page = device.waitFor("userGuideDetailContainer", 3.0)
            // Whatever follows the container's name on the screen dump is taken as the page's
            // contents for comparison.
            titles += page.substringAfter("userGuideDetailContainer")
            device.run("back")
            // After back, this waits up to 12 × 0.25 = 3 s for the detail page to close before the
            // next item is tapped.
            for (i in 1..12) if (device.screen().contains("userGuideDetailContainer")) device.wait(0.25)
        }
        // Eight distinct entries show that each of the eight items opened a different page. A
        // repeated page would shrink the set.
        assertEquals(titles.toString(), 8, titles.toSet().size)
        // tutorials off: the next start of the app shows no tutorial
        device.run("tap switchButton")
        assertFalse(LocalUser.tutorialsEnabled())
        assertFalse(device.relaunch().contains("tutorialView"))
        // With tutorials off, the second-dispenser tutorial is never shown, so its seen flag stays
        // false.
        assertFalse(LocalUser.hasSeenSecondDispenserTutorial())
    }

    @Test
    fun marketingLinkOpensTheLegalInformation() {
        val device = newPhone()
        device.getStarted()
        device.run("tapword marketing purposes")
        val screen = device.waitFor("fragment LegalInformationFragment", 3.0)
        // The consent text for marketing purposes configured for the country must appear on the
        // legal information screen.
        val consent = CountryConfiguration[CountryConfiguration.Field.CONSENT_FORM_FOR_MARKETING_PURPOSES]?.stringValue!!
        assertTrue(screen, screen.contains(consent))
        device.run("tap icon_back_arrow")
        device.wait(0.5)
        assertFalse(device.screen().contains("fragment LegalInformationFragment"))
    }

    @Test
    fun chosenLanguageWrapsTheAppOnlyInDebugBuilds() {
        val device = newPhone()
        val system = Locale.getDefault()
        // Wrapping a context may change the default locale, so the finally block restores the
        // system default before the relaunch and the comparison at 731.
        try {
            val context = device.app.createConfigurationContext(Configuration(device.app.resources.configuration))
            assertEquals("fr", MyContextWrapper.wrap(context, "fr").resources.configuration.locales[0].language)
        } finally {
            Locale.setDefault(system)
        }
        // what the language screen stores; a release build starts again in the system's language
        LocalUser.appLanguageEnabled(true)
        LocalUser.appLanguage = "fr"
        device.relaunch()
        // Although "fr" is stored as the app language, the relaunched activity must use the
        // system's language.
        assertEquals(system.language, device.activity!!.resources.configuration.locales[0].language)
    }
}
