/*
 * Shows a local notification that reminds the user to open the app. The message is picked at
 * random from OpenAppRemainderOptions unless the incoming broadcast supplies a string resource id
 * that selects a specific one. The receiver builds a NotificationCompat builder and attaches a
 * PendingIntent that launches MainActivity with a fixed action and the chosen option's name as an
 * extra. It then hands the builder to NotifiationManager. Each option pairs a message string with
 * a ScreenNavigations target, and extras on both intents are keyed by the enum class's toString().
 */
package me.sysanor.insecticide.messaging

import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.support.v4.app.NotificationCompat

import com.common.android.utils.interfaces.LogTag
import com.mukesh.R

import java.util.Random

import me.sysanor.insecticide.MainActivity
import me.sysanor.insecticide.misc.log

class OpenAppRemainderReceiver : BroadcastReceiver(), LogTag {

    override fun tag(): String = javaClass.simpleName

    /**
     * The array of all options is taken once for each receiver instance and is indexed by Random;
     * with 10 entries, nextInt(10) yields 0..9, so each option is equally likely.
     */
    private val possibleContentText =  OpenAppRemainderOptions.values()

    override fun onReceive(context: Context, intent: Intent) {
        log("[setOpenAppRemainder]")
        var randomOption : OpenAppRemainderOptions = possibleContentText[Random().nextInt(possibleContentText.size)]
        log("[setOpenAppRemainder] randomOption: $randomOption")

        // The random choice is kept unless the broadcast carries an extra under the enum class's
        // string key. That value is read as an int resource id, and an id that matches no option
        // maps to OPTION_1.
        if(intent.extras != null && intent.hasExtra(OpenAppRemainderOptions::class.java.toString())) {
            randomOption = OpenAppRemainderOptions.fromStringId(intent.extras!!.getInt(OpenAppRemainderOptions::class.java.toString()))
        }
        log("[setOpenAppRemainder] intent randomOption: $randomOption")

        val mBuilder = NotificationCompat.Builder(context)
                .setSmallIcon(com.solnelix.homemat.R.drawable.ic_launcher)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(context.getString(randomOption.stringId)).setAutoCancel(true)

        // Creates an explicit intent for an Activity in your app
        val activityIntent = Intent(context, MainActivity::class.java)
        activityIntent.setAction(MessagingConfig.PUSH_OPEN_APP_REMAINDER_ACTION)
        activityIntent.putExtra(OpenAppRemainderOptions::class.java.toString(), randomOption.name)
        // With a fixed request code and FLAG_UPDATE_CURRENT, a matching pending intent is reused
        // and its extras are replaced, so the latest chosen option wins.
        val resultPendingIntent = PendingIntent.getActivity(context, MessagingConfig.PUSH_OPEN_APP_REMAINDER_CODE, activityIntent, PendingIntent.FLAG_UPDATE_CURRENT)
        mBuilder.setContentIntent(resultPendingIntent)
        // The same request code also serves as the id handed to NotifiationManager.
        NotifiationManager.notify(context, mBuilder, MessagingConfig.PUSH_OPEN_APP_REMAINDER_CODE)
    }

    /**
     * Each entry couples the reminder text resource shown in the notification with the screen it
     * is associated with; several entries can share a screen, such as HOME_SCREEN.
     */
    enum class OpenAppRemainderOptions(val stringId : Int,val navigation : ScreenNavigations) {
        OPTION_1(com.solnelix.homemat.R.string.pop_up_five_day_reminder_1, ScreenNavigations.HOME_SCREEN),
        OPTION_2(com.solnelix.homemat.R.string.pop_up_five_day_reminder_2, ScreenNavigations.CUSTOMER_SUPPORT_SCREEN),
        OPTION_3(com.solnelix.homemat.R.string.pop_up_five_day_reminder_3, ScreenNavigations.FORECAST_SCREEN),
        OPTION_4(com.solnelix.homemat.R.string.pop_up_five_day_reminder_4, ScreenNavigations.DIFFUSER_MANAGEMENT_SCREEN),
        OPTION_5(com.solnelix.homemat.R.string.pop_up_five_day_reminder_5, ScreenNavigations.HOME_SCREEN),
        OPTION_6(com.solnelix.homemat.R.string.pop_up_five_day_reminder_6, ScreenNavigations.SHOP_SCREEN),
        OPTION_7(com.solnelix.homemat.R.string.pop_up_five_day_reminder_7, ScreenNavigations.RATING_POP_UP),
        OPTION_8(com.solnelix.homemat.R.string.pop_up_five_day_reminder_8, ScreenNavigations.ADD_USER_SCREEN),
        OPTION_9(com.solnelix.homemat.R.string.pop_up_five_day_reminder_9, ScreenNavigations.MESSAGES_SCREEN),
        OPTION_10(com.solnelix.homemat.R.string.pop_up_five_day_reminder_10, ScreenNavigations.TUTORIAL_SCREEN);


        companion object {
            /**
             * Scans the options in declaration order and returns the first whose stringId equals
             * the argument; any unknown id, for example 0, falls back to OPTION_1.
             */
            fun fromStringId(stringId: Int): OpenAppRemainderOptions {
                for (e in OpenAppRemainderOptions.values()) {
                    if(e.stringId == stringId) {
                        return e
                    }
                }
                return OPTION_1
            }
        }

    }
}
