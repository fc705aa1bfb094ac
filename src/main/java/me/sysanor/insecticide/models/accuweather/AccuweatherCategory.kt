/*
 * Maps a numeric category from 1 to 5 to one of five ordered levels, each pairing a string
 * resource for its label with a color resource for display.
 */
package me.sysanor.insecticide.models.accuweather

import android.support.annotation.ColorRes
import android.support.annotation.IntRange
import android.support.annotation.StringRes

import com.solnelix.homemat.R

enum class AccuweatherCategory(@StringRes val translation: Int, @ColorRes val color: Int) {
    LOW(R.string.low, R.color.forecast_low),
    MODERATE(R.string.moderate, R.color.forecast_moderate),
    HIGH(R.string.high, R.color.forecast_high),
    VERY_HIGH(R.string.very_high, R.color.forecast_very_high),
    EXTREME(R.string.extreme, R.color.forecast_extreme);

    companion object {
        fun from(@IntRange(from = 1, to = 5) categoryValue: Int): AccuweatherCategory {
            // Values outside 1..5, such as 0 or 6, fall back to LOW, because the IntRange
            // annotation is only a lint hint.
            return when (categoryValue) {
                1 -> LOW
                2 -> MODERATE
                3 -> HIGH
                4 -> VERY_HIGH
                5 -> EXTREME
                else -> LOW
            }
        }
    }
}
