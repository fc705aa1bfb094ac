/*
 * Shows a URL in a WebView inside a fragment. The companion functions pack a WebViewParams and a
 * viewport flag into the fragment's arguments. The companion normalizes the URL, stores the params
 * through Parceler under the class's canonical name, and pushes the fragment onto a back stack.
 * onViewCreated unwraps the arguments, sets up the WebView and loads the page. Link navigation
 * stays inside the same WebView, except for mailto links, which open an email send intent, and
 * when the device is connected the page is loaded a second time with no-cache headers.
 */
package me.sysanor.insecticide.ui.webview

import android.annotation.TargetApi
import android.content.Intent
import android.net.MailTo
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

import com.solnelix.homemat.R
import com.ogaclejapan.smarttablayout.utils.v4.Bundler
import com.zplesac.connectionbuddy.models.ConnectivityState

import me.sysanor.insecticide.misc.ConnectivityChangeListenerRx
import me.sysanor.insecticide.misc.addToTabBackStackBySlidingHorizontally
import me.sysanor.insecticide.misc.log
import me.sysanor.insecticide.misc.toValidHttp
import me.sysanor.insecticide.ui.BaseFragment

import org.parceler.Parcels

class WebViewFragment : BaseFragment() {

    /**
     * Set in onViewCreated, which falls back to a default WebViewParams when the arguments hold
     * none; every later read uses !!.
     */
    private var params: WebViewParams? = null
    override val layout = R.layout.fragment_webview

    //region Life Cycle
    override fun onEnterStatusBarColor(): Int {
        // Throws if called before onViewCreated has assigned params.
        return params!!.statusBarColor
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val bundle = arguments

        if (bundle != null)
            // The key must match the one showWithUrl writes, the canonical name of WebViewParams.
            params = Parcels.unwrap(bundle.getParcelable<Parcelable>(WebViewParams::class.java.getCanonicalName()))

        if(params == null)
            params = WebViewParams()

        // A missing flag reads as false, which leaves the WebView's default zoom and viewport
        // settings in place.
        val useViewportHack = bundle!!.getBoolean("VIEWPORT_HACK", false)

        requireView().findViewById<WebView>(R.id.webView).webChromeClient = WebChromeClient()
        // With the flag on, the page starts at 100% scale, is fitted to a wide viewport, and can
        // be pinch-zoomed without on-screen zoom buttons.
        if(useViewportHack) {
            requireView().findViewById<WebView>(R.id.webView).setInitialScale(100)
            requireView().findViewById<WebView>(R.id.webView).settings.setBuiltInZoomControls(true);
            requireView().findViewById<WebView>(R.id.webView).settings.setDisplayZoomControls(false);
            requireView().findViewById<WebView>(R.id.webView).settings.loadWithOverviewMode = true
            requireView().findViewById<WebView>(R.id.webView).settings.setUseWideViewPort(true);
            requireView().findViewById<WebView>(R.id.webView).settings.setSupportZoom(true);
        }
        requireView().findViewById<WebView>(R.id.webView).settings.javaScriptEnabled = true
        requireView().findViewById<WebView>(R.id.webView).webViewClient = object : WebViewClient() {
            override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
                super.onReceivedError(view, request, error)
                log("[onReceivedError] request: $request error: $error")
                // A failed main-frame request replaces the page with a blank one, so no error page
                // is left showing.
                if (request.isForMainFrame)
                    view.loadUrl("about:blank")
            }

            // This is the older string overload; both overloads route through handleUri, so
            // behaviour is the same on every API level.
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                return handleUri(view, Uri.parse(url));
            }

             @TargetApi(Build.VERSION_CODES.N)
             override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                 return handleUri(view, request.getUrl());
             }

             // Always returning true means the WebView never navigates on its own. Mailto links go
             // to an email intent, or are dropped when the fragment has no activity, and every
             // other URI is loaded explicitly into this same view.
             fun handleUri(view: WebView, uri: Uri): Boolean {
                 if (uri.toString().startsWith("mailto:")) {
                     if(activity != null) {
                         val mt = MailTo.parse(uri.toString());
                         val i = newEmailIntent(mt.to);
                         activity!!.startActivity(i);
                     }
                 } else {
                     view.loadUrl(uri.toString())
                 }
                 return true;
             }

             // Builds an ACTION_SEND intent with the single recipient and the RFC 822 message
             // type, so email apps are the ones offered.
             private fun newEmailIntent(address: String) : Intent {
                 val intent = Intent(Intent.ACTION_SEND)
                 intent.putExtra(Intent.EXTRA_EMAIL, arrayOf(address))
                 intent.type = "message/rfc822"
                 return intent
             }

        }

        log("[onViewCreated] load url: ${params!!.url}")

        // Double-quote characters are stripped from the URL before it is loaded.
        requireView().findViewById<WebView>(R.id.webView).loadUrl(params!!.url.replace("\"",""))
        // when online, load again asking not to use cached content
        if(ConnectivityChangeListenerRx.getCurrent()?.state === ConnectivityState.CONNECTED ) {

                // The headers ask the server and any caches on the way for a fresh copy instead of
                // the cached page loaded just above.
                val headers: Map<String, String> = mapOf("cache-control" to "no-cache", "cache-control" to "max-age=0", "pragma" to "no-cache")
                requireView().findViewById<WebView>(R.id.webView).loadUrl(params!!.url.replace("\"",""), headers)
        }

    }
    //endregion

    companion object {
        /**
         * Logs the URL, then behaves like showWithUrl but targets the tab container by default.
         */
        fun showWithUrlInTab(url: String, statusBarColor: Int = R.color.v2_status_bar,  container: Int = R.id.fragment_container_tabs, viewportHack: Boolean = false) = log("[showWithUrlInTab] url: $url").let { showWithUrl(url, statusBarColor, container, viewportHack) }

        fun showWithUrl(url: String, statusBarColor: Int = R.color.v2_status_bar, container: Int = R.id.fragment_container, viewportHack: Boolean = false) =

            log("[showWithUrl] url: $url").let {

                WebViewFragment().let {
                    // Stores the wrapped params and the viewport flag as the fragment's arguments,
                    // which is where onViewCreated reads them back.
                    Bundler()
                            .putParcelable(WebViewParams::class.java.canonicalName, Parcels.wrap(WebViewParams(url.toValidHttp(),statusBarColor)))
                            .putBoolean("VIEWPORT_HACK", viewportHack)
                            .into(it)
                }

                    .addToTabBackStackBySlidingHorizontally(container)

            }



    }
}
