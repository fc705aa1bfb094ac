/*
 * Shows a sharing-invitation screen and, on accept, turns the sharing URL passed in the arguments
 * into this device's owner channel. The URL gives the sync channel and its pam token, which are
 * stored in fields when the view is created. Accepting asks PubNubPam for an access token for that
 * channel. The returned token configures a fresh PubNub client, which reads the channel history.
 * The first history message that decrypts to a share carrying the same pam token replaces the
 * local user state, and the app then restarts its message service and shows the splash screen.
 */
package me.sysanor.insecticide.ui.sharing

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Button

import br.com.zbra.androidlinq.Linq

import com.common.android.utils.ContextHelper
import com.common.android.utils.extensions.CollectionExtensions
import com.common.android.utils.extensions.FragmentExtensions
import com.common.android.utils.misc.GsonProvider
import com.solnelix.homemat.R
import com.pubnub.api.PubNub
import com.pubnub.api.callbacks.PNCallback
import com.pubnub.api.models.consumer.PNStatus
import com.pubnub.api.models.consumer.history.PNHistoryItemResult
import com.pubnub.api.models.consumer.history.PNHistoryResult

import java.util.UUID

import me.sysanor.insecticide.MainActivity
import me.sysanor.insecticide.dispenser.commands.ShareCmd
import me.sysanor.insecticide.dispenser.commands.SpamTokenCmd
import me.sysanor.insecticide.dispenser.commands.TokenCmd
import me.sysanor.insecticide.misc.Extensions
import me.sysanor.insecticide.misc.log
import me.sysanor.insecticide.models.share.Share
import me.sysanor.insecticide.services.MessageServiceProvider
import me.sysanor.insecticide.services.PubNubBackgroundService
import me.sysanor.insecticide.services.pubnub.PubNubPam
import me.sysanor.insecticide.storage.LocalUser
import me.sysanor.insecticide.tracking.PubNubDispenserReporting
import me.sysanor.insecticide.ui.BaseFragment
import me.sysanor.insecticide.ui.debugMenu.DebugMenu
import me.sysanor.insecticide.ui.popups.ConfigurationLostOnAcceptPopup
import me.sysanor.insecticide.ui.splash.SplashScreenFragment
import me.sysanor.insecticide.ui.v2.tabs.TabsFragment

import net.vallavan.android.deviceinfo.library.misc.Callback
import net.vallavan.openssl.jni.NativeOpenSSL

import org.joda.time.DateTime
import org.joda.time.Duration

class SharingFragment : BaseFragment() {

    companion object {
        /**
         * Converts the message timetoken to a Unix timestamp and takes its age in whole minutes.
         * It compares that age against the hours resource times 60. For example, a resource value
         * of 12 gives a limit of 720 minutes, and because the test is >=, a message exactly 720
         * minutes old already counts as timed out.
         */
        fun isTimedOut(entry: PNHistoryItemResult): Boolean {
            val pnTimetoken = entry.timetoken
            val time = PubNubBackgroundService.pubNubTimeTokenToUnixTimeStamp(pnTimetoken!!)
            val minutesFromNow = Duration(DateTime(time), DateTime()).standardMinutes
            val halfOfDay = 60 * ContextHelper.getContext()!!.resources.getInteger(R.integer.share_uuid_max_valid_time_in_hours)
            val isTimedOut = minutesFromNow >= halfOfDay
            log("[isTimedOut] Message [${entry.timetoken} ->${entry.entry}] is $minutesFromNow mins old. Timed out yet? $isTimedOut")
            return isTimedOut
        }

        /**
         * Argument key under which the sharing URL reaches this fragment.
         */
        val EXTRA_SHARING_DATA = "sharingData"
        /**
         * Each message maps to its Share, or to null when rejected. The result is the first
         * non-null element of that mapped stream.
         */
        fun uuidFromPNHistoryResult(syncChannelPamToken: String?, messages: List<PNHistoryItemResult>): Share? =
                Linq.stream(messages).select { entry ->
                    if (LocalUser.enableSharedLinkExpiration() == true && isTimedOut(entry)) return@select null

                    try {
                        // The raw message payload is parsed as JSON directly when sharing
                        // encryption is disabled by the resource flag.
                        var decrypted = entry.entry.toString()

                        log("[uuidFromPNHistoryResult] $decrypted")

                        if (Extensions.getBoolean(R.bool.enable_encryption_for_sharing)) {

                            // use encryption set on dispenser instead of default one!
                            var key: ByteArray
                            // A dispenser-specific cipher stored for the user takes precedence
                            // over the hex key from resources.
                            if (LocalUser.useEncryption(ContextHelper.getContext()) == true) {
                                key = LocalUser.cipherBase64Decode()
                            } else {
                                key = Extensions.fromHexString(ContextHelper.getContext()!!.resources.getString(R.string.pubnub_cipher_key))
                            }

                            NativeOpenSSL().run {
                                init()
                                // Time-based encryption decrypts through decrypt and reads its
                                // data field. Any other value of the setting, including null,
                                // falls back to decryptV1.
                                decrypted = when(LocalUser.useTimeBasedEncryption()) {
                                    true -> decrypt(key, decrypted).data
                                    else -> decryptV1(key, decrypted)
                                }
                            }
                        }

                        // A bad ciphertext, unparsable JSON, a missing share or a malformed UUID
                        // all throw here or below. The catch then maps this message to null, so
                        // the next message is tried.
                        val shareCmd = GsonProvider.getGson().fromJson(decrypted, ShareCmd::class.java)

                        log("[uuidFromPNHistoryResult] ${shareCmd}")

                        // only a share carrying the expected pam token is accepted
                        val pamToken = UUID.fromString(shareCmd!!.share!!.spam)
                        if (syncChannelPamToken != pamToken.toString()) {
                            return@select null
                        }

                        // Parsed only to reject shares whose owner channel is not a valid UUID.
                        // onHistory later parses ocn again and relies on this check.
                        val potentialUuid = UUID.fromString(shareCmd!!.share!!.ocn)
                        log("[uuidFromPNHistoryResult] potential owner channel uuid: $potentialUuid")

                        shareCmd.share
                    } catch (e: Exception) {
                        e.printStackTrace()
                        null
                    }
                }.where { it != null }.firstOrNull()
    }

    override val layout: Int = R.layout.dialog_fragment_message_invitation_confirmation

    /**
     * Client built only after a token is granted. It is replaced on every grant and destroyed with
     * the fragment.
     */
    private var pubNub: PubNub? = null
    /**
     * Starts as the stored sync channel and is overwritten by the channel from the sharing URL.
     */
    private var syncChannel: String? = null
    /**
     * Pam token taken from the sharing URL. uuidFromPNHistoryResult uses it to accept only
     * matching shares.
     */
    private var syncChannelPamToken: String? = null

    override fun onEnterStatusBarColor(): Int = R.color.getting_started_green

    override fun onDestroy() {
        pubNub?.destroy()
        pubNub = null
        super.onDestroy()
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        syncChannel = LocalUser.syncChannelId()
        // Without arguments or a non-empty URL, setupViews is skipped, so the buttons get no click
        // listeners.
        if (arguments == null) return
        val url = arguments!!.getString(EXTRA_SHARING_DATA) ?: return
        if (TextUtils.isEmpty(url)) return
        syncChannelPamToken = LocalUser.syncChannelPamTokenFromUrl(url)
        syncChannel = LocalUser.syncChannelFromUrl(url)
        setupViews()
    }

    private fun setupViews() {
        view!!.findViewById<Button>(R.id.accept).setOnClickListener { onAcceptPressed() }
        view!!.findViewById<Button>(R.id.reject).setOnClickListener { onCancelPressed() }
    }

    private fun onAcceptPressed() {
        // A user who already has a dispenser must first confirm that the existing configuration
        // will be lost. Cancelling returns to the tabs without requesting a token.
        if (LocalUser.hasAddedDispenser()) {
            ConfigurationLostOnAcceptPopup()
                    .setOnSubmitPressedListener { popup ->
                        view!!.findViewById<Button>(R.id.accept).isEnabled = false
                        view!!.findViewById<Button>(R.id.reject).isEnabled = false
                        (activity as MainActivity).startLocationTrackingInternalWithCheck()
                        PubNubPam.with(context)
                                .withSharePamToken()
                                .setSyncChannel(syncChannel)
                                .setSyncChannelToken(syncChannelPamToken)
                                .setOnAuthTokenSuccessListener {
                                    onDeviceAdded(it)
                                    popup.dismiss()
                                }
                                .setOnAuthTokenErrorListener {
                                    log("[onAcceptPressed]")
                                    it?.printStackTrace()
                                }
                                .request()
                    }
                    .setOnCancelPressedListener {
                        it.dismiss()
                        FragmentExtensions.replaceByFading(TabsFragment())
                    }
                    .show()
        } else {
            // Disabled so the token request cannot be started twice. They are enabled again only
            // if the request fails.
            view!!.findViewById<Button>(R.id.accept).isEnabled = false
            view!!.findViewById<Button>(R.id.reject).isEnabled = false
            (activity as MainActivity).startLocationTrackingInternalWithCheck()
            PubNubPam.with(context)
                    .withSharePamToken()
                    .setSyncChannel(syncChannel)
                    .setSyncChannelToken(syncChannelPamToken)
                    .setOnAuthTokenSuccessListener { onDeviceAdded(it) }
                    .setOnAuthTokenErrorListener {
                        log("[onAcceptPressed]")
                        it?.printStackTrace()
                        // The error callback may arrive off the main thread, so view changes are
                        // posted to the UI thread. The null-safe calls cover a fragment whose view
                        // is already gone.
                        activity?.runOnUiThread {
                            view?.findViewById<Button>(R.id.accept)?.isEnabled = true
                            view?.findViewById<Button>(R.id.reject)?.isEnabled = true
                        }
                    }
                    .request()
        }
    }

    private fun onCancelPressed() {
        FragmentExtensions.replaceByFading(TabsFragment())
    }

    fun onDeviceAdded(pamTokenCmd: TokenCmd?) {
        log("[onDeviceAdded] pamTokenCmd: $pamTokenCmd")
        // The cast assumes withSharePamToken yields a SpamTokenCmd. Any other TokenCmd type throws
        // ClassCastException.
        val config = PubNubBackgroundService.createPubNubConfiguration(context, (pamTokenCmd as SpamTokenCmd).spam)
        // Destroys any client from an earlier grant before creating the new one.
        pubNub?.destroy()
        pubNub = PubNub(config)
        // Timetokens are requested because isTimedOut dereferences them. With reverse set, PubNub
        // returns history oldest first, so the earliest valid share wins.
        pubNub!!.history().channel(syncChannel).includeTimetoken(true).reverse(true).async(onHistory())
    }

    private fun onHistory(): PNCallback<PNHistoryResult> {
        log("[onHistory]")
        return object : PNCallback<PNHistoryResult>() {
            override fun onResponse(result: PNHistoryResult?, status: PNStatus) {
                // A null result ends processing silently. Buttons disabled by onAcceptPressed stay
                // disabled.
                if (result == null) return
                log("[onResponse] result=[startTimetoken=${result.startTimetoken} endTimetoken=${result.endTimetoken} messages=${result.messages.size}] $status")

                if (!CollectionExtensions.isEmpty(result.messages)) {
                    val share: Share? = uuidFromPNHistoryResult(syncChannelPamToken, result.messages)

                    if (share != null) {
                        log("[onLoadHistoryPressed] store new owner channel $share")
                        // The email is read before the reset so that it can be written back
                        // afterwards if it was non-empty.
                        val email = LocalUser.loadEmail()
                        DebugMenu.resetApp()
                        LocalUser.ownerChannel(UUID.fromString(share.ocn))
                        LocalUser.pam(share.pam)
                        // A share without a cipher stores none.
                        share.cipher?.let { LocalUser.cipher(it) }
                        LocalUser.hasAcceptedTerms(true)
                        LocalUser.hasAddedDispenser(true)

                        if (!email.isNullOrEmpty())
                            LocalUser.storeEmail(email)

                        // The rest of the switch runs in the callback passed to unlock. That
                        // callback restarts the message service and shows the splash screen, then
                        // posts new-user tracking to the UI thread.
                        MessageServiceProvider.pubNubService().unlock(object : Runnable {
                            override fun run() {
                                MessageServiceProvider.restartService()
                                FragmentExtensions.replaceByFading(SplashScreenFragment())
                                activity?.runOnUiThread(object : Runnable {
                                    override fun run() {
                                        PubNubDispenserReporting.trackNewUser()
                                    }
                                })
                            }
                        })

                    }
                }
            }
        }
    }
}
