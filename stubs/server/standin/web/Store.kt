// Stand-in for the app store's details page (store/details?id=<package>), which the app's version
// check reads: the current version is the text of <div itemprop="softwareVersion">.
package standin.web

internal object Store {

    /** The app's own version (pom.xml / versionName). */
    const val DEFAULT_VERSION = "2.1.7"

    @Volatile
    var version: String = System.getenv("STANDIN_STORE_VERSION") ?: DEFAULT_VERSION

    fun handle(call: Call, s: List<String>) {
        if (s != listOf("details")) return call.notFound()
        if (call.method != "GET") return call.methodNotAllowed()
        val id = call.query["id"]?.takeIf { Regex("[A-Za-z][A-Za-z0-9_]*(\\.[A-Za-z][A-Za-z0-9_]*)+").matches(it) }
                ?: return call.text(404, "No such app")
        call.html(200, id, "<h1 itemprop=\"name\">${Call.esc(id)}</h1>\n" +
                "<div class=\"details\">Current version <div itemprop=\"softwareVersion\"> ${Call.esc(version)} </div></div>")
    }
}
