/*
 * Runs the final dispenser setup screen: on resume it unwraps the dispenser passed in the
 * arguments, subscribes to dispenser list changes, starts a progress counter, a red LED pulse and
 * a PingHandler that asks the dispenser for its info every 8000 ms. Each ADD or UPDATE for this
 * dispenser goes through onAddOrUpdateDispenser, which publishes one missing setting per update
 * (name, smart schedule, smart mode, heater tune) until nothing is missing, then plays the
 * completion animation. If the counter sequence runs to its end first, onError restarts the
 * wizard. onPause cancels the animators, the subscription and the pings, and onResume rebuilds
 * them all.
 */
package me.sysanor.insecticide.ui.v2.setup

import android.animation.Animator
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.os.Parcelable
import android.support.annotation.ColorRes
import android.support.annotation.LayoutRes
import android.view.View

import com.common.android.utils.extensions.FragmentExtensions
import com.common.android.utils.extensions.StringExtensions
import com.common.android.utils.interfaces.Backpress
import com.dalrono.android_animations_actions.actions.Actions
import com.dalrono.android_animations_actions.actions.Interpolations
import com.solnelix.homemat.R

import kotlin.math.min

import kotlinx.android.synthetic.main.v2_fragment_connecting_dispenser.*

import me.sysanor.insecticide.AppCountry
import me.sysanor.insecticide.dispenser.Dispenser
import me.sysanor.insecticide.dispenser.DispenserMode
import me.sysanor.insecticide.dispenser.commands.HeaterTuneCmd
import me.sysanor.insecticide.dispenser.commands.SetupCmd
import me.sysanor.insecticide.misc.KViewExtensions
import me.sysanor.insecticide.misc.SynchronizedObservableRxList.ChangeType
import me.sysanor.insecticide.models.Schedule
import me.sysanor.insecticide.models.ScheduleExtentions
import me.sysanor.insecticide.rx.DispenserRx
import me.sysanor.insecticide.services.MessageServiceProvider
import me.sysanor.insecticide.storage.LocalUser
import me.sysanor.insecticide.storage.LocalUserExtentions
import me.sysanor.insecticide.tracking.PubNubDispenserReporting
import me.sysanor.insecticide.ui.BaseFragment
import me.sysanor.insecticide.ui.popups.DispenserSetupFailedPopup
import me.sysanor.insecticide.ui.v2.tabs.TabsFragment

import org.parceler.Parcels

import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import rx.subscriptions.CompositeSubscription

/**
 * The layout comes from a default constructor argument, so the fragment can still be created with
 * no arguments.
 */
class ConnectingDispenserFragment(@LayoutRes override val layout: Int = R.layout.v2_fragment_connecting_dispenser) : BaseFragment(), Backpress {

    @ColorRes
    override fun onEnterStatusBarColor() = R.color.getting_started_green

    /**
     * Wires the done button and reports a new user each time the view is created.
     */
    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        doneButton.setOnClickListener { navigateToNextScreen() }
        PubNubDispenserReporting.trackNewUser()
    }

    override fun onResume() {
        super.onResume()
        // Skips all setup when the fragment is not attached to an activity.
        if (!isAdded)
            return

        // The dispenser is stored in the arguments, wrapped by Parceler, under the canonical class
        // name of Dispenser. A new PingHandler bound to it is made on every resume.
        arguments?.let {
            dispenser = Parcels.unwrap(it.getParcelable<Parcelable>(Dispenser::class.java.canonicalName))
            handler = PingHandler(dispenser!!)
        }

        dispenser?.let {
            //Restore the old quiz
            val quiz = LocalUserExtentions.loadQuiz(it.uuid!!, context)

            // Uses the saved quiz's schedule only when every question is answered, otherwise the
            // firmware's default schedule. The schedule published later is rebuilt from the quiz
            // in onAddOrUpdateDispenser, not read from this field.
            if (quiz?.allQuestionsAnswered()!!) {
                schedule = quiz.asSchedule(it.firmwareVersion)
            } else {
                schedule = Schedule.defaultSchedule(it.firmwareVersion)
            }

            subscribeToDispenserUpdates()
            // A fresh list per resume, which the animation methods below fill and onPause cancels.
            animators = ArrayList()
            playProgressCounter()
            playPulseAnimation()
            handler?.start()
        }
    }

    override fun onPause() {
        super.onPause()
        // Cancelling the counter sequence here stops it from calling onError while paused. On
        // resume it starts again with its full step count, while the displayed percentage keeps
        // following SetupWizard's elapsed time.
        animators.forEach { it.cancel() }
        unsubscribe()
        handler?.stop()
    }

    override fun onBackPressed(): Boolean {
        //No back press
        return true
    }

    private fun unsubscribe() {
        KViewExtensions.log(this, "[unsubscribe]")
        // subscriptions is null until subscribeToDispenserUpdates has run once.
        subscriptions?.unsubscribe()
    }

    /**
     * Animates the progress counter (capped at 99%) for the whole connection timeout, then reports an error
     */
    fun playProgressCounter() {
        // step is only logged, never changed here.
        KViewExtensions.log(this, "[playProgressCounter] $step")
        val duration = 0.5F
        // Repeats connectionTimeout / duration = 120 / 0.5 = 240 steps of 0.5 each, then runs
        // onError. Cancelling this animator, as playCompleteAnimation and onPause do, is what
        // stops the error.
        val animator = Actions.sequence(
                Actions.repeat((connectionTimeout / duration).toInt(), duration,
                        Actions.run {
                            if (!isAdded)
                                return@run
                            // Percentage of targetDuration (30 s) elapsed, capped at 99. For
                            // example, 15000 ms gives 15000 / 1000 / 30 = 0.5, so 50%, and 45000
                            // ms gives 1.5, clamped to 1 and then to 99.
                            val progress = min(99, (100 * min(1F, SetupWizard.getElapsedConnectionTime().toFloat() / 1000 / targetDuration)).toInt())
                            progressText.text = "$progress%"
                        }),
                Actions.run {
                    onError()
                }
        )
        animators.add(animator)
        Actions.play(animator, progressText)
    }


    /**
     * Cancels every running animator first, which includes the timeout sequence and the pulse. It
     * then fades the red LEDs and progress text out and the green LEDs and check mark in. After a
     * 1.25 delay it shows the done button.
     */
    private fun playCompleteAnimation(item: Dispenser, duration: Float = 1F) {
        KViewExtensions.log(this, "[playCompleteAnimation]")
        animators.forEach { it.cancel() }
        var animator = Actions.fadeOut(duration)
        animators.add(animator)
        Actions.play(animator, redLeds)

        animator = Actions.fadeOut(duration)
        animators.add(animator)
        Actions.play(animator, progressText)

        animator = Actions.fadeIn(duration)
        animators.add(animator)
        Actions.play(animator, greenLeds)

        animator = Actions.fadeIn(duration)
        animators.add(animator)
        Actions.play(animator, checkDone)

        //Add a small delay and then show done button
        animator = Actions.sequence(Actions.delay(1.25F), Actions.run {
            doneButton.visibility = View.VISIBLE
            progressText.visibility = View.GONE
        })

        animators.add(animator)
        Actions.play(animator, mainIconLayout)

        // Once setup is complete, later updates reach this method again, so the flag keeps the
        // add-dispenser report to once per fragment instance.
        if (!trackNewDispenserSent) {
            KViewExtensions.log(this, "[playCompleteAnimation] LocalUser.getCurrentDispenserName() ${LocalUser.currentDispenserName}")
            PubNubDispenserReporting.trackAddDispenser(item, LocalUser.currentDispenserName)
            trackNewDispenserSent = true
        }
    }

    private fun playPulseAnimation(duration: Float = 1F) {
        KViewExtensions.log(this, "[playPulseAnimation]")
        // The two alpha steps and the forever wrapper all go into animators, so onPause and
        // playCompleteAnimation can cancel the endless pulse.
        val action1 = Actions.alpha(1F, duration, Interpolations.SineEaseInOut)
        animators.add(action1)
        val action2 = Actions.alpha(0.1F, duration, Interpolations.SineEaseInOut)
        animators.add(action2)
        val action = Actions.forever(Actions.sequence(action1, action2))
        animators.add(action)
        Actions.play(action, redLeds)
    }

    private fun navigateToNextScreen() {
        KViewExtensions.log(this, "[navigateToNextScreen]")
        // Pings are stopped before leaving, because the handler would otherwise keep publishing
        // after this screen is gone.
        handler?.stop()
        //Pop the back stack six times to remove all old screens
        for (i in 0..5) {
            FragmentExtensions.popBackStackImmediate()
        }
        KViewExtensions.replaceByFading(TabsFragment())
    }

    private fun onError() {
        KViewExtensions.log(this, "[onError] DispenserSetupFailedPopup().show")
        //Show error screen
        DispenserSetupFailedPopup().show()
        // Stops pinging before replacing this screen with a new SetupWizard.
        handler?.stop()
        KViewExtensions.replaceByFading(SetupWizard.start())
    }

    private fun subscribeToDispenserUpdates() {
        subscriptions = rx.subscriptions.CompositeSubscription()
        // Merges the change stream with currentRxList. The work is subscribed on a new thread, but
        // results are delivered on the main thread, because the handlers touch views and
        // animators.
        val subscription = DispenserRx.getDispensers().observable
                .mergeWith(DispenserRx.getDispensers().currentRxList)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    KViewExtensions.log(this, "[subscribeToDispenserUpdates] updates dispenser=$it")
                    // An update without an item (a clear) is skipped, so later updates still come.
                    val item = it.item ?: return@subscribe
                    KViewExtensions.log(this, "[subscribeToDispenserUpdates] item uuid=${item.uuid}")
                    KViewExtensions.log(this, "[subscribeToDispenserUpdates] dispenser uuid=${dispenser?.uuid}")

                    // Only changes whose item equals this screen's dispenser are handled; all
                    // others are just logged.
                    if (dispenser == item) {
                        when (it!!.changeType) {
                            ChangeType.ADD -> {
                                onAddDispenser(item)
                            }
                            ChangeType.UPDATE -> {
                                onUpdateDispenser(item)
                            }
                            ChangeType.REMOVE -> {
                                onRemoveDispenser(item)
                            }
                            ChangeType.CLEAR -> {
                                onClearDispenser()
                            }
                        }
                    } else {
                        // dispenser is non-null here, since this subscription is only created
                        // inside onResume's dispenser?.let.
                        KViewExtensions.log(this, "[subscribeToDispenserUpdates] Not our dispenser=${dispenser!!}")
                    }

                }, { error -> error.printStackTrace() })

        // Joining the composite lets unsubscribe() in onPause dispose this subscription.
        KViewExtensions.addTo(subscription, subscriptions!!)
        // Called only after the subscription is in place.
        MessageServiceProvider.pubNubService().hereNow()
    }

    /**
     * A CLEAR change is only logged.
     */
    private fun onClearDispenser() {
        KViewExtensions.log(this, "[onClearDispenser]")
    }

    /**
     * A REMOVE change is only logged; it neither fails nor completes setup.
     */
    private fun onRemoveDispenser(item: Dispenser) {
        KViewExtensions.log(this, "[onRemoveDispenser] $item")

    }


    private fun onUpdateDispenser(item: Dispenser) {
        KViewExtensions.log(this, "[onUpdateDispenser] $item")
        onAddOrUpdateDispenser(item)
    }

    private fun onAddDispenser(item: Dispenser) {
        KViewExtensions.log(this, "[onAddDispenser] $item")
        onAddOrUpdateDispenser(item)
    }


    /**
     * Works as a step chain driven by incoming updates. Each branch publishes at most one missing
     * setting and returns, and the dispenser's next update re-enters here to check the next
     * condition. Completion happens only when the name, schedules, mode and heater tune are all in
     * place.
     */
    private fun onAddOrUpdateDispenser(item: Dispenser) {
        KViewExtensions.log(this, "[onAddOrUpdateDispenser] Received update from dispenser $item")
        // Copies the received info into the held dispenser first, so the publishes below act on
        // the latest state.
        dispenser?.info = item.info
        KViewExtensions.log(this, "[onAddOrUpdateDispenser] deviceNameBase64Decoded ${item.info.deviceNameBase64Decoded}")
        KViewExtensions.log(this, "[onAddOrUpdateDispenser] groupNameBase64Decoded ${item.info.groupNameBase64Decoded}")
        KViewExtensions.log(this, "[onAddOrUpdateDispenser] heaterTuneSupported: ${item.isHeaterTuneSupported}, heaterTune ${item.heaterTune()}")
        //No name information received from dispenser yet
        if (item.info.deviceNameBase64Decoded.isNullOrBlank() || item.info.groupNameBase64Decoded.isNullOrBlank()) {
            KViewExtensions.log(this, "[onAddOrUpdateDispenser] Publishing device name, dispenserName: ${LocalUser.selectedDispenserName}, groupdName: ${LocalUser.selectedDispenserGroupName}")
            val newName = SetupCmd()
            // The device name is sent Base64-encoded in dn; the group name goes through
            // setGroupName.
            newName.setup.dn = StringExtensions.encodeBase64(LocalUser.selectedDispenserName)
            newName.setup.setGroupName(LocalUser.selectedDispenserGroupName)
            dispenser?.publish(newName)
        }
        //Device not initialized for smart mode yet
        else if (item.smartSchedules().isEmpty()) {
            KViewExtensions.log(this, "[onAddOrUpdateDispenser] Publishing schedule, dispenser?.firmwareVersion: ${dispenser?.firmwareVersion}")
            val quiz = LocalUserExtentions.loadQuiz(dispenser?.uuid!!, context)
            KViewExtensions.log(this, "[onAddOrUpdateDispenser] Publishing schedule, quiz: $quiz")
            val schedule = if (quiz!!.allQuestionsAnswered()) quiz.asSchedule(dispenser!!.firmwareVersion) else Schedule.defaultSchedule(dispenser!!.firmwareVersion)
            KViewExtensions.log(this, "[onAddOrUpdateDispenser] Publishing schedule, schedule: $schedule")
            ScheduleExtentions.completeSmartScheduleSetup(schedule, dispenser?.firmwareVersion)
            dispenser?.info?.schedule?.add(schedule!!)
            // The argument is true only on the first publish from this fragment, because
            // scheduleUpdateTracked is set right after.
            dispenser?.publishSmartSchedules(!scheduleUpdateTracked)
            scheduleUpdateTracked = true
            dispenser?.publishSmartMode()
        }
        //If the mode differs from the default setting, change to it
        else if (item.mode() != DispenserMode.AUTO && item.smartSchedules()[0].isEnabled) {
            KViewExtensions.log(this, "[onAddOrUpdateDispenser] Publishing smart mode")
            dispenser?.publishSmartMode()
        }
        //If heater tune is required in this country, enable it
        else if (AppCountry.getAppCountry().heaterTuneCmdSupported && item.isHeaterTuneSupported && item.heaterTune().isEmpty()) {
            KViewExtensions.log(this, "[onAddOrUpdateDispenser] Publishing heater tune")
            dispenser?.publish(HeaterTuneCmd.realHeaterTuneCmd())
        } else {
            KViewExtensions.log(this, "[onAddOrUpdateDispenser] Finishing connection process")
            playCompleteAnimation(item)
        }
    }

    /**
     * Same publish-and-mark step as in the schedule branch of onAddOrUpdateDispenser.
     */
    private fun publishSmartSchedule() {
        KViewExtensions.log(this, "[publishSmartSchedule]")
        dispenser?.publishSmartSchedules(!scheduleUpdateTracked)
        scheduleUpdateTracked = true
    }

    var subscriptions: CompositeSubscription? = null
    var step = 0
    var handler: PingHandler? = null
    var dispenser: Dispenser? = null
    var animators: MutableList<Animator> = ArrayList()
    var scheduleUpdateTracked: Boolean = false
    /**
     * Total counter length, in the same units as the 0.5 step duration in playProgressCounter.
     */
    val connectionTimeout = 120
    /**
     * Elapsed seconds at which the displayed progress reaches its cap of 99.
     */
    val targetDuration = 30
    var schedule: Schedule? = null
    var trackNewDispenserSent = false


    /**
     * Built with Handler(), so it posts to the looper of the thread that creates it, here the main
     * thread in onResume.
     */
    class PingHandler(val dispenser: Dispenser) : Handler() {
        val interval: Long = 8000

        /**
         * Each message publishes an info request and schedules the next one, which keeps a loop
         * going every interval ms until stop removes the pending message.
         */
        override fun handleMessage(msg: Message?) {
            KViewExtensions.log(this, "[PingHandler] Sending ping info command")
            dispenser.publishInfo()
            sendEmptyMessageDelayed(0, interval)
        }

        fun start() {
            KViewExtensions.log(this, "[PingHandler] Starting up ping handler")
            // The first ping goes out one interval (8000 ms) after start, not immediately.
            sendEmptyMessageDelayed(0, interval)
        }

        fun stop() {
            KViewExtensions.log(this, "[PingHandler] Stopping ping handler")
            // Removing every pending what=0 message ends the self-rescheduling loop.
            removeMessages(0)
        }

    }
}
