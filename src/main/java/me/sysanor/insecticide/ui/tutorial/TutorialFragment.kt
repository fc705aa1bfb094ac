/*
 * Base dialog for a paged tutorial. Subclasses supply the page fragments, which are added to a
 * view pager adapter that also drives a page indicator. When the selected page changes, the skip
 * button's text switches between skip and got-it, and pressing the button vibrates and dismisses
 * the dialog. The page listener is attached in onResume and cleared in onPause, and the enter
 * animation replays on every resume.
 */
package me.sysanor.insecticide.ui.tutorial

import android.os.Bundle
import android.support.v4.view.ViewPager
import android.view.View

import butterknife.OnClick

import com.common.android.utils.extensions.MathExtensions
import com.common.android.utils.ui.FragmentListPageAdapter
import com.dalrono.android_animations_actions.actions.Actions
import com.dalrono.android_animations_actions.actions.Interpolations
import com.solnelix.homemat.R

import kotlin.properties.Delegates

import kotlinx.android.synthetic.main.dialog_fragment_tutorial_base.*

import me.sysanor.insecticide.animation.AnimationHelper
import me.sysanor.insecticide.customViews.AlphaTransformer
import me.sysanor.insecticide.misc.asString
import me.sysanor.insecticide.misc.show
import me.sysanor.insecticide.ui.BaseDialogFragment
import me.sysanor.insecticide.ui.ViewHelper

abstract class TutorialFragment : BaseDialogFragment() {

    override fun getLayout(): Int =
            R.layout.dialog_fragment_tutorial_base

    var viewPagerPageChangeListener: ViewPager.OnPageChangeListener? = null
    /**
     * Set in initViewPager. Reading it earlier throws, so initViewPager must run before addPages.
     */
    var pagerAdapter: FragmentListPageAdapter<Any> by Delegates.notNull()
    /**
     * Filled by addPages from createPages. The fragment factory and the button text both read it,
     * so both throw until it is set.
     */
    var pages: Array<TutorialPageFragment> by Delegates.notNull()

    protected abstract fun createPages(): Array<TutorialPageFragment>

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        this.viewPagerPageChangeListener = createTextOnPageChangeListener()
        // The adapter is created first, then the pages: addPages adds into the adapter, and the
        // factory reads pages only when it is asked for a fragment.
        initViewPager()
        addPages()

        pagerAdapter.notifyDataSetChanged()
        // Passes whether there is more than one page, so a single page gets no indicator.
        indicator.show(pagerAdapter.count > 1)

        // Sets the text for the starting page, since the page listener fires only on later changes
        // and is not attached until onResume.
        updateSubmitButtonText(pager_fragments.currentItem)
    }

    protected fun addPages() {
        this.pages = createPages()
        for (page in pages) {
            pagerAdapter.add(page)
        }
    }

    private fun createTextOnPageChangeListener(): ViewPager.OnPageChangeListener = object : ViewPager.OnPageChangeListener {
        override fun onPageScrolled(arg0: Int, arg1: Float, arg2: Int) {

        }

        override fun onPageSelected(position: Int) {
            updateSubmitButtonText(position)
        }

        override fun onPageScrollStateChanged(arg0: Int) {

        }
    }

    /**
     * The last page gets got-it text and every other page gets skip text; with 3 pages, position 2
     * shows got-it and positions 0 and 1 show skip.
     */
    private fun updateSubmitButtonText(position: Int) {
        skip.animateText(asString(
                if (position == pages.size - 1) R.string.button_got_it_tutorial
                else R.string.button_skip_tutorial))
    }

    protected fun initViewPager() {
        pager_fragments.offscreenPageLimit = 1
        pagerAdapter = FragmentListPageAdapter(childFragmentManager, createTutorialFactory())
        pager_fragments.adapter = pagerAdapter
        pager_fragments.setPageTransformer(true, AlphaTransformer())
        indicator.setViewPager(pager_fragments)
        // Lets the indicator refresh when notifyDataSetChanged runs after the pages are added.
        pagerAdapter.registerDataSetObserver(indicator.dataSetObserver)
    }

    protected fun createTutorialFactory(): FragmentListPageAdapter.FragmentFactory<Any> = object : FragmentListPageAdapter.FragmentFactory<Any> {
        override fun create(adapter: FragmentListPageAdapter<Any>, position: Int) : TutorialPageFragment {
            // Index wraps by modulo: with 3 pages, position 4 maps to pages[1].
            return pages[position % pages.size]
        }
    }

    override fun onResume() {
        super.onResume()

        // Registered here and removed in onPause, so page changes update the button only while the
        // dialog is resumed.
        pager_fragments.addOnPageChangeListener(viewPagerPageChangeListener)
        pager_fragments.notifyPagerVisible()
        onEnterAnimation()
    }

    override fun onPause() {
        super.onPause()

        // Clears every page listener on the pager, not just the one added in onResume.
        pager_fragments.clearOnPageChangeListeners()
        pager_fragments.notifyPagerInvisible()
    }

    protected fun onEnterAnimation() {
        val minDuration = 1.0f
        val maxDuration = 2.0f

        // This zero-duration step makes the background invisible at 75% scale, so the fade-in and
        // scale-up start from there.
        Actions.play(Actions.parallel(Actions.fadeOut(), Actions.scaleTo(0.75f, 0.75f, 0.0f)), notification_background)
        // A random value between 1.0 and 2.0, shared by the fade and the elastic scale so both end
        // together before the wobble plays.
        val duration = MathExtensions.randomRange(minDuration, maxDuration)
        Actions.play(Actions.sequence(
                Actions.parallel(
                        Actions.fadeIn(duration, Interpolations.ExtremeBackEaseOut),
                        Actions.scaleTo(1.0f, 1.0f, duration, Interpolations.ElasticEaseOut)
                ),
                AnimationHelper.playWobble(notification_background)
        ), notification_background)
    }

    @OnClick(R.id.skip)
    fun onSkipPressed() {
        ViewHelper.vibrateOnPressed()
        dismiss()
    }
}
