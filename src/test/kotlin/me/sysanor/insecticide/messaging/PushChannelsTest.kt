package me.sysanor.insecticide.messaging

import com.google.firebase.iid.FirebaseInstanceId
import host.StandIns
import me.sysanor.insecticide.storage.LocalUser
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.experimental.LazyApplication

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
class PushChannelsTest {

    @Test
    fun signingUpForNewsRegistersItsChannelsForPushAndDeletingTheEmailRemovesThem() {
        val device = bootPhone()
        device.signUpForNews()
        val token = FirebaseInstanceId.getInstance().token
        val news = MessagingConfig.NEWS_CHANNEL
        val owner = LocalUser.ownerChannel()
        val base = "$news.esp.en"
        val expected = listOf("$owner.notify", "$news.development", base, "$news.$owner", "$base.city.notset",
                "$base.accu.off", "$base.shop.none.none", "$base.os.android")
        // Registration happens asynchronously, so the test first polls until any channel is
        // listed. The list comparison that follows also checks the order.
        device.waitUntil("registered for push") { StandIns.relay!!.pushChannels(token).isNotEmpty() }
        assertEquals(expected, StandIns.relay!!.pushChannels(token))

        // back on the e-mail screen the user deletes the address: no news channel is valid any more
        device.does("back")
        device.does("tap deleteEmail")
        // The unregistering is asynchronous too; the test only passes once the relay reports an
        // empty channel list for the same token.
        device.waitUntil("unregistered from push") { StandIns.relay!!.pushChannels(token).isEmpty() }
    }
}
