/*
 * Drives the screen shown while a new dispenser is set up: it loops two pulse animations, sends a
 * setup command over the dispenser socket, and on an "ok" reply stores a placeholder Dispenser and
 * reconnects Wi-Fi. The placeholder's uuid is then matched against dispensers from DispenserRx,
 * replayed from the current list in onResume and then followed live with a 120 second timeout. A
 * match shows the done state and, after a delay, opens the tabs screen or the setup quiz. onPause
 * stops the socket listener, the subscription and the progress animation.
 */
package me.sysanor.insecticide.ui.setup;

import android.animation.Animator;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.common.android.utils.extensions.ActivityExtensions;
import com.common.android.utils.extensions.FragmentExtensions;
import com.dalrono.android_animations_actions.actions.Actions;
import com.solnelix.homemat.spain.R;
import com.ogaclejapan.smarttablayout.utils.v4.Bundler;

import java.util.concurrent.TimeUnit;

import me.sysanor.insecticide.animation.AnimationHelper;
import me.sysanor.insecticide.dispenser.Dispenser;
import me.sysanor.insecticide.dispenser.commands.SetupCmd;
import me.sysanor.insecticide.dispenser.commands.SmartScheduleCmd;
import me.sysanor.insecticide.misc.SynchronizedObservableRxList;
import me.sysanor.insecticide.models.Info;
import me.sysanor.insecticide.models.Schedule;
import me.sysanor.insecticide.models.Schedules;
import me.sysanor.insecticide.models.SetupResponse;
import me.sysanor.insecticide.models.Wifi;
import me.sysanor.insecticide.models.quiz.Quiz;
import me.sysanor.insecticide.network.DispenserSocketClient;
import me.sysanor.insecticide.network.WifiHelper;
import me.sysanor.insecticide.rx.DispenserRx;
import me.sysanor.insecticide.storage.LocalUser;
import me.sysanor.insecticide.storage.LocalUserExtentions;
import me.sysanor.insecticide.tracking.PubNubDispenserReporting;
import me.sysanor.insecticide.ui.BaseFragment;
import me.sysanor.insecticide.ui.ViewHelper;
import me.sysanor.insecticide.ui.debugMenu.DebugMenu;
import me.sysanor.insecticide.ui.popups.DispenserSetupFailedPopup;
import me.sysanor.insecticide.ui.popups.parent.PopupMessageDialogFragment;
import me.sysanor.insecticide.ui.v2.setup.GettingStartedFragment;
import me.sysanor.insecticide.ui.v2.tabs.TabsFragment;
import me.sysanor.insecticide.utils.Logger;

import net.vallavan.android.deviceinfo.library.display.Display;
import net.vallavan.android.deviceinfo.library.misc.Callback;

import org.parceler.Parcels;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import static com.dalrono.android_animations_actions.actions.Actions.fadeIn;
import static com.dalrono.android_animations_actions.actions.Actions.fadeOut;
import static com.dalrono.android_animations_actions.actions.Actions.forever;
import static com.dalrono.android_animations_actions.actions.Actions.parallel;
import static com.dalrono.android_animations_actions.actions.Actions.play;
import static com.dalrono.android_animations_actions.actions.Actions.sequence;
import static com.dalrono.android_animations_actions.actions.Actions.sizeTo;

public class ConnectingDispenserFragment extends BaseFragment {

    @BindView(com.solnelix.homemat.R.id.main_icon)
    ImageView mainIcon;
    @BindView(com.solnelix.homemat.R.id.pulse_icon_gray)
    ImageView grayPulse;
    @BindView(com.solnelix.homemat.R.id.pulse_icon)
    ImageView greenPulse;
    @BindView(R.id.description)
    TextView description;
    @BindView(R.id.progressText)
    TextView progressText;

    /**
     * Replaced on each onResume and unsubscribed in onPause.
     */
    private Subscription updateSubscription;
    private boolean isDebug;
    /**
     * Set on a successful setup reply; while non-null a matching dispenser is awaited, and the
     * first match clears it.
     */
    private Dispenser newDispenser;
    /**
     * Counts progress ticks shown by showPercentageCompleted; nothing resets it, so it keeps its
     * value across calls.
     */
    int step = 0;
    private Animator repeat;

    @Override
    protected int getLayout() {
        return com.solnelix.homemat.R.layout.fragment_connecting_dispenser;
    }

    @Override
    public int onEnterStatusBarColor() {
        return com.solnelix.homemat.R.color.provide_email_actionbar_text_color;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        {
            // Starts both pulses at zero size, so they are hidden before the loops below take
            // over.
            play(Actions.parallel(Actions.fadeIn(), Actions.sizeTo(0, 0, 0)), grayPulse);
            play(Actions.parallel(Actions.fadeIn(), Actions.sizeTo(0, 0, 0)), greenPulse);

            AnimationHelper.INSTANCE.playWobble(mainIcon, 0.02f);

            // Each loop cycle lasts duration + dur = 3.3: an instant reset to zero size, then a
            // fade-out over 3 while growing to the screen height.
            float duration = 3;
            float dur = 0.3f;
            float endSize = Display.getScreenDimensions().height;
            play(forever(duration + dur, sequence(
                    parallel(fadeIn(), sizeTo(0, 0, 0)),
                    parallel(fadeOut(duration), sizeTo(endSize, endSize, duration))
            )), grayPulse);
            // The green loop starts after 3 / 2 - 0.3 = 1.2, so the two rings grow out of step
            // with each other instead of together.
            play(
                    sequence(
                            Actions.delay((duration / 2f) - dur),
                            Actions.run(() ->
                                    play(forever(duration + dur, sequence(
                                            parallel(fadeIn(), sizeTo(0, 0, 0)),
                                            parallel(fadeOut(duration), sizeTo(endSize, endSize, duration))
                                    )), greenPulse)
                            )
                    ), greenPulse
            );
        }

        // In debug mode nothing is sent; a tap on the main icon shows the done state instead.
        if (!DebugMenu.isDebug(this)) {
            Wifi wifi = LocalUser.INSTANCE.getSelectedWifi();
            // Without a stored selected network no command is sent, and only dispenser updates or
            // their timeout can move the screen on.
            if (wifi != null) {
                sendCommands(wifi);
            }
        }
    }

    @OnClick({com.solnelix.homemat.R.id.main_icon})
    public void onMainIconPressed() {
        if (DebugMenu.isDebug(this)) {
            animateSetupDone();
        }
    }

    /**
     * Both pulses switch to the green image, the percentage is hidden, and Glide cross-fades the
     * main icon from the setup image to the done image over 500 ms.
     */
    private void animateSetupDone() {
        grayPulse.setImageResource(com.solnelix.homemat.R.drawable.spray_green);
        greenPulse.setImageResource(com.solnelix.homemat.R.drawable.spray_green);
        progressText.setVisibility(View.GONE);

        Glide.with(getContext())
                .load(com.solnelix.homemat.R.drawable.icon_notification_done)
                .placeholder(com.solnelix.homemat.R.drawable.icon_notification_setup)
                .crossFade(500)
                .into(mainIcon);

        description.setText(com.solnelix.homemat.R.string.screen225_body);
    }

    private void sendCommands(Wifi wifi) {
        // The password is looked up by the decoded SSID, the same value that is passed as the
        // network name; the last argument is an empty string.
        SetupCmd setupCmd = Dispenser.Companion.createSetupCommand(
                LocalUser.INSTANCE.getSelectedDispenserName(),
                LocalUser.INSTANCE.getSelectedDispenserGroupName(),
                wifi.getWcip(),
                wifi.getWsec(),
                wifi.getSSIDBase64Decoded(),
                LocalUser.INSTANCE.loadWifiPasswordBySSID(wifi.getSSIDBase64Decoded()),
                "");

        // The reply listener is registered before sending, so a reply that comes at once is still
        // caught.
        DispenserSocketClient.INSTANCE.setOnSetupResponseListener(createOnSetupResponseListener(setupCmd));
        DispenserSocketClient.INSTANCE.send(setupCmd);
    }

    @NonNull
    private Callback<SetupResponse> createOnSetupResponseListener(SetupCmd setupCmd) {
        return new Callback<SetupResponse>() {
            @Override
            public void onComplete(SetupResponse setupResponse) {
                ViewHelper.vibrateOnPressed();
                Logger.INSTANCE.v(tag(), "[onSetupResponse] " + setupResponse);

                showPercentageCompleted();

                // Because the comparison starts from the literal, a null result counts as a
                // failure rather than throwing.
                if(!"ok".equals(setupResponse.getSetup().getRes())) {
                    // Setup failed
                    Logger.INSTANCE.v(tag(), "[onSetupResponse] Setup was no 'ok'.");
                    // Submitting the popup goes through onBackPressed, which replaces this screen
                    // with GettingStartedFragment.
                    new DispenserSetupFailedPopup()
                            .setOnSubmitPressedListener(new Callback<PopupMessageDialogFragment>() {
                                @Override
                                public void onComplete(PopupMessageDialogFragment result) {
                                    onBackPressed();
                                }
                            })
                            .show();
                } else {

                    // Setup succeeded
                    Logger.INSTANCE.v(tag(), "[onSetupResponse] " + setupResponse.getSetup().getRes());

                    // Owner channel and uuid both take the ocn value sent in the setup command,
                    // which is how onDispenserUpdate later recognises this dispenser.
                    newDispenser = new Dispenser();
                    newDispenser.setOwnerChannel(setupCmd.getSetup().getOcn());
                    newDispenser.setInfo(new Info());
                    newDispenser.setUuid(setupCmd.getSetup().getOcn());

                    LocalUser.INSTANCE.hasAddedDispenser(true);
                    LocalUser.INSTANCE.storeDispenser(newDispenser);

                    // After the selected network is forgotten and Wi-Fi reconnects, the success
                    // path waits for the dispenser to appear in DispenserRx updates.
                    WifiHelper.Companion.forgetSelectedWifi();
                    WifiHelper.Companion.reconnect();
                }
            }


        };
    }


    public void showPercentageCompleted() {

        // Runs 120 ticks spaced 1 apart, each showing step / 120 as a whole percentage; step 60
        // gives 50%, and step 1 gives 0% because the cast truncates 0.83.
        repeat = Actions.repeat(120, 1f, Actions.run(() ->
                {
                    int number = (int) (step / 120f * 100f);

                    // If the view is already unbound, the tick shows nothing and step does not
                    // advance.
                    if(progressText != null) {
                        progressText.setText(number + "%");
                        step++;
                    }
                }
        ));
        play(repeat, progressText);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!DebugMenu.isDebug(this)) {
            // Working through the current list first catches a dispenser that appeared before the
            // live subscription started, for example while the fragment was paused.
            SynchronizedObservableRxList<Dispenser> channels = DispenserRx.Companion.getDispensers();

            for (Dispenser dispenser : channels.getCurrentList().toBlocking().toIterable()) {
                onDispenserUpdate(dispenser);
            }

            subscribeToDispenserUpdates();
        }
    }

    private void subscribeToDispenserUpdates() {
        // timeout fails if no item comes within 120 seconds of subscribing or of the previous
        // item; that failure shows the setup-failed popup and returns to GettingStartedFragment.
        // Items are delivered on the main thread because the handler changes views.
        updateSubscription = DispenserRx.Companion.getDispensers()
                .getObservable()
                .timeout(120, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        dispenser -> onDispenserUpdate(dispenser.item),
                        throwable -> {
                            Logger.INSTANCE.v(tag(),"[onSetupResponse] subscribe(dispenser -> onDispenserUpdate(dispenser.item), throwable");

                            new DispenserSetupFailedPopup().show();
                            FragmentExtensions.replaceByFading(new GettingStartedFragment());
                        }
                );
    }

    private void onDispenserUpdate(Dispenser dispenser) {
        // newDispenser is cleared before tracking and navigation, so a repeated emission of the
        // same dispenser does neither a second time.
        if (newDispenser != null && dispenser.getUuid().equals(newDispenser.getUuid())) {
            newDispenser = null;
            // The add is reported with the BSSID of the network stored as the selected dispenser
            // Wi-Fi.
            PubNubDispenserReporting.INSTANCE.trackAddDispenser(dispenser, LocalUser.INSTANCE.getSelectedDispenserWifi().BSSID);

            animateSetupDone();

            // The delay of 2 leaves the done state on screen before the runnable switches screens.
            play(sequence(
                    Actions.delay(2),
                    Actions.run(onExitAnimation(dispenser))
            ), mainIcon);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // With the listener cleared, a setup reply that comes after pausing no longer reaches this
        // fragment.
        DispenserSocketClient.INSTANCE.setOnSetupResponseListener(null);
        DispenserSocketClient.INSTANCE.stop();
        WifiHelper.Companion.forgetSelectedWifi();
        // In debug mode no subscription is ever made, so this field can still be null.
        if (updateSubscription != null) {
            updateSubscription.unsubscribe();
        }
        if(repeat!=null){
            repeat.cancel();
        }
    }

    @NonNull
    private Runnable onExitAnimation(Dispenser dispenser) {
        return () -> {
            // The runnable runs after a delay, so the fragment may already be removed; if so, it
            // does nothing.
            if (!isAdded()) return;

            BaseFragment fragment;
            // A saved quiz for this uuid with every question answered is turned into a schedule
            // for the dispenser's firmware version and published as a smart schedule command
            // before the tabs screen opens.
            Quiz quiz = LocalUserExtentions.Companion.loadQuiz(dispenser.getUuid(), getContext());
            if (quiz != null && quiz.allQuestionsAnswered()) {
                fragment = new TabsFragment();
                if (dispenser == null) return;
                Schedule schedule = quiz.asSchedule(dispenser.getFirmwareVersion());
                SmartScheduleCmd cmd = new SmartScheduleCmd(dispenser.getFirmwareVersion(), new Schedules().addEntry(schedule));
                dispenser.publish(cmd);
            } else {
                fragment = new SetupWizardQuizFragment();
            }

            // Both target screens get the dispenser, wrapped with Parcels under Dispenser's
            // canonical class name, along with FIRST_START set to true.
            Bundle args = new Bundler()
                    .putParcelable(Dispenser.class.getCanonicalName(), Parcels.wrap(dispenser))
                    .putBoolean(SetupWizardQuizFragment.FIRST_START, true)
                    .get();
            fragment.setArguments(args);

            if (ActivityExtensions.isInForeground()) {
            }

            FragmentExtensions.replaceByFading(fragment);
        };
    }

    @Override
    public boolean onBackPressed() {
        // Back always replaces this screen with GettingStartedFragment and returns true.
        FragmentExtensions.replaceByFading(new GettingStartedFragment());
        return true;
    }
}
