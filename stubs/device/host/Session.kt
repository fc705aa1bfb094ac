// Stand-in for the phone's life: the app under Robolectric, driven by typed commands (see Device).
package host

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.experimental.LazyApplication
import java.io.BufferedReader
import java.io.File
import java.io.InputStreamReader

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
class Session {

    @Test
    fun run() {
        val script = System.getProperty("host.script")
        val input = if (script.isNullOrEmpty()) BufferedReader(InputStreamReader(System.`in`)) else File(script).bufferedReader()
        val device = Device.start(framesInTime = true)
        println("started; type commands (screen, tap, type, back, swipe, wait, open, push, notifications, notification, home, launch, alarms, clock, wifi, shot, quit)")
        while (true) {
            print("> ")
            System.out.flush()
            val line = input.readLine() ?: break
            if (script != null) println(line)
            if (line.trim() == "quit") break
            val out = device.run(line)
            if (out.isNotEmpty()) println(out)
        }
    }
}
