/*
 * Turns incoming Firebase data messages into notifications that open MainActivity; only the data
 * payload is read. A message with the othClf key always gets a fixed-text notification with a
 * plain launch intent. Any other message is posted only while the app is in the background, with
 * its whole data map attached to the intent. An HTML_PAGE template also triggers
 * newHtmllInfoAvailableInSettings on the service from MessageServiceProvider.pubNubService(), in
 * the foreground or not.
 */
package me.sysanor.insecticide.firebase

import android.app.PendingIntent
import android.content.Intent
import android.support.v4.app.NotificationCompat
import com.google.firebase.messaging.RemoteMessage
import com.solnelix.homemat.R
import me.sysanor.insecticide.MainActivity
import me.sysanor.insecticide.MainApplication
import me.sysanor.insecticide.messaging.MessagingConfig
import me.sysanor.insecticide.messaging.MessagingConfig.MessageData
import me.sysanor.insecticide.messaging.MessagingConfig.MessagingTemplate
import me.sysanor.insecticide.messaging.NotifiationManager
import me.sysanor.insecticide.misc.KViewExtensions.log
import me.sysanor.insecticide.services.MessageServiceProvider
import java.io.Serializable
import java.util.HashMap
import java.util.Random

class FirebaseMessagingService : com.google.firebase.messaging.FirebaseMessagingService() {
    override fun onMessageReceived(remoteMessage: RemoteMessage) {

        log(this, "[FirebaseMessagingService] Message received")
        // This foreground flag from MainApplication decides below whether a regular message
        // becomes a notification; the cast throws if the application is not a MainApplication.
        val appInForeGround = (application as MainApplication).applicationOnForeGround
        log(this, "[FirebaseMessagingService] appInForeGround: $appInForeGround")
        log(this, "From: " + remoteMessage.from)

        log(this, "Message data payload: " + remoteMessage.data)
        if(remoteMessage.data.containsKey("othClf")) {
            val mBuilder = NotificationCompat.Builder(this)
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setContentTitle("dummy title")
                    .setContentText("dummy text USH_MESS" +
                            " CHAN" +
                            " " +
                                    "ent = PendingIntent.getActivity(this, Ran" +
                                    " " +
                                        "NEL_ACTIO")
                    .setAutoCancel(true)
            val resultPendingIntent = PendingIntent.getActivity(this, Random().nextInt(99999), Intent(this, MainActivity::class.java), PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
            mBuilder.setContentIntent(resultPendingIntent)
            // The random notification id means a new notification usually sits beside earlier ones
            // instead of replacing them.
            NotifiationManager.notify(this, mBuilder, Random().nextInt(99999))
        } else {
            // In the foreground nothing is posted here; the message only reaches the template
            // check below.
            if (!appInForeGround) {
                val mBuilder = NotificationCompat.Builder(this)
                        .setSmallIcon(R.drawable.ic_launcher)
                        .setContentTitle(remoteMessage.data["notification_title"])
                        .setContentText(remoteMessage.data["notification_message"])
                        .setAutoCancel(true)

                // Creates an Intent for the Activity
                val mapData = HashMap<String, String>()

                // The data is copied into a HashMap because putExtra needs a Serializable, and the
                // RemoteMessage data map is only typed as Map.
                mapData.putAll(remoteMessage.data)

                val ent = Intent(this, MainActivity::class.java)
                ent.action = MessagingConfig.PUSH_MESSAGING_CHANNEL_ACTION
                // The action and extra key both come from MessagingConfig, so whatever reads this
                // intent must use the same constants to get the map back.
                ent.putExtra(MessagingConfig.PUSH_MESSAGING_CHANNEL_DATA, mapData as Serializable)

                // The random request code in 0..99998 usually gives each notification its own
                // PendingIntent, so FLAG_UPDATE_CURRENT does not overwrite the extras of a
                // still-pending one.
                val resultPendingIntent = PendingIntent.getActivity(this, Random().nextInt(99999), ent, PendingIntent.FLAG_UPDATE_CURRENT)
                mBuilder.setContentIntent(resultPendingIntent)
                NotifiationManager.notify(this, mBuilder, Random().nextInt(99999))
            }

            // A missing template key turns into the string "null" through toString() before
            // parsing, and the ?. call skips the alert when pubNubService() returns null.
            if (MessagingTemplate.fromString(remoteMessage.data[MessageData.TEMPLATE.key].toString()) == MessagingTemplate.HTML_PAGE) {
                MessageServiceProvider.pubNubService()?.newHtmllInfoAvailableInSettings()
            }

        }
    }
}
