// Stands in for ExoMedia 3.x com.devbrackets.android.exomedia.listener.OnPreparedListener (no served
// version fits).
package com.devbrackets.android.exomedia.listener;

/** Told when the media set on the view is ready to play. */
public interface OnPreparedListener {
    void onPrepared();
}
