/*
 * Application subclass that sets up multidex, push notifications and ad test mode at startup, and
 * holds app-wide state reachable through the static instance. attachBaseContext installs MultiDex
 * before onCreate runs. onCreate then publishes the instance, starts OneSignal and, for debuggable
 * builds only, registers an ad test device.
 */
package com.melvotra.videostatus.utility;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import androidx.multidex.MultiDex;

import com.facebook.ads.AdSettings;
import com.onesignal.OneSignal;

import java.util.ArrayList;

public class MyApplication extends Application {


    public int adTime;
    private ArrayList<String> selectedImages = new ArrayList<String>();
    public int TotalImage;
    public String videoName;
    public boolean isEditModeEnable = false;
    public static boolean isBreak = false;
    public int min_pos = Integer.MAX_VALUE;
    private boolean DEBUGGABLE = false;

    /**
     * Null until onCreate runs; getInstance returns whatever is stored here.
     */
    public static MyApplication instance;

    public static MyApplication getInstance() {
        return instance;
    }

    /**
     * Keeps the caller's list itself, not a copy, so later changes the caller makes to it show
     * here.
     */
    public void addSelectedImage(ArrayList<String> selectedImages) {
        this.selectedImages = selectedImages;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        try {
            // Installs the secondary dex files before other app code loads classes from them; any
            // failure is ignored.
            MultiDex.install(this);
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this; // required initialization

        // Notifications that arrive while the app is in front are shown as system notifications,
        // and the device unsubscribes when the user turns notifications off.
        OneSignal.Builder builder = OneSignal.startInit(this).inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification);

        builder.unsubscribeWhenNotificationsAreDisabled(true).init();


        // If the package lookup throws, DEBUGGABLE stays false and no test device is registered.
        try {
            // The test ad device is registered only for debuggable builds.
            DEBUGGABLE = 0 != (getPackageManager().getPackageInfo(getPackageName(), 0).applicationInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE);
            if (DEBUGGABLE) AdSettings.addTestDevice("7bb82a08-a597-42a7-893e-6c433fbb67f6");
        } catch (PackageManager.NameNotFoundException e1) {
        }
    }
}
