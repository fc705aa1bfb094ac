/*
 * Serves as the base for one-step setup pages shown in a view pager. It holds the listener that is
 * set through setListener, supplies a default container and status-bar colour, and logs when a
 * page is entered or left. Subclasses such as the loading page call oneStepSetupListener with !!,
 * so setListener must run before those calls.
 */
package me.sysanor.insecticide.ui.v2.setup.oneStepSetup

import android.os.Bundle
import android.os.Handler
import android.view.View

import com.solnelix.homemat.R

import me.sysanor.insecticide.misc.log
import me.sysanor.insecticide.ui.BaseFragment
import me.sysanor.insecticide.ui.dispenser.ViewPagerPresenterAdapter
import me.sysanor.insecticide.ui.setup.SetupWizardQuizFragment
import me.sysanor.insecticide.ui.v2.schedules.OneStepSetupViewPagerFragment
import me.sysanor.insecticide.ui.v2.setup.ProvideEmailFragment

abstract class OneStepSetupParentFragment(override val container: Int = R.id.fragment_container_tabs, override var viewPagerPresenterAdapter: ViewPagerPresenterAdapter<Int>? = null) : BaseFragment(), ViewPagerPresenterAdapter.ViewPagerPresenter<Int>, OneStepSetupViewPagerFragment.OneStepSetupPageLandedListener {

    var oneStepSetupListener: OneStepSetupViewPagerFragment.OneStepSetupListener? = null

    override fun onEnterStatusBarColor() = R.color.provide_email_actionbar_text_color

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        Handler().postDelayed({
            if (oneStepSetupListener == null && this !is SetupWizardQuizFragment && this !is ProvideEmailFragment) {
            }
        }, 500)
        super.onViewCreated(view, savedInstanceState)
    }

    /**
     * Returns this so the call can be chained onto the page's construction.
     */
    fun setListener(oneStepSetupListener: OneStepSetupViewPagerFragment.OneStepSetupListener): OneStepSetupParentFragment {
        this.oneStepSetupListener = oneStepSetupListener
        return this
    }

    /**
     * The base version always returns false; subclasses can override it.
     */
    open fun onBackPress() = false

    override fun onPageLanded() {
        log("[onPageLanded]")
    }

    override fun onPageLeft() {
        log("[onPageLeft]")
    }
}
