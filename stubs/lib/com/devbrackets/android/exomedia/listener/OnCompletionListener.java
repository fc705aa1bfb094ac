// Stands in for ExoMedia 3.x com.devbrackets.android.exomedia.listener.OnCompletionListener (no
// served version fits).
package com.devbrackets.android.exomedia.listener;

/** Told when playback reaches the end of the media. */
public interface OnCompletionListener {
    void onCompletion();
}
