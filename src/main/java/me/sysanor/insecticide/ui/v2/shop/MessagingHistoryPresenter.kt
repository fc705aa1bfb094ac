/*
 * Renders HistoryMessage items as rows of a recycler list. The presenter supplies the row layout
 * and creates a ViewHolder for it. On each bind it wires the row click to the adapter's listener,
 * sets the title and time text, and toggles the shop icon. Today's messages show hour:minute;
 * older ones show month and day.
 */
package me.sysanor.insecticide.ui.v2.shop

import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.solnelix.homemat.R

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

import me.sysanor.insecticide.misc.gone
import me.sysanor.insecticide.ui.messagingHistory.HistoryMessage

import net.vallavan.android.recyclerviewpresenter.BaseViewHolder
import net.vallavan.android.recyclerviewpresenter.Presenter
import net.vallavan.android.recyclerviewpresenter.PresenterAdapter

class MessagingHistoryPresenter(presenterAdapter: PresenterAdapter<HistoryMessage>) : Presenter<HistoryMessage, MessagingHistoryPresenter.ViewHolder>(presenterAdapter) {

    override fun getLayout(): Int {
        return R.layout.item_messaging_history
    }

    override fun createViewHolder(layout: Int, parent: ViewGroup): ViewHolder {
        return ViewHolder(layout, parent)
    }

    override fun bindViewHolder(viewHolder: ViewHolder, item: HistoryMessage, position: Int) {

        val itemView = viewHolder.itemView
        // The lambda captures the item and position at bind time. If no listener is set, the safe
        // call makes the click do nothing.
        itemView.findViewById<RelativeLayout>(R.id.latestNews).setOnClickListener { presenterAdapter.onItemClickListener?.onItemClick(item, itemView, position) }
        itemView.findViewById<TextView>(R.id.messageTitle).text = item.inAppTitle


        val now = Calendar.getInstance()
        val c = Calendar.getInstance()
        // timeStamp is in seconds
        c.time = Date(item.timeStamp.toLong() * 1000)
        val hours = c.get(Calendar.HOUR_OF_DAY)
        val minutes = c.get(Calendar.MINUTE)
        // messages from today show the time, older ones the date
        val sameDay = now.get(Calendar.YEAR) == c.get(Calendar.YEAR) && now.get(Calendar.DAY_OF_YEAR) == c.get(Calendar.DAY_OF_YEAR)
        // Hours are unpadded and minutes are zero-padded, so 9h 5m gives "9:05". Other days use
        // the default locale, for example "Mar 07".
        itemView.findViewById<TextView>(R.id.messageTime).text = if (sameDay) "$hours:${String.format("%02d", minutes)}" else SimpleDateFormat("MMM dd").format(c.time)
        itemView.findViewById<ImageView>(R.id.iconShop).gone(!item.isShopLink())
    }


    /**
     * The ViewHolder adds nothing to BaseViewHolder and only fixes the presenter's holder type.
     */
    class ViewHolder(layout: Int, parent: ViewGroup) : BaseViewHolder(layout, parent)
}
