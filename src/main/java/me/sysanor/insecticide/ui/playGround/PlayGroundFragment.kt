/*
 * Sets up a test screen holding one custom switch. When the view is created, the switchView layout
 * is wrapped in a SwitchViewHelper and given a label. Each tap on the switch background flips a
 * local flag and passes the new value to the helper's toggle.
 */
package me.sysanor.insecticide.ui.playGround

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout

import com.solnelix.homemat.R

import me.sysanor.insecticide.customViews.switchView.SwitchViewHelper
import me.sysanor.insecticide.ui.BaseFragment

class PlayGroundFragment(override val layout: Int = R.layout.fragment_play_ground, override val container: Int = R.id.fragment_container_tabs) : BaseFragment() {
    override fun colorizeStatusBar() {}
    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)


        val switchView = requireView().findViewById<RelativeLayout>(R.id.switchView)
        val svh = SwitchViewHelper(switchView)
        svh.setText("24h")

        // The flag lives only in this closure. It starts false every time the view is created, and
        // it is not kept when the fragment is recreated.
        var on = false

        requireView().findViewById<LinearLayout>(R.id.switchBackground).setOnClickListener {
            on = !on
            svh.toggle(on)
        }
    }
}
