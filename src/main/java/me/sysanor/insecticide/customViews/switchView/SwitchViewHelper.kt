/*
 * Runs a custom two-state switch built from an inflated layout, animating its thumb and background
 * TransitionDrawables and reporting taps to an OnSwitchListener. The on/off value lives in the
 * switchBackground view's tag, which toggle reads first and writes back, so the state field only
 * mirrors it. A click on the root view toggles to the opposite state and then notifies the
 * listener. Toggles less than tapMinDuration milliseconds apart are dropped unless the caller
 * bypasses the check.
 */
package me.sysanor.insecticide.customViews.switchView

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.graphics.drawable.TransitionDrawable
import com.solnelix.homemat.R
import java.util.Date
import me.sysanor.insecticide.misc.boldText
import me.sysanor.insecticide.misc.gone
import me.sysanor.insecticide.misc.log
import me.sysanor.insecticide.misc.normalText

data class SwitchViewHelper(val layout: View,
                            var state: Boolean = false) {

    /**
     * Time of the last accepted state change in epoch milliseconds; 0 means none yet, so the first
     * toggle passes the 500 ms gap check.
     */
    private var lastTap: Long = 0
    private val tapMinDuration = 500

    private var onSwitchListener: OnSwitchListener? = null
    private var autoSwitchEnabled = true

    /**
     * Cross-fade makes each transition fade the first layer out while the second fades in; both
     * casts throw if a background is not a TransitionDrawable.
     */
    init {
        (layout.findViewById<ImageView>(R.id.thumb).background as TransitionDrawable).setCrossFadeEnabled(true)
        (layout.findViewById<LinearLayout>(R.id.switchBackground).background as TransitionDrawable).setCrossFadeEnabled(true)

        setupSwitchListener()

        // With state true the tag is still unset, so toggle reads false, sees a difference and
        // animates to on; resetting lastTap afterwards keeps an immediate user tap from being
        // dropped as a double tap.
        if (state) {
            toggle(true, true)
            lastTap = 0
        }
    }

    private fun rootView(): View {
        return layout
    }

    // MARK: PUBLIC METHODS

    fun setText(text: String) {
        layout.findViewById<TextView>(R.id.switchText)?.text = text
    }

    fun toggle(enabled: Boolean, disableFastDoubleTapCheck: Boolean = false) {

        // An unset tag is seeded with the string "false" and later writes store a Boolean, and
        // toString().toBoolean() reads either form back.
        if (rootView().findViewById<LinearLayout>(R.id.switchBackground).tag == null) {
            rootView().findViewById<LinearLayout>(R.id.switchBackground).tag = false.toString()
        }

        state = rootView().findViewById<LinearLayout>(R.id.switchBackground).tag.toString().toBoolean()
        log("[toggle] state: $state, enabled: $enabled, rootView.tag: ${rootView().findViewById<LinearLayout>(R.id.switchBackground).tag}")

        if (state != enabled) {
            val currentTime = Date().time

            log("[toggle] abs: ${Math.abs(lastTap - currentTime)}, lastTap: $lastTap, currentTime: $currentTime")
            // Example: lastTap 10000 and currentTime 10300 give 300 < 500, so the call returns
            // without changing anything unless disableFastDoubleTapCheck is true.
            if (Math.abs(lastTap - currentTime) < tapMinDuration) {
                log("[toggle] ignore fast double tap, disableFastDoubleTapCheck: $disableFastDoubleTapCheck")
                if (disableFastDoubleTapCheck) {
                    // just proceed
                } else {
                    return
                }
            }

            lastTap = currentTime
            log("[toggle] no fast double tap")

            rootView().findViewById<LinearLayout>(R.id.switchBackground).tag = enabled
            state = enabled

            layout.findViewById<View>(R.id.thumbSpace).gone(!enabled)
            layout.findViewById<View>(R.id.switchTextSpace)?.gone(enabled)

            // MARK: Thumb
            val thumbDrawable = (layout.findViewById<ImageView>(R.id.thumb).background as TransitionDrawable)
            thumbDrawable.log("[toggle] thumb, enabled: $enabled")
            if (enabled) {
                // startTransition plays the drawable from its first layer to its second and
                // reverseTransition plays it back, each over 400 ms.
                thumbDrawable.startTransition(400)
            } else {
                thumbDrawable.reverseTransition(400)
            }

            // MARK: Background
            val switchBackgroundDrawable = (layout.findViewById<LinearLayout>(R.id.switchBackground).background as TransitionDrawable)
            switchBackgroundDrawable.log("[toggle] switchBackground, enabled: $enabled")
            if (enabled) {
                switchBackgroundDrawable.startTransition(400)
            } else {
                switchBackgroundDrawable.reverseTransition(400)
            }

            if (enabled) {
                layout.findViewById<TextView>(R.id.switchText)?.boldText()
            } else {
                layout.findViewById<TextView>(R.id.switchText)?.normalText()
            }
        }
    }

    /**
     * Replaces the built-in click handler, so taps no longer call toggle or the OnSwitchListener
     * until enableAutoSwitch reinstalls it.
     */
    fun disableAutoSwitch(onClickListener: View.OnClickListener) {
        autoSwitchEnabled = false
        rootView().setOnClickListener(onClickListener)
    }

    fun enableAutoSwitch() {
        autoSwitchEnabled = true
        setupSwitchListener()
    }


    // MARK: PRIVATE METHODS

    private fun setupSwitchListener() {
        rootView().setOnClickListener(rootViewOnClickListener())
    }

    private fun rootViewOnClickListener() : View.OnClickListener {
        return object : View.OnClickListener {

            override fun onClick(view: View?) {
                this@SwitchViewHelper.log("[rootViewOnClickListener] OnClickListener")

                // If toggle drops the tap, state is unchanged and the listener is still called
                // with the previous value.
                toggle(!state)
                getOnSwitchListener()?.onSwitch(state)

            }
        }
    }

    // MARK: SETTERS & GETTERS

    fun getOnSwitchListener(): OnSwitchListener? {
        return onSwitchListener
    }

    fun setOnSwitchListener(onSwitchListener: OnSwitchListener?) {
        this.onSwitchListener = onSwitchListener
    }
}
