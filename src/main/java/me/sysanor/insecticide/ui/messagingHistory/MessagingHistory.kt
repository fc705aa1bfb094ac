/*
 * Reads the stored history start time for a channel and wraps the message service's callback-based
 * history fetch in an Observable. Each subscription requests the channel's messages from the given
 * start time and emits the received list. If no service is available, an empty list is emitted
 * instead.
 */
package me.sysanor.insecticide.ui.messagingHistory

import com.google.gson.JsonObject
import me.sysanor.insecticide.services.MessageServiceProvider
import me.sysanor.insecticide.storage.LocalUser
import me.sysanor.insecticide.utils.Logger
import rx.Observable

val TAG = "MessagingHistory"

fun getStartDateForChannel(channel: String): Long? {
    Logger.v(TAG, "[getStartDateForChannel] channel: $channel")

    val startTime = LocalUser.getMessagingHistoryStartTime(channel)

    Logger.v(TAG, "[getStartDateForChannel] startTime: $startTime")
    return startTime
}

fun getMessagesObservableListenerWrapper(channel: String, startTime: Long?): Observable<List<JsonObject>> {
    val observable: Observable<List<JsonObject>> = Observable.create(Observable.OnSubscribe<List<JsonObject>> {
        subscriber ->

        val service = MessageServiceProvider.pubNubService()

        if (service != null) {
            service!!.getHistoryMessages(channel, startTime, object : MessagingHistoryListener {
                override fun onMessagesReceived(channel: String, historyResult: List<JsonObject>) {
                    // The callback can arrive after the subscriber has gone, so emitting is
                    // skipped once it has unsubscribed.
                    if (!subscriber.isUnsubscribed())
                        subscriber.onNext(historyResult)
                }
            })
        } else subscriber.onNext(ArrayList())
    })

    return observable
}
