package net.vallavan.android.deviceinfo.library.display;

import android.util.DisplayMetrics;

import net.vallavan.android.deviceinfo.library.services.SystemService;

public final class Display {

    private Display() {
    }

    /**
     * The size in pixels of the default display as the app sees it, read anew on each call, so
     * it follows rotation.
     */
    @SuppressWarnings("deprecation")
    public static Dimensions getScreenDimensions() {
        DisplayMetrics metrics = new DisplayMetrics();
        SystemService.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return new Dimensions(metrics.widthPixels, metrics.heightPixels);
    }
}
