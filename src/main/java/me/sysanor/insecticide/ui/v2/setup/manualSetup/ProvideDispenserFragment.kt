/*
 * Lists nearby Wi-Fi access points whose SSID passes Dispenser.isValidSSID, so the user can pick a
 * dispenser. While resumed, the fragment registers a scan-result callback with WifiHelper and
 * starts scanning, and onPause unregisters it. Each result batch replaces the list contents and
 * starts another scan. initViews, run from onViewCreated and so before onResume, creates the
 * adapter that the callback needs. Picking a row stores the scan result and its SSID in LocalUser
 * and moves on to ProvideWifiFragment.
 */
package me.sysanor.insecticide.ui.v2.setup.manualSetup

import android.net.wifi.ScanResult
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout

import com.common.android.utils.extensions.FragmentExtensions
import com.common.android.utils.extensions.ViewExtensions
import com.solnelix.homemat.R

import me.sysanor.insecticide.MainActivity
import me.sysanor.insecticide.dispenser.Dispenser
import me.sysanor.insecticide.misc.KViewExtensions
import me.sysanor.insecticide.network.WifiHelper
import me.sysanor.insecticide.storage.LocalUser
import me.sysanor.insecticide.ui.BaseFragment
import me.sysanor.insecticide.ui.ViewHelper
import me.sysanor.insecticide.ui.tutorial.onboarding.OnboardingTutorialFragment

import net.vallavan.android.deviceinfo.library.misc.Callback
import net.vallavan.android.recyclerviewpresenter.OnItemClickListener
import net.vallavan.android.recyclerviewpresenter.PresenterAdapter

class ProvideDispenserFragment : BaseFragment() {

    override val layout: Int = R.layout.fragment_provide_dispenser

    /**
     * Assigned in initViews and read by the scan callback, which is only registered from onResume,
     * after the view exists.
     */
    private lateinit var adapter: PresenterAdapter<ScanResult>

    override fun onEnterStatusBarColor(): Int {
        return R.color.provide_email_actionbar_text_color
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initViews()
    }

    private fun initViews() {
        KViewExtensions.log(this, "[initViews]")
        ViewExtensions.hideViewsCompletely(view!!.findViewById<ImageView>(R.id.listTopFade))
        view!!.findViewById<LinearLayout>(R.id.back).setOnClickListener {
            activity!!.onBackPressed()
        }

        view!!.findViewById<RelativeLayout>(R.id.iconInfoConnection).setOnClickListener {
            ViewHelper.vibrateOnPressed()
            OnboardingTutorialFragment().show()
        }

        // The adapter starts empty, and rows appear only once a scan batch arrives.
        adapter = PresenterAdapter()
        adapter.setOnItemClickListener(createOnItemClickListener())
        view!!.findViewById<RecyclerView>(R.id.list).adapter = adapter
        view!!.findViewById<RecyclerView>(R.id.list).layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)

    }

    /**
     * Each call builds a new callback object, so every onResume registers a fresh instance.
     */
    private fun onReceivedWifiScanResult() = object : Callback<List<ScanResult>> {
        override fun onComplete(results: List<ScanResult>) {
            KViewExtensions.log(this@ProvideDispenserFragment, "[onRetrieve] Found Access Points=${results.size}")
            // Clearing before adding makes each batch replace the list rather than append to it,
            // so access points missing from the latest scan drop out.
            adapter.clear()
            results.filter { Dispenser.isValidSSID(it.SSID) }.forEach { adapter.add(it, WifiScanResultPresenter::class.java) }
            // Starts another scan after each batch, so results keep arriving while the receiver
            // stays registered.
            MainActivity.startWifiScanning()
            // Called once after all adds, redrawing the whole list in a single pass.
            adapter.notifyDataSetChanged()
        }
    }

    private fun createOnItemClickListener(): OnItemClickListener<ScanResult> {
        return OnItemClickListener<ScanResult> { item, _, _ ->

            ViewHelper.vibrateOnPressed()
            // The full ScanResult is stored first, then its SSID is saved as the dispenser name.
            // ProvideWifiFragment goes on the back stack, so pressing back returns here.
            LocalUser.selectDispenserWifi(item)
            val name = item.SSID
            LocalUser.currentDispenserName = name

            FragmentExtensions.replaceToBackStackByFading(ProvideWifiFragment())
        }
    }

    override fun onResume() {
        super.onResume()
        WifiHelper.registerReceiverForWifiScanResults(onReceivedWifiScanResult())
        MainActivity.startWifiScanning()
    }

    override fun onPause() {
        super.onPause()
        // Pairs with the registration in onResume, so no scan batch touches the adapter while the
        // fragment is paused.
        WifiHelper.unregisterReceiverForWifiScanResults()
    }

}
