/*
 * Plays a finished video whose path is read from the "lastlink" preferences under the key "link",
 * loops it, and lets the user share it. onCreate binds the views and preferences, then calls
 * start, which sets up the toolbar, share listeners and player. onClick wraps the same file in a
 * FileProvider content URI and sends it either to a fixed app package or through a chooser.
 * Lifecycle callbacks start, pause and release the player.
 */
package com.melvotra.videostatus.photospect;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import com.devbrackets.android.exomedia.listener.OnPreparedListener;
import com.devbrackets.android.exomedia.ui.widget.VideoView;
import com.melvotra.videostatus.R;

import java.io.File;

public class photoVideoviewActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * The play icon is shown while playback is paused; the other four views are the share buttons.
     */
    ImageView iv_play,iv_fb,iv_insta,iv_whatsapp,iv_more;
    Toolbar toolbar;

    /**
     * Preferences named "lastlink"; start reads the video path from them.
     */
    private SharedPreferences sharedpreferences;
    private SharedPreferences.Editor editor;
    /**
     * All four share buttons route to this activity's onClick, which tells them apart by view id,
     * so onCreate must bind them before start calls this.
     */
    private void setShareListeners() {
        iv_fb.setOnClickListener(this);
        iv_insta.setOnClickListener(this);
        iv_whatsapp.setOnClickListener(this);
        iv_more.setOnClickListener(this);
    }
    /**
     * Must run after onCreate has bound ExoPlayer and sharedpreferences. A missing "link" gives an
     * empty path, which is passed to the player unchanged.
     */
    private void start() {
        iv_play = findViewById(R.id.iv_play);
        toolbar=findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(getResources().getColor(R.color.White));
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_action_back));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        setShareListeners();
        videoPath=sharedpreferences.getString("link","");

        ExoPlayer.setVideoPath(videoPath);
        // Playback starts automatically once the source is prepared.
        ExoPlayer.setOnPreparedListener(new OnPreparedListener() {
            public void onPrepared() {
                ExoPlayer.start();
            }
        });

        // When playback completes, the completion listener restarts the player.
        ExoPlayer.setOnCompletionListener(() -> ExoPlayer.restart());

        // Each touch sets a click listener that toggles between play and pause and shows the play
        // icon while paused; returning false lets the touch go on to that click.
        ExoPlayer.setOnTouchListener((view, motionEvent) -> {
            view.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    if(ExoPlayer.isPlaying() ) {
                        ExoPlayer.pause();
                        iv_play.setVisibility(View.VISIBLE);
                    }else {
                        ExoPlayer.start();
                        iv_play.setVisibility(View.GONE);
                    } }
            });

            return false;
        });

    }

    /**
     * The URI is built before the switch, so every button shares the same file, and the read-grant
     * flag lets the receiving app open it. The three direct buttons target a fixed package and
     * show a toast when that app is missing; the fourth goes through a chooser.
     */
    public void onClick(View view) {
        // Other apps get a content URI from the app's FileProvider, with a read grant.
        Uri videoUri = FileProvider.getUriForFile(this, getPackageName() + ".provider", new File(videoPath));
        switch (view.getId()) {
            case R.id.iv_fb:
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("video/*");
                intent.setPackage("com.facebook.katana");
                intent.putExtra(Intent.EXTRA_STREAM, videoUri);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.putExtra(Intent.EXTRA_TEXT, "Download Now Clip Story Studio:\n" + "https://play.google.com/store/apps/details?id=" + getPackageName());
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException unused) {
                    Toast.makeText(getApplicationContext(), "facebook not installed", Toast.LENGTH_LONG).show();
                }
                break;

            case R.id.iv_insta:
                Intent insta = new Intent(Intent.ACTION_SEND);
                insta.setType("video/*");
                insta.setPackage("com.instagram.android");
                insta.putExtra(Intent.EXTRA_STREAM, videoUri);
                insta.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                insta.putExtra(Intent.EXTRA_TEXT, "Download Now Clip Story Studio:\n" + "https://play.google.com/store/apps/details?id=" + getPackageName());
                try {
                    startActivity(insta);
                } catch (ActivityNotFoundException unused) {
                    Toast.makeText(getApplicationContext(), "instagram not installed", Toast.LENGTH_LONG).show();
                }
                break;

            case R.id.iv_whatsapp:
                Intent whatsappIntent = new Intent(Intent.ACTION_SEND);
                whatsappIntent.setType("video/mp4");
                whatsappIntent.setPackage("com.whatsapp");
                whatsappIntent.putExtra(Intent.EXTRA_STREAM, videoUri);
                whatsappIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                whatsappIntent.putExtra(Intent.EXTRA_TEXT, "Download Now Clip Story Studio:\n" + "https://play.google.com/store/apps/details?id=" + getPackageName());
                try {
                    startActivity(whatsappIntent);
                } catch (ActivityNotFoundException unused) {
                    Toast.makeText(getApplicationContext(), "whatsapp not installed", Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.iv_more:
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("video/*");
                shareIntent.putExtra(Intent.EXTRA_STREAM, videoUri);
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                shareIntent.putExtra(Intent.EXTRA_TEXT, "Download Now Clip Story Studio:\n" + "https://play.google.com/store/apps/details?id=" + getPackageName());
                // The chooser lets the user pick any app that accepts the stream, so no
                // missing-app case arises here.
                startActivity(Intent.createChooser(shareIntent,"Share to"));
                break;
        }
    }

    /**
     * Player and shared file path; onCreate and start set both before any click can arrive.
     */
    VideoView ExoPlayer;
    String videoPath;

    /**
     * The preferences must be opened before start, because start reads the path from them.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_videoview);
        iv_fb=findViewById(R.id.iv_fb);
        iv_insta=findViewById(R.id.iv_insta);
        iv_whatsapp=findViewById(R.id.iv_whatsapp);
        iv_more=findViewById(R.id.iv_more);
        ExoPlayer=findViewById(R.id.exoPlayer);
        sharedpreferences = getSharedPreferences("lastlink", Context.MODE_PRIVATE);
        editor = sharedpreferences.edit();
        start();
    }

    /**
     * Starts playback on every resume, including the first one after onCreate.
     */
    @Override
    protected void onResume() {
        super.onResume();
        ExoPlayer.start();
        iv_play.setVisibility(View.GONE);
    }

    /**
     * Releases the player's resources when the activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        ExoPlayer.release();
    }

    /**
     * Pauses playback while the screen is not in the foreground; onResume starts it again.
     */
    @Override
    public void onPause() {
        super.onPause();
        if(ExoPlayer.isPlaying() ) {
            ExoPlayer.pause();
             }
    }

}
