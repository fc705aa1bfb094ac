// Stands in for Firebase Messaging's com.google.firebase.messaging.FirebaseMessaging (messaging 17.x
// is not served). No FCM server is involved: topic subscriptions are kept in the app's private
// preferences where they can be read back, and deliver hands a message to the app's
// FirebaseMessagingService as FCM would.
package com.google.firebase.messaging;

import android.content.SharedPreferences;

import com.google.firebase.FirebaseStandIn;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class FirebaseMessaging {

    private static final String TOPICS = "topics";
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    private FirebaseMessaging() {
    }

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public synchronized void subscribeToTopic(String topic) {
        SharedPreferences prefs = FirebaseStandIn.prefs();
        Set<String> topics = new HashSet<>(prefs.getStringSet(TOPICS, Collections.<String>emptySet()));
        if (topics.add(topic)) {
            prefs.edit().putStringSet(TOPICS, topics).apply();
        }
    }

    /** The topics the app subscribed to so far (kept across restarts). */
    public synchronized Set<String> getSubscribedTopics() {
        return new HashSet<>(FirebaseStandIn.prefs().getStringSet(TOPICS, Collections.<String>emptySet()));
    }

    /** Pushes a message to this app: starts its FirebaseMessagingService with message.toIntent(). */
    public void deliver(RemoteMessage message) {
        FirebaseStandIn.startAppService(message.toIntent());
    }
}
