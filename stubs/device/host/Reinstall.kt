// Stand-in for uninstalling the app and installing it again (or the same app on another person's
// phone): its process ends and its data is cleared; it starts as just installed when it is next
// opened (from the launcher or a link). The stand-ins around the phone stay, as the outside world
// does.
package host

import android.app.Application
import android.content.Context
import android.content.pm.PackageManager
import android.util.SparseArray
import com.airbnb.lottie.LottieAnimationView
import me.sysanor.insecticide.network.DispenserSocketClientImpl
import me.sysanor.insecticide.rx.DispenserRx
import me.sysanor.insecticide.storage.LocalUser
import org.robolectric.Shadows.shadowOf
import java.io.File

object Reinstall {

    fun run(device: Device): String {
        device.endApp()
        HostContextImpl.resetServices()
        clearData(device.app)
        newProcess()
        device.app.onCreate()
        return "reinstalled ${device.app.packageName} (not running)"
    }

    private fun clearData(app: Context) {
        // runtime permissions go with the app
        app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PERMISSIONS).requestedPermissions
                ?.let { shadowOf(app as Application).denyPermissions(*it) }
        File(app.applicationInfo.dataDir, "shared_prefs").list()?.forEach { app.deleteSharedPreferences(it.removeSuffix(".xml")) }
        app.databaseList().forEach { app.deleteDatabase(it) }
        app.filesDir.listFiles()?.forEach { it.deleteRecursively() }
    }

    /**
     * Robolectric keeps one class loader, so what the app keeps in static fields would outlive its
     * process; a new process starts without it (tests that boot a new phone start from here too).
     */
    fun newProcess() {
        for (name in listOf("RAW_RES_STRONG_REF_CACHE", "RAW_RES_WEAK_REF_CACHE", "ASSET_STRONG_REF_CACHE", "ASSET_WEAK_REF_CACHE")) {
            when (val cache = LottieAnimationView::class.java.getDeclaredField(name).apply { isAccessible = true }.get(null)) {
                is MutableMap<*, *> -> cache.clear()
                is SparseArray<*> -> cache.clear()
            }
        }
        DispenserSocketClientImpl::class.java.getDeclaredField("sInstance").apply { isAccessible = true }.let {
            (it.get(null) as DispenserSocketClientImpl?)?.stop()
            it.set(null, null)
        }
        LocalUser.hasSeenLoadingScreen = false
        LocalUser.unlockedUuid = null
        DispenserRx.getDispensers().clear()
    }
}
