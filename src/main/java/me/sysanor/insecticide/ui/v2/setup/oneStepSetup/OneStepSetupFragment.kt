/*
 * Runs a one-page dispenser setup flow. It scans nearby wifi for a dispenser network, retrying a
 * set number of times, and takes the phone's current network as the home wifi. It then asks for
 * that wifi's password, or lets the user pick another network from a list. Finally it sends an
 * info command and a setup command through DispenserSocketClient, and when the setup reply is ok
 * it stores the dispenser and reconnects to the home wifi. The fields filled in each step
 * (dispenserScanResult, wifiScanResult, info, setupCommand) are read with !! by later steps, so
 * the steps must run in that order, and the step field tells onBackPress which panel is showing.
 */
package me.sysanor.insecticide.ui.v2.setup.oneStepSetup

import android.annotation.SuppressLint
import android.content.Context
import android.net.wifi.ScanResult
import android.os.Bundle
import android.os.Handler
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView

import com.common.android.utils.ContextHelper
import com.common.android.utils.extensions.DeviceExtensions
import com.common.android.utils.extensions.FragmentExtensions
import com.common.android.utils.extensions.SnackbarExtensions
import com.dalrono.android_animations_actions.actions.Actions
import com.dalrono.android_animations_actions.actions.Interpolations
import com.solnelix.homemat.R

import me.sysanor.insecticide.MainActivity
import me.sysanor.insecticide.countryConfiguration.CountryConfiguration
import me.sysanor.insecticide.customViews.DotLoadingView
import me.sysanor.insecticide.dispenser.Dispenser
import me.sysanor.insecticide.dispenser.commands.InfoCmd
import me.sysanor.insecticide.dispenser.commands.SetupCmd
import me.sysanor.insecticide.misc.Extensions
import me.sysanor.insecticide.misc.asCsv
import me.sysanor.insecticide.misc.asString
import me.sysanor.insecticide.misc.boldText
import me.sysanor.insecticide.misc.fromHtml
import me.sysanor.insecticide.misc.gone
import me.sysanor.insecticide.misc.log
import me.sysanor.insecticide.misc.show
import me.sysanor.insecticide.models.Info
import me.sysanor.insecticide.models.InfoResponse
import me.sysanor.insecticide.models.SetupResponse
import me.sysanor.insecticide.models.Wifi
import me.sysanor.insecticide.network.DispenserSocketClient
import me.sysanor.insecticide.network.WifiHelper
import me.sysanor.insecticide.storage.LocalUser
import me.sysanor.insecticide.storage.TimezoneDatabase
import me.sysanor.insecticide.ui.ViewHelper
import me.sysanor.insecticide.ui.popups.DispenserSetupFailedPopup
import me.sysanor.insecticide.ui.popups.parent.PopupMessageDialogFragment
import me.sysanor.insecticide.ui.v2.schedules.OneStepSetupViewPagerFragment
import me.sysanor.insecticide.ui.v2.setup.SetupWizard

import net.vallavan.android.deviceinfo.library.misc.Callback
import net.vallavan.android.recyclerviewpresenter.OnItemClickListener

import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * A page in the one-step setup pager; each step shows one panel of the layout and hides the
 * others, and onPageLanded puts it back to the search panel.
 */
@SuppressLint("SetTextI18n")
class OneStepSetupFragment(override val layout: Int = R.layout.fragment_one_step_setup) : OneStepSetupParentFragment()
{
    /**
     * Set by every step method; only onBackPress reads it to decide what back does.
     */
    var step = Step.SEARCHING_DISPENSER
    /**
     * Assigned only after a dispenser network is found; startAutoConnect dereferences it with !!,
     * so it throws if called before a successful scan.
     */
    var dispenserScanResult: ScanResult? = null
    /**
     * The home wifi: taken from the current connection during the scan, or from a list tap. When
     * it is non-null with a non-empty decoded SSID, auto-connect and back go straight to the
     * password panel instead of the list.
     */
    var wifiScanResult: Wifi? = null
    /**
     * The most recent setup command built in sendCommands; the setup response listener receives it
     * as a parameter.
     */
    var setupCommand: SetupCmd? = null
    /**
     * Filled by the info response listener; onSetupOkReceived reads it with !!, so the info reply
     * has to arrive before the setup ok.
     */
    var info: Info? = null // The dispenser info
    /**
     * Counts scan batches that had no dispenser; dispenserSearch resets it, and it is compared
     * with == against MAX_DISPENSER_SCAN_COUNT.
     */
    var dispenserScanAttempt = 0
    /**
     * True while both password fields mask their text; flipped on each press of the visibility
     * icon.
     */
    var passwordHidden = true
    /**
     * Owns the wifi list shown by askForWifi; provideWifiPassword calls finish on it when the list
     * is left.
     */
    val oneStepSetupWifiListHelper: OneStepSetupWifiListHelper = OneStepSetupWifiListHelper()

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?)
    {
        super.onViewCreated(view, savedInstanceState)

        // Read at creation so that the select-dispenser text can name the home network even before
        // the first scan batch arrives.
        currentSSID = getCurrentSSIDOrNull()
        log("[onViewCreated] currentSSID: $currentSSID")

        setupViews()
    }

    /**
     * Wires every button once per view; each button only calls into the step methods below.
     */
    fun setupViews()
    {
        log("[setupViews]")

        // Try again restarts the search, and the search resets the attempt count, so each retry
        // gets the full number of scans.
        requireView().findViewById<Button>(R.id.tryAgainButton).setOnClickListener {
            dispenserSearch()
        }
        requireView().findViewById<Button>(R.id.autoConnectButton).setOnClickListener {
            startAutoConnect()
        }
        requireView().findViewById<Button>(R.id.manualConnectButton).setOnClickListener {
            manualSetup()
        }
        // Lets the user replace the automatically chosen home wifi with one picked from the list.
        requireView().findViewById<TextView>(R.id.selectWifi).setOnClickListener {
            askForWifi()
        }
        requireView().findViewById<Button>(R.id.passwordContinue).setOnClickListener {
            passwordContinue()
        }
        requireView().findViewById<Button>(R.id.setupDoneButton).setOnClickListener {
            gotoDispenserExtraConfiguration()
        }
        requireView().findViewById<ImageView>(R.id.passwordVisibilityIcon).setOnClickListener {
            onPasswordVisibilityIconPressed()
        }

        // One watcher is shared by both password fields, so a mismatch error disappears as soon as
        // either field is edited.
        val tw = object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                requireView().findViewById<TextView>(R.id.passwordError).show(false)
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        }

        requireView().findViewById<EditText>(R.id.password).addTextChangedListener(tw)
        requireView().findViewById<EditText>(R.id.passwordConfirmation).addTextChangedListener(tw)
    }

    /**
     * Resets the page to the search panel and starts a new scan; onBackPress also calls it to
     * restart the flow.
     */
    override fun onPageLanded()
    {
        super.onPageLanded()

        log("[onPageLanded] isAdded: $isAdded")

        // Only runs while the fragment is added, because every step below goes through
        // requireView.
        if (isAdded) {
            step = Step.SEARCHING_DISPENSER
            requireView().findViewById<LinearLayout>(R.id.dispenserSearch).gone(false)
            requireView().findViewById<LinearLayout>(R.id.selectDispenser).gone(true)
            requireView().findViewById<View>(R.id.wifiList).gone(true)
            requireView().findViewById<ScrollView>(R.id.dispenserWifiPassword).gone(true)
            dispenserSearch()
        }
    }

    // region Dispenser Search - Step 1
    fun dispenserSearch()
    {
        log("[dispenserSearch]")

        if (!isAdded) {
            return
        }

        // Resetting the counter here means a restart never inherits earlier failed attempts.
        step = Step.SEARCHING_DISPENSER
        dispenserScanAttempt = 0

        requireView().findViewById<TextView>(R.id.setup_text).text = ""
        requireView().findViewById<LinearLayout>(R.id.dispenserSearchLayout).gone(false)
        requireView().findViewById<DotLoadingView>(R.id.dotLoadingViewSearch).startAnimation()
        requireView().findViewById<Button>(R.id.tryAgainButton).gone(true)

        // The receiver is registered before the scan starts, so the scan's results reach the
        // callback. It is unregistered in dispenserFound, askForWifi, onBackPress and onDestroy.
        WifiHelper.registerReceiverForWifiScanResults(onReceivedWifiScanResultDispenser())
        MainActivity.startWifiScanning()
    }

    /**
     * May hold the SSID with surrounding double quotes; the code strips them with replace wherever
     * it compares or shows the value.
     */
    var currentSSID: String? = null


    /**
     * Handles each batch of scan results. A null batch counts as not found right away, with no
     * retry.
     */
    private fun onReceivedWifiScanResultDispenser() = object : Callback<List<ScanResult>> {
        override fun onComplete(value: List<ScanResult>?) {
            if (value == null) {
                dispenserFound(false)
                return
            }

            currentSSID = getCurrentSSIDOrNull()
            log("[startAutoConnect] currentSSID: $currentSSID")

            // While connected to a named network that differs from the stored home wifi, the
            // matching scan entry (quotes stripped for the comparison with scan SSIDs) becomes the
            // new home wifi.
            currentSSID?.let {
                // Take the currently connected network from the scan results as the home wifi
                if (it.isNotEmpty() && wifiScanResult?.getSSIDBase64Decoded() != it) {
                    wifiScanResult = Wifi.from(value.find { wifiResult -> wifiResult.SSID == it.replace("\"", "") })
                    log("[startAutoConnect] wifiScanResult: ${wifiScanResult?.getSSIDBase64Decoded()}")
                }
            }

            // Check if we can find potential dispensers
            val scanResult = value.find { it -> isValidDispenserSSID(it.SSID) }

            // Retry path: with a limit of 3, batches 1 and 2 without a dispenser each schedule
            // another scan after DISPENSER_SCAN_INTERVAL_MS, and batch 3 reports not found. The
            // receiver stays registered between retries, so the next batch returns here.
            if (scanResult == null) {
                dispenserScanAttempt++

                log("[onReceivedWifiScanResultDispenser] No dispenser found, attempt $dispenserScanAttempt/${MAX_DISPENSER_SCAN_COUNT}")

                if (dispenserScanAttempt == MAX_DISPENSER_SCAN_COUNT) {
                    log("[onReceivedWifiScanResultDispenser] No dispenser found, max tries reached.")
                    dispenserFound(false)
                } else {
                    log("[onReceivedWifiScanResultDispenser] No dispenser found, trying again in $DISPENSER_SCAN_INTERVAL_MS ms")
                    // A plain Handler() posts on the looper of the thread running this callback.
                    val handler = Handler()
                    handler.postDelayed({
                        MainActivity.startWifiScanning()
                    }, DISPENSER_SCAN_INTERVAL_MS)
                }
                return
            }

            log("[onReceivedWifiScanResultDispenser] scanResult.SSID: ${scanResult.SSID}")
            // dispenserFound runs before the field is set; both happen in this same callback, so
            // the field is filled before the user can press auto-connect.
            dispenserFound(found = true, dispenserSSID = scanResult.SSID)
            dispenserScanResult = scanResult
        }
    }


    /**
     * Shows either the try-again state or the select-dispenser panel; the receiver is unregistered
     * first, so no more scan batches arrive either way.
     */
    fun dispenserFound(found: Boolean, dispenserSSID: String? = null)
    {
        if (!isAdded) {
            return
        }

        log("[dispenserFound] found: $found")

        WifiHelper.unregisterReceiverForWifiScanResults()

        if (!found) {
            log("[dispenserFound] not found")
            // Staying on SEARCHING_DISPENSER keeps back returning false from this page.
            step = Step.SEARCHING_DISPENSER

            requireView().findViewById<TextView>(R.id.setup_text)?.text = asString(R.string.no_dispenser_found)
            requireView().findViewById<LinearLayout>(R.id.dispenserSearchLayout).gone(true)
            requireView().findViewById<DotLoadingView>(R.id.dotLoadingViewSearch)?.stopAnimation()
            requireView().findViewById<Button>(R.id.tryAgainButton).gone(false)
        } else {
            log("[dispenserFound] found")
            step = Step.SELECT_DISPENSER

            requireView().findViewById<TextView>(R.id.setup_text)?.text = ""
            requireView().findViewById<TextView>(R.id.setupDispenserName)?.boldText()
            requireView().findViewById<TextView>(R.id.setupDispenserName)?.text = dispenserSSID
            requireView().findViewById<LinearLayout>(R.id.dispenserSearch).gone(true)
            requireView().findViewById<LinearLayout>(R.id.selectDispenser).gone(false)
            // The %@ placeholder in the view's own text becomes the bold home SSID, for example a
            // current SSID of "Home" in quotes gives <b>Home</b>, or "your home" when none is
            // known. Because the text is read back from the view, a later call finds no %@ and
            // keeps the first name.
            requireView().findViewById<TextView>(R.id.connectDiffuserText)?.let {
                val text = requireView().findViewById<TextView>(R.id.connectDiffuserText).text.toString()
                val ssid = if (currentSSID == null) "your home" else "<b>" + currentSSID?.replace("\"", "") + "</b>"
                it.text = (text.replace("%@", ssid)).fromHtml()
            }
        }
    }

    // endregion

    // region Setup Choices - Step 2
    private fun manualSetup()
    {
        log("[manualSetup]")
        // Leaves this flow for the setup wizard; the two flags are passed through as they stand.
        FragmentExtensions.addToBackStackByFading(SetupWizard.start(false, false))
    }

    fun onPasswordVisibilityIconPressed()
    {
        // When passwordHidden is true, this press shows plain text, and then the flag is flipped.
        val method = if (passwordHidden) HideReturnsTransformationMethod.getInstance() else PasswordTransformationMethod.getInstance()
        requireView().findViewById<EditText>(R.id.passwordConfirmation).transformationMethod = method
        requireView().findViewById<EditText>(R.id.password).transformationMethod = method
        // Changing the transformation method is followed by placing each cursor at the length of
        // its trimmed text.
        requireView().findViewById<EditText>(R.id.password).setSelection(requireView().findViewById<EditText>(R.id.password).text.toString().trim().length)
        requireView().findViewById<EditText>(R.id.passwordConfirmation).setSelection(requireView().findViewById<EditText>(R.id.passwordConfirmation).text.toString().trim().length)
        passwordHidden = !passwordHidden
        // After the flip, the icon fades to 0.3 alpha when the text is masked and to full alpha
        // when it is shown, over 0.25.
        val curveInterpolation = if (passwordHidden) Interpolations.SineEaseOut else Interpolations.SineEaseIn
        Actions.play(Actions.alpha(if (passwordHidden) 0.3f else 1f, 0.25f, curveInterpolation), requireView().findViewById<ImageView>(R.id.passwordVisibilityIcon))
    }

    /**
     * Stores the found dispenser network and its SSID as the current dispenser name, asks for an
     * open connection to it, and then moves to the password panel or the wifi list.
     */
    fun startAutoConnect()
    {
        log("[startAutoConnect]")

        LocalUser.selectDispenserWifi(dispenserScanResult!!)

        val s = dispenserScanResult!!.SSID
        LocalUser.currentDispenserName = s

        log("[startAutoConnect] connecting to dispenser wifi")

        // Connect to the dispenser wifi, without any password
        WifiHelper.requestWIFIConnection(dispenserScanResult!!.SSID, "")

        // A known home wifi skips the list; without one the user has to pick a network.
        if (wifiScanResult != null && wifiScanResult?.getSSIDBase64Decoded()!!.isNotEmpty())
            provideWifiPassword()
        else
            askForWifi()

    }

    /**
     * Shows the password panel for wifiScanResult and stores that network in LocalUser, where
     * passwordContinue and sendCommand read it back.
     */
    fun provideWifiPassword()
    {
        log("[provideWifiPassword]")

        step = Step.WIFI_PASSWORD

        requireView().findViewById<TextView>(R.id.setup_text).text = ""

        // The list is no longer visible from here, so its helper is finished.
        oneStepSetupWifiListHelper.finish()

        // FLAG_SECURE blocks screenshots while a password can be typed; it is cleared only in
        // passwordContinue when the two entries match.
        activity?.window?.setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE)

        LocalUser.selectWifi(wifiScanResult!!)

        log("[provideWifiPassword] ssid: " + wifiScanResult!!.getSSIDBase64Decoded())
        val text2 = requireView().findViewById<TextView>(R.id.providePasswordText)
        // The %@ in the body string becomes the bold decoded SSID, and the result is parsed as
        // HTML.
        text2.text = asString(R.string.screen006_body).replace("%@", "<b>" + wifiScanResult!!.getSSIDBase64Decoded() + "</b>").fromHtml()

        requireView().findViewById<LinearLayout>(R.id.selectDispenser).gone(true)
        requireView().findViewById<View>(R.id.wifiList).gone(true)
        requireView().findViewById<ScrollView>(R.id.dispenserWifiPassword).gone(false)
    }

    /**
     * Checks that both entries match, stores the password for the selected SSID, clears the
     * dispenser name and group, and starts the setup.
     */
    fun passwordContinue()
    {
        log("[passwordContinue]")
        DeviceExtensions.hideKeyboard()

        // Both entries are compared, and the password is stored, exactly as typed. Two empty
        // fields count as a match.
        val text = requireView().findViewById<EditText>(R.id.password).text.toString()
        val textConfirmation = requireView().findViewById<EditText>(R.id.passwordConfirmation).text.toString()

        if (text != textConfirmation) {
            requireView().findViewById<TextView>(R.id.passwordError).show(true)
            return
        }

        requireView().findViewById<TextView>(R.id.passwordError).show(false)

        // We can allow some screen shots now
        activity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_SECURE)

        // Save wifi password
        val ssid = LocalUser.getSelectedWifi()!!.getSSIDBase64Decoded()
        // The password is keyed by the decoded SSID; sendCommands and onSetupOkReceived load it
        // back with the same key.
        LocalUser.storeWifiPassword(ssid, text)

        // The country defaults are only logged; the name and group actually stored are empty
        // strings.
        log("[passwordContinue] default dispenser name: ${CountryConfiguration.get(CountryConfiguration.Field.DISPENSER_NAMES)?.stringValue?.asCsv()?.first()}")
        log("[passwordContinue] default dispenser group: ${CountryConfiguration.get(CountryConfiguration.Field.GROUP_NAMES)?.stringValue?.asCsv()?.last()}")
        LocalUser.selectDispenserName("")
        LocalUser.selectDispenserGroupName("")

        startSetup()
    }

    /**
     * Shows the wifi list in place of the other panels and stops the dispenser scan receiver.
     */
    private fun askForWifi()
    {
        log("[askForWifi]")
        step = Step.WIFI_LIST

        requireView().findViewById<TextView>(R.id.setup_text)?.text = "Please select your home wifi"

        requireView().findViewById<LinearLayout>(R.id.selectDispenser).gone(true)
        requireView().findViewById<ScrollView>(R.id.dispenserWifiPassword).gone(true)
        requireView().findViewById<View>(R.id.wifiList).gone(false)

        WifiHelper.unregisterReceiverForWifiScanResults()

        val context: Context? = context
        val recycler: RecyclerView = requireView().findViewById(R.id.list)

        // The list is built immediately and built again after 1000 ms; the delayed pass checks
        // isAdded and view first, since the page may be gone by then.
        oneStepSetupWifiListHelper.setupWifiList(context, recycler, createOnItemClickListener())

        Handler().postDelayed(
                {
                    if (isAdded && view != null) {
                        oneStepSetupWifiListHelper.setupWifiList(
                                getContext(),
                                requireView().findViewById(R.id.list),
                                createOnItemClickListener()
                        )
                    }
                },
                1000
        )
    }

    // endregion

    private fun createOnItemClickListener() = object : OnItemClickListener<Any> {
        // Only Wifi rows react; any other item type is ignored.
        override fun onItemClick(item: Any, rowView: View, position: Int)
        {
            if (item is Wifi) {
                // Reject SSIDs that reach the configured octet limit
                val wssid = item.wssid
                val wssidOctets = Extensions.getUTF8ByteLength(wssid)
                // The limit is exclusive and counts UTF-8 bytes: with a limit of 33, a 32-byte
                // SSID passes and a 33-byte one is rejected, and a character such as é counts as
                // two bytes.
                if (wssidOctets >= ContextHelper.getContext()!!.resources.getInteger(R.integer.max_wifi_ssid_octets)) {
                    SnackbarExtensions.showDangerSnack("Your Wifi SSID is too long. (" + wssidOctets + "bytes)")
                    return
                }

                // The tapped network replaces any home wifi chosen during the scan.
                wifiScanResult = item
                log("[OnItemClickListener] ssid: ${wifiScanResult?.wssid}")
                provideWifiPassword()
            }
        }
    }

    // region Setup - Step 4
    fun startSetup()
    {
        log("[startSetup]")

        // The info listener is registered before the info command is sent, so its reply is not
        // missed; the setup command follows asynchronously from sendCommand.
        step = Step.SETUP_IN_PROGRESS

        requireView().findViewById<TextView>(R.id.setup_text).text = "Setting up the dispenser..."
        requireView().findViewById<DotLoadingView>(R.id.dotLoadingView).startAnimation()

        requireView().findViewById<ScrollView>(R.id.dispenserWifiPassword).gone(true)
        requireView().findViewById<LinearLayout>(R.id.setupInProgress).gone(false)

        DispenserSocketClient.setOnInfoResponseListener(createOnInfoResponseListener())
        DispenserSocketClient.send(InfoCmd())

        sendCommand()
    }

    /**
     * Saves the info reply both on this fragment and on the listener's dispenser; info!! throws
     * when the reply has no info.
     */
    fun createOnInfoResponseListener() = object : Callback<InfoResponse> {
        override fun onComplete(it: InfoResponse) {
            log("[createOnInfoResponseListener] infoResponse: $it")
            // info!! throws when the response carries no info.
            log("[createOnInfoResponseListener] infoResponse fwversion: ${it.info!!.firmwareVersion}")
            info = it.info
            val dispenser: Dispenser? = oneStepSetupListener!!.getDispenser()
            dispenser?.info = it.info!!
        }
    }

    /**
     * Sends the setup for the wifi stored by provideWifiPassword; getSelectedWifi()!! throws if no
     * wifi was stored.
     */
    private fun sendCommand(reset: Boolean = false)
    {
        sendCommands(selectedWifi = LocalUser.getSelectedWifi()!!, reset = reset)
    }

    private fun sendCommands(selectedWifi: Wifi, reset: Boolean = false)
    {
        log("[sendCommands] selectedWifi: $selectedWifi")
        // The timezone abbreviation is looked up on the io scheduler, and the command is built and
        // sent on the main thread. On error the error is logged and the password step is shown
        // again.
        Observable.fromCallable { TimezoneDatabase.defaultTimezone().abbreviation }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        {
                            log("[sendCommands] create setup command")
                            // wcip and wsec are dereferenced with !!. RxJava 1's subscribe wraps
                            // the subscriber, so an exception thrown here goes to the error
                            // handler below, which shows the password panel again.
                            setupCommand = Dispenser.createSetupCommand(
                                    LocalUser.selectedDispenserName,
                                    LocalUser.selectedDispenserGroupName,
                                    selectedWifi.wcip!!,
                                    selectedWifi.wsec!!,
                                    selectedWifi.getSSIDBase64Decoded(),
                                    LocalUser.loadWifiPasswordBySSID(selectedWifi.getSSIDBase64Decoded()),
                                    it
                            )

                            log("[sendCommands] setupCommand: $setupCommand")
                            log("[sendCommands] register setup listener")

                            // The response listener is registered before the send and holds this
                            // exact command, so onSetupOkReceived uses the same ocn and uuid that
                            // were sent.
                            DispenserSocketClient.setOnSetupResponseListener(createOnSetupResponseListener(setupCommand!!))

                            log("[sendCommands] send command, reset: $reset")

                            // With reset, the socket client is restarted before the command goes
                            // out.
                            if (reset) {
                                DispenserSocketClient.restart()
                            }
                            DispenserSocketClient.send(setupCommand!!)
                        },
                        {
                            it.printStackTrace()
                            log("[sendCommands] onError, $Unit")
                            // The handler may run after the page is gone, so the panels are only
                            // touched while a view exists.
                            if (isAdded && view != null) {
                                requireView().findViewById<DotLoadingView>(R.id.dotLoadingView)?.stopAnimation()
                                requireView().findViewById<LinearLayout>(R.id.setupInProgress).gone(true)
                                provideWifiPassword()
                            }
                        }
                )
    }

    /**
     * Builds the handler for the setup reply. Any reply first triggers a vibration; anything other
     * than res equal to "ok", including a missing setup, shows the failure popup, whose submit
     * button goes back.
     */
    private fun createOnSetupResponseListener(setupCommand: SetupCmd): Callback<SetupResponse>
    {
        return object : Callback<SetupResponse> {
            override fun onComplete(setup: SetupResponse)
            {
                ViewHelper.vibrateOnPressed()
                log("[onSetupResponse] $setup")
                if ("ok" != setup.setup?.res) {
                    log("[onSetupResponse] Setup was no 'ok'.")
                    DispenserSetupFailedPopup()
                            .setOnSubmitPressedListener(
                                    object : Callback<PopupMessageDialogFragment> {
                                        override fun onComplete(it: PopupMessageDialogFragment) {
                                            onBackPressed()
                                        }
                                    }
                            ).show()
                    return
                }

                log("[onSetupResponse] ${setup.setup?.res}")
                onSetupOkReceived(setupCommand)
            }
        }
    }

    /**
     * Copies the sent ocn and uuid and the received info onto the listener's dispenser, then
     * stores it and marks that a dispenser was added. It forgets the selected wifi, asks for a
     * connection to the home SSID with its stored password, and reports the setup complete. Both
     * listeners and info are dereferenced with !!.
     */
    internal fun onSetupOkReceived(setupCommand: SetupCmd)
    {
        log("[onSetupOkReceived]")
        oneStepSetupListener!!.getDispenser()?.ownerChannel = setupCommand.setup.ocn
        oneStepSetupListener!!.getDispenser()?.info = info!!
        oneStepSetupListener!!.getDispenser()?.uuid = setupCommand.setup.uuid
        LocalUser.hasAddedDispenser(true)
        LocalUser.storeDispenser(oneStepSetupListener!!.getDispenser())
        WifiHelper.forgetSelectedWifi()
        WifiHelper.requestWIFIConnection(LocalUser.getSelectedWifi()?.getSSIDBase64Decoded(), LocalUser.loadWifiPasswordBySSID(LocalUser.getSelectedWifi()?.getSSIDBase64Decoded()))
        dispenserConnected()
        oneStepSetupScheduleListener!!.completeDispenserSetup()
    }

    /**
     * Stops the loading dots and then clicks the done button in code, so the page moves on through
     * the same gotoDispenserExtraConfiguration path as a user tap.
     */
    private fun dispenserConnected()
    {
        log("[dispenserConnected]")
        requireView().findViewById<DotLoadingView>(R.id.dotLoadingView)?.stopAnimation()
        requireView().findViewById<DotLoadingView>(R.id.dotLoadingView).gone(true)
        requireView().findViewById<Button>(R.id.setupDoneButton).performClick()
    }

    private fun gotoDispenserExtraConfiguration()
    {
        log("[gotoDispenserExtraConfiguration]")
        oneStepSetupListener?.gotoNextPage()
    }
    // endregion

    enum class Step
    {
        // Listed in the order the flow reaches them; onBackPress maps each value to a back action.
        SEARCHING_DISPENSER,
        SELECT_DISPENSER,
        WIFI_LIST,
        WIFI_PASSWORD,
        SETUP_IN_PROGRESS
    }

    /**
     * Set through setScheduleListener, which returns this so it can be chained; onSetupOkReceived
     * dereferences it with !!.
     */
    var oneStepSetupScheduleListener: OneStepSetupViewPagerFragment.OneStepSetupScheduleListener? = null

    fun setScheduleListener(oneStepSetupScheduleListener: OneStepSetupViewPagerFragment.OneStepSetupScheduleListener): OneStepSetupFragment
    {
        this.oneStepSetupScheduleListener = oneStepSetupScheduleListener
        return this
    }

    override fun onDestroy()
    {
        super.onDestroy()

        // Removes the scan receiver in case the page is destroyed during a search.
        WifiHelper.unregisterReceiverForWifiScanResults()
    }

    override fun onResume()
    {
        super.onResume()
    }

    /**
     * Returns false only on the search and select steps. From the list it goes back to the
     * password panel through startAutoConnect when a home wifi is known, otherwise it restarts the
     * search. The password step restarts the search, and back is consumed while the setup is in
     * progress.
     */
    override fun onBackPress(): Boolean
    {
        log("[onBackPress] step: $step")

        when (step) {
            Step.SEARCHING_DISPENSER, Step.SELECT_DISPENSER -> return false
            Step.WIFI_LIST          -> {
                WifiHelper.unregisterReceiverForWifiScanResults()
                if (wifiScanResult != null && wifiScanResult?.getSSIDBase64Decoded()!!.isNotEmpty()) {
                    startAutoConnect()
                } else {
                    onPageLanded()
                }
            }
            Step.WIFI_PASSWORD      -> {
                WifiHelper.unregisterReceiverForWifiScanResults()
                onPageLanded()
            }
            Step.SETUP_IN_PROGRESS  -> return true
        }
        return true
    }
}
