// Stand-in for ExoMedia's VideoView, for this app's build.
// Decoding video needs a device, so this is a plain view that keeps the source and the playing
// state: it reports "prepared" (posted to the main looper) once a source and a prepared listener
// are both set, and start/pause/restart/release only change the state.
package com.devbrackets.android.exomedia.ui.widget;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.devbrackets.android.exomedia.listener.OnCompletionListener;
import com.devbrackets.android.exomedia.listener.OnErrorListener;
import com.devbrackets.android.exomedia.listener.OnPreparedListener;

public class VideoView extends RelativeLayout {

    private Uri videoUri;
    private boolean playing;
    private boolean prepareScheduled;
    // Bumped on every new source and on release, so a pending prepare for an old source is dropped.
    private int sourceVersion;

    private OnPreparedListener onPreparedListener;
    private OnCompletionListener onCompletionListener;
    private OnErrorListener onErrorListener;

    public VideoView(Context context) {
        super(context);
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setVideoPath(String path) {
        setVideoURI(Uri.parse(path));
    }

    public void setVideoURI(Uri uri) {
        videoUri = uri;
        playing = false;
        prepareScheduled = false;
        sourceVersion++;
        schedulePrepared();
    }

    public Uri getVideoUri() {
        return videoUri;
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        onPreparedListener = listener;
        schedulePrepared();
    }

    /**
     * Never called in this stub, since nothing plays; ExoMedia calls the completion listener when
     * playback reaches the end.
     */
    public void setOnCompletionListener(OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        onErrorListener = listener;
    }

    public void start() {
        if (videoUri != null) {
            playing = true;
        }
    }

    public void pause() {
        playing = false;
    }

    public boolean isPlaying() {
        return playing;
    }

    // Back to the beginning and playing.
    public void restart() {
        start();
    }

    // Stops playback and forgets the source.
    public void release() {
        playing = false;
        videoUri = null;
        prepareScheduled = false;
        sourceVersion++;
    }

    // Posts onPrepared once per source, when both a source and a prepared listener are set.
    private void schedulePrepared() {
        if (videoUri == null || onPreparedListener == null || prepareScheduled) {
            return;
        }
        prepareScheduled = true;
        final int version = sourceVersion;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (version == sourceVersion && onPreparedListener != null) {
                    onPreparedListener.onPrepared();
                }
            }
        });
    }
}
