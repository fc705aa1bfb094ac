/*
 * Lets the user pick a night-shift start hour, end hour and LED intensity for one dispenser, then
 * saves the choice. onViewCreated wires the click handlers and then loads the dispenser's stored
 * settings from LocalUser, keyed by its uuid. Those settings select the matching intensity radio
 * and place both time pickers on the stored hours. Confirming reports the choice to
 * nightShiftSettingsListener, writes it back to LocalUser and leaves the screen. Both dispenser
 * and nightShiftSettingsListener must be assigned before use, or the lateinit access throws.
 */
package me.sysanor.insecticide.ui.v2.messagingHistory

import android.os.Bundle
import android.view.View

import com.common.android.utils.ContextHelper
import com.solnelix.homemat.R

import kotlinx.android.synthetic.main.fragment_night_shift_settings.*

import me.sysanor.insecticide.MainActivity
import me.sysanor.insecticide.animation.AnimationHelper.selectRadioButtonAnimated
import me.sysanor.insecticide.dispenser.Dispenser
import me.sysanor.insecticide.misc.SysanorDate
import me.sysanor.insecticide.misc.TimePickerExtentions.getIndex
import me.sysanor.insecticide.misc.TimePickerExtentions.setupTimePicker
import me.sysanor.insecticide.misc.asString
import me.sysanor.insecticide.misc.log
import me.sysanor.insecticide.nightShift.NightShiftSettings
import me.sysanor.insecticide.rx.DispenserRx
import me.sysanor.insecticide.storage.LocalUser
import me.sysanor.insecticide.ui.BaseFragment
import me.sysanor.insecticide.ui.dispenser.DispenserListFragment

class NightShiftSettingsFragment(private val layoutId: Int = R.layout.fragment_night_shift_settings,
                                 private val containerId: Int = R.id.fragment_container_tabs) : BaseFragment() {

    /**
     * Must be set before onViewCreated, because initStartEndTime reads its uuid.
     */
    lateinit var dispenser: Dispenser

    /**
     * Filled in initStartEndTime; each time picker value is an index into this array.
     */
    private lateinit var displayedValues: Array<String>

    /**
     * Must be set before the confirm button is tapped.
     */
    lateinit var nightShiftSettingsListener: NightShiftSettingsListener

    /**
     * Starts as MEDIUM until initStartEndTime replaces it with the stored intensity.
     */
    private var ledIntensity = LedIntensity.MEDIUM

    /**
     * Each constant holds two strings built from string resources through asString, plus its
     * position as text ("0" to "2").
     */
    enum class LedIntensity(val redIntensity: String, val greenIntensity: String, val index: String) {
        LOW(asString(R.string.redIntensityLow), asString(R.string.greenIntensityLow), "0"),
        MEDIUM(asString(R.string.redIntensityMedium), asString(R.string.greenIntensityMedium), "1"),
        HIGH(asString(R.string.redIntensityHigh), asString(R.string.greenIntensityHigh), "2");
    }

    override val layout: Int get() = layoutId

    override val container: Int get() = containerId

    override fun colorizeStatusBar() {
        // empty so no colorization
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The !! throws if the dispenser list is null.
        log( this,"[onViewCreated] dispensers size: ${DispenserRx.dispensers.list.get()!!.size}")

        setupViews()
        initStartEndTime()
        (activity as MainActivity).observableShowStatusBar.showStatusBar(false)
    }

    fun setupViews() {
        log( this,"[setupViews]")
        lowIntensity.setOnClickListener {
            intensitySelected(LedIntensity.LOW)
        }
        mediumIntensity.setOnClickListener {
            intensitySelected(LedIntensity.MEDIUM)
        }
        highIntensity.setOnClickListener {
            intensitySelected(LedIntensity.HIGH)
        }

        confirmNighShiftLayout.setOnClickListener {
            log( this,"[confirmNighShiftLayout.setOnClickListener]")
            // The synthetic startTime and endTime views can be null when the layout is not
            // attached, so the saved values are only read once both views exist.
            if (isAdded && startTime != null && endTime != null) {

                log( this,"[confirmNighShiftLayout.setOnClickListener] startTime: ${startTime.value}")
                log( this,"[confirmNighShiftLayout.setOnClickListener] endTime: ${endTime.value}")
                log( this,"[confirmNighShiftLayout.setOnClickListener] startTime real: ${displayedValues[startTime.value]}")
                log( this,"[confirmNighShiftLayout.setOnClickListener] endTime real: ${displayedValues[endTime.value]}")

                // The listener receives the picker indices, while storage receives the displayed
                // text with colons removed; for example, an entry shown as 22:00 is stored as
                // 2200.
                nightShiftSettingsListener.onNightShiftSelected(startTime.value.toString(), endTime.value.toString(), ledIntensity)
                LocalUser.nightShiftSettings(
                    dispenser.uuid,
                    NightShiftSettings(
                        displayedValues[startTime.value].replace(":",""),
                        displayedValues[endTime.value].replace(":",""),
                        ledIntensity)
                )

                // Checked again because the listener and storage calls above run first, and the
                // fragment may have been detached in the meantime.
                if (isAdded) activity!!.onBackPressed()
            }
        }
    }

    private fun intensitySelected(ledIntensity: LedIntensity) {
        log( this,"[lowIntensitySelected] ledIntensity: $ledIntensity")
        this.ledIntensity = ledIntensity
        // Exactly one radio icon ends up selected, the one matching this.ledIntensity.
        selectRadioButtonsAnimated()
    }

    private fun selectRadioButtonsAnimated() {
        log( this,"[selectRadioButtonsAnimated] ledIntensity: $ledIntensity")
        selectRadioButtonAnimated(
            lowIntensityRadioIcon,
            ledIntensity == LedIntensity.LOW)
        selectRadioButtonAnimated(
            mediumIntensityRadioIcon,
            ledIntensity == LedIntensity.MEDIUM)
        selectRadioButtonAnimated(
            highIntensityRadioIcon,
            ledIntensity == LedIntensity.HIGH)
    }

    fun initStartEndTime() {
        log( this,"[initStartEndTime]")
        // Stored times use the same colon-free form that the confirm handler writes.
        val nsSettings = LocalUser.nightShiftSettings(dispenser.uuid)

        val startSysanorDate = SysanorDate.fromHHmm(nsSettings.startTime)
        val endSysanorDate = SysanorDate.fromHHmm(nsSettings.endTime)
        // Stores the saved intensity in the field and animates the matching radio icon.
        intensitySelected(nsSettings.intensity)

        // The time list is rebuilt here at the interval read from the integer resource; the !!
        // throws if no context is available.
        displayedValues = SysanorDate.generateSupportedSchedulesTimes(ContextHelper.getContext()!!.resources.getInteger(R.integer.time_picker_1hour_interval))
        val startIndex = getIndex(displayedValues, startSysanorDate.asHH_mm())
        val endIndex = getIndex(displayedValues, endSysanorDate.asHH_mm())

        // Both pickers share the same displayedValues, so an index from either picker maps back
        // through the same array.
        setupTimePicker(startTime, displayedValues, startIndex)
        setupTimePicker(endTime, displayedValues, endIndex)

    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The status bar hidden in onViewCreated is only shown again when the dispenser list
        // fragment is open.
        if (DispenserListFragment.dispenserListFragmentOpen) {
            (activity as MainActivity).observableShowStatusBar.showStatusBar(true)
        }
    }

    interface NightShiftSettingsListener {
        fun onNightShiftSelected(startTime: String, endTime: String, ledIntensity: LedIntensity)
    }
}
