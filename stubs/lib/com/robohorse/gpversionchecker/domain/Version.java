// Stands in for GPVersionChecker's com.robohorse.gpversionchecker.domain.Version (library not
// served): what the store page says about the app.
package com.robohorse.gpversionchecker.domain;

public class Version {

    private final String newVersionCode;
    private final String changes;
    private final boolean needToUpdate;
    private final String url;

    public Version(String newVersionCode, String changes, boolean needToUpdate, String url) {
        this.newVersionCode = newVersionCode;
        this.changes = changes;
        this.needToUpdate = needToUpdate;
        this.url = url;
    }

    /** The version name on the store page. */
    public String getNewVersionCode() {
        return newVersionCode;
    }

    /** The page's "what's new" text, or "" when it has none. */
    public String getChanges() {
        return changes;
    }

    /** True when the store's version is newer than the installed versionName. */
    public boolean isNeedToUpdate() {
        return needToUpdate;
    }

    /** The store page address. */
    public String getUrl() {
        return url;
    }

    @Override
    public String toString() {
        return "Version{newVersionCode=" + newVersionCode + ", changes=" + changes
                + ", needToUpdate=" + needToUpdate + ", url=" + url + "}";
    }
}
