/*
 * Contact calls to an email CRM API: a POST creates a contact and a PUT updates one.
 */
package me.sysanor.insecticide.network.services

import me.sysanor.insecticide.models.emailCrm.EmailCrmRequestBody
import me.sysanor.insecticide.models.emailCrm.EmailCrmResponse

import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path

import rx.Observable

interface EmailCrmService {

    @POST("api/data/1.2/contact")
    fun insertEmailCrm(@Body body: EmailCrmRequestBody): Observable<EmailCrmResponse>

    /**
     * Addresses the existing contact by its email in the path. It sends the same request body type
     * as the insert.
     */
    @PUT("api/data/1.2/contact/{email}")
    fun updateEmailCrm(@Path("email") email: String,
                        @Body body: EmailCrmRequestBody): Observable<EmailCrmResponse>
}
