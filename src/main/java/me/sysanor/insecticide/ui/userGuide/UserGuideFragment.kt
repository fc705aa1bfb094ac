/*
 * Lists the user guide topics and a switch bound to the stored tutorials flag in LocalUser. The
 * switch is first set from storage, and only then does it get a listener that writes each change
 * back. Tapping a topic builds a UserGuideDetailFragment carrying the matching UserGuideSelection
 * and pushes it onto the tab back stack with a horizontal slide. The enum ties each topic to the
 * layout that the detail fragment inflates.
 */
package me.sysanor.insecticide.ui.userGuide

import android.os.Bundle
import android.view.View

import com.solnelix.homemat.R

import kotlinx.android.synthetic.main.fragment_user_guide_selection.view.*

import me.sysanor.insecticide.customViews.switchView.OnSwitchListener
import me.sysanor.insecticide.customViews.switchView.SwitchViewHelper
import me.sysanor.insecticide.misc.addToTabBackStackBySlidingHorizontally
import me.sysanor.insecticide.storage.LocalUser
import me.sysanor.insecticide.ui.BaseFragment

class UserGuideFragment(override val layout: Int = R.layout.fragment_user_guide_selection,
                        override val container: Int = R.id.fragment_container_tabs) : BaseFragment() {

    var isEnabled = LocalUser.tutorialsEnabled()

    override fun colorizeStatusBar() {}

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val switch = SwitchViewHelper(this.view.switchButton)
        // This runs before the listener is attached, so applying the stored state cannot call back
        // into LocalUser.
        switch.toggle(LocalUser.tutorialsEnabled())
        switch.setOnSwitchListener(object : OnSwitchListener {
            override fun onSwitch(state: Boolean) {
                LocalUser.tutorialsEnabled(state)
            }
        })
        // Each row opens exactly one guide entry; the diffuser row opens DISPENSER.
        this.view.diffuser.setOnClickListener { onItemClick(UserGuideSelection.DISPENSER) }
        this.view.centralButton.setOnClickListener { onItemClick(UserGuideSelection.CENTRAL_BUTTON) }
        this.view.smartMode.setOnClickListener { onItemClick(UserGuideSelection.SMART_MODE) }
        this.view.groups.setOnClickListener { onItemClick(UserGuideSelection.GROUPS) }
        this.view.forecast.setOnClickListener { onItemClick(UserGuideSelection.FORECAST) }
        this.view.otherFunctions.setOnClickListener { onItemClick(UserGuideSelection.OTHER) }
        this.view.offlineMode.setOnClickListener { onItemClick(UserGuideSelection.OFFLINE_MODE) }
        this.view.googleHome.setOnClickListener { onItemClick(UserGuideSelection.GOOGLE_HOME) }
    }

    /**
     * The selection is assigned before the fragment is added to the back stack. It must be,
     * because the detail fragment reads it when its view is created.
     */
    private fun onItemClick(userGuideSelection: UserGuideSelection) {
        UserGuideDetailFragment().also { userGuideDetailFragment ->
            userGuideDetailFragment.userGuideSelection = userGuideSelection
        }.also { userGuideDetailFragment ->
            userGuideDetailFragment.addToTabBackStackBySlidingHorizontally()
        }
    }

    /**
     * Each layoutId is the resource that UserGuideDetailFragment inflates into its container for
     * that topic.
     */
    enum class UserGuideSelection(val layoutId: Int) {
        DISPENSER(R.layout.fragment_user_guide_dispenser),
        CENTRAL_BUTTON(R.layout.fragment_user_guide_central_button),
        SMART_MODE(R.layout.fragment_user_guide_smart_mode),
        GROUPS(R.layout.fragment_user_guide_groups),
        FORECAST(R.layout.fragment_user_guide_forecast),
        OTHER(R.layout.fragment_user_guide_other_functions),
        OFFLINE_MODE(R.layout.fragment_user_guide_offline_mode),
        GOOGLE_HOME(R.layout.fragment_user_guide_google_home)
    }
}
