/*
 * Keeps one PubNub client alive inside an Android service to talk to dispensers on channels named
 * under the user's owner channel, and hands the service to bound components through a binder.
 * onCreate picks the cipher, mirrors the shared DispenserRx list into local storage, and builds
 * the client either at once or, through unlockWithPam, after a PAM token request. initPubNub
 * subscribes to "<owner>.own" with presence; devices that join or that hereNow lists are onboarded
 * by subscribing to their ".out" channel and publishing an InfoCmd to their ".in" channel. Replies
 * are decrypted and parsed in handleMessage into Dispenser objects that update DispenserRx. Each
 * publish records a timestamp in queue under the device uuid; a reply removes it, and a one-second
 * ticker drops the device if no reply comes within 15 seconds.
 */
package me.sysanor.insecticide.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import br.com.zbra.androidlinq.Linq;

import com.common.android.utils.extensions.SnackbarExtensions;
import com.common.android.utils.extensions.StringExtensions;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.JsonObject;
import com.solnelix.homemat.R;
import com.pubnub.api.PNConfiguration;
import com.pubnub.api.PubNub;
import com.pubnub.api.builder.SubscribeBuilder;
import com.pubnub.api.callbacks.PNCallback;
import com.pubnub.api.callbacks.SubscribeCallback;
import com.pubnub.api.enums.PNPushType;
import com.pubnub.api.enums.PNStatusCategory;
import com.pubnub.api.models.consumer.PNPublishResult;
import com.pubnub.api.models.consumer.PNStatus;
import com.pubnub.api.models.consumer.history.PNHistoryItemResult;
import com.pubnub.api.models.consumer.history.PNHistoryResult;
import com.pubnub.api.models.consumer.presence.PNHereNowChannelData;
import com.pubnub.api.models.consumer.presence.PNHereNowOccupantData;
import com.pubnub.api.models.consumer.presence.PNHereNowResult;
import com.pubnub.api.models.consumer.pubsub.PNMessageResult;
import com.pubnub.api.models.consumer.pubsub.PNPresenceEventResult;
import com.pubnub.api.models.consumer.push.PNPushAddChannelResult;
import com.pubnub.api.models.consumer.push.PNPushListProvisionsResult;
import com.pubnub.api.models.consumer.push.PNPushRemoveChannelResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import me.sysanor.insecticide.MainApplication;
import me.sysanor.insecticide.countryConfiguration.CountryConfiguration;
import me.sysanor.insecticide.dispenser.Dispenser;
import me.sysanor.insecticide.dispenser.commands.DispenserCmd;
import me.sysanor.insecticide.dispenser.commands.FactoryResetCmd;
import me.sysanor.insecticide.dispenser.commands.InfoCmd;
import me.sysanor.insecticide.dispenser.commands.PamTokenCmd;
import me.sysanor.insecticide.dispenser.commands.TokenCmd;
import me.sysanor.insecticide.firebase.FirebaseInstanceIdService;
import me.sysanor.insecticide.messaging.MessagingConfig;
import me.sysanor.insecticide.misc.Extensions;
import me.sysanor.insecticide.misc.PubNubExtensions;
import me.sysanor.insecticide.misc.SynchronizedObservableRxList;
import me.sysanor.insecticide.models.Info;
import me.sysanor.insecticide.models.Schedule;
import me.sysanor.insecticide.pam.ObservablePam;
import me.sysanor.insecticide.rx.DispenserRx;
import me.sysanor.insecticide.services.pubnub.PubNubPam;
import me.sysanor.insecticide.storage.LocalUser;
import me.sysanor.insecticide.ui.messagingHistory.MessagingHistoryListener;
import me.sysanor.insecticide.utils.Logger;

import net.vallavan.android.deviceinfo.library.misc.Callback;
import net.vallavan.openssl.jni.NativeOpenSSL;

import org.json.JSONObject;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Service which handles communications with Dispenser using PubNub.
 *
 */
public class PubNubBackgroundService extends Service {
    /**
     * Divisor from a PubNub timetoken to milliseconds. A timetoken counts 100-nanosecond units,
     * and 10,000 of those make one millisecond.
     */
    public static final float PUBNUB_TIMETOKEN_TO_UNIX = 10_000.0f;

    private static final String TAG = PubNubBackgroundService.class.getSimpleName();

    /**
     * Random id per service instance. It is only put into lifecycle log lines, so that log lines
     * from a recreated service can be told apart.
     */
    private UUID uuid = UUID.randomUUID();

    /**
     * The long is divided in float arithmetic and then truncated by the cast. The result therefore
     * carries float precision, not the full precision of the long.
     */
    public static long pubNubTimeTokenToUnixTimeStamp(long pubnubTimeToken) {
        return (long) (pubnubTimeToken / PUBNUB_TIMETOKEN_TO_UNIX);
    }

    /**
     * One native crypto object for the service. onCreate calls init on it, handleMessage decrypts
     * with it, and publish encrypts with it.
     */
    final NativeOpenSSL nativeOpenSSL = new NativeOpenSSL();

    /**
     * Null until initPubNub runs, which may wait for a PAM token request. addListener,
     * removeListener, subscribe, history and hereNow use it without a null test.
     * publish, setupPushChannels, subsribeToPush, getHistoryMessages and onDestroy test it first.
     */
    PubNub pubNub;

    /**
     * Key bytes for device traffic. onCreate takes them from LocalUser when encryption is on, or
     * from the default resource key otherwise. publish uses getDefaultCipher instead of this field
     * for the reporting channel.
     */
    private byte[] cipher;

    // PNStatus object in order to know the pubnub status at any time
    private PNStatus currentPubnubStatus;

    // Pubnub contains a callback Listener to handle events emitted by itself
    private SubscribeCallback ownerChannelSubscriptionCallback;
    // Pubnub contains a callback Listener to subscribe for pushes for future requests
    private SubscribeCallback pushSubscribeCallback;

    /**
     * Set when the push channel setup was requested before PubNub was initialized,
     * so it is done once PubNub is set up.
     */
    private boolean requestSetupPushShannel = false;

    /**
     * Notifies observers when a PAM token has been retrieved.
     */
    public ObservablePam observablePam = new ObservablePam();

    /**
     * Given the JSON text of a "data_for_all" object by handleMessagingCall, but only while the
     * application is in the foreground.
     */
    public MessagingConfig.ObservableMessage observableMessage = new MessagingConfig.ObservableMessage();

/**
     * Used to inform Observers about new Messaging info were added into Messaging Settings
     */
    public MessagingConfig.ObservableNewMessageSettings observableNewMessageSettings = new MessagingConfig.ObservableNewMessageSettings();

    /**
     * One-second ticker that expires entries of queue. initPubNub replaces it on every call, and
     * onDestroy stops it.
     */
    private Subscription timeoutSubscription;

    /**
     * Subscription to the shared dispenser list that collects group names. It is released in
     * onDestroy.
     */
    private Subscription dispenserUpdateSubscription;

    /**
     * Subscription that writes dispenser changes to local storage. It exists only when the
     * dispenser cache is enabled, and it is released in onDestroy.
     */
    private Subscription dispenserCacheSubscription;

    /**
     * Guard against overlapping hereNow() requests. It is set when a request starts, and cleared
     * either by the response or by a handler posted for two seconds later, whichever comes first.
     */
    private boolean hereNowPending = false;

    /**
     * Maps a device uuid to the time in milliseconds of the last publish to it that still waits
     * for a reply. storePublishMessage writes it, while consumeMessage and the ticker remove
     * entries. The ticker and the publish worker run on other threads than the callbacks, so the
     * map must be concurrent.
     */
    final ConcurrentHashMap<String, Long> queue = new ConcurrentHashMap<String, Long>();

    /**
     * The binder is created once here, so every onBind call returns the same object for this
     * instance.
     */
    public PubNubBackgroundService() {
        Logger.INSTANCE.v(TAG, "[PubNubBackgroundService]");
        pubNubServiceBinder = new PubNubServiceBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.INSTANCE.v(TAG, "[" + uuid + "-onCreate] ");
        // The native library is initialised before any decrypt or encrypt call reaches
        // nativeOpenSSL.
        nativeOpenSSL.init();

        // When LocalUser says encryption is on, the stored base64 key is decoded and used.
        // Otherwise the key from resources is used. The choice is made once per service instance.
        cipher = LocalUser.INSTANCE.useEncryption(this) ? LocalUser.INSTANCE.cipherBase64Decode() : getDefaultCipher();
        Logger.INSTANCE.v(TAG, "cipher set=" + (cipher != null));

        // Runs before initDispenserCache and before the other LocalUser reads below.
        LocalUser.INSTANCE.initHawk(this);
        initDispenserCache();
        updateDispenserOnConnect();

        // A true result means a token request is in flight, and initPubNub will run from its
        // callback. Calling it here as well would build a second client.
        boolean unlockWithPam = unlockWithPam();
        Logger.INSTANCE.v(TAG, "unlockWithPam=" + unlockWithPam);
        if (!unlockWithPam)
            initPubNub();
    }

    // TODO: only called if its needed, dont call it if unnecessary
    public boolean unlockWithPam() {
        // Returns true only when PAM is on and no token is stored yet. A token request is then
        // sent and initPubNub runs from its success callback, so the caller must not create the
        // client itself. Every other path returns false, even while a messaging registration
        // request is still in flight. If the token request fails, the client is created without a
        // token, as for a result that is not a PamTokenCmd, and the stored token stays empty.
        Logger.INSTANCE.v(TAG, "[unlockWithPam] LocalUser.usePamEncryption(this): " + LocalUser.INSTANCE.usePamEncryption(this));
        if (LocalUser.INSTANCE.usePamEncryption(this)) {
            Logger.INSTANCE.v(TAG, "[unlockWithPam] LocalUser.usePamEncryption, is registred for messaging: " + LocalUser.INSTANCE.isRegistredForMessaging());
            Logger.INSTANCE.v(TAG, "[unlockWithPam] LocalUser.pam() set: " + !TextUtils.isEmpty(LocalUser.INSTANCE.pam()));

            // TextUtils.isEmpty treats both null and "" as "no token stored", so both cases fetch
            // a new one.
            if (TextUtils.isEmpty(LocalUser.INSTANCE.pam())) {
                PubNubPam.Companion.with(this)
                        .withPamToken()
                        .setOnAuthTokenSuccessListener(cmd -> {

                            Logger.INSTANCE.v(TAG, "[unlockWithPam] setOnAuthTokenSuccessListener");
                            Logger.INSTANCE.v(TAG, "[unlockWithPam] PubNubPam.with withPamToken onSuccess= " + cmd);
                            // The token is stored only when the result is a PamTokenCmd. For any
                            // other result the stored token stays empty, and the client gets no
                            // auth key from it.
                            if (cmd instanceof PamTokenCmd) {
                                LocalUser.INSTANCE.pam(((PamTokenCmd) cmd).getAt());
                            }

                            // Observers are told before the client exists. Anything they do
                            // through pubNub right away may find it null.
                            observablePam.onPamRetrieved();

                            // initPubNub reads LocalUser.pam() through createPubNubConfiguration,
                            // so the token must be stored first, as it is above.
                            initPubNub();

                            //  TODO: here if we are already registered to messaging, do nothing!
                            PubNubPam.Companion.with(this)
                                    .withMessagingRequest()
                                    .setOnAuthTokenSuccessListener(messagingCmd -> {
                                        Logger.INSTANCE.v(TAG, "[unlockWithPam] PubNubPam.with withMessagingRequest onSuccess= " + messagingCmd);
                                        // On this path only the messaging status flag is set.
                                        // setAsRegistredForMessaging is called only in the
                                        // stored-token branch below.
                                        LocalUser.INSTANCE.setMessagingStatus(true);
                                    })
                                    .setOnAuthTokenErrorListener(e -> {
                                        Logger.INSTANCE.e(TAG, "[unlockWithPam] PubNubPam.with withMessagingRequest onError= ", e);
                                        LocalUser.INSTANCE.setMessagingStatus(false);
                                    })
                                    .request();
                        })
                        .setOnAuthTokenErrorListener(e -> {
                            Logger.INSTANCE.e(TAG, "[unlockWithPam] PubNubPam.with withPamToken onError= ", e);
                            initPubNub();
                        })
                        .request();
                // The return value is true as soon as the request has been sent, long before
                // either callback runs.
                return true;
            } else {
                // register the user for messaging if that has not been done yet,
                // in the next run we will do nothing
                if (!LocalUser.INSTANCE.isRegistredForMessaging()) {
                    // A registration is sent only while LocalUser says the user is not yet
                    // registered for messaging. Once setAsRegistredForMessaging has been called,
                    // later runs skip it.
                    PubNubPam.Companion.with(this)
                            .withMessagingRequest()
                            .setOnAuthTokenSuccessListener(cmd -> {
                                Logger.INSTANCE.v(TAG, "[unlockWithPam] PubNubPam.with withMessagingRequest onSuccess= " + cmd);
                                LocalUser.INSTANCE.setMessagingStatus(true);
                                LocalUser.INSTANCE.setAsRegistredForMessaging();
                            })
                            .setOnAuthTokenErrorListener(e -> {
                                Logger.INSTANCE.e(TAG, "[unlockWithPam] PubNubPam.with withMessagingRequest onError= ", e);
                                LocalUser.INSTANCE.setMessagingStatus(false);
                            })
                            .request();
                    // Returns false, so the caller builds the client at once with the stored token
                    // while the registration request is still running.
                    return false;
                } else {
                    Logger.INSTANCE.v(TAG, "[unlockWithPam] user is registred for auth + messaging, moving on...");
                }
            }
        }
        return false;
    }

    /**
     * The hex string from resources is turned into key bytes. onCreate uses it when encryption is
     * off, and publish always uses it for the reporting channel.
     */
    private byte[] getDefaultCipher() {
        return NativeOpenSSL.fromHexString(getResources().getString(R.string.pubnub_cipher_key));
    }

    private void updateDispenserOnConnect() {
        // Only ADD and UPDATE events that carry an Info are handled. REMOVE events and items
        // without Info are ignored here.
        dispenserUpdateSubscription = DispenserRx.Companion.getDispensers().getObservable()
                .subscribe(dispenserRxListItem -> {
                    Logger.INSTANCE.v(TAG, "[updateDispenserOnConnect] " + dispenserRxListItem);
                    if (dispenserRxListItem.item != null && dispenserRxListItem.item.getInfo() != null)
                        switch (dispenserRxListItem.changeType) {
                            case ADD:
                            case UPDATE:
                                // The empty-bottle case is only logged. The group name is still
                                // recorded below.
                                if (dispenserRxListItem.item.getInfo().bottleIsEmpty()) {
                                    Logger.INSTANCE.v(TAG, "[updateDispenserOnConnect] Bottle is Empty " + dispenserRxListItem.item);
                                }
                                addAvailableGroupNames(dispenserRxListItem);
                                break;
                        }
                },
                o -> {
                    // In RxJava an error ends the subscription. After this handler runs, no more
                    // list changes reach this service.
                    o.printStackTrace();
                });
    }

    /**
     * Add group names available in the dispenser settings
     *
     * @param dispenserRxListItem
     */
    private void addAvailableGroupNames(SynchronizedObservableRxList.RxListItem<Dispenser> dispenserRxListItem) {
        String groupNameBase64Decoded = dispenserRxListItem.item.getInfo().getGroupNameBase64Decoded();
        // A name equal to the placeholder string from resources is not recorded. Only group names
        // set on a dispenser reach LocalUser.
        if (!getString(R.string.dispenser_group_name_placeholder).equals(groupNameBase64Decoded)) {
            LocalUser.INSTANCE.availableGroupNames(groupNameBase64Decoded);
            Logger.INSTANCE.v(TAG, "[addAvailableGroupNames] Available Group Names: " + LocalUser.INSTANCE.availableGroupNames());
        }
    }

    private void initDispenserCache() {
        // The stored dispensers are added to the shared list first. Only then is the subscription
        // made that writes later changes back.
        if (LocalUser.INSTANCE.useDispenserCache()) {
            DispenserRx.Companion.getDispensers().addAll(LocalUser.INSTANCE.loadDispenser());
            dispenserCacheSubscription = DispenserRx.Companion.getDispensers().getObservable()
                    .subscribe(dispenserRxListItem -> {
                        Logger.INSTANCE.v(TAG, "[Store Dispenser] " + dispenserRxListItem);
                        if (dispenserRxListItem.item != null)
                            switch (dispenserRxListItem.changeType) {
                                case ADD:
                                    // ADD and UPDATE both store the whole dispenser, while REMOVE
                                    // deletes the stored copy by uuid.
                                    LocalUser.INSTANCE.storeDispenser(dispenserRxListItem.item);
                                    break;
                                case REMOVE:
                                    LocalUser.INSTANCE.removeDispenser(dispenserRxListItem.item.getUuid());
                                    break;
                                case UPDATE:
                                    LocalUser.INSTANCE.storeDispenser(dispenserRxListItem.item);
                                    break;
                            }
                    },
                    o -> {
                        o.printStackTrace();
                    });
        }
    }

    /**
     * Creates the PubNub client and subscribes to the owner channel.
     */
    public void initPubNub() {
        Logger.INSTANCE.v(TAG, "[initPubNub]");

        // The previous ticker is stopped, so repeated calls such as those from reInitPubNub never
        // leave two tickers running.
        if (timeoutSubscription != null)
            timeoutSubscription.unsubscribe();
        // Pending timestamps belong to the old client. They are cleared so its requests cannot
        // time out devices after the rebuild.
        queue.clear();
        timeoutSubscription = Observable.interval(1, TimeUnit.SECONDS).subscribe(o -> {
                    for (Map.Entry<String, Long> entry : queue.entrySet()) {
                        final long passedTime = System.currentTimeMillis() - entry.getValue();
                        // Example: a publish stored at t=1,000 ms is removed by the first tick at
                        // or after t=16,000 ms. That is 15 seconds with no reply for that uuid.
                        if (passedTime >= 15000) {
                            Logger.INSTANCE.v(TAG, "Timeout [" + passedTime + "ms] " + entry);
                            // Removing entries from a ConcurrentHashMap while iterating over its
                            // entrySet is allowed, because the iterator is weakly consistent.
                            queue.remove(entry.getKey());

                            // redo hereNow if timeout occured
                            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                                try {
                                    hereNow();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }, 10_000);

                            // The timed-out device is removed from the shared list through an
                            // object that carries only its uuid.
                            Dispenser dispenser = new Dispenser();
                            dispenser.setUuid(entry.getKey());
                            DispenserRx.Companion.getDispensers().remove(dispenser);
                        }
                    }
                },
                o -> {
                    o.printStackTrace();
                });
        // The configuration is read now, so it holds whatever token is stored at this moment.
        PNConfiguration pnConfiguration = createPubNubConfiguration(this);

        // The old client is destroyed before it is replaced, so two clients never keep running for
        // this service.
        if (pubNub != null)
            pubNub.destroy();
        pubNub = new PubNub(pnConfiguration);

        // A new callback is made for each client. onDestroy and reInitPubNub remove the one stored
        // in this field.
        ownerChannelSubscriptionCallback = createSubscribeCallback();
        pubNub.addListener(ownerChannelSubscriptionCallback);

        // Because the name ends in ".own", subscribe(String) adds presence. Join, leave and
        // timeout events then reach the callback.
        subscribe(LocalUser.INSTANCE.ownerChannel() + ".own");

        Logger.INSTANCE.v(TAG, "[initPubNub] requestSetupPushShannel: " + requestSetupPushShannel);
        // Push setup asked for while pubNub was null is done now. setupPushChannels clears the
        // flag itself.
        if (requestSetupPushShannel) {
            setupPushChannels();
        }

        // TODO: maybe we should call it only on init? no, manually on ownerChannelSubscriptionCallback
        hereNow();
    }


    public void addListener(SubscribeCallback listener) {
        // Listeners belong to the current client. initPubNub makes a new client, and listeners
        // added before that are not moved to it.
        pubNub.addListener(listener);
    }

    public void removeListener(SubscribeCallback listener) {
        pubNub.removeListener(listener);
    }

    /**
     * Lets a component bound in the same process get this service instance through getService.
     */
    class PubNubServiceBinder extends Binder {

        PubNubBackgroundService getService() {
            return PubNubBackgroundService.this;
        }
    }

    private PubNubServiceBinder pubNubServiceBinder;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        Logger.INSTANCE.v(TAG, "[onBind]");
        // The same binder is returned on every bind.
        return pubNubServiceBinder;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.INSTANCE.v(TAG, "[" + uuid + "-onDestroy] ");
        // When the client exists, this stops the owner subscription and the client. Then the
        // timeout ticker is stopped.
        if (pubNub != null) {
            pubNub.removeListener(ownerChannelSubscriptionCallback);
            pubNub.unsubscribeAll();
            pubNub.destroy();
        }
        if (timeoutSubscription != null && !timeoutSubscription.isUnsubscribed())
            timeoutSubscription.unsubscribe();
        // The shared DispenserRx list outlives the service. Without this, it would keep calling
        // back into a destroyed instance.
        if (dispenserUpdateSubscription != null)
            dispenserUpdateSubscription.unsubscribe();
        if (dispenserCacheSubscription != null)
            dispenserCacheSubscription.unsubscribe();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.INSTANCE.v(TAG, "[" + uuid + "-onStartCommand] " + intent + " " + flags + " " + startId);
        // If the service is killed, android will recreate it.
        return START_STICKY;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Logger.INSTANCE.v(TAG, "[" + uuid + "-onConfigurationChanged] " + newConfig);
    }

    // TODO: refactor, to only the new pubnub object
    public void reInitPubNub() {
        // The old client is detached and unsubscribed but not destroyed here. initPubNub destroys
        // it when it builds the new one.
        if (pubNub != null) {
            pubNub.removeListener(ownerChannelSubscriptionCallback);
            pubNub.unsubscribeAll();
        }
        // If a token request is sent, the old client stays in pubNub until the token callback runs
        // initPubNub.
        boolean unlockWithPam = unlockWithPam();
        Logger.INSTANCE.v(TAG, "unlockWithPam=" + unlockWithPam);
        if (!unlockWithPam)
            initPubNub();
    }

    // TODO: we run this method when messaging is false
    // first check if we have an encrypted PAM and unswer the callback
    // if we are in a context where we dont have clean messaging
    public void unlock(Runnable runnable) {
        // TODO: Shouldn't this be calling unlockWithPam method?
        Logger.INSTANCE.v(TAG, "[unlock] runnable " + runnable);
        // TODO: we already have a PAM token here, using it may be an issue
        // to avoid we only call the PAM request, this is encapsulated in the authentication
        PubNubPam.Companion
                .with(this)
                .withPamToken()
                .setAuthToken(LocalUser.INSTANCE.pam())
                .setOwnerChannel(LocalUser.INSTANCE.ownerChannel())
                .setOnAuthTokenSuccessListener(cmd -> {
                    // Here observers are told before the new token is stored. In unlockWithPam the
                    // token is stored first.
                    observablePam.onPamRetrieved();
                    Logger.INSTANCE.v(TAG, "[unlock] PubNubPam.with withPamToken onSuccess= " + cmd);
                    if (cmd instanceof PamTokenCmd) {
                        LocalUser.INSTANCE.pam(((PamTokenCmd) cmd).getAt());
                    }

                    PubNubPam.Companion
                            .with(this)
                            .withMessagingRequest()
                            .setAuthToken(LocalUser.INSTANCE.pam())
                            .setOwnerChannel(LocalUser.INSTANCE.ownerChannel())
                            .setOnAuthTokenSuccessListener(messagingCmd -> {
                                Logger.INSTANCE.v(TAG, "[unlock] PubNubPam.with withMessagingRequest onSuccess= " + messagingCmd);
                                LocalUser.INSTANCE.setMessagingStatus(true);

                                // The client is rebuilt only after messaging has been granted, so
                                // the new configuration uses the fresh token. runnable then runs
                                // after the rebuild.
                                MessageServiceProvider.pubNubService().reInitPubNub();
                                runnable.run();
                            })
                            .setOnAuthTokenErrorListener(e -> {
                                Logger.INSTANCE.e(TAG, "[unlock] PubNubPam.with withMessagingRequest onError= ", e);
                                LocalUser.INSTANCE.setMessagingStatus(false);
                            }).request();
                })
                .setOnAuthTokenErrorListener(e -> {
                    Logger.INSTANCE.e(TAG, "[unlock] PubNubPam.with withPamToken onError= ", e);
                })
                .request();
    }

    public PNStatus getCurrentPubnubStatus() {
        // Null until the first status callback of the owner-channel listener.
        return currentPubnubStatus;
    }

    public String getCurrentPubnubStatusString() {
        // Readable form of the last status, produced by PubNubExtensions.
        return PubNubExtensions.toReadableString(currentPubnubStatus);
    }

    @NonNull
    private SubscribeCallback createSubscribeCallback() {
        return new SubscribeCallback() {

            @Override
            public void status(PubNub pubnub, PNStatus status) {
                Logger.INSTANCE.e(TAG, "[createSubscribeCallback]");
                // Stored before the null check, so a null status also replaces the previous one.
                currentPubnubStatus = status;
                if (status != null) {
                    Logger.INSTANCE.e(TAG, "[createSubscribeCallback] status.getCategory" + status.getCategory());
                    Logger.INSTANCE.v(TAG, "[createSubscribeCallback] status: " + PubNubExtensions.toReadableString(status));
                    if (status.isError())
                        Logger.INSTANCE.e(TAG, "[createSubscribeCallback] onError " + status);
                    else {
                        // TODO: status changes?
                        switch (status.getCategory()) {
                            // Timeouts and disconnects that are not reported as errors lead to a
                            // reconnect. Error statuses are only logged.
                            case PNTimeoutCategory:
                                pubnub.reconnect();
                                break;
                            case PNConnectedCategory:
                                // Once connected, the messages queued in MessageServiceProvider
                                // are sent.
                                MessageServiceProvider.sendQueue();
                                break;
                            case PNDisconnectedCategory:
                            case PNUnexpectedDisconnectCategory:
                                pubnub.reconnect();
                                break;
                        }
                    }
                }
            }

            @Override
            public void message(PubNub pubnub, PNMessageResult message) {
                Logger.INSTANCE.v(TAG, "[SubscribeCallback-message] " + message);
                // A JSON object with a top-level "data_for_all" goes to the messaging path. Every
                // other payload, including non-object ones, goes to handleMessage as text.
                if (message.getMessage().isJsonObject() && message.getMessage().getAsJsonObject().has("data_for_all")) {
                    handleMessagingCall(message.getMessage().getAsJsonObject().get("data_for_all").getAsJsonObject());
                } else {
                    handleMessage(message.getMessage().toString(), message.getSubscribedChannel(), message.getActualChannel());
                }
            }

            @Override
            public void presence(PubNub pubnub, PNPresenceEventResult presence) {
                Logger.INSTANCE.v(TAG, "[SubscribeCallback-presence] " + presence);
                // if uuid does not end with .app (is not an app)
                if (!("" + presence.getUuid()).endsWith(".app")) {
                    switch (presence.getEvent()) {
                        case "join":
                            String msg = "[presence] " + presence.getUuid() + " joined.";
                            Logger.INSTANCE.v(TAG, msg);
                            if (LocalUser.INSTANCE.snackBarNotificationEnabled())
                                SnackbarExtensions.showInfoSnack(msg);
                            Logger.INSTANCE.v(TAG, "[presence] saveDispenserUuid");
                            // A joining device is saved and onboarded, which subscribes to its
                            // replies and asks it for info.
                            LocalUser.INSTANCE.saveDispenserUuid(presence.getUuid());
                            onboardNewDevice(presence.getUuid());
                            break;

                        case "leave":
                            msg = "[presence] " + presence.getUuid() + " left.";
                            Logger.INSTANCE.v(TAG, msg);
                            if (LocalUser.INSTANCE.snackBarNotificationEnabled())
                                SnackbarExtensions.showInfoSnack(msg);
                            // Leave and timeout are handled the same way: the device leaves the
                            // shared list and its stored uuid is deleted. Only the kind of
                            // snackbar differs.
                            Dispenser dispenser = new Dispenser();
                            dispenser.setUuid(presence.getUuid());
                            DispenserRx.Companion.getDispensers().remove(dispenser);
                            LocalUser.INSTANCE.deleteDispenserUuid(presence.getUuid());
                            break;

                        case "timeout":
                            msg = "[presence] " + presence.getUuid() + " timed out.";
                            Logger.INSTANCE.v(TAG, msg);
                            if (LocalUser.INSTANCE.snackBarNotificationEnabled())
                                SnackbarExtensions.showWarningSnack(msg);
                            dispenser = new Dispenser();
                            dispenser.setUuid(presence.getUuid());
                            DispenserRx.Companion.getDispensers().remove(dispenser);
                            LocalUser.INSTANCE.deleteDispenserUuid(presence.getUuid());
                            break;

                    }
                }
            }
        };
    }

    // Subscribes to the device's ".out" channel and sends an InfoCmd to its ".in" channel
    private void onboardNewDevice(final String uuid) {
        // App clients are skipped. The log only says whether the client is this app itself.
        if (uuid.endsWith(".app")) {
            Logger.INSTANCE.v(TAG, "[onboardNewDevice] " + uuid + " - Skipping " + (LocalUser.INSTANCE.pubNubClientUuid().equals(uuid) ? " this App." : "App."));
            return;
        }

        Logger.INSTANCE.v(TAG, "[onboardNewDevice] " + uuid);
        // Example: with owner channel "owner" and uuid "dev1", this subscribes to "owner.dev1.out"
        // and publishes to "owner.dev1.in". The publish starts the 15-second timeout for "dev1".
        subscribe(LocalUser.INSTANCE.ownerChannel() + "." + uuid + ".out");
        publish(
                new InfoCmd(),
                LocalUser.INSTANCE.ownerChannel() + "." + uuid + ".in");
    }

    //// TODO: to a separate service yet?
    public void setupPushChannels() {
        Logger.INSTANCE.v(TAG, "[getRegistredPushChannels] pubNub: " + pubNub);
        Logger.INSTANCE.v(TAG, "[getRegistredPushChannels] token: " + FirebaseInstanceIdService.Companion.getToken());
        // Without a client, the request is only remembered in the flag, and initPubNub carries it
        // out later.
        if (pubNub != null) {
            // The flag is cleared before the async call, so a later initPubNub does not repeat the
            // setup.
            requestSetupPushShannel = false;
            pubNub
                    .auditPushChannelProvisions()
                    .deviceId(FirebaseInstanceIdService.Companion.getToken())
                    .pushType(PNPushType.GCM)
                    .async(new PNCallback<PNPushListProvisionsResult>() {

                        @Override
                        public void onResponse(PNPushListProvisionsResult result, PNStatus status) {
                            Logger.INSTANCE.v(TAG, "[getRegistredPushChannels] status: " + PubNubExtensions.toReadableString(status));
                            Logger.INSTANCE.v(TAG, "[getRegistredPushChannels] result: " + result);
                            if (result != null)
                                for (String s : result.getChannels()) {
                                    Logger.INSTANCE.v(TAG, "[getRegistredPushChannels] channel: " + s);
                                }
                            // The valid channel list comes from MessagingConfig. Push
                            // registrations not in it are removed, then every valid channel is
                            // registered.
                            List<String> validChannels = MessagingConfig.INSTANCE.initChannels();
                            Logger.INSTANCE.v(TAG, "[getRegistredPushChannels] valid channels: " + validChannels);
                            if (result != null)
                                unsubscribeFromInvalidChannels(result.getChannels(), validChannels);
                            // This runs even when the audit failed and result is null. In that
                            // case nothing is removed, but registration is still tried.
                            subsribeToPush(validChannels);
                        }
                    });
        } else
            requestSetupPushShannel = true;
    }

    /**
     * Unsubscribes from push channels that are no longer valid.
     *
     * @param oldChannels   channels already sub to for push
     * @param validChannels channels we should be sub to for push
     */
    private void unsubscribeFromInvalidChannels(List<String> oldChannels, List<String> validChannels) {
        // Collects the old channels that are not in the valid list. Example: old [a, b] and valid
        // [b, c] give [a]. An empty result sends no request.
        List<String> channelsToUnsub = new ArrayList<>();
        for (String oldChannel : oldChannels) {
            if (!validChannels.contains(oldChannel))
                channelsToUnsub.add(oldChannel);
        }
        Logger.INSTANCE.v(TAG, "[unsubscribeFromInvalidChannels] channelsToUnsub: " + channelsToUnsub);

        if (!channelsToUnsub.isEmpty()) {
            // A stale channel is dropped both from the live subscription and from push
            // registration for this device token.
            pubNub
                    .unsubscribe()
                    .channels(channelsToUnsub)
                    .execute();

            pubNub
                    .removePushNotificationsFromChannels()
                    .deviceId(FirebaseInstanceIdService.Companion.getToken())
                    .channels(channelsToUnsub)
                    .pushType(PNPushType.GCM)
                    .async(new PNCallback<PNPushRemoveChannelResult>() {
                        @Override
                        public void onResponse(PNPushRemoveChannelResult result, PNStatus status) {
                            Logger.INSTANCE.v(TAG, "[unsubscribeFromInvalidChannels] removePushNotificationsFromChannels status: " + PubNubExtensions.toReadableString(status));
                        }
                    });
        }
    }

    public void subsribeToPush(List<String> channels) {
        Logger.INSTANCE.v(TAG, "[subsribeToPush]");
        Logger.INSTANCE.v(TAG, "[subsribeToPush] pubNub: " + pubNub);
        Logger.INSTANCE.v(TAG, "[subsribeToPush] channels: " + channels);
        if (pubNub != null) {
            // One-shot listener that removes itself on the first status it sees, whatever channel
            // that status is about.
            pushSubscribeCallback = new SubscribeCallback() {
                @Override
                public void status(PubNub pubnub, PNStatus status) {
                    Logger.INSTANCE.v(TAG, "[pushSubscribeCallback] status: " + PubNubExtensions.toReadableString(status));
                    pubNub.removeListener(pushSubscribeCallback);
                }

                @Override
                public void message(PubNub pubnub, PNMessageResult message) {

                }

                @Override
                public void presence(PubNub pubnub, PNPresenceEventResult presence) {

                }
            };

            pubNub.addListener(pushSubscribeCallback);

            // A copy is made so the caller's list is not changed. The dispenser notification
            // channel is left out of the live subscribe, but it stays in channels and is still
            // registered for push below.
            List<String> list = new ArrayList<>(channels);
            list.remove(MessagingConfig.INSTANCE.getPushDispenserNotificationChannel());
            Logger.INSTANCE.v(TAG, "[subsribeToPush] list: " + list);
            subscribe(list);

            // TODO: this may be wrong!
            final String fcmToken = FirebaseInstanceId.getInstance().getToken();
            Logger.INSTANCE.v(TAG, "[subsribeToPush] fcmToken: " + fcmToken);
            pubNub
                    .addPushNotificationsOnChannels()
                    .pushType(PNPushType.GCM)
                    .channels(channels)
                    .deviceId(fcmToken)
                    .async(new PNCallback<PNPushAddChannelResult>() {
                        @Override
                        public void onResponse(PNPushAddChannelResult result, PNStatus status) {
                            Logger.INSTANCE.v(TAG, "[subsribeToPush] status: " + PubNubExtensions.toReadableString(status));
                        }
                    });
        }
    }

    //TODO: encapsulate messagingCall? MessagingManager

    // this method will be called only if the message contains a "data_for_all" JSON object
    public void handleMessagingCall(JsonObject message) {
        Logger.INSTANCE.v(TAG, "[handleMessagingCall] message: " + message.toString());

        // The application class reports whether any screen is in the foreground.
        boolean appInForeGround = ((MainApplication) getApplication()).getApplicationOnForeGround();

        Logger.INSTANCE.v(TAG, "[handleMessagingCall] appInForeGround: " + appInForeGround);

        // only forward the message while the application is on foreground
        if (appInForeGround) {
            observableMessage.setNewMessage(message.toString());
        }
    }

    /**
     * The new-message flag and time are stored in LocalUser in every case. Observers are told only
     * while the app is in the foreground.
     */
    public void newHtmllInfoAvailableInSettings() {
        Logger.INSTANCE.v(TAG, "[newHtmllInfoAvailableInSettings]");

        LocalUser.INSTANCE.setHasNewMessageAvailable(true);
        LocalUser.INSTANCE.setLatestNewsTime();

        boolean appInForeGround = ((MainApplication) getApplication()).getApplicationOnForeGround();

        Logger.INSTANCE.v(TAG, "[handleMessagingCall] appInForeGround: " + appInForeGround);

        if(appInForeGround) {
            observableNewMessageSettings.newMessageArrived();
        }
    }


    /**
     * Fetches up to 100 history messages of the given channel on Pubnub.
     */
    // if messagingHistoryListener == null, this method will return immediately
    public void getHistoryMessages(String channel, Long startTime, MessagingHistoryListener messagingHistoryListener) {
        Logger.INSTANCE.v(TAG, "[getHistoryMessages] if messagingHistoryListener == null, this method will return immediately");

        Logger.INSTANCE.v(TAG, "[getHistoryMessages] pubNub: " + pubNub);
        Logger.INSTANCE.v(TAG, "[getHistoryMessages] channel: " + channel);
        Logger.INSTANCE.v(TAG, "[getHistoryMessages] messagingHistoryListener: " + messagingHistoryListener);

        // With no client, the listener gets an empty list at once, on the caller's thread.
        if (messagingHistoryListener != null) {
            if (pubNub == null)
                messagingHistoryListener.onMessagesReceived(channel, new ArrayList<>());
            else {
                pubNub
                        .history()
                        .channel(channel)
                        // TODO: this 100, must be an asset
                        .count(100)
                        .start(startTime)
                        // till' the end
                        .end(null)
                        .includeTimetoken(true)
                        .async(new PNCallback<PNHistoryResult>() {
                            @Override
                            public void onResponse(PNHistoryResult result, PNStatus status) {
                                Logger.INSTANCE.v(TAG, "[getHistoryMessages] status: " + PubNubExtensions.toReadableString(status));
                                // On an error status the listener gets an empty list.
                                if (!status.isError()) {
                                    Logger.INSTANCE.v(TAG, "[getHistoryMessages] result: " + result);
                                    Logger.INSTANCE.v(TAG, "[getHistoryMessages] result.getMessages: " + result.getMessages());
                                    List<JsonObject> messages = new ArrayList<>();
                                    // Each entry is expected to be an object with a "data_for_all"
                                    // object. A non-object entry throws and is skipped, and a
                                    // missing key adds null to the list.
                                    for (PNHistoryItemResult item : result.getMessages()) {
                                        try {
                                            messages.add(item.getEntry().getAsJsonObject().getAsJsonObject("data_for_all"));
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    messagingHistoryListener.onMessagesReceived(channel, messages);
                                } else {
                                    messagingHistoryListener.onMessagesReceived(channel, new ArrayList<>());
                                    Logger.INSTANCE.v(TAG, "[getHistoryMessages] printStackTrace");
                                    // Prints the stack trace of the throwable in the status error
                                    // data.
                                    status.getErrorData().getThrowable().printStackTrace();
                                }
                            }
                        });
            }
        }
    }

    /**
     * Handles a device reply. It ignores empty text and ".app" or ".own" channels, decrypts if
     * enabled, parses "info" into a Dispenser keyed by the channel's uuid, clears that uuid's
     * pending timeout, then either factory-resets and removes the device or updates the list. Any
     * throwable is caught and logged, so one bad message does not reach the PubNub callback.
     */
    private void handleMessage(String message, String subscribedChannel, final String actualChannel) {
        try {
            if (TextUtils.isEmpty(message))
                return;

            if (!TextUtils.isEmpty(subscribedChannel) && (subscribedChannel.endsWith(".app") || subscribedChannel.endsWith(".own")))
                return;

            Logger.INSTANCE.v(TAG, "[handleMessage] subscribedChannel= " + subscribedChannel + " actualChannel=" + actualChannel);

            // Decrypt before handling
            if (LocalUser.INSTANCE.useEncryption(this)) {

                Logger.INSTANCE.v(TAG, "useTimeBasedEncryption=" + LocalUser.INSTANCE.useTimeBasedEncryption());

                // The decrypt mode must match the mode publish used to encrypt, which is chosen by
                // the same LocalUser flag.
                if (LocalUser.INSTANCE.useTimeBasedEncryption()) {
                    final NativeOpenSSL.AESDecrypt decrypt = nativeOpenSSL.decrypt(
                            cipher,
                            message);

                    // Messages that decrypt.timedOut reports for a 61-second window are dropped
                    // before any parsing.
                    if (decrypt.timedOut(61, TimeUnit.SECONDS)) {
                        Logger.INSTANCE.e(TAG, "[socket read] time out " + decrypt + " " + Extensions.INSTANCE.nowInSeconds());
                        return;
                    }
                    message = decrypt.data;

                } else {
                    message = nativeOpenSSL.decryptV1(cipher, message);
                }

                Logger.INSTANCE.v(TAG, "aaaaa; [handleMessage] decrypted=" + message);
            }

            // The text must be JSON with an "info" object. Anything else throws and ends in the
            // catch below.
            JSONObject infoJson = new JSONObject(message).getJSONObject("info");
            Info info = Info.Companion.parseInfoMessage(infoJson);
            Logger.INSTANCE.v(TAG, "[handleMessage] info generated:" + info);

            Logger.INSTANCE.v(TAG, "[handleMessage] infoResponse != null && infoResponse.info != null");
            // TODO: only use this json here, and refactor dispenser to contain json information

            String uuid = getUuidFromChannel(subscribedChannel);

            // The message is parsed a second time only to log the rssi value, and that value is
            // not used further.
            JSONObject json = new JSONObject(message);
            if (json.has("info")) {
                json = json.getJSONObject("info");
                boolean has = json.has("rssi");

                Logger.INSTANCE.v(TAG, "[handleMessage] json.has(rssi)=" + has);

                String rssi = has ? json.get("rssi").toString() : null;

                Logger.INSTANCE.v(TAG, "[handleMessage] rssi=" + rssi);
            }

            // TODO: use better methods here
            consumeMessage(uuid);

            Dispenser dispenser = new Dispenser();

            dispenser.setInfo(info);
            dispenser.setUuid(uuid);
            dispenser.setOwnerChannel(LocalUser.INSTANCE.ownerChannel());

            // Every schedule receives the firmware version reported in this message.
            for (Schedule schedule : dispenser.schedules()) {
                schedule.setFwVersion(dispenser.getFirmwareVersion());
            }

            Logger.INSTANCE.v(TAG, "[handleMessage] infoResponse " + dispenser);

            Logger.INSTANCE.v(TAG, "[handleMessage] dispenser.shouldBeDeleted() " + dispenser.shouldBeDeleted());
            // A dispenser marked for deletion is sent a FactoryResetCmd on its own channel and
            // removed from the list. Otherwise the list entry is updated or added.
            if (dispenser.shouldBeDeleted()) {
                dispenser.publish(new FactoryResetCmd());
                DispenserRx.Companion.getDispensers().remove(dispenser);
            } else
                DispenserRx.Companion.updateOrAdd(dispenser);
        } catch (final Throwable t) {
            Logger.INSTANCE.e(TAG, "[handleMessage] Exception when parsing message");
            Logger.INSTANCE.v(TAG, "[handleMessage] message: " + message);
            Logger.INSTANCE.v(TAG, "[handleMessage] cipher set: " + (cipher != null));
            Logger.INSTANCE.printStackTrace(t);
        }
    }

    /**
     * Strips "<owner>." and then every ".out" and ".in". Example: "owner.dev1.out" gives "dev1".
     * Since every occurrence is removed, "owner.dev.inner.out" gives "devner".
     */
    private static String getUuidFromChannel(final String channel) {
        return channel
                .replace(LocalUser.INSTANCE.ownerChannel() + ".", "")
                .replace(".out", "")
                .replace(".in", "");
    }

    public void hereNow() {
        Logger.INSTANCE.v(TAG, "[hereNow] hereNowPending: " + hereNowPending);

        // Calls within two seconds of a started request are ignored. Example: calls at 0 s and 1 s
        // send one request, and a call at 2.5 s sends another.
        if (!hereNowPending) {
            hereNowPending = true;

            try {
                // new Handler() needs a Looper on the calling thread. If it throws, the flag is
                // reset, and the request still goes out without the two-second guard.
                new Handler().postDelayed(() -> {
                    hereNowPending = false;
                }, 2_000);
            } catch (Exception e) {
                hereNowPending = false;
            }

            String channel = LocalUser.INSTANCE.ownerChannel() + ".own";

            Logger.INSTANCE.v(TAG, "[hereNow] channel: " + channel);
            hereNow(
                    channel,
                    channelDataMap -> {
                        Logger.INSTANCE.v(TAG, "[hereNow] response received");
                        // The stored device uuids are rebuilt from this response. Devices no
                        // longer present are forgotten.
                        LocalUser.INSTANCE.clearDispensersUuids();
                        hereNowPending = false;
                        for (PNHereNowChannelData channelData : channelDataMap.values()) {
                            Logger.INSTANCE.v(TAG, "[hereNow] channelData.getChannelName()=" + channelData.getChannelName());

                            for (PNHereNowOccupantData occupant : channelData.getOccupants()) {
                                Logger.INSTANCE.v(TAG, "[hereNow] occupant: " + PubNubExtensions.toReadableString(occupant));

                                // Every occupant is passed on, and onboardNewDevice skips app
                                // clients itself. Only non-app uuids are saved.
                                onboardNewDevice(occupant.getUuid());
                                Logger.INSTANCE.v(TAG, "[hereNow] saveDispenserUuid");
                                if (!occupant.getUuid().endsWith(".app"))
                                    LocalUser.INSTANCE.saveDispenserUuid(occupant.getUuid());
                            }
                        }
                    });
            Logger.INSTANCE.v(TAG, "[hereNow] DONE");
        }
    }

    /**
     * Onboards each uuid in order: a subscribe to its ".out" channel and an InfoCmd to its ".in"
     * channel.
     */
    public void onboardDevices(List<String> uuids) {
        Logger.INSTANCE.v(TAG, "[onboardDevices] uuids: " + uuids);

        for (String uuid : uuids) {
            onboardNewDevice(uuid);
        }
    }


    public static PNConfiguration createPubNubConfiguration(Context context) {
        // Uses the token stored in LocalUser, which may be empty before unlockWithPam has fetched
        // one.
        return createPubNubConfiguration(context, LocalUser.INSTANCE.pam());
    }
    public static PNConfiguration createPubNubConfiguration(Context context, String pam ) {
        Logger.INSTANCE.v(TAG, "[createPubNubConfiguration]");
        PNConfiguration pnConfiguration = PubNubPam.Companion.config(context);

        // The auth key is set only when PAM is enabled. Otherwise the base configuration from
        // PubNubPam.config is used as is.
        if (LocalUser.INSTANCE.usePamEncryption(context)) {
            pnConfiguration.setAuthKey(pam);
        }

        return pnConfiguration;
    }



    // TODO: better to just call this and do the updating logic all here,
    // get subscribeBuild and its typesafety at the caller method.
    public SubscribeBuilder subscribe(String channel) {
        Logger.INSTANCE.v(TAG, "[subscribe] " + channel);
        // Timetoken 0 subscribes from now. Presence is requested only for the ".own" channel.
        SubscribeBuilder subscription = pubNub.subscribe().withTimetoken(0L).channels(Collections.singletonList(channel));
        if (channel.endsWith(".own")) {
            Logger.INSTANCE.v(TAG, "[subscribe] withPresence");
            subscription.withPresence();
        }
        subscription.execute();
        return subscription;
    }


    public SubscribeBuilder subscribe(String... channel) {
        // The log prints the array reference, not its contents. The list overload never adds
        // presence.
        Logger.INSTANCE.v(TAG, "[subscribe]... " + channel);
        return subscribe(Arrays.asList(channel));
    }

    public SubscribeBuilder subscribe(List<String> channels) {
        Logger.INSTANCE.v(TAG, "[subscribe]list " + channels);
        // Unlike subscribe(String), this overload never adds presence, even for a ".own" channel.
        SubscribeBuilder subscription = pubNub
                .subscribe()
                .withTimetoken(0L)
                .channels(channels);
        subscription.execute();
        return subscription;
    }

    public void publish(final DispenserCmd cmd, final String channel) {
        // A command is sent as its JSON text.
        publish(cmd.toJson(), channel);
    }

    public void publish(final String message, final String channel) {
        // Defaults are store false and encrypt true.
        publish(message, channel, false, true);
    }

    public void publish(final String message, final String channel, boolean store, boolean encrypt) {

        // Runs the final overload on a new thread, so encoding fixes and encryption stay off the
        // caller's thread. The result is ignored.
        Observable.fromCallable(() -> {
            publish(message, channel, store, encrypt, null);
            return null;
        })
                .subscribeOn(Schedulers.newThread())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe();
    }

    public void publish(final String message, final String channel, boolean store, final boolean encrypt, @Nullable PNCallback<PNPublishResult> callback) {
        // Without a client the message is dropped after a log line, and the callback is never
        // called.
        if (pubNub == null) {
            Logger.INSTANCE.v(TAG, "[publish] pubnub not initialized yet.");
        } else {
            String originalMessage = message;
            Logger.INSTANCE.v(TAG, "[publish] " + message + " on " + channel);

            // The text with fixed encoding is what gets encrypted and sent. The log line prints
            // the original.
            String message_fixed_encoding = StringExtensions.fixEncoding(message);
            if (!message.equals(message_fixed_encoding))
                Logger.INSTANCE.v(TAG, "[publish] FixEncoding: " + message);

            String encrypted = message_fixed_encoding;
            Logger.INSTANCE.v(TAG, "[publish] " + encrypted);

            Logger.INSTANCE.v(TAG, "[publish] encrypt: " + encrypt + ", LocalUser.useEncryption(this): " + LocalUser.INSTANCE.useEncryption(this));
            Logger.INSTANCE.v(TAG, "[publish] encrypt && LocalUser.useEncryption(this): " + (encrypt && LocalUser.INSTANCE.useEncryption(this)));

            // Encryption needs both the encrypt argument and the LocalUser setting. Otherwise the
            // plain text is sent.
            if (encrypt && LocalUser.INSTANCE.useEncryption(this)) {

                byte[] cipher;

                Logger.INSTANCE.v(TAG, "[publish] isStatisticChannel(channel): " + isStatisticChannel(channel));

                // The reporting channel always uses the default resource key. Device channels use
                // the key chosen in onCreate.
                if (isStatisticChannel(channel))
                    cipher = getDefaultCipher();
                else
                    cipher = this.cipher;

                Logger.INSTANCE.v(TAG, "[publish] LocalUser.useTimeBasedEncryption(): " + LocalUser.INSTANCE.useTimeBasedEncryption());

                // Time-based or V1 encryption follows the same flag that handleMessage uses to
                // decrypt.
                if (LocalUser.INSTANCE.useTimeBasedEncryption())
                    encrypted = nativeOpenSSL.encrypt(
                            cipher,
                            message_fixed_encoding).data;
                else
                    encrypted = nativeOpenSSL.encryptV1(cipher, message_fixed_encoding);

                Logger.INSTANCE.v(TAG, "[publish] Encrypted: " + encrypted);
            }

            // The timestamp is stored before sending, so the 15-second window starts even if the
            // publish itself fails.
            storePublishMessage(channel);

            PNCallback<PNPublishResult> pnPublishResultPNCallback;
            // When the caller passes no callback, a default one that only logs the outcome is
            // used.
            if (callback == null) {
                pnPublishResultPNCallback = new PNCallback<PNPublishResult>() {
                    @Override
                    public void onResponse(PNPublishResult result, PNStatus status) {
                        Logger.INSTANCE.e(TAG, "[publish] onResponse, originalMessage: " + originalMessage);
                        Logger.INSTANCE.e(TAG, "[publish] onResponse, status.isError(): " + status.isError());
                        Logger.INSTANCE.e(TAG, "[publish] onResponse status: " + PubNubExtensions.toReadableString(status));

                        if (status.isError() && status.getCategory() == PNStatusCategory.PNUnexpectedDisconnectCategory) {
                        }
                        Logger.INSTANCE.e(TAG, "[publish] onResponse, status.getUuid(): " + status.getUuid());
                        if (status.getUuid() == null || !status.getUuid().endsWith(".app"))
                            Logger.INSTANCE.v(TAG, "[publish] toReadableString: " + PubNubExtensions.toReadableString(status));
                    }
                };
            }else{
                pnPublishResultPNCallback = callback;
            }

            // Sent by POST. Storage in history is turned on only for the reporting channel.
            pubNub
                    .publish()
                    .message(encrypted)
                    .channel(channel)
                    .shouldStore(isStatisticChannel(channel))
                    .usePOST(true)
                    .async(pnPublishResultPNCallback);
        }
    }

    private boolean isStatisticChannel(String channel) {
        // Exact match against the reporting channel from the country configuration.
        return CountryConfiguration.Companion.get(CountryConfiguration.Field.REPORTING_CHANNEL).getStringValue().equals(channel);
    }

    private void storePublishMessage(final String channel) {
        // Timestamps are kept only for non-app, non-reporting channels. Example: a publish to
        // "owner.dev1.in" stores "dev1" with the current time. A second publish to it overwrites
        // the time and restarts the 15 seconds.
        if ((TextUtils.isEmpty(channel) || !channel.endsWith(".app")) && !CountryConfiguration.Companion.get(CountryConfiguration.Field.REPORTING_CHANNEL).getStringValue().equals(channel)) {
            final long time = System.currentTimeMillis();
            String substring = getUuidFromChannel(channel);
            Logger.INSTANCE.v(TAG, "[storePublishMessage] channel=" + channel + " substring=" + substring);
            queue.put(substring, time);
            Logger.INSTANCE.v(TAG, "[storePublishMessage] messages=" + queue.size() + " store time=" + time);
        }
    }

    private void consumeMessage(final String uuid) {
        // Searches the entries for one whose key equals uuid. Keys in a map are unique, so at most
        // one matches.
        final Map.Entry<String, Long> entry = Linq.stream(queue).where(o -> {
            String key = o.getKey();
            Logger.INSTANCE.v(TAG, "[consumeMessage] key=" + key + " uuid)=" + uuid);
            return key.equals(uuid);
        }).firstOrNull();

        if (entry != null) {
            Logger.INSTANCE.v(TAG, "[consumeMessage] messages=" + queue.size() + " consume " + entry.getKey() + " after " + (System.currentTimeMillis() - entry.getValue()) + "ms");

            // Removing the entry stops the ticker from timing out this device.
            queue.remove(entry.getKey());
        }
    }

    public void history(String channel) {
        Logger.INSTANCE.v(TAG, "[history] " + channel);
        // Fetches up to 100 messages, oldest first, with timetokens. The result is only logged.
        pubNub
            .history()
                .channel(channel)
                .count(100)
                .includeTimetoken(true)
                .reverse(true)
                .async(new PNCallback<PNHistoryResult>() {
                        @Override
                        public void onResponse(PNHistoryResult result, PNStatus status) {
                            Logger.INSTANCE.v(TAG, "[history] status=" + PubNubExtensions.toReadableString(status) + " result=" + PubNubExtensions.toReadableString(result));

                            if (status.isError())
                                Logger.INSTANCE.e(TAG, "[history]] onResponse " + status);
                        }
                });
    }

    public void hereNow(String channel, Callback<Map<String, PNHereNowChannelData>> callback) {
        Logger.INSTANCE.v(TAG, "[hereNow] channel-callback, pubNub: " + pubNub);

        // The occupants of the one channel are requested with their uuids and state.
        pubNub
                .hereNow()
                .channels(Collections.singletonList(channel))
                .includeState(true)
                .includeUUIDs(true)
                .async(new PNCallback<PNHereNowResult>() {
                    @Override
                    public void onResponse(PNHereNowResult result, PNStatus status) {
                        Logger.INSTANCE.v(TAG, "[hereNow] onResponse " + PubNubExtensions.toReadableString(status));

                        // The callback runs only when a result arrives. On failure it never runs,
                        // so hereNowPending stays set until the two-second handler clears it.
                        if (result != null)
                            callback.onComplete(result.getChannels());
                    }
                });

        Logger.INSTANCE.v(TAG, "[hereNow] channel-callback DONE");
    }
}
