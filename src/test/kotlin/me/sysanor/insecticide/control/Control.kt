package me.sysanor.insecticide.control

import android.util.Base64
import com.solnelix.homemat.R
import host.Device
import host.StandIns
import me.sysanor.insecticide.rx.DispenserRx
import me.sysanor.insecticide.setup.act
import me.sysanor.insecticide.setup.expect
import me.sysanor.insecticide.setup.startPhone
import me.sysanor.insecticide.setup.setUpDispenser
import standin.dispenser.DispenserModel
import standin.dispenser.StandInDispenser

/**
 * A new user sets up the dispenser in the house by the one-step setup ("Living Room", group
 * "My Home") and sees its page, the tutorial skipped and Google Home left for later. With
 * [firmware], the dispenser plugged in is a new one running it (the first one unplugged).
 */
fun setUpToItsPage(firmware: String? = null, news: Boolean = false): Pair<Device, StandInDispenser> {
    val device = startPhone()
    val dispenser = if (firmware == null) StandIns.dispensers!!.find("A1B2C3")!! else {
        StandIns.dispensers!!.find("A1B2C3")!!.unplug()
        StandIns.dispensers!!.add(DispenserModel("HomeMat-D4E5F6", firmware))
    }
    device.setUpDispenser(news = news)
    device.expect("Skip tutorial")
    device.act("tap skip")
    if (device.waitFor("\"Later\"", 2.0).contains("\"Later\"")) device.act("tap Later")
    device.expect("statusText")
    return device to dispenser
}

/** Lets time pass (as `wait` does) until the condition holds, for at most [seconds]. */
fun Device.until(seconds: Double = 5.0, condition: () -> Boolean): Boolean {
    var left = seconds
    while (!condition() && left > 0) {
        wait(0.25)
        left -= 0.25
    }
    return condition()
}

/**
 * Waits, as a person waits for the screen to settle, until the dispenser has had no new command
 * for longer than the app waits before it re-sends the mode after a schedule change, and the app
 * holds its mode and programs as the dispenser reports them.
 */
fun Device.settle(d: StandInDispenser) {
    val checks = 1 + app.resources.getInteger(R.integer.delay_for_reappling_smart_schedule) / 250
    var commands = -1
    var quiet = 0
    until(10.0) {
        quiet = if (d.received.size == commands) quiet + 1 else 0
        commands = d.received.size
        val own = d.info().getAsJsonObject("info")
        val app = DispenserRx.getDispenser(d.uuid!!)?.info
        quiet >= checks && app != null && app.mode == own["mde"].asString &&
            app.schedule.map { it.set + it.en }.sorted() == (own.getAsJsonArray("prgms")?.map { it.asJsonObject.let { p -> p["set"].asString + p["en"].asString } } ?: emptyList()).sorted()
    }
}

/** The dispenser's smart ("s") or user ("u") programs as it reports them. */
fun StandInDispenser.programs(set: String) =
    info().getAsJsonObject("info").getAsJsonArray("prgms").map { it.asJsonObject }.filter { it["set"].asString == set }

fun b64(text: String): String = Base64.encodeToString(text.toByteArray(), Base64.NO_WRAP)
