/*
 * Draws a button row from the add_schedule_button layout in a RecyclerView that a PresenterAdapter
 * of ScheduleViewModel items drives. createViewHolder inflates the layout into a ViewHolder that
 * keeps the adapter. bindViewHolder attaches a click listener to the addNewScheduleLayout frame,
 * and each click is passed to the onItemClickListener of the row's view model.
 */
package me.sysanor.insecticide.ui.schedules

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout

import com.solnelix.homemat.R

import me.sysanor.insecticide.misc.log

import net.vallavan.android.recyclerviewpresenter.IBaseViewHolder
import net.vallavan.android.recyclerviewpresenter.Presenter
import net.vallavan.android.recyclerviewpresenter.PresenterAdapter

class AddSchedulePresenter(presenterAdapter: PresenterAdapter<ScheduleViewModel>): Presenter<ScheduleViewModel, AddSchedulePresenter.ViewHolder>(presenterAdapter) {

    override fun getLayout(): Int = R.layout.add_schedule_button

    override fun createViewHolder(layout: Int, parent: ViewGroup): ViewHolder {
        return ViewHolder(layout, parent, presenterAdapter)
    }

    override fun bindViewHolder(viewHolder: ViewHolder, item: ScheduleViewModel, position: Int) {
        log("[bindViewHolder] $position $item")

        // The listener finds the view model when the click happens, not when the row is bound, so
        // it always uses the item at the holder's current position. If onItemClickListener is
        // null, the click does nothing.
        viewHolder.itemView.findViewById<FrameLayout>(R.id.addNewScheduleLayout).setOnClickListener {
            viewHolder.viewModel().onItemClickListener?.onItemClick(viewHolder.viewModel().model, viewHolder.itemView, viewHolder.adapterPosition)
        }
    }

    class ViewHolder(layout: Int, parent: ViewGroup, var presenterAdapter: PresenterAdapter<ScheduleViewModel>) : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(layout, parent, false)), IBaseViewHolder {

        override fun onBindViewHolder() = Unit

        override fun onViewDetachedFromWindow() = Unit

        /**
         * Reads the adapter item at adapterPosition on every call, so the result follows the
         * holder if the row moves.
         */
        fun viewModel(): ScheduleViewModel = presenterAdapter[adapterPosition] as ScheduleViewModel
    }
}
