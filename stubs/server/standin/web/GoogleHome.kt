// Stand-in for the PubNub Functions behind the Google Home link (v1/blocks/sub-key/<subKey>/
// <function>): "fulfilment-and-linking" (or "intents") links an e-mail and code to the owner's
// channel, "reset" unlinks them; answered as GoogleHomeResponseBody {status, message}.
package standin.web

/** A Google Home link: the e-mail and code the user gave, and the owner channel and cipher it controls. */
data class GoogleHomeLink(val subKey: String, val function: String, val email: String, val code: String,
                          val ownerChannel: String, val cipher: String?, val locale: String?)

/**
 * Links are kept only in this process's memory, keyed by lower-cased e-mail. A second link for the
 * same address replaces the first, and clear() or a restart drops all of them.
 */
internal object GoogleHome {

    /** The request body: GoogleHomeRequestBody. */
    private class Body(val ocn: String?, val cipher: String?, val authRandom: String?, val email: String?, val locale: String?)

    /** By e-mail, lower case. */
    private val links = LinkedHashMap<String, GoogleHomeLink>()

    @Synchronized
    fun links(): List<GoogleHomeLink> = links.values.toList()

    @Synchronized
    fun clear() = links.clear()

    private fun answer(call: Call, status: Int, message: String) =
            call.json(status, mapOf("status" to if (status in 200..299) "success" else "error", "message" to message))

    fun handle(call: Call, s: List<String>) {
        if (s.size != 5 || s.take(3) != listOf("v1", "blocks", "sub-key")) return call.notFound()
        if (call.method != "POST") return call.methodNotAllowed()
        val body = try {
            Call.gson.fromJson(call.body, Body::class.java)
        } catch (e: Exception) {
            null
        } ?: return answer(call, 400, "The request has no JSON body")
        val email = body.email?.trim().orEmpty()
        val code = body.authRandom?.trim().orEmpty()
        when (s[4]) {
            "fulfilment-and-linking", "intents" -> link(call, s[3], s[4], body, email, code)
            "reset" -> reset(call, email, code)
            else -> call.notFound()
        }
    }

    private fun link(call: Call, subKey: String, function: String, body: Body, email: String, code: String) {
        val message = when {
            !email.contains('@') -> "Please enter a valid e-mail address."
            code.isEmpty() -> "Please enter the code."
            body.ocn.isNullOrEmpty() -> "This phone has no dispensers to link."
            else -> null
        }
        if (message != null) return answer(call, 400, message)
        synchronized(this) {
            links[email.lowercase()] = GoogleHomeLink(subKey, function, email, code, body.ocn!!, body.cipher, body.locale)
        }
        answer(call, 200, "$email is now linked to Google Home.")
    }

    private fun reset(call: Call, email: String, code: String) {
        val status = synchronized(this) {
            val link = links[email.lowercase()]
            when {
                link == null -> 404
                link.code != code -> 403
                else -> {
                    links.remove(email.lowercase())
                    200
                }
            }
        }
        when (status) {
            404 -> answer(call, 404, "No Google Home account is linked to $email.")
            403 -> answer(call, 403, "The code does not match the one given for $email.")
            else -> answer(call, 200, "Google Home is no longer linked to $email.")
        }
    }
}
