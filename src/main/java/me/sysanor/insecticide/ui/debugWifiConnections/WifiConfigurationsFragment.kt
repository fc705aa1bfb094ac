/*
 * Lists the Wi-Fi configurations WifiHelper reports through a PresenterAdapter and opens a detail
 * fragment for a tapped row. onViewCreated creates the adapter, attaches it to the list, then
 * fills it through the overridable addWifiConfigurations, so subclasses can choose which networks
 * appear.
 */
package me.sysanor.insecticide.ui.debugWifiConnections

import android.net.wifi.WifiConfiguration
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.LinearLayout

import com.common.android.utils.extensions.FragmentExtensions
import com.solnelix.homemat.R
import com.ogaclejapan.smarttablayout.utils.v4.Bundler

import me.sysanor.insecticide.network.WifiHelper
import me.sysanor.insecticide.ui.BaseFragment
import me.sysanor.insecticide.ui.ViewHelper

import net.vallavan.android.recyclerviewpresenter.OnItemClickListener
import net.vallavan.android.recyclerviewpresenter.PresenterAdapter

open class WifiConfigurationsFragment : BaseFragment() {

    override val layout: Int
        get() = R.layout.fragment_wifi_configurations

    override fun onEnterStatusBarColor() = R.color.provide_email_actionbar_text_color

    /**
     * Set in onViewCreated before addWifiConfigurations runs; touching it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var adapter: PresenterAdapter<WifiConfiguration>

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        adapter = PresenterAdapter()
        adapter.onItemClickListener = createNewOnItemClickListener()

        requireView().findViewById<RecyclerView>(R.id.list).adapter = adapter
        requireView().findViewById<RecyclerView>(R.id.list).layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)

        addWifiConfigurations(WifiHelper.wifiConfigurations)

        requireView().findViewById<LinearLayout>(R.id.back).setOnClickListener { activity!!.onBackPressed() }
    }

    /**
     * Adds every configuration unfiltered, each rendered by WifiConfigurationPresenter.
     */
    protected open fun addWifiConfigurations(wifiConfigurations: List<WifiConfiguration>) {

        wifiConfigurations.forEach { adapter.add(it, WifiConfigurationPresenter::class.java) }
    }

    /**
     * On a tap, vibrates and puts the configuration into a bundle under its class's canonical
     * name, the key WifiConfigurationFragment reads. It then swaps in that fragment with a fade
     * and adds it to the back stack, so back returns to this list.
     */
    private fun createNewOnItemClickListener() = OnItemClickListener<WifiConfiguration> { item, rowView, position ->

        ViewHelper.vibrateOnPressed()

        val fragment = WifiConfigurationFragment()
        val bundle = Bundler().putParcelable(WifiConfiguration::class.java.canonicalName, item).get()

        FragmentExtensions.replaceToBackStackByFading(fragment.setArgument(bundle))
    }
}
