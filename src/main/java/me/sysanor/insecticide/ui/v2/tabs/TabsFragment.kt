/*
 * Hosts the tabbed main screen: onViewCreated builds a TabActionBar over the tabs layout, then
 * either plays a first-launch splash animation or runs a short set of startup checks at once. When
 * the splash's circle animation ends, a fade-out sequence marks the splash as seen and runs the
 * full chain of startup handlers (pending intents, rating, demo mode, tutorials, empty dispenser
 * list, welcome popup). Two Rx subscriptions to the activity's tutorial and status-bar streams are
 * opened once in onViewCreated and released in onDestroyView. Animators started during the splash
 * are kept in a shared list so they can be cancelled together. Most methods cast activity to
 * MainActivity and use view!!, so they expect the fragment to be attached with a live view.
 */
package me.sysanor.insecticide.ui.v2.tabs

import android.animation.Animator
import android.os.Bundle
import android.os.Handler
import android.support.annotation.ColorRes
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.airbnb.lottie.LottieAnimationView
import com.common.android.utils.extensions.ViewExtensions
import com.dalrono.android_animations_actions.actions.Actions
import com.dalrono.android_animations_actions.actions.Interpolations
import com.solnelix.homemat.R
import com.jakewharton.scalpel.ScalpelFrameLayout
import me.sysanor.insecticide.AppCountry
import me.sysanor.insecticide.MainActivity
import me.sysanor.insecticide.messaging.MessagingConfig
import me.sysanor.insecticide.misc.BackgroundGradientProperty
import me.sysanor.insecticide.misc.asColor
import me.sysanor.insecticide.misc.gone
import me.sysanor.insecticide.misc.hide
import me.sysanor.insecticide.misc.log
import me.sysanor.insecticide.misc.setBackgroundGradientDrawable
import me.sysanor.insecticide.misc.show
import me.sysanor.insecticide.rating.RatingStatus
import me.sysanor.insecticide.rx.DispenserRx
import me.sysanor.insecticide.storage.LocalUser
import me.sysanor.insecticide.ui.BaseFragment
import me.sysanor.insecticide.ui.popups.GoogleHomeWelcomePopup
import me.sysanor.insecticide.ui.popups.LostDispenserPopup
import me.sysanor.insecticide.ui.popups.RatingPopup
import me.sysanor.insecticide.ui.tutorial.TutorialHelper
import me.sysanor.insecticide.ui.tutorial.firstDispenser.TutorialFirstDispenser
import me.sysanor.insecticide.ui.tutorial.forecastReminder.TutorialForecastReminder
import me.sysanor.insecticide.ui.tutorial.secondDispenser.TutorialSecondDispenser
import me.sysanor.insecticide.ui.tutorial.settings.TutorialSettings
import me.sysanor.insecticide.ui.tutorial.settings.TutorialUserGuide
import me.sysanor.insecticide.ui.tutorial.smartSchedule.SmartScheduleReminders
import me.sysanor.insecticide.ui.tutorial.smartSchedule.TutorialSmartSchedule
import me.sysanor.insecticide.ui.v2.ViewHelper
import me.sysanor.insecticide.ui.v3.forecast.ForecastHelper
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import java.util.Date

/**
 * The actionbar constructor value is replaced in onViewCreated by a TabActionBar built over the
 * tabs layout, so any value passed here does not survive view creation.
 */
class TabsFragment(
        override val layout: Int = R.layout.fragment_v2_tabs,
        var actionbar: TabActionBar? = null
): BaseFragment() {

    @ColorRes
    override fun onEnterStatusBarColor(): Int {
        // Before the splash has been seen, the status bar takes the top colour of the tab
        // background gradient so it blends into the splash; the splash later animates it from that
        // colour to v2_status_bar.
        return if (LocalUser.hasSeenLoadingScreen) R.color.v2_status_bar else R.color.v2_bg_tab_background_top_gradient
    }

    /**
     * A null subscription means "not subscribed": the subscribe methods only subscribe while it is
     * null, and the unsubscribe methods set it back to null so a later subscribe opens a fresh
     * one.
     */
    var showTutorialsSubscription: Subscription? = null
    var showStatusBarSubscription: Subscription? = null

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        log("[onViewCreated]")

        val linearLayoutTabs = this.view!!.findViewById<LinearLayout>(R.id.tabs)
        actionbar = TabActionBar(linearLayoutTabs)
        actionbar!!.setActivity(activity as MainActivity)

        // The first tab is chosen only on a fresh start; after recreation onRestoreSavedState
        // navigates to the saved tab instead. Posting defers navigation until the tab view has
        // been laid out, and any failure is only printed.
        if (savedInstanceState == null)
            actionbar?.itemView?.post {
                try {
                    actionbar?.navigateToScreen(0)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }


        // On first launch all startup handlers are deferred to the end of the splash; otherwise
        // only demo mode, tutorials and the welcome disclaimer run here, and the activity is told
        // the splash has ended.
        if (LocalUser.hasSeenLoadingScreen.not())
            this.playSplashScreenAnimation()
        else {

            // Demo mode runs on this path only when the arguments carry the DEMO_MODE key; with no
            // arguments the elvis falls back to false.
            if (arguments?.containsKey(LocalUser.HawkKeys.DEMO_MODE.name) ?: false) this.handleDemoMode()
            this.handleTutorial()
            this.handleGoogleHomeDisclaimer()

            (activity as? MainActivity)?.observableSplashScreen?.onSplashScreenEnd()

        }

        // observe show tutorials event, and handle it
        subscribeToShowTutorials()

        // observe show/hide status bar event
        subscribeToShowStatusBar()

        // Messaging setup waits 3000 ms; setupMessaging re-checks isAdded because the fragment may
        // have been detached during the wait.
        Handler().postDelayed({
            setupMessaging()
        }, 3000)

        setupStatusBar()

        log("[onViewCreated] LocalUser.legalDocVersion(): ${LocalUser.legalDocVersion()}")
        // The legal documents version is requested from the activity only when none has been
        // stored yet, i.e. the stored value is empty.
        if (LocalUser.legalDocVersion().isEmpty())
            (activity as MainActivity).getLegalDocsVersion()

    }

    private fun setupStatusBar() {
        // The forecast status strip's visibility is tied to whether forecasts are enabled;
        // subscribeToShowStatusBar can change it later.
        view!!.findViewById<LinearLayout>(R.id.accweatherStatus).hide(LocalUser.forecastEnabled().not())
        val statusTextView: TextView = view!!.findViewById<TextView>(R.id.accweatherStatusText)
        ForecastHelper.setAccuWeatherStatusBar(statusTextView)
    }

    private fun setupMessaging() {
        if (isAdded) {
            (activity as MainActivity).subscribeToMessagingCalls()
            MessagingConfig.setupPushChannels()
        }
    }

    /**
     * Shows the splash layout and speeds up its animations; all remaining work is hung off the end
     * of the circle animation, so nothing else happens until that animation finishes.
     */
    private fun playSplashScreenAnimation() {


        log("[playSplashScreenAnimation]")

        view!!.findViewById<View>(R.id.splashScreenLayout2).show()
        view!!.findViewById<RelativeLayout>(R.id.splashScreenLayout).setBackgroundResource(BackgroundGradientProperty.OFF.backgroundDrawable)

        // The status bar height is looked up from the platform dimen and only logged; it stays 0
        // when the resource id is not found.
        var result = 0
        val resourceId = resources.getIdentifier("status_bar_height", "dimen", "android")
        if (resourceId > 0)
            result = resources.getDimensionPixelSize(resourceId)

        log("[playSplashScreenAnimation] statusBarHeight: $result")

        // The same delay and duration are passed to both the splash fade-out and the status bar
        // colour transition.
        val delay: Float = 3f
        val duration: Float = 0.8f


        log("[playSplashScreenAnimation] animationCircle speed: ${view!!.findViewById<LottieAnimationView>(R.id.animationCircle).speed}")
        log("[playSplashScreenAnimation] animationCircle duration: ${view!!.findViewById<LottieAnimationView>(R.id.animationCircle).duration}")
        // Playback speeds are scaled: circle and bottle run 1.7 times faster (speed 1.0 becomes
        // 1.7), the top logo half as fast (1.0 becomes 0.5).
        view!!.findViewById<LottieAnimationView>(R.id.animationCircle).speed = view!!.findViewById<LottieAnimationView>(R.id.animationCircle).speed * 1.7f
        view!!.findViewById<LottieAnimationView>(R.id.animationBottle).speed = view!!.findViewById<LottieAnimationView>(R.id.animationBottle).speed * 1.7f
        view!!.findViewById<LottieAnimationView>(R.id.topLogo).speed = view!!.findViewById<LottieAnimationView>(R.id.topLogo).speed * 0.5f

        // Only onAnimationEnd does work; repeat, cancel and start are ignored, so if the circle
        // animation is cancelled instead of ending, the startup handlers do not run from here.
        view!!.findViewById<LottieAnimationView>(R.id.animationCircle).addAnimatorListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator?) {
            }

            override fun onAnimationEnd(animation: Animator?) {
                try {

                    // The sequence first fades out splashScreenLayout2, then runs the block. The
                    // block sets hasSeenLoadingScreen first so that later launches skip the splash
                    // and use the normal status bar colour, then hides the splash and runs the
                    // handlers in order.
                    var animator = Actions.sequence(Actions.fadeOut(duration, Interpolations.SineEaseOut), Actions.run(Runnable {
                        // hide the splash screen layout
                        LocalUser.hasSeenLoadingScreen = true
                        colorizeStatusBar()
                        // Hides the splash layout and cancels every stored animator, including
                        // this sequence and the status bar transition.
                        onFinishedSplashScreenAnimation()

                        handleOpenAppRemainderIntent()
                        handleWelcomeReminderIntent()
                        handleHighMosquitoActivityIntent()
                        handleRateDialog()
                        handleDemoMode()
                        handleTutorial()
                        // Unlike onViewCreated, this path runs handleDemoMode without checking the
                        // DEMO_MODE argument and also schedules the empty-list check.
                        handleEmptyDispenserList()
                        handleGoogleHomeDisclaimer()

                    }))
                    // Kept in animators so cancelAnimations can stop it when the splash finishes
                    // or the view is destroyed.
                    animators.add(animator)
                    try {
                        // A failure to play the fade-out is swallowed silently; the block that
                        // marks the splash as seen only runs if the sequence plays.
                        Actions.play(animator, view!!.findViewById<View>(R.id.splashScreenLayout2))
                    } catch (e: Exception) {

                    }


                    // animate status bar
                    val startColor = R.color.v2_bg_tab_background_top_gradient.asColor()
                    val endColor = R.color.v2_status_bar.asColor()
                    // Animates the status bar from the splash colour to the regular colour, using
                    // the same duration, the 3 delay and the same easing as the fade-out.
                    animators.add(ViewHelper.playStatusBarTransition(startColor, endColor, duration, delay, Interpolations.SineEaseOut))

                    // Once the circle has ended, all three Lottie animations are stopped so none
                    // keeps running under the fading layout.
                    view!!.findViewById<LottieAnimationView>(R.id.topLogo)?.cancelAnimation()
                    view!!.findViewById<LottieAnimationView>(R.id.animationCircle)?.cancelAnimation()
                    view!!.findViewById<LottieAnimationView>(R.id.animationBottle)?.cancelAnimation()

                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            override fun onAnimationCancel(animation: Animator?) {

            }

            override fun onAnimationStart(animation: Animator?) {
            }


        })

    }

    /**
     * Called both at the end of the splash and from onDestroyView, so it must tolerate running
     * after the splash was already hidden.
     */
    private fun onFinishedSplashScreenAnimation() {
        log("[onFinishedSplashScreenAnimation]")
        view!!.findViewById<View>(R.id.splashScreenLayout2).gone()
        cancelAnimations()

    }


    /**
     * The activity re-reads its own launch intent; this runs only if the user has added at least
     * one dispenser.
     */
    private fun handleOpenAppRemainderIntent() {
        log("[handleOpenAppRemainderIntent]")
        if (isAdded && (activity != null) && LocalUser.hasAddedDispenser()) {
            log("[handleOpenAppRemainderIntent] handleOpenAppRemainderIntent")
            val mainActivity = activity as MainActivity
            mainActivity.handleOpenAppRemainderIntent(mainActivity.intent)
        }
    }

    /**
     * Delegates to the activity only while a welcome reminder is flagged as pending in LocalUser.
     */
    private fun handleWelcomeReminderIntent() {
        log("[handleWelcomeReminderIntent] LocalUser.welcomeReminderPending(): ${LocalUser.welcomeReminderPending()}")
        if (isAdded && (activity != null)) {
            if (LocalUser.welcomeReminderPending()) {
                log("[handleWelcomeReminderIntent] handleOpenAppRemainderIntent")
                (activity as MainActivity).handleWelcomeRemainderIntent()
            }
        }
    }

    /**
     * Runs only when the activity was launched with the high mosquito activity push action,
     * passing the same intent back to the activity.
     */
    private fun handleHighMosquitoActivityIntent() {
        log("[handleHighMosquitoActivityIntent]")
        if (isAdded && (activity != null)
                && activity!!.intent.action == MessagingConfig.PUSH_HIGH_MOSQUITO_ACTIVITY_ACTION) {
            log("[handleHighMosquitoActivityIntent] handleHighMosquitoActivityIntent")
            val mainActivity = activity as MainActivity
            mainActivity.handleHighMosquitoActivityIntent(mainActivity.intent)
        }
    }

    /**
     * Shows the rating popup only when the app country enables it, the stored status is
     * REMIND_ME_LATER, and more than RATING_POPUP_ETA milliseconds have passed since ratingTime.
     * Example: ratingTime 1000, now 5000 gives 4000, so the popup shows only if the ETA is below
     * 4000. Any other status does nothing.
     */
    private fun handleRateDialog() {
        log("[handleRateDialog]  AppCountry.getAppCountry().ratingPopup: ${AppCountry.appCountry.ratingPopup}")
        if (AppCountry.appCountry.ratingPopup) {
            val ratingStatus = LocalUser.ratingStatus()
            log("[handleRateDialog] ratingStatus: $ratingStatus")

            when (ratingStatus) {
                RatingStatus.REMIND_ME_LATER -> {
                    val time = LocalUser.ratingTime()
                    log("[handleRateDialog] Date().time - time: ${Date().time - time}")
                    log("[handleRateDialog] RatingStatus.RATING_POPUP_ETA: ${RatingStatus.RATING_POPUP_ETA}")
                    if (Date().time - time > RatingStatus.RATING_POPUP_ETA) {
                        RatingPopup().show()
                    }
                }

                else -> {
                }
            }
        }
    }

    /**
     * In demo mode each dummy dispenser from LocalUser is passed to DispenserRx.updateOrAdd; with
     * demo mode off nothing changes.
     */
    private fun handleDemoMode() {
        log("[handleDemoMode]")
        val isDemoMode = LocalUser.demoMode()
        log("[handleDemoMode] isDemoMode: $isDemoMode")
        if (isDemoMode) {
            for (dispenser in LocalUser.dummyDispensers()) {
                DispenserRx.updateOrAdd(dispenser)
            }
        }
    }

    /**
     * Schedules at most one tutorial, and only when tutorials are enabled. Priority:
     * first-dispenser tutorial until seen; then the second-dispenser tutorial once more than one
     * dispenser exists and it is unseen; otherwise the first reminder that LocalUser says should
     * show, in the order smart schedule, forecast, settings, user guide. Each one loads after 1000
     * ms and re-checks isAdded, since the fragment may detach during the wait.
     */
    private fun handleTutorial() {
        log("[handleTutorial] isAdded: $isAdded")
        if (isAdded && (view!!.findViewById<FrameLayout>(R.id.tutorialView) != null)) {
            if (LocalUser.tutorialsEnabled())
                if (LocalUser.hasSeenFirstDispenserTutorial().not())
                    Handler().postDelayed({
                        if (isAdded) {
                            TutorialFirstDispenser().apply {
                                load(this@TabsFragment.view!!.findViewById<FrameLayout>(R.id.tutorialView))
                            }
                        }
                    }, 1000)
                else if ((DispenserRx.dispensers.list.get() as List<*>).size > 1 && LocalUser.hasSeenSecondDispenserTutorial().not())
                // show second dispenser tutorial only when user has first 2 dispensers
                    Handler().postDelayed({
                        if (isAdded) {
                            TutorialSecondDispenser().apply {
                                load(this@TabsFragment.view!!.findViewById<FrameLayout>(R.id.tutorialView))
                            }
                        }
                    }, 1000)
                else {

                    // Reached only when neither dispenser tutorial applies; if no reminder
                    // applies, nothing is shown.
                    if (LocalUser.shouldShowSmartScheduleReminder())
                    // show smart schedule reminder
                        Handler().postDelayed({
                            if (isAdded) {
                                SmartScheduleReminders().apply {
                                    load(this@TabsFragment.view!!.findViewById<FrameLayout>(R.id.tutorialView))
                                }
                            }
                        }, 1000)

                    else if (LocalUser.shouldShowForecastReminder())
                    // show forecast reminder
                        Handler().postDelayed({
                            if (isAdded) {
                                TutorialForecastReminder().apply {
                                    load(this@TabsFragment.view!!.findViewById<FrameLayout>(R.id.tutorialView))
                                }
                            }
                        }, 1000)
                    else if (LocalUser.shouldShowSettingsReminder())
                    // show settings reminder
                        Handler().postDelayed({
                            if (isAdded) {
                                TutorialSettings().apply {
                                    load(this@TabsFragment.view!!.findViewById<FrameLayout>(R.id.tutorialView))
                                }
                            }
                        }, 1000)
                    else if (LocalUser.shouldShowUserGuideReminder())
                    // show user guide reminder
                        Handler().postDelayed({
                            if (isAdded) {
                                TutorialUserGuide().apply {
                                    load(this@TabsFragment.view!!.findViewById<FrameLayout>(R.id.tutorialView))
                                }
                            }
                        }, 1000)


                }
        }
    }


    /**
     * After 2000 ms the dispenser list is read and the lost dispenser popup is shown when it is
     * empty; any exception, such as the list not being a List, is ignored.
     */
    private fun handleEmptyDispenserList() {
        log("[handleEmptyDispenserList]")

        Handler().postDelayed({
            try {
                val dispensers = DispenserRx.dispensers.list.get() as List<*>
                if (dispensers.isEmpty()) {
                    LostDispenserPopup().show()
                }
            } catch (e: Exception) {

            }

        }, 2000)
    }

    /**
     * The seen flag is checked when the 500 ms delay fires, not when it is scheduled, so a popup
     * seen in the meantime is not shown again.
     */
    private fun handleGoogleHomeDisclaimer() {
        log("[handleGoogleHomeDisclaimer] enabled: ${AppCountry.appCountry.googleHomeEnabled}, has seen: ${LocalUser.hasSeenGoogleHomeWelcome()}")
        if (AppCountry.appCountry.googleHomeEnabled)
            Handler().postDelayed({
                if (LocalUser.hasSeenGoogleHomeWelcome().not())
                    GoogleHomeWelcomePopup().show()
            }, 500)
    }

    override fun onResume() {
        super.onResume()
        // The shared main background is reset to the tabs gradient on every resume, since other
        // screens may change it.
        getMainBackground().setBackgroundGradientDrawable(BackgroundGradientProperty.TABS)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Hides the splash and cancels its animators in case the view is destroyed mid-splash,
        // then releases both subscriptions and the action bar.
        onFinishedSplashScreenAnimation()
        unsubscribeFromShowTutorials()
        unsubscribeFromShowStatusBar()

        actionbar?.onDestroy()
    }


    /**
     * Cancels every animator collected during the splash; cancelling one that has already finished
     * has no effect.
     */
    private fun cancelAnimations() {
        animators.forEach {
            it.cancel()
        }
    }


    fun getMainBackground(): View {
        // Looks the view up from the content root rather than from this fragment's view; the cast
        // fails if main_background is not a ScalpelFrameLayout.
        return ViewExtensions.getContentRoot().findViewById<View>(R.id.main_background) as ScalpelFrameLayout
    }

    /**
     * Filled only by playSplashScreenAnimation and emptied by no code in this class; read by
     * cancelAnimations.
     */
    var animators: MutableList<Animator> = mutableListOf()


    override fun onSaveInstanceState(): Bundle {
        val bundle = super.onSaveInstanceState()
        // Saves the current tab index under the TabActionBar class name, falling back to 0 when
        // there is no action bar.
        bundle.putInt(TabActionBar::class.java.canonicalName, actionbar?.currentItem ?: 0)
        return bundle
    }

    override fun onRestoreSavedState(savedInstanceState: Bundle) {
        super.onRestoreSavedState(savedInstanceState)
        // Navigates to the saved tab; getInt yields 0 if the key is absent, which selects the
        // first tab.
        actionbar?.navigateToScreen(savedInstanceState.getInt(TabActionBar::class.java.canonicalName))
    }

    /**
     * Each event from the activity's tutorial stream is handled on the main thread and loads the
     * matching tutorial into tutorialView at once, with no delay or isAdded check.
     * TutorialSmartSchedule can only be started from here, not from handleTutorial.
     */
    fun subscribeToShowTutorials() {
        log("[subscribeToShowTutorials] showTutorialsSubscription: $showTutorialsSubscription")
        if (showTutorialsSubscription == null) {
            showTutorialsSubscription = (activity as MainActivity).observableShowTutorials
                    .observable
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe { showTutorial ->
                        log("[subscribeToShowTutorials] showTutorial$showTutorial")
                        when (showTutorial) {
                            TutorialHelper.TutorialTypes.TutorialFirstDispenser -> {
                                TutorialFirstDispenser().apply {
                                    load(this@TabsFragment.view!!.findViewById<FrameLayout>(R.id.tutorialView))
                                }
                            }

                            TutorialHelper.TutorialTypes.TutorialSecondDispenser -> {
                                TutorialSecondDispenser().apply {
                                    load(this@TabsFragment.view!!.findViewById<FrameLayout>(R.id.tutorialView))
                                }
                            }

                            TutorialHelper.TutorialTypes.SmartScheduleReminder -> {
                                SmartScheduleReminders().apply {
                                    load(this@TabsFragment.view!!.findViewById<FrameLayout>(R.id.tutorialView))
                                }
                            }
                            TutorialHelper.TutorialTypes.TutorialSmartSchedule -> {
                                TutorialSmartSchedule().apply {
                                    load(this@TabsFragment.view!!.findViewById<FrameLayout>(R.id.tutorialView))
                                }
                            }

                            TutorialHelper.TutorialTypes.TutorialForecastReminder -> {
                                TutorialForecastReminder().apply {
                                    load(this@TabsFragment.view!!.findViewById<FrameLayout>(R.id.tutorialView))
                                }
                            }

                            TutorialHelper.TutorialTypes.TutorialSettings -> {
                                TutorialSettings().apply {
                                    load(this@TabsFragment.view!!.findViewById<FrameLayout>(R.id.tutorialView))
                                }
                            }

                            TutorialHelper.TutorialTypes.TutorialUserGuide -> {
                                TutorialUserGuide().apply {
                                    load(this@TabsFragment.view!!.findViewById<FrameLayout>(R.id.tutorialView))
                                }
                            }
                        }
                    }
        }
    }

    /**
     * Resetting to null lets subscribeToShowTutorials subscribe again after the view is recreated.
     */
    fun unsubscribeFromShowTutorials() {
        log("[unsubscribeFromShowTutorials]")
        showTutorialsSubscription?.unsubscribe()
        showTutorialsSubscription = null

    }

    /**
     * Each emitted boolean sets the visibility of the forecast status strip, overriding the
     * initial state set in setupStatusBar.
     */
    fun subscribeToShowStatusBar() {
        log("[subscribeToShowStatusBar] showTutorialsSubscription: $showStatusBarSubscription")
        if (showStatusBarSubscription == null) {
            showStatusBarSubscription = (activity as MainActivity).observableShowStatusBar
                    .observable
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe { showStatusBar ->
                        log("[subscribeToShowStatusBar] showStatusBar$showStatusBar")
                        view!!.findViewById<LinearLayout>(R.id.accweatherStatus).show(showStatusBar)

                    }
        }
    }

    /**
     * Resetting to null lets subscribeToShowStatusBar subscribe again after the view is recreated.
     */
    fun unsubscribeFromShowStatusBar() {
        log("[unsubscribeFromShowStatusBar]")
        showStatusBarSubscription?.unsubscribe()
        showStatusBarSubscription = null
    }


}
