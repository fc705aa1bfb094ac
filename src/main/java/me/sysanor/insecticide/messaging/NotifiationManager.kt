/*
 * Posts a built notification under the given id, but only while TrackingMessageEventHelper reports
 * that push notifications are supported; otherwise the call returns silently. Posting again with
 * an id already in use replaces the shown notification, and the receivers pass their request codes
 * as ids.
 */
package me.sysanor.insecticide.messaging

import android.app.NotificationManager
import android.content.Context
import android.support.v4.app.NotificationCompat

import me.sysanor.insecticide.misc.log
import me.sysanor.insecticide.models.tracking.TrackingMessageEventHelper

object NotifiationManager {

    fun notify(context: Context, mBuilder: NotificationCompat.Builder, notificationId: Int) {
        log(this, "[notify] push supported: ${TrackingMessageEventHelper.isPushNotificationsCurrentlySupported()}")
        if (!TrackingMessageEventHelper.isPushNotificationsCurrentlySupported()) return
        val mNotifyMgr = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        mNotifyMgr.notify(notificationId, mBuilder.build())
    }
}
