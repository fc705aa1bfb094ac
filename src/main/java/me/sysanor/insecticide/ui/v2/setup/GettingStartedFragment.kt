/*
 * Runs the first setup screen: a welcome animation or the static welcome content, a preview video,
 * a terms checkbox with links to the legal documents, and a get-started button. The button's look
 * is recomputed by updateGetStartedButton from the checkbox, the token stored in LocalUser.pam(),
 * and connectivity. Checkbox changes, a delayed timer and Rx subscriptions to the token,
 * connectivity and legal-document streams all call it. Pressing the button while online either
 * requests two PubNubPam tokens in sequence and then navigates, or records acceptance and
 * navigates at once. Each subscription lives in a nullable field, so a subscribe call registers
 * only when that field is null; navigation and onDestroy release the pam and connectivity ones.
 */
package me.sysanor.insecticide.ui.v2.setup

import android.animation.Animator
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View

import com.bumptech.glide.Glide
import com.common.android.utils.extensions.FragmentExtensions
import com.common.android.utils.misc.Bundler
import com.devbrackets.android.exomedia.ui.widget.EMVideoView
import com.solnelix.homemat.R
import com.zplesac.connectionbuddy.models.ConnectivityState

import java.util.UUID

import kotlinx.android.synthetic.main.fragment_getting_started.*

import me.sysanor.insecticide.AppCountry
import me.sysanor.insecticide.MainActivity
import me.sysanor.insecticide.animation.AnimationHelper
import me.sysanor.insecticide.countryConfiguration.CountryConfiguration
import me.sysanor.insecticide.dispenser.commands.PamTokenCmd
import me.sysanor.insecticide.misc.ConnectivityChangeListenerRx
import me.sysanor.insecticide.misc.addTo
import me.sysanor.insecticide.misc.addToBackStackByFading
import me.sysanor.insecticide.misc.asDrawable
import me.sysanor.insecticide.misc.log
import me.sysanor.insecticide.misc.setTextColorRes
import me.sysanor.insecticide.misc.show
import me.sysanor.insecticide.misc.underline
import me.sysanor.insecticide.models.youtube.YoutubeResponse
import me.sysanor.insecticide.network.RequestProvider
import me.sysanor.insecticide.network.YoutubeHelper
import me.sysanor.insecticide.services.MessageServiceProvider
import me.sysanor.insecticide.services.pubnub.PubNubPam
import me.sysanor.insecticide.storage.LocalUser
import me.sysanor.insecticide.ui.BaseFragment
import me.sysanor.insecticide.ui.legalInformation.PrivacyPolicyFragment
import me.sysanor.insecticide.ui.legalInformation.TermOfUseFragment
import me.sysanor.insecticide.ui.popups.MobileWifiConnectionErrorPopup
import me.sysanor.insecticide.ui.sharing.SharingFragment
import me.sysanor.insecticide.ui.v2.schedules.OneStepSetupViewPagerFragment
import me.sysanor.insecticide.ui.webview.WebViewFragment

import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import rx.subscriptions.CompositeSubscription

/**
 * The synthetic view references come from fragment_getting_started, so any other layoutId passed
 * in must contain the same view ids.
 */
class GettingStartedFragment(private val layoutId: Int = R.layout.fragment_getting_started) : BaseFragment() {

    /**
     * Set by subscribeTogetLegalDocsVersion, which only subscribes while this is null.
     */
    private var getLegalDocsVersionSubscription: Subscription? = null

    /**
     * These two codes are only compared against each other, to pick the configuration field to
     * fetch and the preview placeholder to show.
     */
    val SUPPORT_PAGE_YOUTUBE_URL_15 = 15
    val TUTORIAL_SETUP_YOUTUBE_URL = 100
    /**
     * Holds the type last requested by loadYoutubeVideo, so onYoutubeVideo knows which placeholder
     * applies to the response.
     */
    var videoType = SUPPORT_PAGE_YOUTUBE_URL_15

    /**
     * Comes from the fragment arguments; when non-null, navigateToNextScreen forwards it to the
     * next screen.
     */
    private var sharingData: String? = null

    /**
     * Null means not subscribed; unsubscribeFromPam resets it so a later subscribeToPam can
     * register again.
     */
    private var pamSubscription: Subscription? = null
    /**
     * Replaced on every loadYoutubeVideo, so only the latest video request stays live.
     */
    private var subscriptions: CompositeSubscription? = null

    /**
     * Recomputed from LocalUser.pam() rather than kept in sync, so it is only current right after
     * updateGetStartedButton or the animation timer sets it.
     */
    var pamAvailable = false
    private var connectivitySubscription: Subscription? = null
    /**
     * Blocks repeated presses while token requests are in flight; error listeners and onResume
     * reset it.
     */
    private var hasBeenPressed = false
    /**
     * Stays false until checkInternetAndUpdateButton's timer fires; until then an offline device
     * sees the grey disabled button, not the red one.
     */
    private var checkConnectivityForRedButton = false

    override val layout: Int get() = layoutId
    override fun onEnterStatusBarColor() = R.color.getting_started_green

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        log("[onViewCreated] LocalUser.hasSeenLoadingScreen: " + LocalUser.hasSeenLoadingScreen)
        // The animated path reveals the content on timers. The else branch shows everything at
        // once and only schedules the delayed button check.
        if (AppCountry.getAppCountry().animatedSplashScreen && !LocalUser.hasSeenLoadingScreen) {
            animateWelcomeTransition()
        } else {
            welcomeAnimation?.cancelAnimation()
            welcomeAnimation?.let { it.show(false) }
            welcomeHeader?.let { it.show(true) }
            welcomeMainView?.let { it.show(true) }
            videoView?.let { it.show(true) }
            howTo?.let { it.show(true) }
            checkInternetAndUpdateButton()
        }

        // Placeholder preview shown until a video response arrives.
        Glide.with(context).load(R.drawable.get_started_video).into(videoView.previewImageView)
        loadYoutubeVideo()

        val arguments = arguments
        sharingData = arguments?.getString(SharingFragment.EXTRA_SHARING_DATA)

        // Any checkbox change recomputes the button look.
        accept.setOnCheckedChangeListener { _, _ ->
            updateGetStartedButton()
        }

        getStarted.setOnClickListener {
            // The button is never disabled, only styled as disabled, so presses are filtered here.
            // A checked box is enough even with no stored token; onGetStartedPressed handles that
            // case.
            if (isAdded) {
                if (accept?.isChecked == true) {
                    onGetStartedPressed()
                }
            }
        }

        val text = getString(R.string.setup_start_01_agree_with_tou)
        val tou = getString(R.string.setup_start_01_tou_link)
        val privacy = getString(R.string.setup_start_01_privacy_link)

        val touIndex = text.indexOf(tou, ignoreCase = true)
        val privacyIndex = text.indexOf(privacy, ignoreCase = true)

        // Without LinkMovementMethod, touches on the ClickableSpans would not reach their onClick.
        termsOfUse.movementMethod = LinkMovementMethod.getInstance()
        termsOfUse.text = SpannableString(text).apply {
            if (touIndex > -1) setSpan(createTermsOfUseLink(), touIndex, touIndex + tou.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            if (privacyIndex > -1) setSpan(createPrivacyPolicyLink(), privacyIndex, privacyIndex + privacy.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        howTo.underline()
        // Switches the player to the tutorial video and hides the link.
        howTo.setOnClickListener {
            loadYoutubeVideo(TUTORIAL_SETUP_YOUTUBE_URL)
            howTo.show(false)

        }
    }

    /**
     * The default delay is 10000 ms. The posted runnable is never cancelled, so it checks isAdded
     * before touching state or views.
     */
    private fun checkInternetAndUpdateButton(delay: Long = 10000L) {
        Handler().postDelayed({
            if (isAdded) {
                checkConnectivityForRedButton = true
                updateGetStartedButton()
            }
        }, delay)
    }

    /**
     * One-shot listener: the first token emission refreshes the button and then drops the
     * subscription.
     */
    fun subscribeToPam() {
        log("[subscribeToPam]")
        if (pamSubscription == null) {
            pamSubscription = MessageServiceProvider.pubNubService().observablePam.observable.subscribe {
                log("[ObservableMessage] onPamRetrieved")
                updateGetStartedButton()
                unsubscribeFromPam()
            }
        }
    }

    fun unsubscribeFromPam() {
        log("[unsubscribeFromPam]")
        pamSubscription?.unsubscribe()
        pamSubscription = null
    }

    /**
     * Each connectivity change refreshes the button. When connected with no stored token, it asks
     * the PubNub service to unlockWithPam and stops listening. The legal-document check below
     * still runs for that same emission.
     */
    fun subscribeToConnectivity() {
        log("[subscribeToConnectivity]")
        if (connectivitySubscription == null) {
            connectivitySubscription = ConnectivityChangeListenerRx.getObservable().subscribe({
                log("[connectivitySubscription] $it, TextUtils.isEmpty(LocalUser.pam()): ${TextUtils.isEmpty(LocalUser.pam())}")
                updateGetStartedButton()
                if (it.state == ConnectivityState.CONNECTED && TextUtils.isEmpty(LocalUser.pam())) {
                    MessageServiceProvider.pubNubService()?.unlockWithPam()
                    unsubscribeFromConnectivity()
                }
                log("[connectivitySubscription] " +
                        "ConnectivityState.CONNECTED: ${it.state == ConnectivityState.CONNECTED}, " +
                        "LocalUser.legalDocVersion(): ${LocalUser.legalDocVersion()}")
                // When connected with no stored legal document version, it listens for the
                // activity's result before asking the activity to fetch it.
                if(it.state == ConnectivityState.CONNECTED && LocalUser.legalDocVersion().isEmpty()) {
                    subscribeTogetLegalDocsVersion()
                    (activity as MainActivity).getLegalDocsVersion()
                }
            }, {
                it.printStackTrace()
            })
        }
    }

    fun unsubscribeFromConnectivity() {
        log("[unsubscribeFromPam]")
        connectivitySubscription?.unsubscribe()
        connectivitySubscription = null
    }

    /**
     * Results are observed on the main thread. The first one that arrives while the fragment is
     * attached unsubscribes and refreshes the button.
     */
    fun subscribeTogetLegalDocsVersion() {
        log("[subscribeTogetLegalDocsVersion] getLegalDocsVersionSubscription: $getLegalDocsVersionSubscription")
        if (getLegalDocsVersionSubscription == null) {
            getLegalDocsVersionSubscription = (activity as MainActivity).observableLegalDocument.observable
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe {
                        log("[subscribeTogetLegalDocsVersion] onVersions")
                        if (isAdded) {
                            getLegalDocsVersionSubscription?.unsubscribe()
                            updateGetStartedButton()
                        }
                    }
        }
    }

    /**
     * Three outcomes. Checked with a token gives the green enabled look. Otherwise, once
     * checkConnectivityForRedButton is set and the current state is DISCONNECTED with no token,
     * the button turns red and shows no_internet. Every other case gets the grey look and the
     * normal label.
     */
    fun updateGetStartedButton() {
        pamAvailable = !TextUtils.isEmpty(LocalUser.pam())
        val legalDocsVersionsAvailable = !LocalUser.legalDocVersion().isEmpty()
        log("[updateGetStartedButton] accept.isChecked: ${accept.isChecked}, " +
                "pamAvailable: $pamAvailable, " +
                "legalDocsVersionsAvailable: $legalDocsVersionsAvailable")
        // The pam and connectivity subscriptions set no observeOn, so this can be reached off the
        // main thread; view changes are posted to the UI thread and skipped if detached.
        activity?.runOnUiThread {
            if (isAdded) {
                var redButton = false
                if (accept?.isChecked == true && pamAvailable) {
                    getStarted?.background = asDrawable(R.drawable.getting_started_button)
                    getStarted?.setTextColorRes(R.color.white)
                } else if (checkConnectivityForRedButton) {
                    val current = ConnectivityChangeListenerRx.getCurrent()
                    if (current?.state == ConnectivityState.DISCONNECTED && !pamAvailable) {
                        getStarted?.background = asDrawable(R.drawable.getting_started_button_red)
                        getStarted?.setTextColorRes(R.color.white)
                        redButton = true
                    } else {
                        getStarted?.background = asDrawable(R.drawable.disabled_getting_started_button)
                        getStarted?.setTextColorRes(R.color.v2_disabled_getting_started_text)
                    }
                } else {
                    getStarted?.background = asDrawable(R.drawable.disabled_getting_started_button)
                    getStarted?.setTextColorRes(R.color.v2_disabled_getting_started_text)
                }

                // The label follows the red flag alone, so green and grey both show the normal
                // text.
                getStarted?.setText(if (redButton) {
                    R.string.no_internet
                } else {
                    R.string.screen046_option_dhcp
                })
            }
        }
    }

    /**
     * Hides the content, reserves extraSpace and plays the country's animation once. The start
     * callback schedules two reveals: header and main view at 5500 ms, then video, how-to link and
     * the token and connectivity setup at 7000 ms.
     */
    private fun animateWelcomeTransition() {
        log("[animateWelcomeTransition]")
        welcomeHeader.show(false)
        welcomeMainView.show(false)
        videoView.show(false)
        howTo.show(false)
        extraSpace.show(true)
        welcomeAnimation?.cancelAnimation()
        welcomeAnimation?.setAnimation(AppCountry.getAppCountry().welcomeAnimation)
        welcomeAnimation?.imageAssetsFolder = AppCountry.getAppCountry().welcomeAnimationImgFolder
        welcomeAnimation?.loop(false)
        welcomeAnimation?.playAnimation()
        welcomeAnimation?.addAnimatorListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(p0: Animator?) {
            }

            override fun onAnimationEnd(p0: Animator?) {
            }

            override fun onAnimationCancel(p0: Animator?) {
            }

            override fun onAnimationStart(p0: Animator?) {
                Handler().postDelayed({
                    if (!isAdded) return@postDelayed
                    welcomeHeader.show(true)
                    welcomeMainView.show(true)
                }, 5500)
                Handler().postDelayed({
                    if (!isAdded) return@postDelayed
                    // Without a token it waits for one. If currently offline, it also listens for
                    // reconnection so the connectivity listener can request the unlock.
                    pamAvailable = !TextUtils.isEmpty(LocalUser.pam())
                    if (!pamAvailable) {
                        subscribeToPam()
                        if (ConnectivityChangeListenerRx.getCurrent()!!.state == ConnectivityState.DISCONNECTED) {
                            subscribeToConnectivity()
                        }
                    }

                    videoView.show(true)
                    howTo.show(true)
                    // Marks the animation as seen so later onViewCreated calls take the static
                    // path.
                    LocalUser.hasSeenLoadingScreen = true
                    checkInternetAndUpdateButton()
                }, 7000)
                // The listener removes itself on start, so the two timers are scheduled only once
                // per animation.
                welcomeAnimation?.removeAnimatorListener(this)
            }

        })
    }

    /**
     * Each call returns a new span object; both links are created once in onViewCreated.
     */
    private fun createTermsOfUseLink() = object : ClickableSpan() {
        override fun onClick(widget: View?) {
            onTermsOfUseLinkPressed()
        }

    }

    /**
     * Countries with local legal docs get an in-app fragment. Others open the configured URL in a
     * web view, with an empty string when the field or its value is null.
     */
    private fun onTermsOfUseLinkPressed() {
        log("[onTermsOfUseLinkPressed] termsOfUse url: ${CountryConfiguration.get(CountryConfiguration.Field.TERMS_OF_USE_URL)?.stringValue}")
        if (AppCountry.getAppCountry().localLegalDocs) {
            addToBackStackByFading(TermOfUseFragment())
        } else {
            WebViewFragment.showWithUrl(CountryConfiguration.get(CountryConfiguration.Field.TERMS_OF_USE_URL)?.stringValue ?: "")
        }
    }

    private fun createPrivacyPolicyLink() = object : ClickableSpan() {
        override fun onClick(widget: View?) {
            onPrivacyPolicyPressed()
        }

    }

    private fun onPrivacyPolicyPressed() {
        if (AppCountry.getAppCountry().localLegalDocs) {
            addToBackStackByFading(PrivacyPolicyFragment())
        } else {
            WebViewFragment.showWithUrl(CountryConfiguration.get(CountryConfiguration.Field.PRIVACY_POLICY_URL)?.stringValue ?: "")
        }
    }

    /**
     * Cancels any earlier request so a late response cannot replace a newer video. The fetch runs
     * on a new thread and the result is delivered on the main thread.
     */
    private fun loadYoutubeVideo(type: Int = SUPPORT_PAGE_YOUTUBE_URL_15) {
        videoType = type
        subscriptions?.unsubscribe()
        // A fresh composite is needed because onPause unsubscribes the old one, and an
        // unsubscribed CompositeSubscription immediately cancels anything added to it.
        subscriptions = CompositeSubscription()

        RequestProvider.getYoutubeVideo(YoutubeHelper.getUrl(if (type == TUTORIAL_SETUP_YOUTUBE_URL)
            CountryConfiguration.Field.TUTORIAL_SETUP_YOUTUBE_URL else
            CountryConfiguration.Field.SUPPORT_PAGE_YOUTUBE_URL_15))
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    onYoutubeVideo(it)
                }, {
                    it.printStackTrace()
                }).addTo(subscriptions!!)
    }

    fun onYoutubeVideo(response: YoutubeResponse) {
        log("[onYoutubeVideo] $response")

        // The placeholder drawable is used only for the support video type. A max-resolution
        // thumbnail, when present, is then loaded over it.
        Glide.with(context).load(if (videoType == TUTORIAL_SETUP_YOUTUBE_URL) 0 else R.drawable.get_started_video).into(videoView.previewImageView)
        response.iurlmaxres?.let { iurlmaxres ->
            Glide.with(context).load(iurlmaxres).into(videoView.previewImageView)
        }

        // When the response offers a playable quality, its URL is prepared in the player without
        // starting playback.
        response.getBestAvailableQuality()?.let {
            val uri = Uri.parse(it.url)

            videoView.let {
                onPrepare(uri, it)
            }
        }
    }

    /**
     * Listeners are attached before setVideoURI, so preparation already finds them. With autoStart
     * false, the video pauses once prepared, and on completion restart() is called.
     */
    private fun onPrepare(uri: Uri, videoView: EMVideoView, autoStart: Boolean = false) {
        log("[prepareVideoAndStart] uri=$uri")

        videoView.setOnPreparedListener {
            if (autoStart) videoView.start() else videoView.pause()
        }

        videoView.setOnCompletionListener {
            videoView.restart()
        }

        videoView.showControls()

        videoView.setVideoURI(uri)
    }

    /**
     * When offline, shows a popup and leaves hasBeenPressed unchanged. Otherwise the first press
     * proceeds and later presses are ignored until an error listener or onResume clears the flag.
     */
    fun onGetStartedPressed() {
        log("ConnectivityChangeListenerRx.current: ${ConnectivityChangeListenerRx.getCurrent()}")
        log("ConnectivityChangeListenerRx.current!!.state: ${ConnectivityChangeListenerRx.getCurrent()?.state}")
        if (ConnectivityChangeListenerRx.getCurrent()?.state == ConnectivityState.DISCONNECTED) {
            MobileWifiConnectionErrorPopup().run { show() }
        } else {
            log("hasBeenPressed: $hasBeenPressed")
            if (!hasBeenPressed) {
                hasBeenPressed = true
                log("[onGetStartedPressed] LocalUser.usePamEncryption(context) && TextUtils.isEmpty(LocalUser.pam()): ${LocalUser.usePamEncryption(context) && TextUtils.isEmpty(LocalUser.pam())}")
                log("[onGetStartedPressed] LocalUser.usePamEncryption(context): ${LocalUser.usePamEncryption(context)}")
                log("[onGetStartedPressed] TextUtils.isEmpty(LocalUser.pam()): ${TextUtils.isEmpty(LocalUser.pam())}")
                // The token path: one random UUID serves as the auth token for two chained
                // requests. The pam token result is stored first, then the messaging request's
                // result overwrites it. The else path records acceptance and navigates
                // immediately.
                if (LocalUser.usePamEncryption(context) && TextUtils.isEmpty(LocalUser.pam())) {
                    val uuid = UUID.randomUUID().toString()
                    log("[onGetStartedPressed] uuid generated")

                    PubNubPam.with(context)
                            .withPamToken()
                            .setAuthToken(uuid)
                            .setOnAuthTokenSuccessListener {
                                // If the fragment detaches before the first success, the second
                                // request is never made and hasBeenPressed stays true until
                                // onResume.
                                if (isAdded) {
                                    log("[onGetStartedPressed] PubNubPam.with withPamToken onSuccess=$it")
                                    LocalUser.pam((it as PamTokenCmd).at)

                                    PubNubPam.with(context)
                                            .withMessagingRequest()
                                            .setAuthToken(uuid)
                                            .setOnAuthTokenSuccessListener {
                                                log("[onGetStartedPressed] PubNubPam.with withMessagingRequest onSuccess=$it")

                                                // Messaging status and token are stored even if the
                                                // fragment has since detached; only the UI steps
                                                // below require it to be attached.
                                                LocalUser.setMessagingStatus(true)
                                                LocalUser.pam((it as PamTokenCmd).at)
                                                if (!isAdded) return@setOnAuthTokenSuccessListener

                                                updateGetStartedButton()

                                                connectivitySubscription?.unsubscribe()

                                                // Posted to the UI thread because this callback's
                                                // thread is set by PubNubPam.
                                                activity.runOnUiThread { navigateToNextScreen(getStarted) }
                                            }
                                            .setOnAuthTokenErrorListener {
                                                // Failure marks messaging off and re-enables
                                                // pressing so the user can retry.
                                                log("[onGetStartedPressed] PubNubPam.with withMessagingRequest onError= ${it?.message}")
                                                LocalUser.setMessagingStatus(false)
                                                hasBeenPressed = false
                                            }
                                            .request()
                                }
                            }
                            .setOnAuthTokenErrorListener {
                                // A failed first request re-enables pressing; nothing is stored.
                                log("[onGetStartedPressed] PubNubPam.with withPamToken onError= ${it?.message}")
                                hasBeenPressed = false
                            }
                            .request()
                } else {
                    LocalUser.hasAcceptedTerms(true)
                    navigateToNextScreen(getStarted)
                }
            }
        }
    }

    /**
     * Drops the pam and connectivity listeners, then picks the destination. Users without an email
     * always go to ProvideEmailFragment. Otherwise shared data leads to SharingFragment, and its
     * absence to OneStepSetupViewPagerFragment. Shared data is bundled into whichever fragment is
     * chosen.
     */
    fun navigateToNextScreen(v: View) {
        log("[navigateToNextScreen]")
        unsubscribeFromPam()
        unsubscribeFromConnectivity()
        val fragment: BaseFragment = sharingData?.let {
            Bundler()
                    .putString(SharingFragment.EXTRA_SHARING_DATA, it)
                    .into(if (!LocalUser.hasEmail()) ProvideEmailFragment() else SharingFragment())
        } ?: if (!LocalUser.hasEmail()) ProvideEmailFragment() else OneStepSetupViewPagerFragment()
        // The fragment replacement waits until the button press animation has run.
        AnimationHelper.animateQuizButtonButtonPress(v) {
            log("[animateQuizButtonButtonPress]")
            FragmentExtensions.replaceToBackStackByFading(fragment)
        }
    }

    /**
     * Pauses playback and cancels any pending video request while the screen is hidden.
     */
    override fun onPause() {
        super.onPause()
        videoView.pause()
        subscriptions?.unsubscribe()
    }

    override fun onResume() {
        super.onResume()
        // Re-enables the button after returning to this screen, then refreshes the legal document
        // version: it subscribes first so the activity's result is not missed.
        hasBeenPressed = false
        log("[onResume] LocalUser.legalDocVersion: ${LocalUser.legalDocVersion()}")
        subscribeTogetLegalDocsVersion()
        (activity as MainActivity).getLegalDocsVersion()
    }

    /**
     * Releases the remaining listeners; the video request was already cancelled in onPause.
     */
    override fun onDestroy() {
        super.onDestroy()
        getLegalDocsVersionSubscription?.unsubscribe()
        unsubscribeFromPam()
        unsubscribeFromConnectivity()
    }
}
