/*
 * Fetches a legal document version from a full relative path that the caller supplies.
 */
package me.sysanor.insecticide.network.services

import okhttp3.ResponseBody

import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Path

import rx.Observable

interface LegalDocsVersionsService {

    @GET("{path}")
    fun legalDocVersion(@Path(value = "path", encoded = true) path: String): Observable<Response<ResponseBody>>

}
