/*
 * Requests video info by id and returns the raw response body.
 */
package me.sysanor.insecticide.network.services

import okhttp3.ResponseBody

import retrofit2.http.GET
import retrofit2.http.Query

import rx.Observable

interface YoutubeService {
    @GET("get_video_info?ps=default&gl=US&asv=2")
    fun getInfo(@Query("video_id") videoId: String): Observable<ResponseBody>
}
