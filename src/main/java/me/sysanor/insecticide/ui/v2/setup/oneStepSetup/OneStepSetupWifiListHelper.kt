/*
 * Shows nearby 2.4 GHz access points that are not dispenser networks in a RecyclerView and keeps
 * the list current with repeated scans. setupWifiList must run first. It creates the adapter,
 * registers the scan-result callback and schedules the first scan a second later. Each batch of
 * results is filtered, turned into Wifi objects and merged into the adapter, and the next scan is
 * then scheduled two seconds later. finish unregisters the scan-result receiver.
 */
package me.sysanor.insecticide.ui.v2.setup.oneStepSetup

import android.content.Context
import android.net.wifi.ScanResult
import android.os.Handler
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView

import me.sysanor.insecticide.MainActivity
import me.sysanor.insecticide.dispenser.Dispenser
import me.sysanor.insecticide.misc.log
import me.sysanor.insecticide.models.Wifi
import me.sysanor.insecticide.network.WifiHelper
import me.sysanor.insecticide.ui.v2.setup.manualSetup.WifiPresenter

import net.vallavan.android.deviceinfo.library.misc.Callback
import net.vallavan.android.recyclerviewpresenter.OnItemClickListener
import net.vallavan.android.recyclerviewpresenter.PresenterAdapter

class OneStepSetupWifiListHelper {
    /**
     * The scan callbacks read this property, so a result that arrives before setupWifiList runs
     * would throw UninitializedPropertyAccessException.
     */
    private lateinit var adapter: PresenterAdapter<Any>

    fun setupWifiList(context: Context?, listView: RecyclerView, onItemClickListener: OnItemClickListener<Any>) {
        adapter = PresenterAdapter()
        adapter.setOnItemClickListener(onItemClickListener)
        listView.adapter = adapter
        listView.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)

        WifiHelper.registerReceiverForWifiScanResults(Callback<List<ScanResult>> {
            onReceivedWifiScanResult(it)
        })
        // Delay the first scan request
        Handler().postDelayed({ MainActivity.startWifiScanning() }, 1000)
    }

    private fun onReceivedWifiScanResult(scanResults: List<ScanResult>) {
        log("[onReceivedWifiScanResult]")
        // itemCount is read before this batch is merged, so it counts the distinct networks kept
        // from earlier batches.
        log("[onReceivedWifiScanResult] Found Access Points=${scanResults.size} Distinct Wifis=${adapter.itemCount}")
        // return@forEach skips only the current access point. With the 2500 MHz cutoff, a network
        // at 2437 MHz is kept and one at 5180 MHz is dropped.
        scanResults.forEach {
            // Don't display the wifi from valid dispensers
            if (Dispenser.isValidSSID(it.SSID)) return@forEach
            // Don't display blank SSIDs or 5Ghz wifi
            if (it.SSID.trim { it <= ' ' }.isEmpty() || it.frequency > 2500) return@forEach
            try {
                // Only UnsupportedSecurityTypeException is caught, and that access point is just
                // logged and left out. A null from Wifi.from would raise a NullPointerException
                // through the !! instead.
                val wifi = Wifi.from(it)!!
                log("[onReceivedWifiScanResult] Found Access Point=${it.SSID} Capabilities=${it.capabilities}")
                updateAdapterWithWifi(wifi)
            } catch (e: Wifi.UnsupportedSecurityTypeException) {
                log("[onReceivedWifiScanResult] Unsupported security type, Access Point=${it.SSID} Capabilities=${it.capabilities}")
            }
        }
        // Scan again after 2 seconds
        Handler().postDelayed({ MainActivity.startWifiScanning() }, 2000)
    }

    /**
     * Entries are matched by wssid with a linear scan. The first match is replaced or kept, and
     * when nothing matches the Wifi is appended.
     */
    private fun updateAdapterWithWifi(wifi: Wifi) {
        // check if the wifi has been updated (ex.: security changed)
        for (i in 0..adapter.itemCount - 1) {
            // Rows that are not Wifi are skipped by the safe cast.
            val existingWifi = adapter.get(i) as? Wifi ?: continue
            if (existingWifi.wssid == wifi.wssid) {
                // Prevent overriding the wifi from dispenser with wifi from setup phone
                if (existingWifi.isWifiFromDispenser && wifi.isWifiFromDevice) {
                    // The dispenser-sourced entry is kept unchanged.
                    return
                } else {
                    log("[updateAdapterWithWifi] Updating wifi ${wifi.wssid}")
                    adapter.update(i, wifi)
                    adapter.notifyItemChanged(i)
                    return
                }
            }
        }
        log("[updateAdapterWithWifi] Adding wifi ${wifi.wssid}")
        adapter.add(wifi, WifiPresenter::class.java)
        // The new row is appended last, so its index is itemCount - 1 after the add.
        adapter.notifyItemInserted(adapter.itemCount - 1)
    }

    fun finish() {
        WifiHelper.unregisterReceiverForWifiScanResults()
    }
}
