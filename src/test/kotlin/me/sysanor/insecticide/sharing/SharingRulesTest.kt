package me.sysanor.insecticide.sharing

import com.google.gson.JsonParser
import com.pubnub.api.managers.MapperManager
import com.pubnub.api.models.consumer.history.PNHistoryItemResult
import me.sysanor.insecticide.storage.LocalUser
import me.sysanor.insecticide.ui.sharing.SharingFragment
import me.sysanor.insecticide.web.bootPhone
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.experimental.LazyApplication
import java.util.UUID

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
class SharingRulesTest {

    /** A sync-channel history entry as PubNub stores a published message, [hoursAgo] old. */
    private fun entry(message: Any, hoursAgo: Double = 0.0) = PNHistoryItemResult.builder()
            .entry(JsonParser().parse(MapperManager().toJson(message)))
            .timetoken((System.currentTimeMillis() - (hoursAgo * 3600_000).toLong()) * 10_000)
            .build()

    @Test
    fun linkCarriesTokenAndChannelAndTheShareComesBackOnlyForItsTokenWhileFresh() {
        bootPhone()
        val spam = UUID.randomUUID().toString()
        val channel = UUID.randomUUID().toString()

        // the link: <scheme>://<share token>/<sync channel>, read back the same way
        val url = LocalUser.getNewShareUrl(spam, channel)
        assertEquals("homemat://$spam/$channel", url)
        assertEquals(spam, LocalUser.syncChannelPamTokenFromUrl(url))
        assertEquals(channel, LocalUser.syncChannelFromUrl(url))

        // the published ShareCmd is read back as the owner's channel, PAM and cipher
        val sent = LocalUser.shareMessage(spam)
        assertEquals(listOf(LocalUser.ownerChannel(), LocalUser.pubNubClientUuid(), LocalUser.cipher(), spam, "1"),
                sent.share!!.run { listOf(ocn, pam, cipher, this.spam, version) })
        assertEquals(sent.share, SharingFragment.uuidFromPNHistoryResult(spam, listOf(entry(sent))))
        // an entry for another token, a broken one or no ShareCmd gives none, and a later valid entry is still found
        val other = LocalUser.shareMessage(UUID.randomUUID().toString())
        val broken = LocalUser.shareMessage(spam).apply { share!!.ocn = "not-a-uuid" }
        assertNull(SharingFragment.uuidFromPNHistoryResult(spam, listOf(entry(other), entry(broken), entry("x"))))
        for (first in listOf(other, broken, "x")) assertEquals(sent.share, SharingFragment.uuidFromPNHistoryResult(spam, listOf(entry(first), entry(sent))))

        // a link is valid for share_uuid_max_valid_time_in_hours (12 h), unless expiry is off
        assertEquals(sent.share, SharingFragment.uuidFromPNHistoryResult(spam, listOf(entry(sent, 11.9))))
        assertNull(SharingFragment.uuidFromPNHistoryResult(spam, listOf(entry(sent, 12.1))))
        LocalUser.enableSharedLinkExpiration(false)
        assertEquals(sent.share, SharingFragment.uuidFromPNHistoryResult(spam, listOf(entry(sent, 48.0))))
    }
}
