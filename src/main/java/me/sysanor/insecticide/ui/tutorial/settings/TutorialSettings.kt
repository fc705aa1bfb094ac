/*
 * Shows the settings overlay with one reminder string picked at random. load inflates the layout
 * into the hook, stores it and its skip label in the base fields, shows the hook and starts the
 * reveal before the base load runs. Unlike the second-dispenser overlay, this class sets no
 * LocalUser flag.
 */
package me.sysanor.insecticide.ui.tutorial.settings

import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import com.common.android.utils.ContextHelper
import com.solnelix.homemat.R

import java.util.Random

import me.sysanor.insecticide.misc.gone
import me.sysanor.insecticide.misc.log
import me.sysanor.insecticide.misc.show
import me.sysanor.insecticide.ui.tutorial.OverlayTutorial

class TutorialSettings : OverlayTutorial() {

    /**
     * These are string resource ids, and beginTutorial picks one per load, so adding an id here
     * adds a choice.
     */
    val possibleText: List<Int> = listOf(
            R.string.random_reminder_one,
            R.string.random_reminder_two
    )

    
    override fun load(hook: FrameLayout) {
        log("[load]")
        
        val view: View = LayoutInflater.from(ContextHelper.getContext()).inflate(R.layout.tutorial_settings, hook, false)
        tutorialView = view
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
        
        val view1Text = tutorialView.findViewById(R.id.view1Text) as TextView
        // nextInt(2) yields 0 or 1, so each of the two reminders has equal odds on every load.
        view1Text.setText(possibleText[Random().nextInt(possibleText.size)])
        
        val step1Views: List<View> = listOf(
                tutorialView.findViewById(R.id.view1View),
                tutorialView.findViewById(R.id.view1Text)
        )
        
        toggleViews(step1Views, false)

        // The step stays hidden for 400 ms, then the posted callback shows the picked text and its
        // view.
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
        for (view in listOfViews)
            view.gone(!visible)
    }

}
