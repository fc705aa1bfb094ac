// The OS's runtime permission dialog: `permission allow|deny` answers the app's last permission
// request as a person does. After a denial Android suggests a rationale for those permissions the
// next time the app asks.
package host

import android.content.pm.PackageManager
import org.robolectric.Shadows.shadowOf

private var answered: Any? = null

internal fun Device.permission(answer: String): String {
    val current = activity ?: return "no activity"
    val request = shadowOf(current).lastRequestedPermission
    if (request == null || request === answered) return "no permission dialog is open"
    answered = request
    val allow = answer.trim() == "allow"
    val permissions = request.requestedPermissions
    if (allow) {
        shadowOf(app).grantPermissions(*permissions)
    } else {
        permissions.forEach { shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(it, true) }
    }
    val result = if (allow) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
    current.onRequestPermissionsResult(request.requestCode, permissions, IntArray(permissions.size) { result })
    return (if (allow) "allowed " else "denied ") + permissions.joinToString()
}
