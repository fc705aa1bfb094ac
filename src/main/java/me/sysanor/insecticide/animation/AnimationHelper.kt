/*
 * Builds animation trees from Actions combinators and starts each one on the given view with
 * Actions.play. Each call makes a fresh tree and no state is shared between calls. Most methods
 * return the tree they started, while animateQuizButtonButtonPress returns nothing and playWobble
 * returns null for a null view.
 */
package me.sysanor.insecticide.animation

import android.animation.Animator
import android.view.View

import com.common.android.utils.extensions.MathExtensions
import com.common.android.utils.extensions.ViewExtensions
import com.dalrono.android_animations_actions.actions.Actions
import com.dalrono.android_animations_actions.actions.Interpolations

import me.sysanor.insecticide.ui.ViewHelper

object AnimationHelper
{
	/**
		#################
	 	#	Animations	#
		#################
	*/

	fun selectRadioButton(radioIcon: View, isSelected: Boolean): Animator
	{
		// The scale has duration 0, so the icon snaps to size 1 when selected and to size 0
		// otherwise, while the fade is given no explicit duration.
		val scaleFade		= Actions.parallel(if(isSelected) Actions.fadeIn() else Actions.fadeOut(), Actions.scaleTo(if(isSelected) 1f else 0f, if(isSelected) 1f else 0f, 0f))

		Actions.play(scaleFade, radioIcon)

		return scaleFade
	}

	fun selectRadioButtonAnimated(radioIcon: View, isSelected: Boolean): Animator
	{
		val duration = 0.25f
		// Same as selectRadioButton, but the fade and the scale both run over 0.25.
		val scaleFade		= Actions.parallel(if(isSelected) Actions.fadeIn(duration) else Actions.fadeOut(duration), Actions.scaleTo(if(isSelected) 1f else 0f, if(isSelected) 1f else 0f, duration))

		Actions.play(scaleFade, radioIcon)

		return scaleFade
	}

	fun animateScalingAlphaButtonPress(view: View, callback: Runnable?): Animator
	{
		val inDuration				= 0.25f
		val outDuration				= 1.0f
		// The callback runs at the very start, alongside growing to 1.25 and alpha 1 over 0.25.
		// The sequence then settles to scale 1 and alpha 0.5 over 1.0.
		val depressAndScaleIn		= Actions.parallel(Actions.run{callback?.run()}, Actions.alpha(1.0f, inDuration), Actions.scaleTo(1.25f, 1.25f, inDuration, Interpolations.BackEaseIn))
		val depressAndScaleOut		= Actions.parallel(Actions.alpha(0.5f, outDuration), Actions.scaleTo(1f, 1f, outDuration, Interpolations.BackEaseOut))
		val sequence				= Actions.sequence(depressAndScaleIn, depressAndScaleOut)

		Actions.play(sequence, view)

		return sequence
	}

	fun playSprayAnimation(loop: Boolean, spray: View): Animator
	{
		ViewExtensions.showViews(spray)

		val duration			= 0.5f
		val scaleTo				= 1.0f
		// Zero durations make this an instant reset to visible at half scale. In parallel,
		// sprayHide fades out while growing to 1.0 over 0.5, and with loop set every pass restarts
		// from that reset.
		val showSpray			= Actions.parallel(Actions.fadeIn(0f), Actions.scaleTo(0.5f, 0.5f, 0.0f))
		val sprayHide			= Actions.parallel(Actions.fadeOut(duration, Interpolations.CircularEaseIn), Actions.scaleTo(scaleTo, scaleTo, duration, Interpolations.CubicEaseOut))
		var sprayLoop			= Actions.parallel(showSpray, sprayHide)
		sprayLoop				= if(loop) Actions.forever(sprayLoop) else sprayLoop

		Actions.play(sprayLoop, spray)

		return sprayLoop
	}

	fun animateScalingButtonPress(view: View, callback: Runnable?): Animator
	{
		val inDuration			= 0.25f
		val outDuration			= 0.15f
		val easeIn				= Actions.scaleTo(0.85f, 0.85f, inDuration, Interpolations.BackEaseIn)
		// This runs in parallel with easeIn. After 0.15 the callback fires and the scale back to 1
		// starts, while the 0.25 shrink to 0.85 is still underway.
		val easeOut				= Actions.sequence(Actions.delay(outDuration), Actions.run{callback?.run()}, Actions.scaleTo(1.0f, 1.0f, outDuration, Interpolations.BackEaseOut))
		val scalePop			= Actions.parallel(easeIn, easeOut)

		Actions.play(scalePop, view)

		return scalePop
	}

	fun animateQuizButtonButtonPress(view: View, callback: Runnable?)
	{
		ViewHelper.vibrateOnPressed()

		val inDuration					= 0.25f
		val outDuration					= 0.1f
		// This is played separately from the scale sequence below, so the callback fires 0.1 after
		// the press, before the 0.25 shrink and the 0.1 regrow have finished.
		val performCallbackDelayed		= Actions.sequence(Actions.delay(outDuration), Actions.run{callback?.run()})
		Actions.play(performCallbackDelayed, view)

		val scaleDown					= Actions.scaleTo(0.85f, 0.85f, inDuration, Interpolations.BackEaseIn)
		val scaleUp						= Actions.scaleTo(1f   , 1f   , outDuration, Interpolations.BackEaseOut)
		val sequence					= Actions.sequence(scaleDown, scaleUp)
		Actions.play(sequence, view)
	}

	fun enableSchedule(isEnabled: Boolean, duration: Float, view: View): Animator
	{
		val scaleDown			= Actions.alpha(if(isEnabled) 1.0f else 0.4f, duration, if(isEnabled) Interpolations.BackEaseOut else Interpolations.BackEaseIn)
		Actions.play(scaleDown, view)

		return scaleDown
	}

	// @JvmOverloads adds a one-argument overload for Java callers that uses influence 0.01.
	@JvmOverloads
	fun playWobble(view: View?, influence: Float = 0.01f): Animator?
	{
		if(view == null)
			return null

		// Each half stretches one axis and squashes the other, so influence 0.01 gives 1.01×0.99
		// and then 0.99×1.01. The durations between 1 and 1.3 are picked once, when the tree is
		// built.
		val rotationAnimation		= Actions.forever(Actions.sequence(
				Actions.scaleTo(1f+influence, 1f-influence, MathExtensions.randomRange(1f, 1.3f), Interpolations.SineEaseInOut),
				Actions.scaleTo(1f-influence, 1f+influence, MathExtensions.randomRange(1f, 1.3f), Interpolations.SineEaseInOut)
		))

		Actions.play(rotationAnimation, view)

		return rotationAnimation
	}
}
