/*
 * Shows the known dispensers in a vertical list with a scale-in animation and keeps that list in
 * step with DispenserRx while the fragment is resumed. onViewCreated builds the views and the
 * adapter. onResume loads the current dispenser list, sorted, and then subscribes to change
 * events. onPause cancels both subscriptions through unsubscribe. The adapter is lateinit and is
 * set only in initList, so anything that touches it must run after onViewCreated.
 */
package me.sysanor.insecticide.ui.deviceManagement

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.animation.OvershootInterpolator
import android.widget.TextView

import br.com.zbra.androidlinq.Linq

import com.solnelix.homemat.BuildConfig
import com.solnelix.homemat.R

import jp.wasabeef.recyclerview.adapters.ScaleInAnimationAdapter

import me.sysanor.insecticide.dispenser.Dispenser
import me.sysanor.insecticide.firmwareConfig.FirmwareUpdateManager
import me.sysanor.insecticide.misc.log
import me.sysanor.insecticide.misc.show
import me.sysanor.insecticide.misc.SynchronizedObservableRxList.ChangeType
import me.sysanor.insecticide.rx.DispenserRx
import me.sysanor.insecticide.ui.BaseFragment
import me.sysanor.insecticide.ui.debugMenu.DebugMenu

import net.vallavan.android.recyclerviewpresenter.PresenterAdapter

import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class DeviceManagementFragment(override val layout : Int = R.layout.fragment_device_management): BaseFragment() {

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
        initList()
        // In debug mode the list gets ten blank Dispenser rows so the layout can be seen without
        // real devices. These rows are added directly and do not go through addOrUpdate's uuid
        // matching.
        if (DebugMenu.isDebug(this)) {
            for (i in 0..9)
                adapter.add(Dispenser(), DeviceManagementItemPresenter::class.java)
        }
    }

    private fun initViews() {
        // Every build type except release shows the latest-firmware label. The cast needs the host
        // activity to implement FirmwareUpdateManager, or it throws ClassCastException.
        if (BuildConfig.BUILD_TYPE != "release") {
            val fwUpdateManager = activity as FirmwareUpdateManager
            log("[checkFirmwareUpdate] getLatestFirmware: " + fwUpdateManager.latestFirmware)
            view.findViewById<TextView>(R.id.latestFirmwareVersion).show()
            view.findViewById<TextView>(R.id.latestFirmwareVersion).text = "Latest FW: " + fwUpdateManager.latestFirmware
        }
    }

    private lateinit var adapter: PresenterAdapter<Dispenser>

    private fun initList() {
        adapter = PresenterAdapter()

        view.findViewById<RecyclerView>(R.id.list).layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        // Each row starts at 85% of its size and overshoots as it grows. With setFirstOnly(false),
        // rows animate every time they are bound, not only the first time they appear.
        val alphaAdapter = ScaleInAnimationAdapter(adapter, 0.85f)
        alphaAdapter.setInterpolator(OvershootInterpolator())
        alphaAdapter.setFirstOnly(false)
        view.findViewById<RecyclerView>(R.id.list).adapter = alphaAdapter
    }

    private var initialListSubscription: Subscription? = null
    private fun subscribeInitDispenser() {
        // Items are collected here and reach the adapter only on completion, so they can be sorted
        // first. If the source signals an error, only the stack trace is printed and nothing is
        // added.
        val dispensers = ArrayList<Dispenser>()
        unsubscribe()
        initialListSubscription = DispenserRx.dispensers.currentList
                .subscribe({
                    log("CurrentList=" + it)
                    dispensers.add(it)
                }
                        , {
                    it.printStackTrace()
                }, { log("[subscribeInitDispenser] onComplete")
                    // sorted by device name, falling back to the uuid
                    Linq.stream(dispensers).orderBy { it.info.deviceName ?: it.uuid!! }
                            .toList().forEach {
                                addOrUpdate(it)
                            }
                })
    }

    /**
     * Null input is ignored. Otherwise a linear scan by uuid either replaces the matching row in
     * place or appends the item at the end with a full refresh. This keeps one row per uuid among
     * the items passed in here.
     */
    private fun addOrUpdate(it: Dispenser?) {
        it?.let {
            if (adapter.itemCount == 0) {
                adapter.add(it, DeviceManagementItemPresenter::class.java)
                adapter.notifyDataSetChanged()
            } else {
                var founded = false
                for (i in 0 until adapter.itemCount) {
                    if (adapter.get(i).uuid.equals(it.uuid)) {
                        adapter.update(i, it)
                        founded = true
                        break
                    }
                }
                if (!founded) {
                    adapter.add(it, DeviceManagementItemPresenter::class.java)
                    adapter.notifyDataSetChanged()
                }
            }
        }
    }

    private var updateSubscription: Subscription? = null
    private fun subscribeDispenserUpdates() {
        log("[subscribeDispenserUpdates]")
        unsubscribe()
        updateSubscription = DispenserRx.dispensers
                .observable
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    log("Update Dispenser List= " + it)
                    log("Update Dispenser List: " + it)
                    when (it.changeType) {
                        ChangeType.ADD -> {
                            addOrUpdate(it.item)
                        }
                        ChangeType.REMOVE -> {
                            // Only the first row with a matching uuid is removed, and nothing
                            // happens if none matches. The !! throws if a REMOVE event carries no
                            // item.
                            for (i in 0 until adapter.itemCount) {
                                if (adapter.get(i).uuid.equals(it.item!!.uuid)) {
                                    adapter.remove(i)
                                    break
                                }
                            }
                        }
                        ChangeType.UPDATE -> {
                            addOrUpdate(it.item)
                        }
                        ChangeType.CLEAR -> {
                            adapter.clear()
                            adapter.notifyDataSetChanged()
                        }
                    }
                }, {
                    it.printStackTrace()
                })
    }

    override fun onResume() {
        super.onResume()
        subscribeInitDispenser()
        subscribeDispenserUpdates()
    }

    /**
     * The subscriptions are released so that no adapter changes arrive while the fragment is
     * paused. onResume reloads the list and subscribes again.
     */
    override fun onPause() {
        super.onPause()
        unsubscribe()
    }

    private fun unsubscribe() {
        log("unsubscribe")
        // Both fields are null until their first subscribe, and the safe calls make that case a
        // no-op.
        initialListSubscription?.unsubscribe()
        updateSubscription?.unsubscribe();
    }

}
