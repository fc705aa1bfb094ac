package me.sysanor.insecticide.models.accuweather

import com.google.gson.annotations.SerializedName

/**
 * One day of an AccuWeather daily index (the mosquito activity index). categoryValue runs 1 to 5
 * and category is its name, e.g. "Moderate".
 */
data class PreviewResponse(
        @SerializedName("LocalDateTime") var date: String? = null,
        @SerializedName("Category") var category: String? = null,
        @SerializedName("CategoryValue") var categoryValue: Int = 0
)
