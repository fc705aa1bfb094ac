/*
 * Renders each String item of the adapter as a row from R.layout.label_item with the text in its
 * label view, and reports taps on the row together with the item and its position.
 */
package me.sysanor.insecticide.ui

import android.support.annotation.LayoutRes
import android.view.ViewGroup
import android.widget.TextView

import com.solnelix.homemat.R

import net.vallavan.android.recyclerviewpresenter.BaseViewHolder
import net.vallavan.android.recyclerviewpresenter.Presenter
import net.vallavan.android.recyclerviewpresenter.PresenterAdapter

/**
 * Shows a text as a label row; a tap goes to the adapter's item click listener.
 */
class LabelPresenter(presenterAdapter: PresenterAdapter<String>) : Presenter<String, LabelPresenter.ViewHolder>(presenterAdapter) {

    override fun getLayout(): Int = R.layout.label_item

    override fun createViewHolder(@LayoutRes layout: Int, parent: ViewGroup): ViewHolder = ViewHolder(layout, parent)

    override fun bindViewHolder(viewHolder: ViewHolder, item: String, position: Int) {
        viewHolder.itemView.findViewById<TextView>(R.id.label).text = item
        // The listener is set again on every bind, so a recycled row reports the item and position
        // of its latest bind; a tap does nothing while the adapter has no item click listener.
        viewHolder.itemView.setOnClickListener {
            presenterAdapter.onItemClickListener?.onItemClick(item, viewHolder.itemView, position)
        }
    }

    class ViewHolder(@LayoutRes layout: Int, parent: ViewGroup) : BaseViewHolder(layout, parent)
}
