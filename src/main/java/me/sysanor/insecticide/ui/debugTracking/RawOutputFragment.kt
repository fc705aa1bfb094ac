/*
 * Shows the string passed in the arguments under RAW_OUTPUT_TEXT as markdown in the content text
 * view, logging it first.
 */
package me.sysanor.insecticide.ui.debugTracking

import android.os.Bundle
import android.view.View
import android.widget.TextView

import com.solnelix.homemat.R

import me.sysanor.insecticide.misc.log
import me.sysanor.insecticide.ui.BaseFragment
import me.sysanor.insecticide.ui.ViewHelper

class RawOutputFragment : BaseFragment() {

    companion object {

        @JvmField
        var RAW_OUTPUT_TEXT = "RAW_OUTPUT_TEXT"
    }

    override val layout = R.layout.fragment_raw_dispenser

    override fun onEnterStatusBarColor() = R.color.bg_normal_top_gradient

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        arguments?.getString(RAW_OUTPUT_TEXT)?.let {
            log("[onViewCreated] raw: $it")

            // Missing or empty text leaves the layout as inflated, so only non-empty text reaches
            // the markdown view.
            if (it.isEmpty())
                return

            ViewHelper.setMarkdown(it, requireView().findViewById<TextView>(R.id.content))
        }
    }
}
