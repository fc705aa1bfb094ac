/*
 * Binds Wi-Fi scan results into rows of a PresenterAdapter, which creates this presenter once and
 * calls createViewHolder and bindViewHolder for each row of this kind.
 */
package me.sysanor.insecticide.ui.v2.setup.manualSetup

import android.net.wifi.ScanResult
import android.support.annotation.LayoutRes
import android.view.ViewGroup
import android.widget.TextView

import com.solnelix.homemat.R

import me.sysanor.insecticide.misc.gone

import net.vallavan.android.recyclerviewpresenter.BaseViewHolder
import net.vallavan.android.recyclerviewpresenter.Presenter
import net.vallavan.android.recyclerviewpresenter.PresenterAdapter

/**
 * Shows an access point found by a Wi-Fi scan as a row with its SSID; a tap goes to the adapter's
 * item click listener.
 */
class WifiScanResultPresenter(presenterAdapter: PresenterAdapter<ScanResult>) : Presenter<ScanResult, WifiScanResultPresenter.ViewHolder>(presenterAdapter) {

    override fun getLayout(): Int = R.layout.setup_wifi_item

    override fun createViewHolder(@LayoutRes layout: Int, parent: ViewGroup): ViewHolder = ViewHolder(layout, parent)

    override fun bindViewHolder(viewHolder: ViewHolder, item: ScanResult, position: Int) {
        viewHolder.itemView.findViewById<TextView>(R.id.label).text = item.SSID
        viewHolder.itemView.findViewById<TextView>(R.id.capabilities).gone()
        viewHolder.itemView.setOnClickListener {
            // The adapter's listener is read at click time, so a listener set after binding still
            // gets the tap, and with none set the tap is ignored; position is the one captured
            // when the row was bound.
            presenterAdapter.onItemClickListener?.onItemClick(item, viewHolder.itemView, position)
        }
    }

    class ViewHolder(@LayoutRes layout: Int, parent: ViewGroup) : BaseViewHolder(layout, parent)
}
