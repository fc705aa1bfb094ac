package me.sysanor.insecticide.ui

import com.solnelix.homemat.R
import me.sysanor.insecticide.MainActivity
import me.sysanor.insecticide.storage.LocalUser
import me.sysanor.insecticide.ui.v3.forecast.ForecastHelper

/**
 * Base of the tab roots shown in the tab container (R.id.fragment_container_tabs), which the tab
 * bar switches between (replaceTab, replaceTabSlideFade, revealTab). Each root says whether the
 * forecast status row is shown above it (only while the forecast is on).
 */
abstract class ActionBarFragment : BaseFragment(), ForecastHelper.ForecastStatusBarVisibility {

    override val container: Int
        get() = R.id.fragment_container_tabs

    /** False: the forecast status row is hidden on this tab. */
    override fun showStatusBar(): Boolean = false

    override fun onResume() {
        super.onResume()
        (activity as? MainActivity)?.observableShowStatusBar?.showStatusBar(showStatusBar() && LocalUser.forecastEnabled())
    }
}
