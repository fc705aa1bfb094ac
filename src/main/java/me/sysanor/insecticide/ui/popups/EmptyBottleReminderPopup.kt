/*
 * Empty-bottle reminder popup that serves both the five-day and the ten-day stage. setData chooses
 * the stage and id before display. When the view is created, the stage's text and image fill the
 * layout, and the matching pending-reminder flag for that id is cleared in LocalUser.
 */
package me.sysanor.insecticide.ui.popups

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.solnelix.homemat.R

import me.sysanor.insecticide.storage.LocalUser
import me.sysanor.insecticide.ui.popups.parent.PopupMessageDialogFragment

class EmptyBottleReminderPopup: PopupMessageDialogFragment() {
    override fun getLayout() = R.layout.dialog_fragment_empty_bottle_reminder

    /**
     * Pairs each reminder stage with the string and drawable resource ids that onViewCreated
     * places into the text and image views.
     */
    enum class EmptyBottleDays(val text: Int, val image: Int) {
        FIVE_DAYS(R.string.five_days_empty, R.drawable.empty_bottle_5days),
        TEN_DAYS(R.string.not_protected, R.drawable.empty_bottle_10days)
    }

    /**
     * Defaults to TEN_DAYS, so if setData is never called, the ten-day text, image and reminder
     * flag are used.
     */
    var emptyBottleDays = EmptyBottleDays.TEN_DAYS
    var uuid = ""

    /**
     * Call this before the view is created. For example, setData(true, id) selects FIVE_DAYS,
     * which later shows the five-day string and image and clears the five-day flag for id.
     */
    fun setData(is5Days: Boolean, uuid: String) {
        this.uuid = uuid
        this.emptyBottleDays = if(is5Days) EmptyBottleDays.FIVE_DAYS else EmptyBottleDays.TEN_DAYS
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<TextView>(R.id.text).setText(emptyBottleDays.text)
        requireView().findViewById<ImageView>(R.id.image).setImageResource(emptyBottleDays.image)

        // Only the flag for the stage shown is cleared, and the other stage's pending reminder is
        // left as it was.
        if(emptyBottleDays == EmptyBottleDays.FIVE_DAYS) {
            LocalUser.emptyBottle5ReminderPending(uuid, false)
        } else {
            LocalUser.emptyBottle10ReminderPending(uuid, false)
        }
    }

}
