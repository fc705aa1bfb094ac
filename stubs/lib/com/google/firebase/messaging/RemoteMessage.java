// Stands in for Firebase Messaging's com.google.firebase.messaging.RemoteMessage (messaging 17.x is
// not served): a push message, its sender (or /topics/name) and its data.
package com.google.firebase.messaging;

import android.content.Intent;
import android.os.Bundle;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {

    private static final String FROM = "from";

    private final String from;
    private final Map<String, String> data;

    public RemoteMessage(String from, Map<String, String> data) {
        this.from = from;
        this.data = Collections.unmodifiableMap(new HashMap<>(data));
    }

    public String getFrom() {
        return from;
    }

    public Map<String, String> getData() {
        return data;
    }

    /**
     * The intent that delivers this message to the app's FirebaseMessagingService: action
     * com.google.firebase.MESSAGING_EVENT, the sender under "from" and each data pair as a string
     * extra.
     */
    public Intent toIntent() {
        Intent intent = new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT);
        intent.putExtra(FROM, from);
        for (Map.Entry<String, String> entry : data.entrySet()) {
            intent.putExtra(entry.getKey(), entry.getValue());
        }
        return intent;
    }

    static RemoteMessage fromIntent(Intent intent) {
        Map<String, String> data = new HashMap<>();
        Bundle extras = intent.getExtras();
        String from = null;
        if (extras != null) {
            for (String key : extras.keySet()) {
                Object value = extras.get(key);
                if (FROM.equals(key)) {
                    from = value == null ? null : value.toString();
                } else if (value != null) {
                    data.put(key, value.toString());
                }
            }
        }
        return new RemoteMessage(from, data);
    }

    @Override
    public String toString() {
        return "RemoteMessage{from=" + from + ", data=" + data + "}";
    }
}
