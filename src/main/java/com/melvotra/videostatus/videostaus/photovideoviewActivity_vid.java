/*
 * Plays a saved video in a loop and shares it to other apps. onCreate binds the views and opens
 * the lastlink preferences; start then sets up the toolbar and share buttons and loads the path
 * stored under link. Each share button builds an ACTION_SEND intent carrying a FileProvider
 * content URI for that path. Three buttons target one app package and show a toast when that app
 * is missing, and the fourth opens a chooser. The player pauses in onPause, resumes in onResume
 * and is released in onDestroy.
 */
package com.melvotra.videostatus.videostaus;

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

public class photovideoviewActivity_vid extends AppCompatActivity implements View.OnClickListener {
    ImageView iv_fb, iv_insta, iv_whatsapp, iv_more,iv_play;
    String videoPath;
    Toolbar toolbar;
    VideoView ExoPlayer;
    private SharedPreferences sharedpreferences;
    private SharedPreferences.Editor editor;
    /**
     * All four share icons route to this activity's onClick, which tells them apart by view id.
     */
    private void setShareListeners() {
        iv_fb.setOnClickListener(this);
        iv_insta.setOnClickListener(this);
        iv_whatsapp.setOnClickListener(this);
        iv_more.setOnClickListener(this);
    }

    /**
     * Must run after onCreate has bound ExoPlayer and opened sharedpreferences, since it uses
     * both. The video path is read once here from the link key and kept in videoPath for sharing.
     */
    private void start() {
iv_play =findViewById(R.id.iv_play);
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(getResources().getColor(R.color.White));
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_action_back));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        setShareListeners();

        videoPath = sharedpreferences.getString("link","");

        ExoPlayer.setVideoPath(videoPath);
        // Playback starts only once the player reports it is prepared.
        ExoPlayer.setOnPreparedListener(new OnPreparedListener() {
            @Override
            public void onPrepared() {
                ExoPlayer.start();

            }
        });
        // Playback loops: the video restarts each time it finishes.
        ExoPlayer.setOnCompletionListener(() -> ExoPlayer.restart());
        // Each touch sets a click listener and returns false so the click still fires. The click
        // toggles between play and pause and shows iv_play only while paused.
        ExoPlayer.setOnTouchListener((v, event) -> {
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (ExoPlayer.isPlaying()) {

                        ExoPlayer.pause();
                        iv_play.setVisibility(View.VISIBLE);
                    }else {

                        ExoPlayer.start();
                        iv_play.setVisibility(View.GONE);

                    }
                }
            });
            return false;
        });


    }

    @Override
    public void onClick(View v) {
        // Other apps get a content URI from the app's FileProvider, with a read grant.
        Uri videoUri = FileProvider.getUriForFile(this, getPackageName() + ".provider", new File(videoPath));
        // The three app-specific cases pin the intent to one package, so a missing app raises
        // ActivityNotFoundException, which is caught and shown as a toast. Each intent carries the
        // read grant for the content URI and a text line with the store link for this package.
        switch (v.getId()) {
            case R.id.iv_fb:
                Intent fbintent = new Intent(android.content.Intent.ACTION_SEND);
                fbintent.setType("video/*");
                fbintent.setPackage("com.facebook.katana");
                fbintent.putExtra(Intent.EXTRA_STREAM, videoUri);
                fbintent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                fbintent.putExtra(Intent.EXTRA_TEXT, "Download Now MelvoTra Video Status Maker:\n" + "https://play.google.com/store/apps/details?id=" + getPackageName());
                try {
                    startActivity(fbintent);
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(getApplicationContext(), "facebook not installed", Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.iv_insta:
                Intent instaintent = new Intent(android.content.Intent.ACTION_SEND);
                instaintent.setType("video/*");
                instaintent.setPackage("com.instagram.android");
                instaintent.putExtra(Intent.EXTRA_STREAM, videoUri);
                instaintent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                instaintent.putExtra(Intent.EXTRA_TEXT, "Download Now MelvoTra Video Status Maker:\n" + "https://play.google.com/store/apps/details?id=" + getPackageName());
                try {
                    startActivity(instaintent);
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(getApplicationContext(), "instagram not installed", Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.iv_whatsapp:
                Intent whatsappIntent = new Intent(android.content.Intent.ACTION_SEND);
                whatsappIntent.setType("video/mp4");
                whatsappIntent.setPackage("com.whatsapp");
                whatsappIntent.putExtra(Intent.EXTRA_STREAM, videoUri);
                whatsappIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                whatsappIntent.putExtra(Intent.EXTRA_TEXT, "Download Now MelvoTra Video Status Maker:\n" + "https://play.google.com/store/apps/details?id=" + getPackageName());
                try {
                    startActivity(whatsappIntent);
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(getApplicationContext(), "whatsapp not installed", Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.iv_more:
                // No package is set and a chooser is used, so there is no
                // ActivityNotFoundException handling here.
                Intent moreintent = new Intent(android.content.Intent.ACTION_SEND);
                moreintent.setType("video/*");
                moreintent.putExtra(Intent.EXTRA_STREAM, videoUri);
                moreintent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                moreintent.putExtra(Intent.EXTRA_TEXT, "Download Now MelvoTra Video Status Maker:\n" + "https://play.google.com/store/apps/details?id=" + getPackageName());
                startActivity(Intent.createChooser(moreintent, "Share to"));
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_videoview);
        iv_fb = findViewById(R.id.iv_fb);
        iv_insta = findViewById(R.id.iv_insta);
        iv_whatsapp = findViewById(R.id.iv_whatsapp);
        iv_more = findViewById(R.id.iv_more);
        ExoPlayer =findViewById(R.id.exoPlayer);
        sharedpreferences = getSharedPreferences("lastlink", Context.MODE_PRIVATE);
        editor = sharedpreferences.edit();

        // Runs after the views and preferences are bound, because start reads both.
        start();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the player's resources when the activity is destroyed.
        ExoPlayer.release();
    }
    @Override
    public void onPause() {
        super.onPause();
        if (ExoPlayer.isPlaying()) {
            ExoPlayer.pause();
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Playback restarts on every resume, including the first, and the paused overlay is hidden
        // to match.
        ExoPlayer.start();
        iv_play.setVisibility(View.GONE);
    }
}
