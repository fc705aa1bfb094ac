/*
 * Builds Retrofit service proxies for each remote backend the app uses and exposes static calls
 * that return RxJava 1 Observables for firmware listings, weather indices and forecasts, video
 * info, CRM contact records, legal document versions and account linking. Each create*Service
 * method builds a new Retrofit instance on every call. It pairs a base URL from string resources
 * or CountryConfiguration with a fresh OkHttpClient from createOkHttpClient and a Gson or
 * SimpleXml converter. The request methods call that proxy, and some chain two requests with
 * flatMap. Endpoint settings are lazy companion properties, read once on first use and then cached
 * for the life of the process.
 */
package me.sysanor.insecticide.network

import com.common.android.utils.ContextHelper
import com.common.android.utils.extensions.getString
import com.common.android.utils.misc.GsonProvider
import com.google.gson.reflect.TypeToken
import com.solnelix.homemat.R
import me.sysanor.insecticide.countryConfiguration.CountryConfiguration
import me.sysanor.insecticide.misc.Extensions
import me.sysanor.insecticide.misc.asString
import me.sysanor.insecticide.misc.log
import me.sysanor.insecticide.misc.toJson
import me.sysanor.insecticide.models.accuweather.PreviewResponse
import me.sysanor.insecticide.models.emailCrm.EmailCrmRequestBody
import me.sysanor.insecticide.models.emailCrm.EmailCrmRequestBodyField
import me.sysanor.insecticide.models.emailCrm.EmailCrmRequestBodyList
import me.sysanor.insecticide.models.emailCrm.EmailCrmResponse
import me.sysanor.insecticide.models.firmware.Firmwares
import me.sysanor.insecticide.models.googleHome.GoogleHomeRequestBody
import me.sysanor.insecticide.models.googleHome.GoogleHomeResponseBody
import me.sysanor.insecticide.models.legalDocs.LegalDocsType
import me.sysanor.insecticide.models.openWeatherMap.OpenWeatherMapResponse
import me.sysanor.insecticide.models.youtube.YoutubeResponse
import me.sysanor.insecticide.network.services.AccuWeatherService
import me.sysanor.insecticide.network.services.EmailCrmService
import me.sysanor.insecticide.network.services.GoogleHomeService
import me.sysanor.insecticide.network.services.LegalDocsVersionsService
import me.sysanor.insecticide.network.services.OpenWeatherMapService
import me.sysanor.insecticide.network.services.ShopsService
import me.sysanor.insecticide.network.services.YoutubeService
import me.sysanor.insecticide.storage.LocalUser
import me.sysanor.insecticide.ui.googleHome.GoogleHomeHelper
import okhttp3.OkHttpClient
import okhttp3.ResponseBody
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.simplexml.SimpleXmlConverterFactory
import rx.Observable
import java.util.concurrent.TimeUnit

/**
 * Holds no instance state; all behaviour lives in the companion object, and no shared client or
 * Retrofit instance is kept between calls.
 */
class RequestProvider {

    companion object {

        val TAG = RequestProvider::class.java.simpleName

        /* Accuweather */

        val accuweatherApiKey: String by lazy {
            // The lazy delegate defers the resource lookup until first access and returns the same
            // string on every later access.
            R.string.accuweather_api_key.getString()
        }

        val accuweatherApiUrl: String by lazy {
            R.string.accuweather_api_url.getString()
        }

        val accuweatherApiPartner: String by lazy {
            R.string.accuweather_api_partner.getString()
        }

        /* Open Weather Map */

        val openWeatherMApApiKey: String by lazy {
            R.string.open_weather_map_key.getString()
        }

        val openWeatherMApApiUrl: String by lazy {
            R.string.open_weather_map_api_url.getString()
        }

        val emailCrmApiUrl: String by lazy {
            R.string.email_crm_api_url.getString()
        }

        /**
         * Together with emailCrmApiPassword, this is passed only by createEmailCrmService, so only
         * the CRM client gets a BasicAuthInterceptor.
         */
        val emailCrmApiUsername: String by lazy {
            R.string.email_crm_api_username.getString()
        }

        val emailCrmApiPassword: String by lazy {
            R.string.email_crm_api_passwoprd.getString()
        }

        val onlineShopsApiUrl: String? by lazy {
            // Unlike the other URLs, this comes from CountryConfiguration and is null when the
            // field or its stringValue is absent. Because it is lazy, the first value read is kept
            // even if the configuration changes afterwards.
            CountryConfiguration.get(CountryConfiguration.Field.ONLINE_SHOPS_URL)?.stringValue
        }

        val legalDocsVersionsUrl: String by lazy {
            R.string.legal_docs_versions_base_url.getString()
        }

        val pubnubUrl: String by lazy {
            // Base URL for GoogleHomeService, used by both fulfilmentAndLinking and reset.
            R.string.pubnub_base_url.getString()
        }

        /**
         * Returns a new client on every call, so connection pools and interceptors are not shared
         * between services or between requests of the same service.
         */
        @JvmStatic
        fun createOkHttpClient(additionalHeader: Map<String, String>? = null,
                               username: String? = null,
                               password: String? = null): OkHttpClient? {

            // Each phase may wait up to 60 seconds, so a stalled call can take minutes in total
            // before the Observable reports an error.
            val builder = OkHttpClient.Builder()
                    .connectTimeout(60, TimeUnit.SECONDS)
                    .readTimeout(60, TimeUnit.SECONDS)
                    .writeTimeout(60, TimeUnit.SECONDS)

            // Log lines go through the log extension with an "intercept=" prefix.
            val logging = HttpLoggingInterceptor(
                    HttpLoggingInterceptor.Logger { message -> this.log("intercept=" + message) })

            // log level is controlled by the enable_logging resource flag
            logging.setLevel(if (ContextHelper.getContext()!!.resources.getBoolean(R.bool.enable_logging)) HttpLoggingInterceptor.Level.BODY else HttpLoggingInterceptor.Level.NONE)

            // Interceptor order matters. The logging interceptor is added first as an application
            // interceptor, so it sees the request before BasicAuthInterceptor and before the
            // network interceptor below. BODY-level logs therefore do not show the Content-Type,
            // additional headers or auth added later.
            builder
                    .addInterceptor(logging)
                    .addNetworkInterceptor { chain ->
                        chain.request()
                                .newBuilder()
                                .apply {
                                    // header() replaces rather than appends, so each request
                                    // carries exactly one Content-Type of application/json.
                                    // Because additionalHeader entries are applied afterwards, an
                                    // entry named Content-Type overrides it.
                                    header("Content-Type", "application/json")
                                    // A null map adds nothing. createAccuWeatherService, for
                                    // example, passes {"Accept-Encoding": "gzip,deflate"}, which
                                    // every AccuWeather request then carries.
                                    additionalHeader?.forEach {
                                        header(it.key, it.value)
                                    }
                                }
                                .let {
                                    // As a network interceptor this runs for each network attempt,
                                    // including redirects and retries, so the headers are
                                    // reapplied each time.
                                    chain.proceed(it.build())
                                }
                    }

            // Auth is added only when both values are non-empty, which is also what makes the !!
            // below unable to throw. For example, username "a" with password "" adds no
            // interceptor.
            if (username.isNullOrEmpty().not() && password.isNullOrEmpty().not()) {
                builder.addInterceptor(BasicAuthInterceptor(username!!, password!!))
            }

            return builder.build()

        }


        /**
         * Base URL is the prefix resource followed by the OTAHST country field, or the prefix
         * alone when that field is missing. Retrofit's baseUrl throws IllegalArgumentException
         * unless the result ends in "/". Responses go through the SimpleXml converter.
         */
        @JvmStatic
        fun createNetworkServiceVideo(): AmazonService {

            val builder = Retrofit.Builder()
                    .baseUrl(R.string.dispenser_firmware_update_base_url_prefix.getString() +
                            (CountryConfiguration.get(CountryConfiguration.Field.OTAHST)?.stringValue ?: ""))

            return builder
                    .client(createOkHttpClient())
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .addConverterFactory(SimpleXmlConverterFactory.create())
                    .build()
                    .create(AmazonService::class.java)

        }

        /**
         * AWS call
         *
         * @return Xml formatted file content wrapped into an [rx.Observable].
         */

        @JvmStatic
        fun availableFirmwaresSmartfw(): Observable<Firmwares> {
            // Each firmware call builds its own service; the list path comes from a string
            // resource.
            return createNetworkServiceVideo().let {
                it.availableFirmwares(R.string.dispenser_firmware_update_url_smartfw.getString())
            }
        }

        @JvmStatic
        fun availableFirmwaresHsmfw(): Observable<Firmwares> {
            return createNetworkServiceVideo().let {
                it.availableFirmwares(R.string.dispenser_firmware_update_url_hsmfw.getString())
            }
        }

        @JvmStatic
        fun availableFirmwaresHsmfwFAct(): Observable<Firmwares> {
            return createNetworkServiceVideo().let {
                // The path comes from the OTAPTH country field; when it is missing an empty string
                // is passed instead.
                it.availableFirmwares(CountryConfiguration.get(CountryConfiguration.Field.OTAPTH)?.stringValue ?: "")
            }
        }

        @JvmStatic
        fun latestFirmwaresHsmfwFAct(): Observable<ResponseBody> {
            return createNetworkServiceVideo().let {
                // For example, OTAPTH "fw/hsm" requests "fw/hsm/version_l2b", and a missing field
                // gives "/version_l2b". The result is the raw ResponseBody, not parsed XML.
                it.latestFirmwareVersion((CountryConfiguration.get(CountryConfiguration.Field.OTAPTH)?.stringValue ?: "") + "/version_l2b")
            }
        }

        /* Accu Weather */

        @JvmStatic
        fun createAccuWeatherService(): AccuWeatherService {

            // The only service created with an extra header, asking the server for gzip or deflate
            // compression.
            val builder = Retrofit.Builder()
                    .baseUrl(accuweatherApiUrl)

            return builder
                    .client(createOkHttpClient(hashMapOf(Pair("Accept-Encoding", "gzip,deflate"))))
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create())
                    .build()
                    .create(AccuWeatherService::class.java)

        }

        /**
         * latLonQuery is built with Kotlin string templates, which use Double.toString and always
         * write a dot. For example, 52.52 and 13.405 give "52.52,13.405".
         */
        @JvmStatic
        fun geoPositionSearch(latitude: Double,
                              longitude: Double) =
                createAccuWeatherService()
                        .let {
                            it.geoPositionSearch(apiKey = accuweatherApiKey,
                                    partnerName = accuweatherApiPartner,
                                    latLonQuery = "$latitude,$longitude")
                        }


        /**
         * @param locationKey The location identifier returned by one of the search endpoints.
         * @return Observable of accu weather mosquito index values.
         */
        @JvmStatic
        fun mosquitoPreview(locationKey: String) = preview(locationKey = locationKey,
                category = 17)

        /**
         * mosquitoPreview delegates here with category 17; callers can pass any other index
         * category id directly.
         */
        @JvmStatic
        fun preview(locationKey: String,
                    category: Int) =
                createAccuWeatherService()
                        .let {
                            it.dailyIndexValuesForASpecificIndex(locationKey = locationKey,
                                    category = category,
                                    apiKey = accuweatherApiKey,
                                    partnerName = accuweatherApiPartner)
                        }

        /**
         * Get preview for [latitude], [longitude].
         */
        @JvmStatic
        fun preview(latitude: Double,
                    longitude: Double): Observable<List<PreviewResponse>> {

            // with makes the service the innermost receiver. geoPositionSearch and
            // dailyIndexValuesForASpecificIndex below therefore resolve to the service methods,
            // not to the companion functions of similar name, and one service instance serves both
            // requests.
            with(createAccuWeatherService()) {

                return geoPositionSearch(apiKey = accuweatherApiKey,
                        partnerName = accuweatherApiPartner,
                        latLonQuery = "$latitude,$longitude")
                        .flatMap<List<PreviewResponse>> {

                            // The index request starts only after the location search emits, once
                            // per emitted location. A null Key becomes an empty locationKey rather
                            // than an error. Category 17 matches mosquitoPreview.
                            dailyIndexValuesForASpecificIndex(locationKey = it.Key ?: "",
                                    category = 17,
                                    apiKey = accuweatherApiKey,
                                    partnerName = accuweatherApiPartner)

                        }

            }

        }

        /**
         * Builds a fresh AccuWeather service and passes the shared key and partner name.
         */
        @JvmStatic
        fun dailyForecast(locationKey: String) = createAccuWeatherService()
                .let {
                    it.dailyForecast(locationKey = locationKey,
                            apiKey = accuweatherApiKey,
                            partnerName = accuweatherApiPartner)
                }

        /* Youtube Info */

        @JvmStatic
        fun createYoutubeVideo(): YoutubeService {

            // No converter factory is added, so the service can only use types Retrofit handles
            // itself, such as ResponseBody; getYoutubeVideo reads the raw body text.
            val builder = Retrofit.Builder()
                    .baseUrl(R.string.youtube_base_url.getString())

            return builder
                    .client(createOkHttpClient())
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .build()
                    .create(YoutubeService::class.java)

        }

        /**
         * Emits the unparsed response; getYoutubeVideo is the variant that turns it into a
         * YoutubeResponse.
         */
        @JvmStatic
        fun getYoutubeInfo(youtubeVideoId: String) = createYoutubeVideo()
                .getInfo(youtubeVideoId)

        @JvmStatic
        fun getYoutubeVideo(youtubeVideoId: String): Observable<YoutubeResponse> {
            this.log("[getYoutubeVideo] youtubeVideoId: " + youtubeVideoId)
            // Reads the body text, passes it to YoutubeHelper.getQueryMap, serialises that result
            // with toJson and lets Gson bind the JSON to YoutubeResponse; the TypeToken carries
            // the target type. string() consumes the body, so it can be read only once. A parse
            // exception thrown inside flatMap reaches subscribers as onError.
            return getYoutubeInfo(youtubeVideoId)
                    .flatMap<YoutubeResponse> { Observable.just(GsonProvider.getGson().fromJson(YoutubeHelper.getQueryMap(it.string()).toJson(), object : TypeToken<YoutubeResponse>() {}.type)) }
        }

        /* Open Weather Map */

        @JvmStatic
        fun createOpenWeatherMapService(): OpenWeatherMapService {

            val builder = Retrofit.Builder()
                    .baseUrl(openWeatherMApApiUrl)

            return builder
                    .client(createOkHttpClient())
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create())
                    .build()
                    .create(OpenWeatherMapService::class.java)

        }

        @JvmStatic
        fun getOpenWeatherMapInfo(latitude: Double,
                                  longitude: Double): Observable<OpenWeatherMapResponse> {
            // Arguments are positional, so the key, latitude, longitude order must match the
            // OpenWeatherMapService.getInfo signature.
            return createOpenWeatherMapService()
                    .getInfo(openWeatherMApApiKey,
                            latitude,
                            longitude)
        }

        /**
         * The only service whose client is given credentials, taken from the lazy
         * emailCrmApiUsername and emailCrmApiPassword resources.
         */
        @JvmStatic
        fun createEmailCrmService(): EmailCrmService {

            val builder = Retrofit.Builder()
                    .baseUrl(emailCrmApiUrl)

            return builder
                    .client(createOkHttpClient(username = emailCrmApiUsername, password = emailCrmApiPassword))
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create())
                    .build()
                    .create(EmailCrmService::class.java)

        }

        @JvmStatic
        fun insertEmailCrm(): Observable<EmailCrmResponse> {

            // The email and pubNubClientUuid are read from LocalUser at call time. Field "0"
            // carries the UUID, and the contact goes into list id "2".
            val emailCrmRequestBody = EmailCrmRequestBody(email = LocalUser.loadEmail(),
                    fields = listOf(EmailCrmRequestBodyField("0", LocalUser.pubNubClientUuid())),
                    lists = listOf(EmailCrmRequestBodyList(id = "2")))

            // Sends the body built above through a newly built CRM service.
            return createEmailCrmService()
                    .insertEmailCrm(emailCrmRequestBody)

        }

        @JvmStatic
        fun updateEmailCrm(): Observable<EmailCrmResponse> {

            // Builds the same body as insertEmailCrm, so a change to its fields or list id must be
            // made in both places.
            val emailCrmRequestBody = EmailCrmRequestBody(email = LocalUser.loadEmail(),
                    fields = listOf(EmailCrmRequestBodyField("0", LocalUser.pubNubClientUuid())),
                    lists = listOf(EmailCrmRequestBodyList(id = "2")))

            // The email is sent both as a separate argument and inside the body, each from its own
            // LocalUser.loadEmail() call.
            return createEmailCrmService()
                    .let { emailCrmService -> emailCrmService.updateEmailCrm(email = LocalUser.loadEmail(), body = emailCrmRequestBody) }

        }

        /* onlineShopsApiUrl */

        @JvmStatic
        fun createShopsService(): ShopsService {

            // Requires onlineShopsApiUrl to be non-null when this runs, since Retrofit's baseUrl
            // rejects null with an exception.
            val builder = Retrofit.Builder()
                    .baseUrl(onlineShopsApiUrl)

            return builder
                    .client(createOkHttpClient())
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create())
                    .build()
                    .create(ShopsService::class.java)

        }

        /* Legal Docs Versions */

        @JvmStatic
        fun createLegalDocsVersionsService(): LegalDocsVersionsService {

            // Uses the SimpleXml converter, as the firmware service does, with the
            // legal_docs_versions_base_url resource as base.
            val builder = Retrofit.Builder()
                    .baseUrl(legalDocsVersionsUrl)

            return builder
                    .client(createOkHttpClient())
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .addConverterFactory(SimpleXmlConverterFactory.create())
                    .build()
                    .create(LegalDocsVersionsService::class.java)

        }

        @JvmStatic
        fun legalDocVersion(legalDocsType: LegalDocsType): Observable<Response<ResponseBody>> {

            // The document type's link is used as the request path. Wrapping the result in
            // Response means non-2xx replies arrive as values carrying status and headers; only
            // transport failures become onError.
            return createLegalDocsVersionsService()
                    .let { legalDocsVersionsService -> legalDocsVersionsService.legalDocVersion(legalDocsType.link) }

        }

        /* GoogleHome */

        @JvmStatic
        fun createGoogleHomeService(): GoogleHomeService {

            // Built in a single chain, with the same client setup and Gson converter as the other
            // JSON services.
            return Retrofit.Builder()
                    .baseUrl(pubnubUrl)
                    .client(createOkHttpClient())
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create())
                    .build()
                    .create(GoogleHomeService::class.java)

        }

        /**
         * The body combines the owner channel and cipher from LocalUser, the caller's code as
         * authRandom, the caller's email, and the app_language string as locale. Path and subKey
         * are fixed GoogleHomeHelper constants.
         */
        @JvmStatic
        fun fulfilmentAndLinking(email: String,
                                 code: String)
                =
                createGoogleHomeService()
                        .let { googleHomeService ->
                            this.log("param: LocalUser.pubnubDeviceSubscribeKey(): " + LocalUser.pubnubDeviceSubscribeKey())
                            this.log("param: LocalUser.ownerChannel(): " + LocalUser.ownerChannel())
                            this.log("param: code: $code")
                            this.log("param: email: $email")
                            googleHomeService
                                    .fulfilmentAndLinking(path = GoogleHomeHelper.LINKING_PATH,
                                            subKey = GoogleHomeHelper.LINKING_SUBKEY,
                                            body = GoogleHomeRequestBody(ocn = LocalUser.ownerChannel(),
                                                    cipher = LocalUser.cipher(),
                                                    authRandom = code,
                                                    email = email,
                                                    locale = R.string.app_language.asString()
                                            ))

                        }

        @JvmStatic
        fun reset(): Observable<Response<GoogleHomeResponseBody>> {

            // Requires saved data: if googleHomeSavedData() returns null, !! throws
            // NullPointerException before any request is built. first is read as the email and
            // second as the code.
            val data = LocalUser.googleHomeSavedData()!!
            val email = data.first
            val code = data.second
            this.log("param: code: $code")
            this.log("param: email: $email")

            // In debug builds, as reported by Extensions.isDebug(), a fixed literal subscribe key
            // replaces the device key from LocalUser. The body sets only authRandom, email and
            // locale. The result is wrapped in Response, so HTTP error statuses arrive as values.
            return createGoogleHomeService()
                    .reset(subKey = if (Extensions.isDebug()) "sub-c-PUBNUB_SUBSCRIBE_KEY_PLACEHOLDER" else LocalUser.pubnubDeviceSubscribeKey(),
                            body = GoogleHomeRequestBody(authRandom = code,
                                    email = email,
                                    locale = R.string.app_language.asString()
                            ))
        }
    }
}
