package me.sysanor.insecticide.rating

import java.util.concurrent.TimeUnit

/**
 * Where the user stands with the app-rating popup.
 */
enum class RatingStatus {
    DONE,
    IGNORED,
    REMIND_ME_LATER;

    companion object {
        /**
         * Milliseconds after the stored rating time before the popup is offered again.
         */
        val RATING_POPUP_ETA: Long = TimeUnit.DAYS.toMillis(7)
    }
}
