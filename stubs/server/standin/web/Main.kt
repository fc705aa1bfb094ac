// Runs the web services stand-in (WebServer) on its own: standin.web.MainKt [port], until killed.
package standin.web

fun main(args: Array<String>) {
    val port = args.firstOrNull()?.toInt() ?: WebServer.PORT
    WebServer.start(port)
    println("web services stand-in on http://127.0.0.1:$port/")
    // the server's threads are daemons: keep the process
    Thread.currentThread().join()
}
