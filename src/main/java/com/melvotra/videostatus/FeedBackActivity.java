package com.melvotra.videostatus;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Opens the app's store page so the user can rate and review it, then closes. Without a store app
 * the web page of the store opens instead.
 */
public class FeedBackActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // The market: scheme opens only in a store app; without one startActivity throws
            // ActivityNotFoundException and the web address is used.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
        }
        // The screen shows nothing of its own, so it closes at once.
        finish();
    }
}
