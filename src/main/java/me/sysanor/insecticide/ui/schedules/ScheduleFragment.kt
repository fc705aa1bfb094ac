/*
 * Shows one dispenser's schedules as a RecyclerView list and lets the user turn smart mode on and
 * off and add, edit, enable, disable and delete schedules. Every refresh goes through onUpdate. It
 * rebuilds the row list in createScheduleList: smart label, smart rows, user label, user rows,
 * then an add row if the limit allows. It diffs that list against the adapter's current rows and
 * applies inserts, removals and changes to the adapter. Three pieces of state hold it together:
 * expectedUserScheduleCount drops updates whose user count doesn't match, changedSchedules forces
 * listed rows to rebind, and the enableSmartMode flag carries an auto-mode request into the next
 * accepted update. The view setup in onViewCreated must run before onResume triggers onUpdate.
 */
package me.sysanor.insecticide.ui.schedules

import android.os.Bundle
import android.os.Handler
import android.support.v7.util.DiffUtil
import android.support.v7.util.ListUpdateCallback
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.common.android.utils.misc.Bundler
import com.common.android.utils.extensions.clearBackStack
import com.solnelix.homemat.R
import java.util.ArrayList
import java.util.Collections
import kotlin.properties.Delegates
import me.sysanor.insecticide.customViews.SpacingItemDecoration
import me.sysanor.insecticide.customViews.switchView.OnSwitchListener
import me.sysanor.insecticide.customViews.switchView.SwitchViewHelper
import me.sysanor.insecticide.dispenser.Dispenser
import me.sysanor.insecticide.dispenser.DispenserMode
import me.sysanor.insecticide.misc.addToBackStackBySlidingHorizontally
import me.sysanor.insecticide.misc.addToTabBackStackBySlidingHorizontally
import me.sysanor.insecticide.misc.capitalizeWords
import me.sysanor.insecticide.misc.log
import me.sysanor.insecticide.misc.stringText
import me.sysanor.insecticide.models.Mode
import me.sysanor.insecticide.models.Schedule
import me.sysanor.insecticide.models.Schedule.ScheduleType
import me.sysanor.insecticide.models.ScheduleExtentions.Companion.filterListForOverlapCheck
import me.sysanor.insecticide.models.ScheduleExtentions.Companion.needSmartSchedule
import me.sysanor.insecticide.models.ScheduleExtentions.Companion.setupSmartScheduleStartTime
import me.sysanor.insecticide.rx.DispenserRx
import me.sysanor.insecticide.storage.LocalUser
import me.sysanor.insecticide.ui.BaseFragment
import me.sysanor.insecticide.ui.debugMenu.DebugMenu
import me.sysanor.insecticide.ui.dispenser.Updatable
import me.sysanor.insecticide.ui.dispenser.ViewPagerPresenterAdapter
import me.sysanor.insecticide.ui.popups.AutoDisableSchedulePopup
import me.sysanor.insecticide.ui.popups.DispenserEnableSmartSchedulePopup
import me.sysanor.insecticide.ui.popups.parent.PopupMessageDialogFragment
import me.sysanor.insecticide.ui.setup.SetupWizardQuizFragment
import me.sysanor.insecticide.ui.tutorial.groups.SmartScheduleDisabledTutorialFragment
import net.vallavan.android.deviceinfo.library.misc.Callback
import net.vallavan.android.recyclerviewpresenter.OnItemClickListener
import net.vallavan.android.recyclerviewpresenter.PresenterAdapter
import org.parceler.Parcels
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * A pager page for one dispenser. It gets its model from viewPagerPresenterAdapter and receives
 * new dispenser state through Updatable.onUpdate, which is also called locally after every
 * schedule change.
 */
class ScheduleFragment(
    override val layout: Int = R.layout.fragment_v2_schedule,
    override var viewPagerPresenterAdapter: ViewPagerPresenterAdapter<Dispenser>? = null
) : BaseFragment(), Updatable<Dispenser>, ViewPagerPresenterAdapter.ViewPagerPresenter<Dispenser> {

    /**
     * Gates the verbose diff logging inside onUpdate's DiffUtil callbacks.
     */
    val debug: Boolean = false

    /**
     * Overridden with an empty body, so this page does nothing to the status bar.
     */
    override fun colorizeStatusBar() {

    }

    /**
     * Delegates.notNull makes any read before setAdapter throw IllegalStateException, so onUpdate
     * must not run before initRecyclerView.
     */
    var adapter: PresenterAdapter<ScheduleViewModel> by Delegates.notNull()
    /**
     * The three fixed rows are created once and reused in every rebuilt list, so DiffUtil's
     * identity check always treats them as the same items.
     */
    var smartLabelViewModel: ScheduleViewModel
    var userLabelViewModel: ScheduleViewModel
    var addScheduleViewModel: ScheduleViewModel

    /**
     * Each fixed row wraps an empty Schedule tagged only through its set field, with its own click
     * action and presenter class.
     */
    init {
        // smart label

        val smartLabelModel = ScheduleViewModel(Schedule().apply {
            set = "smartLabel"
        })
        // Tapping the smart label opens the smart-schedule setup quiz.
        smartLabelModel.onItemClickListener = object : OnItemClickListener<Schedule> {
            override fun onItemClick(viewModel: Schedule, view: View, position: Int) {

                navigateToSetupWizardQuizFragment()
            }
        }
        smartLabelModel.presenter = SmartAssistantPresenter::class.java
        smartLabelViewModel = smartLabelModel

        // user label

        val userLabelModel = ScheduleViewModel(Schedule().apply {
            set = "userLabel"
        })
        // Tapping the user label flips the delete icons on every row.
        userLabelModel.onItemClickListener = object : OnItemClickListener<Schedule> {
            override fun onItemClick(viewModel: Schedule, view: View, position: Int) {

                toggleDeleteSchedule()
            }
        }
        userLabelModel.presenter = LabelPresenter::class.java
        userLabelViewModel = userLabelModel

        // add schedule

        val scheduleViewModel = ScheduleViewModel(Schedule().apply {
            set = "addSchedule"
        })
        // Tapping the add row opens the editor for a new user schedule.
        scheduleViewModel.onItemClickListener = object : OnItemClickListener<Schedule> {
            override fun onItemClick(viewModel: Schedule, view: View, position: Int) {

                onAddSchedulePressed()
            }
        }
        scheduleViewModel.presenter = AddSchedulePresenter::class.java
        addScheduleViewModel = scheduleViewModel
    }

    /**
     * The getter never reads the backing field and always asks the pager adapter for this page's
     * model, so it is null when no adapter is set. The assignment in onUpdate therefore does not
     * change what later reads return.
     */
    var dispenser: Dispenser? = null
        get() = viewPagerPresenterAdapter?.model(this)
        set(value) {
            field = value
        }

    /**
     * onUpdate ignores any dispenser whose user schedule count differs from this value, and local
     * changes set it just before calling onUpdate. For example, after adding a third user schedule
     * it becomes 3, and a late update still carrying 2 user schedules is dropped.
     */
    var expectedUserScheduleCount = 0
    /**
     * Assigned in initSmartModeSwitcher; the setSmartModeSwitcher methods touch it, so they must
     * run after that.
     */
    lateinit var mosquitoSwitchHelper: SwitchViewHelper
    /**
     * New user rows copy this value, so rows created after a toggle show the same delete state.
     */
    var showDeleteScheduleIcon = false
    /**
     * Schedules whose rows must be rebound on the next diff: areContentsTheSame reports false for
     * them, and onChanged takes them out again. Membership uses Schedule equality through contains
     * and remove.
     */
    val changedSchedules = mutableListOf<Schedule>()

    /**
     * The order matters: the switch helper must exist before setSmartModeSwitcher toggles it, and
     * the adapter must exist before onResume calls onUpdate.
     */
    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initViews()
        initSmartModeSwitcher()
        setSmartModeSwitcher()
        initRecyclerView()

        if (DebugMenu.isDebug(arguments))
            onDebug()
        else {
            // Seeds the count gate with the current number of user schedules, so the first
            // onUpdate from onResume passes; 0 when there is no dispenser. The debug branch leaves
            // it at 0.
            expectedUserScheduleCount = dispenser?.userSchedules()?.size ?: 0
            log("[onViewCreated] expectedUserScheduleCount: $expectedUserScheduleCount")
        }
    }

    private fun initViews() {
        // Replaces the label's text with its own text after capitalizeWords; view!! throws if no
        // view exists yet.
        view!!.findViewById<TextView>(R.id.smartModeSwitchText).text =
            stringText(view!!.findViewById<TextView>(R.id.smartModeSwitchText)).capitalizeWords()
    }

    private fun initSmartModeSwitcher() {
        mosquitoSwitchHelper = SwitchViewHelper(
            view!!.findViewById<View>(R.id.smartModeSwitchButton)
        )

        // The state argument is not read: the action depends only on the dispenser's schedules and
        // current mode, and nothing happens when there is no dispenser.
        mosquitoSwitchHelper.setOnSwitchListener(object : OnSwitchListener {
            override fun onSwitch(state: Boolean) {

                dispenser?.also { dispenser ->
                    log("[initSmartModeSwitcher] it.smartSchedules().isEmpty(): " + dispenser.smartSchedules().isEmpty())
                    log("[initSmartModeSwitcher] it.userSchedules().isEmpty(): " + dispenser.userSchedules().isEmpty())

                    // Only the first smart schedule is checked; it counts when it still needs
                    // smart setup or is disabled. False when there are no smart schedules.
                    val smartScheduleNeedsSetupOrDisabled = dispenser.smartSchedules().isNotEmpty() &&
                            (needSmartSchedule(dispenser.smartSchedules().first()) || !dispenser.smartSchedules().first().isEnabled)

                    // False when there are no user schedules, so an empty list never counts as all
                    // disabled.
                    val userSchedulesAllDisabled = dispenser.userSchedules().isNotEmpty() &&
                            dispenser.userSchedules().all { !it.isEnabled }

                    // The prompt appears in three cases: no schedules at all; the smart schedule
                    // unusable and no user schedules; or the smart schedule unusable and every
                    // user schedule disabled. With no smart schedule and only disabled user
                    // schedules, none match and the mode toggle below runs.
                    if (dispenser.smartSchedules().isEmpty() && dispenser.userSchedules().isEmpty() ||
                        smartScheduleNeedsSetupOrDisabled && dispenser.userSchedules().isEmpty() ||
                        smartScheduleNeedsSetupOrDisabled && userSchedulesAllDisabled) {
                        // After 500 ms the enable-smart-schedule popup is shown and the switch is
                        // forced back off, so it doesn't stay on with no mode published.
                        Handler().postDelayed({
                            DispenserEnableSmartSchedulePopup().show()
                            mosquitoSwitchHelper.toggle(false)
                        }, 500)

                    } else if (dispenser.info.mode == DispenserMode.AUTO.value) {
                        log("[publishMode] onSelectAuto 1")

                        // In AUTO the switch publishes manual mode with standby set from the
                        // firmware version; in any other mode it publishes auto.
                        dispenser.publishMode(Mode().apply { setManual() }
                            .apply { setStandby(dispenser.firmwareVersion) })
                    } else {
                        log("[onSelectAuto]")
                        log("[publishMode] onSelectAuto 2")

                        dispenser.publishMode(Mode().apply { setAuto() })
                    }
                }
            }
        })
    }

    /**
     * Reflects only the mode: on for AUTO, off otherwise, including when there is no dispenser.
     */
    private fun setSmartModeSwitcher() {
        log("[setSmartModeSwitcher] enabled: " + (dispenser?.mode() == DispenserMode.AUTO))
        mosquitoSwitchHelper.toggle(dispenser?.mode() == DispenserMode.AUTO)
    }

    /**
     * Unlike setSmartModeSwitcher, the state comes from whether any schedule type is currently
     * enabled, not from the published mode.
     */
    internal fun setSmartModeSwitcherWithSchedules() {
        log("[setSmartModeSwitcherWithSchedules] enabled: " + (dispenser?.currentlyEnabledScheduleType() != null))
        mosquitoSwitchHelper.toggle(dispenser?.currentlyEnabledScheduleType() != null)
    }

    private fun initRecyclerView() {
        // A vertical, non-reversed layout.
        view!!.findViewById<RecyclerView>(R.id.list).layoutManager =
                LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false).apply {
                    // enable prefetching items
                    initialPrefetchItemCount = 3 * 3
                }

        // Spacing of 0 between rows.
        view!!.findViewById<RecyclerView>(R.id.list).addItemDecoration(SpacingItemDecoration(0))

        setAdapter()
    }

    /**
     * Rows whose model reports isSmart open the quiz; any other click through the adapter is only
     * logged. The fixed rows carry their own listeners in their view models.
     */
    private fun setAdapter() {
        adapter = PresenterAdapter()

        adapter.setOnItemClickListener(object : OnItemClickListener<ScheduleViewModel> {
            override fun onItemClick(item: ScheduleViewModel, view: View, position: Int) {

                log("[setAdapter] OnItemClickListener item: $item")

                if (item.model.isSmart)
                    navigateToSetupWizardQuizFragment()
            }
        })

        view!!.findViewById<RecyclerView>(R.id.list).adapter = adapter
    }

    /**
     * Each resume clears ignoreUpdate and runs onUpdate, so the list is rebuilt from the
     * dispenser's current state. Nothing happens without a dispenser.
     */
    override fun onResume() {
        super.onResume()

        log("[onResume] dispenser: $dispenser")

        dispenser?.also {

            it.ignoreUpdate = false
            onUpdate(it)
        }
    }

    private fun onDebug() {

    }

    /**
     * Opens the schedule editor for a new user schedule. The editor reports back through the
     * listener, which checks overlaps and applies the finished schedule.
     */
    private fun onAddSchedulePressed() {

        log("[onAddSchedulePressed] OnItemClickListener dispenser: $dispenser")

        val addScheduleFragment = AddScheduleFragment()
        addScheduleFragment.addScheduleListener = (object : AddScheduleFragment.AddScheduleListener {

            // The return inside let leaves onCheckOverlappingSchedule directly. The result is
            // false when there is no dispenser or the filtered list is null.
            override fun onCheckOverlappingSchedule(schedule: Schedule): Boolean {
                return dispenser?.let { dispenser ->

                    log("[onCheckOverlappingSchedule] it.info.schedule: ${dispenser.info.schedule}")
                    log("[onCheckOverlappingSchedule] size: " + dispenser.info.schedule?.size)

                    // Sorts the dispenser's own schedule list in place by start date, so the
                    // stored order changes as a side effect of checking.
                    Collections.sort(dispenser.info.schedule) { o1, o2 -> o1.startDate.getDate().compareTo(o2.startDate.getDate()) }

                    return filterListForOverlapCheck(dispenser.info.schedule)?.any { schedule.overlapsWith(it) } ?: false
                } ?: run {
                    false
                }
            }

            // On completion the new schedule is stored, the count gate is moved to the new count,
            // and onUpdate is called, all before the editor is popped. Without the gate update,
            // onUpdate would drop the change.
            override fun onScheduleSetupComplete(newSchedule: Schedule) {
                log("[onScheduleSetupComplete] 2 newSchedule: $newSchedule")

                dispenser?.also { dispenser ->
                    log("[onAddSchedulePressed] 1")

                    Collections.sort(dispenser.info.schedule) { s1, s2 ->
                        s1.startDate.getDate().compareTo(s2.startDate.getDate())
                    }

                    log("[onAddSchedulePressed] 2")
                    // Appended after sorting, so the new schedule sits at the end whatever its
                    // start date.
                    dispenser.info.schedule.add(newSchedule)

                    log("[onAddSchedulePressed] 11")
                    expectedUserScheduleCount = dispenser.userSchedules().size
                    log("[onAddSchedulePressed] expectedUserScheduleCount: $expectedUserScheduleCount")

                    dispenser.ignoreUpdate = false

                    onUpdate(dispenser)

                    log("[onAddSchedulePressed] 44")

                    // Clears the back stack the editor was pushed onto.
                    addScheduleFragment.clearBackStack()

                    setSmartModeSwitcherWithSchedules()
                }

                // Publishing runs on a new thread. The callable returns the dispenser from also,
                // or null when there is none, so the main-thread subscriber only disables smart
                // schedules and enables auto mode when a dispenser was present.
                Observable.fromCallable {

                    dispenser?.also { dispenser ->

                        dispenser.publishUserSchedules(tag = "rr")

                        log("[onAddSchedulePressed] 32")
                    }

                }.subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe {
                            if (it != null) {
                                disableSchedules(ScheduleType.SMART_SCHEDULE)
                                enableSmartMode()
                            }
                        }
            }
        })

        // The !! throws NullPointerException when there is no dispenser, so the editor is never
        // opened without a firmware version.
        addScheduleFragment.fwVersion = dispenser?.firmwareVersion!!
        addScheduleFragment.addToTabBackStackBySlidingHorizontally()
    }

    /**
     * A pending auto-mode request. enableSmartMode() sets it, and the next onUpdate that passes
     * the count gate clears it and publishes auto again if the dispenser is still not in AUTO.
     */
    var enableSmartMode = false

    /**
     * Publishes auto mode right away and leaves the flag set as a retry for the next accepted
     * update.
     */
    internal fun enableSmartMode() {
        log("[enableSmartMode]")
        enableSmartMode = true

        dispenser?.also { dispenser ->
            dispenser.publishMode(Mode().apply { setAuto() })
        }
    }

    /**
     * Returns early when there is nothing to disable. For USER_SCHEDULE that means no dispenser,
     * no user schedules, or all of them already disabled; for SMART_SCHEDULE, none enabled or no
     * dispenser. The != false checks count a null result as a reason to return.
     */
    internal fun disableSchedules(scheduleType: ScheduleType) {
        log("[disableSchedules] scheduleType: $scheduleType")

        when (scheduleType) {
            ScheduleType.USER_SCHEDULE -> if(
                dispenser?.userSchedules()?.isEmpty() != false ||
                dispenser?.userSchedules()?.all{!it.isEnabled} != false) return
            else -> if(dispenser?.smartSchedules()?.none{it.isEnabled} != false) return
        }

        // Until the user has seen the auto-disable popup, the popup asks first. Submit disables
        // the requested type; cancel disables the other type instead.
        if (!LocalUser.hasSeenAutoDisabledSchedulesPopup()) {

            AutoDisableSchedulePopup()
                .setOnSubmitPressedListener(object : Callback<PopupMessageDialogFragment> {
                    override fun onComplete(popup: PopupMessageDialogFragment) {

                        popup.dismiss()

                        disableSchedulesProcess(scheduleType )
                    }
                })
                .setOnCancelPressedListener(object : Callback<PopupMessageDialogFragment> {
                    override fun onComplete(popup: PopupMessageDialogFragment) {

                        popup.dismiss()

                        // For example, a call with SMART_SCHEDULE cancelled here disables the user
                        // schedules.
                        disableSchedulesProcess(if (scheduleType == ScheduleType.SMART_SCHEDULE) ScheduleType.USER_SCHEDULE else ScheduleType.SMART_SCHEDULE)
                    }
                })
                .show()

        } else {

            disableSchedulesProcess(scheduleType )
        }
    }

    /**
     * Disables every schedule of the given type, publishes that type, refreshes all rows and hands
     * the dispenser to DispenserRx.updateOrAdd. Nothing happens without a dispenser.
     */
    private fun disableSchedulesProcess(scheduleType: ScheduleType) {

        dispenser?.also { dispenser ->

            when(scheduleType) {
                ScheduleType.SMART_SCHEDULE -> {
                    dispenser.smartSchedules().forEach { it.enable(false) }
                    dispenser.publishSmartSchedules()
                }
                ScheduleType.USER_SCHEDULE -> {
                    dispenser.userSchedules().forEach { it.enable(false) }
                    dispenser.publishUserSchedules(tag = "aa")
                }
            }

            // The refresh is posted to the list so it runs after the current pass on the main
            // thread.
            view!!.findViewById<RecyclerView>(R.id.list).post { adapter.notifyDataSetChanged() }

            DispenserRx.updateOrAdd(dispenser)
        }
    }

    /**
     * The quiz gets this dispenser in its arguments and returns a dispenser plus one smart
     * schedule when it finishes.
     */
    private fun navigateToSetupWizardQuizFragment() {

        val setupWizardQuizFragment = SetupWizardQuizFragment()
        setupWizardQuizFragment.setOnCompleteListener(object: SetupWizardQuizFragment.OnCompleteListener {
            override fun onSetupWizardComplete(dispenser: Dispenser, smartSchedule: Schedule) {
                log("[navigateToSetupWizardQuizFragment] smart schedule added")

                // Keeps only the user schedules and appends the new smart schedule, so any earlier
                // smart schedules are replaced by this single one.
                val schedules = dispenser.info.schedule.filter { it.isUser }.toMutableList()
                schedules.add(smartSchedule)
                dispenser.info.schedule = schedules

                // Marked as changed so its row is rebound even if an existing view model is reused
                // for it.
                changedSchedules.add(smartSchedule)

                // Called with the dispenser the quiz returned, which still has to pass the count
                // gate.
                onUpdate(dispenser)

                // A disabled smart schedule shows the tutorial after 500 ms. An enabled one turns
                // off user schedules, which may prompt first, and requests auto mode.
                if (!smartSchedule.isEnabled) {
                    Handler().postDelayed({
                        SmartScheduleDisabledTutorialFragment().show()
                    }, 500)
                }
                else {
                    disableSchedules(ScheduleType.USER_SCHEDULE )
                    enableSmartMode()
                }
            }

        })

        // The bundle carries SchedulesFragment's class name under ON_COMPLETE and the parceled
        // dispenser, or null when there is none.
        addToBackStackBySlidingHorizontally(
                Bundler()
                        .putString("ON_COMPLETE", SchedulesFragment::class.java.canonicalName)
                        .putParcelable(Dispenser::class.java.canonicalName, dispenser?.let { Parcels.wrap(it) })
                        .into(setupWizardQuizFragment))
    }

    private fun createScheduleList(t: Dispenser): MutableList<ScheduleViewModel> {
        // When the fragment is not attached the list is empty, and onUpdate's diff then removes
        // every adapter row.
        if(!isAdded) return mutableListOf()

        log("[createScheduleList] $t")

        val smartSchedules = t.smartSchedules()
        log("[createScheduleList] smartSchedules: " + smartSchedules.size)

        val userSchedules = t.userSchedules()
        log("[createScheduleList] userSchedules: " + userSchedules.size)

        // Order: smart label, smart schedule rows, user label, user schedule rows, then the add
        // row when under the limit.
        val scheduleViewModels = mutableListOf<ScheduleViewModel>()
        scheduleViewModels.add(smartLabelViewModel)

        // Reused rows keep their view model and only get a new model, so DiffUtil sees the same
        // item; only new view models become insertions.
        scheduleViewModels.addAll(smartSchedules.mapIndexed { index, schedule ->

            setupSmartScheduleStartTime(schedule, dispenser?.firmwareVersion )

            // With two or more rows in the adapter, smart schedule i reuses the view model at
            // position i + 1, just after the smart label, unless that row is the user label. For
            // example, smart schedule 0 updates adapter row 1.
            if( adapter.itemCount >= 2 && adapter.get(index + 1) !== userLabelViewModel ) {

                // update what is
                adapter.get(index + 1).also {
                    // The row is updated in place, so the snapshot taken in onUpdate holds the
                    // same object and sees the new model too.
                    it.model = schedule
                }
            }
            else ScheduleViewModel(schedule).apply {

                // On a change from a smart row, the schedule is marked for rebinding, the switch
                // is refreshed, the count gate is reset to the current user count so the update is
                // not dropped, and the smart schedules are published before onUpdate runs.
                onUpdateListener = { s, ignoreUpdate, enabled ->

                    log("[onUpdateListener]")

                    changedSchedules.add(s)

                    setSmartModeSwitcherWithSchedules()

                            dispenser?.also { dispenser ->
                                expectedUserScheduleCount = dispenser.userSchedules().size

                                log("[onAddSchedulePressed] expectedUserScheduleCount: $expectedUserScheduleCount")

                                dispenser.ignoreUpdate = false
                                // Tracked when disabling, or when no user schedule is enabled.
                                dispenser.publishSmartSchedules(!enabled || dispenser.enableduUserSchedules().isEmpty())

                                onUpdate(dispenser)
                            }

                }

                // Turning a smart schedule on waits 500 ms, then clears ignoreUpdate, disables the
                // user schedules and requests auto mode.
                onEnabled = {

                    log("[onEnabled], user schedules count: " + dispenser?.userSchedules()?.size)

                    dispenser?.also {
                        Handler().postDelayed({

                            it.ignoreUpdate = false

                            disableSchedules(ScheduleType.USER_SCHEDULE)
                            enableSmartMode()

                        }, 500)
                    }
                }
                // The presenter class goes with the view model into adapter.add in onInserted.
                presenter = SchedulePresenter::class.java
            }
        })
        // The same userLabelViewModel instance each time, so the checks for reuse can find it by
        // identity.
        scheduleViewModels.add(userLabelViewModel)

        // Adapter index of the first user row: 3 counts the smart label, one smart row and the
        // user label; 2 when there are no smart schedules. For example, with a smart schedule,
        // user schedule 1 maps to adapter row 4.
        val elementsToLeaveOutOnIndexCount = if(smartSchedules.isNotEmpty()) 3 else 2
        scheduleViewModels.addAll(userSchedules.mapIndexed { index, schedule ->

            scheduleViewModels.log("[addAll] schedule: $schedule")
            scheduleViewModels.log("[addAll] dispenser: $dispenser")

            // The !! throws NullPointerException when no dispenser is available from the pager
            // adapter.
            schedule.setupStartTime(dispenser!!.firmwareVersion)

            // An existing row is reused unless the index is past the adapter's end or lands on the
            // add row; this check uses equality, not identity.
            if( adapter.itemCount > index + elementsToLeaveOutOnIndexCount
                    && adapter.get(index + elementsToLeaveOutOnIndexCount) != addScheduleViewModel ) {

                // update what is
                adapter.get(index + elementsToLeaveOutOnIndexCount).also {
                    it.model = schedule
                }
            }
            else ScheduleViewModel(schedule).apply {
                showDeleteSchedule = showDeleteScheduleIcon

                // A change with ignoreUpdate set is an in-place toggle and is published at once.
                // Any other change opens the editor on this schedule.
                onUpdateListener = { s, ignoreUpdate, enabled ->

                    log("aaaaa; [onUpdateListener] user schedule, isAlreadyUpdated: $ignoreUpdate, schedule: $s")

                    if( ignoreUpdate ) {

                        changedSchedules.add(s)

                        setSmartModeSwitcherWithSchedules()

                                dispenser?.also { dispenser ->
                                    expectedUserScheduleCount = dispenser.userSchedules().size

                                    log("[onAddSchedulePressed] expectedUserScheduleCount: $expectedUserScheduleCount")

                                    // The same flag also feeds publishUserSchedules' first
                                    // argument, together with whether any smart schedule is
                                    // enabled.
                                    dispenser.ignoreUpdate = enabled

                                    // ignoreUpdate == enabled -> when auto/smart gets turned on, on, when manual, off

                                    dispenser.publishUserSchedules(!enabled || dispenser.enabledSmartSchedules().isEmpty(), "nn")
                                    onUpdate(dispenser)
                                }

                    } else {

                        val addScheduleFragment = AddScheduleFragment()
                        addScheduleFragment.addScheduleListener = (object : AddScheduleFragment.AddScheduleListener {

                            // Sorts the dispenser's list in place like the add flow, then checks
                            // overlaps against a copy.
                            override fun onCheckOverlappingSchedule(schedule: Schedule): Boolean {
                                return dispenser?.let { dispenser ->

                                    Collections.sort(dispenser.info.schedule) { o1, o2 -> o1.startDate.getDate().compareTo(o2.startDate.getDate()) }

                                    val scheduleList: MutableList<Schedule> = ArrayList<Schedule>()
                                    dispenser.info.schedule?.apply { scheduleList.addAll(this) }
                                    // The row's current schedule is removed from the copy so the
                                    // candidate is not compared with itself.
                                    scheduleList.remove(model)

                                    // The !! throws if filterListForOverlapCheck returns null;
                                    // with no dispenser the result is false.
                                    return filterListForOverlapCheck(scheduleList)!!.any { schedule.overlapsWith(it) }
                                } ?: run {
                                    false
                                }
                            }

                            // The edited schedule replaces the row's current model in the
                            // dispenser's list by equality, then it is published and the list
                            // refreshed before the editor is popped.
                            override fun onScheduleSetupComplete(newSchedule: Schedule) {
                                log("[onScheduleSetupComplete] 1 newSchedule: $newSchedule")

                                changedSchedules.add(newSchedule)

                                setSmartModeSwitcherWithSchedules()

                                dispenser?.also {
                                    expectedUserScheduleCount = it.userSchedules().size

                                    log("[onAddSchedulePressed] expectedUserScheduleCount: $expectedUserScheduleCount")

                                    it.ignoreUpdate = enabled

                                    // ignoreUpdate == enabled -> when auto/smart gets turned on, on, when manual, off

                                    Collections.replaceAll(it.info.schedule, model, newSchedule)
                                    it.publishUserSchedules(tag = "zz")
                                    onUpdate(it)

                                    addScheduleFragment.clearBackStack()
                                }
                            }
                        })

                        addScheduleFragment.baseSchedule = s
                        addScheduleFragment.fwVersion = dispenser?.firmwareVersion!!

                        addScheduleFragment.addToTabBackStackBySlidingHorizontally()
                    }
                }

                // Turning a user schedule on waits 500 ms, then clears ignoreUpdate, disables
                // smart schedules and requests auto mode.
                onEnabled = {

                    log("[onEnabled]")

                    dispenser?.also { dispenser ->

                        Handler().postDelayed({

                            dispenser.ignoreUpdate = false

                            disableSchedules(ScheduleType.SMART_SCHEDULE)
                            enableSmartMode()

                        }, 500)
                    }
                }

                // The lambda argument is the adapter position of the removed row. The schedule
                // leaves the dispenser's list and the adapter first; the count gate then moves to
                // the new count so the following onUpdate passes and can bring back the add row.
                onRemoveListener = {

                    dispenser?.also { dispenser ->

                        log("[onRemoveListener] position: $it, schedule: $schedule")

                        dispenser.info.schedule.remove(model)
                        dispenser.publishUserSchedules(tag = "ii")

                        adapter.remove(it)
                        adapter.notifyItemRemoved(it)

                        expectedUserScheduleCount = dispenser.userSchedules().size

                        log("[onAddSchedulePressed] expectedUserScheduleCount: $expectedUserScheduleCount")

                        setSmartModeSwitcherWithSchedules()

                        onUpdate(dispenser)
                    }
                }
                presenter = SchedulePresenter::class.java
            }
        })

        // limit amount of free user schedule

        try {
            // The add row appears only while user schedules are under the configured maximum. Any
            // exception from the lookup leaves it out.
            if (userSchedules.size < resources.getInteger(R.integer.max_user_schedules))
                scheduleViewModels.add(addScheduleViewModel)
        }
        catch (e: Exception) { }

        // The label's delete button is shown only when there is at least one user schedule.
        checkLabelDeleteButton(userSchedules)

        return scheduleViewModels
    }

    /**
     * Runs first with no delay, then every 20 ms while the listener is still null, for at most 10
     * tries, spanning about 180 ms. If it never appears, the button is left as it is. A null list
     * hides the button.
     */
    private fun checkLabelDeleteButton(userSchedules: List<Schedule>?) {
        log("userSchedules.isEmpty: " + userSchedules?.isEmpty())

        var count = 0

        // the label listener is only set once the label presenter is bound, so retry a few times
        val handler = Handler()
        handler.postDelayed(object : Runnable {
            override fun run() {

                log("userLabelViewModel.userSchedulesLabelListener: " + userLabelViewModel.userSchedulesLabelListener)

                when (userLabelViewModel.userSchedulesLabelListener) {
                    null -> {
                        count++

                        if (count < 10)
                            handler.postDelayed(this, 20)
                    }
                    else -> {
                        userLabelViewModel.userSchedulesLabelListener?.toggleButtonVisibility(userSchedules?.isNotEmpty() ?: false)
                    }
                }
            }
        }, 0)
    }

    /**
     * Incoming state is dropped unless its user schedule count matches expectedUserScheduleCount.
     * Otherwise any pending auto request is settled, the switch is synced, and the rebuilt row
     * list is diffed into the adapter.
     */
    override fun onUpdate(t: Dispenser) {

        log("aaaaa; [onUpdate] ignore: ${t.ignoreUpdate}, dispenser: $t")
        log("aaaaa; [onUpdate] expected: $expectedUserScheduleCount, t: ${t.userSchedules().size}")

        // For example, expected 2 while the incoming dispenser has 3 user schedules returns here
        // with nothing refreshed.
        if( expectedUserScheduleCount != t.userSchedules().size)
            return

        if( enableSmartMode ) {
            enableSmartMode = false

            // Reads the page's dispenser through the getter, not the passed one.
            if(dispenser?.mode() != DispenserMode.AUTO) {
                enableSmartMode()
            }
        }

        setSmartModeSwitcher()

        dispenser = t

        // The snapshot must be taken before createScheduleList, which changes reused view models
        // in place. The old list keeps the same objects, so the diff compares identities.
        val oldList = mutableListOf<ScheduleViewModel>()
        for (i in 0 until adapter.itemCount)
            oldList.add(adapter.get(i))

        val newList = createScheduleList(t)

        log("[onUpdate] " +
                "smartSchedules=" + t.smartSchedules().size + " " +
                "smartSchedules=" + t.userSchedules().size + " " +
                "adapterSize=" + adapter.itemCount + " "
                + "newList=" + newList.size + " "
                + "oldList=" + oldList.size
        )

        // Items match only by identity: the fixed rows and reused view models match, while new
        // view models count as insertions.
        DiffUtil.calculateDiff(object: DiffUtil.Callback() {
            override fun getOldListSize(): Int {
                if (debug) log("[onUpdate, calculateDiff, getOldListSize] " + oldList.size)
                if (debug) log("[onUpdate, calculateDiff, getOldList] " + oldList)
                return oldList.size
            }

            override fun getNewListSize(): Int {
                if (debug) log("[onUpdate, calculateDiff, getNewListSize] " + newList.size)
                if (debug) log("[onUpdate, calculateDiff, getNewList] " + newList)
                return newList.size
            }

            override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                if (debug) log("[onUpdate, calculateDiff, areItemsTheSame] oldItemPosition: $oldItemPosition, newItemPosition: $newItemPosition, " +  (oldList[oldItemPosition] === newList[newItemPosition]))
                return oldList[oldItemPosition] === newList[newItemPosition]
            }

            @Suppress("LiftReturnOrAssignment")
            override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                val areItemsTheSame = newList[newItemPosition].model
                return if ( !changedSchedules.contains(areItemsTheSame)) {
                    true
                }
                else {
                    false
                }
            }

            // Returns the default payload, which is null, so changed rows get a full rebind.
            override fun getChangePayload(oldItemPosition: Int, newItemPosition: Int): Any? {

                if (oldList[oldItemPosition] != newList[newItemPosition] && debug)
                    log("[getChangePayload] " +
                            "oldItemPosition=" + oldItemPosition + " " +
                            "newItemPosition=" + newItemPosition + " " +
                            "oldSchedule=" + oldList[oldItemPosition].model + " " +
                            "newSchedule=" + newList[newItemPosition].model + " "
                    )

                return super.getChangePayload(oldItemPosition, newItemPosition)
            }
        }).dispatchUpdatesTo(object: ListUpdateCallback {
            // Inserts views from newList with their presenter classes at the positions DiffUtil
            // reports, skipping positions past newList's end, then notifies the whole range.
            override fun onInserted(position: Int, count: Int) {
                if (debug) log("[onInserted] position=$position count=$count")

                for(i in 0..count-1)

                    if (position + i < newList.size ) {
                        if (debug) log("[onInserted] i=$i position=$position count=$count presenter=${newList[position + i].presenter.name}")
                        adapter.add(position + i, newList[position + i], newList[position + i].presenter)
                    }

                adapter.notifyItemRangeInserted(position, count)
            }

            // Removes at the same position count times, since each removal shifts the later rows
            // down.
            override fun onRemoved(position: Int, count: Int) {
                if (debug) log("[onRemoved] position=$position count=$count")

                for(i in 0..count-1) {

                    if (debug) log("[onRemoved] ${position + i}")

                    if ((adapter.itemCount >= position + i)) {
                        adapter.remove(position)
                    }
                }
            }

            // Only notifies the move; the adapter's own row order is not changed here.
            override fun onMoved(fromPosition: Int, toPosition: Int) {
                if (debug) log("[onMoved] fromPosition=$fromPosition toPosition=$toPosition")
                adapter.notifyItemMoved(fromPosition, toPosition)
            }

            // Each rebound model is taken out of changedSchedules so the next diff doesn't rebind
            // it again. Positions past newList's end are skipped.
            override fun onChanged(position: Int, count: Int, payload: Any?) {
                if (debug) log("[onChanged] position=$position count=$count payload=$payload")

                (0..count-1).forEach {

                    if( (position + it <= newList.size-1)) {

                        newList[position + it].model.also {
                            changedSchedules.remove(it)
                        }

                        adapter.update(position + it, newList[position + it])

                    }
                }
            }
        })
    }

    /**
     * The edit button's tag holds the state; a missing or non-Boolean tag means false. It is
     * applied to every row, including the fixed ones, and pushed to rows whose showDeleteListener
     * is set.
     */
    private fun toggleDeleteSchedule() {
        showDeleteScheduleIcon = view!!.findViewById<TextView>(R.id.editUserSchedule).tag as? Boolean ?: false

        log("[toggleDeleteSchedule] showDeleteScheduleIcon: $showDeleteScheduleIcon")

        for(i in 0 until adapter.itemCount) {
            adapter.get(i).showDeleteSchedule = showDeleteScheduleIcon
            adapter.get(i).showDeleteListener?.showDelete(showDeleteScheduleIcon)
        }
    }
}
