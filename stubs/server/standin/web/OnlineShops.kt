// Stand-in for the OnlineShops price-comparison API (REST/2.0/OnlineShop: the shops selling a
// product, by EAN and country, keyed by a token) and for the shops' own pages and logos that its
// answer and the country configuration's shop links point at.
package standin.web

import java.util.Locale

internal object OnlineShops {

    // the tokens the service issued to the app, one per country (country configuration "OnlineShops Token")
    private val tokens = mapOf(
            "ES" to "homemat-test-shops-token-es",
            "IT" to "homemat-test-shops-token-it",
            "FR" to "homemat-test-shops-token-fr",
            "KO" to "homemat-test-shops-token-ko")

    /** The products by EAN (country configuration "OnlineShops Bottle EAN" / "Diffuser EAN"). */
    private val products = mapOf(
            "8401234000019" to "HomeMat refill bottle", "8401234000026" to "HomeMat diffuser",
            "8001234000011" to "HomeMat refill bottle", "8001234000028" to "HomeMat diffuser",
            "3001234000016" to "HomeMat refill bottle", "3001234000023" to "HomeMat diffuser",
            "8801234000017" to "HomeMat refill bottle", "8801234000024" to "HomeMat diffuser")

    /** A shop, the country it sells in, its e-mail and its price (in the country's currency) per EAN. */
    private class Shop(val name: String, val slug: String, val country: String, val email: String, val prices: Map<String, Double>)

    private val shops = listOf(
            Shop("Amazon.es", "amazon-es", "ES", "ayuda@amazon-es.shop.test", mapOf("8401234000019" to 6.49, "8401234000026" to 21.90)),
            Shop("El Corte Inglés", "elcorteingles", "ES", "clientes@elcorteingles.shop.test", mapOf("8401234000019" to 6.95, "8401234000026" to 23.50)),
            Shop("Carrefour", "carrefour-es", "ES", "atencion@carrefour-es.shop.test", mapOf("8401234000019" to 5.99)),
            Shop("Alcampo", "alcampo", "ES", "clientes@alcampo.shop.test", mapOf("8401234000026" to 19.95)),
            Shop("Amazon.it", "amazon-it", "IT", "aiuto@amazon-it.shop.test", mapOf("8001234000011" to 6.79, "8001234000028" to 22.49)),
            Shop("Esselunga", "esselunga", "IT", "clienti@esselunga.shop.test", mapOf("8001234000011" to 6.29)),
            Shop("Carrefour", "carrefour-it", "IT", "clienti@carrefour-it.shop.test", mapOf("8001234000011" to 6.99, "8001234000028" to 20.90)),
            Shop("Amazon.fr", "amazon-fr", "FR", "aide@amazon-fr.shop.test", mapOf("3001234000016" to 6.59, "3001234000023" to 21.99)),
            Shop("Auchan", "auchan", "FR", "service@auchan.shop.test", mapOf("3001234000016" to 5.89)),
            Shop("Carrefour", "carrefour-fr", "FR", "service@carrefour-fr.shop.test", mapOf("3001234000016" to 6.19, "3001234000023" to 19.99)),
            Shop("Coupang", "coupang", "KO", "help@coupang.shop.test", mapOf("8801234000017" to 8900.0, "8801234000024" to 29900.0)),
            Shop("Gmarket", "gmarket", "KO", "help@gmarket.shop.test", mapOf("8801234000017" to 8500.0)),
            Shop("Auction", "auction", "KO", "help@auction.shop.test", mapOf("8801234000017" to 8700.0, "8801234000024" to 31500.0)))

    private fun currency(country: String) = if (country == "KO") "KRW" else "EUR"

    private fun price(price: Double, country: String) =
            String.format(Locale.ROOT, if (country == "KO") "%.0f %s" else "%.2f %s", price, currency(country))

    /** REST/2.0/OnlineShop: the shops of Country selling F_Ean, cheapest first, with the O_ResultFields asked for. */
    fun handleApi(call: Call, s: List<String>) {
        if (s != listOf("REST", "2.0", "OnlineShop")) return call.notFound()
        if (call.method != "GET") return call.methodNotAllowed()
        val country = call.query["Country"].orEmpty().uppercase()
        if (call.query["token"].isNullOrEmpty() || tokens[country] != call.query["token"])
            return call.json(401, mapOf("error" to "Invalid token for country '$country'"))
        val ean = call.query["F_Ean"]?.takeIf { it.isNotEmpty() } ?: return call.json(400, mapOf("error" to "F_Ean is required"))
        val fields = call.query["O_ResultFields"]?.split(',')?.map { it.trim() }?.toSet() ?: setOf("Name")
        val language = call.query["Language"]?.lowercase()?.takeIf { it.isNotEmpty() } ?: country.lowercase()
        val subId = call.query["F_SubId"].orEmpty()

        val found = shops.filter { it.country == country && ean in it.prices }.sortedBy { it.prices.getValue(ean) }
        val onlineShops = found.map { shop ->
            val price = shop.prices.getValue(ean)
            val answer = LinkedHashMap<String, Any>()
            if ("Name" in fields) answer["Name"] = shop.name
            if ("OfferInfo" in fields) answer["OfferInfo"] = mapOf("Offers" to listOf(linkedMapOf(
                    "Deeplink" to "${call.base}/shops/${shop.slug}/$language?ean=$ean&subid=$subId",
                    "Price" to price,
                    "Currency" to currency(country))))
            if ("ContactInfo" in fields) answer["ContactInfo"] = mapOf("Email" to shop.email, "Url" to "${call.base}/shops/${shop.slug}/$language")
            if ("Logos" in fields) answer["Logos"] = listOf(mapOf(
                    "LogoSmall" to "${call.base}/shops/logos/${shop.slug}.png?size=small",
                    "LogoMedium" to "${call.base}/shops/logos/${shop.slug}.png"))
            answer
        }
        call.json(200, mapOf("getResult" to listOf(mapOf(
                "TotalCount" to onlineShops.size,
                "ResultGroups" to listOf(mapOf("OnlineShops" to onlineShops))))))
    }

    /** shops/<shop>/<language>[?ean=] (a shop's page, the product's offer when an EAN is given) and shops/logos/<shop>.png */
    fun handlePage(call: Call, s: List<String>) {
        if (call.method != "GET") return call.methodNotAllowed()
        if (s.size == 2 && s[0] == "logos" && s[1].endsWith(".png")) {
            val slug = s[1].removeSuffix(".png")
            if (shops.none { it.slug == slug }) return call.notFound()
            val small = call.query["size"] == "small"
            return call.bytes(200, "image/png", Call.picture(if (small) 60 else 120, if (small) 30 else 60, slug, "png"))
        }
        if (s.size != 2) return call.notFound()
        val (slug, language) = s
        val matching = shops.filter { it.slug == slug }
        if (matching.isEmpty()) return call.notFound()
        // a shop with one name in several countries (the local shop links) shows the country of the page's language
        val shop = matching.firstOrNull { it.country.equals(language, ignoreCase = true) } ?: matching.first()
        val ean = call.query["ean"]
        val body = StringBuilder("<h1>${Call.esc(shop.name)}</h1>\n")
        val offers = if (ean != null) listOfNotNull(shop.prices[ean]?.let { ean to it }) else shop.prices.toList()
        if (ean != null && offers.isEmpty()) body.append("<p>${Call.esc(products[ean] ?: ean)}: not available</p>\n")
        offers.forEach { (e, price) ->
            body.append("<div class=\"offer\"><span class=\"product\">${Call.esc(products[e] ?: e)}</span> ")
                    .append("<span class=\"ean\">$e</span> <span class=\"price\">${price(price, shop.country)}</span></div>\n")
        }
        call.query["subid"]?.let { body.append("<p class=\"partner\">${Call.esc(it)}</p>\n") }
        call.html(200, shop.name, body.toString())
    }
}
