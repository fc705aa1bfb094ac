package me.sysanor.insecticide.sharing

import android.content.Intent
import host.Device
import host.OtherApps
import host.StandIns
import me.sysanor.insecticide.rx.DispenserRx
import me.sysanor.insecticide.setup.act
import me.sysanor.insecticide.setup.expect
import me.sysanor.insecticide.setup.setUpDispenser
import me.sysanor.insecticide.setup.startPhone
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
class SharingTest {

    /** On the tabs, the start-up popup and the first tutorial are put aside. */
    private fun Device.closeTabsPopups() {
        expect("Skip tutorial", 30.0)
        waitFor("\"Later\"", 2.0)
        for (button in listOf("Later", "OK")) if (screen().contains("\"$button\"")) act("tap $button")
        act("tap skip")
    }

    /** The owner of a set-up dispenser adds a user in Settings and sends the link by the chat app; returns the link. */
    private fun Device.ownerSendsLink(): String {
        setUpDispenser()
        closeTabsPopups()
        act("tap tabSettings")
        act("tap addUser")
        expect("Chat")
        act("tap Chat")
        return OtherApps.received.last().getCharSequenceExtra(Intent.EXTRA_TEXT).toString().substringAfter("link: ")
    }

    @Test
    fun ownerInvitesAnotherUserByALink() {
        val link = startPhone().ownerSendsLink()

        // a short link to <scheme>://<share token>/<sync channel>
        val long = WebServer.shortLinks()[link.substringAfterLast('/')]!!
        val (token, channel) = Regex("homemat://([-0-9a-f]{36})/([-0-9a-f]{36})").matchEntire(long)!!.destructured
        assertTrue(link.startsWith("https://127.0.0.1:18080/s/"))
        // the backend granted the token on the sync channel, whose history keeps the owner's keys
        assertEquals(listOf(token), StandIns.relay!!.grants(channel))
        val share = StandIns.relay!!.messages(channel).single().message.asJsonObject["share"].asJsonObject
        assertEquals(listOf(LocalUser.ownerChannel(), token, LocalUser.cipher(), LocalUser.pubNubClientUuid(), "1"),
                listOf("ocn", "spam", "cipher", "pam", "vers").map { share[it].asString })
    }

    @Test
    fun linkOpensInAFreshAppThatThenControlsTheOwnersDispenser() {
        val device = startPhone()
        val link = device.ownerSendsLink()
        val owner = listOf(LocalUser.ownerChannel(), LocalUser.cipher(), LocalUser.pubNubClientUuid())
        val dispenser = StandIns.dispensers!!.find("A1B2C3")!!

        // another person's phone: the app just installed, opened by the link
        device.act("reinstall")
        // the old install's alarms went with it
        assertTrue(device.act("alarms").endsWith("0 alarm(s) pending"))
        device.act("open $link")
        device.expect("getStarted", 30.0)
        device.act("tap accept")
        device.act("tap getStarted")
        device.expect("continueButton")
        device.act("type email anna@homemat.test")
        device.act("tap acceptUseOfTerms")
        device.act("tap continueButton")
        device.expect("SharingFragment")
        device.act("tap accept")
        device.act("permission allow")
        device.closeTabsPopups()

        // the owner's channel, cipher and PAM adopted, the reset keeping only the e-mail
        assertEquals(owner, listOf(LocalUser.ownerChannel(), LocalUser.cipher(), LocalUser.pam()))
        assertEquals("anna@homemat.test", LocalUser.loadEmail())
        assertEquals(listOf(dispenser.uuid), DispenserRx.getDispensers().list.get()!!.map { it.uuid })
        // and the shared dispenser does what this app tells it
        device.act("tap timer10hButton")
        device.waitFor("never", 3.0)
        assertEquals("timer8", dispenser.mode)
    }
}
