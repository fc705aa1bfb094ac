/*
 * Popup that asks for a city name. Its submit handler, registered when the view is created, reads
 * the cityName field and ignores empty input. It then saves the text to LocalUser, dismisses the
 * popup, and finally notifies an optional listener.
 */
package me.sysanor.insecticide.ui.popups

import android.os.Bundle
import android.view.View
import android.widget.EditText

import com.solnelix.homemat.R

import me.sysanor.insecticide.misc.log
import me.sysanor.insecticide.misc.stringText
import me.sysanor.insecticide.storage.LocalUser
import me.sysanor.insecticide.ui.popups.parent.PopupMessageDialogFragment

class EnterCityNamePopup : PopupMessageDialogFragment() {

    override fun getLayout() = R.layout.dialog_fragment_enter_city_name

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The lambda's argument is the object that gets dismissed once a name is accepted.
        setOnSubmitPressedListener {
            log("[onSubmitPressed] city: ${requireView().findViewById<EditText>(R.id.cityName).stringText()}")

            // Empty text returns early, leaving the popup open and storing nothing.
            if (requireView().findViewById<EditText>(R.id.cityName).stringText().isEmpty()) {
                return@setOnSubmitPressedListener
            }

            LocalUser.city(requireView().findViewById<EditText>(R.id.cityName).stringText())

            it.dismiss()

            // The listener is called only after the city is saved and the popup dismissed, so it
            // can read the new value from LocalUser.
            enterCityNameListener?.onCityNameEntered()
        }
    }

    /**
     * This is optional. If it is left null, submitting still stores the city and dismisses the
     * popup.
     */
    var enterCityNameListener: EnterCityNameListener? = null

    interface EnterCityNameListener {
        fun onCityNameEntered()
    }

}
