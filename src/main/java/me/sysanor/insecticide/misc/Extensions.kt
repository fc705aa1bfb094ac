/*
 * Gathers stateless helpers in one object: build-type checks, locale switching, resource lookup by
 * name, a GPS settings prompt, a UTF-8 byte limit for text fields, device build details, hex and
 * byte conversion, UTC time-window checks and dotted version comparison. Most helpers stand alone,
 * but a few chain: the text-field limiter measures with getUTF8ByteLength, the byte-array timedOut
 * combines epochBytesToMillis with nowInSeconds, and bytesToHex reads the private hexArray table.
 * Several helpers reach the application Context through getContext() and assert it is non-null, so
 * that context must be available before they are called.
 */
package me.sysanor.insecticide.misc

import android.annotation.SuppressLint
import android.app.Activity
import android.content.ComponentCallbacks2.TRIM_MEMORY_BACKGROUND
import android.content.ComponentCallbacks2.TRIM_MEMORY_COMPLETE
import android.content.ComponentCallbacks2.TRIM_MEMORY_MODERATE
import android.content.ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL
import android.content.ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW
import android.content.ComponentCallbacks2.TRIM_MEMORY_RUNNING_MODERATE
import android.content.ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN
import android.content.Context
import android.content.IntentSender
import android.content.res.Configuration
import android.location.LocationManager
import android.os.Build
import android.support.annotation.BoolRes
import android.support.annotation.IntRange
import android.support.annotation.StringRes
import android.support.v4.app.Fragment
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.Html
import android.text.Spanned
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.view.ViewAnimationUtils
import android.webkit.WebView
import android.widget.EditText
import com.common.android.utils.ContextHelper.getContext
import com.common.android.utils.extensions.isEmpty
import com.common.android.utils.extensions.resources
import com.common.android.utils.extensions.restartInLocale
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.common.api.ResultCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.LocationSettingsResult
import com.google.android.gms.location.LocationSettingsStatusCodes
import java.io.IOException
import java.io.UnsupportedEncodingException
import java.math.BigInteger
import java.nio.charset.Charset
import java.security.SecureRandom
import java.util.Arrays
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.TimeUnit
import me.sysanor.insecticide.BuildConfig
import me.sysanor.insecticide.storage.LocalUser
import net.vallavan.android.deviceinfo.library.ViewHelper
import net.vallavan.android.deviceinfo.library.buildinfo.BuildInfo
import net.vallavan.android.deviceinfo.library.misc.Callback
import net.vallavan.android.deviceinfo.library.services.SystemService
import net.vallavan.android.deviceinfo.library.version.Version
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.joda.time.Duration
import org.joda.time.Seconds
import org.json.JSONException
import org.json.JSONObject

object Extensions {

    /**
     * Build type names are compared ignoring case, so "Debug" and "DEBUG" both match; "prelaunch"
     * counts as debug here but not as internal use below.
     */
    fun isDebug() = BuildConfig.BUILD_TYPE.equals("debug", true) || BuildConfig.BUILD_TYPE.equals("alpha", true) || BuildConfig.BUILD_TYPE.equals("prelaunch", true)

    /**
     * Narrower than isDebug: only debug and alpha builds qualify, so prelaunch builds are left
     * out.
     */
    fun isForInternalUse() = BuildConfig.BUILD_TYPE.equals("debug", true) || BuildConfig.BUILD_TYPE.equals("alpha", true)

    /**
     * Stores the chosen locale through LocalUser before restarting, so the locale is saved by the
     * time the restart runs.
     */
    fun switchLocale(locale: Locale): Unit {
        log("[switchToDefault] $locale")
        LocalUser.setDebugLocale(locale)
        restartInLocale(locale)
    }

    fun switchToKorean(): Unit = switchLocale(Locale.KOREA)

    fun switchToDefault(): Unit = switchLocale(LocalUser.defaultLocale)

    /**
     * Maps a ComponentCallbacks2 trim level to its constant name for logging; any value outside
     * the seven listed constants yields "unknown".
     */
    fun formatTrimMemory(level: Int): String {
        return when (level) {
            TRIM_MEMORY_BACKGROUND -> "TRIM_MEMORY_BACKGROUND"
            TRIM_MEMORY_COMPLETE -> "TRIM_MEMORY_COMPLETE"
            TRIM_MEMORY_MODERATE -> "TRIM_MEMORY_MODERATE"
            TRIM_MEMORY_RUNNING_CRITICAL -> "TRIM_MEMORY_RUNNING_CRITICAL"
            TRIM_MEMORY_RUNNING_LOW -> "TRIM_MEMORY_RUNNING_LOW"
            TRIM_MEMORY_RUNNING_MODERATE -> "TRIM_MEMORY_RUNNING_MODERATE"
            TRIM_MEMORY_UI_HIDDEN -> "TRIM_MEMORY_UI_HIDDEN"
            else -> "unknown"
        }
    }

    /**
     * Replaces every occurrence of src, ignoring case, so replace("Foo foo", "FOO", "x") gives "x
     * x"; empty text returns "" without searching.
     */
    fun replace(text: String, src: String, dest: String) = when {
        TextUtils.isEmpty(text) -> ""
        else -> text.replace(src, dest, true)
    }

    /**
     * From Android N onward the first entry of the locale list is taken as the primary locale;
     * older releases use the single deprecated locale field.
     */
    @SuppressLint("NewApi")
    fun getLocaleFrom(configuration: Configuration): Locale = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        configuration.locales[0]
    } else {
        @Suppress("DEPRECATION")
        configuration.locale
    }

    /**
     * Calls onComplete once per element, in the collection's iteration order, and does nothing
     * when isEmpty reports the collection as empty.
     */
    fun <T> forEach(list: Collection<T>, callback: Callback<T>): Unit {
        if (!isEmpty(list))
            for (element in list) callback.onComplete(element)
    }

    fun simpleName(o: Any?): String = if (o == null) "null" else o.javaClass.simpleName

    /**
     * getIdentifier returns 0 when no string resource has that name, and any exception, including
     * a missing context, also yields 0, so callers must treat 0 as not found.
     */
    @StringRes
    fun getResourceStringIdByName(id: String): Int {
        return try {
            resources.getIdentifier(id, "string", getContext()!!.packageName)
        } catch (e: Exception) {
            e.printStackTrace()
            0
        }
    }

    /**
     * Same lookup as above but for any resource type, such as "drawable" or "layout"; it also
     * returns 0 on failure.
     */
    @StringRes
    fun getResourceIdByName(id: String, type: String): Int {
        return try {
            resources.getIdentifier(id, type, getContext()!!.packageName)
        } catch (e: Exception) {
            e.printStackTrace()
            0
        }
    }

    fun isGPSProviderEnabled() = SystemService.getLocationManager().isProviderEnabled(LocationManager.GPS_PROVIDER)

    /**
     * Does nothing when GPS is already on; otherwise it asks Play services whether the settings
     * allow high-accuracy location and, if the user can resolve that, shows the system dialog on
     * this activity.
     */
    fun displayLocationSettingsRequest(context: Activity) {
        if (!isGPSProviderEnabled()) {
            val googleApiClient = GoogleApiClient.Builder(context)
                    .addApi(LocationServices.API).build()
            // connect() starts asynchronously, and the settings check below is issued on the same
            // client straight after it.
            googleApiClient.connect()
            val locationRequest = LocationRequest.create()
            locationRequest.priority = LocationRequest.PRIORITY_HIGH_ACCURACY
            // Update interval of 10000 ms, with the fastest interval set to half of that, 5000 ms.
            locationRequest.interval = 10000
            locationRequest.fastestInterval = (10000 / 2).toLong()
            val builder = LocationSettingsRequest.Builder()
                    .addLocationRequest(locationRequest)
            builder.setAlwaysShow(true)
            val result = LocationServices.SettingsApi.checkLocationSettings(googleApiClient, builder.build())
            // The client is disconnected as soon as any result arrives, so it is not held past
            // this one check.
            result.setResultCallback(object : ResultCallback<LocationSettingsResult> {
                override fun onResult(locationSettingsResult: LocationSettingsResult) {
                    googleApiClient.disconnect()
                    val status = locationSettingsResult.status
                    // Only RESOLUTION_REQUIRED prompts the user; other status codes are ignored.
                    // The result comes back to the activity's onActivityResult with request code
                    // 0.
                    if (status.statusCode == LocationSettingsStatusCodes.RESOLUTION_REQUIRED) {
                        try {
                            // asks the user to turn on location
                            status.startResolutionForResult(context, 0)
                        } catch (e: IntentSender.SendIntentException) {
                            e.printStackTrace()
                        }
                    }
                }
            })
        }
    }

    /**
     * Counts encoded bytes rather than characters: "a" is 1, "é" is 2 and an emoji outside the BMP
     * is 4. Null or empty text gives 0.
     */
    fun getUTF8ByteLength(text: String?): Int = when {
        TextUtils.isEmpty(text) -> 0
        else -> try {
            val charset = Charset.forName("UTF-8");
            (text as String).toByteArray(charset).size
        } catch (e: UnsupportedEncodingException) {
            0
        }
    }

    /**
     * Attaches at most one watcher per EditText, marked by a view tag, that trims the text until
     * its UTF-8 size is at most maxUTF8ByteLength.
     */
    fun adMaxUTF8BytesLengthTextChangedListener(label: EditText, maxUTF8ByteLength: Int) {
        // TextWatcher would not be added multiple times
        val key = "TextWatcher".hashCode()
        if (label.getTag(key) == null) {
            val watcher = object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

                // setText below fires this watcher again, but the trimmed text then fits, so the
                // early return ends that second pass.
                override fun afterTextChanged(s: Editable?) {
                    var text = s?.toString() ?: return
                    if (getUTF8ByteLength(text) <= maxUTF8ByteLength)
                        return
                    // cut off trailing characters until the text fits
                    while (text.isNotEmpty() && getUTF8ByteLength(text) > maxUTF8ByteLength)
                        text = text.substring(0, text.length - 1)
                    // Drops a dangling high surrogate so the field never keeps half of a
                    // supplementary character.
                    if (text.isNotEmpty() && Character.isHighSurrogate(text.last()))
                        text = text.substring(0, text.length - 1)
                    // The cursor is moved to the end because replacing the text would otherwise
                    // reset the selection.
                    label.setText(text)
                    label.setSelection(text.length)
                }
            }
            // The watcher is stored under the same tag key that the null check above reads, which
            // is what stops a second call from adding another watcher.
            label.addTextChangedListener(watcher)
            label.setTag(key, watcher)
        }
    }

    fun getBoolean(@BoolRes id: Int) = getContext()!!.resources.getBoolean(id)

    /**
     * Prefers the network country ISO code, for example "kr", converted to its three-letter form
     * "KOR". Without it, the stored user country is used as-is, then the default locale's
     * three-letter code; the result is always upper-cased.
     */
    fun getCountry(): String {
        val simCountry = SystemService.getTelephonyManager().networkCountryIso
        return when {
            !TextUtils.isEmpty(simCountry) -> Locale("", simCountry).isO3Country
            else -> {
                val country = LocalUser.country()

                when {
                    TextUtils.isEmpty(country) -> Locale.getDefault().isO3Country
                    else -> country
                }
            }
        }!!.toUpperCase()
    }

    /**
     * Reads the whole asset as text and closes the stream through use; an IOException returns null
     * instead of propagating.
     */
    fun loadFromAssets(file: String): String? = try {
        getContext()!!.assets.open(file).bufferedReader().use { it.readText() }
    } catch (e: IOException) {
        e.printStackTrace()
        null
    }

    /**
     * mutableMapOf keeps insertion order, so the entries appear in the order they are put; the SDK
     * entry reads like "<formatted name> (23)".
     */
    fun createDeviceBuild(context: Context) = mutableMapOf(
            "Model" to Build.MODEL,
            "Manufacturer" to Build.MANUFACTURER,

            "Release" to Build.VERSION.RELEASE,
            "SDK_INT" to "${ViewHelper.formatSdkString(Version.getOsAsString(Build.VERSION.SDK_INT))} (${Build.VERSION.SDK_INT})",
            "TIME" to Date(Build.TIME).toString()
    ).apply {
        // Lollipop and later report the full ABI list; older devices only have the two deprecated
        // single-ABI fields.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            put("SUPPORTED_ABIS", Arrays.toString(Build.SUPPORTED_ABIS))
        else {
            @Suppress("DEPRECATION")
            put("CPU_ABI", Build.CPU_ABI)
            @Suppress("DEPRECATION")
            put("CPU_ABI2", Build.CPU_ABI2)
        }

        put("Board", Build.BOARD)
        put("Bootloader", Build.BOOTLOADER)
        put("Brand", Build.BRAND)
        put("Device", Build.DEVICE)
        put("Display", Build.DISPLAY)
        put("Fingerprint", Build.FINGERPRINT)
        put("Hardware", Build.HARDWARE)
        put("Host", Build.HOST)
        put("Id", Build.ID)
        put("Product", Build.PRODUCT)
        put("Radio", BuildInfo.getRadio())
        put("Serial", Build.SERIAL)
        put("Tags", Build.TAGS)
        put("Type", Build.TYPE)
        put("User", Build.USER)

        put("Codename", Build.VERSION.CODENAME)
        put("Incremental", Build.VERSION.INCREMENTAL)
        put("User Agent", DefaultUserAgent.getDefaultUserAgent(context))
        put("HTTP Agent", System.getProperty("http.agent"))
    }

    /**
     * Builds a throwaway WebView to read its default user agent; any failure is logged and returns
     * an empty string.
     */
    fun userAgentAsString() = try {
        WebView(getContext()).settings.userAgentString
    } catch (e: Exception) {
        log("[userAgentAsString] ${e.message}")
        e.printStackTrace()
        ""
    }

    /**
     * Each run logs the milliseconds since the previous run, or since creation for the first run,
     * while deltaTime keeps the running total.
     */
    fun measureTimeRunnable() = object : Runnable {
        var lastTime = System.currentTimeMillis()
        var deltaTime = 0L
        override fun run() {
            val current = System.currentTimeMillis()
            val delta = current - lastTime
            lastTime = current
            val oldTime = deltaTime
            deltaTime += delta
            log("DeltaTime ${deltaTime - oldTime}")
        }
    }

    /**
     * A null list is ignored; the cast expects the item animator to be a DefaultItemAnimator.
     */
    fun enableSupportsChangeAnimations(list: RecyclerView?, enable: Boolean) {
        if (null == list)
            return

        (list.itemAnimator as DefaultItemAnimator).supportsChangeAnimations = enable
    }

    /**
     * The listener removes itself on the first layout pass, so the reveal plays once, when the
     * view first has real bounds.
     */
    fun addCircularRevealOnLayoutChangeListener(fragment: Fragment, view: View) = view.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
        override fun onLayoutChange(v: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
            v.removeOnLayoutChangeListener(this)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                val width = right - left
                val height = bottom - top
                // reveal from the center of the view
                val radius = Math.hypot(width.toDouble(), height.toDouble()).toFloat()
                ViewAnimationUtils.createCircularReveal(v, width / 2, height / 2, 0f, radius).start()
            }
        }
    })

    /**
     * Decodes pairs of hex digits in either case, so "0aFF" gives the bytes 0x0A and 0xFF, stored
     * as -1. An odd length is rejected up front, and a non-hex digit throws NumberFormatException
     * from parseInt.
     */
    fun fromHexString(encoded: String): ByteArray {
        if (encoded.length % 2 != 0) throw IllegalArgumentException("Input string must contain an even number of characters")
        val result = ByteArray(encoded.length / 2)
        val enc = encoded.toCharArray()
        var i = 0
        while (i < enc.size) {
            val curr = StringBuilder().append(enc[i]).append(enc[i + 1]).toString()
            val value = Integer.parseInt(curr, 16)
            // toByte keeps the low 8 bits, so values 128 to 255 become negative bytes.
            result[i / 2] = value.toByte()
            i += 2
        }

        return result
    }

    fun utf8ToHex(message: String) = toHex(message, "UTF-8")

    fun latin1ToHex(message: String) = toHex(message, "ISO-8859-1")

    fun toHex(message: String, charset: String) = when {
        else -> try {
            // BigInteger with signum 1 reads the bytes as one positive number. The %040x format
            // prints it in lowercase hex, zero-padded on the left to at least 40 digits, so "abc"
            // becomes 34 zeros followed by "616263"; longer input is not cut.
            val iso88591Charset = Charset.forName(charset)
            val iso88591bytes = message.toByteArray(iso88591Charset)
            String.format("%040x", BigInteger(1, iso88591bytes))
        } catch (e: UnsupportedEncodingException) {
            ""
        }
    }

    /**
     * Emits two uppercase hex digits per byte, keeping leading zeros, so bytes 0x0A and 0xFF give
     * "0AFF".
     */
    fun bytesToHex(bytes: ByteArray): String {
        val result = StringBuffer()
        bytes.forEach {
            val octet = it.toInt()
            // Masking before the shift drops the sign extension of negative bytes: -1 becomes
            // 0xF0, then 15, giving 'F'.
            val firstIndex = (octet and 0xF0).ushr(4)
            val secondIndex = octet and 0x0F
            result.append(hexArray[firstIndex])
            result.append(hexArray[secondIndex])
        }
        return result.toString()
    }

    /**
     * Each byte is start plus SecureRandom.nextInt(end), which lies from 0 to end minus 1; end
     * must be positive because nextInt rejects zero.
     */
    fun randomBytesInRange(count: Int, @IntRange(from = 0x0, to = 0xFF) start: Int, @IntRange(from = 0x0, to = 0xFF) end: Int): ByteArray {
        val random = SecureRandom()
        val bytes = ByteArray(count)
        bytes.indices.forEach { bytes[it] = (start + random.nextInt(end)).toByte() }
        return bytes
    }

    /**
     * The URL is used both as the link target and as the visible text.
     */
    fun linkFromUrl(url: String) = "<a href=\"$url\">$url</a>"

    /**
     * Android N and later use legacy mode, which matches how the older single-argument call parses
     * HTML.
     */
    @Suppress("DEPRECATION")
    fun fromHtml(html: String): Spanned = when {
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.N -> Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY)
        else -> Html.fromHtml(html)
    }

    fun utcTimeZone(): DateTimeZone = DateTimeZone.forTimeZone(TimeZone.getTimeZone("UTC"))

    fun isLessThanFromUTCNow(timestamp: Long, units: Int, timeUnit: TimeUnit) = isLessThanFromUTC(DateTime.now(DateTimeZone.UTC).millis, timestamp, units, timeUnit)

    /**
     * Measures the span from startTime to endTime in whole seconds and compares it with units
     * converted to seconds; for example, a 30 second gap with 1 MINUTES gives 30 < 60, so the
     * result is true.
     */
    fun isLessThanFromUTC(startTime: Long, endTime: Long, units: Int, timeUnit: TimeUnit): Boolean = Duration(DateTime(startTime, utcTimeZone()), DateTime(endTime, utcTimeZone())).toStandardSeconds().isLessThan(Seconds.seconds(timeUnit.toSeconds(units.toLong()).toInt()))

    /**
     * The stored bytes hold epoch seconds; epochBytesToMillis multiplies by 1000 and this divides
     * back, so both sides are compared in seconds.
     */
    fun timedOut(epochBytes: ByteArray, units: Int, unit: TimeUnit) = timedOut(epochBytesToMillis(epochBytes) / 1000, nowInSeconds(), units, unit)

    /**
     * Uses the absolute difference, so the order of start and end does not matter; a difference
     * exactly equal to the limit already counts as timed out.
     */
    fun timedOut(start: Long, end: Long, units: Int, unit: TimeUnit): Boolean {
        val abs = Math.abs(start - end)
        log("diff $abs > ${unit.toSeconds(units.toLong())}")
        return abs >= unit.toSeconds(units.toLong())
    }

    /**
     * The bytes are read as a signed big-endian number of seconds, so [0x01, 0x00] is 256 seconds,
     * or 256000 ms.
     */
    fun epochBytesToMillis(epochBytes: ByteArray) = BigInteger(epochBytes).toLong() * 1000

    fun nowInSeconds(): Long = DateTime.now(DateTimeZone.UTC).millis / 1000

    /**
     * Returns null when the key is missing; any present value, numbers and nested objects
     * included, is returned through its toString.
     */
    fun JSONObject.getStringFromJsonOrNull(key: String) = if (has(key)) try {
        get(key).toString()
    } catch (e: JSONException) {
        e.printStackTrace()
        null
    } else null

    /**
     * Returns -1, 0 or 1. A null version sorts before any non-null one, and two nulls are equal.
     */
    fun versionCompare(str1: String?, str2: String?): Int {
        when {
            str1 == null && str2 == null -> return 0
            str1 == null -> return -1
            str2 == null -> return 1
        }

        // Trailing empty segments are dropped, so "1.2." splits the same way as "1.2".
        val vals1 = str1!!.split("\\.".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray();
        val vals2 = str2!!.split("\\.".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray();
        var i = 0;
        // set index to first non-equal ordinal or length of shortest version string
        while (i < vals1.size && i < vals2.size && vals1[i] == vals2[i])
            i++;

        // compare first non-equal ordinal number
        return if (i < vals1.size && i < vals2.size) {
            // Segments are compared as numbers, not strings, so "1.10" against "1.9" compares 10
            // with 9 and returns 1. When one version is a prefix of the other, the longer one is
            // greater: "1.0" against "1.0.0" returns -1.
            java.lang.Integer.signum(vals1[i].toIntOrZero().compareTo(vals2[i].toIntOrZero()))
        } else java.lang.Integer.signum(vals1.size - vals2.size)
    }

    /**
     * Indexed by a nibble value from 0 to 15 to give its uppercase hex digit, as bytesToHex does.
     */
    private val hexArray = "0123456789ABCDEF".toCharArray()
}
