/*
 * Retrofit endpoints that fetch a caller-given relative path and return RxJava Observables, one
 * parsed into Firmwares and one raw.
 */
package me.sysanor.insecticide.network

import me.sysanor.insecticide.models.firmware.Firmwares

import okhttp3.ResponseBody

import retrofit2.http.GET
import retrofit2.http.Path

import rx.Observable

interface AmazonService {

    @GET("{path}")
    fun availableFirmwares(@Path("path") path: String): Observable<Firmwares>

    /**
     * With encoded set to true, the path is inserted as given, so its slashes stay as path
     * separators.
     */
    @GET("{path}")
    fun latestFirmwareVersion(@Path("path", encoded = true) path: String): Observable<ResponseBody>
}
