/*
 * Screen for creating or editing one schedule: it fills a working Schedule (baseSchedule) from two
 * time pickers, a row of duration buttons, seven weekday toggles and a low/high heater mode
 * choice. onViewCreated must first build or adopt baseSchedule, because every later setup step
 * dereferences it. Picker changes and mode or weekday changes all go through one shared
 * value-change listener, which schedules a delayed check that clamps the end time to the current
 * mode's hour limit. The confirm tap waits for that check to finish, writes the form into
 * baseSchedule and asks the listener about overlaps. It then either shows a confirmation popup or
 * completes the schedule, notifies the listener and slides the fragment away.
 */
package me.sysanor.insecticide.ui.schedules

import android.os.Bundle
import android.os.Handler
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.NumberPicker
import android.widget.TextView

import butterknife.OnClick

import com.common.android.utils.ContextHelper
import com.common.android.utils.extensions.FragmentExtensions
import com.dalrono.android_animations_actions.actions.Actions
import com.dalrono.android_animations_actions.actions.Interpolations
import com.solnelix.homemat.R

import java.util.EnumSet

import kotlinx.android.synthetic.main.fragment_add_schedule.*

import me.sysanor.insecticide.AppCountry
import me.sysanor.insecticide.animation.AnimationHelper
import me.sysanor.insecticide.countryConfiguration.CountryConfiguration
import me.sysanor.insecticide.firmwareConfig.FWVersion
import me.sysanor.insecticide.misc.SysanorDate
import me.sysanor.insecticide.misc.KViewExtensions
import me.sysanor.insecticide.misc.TimePickerExtentions
import me.sysanor.insecticide.models.Schedule
import me.sysanor.insecticide.models.WeekDay
import me.sysanor.insecticide.ui.BaseFragment
import me.sysanor.insecticide.ui.popups.OverlappingSchedulePopup
import me.sysanor.insecticide.ui.popups.parent.PopupMessageDialogFragment
import me.sysanor.insecticide.ui.tutorial.schedules.ScheduleTutorialFragment

import net.vallavan.android.deviceinfo.library.misc.Callback

/**
 * The caller is expected to set baseSchedule, fwVersion and addScheduleListener before the view is
 * created, since onViewCreated reads them immediately.
 */
class AddScheduleFragment(override val layout:Int = R.layout.fragment_add_schedule,
                          override val container:Int =R.id.fragment_container_tabs) : BaseFragment() {

    /**
     * Callbacks to the host. If no listener is set, the overlap check yields null, which the
     * confirm flow treats the same as no overlap.
     */
    interface AddScheduleListener {
        //return true if it overlaps. False otherwise
        fun onCheckOverlappingSchedule(schedule: Schedule):Boolean
        /**
         * Receives the same object held in baseSchedule, already completed by addScheduleProcess,
         * just before this fragment removes itself.
         */
        fun onScheduleSetupComplete(newSchedule: Schedule)
    }



    /**
     * Overwritten by initBaseSchedule from whether baseSchedule was given; it only chooses the
     * confirm button label.
     */
    var editMode=false
    /*parameters set from the outside (by the fragment that triggers this fragment */
    var baseSchedule: Schedule?=null
    /**
     * Copied into a newly created schedule and passed to completeSetup when the schedule is
     * finished.
     */
    var fwVersion: FWVersion?=null
    /**
     * One listener shared by both pickers; other methods call it directly with (null, 0, 0) to
     * force a limit re-check, since the arguments are ignored.
     */
    var onValueChangedListener: NumberPicker.OnValueChangeListener?=null
    /**
     * Maps each picker index to an HH:mm string; it is assigned in initStartEndTime, so any read
     * before that throws.
     */
    lateinit var displayedValues: Array<String>

    /**
     * Left null by default, so both notifications are skipped when the caller never sets it.
     */
    var addScheduleListener: AddScheduleListener?=null

    /*Data */
    val durations = linkedMapOf("2h"  to  2,
                                "4h"  to  4,
                                "6h"  to  6,
                                "8h"  to  8,
                                "12h" to  12,
                                "15h" to  15)
    /*keeping track of the text views is usefull*/
    val durationsViews = mutableListOf<TextView>()
    /**
     * Days currently selected in the UI, seeded from baseSchedule and toggled by the weekday
     * buttons. onWeekDayPressed adds a day only when it is absent, so toggling never creates
     * duplicates.
     */
    val weekDaysList = mutableListOf<WeekDay>()



    /**
     * true means low heater, written as setNormal, and false means high heater, written as
     * setBoost; it also picks which country hour limit applies.
     */
    var saveMode:Boolean = true

    /**
     * Set on the first confirm tap and cleared only when the deferred check runs, so extra taps
     * while waiting are ignored.
     */
    private var confirmPending = false


    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Order matters: initStartEndTime needs baseSchedule, initDurations needs displayedValues,
        // setupModesButtons sets saveMode, and handleHoursLimit needs both durationsViews and the
        // listener created earlier.
        initBaseSchedule()
        initStartEndTime()
        initDurations()
        setupWeekdayButtons()
        setupModesButtons()
        setupAddScheduleButton()
        handleHoursLimit()
    }

    private fun initBaseSchedule() {
        KViewExtensions.log(this, "[initBaseSchedule] START")
        KViewExtensions.log(this, if(baseSchedule==null) "CREATING NEW SCHEDULE" else "EDITING SCHEDULE ${baseSchedule}")

        if (baseSchedule==null)
        {
            editMode = false
            val newBaseSchedule = Schedule()
            newBaseSchedule.fwVersion = fwVersion
            // Start time is the rounded current time with zero added, so the new schedule begins
            // now.
            val initialStartTime = SysanorDate.addDuration(SysanorDate.roundedToHalvesTimeNow.getDate(), 0)
            // End time is the same rounded time plus the default offset from the
            // time_picker_default_end_time resource.
            val initialEndTime = SysanorDate.addDuration(SysanorDate.roundedToHalvesTimeNow.getDate(), ContextHelper.getContext()!!.resources.getInteger(R.integer.time_picker_default_end_time))

            newBaseSchedule.setTime(initialStartTime, initialEndTime)
            newBaseSchedule.enable(true)
            newBaseSchedule.setNormal()
            newBaseSchedule.setUser()
            newBaseSchedule.setWdp(WeekDay.today())
            baseSchedule = newBaseSchedule
        }
        else {
            editMode = true
        }
        // Runs for both new and edited schedules, so the weekday buttons start from the schedule's
        // stored days.
        weekDaysList.addAll(baseSchedule!!.weekDays)
        KViewExtensions.log(this, "[initBaseSchedule] END")
    }

    private fun setupAddScheduleButton() {
        KViewExtensions.log(this, "[setupAddScheduleButton]")

        confirmNewScheduleText.setText(if(editMode) R.string.button_save else R.string.Done)

        confirmNewScheduleLayout.setOnClickListener{
            // Ignore taps while a previous confirm is still waiting on the time-change check.
            if (confirmPending) return@setOnClickListener
            confirmPending = true
            val timeChecker = Handler()
            timeChecker.post (object : Runnable {
                override fun run() {

                    //If time change handler is running in background, postpone processing (it might change text view texts)
                    KViewExtensions.log(this, "[confirmNewScheduleLayout] timeChangeHandlerRunning: $timeChangeHandlerRunning")

                    // The pending limit check may click a duration button and move endTime, so
                    // re-poll every 50 ms until it has finished.
                    if(timeChangeHandlerRunning) {
                        timeChecker.postDelayed(this, 50)
                    }
                    else {
                        confirmPending = false

                        KViewExtensions.log(this, "[confirmNewScheduleLayout]")
                        /*Apply currently set form values to the working copy */
                        baseSchedule!!.setTime(SysanorDate.fromHH_mm(displayedValues[startTime.value]), SysanorDate.fromHH_mm(displayedValues[endTime.value]))
                        // The selected days are copied into a fresh EnumSet, so the schedule does
                        // not share the mutable list.
                        val weekDays = EnumSet.noneOf<WeekDay>(WeekDay::class.java)
                        weekDays.addAll(weekDaysList)
                        baseSchedule!!.setWdp(weekDays)
                        KViewExtensions.log(this, "[confirmNewScheduleLayout] baseSchedule!!.weekDays= ${baseSchedule!!.weekDays}")

                        // A missing listener gives null, and null != true, so the schedule is
                        // saved as if it had no overlap.
                        val res= addScheduleListener?.onCheckOverlappingSchedule(baseSchedule!!)
                        if (res==true)
                        {
                            KViewExtensions.log(this, "[confirmNewScheduleLayout] The new schedule overlaps with an existing one")
                            showOverlappingPopup()
                        }
                        else {
                            KViewExtensions.log(this, "[confirmNewScheduleLayout] The new schedule DOENST overlap with an existing one")
                            // Finalise first, then notify, so the listener receives the completed
                            // schedule.
                            addScheduleProcess()
                            notifyAndClose()
                        }
                    }
                                                            }
                       })

        }


    }


    internal fun addScheduleProcess() {

            KViewExtensions.log(this, "[addScheduleProcess]")
                    // If the fragment is detached, mode, days and completeSetup are not applied,
                    // but notifyAndClose still runs afterwards.
                    if (isAdded) {
                // Disables the confirm layout so it cannot fire again while the fragment closes.
                confirmNewScheduleLayout.isEnabled = false


                KViewExtensions.log(this, "[addScheduleProcess] START")
                val weekDays = EnumSet.noneOf<WeekDay>(WeekDay::class.java)
                weekDays.addAll(weekDaysList)
                KViewExtensions.log(this, "[addScheduleProcess] Weekdat list: $weekDaysList")


                KViewExtensions.log(this, "[addScheduleProcess] saveMode: $saveMode")
                if (saveMode){
                    baseSchedule!!.setNormal()
                }
                else {
                    baseSchedule!!.setBoost()
                }
                baseSchedule!!.setWdp(weekDays)
                // Completion runs last, after mode and days are set on the schedule.
                baseSchedule!!.completeSetup(fwVersion)


                KViewExtensions.log(this, "[addScheduleProcess] END")
            }
        }

    /*notifies listener with the updated copy is the user is sure he wants to save the current form*/
    internal fun notifyAndClose() {
        KViewExtensions.log(this, "[notifyAndClose]")
        addScheduleListener?.onScheduleSetupComplete(baseSchedule!!)
        // Removal follows the notification, so the host sees the new schedule before the fragment
        // slides away.
        FragmentExtensions.removeBySlidingHorizontally(this)
    }

    fun initStartEndTime() {
        KViewExtensions.log(this, "[initStartEndTime]")

        val startSysanorDate = baseSchedule!!.startDate
        val endSysanorDate = baseSchedule!!.getEndDate()

        // The interval resource sets the spacing of the generated time list that both pickers
        // share.
        displayedValues = SysanorDate.generateSupportedSchedulesTimes (ContextHelper.getContext()!!.resources.getInteger(R.integer.time_picker_interval) )

        // The schedule's stored times are turned back into picker positions by matching their
        // HH:mm text in displayedValues.
        val startIndex = TimePickerExtentions.getIndex(displayedValues, startSysanorDate.asHH_mm())
        val endIndex = TimePickerExtentions.getIndex(displayedValues, endSysanorDate.asHH_mm())

        TimePickerExtentions.setupTimePicker(startTime, displayedValues, startIndex)
        TimePickerExtentions.setupTimePicker(endTime, displayedValues, endIndex)

        onValueChangedListener = object : NumberPicker.OnValueChangeListener {
            override fun onValueChange(picker: android.widget.NumberPicker?, oldVal: Int, newVal: Int) {
                // saveMode picks the low or high heater limit; -1 means the mode has no hour
                // limit.
                val limit = if (saveMode) AppCountry.getAppCountry().lowHeaterLimitHours else AppCountry.getAppCountry().highHeaterLimitHours
                KViewExtensions.log(this@AddScheduleFragment, "[setOnValueChangedListener] newVal: ${newVal}, limit: ${limit}")
                if (limit!=-1){

                    // Debounce: each change cancels the pending check and restarts a 400 ms delay,
                    // so only the last change in a burst is checked.
                    timeChangedHandler.removeCallbacks(timeChangeRunnable)
                    timeChangedHandler.postDelayed(timeChangeRunnable, 400)

                    // Raised until timeChangeRunnable finishes, which makes a confirm tap wait.
                    timeChangeHandlerRunning = true
                }
            }
        }

        startTime.setOnValueChangedListener(onValueChangedListener)
        endTime.setOnValueChangedListener(onValueChangedListener)


    }

    /*time change will trigger time change in background. Upitade durations button if necessary*/
    var timeChangeHandlerRunning = false
    val timeChangedHandler = android.os.Handler()
    /**
     * Deferred limit check. It measures start to end, and when the span in hours exceeds the limit
     * it clicks the duration button for exactly that limit. For example, a limit of 8 with a
     * 600-minute span gives 10 > 8, so the "8h" button resets the end to start plus 8 hours.
     */
    val timeChangeRunnable = Runnable {

        // Skips the work, and leaves the running flag set, if the fragment is no longer attached.
        if (isAdded) {

            KViewExtensions.log(this, "[timeChangeRunnable] startTime.value: ${startTime.value}")
            KViewExtensions.log(this, "[timeChangeRunnable] endTime.value: ${endTime.value}")

            val duration = SysanorDate.fromHH_mm(displayedValues[startTime.value]).differenceTo(SysanorDate.fromHH_mm(displayedValues[endTime.value]))

            KViewExtensions.log(this, "[timeChangeRunnable] duration: $duration")

            val limit = if (saveMode) AppCountry.getAppCountry().lowHeaterLimitHours else AppCountry.getAppCountry().highHeaterLimitHours
            KViewExtensions.log(this, "[timeChangeRunnable] limit: ${limit}")
            if (limit!=-1) {
                // duration is divided by 60 so it can be compared with the limit, which is in
                // hours.
                if (duration/60f > limit) {
                    // Uses the limit's position in durations, so the limit must match one of the
                    // button values.
                    durationsViews.get(durations.values.indexOf(limit)).performClick()
                }
            }
            // Cleared only after any clamping click, so a waiting confirm then reads the final end
            // time.
            timeChangeHandlerRunning = false
        }

    }

    fun initDurations() {
        KViewExtensions.log(this, "[initDurations]")
        // durations is a linked map, so the buttons appear in insertion order from 2h to 15h, and
        // durationsViews keeps the same indices.
        for (iDuration in durations) {
            KViewExtensions.log(this, "[initDurations] adding duration ${iDuration.key}")
            val textView = View.inflate(this.context, R.layout.add_schedule_duration_item, null) as TextView
            textView.setText(iDuration.key)

            textView.setOnClickListener {
                KViewExtensions.log(this, "[initDurations] duration ${iDuration.key}-${iDuration.value} clicked")
                KViewExtensions.log(this, "[initDurations] startDate: ${(displayedValues[startTime.value])}")
                // This resolves back to startTime.value itself, because the lookup uses the same
                // array entry.
                val startDateIndex = TimePickerExtentions.getIndex(displayedValues, displayedValues[startTime.value])
                KViewExtensions.log(this, "[initDurations] startDateIndex: ${startDateIndex}")
                // Each hour moves the end two entries past the start, for example 4h moves it 8
                // entries.
                var endDateIndex = startDateIndex + iDuration.value * 2
                KViewExtensions.log(this, "[initDurations] endDateIndex: ${endDateIndex}")
                val delta = displayedValues.size - endDateIndex
                KViewExtensions.log(this, "[initDurations] delta: ${delta}")
                KViewExtensions.log(this, "[initDurations] displayedValues.size: ${displayedValues.size}")
                // The end wraps past midnight. For example, with 48 entries, a start at index 40
                // and 4h give 48, delta 0, so the end becomes index 0.
                if (delta<=0)
                    endDateIndex =  endDateIndex-displayedValues.size
                KViewExtensions.log(this, "[initDurations] endDateIndex ater correction: ${endDateIndex}")
                KViewExtensions.log(this, "[initDurations] endtDate: ${(displayedValues[endDateIndex])}")
                endTime.value = endDateIndex
                // Re-runs the limit check so a button above the mode's limit is pulled back.
                onValueChangedListener?.onValueChange(null,0,0)
            }
            // A weight of 1 spreads the buttons evenly across the row.
            val lp = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1f)
            schedule_duration_layout.addView(textView, lp)
            durationsViews.add(textView)
        }
    }



    fun  setupWeekdayButtons() {

        KViewExtensions.log(this, "[initDurations]")

        /*make the view visible by reversing the alpha*/
        weekdays.alpha = 1f

        /*create the weekdays array and handle their clicks*/
        val weekdaysArray = arrayListOf<FrameLayout>(sunday, monday, tuesday, wednesday, thursday, friday, saturday)
        // Buttons run from Sunday to Saturday and map to WeekDay.values() from index 1, so the
        // enum's first constant has no button.
        for (iWeekDay in 0 until weekdaysArray.size) {
            val weekDayButton = weekdaysArray[iWeekDay]
            val weekday = WeekDay.values()[iWeekDay + 1]
            // The initial state comes from weekDaysList, so initBaseSchedule must already have
            // filled it.
            setWeekdayButton(weekDayButton, weekDaysList.contains(weekday))
            weekDayButton.setOnClickListener { onWeekDayPressed(weekDayButton, weekday) }
        }

    }

    private fun setWeekdayButton(viewGroup: ViewGroup, selected: Boolean)
    {

        // Each day button expects its selection image as child 0 and its label as child 1.
        val imageView = viewGroup.getChildAt(0) as ImageView
        val textView = viewGroup.getChildAt(1) as TextView

        /*labels longer than one letter get a smaller font*/
       textView.textSize = if (textView.getText().toString().length >1) 9f else 18f

       // Zero-duration actions set the indicator's alpha and scale immediately, without animating
       // the initial state.
       Actions.play(Actions.parallel(
                    Actions.alpha(if (selected) 1f else 0f, 0f),
                    Actions.scaleTo(if (selected) 1f else 0f, if (selected) 1f else 0f, 0f)
                    ),imageView)

        KViewExtensions.setTextColorRes(textView, if (selected) R.color.schedule_weekday_selected_text_color else android.R.color.white)

    }

    private fun setupModesButtons()
    {
        KViewExtensions.log(this, "[setupModesButtons]")
        /*set modes names*/
        heaterLowText.text = CountryConfiguration[CountryConfiguration.Field.LOW_MODE_NAME]?.stringValue ?: ""
        // Missing country entries give empty labels rather than null.
        heaterHighText.text = CountryConfiguration[CountryConfiguration.Field.HIGH_MODE_NAME]?.stringValue ?: ""

        /*make the view visible by reversing the alpha*/
        radioButtonScheduleModesLayout.alpha = 1f

        // Mode is read from the schedule so that an edited schedule keeps its low or high choice.
        saveMode = baseSchedule!!.isLowHeaterMode()
        /*handle click and radio check*/
        setupLowHeaterRadioButton()
        setupHighHeaterRadioButton()
    }

    private fun setupLowHeaterRadioButton()
    {
        // Initial radio state is shown without animation; later changes use
        // selectRadioButtonsAnimated.
        AnimationHelper.selectRadioButton(lowHeaterStatusRadioIcon, baseSchedule!!.isLowHeaterMode())

        lowHeaterStatusHitBox.setOnClickListener { onHeaterLowPressed() }
    }

    private fun onHeaterLowPressed()
    {
        KViewExtensions.log(this, "[onHeaterLowPressed]")
        // Switching mode changes which limit applies, so the duration buttons and end time are
        // re-checked.
        saveMode = true
        selectRadioButtonsAnimated()
        handleHoursLimit()
    }
    private fun setupHighHeaterRadioButton()
    {
        AnimationHelper.selectRadioButton(highHeaterStatusRadioIcon, baseSchedule!!.isHighHeaterMode())

        highHeaterStatusHitBox.setOnClickListener { onHeaterHighPressed() }
    }

    private fun onHeaterHighPressed()
    {
        KViewExtensions.log(this, "[onHeaterHighPressed]")
        saveMode = false
        selectRadioButtonsAnimated()
        handleHoursLimit()
    }

    private fun selectRadioButtonsAnimated()
    {
        AnimationHelper.selectRadioButtonAnimated(lowHeaterStatusRadioIcon, saveMode)
        AnimationHelper.selectRadioButtonAnimated(highHeaterStatusRadioIcon, !saveMode)
    }

    /*Some heater modes have time limits. Handle them(disable brooken mode buttons and update time end time if necessary)*/
    private fun handleHoursLimit()
    {
        KViewExtensions.log(this, "[handleHoursLimit] saveMode: ${saveMode}")

        val limit = if (saveMode) AppCountry.getAppCountry().lowHeaterLimitHours else AppCountry.getAppCountry().highHeaterLimitHours
        KViewExtensions.log(this, "[handleHoursLimit] limit: ${limit}")
        // Example: a limit of 8 has index 3 in durations, so firstInvalidIndex is 4 and "12h" and
        // "15h" are dimmed and disabled. A limit of -1 leaves every button enabled.
        val firstInvalidIndex = if (limit==-1) durationsViews.size else durations.values.indexOf(limit)+1
        for ( i in 0 until durationsViews.size) {
            durationsViews[i].alpha = if (firstInvalidIndex<=i && i<=durationsViews.size-1) 0.5f else 1f
            // The enabled state mirrors the alpha rule: only buttons before firstInvalidIndex are
            // clickable.
            durationsViews[i].isEnabled = firstInvalidIndex>i || i>durationsViews.size-1
        }

        /*update end time accordingly*/
        onValueChangedListener?.onValueChange(null,0,0)
    }


    @OnClick(R.id.iconInfo)
    fun onTutorialIconPressed()
    {
        showSchedulesTutorial()
    }

    private fun showSchedulesTutorial()
    {
        ScheduleTutorialFragment().show()
    }


    internal fun showOverlappingPopup()
    {

        // Confirming in the popup saves despite the overlap, using the same complete-then-notify
        // order as the direct path.
        OverlappingSchedulePopup()
                .setOnSubmitPressedListener(object : Callback<PopupMessageDialogFragment>{
                    override fun onComplete(it: PopupMessageDialogFragment) {
                        addScheduleProcess()
                        notifyAndClose()
                        it.dismiss()
                    }
                })
                .show()
    }

    private fun onWeekDayPressed(viewGroup: ViewGroup, day: WeekDay)
    {
        // Pressing a day toggles it: it is added if absent and removed if present.
        val isOn = !weekDaysList.contains(day)
        if (isOn) {weekDaysList.add(day)} else {weekDaysList.remove(day)}

        // Unlike the instant setup in setWeekdayButton, a tap animates the indicator over 0.25
        // with back easing.
        val animationDuration = 0.25f
        Actions.play(Actions.parallel(
                           if (isOn) Actions.fadeIn(animationDuration, Interpolations.BackEaseOut) else Actions.fadeOut(animationDuration, Interpolations.BackEaseIn),
                           Actions.scaleTo(if (isOn) 1f else 0f, if (isOn) 1f else 0f, animationDuration, if (isOn) Interpolations.BackEaseOut else Interpolations.BackEaseIn)),
                           viewGroup.getChildAt(0))

        /*update text color also*/
        val textView = viewGroup.getChildAt(1) as TextView
        // The label colour follows the new selection state, matching setWeekdayButton.
        KViewExtensions.setTextColorRes(textView, if (isOn) R.color.schedule_weekday_selected_text_color else android.R.color.white)

        /*re-check the duration limit*/
        onValueChangedListener?.onValueChange(null,0,0)

    }

    /**
     * The empty override means BaseFragment's version of this method does not run for this screen.
     */
    override fun colorizeStatusBar() {

    }
}
