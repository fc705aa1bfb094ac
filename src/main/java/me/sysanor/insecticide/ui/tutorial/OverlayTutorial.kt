package me.sysanor.insecticide.ui.tutorial

import android.os.Handler
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import me.sysanor.insecticide.misc.gone

/**
 * Tutorial overlay placed inside a host layout; the skip button hides the host
 * and removes the tutorial view from it after a short delay.
 */
open class OverlayTutorial {
    lateinit var tutorialView: View
    lateinit var skip: TextView

    open fun load(hook: FrameLayout) {
        // skip must be set before load; tutorialView is read only when removal fires, 400 ms after
        // the host is hidden.
        skip.setOnClickListener {
            hook.gone(true)
            Handler().postDelayed({
                hook.removeView(tutorialView)
            }, 400)
        }
    }
}
