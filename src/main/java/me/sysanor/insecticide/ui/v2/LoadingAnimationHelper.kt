/*
 * Drives a three dot loading indicator. Each call cancels the loops left by the previous call.
 * When playing, it resets the dots to full scale and starts an endless shrink and grow loop on
 * each dot, staggered in time. Every new loop is also added to the optional animators list given
 * by the owner.
 */
package me.sysanor.insecticide.ui.v2

import android.animation.Animator
import android.view.View

import com.dalrono.android_animations_actions.actions.Actions
import com.dalrono.android_animations_actions.actions.Interpolations

class LoadingAnimationHelper(val animators: MutableList<Animator>?, val dot1: View, val dot2: View, val dot3: View) {

    var sequence: Animator? = null
    var sequence1: Animator? = null
    var sequence2: Animator? = null

    fun playLoadingAnimation(isPlaying: Boolean) {
        // Each half of a pulse, shrink or grow, takes this duration, so one full pulse takes 0.78.
        val duration = 0.39f

        // Cancelling first stops repeated calls from stacking several loops on the same dot; a
        // call with false only does this.
        sequence?.cancel()
        sequence1?.cancel()
        sequence2?.cancel()

        if (isPlaying) {
            // Dots stopped mid shrink are reset to full scale so every loop starts from the same
            // size.
            Actions.play(Actions.scaleTo(1f, 1f), dot1)
            Actions.play(Actions.scaleTo(1f, 1f), dot2)
            Actions.play(Actions.scaleTo(1f, 1f), dot3)

            // Each dot pulses forever, the second and third start a third of the duration later
            sequence = Actions.sequence(Actions.forever(Actions.sequence(
                    Actions.scaleTo(0f, 0f, duration, Interpolations.CircularEaseIn),
                    Actions.scaleTo(1f, 1f,duration, Interpolations.CircularEaseOut))))

            // Entries are only appended here and never removed, so each playing call adds three
            // more animators.
            animators?.add(sequence!!)
            Actions.play(sequence!!, dot1)

            // The delay is 1 × 0.39 / 3 = 0.13, and the third dot's delay is 0.26, which spreads
            // the three pulses evenly across one half cycle.
            sequence1 = Actions.sequence(Actions.delay(1  * duration / 3), Actions.forever(Actions.sequence(
                    Actions.scaleTo(0f, 0f, duration, Interpolations.CircularEaseIn),
                    Actions.scaleTo(1f, 1f,duration, Interpolations.CircularEaseOut))))

            animators?.add(sequence1!!)
            Actions.play(sequence1!!, dot2)

            sequence2 = Actions.sequence(Actions.delay(2  * duration / 3), Actions.forever(Actions.sequence(
                    Actions.scaleTo(0f, 0f, duration, Interpolations.CircularEaseIn),
                    Actions.scaleTo(1f, 1f,duration, Interpolations.CircularEaseOut))))

            animators?.add(sequence2!!)
            Actions.play(sequence2!!, dot3)
        }
    }
}
