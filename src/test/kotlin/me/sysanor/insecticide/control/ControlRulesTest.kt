package me.sysanor.insecticide.control

import android.os.Parcel
import host.Device
import me.sysanor.insecticide.dispenser.Dispenser
import me.sysanor.insecticide.dispenser.DispenserHeaterStatus
import me.sysanor.insecticide.firmwareConfig.FWVersion
import me.sysanor.insecticide.firmwareConfig.FirmwareUpdateManager
import me.sysanor.insecticide.models.Info
import me.sysanor.insecticide.models.InfoResponse
import me.sysanor.insecticide.models.Mode
import me.sysanor.insecticide.models.Schedule
import me.sysanor.insecticide.models.WeekDay
import me.sysanor.insecticide.models.firmware.Firmware
import me.sysanor.insecticide.models.firmware.Firmwares
import me.sysanor.insecticide.models.googleHome.GoogleHomeRequestBody
import me.sysanor.insecticide.models.googleHome.GoogleHomeResponseBody
import me.sysanor.insecticide.models.youtube.YoutubeResponse
import me.sysanor.insecticide.models.youtube.YoutubeVideo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.parceler.Parcels
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.experimental.LazyApplication

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
class ControlRulesTest {

    @Test
    fun infoRepliesOfOldAndNewFirmware() {
        // New firmware lists its schedules in prgms. The two empty objects in sched are not
        // counted, so one schedule results.
        val new = Info.parseInfoMessage("""{"info":{"fvers":"HSMFW-2.2.3","vers":"2","cvers":"2","mde":"auto","htr":"low","rssi":"54",
            "ns":"1","eolptl":"30","eol":"40","prgms":[{"set":"u","sts":"2100","dur":"120","wdp":"2","htr":"low","en":"1"}],"sched":[{},{}]}}""")!!
        assertEquals(listOf("HSMFW-2.2.3", "2", "2", "54", "1", "30"),
                listOf(new.firmwareVersion, new.messageVersion, new.protocolVersion, new.rssi, new.nightShiftMode, new.eolPushNotificationLevel))
        assertEquals(1, new.schedule.size)
        // old firmware names its version "vers", its schedules "sched", and reports no signal or night shift
        val old = Info.parseInfoMessage("""{"info":{"vers":"SMARTFW-1.0.3","mde":"manual","htr":"temp3","rssi":"54","ns":"1",
            "sched":[{"set":"u","sts":"21:00","dur":"120","wdp":"2","htr":"temp3","en":"1"}],"prgms":[]}}""")!!
        assertEquals("SMARTFW-1.0.3", old.firmwareVersion)
        assertEquals(listOf(null, null, null), listOf(old.messageVersion, old.rssi, old.nightShiftMode))
        assertEquals(1, old.schedule.size)
        // An info with only a mode, and a message with no info object at all, both parse to null.
        assertNull(Info.parseInfoMessage("""{"info":{"mde":"auto"}}"""))
        assertNull(Info.parseInfoMessage("""{"setup":{"res":"ok"}}"""))
    }

    @Test
    fun heaterValuesFollowTheFirmware() {
        // 2.0.5 counts as OLD and 2.1.5 as NEW, so the boundary lies between them.
        assertEquals(FWVersion.OLD, Dispenser.getFirmwareVersion("HSMFW-2.0.5"))
        assertEquals(FWVersion.NEW, Dispenser.getFirmwareVersion("HSMFW-2.1.5"))
        // One Mode is reused inside run. Each apply sets a mode and htr is read at once, so the
        // list holds three successive values of the same object.
        assertEquals(listOf("temp1", "temp3", "off"), Mode().run { listOf(apply { setNormal(FWVersion.OLD) }.htr, apply { setBoost(FWVersion.OLD) }.htr, apply { setStandby(FWVersion.OLD) }.htr) })
        assertEquals(listOf("low", "high"), Mode().run { listOf(apply { setNormal(FWVersion.NEW) }.htr, apply { setBoost(FWVersion.NEW) }.htr) })
        // Matching ignores case, since TEMP3 is HIGH, but it depends on the firmware: temp3 gives
        // NONE on new firmware.
        assertEquals(DispenserHeaterStatus.HIGH, DispenserHeaterStatus.fromValue("TEMP3", FWVersion.OLD))
        assertEquals(DispenserHeaterStatus.NONE, DispenserHeaterStatus.fromValue("temp3", FWVersion.NEW))
    }

    @Test
    fun schedulesOverlapOnASharedDayAndTime() {
        // sts is the start as HHMM text and dur is in minutes. For example, evening runs 21:00 to
        // 23:00 on Monday and Thursday, and 22:00 to 23:30 on Thursday shares part of that time.
        fun schedule(sts: String, dur: Int, vararg days: WeekDay) = Schedule().apply { setUser(); this.sts = sts; this.dur = "$dur"; setWdp(*days) }
        val evening = schedule("2100", 120, WeekDay.MON, WeekDay.THU)
        assertTrue(evening.overlapsWith(schedule("2200", 90, WeekDay.THU)))
        // touching ends, other days: no overlap
        assertFalse(evening.overlapsWith(schedule("2300", 60, WeekDay.MON)))
        assertFalse(evening.overlapsWith(schedule("2130", 60, WeekDay.TUE)))
        // a schedule past midnight ends the next day
        assertTrue(schedule("2200", 240, WeekDay.SAT).overlapsWith(schedule("2330", 60, WeekDay.SAT)))
        // and meets an early-morning schedule, whichever is asked
        assertTrue(schedule("2200", 600, WeekDay.MON).overlapsWith(schedule("0100", 120, WeekDay.MON)))
        // The pair is asked in both orders, so the result must not depend on which schedule is the
        // receiver.
        assertTrue(schedule("0100", 120, WeekDay.MON).overlapsWith(schedule("2200", 600, WeekDay.MON)))
    }

    @Test
    fun dispensersAreSplitByTheirGroupName() {
        // The group name is stored Base64-encoded in info, yet the map's keys come back as the
        // plain names.
        fun dispenser(uuid: String, group: String) = Dispenser().apply { this.uuid = uuid; info.setGroupNameBase64Encoded(group) }
        val groups = Dispenser.splitByGroups(listOf(dispenser("a", "My Home"), dispenser("b", "Office"), dispenser("c", "My Home")))
        // Each group keeps its members in input order: a, then c.
        assertEquals(mapOf("My Home" to listOf("a", "c"), "Office" to listOf("b")), groups.mapValues { e -> e.value.map { it.uuid } })
    }

    @Test
    fun firmwareUpdateIsAskedOncePerFiveSecondsPerDispenser() {
        val manager = Device.start().activity as FirmwareUpdateManager
        manager.requestUpdate("d1")
        assertTrue(manager.updateRequested("d1"))
        assertFalse(manager.updateRequested("d2"))
        // The sleep is real time, just past five seconds, so the request for d1 expires and this
        // test takes over five seconds.
        Thread.sleep(5100)
        assertFalse(manager.updateRequested("d1"))
    }

    @Test
    fun modelsComeBackWholeFromAParcel() {
        // Wraps the value with Parceler and writes it, rewinds the parcel to 0 and reads it back.
        // Without setDataPosition, the read would start at the end of the written data.
        fun <T> throughAParcel(value: T): T {
            val parcel = Parcel.obtain()
            parcel.writeParcelable(Parcels.wrap(value), 0)
            parcel.setDataPosition(0)
            return Parcels.unwrap<T>(parcel.readParcelable(javaClass.classLoader)).also { parcel.recycle() }
        }
        // An InfoResponse built with no info comes back with info still null.
        assertNull(throughAParcel(InfoResponse()).info)
        val listing = Firmwares("firmwares", "1000", "false", listOf(Firmware("\"e1\"", "HSMFW-2.2.4.bin", "STANDARD", "2026-12-01T10:00:00.000Z", "524288")))
        val values = listOf(listing, GoogleHomeRequestBody("owner", "cipher", "random", "a@b.es", "es_ES"), GoogleHomeResponseBody("200", "linked"),
                YoutubeVideo(22, "video/mp4", null, null, "http://video.test/v", "hd720"), YoutubeResponse(title = "Setup", url_encoded_fmt_stream_map = "itag=22"))
        // The comparison relies on each model's equals comparing contents. A model with identity
        // equality would fail here.
        assertEquals(values, values.map { throughAParcel(it) })
    }
}
