/*
 * Exercises the app's push handling in five scenarios, each on a freshly booted phone driven by
 * text commands. A push that arrives while the app is in the background becomes a notification
 * that opens its in-app popup. News published on the relay arrive the same way and stay in the
 * messages history. A push while the app is open posts nothing. News received while the app is
 * open pick their popup by template, or show none. An htmlPage push marks the settings' messages
 * row until the history is visited.
 */
package me.sysanor.insecticide.messaging

import com.google.firebase.messaging.FirebaseMessaging
import host.StandIns
import me.sysanor.insecticide.storage.LocalUser
import org.junit.Assert.assertEquals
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
class PushMessagesTest {

    @Test
    fun aPushInTheBackgroundIsANotificationThatOpensItsMessage() {
        val device = bootPhone()
        device.signUpForNews()
        // the app listens to its push topic (PubNub's push channels: PushChannelsTest)
        assertTrue(FirebaseMessaging.getInstance().subscribedTopics.contains("messagingservice"))
        device.does("home")
        device.does("push template=plain notification_title=Summer sale notification_message=Tap to read " +
                "in_app_title=Big sale in_app_message=All bottles -20% time_stamp=1700000000")
        assertEquals("1. Summer sale | Tap to read", device.does("notifications"))
        device.does("push template=plain notification_title=Autumn sale notification_message=Soon " +
                "in_app_title=Next sale in_app_message=Soon time_stamp=1700000100")
        // The shade lists the newest notification first, so the earlier push moves down to
        // position 2.
        assertEquals("1. Autumn sale | Soon\n2. Summer sale | Tap to read", device.does("notifications"))

        // Tapping a notification opens its in-app title and message rather than the notification
        // texts. It also removes only that one notification from the shade, as the final assertion
        // shows.
        device.does("notification 2")
        val screen = device.sees("text AppCompatTextView \"Big sale\"")
        assertTrue(screen, screen.contains("fragment MessagingPlainPopup"))
        assertTrue(screen, screen.contains("body AppCompatTextView \"All bottles -20%\""))
        assertEquals("1. Autumn sale | Soon", device.does("notifications"))
    }

    @Test
    fun newsOfTheNewsServiceComeAsAPushAndStayInTheMessages() {
        val device = bootPhone()
        device.openDemoWithNews()
        device.does("home")
        device.does("news template=plain notification_title=Spring news notification_message=Refills are back " +
                "in_app_title=Spring is here in_app_message=New refills")
        // PubNub pushes it to the phone, registered for the user's base news channel
        device.waitUntil("the push") { device.does("notifications") == "1. Spring news | Refills are back" }
        device.does("notification 1")
        device.sees("body AppCompatTextView \"New refills\"")
        device.does("tap OK")
        device.does("tap tabSettings")
        device.does("tap messages")
        device.sees("messageTitle AppCompatTextView \"Spring is here\"")
    }

    @Test
    fun aPushWhileTheAppIsOpenPostsNoNotification() {
        val device = bootPhone()
        device.signUpForNews()
        device.does("push template=plain notification_title=Summer sale notification_message=Tap to read " +
                "in_app_title=Big sale in_app_message=All bottles -20%")
        // A push received while the app is in the foreground adds nothing to the shade. The next
        // line also checks that the plain popup is not opened for such a push.
        assertEquals("no notifications", device.does("notifications"))
        assertFalse(device.screen().contains("MessagingPlainPopup"))
    }

    @Test
    fun newsWhileTheAppIsOpenShowTheirTemplatesPopupAndThoseWithoutTheirTextsNone() {
        val device = bootPhone()
        device.openDemoWithNews()
        val relay = StandIns.relay!!
        val subKey = LocalUser.pubnubDeviceSubscribeKey()
        val news = MessagingConfig.getBaseChannel()
        // A message published before the app listens would not reach it, so the test first waits
        // until the relay reports presence on the base channel for the app's subscribe key.
        device.waitUntil("listening to the news") { relay.presence(news, subKey).isNotEmpty() }
        // The fields string is a fragment of JSON object members. It is wrapped into a
        // data_for_all object together with a fixed time_stamp, and published on the base channel
        // with the device's subscribe key.
        fun publish(fields: String) = relay.publish(news, """{"data_for_all": {$fields, "time_stamp": "1700000000"}}""", subKey)

        publish(""""template": "shoppingLink", "in_app_title": "Refills", "in_app_message": "20% off",
            "shopping_link": "http://127.0.0.1:18080/shops/refills/en", "shopping_link_title": "To the shop"""")
        // Waiting for the link title proves the shoppingLink news was handled. OK then closes its
        // popup, so the next check starts with no popup open.
        var screen = device.sees("\"To the shop\"")
        assertTrue(screen, screen.contains("fragment MessagingShopPopup") && screen.contains("\"20% off\""))
        device.does("tap OK")

        // in order: no in-app text, no shopping link, a template the app does not know, then a plain one
        publish(""""template": "plain", "in_app_title": "No text"""")
        publish(""""template": "shoppingLink", "in_app_title": "No link", "in_app_message": "-"""")
        publish(""""template": "video", "in_app_title": "Unknown", "in_app_message": "-"""")
        publish(""""template": "plain", "in_app_title": "Last one", "in_app_message": "Plain"""")
        screen = device.sees("\"Last one\"")
        // Only the last of the four publications yields a popup. If any of the three before it had
        // opened one, the screen would hold more than one Messaging fragment line.
        assertEquals(screen, 1, screen.lines().count { it.contains("fragment Messaging") })
        assertTrue(screen, screen.contains("fragment MessagingPlainPopup"))
    }

    @Test
    fun anHtmlPagePushMarksNewMessagesInSettings() {
        val device = bootPhone()
        device.openDemoWithNews()
        device.does("push template=htmlPage notification_title=New page notification_message=Read it")
        device.does("tap tabSettings")
        // The [selected] state on the messages row marks unread messages; opening the history and
        // coming back clears it.
        device.sees("messages LinearLayout [selected]")
        device.does("tap messages")
        device.sees("fragment MessagingHistoryFragment")
        device.does("back")
        val settings = device.sees("messages LinearLayout")
        assertFalse(settings, settings.contains("messages LinearLayout [selected]"))
    }
}
