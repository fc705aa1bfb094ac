/*
 * Shows a list of Wi-Fi networks the user can pick for the dispenser, merging networks the phone
 * scans with networks the dispenser reports over its socket. On resume it subscribes to
 * connectivity events, registers Wi-Fi change and scan receivers, and asks WifiHelper to join the
 * selected dispenser SSID. Once the phone is on that SSID, onConnectToDispenser attaches info and
 * scan response listeners to DispenserSocketClient. Both scan sources pass through
 * updateAdapterWithWifi, which keys entries by wssid. onPause undoes the registrations and sets
 * unregistered so that late scan callbacks are dropped.
 */
package me.sysanor.insecticide.ui.v2.setup.manualSetup

import android.animation.Animator
import android.net.NetworkInfo
import android.net.wifi.ScanResult
import android.os.Bundle
import android.os.Handler
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import com.common.android.utils.extensions.replaceToBackStackByFading
import com.common.android.utils.extensions.showDangerSnack
import com.common.android.utils.extensions.showViews
import com.common.android.utils.extensions.surroundWithQuotes
import com.hanks.htextview.HTextView
import com.solnelix.homemat.R
import com.zplesac.connectionbuddy.models.ConnectivityEvent
import com.zplesac.connectionbuddy.models.ConnectivityState

import java.util.LinkedList

import me.sysanor.insecticide.MainActivity
import me.sysanor.insecticide.customViews.DotLoadingView
import me.sysanor.insecticide.dispenser.Dispenser
import me.sysanor.insecticide.dispenser.commands.ScanCmd
import me.sysanor.insecticide.misc.ConnectivityChangeListenerRx
import me.sysanor.insecticide.misc.Extensions
import me.sysanor.insecticide.misc.asInt
import me.sysanor.insecticide.misc.log
import me.sysanor.insecticide.models.InfoResponse
import me.sysanor.insecticide.models.ScanResponse
import me.sysanor.insecticide.models.Wifi
import me.sysanor.insecticide.network.DispenserSocketClient
import me.sysanor.insecticide.network.WifiHelper
import me.sysanor.insecticide.storage.LocalUser
import me.sysanor.insecticide.ui.BaseFragment
import me.sysanor.insecticide.ui.ViewHelper

import net.vallavan.android.deviceinfo.library.misc.Callback
import net.vallavan.android.recyclerviewpresenter.OnItemClickListener
import net.vallavan.android.recyclerviewpresenter.PresenterAdapter

import rx.Subscription

class ProvideWifiFragment : BaseFragment()
{
    override val layout: Int get() = R.layout.fragment_provide_wifi

    override fun onEnterStatusBarColor(): Int = R.color.provide_email_actionbar_text_color

    /**
     * Outcome of the latest requestWIFIConnection call, overwritten on each addListener; it is
     * only logged and branched on there.
     */
    private var requestWifiResult: WifiHelper.RequestWifiResult? = null
    /**
     * Connectivity subscription made in each onResume and unsubscribed in onPause, so events do
     * not reach a paused fragment.
     */
    private var subscription: Subscription? = null

    /**
     * Assigned in initViews from onViewCreated; the click listener and both scan handlers assume
     * that has already run.
     */
    private lateinit var adapter: PresenterAdapter<Any>

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
        // The list stays transparent behind the loading indicator until stopLoadingAnimation runs
        // after the first scan result.
        startLoadingAnimation()
    }

    private fun initViews() {
        log("[initViews]")
        adapter = PresenterAdapter()
        adapter.setOnItemClickListener(createOnItemClickListener())
        view!!.findViewById<RecyclerView>(R.id.list).adapter = adapter
        view!!.findViewById<RecyclerView>(R.id.list).layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        view!!.findViewById<HTextView>(R.id.title).animateText(getString(R.string.screen005_title))

        // Clears the list and asks for scans from both sources again; the results come back
        // through onScanResponse and onReceivedWifiScanResult.
        view!!.findViewById<Button>(R.id.searchWifi).setOnClickListener {
            log("[onSearchWifiPressed]")
            adapter.clear()
            startLoadingAnimation()
            DispenserSocketClient.restart()
            DispenserSocketClient.send(ScanCmd())
            view!!.findViewById<HTextView>(R.id.title).animateText(getString(R.string.searching_for_wifi_network))
            MainActivity.startWifiScanning()
        }

        // Stops the socket and clears the selected Wi-Fi before the fragment is left.
        view!!.findViewById<LinearLayout>(R.id.back).setOnClickListener {
            DispenserSocketClient.stop()
            WifiHelper.forgetSelectedWifi()
            activity!!.onBackPressed()
        }
    }

    override fun onResume() {
        super.onResume()

        // Cleared before the receivers are registered, so scan results that arrive after this
        // resume are processed.
        unregistered = false
        addListener()

        WifiHelper.registerReceiverForWifiScanResults(Callback { onReceivedWifiScanResult(it!!) })
        MainActivity.startWifiScanning()

        // Errors are only printed; under RxJava an error ends the subscription, so later
        // connectivity events are not handled until the next resume.
        subscription = ConnectivityChangeListenerRx.observable.subscribe({
            onConnectivityChange(connectivityEvent = it)
        }, {
            it.printStackTrace()
        })
    }

    private fun onConnectivityChange(connectivityEvent: ConnectivityEvent) {
        log("[onConnectivityChange] $connectivityEvent")
        // Regaining connectivity re-registers the Wi-Fi receiver and asks to join again, losing it
        // detaches the socket listeners, and any other state is ignored.
        when (connectivityEvent.state) {
            ConnectivityState.CONNECTED -> {
                addListener()
            }
            ConnectivityState.DISCONNECTED -> {
                removeListener()
            }
            else -> { }
        }
    }

    private fun addListener() {
        log("[addListener]")

        val wifiChangeListener: Callback<NetworkInfo?> = createWifiChangeListener()

        WifiHelper.registerReceiverForWifiChanges(wifiChangeListener)

        // The dispenser network is requested with an empty password argument.
        requestWifiResult = WifiHelper.requestWIFIConnection(LocalUser.selectedDispenserWifi?.SSID ?: "", "")
        log("[addListener] requestWifiResult=${requestWifiResult!!}")

        // Both of these results call the listener directly; any other result leaves it to the
        // registered receiver to report a later change.
        when (requestWifiResult) {
            WifiHelper.RequestWifiResult.ALREADY_CONNECTED -> {
                wifiChangeListener.onComplete(null)
            }
            WifiHelper.RequestWifiResult.CONNECTION_REQUESTED -> {
                wifiChangeListener.onComplete(null)
            }
            else -> { }
        }

    }

    /**
     * Cancelled and emptied by stopAnimations on each pause.
     */
    private val animators = LinkedList<Animator>()

    override fun onPause() {
        super.onPause()
        log("[onPause]")
        subscription?.unsubscribe()

        // Set before the receivers are removed, so a scan result delivered in between is still
        // discarded.
        unregistered = true
        removeListener()

        WifiHelper.unregisterReceiverForWifiScanResults()
        stopAnimations()
    }

    private fun stopAnimations() {
        animators.forEach { it.cancel() }
        animators.clear()
        // Uses view!!, so this must only run while the view exists, as it does from onPause.
        view!!.findViewById<DotLoadingView>(R.id.dotLoadingView).stopAnimation()
    }

    private fun removeListener() {
        log("[removeListener]")
        WifiHelper.unregisterReceiverForWifiChanges()
        // With the listeners nulled, dispenser responses are not delivered here until
        // onConnectToDispenser attaches them again.
        DispenserSocketClient.setOnScanResponseListener(null)
        DispenserSocketClient.setOnInfoResponseListener(null)
    }

    private fun createWifiChangeListener(): Callback<NetworkInfo?> {
        return Callback<NetworkInfo?> {
            log("[createWifiChangeListener] $it")

            // Only CONNECTED events act; a null NetworkInfo, as passed from addListener, fails
            // this check.
            if (it?.state == NetworkInfo.State.CONNECTED) {

                var ssid = it.extraInfo

                // When extraInfo is blank or holds only a pair of quote characters, the SSID is
                // read from WifiHelper instead.
                if (ssid.isNullOrEmpty() || """""""" == ssid) {
                    ssid = WifiHelper.getCurrentSSIDEscaped()
                }

                log("[onReceiveWifiChanges] $ssid == ${(LocalUser.selectedDispenserWifi?.SSID ?: "").surroundWithQuotes()}")

                // The reported SSID must equal the selected dispenser SSID after
                // surroundWithQuotes; any other network is ignored.
                when (ssid) {
                    (LocalUser.selectedDispenserWifi?.SSID ?: "").surroundWithQuotes() -> {
                        // The callback's thread is left to WifiHelper, so the work is moved to the
                        // UI thread; if the activity is gone, nothing runs.
                        activity?.runOnUiThread {
                            onConnectToDispenser()
                        }
                    }
                }
            }
        }
    }

    /**
     * True from onPause until the next onResume; onReceivedWifiScanResult returns early while it
     * is set.
     */
    private var unregistered = false

    /**
     * Set when the dispenser network is joined and only read in a log line.
     */
    private var dispenserWifiFound: Boolean = false

    private fun onConnectToDispenser() {
        log("[onConnectToDispenser]")

        dispenserWifiFound = true

        // The socket is reset before the listeners are attached, and a phone scan is queued 2000
        // ms later on the UI thread's looper.
        DispenserSocketClient.reset()
        DispenserSocketClient.setOnInfoResponseListener(Callback { onInfoResponse(it!!) })
        DispenserSocketClient.setOnScanResponseListener(Callback { onScanResponse(it!!) })

        Handler().postDelayed({ MainActivity.startWifiScanning() }, 2000)
    }

    /**
     * Linear search by wssid: a match is replaced in place, unless that would swap a
     * dispenser-reported entry for a phone-reported one, and a network with no match is appended.
     * For example, dispenser "Home" followed by phone "Home" keeps the dispenser entry, while the
     * reverse order replaces the phone entry.
     */
    private fun updateAdapterWithWifi(wifi: Wifi?) {
        if (wifi == null)
            return

        (0 until adapter.itemCount).forEach {
            val item = adapter[it]
            if (item is Wifi && item.wssid == wifi.wssid) {

                // Preventing Replacing Dispenser wifis with device wifis
                if (item.isWifiFromDispenser && wifi.isWifiFromDevice)
                    return

                log("[updateAdapterWithWifi] Updating wifi ${wifi.wssid}")
                adapter.update(it, wifi)
                adapter.notifyItemChanged(it)
                return
            }
        }

        log("[updateAdapterWithWifi] Adding wifi ${wifi.wssid}")
        adapter.add(wifi, WifiPresenter::class.java)
        // The appended item is the last one, so its index is itemCount - 1.
        adapter.notifyItemInserted(adapter.itemCount - 1)
    }

    private fun onScanResponse(scanResponse: ScanResponse) {
        log("[onScanResponse] $scanResponse")
        // A null or empty list leaves the loading indicator running and the title unchanged.
        if (scanResponse.wscanres.isNullOrEmpty())
            return

        stopLoadingAnimation()

        view!!.findViewById<HTextView>(R.id.title).animateText(getString(R.string.screen005_title))

        // Each result goes through updateAdapterWithWifi, so dispenser entries take the place of
        // phone entries that share their wssid.
        scanResponse.wscanres?.forEach { updateAdapterWithWifi(it) }
    }

    private fun onInfoResponse(infoResponse: InfoResponse) {
        log("[infoResponse] $infoResponse")

        // Visibility comes from a boolean resource; firmware 1.2 with protocol 3 shows "[1.2]
        // (3)", and info is assumed non-null.
        showViews(Extensions.getBoolean(R.bool.show_firmware_during_setup), view!!.findViewById<TextView>(R.id.firmwareVersion))
        view!!.findViewById<TextView>(R.id.firmwareVersion).text = "[${infoResponse.info!!.firmwareVersion}] ${"(" + infoResponse.info!!.protocolVersion + ")"}"
    }

    private fun createOnItemClickListener(): OnItemClickListener<Any> {
        return object : OnItemClickListener<Any> {
            override fun onItemClick(item: Any, view: View, position: Int) {
                ViewHelper.vibrateOnPressed()

                if (item !is Wifi)
                    return

                // The limit is in UTF-8 bytes, not characters: "Café" counts 5 because é takes two
                // bytes, and a length equal to max_wifi_ssid_octets is already rejected.
                val ssidUTF8Length = Extensions.getUTF8ByteLength(item.wssid)

                if (ssidUTF8Length >= asInt(R.integer.max_wifi_ssid_octets)) { // TODO: Add Localized String
                    "Your Wifi SSID is too long. (${ssidUTF8Length}bytes)".showDangerSnack()
                    return
                }

                // The chosen network is stored in LocalUser before the password screen opens.
                LocalUser.selectWifi(item)
                ProvideWifiPasswordFragment().replaceToBackStackByFading()
            }
        }
    }

    /**
     * Called for each phone scan batch. Dispenser SSIDs are left out, and networks whose security
     * type Wifi.from rejects are only logged. Each processed batch schedules another scan 2000 ms
     * later, so scanning repeats until unregistered makes this return early.
     */
    private fun onReceivedWifiScanResult(scanResults: List<android.net.wifi.ScanResult>) {
        log("[onReceivedWifiScanResult] unregistered: $unregistered, dispenserWifiFound: $dispenserWifiFound")
        if (unregistered)
            return

        // The adapter count here is taken before this batch is merged.
        log("[onRetrieve] Found Access Points=${scanResults.size} Distinct Wifis=${adapter.itemCount}")

        scanResults

                // Keeping non-blank 2.4 GHz networks that are not dispensers
                .filter { !Dispenser.isValidSSID(it.SSID) && it.SSID.trim().isNotEmpty() && it.frequency <= 2500 }

                .forEach {
                    try
                    {
                        val wifi = Wifi.from(it)
                        log("[onReceivedWifiScanResult] Found Access Point= ${it.SSID}, Capabilities= ${it.capabilities}")
                        updateAdapterWithWifi(wifi)
                    }
                    catch (e: Wifi.UnsupportedSecurityTypeException)
                    {
                        log("[onReceivedWifiScanResult] Unsupported security type, Access Point= ${it.SSID}, Capabilities= ${it.capabilities}")
                    }
                }

        // Runs even when the batch added nothing, so the indicator goes away after the first phone
        // scan.
        stopLoadingAnimation()
        Handler().postDelayed({ MainActivity.startWifiScanning() }, 2000)
    }

    /**
     * The isAdded guard skips the view updates when the fragment is detached; the list is also
     * scrolled back to the top.
     */
    private fun startLoadingAnimation() {
        if (isAdded) {
            view!!.findViewById<FrameLayout>(R.id.loadingIndicator)?.alpha = 1f
            view!!.findViewById<DotLoadingView>(R.id.dotLoadingView)?.startAnimation()
            view!!.findViewById<RecyclerView>(R.id.list)?.alpha = 0f
            view!!.findViewById<RecyclerView>(R.id.list)?.scrollToPosition(0)
        }
    }

    private fun stopLoadingAnimation() {
        if (isAdded) {
            // The indicator fades out through animate() while the list becomes visible at once.
            view!!.findViewById<FrameLayout>(R.id.loadingIndicator)?.animate()?.alpha(0f)
            view!!.findViewById<DotLoadingView>(R.id.dotLoadingView)?.stopAnimation()
            view!!.findViewById<RecyclerView>(R.id.list)?.alpha = 1f
        }
    }
}
