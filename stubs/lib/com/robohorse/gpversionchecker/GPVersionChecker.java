// Stands in for GPVersionChecker's com.robohorse.gpversionchecker.GPVersionChecker (library not
// served): reads the app's store page, compares the version there with the installed versionName,
// tells the listener and, when asked to, offers the update in a dialog. The page address is the
// string resource gpversionchecker_store_url (looked up by name); without it nothing is checked.
package com.robohorse.gpversionchecker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.robohorse.gpversionchecker.base.CheckingStrategy;
import com.robohorse.gpversionchecker.base.VersionInfoListener;
import com.robohorse.gpversionchecker.domain.Version;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public class GPVersionChecker {

    private static final String TAG = "GPVersionChecker";
    private static final String STORE_URL_NAME = "gpversionchecker_store_url";

    private GPVersionChecker() {
    }

    /** Version names compared number by number: 2.10 is newer than 2.9; missing parts count as 0. */
    static boolean isNewer(String store, String installed) {
        String[] a = store.trim().split("[^0-9]+");
        String[] b = installed == null ? new String[0] : installed.trim().split("[^0-9]+");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            long x = i < a.length && !a[i].isEmpty() ? Long.parseLong(a[i]) : 0;
            long y = i < b.length && !b[i].isEmpty() ? Long.parseLong(b[i]) : 0;
            if (x != y) {
                return x > y;
            }
        }
        return false;
    }

    public static class Builder {

        private final Activity activity;
        private CheckingStrategy strategy = CheckingStrategy.ALWAYS;
        private boolean showDialog;
        private boolean forceUpdate;
        private VersionInfoListener listener;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setCheckingStrategy(CheckingStrategy strategy) {
            this.strategy = strategy;
            return this;
        }

        /** Offer a newer version in a dialog. */
        public Builder showDialog(boolean showDialog) {
            this.showDialog = showDialog;
            return this;
        }

        /** The dialog can't be dismissed: its one button opens the store page and closes the activity. */
        public Builder forceUpdate(boolean forceUpdate) {
            this.forceUpdate = forceUpdate;
            return this;
        }

        public Builder setVersionInfoListener(VersionInfoListener listener) {
            this.listener = listener;
            return this;
        }

        /** Starts the check on a background thread; the results come on the main thread. */
        public GPVersionChecker create() {
            // Unlike the library's GPVersionChecker, which finds the app's Google Play page from
            // its package name, this stub checks only when the gpversionchecker_store_url string
            // resource is set, and otherwise reports nothing to the listener and shows no dialog.
            final String url = storeUrl();
            if (url == null) {
                Log.i(TAG, "no " + STORE_URL_NAME + " string resource: version not checked");
                return new GPVersionChecker();
            }
            final Handler main = new Handler(Looper.getMainLooper());
            new Thread(() -> {
                try {
                    final Version version = fetch(url);
                    main.post(() -> deliver(version));
                } catch (Exception e) {
                    Log.w(TAG, "store page " + url + ": " + e);
                }
            }, TAG).start();
            return new GPVersionChecker();
        }

        private String storeUrl() {
            int id = activity.getResources().getIdentifier(STORE_URL_NAME, "string", activity.getPackageName());
            if (id == 0) {
                return null;
            }
            String url = activity.getString(id);
            return TextUtils.isEmpty(url) ? null : url;
        }

        private String installedVersionName() {
            try {
                return activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                return null;
            }
        }

        /** The page gives the version as the text of div[itemprop=softwareVersion], the changes in .recent-change. */
        private Version fetch(String url) throws Exception {
            Document page = Jsoup.connect(url).timeout(30000).get();
            Element versionElement = page.select("div[itemprop=softwareVersion]").first();
            if (versionElement == null) {
                throw new IllegalStateException("no softwareVersion on the page");
            }
            String storeVersion = versionElement.ownText().trim();
            StringBuilder changes = new StringBuilder();
            for (Element change : page.select(".recent-change")) {
                if (changes.length() > 0) {
                    changes.append('\n');
                }
                changes.append(change.text());
            }
            return new Version(storeVersion, changes.toString(), isNewer(storeVersion, installedVersionName()), url);
        }

        private void deliver(final Version version) {
            if (listener != null) {
                listener.onResulted(version);
            }
            if (showDialog && version.isNeedToUpdate() && !activity.isFinishing()) {
                showUpdateDialog(version);
            }
        }

        private void showUpdateDialog(final Version version) {
            String message = "Version " + version.getNewVersionCode() + " is available.";
            if (!version.getChanges().isEmpty()) {
                message += "\n\n" + version.getChanges();
            }
            AlertDialog.Builder dialog = new AlertDialog.Builder(activity)
                    .setTitle("New version")
                    .setMessage(message)
                    .setCancelable(!forceUpdate)
                    .setPositiveButton("Update", (d, which) -> {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(version.getUrl())));
                        if (forceUpdate) {
                            activity.finish();
                        }
                    });
            if (!forceUpdate) {
                dialog.setNegativeButton("Later", null);
            }
            dialog.show();
        }
    }
}
