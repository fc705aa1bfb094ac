/*
 * Binds each WifiConfiguration in a PresenterAdapter to a label row that shows its SSID, and
 * forwards taps on the row to the adapter's item click listener.
 */
package me.sysanor.insecticide.ui.debugWifiConnections

import android.net.wifi.WifiConfiguration
import android.support.annotation.LayoutRes
import android.view.ViewGroup

import com.solnelix.homemat.R

import net.vallavan.android.recyclerviewpresenter.BaseViewHolder
import net.vallavan.android.recyclerviewpresenter.Presenter
import net.vallavan.android.recyclerviewpresenter.PresenterAdapter

import android.widget.TextView

class WifiConfigurationPresenter(presenterAdapter: PresenterAdapter<WifiConfiguration>) : Presenter<WifiConfiguration, WifiConfigurationPresenter.ViewHolder>(presenterAdapter) {

    /**
     * Only wraps the inflated row; its views are looked up again on each bind.
     */
    class ViewHolder(@LayoutRes layout: Int, parent: ViewGroup) : BaseViewHolder(layout, parent)

    override fun getLayout(): Int = R.layout.label_item

    override fun createViewHolder(@LayoutRes layout: Int, parent: ViewGroup): ViewHolder = ViewHolder(layout, parent)

    /**
     * The click passes the item and position captured at bind time, and when no listener is set
     * the tap does nothing.
     */
    override fun bindViewHolder(viewHolder: ViewHolder, item: WifiConfiguration, position: Int) = with(viewHolder.itemView) {

        findViewById<TextView>(R.id.label).text = item.SSID

        setOnClickListener {
            presenterAdapter.onItemClickListener?.onItemClick(item, viewHolder.itemView, position)
        }
    }
}
