/*
 * Shows a horizontal pager with one page per dispenser plus an add-dispenser page, keeps it in
 * step with dispenser change events, and animates the header text, background gradient and page
 * tilt as the user swipes. Views and the adapter are built once in onViewCreated. onResume then
 * subscribes to dispenser changes, attaches the page-change listeners, starts the NameHandler tick
 * loop and registers the accelerometer. onPause unsubscribes, clears those listeners, stops the
 * loop and unregisters the sensor. The companion flag screenReady is shared by all instances and
 * holds back background recolouring and the page indicator until the delayed reveal has run.
 */
package me.sysanor.insecticide.ui.dispenser

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.v4.view.ViewCompat
import android.support.v4.view.ViewPager
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.database.DataSetObserver
import com.common.android.utils.ContextHelper
import com.common.android.utils.extensions.MathExtensions
import com.common.android.utils.extensions.ResourceExtensions
import com.common.android.utils.extensions.ViewExtensions
import com.hanks.htextview.HTextView
import com.solnelix.homemat.R
import com.jakewharton.scalpel.ScalpelFrameLayout
import com.sbrukhanda.fragmentviewpager.FragmentViewPager
import java.util.Calendar
import java.util.Date
import kotlin.properties.Delegates
import me.sysanor.insecticide.MainActivity
import me.sysanor.insecticide.countryConfiguration.CountryConfiguration
import me.sysanor.insecticide.customViews.ParallaxScrollingView
import me.sysanor.insecticide.dispenser.Dispenser
import me.sysanor.insecticide.dispenser.DispenserMode
import me.sysanor.insecticide.misc.BackgroundGradientProperty
import me.sysanor.insecticide.misc.SysanorDate
import me.sysanor.insecticide.misc.KViewExtensions
import me.sysanor.insecticide.misc.SynchronizedObservableRxList
import me.sysanor.insecticide.models.WeekDay
import me.sysanor.insecticide.rx.DispenserRx
import me.sysanor.insecticide.services.MessageServiceProvider
import me.sysanor.insecticide.storage.LocalUser
import me.sysanor.insecticide.ui.ActionBarFragment
import me.sysanor.insecticide.ui.tutorial.TutorialHelper
import me.sysanor.insecticide.ui.tutorial.resetBottle.ResetBottleTutorialFragment
import me.sysanor.insecticide.ui.v2.ViewHelper
import me.relex.circleindicator.CircleIndicator
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import rx.subscriptions.CompositeSubscription

/**
 * Both ids have defaults, so the fragment can be created with no arguments. The fragment is its
 * own accelerometer listener for the shake gesture.
 */
class DispenserListFragment(override val layout: Int = R.layout.fragment_v2_dispenser_list,
                            override val container: Int =R.id.fragment_container_tabs) : ActionBarFragment(), SensorEventListener {
    override fun showStatusBar(): Boolean  = true
    /**
     * A new instance is created on every subscribeToDispenserUpdates call, and onPause
     * unsubscribes it. It stays null until the first onResume.
     */
    var subscriptions: CompositeSubscription? = null
    /**
     * This one drawable is installed as the main background in onViewCreated. On Jelly Bean and
     * later, colour changes recolour it with setColors instead of replacing it.
     */
    val backgroundGradientDrawable = GradientDrawable()

    /**
     * Pages that implement this have their controls faded during a swipe. The outgoing page gets 1
     * - offset and the incoming page gets offset, so at offset 0.25 the alphas are 0.75 and 0.25.
     */
    interface CoverflowFragment {
        fun setControlsAlpha(alpha: Float)
    }

    /**
     * The body is empty, so nothing is coloured through this hook while this fragment is shown.
     */
    protected override fun colorizeStatusBar() {

    }

    companion object {
        /**
         * Returns 0 ms once screenReady is set and 500 ms otherwise. onViewCreated clears
         * screenReady just before it schedules the reveal, so that reveal always waits 500 ms.
         */
        val SHOW_DISPENSERS_DELAY: Long
            get() {
                return if (screenReady) 0L else 500L
            }
        /**
         * Stays false until the delayed reveal in onViewCreated runs. While it is false,
         * setBackgroundDrawable does nothing and the data-set observer keeps the page indicator
         * hidden.
         */
        var screenReady = false

        /**
         * Set true in onViewCreated and false in onPause.
         */
        var dispenserListFragmentOpen = false
    }

    /**
     * Runs a repeating loop on message 0. Each delivery refreshes the timer text and re-posts
     * itself 3000 ms later, so the countdown refreshes every three seconds while the fragment is
     * resumed.
     */
    inner class NameHandler : Handler() {
        val delay: Long = 3000

        override fun handleMessage(msg: Message?) {
            showTimerInfo()
            sendEmptyMessageDelayed(0, delay)
        }

        /**
         * Pending ticks are removed first so two loops never run at once. The first tick follows
         * after 200 ms, and a separate post refreshes the dispenser name after the same 200 ms.
         */
        fun start() {
            removeMessages(0)
            sendEmptyMessageDelayed(0, 200)

            Handler().postDelayed({
                showDispenserName()
            }, 200)
        }

        fun stop() {
            removeMessages(0)
        }

        /**
         * Delivers a tick at once, and handleMessage then restarts the 3000 ms cadence from this
         * moment. It is called on page selection and on header taps.
         */
        fun toggle() {
            removeMessages(0)
            sendEmptyMessage(0)
        }
    }

    /**
     * Looked up from the current activity's content root on every access. If the frame layout is
     * not found, a new detached View is returned, so changes made to it have no visible effect.
     */
    val mainBackground: View
        get() {
            val contentView = ViewExtensions.getContentRoot(ContextHelper.getActivity()!!)
            val mainScalpelFrameLayout = contentView?.findViewById<ScalpelFrameLayout>(R.id.main_background)
            return mainScalpelFrameLayout ?: View(context)
        }

    /**
     * Assigned by initAdapter during onViewCreated. Reading it before that throws, so every method
     * that uses it must run after initAdapter.
     */
    var adapter: ViewPagerPresenterAdapter<Dispenser> by Delegates.notNull()
    var handler = NameHandler()

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Cleared first so SHOW_DISPENSERS_DELAY below yields 500 ms and setBackgroundDrawable
        // ignores calls until the reveal.
        screenReady = false
        dispenserListFragmentOpen = true
        ViewCompat.setBackground(mainBackground, backgroundGradientDrawable)
        // initAdapter must run before initViewPager, which attaches the adapter, and before
        // addAddDispenserFragment, which adds a page to it.
        initViews()
        initAdapter()
        initViewPager()
        setupHeaderClickListener()
        // The add-dispenser page is created with a blank Dispenser as its item, so the pager has
        // this one page from the start.
        addAddDispenserFragment()
        (activity as MainActivity).observableShowStatusBar.showStatusBar(LocalUser.forecastEnabled())

        // Onboard the stored dispensers in the background after a short delay.
        Handler().postDelayed({
            // Skips onboarding if the fragment was detached during the 3 s wait. Nothing is
            // onboarded when the service lookup returns null.
            if (isAdded) {
                val pubNubService = MessageServiceProvider.pubNubService()
                pubNubService?.onboardDevices(LocalUser.getDispensersUuids())
            }
        }, 3000)
        // Paints the gradient for page 0 at once. Unlike setBackgroundDrawable, backgroundChange
        // does not check screenReady.
        backgroundChange(0)
        Handler().postDelayed({
            // A list whose view is gone by then (the setup's end replaces the tabs) shows nothing.
            if (this@DispenserListFragment.view == null) return@postDelayed
            // Reveals the waves and header. The page indicator is shown only when there is more
            // than one page.
            KViewExtensions.show(this@DispenserListFragment.view.findViewById(R.id.waves))
            KViewExtensions.show(this@DispenserListFragment.view.findViewById(R.id.circleIndicator), adapter.count > 1)
            KViewExtensions.show(this@DispenserListFragment.view.findViewById(R.id.header))
            // From here on, setBackgroundDrawable applies colours and the data-set observer may
            // show the indicator.
            screenReady = true
            // Re-applies the gradient for whichever page is current after the wait, or page 0 if
            // the pager is not found.
            backgroundChange(this@DispenserListFragment.view.findViewById<FragmentViewPager>(R.id.viewPager)?.currentItem ?: 0)
        }, SHOW_DISPENSERS_DELAY)
    }

    /**
     * Takes the gradient stops from the page at position and its right neighbour, with both
     * indices clamped to 0..count-1. For example, with 3 pages and position 2, both lookups hit
     * page 2. The blend is evaluated at fraction 0. Colours are set only when both pages are
     * BackgroundGradientPropertyProviders and the device runs Jelly Bean or newer; otherwise the
     * drawable keeps its previous colours.
     */
    fun backgroundChange(position: Int) {
        val backgroundColors =
                intArrayOf(KViewExtensions.asColor(R.color.v2_bg_tab_background_top_gradient),
                        KViewExtensions.asColor(R.color.v2_bg_tab_background_bottom_gradient))
        val currentDispenserFragment = adapter.getFragment(MathExtensions.clamp(position, 0, (adapter.count - 1)))
        val backgroundProperty = currentDispenserFragment as? BackgroundGradientPropertyProvider
        val nextDispenserFragment = adapter.getFragment(MathExtensions.clamp(position + 1, 0, (adapter.count - 1)))
        val nextBackgroundProperty = nextDispenserFragment as? BackgroundGradientPropertyProvider
        if (backgroundProperty != null && nextBackgroundProperty != null) {
            backgroundColors[0] = ViewHelper.argbEvaluator.evaluate(0f, backgroundProperty.background.getTopGradientColor(), nextBackgroundProperty.background.getTopGradientColor()) as Int
            backgroundColors[1] = ViewHelper.argbEvaluator.evaluate(0f, backgroundProperty.background.getBottomGradientColor(), nextBackgroundProperty.background.getBottomGradientColor()) as Int
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                backgroundGradientDrawable.setColors(backgroundColors)
                mainBackground.invalidate()
            }
        }
    }

    /**
     * The tutorial icon asks the activity to show the first-dispenser tutorial. The activity must
     * be a MainActivity, or the cast throws.
     */
    private fun initViews() {
        view.findViewById<ImageView>(R.id.tutorialIcon).setOnClickListener {
            (activity as MainActivity).observableShowTutorials.showTutorial(TutorialHelper.TutorialTypes.TutorialFirstDispenser)
        }
    }

    /**
     * Merges two DispenserRx streams of change events. The subscription is made on a new thread,
     * and events are delivered on the main thread, where the adapter and views are changed. Each
     * call replaces the CompositeSubscription, which is why onPause unsubscribes before the next
     * resume subscribes again.
     */
    private fun subscribeToDispenserUpdates() {
        subscriptions = CompositeSubscription()
        val subscription = DispenserRx.dispensers.observable.mergeWith(DispenserRx.dispensers.currentRxList)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    KViewExtensions.log(this, "[subscribeToDispenserUpdates] updates dispenser=$it")
                    // ADD, UPDATE and REMOVE require a non-null item because of the !! operator,
                    // while CLEAR ignores the item. After any event, the background is refreshed
                    // for the current page.
                    when (it.changeType) {
                        SynchronizedObservableRxList.ChangeType.ADD -> onAddDispenser(it.item!!)
                        SynchronizedObservableRxList.ChangeType.UPDATE -> onUpdateDispenser(it.item!!)
                        SynchronizedObservableRxList.ChangeType.REMOVE -> onRemoveDispenser(it.item!!)
                        SynchronizedObservableRxList.ChangeType.CLEAR -> onClearDispenser()
                    }
                    KViewExtensions.log(this, "[subscribeToDispenserUpdates] done")
                    KViewExtensions.log(this, "[subscribeToDispenserUpdates] updateBackgroundAndStatusBar")
                    updateBackgroundAndStatusBar(view.findViewById<FragmentViewPager>(R.id.viewPager).currentItem)
                }, { it.printStackTrace() }, { KViewExtensions.log(this, "[subscribeToDispenserUpdates] on Completed") })
        KViewExtensions.addTo(subscription, subscriptions!!)

        // Posted so the stored scroll position is restored after the pager has processed its
        // pages. The position is clamped between 0 and adapter.count.
        view.findViewById<FragmentViewPager>(R.id.viewPager).post {
            if (isAdded)
                view.findViewById<FragmentViewPager>(R.id.viewPager).setCurrentItem(MathExtensions.clamp(LocalUser.currentViewPagerScrollPosition, 0, adapter.count))
        }
    }

    /**
     * The subscription, page-change listeners, tick loop and sensor registration added here are
     * each removed in onPause, so repeated resumes do not stack them.
     */
    override fun onResume() {
        super.onResume()
        subscribeToDispenserUpdates()
        addDispenserNameOnPageChangeListener()
        // The wave listener is given the three parallax wave views and receives every scroll of
        // the pager.
        view.findViewById<FragmentViewPager>(R.id.viewPager).addOnPageChangeListener(me.sysanor.insecticide.ui.ViewHelper.createWavePageChangeListener(arrayListOf(view.findViewById<ParallaxScrollingView>(R.id.wave1), view.findViewById<ParallaxScrollingView>(R.id.wave2), view.findViewById<ParallaxScrollingView>(R.id.wave3))))
        setBackgroundTransitionPageChangeListener()
        initCircleIndicator()
        updateBackgroundAndStatusBar(view.findViewById<FragmentViewPager>(R.id.viewPager).currentItem)
        handler.start()
        registerShakeSensor()
    }

    override fun onPause() {
        super.onPause()
        dispenserListFragmentOpen = false
        unsubscribe()
        // Removes every page-change listener added in onResume: the name listener, the wave
        // listener and the background listener.
        view.findViewById<FragmentViewPager>(R.id.viewPager).clearOnPageChangeListeners()
        handler.stop()
        unregisterShakeSensor()
    }

    private fun unsubscribe() {
        KViewExtensions.log(this, "[unsubscribe]")
        subscriptions?.unsubscribe()
    }

    /**
     * Creates a DispenserFragment page through the adapter's factory lambda. notifyDataSetChanged
     * then updates the pager and both data-set observers.
     */
    private fun addPage(dispenser: Dispenser) {
        adapter.add(dispenser) {
            DispenserFragment()
        }
        adapter.notifyDataSetChanged()
    }

    private fun addAddDispenserFragment() {
        adapter.add(Dispenser()) {
            AddDispenserFragment()
        }
        adapter.notifyDataSetChanged()
    }

    /**
     * childFragmentManager makes this fragment own the page fragments. Two observers follow every
     * data change. The first shows the indicator only when screenReady is set and more than one
     * page exists. The second is the indicator's own observer, which keeps its dots in step.
     */
    private fun initAdapter() {
        adapter = ViewPagerPresenterAdapter(childFragmentManager)
        adapter.registerDataSetObserver(object : DataSetObserver() {
            override fun onChanged() {
                val pageIndicator = view.findViewById<CircleIndicator>(R.id.circleIndicator)
                KViewExtensions.show(pageIndicator, screenReady && (adapter.count > 1))
            }
        })
        adapter.registerDataSetObserver(view.findViewById<CircleIndicator>(R.id.circleIndicator).dataSetObserver)
    }

    /**
     * The 50 dp padding on each side lets neighbouring pages show at the edges. The name is shown
     * for the pager's current item.
     */
    private fun initViewPager() {
        view.findViewById<FragmentViewPager>(R.id.viewPager).adapter = adapter
        showNeighbourPages()
        showDispenserName(view.findViewById<FragmentViewPager>(R.id.viewPager).currentItem)
    }

    private fun initCircleIndicator() {
        view.findViewById<CircleIndicator>(R.id.circleIndicator).setViewPager(view.findViewById<FragmentViewPager>(R.id.viewPager))
        KViewExtensions.show(view.findViewById<CircleIndicator>(R.id.circleIndicator), adapter.count > 1)
    }

    private fun addDispenserNameOnPageChangeListener() {
        // Tilts each page about its Y axis by -10 degrees per page of offset, after subtracting
        // the pager's right padding as a fraction of the page width. For example, with 50 dp
        // padding and a 260 dp page, position 0.5 corrects to about 0.31, giving rotationY of
        // about -3.1. Pages with zero width, not yet measured, stay flat.
        view.findViewById<FragmentViewPager>(R.id.viewPager).setPageTransformer(false, object : ViewPager.PageTransformer {
            override fun transformPage(view: View, position: Float) {
                val pageWidth = view.width
                if (pageWidth > 0) {
                    val correctedPosition = position - this@DispenserListFragment.view.findViewById<FragmentViewPager>(R.id.viewPager).paddingRight.toFloat() / pageWidth
                    view.rotationY = -10 * correctedPosition
                } else {
                    view.rotationY = 0f
                }
            }
        })
        view.findViewById<FragmentViewPager>(R.id.viewPager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            private fun setFragmentAlpha(position: Int, alpha: Float) {
                val fragment = adapter.getFragment(position)
                if (fragment is CoverflowFragment) {
                    fragment.setControlsAlpha(alpha)
                }
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                setFragmentAlpha(position, 1 - positionOffset)
                // The incoming page at position + 1 is faded only when it exists, so the last page
                // never looks up an index past the end.
                if (position < adapter.count - 1) {
                    setFragmentAlpha(position + 1, positionOffset)
                }
            }

            // Refreshes the name and restarts the tick cycle so the timer text updates
            // immediately. The stored position is what subscribeToDispenserUpdates restores on the
            // next resume.
            override fun onPageSelected(position: Int) {
                showDispenserName(position)
                handler.toggle()
                LocalUser.currentViewPagerScrollPosition = position
            }

            override fun onPageScrollStateChanged(state: Int) {}
        })
    }

    private fun showNeighbourPages() {
        view.findViewById<FragmentViewPager>(R.id.viewPager).setPadding(KViewExtensions.dpToPx(50), 0, KViewExtensions.dpToPx(50), 0)
    }

    /**
     * NameHandler.start calls this after 200 ms. isAdded skips the update if the fragment was
     * removed during that wait.
     */
    internal fun showDispenserName() {
        if (isAdded) {
            showDispenserName(view.findViewById<FragmentViewPager>(R.id.viewPager).currentItem)
        }
    }

    /**
     * Running animations on both header texts are cleared first. With no pages, both texts are
     * reset and the timer is hidden. A DispenserFragment page has its decoded name upper-cased and
     * animated in, or an empty name when info or the name is null. Any other page type fades both
     * texts out.
     */
    private fun showDispenserName(position: Int) {
        KViewExtensions.log(this, "[showDispenserName] $position")
        view.findViewById<HTextView>(R.id.dispenserName).clearAnimation()
        view.findViewById<HTextView>(R.id.timerTimerLeft).clearAnimation()
        if (adapter.isEmpty()) {
            view.findViewById<HTextView>(R.id.dispenserName).reset("")
            view.findViewById<HTextView>(R.id.timerTimerLeft).let {
                it.reset("")
                KViewExtensions.gone(it, true)
            }
        } else {
            val fragment = adapter.getFragment(position)
            KViewExtensions.log(this, "[showDispenserName] fragment is DispenserFragment ${fragment is DispenserFragment}")
            if (fragment is DispenserFragment) {
                KViewExtensions.fadeScaleIn(view.findViewById<HTextView>(R.id.dispenserName))
                KViewExtensions.log(this, "[showDispenserName] fragment.dispenser?.info?.deviceNameBase64Decoded ${fragment.dispenser?.info?.deviceNameBase64Decoded}")
                view.findViewById<HTextView>(R.id.dispenserName).animateText(fragment.dispenser?.info?.deviceNameBase64Decoded?.toUpperCase() ?: "")
                KViewExtensions.boldText(view.findViewById<HTextView>(R.id.dispenserName))
                KViewExtensions.fadeScaleIn(view.findViewById<HTextView>(R.id.timerTimerLeft))
            } else {
                KViewExtensions.fadeScaleOut(view.findViewById<HTextView>(R.id.dispenserName))
                KViewExtensions.fadeScaleOut(view.findViewById<HTextView>(R.id.timerTimerLeft))
            }
        }
    }

    private fun setBackgroundTransitionPageChangeListener() {
        // Limited to Jelly Bean and newer, the same check used before GradientDrawable.setColors
        // elsewhere in this class.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.findViewById<FragmentViewPager>(R.id.viewPager).apply {
                addOnPageChangeListener(ViewHelper.createPageBackgroundChangeListener(this@DispenserListFragment))
            }
        }
    }

    /**
     * Does nothing unless isCurrentFragment() is true. A negative position or an empty adapter
     * falls back to the TABS gradient. A page without a gradient provider leaves the background
     * unchanged, and no colour is applied until screenReady is set.
     */
    fun updateBackgroundAndStatusBar(position: Int) {
        if(isCurrentFragment()) {
            if (position < 0 || adapter.isEmpty()) {
                setBackgroundDrawable()
            } else {
                val currentDispenserFragment = adapter.getFragment(position)
                val backgroundProperty = currentDispenserFragment as? BackgroundGradientPropertyProvider
                if (backgroundProperty != null) {
                    setBackgroundDrawable(backgroundProperty.background)
                }
            }
        }
    }

    private fun setBackgroundDrawable(backgroundDrawable: BackgroundGradientProperty = BackgroundGradientProperty.TABS) {
        KViewExtensions.log(this, "[setBackgroundDrawable] screenReady: $screenReady")
        if (screenReady) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                backgroundGradientDrawable.setColors(intArrayOf(backgroundDrawable.getTopGradientColor(), backgroundDrawable.getBottomGradientColor()))
            } else {
                // Before Jelly Bean, a drawable resource replaces the main background outright
                // instead of recolouring the shared gradient.
                mainBackground.setBackgroundResource(backgroundDrawable.backgroundDrawable)
            }
        }
    }

    /**
     * Dispensers without info are ignored. An empty bottle shows the reset-bottle tutorial unless
     * it has already been seen. A uuid already in the adapter is handled as an update, so repeated
     * ADD events do not create duplicate pages. Only a new page restarts the tick loop.
     */
    private fun onAddDispenser(dispenser: Dispenser) {
        KViewExtensions.log(this, "[onAddDispenser] dispenser: $dispenser")
        if (dispenser.info != null) {
            if (dispenser.bottleIsEmpty() && !LocalUser.hasSeenResetBottleTutorial()) {
                ResetBottleTutorialFragment().show()
            }
            if (adapter.contains { it.uuid == dispenser.uuid }) {
                KViewExtensions.log(this, "[onAddDispenser] update $dispenser")
                onUpdateDispenser(dispenser)
            } else {
                KViewExtensions.log(this, "[onAddDispenser] add $dispenser")
                addPage(dispenser)
                handler.start()
            }
        }
    }

    private fun onUpdateDispenser(dispenser: Dispenser) {
        KViewExtensions.log(this, "[onUpdateDispenser] $dispenser")
        // Hands the adapter the new dispenser together with a uuid predicate that selects the item
        // to replace.
        adapter.update(dispenser) {
            it.uuid == dispenser.uuid
        }
        KViewExtensions.log(this, "[onUpdateDispenser] DONE")
    }

    private fun onRemoveDispenser(dispenser: Dispenser) {
        KViewExtensions.log(this, "[onRemoveDispenser] ${dispenser.uuid}")
        // Removes every page whose item has the same uuid. The following lines notify the adapter,
        // drop the pager's drawing cache and request a new layout pass.
        adapter.removeIf {
            KViewExtensions.log(this, "[onRemoveDispenser] dispenser=${dispenser.uuid} it=${it.uuid}")
            it.uuid == dispenser.uuid
        }
        adapter.notifyDataSetChanged()
        view.findViewById<FragmentViewPager>(R.id.viewPager).destroyDrawingCache()
        view.findViewById<FragmentViewPager>(R.id.viewPager).requestLayout()
    }

    private fun onClearDispenser() {
        KViewExtensions.log(this, "[onClearDispenser]")
        // Empties the whole adapter. After this, showDispenserName takes its empty branch.
        adapter.clear()
        adapter.notifyDataSetChanged()
    }

    /**
     * Returns "" when no start time is set, null when the current time is outside the run, and
     * otherwise the remaining time as HH:mm. The duration string must parse as an integer, or
     * parseInt throws. Below, the duration is compared as minutes.
     */
    private fun buildTimeString(dispenser: Dispenser): String? {
        KViewExtensions.log(this, "dispenser: ${dispenser.mode()}")
        return if (dispenser.info.startTime != null) {
            val startTime = SysanorDate.fromHHmm(dispenser.info.startTime!!)
            val endTime = SysanorDate.addDuration(startTime.getDate(), Integer.parseInt(dispenser.info.duration!!))
            KViewExtensions.log(this, "difference: startTime.differenceTo(endTime) ${startTime.differenceTo(endTime)}")

            // Only the hour and minute are copied onto today's Calendar, so seconds and
            // milliseconds stay those of the current moment.
            val endTimeCal = Calendar.getInstance()
            endTimeCal[Calendar.HOUR_OF_DAY] = endTime.getDate().hours
            endTimeCal[Calendar.MINUTE] = endTime.getDate().minutes

            var difference = endTimeCal.time.time - Date().time
            // An end time that has already passed today is moved to tomorrow. For example, with an
            // end of 00:00 and a current time of 23:30, the difference becomes 30 minutes.
            if (difference < 0) {
                endTimeCal.add(Calendar.DATE, 1)
                difference = endTimeCal.time.time - Date().time
            }

            KViewExtensions.log(this, "difference: endTimeCal ${endTimeCal.time}")
            KViewExtensions.log(this, "difference: endTimeCal.time ${endTimeCal.time.time}")
            KViewExtensions.log(this, "difference: Date() ${Date()}")
            KViewExtensions.log(this, "difference: Date().time ${Date().time}")
            KViewExtensions.log(this, "difference: $difference")

            val heaterValue = CountryConfiguration.get(CountryConfiguration.Field.HEATER_VALUE_2)?.stringValue.orEmpty()
            KViewExtensions.log(this, "difference heaterValue: $heaterValue")

            // A zero difference gives null unless the configured heater value equals the string
            // "24". A remaining time longer than the duration also gives null, because the run has
            // not begun yet. For example, 30 minutes against a duration of 120 passes.
            if (heaterValue == "24" || difference != 0L) {
                if (difference / (1000 * 60) <= Integer.parseInt(dispenser.info.duration!!)) {
                    // A difference of exactly zero is shown as 23:59.
                    if (difference == 0L) {
                        "23:59"
                    } else {
                        val secondsInMilli = 1000
                        val minutesInMilli = secondsInMilli * 60
                        val hoursInMilli = minutesInMilli * 60

                        // Whole hours first, then leftover minutes. For example, 5,400,000 ms
                        // gives 1 hour and 30 minutes, shown as 01:30.
                        val remainingHours = difference / hoursInMilli
                        val remainingMinutes = (difference % hoursInMilli / minutesInMilli)
                        String.format("%02d:%02d", remainingHours, remainingMinutes)
                    }
                } else {
                    null
                }
            } else {
                null
            }
        } else {
            ""
        }
    }

    /**
     * Only AUTO mode produces text: the heater mode name from the country configuration and the
     * days of the first smart schedule, or the whole-week label when its days equal
     * WeekDay.getALL(). At least one schedule must exist, because first() throws on an empty list.
     */
    private fun buildModeString(dispenser: Dispenser) = when (dispenser.mode()) {
        DispenserMode.AUTO -> {
            val smartSchedule = dispenser.smartSchedules().first()
            val days = if (WeekDay.getALL() == smartSchedule.weekDays) {
                getString(R.string.whole_week)
            } else {
                TextUtils.join(", ", smartSchedule.weekDays.map { ResourceExtensions.getString(it.resId) })
            }
            val mode = if (smartSchedule.isLowHeaterMode()) CountryConfiguration.get(CountryConfiguration.Field.LOW_MODE_NAME)?.stringValue.orEmpty() else CountryConfiguration.get(CountryConfiguration.Field.HIGH_MODE_NAME)?.stringValue.orEmpty()
            "$mode | $days"
        }
        else -> {
            ""
        }
    }

    /**
     * Returns null when the adapter is empty or the current page is not a DispenserFragment.
     */
    private fun getCurrentDispenserFragment(): DispenserFragment? {
        var dispenserFragment: DispenserFragment? = null
        if (!adapter.isEmpty()) {
            val position = view.findViewById<FragmentViewPager>(R.id.viewPager).currentItem
            dispenserFragment = adapter.getFragment(position) as? DispenserFragment
        }
        return dispenserFragment
    }

    private fun getCurrentDispenser(): Dispenser? = getCurrentDispenserFragment()?.dispenser

    /**
     * Runs on each NameHandler tick. For TIMER_1 or TIMER_2 with a start time, a blank result from
     * buildTimeString makes the dispenser publish its next heater mode. Otherwise the remaining
     * time is animated, and gone is called with false on the timer view 500 ms later. Any other
     * mode, or no current dispenser, clears and hides the timer.
     */
    private fun showTimerInfo() {
        KViewExtensions.log(this, "[showTimerInfo]")
        val dispenser = getCurrentDispenser()
        KViewExtensions.log(this, "[showTimerInfo] dispenser?.mode: ${dispenser?.mode()}")
        when (dispenser?.mode()) {
            DispenserMode.TIMER_1, DispenserMode.TIMER_2 -> {
                KViewExtensions.log(this, "[showTimerInfo] dispenser.info.startTime: ${dispenser.info.startTime}")
                KViewExtensions.log(this, "[showTimerInfo] dispenser.info.duration: ${dispenser.info.duration}")
                if (!dispenser.info.startTime.isNullOrEmpty()) {
                    val timeString = buildTimeString(dispenser)
                    KViewExtensions.log(this, "[showTimerInfo] timeString: $timeString")
                    if (timeString.isNullOrBlank()) {
                        dispenser.publishNextHeaterMode(true)
                    } else {
                        view.findViewById<HTextView>(R.id.timerTimerLeft).let {
                            it.animateText(timeString)
                            Handler().postDelayed({
                                KViewExtensions.gone(it, false)
                            }, 500)
                        }
                    }
                }
            }
            else -> {
                view.findViewById<HTextView>(R.id.timerTimerLeft).let {
                    it.animateText("")
                    KViewExtensions.gone(it, true)
                }
            }
        }
    }

    private fun setupHeaderClickListener() {
        // Tapping the header forces an immediate timer refresh and restarts the three-second
        // cycle.
        view.findViewById<LinearLayout>(R.id.header).setOnClickListener {
            handler.toggle()
        }
    }

    var lastShakeTime: Long = 0L
    val MIN_TIME_BETWEEN_SHAKES_MILLISECS: Int = 1000
    /**
     * Measured in m/s² above gravity and compared in onSensorChanged.
     */
    val SHAKE_THRESHOLD: Float = 3.25f

    /**
     * Uses the UI sampling rate and is paired with unregisterShakeSensor in onPause. An attached
     * activity is required.
     */
    private fun registerShakeSensor() {
        val sensorManager = (activity.getSystemService(Context.SENSOR_SERVICE) as SensorManager)
        val sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)
        sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI)
    }

    private fun unregisterShakeSensor() {
        val sensorManager = (activity.getSystemService(Context.SENSOR_SERVICE) as SensorManager)
        sensorManager.unregisterListener(this)
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {

    }

    /**
     * Subtracts standard gravity from the magnitude of the acceleration vector. Readings of (8, 0,
     * 9.81) give about 2.85, which is below the 3.25 threshold. Readings of (10, 0, 9.81) give
     * about 4.2, and that value is passed to the current dispenser page's shake.
     */
    override fun onSensorChanged(event: SensorEvent?) {
        if (event?.sensor?.type == Sensor.TYPE_ACCELEROMETER) {
            val x = event!!.values[0].toDouble()
            val y = event.values[1].toDouble()
            val z = event.values[2].toDouble()
            val acceleration = Math.sqrt(Math.pow(x, 2.0) + Math.pow(y, 2.0) + Math.pow(z, 2.0)) - SensorManager.GRAVITY_EARTH
            if(acceleration > SHAKE_THRESHOLD) {
                val dispenserFragment = getCurrentDispenserFragment()
                dispenserFragment?.shake(acceleration.toFloat())
            }
        }
    }

}
