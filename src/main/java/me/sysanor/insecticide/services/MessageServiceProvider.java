/*
 * Static entry point for PubNub messaging that starts and binds PubNubBackgroundService through
 * one shared connection. publish sends through the bound service when it is usable and otherwise
 * keeps the message in a per-channel queue. When the connection reports the service bound,
 * sendQueue flushes that queue. onStart and onStop take the activity from ContextHelper, so they
 * should be paired with the activity lifecycle. onStart does nothing under JUnit.
 */
package me.sysanor.insecticide.services;

import android.content.Context;
import android.content.Intent;

import com.common.android.utils.ContextHelper;
import com.common.android.utils.extensions.ActivityExtensions;
import com.common.android.utils.extensions.JUnitExtensions;
import com.pubnub.api.enums.PNStatusCategory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import me.sysanor.insecticide.utils.Logger;

public class MessageServiceProvider {

    private static final String TAG = MessageServiceProvider.class.getSimpleName();

    /**
     * The single connection shared by every static method here; its bound callback drives the
     * queue flush.
     */
    private static final PubNubServiceConnection pubNubServiceConnection = new PubNubServiceConnection()
            .setOnServiceBound(() -> onServiceBound())
            .setOnServiceDisconnected(() -> onServiceDisconnected());
    /**
     * Maps each channel name to the messages waiting for delivery, kept in publish order per
     * channel.
     */
    private static final ConcurrentHashMap<String, List<String>> queue = new ConcurrentHashMap<>();

    private MessageServiceProvider() throws IllegalAccessException {
        // prevent instantiation
        throw new IllegalAccessException();
    }

    public static void onStart() {
        if (JUnitExtensions.isJUnitTest()) {
            return;
        }

        // Only logged; the service is started and bound regardless.
        boolean isServiceRunning = ActivityExtensions.isServiceRunning(PubNubBackgroundService.class);
        Logger.INSTANCE.v(TAG, "PubNubBackgroundService is running: " + isServiceRunning);

        Intent serviceIntent = new Intent(ContextHelper.getContext(), PubNubBackgroundService.class);
        // Starting as well as binding keeps the service running after the activity unbinds in
        // onStop, and BIND_AUTO_CREATE creates the service if it is missing.
        ContextHelper.getActivity().startService(serviceIntent);
        ContextHelper.getActivity().bindService(serviceIntent, pubNubServiceConnection, Context.BIND_AUTO_CREATE);
    }

    public static void onStop() {
        // Android does not call onServiceDisconnected on an explicit unbind, so the flag is
        // cleared here. The guard also avoids unbinding a connection that was never bound.
        if (pubNubServiceConnection.isBound) {
            ContextHelper.getActivity().unbindService(pubNubServiceConnection);
            pubNubServiceConnection.isBound = false;
        }
    }

    public static PubNubBackgroundService pubNubService() {
        return pubNubServiceConnection.service;
    }

    /**
     * Either publish a message if the service is currently connected, or
     * place it into queue to be delivered when onServiceBound is triggered
     *
     * @param message message content to be delivered to given channel
     * @param channel channel name
     */
    public static synchronized void publish(String message, String channel) {
        Logger.INSTANCE.v(TAG, "[MessageServiceProvider::publish] message: " + message + ", channel: " + channel);
        Logger.INSTANCE.v(TAG, "[MessageServiceProvider::publish] pubNubServiceConnection.service: " + pubNubServiceConnection.service);
        Logger.INSTANCE.v(TAG, "[MessageServiceProvider::publish] pubNubServiceConnection.service == null || !pubNubServiceConnection.isBound: " + (pubNubServiceConnection.service == null || !pubNubServiceConnection.isBound));
        Logger.INSTANCE.v(TAG, "[MessageServiceProvider::publish] pubNubServiceConnection.service.getCurrentPubnubStatus(): " + (pubNubServiceConnection.service == null ? "service null" : pubNubServiceConnection.service.getCurrentPubnubStatusString()));

        // The message is queued when there is no service, the service is not bound, it has
        // reported no status yet, or its latest status is an unexpected disconnect. Any other
        // status category lets the message go out directly.
        if (pubNubServiceConnection.service == null || !pubNubServiceConnection.isBound || pubNubServiceConnection.service.getCurrentPubnubStatus() == null ||
                pubNubServiceConnection.service.getCurrentPubnubStatus().getCategory() == PNStatusCategory.PNUnexpectedDisconnectCategory) {
            Logger.INSTANCE.v(TAG, "[MessageServiceProvider::publish] CANNOT PUBLISH, QUEUING THE MESSAGE...");

            if (!queue.containsKey("" + channel)) {
                queue.put(channel, new ArrayList<>());
            }

            // String concatenation turns a null message into the text "null".
            queue.get(channel).add("" + message);
        } else {
            Logger.INSTANCE.v(TAG, "[MessageServiceProvider::publish] PUBLISHING...");
            pubNubServiceConnection.service.publish(message, channel);
        }
    }

    public static void restartService() {
        // Unbinding first matters, because stopService alone does not destroy a service with bound
        // clients; without it the restart would reuse the same instance.
        onStop();
        Intent serviceIntent = new Intent(ContextHelper.getContext(), PubNubBackgroundService.class);
        ContextHelper.getActivity().stopService(serviceIntent);
        onStart();
    }

    static void onServiceBound() {
        Logger.INSTANCE.v(TAG, "[onServiceBound] queue: " + queue.size());
        sendQueue();
    }

    static void onServiceDisconnected() {

    }

    /**
     * Shares the class lock with publish, so no message can be queued between the sends and the
     * clear. With no service or no PubNub client, the queue is kept intact for a later call.
     * Otherwise each queued message is published without re-checking status, channels in the map's
     * iteration order, and then everything is dropped.
     */
    public static synchronized void sendQueue() {
        Logger.INSTANCE.v(TAG, "[sendQueue] queue size: " + queue.size());
        if (pubNubServiceConnection.service != null && pubNubServiceConnection.service.pubNub != null) {
            for (Map.Entry<String, List<String>> entry : queue.entrySet()) {
                Logger.INSTANCE.v(TAG, "[sendQueue] entry size: " + entry.getValue().size());
                for (String message : entry.getValue()) {
                    Logger.INSTANCE.v(TAG, "[sendQueue] queue message: " + message);
                    pubNubServiceConnection.service.publish(message, entry.getKey());
                }
            }
            queue.clear();
        }
    }
}
