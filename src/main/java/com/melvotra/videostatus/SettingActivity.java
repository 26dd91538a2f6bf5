package com.melvotra.videostatus;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.melvotra.videostatus.utility.PermissionUtils;

/**
 * Opens this app's system settings page, where storage permission and notifications are set, then
 * closes.
 */
public class SettingActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PermissionUtils.goToAppSettings(this);
        // Closes at once, so coming back from system settings skips this empty screen.
        finish();
    }
}
