/*
 * Shows the add-dispenser page of the dispenser pager. Touching its background reveals the
 * one-step setup screen from the touch point, and two underlined links open the lost-dispenser
 * popup or the shop screen. onViewCreated wires these handlers and delays showing the add panel by
 * the shared dispenser delay. setControlsAlpha fades both links together.
 */
package me.sysanor.insecticide.ui.dispenser

import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.solnelix.homemat.R
import me.sysanor.insecticide.dispenser.Dispenser
import me.sysanor.insecticide.messaging.ScreenNavigations
import me.sysanor.insecticide.misc.BackgroundGradientProperty
import me.sysanor.insecticide.misc.log
import me.sysanor.insecticide.misc.revealAddToBackStack
import me.sysanor.insecticide.misc.setOnTouchActionUpListener
import me.sysanor.insecticide.misc.show
import me.sysanor.insecticide.misc.underline
import me.sysanor.insecticide.ui.BaseFragment
import me.sysanor.insecticide.ui.popups.LostDispenserPopup
import me.sysanor.insecticide.ui.v2.schedules.OneStepSetupViewPagerFragment

/**
 * Both constructor parameters have defaults, so the fragment can be built with no arguments.
 */
class AddDispenserFragment(override val layout: Int = R.layout.fragment_add_dispenser, override var viewPagerPresenterAdapter: ViewPagerPresenterAdapter<Dispenser>? = null) : BaseFragment(), BackgroundGradientPropertyProvider,
    ViewPagerPresenterAdapter.ViewPagerPresenter<Dispenser>, DispenserListFragment.CoverflowFragment {

    /**
     * Uses the tabs gradient for this page's background.
     */
    override var background: BackgroundGradientProperty = BackgroundGradientProperty.TABS

    /**
     * Both links take the same alpha, and a link missing from the view is skipped instead of
     * failing.
     */
    override fun setControlsAlpha(alpha: Float) {
        getView().findViewById<TextView>(R.id.lostDispenserLink)?.let { it.alpha = alpha }
        getView().findViewById<TextView>(R.id.goToShops)?.let { it.alpha = alpha }
    }

    /**
     * Left empty, so this page leaves the status bar color as it is.
     */
    override fun colorizeStatusBar() {
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        getView().findViewById<LinearLayout>(R.id.dispenserBackground).setOnTouchActionUpListener { _, event ->
            log("[setOnTouchActionUpListener]")
            // The raw screen coordinates of the release point are passed so the reveal starts
            // where the finger lifted.
            OneStepSetupViewPagerFragment().revealAddToBackStack(R.id.fragment_container, event.rawX.toInt(), event.rawY.toInt(), "blabla")
            false
        }

        getView().findViewById<TextView>(R.id.lostDispenserLink).underline()
        getView().findViewById<TextView>(R.id.lostDispenserLink).setOnClickListener {
            LostDispenserPopup().show()
        }

        getView().findViewById<TextView>(R.id.goToShops).underline()
        getView().findViewById<TextView>(R.id.goToShops).setOnClickListener {
            // Disabled before navigating so that another tap within the next second cannot open
            // the shop screen again.
            getView().findViewById<TextView>(R.id.goToShops).isEnabled = false
            ScreenNavigations.gotoScreen(ScreenNavigations.SHOP_SCREEN)

            // Re-enable the link after a second, only while the fragment is still attached
            Handler().postDelayed({
                // Skips the lookup when the callback fires after the fragment has been detached.
                if (isAdded) {
                    getView().findViewById<TextView>(R.id.goToShops)?.let { it.isEnabled = true }
                }
            }, 1000)
        }

        // This uses the same delay as DispenserListFragment.SHOW_DISPENSERS_DELAY, so the add
        // panel appears at the same moment as the dispenser pages; a page whose view is gone by
        // then (the setup's end replaces the tabs) shows nothing.
        Handler().postDelayed({ view?.findViewById<RelativeLayout>(R.id.addDiffuser)?.show() }, DispenserListFragment.SHOW_DISPENSERS_DELAY)
    }
}
