// Stands in for Crashlytics' com.crashlytics.android.Crashlytics (Fabric/Crashlytics is not
// served): the crash-reporting kit. No report server is involved: it keeps the custom keys the app
// sets, readable through getKeys().
package com.crashlytics.android;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import io.fabric.sdk.android.Fabric;
import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {

    private final Map<String, String> keys = new HashMap<>();

    /** Sets a custom key of the crash reports; ignored until Fabric.with started a Crashlytics. */
    public static void setString(String key, String value) {
        Crashlytics kit = Fabric.getKit(Crashlytics.class);
        if (kit != null) {
            synchronized (kit.keys) {
                kit.keys.put(key, value);
            }
        }
    }

    /** The custom keys set so far. */
    public Map<String, String> getKeys() {
        synchronized (keys) {
            return Collections.unmodifiableMap(new HashMap<>(keys));
        }
    }
}
