/*
 * Holds one schedule row: the Schedule model, the callbacks SchedulePresenter calls, and the
 * remove-button state.
 */
package me.sysanor.insecticide.ui.schedules

import kotlin.properties.Delegates

import me.sysanor.insecticide.models.Schedule

import net.vallavan.android.recyclerviewpresenter.OnItemClickListener

/**
 * As a data class, equals and hashCode use only model; the callbacks and flags are ignored.
 */
data class ScheduleViewModel(var model: Schedule) {
    var onUpdateListener: ((Schedule, Boolean, Boolean) -> Unit)? = null
    var onEnabled: (() -> Unit)? = null
    var onRemoveListener: ((Int) -> Unit)? = null
    var onItemClickListener: OnItemClickListener<Schedule>? = null
    var showDeleteSchedule = false
    var showDeleteListener: SchedulePresenter.ShowDeleteScheduleListener? = null
    var userSchedulesLabelListener: LabelPresenter.UserSchedulesLabelListener? = null

    /**
     * Reading presenter before it is assigned throws.
     */
    var presenter: Class<out Any> by Delegates.notNull()

    interface CustomActionListener {

    }
}
