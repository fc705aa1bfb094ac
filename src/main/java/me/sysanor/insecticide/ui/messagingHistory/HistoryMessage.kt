/*
 * Holds one messaging-history entry, which `parse` fills from a JSON object through Gson using the
 * `SerializedName` keys. `asHashMap` turns it back into a string map under those same keys, and
 * `isShopLink` classifies it by its template string.
 */
package me.sysanor.insecticide.ui.messagingHistory

import com.common.android.utils.misc.GsonProvider
import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName

import me.sysanor.insecticide.messaging.MessagingConfig

class HistoryMessage {

    /**
     * The fragment reads this value as seconds, multiplying it by 1000 to build a `Date`.
     */
    @SerializedName("time_stamp") var timeStamp : Double = 0.toDouble()

    @SerializedName("notification_title") var notificationTitle : String = ""
    @SerializedName("notification_message") var notificationMessage : String = ""
    @SerializedName("template") var template : String = ""
    @SerializedName("in_app_title") var inAppTitle : String = ""
    @SerializedName("in_app_message") var inAppMessage : String = ""
    @SerializedName("shopping_link") var shoppingLink : String = ""

    /**
     * True only when the template string maps to `SHOPPING_LINK` through
     * `MessagingConfig.MessagingTemplate.fromString`.
     */
    fun isShopLink() : Boolean { return MessagingConfig.MessagingTemplate.fromString(template) == MessagingConfig.MessagingTemplate.SHOPPING_LINK }

    /**
     * The keys repeat the serialized names, so the map mirrors the JSON fields. The timestamp goes
     * through `Double.toString`, so 1500000000.0 becomes "1.5E9".
     */
    fun asHashMap() : HashMap<String, String> {
        return hashMapOf(
                "notification_title" to notificationTitle,
                "notification_message" to notificationMessage,
                "template" to template,
                "in_app_title" to inAppTitle,
                "in_app_message" to inAppMessage,
                "shopping_link" to shoppingLink,
                "time_stamp" to timeStamp.toString()
        )
    }

    companion object {
        fun parse(jsonObject : JsonObject) = GsonProvider.getGson().fromJson(jsonObject, HistoryMessage::class.java)
    }
}
