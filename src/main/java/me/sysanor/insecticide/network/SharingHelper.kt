/*
 * Turns the user's share message into a shareable short URL. A share token is requested first; its
 * success publishes the message over PubNub to the token's channel, a successful publish builds a
 * share URL from the token's fields, and that URL is shortened. The result reaches callers through
 * one AsyncSubject that every step writes to. Any failing step ends the subject with an error, so
 * each instance serves a single share.
 */
package me.sysanor.insecticide.network

import android.support.v4.app.ShareCompat
import com.common.android.utils.ContextHelper
import com.common.android.utils.extensions.SnackbarExtensions
import com.pubnub.api.PubNub
import com.pubnub.api.callbacks.PNCallback
import com.pubnub.api.models.consumer.PNPublishResult
import com.pubnub.api.models.consumer.PNStatus
import com.pubnub.api.models.consumer.history.PNHistoryResult
import me.sysanor.insecticide.dispenser.commands.SpamTokenCmd
import me.sysanor.insecticide.misc.log
import me.sysanor.insecticide.misc.toReadableString
import me.sysanor.insecticide.services.PubNubBackgroundService
import me.sysanor.insecticide.services.pubnub.PubNubPam
import me.sysanor.insecticide.storage.LocalUser
import net.vallavan.urlshortener.UrlShortener
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import rx.subjects.AsyncSubject

class SharingHelper {

    val TAG: String = SharingHelper::class.java.simpleName

    /**
     * Can only be changed inside this class. While false, the snackbar and the history peek are
     * skipped, and the client is released right after publishing.
     */
    var debug = false
        private set

    /**
     * An AsyncSubject emits nothing until onCompleted, then only the last value, to current and
     * later subscribers alike. Errors pass through at once. Once it has terminated, another
     * getShareUrl call on this instance cannot emit again.
     */
    val subject = AsyncSubject.create<String>()

    /**
     * Returns at once. The URL arrives only after the token request, the publish and the
     * shortening all succeed. On a token or publish error a log line is written and the subject signals
     * an error.
     */
    fun getShareUrl(): Observable<String> {
        log("[startSharing]")

        val syncChannelId = LocalUser.syncChannelId()

        // The success listener casts the token result to SpamTokenCmd, so any other result type
        // throws here.
        PubNubPam.with(ContextHelper.getContext()).withSharePamToken()
                .setSyncChannel(syncChannelId)
                .setOnAuthTokenSuccessListener { onAuthSuccess(it as SpamTokenCmd) }
                .setOnAuthTokenErrorListener { it ->
            log("[startSharing] ${it?.message}")
            subject.onError(RuntimeException(it?.message))
        }.request()

        return subject
    }

    private fun onAuthSuccess(pamTokenCmd: SpamTokenCmd) {
        log("[startSharing] $pamTokenCmd")

        val shareMessage = LocalUser.shareMessage(pamTokenCmd.spam)

        log("[startSharing] pamTokenCmd=$pamTokenCmd shareMessage=${shareMessage.toJson()}")

        // A fresh client is built per share, configured with the token's spam value. Each branch
        // of the publish response ends by destroying it: at once on error or outside debug,
        // otherwise after the history callback.
        val pubNub = PubNub(PubNubBackgroundService.createPubNubConfiguration(ContextHelper.getContext(), pamTokenCmd.spam))

        // shouldStore(true) keeps the message in channel history, which is what peekHistory reads
        // back in debug mode.
        pubNub.publish()
                .message(shareMessage)
                .channel(pamTokenCmd.scn)
                .shouldStore(true)
                .usePOST(true)
                .async(object : PNCallback<PNPublishResult>() {
                    override fun onResponse(result: PNPublishResult?, status: PNStatus?) {
                        onPublishShareMessageResponse(pamTokenCmd, pubNub, result, status)
                    }
                })
    }

    private fun onPublishShareMessageResponse(pamTokenCmd: SpamTokenCmd, pubNub: PubNub, result: PNPublishResult?, status: PNStatus?) {
        log("[startSharing] onResponse result=${result?.timetoken} status=${status.toReadableString()} pamTokenCmd=$pamTokenCmd")

        // The !! throws if the callback delivers a null status.
        if (status!!.isError) {
            log("[startSharing] publish onResponse -> isError ${status?.errorData?.information ?: ""}")
            pubNub.destroy()
            subject.onError(RuntimeException(status.errorData?.information))

            if (debug)
                SnackbarExtensions.showDangerSnack(status?.category.toString())
        } else {
            if (debug)
                peekHistory(pubNub, pamTokenCmd)
            else {
                pubNub.unsubscribe()
                pubNub.destroy()
            }

            // Runs in both debug and normal mode, so in debug the history peek and the URL
            // shortening run at the same time.
            share(pamTokenCmd)
        }
    }

    private fun share(pamTokenCmd: SpamTokenCmd) {
        val shareUrl = LocalUser.getNewShareUrl(pamTokenCmd.spam, pamTokenCmd.scn)

        log("[startSharing] shortening: $shareUrl")

        // Shortening runs off the main thread, and the result is handled on the main thread.
        // Errors are printed and passed on to the subject.
        UrlShortener.shortenUrlByTinyUrl(shareUrl)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ onShortenedUrl(it); }, { it.printStackTrace(); subject.onError(it) })
    }

    /**
     * Debug only. Reads up to 100 stored messages, oldest first because of reverse(true). Errors
     * are only logged, and the client is released in every case.
     */
    private fun peekHistory(pubNub: PubNub, pamTokenCmd: SpamTokenCmd) {
        log("[peekHistory] $pamTokenCmd")

        pubNub.history()
                .channel(pamTokenCmd.scn)
                .includeTimetoken(true)
                .reverse(true)
                .count(100)
                .async(object : PNCallback<PNHistoryResult>() {
                    override fun onResponse(result: PNHistoryResult?, status: PNStatus) {

                        log("[history] onResponse result=${result.toReadableString()} status=${status.toReadableString()}")

                        if (status.isError) {
                            log("[history] onResponse isError ${status.errorData.information}")
                            status.errorData.throwable.printStackTrace()
                        }

                        pubNub.unsubscribe()
                        pubNub.destroy()
                    }
                })
    }

    fun onShortenedUrl(url: String) {
        // replace http with https
        val https = url.replace("http", "https")

        subject.onNext(https)
        subject.onCompleted()
    }

    companion object {
        /**
         * Opens a chooser for an HTML email addressed to the one recipient. This needs a current
         * activity from ContextHelper.
         */
        fun shareMail(recipient: String, subject: String, body: String) {
            ShareCompat.IntentBuilder.from(ContextHelper.getActivity())
                    .setType("text/html")
                    .setHtmlText(body)
                    .setEmailTo(arrayOf(recipient))
                    .setSubject(subject)
                    .startChooser();
        }
    }
}
