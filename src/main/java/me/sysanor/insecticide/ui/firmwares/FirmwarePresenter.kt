/*
 * Fills one firmware row with the file name, the last-modified text plus its age in days, a
 * readable size, the eTag and the storage class. Taps are forwarded to the adapter's item click
 * listener, which FirmwareFragment sets to its onItemPressed. A row whose view model has no model
 * is left unbound.
 */
package me.sysanor.insecticide.ui.firmwares

import android.support.annotation.LayoutRes
import android.text.format.Formatter
import android.view.ViewGroup
import android.widget.TextView

import com.solnelix.homemat.R

import java.util.Date
import java.util.TimeZone

import kotlinx.android.synthetic.main.firmware_item.view.*

import me.sysanor.insecticide.models.firmware.Firmware

import net.vallavan.android.recyclerviewpresenter.BaseViewHolder
import net.vallavan.android.recyclerviewpresenter.Presenter
import net.vallavan.android.recyclerviewpresenter.PresenterAdapter
import net.vallavan.android.recyclerviewpresenter.ViewModel

import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.joda.time.Days

class FirmwarePresenter(presenterAdapter: PresenterAdapter<ViewModel<Firmware>>) : Presenter<ViewModel<Firmware>, FirmwarePresenter.ViewHolder>(presenterAdapter)
{
	override fun getLayout(): Int = R.layout.firmware_item
	
	override fun createViewHolder(@LayoutRes layout: Int, parent: ViewGroup): ViewHolder = ViewHolder(layout, parent)
	
	override fun bindViewHolder(viewHolder: ViewHolder, item: ViewModel<Firmware>, position: Int)
	{
		item.model?.let {
			viewHolder.itemView.apply {
				val lastModifiedDate = DateTime(it.lastModified, DateTimeZone.forTimeZone(TimeZone.getDefault()))
				val todayDate = DateTime(Date()).withTimeAtStartOfDay()
				
				key.text = it.fileName
				// Both dates are cut to the start of their day, so a file modified yesterday at
				// 23:59, viewed today at 00:01, shows 1d.
				lastModified.text = it.lastModified + " (Since ${Days.daysBetween(lastModifiedDate.withTimeAtStartOfDay(), todayDate).days}d)"
				// size must be non-null or binding throws; the byte count is formatted into a unit
				// string such as 1.5 MB.
				size.text = Formatter.formatFileSize(viewHolder.itemView.context, it.size!!.toInt().toLong())
				// Double quotes are removed from the eTag, and a missing eTag shows as empty text.
				eTag.text = it.eTag?.replace("\"", "") ?: ""
				storageClass.text = it.storageClass
				
				// The listener is set again on every bind, so the position passed to the listener
				// matches the current binding.
				viewHolder.itemView.setOnClickListener { presenterAdapter.onItemClickListener?.onItemClick(item, viewHolder.itemView, position) }
			}
		}
	}
	
	class ViewHolder(@LayoutRes layout: Int, parent: ViewGroup) : BaseViewHolder(layout, parent)
}
