/*
 * Drives one dispenser page inside a pager. Each onUpdate call stores a Dispenser model and
 * redraws the page from it: the mode buttons, LED, wifi icon, background gradient, status text,
 * error icon, bottle level and night shift icon. It then runs checks that may publish setup, smart
 * schedules or a firmware update. Taps on the three mode buttons, the tap area and the night shift
 * icon publish changes and show loading dots, which the next onUpdate or a 15 second timer clears.
 * onViewCreated must run first, because it builds the switch helpers, the button list and the
 * animators list that later calls use.
 */
package me.sysanor.insecticide.ui.dispenser

import android.animation.Animator
import android.os.Bundle
import android.os.Handler
import android.support.annotation.ColorRes
import android.support.annotation.StringRes
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import butterknife.OnClick

import com.common.android.utils.extensions.random
import com.dalrono.android_animations_actions.actions.Actions
import com.dalrono.android_animations_actions.actions.Interpolations
import com.solnelix.homemat.R

import java.util.concurrent.TimeUnit

import kotlin.jvm.internal.Ref
import kotlin.properties.Delegates

import me.sysanor.insecticide.AppCountry
import me.sysanor.insecticide.animation.AnimationHelper
import me.sysanor.insecticide.countryConfiguration.CountryConfiguration
import me.sysanor.insecticide.customViews.FluidView
import me.sysanor.insecticide.customViews.SquareRelativeLayout
import me.sysanor.insecticide.customViews.switchView.SwitchViewHelper
import me.sysanor.insecticide.dispenser.Dispenser
import me.sysanor.insecticide.dispenser.DispenserHeaterStatus
import me.sysanor.insecticide.dispenser.DispenserMode
import me.sysanor.insecticide.dispenser.commands.SetupCmd
import me.sysanor.insecticide.firmwareConfig.FirmwareUpdateManager
import me.sysanor.insecticide.messaging.MessagingAlerts
import me.sysanor.insecticide.misc.BackgroundGradientProperty
import me.sysanor.insecticide.misc.Extensions
import me.sysanor.insecticide.misc.addOnGlobalLayoutListenerOnce
import me.sysanor.insecticide.misc.addToTabBackStackBySlidingHorizontally
import me.sysanor.insecticide.misc.asString
import me.sysanor.insecticide.misc.boldText
import me.sysanor.insecticide.misc.fadeScaleIn
import me.sysanor.insecticide.misc.gone
import me.sysanor.insecticide.misc.log
import me.sysanor.insecticide.misc.random
import me.sysanor.insecticide.misc.setImageResourceAnim
import me.sysanor.insecticide.misc.setTextColorRes
import me.sysanor.insecticide.misc.show
import me.sysanor.insecticide.misc.versionNameFromFirmwareFileName
import me.sysanor.insecticide.misc.vibrate
import me.sysanor.insecticide.models.Info
import me.sysanor.insecticide.models.Mode
import me.sysanor.insecticide.models.Schedule
import me.sysanor.insecticide.models.ScheduleExtentions
import me.sysanor.insecticide.models.Setup
import me.sysanor.insecticide.models.tracking.TrackingMessageEventHelper
import me.sysanor.insecticide.nightShift.NightShift
import me.sysanor.insecticide.storage.LocalUser
import me.sysanor.insecticide.ui.BaseFragment
import me.sysanor.insecticide.ui.popups.BoostModeActivatedPopup
import me.sysanor.insecticide.ui.popups.BottleHasBeenChangedConfirmationPopup
import me.sysanor.insecticide.ui.popups.DispenserEnableSmartSchedulePopup
import me.sysanor.insecticide.ui.v2.messagingHistory.NightShiftSettingsFragment

import net.vallavan.android.deviceinfo.library.misc.Callback

import rx.Observable
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers

/**
 * The default background is picked at random from six gradients, and setBackground replaces it on
 * the first update. The class also serves as a page for the pager adapter and as a coverflow page,
 * which calls setControlsAlpha.
 */
class DispenserFragment(override val layout: Int = R.layout.fragment_dispenser,
                        override var background: BackgroundGradientProperty = arrayListOf(BackgroundGradientProperty.SAVE, BackgroundGradientProperty.NORMAL, BackgroundGradientProperty.OFF, BackgroundGradientProperty.SMART, BackgroundGradientProperty.ERROR, BackgroundGradientProperty.TABS).random(),
                        var animators: MutableList<Animator>? = null,
                        override var viewPagerPresenterAdapter: ViewPagerPresenterAdapter<Dispenser>? = null) : BaseFragment(),
        Updatable<Dispenser>,
        BackgroundGradientPropertyProvider,
        ViewPagerPresenterAdapter.ViewPagerPresenter<Dispenser>,
        DispenserListFragment.CoverflowFragment {

    /**
     * While no update has set the field, the getter asks the adapter for the model bound to this
     * page. Once onUpdate assigns the field, the stored value is used.
     */
    var dispenser: Dispenser? = null
        get() = field ?: viewPagerPresenterAdapter?.model(this)

    /**
     * Wraps timer10hButton and stands for DispenserMode.TIMER_1. Being lateinit, it throws if read
     * before onViewCreated assigns it.
     */
    lateinit var timer1SwitchView: SwitchViewHelper
    /**
     * Wraps timer15hButton and stands for DispenserMode.TIMER_2.
     */
    lateinit var timer2SwitchView: SwitchViewHelper
    lateinit var smartSwitchView: SwitchViewHelper

    /**
     * Caps how often checkSmartSchedules replaces duplicate smart schedules. Replacement only
     * happens while the count is below 2, so at most twice per created view.
     */
    var publishSmartScheduleCount = 0

    /**
     * These hold the looping scale animations of the three loading dots. They are kept so that
     * playLoadingAnimation can cancel the previous run before starting or stopping.
     */
    var sequence: Animator? = null
    var sequence1: Animator? = null
    var sequence2: Animator? = null

    /**
     * Left empty, so this page changes nothing when the status bar hook is called.
     */
    override fun colorizeStatusBar() {
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        log("[onViewCreated] $dispenser")

        // Resetting the count here lets the duplicate schedule cleanup run twice again for this
        // new view.
        publishSmartScheduleCount = 0

        timer1SwitchView = SwitchViewHelper(getView().findViewById(R.id.timer10hButton))
        timer2SwitchView = SwitchViewHelper(getView().findViewById(R.id.timer15hButton))
        smartSwitchView = SwitchViewHelper(getView().findViewById(R.id.smartButton))

        // This needs the switch helpers above, since it writes their labels.
        setupTimerButtonsText()

        // The order fixes the positions used by selectHeaterButton: 0 is smart, 1 is the first
        // timer, 2 is the second timer.
        heaterStatusButtons = arrayListOf(smartSwitchView, timer1SwitchView, timer2SwitchView)

        // This must run before onUpdate below. It creates the animators list that
        // playPulseAnimation dereferences with !!, and it wires the button handlers.
        addAllListeners()

        dispenser?.let {
            onUpdate(it)
            // The RSSI label is made visible and filled only in debug builds.
            if (Extensions.isDebug()) {
                getView().findViewById<TextView>(R.id.rssi).gone(false)
                getView().findViewById<TextView>(R.id.rssi).text = "rssi: " + it.info.rssi
            }
        }

        getView().findViewById<SquareRelativeLayout>(R.id.dispenserBackground).addOnGlobalLayoutListenerOnce(ViewTreeObserver.OnGlobalLayoutListener { })

        // The dispenser view is revealed after SHOW_DISPENSERS_DELAY, unless the page's view is
        // gone by then (the setup's end replaces the tabs).
        Handler().postDelayed({
            view?.findViewById<RelativeLayout>(R.id.dispenserView)?.show()
        }, DispenserListFragment.SHOW_DISPENSERS_DELAY)
    }

    /**
     * Each label is the country configuration value followed by the hours symbol. If the field is
     * missing, orEmpty leaves only the symbol.
     */
    private fun setupTimerButtonsText() {
        log("[setupTimerButtonsText]")

        getView().findViewById<TextView>(R.id.smartModeHeader).boldText()
        getView().findViewById<TextView>(R.id.timerHeader).boldText()

        timer1SwitchView.setText(CountryConfiguration.get(CountryConfiguration.Field.HEATER_VALUE_1)?.stringValue.orEmpty() + Dispenser.getHOURS_SYMBOL())

        timer2SwitchView.setText(CountryConfiguration.get(CountryConfiguration.Field.HEATER_VALUE_2)?.stringValue.orEmpty() + Dispenser.getHOURS_SYMBOL())
    }

    /**
     * Forwards the intensity to the fluid view. The ?. call does nothing if the fluid view is not
     * found.
     */
    fun shake(intensity: Float) {
        getView().findViewById<FluidView>(R.id.fluid)?.onShake(intensity)
    }

    /**
     * Returns at once when the fragment is not attached, because every later step reads views or
     * resources. Hiding the loading indicators first ends the waiting state started by a tap or a
     * mode button. The check steps at the end can publish commands to the dispenser, so an update
     * may send messages as well as redraw.
     */
    override fun onUpdate(t: Dispenser) {
        if (!isAdded) return

        dispenser = t

        log("[onUpdate] dispenser: $t")

        showLoadingIndicators(false)

        log("[onUpdate] 0")

        // Saves the reported group name in local storage under the dispenser's uuid.
        LocalUser.dispenserGroupName(t.uuid, t.info.groupName)

        log("[onUpdate] 1")
        setModeButtons()
        log("[onUpdate] 2")

        setLeds()
        getView().findViewById<ImageView>(R.id.wifiIcon).setImageResource(t.rssiWifiIcon)
        log("[onUpdate] 3")

        setBackground()
        log("[onUpdate] 4")
        setStatusText()
        log("[onUpdate] 5")
        showErrorIcon()
        log("[onUpdate] 6")
        setBottleFillStatus()
        log("[onUpdate] 7")
        setNightShiftIcon()
        log("[onUpdate] 8")
        showBoostDialog()
        log("[onUpdate] 9")
        checkUpdateSetup()
        log("[onUpdate] 10")
        checkEmptyBottleReminder()
        log("[onUpdate] 11")
        checkSmartSchedules()
        log("[onUpdate] 12")
        checkFirmwareUpdate()

        log("[onUpdate] DONE")

    }

    /**
     * Demo dispensers are skipped. The host activity is cast to FirmwareUpdateManager, so it must
     * implement that interface or the cast throws. If the firmware list is not ready, the method
     * requests it and the check repeats on a later update. Once the list is ready, it compares
     * versions and calls requestUpdate for the uuid whether or not a newer version was found. The
     * updateRequested guard is checked before all of this.
     */
    private fun checkFirmwareUpdate() {
        log("[checkFirmwareUpdate] isDemo: ${dispenser?.isDemoMode}")

        if (dispenser?.isDemoMode == true) return

        val firmwareUpdateManager = activity as FirmwareUpdateManager
        log("[checkFirmwareUpdate] fwUpdateManager: $firmwareUpdateManager")

        dispenser?.let {
            log("[checkFirmwareUpdate] requestedUpdate: ${firmwareUpdateManager.updateRequested(it.uuid!!)}")

            if (isAdded
                    && !firmwareUpdateManager.updateRequested(it.uuid!!)) {

                log("[checkFirmwareUpdate] isFirsmwareListReady: ${firmwareUpdateManager.isFirsmwareListReady()}")

                if (firmwareUpdateManager.isFirsmwareListReady()) {

                    log("[checkFirmwareUpdate] getLatestFirmware: ${firmwareUpdateManager.latestFirmware!!.versionNameFromFirmwareFileName()}, currentFirmware: ${it.getFirmwareVersionName()}")

                    // Compares the latest firmware file's version name with the dispenser's
                    // version name. For example, 1.3 against 1.2 compares above 0, so an update is
                    // scheduled.
                    if (Extensions.versionCompare(firmwareUpdateManager.latestFirmware!!.versionNameFromFirmwareFileName(), it.getFirmwareVersionName()) > 0) {
                        log("[checkFirmwareUpdate] fw update requested!!")
                        // The 2 second delayed start checks isAdded again, because the page may be
                        // detached by then.
                        Handler().postDelayed({
                            if (isAdded) firmwareUpdateManager.startFirmwareUpdate(it)
                        }, 2000L)
                    }

                    firmwareUpdateManager.requestUpdate(it.uuid!!)
                } else {
                    firmwareUpdateManager.getFirmwareList()
                }
            }
        }
    }

    /**
     * Republishes the setup in two cases: the reported protocol version differs from the one
     * stored for this uuid, or the app version stored with the last setup message is older than
     * 2.1.7. A null protocol version counts as Info.DEFAULT_PROTOCOL_VERSION. After publishing,
     * both values are stored, so the next update with the same data returns early. Example: stored
     * protocol 3 and reported 4 are not equal, so the setup is published and 4 is saved.
     */
    private fun checkUpdateSetup() {
        dispenser?.let {
            log("[checkUpdateSetup] it.info.protocolVersion: ${it.info.protocolVersion}")

            log("[checkUpdateSetup] LocalUser.dispenserFwProtocolVersion: ${LocalUser.dispenserFwProtocolVersion(it.uuid!!)}")
            log("[checkUpdateSetup] Should update because of ProtocolVersion: ${(it.info.protocolVersion ?: Info.DEFAULT_PROTOCOL_VERSION).toInt() > LocalUser.dispenserFwProtocolVersion(it.uuid!!).toInt()}")

            log("[checkUpdateSetup] BuildConfig.CANONICAL_VERSION_NAME: 2.1.7")

            log("[checkUpdateSetup] LocalUser.dispenserMapSetupMsgWithAppVersion: ${LocalUser.dispenserMapSetupMsgWithAppVersion(it.uuid!!)}")
            log("[checkUpdateSetup] Should update because of AppVersion: ${Extensions.versionCompare("2.1.7", LocalUser.dispenserMapSetupMsgWithAppVersion(it.uuid!!)) > 0}")

            // The early return needs both conditions: equal protocol versions, and a stored app
            // version of at least 2.1.7 (versionCompare not above 0).
            if ((it.info.protocolVersion ?: Info.DEFAULT_PROTOCOL_VERSION).toInt() == LocalUser.dispenserFwProtocolVersion(it.uuid!!).toInt() &&
                    Extensions.versionCompare("2.1.7", LocalUser.dispenserMapSetupMsgWithAppVersion(it.uuid!!)) <= 0) return

            it.publishUpdatedSetup()

            LocalUser.dispenserFwProtocolVersion(it.uuid!!, it.info.protocolVersion)
            LocalUser.dispenserMapSetupMsgWithAppVersion(it.uuid!!, "2.1.7")
        }
    }

    /**
     * Moves the dispenser's schedule list toward a single smart schedule. With none, it adds one
     * default schedule completed for the firmware version and publishes. With more than one, it
     * removes every smart schedule, adds one fresh default and publishes, but only while
     * publishSmartScheduleCount is below 2. With exactly one, nothing happens. The schedule list
     * is changed locally before publishing.
     */
    private fun checkSmartSchedules() {
        log("[checkSmartSchedules]")

        dispenser?.let { dispenser ->
            log("[checkSmartSchedules] size: ${dispenser.smartSchedules().size}")

            if (dispenser.smartSchedules().isEmpty()) {

                Schedule.defaultSchedule(dispenser.firmwareVersion).also {
                    log("[checkSmartSchedules] Publishing schedule, schedule: $it")
                    ScheduleExtentions.completeSmartScheduleSetup(it, dispenser.firmwareVersion)
                    dispenser.info.schedule.add(it)
                }

                dispenser.publishSmartSchedules(false)

            } else if(dispenser.smartSchedules().size > 1) {

                log("[checkSmartSchedules] delete publishSmartScheduleCount: $publishSmartScheduleCount")

                if( publishSmartScheduleCount < 2 ) {
                    log("[checkSmartSchedules] delete before: ${dispenser.smartSchedules().size}")
                    dispenser.info.schedule.removeAll {  it.isSmart }
                    log("[checkSmartSchedules] delete after: ${dispenser.smartSchedules().size}")

                    Schedule.defaultSchedule(dispenser.firmwareVersion).also {
                        ScheduleExtentions.completeSmartScheduleSetup(it, dispenser.firmwareVersion)
                        dispenser.info.schedule.add(it)
                    }

                    log("[checkSmartSchedules] delete after default sch: ${dispenser.smartSchedules().size}")

                    // The count only rises when a replacement is published, so a dispenser that
                    // keeps reporting duplicates is rewritten at most twice for this view.
                    publishSmartScheduleCount += 1
                    dispenser.publishSmartSchedules(false)
                }

            }
        }
    }

    /**
     * Any other mode, including null when there is no dispenser, deselects all three buttons.
     */
    private fun setModeButtons() {
        when (dispenser?.mode()) {
            DispenserMode.TIMER_1 -> selectTimer10hHeaterButton()
            DispenserMode.TIMER_2 -> selectTimer15hHeaterButton()
            DispenserMode.AUTO -> selectSmartHeaterButton()
            else -> deselectHeaterButtons()
        }
    }

    /**
     * Holds the last LED drawable set. It starts at 0, so the first nonzero drawable takes the
     * animated path.
     */
    var latestLedIcon = 0

    /**
     * The LED image is animated, and pulsed if playLedPulse says so, only when the drawable
     * changes. An unchanged drawable is set again without animation, so repeated updates in the
     * same state do not replay the pulse.
     */
    private fun setLeds() {
        log("[setLeds]")

        dispenser?.let { dispenser ->
            log("[setNightShiftIcon] latestIcon: $latestLedIcon, uuid: ${dispenser.uuid}")

            log("[setLeds] heaterStatus: " + dispenser.heaterStatus())
            log("[setLeds] mode: " + dispenser.mode())

            dispenser.dispenserLedImage.also {
                if (latestLedIcon != it) {
                    latestLedIcon = it
                    getView().findViewById<ImageView>(R.id.led).setImageResourceAnim(it)
                    if (dispenser.playLedPulse()) playPulseAnimation()
                }
                else {
                    getView().findViewById<ImageView>(R.id.led).setImageResource(it)
                }
            }
        }
    }

    /**
     * The seen flag is global, not kept per uuid. It is saved before the popup shows, so boost on
     * any dispenser shows the popup only while the flag is unset.
     */
    private fun showBoostDialog() {
        log("[showBoostDialog] showBoostDialog: ${AppCountry.appCountry.showBoostDialog}")

        if (AppCountry.appCountry.showBoostDialog
                && dispenser?.isBoost() == true
                && !LocalUser.hasSeenBoostModeDialog()) {

            LocalUser.hasSeenBoostModeDialog(true)

            BoostModeActivatedPopup().show()
        }
    }

    /**
     * Plays the same role as latestLedIcon, but for the night shift icon.
     */
    var latestIcon = 0
    /**
     * Hides the icon when night shift is unsupported. Otherwise it runs fadeScaleIn on every call
     * and switches the image with animation only when the icon3d for the current nightShiftMode
     * differs from latestIcon. Local toggles set nightShiftMode before calling this, so the icon
     * changes before the dispenser reports back.
     */
    private fun setNightShiftIcon() {

        if (!isAdded) return

        dispenser?.let {
            log("[setNightShiftIcon] FWType.getFirmware().nightShiftEnabled: " + it.nightShiftSupported())

            getView().findViewById<ImageView>(R.id.nightShiftIcon).show(it.nightShiftSupported())
            if (it.nightShiftSupported()) {
                getView().findViewById<ImageView>(R.id.nightShiftIcon).fadeScaleIn()

                log("[setNightShiftIcon] latestIcon: $latestIcon")

                if (latestIcon != NightShift.fromValue(it.info.nightShiftMode).icon3d) {

                    log("[setNightShiftIcon] changing icon")

                    getView().findViewById<ImageView>(R.id.nightShiftIcon)?.setImageResourceAnim(NightShift.fromValue(it.info.nightShiftMode).icon3d)

                    latestIcon = NightShift.fromValue(it.info.nightShiftMode).icon3d
                } else {
                    log("[setNightShiftIcon] not changing icon with animation")

                    getView().findViewById<ImageView>(R.id.nightShiftIcon)?.setImageResource(NightShift.fromValue(it.info.nightShiftMode).icon3d)
                }
            }
        }
    }

    /**
     * Opens the night shift settings for this dispenser, and needs one: item!! throws when there
     * is none. On a selection, it sends enableNightShift and sets the local mode to ON, so the
     * icon updates at once.
     */
    @OnClick(R.id.nightShiftIcon)
    fun onNightShiftIconPressed() {
        log("[onNightShiftIconPressed]")

        val ns = NightShift.fromValue(dispenser?.info?.nightShiftMode)

        log("[onNightShiftIconPressed] current ns: $ns")

        val item = dispenser

        NightShiftSettingsFragment().apply {
            this.nightShiftSettingsListener = object : NightShiftSettingsFragment.NightShiftSettingsListener {
                override fun onNightShiftSelected(startTime: String, endTime: String, ledIntensity: NightShiftSettingsFragment.LedIntensity) {
                    item?.enableNightShift(startTime, endTime, ledIntensity)

                    item?.info?.nightShiftMode = NightShift.ON.value
                    setNightShiftIcon()
                }
            }
            this.dispenser = item!!
        }.also { it.addToTabBackStackBySlidingHorizontally() }
    }

    /**
     * Fades the LED out and back in three times, 0.6 per fade, six fades in all. Each action is
     * added to animators so cancelAnimations can stop it. animators must already exist, which
     * addAllListeners ensures.
     */
    private fun playPulseAnimation() {
        log("[playPulseAnimation]")

        val duration = 0.6f

        val fadeIn = Actions.alpha(1f, duration, Interpolations.SineEaseInOut).also { animators!!.add(it) }
        val fadeOut = Actions.alpha(0f, duration, Interpolations.SineEaseInOut).also { animators!!.add(it) }

        Actions.repeat(3, Actions.sequence(fadeOut, fadeIn)).let { animators!!.add(it) ; Actions.play(it, getView().findViewById<ImageView>(R.id.led)) }
    }

    /**
     * The icon shows when heaterStatus is NONE or mode is NONE. Example: heater LOW and mode
     * TIMER_1 gives gone(true), so the icon is hidden. Heater LOW and mode NONE shows it.
     */
    private fun showErrorIcon() {
        log("[showErrorIcon]")
        log("[showErrorIcon] dispenser?.heaterStatus(): ${dispenser?.heaterStatus()}")
        log("[showErrorIcon] dispenser?.mode(): ${dispenser?.mode()}")

        getView().findViewById<ImageView>(R.id.error).gone(if (dispenser?.heaterStatus() == DispenserHeaterStatus.NONE) false else dispenser?.mode() != DispenserMode.NONE)
    }

    /**
     * The first matching branch wins. AUTO mode gives SMART whatever the heater status is, and
     * heater status is checked before EOL and SETUP mode. Example: mode EOL with heater OFF gives
     * OFF through the heater branch. Mode TIMER_1 with heater NONE falls through to ERROR.
     */
    private fun setBackground() {
        val heaterStatus = dispenser?.heaterStatus()
        val mode = dispenser?.mode()

        background = when {
            mode == DispenserMode.AUTO                      -> BackgroundGradientProperty.SMART
            heaterStatus == DispenserHeaterStatus.LOW       -> BackgroundGradientProperty.SAVE
            heaterStatus == DispenserHeaterStatus.HIGH      -> BackgroundGradientProperty.NORMAL
            heaterStatus == DispenserHeaterStatus.OFF       -> BackgroundGradientProperty.OFF
            mode == DispenserMode.EOL                       -> BackgroundGradientProperty.OFF
            mode == DispenserMode.SETUP                     -> BackgroundGradientProperty.OFF
            else                                            -> BackgroundGradientProperty.ERROR
        }
    }

    /**
     * The coverflow uses this to fade this page's controls. The ?. calls skip any view that is not
     * found.
     */
    override fun setControlsAlpha(alpha: Float) {
        getView().findViewById<LinearLayout>(R.id.buttonRow)?.setAlpha(alpha)
        getView().findViewById<RelativeLayout>(R.id.bottle)?.setAlpha(alpha)
        getView().findViewById<LinearLayout>(R.id.DispenserTopControls)?.setAlpha(alpha)
        getView().findViewById<ImageView>(R.id.dispenserLogo)?.setAlpha(alpha)
        getView().findViewById<TextView>(R.id.rssi)?.setAlpha(alpha)
    }

    /**
     * Uses the same order as setBackground, except that EOL and SETUP are checked before heater
     * OFF; all three lead to the off text. Any other combination, including a null dispenser,
     * shows the empty text.
     */
    private fun setStatusText() {
        val heaterStatus = dispenser?.heaterStatus()
        val mode = dispenser?.mode()

        log("[setStatusText] heaterStatus: $heaterStatus, mode: $mode")

        when {
            mode == DispenserMode.AUTO -> setSmartStatusText()
            heaterStatus == DispenserHeaterStatus.LOW -> setLowHeaterStatusText()
            heaterStatus == DispenserHeaterStatus.HIGH -> setHighHeaterStatusText()
            mode == DispenserMode.EOL -> setOffStatusText()
            mode == DispenserMode.SETUP -> setOffStatusText()
            heaterStatus == DispenserHeaterStatus.OFF -> setOffStatusText()
            else -> if (dispenser?.bottleIsEmpty() ?: true) {
                setEmptyStatusText()
            } else {
                setEmptyStatusText()
            }
        }
    }

    /**
     * Swaps the status text and the loading dots. show=true hides the text and starts the dots
     * with a 15 second timeout. show=false shows the text and stops the dots.
     */
    fun showLoadingIndicators(show: Boolean) {
        log("[showLoadingIndicators] show=$show")

        getView().findViewById<FrameLayout>(R.id.loadingIndicator).gone(!show)
        getView().findViewById<TextView>(R.id.statusText).gone(show)

        playLoadingAnimation(show)
    }

    private fun setStatusText(@StringRes text: Int, @ColorRes color: Int) = setStatusText(getString(text), color)

    /**
     * Shows the text upper-cased. color is a colour resource id, not a colour value.
     */
    private fun setStatusText(text: String, color: Int) {
        getView().findViewById<TextView>(R.id.statusText).text = text.toUpperCase()
        getView().findViewById<TextView>(R.id.statusText).setTextColorRes(color)
    }

    /**
     * The label shows info.eol as a percentage, and the fluid level comes from
     * fillStatusInPercent, or 1f when there is no info. checkManualEol runs only when checkEol
     * queued no popup, so one update never queues both.
     */
    private fun setBottleFillStatus() {
        getView().findViewById<TextView>(R.id.bottleFillStatus).text = "${dispenser?.info?.eol.toString()} %"
        getView().findViewById<FluidView>(R.id.fluid).fillLevel = dispenser?.info?.fillStatusInPercent ?: 1f

        val popupShown = checkEol()

        log("[setBottleFillStatus] popupShown: $popupShown")
        if (!popupShown) checkManualEol()
    }

    /**
     * The 5 reminder takes priority over the 10 reminder. The delay is 7000 ms until the loading
     * screen has been seen and 0 after that. The same delay is also handed to the runnable.
     */
    private fun checkEmptyBottleReminder() {
        log("[checkEmptyBottleReminder]")

        val delay: Long = if (LocalUser.hasSeenLoadingScreen) 0L else 7000L

        dispenser?.also {
            log("[checkEmptyBottleReminder] uuid: ${it.uuid}, 5pending: ${LocalUser.emptyBottle5ReminderPending(it.uuid)}, 10pending: ${LocalUser.emptyBottle10ReminderPending(it.uuid)}")

            if (LocalUser.emptyBottle5ReminderPending(it.uuid)) {
                Handler().postDelayed(EmptyBottleReminderTrueRunnable(it, this, delay), delay)
            }
            else if (LocalUser.emptyBottle10ReminderPending(it.uuid)) {
                Handler().postDelayed(EmptyBottleReminderFalseRunnable(it, this, delay), delay)
            }
        }
    }

    /**
     * Acts only when push notifications are not supported. It queues the manual bottle change
     * popup once per uuid when fillStatus is at or below eolptl, which is cut to an Int here. The
     * seen flag is set immediately, not when the popup runs. Example: with a threshold of 10 and
     * fillStatus 8, the popup is queued and later updates skip it.
     */
    private fun checkManualEol() {
        log("[checkManualEol]")

        dispenser?.let {
            log("[checkManualEol] TrackingMessageEventHelper.isPushNotificationsCurrentlySupported(): ${TrackingMessageEventHelper.isPushNotificationsCurrentlySupported()}")

            log("[checkManualEol] LocalUser.hasSeenManualBottleChangeConfirmationPopup(it.uuid): ${LocalUser.hasSeenManualBottleChangeConfirmationPopup(it.uuid)}")

            log("[checkManualEol] it.info.fillStatus: ${it.info.fillStatus}")

            log("[checkManualEol] LocalUser.getEolptl().toInt(): ${LocalUser.eolptl.toInt()}")

            if (!TrackingMessageEventHelper.isPushNotificationsCurrentlySupported()
                    && !LocalUser.hasSeenManualBottleChangeConfirmationPopup(it.uuid)
                    && it.info.fillStatus <= LocalUser.eolptl.toInt()) {

                val delay = if (LocalUser.hasSeenLoadingScreen) 0L else 7000L
                Handler().postDelayed(ManualEolRunnable(it, this), delay)
                LocalUser.hasSeenManualBottleChangeConfirmationPopup(it.uuid, true)
            }
        }
    }

    /**
     * Returns true when it queued a popup. A fillStatus of exactly 0 sends the empty bottle alert
     * on every update and queues the empty popup once until the fill becomes nonzero, which clears
     * that flag. It also marks the threshold popup as seen. A nonzero fill at or below eolptl
     * queues the threshold popup once, and a fill above eolptl clears that flag again. Example
     * with a threshold of 10: 12 clears the flag, 9 queues the popup, another 9 does nothing, and
     * 0 queues the empty popup.
     */
    private fun checkEol(): Boolean{
        log("[checkEol]")

        var popupShown = false

        dispenser?.let {

            log("[checkEol] it.info.fillStatus: ${it.info.fillStatus}")
            log("[checkEol] LocalUser.getEolptl: ${LocalUser.eolptl}")

            if (it.info.fillStatus == 0f) {

                MessagingAlerts.emptyBottleReminder(context, it.uuid)

                log("[checkEol] LocalUser.hasSeenBottleEmptyPopup: ${LocalUser.hasSeenBottleEmptyPopup(it.uuid)}")

                if (!LocalUser.hasSeenBottleEmptyPopup(it.uuid)) {
                    val delay = if (LocalUser.hasSeenLoadingScreen) 0L else 7000L

                    Handler().postDelayed(CheckEolBottleChangeRunnable(it, this, Ref.BooleanRef().apply { element = true }), delay)
                    LocalUser.hasSeenBottleEmptyPopup(it.uuid, true)
                    LocalUser.hasSeenBottleChangeConfirmationPopup(it.uuid, true)
                    popupShown = true
                }
            }
            else {
                LocalUser.hasSeenBottleEmptyPopup(it.uuid, false)

                if (it.info.fillStatus <= LocalUser.eolptl.toFloat()) {

                    log("[checkEol] LocalUser.hasSeenBottleChangeConfirmationPopup: ${LocalUser.hasSeenBottleChangeConfirmationPopup(it.uuid)}")
                    if (!LocalUser.hasSeenBottleChangeConfirmationPopup(it.uuid)) {
                        val delay = if (LocalUser.hasSeenLoadingScreen) 0L else 7000L

                        Handler().postDelayed(CheckEolThresholdRunnable(it, this, Ref.BooleanRef().apply { element = true }), delay)
                        LocalUser.hasSeenBottleChangeConfirmationPopup(it.uuid, true)
                        popupShown = true
                    }

                } else {
                    LocalUser.hasSeenBottleChangeConfirmationPopup(it.uuid, false)
                }
            }
        }

        // Requires a dispenser, since !! throws otherwise. The fluid and empty bottle views follow
        // bottleIsEmpty, which is a separate test from the fillStatus == 0 check above.
        val isEmpty = dispenser?.bottleIsEmpty()!!
        getView().findViewById<FluidView>(R.id.fluid).gone(isEmpty)
        getView().findViewById<FrameLayout>(R.id.emptyBottle).gone(!isEmpty)

        return popupShown
    }

    /**
     * Assigned in onViewCreated. Reading it earlier throws IllegalStateException from
     * Delegates.notNull.
     */
    var heaterStatusButtons: List<SwitchViewHelper> by Delegates.notNull()

    /**
     * Starts a new, empty animators list. A short tap on the tap area cycles the heater mode. A
     * long press forces the dispenser off and vibrates, and returning true consumes it so no click
     * follows. A long press on the night shift icon only acts when night shift is ON, but it is
     * always consumed.
     */
    fun addAllListeners() {
        animators = mutableListOf()

        addHeaterStatusButtons()

        getView().findViewById<FluidView>(R.id.fluid).setOnClickListener { onBottlePressed() }

        getView().findViewById<View>(R.id.tapArea).setOnClickListener { onDispenserPressed() }
        getView().findViewById<View>(R.id.tapArea).isHapticFeedbackEnabled = true
        getView().findViewById<View>(R.id.tapArea).setOnLongClickListener {
            onDispenserPressed(forceOff = true)
            vibrate()
            true
        }

        getView().findViewById<FrameLayout>(R.id.emptyBottle).setOnClickListener { onEmptyBottlePressed() }

        getView().findViewById<ImageView>(R.id.nightShiftIcon).isHapticFeedbackEnabled = true
        getView().findViewById<ImageView>(R.id.nightShiftIcon).setOnLongClickListener {
            val ns = NightShift.fromValue(dispenser?.info?.nightShiftMode)

            log("[nightShiftIcon.setOnLongClickListener] current ns: $ns")

            if (ns == NightShift.ON) {
                dispenser?.disableNightShift()
                // The mode is set locally right away, so setNightShiftIcon shows OFF before the
                // dispenser confirms.
                dispenser?.info?.nightShiftMode = NightShift.OFF.value

                setNightShiftIcon()

                vibrate()
            }

            true
        }
    }

    /**
     * Each helper gets its click handler through disableAutoSwitch. The handlers and
     * setModeButtons set the visual selection with toggle.
     */
    private fun addHeaterStatusButtons() {
        log("[addHeaterStatusButtons]")

        smartSwitchView.disableAutoSwitch(View.OnClickListener { onSelectAuto() })

        timer1SwitchView.disableAutoSwitch(View.OnClickListener { onSelectTimer10h() })

        timer2SwitchView.disableAutoSwitch(View.OnClickListener { onSelectTimer15h() })
    }

    /**
     * Mode names come from the country configuration. Only the smart text uses selected_green; the
     * others use the off colour.
     */
    private fun setOffStatusText() {
        setStatusText(CountryConfiguration.get(CountryConfiguration.Field.OFF_MODE_NAME)?.stringValue.orEmpty(), R.color.dispenser_off_color)
    }

    private fun setEmptyStatusText() {
        setStatusText(R.string.dispenser_state_empty, R.color.dispenser_off_color)
    }

    private fun setHighHeaterStatusText() {
        setStatusText(CountryConfiguration.get(CountryConfiguration.Field.HIGH_MODE_NAME)?.stringValue.orEmpty(), R.color.dispenser_off_color)
    }

    private fun setLowHeaterStatusText() {
        setStatusText(CountryConfiguration.get(CountryConfiguration.Field.LOW_MODE_NAME)?.stringValue.orEmpty(), R.color.dispenser_off_color)
    }

    private fun setSmartStatusText() {
        setStatusText(CountryConfiguration.get(CountryConfiguration.Field.SMART_MODE_NAME)?.stringValue.orEmpty(), R.color.selected_green)
    }

    private fun selectSmartHeaterButton() = selectHeaterButton(0)

    private fun selectTimer10hHeaterButton() = selectHeaterButton(1)

    private fun selectTimer15hHeaterButton() = selectHeaterButton(2)

    private fun deselectHeaterButtons() = selectHeaterButton(-1)

    // position -1 deselects all buttons
    private fun selectHeaterButton(position: Int) {
        // Every helper is toggled on each call, so at most one button ends up selected.
        heaterStatusButtons.forEachIndexed { index, helper -> helper.toggle(index == position) }
    }

    private fun onBottlePressed() {
        // Shakes the fluid with a random intensity between 0.5 and 1.
        getView().findViewById<FluidView>(R.id.fluid).onShake(random(0.5f, 1f))
    }

    private fun onEmptyBottlePressed() {
       // Does nothing without a dispenser. Both reset callbacks receive the dispenser and this
       // fragment.
       dispenser?.let { dispenser ->
           BottleHasBeenChangedConfirmationPopup().apply {
               setDispenser(dispenser)
               // Action keeps the confirmation marked as seen. Submit resets the bottle on the
               // dispenser; the second action gives it ten more days.
               setOnActionPressedListener(Callback { LocalUser.hasSeenBottleChangeConfirmationPopup(dispenser.uuid, true); it.dismiss() })
               setOnSubmitPressedListener(EmptyBottleResetOnlyCallback(dispenser, this@DispenserFragment))
               setOnAction2PressedListener(EmptyBottleAddTenCallback(dispenser, this@DispenserFragment))
           }.show()
       }
    }

    /**
     * Publishes a SetupCmd whose setup carries the low and high lifetime values, read from string
     * resources. Nothing is sent when there is no dispenser.
     */
    internal fun updateLifetimeValues() {
        SetupCmd().apply {
            this.setup = Setup().apply {
                this.ltev = asString(R.string.low_lifetime_value)
                this.htev = asString(R.string.high_lifetime_value)
            }

            this@DispenserFragment.dispenser?.publish(this)
        }
    }

    private fun onSelectAuto() {
        dispenser?.let { dispenser ->

            log("[onSelectAuto] it.smartSchedules().isEmpty(): ${dispenser.smartSchedules().isEmpty()}")
            log("[onSelectAuto] it.userSchedules().isEmpty(): ${dispenser.userSchedules().isEmpty()}")

            // False when there is no smart schedule. Otherwise true when the first smart schedule
            // needs setup or is disabled.
            val smartScheduleNeedsSetupOrDisabled = if (dispenser.smartSchedules().isEmpty()) false else (ScheduleExtentions.needSmartSchedule(dispenser.smartSchedules().first()) || !dispenser.smartSchedules().first().isEnabled)

            // False when there are no user schedules, so an empty list never counts as all
            // disabled.
            val userSchedulesAllDisabled = if (dispenser.userSchedules().isEmpty()) false else dispenser.userSchedules().all { !it.isEnabled }

            // no usable schedule yet: ask the user to enable the smart schedule instead of switching
            if ((dispenser.smartSchedules().isEmpty() && dispenser.userSchedules().isEmpty())
                    || (smartScheduleNeedsSetupOrDisabled && dispenser.userSchedules().isEmpty())
                    || (smartScheduleNeedsSetupOrDisabled && userSchedulesAllDisabled) ) {

                // The button turns on briefly. After 500 ms the popup opens and the button turns
                // back off, since no mode was sent. No loading indicator is shown on this path.
                smartSwitchView.toggle(true)
                Handler().postDelayed({
                    DispenserEnableSmartSchedulePopup().show()
                    smartSwitchView.toggle(false)
                }, 500)
            }
            else {
                showLoadingIndicators(true)

                // Tapping smart while already in AUTO sends manual plus standby and clears the
                // selection. Otherwise the button is selected before the AUTO mode is published.
                if (dispenser.info.mode == DispenserMode.AUTO.value) {

                    log("[publishMode] onSelectAuto 1")
                    dispenser.publishMode(Mode().apply { setManual() ; setStandby(dispenser.firmwareVersion)})
                    deselectHeaterButtons()
                }
                else {
                    selectSmartHeaterButton()

                    log("[onSelectAuto]")
                    log("[publishMode] onSelectAuto 2")
                    dispenser.publishMode(Mode().apply { setAuto() })
                }
            }
        }
    }

    /**
     * Tapping the active timer sends manual mode and clears the selection. Otherwise the button is
     * selected first, and the timer mode is sent together with the normal level when the dispenser
     * is off. The loading dots start before the dispenser check, so with no dispenser they run
     * until the 15 second timeout.
     */
    private fun onSelectTimer10h() {
        showLoadingIndicators(true)

        dispenser?.let {

            if (it.info.mode == DispenserMode.TIMER_1.value) {

                log("[publishMode] onSelectTimer10h 1")
                it.publishMode(Mode().apply { setManual() })
                deselectHeaterButtons()
            }
            else {
                selectTimer10hHeaterButton()

                log("[onSelectTimer10h] isDispenserOff=${it.isDispenserOff}")
                val mode = Mode().apply { setTimer10h() }
                if (it.isDispenserOff) {
                    mode.setNormal(it.firmwareVersion)
                }

                log("[publishMode] onSelectTimer10h 2")
                it.publishMode(mode)
            }
        }
    }

    /**
     * Works like onSelectTimer10h, but for TIMER_2 and the second timer button.
     */
    private fun onSelectTimer15h() {
        showLoadingIndicators(true)

        dispenser?.let {

            if (it.info.mode == DispenserMode.TIMER_2.value) {

                log("[publishMode] onSelectTimer15h 1")
                it.publishMode(Mode().apply { setManual() })
                deselectHeaterButtons()
            }
            else {
                selectTimer15hHeaterButton()

                log("[onSelectTimer15h] isDispenserOff=${it.isDispenserOff}")
                val mode = Mode().apply { setTimer15h() }
                if(it.isDispenserOff) {
                    mode.setNormal(it.firmwareVersion)
                }

                log("[publishMode] onSelectTimer15h 2")
                it.publishMode(mode)
            }
        }
    }

    /**
     * Starts at the fragment's creation time, so a tap within tapTimeOut of creation is ignored.
     * tapTimeOut is at least 333 ms.
     */
    var lastTap: Long = System.currentTimeMillis()
    val tapTimeOut = Math.max(333, ViewConfiguration.getDoubleTapTimeout())

    /**
     * Normal taps are debounced against the last accepted tap only. With a 333 ms timeout, taps at
     * 1000, 1200 and 1400 ms give: 1200 is ignored (200 ms gap), and 1400 is accepted (400 ms
     * after 1000). forceOff skips the debounce, returns when the dispenser is already off, and
     * needs a dispenser for the !!.
     */
    fun onDispenserPressed(forceOff: Boolean = false) {

        log("[onDispenserPressed] forceOff: $forceOff, mock: " + dispenser?.isDemoMode )

        if (!forceOff) {
            val now = System.currentTimeMillis()
            if (now - lastTap < tapTimeOut) return
            lastTap = now
        } else {
            log("[onDispenserPressed] dispenser?.isDispenserOff: ${dispenser?.isDispenserOff}")
            if (dispenser?.isDispenserOff!!) return
        }

        log("[onDispenserPressed] tap")

        log("[onDispenserPressed] 1")
        showLoadingIndicators(true)
        log("[onDispenserPressed] 2")
        animators?.add(AnimationHelper.playSprayAnimation(false, getView().findViewById<ImageView>(R.id.spray)))
        log("[onDispenserPressed] 3")
        dispenser?.publishNextHeaterMode(forceOff)
        log("[onDispenserPressed] 4")
    }

    var loadingAnimationTimeoutSubscription: Subscription? = null
    /**
     * Cancels all three dot sequences first. Calling with false therefore only stops them, and
     * calling with true twice does not stack loops. A start resets the dots to full scale,
     * restarts the 15 second timeout, then runs three endless shrink and grow loops of 0.39 per
     * step. The second and third loops are delayed by 0.13 and 0.26, so the dots ripple in order.
     */
    private fun playLoadingAnimation(isPlaying: Boolean) {

        val time = 0.39f

        sequence?.cancel()
        sequence1?.cancel()
        sequence2?.cancel()

        if (isPlaying) {

            Actions.play(Actions.scaleTo(1f, 1f), getView().findViewById<View>(R.id.dot1))
            Actions.play(Actions.scaleTo(1f, 1f), getView().findViewById<View>(R.id.dot2))
            Actions.play(Actions.scaleTo(1f, 1f), getView().findViewById<View>(R.id.dot3))

            loadingAnimationTimeoutSubscription?.unsubscribe()
            // When no update arrives within 15 s, the indicators are hidden on the main thread.
            // Errors from the timer are only printed.
            loadingAnimationTimeoutSubscription = Observable.timer(15000, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe( { showLoadingIndicators(false) }, Throwable::printStackTrace )

            sequence = Actions.sequence(
                            Actions.forever(
                                    Actions.sequence(
                                            Actions.scaleTo(0f, 0f, time, Interpolations.CircularEaseIn),
                                            Actions.scaleTo(1f, 1f, time, Interpolations.CircularEaseOut))))
            animators?.add(sequence!!)
            Actions.play(sequence!!, getView().findViewById<View>(R.id.dot1))

            sequence1 = Actions.sequence(
                    Actions.delay(1 * time / 3),
                    Actions.forever(
                            Actions.sequence(
                                    Actions.scaleTo(0f, 0f, time, Interpolations.CircularEaseIn),
                                    Actions.scaleTo(1f, 1f, time, Interpolations.CircularEaseOut))))
            animators?.add(sequence1!!)
            Actions.play(sequence1!!, getView().findViewById<View>(R.id.dot2))

            sequence2 = Actions.sequence(
                    Actions.delay(2 * time / 3),
                    Actions.forever(
                            Actions.sequence(
                                    Actions.scaleTo(0f, 0f, time, Interpolations.CircularEaseIn),
                                    Actions.scaleTo(1f, 1f, time, Interpolations.CircularEaseOut))))
            animators?.add(sequence2!!)
            Actions.play(sequence2!!, getView().findViewById<View>(R.id.dot3))
        }
    }

    /**
     * Clears the click listeners on the fluid view and the background. onDestroyView calls this
     * before the base teardown.
     */
    fun removeAllListener() {
        getView().findViewById<FluidView>(R.id.fluid).setOnClickListener(null)
        getView().findViewById<SquareRelativeLayout>(R.id.dispenserBackground).setOnClickListener(null)
    }

    /**
     * Running animations stop on pause. They start again only through later updates or taps.
     */
    override fun onPause() {
        super.onPause()
        cancelAnimations()
    }

    override fun onDestroyView() {
        removeAllListener()
        super.onDestroyView()
    }

    /**
     * Cancels every non-null animator collected so far, then empties the list. The list itself
     * stays in place for later additions.
     */
    private fun cancelAnimations() {
        log("[cancelAnimations] ${animators?.size}")

        animators?.filterNotNull()?.forEach { it.cancel() }
        animators?.clear()
    }

}
