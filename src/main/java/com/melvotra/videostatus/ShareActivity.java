/*
 * Builds an ACTION_SEND text intent whose message ends with a store link made from this package
 * name, offers it through a chooser titled "Share to", and finishes at once.
 */
package com.melvotra.videostatus;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shares the app's store link as plain text through the system chooser, then closes.
 */
public class ShareActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT,
                "Download Now MelvoTra Video Status Maker:\nhttps://play.google.com/store/apps/details?id=" + getPackageName());
        startActivity(Intent.createChooser(shareIntent, "Share to"));
        // The screen never sets a layout, so finishing right after the chooser starts means
        // returning from it lands on the previous screen.
        finish();
    }
}
