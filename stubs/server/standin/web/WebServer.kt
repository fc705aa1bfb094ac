// Stand-in for the outside web services the app talks to, all on one HTTP server at
// http://127.0.0.1:18080/<service>/ (JDK HttpServer): AccuWeather, OpenWeatherMap, the e-mail CRM,
// OnlineShops and the shops, the firmware host, the brand's web site and legal documents, the
// Google Home PubNub Functions, YouTube, the link shortener and the app store page.
package standin.web

import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Paths served (the first segment picks the service):
 * - accuweather/ (and, as the app's absolute paths ask, the root): locations/v1/cities/geoposition/search,
 *   forecasts/v1/daily/5day/{key}, indices/v1/daily/5day/{key}/17
 * - openweathermap/data/2.5/weather
 * - emailcrm/api/data/1.2/contact (POST), emailcrm/api/data/1.2/contact/{email} (PUT), emailcrm/unsubscribe
 * - onlineshops/REST/2.0/OnlineShop; shops/{shop}/{language}, shops/logos/{shop}.png
 * - firmware/{bucket}, firmware/{bucket}/version_l2b, firmware/{bucket}/{file}
 * - legal/{language}/{terms_of_use|privacy_policy}_version, legal/{terms_of_use|privacy_policy}.html,
 *   support/faq.html, website/{language}/
 * - pubnub-functions/v1/blocks/sub-key/{subKey}/{fulfilment-and-linking|intents|reset}
 * - youtube/get_video_info, youtube/videoplayback, youtube/vi/{id}/{name}.jpg
 * - shortener/create?url=, s/{code}
 * - store/details?id=
 */
object WebServer {

    const val PORT = 18080

    private var server: HttpServer? = null
    private var executor: ExecutorService? = null

    /** Starts serving on 127.0.0.1:[port] with nothing stored; no-op when running. */
    @JvmStatic
    @JvmOverloads
    @Synchronized
    fun start(port: Int = PORT) {
        if (server != null) return
        EmailCrm.clear()
        GoogleHome.clear()
        Climate.categories.clear()
        Shortener.clear()
        executor = Executors.newFixedThreadPool(4) { r -> Thread(r, "web-stand-in").apply { isDaemon = true } }
        server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0).apply {
            createContext("/") { exchange ->
                exchange.use { route(Call(it)) }
            }
            executor = this@WebServer.executor
            start()
        }
    }

    @JvmStatic
    @Synchronized
    fun stop() {
        server?.stop(0)
        executor?.shutdownNow()
        server = null
        executor = null
    }

    /** The e-mail CRM's contacts, in the order they were added. */
    @JvmStatic
    fun contacts(): List<Contact> = EmailCrm.contacts()

    /** Sets the mosquito category (1 Low .. 5 Extreme) of a city's days from today, as the weather turns; returns what the index now says. */
    @JvmStatic
    fun mosquitoCategory(cityName: String, category: Int): String {
        val city = Climate.cities.firstOrNull { it.name.equals(cityName, ignoreCase = true) || it.key == cityName }
                ?: throw IllegalArgumentException("no city $cityName: ${Climate.cities.joinToString { it.name }}")
        require(category in 1..5) { "a category runs from 1 (Low) to 5 (Extreme)" }
        Climate.categories[city.key] = category
        return "${city.name}: mosquito activity ${AccuWeather.categoryNames[category - 1]} ($category) from today"
    }

    /** The current Google Home links. */
    @JvmStatic
    fun googleHomeLinks(): List<GoogleHomeLink> = GoogleHome.links()

    /** The shortened links: code -> long link (the short link is http://127.0.0.1:<port>/s/<code>). */
    @JvmStatic
    fun shortLinks(): Map<String, String> = Shortener.links()

    /**
     * While true the OnlineShops API answers 503 (an outage); unlike the stored data it outlasts a
     * restart, so it can be set before the app's first request.
     */
    @JvmStatic
    @Volatile
    var onlineShopsOffline: Boolean = false

    /**
     * The version the store page gives for the app (at first the environment's STANDIN_STORE_VERSION,
     * or the app's own, 2.1.7); like a release, it outlasts a restart.
     */
    @JvmStatic
    var storeVersion: String
        get() = Store.version
        set(value) {
            Store.version = value
        }

    private fun route(call: Call) {
        try {
            val s = call.segments
            when (s.firstOrNull()) {
                "accuweather" -> AccuWeather.handle(call, s.drop(1))
                // the AccuWeather service's paths start with "/", so they leave the base URL's path
                "locations", "forecasts", "indices" -> AccuWeather.handle(call, s)
                "openweathermap" -> OpenWeatherMap.handle(call, s.drop(1))
                "emailcrm" -> EmailCrm.handle(call, s.drop(1))
                "onlineshops" -> if (onlineShopsOffline) call.text(503, "Service unavailable") else OnlineShops.handleApi(call, s.drop(1))
                "shops" -> OnlineShops.handlePage(call, s.drop(1))
                "firmware" -> FirmwareHost.handle(call, s.drop(1))
                "legal", "support", "website" -> Pages.handle(call, s)
                "pubnub-functions" -> GoogleHome.handle(call, s.drop(1))
                "youtube" -> Youtube.handle(call, s.drop(1))
                "shortener", "s" -> Shortener.handle(call, s)
                "store" -> Store.handle(call, s.drop(1))
                else -> call.notFound()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            try {
                call.text(500, e.toString())
            } catch (ignored: Exception) {
            }
        }
    }
}
