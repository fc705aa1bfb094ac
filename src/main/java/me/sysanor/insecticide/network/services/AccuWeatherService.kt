/*
 * Declares Retrofit calls to a weather service that each return an Rx Observable. The key and
 * partner name are passed as query parameters on every call. A location key from the geoposition
 * search feeds the two daily endpoints.
 */
package me.sysanor.insecticide.network.services

import me.sysanor.insecticide.models.accuweather.ForecastResponse
import me.sysanor.insecticide.models.accuweather.PreviewResponse
import me.sysanor.insecticide.models.accuweather.SearchResponse

import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

import rx.Observable

interface AccuWeatherService {

    /**
     * The leading slash makes Retrofit resolve this from the host root, ignoring any path in the
     * base URL.
     */
    @GET("/locations/v1/cities/geoposition/search")
    fun geoPositionSearch(
            @Query("apikey") apiKey: String,
            @Query("partner") partnerName: String,
            @Query("q") latLonQuery: String): Observable<SearchResponse>

    /**
     * Kotlin callers get details=false and metric=true by default.
     */
    @GET("/forecasts/v1/daily/5day/{locationKey}")
    fun dailyForecast(
            @Path("locationKey") locationKey: String,
            @Query("apikey") apiKey: String,
            @Query("partner") partnerName: String,
            @Query("details") details: Boolean = false,
            @Query("metric") metric: Boolean = true): Observable<ForecastResponse>

    /**
     * The category number is placed in the path.
     */
    @GET("/indices/v1/daily/5day/{locationKey}/{category}")
    fun dailyIndexValuesForASpecificIndex(
            @Path("locationKey") locationKey: String,
            @Path("category") category: Int,
            @Query("apikey") apiKey: String,
            @Query("partner") partnerName: String): Observable<List<PreviewResponse>>
}
