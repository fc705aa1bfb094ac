// Stand-in for uninstalling the app and installing it again (or the same app on another person's
// phone): its process ends and its data and alarms are cleared; it starts as just installed when it
// is next opened (from the launcher or a link). The stand-ins around the phone stay, as the outside
// world does. Also the OS ending the app's process while keeping its data (`kill`).
package host

import android.app.AlarmManager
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
        restart(device) { clearData(device.app) }
        return "reinstalled ${device.app.packageName} (not running)"
    }

    /** `kill`: the OS ends the app's process, as it does some time after the user left it; its data and alarms stay. */
    fun kill(device: Device): String {
        restart(device) {}
        return "ended the process of ${device.app.packageName} (not running, its data kept)"
    }

    /** The app's process ends, [meanwhile] happens, and the next one starts without the old one's memory. */
    private fun restart(device: Device, meanwhile: () -> Unit) {
        device.endApp()
        HostContextImpl.resetServices()
        meanwhile()
        newProcess()
        device.app.onCreate()
    }

    private fun clearData(app: Context) {
        // the alarms of the old install go with it
        val alarms = app.getSystemService(AlarmManager::class.java)
        shadowOf(alarms).scheduledAlarms.toList().forEach { alarm -> alarm.operation?.let { alarms.cancel(it) } }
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
