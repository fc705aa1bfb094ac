/*
 * Publishes news on several channels before the user signs up, then opens the demo and checks the
 * messages screen. It checks which channels show, their order, and that a shopping message leads
 * to its shop page in a web view. bootPhone gives a new process, so no earlier test's app state
 * carries over.
 */
package me.sysanor.insecticide.messaging

import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import host.StandIns
import me.sysanor.insecticide.storage.LocalUser
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.experimental.LazyApplication

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
class MessageHistoryTest {

    /** A news message as the maker's news service publishes it. */
    private fun news(template: String, title: String, timeStamp: Long, link: String = "") = """{"data_for_all": {
        "template": "$template", "notification_title": "$title", "notification_message": "",
        "in_app_title": "$title", "in_app_message": "About: $title", "shopping_link": "$link",
        "shopping_link_title": "Buy now", "time_stamp": $timeStamp}}"""

    /**
     * Searches the view tree depth first and returns the first WebView found, or null when there
     * is none.
     */
    private fun webView(view: View): WebView? = view as? WebView
            ?: (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { webView(group.getChildAt(it)) } }

    @Test
    fun theMessagesScreenListsTheNewsOfTheUsersChannelsNewestFirst() {
        val device = bootPhone()
        // the news service published these before the user signed up
        val subKey = LocalUser.pubnubDeviceSubscribeKey()
        val relay = StandIns.relay!!
        // Time stamps rise in publish order. The base and personal channels should show. The
        // htmlPage message and the one on the Italian news channel should not.
        relay.publish(MessagingConfig.getBaseChannel(), news("plain", "Summer tips", 1_700_000_000), subKey)
        relay.publish(MessagingConfig.getPersonalChannel(), news("shoppingLink", "Refills on sale", 1_700_100_000,
                "http://127.0.0.1:18080/shops/refills/en"), subKey)
        relay.publish(MessagingConfig.getBaseChannel(), news("htmlPage", "A new page", 1_700_200_000), subKey)
        relay.publish(MessagingConfig.NEWS_CHANNEL + ".ita.it", news("plain", "Italian news", 1_700_300_000), subKey)

        device.openDemoWithNews()
        device.does("tap tabSettings")
        device.does("tap messages")
        val screen = device.sees("\"Summer tips\"")
        // The sale message must come before the tips, since it is newer. If it were missing,
        // indexOf would give -1 and fall outside the range.
        assertTrue(screen, screen.indexOf("\"Refills on sale\"") in 0 until screen.indexOf("\"Summer tips\""))
        assertFalse(screen, screen.contains("A new page"))
        assertFalse(screen, screen.contains("Italian news"))

        device.does("tap Refills on sale")
        assertTrue(device.sees("body AppCompatTextView \"About: Refills on sale\"").contains("fragment MessagingShopPopup"))
        device.does("tap buttonBuyNow")
        device.sees("fragment WebViewFragment")
        // Succeeds only once the web view found in the window has loaded the message's shopping
        // link.
        device.waitUntil("the shop page loading") { webView(device.activity!!.window.decorView)?.url == "http://127.0.0.1:18080/shops/refills/en" }
    }
}
