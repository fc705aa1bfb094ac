/*
 * Shows a forecast reminder overlay. load inflates the layout into the hook frame, finds the skip
 * label and shows the hook, then starts the reveal before the base load runs. beginTutorial puts
 * one of two reminder strings, chosen at random, into the text. It hides that text and its
 * companion view, then posts a Handler task that shows them again 400 ms later.
 */
package me.sysanor.insecticide.ui.tutorial.forecastReminder

import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import com.common.android.utils.ContextHelper
import com.solnelix.homemat.R

import java.util.Random

import me.sysanor.insecticide.misc.KViewExtensions
import me.sysanor.insecticide.ui.tutorial.OverlayTutorial

class TutorialForecastReminder : OverlayTutorial() {

    val possibleText = listOf(
            R.string.forecast_not_active_reminder_one,
            R.string.forecast_not_active_reminder_two)

    override fun load(hook: FrameLayout) {
        KViewExtensions.log(this, "[load]")

        tutorialView = LayoutInflater.from(ContextHelper.getContext()).inflate(
                R.layout.tutorial_forecast_reminder, hook, false)
        hook.addView(tutorialView)

        // Set before super.load runs, so the base class finds it already assigned.
        skip = tutorialView.findViewById(com.solnelix.homemat.spain.R.id.skip) as TextView

        KViewExtensions.show(hook, true)

        beginTutorial()

        super.load(hook)
    }

    private fun beginTutorial() {
        KViewExtensions.log(this, "[beginTutorial]")

        val view1Text = tutorialView.findViewById(com.solnelix.homemat.spain.R.id.view1Text) as TextView
        // nextInt(2) yields 0 or 1, so each string is equally likely on every load.
        view1Text.setText(possibleText[Random().nextInt(possibleText.size)])

        val views1 = listOf(
                tutorialView.findViewById<View>(com.solnelix.homemat.spain.R.id.view1View),
                tutorialView.findViewById<View>(com.solnelix.homemat.spain.R.id.view1Text))

        toggleViews(views1, false)

        val handler = Handler()
        // The Handler uses the calling thread's looper, so the views reappear on that same thread.
        handler.postDelayed({
            toggleViews(views1, true)
        }, 400)

    }

    private fun toggleViews(listOfViews: List<View>, visible: Boolean) {
        for (view in listOfViews)
            KViewExtensions.gone(view, !visible)
    }


}
