// Stand-in for the phone's runtime-permission dialog: the person answers the app's pending
// request with Allow or Deny, and the OS hands the answer back to the activity that asked. After a
// denial the OS suggests a rationale for those permissions the next time the app asks.
package host

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.content.pm.PackageManager
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowActivity
import java.util.Collections
import java.util.IdentityHashMap

object Permissions {

    private val answered = Collections.newSetFromMap(IdentityHashMap<ShadowActivity.PermissionsRequest, Boolean>())

    /** `permission allow|deny` */
    fun answer(app: Application, activity: Activity?, arg: String): String {
        val allow = when (arg.trim()) {
            "allow" -> true
            "deny" -> false
            else -> return "usage: permission allow|deny"
        }
        val request = activity?.let { shadowOf(it).lastRequestedPermission }
        if (request == null || !answered.add(request)) return "no permission is asked for"
        val names = request.requestedPermissions
        if (allow) shadowOf(app).grantPermissions(*names) else shadowOf(app).denyPermissions(*names)
        if (!allow) names.forEach { shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(it, true) }
        val results = IntArray(names.size) { if (allow) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED }
        val data = Intent(PackageManager.ACTION_REQUEST_PERMISSIONS)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results)
        shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:", request.requestCode, Activity.RESULT_OK, data)
        return (if (allow) "allowed " else "denied ") + names.joinToString(", ") { it.substringAfterLast('.') }
    }
}
