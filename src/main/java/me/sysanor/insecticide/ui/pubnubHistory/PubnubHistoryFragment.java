/*
 * Fragment built around a PubNub sync channel. It creates its own PubNub client when the view is
 * created and takes the channel from LocalUser, or from a URL passed in the arguments. On each
 * resume it shows the channel, token and PAM values in the title and requests a PAM token. The
 * post button publishes a share message and reloads one second later. The list adapter exists only
 * when there are arguments and debug mode is on. The client is destroyed in onDestroyView and
 * rebuilt in the next onViewCreated.
 */
package me.sysanor.insecticide.ui.pubnubHistory;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.TextView;

import br.com.zbra.androidlinq.Linq;

import butterknife.BindView;
import butterknife.OnClick;

import com.common.android.utils.extensions.ViewExtensions;
import com.solnelix.homemat.R;
import com.pubnub.api.PubNub;
import com.pubnub.api.callbacks.PNCallback;
import com.pubnub.api.models.consumer.PNPublishResult;
import com.pubnub.api.models.consumer.PNStatus;
import com.pubnub.api.models.consumer.history.PNHistoryItemResult;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import me.sysanor.insecticide.dispenser.commands.ShareCmd;
import me.sysanor.insecticide.dispenser.commands.TokenCmd;
import me.sysanor.insecticide.misc.PubNubExtensions;
import me.sysanor.insecticide.services.PubNubBackgroundService;
import me.sysanor.insecticide.services.pubnub.PubNubPam;
import me.sysanor.insecticide.storage.LocalUser;
import me.sysanor.insecticide.ui.BaseFragment;
import me.sysanor.insecticide.ui.LabelPresenter;
import me.sysanor.insecticide.ui.debugMenu.DebugMenu;
import me.sysanor.insecticide.utils.Logger;

import net.vallavan.android.recyclerviewpresenter.PresenterAdapter;

import org.joda.time.DateTime;
import org.joda.time.Duration;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

@Deprecated
public class PubnubHistoryFragment extends BaseFragment {

    @Override
    protected int getLayout() {
        return R.layout.fragment_pubnub_history;
    }

    @BindView(R.id.layout) View layout;

    @Override
    public int onEnterStatusBarColor() {
        return R.color.bg_smart_top_gradient;
    }

    @BindView(com.airbnb.lottie.R.id.title) TextView title;
    @BindView(com.solnelix.homemat.spain.R.id.list) RecyclerView list;
    /**
     * Stays null unless initList ran, which needs both arguments and debug mode. The click
     * handlers check for null; addHistoryToList does not, so it may only run after initList.
     */
    PresenterAdapter<String> adapter;

    private PubNub pubNub;
    private String syncChannel;
    private String syncChannelPamToken;
    private boolean isDebug;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A new client is made for each view. onDestroyView destroys it and clears the field.
        pubNub = new PubNub(PubNubBackgroundService.createPubNubConfiguration(getContext()));

        syncChannel = LocalUser.INSTANCE.syncChannelId();

        isDebug = DebugMenu.isDebug(this);
        ViewExtensions.hideViewsCompletely(!isDebug, new View[]{layout});

        Bundle arg = getArguments();
        if (arg != null) {

            if (isDebug) {
                initList();
            }

            // The argument key is this class's canonical name. A non-empty URL replaces both the
            // LocalUser channel and the PAM token, and without one the token stays null.
            String url = arg.getString(PubnubHistoryFragment.class.getCanonicalName());
            if (!TextUtils.isEmpty(url)) {
                syncChannelPamToken = LocalUser.INSTANCE.syncChannelPamTokenFromUrl(url);
                syncChannel = LocalUser.INSTANCE.syncChannelFromUrl(url);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // This runs on every resume, so a channel changed by the newChannel button shows up here
        // only after the next resume. A null token prints as "null".
        title.setText("\nSync: " + syncChannel + "\nsyncChannelPamToken" + syncChannelPamToken + "\nPam" + LocalUser.INSTANCE.pam());

        PubNubPam.Companion.with(this.getContext())
                .withPamToken()
                .setOnAuthTokenSuccessListener(o -> {
                    // A successful token request runs onLoadHistoryPressed, which clears the list
                    // in debug mode.
                    onLoadHistoryPressed();
                    Logger.INSTANCE.v(tag(), "[onNewChannelPressed]" + (TokenCmd) o);
                })
                .setOnAuthTokenErrorListener(o -> Logger.INSTANCE.e(tag(), "[onNewChannelPressed]", (Exception) o))
                .request();
    }

    private void initList() {

        adapter = new PresenterAdapter<>();
        list.setAdapter(adapter);
        list.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
    }

    @OnClick(R.id.newChannel)
    public void onNewChannelPressed() {

        syncChannel = UUID.randomUUID().toString();
        PubNubPam.Companion.with(this.getContext())
                .withPamToken()
                .setOnAuthTokenSuccessListener(o -> Logger.INSTANCE.v(tag(),
                        "[onNewChannelPressed]" + (TokenCmd) o))
                .setOnAuthTokenErrorListener(o -> Logger.INSTANCE.e(tag(), "[onNewChannelPressed]", (Exception) o))
                .request();
        if (adapter != null)
            adapter.clear();
    }

    @OnClick(R.id.loadHistory)
    public void onLoadHistoryPressed() {

        Logger.INSTANCE.v(tag(), "[onLoadHistoryPressed]");

        // Both checks are needed: debug mode without arguments leaves adapter null.
        if (isDebug && adapter != null)
            adapter.clear();
    }

    public static final int SECONDS_PER_HOUR = 3600;

    private void addHistoryToList(List<PNHistoryItemResult> history) {
        for (PNHistoryItemResult item : Linq.stream(history)) {

            // The PubNub timetoken is converted to a Unix timestamp by the service helper, then
            // wrapped in a Joda DateTime.
            DateTime dateTime = new DateTime(PubNubBackgroundService.pubNubTimeTokenToUnixTimeStamp(item.getTimetoken().longValue()));

            DateUtils.getRelativeTimeSpanString(
                    dateTime.getMillis(),
                    new DateTime().getMillis(),
                    DateUtils.DAY_IN_MILLIS);

            // The label is the age in whole minutes followed by the entry. An item 150 seconds old
            // gives "2min :" and then the entry.
            String message = new Duration(dateTime, new DateTime()).getStandardMinutes() + "min" + " :" + item.getEntry();
            Logger.INSTANCE.v(tag(), "[onResponse] message=" + message);

            adapter.add(message, LabelPresenter.class);
        }

        // The adapter is notified once, after all items have been added.
        adapter.notifyDataSetChanged();
    }

    @OnClick(R.id.post)
    public void onPostPressed() {

        ShareCmd token = LocalUser.INSTANCE.shareMessage("syncPamToken");

        Logger.INSTANCE.v(tag(), "[onPostPressed] " + token.toJson());

        // The message is stored on the channel and sent as a POST. The callback logs the error
        // information first when the status is an error, and then always logs the readable status.
        pubNub.publish()
                .message(token)
                .channel(syncChannel)
                .shouldStore(true)
                .usePOST(true)
                .async(new PNCallback<PNPublishResult>() {
                    @Override
                    public void onResponse(PNPublishResult result, PNStatus status) {

                        if (status.isError())
                            Logger.INSTANCE.e(tag(), "[publish] onResponse " + status.getErrorData().getInformation());

                        Logger.INSTANCE.v(tag(), "[publish] " + PubNubExtensions.toReadableString(status));
                    }
                });

        // The reload is scheduled apart from the publish callback, so it runs on the main thread
        // after one second whether or not the publish has answered.
        Observable.timer(1000, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(v -> onLoadHistoryPressed(), Throwable::printStackTrace);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // The field is cleared after destroy, so a repeated call does nothing. The client is
        // released before the superclass tears the view down.
        if (pubNub != null) {
            pubNub.destroy();
            pubNub = null;
        }
        super.onDestroyView();
    }
}
