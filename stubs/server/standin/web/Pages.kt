// Stand-in for the brand's web site: the legal documents' current versions (the country
// configuration's "Version TOS/PP link", read as text), the terms of use, privacy policy and FAQ
// pages the settings link to, and the main web site per language.
package standin.web

internal object Pages {

    /** Current version of each legal document per language. */
    private val versions = mapOf(
            "ko" to mapOf("terms_of_use" to "3.0", "privacy_policy" to "3.2"),
            "es" to mapOf("terms_of_use" to "2.4", "privacy_policy" to "2.6"),
            "it" to mapOf("terms_of_use" to "2.4", "privacy_policy" to "2.5"),
            "fr" to mapOf("terms_of_use" to "2.3", "privacy_policy" to "2.6"))

    private val documents = mapOf(
            "terms_of_use" to ("Terms of Use" to listOf(
                    "These terms govern the use of the HomeMat app and the HomeMat Wi-Fi dispensers.",
                    "The app controls dispensers you own or that were shared with you. Keep the dispenser's security code private.",
                    "Forecasts of mosquito activity are estimates and are given without warranty.")),
            "privacy_policy" to ("Privacy Policy" to listOf(
                    "We store the e-mail address you give us, and only with your consent use it to send you news and offers.",
                    "Your dispensers report their state (mode, bottle level, firmware) to run the service.",
                    "Your approximate location is used for the local mosquito forecast. You can delete your data at any time in Settings.")))

    private val faq = listOf(
            "How do I add a dispenser?" to "Plug it in, open the app, tap Add dispenser and follow the steps to connect it to your Wi-Fi.",
            "What does Smart mode do?" to "The dispenser follows the mosquito activity forecast for your location and your answers to the smart assistant.",
            "How long does a bottle last?" to "About 45 nights in Normal mode and 60 in Save mode; the app reminds you before it runs out.",
            "Can I share my dispensers?" to "Yes: in Settings, tap Share and send the link to the people you want to control them.")

    private val welcome = mapOf(
            "ko" to ("HomeMat 코리아" to "모기 걱정 없는 밤을 위한 스마트 디스펜서."),
            "es" to ("HomeMat España" to "El difusor inteligente para noches sin mosquitos."),
            "it" to ("HomeMat Italia" to "Il diffusore intelligente per notti senza zanzare."),
            "fr" to ("HomeMat France" to "Le diffuseur intelligent pour des nuits sans moustiques."))

    fun handle(call: Call, s: List<String>) {
        if (call.method != "GET") return call.methodNotAllowed()
        when {
            // legal/<language>/<document>_version
            s.size == 3 && s[0] == "legal" && s[2].endsWith("_version") ->
                versions[s[1]]?.get(s[2].removeSuffix("_version"))?.let { call.text(200, it) } ?: call.notFound()
            s.size == 2 && s[0] == "legal" && s[1].endsWith(".html") -> document(call, s[1].removeSuffix(".html"))
            s == listOf("support", "faq.html") -> call.html(200, "FAQ", "<h1>Frequently asked questions</h1>\n" +
                    faq.joinToString("\n") { "<h2>${Call.esc(it.first)}</h2>\n<p>${Call.esc(it.second)}</p>" })
            s.size == 2 && s[0] == "website" && s[1] in welcome -> welcome.getValue(s[1]).let { (title, text) ->
                call.html(200, title, "<h1>${Call.esc(title)}</h1>\n<p>${Call.esc(text)}</p>\n" +
                        "<p><a href=\"/legal/terms_of_use.html\">Terms of Use</a> · <a href=\"/legal/privacy_policy.html\">Privacy Policy</a>" +
                        " · <a href=\"/support/faq.html\">FAQ</a></p>")
            }
            else -> call.notFound()
        }
    }

    /** The document with its current version in each language. */
    private fun document(call: Call, name: String) {
        val (title, paragraphs) = documents[name] ?: return call.notFound()
        call.html(200, title, "<h1>$title</h1>\n<ul class=\"versions\">\n" +
                versions.entries.joinToString("\n") { "<li>${it.key}: version ${it.value.getValue(name)}</li>" } + "\n</ul>\n" +
                paragraphs.joinToString("\n") { "<p>${Call.esc(it)}</p>" })
    }
}
