/*
 * Lists the cached messaging history and refreshes it from the server one channel at a time.
 * `onViewCreated` resets the channel cursor, loads the channel list and shows the latest-news
 * time. When online, `getNextMessageHistoryFromServer` fetches a channel on a background thread,
 * caches the non-HTML messages and then calls itself for the next channel. Once `getNextChannel`
 * runs out, `getMessageHistoryFromCache` sorts the cache newest first and fills the list on the UI
 * thread. The adapter must be built by `initList` before `addMessagesToList` runs, and clicks pass
 * the entry's map to `MainActivity`.
 */
package me.sysanor.insecticide.ui.messagingHistory

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import com.google.gson.JsonObject
import com.zplesac.connectionbuddy.models.ConnectivityState

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

import me.sysanor.insecticide.MainActivity
import me.sysanor.insecticide.messaging.MessagingConfig
import me.sysanor.insecticide.misc.ConnectivityChangeListenerRx
import me.sysanor.insecticide.misc.KViewExtensions
import me.sysanor.insecticide.storage.LocalUser
import me.sysanor.insecticide.ui.BaseFragment
import me.sysanor.insecticide.ui.v2.shop.MessagingHistoryPresenter
import me.sysanor.insecticide.ui.webview.WebViewFragment

import net.vallavan.android.recyclerviewpresenter.PresenterAdapter

import com.solnelix.homemat.R

import kotlin.properties.Delegates

import rx.functions.Action1
import rx.schedulers.Schedulers

class MessagingHistoryFragment(override val layout: Int = R.layout.fragment_messaging_history, override val container: Int = R.id.fragment_container_tabs) : BaseFragment() {

    override fun colorizeStatusBar() { }

    /**
     * Position of the next channel to fetch; getNextChannel advances it and onViewCreated resets
     * it.
     */
    var index : Int = 0
    var validChannels : List<String> = mutableListOf()

    /**
     * Reading this before `initList` assigns it throws `IllegalStateException`.
     */
    var adapter by Delegates.notNull<PresenterAdapter<HistoryMessage>>()

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Runs before any fetch, so whatever `saveToCache` adds later is added after this clear.
        LocalUser.clearMessagesCache()

        // Restarts the channel walk from the first channel on every view creation.
        index = 0
        validChannels = MessagingConfig.initChannels()
        KViewExtensions.log(this, "[onViewCreated] valid channels: $validChannels")

        setupLatestNewsTime()
        if (validChannels.isNotEmpty()) {
            // The `!!` throws if no current connectivity state is available.
            if (ConnectivityChangeListenerRx.getCurrent()!!.state == ConnectivityState.CONNECTED) {
                getNextMessageHistoryFromServer()
            } else {
                getMessageHistoryFromCache()
            }
        } else { getMessageHistoryFromCache() }
        setupViews()
    }

    fun setupViews() {
        this.view.findViewById<RelativeLayout>(R.id.latestNews).setOnClickListener { WebViewFragment.showWithUrlInTab("https://www.google.com") }
    }

    /**
     * Example: a stored time of 9:05 today shows "9:05", with minutes padded but hours not. An
     * earlier day shows the month and day in the default locale. When no time is stored, the label
     * is left untouched.
     */
    fun setupLatestNewsTime() {
        val latestNewsTime = LocalUser.latestNewsTime

        if (latestNewsTime != null) {
            val now = Calendar.getInstance()

            val c = Calendar.getInstance()
            c.time = latestNewsTime

            val hours = c.get(Calendar.HOUR_OF_DAY)
            val minutes = c.get(Calendar.MINUTE)

            // same day: time only, otherwise month and day
            this.view.findViewById<TextView>(R.id.latestNewsTime).text = if (now.get(Calendar.YEAR) == c.get(Calendar.YEAR) && now.get(Calendar.DAY_OF_YEAR) == c.get(Calendar.DAY_OF_YEAR)) {
                "$hours:${minutes.toString().padStart(2, '0')}"
            } else {
                SimpleDateFormat("MMM dd").format(c.time)
            }

            KViewExtensions.gone(this.view.findViewById<TextView>(R.id.latestNewsTime), false)
        }
    }

    /**
     * Each completed fetch calls this method again, so channels are fetched strictly one after
     * another. The `isAdded` check ends the chain if the fragment has been detached meanwhile.
     */
    fun getNextMessageHistoryFromServer() {
        KViewExtensions.log(this, "[getMessageHistoryFromServer] ${isAdded}")
        if (!isAdded) return

        val nextChannel = getNextChannel()
        KViewExtensions.log(this, "[getMessageHistoryFromServer] nextChannel: $nextChannel")
        if (!nextChannel.isNullOrEmpty()) {
            val startTime = null // no start time, the full history is requested
            KViewExtensions.log(this, "[getMessageHistoryFromServer] startTime: $startTime")
            // Both subscription and observation use new threads, so the callback below, the cache
            // write and the next recursive call all run off the main thread.
            getMessagesObservableListenerWrapper(nextChannel!!, null).subscribeOn(Schedulers.newThread())
                    .observeOn(Schedulers.newThread())
                    .subscribe(object : Action1<List<JsonObject>> {
                        override fun call(messages: List<JsonObject>) {
                            KViewExtensions.log(this@MessagingHistoryFragment, "[onMessagesReceived] channel: $nextChannel, historyResult: $messages")
                            // A message without a template value counts as NONE;
                            // HTML_PAGE messages are never cached.
                            saveToCache(messages.filterNotNull().filter { element -> /* html pages are not displayed */ (MessagingConfig.MessagingTemplate.fromString(element[MessagingConfig.MessageData.TEMPLATE.key]?.asString) != MessagingConfig.MessagingTemplate.HTML_PAGE) })
                            // Stores the current time in milliseconds multiplied by 1000, e.g.
                            // 2,000 ms becomes 2,000,000.
                            LocalUser.setMessagingHistoryStartTime(nextChannel, Date().time * 1000)
                            getNextMessageHistoryFromServer()
                        }
                    })
        } else { getMessageHistoryFromCache() }
    }

    fun getMessageHistoryFromCache() {
        KViewExtensions.log(this, "[getOldMessageHistoryFromCache] isAdded: $isAdded")
        if (!isAdded) return

        // A mutable copy is made so it can be sorted in place.
        val allMessages : MutableList<JsonObject> = LocalUser.messagesFromCache.toMutableList()
        KViewExtensions.log(this, "[getMessageHistoryFromCache] allMessages: ${allMessages.size}")
        // Newest first. An entry lacking `time_stamp` yields null here and `asDouble` throws.
        allMessages.sortByDescending { item -> item["time_stamp"].asDouble }
        KViewExtensions.log(this, "[getMessageHistoryFromCache] allMessages sorted: ${allMessages.size}")

        // This loop only logs derived dates. Example: 86400.0 seconds gives a `Date` of 86,400,000
        // ms. `Calendar.MONTH` is zero-based, so March logs as 2.
        allMessages.forEachIndexed { index, jsonObject ->
            KViewExtensions.log(this, "[getMessageHistoryFromCache] index: $index, jsonObject: $jsonObject")

            val time = jsonObject["time_stamp"].asDouble
            val d = Date(time.toLong() * 1000)
            val c = Calendar.getInstance()
            c.time = d
            val year = c[Calendar.YEAR]
            val month = c[Calendar.MONTH]
            val date = c[Calendar.DATE]
            KViewExtensions.log(this, "[getMessageHistoryFromCache] index: $index, $year-$month-$date")

            val format = SimpleDateFormat("MMM").format(c.time)
            KViewExtensions.log(this, "[getMessageHistoryFromCache] index: $index, $format")
        }

        // This method may be reached from an Rx background thread, so view work is posted to the
        // main thread.
        activity.runOnUiThread {
            // The fragment can detach between posting and running, so it is checked again here.
            if (!isAdded || view == null) return@runOnUiThread
            initList()
            KViewExtensions.gone(view.findViewById<View>(R.id.latestNewsDivider), false)
            KViewExtensions.gone(view.findViewById<SmoothProgressBar>(R.id.progressBar), true)
            addMessagesToList(allMessages)
        }
    }

    /**
     * `getOrNull` returns null past the end, while `index` still advances. With two channels,
     * successive calls return channel 0, channel 1 and then null, leaving `index` at 3.
     */
    fun getNextChannel() : String? { return validChannels.getOrNull(index++) }

    fun saveToCache(historyResult : List<JsonObject>) { LocalUser.addMessagesToCache(historyResult) }

    /**
     * Keeps the order given, so the sorted cache appears newest first.
     */
    fun addMessagesToList(allMessages : List<JsonObject>) {
        // For an empty list the range is 0..-1, so nothing is added.
        for (i in 0..allMessages.size - 1) {
            val historyMessage = HistoryMessage.parse(allMessages[i])
            adapter.add(historyMessage, MessagingHistoryPresenter::class.java)
        }
    }

    /**
     * Each call creates a new adapter and attaches it, replacing any list shown before.
     */
    fun initList() {
        KViewExtensions.log(this, "[initList] isAdded: $isAdded")
        if (!isAdded) return

        adapter = PresenterAdapter()
        // The cast holds because `addMessagesToList` only ever adds `HistoryMessage` items.
        adapter.setOnItemClickListener { item, view, position -> onItemClicked(item as HistoryMessage, view, position) }

        this.view.findViewById<RecyclerView>(R.id.list).layoutManager = LinearLayoutManager(context)
        this.view.findViewById<RecyclerView>(R.id.list).adapter = adapter
    }

    /**
     * The cast to `MainActivity` throws if the fragment is hosted by any other activity.
     */
    fun onItemClicked(item : HistoryMessage, view : View, position : Int) {
        KViewExtensions.log(this, "[onItemClicked] position: $position, item: $item")
        if (!isAdded) return
        (activity as MainActivity).handleMessagingNotificationData(item.asHashMap())
    }

}
