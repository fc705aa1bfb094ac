/*
 * Reads the app's version name and version code from the PackageManager once, at construction. It
 * exposes them only through equals, hashCode and toString, and toString shows the name followed by
 * the code in parentheses.
 */
package net.vallavan.android.bloodhound.internal;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.util.Log;

public class Version {
    private int versionCode;
    private String versionName;

    public Version(@NonNull Context context) {
        this.getVersionInfo(context);
    }

    private void getVersionInfo(@NonNull Context context) {
        try {
            this.versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            // The package info is fetched a second time to get the code. If the package is not
            // found, the failure is logged and the fields keep their defaults of null and 0.
            this.versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Log.wtf("PackageManager", e);
        }

    }

    private String getVersionName() {
        return this.versionName;
    }

    private int getVersionCode() {
        return this.versionCode;
    }

    public boolean equals(Object o) {
        if(this == o) {
            return true;
        } else if(o != null && this.getClass() == o.getClass()) {
            Version version = (Version)o;
            return this.versionCode != version.versionCode?false:(this.versionName != null?this.versionName.equals(version.versionName):version.versionName == null);
        } else {
            return false;
        }
    }

    public int hashCode() {
        int result = this.versionName != null?this.versionName.hashCode():0;
        result = 31 * result + this.versionCode;
        return result;
    }

    @NonNull
    public String toString() {
        // For name "1.2" and code 12 this returns "1.2 (12)"; after a failed lookup it returns
        // "null (0)".
        return "" + this.getVersionName() + " (" + this.getVersionCode() + ")";
    }
}
