package me.sysanor.insecticide.ui.popups

import com.solnelix.homemat.R

import me.sysanor.insecticide.ui.popups.parent.PopupMessageDialogFragment

/**
 * Popup that shows when adding / editing schedules and there are overlapping schedules.
 *
 * **Submit button does:** on tap, popup is closed.
 */
class OverlappingSchedulePopup : PopupMessageDialogFragment() {

    /**
     * Only the layout differs. Closing is handled by PopupMessageDialogFragment.
     */
    override fun getLayout(): Int = R.layout.dialog_fragment_contradictory_schedule

}
