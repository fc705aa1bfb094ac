/*
 * Lets a type supply a non-null screen name string on request.
 */
package net.vallavan.android.bloodhound;

import android.support.annotation.NonNull;

public interface ScreenNameProvider {
    @NonNull
    String getScreenName();
}
