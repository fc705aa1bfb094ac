/*
 * Shows a non-cancelable message dialog whose text and title visibility come from arguments keyed
 * by the companion constants.
 */
package me.sysanor.insecticide.ui.popups

import android.os.Bundle
import android.view.View
import android.widget.TextView

import com.solnelix.homemat.R

import me.sysanor.insecticide.misc.hide
import me.sysanor.insecticide.misc.log
import me.sysanor.insecticide.ui.popups.parent.PopupMessageDialogFragment

class GoogleHomeMessagePopup : PopupMessageDialogFragment() {
    override fun getLayout(): Int = R.layout.dialog_fragment_google_home_message_popup

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Gets null text when the arguments or ERROR_TEXT are missing.
        this.view!!.findViewById<TextView>(R.id.text).text = arguments?.getString(ERROR_TEXT)
        // Back presses and outside touches cannot dismiss it.
        isCancelable = false

        log("[onViewCreated] contains: ${arguments?.containsKey(HIDE_TITLE)}, HIDE_TITLE: ${arguments?.getBoolean(HIDE_TITLE)}")

        // The argument is true only when HIDE_TITLE is present and set to true.
        this.view!!.findViewById<TextView>(R.id.errorTitle).hide(
            arguments?.containsKey(HIDE_TITLE) == true && arguments?.getBoolean(HIDE_TITLE) == true
        )
    }

    /**
     * Keys that callers put into the argument bundle.
     */
    companion object {
        val ERROR_TEXT = "ERROR_TEXT"
        val HIDE_TITLE = "HIDE_TITLE"
    }
}
