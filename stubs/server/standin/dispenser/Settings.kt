// The dispenser stand-in's settings: where it listens, where PubNub's network is, the home Wi-Fi
// networks around (seen by the dispensers and by the phone) and the dispensers it plays.
package standin.dispenser

/** A home Wi-Fi access point: what a scan shows of it and the password that opens it. */
data class HomeNetwork(
        val ssid: String,
        /** "" for an open network */
        val password: String,
        /** as a phone's scan shows it */
        val capabilities: String = "[WPA2-PSK-CCMP][ESS]",
        /** security and cipher codes as a dispenser's scan (scanw) reports them */
        val wsec: String = "3",
        val wcip: String = "2",
        /** signal at the phone, dBm */
        val level: Int = -52,
        /** MHz; the dispensers only use 2.4 GHz networks */
        val frequency: Int = 2437,
        /** signal at the dispensers, as their scan and info report it (0..99) */
        val rssi: String = "54"
)

/** One dispenser as it leaves the factory. */
data class DispenserModel(
        /** the name of its own access point, e.g. HomeMat-A1B2C3 */
        val ssid: String,
        /** e.g. HSMFW-2.2.3 */
        val firmware: String = "HSMFW-2.2.3",
        val pluggedIn: Boolean = true,
        /** its access point's signal at the phone, dBm */
        val level: Int = -40
)

data class Settings(
        val address: String = "127.0.0.1",
        /** the dispensers' setup port (R.integer.dispenser_socket_port) */
        val port: Int = 18023,
        /** PubNub's network (the relay stand-in), plain HTTP */
        val pubNubOrigin: String = "127.0.0.1:18090",
        val homeNetworks: List<HomeNetwork> = listOf(HomeNetwork("HomeWifi", "secret123")),
        val dispensers: List<DispenserModel> = listOf(DispenserModel("HomeMat-A1B2C3")),
        /** after a setup, how long the access point stays on (the reply goes out first) */
        val apOffDelayMillis: Long = 1000,
        /** from leaving setup mode (or being plugged in) to being online on PubNub */
        val joinDelayMillis: Long = 1500,
        /** presence heartbeat: PubNub drops a dispenser that stopped polling after this long */
        val presenceTimeoutSeconds: Int = 30,
        /** how many days a full bottle lasts (for "+10 days") */
        val bottleDays: Int = 60
)
