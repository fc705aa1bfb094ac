// Stand-in for AccuWeather (geoposition search, 5-day daily forecast, 5-day mosquito activity
// index) and OpenWeatherMap (current weather): a few cities with a made-up climate, answered as
// the app's models (SearchResponse, ForecastResponse, PreviewResponse, OpenWeatherMapResponse) read them.
package standin.web

import java.time.Instant
import java.time.LocalDate
import java.time.LocalTime
import java.time.ZoneId
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.util.SplittableRandom
import java.util.concurrent.ConcurrentHashMap
import kotlin.math.PI
import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.roundToInt
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * A city and its climate: [meanHigh] is the year's mean daily high (°C), [swing] how far summer
 * and winter highs are from it, [dayRange] high minus low, [wet] the share of rainy days.
 */
internal class City(val key: String, val name: String, val countryId: String, val country: String,
                    val lat: Double, val lon: Double, val zone: ZoneId,
                    val meanHigh: Double, val swing: Double, val dayRange: Double, val wet: Double)

/** One day's weather in a city. [cloud] runs 0 (clear) to 1 (overcast). */
internal class Day(val city: City, val date: LocalDate, val high: Double, val low: Double,
                   val cloud: Double, val rain: Boolean) {

    val snow get() = rain && high < 2
    val storm get() = rain && high >= 26

    /** AccuWeather's daytime icon number and phrase. */
    val dayIcon: Pair<Int, String>
        get() = when {
            snow -> 22 to "Snow"
            storm -> 15 to "Thunderstorms"
            rain -> if (cloud > 0.9) 18 to "Rain" else 12 to "Showers"
            cloud < 0.2 -> 1 to "Sunny"
            cloud < 0.4 -> 2 to "Mostly sunny"
            cloud < 0.6 -> 3 to "Partly sunny"
            cloud < 0.8 -> 6 to "Mostly cloudy"
            else -> 7 to "Cloudy"
        }

    val nightIcon: Pair<Int, String>
        get() = when {
            snow -> 44 to "Mostly cloudy w/ snow"
            storm -> 41 to "Partly cloudy w/ t-storms"
            rain -> 40 to "Mostly cloudy w/ showers"
            cloud < 0.2 -> 33 to "Clear"
            cloud < 0.4 -> 34 to "Mostly clear"
            cloud < 0.6 -> 35 to "Partly cloudy"
            else -> 38 to "Mostly cloudy"
        }

    /** Mosquito activity 0..10: warmth, plus more after rain in the warm; the city's set category's middle when one is set. */
    val mosquitoValue: Double
        get() = Climate.categories[city.key]?.let { it * 2.0 - 1 }
                ?: ((high - 8) / 3 + if (rain && high >= 18) 1.5 else 0.0).coerceIn(0.0, 10.0)

    /** 1 Low .. 5 Extreme. */
    val mosquitoCategory: Int
        get() = (mosquitoValue / 2).toInt().coerceIn(0, 4) + 1

    /** The temperature at [hour] (local): the low near 4 h, the high near 16 h. */
    fun temperatureAt(hour: Double) = low + (high - low) * (0.5 - 0.5 * cos(2 * PI * (hour - 4) / 24))

    /** 07:00 local time of the day, as AccuWeather dates its days. */
    val morning: ZonedDateTime get() = ZonedDateTime.of(date, LocalTime.of(7, 0), city.zone)
}

internal object Climate {

    val cities = listOf(
            City("910101", "Madrid", "ES", "Spain", 40.4168, -3.7038, ZoneId.of("Europe/Madrid"), 20.0, 11.0, 11.0, 0.18),
            City("910102", "Barcelona", "ES", "Spain", 41.3874, 2.1686, ZoneId.of("Europe/Madrid"), 20.5, 7.5, 8.0, 0.22),
            City("910103", "Seville", "ES", "Spain", 37.3891, -5.9845, ZoneId.of("Europe/Madrid"), 24.5, 9.5, 14.0, 0.14),
            City("910201", "Rome", "IT", "Italy", 41.9028, 12.4964, ZoneId.of("Europe/Rome"), 21.0, 8.5, 11.0, 0.24),
            City("910202", "Milan", "IT", "Italy", 45.4642, 9.1900, ZoneId.of("Europe/Rome"), 18.5, 10.5, 9.0, 0.30),
            City("910301", "Paris", "FR", "France", 48.8566, 2.3522, ZoneId.of("Europe/Paris"), 16.0, 8.0, 8.0, 0.36),
            City("910302", "Marseille", "FR", "France", 43.2965, 5.3698, ZoneId.of("Europe/Paris"), 20.5, 8.0, 9.0, 0.17),
            City("910401", "Seoul", "KR", "South Korea", 37.5665, 126.9780, ZoneId.of("Asia/Seoul"), 17.5, 15.0, 8.5, 0.30),
            City("910402", "Busan", "KR", "South Korea", 35.1796, 129.0756, ZoneId.of("Asia/Seoul"), 19.5, 10.0, 7.5, 0.28),
            City("910501", "São Paulo", "BR", "Brazil", -23.5505, -46.6333, ZoneId.of("America/Sao_Paulo"), 25.5, 3.5, 9.0, 0.40))

    /** city key -> the mosquito category (1..5) set for its days from now on, in place of the climate's */
    val categories = ConcurrentHashMap<String, Int>()

    fun nearest(lat: Double, lon: Double): City = cities.minByOrNull { distanceKm(lat, lon, it.lat, it.lon) }!!

    fun byKey(key: String): City? = cities.firstOrNull { it.key == key }

    fun today(city: City): LocalDate = LocalDate.now(city.zone)

    /** The day's weather: the season's high plus a draw that is the same for the same city and date. */
    fun day(city: City, date: LocalDate): Day {
        val random = SplittableRandom((city.key + "/" + date).hashCode().toLong())
        // the warmest time of the year: late July in the north, mid January in the south
        val peak = if (city.lat >= 0) 200 else 17
        val season = cos(2 * PI * (date.dayOfYear - peak) / 365.25)
        val high = city.meanHigh + city.swing * season + random.nextDouble() * 6 - 3
        val low = high - city.dayRange * (0.8 + 0.4 * random.nextDouble())
        val cloud = random.nextDouble()
        return Day(city, date, high, low, cloud, rain = cloud > 1 - city.wet)
    }

    fun distanceKm(lat1: Double, lon1: Double, lat2: Double, lon2: Double): Double {
        val r = PI / 180
        val a = sin((lat2 - lat1) * r / 2).pow(2) + cos(lat1 * r) * cos(lat2 * r) * sin((lon2 - lon1) * r / 2).pow(2)
        return 2 * 6371 * asin(sqrt(a))
    }

    fun round(value: Double, decimals: Int = 1): Double {
        val f = 10.0.pow(decimals)
        return (value * f).roundToInt() / f
    }
}

/** AccuWeather's Locations, Forecasts and Indices APIs, keyed by the app's apikey and partner. */
internal object AccuWeather {

    // the key and partner the service issued to the app (its accuweather_api_key / _partner settings)
    const val API_KEY = "homemat-test-accuweather-key"
    const val PARTNER = "homemat"

    /** The mosquito activity index, the only daily index this stand-in keeps. */
    const val MOSQUITO_INDEX = 17

    /** The names of the mosquito categories 1..5. */
    val categoryNames = listOf("Low", "Moderate", "High", "Very High", "Extreme")

    private val iso = DateTimeFormatter.ISO_OFFSET_DATE_TIME

    fun handle(call: Call, s: List<String>) {
        if (call.method != "GET") return call.methodNotAllowed()
        val route = when {
            s == listOf("locations", "v1", "cities", "geoposition", "search") -> { -> search(call) }
            s.size == 5 && s.take(4) == listOf("forecasts", "v1", "daily", "5day") -> { -> forecast(call, s[4]) }
            s.size == 6 && s.take(4) == listOf("indices", "v1", "daily", "5day") -> { -> index(call, s[4], s[5]) }
            else -> return call.json(404, error("ResourceNotFound", "Api route not found", s))
        }
        if (call.query["apikey"] != API_KEY || call.query["partner"] != PARTNER)
            return call.json(401, error("Unauthorized", "Api Authorization failed", s))
        route()
    }

    private fun error(code: String, message: String, s: List<String>) =
            mapOf("Code" to code, "Message" to message, "Reference" to "/" + s.joinToString("/"))

    /** q=lat,lon: the nearest city (SearchResponse reads Key). */
    private fun search(call: Call) {
        val q = call.query["q"]?.split(',')?.mapNotNull { it.trim().toDoubleOrNull() }
        if (q == null || q.size != 2 || q[0] !in -90.0..90.0 || q[1] !in -180.0..180.0)
            return call.json(400, mapOf("Code" to "400", "Message" to "Invalid location: ${call.query["q"]}"))
        val city = Climate.nearest(q[0], q[1])
        val offset = city.zone.rules.getOffset(Instant.now()).totalSeconds / 3600.0
        call.json(200, linkedMapOf(
                "Version" to 1,
                "Key" to city.key,
                "Type" to "City",
                "LocalizedName" to city.name,
                "EnglishName" to city.name,
                "Country" to mapOf("ID" to city.countryId, "LocalizedName" to city.country),
                "TimeZone" to mapOf("Name" to city.zone.id, "GmtOffset" to offset),
                "GeoPosition" to mapOf("Latitude" to city.lat, "Longitude" to city.lon)))
    }

    private fun fiveDays(city: City) = Climate.today(city).let { today -> (0L until 5L).map { Climate.day(city, today.plusDays(it)) } }

    /** ForecastResponse: Headline and five DailyForecasts from today. */
    private fun forecast(call: Call, key: String) {
        val city = Climate.byKey(key) ?: return call.json(400, error("400", "Invalid location key: $key", listOf("forecasts", "v1", "daily", "5day", key)))
        val metric = call.query["metric"]?.toBoolean() ?: false
        fun temperature(celsius: Double) = if (metric)
            mapOf("Value" to Climate.round(celsius), "Unit" to "C", "UnitType" to 17)
        else mapOf("Value" to Climate.round(celsius * 9 / 5 + 32, 0), "Unit" to "F", "UnitType" to 18)

        val days = fiveDays(city)
        val rainy = days.firstOrNull { it.rain }
        val warmest = days.maxByOrNull { it.high }!!
        val headlineDay = rainy ?: warmest
        val weekday = headlineDay.date.dayOfWeek.name.lowercase().replaceFirstChar { it.uppercase() }
        val headline = linkedMapOf(
                "EffectiveDate" to iso.format(headlineDay.morning),
                "EffectiveEpochDate" to headlineDay.morning.toEpochSecond(),
                "Severity" to if (rainy != null) 5 else 7,
                "Text" to if (rainy != null) "Expect ${rainy.dayIcon.second.lowercase()} $weekday"
                else "Warmest $weekday with a high of ${(temperature(warmest.high)["Value"] as Double).roundToInt()}°",
                "Category" to if (rainy != null) (if (rainy.snow) "snow" else "rain") else "heat",
                "EndDate" to iso.format(headlineDay.morning.plusDays(1)),
                "EndEpochDate" to headlineDay.morning.plusDays(1).toEpochSecond())
        call.json(200, linkedMapOf(
                "Headline" to headline,
                "DailyForecasts" to days.map {
                    linkedMapOf(
                            "Date" to iso.format(it.morning),
                            "EpochDate" to it.morning.toEpochSecond(),
                            "Temperature" to mapOf("Minimum" to temperature(it.low), "Maximum" to temperature(it.high)),
                            "Day" to mapOf("Icon" to it.dayIcon.first, "IconPhrase" to it.dayIcon.second),
                            "Night" to mapOf("Icon" to it.nightIcon.first, "IconPhrase" to it.nightIcon.second),
                            "Sources" to listOf("AccuWeather"))
                }))
    }

    /** A list of PreviewResponse: the mosquito activity of the five days from today. */
    private fun index(call: Call, key: String, category: String) {
        val reference = listOf("indices", "v1", "daily", "5day", key, category)
        if (category.toIntOrNull() != MOSQUITO_INDEX) return call.json(404, error("ResourceNotFound", "Index $category not found", reference))
        val city = Climate.byKey(key) ?: return call.json(400, error("400", "Invalid location key: $key", reference))
        call.json(200, fiveDays(city).map {
            linkedMapOf(
                    "Name" to "Mosquito Activity Forecast",
                    "ID" to MOSQUITO_INDEX,
                    "Ascending" to true,
                    "LocalDateTime" to iso.format(it.morning),
                    "EpochDateTime" to it.morning.toEpochSecond(),
                    "Value" to Climate.round(it.mosquitoValue),
                    "Category" to categoryNames[it.mosquitoCategory - 1],
                    "CategoryValue" to it.mosquitoCategory)
        })
    }
}

/** OpenWeatherMap's current weather (data/2.5/weather), keyed by the app's APPID. */
internal object OpenWeatherMap {

    // the key the service issued to the app (its open_weather_map_key setting)
    const val API_KEY = "homemat-test-openweathermap-key"

    fun handle(call: Call, s: List<String>) {
        if (s != listOf("data", "2.5", "weather")) return call.json(404, mapOf("cod" to "404", "message" to "Internal error"))
        if (call.method != "GET") return call.methodNotAllowed()
        if ((call.query["APPID"] ?: call.query["appid"]) != API_KEY)
            return call.json(401, mapOf("cod" to 401, "message" to "Invalid API key."))
        val lat = call.query["lat"]?.toDoubleOrNull()
        val lon = call.query["lon"]?.toDoubleOrNull()
        if (lat == null || lon == null) return call.json(400, mapOf("cod" to "400", "message" to "Nothing to geocode"))

        val city = Climate.nearest(lat, lon)
        val now = ZonedDateTime.now(city.zone)
        val day = Climate.day(city, now.toLocalDate())
        val hour = now.hour + now.minute / 60.0
        val suffix = if (now.hour in 6..19) "d" else "n"
        val (id, main, description, icon) = when {
            day.snow -> listOf(600, "Snow", "light snow", "13")
            day.storm -> listOf(211, "Thunderstorm", "thunderstorm", "11")
            day.rain -> if (day.cloud > 0.9) listOf(501, "Rain", "moderate rain", "10") else listOf(521, "Rain", "shower rain", "09")
            day.cloud < 0.2 -> listOf(800, "Clear", "clear sky", "01")
            day.cloud < 0.4 -> listOf(801, "Clouds", "few clouds", "02")
            day.cloud < 0.6 -> listOf(802, "Clouds", "scattered clouds", "03")
            else -> listOf(804, "Clouds", "overcast clouds", "04")
        }
        fun unit(celsius: Double) = when (call.query["units"]) {
            "metric" -> Climate.round(celsius, 2)
            "imperial" -> Climate.round(celsius * 9 / 5 + 32, 2)
            else -> Climate.round(celsius + 273.15, 2)
        }
        call.json(200, linkedMapOf(
                "coord" to mapOf("lon" to Climate.round(lon, 4), "lat" to Climate.round(lat, 4)),
                "weather" to listOf(linkedMapOf("id" to id, "main" to main, "description" to description, "icon" to "$icon$suffix")),
                "main" to linkedMapOf(
                        "temp" to unit(day.temperatureAt(hour)),
                        "temp_min" to unit(day.low),
                        "temp_max" to unit(day.high),
                        "humidity" to (35 + 60 * day.cloud).roundToInt()),
                "dt" to now.toEpochSecond(),
                "timezone" to now.offset.totalSeconds,
                "name" to city.name,
                "cod" to 200))
    }
}
