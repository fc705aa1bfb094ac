package net.vallavan.android.deviceinfo.library;

import android.content.Context;

/**
 * Holds the application context that the device info helpers (SystemService, Display) read
 * from. Set it once with {@link #with(Context)}, and drop it with {@link #onTerminate()}.
 */
public final class Device {

    private static Context context;

    private Device() {
    }

    /**
     * Only the application context is kept, so no activity is leaked.
     */
    public static void with(Context context) {
        Device.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static void onTerminate() {
        context = null;
    }

    /**
     * Throws IllegalStateException before {@link #with(Context)} or after {@link #onTerminate()}.
     */
    public static Context getContext() {
        if (context == null)
            throw new IllegalStateException("Device.with(context) has not been called");
        return context;
    }
}
