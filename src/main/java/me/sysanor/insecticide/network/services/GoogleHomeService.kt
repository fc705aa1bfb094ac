/*
 * Voice-assistant calls posted under a caller-supplied sub-key.
 */
package me.sysanor.insecticide.network.services

import me.sysanor.insecticide.models.googleHome.GoogleHomeRequestBody
import me.sysanor.insecticide.models.googleHome.GoogleHomeResponseBody

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Path

import rx.Observable

interface GoogleHomeService {

    /**
     * Wrapping the result in Response lets callers read HTTP status codes, because non-2xx replies
     * do not become stream errors.
     */
    @POST("v1/blocks/sub-key/{subKey}/{path}")
    fun fulfilmentAndLinking(
            @Path("path") path: String,
            @Path("subKey") subKey: String,
            @Body body: GoogleHomeRequestBody): Observable<Response<GoogleHomeResponseBody>>

    /**
     * This is the same route shape, with the fixed segment "reset".
     */
    @POST("v1/blocks/sub-key/{subKey}/reset")
    fun reset(
            @Path("subKey") subKey: String,
            @Body body: GoogleHomeRequestBody): Observable<Response<GoogleHomeResponseBody>>
}
