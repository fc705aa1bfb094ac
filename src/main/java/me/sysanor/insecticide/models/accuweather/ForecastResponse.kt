/*
 * Holds a forecast headline and the list of daily forecasts.
 */
package me.sysanor.insecticide.models.accuweather

import org.parceler.Parcel

@Parcel(Parcel.Serialization.BEAN)
data class ForecastResponse(
    var Headline: Headline? = null,
    var DailyForecasts: List<Forecast>? = null
)
