package me.sysanor.insecticide.models.googleHome

import android.content.Context
import android.content.Intent
import android.net.Uri

object GoogleHomeExtentions {
    fun openGoogleHomeApp(context: Context?) {
        // A null context is ignored, so neither the app nor the store page opens.
        context?.let {
            try {
                // A missing app yields a null intent, so startActivity throws and the store page opens instead
                val launchIntent = it.packageManager.getLaunchIntentForPackage("com.google.android.apps.chromecast.app")
                it.startActivity(launchIntent)
            }catch (e: Exception){
                e.printStackTrace()
                // This call sits outside the try, so a failure here propagates to the caller.
                it.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.google.android.apps.chromecast.app")))
            }
        }
    }
}
