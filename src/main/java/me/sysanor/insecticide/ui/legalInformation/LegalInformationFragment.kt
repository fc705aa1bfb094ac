/*
 * Displays the marketing-consent text taken from the country configuration, on the settings
 * background status bar colour. The back arrow forwards to the activity's normal back handling.
 */
package me.sysanor.insecticide.ui.legalInformation

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.solnelix.homemat.R
import me.sysanor.insecticide.countryConfiguration.CountryConfiguration
import me.sysanor.insecticide.ui.BaseFragment

class LegalInformationFragment : BaseFragment() {
    override val layout: Int = R.layout.fragment_legal_information

    override fun onEnterStatusBarColor(): Int {
        return R.color.settings_background
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<TextView>(R.id.content).apply {
            // If the field is absent or its string is null, the text falls back to empty rather
            // than failing.
            text = CountryConfiguration[CountryConfiguration.Field.CONSENT_FORM_FOR_MARKETING_PURPOSES]?.stringValue ?: ""
        }

        requireView().findViewById<FrameLayout>(R.id.icon_back_arrow).setOnClickListener(object : View.OnClickListener {
            override fun onClick(it: View?) {
                requireActivity().onBackPressed()
            }
        })
    }
}
