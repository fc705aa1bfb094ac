// Stands in for RxMarkdown's com.yydcdut.rxmarkdown.callback.OnLinkClickCallback (library not
// served).
package com.yydcdut.rxmarkdown.callback;

import android.view.View;

/** Told when a link in the rendered text is clicked, instead of opening it. */
public interface OnLinkClickCallback {
    void onLinkClicked(View view, String link);
}
