/*
 * Shows the smart assistant step of the one-step setup with two exits: continue to the next page,
 * or skip to finish setup. Countries flagged with hasVideoForSmartAssistant also get a
 * YouTube-sourced video. onViewCreated starts the SetupWizard connection timer, wires the buttons
 * and schedules the video load. The RxJava request feeds onYoutubeVideo, which hands the best
 * stream to onPrepare.
 */
package me.sysanor.insecticide.ui.setup

import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.devbrackets.android.exomedia.ui.widget.EMVideoView

import com.solnelix.homemat.R

import me.sysanor.insecticide.AppCountry
import me.sysanor.insecticide.countryConfiguration.CountryConfiguration
import me.sysanor.insecticide.misc.addTo
import me.sysanor.insecticide.misc.gone
import me.sysanor.insecticide.misc.log
import me.sysanor.insecticide.models.youtube.YoutubeResponse
import me.sysanor.insecticide.network.RequestProvider
import me.sysanor.insecticide.network.YoutubeHelper
import me.sysanor.insecticide.ui.v2.setup.SetupWizard
import me.sysanor.insecticide.ui.v2.setup.oneStepSetup.OneStepSetupParentFragment

import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import rx.subscriptions.CompositeSubscription

class DispenserSuggestQuizSetupFragment(override val layout: Int) : OneStepSetupParentFragment() {

    /**
     * This is replaced on every load attempt, so only the latest request can deliver a result. It
     * is set to null once the view is destroyed.
     */
    private var subscriptions: CompositeSubscription? = null

    constructor() : this(R.layout.fragment_suggest_quiz_setup)

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        SetupWizard.startConnectionTimer()
        enableButtons()
        handleYoutubeVideo()
    }

    private fun disableButton() {
        // Clearing both listeners after the first tap stops a second tap from firing gotoNextPage
        // or finishSetup again. Only enableButtons restores them.
        view!!.findViewById<Button>(R.id.continueButton).setOnClickListener(null)
        view!!.findViewById<TextView>(R.id.skip).setOnClickListener(null)
    }

    private fun enableButtons() {
        view!!.findViewById<Button>(R.id.continueButton).setOnClickListener {
            disableButton()
            view!!.findViewById<EMVideoView>(R.id.smartAssistantVideoView).pause()
            oneStepSetupListener?.gotoNextPage()
        }
        view!!.findViewById<TextView>(R.id.skip).setOnClickListener {
            disableButton()
            view!!.findViewById<EMVideoView>(R.id.smartAssistantVideoView).pause()
            oneStepSetupListener?.finishSetup()
        }
    }

    override fun onPageLanded() {
        super.onPageLanded()
        // The buttons are wired again because an earlier visit may have cleared them through
        // disableButton.
        enableButtons()
    }



    private fun handleYoutubeVideo() {
        log("[handleYoutubeVideo]")
        // The image and the video are exclusive. When the country has a video, the image is
        // hidden, and the video view stays hidden until onPrepare calls gone(false).
        view!!.findViewById<ImageView>(R.id.smartAssistantImage).gone(AppCountry.appCountry.hasVideoForSmartAssistant)
        view!!.findViewById<EMVideoView>(R.id.smartAssistantVideoView).gone(true)

        if (AppCountry.appCountry.hasVideoForSmartAssistant) {
            Handler().postDelayed({
                loadYoutubeVideo()
            }, 1000)
        }
    }

    fun loadYoutubeVideo() {
        log("[loadYoutubeVideo]")
        // Delayed calls from handleYoutubeVideo or the error retry can run after the view is
        // destroyed. Returning here ends the retry chain.
        if (view == null) return

        // Unsubscribing the previous group first drops any request still in flight from an earlier
        // attempt.
        subscriptions?.unsubscribe()
        subscriptions = CompositeSubscription()

        RequestProvider
                .getYoutubeVideo(YoutubeHelper.getUrl(CountryConfiguration.Field.SMART_ASSISTANT_YOUTUBE_URL))
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ response ->
                    onYoutubeVideo(response)
                }, { error ->
                    // retry after a short delay
                    Handler().postDelayed({
                        // Retries have no limit: every failure schedules another attempt 500 ms
                        // later, until one succeeds or the view is gone.
                        loadYoutubeVideo()
                    }, 500)
                    error.printStackTrace()
                })
                .addTo(subscriptions!!)
    }

    fun onYoutubeVideo(response: YoutubeResponse) {
        log("[onYoutubeVideo] $response")
        response.iurlmaxres?.let {
            Glide.with(context)
                    .load(it)
                    .into(view!!.findViewById<EMVideoView>(R.id.smartAssistantVideoView).previewImageView)
        }

        // If getBestAvailableQuality returns null, onPrepare is never called and the video view
        // stays hidden.
        response.getBestAvailableQuality()?.let { bestAvailableQuality ->
            onPrepare(Uri.parse(bestAvailableQuality.url))
        }
    }

    /**
     * autoStart defaults to false and the only caller omits it. So once the video is prepared, it
     * is paused and waits for the user to start it from the shown controls.
     */
    private fun onPrepare(uri: Uri, autoStart: Boolean = false) {
        log("[prepareVideoAndStart] uri=$uri")
        view!!.findViewById<EMVideoView>(R.id.smartAssistantVideoView).gone(false)

        view!!.findViewById<EMVideoView>(R.id.smartAssistantVideoView).setOnPreparedListener {
            if (autoStart) {
                view!!.findViewById<EMVideoView>(R.id.smartAssistantVideoView).start()
            } else {
                view!!.findViewById<EMVideoView>(R.id.smartAssistantVideoView).pause()
            }
        }

        view!!.findViewById<EMVideoView>(R.id.smartAssistantVideoView)
                .setOnCompletionListener { view!!.findViewById<EMVideoView>(R.id.smartAssistantVideoView).restart() }

        view!!.findViewById<EMVideoView>(R.id.smartAssistantVideoView).showControls()
        view!!.findViewById<EMVideoView>(R.id.smartAssistantVideoView).setVideoURI(uri)
    }

    override fun onDestroyView() {
        // Unsubscribing stops any pending request from delivering into the destroyed view. The
        // null check in loadYoutubeVideo stops queued retries.
        subscriptions?.unsubscribe()
        subscriptions = null
        super.onDestroyView()
    }

    override fun onPageLeft() {
        log("[onPageLeft]")
        // Leaving the page only pauses the video, and onPageLanded does not resume it.
        view!!.findViewById<EMVideoView>(R.id.smartAssistantVideoView).pause()
    }

}
