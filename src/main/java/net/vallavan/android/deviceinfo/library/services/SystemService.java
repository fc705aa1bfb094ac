/*
 * Static getters for Android system services, each looking the service up anew on
 * Device.getContext(), so every getter throws IllegalStateException while no context is set.
 */
package net.vallavan.android.deviceinfo.library.services;

import android.app.AlarmManager;
import android.content.Context;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.view.WindowManager;

import net.vallavan.android.deviceinfo.library.Device;

/**
 * The system services, looked up on the context given to {@link Device#with(Context)}.
 */
public final class SystemService {

    private SystemService() {
    }

    @SuppressWarnings("unchecked")
    private static <T> T get(String name) {
        // The unchecked cast lets each getter return its own type; a service name that does not
        // match that type fails with ClassCastException where the result is used.
        return (T) Device.getContext().getSystemService(name);
    }

    public static WifiManager getWifiManager() {
        return get(Context.WIFI_SERVICE);
    }

    public static AlarmManager getAlarmManager() {
        return get(Context.ALARM_SERVICE);
    }

    public static LocationManager getLocationManager() {
        return get(Context.LOCATION_SERVICE);
    }

    public static TelephonyManager getTelephonyManager() {
        return get(Context.TELEPHONY_SERVICE);
    }

    public static WindowManager getWindowManager() {
        return get(Context.WINDOW_SERVICE);
    }
}
