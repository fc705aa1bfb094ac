/*
 * Shows a shop message popup whose title, body, link and button text are filled in by setData and
 * copied into the views once in onViewCreated. Each onResume replays an entry animation that pops
 * the background, icon, texts and buttons in with elastic scaling, over durations drawn between
 * 1.0 and 1.5 seconds. The buy-now button reports the link, opens it in a web view tab and closes
 * the popup. The OK button only closes it.
 */
package me.sysanor.insecticide.ui.popups

import android.os.Bundle
import android.view.View

import com.common.android.utils.extensions.randomRange
import com.dalrono.android_animations_actions.actions.Actions.fadeIn
import com.dalrono.android_animations_actions.actions.Actions.fadeOut
import com.dalrono.android_animations_actions.actions.Actions.parallel
import com.dalrono.android_animations_actions.actions.Actions.play
import com.dalrono.android_animations_actions.actions.Actions.scaleTo
import com.dalrono.android_animations_actions.actions.Actions.sequence
import com.dalrono.android_animations_actions.actions.Interpolations
import com.solnelix.homemat.R

import kotlinx.android.synthetic.main.dialog_fragment_message_messaging_shop.*

import me.sysanor.insecticide.animation.AnimationHelper
import me.sysanor.insecticide.misc.log
import me.sysanor.insecticide.tracking.PubNubDispenserReporting
import me.sysanor.insecticide.ui.BaseDialogFragment
import me.sysanor.insecticide.ui.webview.WebViewFragment

/**
 * **Submit button does:** on tap, popup is closed and goes to the link defined in the URL tag.
 *
 * **Cancel button does:** on tap, popup is closed.
 */
class MessagingShopPopup : BaseDialogFragment() {

    /**
     * The four fields default to empty strings and are read only in onViewCreated, so setData must
     * run before the view is created to take effect.
     */
    var titleValue: String = ""
    var bodyValue: String = ""
    var url: String = ""
    var buttonText: String = ""

    override fun getLayout(): Int = R.layout.dialog_fragment_message_messaging_shop

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        this.log("[onViewCreated]")

        text.text = titleValue
        body.text = bodyValue
        buttonBuyNow.text = buttonText

        buttonOk.setOnClickListener {
            dismiss()
        }

        // Tracking, opening and dismissing run in that order on tap, and an empty url is still
        // passed on to both calls.
        buttonBuyNow.setOnClickListener {
            PubNubDispenserReporting.trackMessageShopLinkClicked(url)
            WebViewFragment.showWithUrlInTab(url)
            dismiss()
        }
    }

    /**
     * Null arguments become empty strings, so the popup shows blank text instead of failing;
     * buttonText is the one value that is not logged.
     */
    fun setData(titleValue: String?, bodyValue: String?, url: String?, buttonText: String?) {
        log("[setData]")
        log("[setData] titleValue: $titleValue")
        log("[setData] bodyValue: $bodyValue")
        log("[setData] url: $url")
        this.titleValue = titleValue ?: ""
        this.bodyValue = bodyValue ?: ""
        this.url = url ?: ""
        this.buttonText = buttonText ?: ""
    }

    fun onEnterAnimation() {
        val minDuration = 1.0f
        val maxDuration = 1.5f

        // The background is first faded out and set to 0.75 scale with zero duration, which gives
        // the start state that the following sequence grows from.
        play(parallel(fadeOut(), scaleTo(0.75f, 0.75f, 0f)), notification_background)
        // fade-in and scale share the same random duration
        val duration = randomRange(minDuration, maxDuration)
        play(sequence(parallel(fadeIn(duration, Interpolations.ExtremeBackEaseOut),
                scaleTo(1f, 1f, duration, Interpolations.ElasticEaseOut)),
                AnimationHelper.playWobble(notification_background)), notification_background)

        play(scaleTo(0.5f, 0.5f, 0f), notification_icon)
        // The icon, body, title and both buttons each take their own randomRange call, so they
        // settle at different moments; each starts from 0.5 scale, and only the background and the
        // icon end with a wobble.
        play(sequence(scaleTo(1f, 1f, randomRange(minDuration, maxDuration), Interpolations.ElasticEaseOut),
                AnimationHelper.playWobble(notification_icon)), notification_icon)

        play(scaleTo(0.5f, 0.5f, 0f), body)
        play(scaleTo(1f, 1f, randomRange(minDuration, maxDuration), Interpolations.ElasticEaseOut), body)

        play(scaleTo(0.5f, 0.5f, 0f), text)
        play(scaleTo(1f, 1f, randomRange(minDuration, maxDuration), Interpolations.ElasticEaseOut), text)

        play(scaleTo(0.5f, 0.5f, 0f), buttonOk)
        play(scaleTo(1f, 1f, randomRange(minDuration, maxDuration), Interpolations.ElasticEaseOut), buttonOk)

        play(scaleTo(0.5f, 0.5f, 0f), buttonBuyNow)
        play(scaleTo(1f, 1f, randomRange(minDuration, maxDuration), Interpolations.ElasticEaseOut), buttonBuyNow)
    }

    override fun onResume() {
        super.onResume()
        onEnterAnimation()
    }
}
