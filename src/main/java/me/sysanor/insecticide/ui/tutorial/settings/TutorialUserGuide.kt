/*
 * Shows the user guide overlay. load inflates its layout into the hook, stores it and its skip
 * label in the base fields, shows the hook, starts a single-step reveal and then calls the base
 * load.
 */
package me.sysanor.insecticide.ui.tutorial.settings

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
import me.sysanor.insecticide.ui.tutorial.OverlayTutorial

class TutorialUserGuide : OverlayTutorial() {

    override fun load(hook: FrameLayout) {
        log("[load]")

        val view: View = LayoutInflater.from(ContextHelper.getContext()).inflate(R.layout.tutorial_user_guide, hook, false)
        tutorialView = view
        // tutorialView must be set before beginTutorial, which looks up its children there.
        hook.addView(tutorialView)
        skip = tutorialView.findViewById(R.id.skip) as TextView

        hook.show(true)

        beginTutorial()

        super.load(hook)
    }

    /**
     * -------------------------
     * Step 1
     * -------------------------
     */
    private fun beginTutorial() {
        log("[beginTutorial]")

        val step1Views: List<View> = listOf(
                tutorialView.findViewById(R.id.view1View),
                tutorialView.findViewById(R.id.view1Text)
        )

        // Hidden at once, then shown again by the callback posted 400 ms later on the current
        // thread's Looper.
        toggleViews(step1Views, false)

        Handler().postDelayed({
            toggleViews(step1Views, true)
        }, 400.toLong())
    }


    /**
     * -------------------------
     * Universal
     * -------------------------
     */

    private fun toggleViews(listOfViews: List<View>, visible: Boolean) {
        // gone receives the inverse of visible, so true here passes false.
        for (view in listOfViews)
            view.gone(!visible)
    }

}
