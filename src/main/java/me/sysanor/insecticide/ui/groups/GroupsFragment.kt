/*
 * Shows dispensers grouped by name as pages of a ViewPager, one page per group, and keeps those
 * pages in step with a stream of dispenser change events. onResume wires the page indicator,
 * arrows and page listener and then subscribes; onPause undoes each of these and cancels any
 * pending title refresh. Each event changes the adapter's groups, schedules a delayed refresh of
 * the title text and updates the arrows. The selected page is saved to LocalUser on every page
 * change and restored after subscribing.
 */
package me.sysanor.insecticide.ui.groups

import android.database.DataSetObserver
import android.os.Bundle
import android.os.Handler
import android.support.v4.view.ViewPager
import android.view.View
import com.common.android.utils.extensions.clamp
import com.solnelix.homemat.R
import kotlin.properties.Delegates
import kotlinx.android.synthetic.main.fragment_v2_view_pager.*
import me.sysanor.insecticide.customViews.ZoomOutSlideTransformer
import me.sysanor.insecticide.dispenser.Dispenser
import me.sysanor.insecticide.misc.SynchronizedObservableRxList.ChangeType
import me.sysanor.insecticide.misc.addTo
import me.sysanor.insecticide.misc.hide
import me.sysanor.insecticide.misc.log
import me.sysanor.insecticide.misc.show
import me.sysanor.insecticide.rx.DispenserRx
import me.sysanor.insecticide.storage.LocalUser
import me.sysanor.insecticide.ui.ActionBarFragment
import me.sysanor.insecticide.ui.dispenser.ViewPagerPresenterAdapter
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import rx.subscriptions.CompositeSubscription

class GroupsFragment(
    private val layoutRes: Int = R.layout.fragment_v2_view_pager,
    private val containerId: Int = R.id.fragment_container_tabs
) : ActionBarFragment() {
    /**
     * Recreated on every subscribe call and unsubscribed in onPause, so each resume holds one
     * fresh set of subscriptions.
     */
    var subscriptions: CompositeSubscription? = null
    /**
     * Reading this before initAdapter runs in onViewCreated throws IllegalStateException.
     */
    var adapter by Delegates.notNull<ViewPagerPresenterAdapter<DispenserGroup>>()
    var handler = Handler()
    /**
     * Hides the circle indicator whenever the adapter has zero or one page, because a single dot
     * carries no information.
     */
    private val indicatorVisibilityObserver = object : DataSetObserver() {
        override fun onChanged() {
            circleIndicator.show(adapter.count > 1)
        }
    }

    override val layout: Int
        get() = layoutRes

    override val container: Int
        get() = containerId

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        title.setText(R.string.group)
        tutorialIcon.show(false)
        initAdapter()
        initViewPager()

        updateArrows()
    }

    private fun subscribeToDispenserUpdates() {
        subscriptions = CompositeSubscription()

        // Merges the change stream with currentRxList into one stream. Subscription work runs on a
        // new thread, and results arrive on the main thread because the handlers below touch
        // views.
        val dispenserObservable = DispenserRx.dispensers.observable
                .mergeWith(DispenserRx.dispensers.currentRxList)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
        val subscription = dispenserObservable
                .subscribe(
                        {
                            log("[subscribeToDispenserUpdates] updates dispenser=$it")
                            // A failure in one event is printed and swallowed so the subscription
                            // keeps running. Examples are a null item hitting `!!`, or `first`
                            // finding no matching uuid on remove.
                            try { when (it.changeType) {
                                ChangeType.ADD -> onAddDispenser(it.item!!)
                                ChangeType.UPDATE -> onUpdateDispenser(it.item!!)
                                ChangeType.REMOVE -> onRemoveDispenser(it.item!!)
                                ChangeType.CLEAR -> onClearDispenser()
                                else -> {
                                }
                            } } catch (e: Exception) {
                                e.printStackTrace()
                            }
                            // Removing and then reposting the refresh delays it. A burst of events
                            // less than 200 ms apart produces one setDispenserNames call, 200 ms
                            // after the last event.
                            handler.removeCallbacks(updateNamesRunnable)
                            handler.postDelayed(updateNamesRunnable, 200)

                            updateArrows()
                        },
                        { it.printStackTrace() }
                )
        subscription.addTo(subscriptions!!)

        // Posted so the saved position is applied after the pager has handled pending work. The
        // isAdded check skips it if the fragment has detached in the meantime.
        viewPager.post {
            if (isAdded) {
                viewPager.currentItem = LocalUser.currentViewPagerScrollPosition.clamp(0, adapter.count)
            }
        }
    }

    private fun onAddDispenser(dispenser: Dispenser) {
        // Groups are matched by decoded group name. If a page with that name already exists, the
        // event goes through the update path instead of adding a second page.
        if (adapter.contains { dispenser.info.groupNameBase64Decoded == it.groupName }) {
            log("[onAddDispenser] update ${dispenser.info.groupNameBase64Decoded} $dispenser")
            onUpdateDispenser(dispenser)
        } else {
            log("[onAddDispenser] add ${dispenser.info.groupNameBase64Decoded} $dispenser")
            addPage(DispenserGroup(dispenser.info.groupNameBase64Decoded, mutableListOf(dispenser)))
        }
    }

    private fun onUpdateDispenser(dispenser: Dispenser) {
        log("[onUpdateDispenser] ${dispenser.info.groupNameBase64Decoded} $dispenser")
        log("[onUpdateDispenser] adapter.contains: ${adapter.contains { dispenser.info.groupNameBase64Decoded == it.groupName }}")
        // Inside the group whose name matches, replaces the dispenser with the same uuid in place,
        // or appends it if none has that uuid.
        adapter.updateWithFilter({ dispenser.info.groupNameBase64Decoded == it.groupName }) {
            log("[onUpdateDispenser] size: ${it.dispensers.size}")

            val position = it.dispensers.indexOfFirst { d -> dispenser.uuid == d.uuid }
            log("[onUpdateDispenser] updateWithFilter at $position => $it with $dispenser")
            if (position != -1) {
                log("[onUpdateDispenser] updateWithFilter update $position $dispenser")
                it.dispensers[position] = dispenser
            } else {
                log("[onUpdateDispenser] updateWithFilter add $dispenser")
                it.dispensers.add(dispenser)
            }
        }
        adapter.notifyDataSetChanged()
    }

    private fun onRemoveDispenser(dispenser: Dispenser) {
        log("[onRemoveDispenser] ${dispenser.info.groupNameBase64Decoded} $dispenser")
        log("[onRemoveDispenser] adapter.contains: ${adapter.contains { LocalUser.dispenserGroupName(dispenser.uuid) == it.groupName }}")

        // The group is found through the name LocalUser has stored for this uuid, not the
        // dispenser's own info. Removal then takes the first dispenser with a matching uuid.
        adapter.updateWithFilter({ LocalUser.dispenserGroupName(dispenser.uuid) == it.groupName }) {
            log("[onRemoveDispenser] updateWithFilter remove $dispenser")
            it.dispensers.remove(it.dispensers.first { d -> d.uuid == dispenser.uuid })
        }
        adapter.notifyDataSetChanged()
    }

    private fun onClearDispenser() {
        log("[onClearDispenser]")
        adapter.clear()
        adapter.notifyDataSetChanged()
    }

    private fun addPage(dispenserGroup: GroupsFragment.DispenserGroup) {
        // Each new group gets its own new GroupFragment from the factory lambda.
        adapter.add(dispenserGroup, { GroupFragment() })
        adapter.notifyDataSetChanged()
    }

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
        // Cancels any running text animation before starting the next one.
        name.clearAnimation()

        if (adapter.isEmpty()) {
            name.animateText("")
        } else {
            val fragment = adapter.getFragment(position)
            // If the fragment at this position isn't a GroupFragment, the name text is left as it
            // was.
            if (fragment is GroupFragment) {
                name.animateText(fragment.group?.groupName ?: "")
            }
        }
    }

    private fun initAdapter() {
        adapter = ViewPagerPresenterAdapter(childFragmentManager)
    }

    override fun onResume() {
        super.onResume()
        // These three steps are undone in reverse by removeListener and unsubscribe in onPause.
        initCircleIndicator()
        addListener()
        subscribeToDispenserUpdates()
    }

    override fun onPause() {
        super.onPause()
        removeListener()
        unsubscribe()
        handler.removeCallbacks(updateNamesRunnable)
    }

    private fun addListener() {
        adapter.registerDataSetObserver(circleIndicator.dataSetObserver)
        adapter.registerDataSetObserver(indicatorVisibilityObserver)
        addDispenserNameOnPageChangeListener()

        leftArrow.setOnClickListener {
            // Each arrow moves one page and is clamped to 0..count-1, so taps at either end stay
            // on the current page.
            viewPager.setCurrentItem((viewPager.currentItem - 1).clamp(0, adapter.count - 1), true)
        }

        rightArrow.setOnClickListener {
            viewPager.setCurrentItem((viewPager.currentItem + 1).clamp(0, adapter.count - 1), true)
        }
    }

    private fun addDispenserNameOnPageChangeListener() {
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {}

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

            override fun onPageSelected(position: Int) {
                log("[onPageSelected] $position")
                setDispenserNames(position)
                LocalUser.currentViewPagerScrollPosition = position

                updateArrows()
            }
        })
    }

    private fun updateArrows() {
        // Left is hidden on the first page and right on the last. With an empty adapter, count-1
        // is -1 and currentItem 0 is at least -1, so both arrows hide.
        leftArrow.hide(viewPager.currentItem <= 0)
        rightArrow.hide(viewPager.currentItem >= adapter.count - 1)
    }

    private fun removeListener() {
        leftArrow.setOnClickListener(null)
        rightArrow.setOnClickListener(null)
        adapter.unregisterDataSetObserver(circleIndicator.dataSetObserver)
        adapter.unregisterDataSetObserver(indicatorVisibilityObserver)
        // Removes every page change listener, including the one
        // addDispenserNameOnPageChangeListener added, so resuming does not stack duplicates.
        viewPager.clearOnPageChangeListeners()
    }

    override fun colorizeStatusBar() {
        // do nothing
    }

    private fun unsubscribe() {
        log("[unsubscribe]")
        subscriptions?.unsubscribe()
    }

    /**
     * Reads currentItem when it runs, not when it is posted, so a delayed refresh shows the page
     * selected at that moment.
     */
    var updateNamesRunnable: Runnable? = Runnable {
        setDispenserNames(viewPager.currentItem)
    }

    /**
     * The dispensers list is mutable so that update and remove events edit a group's list in place
     * through the adapter.
     */
    data class DispenserGroup(
        val groupName: String,
        val dispensers: MutableList<Dispenser>
    )
}
