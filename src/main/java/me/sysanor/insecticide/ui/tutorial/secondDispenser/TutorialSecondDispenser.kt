/*
 * Shows the second-dispenser tutorial as an overlay. load passes true to
 * LocalUser.hasSeenSecondDispenserTutorial, inflates the layout into the given FrameLayout and
 * stores the view and its skip label in the base fields. It then starts a timed reveal before
 * handing over to the base load. beginTutorial hides two text-and-view pairs, then posts callbacks
 * that bring them back one pair at a time.
 */
package me.sysanor.insecticide.ui.tutorial.secondDispenser

import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import com.common.android.utils.ContextHelper
import com.solnelix.homemat.R

import me.sysanor.insecticide.misc.gone
import me.sysanor.insecticide.misc.log
import me.sysanor.insecticide.misc.show
import me.sysanor.insecticide.storage.LocalUser
import me.sysanor.insecticide.ui.tutorial.OverlayTutorial

class TutorialSecondDispenser : OverlayTutorial() {

    override fun load(hook: FrameLayout) {
        log("[load]")
        // Passed before anything is inflated, so the flag is set even if a later step throws.
        LocalUser.hasSeenSecondDispenserTutorial(true)

        val view: View = LayoutInflater.from(ContextHelper.getContext()).inflate(R.layout.tutorial_second_dispenser, hook, false)
        // tutorialView and skip are both assigned before beginTutorial and the base load, so they
        // are already in place when those run.
        tutorialView = view
        hook.addView(tutorialView)
        skip = tutorialView.findViewById(R.id.skip) as TextView

        hook.show(true)

        beginTutorial()

        super.load(hook)
    }

    private fun beginTutorial() {
        log("[beginTutorial]")

        val step1Views: List<View> = listOf(
                tutorialView.findViewById(R.id.view1Step1Text),
                tutorialView.findViewById(R.id.view1step1View)
        )

        val step2Views: List<View> = listOf(
                tutorialView.findViewById(R.id.view1Step2Text),
                tutorialView.findViewById(R.id.view1step2View)
        )

        toggleViews(step1Views, false)
        toggleViews(step2Views, false)

        // Handler() binds to the calling thread's Looper. Step 1 returns 400 ms after load, and
        // step 2 returns at 1200 ms, which is 800 ms after step 1.
        Handler().postDelayed({
            toggleViews(step1Views, true)
        }, 400.toLong())

        Handler().postDelayed({
            toggleViews(step2Views, true)
        }, 1200.toLong())
    }

    /**
     * -------------------------
     * Universal
     * -------------------------
     */

    private fun toggleViews(listOfViews: List<View>, visible: Boolean) {
        for (view in listOfViews)
            // gone receives the inverse of visible, so visible = true passes false.
            view.gone(!visible)
    }

}
