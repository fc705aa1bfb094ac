/*
 * Shows the unplug step of the reset-bottle tutorial and, after the base class sets up the view,
 * rewrites its instruction text to include the configured app name.
 */
package me.sysanor.insecticide.ui.tutorial.resetBottle

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.solnelix.homemat.R
import me.sysanor.insecticide.countryConfiguration.CountryConfiguration
import me.sysanor.insecticide.misc.asString
import me.sysanor.insecticide.ui.tutorial.TutorialPageFragment

class ResetBottleUnplugTutorialPageFragment(private val layout: Int = R.layout.dialog_fragment_tutorial_reset_bottle_unplug) :

        TutorialPageFragment() {

    override fun getLayout(): Int = layout

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)


        // The layout must contain a textUnplug view, because the lookup result is stored in a
        // non-null TextView.
        val textView: TextView = getView()!!.findViewById(R.id.textUnplug)

        // Fill the "%@" placeholder with the configured app name
        val text = R.string.reset_bottle_1.asString().replace("%@", CountryConfiguration[CountryConfiguration.Field.APP_NAME]?.stringValue.orEmpty())

        // With no app name configured, each "%@" is replaced by an empty string; for example,
        // "Unplug %@" becomes "Unplug ".
        textView.text = text

    }
}
