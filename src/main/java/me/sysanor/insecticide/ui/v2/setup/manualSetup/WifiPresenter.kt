/*
 * Renders each Wifi of a PresenterAdapter as a list row. createViewHolder inflates the item layout
 * into a ViewHolder whose views are bound through the BindView fields. bindViewHolder shows the
 * decoded SSID, hides the capabilities text, and forwards row clicks to the adapter's listener.
 */
package me.sysanor.insecticide.ui.v2.setup.manualSetup

import android.support.annotation.LayoutRes
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import butterknife.BindView

import com.solnelix.homemat.R

import me.sysanor.insecticide.misc.gone
import me.sysanor.insecticide.models.Wifi

import net.vallavan.android.recyclerviewpresenter.BaseViewHolder
import net.vallavan.android.recyclerviewpresenter.Presenter
import net.vallavan.android.recyclerviewpresenter.PresenterAdapter

class WifiPresenter(presenterAdapter: PresenterAdapter<Wifi>) : Presenter<Wifi, WifiPresenter.ViewHolder>(presenterAdapter) {

    override fun getLayout(): Int = R.layout.setup_wifi_item

    /**
     * Inflates with the parent for layout parameters but does not attach the row to it.
     */
    override fun createViewHolder(@LayoutRes layout: Int, parent: ViewGroup): ViewHolder = LayoutInflater.from(parent.context).inflate(layout, parent, false).let(::ViewHolder)

    override fun bindViewHolder(viewHolder: ViewHolder, item: Wifi, position: Int) {
        viewHolder.label.text = item.getSSIDBase64Decoded()
        viewHolder.capabilities.gone()
        viewHolder.itemView.setOnClickListener {
            // The listener is read when the click happens, so one set after binding still gets
            // clicks; with none set, the click does nothing.
            presenterAdapter.onItemClickListener?.onItemClick(item, viewHolder.itemView, position)
        }
    }

    class ViewHolder(itemView: View) : BaseViewHolder(itemView) {

        /**
         * Lateinit fields are filled by the generated binding when the holder is bound and must
         * not be read before then.
         */
        @BindView(R.id.capabilities)
        lateinit var capabilities: TextView

        @BindView(com.solnelix.homemat.spain.R.id.label)
        lateinit var label: TextView
    }
}
