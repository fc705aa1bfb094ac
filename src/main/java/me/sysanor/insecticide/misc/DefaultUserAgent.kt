package me.sysanor.insecticide.misc

import android.content.Context
import android.webkit.WebSettings

/**
 * The user agent of the device's WebView.
 */
object DefaultUserAgent {

    /** The WebView's default user agent; the system's http.agent when there is no WebView. */
    fun getDefaultUserAgent(context: Context): String = try {
        WebSettings.getDefaultUserAgent(context)
    } catch (e: RuntimeException) {
        log("[getDefaultUserAgent] ${e.message}")
        System.getProperty("http.agent") ?: ""
    }
}
