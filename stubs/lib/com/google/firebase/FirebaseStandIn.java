// Part of the stand-in for Firebase Cloud Messaging / Instance ID (the 2018 versions are not
// served): where the stand-in keeps what the app hands it (the token, the subscribed topics), and
// how it reaches the app's services.
package com.google.firebase;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public final class FirebaseStandIn {

    private static final String PREFS = "com.google.firebase.stand_in";

    private FirebaseStandIn() {
    }

    /** The running application, as Android's ActivityThread knows it (getInstance() is given no context). */
    public static Context context() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("no running application", e);
        }
    }

    public static SharedPreferences prefs() {
        return context().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** Starts the app's own service that handles the intent's action, as the Firebase SDK does. */
    public static void startAppService(Intent intent) {
        Context context = context();
        intent.setPackage(context.getPackageName());
        context.startService(intent);
    }
}
