// Stands in for Firebase Instance ID's com.google.firebase.iid.FirebaseInstanceId (iid 17.x is not
// served): the app's push token. No FCM server is involved: the token is made once per install, on
// the first request, kept in the app's private preferences, and announced to the app's
// FirebaseInstanceIdService.
package com.google.firebase.iid;

import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Base64;

import com.google.firebase.FirebaseStandIn;

import java.security.SecureRandom;

public class FirebaseInstanceId {

    private static final String TOKEN = "token";
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private FirebaseInstanceId() {
    }

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    /** The install's token: an instance id, a colon and a random part. */
    public synchronized String getToken() {
        SharedPreferences prefs = FirebaseStandIn.prefs();
        String token = prefs.getString(TOKEN, null);
        if (token == null) {
            token = random(8) + ":" + random(96);
            prefs.edit().putString(TOKEN, token).apply();
            FirebaseStandIn.startAppService(new Intent(FirebaseInstanceIdService.ACTION_INSTANCE_ID_EVENT));
        }
        return token;
    }

    private static String random(int bytes) {
        byte[] data = new byte[bytes];
        new SecureRandom().nextBytes(data);
        return Base64.encodeToString(data, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }
}
