/*
 * Shows one schedule page per dispenser in a view pager and keeps the pages in step with a
 * reactive dispenser list. onViewCreated builds the adapter and pager. onResume attaches the
 * indicator, arrow and page listeners and subscribes to dispenser changes, and onPause detaches
 * and unsubscribes them all. Each change event adds, updates, removes or clears adapter entries,
 * then schedules a delayed name refresh and updates the arrows. The adapter, subscriptions,
 * handler and the scroll position stored in LocalUser are shared across these steps, and
 * initAdapter must run before anything reads the adapter.
 */
package me.sysanor.insecticide.ui.schedules

import android.database.DataSetObserver
import android.os.Bundle
import android.os.Handler
import android.support.v4.view.ViewPager
import android.view.View

import butterknife.OnClick

import com.common.android.utils.extensions.clamp
import com.solnelix.homemat.R

import kotlin.properties.Delegates

import kotlinx.android.synthetic.main.fragment_v2_view_pager.*

import me.sysanor.insecticide.MainActivity
import me.sysanor.insecticide.customViews.ZoomOutSlideTransformer
import me.sysanor.insecticide.dispenser.Dispenser
import me.sysanor.insecticide.misc.SynchronizedObservableRxList.ChangeType.*
import me.sysanor.insecticide.misc.addTo
import me.sysanor.insecticide.misc.boldText
import me.sysanor.insecticide.misc.hide
import me.sysanor.insecticide.misc.log
import me.sysanor.insecticide.misc.show
import me.sysanor.insecticide.models.Schedule
import me.sysanor.insecticide.rx.DispenserRx
import me.sysanor.insecticide.storage.LocalUser
import me.sysanor.insecticide.storage.LocalUserExtentions.Companion.loadQuiz
import me.sysanor.insecticide.ui.ActionBarFragment
import me.sysanor.insecticide.ui.dispenser.ViewPagerPresenterAdapter
import me.sysanor.insecticide.ui.tutorial.TutorialHelper

import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import rx.subscriptions.CompositeSubscription

class SchedulesFragment(override val layout: Int = R.layout.fragment_v2_view_pager,
                        override val container: Int = R.id.fragment_container_tabs) : ActionBarFragment() {
    override fun colorizeStatusBar() {}
    
    /**
     * A fresh composite is created on every resume and unsubscribed on pause. It stays null until
     * the first subscription.
     */
    var subscriptions: CompositeSubscription? = null
    /**
     * The notNull delegate throws if the adapter is read before initAdapter assigns it in
     * onViewCreated.
     */
    var adapter: ViewPagerPresenterAdapter<Dispenser> by Delegates.notNull()
    /**
     * Used only to post and cancel updateNamesRunnable.
     */
    var handler = Handler()
    
    private val indicatorVisibilityObserver = object : DataSetObserver() {
        override fun onChanged() {
            // Shows the dots only for two or more pages, so a count of 1 hides them.
            circleIndicator.show(adapter.count > 1)
        }
    }
    
    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        
        LocalUser.hasSeenSmartFuntionnality()
        
        title.setText(R.string.smart_planner)
        
        // The adapter must exist before initViewPager attaches it and updateArrows reads its
        // count.
        initAdapter()
        initViewPager()
        updateArrows()
        showTutorialFirstTime()
    }
    
    
    /// Tutorials
    
    private fun showTutorialFirstTime() {
        // The tutorial opens automatically only while this reports unseen. The help button opens
        // it regardless.
        if (!LocalUser.hasSeenScheduleTutorial()) {
            showSchedulesTutorial()
        }
    }
    
    @OnClick(R.id.help_button)
    fun onTutorialIconPressed() {
        showSchedulesTutorial()
    }
    
    private fun showSchedulesTutorial() {
        (activity as MainActivity).observableShowTutorials.showTutorial(TutorialHelper.TutorialTypes.TutorialSmartSchedule)
    }
    
    /// List of dispenser and page adding stuff
    
    private fun subscribeToDispenserUpdates() {
        // Skipped when the fragment is detached, which leaves subscriptions unchanged.
        if (isAdded) {
            subscriptions = CompositeSubscription()
            
            // Dispenser updates
            
            DispenserRx.dispensers.observable
                    .mergeWith(DispenserRx.dispensers.currentRxList)
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                                   log("[subscribeToDispenserUpdates] updates dispenser=$it")
                                   
                                   // Check type of update
                                   when (it.changeType) {
                                       // The item is force-unwrapped for ADD, UPDATE and REMOVE,
                                       // so an event without an item throws here. CLEAR never
                                       // reads it.
                                       ADD    -> onAddDispenser(it.item!!)
                                       // An UPDATE event refreshes the stored entry without
                                       // calling notifyDataSetChanged.
                                       UPDATE -> onUpdateDispenser(it.item!!, false)
                                       REMOVE -> onRemoveDispenser(it.item!!)
                                       CLEAR  -> onClearDispenser()
                                   }
                                   
                                   // Update view pager positions
                                   handler.removeCallbacks(updateNamesRunnable)
                                   // Cancelling and reposting debounces the refresh. Three changes
                                   // 50 ms apart produce one refresh 200 ms after the last.
                                   handler.postDelayed(updateNamesRunnable, 200)
                                   updateArrows()
                                   
                               }, { it.printStackTrace(); })
                    .addTo(subscriptions!!)
            
            // Restore the last scroll position once the pager is laid out
            viewPager.post({
                               // Rechecked because the posted block can run after the fragment is
                               // detached.
                               if (isAdded)
                                   // The saved position is clamped to the range 0..count.
                                   viewPager.currentItem = LocalUser.currentViewPagerScrollPosition.clamp(0, adapter.count)
                           })
        }
    }
    
    // Update
    
    private fun onAddDispenser(dispenser: Dispenser) {
        dispenser.info?.let {
            // This return leaves onAddDispenser entirely, and dispensers with null info are never
            // added.
            if (!isAdded) return
            
            // Check dispenser does not exist
            if (adapter.contains { it.uuid == dispenser.uuid }) {
                log("[onAddDispenser] update")
                onUpdateDispenser(dispenser)
                return
            }
            
            
            // manual loading of smart schedule
            if (dispenser.smartSchedules().isEmpty()) {
                log("[onAddDispenser] Smart schedule was missing")
                val quiz = loadQuiz(dispenser.uuid!!, context!!)
                val smartSchedule = if (quiz.allQuestionsAnswered()) {
                    quiz.asSchedule(dispenser.firmwareVersion)
                } else {
                    Schedule.defaultSchedule(dispenser.firmwareVersion)
                }
                dispenser.info!!.schedule.add(smartSchedule!!)
                dispenser.publishSmartSchedules(false)
            }
            
            log("[onAddDispenser] add")
            addPage(dispenser)
        }
    }
    
    private fun onUpdateDispenser(dispenser: Dispenser, reload: Boolean = true) {
        log("[onUpdateDispenser]")
        
        // Update dispenser in our list
        adapter.apply {
            // The reload flag is also stored on the dispenser in negated form, so an update
            // without reload sets ignoreUpdate to true.
            dispenser.ignoreUpdate = !reload
            update(dispenser) { it.uuid == dispenser.uuid }
            if (reload) notifyDataSetChanged()
        }
    }
    
    // Remove
    
    private fun onRemoveDispenser(dispenser: Dispenser) {
        log("[onRemoveDispenser] ${dispenser.uuid}")
        
        // Check if the dispenser was in our storage then remove it if necessary
        adapter.removeIf {
            log("[onRemoveDispenser] dispenser=${dispenser.uuid} it=${it.uuid}")
            it.uuid == dispenser.uuid
        }
        adapter.notifyDataSetChanged()
    }
    
    private fun onClearDispenser() {
        log("[onClearDispenser]")
        
        // Remove all dispensers from list and reload
        adapter.clear()
        adapter.notifyDataSetChanged()
    }
    
    // Add page
    
    private fun addPage(dispenser: Dispenser) {
        adapter.add(dispenser) {
            // The factory creates the page fragment bound to this dispenser.
            ScheduleFragment()
        }
        adapter.notifyDataSetChanged()
    }
    
    /// View pager
    
    var updateNamesRunnable: Runnable? = Runnable { setDispenserNames(viewPager.currentItem) }
    
    private fun initCircleIndicator() {
        circleIndicator.setViewPager(viewPager)
        circleIndicator.show(adapter.count > 1)
    }
    
    private fun initViewPager() {
        viewPager.setPageTransformer(true, ZoomOutSlideTransformer())
        viewPager.adapter = adapter
        
        setDispenserNames(viewPager.currentItem)
    }
    
    private fun setDispenserNames(position: Int) {
        val view = name
        view.clearAnimation()
        
        // An empty adapter clears the title. A page that is not a ScheduleFragment leaves the text
        // unchanged, and a missing name shows as an empty string.
        if (adapter.isEmpty()) {
            view.animateText("")
        } else {
            val f = adapter.getFragment(position)
            if (f is ScheduleFragment) {
                val name = f.dispenser?.info?.deviceNameBase64Decoded?.toUpperCase() ?: ""
                view.animateText(name)
                view.boldText()
            }
        }
    }
    
    // Adapter
    
    private fun initAdapter() {
        adapter = ViewPagerPresenterAdapter(childFragmentManager)
    }
    
    
    // Lifecycle
    
    override fun onResume() {
        super.onResume()
        
        // These are reattached on every resume because onPause detaches them.
        initCircleIndicator()
        addListener()
        subscribeToDispenserUpdates()
    }
    
    override fun onPause() {
        super.onPause()
        
        removeListener()
        unsubscribe()
        // Do not update names when in pause state
        handler.removeCallbacks(updateNamesRunnable)
    }
    
    private fun addListener() {
        // Indicators
        adapter.registerDataSetObserver(circleIndicator.dataSetObserver)
        
        adapter.registerDataSetObserver(indicatorVisibilityObserver)
        
        // Listen page changes
        addDispenserNameOnPageChangeListener()
        
        // Clamping keeps the target within 0..count-1, so pressing left on page 0 stays on page 0.
        leftArrow.setOnClickListener { viewPager.setCurrentItem((viewPager.currentItem - 1).clamp(0, adapter.count - 1), true) }
        rightArrow.setOnClickListener { viewPager.setCurrentItem((viewPager.currentItem + 1).clamp(0, adapter.count - 1), true) }
    }
    
    private fun addDispenserNameOnPageChangeListener() {
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) { }
            
            override fun onPageSelected(position: Int) {
                log("[onPageSelected] $position")
                setDispenserNames(position)
                // The position is persisted so the next subscription restores this page.
                LocalUser.currentViewPagerScrollPosition = position
                updateArrows()
            }
    
            override fun onPageScrollStateChanged(state: Int) { }
        })
    }
    
    private fun updateArrows() {
        leftArrow.hide(viewPager.currentItem <= 0)
        // With 3 pages on page 2 the right arrow hides. With 0 pages both arrows hide, since 0 >=
        // -1 and 0 <= 0.
        rightArrow.hide(viewPager.currentItem >= adapter.count-1)
    }
    
    private fun removeListener() {
        // Views are touched only while the fragment is added.
        if (isAdded) {
            // Unsubscribe arrows
            leftArrow.setOnClickListener(null)
            rightArrow.setOnClickListener(null)
    
            adapter.unregisterDataSetObserver(circleIndicator.dataSetObserver)
            adapter.unregisterDataSetObserver(indicatorVisibilityObserver)
            // This clears every page-change listener, including the one from addListener, so
            // repeated resumes do not stack duplicates.
            viewPager.clearOnPageChangeListeners()
        }
    }
    
    private fun unsubscribe() {
        log("[unsubscribe]")
        // The safe call covers a resume that skipped subscribing. The next resume replaces this
        // composite rather than reusing it.
        subscriptions?.unsubscribe()
    }
}
