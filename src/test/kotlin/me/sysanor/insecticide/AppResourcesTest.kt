package me.sysanor.insecticide

import android.app.Application
import android.os.Build
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

// a plain Application until MainApplication is in the build
@Config(application = Application::class)
@RunWith(RobolectricTestRunner::class)
class AppResourcesTest {

    @Test
    fun bothRClassesReadTheAppResourcesOnSdk35() {
        val app = RuntimeEnvironment.getApplication()
        assertEquals(35, Build.VERSION.SDK_INT)
        assertTrue(app.packageResourcePath.endsWith("resources.ap_"))
        assertEquals(com.solnelix.homemat.R.string.app_name, com.solnelix.homemat.spain.R.string.app_name)
        assertEquals("HomeMat", app.getString(com.solnelix.homemat.R.string.app_name))
    }
}
