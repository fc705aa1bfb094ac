/*
 * Static UI helpers: a page-change listener that moves a list of parallax wave views as a
 * ViewPager scrolls, weekday text colours read from resources, a not-implemented notice, and
 * Markdown rendering into a TextView off the main thread. The helpers keep no state of their own.
 * The only state is the offset map inside each listener that createWavePageChangeListener returns.
 */
package me.sysanor.insecticide.ui;

import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import br.com.zbra.androidlinq.Linq;

import com.common.android.utils.exceptions.NotImplementedException;
import com.common.android.utils.extensions.ResourceExtensions;
import com.common.android.utils.extensions.SnackbarExtensions;
import com.solnelix.homemat.R;
import com.yydcdut.rxmarkdown.RxMDConfiguration;
import com.yydcdut.rxmarkdown.RxMarkdown;
import com.yydcdut.rxmarkdown.factory.TextFactory;
import com.yydcdut.rxmarkdown.loader.DefaultLoader;

import java.util.HashMap;
import java.util.List;

import me.sysanor.insecticide.customViews.ParallaxScrollingView;
import me.sysanor.insecticide.misc.Extensions;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ViewHelper {

    /**
     * Returns a new listener on each call, each with its own offset map. The waves list is read on
     * every scroll event, so views added to it later are moved from the next scroll on.
     */
    @NonNull
    public static ViewPager.SimpleOnPageChangeListener createWavePageChangeListener(final List<ParallaxScrollingView> waves) {

        return new ViewPager.SimpleOnPageChangeListener() {
            // Holds the latest pixel offset for each page position. An entry is overwritten
            // whenever its position scrolls again and is never removed, so positions scrolled
            // earlier keep adding their last value to the total.
            final HashMap<Integer, Integer> offsets = new HashMap<>();

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                offsets.put(position, positionOffsetPixels);

                final int totalOffset = getTotalOffset();
                for (int i = 0; i < waves.size(); i++) {

                    final ParallaxScrollingView wave = waves.get(i);
                    // Wave i moves by totalOffset times (1 + 1.3 i), so later waves move further.
                    // With a total of 200 px, wave 0 gets 200, wave 1 gets 460 and wave 2 gets
                    // 720.
                    wave.setOffset(totalOffset + 1.3f * i * totalOffset, 0);
                }
            }

            private int getTotalOffset() {
                // Sums every stored offset. It is called only right after a put, so the map holds
                // at least one entry; for example {0: 0, 1: 120} gives 120.
                return Linq.stream(offsets.values()).sum(o -> o);
            }

            @Override
            public void onPageSelected(int position) {

            }
        };
    }

    public static int getDisabledWeekdayTextColor() {
        return ResourceExtensions.color(android.R.color.white);
    }

    public static int getEnabledWeekdayTextColor() {
        return ResourceExtensions.color(R.color.schedule_weekday_selected_text_color);
    }

    public static void showNotImplementedInfo() {
        // Whether the snackbar appears is read from the enable_snackbar_notifications boolean
        // resource.
        showNotImplementedInfo(Extensions.INSTANCE.getBoolean(R.bool.enable_snackbar_notifications));
    }

    public static void showNotImplementedInfo(boolean showSnackbar) {
        if (showSnackbar)
            SnackbarExtensions.showInfoSnack(ResourceExtensions.getString(R.string.not_implemented));

        // The exception is only created to print a stack trace showing the caller. It is not
        // thrown, so the caller carries on in both cases.
        new NotImplementedException().printStackTrace();
    }

    public static void vibrateOnPressed() {
    }

    public static void vibrate() {
    }

    /**
     * Parsing runs on a new thread and the text is set on the main thread. Errors are printed,
     * and on failure the label keeps its previous text.
     */
    public static void setMarkdown(String markdownString, @NonNull TextView label) {

        // Header sizes step down by 0.1, from 1.6 for level 1 to 1.1 for level 6. A new
        // configuration and image loader are built on each call from the label's context.
        RxMDConfiguration rxMDConfiguration = new RxMDConfiguration.Builder(label.getContext())
                .setDefaultImageSize(100, 100)
                .setBlockQuotesColor(Color.LTGRAY)
                .setHeader1RelativeSize(1.6f)
                .setHeader2RelativeSize(1.5f)
                .setHeader3RelativeSize(1.4f)
                .setHeader4RelativeSize(1.3f)
                .setHeader5RelativeSize(1.2f)
                .setHeader6RelativeSize(1.1f)
                .setHorizontalRulesColor(Color.LTGRAY)
                .setInlineCodeBgColor(Color.LTGRAY)
                .setCodeBgColor(Color.LTGRAY)
                .setTodoColor(Color.DKGRAY)
                .setTodoDoneColor(Color.DKGRAY)
                .setUnOrderListColor(Color.WHITE)
                .setLinkColor(Color.RED)
                .setLinkUnderline(true)
                .setRxMDImageLoader(new DefaultLoader(label.getContext()))
                .setDebug(true)
                .setOnLinkClickCallback((view, link) -> {

                })
                .build();

        RxMarkdown.with(markdownString, label.getContext())
                .config(rxMDConfiguration)
                .factory(TextFactory.create())
                .intoObservable()
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<CharSequence>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(CharSequence charSequence) {
                        // BufferType.SPANNABLE makes the TextView keep the text as a Spannable, so
                        // the Markdown spans stay attached.
                        label.setText(charSequence, TextView.BufferType.SPANNABLE);
                    }
                });
    }
}
