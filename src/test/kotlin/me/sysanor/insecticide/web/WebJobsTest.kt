package me.sysanor.insecticide.web

import android.view.ViewGroup
import android.widget.VideoView
import com.solnelix.homemat.R
import me.sysanor.insecticide.models.legalDocs.LegalDocsType
import me.sysanor.insecticide.models.shop.ShopType
import me.sysanor.insecticide.storage.LocalUser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.shadows.ShadowVideoView
import standin.web.WebServer

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
class WebJobsTest {

    /**
     * Escapes the text so that it matches literally, then counts its non-overlapping occurrences
     * in the screen dump.
     */
    private fun count(screen: String, text: String) = Regex(Regex.escape(text)).findAll(screen).count()

    @Test
    fun shopsOfTheCountryOpenInTheWebViewAndTheChoiceIsKept() {
        val device = bootPhone()
        device.getStarted()
        device.enterDemoMode()
        device.run("tap tabSettings")
        device.run("tap shop")
        var screen = device.waitFor("shopList", 3.0)
        // Both product groups are listed.
        assertTrue(screen, screen.contains("shopLabel AppCompatTextView \"Refill bottles\"") && screen.contains("shopLabel AppCompatTextView \"Diffusers\""))
        // three shops sell each product in Spain
        assertEquals(6, count(screen, "buyLink"))

        device.run("tap switchButton")
        // Device.find picks the first view whose id name or text is "Buy", preferring views a
        // finger can see.
        device.run("tap Buy")
        // Waits until the web view's page text, which includes the price, has loaded.
        screen = device.waitFor("EUR", 5.0)
        // Device describes a WebView as its URL, then " | ", then the page text.
        assertTrue(screen, screen.contains("webView WebView \"http://127.0.0.1:18080/shops/amazon-es/es?ean=8401234000019&subid=homemat-es" +
                " | Amazon.es HomeMat refill bottle 8401234000019 6.49 EUR"))
        // Opening a shop also stores it as the bottle shop the user chose.
        assertEquals("Amazon.es", LocalUser.selectedShop(ShopType.BOTTLE_SHOP)?.name)

        device.run("back")
        device.run("back")
        device.run("tap shop")
        screen = device.waitFor("shopList", 3.0)
        // After leaving and reopening the list, exactly one shop is marked as selected.
        assertEquals(1, count(screen, "shopIsSelected"))
    }

    @Test
    fun noShopsPopupChecksAgain() {
        // Set before the boot so that the app's first shop request already finds no shops.
        WebServer.onlineShopsOffline = true
        try {
            val device = bootPhone()
            device.getStarted()
            device.enterDemoMode()
            device.run("tap tabSettings")
            device.run("tap shop")
            assertTrue(device.waitFor("checkNow", 3.0).contains("No shops are available right now."))
            // Switched back before the retry, so that checkNow is the only thing that can fill the
            // list.
            WebServer.onlineShopsOffline = false
            device.run("tap checkNow")
            val screen = device.waitFor("buyLink", 5.0)
            // The popup closes once the shops have arrived.
            assertFalse(screen, screen.contains("checkNow"))
            assertEquals(6, count(screen, "buyLink"))
        } finally {
            WebServer.onlineShopsOffline = false
        }
    }

    @Test
    fun googleHomeIsLinkedAndResetFromSettings() {
        val device = bootPhone()
        device.getStarted()
        device.enterDemoMode()
        device.run("tap tabSettings")
        device.run("tap googleHomeSetup")
        device.waitFor("acceptUseOfTerms", 3.0)
        device.run("tap termsOfUse")
        // The terms link opens this privacy fragment on top of the linking screen; back returns to
        // the linking screen.
        assertTrue(device.screen().contains("fragment GoogleHomPrivacyPolicyFragment"))
        device.run("back")
        device.waitFor("acceptUseOfTerms", 3.0)
        device.run("tap acceptUseOfTerms")
        device.run("tap submit")

        device.run("tap forgotSecurityCode")
        // The forgot-code dialog explains where the code is found, and cancel closes it.
        assertTrue(device.screen().contains("The security code is shown in the Google Home app."))
        device.run("tap cancel")

        device.run("type email me@home.test")
        device.run("type fakeDigits 4721")
        device.wait(0.5)
        device.run("tap continueButton")
        var screen = device.waitFor("registeredEmail", 5.0)
        assertTrue(screen, screen.contains("registeredEmail AppCompatTextView \"me@home.test\""))
        val link = WebServer.googleHomeLinks().single()
        assertEquals(listOf("me@home.test", "4721", LocalUser.ownerChannel()), listOf(link.email, link.code, link.ownerChannel))

        device.run("tap resetConnection")
        device.run("tap Reset")
        screen = device.waitFor("no longer linked", 5.0)
        assertTrue(screen, screen.contains("Google Home is no longer linked to me@home.test."))
        // Resetting removes the link on the server as well as on the screen.
        assertTrue(WebServer.googleHomeLinks().isEmpty())
    }

    @Test
    fun supportVideoIsResolvedAndPlayed() {
        val device = bootPhone()
        device.getStarted()
        device.enterDemoMode()
        device.run("tap tabSettings")
        device.run("tap consumerSupport")
        // Waits until the resolved video list shows its thirteenth title id.
        var screen = device.waitFor("video13Title", 5.0)
        assertTrue(screen, screen.contains("video2Title AppCompatTextView \"Ayuda HomeMat 02 – Plugging in the dispenser\""))

        device.run("tap video2Layout")
        screen = device.waitFor("\"Play\"", 5.0)
        assertTrue(screen, screen.contains("videoTitle AppCompatTextView \"Ayuda HomeMat 02 – Plugging in the dispenser\""))
        // The player is the first child of the video container; its Robolectric shadow exposes the
        // URI that the app set.
        val player = shadowOf(device.activity!!.findViewById<ViewGroup>(R.id.video).getChildAt(0) as VideoView)
        assertEquals("http://127.0.0.1:18080/youtube/videoplayback?id=HMsp02video&itag=18", player.videoURIString)
        device.run("tap Play")
        // Tapping Play starts the VideoView.
        assertEquals(ShadowVideoView.START, player.currentVideoState)
    }

    @Test
    fun legalDocumentVersionsAreFetchedAndShown() {
        val device = bootPhone()
        // Lets the version fetch made at start-up finish before any screen is used.
        device.wait(1.0)
        assertEquals(mapOf(LegalDocsType.TERMS_OF_USE to standIn("legal/es/terms_of_use_version"),
                LegalDocsType.PRIVACY_POLICY to standIn("legal/es/privacy_policy_version")), LocalUser.legalDocVersion())
        device.getStarted()
        device.enterDemoMode()
        device.run("tap tabSettings")
        device.run("tap termsOfUse")
        val screen = device.waitFor("es: version", 5.0)
        // The document screen shows the URL, the page title and the stored terms version.
        assertTrue(screen, screen.contains("http://127.0.0.1:18080/legal/terms_of_use.html | Terms of Use") &&
                screen.contains("es: version ${LocalUser.legalDocVersion()[LegalDocsType.TERMS_OF_USE]}"))
    }

    @Test
    fun newerStoreVersionAsksForTheUpdate() {
        // Kept so that the finally block can restore the released version for the other tests.
        val released = WebServer.storeVersion
        // A newer minor version than the app's own, which the rules test in this package treats as
        // mandatory.
        WebServer.storeVersion = "2.2.0"
        try {
            val device = bootPhone()
            // The prompt appears at start-up, with no tap needed.
            val screen = device.waitFor("Mandatory update needed", 5.0)
            assertTrue(screen, screen.contains("Mandatory update needed"))
            // The mandatory flag is also stored.
            assertTrue(LocalUser.mandatoryUpdate())
        } finally {
            WebServer.storeVersion = released
        }
    }
}
