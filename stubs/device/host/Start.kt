// The README's start: runs the app's Session under Robolectric (the phone) and prints its outcome.
package host

import org.junit.runner.JUnitCore
import kotlin.system.exitProcess

fun main(args: Array<String>) {
    if (args.isNotEmpty()) System.setProperty("host.script", args[0])
    val result = JUnitCore().run(Session::class.java)
    result.failures.forEach { System.err.println(it.trace) }
    exitProcess(if (result.wasSuccessful()) 0 else 1)
}
