/*
 * Draws a label row with an editUserSchedule button that switches edit mode on and off for the
 * schedule list. isEditMode lives on the presenter, not on a holder, so every holder this
 * presenter binds shares it. Each switch flips the flag, changes the button text, writes the flag
 * into the button's tag and tells the row's view model's onItemClickListener. On each bind the
 * presenter also gives the view model a UserSchedulesLabelListener, so other code can set the mode
 * or show and hide the button. Hiding the button turns edit mode off 500 ms later.
 */
package me.sysanor.insecticide.ui.schedules

import android.os.Handler
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup

import com.solnelix.homemat.R

import kotlinx.android.synthetic.main.v2_schedule_label.view.*

import me.sysanor.insecticide.misc.gone
import me.sysanor.insecticide.misc.log

import net.vallavan.android.recyclerviewpresenter.IBaseViewHolder
import net.vallavan.android.recyclerviewpresenter.Presenter
import net.vallavan.android.recyclerviewpresenter.PresenterAdapter

class LabelPresenter(presenterAdapter: PresenterAdapter<ScheduleViewModel>): Presenter<ScheduleViewModel, LabelPresenter.ViewHolder>(presenterAdapter) {

    /**
     * Starts false. Binding a row again does not reset it, so the mode stays the same when rows
     * are recycled.
     */
    var isEditMode = false

    override fun getLayout(): Int = R.layout.v2_schedule_label

    override fun createViewHolder(layout: Int, parent: ViewGroup): ViewHolder {
        return ViewHolder(layout, parent, presenterAdapter)
    }

    override fun bindViewHolder(viewHolder: ViewHolder, item: ScheduleViewModel, position: Int) {
        log("[bindViewHolder] $position $item")

        setupButton(viewHolder)
        setupListener(viewHolder)
    }

    fun setupButton(viewHolder: ViewHolder) {
        log("[setupListener] tag: ${viewHolder.itemView.editUserSchedule.tag}")

        // Only the tag is refreshed from isEditMode here. The button text changes only in
        // toggleEditMode.
        viewHolder.itemView.editUserSchedule.tag = isEditMode

        viewHolder.itemView.editUserSchedule.setOnClickListener {
            toggleEditMode(viewHolder)
        }
    }

    fun setupListener(viewHolder: ViewHolder) {
        log("[setupListener]")

        // Each bind replaces the listener stored on the view model with a new one that holds this
        // viewHolder. Later calls act on whichever holder was bound last.
        viewHolder.viewModel().userSchedulesLabelListener = (object : UserSchedulesLabelListener {

            override fun setEditMode(editMode: Boolean) {
                log("[setEditMode] editMode: $editMode")
                // A toggle happens only when the requested state differs from the current one, so
                // calling setEditMode(false) twice switches at most once. Every toggle also sends
                // onItemClick.
                if (isEditMode != editMode)
                    toggleEditMode(viewHolder)
            }

            override fun toggleButtonVisibility(visible: Boolean) {
                log("[toggleButtonVisibility] visible: $visible")
                viewHolder.itemView.editUserSchedule.gone(!visible)

                // leave edit mode shortly after the button got hidden
                if (!visible) {
                    // Handler() posts to the current thread's looper. After 500 ms,
                    // setEditMode(false) runs only while the row keeps its position, and does
                    // nothing if edit mode is already off.
                    val position = viewHolder.adapterPosition
                    Handler().postDelayed(object : Runnable {
                        override fun run() {
                            if (position != RecyclerView.NO_POSITION && viewHolder.adapterPosition == position)
                                setEditMode(false)
                        }
                    }, 500)
                }
            }
        })


    }

    /**
     * For example, with isEditMode false a call sets it true, shows button_cancel, sets the tag to
     * true and then calls onItemClick with the model, the itemView and the current
     * adapterPosition. A second call undoes this and shows screen042_option_remove.
     */
    internal fun toggleEditMode(viewHolder: ViewHolder) {
        isEditMode = !isEditMode
        viewHolder.itemView.editUserSchedule.setText(if (isEditMode) R.string.button_cancel else R.string.screen042_option_remove)
        viewHolder.itemView.editUserSchedule.tag = isEditMode
        viewHolder.viewModel().onItemClickListener?.onItemClick(viewHolder.viewModel().model, viewHolder.itemView, viewHolder.adapterPosition)
    }

    class ViewHolder(layout: Int, parent: ViewGroup, var presenterAdapter: PresenterAdapter<ScheduleViewModel>) : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(layout, parent, false)), IBaseViewHolder {

        override fun onViewDetachedFromWindow() = Unit

        override fun onBindViewHolder() = Unit

        /**
         * Looks up the adapter item at the holder's current position on every call. It logs that
         * position first.
         */
        fun viewModel(): ScheduleViewModel {
            log("[SchedulePresenter, ViewHolder, viewModel] adapterPosition: $adapterPosition")
            return presenterAdapter[adapterPosition] as ScheduleViewModel
        }
    }

    /**
     * Extends CustomActionListener so that it can be stored in the view model's
     * userSchedulesLabelListener field. The presenter sets it on each bind.
     */
    interface UserSchedulesLabelListener : ScheduleViewModel.CustomActionListener {
        fun setEditMode(editMode: Boolean)
        fun toggleButtonVisibility(visible: Boolean)
    }
}
