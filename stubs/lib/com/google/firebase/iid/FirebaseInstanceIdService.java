// Stands in for Firebase Instance ID's com.google.firebase.iid.FirebaseInstanceIdService (iid 17.x
// is not served): the app's service that is told when its token is made or changed. It must be in
// the manifest with an intent-filter for com.google.firebase.INSTANCE_ID_EVENT.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    public static final String ACTION_INSTANCE_ID_EVENT = "com.google.firebase.INSTANCE_ID_EVENT";

    /** Called when FirebaseInstanceId.getInstance().getToken() has a new token. */
    public void onTokenRefresh() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_INSTANCE_ID_EVENT.equals(intent.getAction())) {
            onTokenRefresh();
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
