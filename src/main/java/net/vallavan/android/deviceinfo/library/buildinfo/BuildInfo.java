package net.vallavan.android.deviceinfo.library.buildinfo;

import android.os.Build;

public final class BuildInfo {

    private BuildInfo() {
    }

    /**
     * The baseband (radio) firmware version, or null when it is not known.
     */
    public static String getRadio() {
        return Build.getRadioVersion();
    }
}
