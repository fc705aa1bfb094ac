/*
 * Shows the splash animation; when the Lottie view reports its end, it records that the loading
 * screen was seen, recolors the status bar, fades to the tab screen if a dispenser was added or to
 * the setup flow otherwise, then schedules a delayed status-bar color change. Animators kept in
 * animators are canceled when navigating and when the view is destroyed.
 */
package me.sysanor.insecticide.ui.splash

import android.animation.Animator
import android.os.Bundle
import android.view.View
import com.airbnb.lottie.LottieAnimationView
import com.dalrono.android_animations_actions.actions.Interpolations
import com.solnelix.homemat.R
import me.sysanor.insecticide.misc.asColor
import me.sysanor.insecticide.misc.log
import me.sysanor.insecticide.misc.replaceByFading
import me.sysanor.insecticide.storage.LocalUser
import me.sysanor.insecticide.ui.BaseFragment
import me.sysanor.insecticide.ui.v2.ViewHelper
import me.sysanor.insecticide.ui.v2.setup.GettingStartedFragment
import me.sysanor.insecticide.ui.v2.tabs.TabsFragment

class SplashScreenFragment(override val layout: Int = R.layout.fragment_splashscreen) : BaseFragment() {

    override fun onEnterStatusBarColor() = R.color.v2_bg_tab_background_top_gradient

    /**
     * Holds animators so they can be canceled; cancelAnimations and onDestroyView swap in a fresh
     * list after canceling.
     */
    var animators = mutableListOf<Animator>()

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        playSplashScreenAnimation()
    }

    private fun playSplashScreenAnimation() {
        // getIdentifier returns 0 when the system dimension is absent, so the height falls back to
        // 0; the value is only logged.
        val resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        val statusBarHeight = if (resourceId > 0) resources.getDimensionPixelSize(resourceId) else 0
        log("[dispenserBackground] statusBarHeight: $statusBarHeight")
        // status bar transition timing, in seconds
        val startDelay = 3f
        // The status-bar transition starts 3 s after the splash ends and finishes at 3.8 s.
        val duration = 0.8f

        view!!.findViewById<LottieAnimationView>(R.id.animationCircle).run {
            // Only a listener is attached here; nothing in this method starts playback.
            addAnimatorListener(object : Animator.AnimatorListener {

                override fun onAnimationRepeat(animation: Animator?) {
                }

                override fun onAnimationEnd(animation: Animator?) {
                    LocalUser.hasSeenLoadingScreen = true
                    colorizeStatusBar()
                    onFinishedSplashScreenAnimation()

                    // Added after onFinishedSplashScreenAnimation has canceled and reset the list,
                    // so that cancel does not stop this transition, while onDestroyView still can.
                    animators.add(ViewHelper.playStatusBarTransition(
                        startColor = R.color.v2_bg_tab_background_top_gradient.asColor(),
                        endColor = R.color.v2_status_bar.asColor(),
                        duration = duration,
                        delay = startDelay,
                        interpolator = Interpolations.SineEaseOut
                    ))
                }

                override fun onAnimationCancel(animation: Animator?) {
                }

                override fun onAnimationStart(animation: Animator?) {
                }

            })
        }
    }

    private fun onFinishedSplashScreenAnimation() {
        log("[onFinishedSplashScreenAnimation] isAdded: $isAdded")
        // If the fragment was detached before the animation ended, navigation is skipped.
        if (!isAdded)
            return

        LocalUser.hasSeenLoadingScreen = true
        colorizeStatusBar()

        cancelAnimations()
        navigateToNextScreen()
    }

    private fun cancelAnimations() {
        for (animator in animators)
            animator.cancel()
        animators = mutableListOf()
    }

    private fun navigateToNextScreen() {
        log("[navigateToNextScreen]")
        if (LocalUser.hasAddedDispenser()) {
            log("[navigateToNextScreen] TabsFragment")
            TabsFragment().replaceByFading()
        } else {
            log("[navigateToNextScreen] GettingStartedFragment")
            GettingStartedFragment().replaceByFading()
        }

    }

    /**
     * Cancels before super so any pending status-bar transition stops with the view.
     */
    override fun onDestroyView() {
        for (animator in animators)
            animator.cancel()
        animators = mutableListOf()
        super.onDestroyView()
    }

}
