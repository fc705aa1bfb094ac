package me.sysanor.insecticide.misc

import android.view.ViewGroup
import android.widget.NumberPicker

/**
 * Time pickers that scroll through a list of "HH:mm" times.
 */
object TimePickerExtentions {

    /**
     * The index of the time in the ascending "HH:mm" values: the time itself, else the last value
     * before it, else 0.
     */
    fun getIndex(values: Array<String>, time: String): Int = Math.max(0, values.indexOfLast { it <= time })

    /** Makes the picker show values, at index, and not editable by keyboard. */
    fun setupTimePicker(picker: NumberPicker, values: Array<String>, index: Int) {
        // the range and the values must agree at each step
        picker.displayedValues = null
        picker.minValue = 0
        picker.maxValue = values.size - 1
        picker.displayedValues = values
        picker.value = index
        picker.wrapSelectorWheel = true
        picker.descendantFocusability = ViewGroup.FOCUS_BLOCK_DESCENDANTS
    }
}
