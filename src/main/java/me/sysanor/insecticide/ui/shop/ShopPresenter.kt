/*
 * Binds a ShopViewModel into a full shop row: logo, buy link, last divider, selection background
 * and check mark, plus a click handler that forwards to the adapter. Each bind writes every view
 * again, so recycled rows keep no earlier state.
 */
package me.sysanor.insecticide.ui.shop

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.solnelix.homemat.R
import me.sysanor.insecticide.misc.ImageVideoHelper
import me.sysanor.insecticide.misc.gone
import me.sysanor.insecticide.misc.log
import me.sysanor.insecticide.misc.show
import me.sysanor.insecticide.misc.underline
import me.sysanor.insecticide.storage.LocalUser
import net.vallavan.android.recyclerviewpresenter.BaseViewHolder
import net.vallavan.android.recyclerviewpresenter.Presenter
import net.vallavan.android.recyclerviewpresenter.PresenterAdapter

class ShopPresenter(presenterAdapter: PresenterAdapter<ShopViewModel>) : Presenter<ShopViewModel, ShopPresenter.ViewHolder>(presenterAdapter) {

    override fun getLayout() = R.layout.item_shop

    override fun createViewHolder(layout: Int, parent: ViewGroup) = ViewHolder(layout, parent)

    override fun bindViewHolder(viewHolder: ViewHolder, item: ShopViewModel, position: Int) {
        viewHolder.itemView.run {

            findViewById<TextView>(R.id.buyLink).underline()
            // Divider visibility follows the item's isLast flag.
            findViewById<View>(R.id.lastDivider).gone(!item.isLast)
            // With no adapter listener set, the safe call makes a click do nothing; otherwise the
            // listener gets the item, the row view and its position.
            setOnClickListener { presenterAdapter.onItemClickListener?.onItemClick(item, this, position) }

            if (item.model.isLocalShop) {
                // A missing local resource id falls back to 0, which leaves the ImageView without
                // a drawable.
                findViewById<ImageView>(R.id.logo).setImageResource(item.model.logoLocalResId ?: 0)
            } else {
                if (!item.model.isLocalShop) {
                    log("[ShopPresenter] logo url: ${item.model.logo}")
                    ImageVideoHelper.loadImage(findViewById<ImageView>(R.id.logo), item.model.logo)
                }
            }

            findViewById<LinearLayout>(R.id.shopItemLayout).setBackgroundResource(if (item.model.isSelected) R.color.schedule_header_background else R.color.transparent_white_10)
            // The check mark depends on both selection and the persistent-selection setting, while
            // the background above reflects selection alone.
            findViewById<ImageView>(R.id.shopIsSelected).show(item.model.isSelected && LocalUser.enablePersistentShopSelection())
        }
    }


    class ViewHolder(layout: Int, parent: ViewGroup) : BaseViewHolder(layout, parent)

}
