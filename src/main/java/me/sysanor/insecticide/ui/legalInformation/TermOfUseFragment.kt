/*
 * A static screen whose content comes entirely from its layout. Its only behaviour is the settings
 * background status bar colour and a back arrow that triggers the activity's own back press.
 */
package me.sysanor.insecticide.ui.legalInformation

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import com.solnelix.homemat.R
import me.sysanor.insecticide.ui.BaseFragment

class TermOfUseFragment : BaseFragment() {
    override val layout: Int = R.layout.fragment_terms_of_use

    override fun onEnterStatusBarColor(): Int {
        return R.color.settings_background
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<FrameLayout>(R.id.icon_back_arrow).setOnClickListener(object : View.OnClickListener {
            override fun onClick(it: View?) {
                requireActivity().onBackPressed()
            }
        })

    }
}
