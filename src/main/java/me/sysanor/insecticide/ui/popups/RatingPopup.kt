package me.sysanor.insecticide.ui.popups

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View

import com.solnelix.homemat.R

import java.util.Date

import me.sysanor.insecticide.misc.log
import me.sysanor.insecticide.storage.LocalUser
import me.sysanor.insecticide.ui.popups.parent.PopupMessageDialogFragment

import net.vallavan.android.deviceinfo.library.misc.Callback

/**
 * Asks for a rating of the app. Accepting opens the app's store page and marks the rating as
 * done; cancelling asks again after RatingStatus.RATING_POPUP_ETA.
 */
class RatingPopup : PopupMessageDialogFragment() {

    override fun getLayout(): Int = R.layout.dialog_fragment_message_accept_popup

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setDescription(DESCRIPTION)

        setOnSubmitPressedListener(Callback {
            log("[onSubmitPressed]")
            LocalUser.ratingStatus(RATED)
            openStorePage()
            it.dismiss()
        })

        setOnCancelPressedListener(Callback {
            log("[onCancelPressed]")
            LocalUser.ratingStatus(Date().time)
            it.dismiss()
        })
    }

    /** Hands the app's store page to the store app; without one nothing opens. */
    private fun openStorePage() {
        val context = context ?: return
        try {
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.packageName)))
        } catch (e: ActivityNotFoundException) {
            log("[openStorePage] no store app: ${e.message}")
        }
    }

    companion object {
        /** The stored rating status that means done (see LocalUser.ratingStatus()). */
        private const val RATED = 0L
        private const val DESCRIPTION = "Do you like the app? Please rate it in the Play Store."
    }
}
