/*
 * Null-safe extension functions that render PubNub result, status, presence and error objects as
 * brace-wrapped "name=value" strings for logging. Every single-object version returns an empty
 * string when its receiver is null. Text-like fields are wrapped in single quotes, while numbers,
 * flags and collections are appended bare. Nested objects are rendered by calling the matching
 * extension here: a status embeds its error data, and channel data embeds its occupant list.
 * JvmName exposes them to Java as static methods of PubNubExtensions.
 */
@file:JvmName("PubNubExtensions")

package me.sysanor.insecticide.misc

import com.common.android.utils.extensions.CollectionExtensions
import com.pubnub.api.models.consumer.PNErrorData
import com.pubnub.api.models.consumer.PNStatus
import com.pubnub.api.models.consumer.history.PNHistoryResult
import com.pubnub.api.models.consumer.presence.PNHereNowChannelData
import com.pubnub.api.models.consumer.presence.PNHereNowOccupantData
import com.pubnub.api.models.consumer.pubsub.PNMessageResult
import com.pubnub.api.models.consumer.pubsub.PNPresenceEventResult

/**
 * Example output: PNHistoryResult{startTimetoken='5', endTimetoken=9, messages=[...]}; the list
 * uses its own toString.
 */
fun PNHistoryResult?.toReadableString(): String = when (this) {
    null -> ""
    else -> "PNHistoryResult{" +
            "startTimetoken='" + this.startTimetoken + '\''.toString() +
            ", endTimetoken=" + this.endTimetoken +
            ", messages=" + this.messages +
            '}'.toString()
}

fun PNStatus?.toReadableString(): String = when (this) {
    null -> ""
    else -> "PNStatus{" +
            "category=" + this.category +
            ", errorData=" + this.errorData.toReadableString() +
            ", error=" + this.isError +
            ", statusCode=" + this.statusCode +
            ", operation=" + this.operation +
            ", tlsEnabled=" + this.isTlsEnabled +
            ", uuid='" + this.uuid + '\''.toString() +
            ", authKey='" + this.authKey + '\''.toString() +
            ", origin='" + this.origin + '\''.toString() +
            ", clientRequest=" + this.clientRequest +
            ", affectedChannels=" + this.affectedChannels +
            ", affectedChannelGroups=" + this.affectedChannelGroups +
            '}'.toString()
}

fun PNMessageResult?.toReadableString(): String = when (this) {
    null -> ""
    else -> "PNMessageResult{" +
            "message=" + this.message +
            ", subscribedChannel='" + this.subscribedChannel + '\''.toString() +
            ", actualChannel='" + this.actualChannel + '\''.toString() +
            ", channel='" + this.channel + '\''.toString() +
            ", subscription='" + this.subscription + '\''.toString() +
            ", timetoken=" + this.timetoken +
            ", userMetadata=" + this.userMetadata +
            ", publisher=" + this.publisher +
            '}'.toString()
}

fun PNPresenceEventResult?.toReadableString(): String = when (this) {
    null -> ""
    else -> "PNPresenceEventResult{" +
            "event='" + this.event + '\''.toString() +
            ", uuid='" + this.uuid + '\''.toString() +
            ", timestamp=" + this.timestamp +
            ", occupancy=" + this.occupancy +
            ", state=" + this.state +
            ", subscribedChannel='" + this.subscribedChannel + '\''.toString() +
            ", actualChannel='" + this.actualChannel + '\''.toString() +
            ", channel='" + this.channel + '\''.toString() +
            ", subscription='" + this.subscription + '\''.toString() +
            ", timetoken=" + this.timetoken +
            ", userMetadata=" + this.userMetadata +
            '}'.toString()
}

/**
 * Shows the information text and the throwable, which is printed with its toString rather than a
 * stack trace.
 */
fun PNErrorData?.toReadableString(): String = when (this) {
    null -> ""
    else -> "PNErrorData{" +
            "information='" + this.information + '\''.toString() +
            ", throwable=" + this.throwable +
            '}'.toString()
}

fun PNHereNowOccupantData?.toReadableString(): String = when (this) {
    null -> ""
    else -> "PNHereNowOccupantData{" +
            "uuid='" + this.uuid + '\''.toString() +
            ", state=" + this.state +
            '}'.toString()
}

/**
 * Subject-less when: if CollectionExtensions.isEmpty reports the list empty, a fixed placeholder
 * is returned instead of braces.
 */
fun List<PNHereNowOccupantData>?.toReadableString(): String = when {
    CollectionExtensions.isEmpty(this) -> "PNHereNowOccupantData={occupants=null}"
    else -> {
        val buffer = StringBuilder()
        buffer.append("{\n")
        // The safe call is needed because the receiver type is still nullable after the check. Two
        // occupants give "{", one rendered occupant per line, then "}".
        this?.forEach { buffer.append(it.toReadableString()).append("\n") }
        buffer.append("}")

        buffer.toString()
    }

}

fun PNHereNowChannelData?.toReadableString(): String = when (this) {
    null -> ""
    else -> "PNHereNowChannelData{" +
            "channelName='" + this.channelName + '\''.toString() +
            ", occupancy=" + this.occupancy +
            ", occupants=" + this.occupants.toReadableString() +
            '}'.toString()
}
