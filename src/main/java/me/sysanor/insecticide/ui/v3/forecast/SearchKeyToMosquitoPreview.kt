/*
 * Maps an Accuweather location search result to the mosquito preview request for its location key,
 * for use with flatMap.
 */
package me.sysanor.insecticide.ui.v3.forecast

import me.sysanor.insecticide.models.accuweather.PreviewResponse
import me.sysanor.insecticide.models.accuweather.SearchResponse
import me.sysanor.insecticide.network.RequestProvider

import rx.Observable
import rx.functions.Func1

internal object SearchKeyToMosquitoPreview : Func1<SearchResponse, Observable<List<PreviewResponse>>> {
    /**
     * A null Key becomes an empty string.
     */
    override fun call(it: SearchResponse): Observable<List<PreviewResponse>> = RequestProvider.mosquitoPreview(it.Key ?: "")
}
