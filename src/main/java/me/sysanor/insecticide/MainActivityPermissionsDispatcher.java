/*
 * Guards three MainActivity actions behind Android runtime permissions: two location-based
 * actions, and the log-file action, which needs external storage write access. Each WithCheck
 * method runs the action at once when the permissions are held. Otherwise it asks the system, and
 * for the location actions it may first let the activity show a rationale. The request code passed
 * to the system is what onRequestPermissionsResult later switches on to pick the action or the
 * denial callback, so each code must stay paired with its permission array. Rationale requests
 * hold the activity weakly, so a pending prompt does not keep it alive.
 */
package me.sysanor.insecticide;

import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class MainActivityPermissionsDispatcher {
  /**
   * Request codes 0, 1 and 2 are distinct so that a result routes to the right action, even though
   * the two location arrays hold the same permissions.
   */
  private static final int REQUEST_STARTLOCATIONTRACKINGINTERNAL = 0;

  private static final String[] PERMISSION_STARTLOCATIONTRACKINGINTERNAL = new String[] {"android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION"};

  private static final int REQUEST_SCANWIFIINTERNAL = 1;

  private static final String[] PERMISSION_SCANWIFIINTERNAL = new String[] {"android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION"};

  private static final int REQUEST_SENDLOGFILEDONOTCALL = 2;

  private static final String[] PERMISSION_SENDLOGFILEDONOTCALL = new String[] {"android.permission.WRITE_EXTERNAL_STORAGE"};

  private MainActivityPermissionsDispatcher() {
  }

  /**
   * There are three outcomes. If the permissions are held, startLocationTrackingInternal runs now.
   * If a rationale is advised, the activity gets a request object whose proceed or cancel decides
   * what happens. Otherwise the permissions are requested directly, and the flow finishes in
   * onRequestPermissionsResult with code 0.
   */
  static void startLocationTrackingInternalWithCheck(MainActivity target) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_STARTLOCATIONTRACKINGINTERNAL)) {
      target.startLocationTrackingInternal();
    } else {
      if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_STARTLOCATIONTRACKINGINTERNAL)) {
        target.showRationaleForLocation(new StartLocationTrackingInternalPermissionRequest(target));
      } else {
        ActivityCompat.requestPermissions(target, PERMISSION_STARTLOCATIONTRACKINGINTERNAL, REQUEST_STARTLOCATIONTRACKINGINTERNAL);
      }
    }
  }

  static void scanWifiInternalWithCheck(MainActivity target) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_SCANWIFIINTERNAL)) {
      target.scanWifiInternal();
    } else {
      if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_SCANWIFIINTERNAL)) {
        target.showRationaleForLocation(new ScanWifiInternalPermissionRequest(target));
      } else {
        ActivityCompat.requestPermissions(target, PERMISSION_SCANWIFIINTERNAL, REQUEST_SCANWIFIINTERNAL);
      }
    }
  }

  /**
   * Unlike the location checks, there is no rationale step here: a missing permission is requested
   * straight away.
   */
  static void sendLogFileDONOTCALLWithCheck(MainActivity target) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_SENDLOGFILEDONOTCALL)) {
      target.sendLogFileDONOTCALL();
    } else {
      ActivityCompat.requestPermissions(target, PERMISSION_SENDLOGFILEDONOTCALL, REQUEST_SENDLOGFILEDONOTCALL);
    }
  }

  /**
   * Called from the activity's permission result callback; request codes not listed are ignored.
   */
  static void onRequestPermissionsResult(MainActivity target, int requestCode, int[] grantResults) {
    switch (requestCode) {
      case REQUEST_STARTLOCATIONTRACKINGINTERNAL:
      // With a target SDK below 23 the grant array is not relied on; the permissions are read back
      // directly and, if still missing, the denied callback ends the case.
      if (PermissionUtils.getTargetSdkVersion(target) < 23 && !PermissionUtils.hasSelfPermissions(target, PERMISSION_STARTLOCATIONTRACKINGINTERNAL)) {
        target.showDeniedForLocation();
        return;
      }
      // When verifyPermissions accepts the grant results, the action runs. On denial, a rationale
      // that is no longer advised means the user chose not to be asked again, so the never-ask
      // callback is used instead of the plain denied one.
      if(PermissionUtils.verifyPermissions(grantResults)) {
        target.startLocationTrackingInternal();
      } else {
        if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_STARTLOCATIONTRACKINGINTERNAL)) {
          target.showNeverAskForLocation();
        } else {
          target.showDeniedForLocation();
        }
      }
      break;
      case REQUEST_SCANWIFIINTERNAL:
      if (PermissionUtils.getTargetSdkVersion(target) < 23 && !PermissionUtils.hasSelfPermissions(target, PERMISSION_SCANWIFIINTERNAL)) {
        target.showDeniedForLocation();
        return;
      }
      if(PermissionUtils.verifyPermissions(grantResults)) {
        target.scanWifiInternal();
      } else {
        if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_SCANWIFIINTERNAL)) {
          target.showNeverAskForLocation();
        } else {
          target.showDeniedForLocation();
        }
      }
      break;
      case REQUEST_SENDLOGFILEDONOTCALL:
      // For this request, a denial on either path just ends without any callback to the activity.
      if (PermissionUtils.getTargetSdkVersion(target) < 23 && !PermissionUtils.hasSelfPermissions(target, PERMISSION_SENDLOGFILEDONOTCALL)) {
        return;
      }
      if(PermissionUtils.verifyPermissions(grantResults)) {
        target.sendLogFileDONOTCALL();
      }
      break;
      default:
      break;
    }
  }

  /**
   * Handed to showRationaleForLocation; the activity calls proceed to re-issue the system request
   * with code 0, or cancel to report denial.
   */
  private static final class StartLocationTrackingInternalPermissionRequest implements PermissionRequest {
    /**
     * Held weakly so that a rationale dialog outliving the activity does not keep it from being
     * collected; once it is collected, both methods do nothing.
     */
    private final WeakReference<MainActivity> weakTarget;

    private StartLocationTrackingInternalPermissionRequest(MainActivity target) {
      this.weakTarget = new WeakReference<MainActivity>(target);
    }

    @Override
    public void proceed() {
      MainActivity target = weakTarget.get();
      if (target == null) return;
      ActivityCompat.requestPermissions(target, PERMISSION_STARTLOCATIONTRACKINGINTERNAL, REQUEST_STARTLOCATIONTRACKINGINTERNAL);
    }

    @Override
    public void cancel() {
      MainActivity target = weakTarget.get();
      if (target == null) return;
      target.showDeniedForLocation();
    }
  }

  /**
   * Works like the location-tracking request, but re-requests with code 1 so that the result
   * triggers scanWifiInternal.
   */
  private static final class ScanWifiInternalPermissionRequest implements PermissionRequest {
    private final WeakReference<MainActivity> weakTarget;

    private ScanWifiInternalPermissionRequest(MainActivity target) {
      this.weakTarget = new WeakReference<MainActivity>(target);
    }

    @Override
    public void proceed() {
      MainActivity target = weakTarget.get();
      if (target == null) return;
      ActivityCompat.requestPermissions(target, PERMISSION_SCANWIFIINTERNAL, REQUEST_SCANWIFIINTERNAL);
    }

    @Override
    public void cancel() {
      MainActivity target = weakTarget.get();
      if (target == null) return;
      target.showDeniedForLocation();
    }
  }
}
