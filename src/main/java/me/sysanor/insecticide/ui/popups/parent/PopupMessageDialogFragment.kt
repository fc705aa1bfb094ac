/*
 * Base popup dialog: it binds its views by id once the view exists, plays a randomized pop-in
 * animation each time it resumes, and sends button taps to optional callbacks. Callers chain the
 * setters before showing the dialog. The description and listeners set this way are read later, on
 * resume and on click. When a button has no callback, tapping it dismisses the dialog. The card
 * view must be in the layout, because the entrance animation requires it.
 */
package me.sysanor.insecticide.ui.popups.parent

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import butterknife.OnClick
import butterknife.Optional

import com.airbnb.lottie.R
import com.common.android.utils.extensions.MathExtensions
import com.dalrono.android_animations_actions.actions.Actions
import com.dalrono.android_animations_actions.actions.Interpolations

import me.sysanor.insecticide.animation.AnimationHelper
import me.sysanor.insecticide.ui.BaseDialogFragment
import me.sysanor.insecticide.ui.ViewHelper

import net.vallavan.android.deviceinfo.library.misc.Callback

abstract class PopupMessageDialogFragment : BaseDialogFragment() {

    /**
     * These are filled by setupViews and stay null when the layout lacks the id. The animation
     * skips null views, except the card, which it requires.
     */
    var card: View? = null
    var icon: ImageView? = null
    var description: View? = null
    var submit: View? = null
    var cancel: View? = null
    var iconBackground: ImageView? = null

    /**
     * The text is kept here because setDescription can run before any view exists. It is written
     * into the view only at resume time.
     */
    private var descriptionText: String? = null

    override fun onResume() {
        super.onResume()

        // If the text is unset, or the view is not a TextView, the layout's own text stays.
        if (descriptionText != null && description is TextView) {
            (description as TextView).text = descriptionText
        }

        // This runs on every resume, so coming back to the dialog replays the whole entrance.
        onEnterAnimation()
    }

    /**
     * A null listener means the matching button falls back to dismiss().
     */
    internal var onAction2PressedListener: Callback<PopupMessageDialogFragment>? = null
    internal var onAction3PressedListener: Callback<PopupMessageDialogFragment>? = null
    internal var onActionPressedListener: Callback<PopupMessageDialogFragment>? = null
    internal var onSubmitPressedListener: Callback<PopupMessageDialogFragment>? = null
    internal var onCancelPressedListener: Callback<PopupMessageDialogFragment>? = null

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The view is asserted non-null, so a null view throws before any lookup.
        setupViews(view!!)
    }

    private fun setupViews(rootView: View) {

        // If this id is missing, card stays null, and onEnterAnimation later throws at card!!.
        card = rootView.findViewById(R.id.notification_background)

        iconBackground = rootView.findViewById<ImageView>(com.solnelix.homemat.R.id.notification_icon_background)

        // The safe cast leaves icon null when the view is not an ImageView, so its animation is
        // skipped instead of crashing.
        icon = rootView.findViewById<View>(com.solnelix.homemat.spain.R.id.notification_icon) as? ImageView

        description = rootView.findViewById(R.id.text)

        submit = rootView.findViewById(com.solnelix.homemat.spain.R.id.submit)

        cancel = rootView.findViewById(com.solnelix.homemat.spain.R.id.cancel)
    }

    protected fun onEnterAnimation() {

        val minDuration: Float = 1f
        val maxDurtaion: Float = 1.5f

        // This zero-duration step first sets the card transparent at 75% scale, so the fade and
        // scale below always start from that state.
        Actions.play(Actions.parallel(Actions.fadeOut(), Actions.scaleTo(.75f, .75f, 0f)), card!!)
        // fade-in and scale share one random duration
        val duration = MathExtensions.randomRange(minDuration, maxDurtaion)
        Actions.play(Actions.sequence(Actions.parallel(Actions.fadeIn(duration, Interpolations.ExtremeBackEaseOut), Actions.scaleTo(1f, 1f, duration, Interpolations.ElasticEaseOut)), AnimationHelper.playWobble(card)), card!!)

        // Each view draws its own duration between 1 and 1.5. For example, the icon may take 1.1
        // while submit takes 1.4, so the parts settle at different times.
        iconBackground?.let {
            Actions.play(Actions.scaleTo(0.5f, 0.5f, 0f), it)
            Actions.play(Actions.sequence(Actions.scaleTo(1f, 1f, MathExtensions.randomRange(minDuration, maxDurtaion), Interpolations.ElasticEaseOut), AnimationHelper.playWobble(it)), it)
        }

        icon?.let {
            Actions.play(Actions.scaleTo(0.5f, 0.5f, 0f), it)
            Actions.play(Actions.sequence(Actions.scaleTo(1f, 1f, MathExtensions.randomRange(minDuration, maxDurtaion), Interpolations.ElasticEaseOut), AnimationHelper.playWobble(it)), it)
        }

        // Description, submit and cancel get the scale-up only, with no wobble.
        description?.let {
            Actions.play(Actions.scaleTo(0.5f, 0.5f, 0f), it)
            Actions.play(Actions.scaleTo(1f, 1f, MathExtensions.randomRange(minDuration, maxDurtaion), Interpolations.ElasticEaseOut), it)
        }

        submit?.let {
            Actions.play(Actions.scaleTo(0.5f, 0.5f, 0f), it)
            Actions.play(Actions.scaleTo(1f, 1f, MathExtensions.randomRange(minDuration, maxDurtaion), Interpolations.ElasticEaseOut), it)
        }

        cancel?.let {
            Actions.play(Actions.scaleTo(0.5f, 0.5f, 0f), it)
            Actions.play(Actions.scaleTo(1f, 1f, MathExtensions.randomRange(minDuration, maxDurtaion), Interpolations.ElasticEaseOut), it)
        }

    }

    /**
     * A background tap always vibrates and dismisses, and ignores every listener.
     */
    @OnClick(com.solnelix.homemat.spain.R.id.transparent_background)
    fun onBackgroundPressed() {
        ViewHelper.vibrateOnPressed()
        dismiss()
    }

    @Optional
    @OnClick(com.solnelix.homemat.spain.R.id.submit)
    fun onSubmitPressed() {
        // When a callback is set, it gets the fragment and dismiss() is not called, so the popup
        // stays open unless the callback closes it.
        onSubmitPressedListener?.let {
            it.onComplete(this)
        } ?: run {
            dismiss()
        }
    }

    @Optional
    @OnClick(com.solnelix.homemat.spain.R.id.cancel)
    fun onCancel() {
        onCancelPressedListener?.let {
            it.onComplete(this)
        } ?: run {
            dismiss()
        }
    }

    @Optional
    @OnClick(com.solnelix.homemat.spain.R.id.action)
    fun onAction() {
        onActionPressedListener?.let {
            it.onComplete(this)
        } ?: run {
            dismiss()
        }
    }

    @Optional
    @OnClick(com.solnelix.homemat.spain.R.id.action2)
    fun onAction2() {
        onAction2PressedListener?.let {
            it.onComplete(this)
        } ?: run {
            dismiss()
        }
    }

    @Optional
    @OnClick(com.solnelix.homemat.spain.R.id.action3)
    fun onAction3() {
        onAction3PressedListener?.let {
            it.onComplete(this)
        } ?: run {
            dismiss()
        }
    }

    /**
     * Each setter returns this so calls can be chained. Passing null restores the default dismiss.
     */
    fun setOnActionPressedListener(onActionPressedListener: Callback<PopupMessageDialogFragment>?): PopupMessageDialogFragment {
        this.onActionPressedListener = onActionPressedListener
        return this
    }

    fun setOnAction2PressedListener(onAction2PressedListener: Callback<PopupMessageDialogFragment>?): PopupMessageDialogFragment {
        this.onAction2PressedListener = onAction2PressedListener
        return this
    }

    fun setOnAction3PressedListener(onAction3PressedListener: Callback<PopupMessageDialogFragment>?): PopupMessageDialogFragment {
        this.onAction3PressedListener = onAction3PressedListener
        return this
    }

    fun setOnSubmitPressedListener(onSubmitPressedListener: Callback<PopupMessageDialogFragment>?): PopupMessageDialogFragment {
        this.onSubmitPressedListener = onSubmitPressedListener
        return this
    }

    fun setOnCancelPressedListener(onCancelPressedListener: Callback<PopupMessageDialogFragment>?): PopupMessageDialogFragment {
        this.onCancelPressedListener = onCancelPressedListener
        return this
    }

    /**
     * The text is only stored here and is applied at the next onResume.
     */
    fun setDescription(descriptionText: String): PopupMessageDialogFragment {
        this.descriptionText = descriptionText
        return this
    }
}
