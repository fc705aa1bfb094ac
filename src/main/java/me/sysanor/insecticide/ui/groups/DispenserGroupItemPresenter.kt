/*
 * Binds one Dispenser to a group list row. The adapter hands each item to bindViewHolder, which
 * sets the LED icon, the decoded name, the bottle icon and a status label. The label text comes
 * from country configuration, and AUTO mode is checked before the heater status, so an AUTO
 * dispenser shows the smart-mode name whatever its heater reports.
 */
package me.sysanor.insecticide.ui.groups

import android.view.ViewGroup

import com.common.android.utils.extensions.ResourceExtensions
import com.solnelix.homemat.R

import kotlinx.android.synthetic.main.group_item.view.*

import me.sysanor.insecticide.countryConfiguration.CountryConfiguration
import me.sysanor.insecticide.dispenser.Dispenser
import me.sysanor.insecticide.dispenser.DispenserHeaterStatus
import me.sysanor.insecticide.dispenser.DispenserMode
import me.sysanor.insecticide.misc.log

import net.vallavan.android.recyclerviewpresenter.BaseViewHolder
import net.vallavan.android.recyclerviewpresenter.Presenter
import net.vallavan.android.recyclerviewpresenter.PresenterAdapter

class DispenserGroupItemPresenter(presenterAdapter: PresenterAdapter<Dispenser>) : Presenter<Dispenser, DispenserGroupItemPresenter.ViewHolder>(presenterAdapter)
{
    override fun getLayout(): Int = R.layout.group_item

    override fun createViewHolder(layout: Int, parent: ViewGroup): ViewHolder = ViewHolder(layout, parent)

    override fun bindViewHolder(viewHolder: ViewHolder, item: Dispenser, position: Int)
    {
        this.log("[bindViewHolder] $item")

        setLeds(viewHolder, item)
        // Selecting the name view is what lets a TextView run marquee scrolling on long names, if
        // the layout enables marquee.
        viewHolder.itemView.name.isSelected = true
        // toUpperCase() with no argument uses the device's default locale.
        viewHolder.itemView.name.text = item.info.deviceNameBase64Decoded.toUpperCase()
        viewHolder.itemView.liquid.setImageResource(item.getGroupBottleIcon())
        setHeaterStatusText(item, viewHolder)
    }

    private fun setHeaterStatusText(item: Dispenser, viewHolder: ViewHolder) {
        item.apply {
            val heaterStatus = heaterStatus()
            val mode = mode()

            // Branches are tested in order: AUTO, then OFF, LOW and HIGH. A missing configuration
            // field or a null string value gives an empty label, and any other heater status falls
            // through to the empty_string resource.
            val statusText: CharSequence = when {
                mode == DispenserMode.AUTO -> CountryConfiguration.get(CountryConfiguration.Field.SMART_MODE_NAME)?.stringValue?: ""
                heaterStatus == DispenserHeaterStatus.OFF -> CountryConfiguration.get(CountryConfiguration.Field.OFF_MODE_NAME)?.stringValue?: ""
                heaterStatus == DispenserHeaterStatus.LOW -> CountryConfiguration.get(CountryConfiguration.Field.LOW_MODE_NAME)?.stringValue?: ""
                heaterStatus == DispenserHeaterStatus.HIGH -> { CountryConfiguration.get(CountryConfiguration.Field.HIGH_MODE_NAME)?.stringValue?: ""}
                else -> ResourceExtensions.getString(R.string.empty_string)
            }

            viewHolder.itemView.statusText.text = statusText
        }
    }

    /**
     * Only dispenserLedImage reaches the view; the heater status and mode read here are used for
     * logging alone.
     */
    private fun setLeds(viewHolder: ViewHolder, dispenser: Dispenser)
    {
        this.log("[setLeds]")
        val heaterStatus = dispenser.heaterStatus()
        this.log("[setLeds] heaterStatus: $heaterStatus")
        val mode = dispenser.mode()
        this.log("[setLeds] mode: $mode")
        viewHolder.itemView.statusIcon.setImageResource(dispenser.dispenserLedImage)
    }

    class ViewHolder(layout: Int, parent: ViewGroup) : BaseViewHolder(layout, parent)
}
