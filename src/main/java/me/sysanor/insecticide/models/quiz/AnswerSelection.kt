package me.sysanor.insecticide.models.quiz

import android.widget.TextView

/**
 * Shows the answer button as chosen or not, as the quiz's answer rows do.
 */
fun select(selected: Boolean, button: TextView) = SetupWizardQuestionExtentions.select(selected, button)
