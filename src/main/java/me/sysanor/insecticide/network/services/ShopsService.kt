/*
 * Online-shop lookup by EAN. The result-field list is already percent-encoded in the URL, with %2C
 * as a comma, and the five filters are appended.
 */
package me.sysanor.insecticide.network.services

import me.sysanor.insecticide.models.onlineShops.OnlineShopsResponse

import retrofit2.http.GET
import retrofit2.http.Query

import rx.Observable

interface ShopsService {
    @GET("REST/2.0/OnlineShop?O_ResultFields=OfferInfo%2CName%2CContactInfo%2CLogos")
    fun getShops(@Query("Country") country: String,
                 @Query("Language") language: String,
                 @Query("F_Ean") ean: String,
                 @Query("token") token: String,
                 @Query("F_SubId") subId: String): Observable<OnlineShopsResponse>
}
