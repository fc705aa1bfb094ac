/*
 * Boots the app on a Robolectric device and checks the platform level, the application class, the
 * packaged resources and the first screen a new user sees.
 */
package me.sysanor.insecticide

import android.os.Build
import host.Device
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.experimental.LazyApplication

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
class StartTest {

    @Test
    fun newUserStartsOnTheGettingStartedScreen() {
        val device = Device.start()
        assertEquals(35, Build.VERSION.SDK_INT)
        assertTrue(device.app is MainApplication)
        assertTrue(device.app.packageResourcePath.endsWith("resources.ap_"))
        // Both R classes must give app_name the same id, so the two packages resolve to one shared
        // resource table.
        assertEquals(com.solnelix.homemat.R.string.app_name, com.solnelix.homemat.spain.R.string.app_name)
        val screen = device.run("screen")
        println(screen)
        // The whole screen dump is the failure message, so a failing run shows what was on screen.
        assertTrue(screen, screen.contains("fragment GettingStartedFragment"))
    }
}
