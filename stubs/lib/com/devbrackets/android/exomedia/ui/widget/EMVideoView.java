// Stands in for ExoMedia 3.x com.devbrackets.android.exomedia.ui.widget.EMVideoView (no served
// version fits): Android's VideoView (MediaPlayer) with a preview image over it until playback
// starts, and a play/pause button as its controls.
package com.devbrackets.android.exomedia.ui.widget;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.VideoView;

import com.devbrackets.android.exomedia.listener.OnCompletionListener;
import com.devbrackets.android.exomedia.listener.OnPreparedListener;

/**
 * Plays through the platform VideoView with only one play/pause button laid over it, so the seek
 * bar, position and duration texts and previous and next buttons of ExoMedia's default controls
 * never appear in this stub.
 */
public class EMVideoView extends FrameLayout {

    private final VideoView videoView;
    private final ImageView previewImageView;
    private final ImageButton playPauseButton;

    public EMVideoView(Context context) {
        this(context, null);
    }

    public EMVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        videoView = new VideoView(context);
        addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));

        previewImageView = new ImageView(context);
        previewImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(previewImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        playPauseButton = new ImageButton(context);
        playPauseButton.setBackgroundColor(0);
        playPauseButton.setVisibility(View.GONE);
        playPauseButton.setOnClickListener(v -> {
            if (videoView.isPlaying()) {
                pause();
            } else {
                start();
            }
        });
        addView(playPauseButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        updatePlayPauseIcon(false);
    }

    /** The image shown over the video until playback starts. */
    public ImageView getPreviewImageView() {
        return previewImageView;
    }

    public void setOnPreparedListener(final OnPreparedListener listener) {
        videoView.setOnPreparedListener(listener == null ? null : mediaPlayer -> listener.onPrepared());
    }

    public void setOnCompletionListener(final OnCompletionListener listener) {
        videoView.setOnCompletionListener(mediaPlayer -> {
            updatePlayPauseIcon(false);
            if (listener != null) {
                listener.onCompletion();
            }
        });
    }

    /** Loads the media; the preview image shows again until it is started. */
    public void setVideoURI(Uri uri) {
        previewImageView.setVisibility(View.VISIBLE);
        videoView.setVideoURI(uri);
        updatePlayPauseIcon(false);
    }

    public void start() {
        previewImageView.setVisibility(View.GONE);
        videoView.start();
        updatePlayPauseIcon(true);
    }

    public void pause() {
        videoView.pause();
        updatePlayPauseIcon(false);
    }

    /** Plays the media again from its beginning. */
    public void restart() {
        videoView.seekTo(0);
        start();
    }

    /** Shows the play/pause button over the video. */
    public void showControls() {
        playPauseButton.setVisibility(View.VISIBLE);
    }

    private void updatePlayPauseIcon(boolean playing) {
        playPauseButton.setImageResource(playing ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
        playPauseButton.setContentDescription(playing ? "Pause" : "Play");
    }
}
