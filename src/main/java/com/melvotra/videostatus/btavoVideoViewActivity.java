/*
 * Plays one video in an ExoMedia VideoView, taking its location from the "VideoPath" intent extra.
 * onCreate reads that extra and binds the views before calling PrepairPlayer, so url and ExoPlayer
 * must be set before the source is loaded. Playback starts once the player is prepared and
 * restarts when it completes. A tap toggles pause, and the play icon shows while paused. onPause
 * pauses the player, onResume starts it again, and onDestroy releases it.
 */
package com.melvotra.videostatus;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.devbrackets.android.exomedia.listener.OnErrorListener;
import com.devbrackets.android.exomedia.ui.widget.VideoView;

public class btavoVideoViewActivity extends AppCompatActivity {

    VideoView ExoPlayer;
    String url;
    ImageView iv_play;

    public void PrepairPlayer() {
        // Strings ending in ".mp4" go to setVideoPath unchanged; any other value is parsed into a
        // Uri first.
        if (url.endsWith(".mp4")) {
            ExoPlayer.setVideoPath(url);
        } else {
            ExoPlayer.setVideoURI(Uri.parse(url));
        }

        // Starting waits for preparation, and the error listener is attached only inside this
        // prepared callback.
        this.ExoPlayer.setOnPreparedListener(() -> {
            ExoPlayer.start();
            ExoPlayer.setOnErrorListener(new OnErrorListener() {
                @Override
                public boolean onError(Exception e) {
                    e.getCause();
                    e.getMessage();
                    return false;
                }
            });
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_view);
        Bundle extras = getIntent().getExtras();
        this.url = extras.getString("VideoPath");

        this.ExoPlayer = findViewById(R.id.exoPlayer);
        this.iv_play = findViewById(R.id.iv_play);

        PrepairPlayer();

        // Restarts the player when playback completes.
        this.ExoPlayer.setOnCompletionListener(() -> {
            ExoPlayer.restart();
        });

        // Tapping the player toggles playback; the play icon is shown while paused.
        this.ExoPlayer.setOnTouchListener((view, motionEvent) -> {
            // Each touch sets the click listener again; returning false leaves the touch
            // unconsumed, so the view's own click handling still runs.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (ExoPlayer.isPlaying()) {
                        ExoPlayer.pause();
                        iv_play.setVisibility(View.VISIBLE);
                    } else {
                        ExoPlayer.start();
                        iv_play.setVisibility(View.GONE);
                    }
                }
            });
            return false;
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.ExoPlayer.release();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (this.ExoPlayer.isPlaying()) {
            this.ExoPlayer.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.ExoPlayer.start();
        this.iv_play.setVisibility(View.GONE);
    }
}
