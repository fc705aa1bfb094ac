// Stands in for Firebase Messaging's com.google.firebase.messaging.FirebaseMessagingService
// (messaging 17.x is not served): the app's service that receives push messages. It must be in the
// manifest with an intent-filter for com.google.firebase.MESSAGING_EVENT; each start with that
// action (see RemoteMessage.toIntent and FirebaseMessaging.deliver) hands one message to
// onMessageReceived.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public static final String ACTION_MESSAGING_EVENT = "com.google.firebase.MESSAGING_EVENT";

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_MESSAGING_EVENT.equals(intent.getAction())) {
            onMessageReceived(RemoteMessage.fromIntent(intent));
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
