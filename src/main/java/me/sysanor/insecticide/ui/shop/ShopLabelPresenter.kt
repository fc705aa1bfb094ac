/*
 * Binds a shop's display name into the label row of the shop list, one of the presenters the
 * shared PresenterAdapter uses for ShopViewModel items.
 */
package me.sysanor.insecticide.ui.shop

import android.view.ViewGroup
import android.widget.TextView
import com.solnelix.homemat.R
import net.vallavan.android.recyclerviewpresenter.BaseViewHolder
import net.vallavan.android.recyclerviewpresenter.Presenter
import net.vallavan.android.recyclerviewpresenter.PresenterAdapter

class ShopLabelPresenter(presenterAdapter: PresenterAdapter<ShopViewModel>) : Presenter<ShopViewModel, ShopLabelPresenter.ViewHolder>(presenterAdapter) {

    override fun getLayout() = R.layout.shop_label

    override fun createViewHolder(layout: Int, parent: ViewGroup) = ViewHolder(layout, parent)

    override fun bindViewHolder(viewHolder: ViewHolder, item: ShopViewModel, position: Int) {
        viewHolder.itemView.run {

            // A null name becomes an empty string, so a recycled row never keeps the previous
            // shop's label.
            findViewById<TextView>(R.id.shopLabel).text = item.model.name ?: ""

        }
    }

    class ViewHolder(layout: Int, parent: ViewGroup) : BaseViewHolder(layout, parent)

}
