/*
 * Builds the consumer support screen: it shows the support email address, wires taps to open the
 * website or FAQ in a web view tab, compose a support mail or open the user guide, and fills up to
 * thirteen video slots from YouTube ids. onViewCreated looks up the slot views, hides them all,
 * then starts one request per id. Each response arrives on the main thread in onVideo, which sets
 * the title and reveals that slot. All requests share one CompositeSubscription that onViewCreated
 * creates and onPause unsubscribes, so it must exist before any load starts.
 */
package me.sysanor.insecticide.ui.consumerSupport

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.solnelix.homemat.R
import com.ogaclejapan.smarttablayout.utils.v4.Bundler

import kotlin.properties.Delegates

import me.sysanor.insecticide.countryConfiguration.CountryConfiguration
import me.sysanor.insecticide.misc.*
import me.sysanor.insecticide.models.youtube.YoutubeResponse
import me.sysanor.insecticide.network.RequestProvider
import me.sysanor.insecticide.network.SharingHelper
import me.sysanor.insecticide.network.YoutubeHelper
import me.sysanor.insecticide.ui.BaseFragment
import me.sysanor.insecticide.ui.userGuide.UserGuideFragment
import me.sysanor.insecticide.ui.webview.WebViewFragment
import me.grantland.widget.AutofitTextView

import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import rx.subscriptions.CompositeSubscription

class ConsumerSupportFragment(override val layout: Int = R.layout.fragment_v2_consumer_support,
                              override val container: Int = R.id.fragment_container_tabs) :
        BaseFragment()
{

    var subscriptions: CompositeSubscription? = null
    /**
     * Read once, when the fragment is constructed; the id at index i is paired with slot i below.
     */
    val youtubeUrls = YoutubeHelper.getUrls()

    /**
     * Delegates.notNull throws if these lists are read before onViewCreated assigns them.
     */
    var videoTitlesLayouts: List<View> by Delegates.notNull()
    var videoTitles: List<TextView> by Delegates.notNull()

    override fun colorizeStatusBar() {}

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?)
    {
        super.onViewCreated(view, savedInstanceState)
        // A new composite is made on every view creation because an RxJava 1 composite that has
        // been unsubscribed, as onPause does, cancels anything added to it later.
        subscriptions = CompositeSubscription()
        videoTitlesLayouts = listOf(requireView().findViewById(R.id.video1Layout),
                                    requireView().findViewById(R.id.video2Layout),
                                    requireView().findViewById(R.id.video3Layout),
                                    requireView().findViewById(R.id.video4Layout),
                                    requireView().findViewById(R.id.video5Layout),
                                    requireView().findViewById(R.id.video6Layout),
                                    requireView().findViewById(R.id.video7Layout),
                                    requireView().findViewById(R.id.video8Layout),
                                    requireView().findViewById(R.id.video9Layout),
                                    requireView().findViewById(R.id.video10Layout),
                                    requireView().findViewById(R.id.video11Layout),
                                    requireView().findViewById(R.id.video12Layout),
                                    requireView().findViewById(R.id.video13Layout))
        videoTitles = listOf(requireView().findViewById(R.id.video1Title),
                             requireView().findViewById(R.id.video2Title),
                             requireView().findViewById(R.id.video3Title),
                             requireView().findViewById(R.id.video4Title),
                             requireView().findViewById(R.id.video5Title),
                             requireView().findViewById(R.id.video6Title),
                             requireView().findViewById(R.id.video7Title),
                             requireView().findViewById(R.id.video8Title),
                             requireView().findViewById(R.id.video9Title),
                             requireView().findViewById(R.id.video10Title),
                             requireView().findViewById(R.id.video11Title),
                             requireView().findViewById(R.id.video12Title),
                             requireView().findViewById(R.id.video13Title))

        // If the country configuration has no support address, the text is left empty.
        requireView().findViewById<AutofitTextView>(R.id.consumerSupportEmailText).text =
                CountryConfiguration.get(CountryConfiguration.Field.SUPPORT_EMAIL_ADDRESS)?.stringValue ?: ""

        requireView().findViewById<LinearLayout>(R.id.website).setOnClickListener {
            // The URL is looked up on each tap, and a missing value becomes an empty string passed
            // to the web view.
            WebViewFragment.showWithUrlInTab(CountryConfiguration.get(CountryConfiguration.Field.MAIN_WEBSITE_URL)?.stringValue ?: "")
        }

        requireView().findViewById<LinearLayout>(R.id.faq).setOnClickListener {
            WebViewFragment.showWithUrlInTab(CountryConfiguration.get(CountryConfiguration.Field.FAQ_URL)?.stringValue ?: "")
        }

        requireView().findViewById<LinearLayout>(R.id.supportEmail).setOnClickListener {
            SharingHelper.shareMail(CountryConfiguration.get(CountryConfiguration.Field.SUPPORT_EMAIL_ADDRESS)?.stringValue ?: "",
                    asString(R.string.consumer_support_subject),
                    asString(R.string.consumer_support_body))
        }

        requireView().findViewById<LinearLayout>(R.id.userGuide).setOnClickListener {
            UserGuideFragment().addToTabBackStackBySlidingHorizontally()
        }

        // Hide every video slot; each one is shown again once its title has loaded
        (0..12).forEach {
            // Each slot stays hidden until onVideo receives its title, so ids whose request fails
            // never appear.
            videoTitlesLayouts[it].gone()
            videoTitles[it].gone()
        }
        // The shared heading is hidden too and only shown once at least one video has loaded.
        requireView().findViewById<TextView>(R.id.videoTitle).gone()

        youtubeUrls.indices.forEach {
            loadYoutubeVideo(youtubeUrls[it], videoTitlesLayouts[it], videoTitles[it])
            // The id is copied into a local so each click listener opens its own video.
            val url = youtubeUrls[it]
            videoTitlesLayouts[it].setOnClickListener {
                Bundler()
                        .putString(ConsumerSupportVideoFragment.VIDEO_ID, url)
                        .into(ConsumerSupportVideoFragment())
                        .addToTabBackStackBySlidingHorizontally()
            }
        }
        log("[onViewCreated] youtubeUrls: $youtubeUrls")
    }

    private fun loadYoutubeVideo(youtubeId: String, titleLayout: View, title: TextView) {
        log("[loadYoutubeVideo] youtubeId=$youtubeId")
        // The request is subscribed on a new thread, but results come back on the main thread
        // because onVideo changes views.
        val observable = RequestProvider.getYoutubeVideo(youtubeId)
                                .subscribeOn(Schedulers.newThread())
                                .observeOn(AndroidSchedulers.mainThread())
        // Errors are only printed, which leaves the slot hidden. The !! throws if this runs before
        // subscriptions is set in onViewCreated.
        observable
                .subscribe({ onVideo(it, titleLayout, title) },
                        Throwable::printStackTrace).addTo(subscriptions!!)
    }

    /**
     * A null title still reveals the slot, showing empty text. Showing the heading again for every
     * result has no further effect after the first.
     */
    fun onVideo(result: YoutubeResponse, titleLayout: View, title: TextView) {
        log("[onYoutubeUri] $result")
        title.text = result.title ?: ""
        title.show()
        titleLayout.show()
        requireView().findViewById<TextView>(R.id.videoTitle).show()
    }

    override fun onPause() {
        super.onPause()
        // Cancels requests still in flight, so no callback touches the views after pausing. Slots
        // that had not loaded by then stay hidden until the view is created again.
        subscriptions?.unsubscribe()
    }

}
