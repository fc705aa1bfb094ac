/*
 * Current-weather lookup by coordinates. Metric units are fixed in the URL and the parameters are
 * appended.
 */
package me.sysanor.insecticide.network.services

import me.sysanor.insecticide.models.openWeatherMap.OpenWeatherMapResponse

import retrofit2.http.GET
import retrofit2.http.Query

import rx.Observable

interface OpenWeatherMapService {

    @GET("data/2.5/weather?units=metric")
    fun getInfo(@Query("APPID") apiKey: String,
                @Query("lat") lat: Double,
                @Query("lon") lon: Double): Observable<OpenWeatherMapResponse>
}
