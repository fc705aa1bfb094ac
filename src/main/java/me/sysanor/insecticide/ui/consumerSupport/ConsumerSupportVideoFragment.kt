/*
 * Shows a single YouTube video whose id comes from the fragment arguments under VIDEO_ID.
 * onViewCreated creates the subscription holder, reads the id and starts the request. The response
 * reaches onVideo on the main thread, which fills in the title and preview image and then hands
 * the chosen stream URI to the EMVideoView. onPause pauses the player and cancels any pending
 * request through the shared subscriptions.
 */
package me.sysanor.insecticide.ui.consumerSupport

import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.TextView

import com.bumptech.glide.Glide
import com.devbrackets.android.exomedia.ui.widget.EMVideoView
import com.solnelix.homemat.R

import me.sysanor.insecticide.misc.addTo
import me.sysanor.insecticide.misc.log
import me.sysanor.insecticide.models.youtube.YoutubeResponse
import me.sysanor.insecticide.network.RequestProvider
import me.sysanor.insecticide.ui.BaseFragment

import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import rx.subscriptions.CompositeSubscription

class ConsumerSupportVideoFragment(override val layout: Int = R.layout.fragment_v2_consumer_support_video,
                                   override val container: Int = R.id.fragment_container_tabs) : BaseFragment() {

    /**
     * Set in onViewCreated before loadYoutubeVideo reads it; as a lateinit, reading it earlier
     * throws.
     */
    private lateinit var youtubeId: String

    /**
     * Must be created before loadYoutubeVideo runs, because the request is added to it with !!;
     * unsubscribing it in onPause drops a pending response, so onVideo is not called.
     */
    var subscriptions: CompositeSubscription? = null

    override fun colorizeStatusBar() {}

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        subscriptions = CompositeSubscription()

        // If the arguments or the key are absent, the id falls back to an empty string, which is
        // still passed to the request.
        youtubeId = arguments?.getString(VIDEO_ID) ?: ""

        loadYoutubeVideo()

        log("[onViewCreated] youtubeId: $youtubeId")
    }

    private fun loadYoutubeVideo() {
        log("[loadYoutubeVideo] youtubeId=$youtubeId")

        // The request runs on a new thread and is observed on the main thread because onVideo
        // touches views; errors are only printed, so the screen stays as it was.
        RequestProvider.getYoutubeVideo(youtubeId)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    onVideo(it)
                }, {
                    it.printStackTrace()
                }).addTo(subscriptions!!)
    }

    fun onVideo(result: YoutubeResponse) {
        log("[onYoutubeUri] $result")

        (view!!.findViewById(R.id.videoTitle) as TextView).text = result.title ?: ""

        // The preview image is loaded only when a max-resolution thumbnail URL is present.
        result.iurlmaxres?.let {
            Glide.with(context)
                    .load(it)
                    .into((view!!.findViewById(R.id.video) as EMVideoView).previewImageView)
        }

        // The stream is whichever entry getBestAvailableQuality returns, and its url is parsed
        // into the URI for the player.
        val uri = Uri.parse(result.getBestAvailableQuality()?.url)
        prepareVideoAndStart(uri, view!!.findViewById(R.id.video) as EMVideoView)
    }


    companion object {
        val VIDEO_ID = "VIDEO_ID"
    }

    private fun prepareVideoAndStart(uri: Uri, videoView: EMVideoView, autoStart: Boolean = false) {
        log("[prepareVideoAndStart] uri=$uri")

        with(videoView) {
            // The only call leaves autoStart false, so a prepared video is paused and waits for
            // the user to press play in the controls shown below.
            setOnPreparedListener {
                if (autoStart)
                    start()
                else
                    pause()
            }
            // Loop the video when it ends
            setOnCompletionListener { restart() }

            showControls()

            setVideoURI(uri)
        }
    }

    /**
     * Stops playback when the fragment pauses and cancels the video request if it is still
     * running.
     */
    override fun onPause() {
        super.onPause()

        (view!!.findViewById(R.id.video) as EMVideoView).pause()

        subscriptions?.unsubscribe()

    }

}
