package net.vallavan.android.deviceinfo.library;

import java.util.Locale;

public final class ViewHelper {

    private ViewHelper() {
    }

    /**
     * Turns a constant-style name into words: "LOLLIPOP_MR1" becomes "Lollipop Mr1" and
     * "VANILLA_ICE_CREAM" becomes "Vanilla Ice Cream".
     */
    public static String formatSdkString(String sdk) {
        StringBuilder result = new StringBuilder();
        for (String word : sdk.split("_")) {
            if (word.isEmpty())
                continue;
            if (result.length() > 0)
                result.append(' ');
            result.append(word.substring(0, 1).toUpperCase(Locale.US))
                    .append(word.substring(1).toLowerCase(Locale.US));
        }
        return result.toString();
    }
}
