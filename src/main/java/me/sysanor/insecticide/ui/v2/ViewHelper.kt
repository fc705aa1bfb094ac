/*
 * Blends a pager's background gradient between adjacent pages while swiping, and runs timed color
 * animations such as a status bar fade. The listener finds the current and next page through the
 * fragment's adapter and mixes their gradient colors by scroll offset with the shared
 * ArgbEvaluator. It writes the result into the fragment's gradient drawable.
 */
package me.sysanor.insecticide.ui.v2

import android.animation.Animator
import android.animation.ArgbEvaluator
import android.animation.TimeInterpolator
import android.animation.ValueAnimator
import android.os.Build
import android.support.annotation.ColorInt
import android.support.v4.view.ViewPager
import android.view.animation.AccelerateDecelerateInterpolator

import com.common.android.utils.extensions.changeStatusBarColor
import com.common.android.utils.extensions.clamp
import com.solnelix.homemat.R

import java.lang.ref.WeakReference

import me.sysanor.insecticide.misc.asColor
import me.sysanor.insecticide.misc.log
import me.sysanor.insecticide.ui.BaseFragment
import me.sysanor.insecticide.ui.dispenser.BackgroundGradientPropertyProvider
import me.sysanor.insecticide.ui.dispenser.DispenserListFragment

import net.vallavan.android.deviceinfo.library.display.Display

object ViewHelper {

val screenWidth by lazy { Display.getScreenDimensions().width }

val argbEvaluator by lazy { ArgbEvaluator() }

fun createPageBackgroundChangeListener(baseFragment: BaseFragment): ViewPager.OnPageChangeListener {

    // Held weakly so the pager does not keep the fragment alive; once it is collected, scroll
    // callbacks do nothing.
    val fragment = WeakReference(baseFragment)

    return object : ViewPager.OnPageChangeListener {

        private val TAG = me.sysanor.insecticide.ui.ViewHelper::class.java.simpleName

        // Top and bottom colors, reused on every scroll callback, starting from the default tab
        // gradient.
        val buffer = intArrayOf(R.color.v2_bg_tab_background_top_gradient.asColor(), R.color.v2_bg_tab_background_bottom_gradient.asColor())

        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            // Only a DispenserListFragment drives the blend; any other fragment gives null and the
            // update is skipped.
            val f = fragment.get() as? DispenserListFragment

            // the listener itself is the log receiver, not the fragment
            val listener = this

            f?.run {

                listener.log("[onPageScrolled] screenReady: ${DispenserListFragment.screenReady}, positionOffset: $positionOffset")

                if (DispenserListFragment.screenReady && isCurrentFragment()) {

                    // Clamped to 0..count-1, so on the last of 3 pages position 2 gives both
                    // indices 2 and the colors do not change.
                    val frameNumber = position.clamp(0, adapter.count - 1)
                    val frameNumberNext = (position + 1).clamp(0, adapter.count - 1)

                    val fragment = adapter.getFragment(frameNumber) as? BackgroundGradientPropertyProvider
                    val fragmentNext = adapter.getFragment(frameNumberNext) as? BackgroundGradientPropertyProvider


                    if (fragment != null && fragmentNext != null) {

                        // positionOffset runs from 0 to 1 across a swipe: 0 keeps the current
                        // page's color and 0.5 is halfway to the next page's.
                        buffer[0] = argbEvaluator.evaluate(positionOffset, fragment.background.getTopGradientColor(), fragmentNext.background.getTopGradientColor()) as Int
                        buffer[1] = argbEvaluator.evaluate(positionOffset, fragment.background.getBottomGradientColor(), fragmentNext.background.getBottomGradientColor()) as Int

                        // The colors are only applied from Jelly Bean on; below that the
                        // background keeps its first gradient.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {

                            backgroundGradientDrawable.colors = buffer
                            mainBackground.invalidate()
                        }
                    }
                }
            }
        }

        override fun onPageSelected(position: Int) {
        }

        override fun onPageScrollStateChanged(state: Int) {
        }
    }
}

fun playStatusBarTransition(@ColorInt startColor: Int, @ColorInt endColor: Int, duration: Float, delay: Float = 0f, interpolator: TimeInterpolator = AccelerateDecelerateInterpolator()): Animator = playColorTransition(startColor, endColor, duration, delay, interpolator) { changeStatusBarColor(it) }

/**
 * Duration and delay are seconds converted to milliseconds, so 0.3 becomes 300 ms; the animator is
 * already started when returned.
 */
fun playColorTransition(@ColorInt startColor: Int, @ColorInt endColor: Int, duration: Float, delay: Float = 0f, interpolator: TimeInterpolator = AccelerateDecelerateInterpolator(), onColorChange: (Int) -> Unit): Animator =
        (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ValueAnimator.ofArgb(startColor, endColor).apply {
                addUpdateListener { onColorChange(it.animatedValue as Int) }
            }
        } else {
            // Without ofArgb, a 0..1 value is animated and mapped to a color by the shared
            // evaluator.
            ValueAnimator.ofFloat(0f, 1f).apply {
                addUpdateListener {
                    onColorChange(argbEvaluator.evaluate(it.animatedValue as Float, startColor, endColor) as Int)
                }
            }
        }).apply {

            this.duration = (duration * 1000L).toLong()
            startDelay = (delay * 1000L).toLong()
            this.interpolator = interpolator
            start()
        }
}
