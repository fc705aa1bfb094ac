/*
 * Drives the last step of dispenser setup. When the view is created, it starts wifi scanning, asks
 * the dispenser for its info, and sends a setup command. That command is built from the stored
 * home wifi and the default timezone, which is looked up off the main thread. When the dispenser
 * answers "ok", it stores a new Dispenser, switches the phone back to the home wifi and reveals
 * the continue and skip buttons. While resumed, wifi-change, scan-result and connectivity
 * listeners are active, and the phone is pointed at the dispenser's own wifi; each connectivity
 * event adds or removes those listeners again.
 */
package me.sysanor.insecticide.ui.v2.setup

import android.net.NetworkInfo
import android.net.wifi.ScanResult
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.View

import butterknife.OnClick

import com.common.android.utils.extensions.StringExtensions
import com.common.android.utils.interfaces.Backpress
import com.solnelix.homemat.R
import com.ogaclejapan.smarttablayout.utils.v4.Bundler
import com.zplesac.connectionbuddy.models.ConnectivityEvent
import com.zplesac.connectionbuddy.models.ConnectivityState

import kotlinx.android.synthetic.main.fragment_setup_done.*

import me.sysanor.insecticide.MainActivity
import me.sysanor.insecticide.dispenser.Dispenser
import me.sysanor.insecticide.dispenser.commands.InfoCmd
import me.sysanor.insecticide.dispenser.commands.SetupCmd
import me.sysanor.insecticide.firmwareConfig.FWVersion
import me.sysanor.insecticide.misc.ConnectivityChangeListenerRx
import me.sysanor.insecticide.misc.log
import me.sysanor.insecticide.misc.replaceByFading
import me.sysanor.insecticide.models.Info
import me.sysanor.insecticide.models.InfoResponse
import me.sysanor.insecticide.models.SetupResponse
import me.sysanor.insecticide.models.Wifi
import me.sysanor.insecticide.network.DispenserSocketClient
import me.sysanor.insecticide.network.WifiHelper
import me.sysanor.insecticide.network.WifiHelper.RequestWifiResult
import me.sysanor.insecticide.storage.LocalUser
import me.sysanor.insecticide.storage.TimezoneDatabase
import me.sysanor.insecticide.ui.BaseFragment
import me.sysanor.insecticide.ui.ViewHelper
import me.sysanor.insecticide.ui.popups.DispenserSetupFailedPopup
import me.sysanor.insecticide.ui.popups.parent.PopupMessageDialogFragment
import me.sysanor.insecticide.ui.setup.SetupWizardQuizFragment

import net.vallavan.android.deviceinfo.library.misc.Callback

import org.parceler.Parcels

import rx.Observable
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * The layout id defaults to the setup-done screen; navigation out of it is gated on
 * wifiSetupComplete.
 */
class SetupDoneFragment(override val layout: Int = R.layout.fragment_setup_done): BaseFragment(), Backpress {

    /**
     * Filled by the info response listener; onSetupOkReceived dereferences it with !!, so an info
     * response must arrive before the setup "ok".
     */
    var info : Info? = null
    var setupCommand : SetupCmd? = null
    /**
     * Null until the setup "ok" arrives; it is then stored in LocalUser and wrapped into the
     * arguments of the next fragment.
     */
    var newDispenser : Dispenser? = null

    /**
     * Set only in onSetupOkReceived; both button handlers do nothing while it is false.
     */
    var wifiSetupComplete = false

    var unregistered = false

    /**
     * Connectivity subscription created in onResume and cancelled in onPause and on a successful
     * setup.
     */
    var subscription: Subscription? = null

    var requestWifiResult : RequestWifiResult? = null

    /**
     * Holds the single delayed SSID retry from addListener; onPause clears it so the retry cannot
     * run while paused.
     */
    private val retryHandler = Handler()

    override fun onEnterStatusBarColor(): Int {
        return R.color.getting_started_green
    }


    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        MainActivity.startWifiScanning()

        // The listener is set before InfoCmd is sent, so the reply has a handler when it arrives.
        DispenserSocketClient.setOnInfoResponseListener(createOnInfoResponseListener())
        DispenserSocketClient.send(InfoCmd())

        // Runs asynchronously, so the buttons below are hidden before the setup reply can reveal
        // them.
        sendCommand()

        skip.visibility = View.INVISIBLE
        continueButton.visibility = View.INVISIBLE
        dotLoadingView.startAnimation()

        log("[onViewCreated] LocalUser.getSelectedWifi(): ${LocalUser.getSelectedWifi()}")
        val selectedWifiPass = LocalUser.loadWifiPasswordBySSID(LocalUser.getSelectedWifi()?.getSSIDBase64Decoded())
        // The password is only logged as "<empty>" or masked.
        log("[onViewCreated] LocalUser.getSelectedWifiPass(): ${if (TextUtils.isEmpty(selectedWifiPass)) "<empty>" else "***"}")

    }

    /**
     * The subscription, wifi listeners and scan receiver are dropped first. Otherwise, the switch
     * back to home wifi would raise a CONNECTED event, and addListener would request the dispenser
     * wifi again.
     */
    fun onSetupOkReceived(setupCommand: SetupCmd) {

        subscription?.unsubscribe()

        removeListener()
        WifiHelper.unregisterReceiverForWifiScanResults()

        // The owner channel and uuid come from the command sent, not from the response, and the
        // info comes from the earlier InfoCmd reply.
        newDispenser = Dispenser().apply {
            ownerChannel = setupCommand.setup.ocn
            info = this@SetupDoneFragment.info!!
            uuid = setupCommand.setup.uuid
        }

        LocalUser.hasAddedDispenser(true)
        LocalUser.storeDispenser(newDispenser!!)

        WifiHelper.forgetSelectedWifi()

        // Reconnects to the home wifi using the password stored for its decoded SSID.
        WifiHelper.requestWIFIConnection(LocalUser.getSelectedWifi()?.getSSIDBase64Decoded(),
                LocalUser.loadWifiPasswordBySSID(LocalUser.getSelectedWifi()?.getSSIDBase64Decoded()))

        SetupWizard.startConnectionTimer()

        wifiSetupComplete = true

        skip.visibility = View.VISIBLE
        continueButton.visibility = View.VISIBLE
        dotLoadingView.stopAnimation()
        dotLoadingView.visibility = View.GONE


    }

    /**
     * Opens the quiz as a first start, passing the dispenser and its firmware version.
     */
    @OnClick(R.id.continueButton) fun onContinuePressed() {
        if (wifiSetupComplete){
            (Bundler().putBoolean(SetupWizardQuizFragment.FIRST_START, true)
                                         .putParcelable(Dispenser::class.java.canonicalName, Parcels.wrap(newDispenser))
                                         .putString(FWVersion::class.java.canonicalName, newDispenser?.info?.firmwareVersion)
                                         .into(SetupWizardQuizFragment()) as BaseFragment).replaceByFading()
        }
    }
    /**
     * Skips the quiz and goes to ConnectingDispenserFragment with only the dispenser.
     */
    @OnClick(R.id.skip) fun onSkipPressed() {
        if (wifiSetupComplete){
            (Bundler()
                    .putParcelable(Dispenser::class.java.canonicalName, Parcels.wrap(newDispenser))
                    .into(ConnectingDispenserFragment()) as BaseFragment).replaceByFading()
        }
    }

    /**
     * Sends nothing when no home wifi has been selected.
     */
    private fun sendCommand(reset: Boolean = false) {
        val selectedWifi = LocalUser.getSelectedWifi()

        if (selectedWifi != null) {
            sendCommands(selectedWifi, reset)
        }
    }

    /**
     * The timezone abbreviation is read on the io scheduler, and the command is built and sent on
     * the main thread. wcip and wsec must be non-null. On error, only a log line is written.
     */
    private fun sendCommands(selectedWifi: Wifi, reset: Boolean = false) {
        log("[sendCommands] selectedWifi: " + selectedWifi)

        Observable.fromCallable {
            TimezoneDatabase.defaultTimezone().abbreviation
        }.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ timeZone ->
                    log("[sendCommands] create setup command")

                    setupCommand = Dispenser.createSetupCommand(
                            LocalUser.selectedDispenserName,
                            LocalUser.selectedDispenserGroupName,
                            selectedWifi.wcip!!,
                            selectedWifi.wsec!!,
                            selectedWifi.getSSIDBase64Decoded(),
                            LocalUser.loadWifiPasswordBySSID(selectedWifi.getSSIDBase64Decoded()),
                            timeZone)

                    log("[sendCommands] register setup listener")

                    // The setup listener is registered before the command is sent, and each call
                    // replaces it with one bound to the new command.
                    DispenserSocketClient.setOnSetupResponseListener(createOnSetupResponseListener(setupCommand!!))

                    log("[sendCommands] send command, reset: " + reset)

                    // With reset, the socket client is restarted and InfoCmd is resent, so a fresh
                    // info reply precedes the setup reply after a reconnect to the dispenser wifi.
                    if (reset) {
                        DispenserSocketClient.restart()
                        DispenserSocketClient.send(InfoCmd())
                    }
                    DispenserSocketClient.send(setupCommand!!)
                }, {
                    log("[sendCommands] onError")
                })
    }

    /**
     * Any result other than exactly "ok", including a missing setup object, shows the failure
     * popup; its submit calls this fragment's onBackPressed.
     */
    private fun createOnSetupResponseListener(setupCommand: SetupCmd): Callback<SetupResponse> {
        return object: Callback<SetupResponse> {
            override fun onComplete(setup: SetupResponse) {

                ViewHelper.vibrateOnPressed()
                this@SetupDoneFragment.log("[onSetupResponse] " + setup)


                if ("ok" != setup.setup?.res) {
                    this@SetupDoneFragment.log("[onSetupResponse] Setup was no 'ok'.")
                    DispenserSetupFailedPopup()
                            .setOnSubmitPressedListener(object : Callback<PopupMessageDialogFragment> {
                                override fun onComplete(it: PopupMessageDialogFragment) {
                                    onBackPressed()
                                }
                            })
                            .show()
                } else {
                        this@SetupDoneFragment.log("[onSetupResponse] " + setup.setup?.res)
                        onSetupOkReceived(setupCommand)
                }
            }

        }
    }


    //Backpress
    override fun onBackPressed(): Boolean {
        // Returns true and performs no navigation of its own.
        return true
    }

    /**
     * Undoes everything onResume registers, and also drops any pending retry.
     */
    override fun onPause() {
        super.onPause()

        subscription?.unsubscribe()
        retryHandler.removeCallbacksAndMessages(null)
        removeListener()
        WifiHelper.unregisterReceiverForWifiScanResults()
    }

    /**
     * Registration order: wifi-change listener and dispenser wifi request, then scan receiver,
     * then the connectivity subscription.
     */
    override fun onResume() {
        super.onResume()

        addListener()
        WifiHelper.registerReceiverForWifiScanResults(onReceivedWifiScanResult())
        subscription = ConnectivityChangeListenerRx.observable.subscribe({ onConnectivityChange(it) }, { it.printStackTrace() })
    }

    /**
     * Runs on every resume and every CONNECTED event. It requests the dispenser's wifi with an
     * empty password and reacts to the result. ALREADY_CONNECTED only runs the change listener.
     * CONNECTION_REQUESTED also resends the setup with a socket reset. SSID_NOT_FOUND schedules
     * one retry after 1500 ms.
     */
    fun addListener() {
        log("[addListener]")

        val wifiChangeListener = createWifiChangeListener()
        WifiHelper.registerReceiverForWifiChanges(wifiChangeListener)

        // With no dispenser wifi stored, an empty SSID is requested.
        val ssid = LocalUser.selectedDispenserWifi?.SSID ?: ""
        log("[addListener] ssid: " + ssid)

        requestWifiResult = WifiHelper.requestWIFIConnection(ssid, "") // pass dummy password

        log("[addListener] requestWifiResult=" + requestWifiResult)

        when (requestWifiResult) {
            // The listener is called with null, which it treats like a connected state.
            RequestWifiResult.ALREADY_CONNECTED -> wifiChangeListener.onComplete(null)
            RequestWifiResult.CONNECTION_REQUESTED -> {
                wifiChangeListener.onComplete(null)
                sendCommand(true)
            }
            RequestWifiResult.SSID_NOT_FOUND -> {
                log("[addListener] WifiHelper.RequestWifiResult.SSID_NOT_FOUND")
                val requester = this
                // retry once after the dispenser wifi had time to show up in the scan results
                retryHandler.postDelayed({
                    // The dispenser wifi is re-read when the retry runs, not captured from the
                    // first attempt.
                    val selectedDispenserWifi = LocalUser.selectedDispenserWifi

                    val ssid =  if (selectedDispenserWifi == null) "" else selectedDispenserWifi.SSID
                    requester.log("[addListener] ssid: " + ssid)

                    requestWifiResult = WifiHelper.requestWIFIConnection(ssid, "")

                    requester.log("[addListener] requestWifiResult=" + requestWifiResult)

                    when (requestWifiResult) {
                        RequestWifiResult.ALREADY_CONNECTED -> wifiChangeListener.onComplete(null)
                        RequestWifiResult.CONNECTION_REQUESTED -> {
                            wifiChangeListener.onComplete(null)
                            sendCommand(true)
                        }
                        // A second miss only logs; no further retry is scheduled.
                        RequestWifiResult.SSID_NOT_FOUND -> requester.log(
                                "[addListener] WifiHelper.RequestWifiResult.SSID_NOT_FOUND")
                    }
                }, 1500)
            }

        }
    }

    /**
     * Clears only the wifi-change receiver and the scan response listener; the info and setup
     * listeners stay set.
     */
    fun removeListener() {
        log("[removeListener]")
        WifiHelper.unregisterReceiverForWifiChanges()
        DispenserSocketClient.setOnScanResponseListener(null)
    }


    /**
     * Stores the reported info. If the dispenser has already been created, its info is updated
     * too. A response without info throws on the !!.
     */
    private fun createOnInfoResponseListener(): Callback<InfoResponse> {
        return object : Callback<InfoResponse> {
            override fun onComplete(it: InfoResponse) {
                this@SetupDoneFragment.log("[infoResponse] " + it)
                this@SetupDoneFragment.log("[infoResponse] fwversion: " + it.info!!.firmwareVersion)
                info = it.info

                newDispenser?.info = it.info!!
            }
        }
    }


    /**
     * A null state and any state other than CONNECTED or DISCONNECTED are ignored.
     */
    fun onConnectivityChange(connectivityEvent: ConnectivityEvent) {
        log("[onConnectivityChange] " + connectivityEvent.state)

        connectivityEvent.state?.let { when (it) {
            ConnectivityState.CONNECTED -> addListener()
            ConnectivityState.DISCONNECTED -> removeListener()
            else -> {
            }
        } }
    }

    /**
     * Only logs scan results whose SSID passes Dispenser.isValidSSID.
     */
    fun onReceivedWifiScanResult(): Callback<List<ScanResult>> {
        return object: Callback<List<ScanResult>> {
            override fun onComplete(scanResults: List<ScanResult>) {
                for (scanResult in scanResults) {
                    if (Dispenser.isValidSSID(scanResult.SSID)) {
                        this@SetupDoneFragment.log("[onRetrieve] scanResult: " + scanResult)
                    }
                }
            }
        }
    }

    /**
     * Acts on a null NetworkInfo or a CONNECTED state. It takes the SSID from the extra info,
     * falling back to the current escaped SSID, then logs it beside the quoted dispenser SSID.
     */
    private fun createWifiChangeListener(): Callback<android.net.NetworkInfo> {
        return object : Callback<NetworkInfo> {
            override fun onComplete(networkInfo: NetworkInfo?) {
                this@SetupDoneFragment.log("[createWifiChangeListener] " + networkInfo)

                if (networkInfo == null || networkInfo.state == android.net.NetworkInfo.State.CONNECTED) {

                    var ssid = networkInfo?.getExtraInfo()

                    // Extra info can be empty or the two-character string "" (two quote marks),
                    // and both cases use WifiHelper's current SSID.
                    if (TextUtils.isEmpty(ssid) || "\"\"" == ssid) {
                        ssid = WifiHelper.getCurrentSSIDEscaped()
                    }

                    val selectedDispenserWifi = LocalUser.selectedDispenserWifi
                    val selectedDispenserSSID = if (selectedDispenserWifi == null) "" else selectedDispenserWifi.SSID

                    this@SetupDoneFragment.log("[onReceiveWifiChanges] " + ssid + " == " + StringExtensions.surroundWithQuotes(selectedDispenserSSID))

                }
            }
        }
    }
}
