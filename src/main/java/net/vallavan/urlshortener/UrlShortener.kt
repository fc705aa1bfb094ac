package net.vallavan.urlshortener

import com.common.android.utils.ContextHelper

import java.io.IOException
import java.net.URLEncoder

import okhttp3.OkHttpClient
import okhttp3.Request

import rx.Observable

/**
 * Shortens links with a URL shortener service over HTTP. The service's address is the string
 * resource `url_shortener_api_url`, to which the URL-encoded long link is appended (for example
 * `http://127.0.0.1:18080/shortener/create?url=`); the service answers with the short link as
 * plain text.
 */
object UrlShortener {

    private const val API_URL_RESOURCE = "url_shortener_api_url"

    private val client by lazy { OkHttpClient() }

    /**
     * Asks the service when subscribed, on the subscribing thread, and emits the short link once.
     * A missing setting, a failed request or an empty answer end in onError.
     */
    @JvmStatic
    fun shortenUrlByTinyUrl(url: String): Observable<String> = Observable.fromCallable {
        val request = Request.Builder().url(apiUrl() + URLEncoder.encode(url, "UTF-8")).get().build()
        client.newCall(request).execute().use { response ->
            if (!response.isSuccessful)
                throw IOException("URL shortener answered ${response.code()} ${response.message()}")
            val shortUrl = response.body()?.string()?.trim()
            if (shortUrl.isNullOrEmpty())
                throw IOException("URL shortener gave no short URL")
            shortUrl
        }
    }

    private fun apiUrl(): String {
        val context = ContextHelper.getContext() ?: throw IllegalStateException("No context set in ContextHelper")
        val id = context.resources.getIdentifier(API_URL_RESOURCE, "string", context.packageName)
        if (id == 0)
            throw IllegalStateException("String resource $API_URL_RESOURCE is missing")
        return context.getString(id)
    }
}
