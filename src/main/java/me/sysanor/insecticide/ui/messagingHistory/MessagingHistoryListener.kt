/*
 * Callback through which a history fetch returns a channel's messages as JSON objects.
 */
package me.sysanor.insecticide.ui.messagingHistory

import com.google.gson.JsonObject

interface MessagingHistoryListener {
    fun onMessagesReceived(channel : String, historyResult : List<JsonObject>)
}
