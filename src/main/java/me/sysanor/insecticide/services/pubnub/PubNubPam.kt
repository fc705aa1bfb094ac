/*
 * Requests an auth or sharing token over PubNub by publishing a command and waiting for the reply
 * on a response channel. A caller gets an instance from with(), picks one of the with* methods to
 * build the command, may override its fields with the setters, sets listeners, then calls
 * request(). request() registers a subscribe callback and subscribes to the command's respondTo
 * channel. Only when that subscription reports a connected status is the command published to its
 * requestFrom channel. A reply marks the exchange answered, ends the client unless retain is set,
 * and reports success or error; the answered flag stops the publish callback from reporting errors
 * after that.
 */
package me.sysanor.insecticide.services.pubnub

import android.content.Context

import com.common.android.utils.ContextHelper
import com.common.android.utils.extensions.fixEncoding
import com.common.android.utils.misc.GsonProvider
import com.solnelix.homemat.R
import com.pubnub.api.PNConfiguration
import com.pubnub.api.PubNub
import com.pubnub.api.callbacks.PNCallback
import com.pubnub.api.callbacks.SubscribeCallback
import com.pubnub.api.enums.PNLogVerbosity
import com.pubnub.api.enums.PNReconnectionPolicy
import com.pubnub.api.enums.PNStatusCategory
import com.pubnub.api.models.consumer.PNPublishResult
import com.pubnub.api.models.consumer.PNStatus
import com.pubnub.api.models.consumer.pubsub.PNMessageResult
import com.pubnub.api.models.consumer.pubsub.PNPresenceEventResult

import java.util.UUID

import me.sysanor.insecticide.dispenser.commands.PamTokenCmd
import me.sysanor.insecticide.dispenser.commands.SpamTokenCmd
import me.sysanor.insecticide.dispenser.commands.TokenCmd
import me.sysanor.insecticide.misc.Extensions
import me.sysanor.insecticide.misc.log
import me.sysanor.insecticide.misc.toReadableString
import me.sysanor.insecticide.storage.LocalUser

import net.vallavan.android.deviceinfo.library.misc.Callback

class PubNubPam private constructor(context: Context) {

    companion object {
        /**
         * A null context falls back to ContextHelper.getContext(), and the !! throws if that is
         * null too. Each call builds a new PubNub client.
         */
        fun with(context: Context?) = PubNubPam(context ?: ContextHelper.getContext()!!)

        /**
         * Keys come from LocalUser on every call. The client uuid is the stored client uuid with
         * ".app" appended. Full body logging is enabled only in debug builds.
         */
        fun config(context: Context): PNConfiguration {
            // PubNub Pam Subscribe and Publish Key
            val subscribeKey = LocalUser.pubnubDeviceSubscribeKey()
            val publishKey = LocalUser.pubnubDevicePublishKey()

            log("[config] subscribeKey: $subscribeKey")
            log("[config] publishKey: $publishKey")

            return PNConfiguration()
                    .setReconnectionPolicy(PNReconnectionPolicy.LINEAR)
                    .setLogVerbosity(if (Extensions.isDebug()) PNLogVerbosity.BODY else PNLogVerbosity.NONE)
                    .setSecure(context.resources.getBoolean(R.bool.pubnub_secure))
                    .setOrigin(context.getString(R.string.pubnub_origin))
                    .setUuid("${LocalUser.pubNubClientUuid()}.app")
                    .setSubscribeKey(subscribeKey)
                    .setPublishKey(publishKey)
        }
    }

    /**
     * When true, the client stays subscribed after a reply, so each further message on the
     * response channel runs the listeners again.
     */
    var retain = false
    /**
     * Set by the with* methods and changed in place by the setters. request() subscribes to its
     * respondTo channel, and the connected status publishes it to its requestFrom channel.
     */
    var cmd: TokenCmd? = null
    /**
     * Written in message() and read in the publish callback, which may run on another thread, so
     * the write must be visible there.
     */
    @Volatile
    private var answered = false

    /**
     * Both listeners are optional; if one is unset, that outcome is only logged.
     */
    var onSuccessListener: Callback<TokenCmd?>? = null
    var onErrorListener: Callback<Exception?>? = null

    /**
     * Created once per instance. unsubscribe() destroys it, so after a reply without retain this
     * instance cannot be used again.
     */
    private val pubNub: PubNub = PubNub(config(context))
    var ownerChannelSubscriptionCallback: SubscribeCallback? = null

    /**
     * Reuses the stored PAM token, or a new random UUID if none is stored, as the token to
     * request. This replaces any earlier command.
     */
    fun withPamToken() = apply {
        log("[withPamToken]")
        var atUUID = LocalUser.pam()
        log("[withPamToken] atUUID: $atUUID")
        if (atUUID.isNullOrEmpty()) {
            atUUID = UUID.randomUUID().toString()
        }

        log("[withPamToken] atUUID: $atUUID")

        cmd = PamTokenCmd().apply {
            aid = LocalUser.pubNubClientUuid()
            at = atUUID
            ocn = LocalUser.ownerChannel()
            respondTo = "auth.${LocalUser.ownerChannel()}"
            requestFrom = "auth-request"
        }
    }

    /**
     * Builds the same command as withPamToken, except that requestFrom is "messaging-request".
     */
    fun withMessagingRequest() = apply {
        log("[withMessagingRequest]")
        var atUUID = LocalUser.pam()
        log("[withMessagingRequest] atUUID: $atUUID")
        if (atUUID.isNullOrEmpty()) {
            atUUID = UUID.randomUUID().toString()
        }

        log("[withMessagingRequest] atUUID: $atUUID")

        cmd = PamTokenCmd().apply {
            aid = LocalUser.pubNubClientUuid()
            at = atUUID
            ocn = LocalUser.ownerChannel()
            respondTo = "auth.${LocalUser.ownerChannel()}"
            requestFrom = "messaging-request"
        }
    }

    /**
     * Uses a new random sync channel and token on every call and reads nothing stored. The reply
     * still comes on the owner's auth channel.
     */
    fun withSharePamToken() = apply {
        cmd = SpamTokenCmd().apply {
            scn = UUID.randomUUID().toString()
            spam = UUID.randomUUID().toString()
            respondTo = "auth.${LocalUser.ownerChannel()}"
            requestFrom = "sharing-request"
        }
    }

    /**
     * The setters change the command only when it has the matching type; otherwise they do
     * nothing, so call them after the matching with* method. For example, setOwnerChannel after
     * withSharePamToken has no effect.
     */
    fun setOwnerChannel(channel: String?) = apply {
        if (cmd is PamTokenCmd) {
            (cmd as PamTokenCmd).ocn = channel
        }
    }

    fun setSyncChannel(channel: String?) = apply {
        if (cmd is SpamTokenCmd) {
            (cmd as SpamTokenCmd).scn = channel
        }
    }

    fun setSyncChannelToken(token: String?) = apply {
        if (cmd is SpamTokenCmd) {
            (cmd as SpamTokenCmd).spam = token
        }
    }

    fun setAuthToken(authToken: String?) = apply {
        if (cmd is PamTokenCmd) {
            (cmd as PamTokenCmd).at = authToken
        }
    }

    fun setOnAuthTokenSuccessListener(onSuccessListener: Callback<TokenCmd?>) = apply { this.onSuccessListener = onSuccessListener }
    fun setOnAuthTokenErrorListener(onErrorListener: Callback<Exception?>) = apply { this.onErrorListener = onErrorListener }


    /**
     * The listener is added before subscribing so the connected status that triggers the publish
     * is not missed. Nothing is published directly here.
     */
    fun request() = apply {
        log("[request] PubNubPam")
        ownerChannelSubscriptionCallback = createSubscribeCallback()
        pubNub.addListener(ownerChannelSubscriptionCallback)
        subscribe(cmd?.respondTo)
    }

    /**
     * destroy() runs on a new thread, so the message callback that calls this returns without
     * waiting for the client to shut down.
     */
    private fun unsubscribe() {
        log("[unsubscribe]")
        pubNub.removeListener(ownerChannelSubscriptionCallback)
        pubNub.unsubscribe()
        Thread { pubNub.destroy() }.start()
    }

    /**
     * The result of this subscription arrives in status(), which publishes the command once
     * connected.
     */
    private fun subscribe(channel: String?) {
        log("[subscribe] $channel")
        pubNub.subscribe()
                .withTimetoken(0)
                .channels(
                        listOf(
                                channel
                        )
                )
                .execute()
    }

    private fun createSubscribeCallback() = object : SubscribeCallback() {
        // A disconnect or a timeout triggers a reconnect. The resulting PNReconnectedCategory
        // falls into the else branch, so the command is published only on the first connect and
        // not again after a reconnect.
        override fun status(pubnub: PubNub, status: PNStatus?) {
            status?.let {
                log("[SubscribeCallback-status] ${status.toReadableString()}")
                if (status.isError) {
                    log("[SubscribeCallback-status] onError ${status.errorData.information}")
                }

                when (status.category) {
                    PNStatusCategory.PNUnexpectedDisconnectCategory, PNStatusCategory.PNDisconnectedCategory -> {
                        // connection lost, reconnect
                        pubnub.reconnect()
                    }
                    PNStatusCategory.PNTimeoutCategory -> {
                        // timed out, reconnect
                        pubnub.reconnect()
                    }
                    // An errored connected status publishes nothing, so no reply and no listener
                    // call follow from it.
                    PNStatusCategory.PNConnectedCategory -> {
                        if (!status.isError)
                            publish(cmd)
                    }
                    else -> {
                        /**
                         * PNReconnectedCategory
                         * PNAccessDeniedCategory
                         * PNAcknowledgmentCategory
                         * PNBadRequestCategory
                         * PNCancelledCategory
                         * PNDecryptionErrorCategory
                         * PNMalformedFilterExpressionCategory
                         * PNMalformedResponseCategory
                         * PNNetworkIssuesCategory
                         * PNTLSConnectionFailedCategory
                         * PNTLSUntrustedCertificateCategory
                         * PNRequestMessageCountExceededCategory
                         * PNUnknownCategory
                         */
                    }
                }
            }
        }

        // answered is set first so that a publish failure reported after this is ignored. The
        // client is torn down before parsing, so even an unreadable reply ends it. A parse failure
        // is only logged, and no listener is called. For example, {"status":"200"} passes cmd to
        // the success listener, and {"status":"403"} passes the full message text as an error.
        override fun message(pubnub: PubNub, message: PNMessageResult) = message.let {
            log("[SubscribeCallback-message] ${it.toReadableString()}")

            answered = true
            if (!retain) {
                unsubscribe()
            }

            try {
                val response = GsonProvider.getGson().fromJson(it.message.toString(), PamResponse::class.java)
                if ("200" == response.status) {
                    onSuccessListener?.onComplete(cmd)
                } else {
                    onErrorListener?.onComplete(Exception(it.message.toString()))
                }
            } catch (e: Exception) {
                log("[SubscribeCallback-message] exception")
                e.printStackTrace()
            }

            log("[SubscribeCallback-message] DONE")
        }

        // Presence events are only logged and do not affect the exchange.
        override fun presence(pubnub: PubNub, presence: PNPresenceEventResult) = presence.let {
            log("[SubscribeCallback-presence] ${it.toReadableString()}")
        }
    }

    /**
     * The JSON string is used only for logging and for the encoding check; the fixed string is
     * never sent. The cmd object itself goes to publish(), which serializes it, and it is sent by
     * GET because usePOST is false.
     */
    private fun publish(cmd: TokenCmd?) = cmd?.toJson().let { message ->
        log("[publish] $message on ${cmd?.requestFrom}")
        val fixedEncodingMessage = message.fixEncoding()
        if (message != fixedEncodingMessage) {
            log("[publish] FixEncoding: $message")
        }

        pubNub.publish()
                .message(cmd)
                .channel(cmd?.requestFrom)
                .usePOST(false)
                .async(object : PNCallback<PNPublishResult?>() {
                    override fun onResponse(result: PNPublishResult?, status: PNStatus?) {
                        log("[publish] ${status?.toReadableString()}, ${result?.timetoken}")
                        // Only failures are reported here; success is reported by the reply in
                        // message(). Once the reply is in, ending the client cancels this call,
                        // which is no failure.
                        if (status != null && status.isError && !answered) {
                            onErrorListener?.onComplete(status.errorData.throwable)
                        }
                    }
                })
    }
}
