// Stand-in for the phone's OS part for the app's own services: Robolectric only records
// startService/bindService; a phone creates the service, starts it and hands its binder to the
// connection, each a step later on the main thread. Other apps' services stay recorded only.
package host

import android.app.Service
import android.content.ComponentName
import android.content.Intent
import android.content.ServiceConnection
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.Parcel
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.Resetter
import org.robolectric.shadows.ShadowContextImpl

@Implements(className = ShadowContextImpl.CLASS_NAME, isInAndroidSdk = false)
class HostContextImpl : ShadowContextImpl() {

    @Implementation
    override fun startService(service: Intent): ComponentName? {
        val name = super.startService(service)
        own(service)?.let { component ->
            // the service gets its own copy of the intent, as the OS parcels it when it is sent
            val sent = parcelled(service)
            later { running(component, sent).withIntent(sent).startCommand(0, ++startIds) }
        }
        return name
    }

    @Implementation
    override fun bindService(service: Intent, conn: ServiceConnection, flags: Int): Boolean {
        val component = own(service) ?: return super.bindService(service, conn, flags)
        later {
            val binder = binders.getOrPut(component.className) { running(component, service).get().onBind(service) }
            shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(service, component, binder)
            super.bindService(service, conn, flags)
        }
        return true
    }

    @Implementation
    override fun stopService(name: Intent): Boolean {
        own(name)?.let { component ->
            later {
                // its binder goes first: destroying lets the main looper run, and a bind queued
                // behind the stop gets the new service
                binders.remove(component.className)
                services.remove(component.className)?.destroy()
            }
        }
        return super.stopService(name)
    }

    private fun own(intent: Intent): ComponentName? {
        val app = RuntimeEnvironment.getApplication()
        val info = app.packageManager.resolveService(intent, 0)?.serviceInfo ?: return null
        return if (info.packageName == app.packageName) ComponentName(info.packageName, info.name) else null
    }

    private fun running(component: ComponentName, intent: Intent): ServiceController<out Service> =
            services[component.className] ?: run {
                @Suppress("UNCHECKED_CAST")
                val controller = Robolectric.buildService(Class.forName(component.className) as Class<out Service>, intent)
                // known before onCreate runs: creating lets the main looper run what is queued
                services[component.className] = controller
                controller.create()
            }

    private fun parcelled(intent: Intent): Intent {
        val parcel = Parcel.obtain()
        try {
            parcel.writeParcelable(intent, 0)
            parcel.setDataPosition(0)
            return parcel.readParcelable(Intent::class.java.classLoader, Intent::class.java)!!
        } finally {
            parcel.recycle()
        }
    }

    private fun later(step: () -> Unit) {
        Handler(Looper.getMainLooper()).post(step)
    }

    companion object {
        private val services = HashMap<String, ServiceController<out Service>>()
        private val binders = HashMap<String, IBinder>()
        private var startIds = 0

        /**
         * Each test boots a fresh phone: the services of the last one end (Device.start calls this;
         * Robolectric resets only its own shadows).
         */
        @Resetter
        @JvmStatic
        fun resetServices() {
            services.values.toList().forEach { runCatching { it.destroy() } }
            services.clear()
            binders.clear()
        }
    }
}
