/*
 * Builds and posts a status-bar notification that opens MainActivity when tapped. The Dispenser
 * overload only maps a dispenser onto the text arguments of the general overload. Every call posts
 * under the same fixed id, so a new notification replaces the one already shown instead of adding
 * another.
 */
package me.sysanor.insecticide.misc

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.support.v4.app.NotificationCompat

import com.solnelix.homemat.R
import com.ogaclejapan.smarttablayout.utils.v4.Bundler

import me.sysanor.insecticide.MainActivity
import me.sysanor.insecticide.dispenser.Dispenser

object NotificationHelper {

    /**
     * Fixed id given to notify; posting again with this id updates the existing notification
     * rather than creating a second one.
     */
    private val NOTIFICATION_ID = 1

    fun sendNotification(context: Context?, message: String, subText: String?) {
        // With a null context nothing is built or posted, and no error is raised.
        if (context != null) {

            val builder = NotificationCompat.Builder(context)
            // The notification dismisses itself once the user taps it.
            builder.setAutoCancel(true)
            builder.addExtras(Bundler().putString("Hallo", "Welt!").get())
            builder.setSmallIcon(R.drawable.ic_launcher)

            val notificationIntent = Intent(context, MainActivity::class.java)
            // Request code 0 and no flags; tapping the notification launches MainActivity through
            // this pending intent.
            val contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0)
            builder.setContentIntent(contentIntent)

            builder.setLargeIcon(BitmapFactory
                    .decodeResource(context.resources, R.drawable.ic_launcher))
            builder.setContentTitle("New Dispenser Found!")
            builder.setContentText(message)
            builder.setSubText(subText)


            val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.notify(NOTIFICATION_ID, builder.build())
        }
    }

    fun sendNotification(context: Context, dispenser: Dispenser) {
        // The device name text becomes the body line and the dispenser uuid the sub text under it.
        sendNotification(context, dispenser.info.deviceNameBase64Decoded, dispenser.uuid)
    }
}
