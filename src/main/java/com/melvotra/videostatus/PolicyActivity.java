/*
 * Inflates the policy layout and turns its toolbar into the action bar with a white title and a
 * back arrow. Up and Back both close the screen.
 */
package com.melvotra.videostatus;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

/**
 * Shows the privacy policy, kept in the privacy_policy string.
 */
public class PolicyActivity extends AppCompatActivity {

    Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_policy);
        // The toolbar lives in the layout set just above, so this lookup must come after
        // setContentView.
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(getResources().getColor(R.color.White));
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_action_back));
        setSupportActionBar(toolbar);
        // getSupportActionBar returns the toolbar only once setSupportActionBar has run, so these
        // three calls must stay below it.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up is handled as Back, and returning true marks the event as consumed.
        onBackPressed();
        return true;
    }
}
