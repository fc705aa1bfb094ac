/*
 * Supplies a static recycler-list row: every item it is given gets the v2_smart_schedule_header
 * layout, and nothing from the item is bound to it.
 */
package me.sysanor.insecticide.ui.schedules

import android.view.ViewGroup

import com.solnelix.homemat.R

import net.vallavan.android.recyclerviewpresenter.BaseViewHolder
import net.vallavan.android.recyclerviewpresenter.Presenter
import net.vallavan.android.recyclerviewpresenter.PresenterAdapter

class SmartAssistantPresenter(presenterAdapter: PresenterAdapter<Any>) : Presenter<Any, SmartAssistantPresenter.ViewHolder>(presenterAdapter) {
    override fun getLayout(): Int {
        return R.layout.v2_smart_schedule_header
    }

    override fun createViewHolder(layout: Int, parent: ViewGroup): ViewHolder {
        return ViewHolder(layout, parent)
    }

    /**
     * The body is empty, so the row shows only what its layout holds, whatever the item or
     * position.
     */
    override fun bindViewHolder(viewHolder: ViewHolder, item: Any, position: Int) {

    }


    class ViewHolder(layout: Int, parent: ViewGroup) : BaseViewHolder(layout, parent) {
    }
}
