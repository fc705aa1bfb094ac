/*
 * Binds schedule rows in a RecyclerView list: bindViewHolder fills the labels, switch and remove
 * button, and sets click handling from the ScheduleViewModel at the holder's adapter position.
 * Every handler reads the view model again through ViewHolder.viewModel(), so it acts on whatever
 * item sits at that position when the event fires, not on one captured at bind time. Toggles,
 * remove taps and body taps do not change the list here; they report through callbacks stored on
 * the view model or through the adapter's item click listener. Delayed posts first check that the
 * holder still shows the same view model.
 */
package me.sysanor.insecticide.ui.schedules

import android.annotation.SuppressLint
import android.os.Handler
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.common.android.utils.extensions.ResourceExtensions
import com.solnelix.homemat.R

import me.sysanor.insecticide.customViews.switchView.OnSwitchListener
import me.sysanor.insecticide.customViews.switchView.SwitchViewHelper
import me.sysanor.insecticide.misc.KViewExtensions
import me.sysanor.insecticide.models.ScheduleExtentions
import me.sysanor.insecticide.models.WeekDay

import net.vallavan.android.recyclerviewpresenter.IBaseViewHolder
import net.vallavan.android.recyclerviewpresenter.Presenter
import net.vallavan.android.recyclerviewpresenter.PresenterAdapter

/**
 * The adapter passed in is reachable as presenterAdapter and is handed to each ViewHolder, which
 * uses it to look up its own item by position.
 */
class SchedulePresenter(presenterAdapter: PresenterAdapter<ScheduleViewModel>) :
        Presenter<ScheduleViewModel, SchedulePresenter.ViewHolder>(presenterAdapter) {

    override fun getLayout() = R.layout.v2_schedule_item_collapsed

    override fun createViewHolder(layout: Int, parent: ViewGroup): ViewHolder {
        return ViewHolder(layout, parent, presenterAdapter)
    }

    /**
     * Alpha for the fadeArea: full opacity marks an enabled schedule, and 0.4 dims a disabled one.
     */
    private val activeAlpha = 1.0f
    private val inactiveAlpha = 0.4f


    /**
     * Rows whose model has a null wdp are skipped entirely, so a recycled holder keeps the texts
     * and listeners left from its previous item.
     */
    override fun bindViewHolder(viewHolder: ViewHolder, viewModel: ScheduleViewModel, position: Int) {
        KViewExtensions.log(this, "[bindViewHolder] $position $viewModel")

        if (viewModel.model.wdp != null) {
            // The order of these steps matters: onBeingSmart runs after setClickOnBody and
            // replaces the body click listener for smart rows.
            setClickOnBody(viewHolder)
            setWeekdaysLabel(viewHolder)
            setDuration(viewHolder)
            setModeLabel(viewHolder)
            setupToggleButton(viewHolder)
            setupRemoveButton(viewHolder)
            onBeingSmart(viewHolder)

            if (viewHolder.viewModel().model.isEnabled) {
                setActiveAlpha(viewHolder, activeAlpha)
            } else {
                setActiveAlpha(viewHolder, inactiveAlpha)
            }


            // Smart rows get no new showDeleteListener, so their view model keeps whatever
            // listener it already held.
            if (!viewHolder.viewModel().model.isSmart) {
                val boundViewModel = viewHolder.viewModel()
                viewHolder.viewModel().showDeleteListener = object : ShowDeleteScheduleListener {
                    override fun showDelete(visible: Boolean) {
                        // The check inside the runnable compares the view model by identity, so
                        // the change is dropped if, within the 50 ms delay, the holder left the
                        // list or was rebound to another item.
                        Handler().postDelayed(object : Runnable {
                            override fun run() {
                                if (viewHolder.adapterPosition != RecyclerView.NO_POSITION && viewHolder.viewModel() === boundViewModel) {
                                    KViewExtensions.gone(viewHolder.itemView.findViewById(R.id.removeSchedule), !visible)
                                }
                            }
                        }, 50)
                    }
                }
            }
        }
    }

    private fun setActiveAlpha(viewHolder: ViewHolder, alpha: Float) {
        // Only the fadeArea is dimmed, not the whole itemView.
        viewHolder.itemView.findViewById<RelativeLayout>(R.id.fadeArea).setAlpha(alpha)
    }

    /**
     * For smart rows, a body tap goes to the adapter's onItemClickListener with the item, view and
     * position, instead of to the onUpdateListener path.
     */
    private fun onBeingSmart(viewHolder: ViewHolder) {
        // Hide divider if smart; the caret is always hidden
        val isSmart = viewHolder.viewModel().model.isSmart
        KViewExtensions.hide(viewHolder.itemView.findViewById(R.id.divider), isSmart)

        if (isSmart) {
            viewHolder.itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    val onItemClickListener = presenterAdapter.onItemClickListener
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(viewHolder.viewModel(), viewHolder.itemView, viewHolder.adapterPosition)
                    }
                }

            })
        }

        // The caret is hidden for every row, smart or not.
        viewHolder.itemView.findViewById<ImageView>(R.id.caret).setVisibility(View.GONE)
    }


    @SuppressLint("SetTextI18n")
    private fun setDuration(viewHolder: ViewHolder) {
        viewHolder.itemView.findViewById<TextView>(R.id.scheduleDurationLabel)
                .text = ScheduleExtentions.getSmartScheduleDurationValue(viewHolder.viewModel().model)
    }

    private fun setModeLabel(viewHolder: ViewHolder) {
        viewHolder.itemView.findViewById<TextView>(R.id.modeLabel).text = ScheduleExtentions.getModeLabel(viewHolder.viewModel().model)
    }

    /**
     * Smart rows use the smart label. Other rows show whole_week when weekDays equals
     * WeekDay.getALL(); otherwise they join each day's string resource with ", ", so Monday and
     * Wednesday give their two names separated by a comma.
     */
    private fun setWeekdaysLabel(viewHolder: ViewHolder) {
        if (viewHolder.viewModel().model.isSmart) {
            viewHolder.itemView.findViewById<TextView>(R.id.currentWeekdaysLabel).setText(ScheduleExtentions.getSmartWeekDaysLabel(viewHolder.viewModel().model))
        } else {
            if (WeekDay.getALL() == viewHolder.viewModel().model.weekDays) {
                viewHolder.itemView.findViewById<TextView>(R.id.currentWeekdaysLabel).setText(R.string.whole_week)
            } else {
                viewHolder.itemView.findViewById<TextView>(R.id.currentWeekdaysLabel).text = TextUtils.join(", ", viewHolder.viewModel().model.weekDays.map { ResourceExtensions.getString(it.resId) })
            }
        }
    }

    /**
     * A new SwitchViewHelper wraps the switchButton on every bind, and its listener reaches the
     * model only through viewModel().
     */
    private fun setupToggleButton(viewHolder: ViewHolder) {

        KViewExtensions.log(this, "[setupToggleButton] enabled: ${viewHolder.viewModel().model.isEnabled}")
        val view = viewHolder.itemView.findViewById<View>(R.id.switchButton)
        val switchView = SwitchViewHelper(view)
        switchView.toggle(viewHolder.viewModel().model.isEnabled)

        switchView.setOnSwitchListener(object : OnSwitchListener {
            override fun onSwitch(state: Boolean) {
                KViewExtensions.log(this, "[onSwitchListener] viewHolder.adapterPosition: ${viewHolder.adapterPosition}")
                // Events from a holder that is no longer in the list are ignored.
                if (viewHolder.adapterPosition != RecyclerView.NO_POSITION) {
                    // Switching off always goes through. Switching on goes through only when
                    // needSmartSchedule is false for the model. Otherwise the else branch runs.
                    if (!state || !ScheduleExtentions.needSmartSchedule(viewHolder.viewModel().model)) {
                        try {
                            if (state) {
                                onEnablePressed(viewHolder)
                            } else {
                                onDisablePressed(viewHolder)
                            }
                        } catch (e: IndexOutOfBoundsException) {
                            KViewExtensions.log(this, "index=-1, IndexOutOfBoundsException")
                        }
                    } else {
                        // Smart schedule needed: open the item and switch back off
                        val boundViewModel = viewHolder.viewModel()
                        // After 400 ms, if the holder still shows the same item, the row is
                        // clicked, which for smart rows reaches the adapter's item click listener,
                        // and then the switch is turned back off.
                        Handler().postDelayed(object : Runnable {
                            override fun run() {
                                if (viewHolder.adapterPosition == RecyclerView.NO_POSITION || viewHolder.viewModel() !== boundViewModel) {
                                    return
                                }
                                viewHolder.itemView.performClick()
                                switchView.toggle(false, true)
                            }
                        }, 400)
                    }
                }
            }
        })
    }

    /**
     * This runs only when the model is disabled, so a repeated switch-on event reports nothing. It
     * flips the model first, then calls onUpdateListener(model, true, true) and then onEnabled.
     */
    internal fun onEnablePressed(viewHolder: ViewHolder) {
        KViewExtensions.log(this, "aaaa onEnablePressed isEnabled: ${viewHolder.viewModel().model.isEnabled}")
        if (!viewHolder.viewModel().model.isEnabled) {
            viewHolder.onBindViewHolder()
            viewHolder.viewModel().model.enable(true)

            viewHolder.viewModel().onUpdateListener?.invoke(viewHolder.viewModel().model, true, true)
            viewHolder.viewModel().onEnabled?.invoke()
        }
    }

    /**
     * This mirrors onEnablePressed, but reports onUpdateListener(model, true, false) and has no
     * onEnabled counterpart.
     */
    internal fun onDisablePressed(viewHolder: ViewHolder) {
        if (viewHolder.viewModel().model.isEnabled) {
            viewHolder.onBindViewHolder()
            viewHolder.viewModel().model.enable(false)

            viewHolder.viewModel().onUpdateListener?.invoke(viewHolder.viewModel().model, true, false)
        }
    }

    private fun setupRemoveButton(viewHolder: ViewHolder) {

        KViewExtensions.log(this, "[setupRemoveButton] showDeleteSchedule: ${viewHolder.viewModel().showDeleteSchedule}, isSmart: ${viewHolder.viewModel().model.isSmart}, position: ${viewHolder.adapterPosition}")

        // Do not show delete button if is smart
        if (viewHolder.viewModel().model.isSmart) {
            KViewExtensions.gone(viewHolder.itemView.findViewById(R.id.removeSchedule), true)
        } else {
            KViewExtensions.gone(viewHolder.itemView.findViewById(R.id.removeSchedule), !viewHolder.viewModel().showDeleteSchedule)
        }

        // The click listener is reset on each bind and reaches the current item through
        // viewModel().
        viewHolder.itemView.findViewById<ImageView>(R.id.removeSchedule).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                try {
                    onRemovePressed(viewHolder)
                } catch (e: Exception) {
                    // Any exception from removal is printed and not rethrown, so a tap cannot
                    // crash the list.
                    e.printStackTrace()
                }
            }
        })
    }

    private fun onRemovePressed(viewHolder: ViewHolder) {
        KViewExtensions.log(this, "[onRemovePressed]")
        // The receiver gets the adapter position, not the schedule, so it must resolve that index
        // against the same list.
        viewHolder.viewModel().onRemoveListener?.invoke(viewHolder.adapterPosition)
    }

    /**
     * Only user schedules report a body tap, with the flags (false, false), which set it apart
     * from the (true, …) calls made by the toggle.
     */
    private fun setClickOnBody(viewHolder: ViewHolder) {
        KViewExtensions.log(this, "[setClickOnBody]")
        viewHolder.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                KViewExtensions.log(this@SchedulePresenter, "[setClickOnBody] onClick, isUserSchedule: ${viewHolder.viewModel().model.isUser}")
                if (viewHolder.viewModel().model.isUser) {
                    viewHolder.viewModel().onUpdateListener?.invoke(viewHolder.viewModel().model, false, false)
                }
            }
        })
    }

    /**
     * The layout is inflated with attachToRoot false, as RecyclerView requires, because the list
     * adds the item view itself.
     */
    class ViewHolder(layout: Int,
                     parent: ViewGroup,
                     var presenterAdapter: PresenterAdapter<ScheduleViewModel>)
        : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(layout, parent, false)), IBaseViewHolder {

        /**
         * The item is looked up by adapterPosition on each call, so the result changes as rows
         * move. At NO_POSITION the lookup uses -1, which is why callers check the position or
         * catch IndexOutOfBoundsException first.
         */
        fun viewModel(): ScheduleViewModel {
            KViewExtensions.log(this, "[SchedulePresenter, ViewHolder, viewModel] adapterPosition: ${adapterPosition}")
            return presenterAdapter[adapterPosition] as ScheduleViewModel
        }

        override fun onBindViewHolder() {
        }

        override fun onViewDetachedFromWindow() {
        }
    }

    /**
     * Implemented in bindViewHolder and stored on the view model, so holders of the view model can
     * show or hide one row's remove button.
     */
    interface ShowDeleteScheduleListener {
        fun showDelete(visible: Boolean)
    }
}
