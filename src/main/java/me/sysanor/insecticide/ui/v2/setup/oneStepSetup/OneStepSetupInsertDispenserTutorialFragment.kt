/*
 * Shows the insert-dispenser instructions, with the words RED and GREEN wrapped in bold coloured
 * HTML. The string is parsed with fromHtml, then set italic and centred. The button only advances
 * to the next setup page.
 */
package me.sysanor.insecticide.ui.v2.setup.oneStepSetup

import android.os.Bundle
import android.view.Gravity
import android.view.View

import com.solnelix.homemat.R

import kotlinx.android.synthetic.main.fragment_one_step_setup_insert_dispenser_tutorial.view.*

import me.sysanor.insecticide.misc.asString
import me.sysanor.insecticide.misc.fromHtml
import me.sysanor.insecticide.misc.italicText

class OneStepSetupInsertDispenserTutorialFragment(override val layout: Int = R.layout.fragment_one_step_setup_insert_dispenser_tutorial) : OneStepSetupParentFragment() {

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        getView()!!.insertDispenserButton.setOnClickListener { oneStepSetupListener?.gotoNextPage() }
        // highlights the dispenser colours in the instruction text
        getView()!!.insertDispenserText.text = R.string.insert_dispenser_setup.asString().replace("RED", "<b><font color='#fd4242'>RED</font></b>").replace("GREEN", "<b><font color='#62f3de'>GREEN</font></b>").fromHtml()

        // Italic and centring are applied after the text is set. The replace calls are
        // case-sensitive and catch every occurrence, so only uppercase RED and GREEN get coloured.
        getView()!!.insertDispenserText.italicText()
        getView()!!.insertDispenserText.gravity = Gravity.CENTER
    }
}
