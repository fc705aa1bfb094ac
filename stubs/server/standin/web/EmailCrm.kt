// Stand-in for the e-mail CRM's contact API (api/data/1.2/contact: insert with POST, update with
// PUT, basic auth) and for its unsubscribe page, the country configuration's "Delete Email Link".
package standin.web

import java.time.Instant
import java.util.Base64

/** A contact as the CRM keeps it: field id -> value, and the ids of the lists it is on. */
data class Contact(val id: Int, val email: String, val fields: Map<String, String>, val lists: List<String>,
                   val created: String, val modified: String)

/**
 * Contacts and their ids live only in this object's memory, shared by every request. Calling
 * clear() or restarting the process empties them and starts ids again at 1, whereas the CRM keeps
 * its contacts from one session to the next.
 */
internal object EmailCrm {

    // the account the CRM gave the app (its email_crm_api_username / email_crm_api_passwoprd settings)
    const val USERNAME = "crm-test-user"
    const val PASSWORD = "crm-test-password"

    /** The request body: EmailCrmRequestBody{email, fields: [{id, value}], lists: [{id}]}. */
    private class Body(val email: String?, val fields: List<Field>?, val lists: List<Ref>?)
    private class Field(val id: String?, val value: String?)
    private class Ref(val id: String?)

    /** By e-mail, lower case. */
    private val contacts = LinkedHashMap<String, Contact>()
    private var lastId = 0

    @Synchronized
    fun contacts(): List<Contact> = contacts.values.toList()

    @Synchronized
    fun clear() {
        contacts.clear()
        lastId = 0
    }

    fun handle(call: Call, s: List<String>) {
        when {
            s == listOf("unsubscribe") -> unsubscribe(call)
            s.take(4) == listOf("api", "data", "1.2", "contact") && s.size <= 5 -> {
                // The only credentials accepted are this one fixed USERNAME:PASSWORD pair,
                // compared as exact header text. The CRM itself checks the credentials of
                // whichever account makes the call.
                if (call.header("Authorization") != "Basic " + Base64.getEncoder().encodeToString("$USERNAME:$PASSWORD".toByteArray())) {
                    call.setHeader("WWW-Authenticate", "Basic realm=\"CRM\"")
                    return call.json(401, error(401, "Authentication failed"))
                }
                when {
                    s.size == 4 && call.method == "POST" -> insert(call)
                    s.size == 5 && call.method == "PUT" -> update(call, s[4])
                    else -> call.methodNotAllowed()
                }
            }
            else -> call.notFound()
        }
    }

    private fun error(code: Int, message: String) = mapOf("code" to code, "message" to message)

    private fun body(call: Call): Body? = try {
        Call.gson.fromJson(call.body, Body::class.java)?.takeIf { !it.email.isNullOrBlank() && it.email.contains('@') }
    } catch (e: Exception) {
        null
    }

    private fun answer(contact: Contact) = linkedMapOf(
            "id" to contact.id,
            "email" to contact.email,
            "fields" to contact.fields.map { mapOf("id" to it.key, "value" to it.value) },
            "lists" to contact.lists.map { mapOf("id" to it) },
            "created" to contact.created,
            "modified" to contact.modified)

    private fun Body.fieldMap() = fields.orEmpty().filter { it.id != null && it.value != null }.associate { it.id!! to it.value!! }
    private fun Body.listIds() = lists.orEmpty().mapNotNull { it.id }

    /** A new contact; 400 when the e-mail is already there (the app then updates it). */
    private fun insert(call: Call) {
        val body = body(call) ?: return call.json(400, error(400, "A valid e-mail is required"))
        val email = body.email!!.trim()
        val contact = synchronized(this) {
            if (email.lowercase() in contacts) null
            else {
                val now = Instant.now().toString()
                Contact(++lastId, email, body.fieldMap(), body.listIds().distinct(), now, now).also { contacts[email.lowercase()] = it }
            }
        } ?: return call.json(400, error(400, "Contact with e-mail $email already exists"))
        call.json(201, answer(contact))
    }

    /** The contact at [email] gets the body's e-mail, fields (merged) and lists (added). */
    private fun update(call: Call, email: String) {
        val body = body(call) ?: return call.json(400, error(400, "A valid e-mail is required"))
        val contact = synchronized(this) {
            contacts.remove(email.lowercase())?.let { old ->
                val newEmail = body.email!!.trim()
                old.copy(email = newEmail, fields = old.fields + body.fieldMap(), lists = (old.lists + body.listIds()).distinct(),
                        modified = Instant.now().toString())
                        .also { contacts[newEmail.lowercase()] = it }
            }
        } ?: return call.json(404, error(404, "No contact with e-mail $email"))
        call.json(200, answer(contact))
    }

    private val unsubscribeTexts = mapOf(
            "en" to listOf("Delete my e-mail address", "E-mail address", "Delete", "has been deleted.", "is not registered."),
            "es" to listOf("Eliminar mi dirección de correo", "Correo electrónico", "Eliminar", "ha sido eliminado.", "no está registrado."),
            "it" to listOf("Elimina il mio indirizzo e-mail", "Indirizzo e-mail", "Elimina", "è stato eliminato.", "non è registrato."),
            "fr" to listOf("Supprimer mon adresse e-mail", "Adresse e-mail", "Supprimer", "a été supprimée.", "n'est pas enregistrée."),
            "ko" to listOf("내 이메일 주소 삭제", "이메일 주소", "삭제", "삭제되었습니다.", "등록되어 있지 않습니다."))

    /** GET: a form asking for the e-mail; POST (the form): removes that contact. */
    private fun unsubscribe(call: Call) {
        val lang = call.query["lang"]?.takeIf { it in unsubscribeTexts } ?: "en"
        val t = unsubscribeTexts.getValue(lang)
        val form = "<h1>${t[0]}</h1>\n<form method=\"post\" action=\"unsubscribe?lang=$lang\">\n" +
                "<label>${t[1]} <input type=\"email\" name=\"email\"></label>\n<button type=\"submit\">${t[2]}</button>\n</form>"
        when (call.method) {
            "GET" -> call.html(200, t[0], form)
            "POST" -> {
                val email = Call.form(call.body)["email"]?.trim().orEmpty()
                val removed = email.isNotEmpty() && synchronized(this) { contacts.remove(email.lowercase()) } != null
                call.html(if (removed) 200 else 404, t[0], "<p>${Call.esc(email)} ${if (removed) t[3] else t[4]}</p>\n$form")
            }
            else -> call.methodNotAllowed()
        }
    }
}
