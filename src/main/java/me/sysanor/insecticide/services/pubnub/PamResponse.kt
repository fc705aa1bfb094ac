/*
 * Holds the status field of a token reply, compared against "200".
 */
package me.sysanor.insecticide.services.pubnub

data class PamResponse(var status: String? = null)
