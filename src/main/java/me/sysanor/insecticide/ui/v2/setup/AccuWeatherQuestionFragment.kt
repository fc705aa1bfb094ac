/*
 * Shows a yes/not-now question and reports the choice through a nullable callback. A tap marks the
 * tapped button selected, clears the other, runs the press animation and passes the answer to the
 * listener from the animation's Runnable: true for yes, false for not now.
 */
package me.sysanor.insecticide.ui.v2.setup

import android.os.Bundle
import android.view.View

import com.solnelix.homemat.R

import kotlinx.android.synthetic.main.fragment_accu_weather_question_toberemoved.*

import me.sysanor.insecticide.animation.AnimationHelper
import me.sysanor.insecticide.misc.asString
import me.sysanor.insecticide.misc.gone
import me.sysanor.insecticide.models.quiz.select
import me.sysanor.insecticide.ui.BaseFragment
import me.sysanor.insecticide.ui.setup.SetupWizardQuizFragment

class AccuWeatherQuestionFragment (override val layout: Int = R.layout.fragment_accu_weather_question_toberemoved)
    : BaseFragment() {

    var listener: ((Boolean) -> Unit)? = null
    var isSetupMode: Boolean = false

    // layout inflation
    //=================================================================================================================

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Missing arguments or a missing flag both give false.
        isSetupMode = arguments?.getBoolean(SetupWizardQuizFragment.FIRST_START, false) ?: false

        continue_label.gone()

        yes.text = asString(R.string.button_yes).toUpperCase()
        notNow.text = asString(R.string.screen011_05_option_2).toUpperCase()

        // Both buttons start unselected, so neither answer looks preselected.
        select(false, yes)
        select(false, notNow)

        yes.setOnClickListener {
            select(true, yes)
            select(false, notNow)
            // The safe call means a tap with no listener set only animates.
            AnimationHelper.animateQuizButtonButtonPress(yes, Runnable { listener?.invoke(true) })
        }

        notNow.setOnClickListener {
            select(false, yes)
            select(true, notNow)
            AnimationHelper.animateQuizButtonButtonPress(notNow, Runnable { listener?.invoke(false) })

        }
    }

    /**
     * Replaces any earlier listener; only the latest one receives answers.
     */
    fun setAnswerListener(callback: (selected: Boolean) -> Unit) {
        listener = callback
    }

}
