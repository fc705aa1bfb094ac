/*
 * Firmware endpoints that take their whole relative path from the caller.
 */
package me.sysanor.insecticide.network.services

import me.sysanor.insecticide.models.firmware.Firmwares

import okhttp3.ResponseBody

import retrofit2.http.GET
import retrofit2.http.Path

import rx.Observable

interface AmazonService {

    @GET("{path}")
    fun latestFirmwareVersion(@Path(value = "path", encoded = true) path: String): Observable<ResponseBody>

    /**
     * This path is not marked encoded, so any '/' in it is percent-escaped.
     */
    @GET("{path}")
    fun availableFirmwares(@Path("path") path: String): Observable<Firmwares>


}
