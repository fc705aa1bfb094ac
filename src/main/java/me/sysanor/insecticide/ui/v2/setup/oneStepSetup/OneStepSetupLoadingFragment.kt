/*
 * Shows a progress screen while a one-step setup connection is made. It estimates a percentage
 * from the elapsed connection time and pulses the red LEDs until the listener's finish event
 * arrives or the counter runs out. A finish event, or a setup that is already complete when the
 * view is created, triggers the completion animation. That animation cancels the recorded
 * animators and reveals the green LEDs, the check mark and the close button. If the counter
 * finishes its repeats first, a failure popup is shown and setup is finished.
 */
package me.sysanor.insecticide.ui.v2.setup.oneStepSetup

import android.animation.Animator
import android.os.Bundle
import android.os.Handler
import android.view.View

import com.dalrono.android_animations_actions.actions.Actions
import com.dalrono.android_animations_actions.actions.Interpolations
import com.solnelix.homemat.R

import kotlinx.android.synthetic.main.fragment_one_step_setup_loading.*

import me.sysanor.insecticide.misc.hide
import me.sysanor.insecticide.misc.log
import me.sysanor.insecticide.misc.show
import me.sysanor.insecticide.ui.popups.DispenserSetupFailedPopup
import me.sysanor.insecticide.ui.v2.schedules.OneStepSetupViewPagerFragment
import me.sysanor.insecticide.ui.v2.setup.SetupWizard

import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1
import rx.subjects.PublishSubject

class OneStepSetupLoadingFragment(override val layout: Int = R.layout.fragment_one_step_setup_loading) : OneStepSetupParentFragment() {

    /**
     * Number of one-second ticks the progress counter runs before it falls through to onError.
     */
    val connectionTimeout = 120

    // In seconds; the shown percentage is estimated from the elapsed connection time
    val targetDuration = 40

    /**
     * Collects each animator this fragment starts, so that playCompleteAnimation and onDestroy can
     * cancel them all.
     */
    var animators = mutableListOf<Animator>()

    var newMessageSubscription: Subscription? = null
    /**
     * Set only by playCompleteAnimation; it stops the delayed home Wi-Fi hint from appearing
     * afterwards.
     */
    var setupDone = false

    private val handler = Handler()

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The subject only delivers events that happen after subscription, which is why the
        // setupComplete check below is also needed.
        newMessageSubscription = oneStepSetupListener?.getObservableSetupFinished()?.observable
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribeOn(AndroidSchedulers.mainThread())
                ?.subscribe(object : Action1<Unit> {
                    override fun call(t: Unit?) {
                        log("[ObservableSetupFinished]")
                        playCompleteAnimation()
                    }
                })

        playProgressCounter()
        playPulseAnimation()
        verifyHomeWifi()

        setupCompleteButton.setOnClickListener {
            oneStepSetupListener!!.closeSetup()
        }

        // Covers a setup that finished before this view subscribed.
        if (oneStepSetupListener!!.setupComplete()) {
            playCompleteAnimation()
        }

    }

    fun playProgressCounter() {
        log("[playProgressCounter]")
        val duration = 1f
        val a = Actions.sequence(
                Actions.repeat((connectionTimeout / duration).toInt(), duration, Actions.run(Runnable {
                    if (isAdded) {
                        // Elapsed milliseconds become seconds divided by targetDuration, capped at
                        // 1 and then at 99. For example, 20000 ms gives 0.5 and shows 50%, while
                        // 60000 ms gives 1.5, is clamped to 100 and shows 99%.
                        val percent = Math.min(99, ((Math.min(1f, (SetupWizard.getElapsedConnectionTime().toFloat() / 1000) / targetDuration.toFloat()) * 100f)).toInt())
                        progressText?.text = "$percent%"
                    }
                })
                ),
                Actions.run(Runnable { onError() })
        )
        animators.add(a)
        Actions.play(a, progressText)
    }

    private fun playPulseAnimation(duration: Float = 1f) {
        log("[playPulseAnimation]")
        val up = Actions.alpha(1f, duration, Interpolations.SineEaseInOut)
        animators.add(up)
        val down = Actions.alpha(0.1f, duration, Interpolations.SineEaseInOut)
        animators.add(down)
        val loop = Actions.forever(Actions.sequence(up, down))
        animators.add(loop)
        Actions.play(loop, redLeds)
    }

    private fun verifyHomeWifi() {
        log("[verifyHomeWifi]")
        // After 60000 ms this shows the home Wi-Fi hint unless setup has completed; onDestroy
        // removes the pending callback.
        handler.postDelayed({
            if (!setupDone)
                verifyHomeWifi?.show()
        }, 60000)
    }

    private fun playCompleteAnimation(duration: Float = 1f) {
        log("[playCompleteAnimation]")
        // Cancelling the progress sequence here stops its trailing onError step from running after
        // a success.
        animators.forEach { it.cancel() }

        val fadeOut = Actions.fadeOut(duration)
        animators.add(fadeOut)
        Actions.play(fadeOut, redLeds)

        val textOut = Actions.fadeOut(duration)
        animators.add(textOut)
        Actions.play(textOut, progressText)

        val fadeIn = Actions.fadeIn(duration)
        animators.add(fadeIn)
        Actions.play(fadeIn, greenLeds)

        val checkIn = Actions.fadeIn(duration)
        animators.add(checkIn)
        Actions.play(checkIn, checkDone)

        setupCompleteButton.show()
        verifyHomeWifi.hide()
        setupDone = true
    }

    private fun onError() {
        log("[onError] DispenserSetupFailedPopup().show")
        // Reached only when the progress counter ends without a completion cancelling it first.
        DispenserSetupFailedPopup().show()
        oneStepSetupListener!!.finishSetup()
    }

    override fun onPageLanded() {
        super.onPageLanded()
        oneStepSetupListener!!.hideActionBarButtons(false, false)
    }

    override fun onDestroy() {
        super.onDestroy()
        animators.forEach { it.cancel() }
        // Passing null drops every pending callback, including the delayed Wi-Fi hint.
        handler.removeCallbacksAndMessages(null)
        if (newMessageSubscription != null)
            newMessageSubscription!!.unsubscribe()
    }

    /**
     * Wraps a PublishSubject; setupFinished pushes one event to whoever is subscribed at that
     * moment.
     */
    class ObservableSetupFinished {
        val onFinish: PublishSubject<Unit> = PublishSubject.create<Unit>()

        fun setupFinished() {
            onFinish.onNext(null)
        }

        val observable: PublishSubject<Unit>
            get() = onFinish
    }
}
