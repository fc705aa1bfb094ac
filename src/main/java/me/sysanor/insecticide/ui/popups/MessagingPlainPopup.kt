/*
 * Shows a plain message dialog with a title, body and OK button, and plays an entrance animation
 * each time it resumes. Callers pass the text through setData before the view is built.
 * onViewCreated copies the stored strings into the views and wires OK to dismiss. onResume then
 * runs onEnterAnimation, which snaps the background, icon, texts and button to a reduced start
 * state and grows them back over randomly drawn durations, so the pieces settle at different
 * moments.
 */
package me.sysanor.insecticide.ui.popups

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.common.android.utils.extensions.MathExtensions
import com.dalrono.android_animations_actions.actions.Actions
import com.dalrono.android_animations_actions.actions.Interpolations
import com.solnelix.homemat.R

import me.sysanor.insecticide.MainActivity
import me.sysanor.insecticide.animation.AnimationHelper
import me.sysanor.insecticide.misc.log
import me.sysanor.insecticide.ui.BaseDialogFragment

class MessagingPlainPopup : BaseDialogFragment() {
    val TAG: String = MainActivity::class.java.simpleName!!
    /**
     * Both fields stay empty until setData runs. Calling setData after the view exists does not
     * refresh the views, because the text is copied only in onViewCreated.
     */
    var titleValue: String = ""
    var bodyValue: String = ""

    override fun getLayout(): Int = R.layout.dialog_fragment_message_messaging_plain

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        log("[onViewCreated]")
        this.view!!.findViewById<TextView>(R.id.text).text = titleValue
        this.view!!.findViewById<TextView>(R.id.body).text = bodyValue
        this.view!!.findViewById<TextView>(R.id.buttonOk).setOnClickListener { dismiss() }
    }

    public fun setData(titleValue: String?, bodyValue: String?) {
        log("[setData]")
        log("[setData] titleValue: ${titleValue}")
        log("[setData] bodyValue: ${bodyValue}")
        // Null inputs become empty strings, so the TextViews never receive null.
        this.titleValue = titleValue ?: ""
        this.bodyValue = bodyValue ?: ""
    }

    fun onEnterAnimation() {
        // Each element draws its own duration between these bounds; a draw of 1.2 gives the
        // background a 1.2 fade and scale.
        val minDuration = 1.0f
        val maxDuration = 1.5f

        // Zero-duration steps set the background's start state: faded out at 75% size.
        Actions.play(
            Actions.parallel(
                Actions.fadeOut(),
                Actions.scaleTo(0.75f, 0.75f, 0f)
            ),
            view!!.findViewById<ImageView>(R.id.notification_background)
        )

        // fade-in and scale-up share one random duration
        val duration = MathExtensions.randomRange(minDuration, maxDuration)
        // The fade-in and grow run together, and the wobble follows once both finish.
        Actions.play(
            Actions.sequence(
                *arrayOf(
                    Actions.parallel(
                        Actions.fadeIn(duration, Interpolations.ExtremeBackEaseOut),
                        Actions.scaleTo(1.0f, 1.0f, duration, Interpolations.ElasticEaseOut)
                    ),
                    AnimationHelper.playWobble(view!!.findViewById<ImageView>(R.id.notification_background))
                )
            ),
            view!!.findViewById<ImageView>(R.id.notification_background)
        )

        // The icon starts at half size, grows back over its own random duration, then wobbles.
        Actions.play(Actions.scaleTo(0.5f, 0.5f, 0f), view!!.findViewById<ImageView>(R.id.notification_icon))
        Actions.play(
            Actions.sequence(
                *arrayOf(
                    Actions.scaleTo(1.0f, 1.0f, MathExtensions.randomRange(minDuration, maxDuration), Interpolations.ElasticEaseOut),
                    AnimationHelper.playWobble(view!!.findViewById<ImageView>(R.id.notification_icon))
                )
            ),
            view!!.findViewById<ImageView>(R.id.notification_icon)
        )

        // The body, title and button each start at half size and grow back over independent
        // durations, without a wobble.
        Actions.play(Actions.scaleTo(0.5f, 0.5f, 0f), view!!.findViewById<TextView>(R.id.body))
        Actions.play(Actions.scaleTo(1f, 1f, MathExtensions.randomRange(minDuration, maxDuration), Interpolations.ElasticEaseOut), view!!.findViewById<TextView>(R.id.body))

        Actions.play(Actions.scaleTo(0.5f, 0.5f, 0f), view!!.findViewById<TextView>(R.id.text))
        Actions.play(Actions.scaleTo(1f, 1f, MathExtensions.randomRange(minDuration, maxDuration), Interpolations.ElasticEaseOut), view!!.findViewById<TextView>(R.id.text))

        Actions.play(Actions.scaleTo(0.5f, 0.5f, 0f), view!!.findViewById<TextView>(R.id.buttonOk))
        Actions.play(Actions.scaleTo(1f, 1f, MathExtensions.randomRange(minDuration, maxDuration), Interpolations.ElasticEaseOut), view!!.findViewById<TextView>(R.id.buttonOk))
    }

    /**
     * Runs on every resume, so coming back to the screen replays the entrance.
     */
    override fun onResume() {
        super.onResume()
        onEnterAnimation()
    }
}
