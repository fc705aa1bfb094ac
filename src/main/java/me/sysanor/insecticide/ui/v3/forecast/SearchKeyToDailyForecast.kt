/*
 * Maps an Accuweather location search result to the daily forecast request for its location key.
 */
package me.sysanor.insecticide.ui.v3.forecast

import me.sysanor.insecticide.models.accuweather.ForecastResponse
import me.sysanor.insecticide.models.accuweather.SearchResponse
import me.sysanor.insecticide.network.RequestProvider

import rx.Observable
import rx.functions.Func1

internal object SearchKeyToDailyForecast : Func1<SearchResponse, Observable<ForecastResponse>> {
    /**
     * A null Key is passed on as an empty string.
     */
    override fun call(it: SearchResponse): Observable<ForecastResponse> = RequestProvider.dailyForecast(it.Key ?: "")
}
