// The `dispenser` command: what a person sees of the dispensers in the house and does with them
// (plug one in, pull it out, press its setup button, put in a bottle, move it), on the dispenser stand-in.
package host

import standin.dispenser.DispenserModel

object Dispensers {

    /**
     * dispenser                              each dispenser: state, name, group, mode, heater, bottle
     * dispenser <ssid> [show]                one dispenser in full (what its setup stored, what it was told)
     * dispenser <ssid> plug | unplug         plugs it in / pulls it out
     * dispenser <ssid> button                presses its setup button (setup mode, access point on)
     * dispenser <ssid> bottle <percent>      its bottle's level (100: a new bottle)
     * dispenser <ssid> signal <rssi>         its home network's signal there (0..99, as its info reports it)
     * dispenser new <ssid> [firmware]        a new dispenser, plugged in, e.g. HomeMat-D4E5F6
     * (<ssid> may be the last characters of the name, e.g. A1B2C3)
     */
    fun command(arg: String): String {
        val standIn = StandIns.dispensers ?: return "no dispensers"
        val words = arg.trim().split(Regex("\\s+")).filter { it.isNotEmpty() }
        if (words.isEmpty()) return standIn.dispensers.joinToString("\n").ifEmpty { "no dispensers" }
        if (words[0] == "new") {
            val ssid = words.getOrNull(1) ?: return "dispenser new <ssid> [firmware]"
            val d = standIn.add(words.getOrNull(2)?.let { DispenserModel(ssid, it) } ?: DispenserModel(ssid))
            return d.toString()
        }
        val d = standIn.find(words[0]) ?: return "no dispenser ${words[0]}"
        when (words.getOrNull(1) ?: "show") {
            "show" -> return show(d)
            "plug" -> d.plugIn()
            "unplug" -> d.unplug()
            "button" -> d.pressSetupButton()
            "bottle" -> d.setBottle(words.getOrNull(2)?.toIntOrNull() ?: return "dispenser <ssid> bottle <percent>")
            "signal" -> d.setSignal(words.getOrNull(2)?.toIntOrNull() ?: return "dispenser <ssid> signal <rssi>")
            else -> return "dispenser <ssid> [show | plug | unplug | button | bottle <percent> | signal <rssi>]"
        }
        return d.toString()
    }

    private fun show(d: standin.dispenser.StandInDispenser): String {
        val sb = StringBuilder(d.toString()).append('\n')
        sb.append("setup: ").append(d.config.entries.joinToString { "${it.key}=${it.value}" }.ifEmpty { "-" }).append('\n')
        sb.append("info: ").append(d.info()).append('\n')
        sb.append("told: ").append(d.received.joinToString("\n      ").ifEmpty { "-" })
        return sb.toString()
    }
}
