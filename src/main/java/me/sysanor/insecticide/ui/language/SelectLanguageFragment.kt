/*
 * Shows a language on/off switch and a row for each selectable language. The switch state is read
 * from and written back to LocalUser. Tapping a row stores that AppCountryList entry's locale as
 * the app language and closes the hosting activity. The locale is not applied in this fragment.
 */
package me.sysanor.insecticide.ui.language

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import com.solnelix.homemat.R
import me.sysanor.insecticide.countryConfiguration.AppCountryList
import me.sysanor.insecticide.customViews.switchView.OnSwitchListener
import me.sysanor.insecticide.customViews.switchView.SwitchViewHelper
import me.sysanor.insecticide.storage.LocalUser
import me.sysanor.insecticide.ui.BaseFragment

class SelectLanguageFragment : BaseFragment() {
    override val layout: Int = R.layout.fragment_v2_select_language

    var isEnabled : Boolean = LocalUser.appLanguageEnabled()

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)


        // This local view is the switch widget and shadows the view parameter.
        val view = requireView().findViewById<View>(R.id.switchButton)
        val switchHelper = SwitchViewHelper(view)

        // The switch gets its stored state before the listener is attached, so this initial toggle
        // never reaches the listener below.
        switchHelper.toggle(LocalUser.appLanguageEnabled())

        switchHelper.setOnSwitchListener(object : OnSwitchListener {
            override fun onSwitch(state: Boolean) {
                // Each user flip writes the new state straight back, so the stored flag always
                // matches the switch.
                LocalUser.appLanguageEnabled(state)
            }
        })

        requireView().findViewById<LinearLayout>(R.id.defaultLanguage).setOnClickListener(object : View.OnClickListener {
            override fun onClick(it: View?) {
                setLanguage(AppCountryList.NONE)
            }
        })
        requireView().findViewById<LinearLayout>(R.id.korean).setOnClickListener(object : View.OnClickListener {
            override fun onClick(it: View?) {
              setLanguage(AppCountryList.KOREA)
            }
        })
        requireView().findViewById<LinearLayout>(R.id.spanish).setOnClickListener(object : View.OnClickListener {
            override fun onClick(it: View?) {
                setLanguage(AppCountryList.SPAIN)
            }
        })
        requireView().findViewById<LinearLayout>(R.id.italian).setOnClickListener(object : View.OnClickListener {
            override fun onClick(it: View?) {
                setLanguage(AppCountryList.ITALY)
            }
        })
        requireView().findViewById<LinearLayout>(R.id.french).setOnClickListener(object : View.OnClickListener {
            override fun onClick(it: View?) {
                setLanguage(AppCountryList.FRANCE)
            }
        })

    }

    /**
     * Only the locale is stored here; finishing the activity ends this screen without rebuilding
     * any context.
     */
    private fun setLanguage(language: AppCountryList) {
        LocalUser.appLanguage = language.locale
        requireActivity().finish()
    }
}
