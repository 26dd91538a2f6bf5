/*
 * Hosts the app's home dashboard: it sets up the navigation drawer, asks for storage access,
 * copies the bundled watermark image into private storage, and loads one native ad and one
 * interstitial ad. Most dashboard and drawer taps go through facebookInterstitialAd_Intent, which
 * stores an AdDismissListener and either shows the loaded interstitial or runs the listener
 * straight away. When the ad is closed, the interstitial callback runs the stored listener, which
 * starts the target screen, and then preloads the next ad. The watermark copy can be started from
 * onCreate and again from the permission result, and the existence check in writeFileToStorage
 * turns repeat calls into no-ops.
 */
package com.melvotra.videostatus;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import nl.bravobit.ffmpeg.FFcommandExecuteResponseHandler;
import nl.bravobit.ffmpeg.FFmpeg;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.google.android.material.navigation.NavigationView;
import com.melvotra.videostatus.lyricaly.photonewListActivity_ly;
import com.melvotra.videostatus.photospect.photoListActivity_Spec;
import com.melvotra.videostatus.utility.MediaUtils;
import com.melvotra.videostatus.utility.PermissionUtils;
import com.melvotra.videostatus.videostaus.photonewListAvtivity_vid;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the single click listener for every dashboard and drawer item and tells them apart by
 * view id in onClick.
 */
public class photoDashBoardActivity extends AppCompatActivity implements  View.OnClickListener  {

    // Video Creation
    private LinearLayout ic_video_status,ic_spectrum,ic_mycreation,ic_setting, ic_lyrical;

    // Left side menu
    private LinearLayout ic_mhome,ic_msuggest, ic_mshare,ic_mpolicy,ic_mfeedback,ic_suggest,ic_share,ic_policy,ic_feedback;

    // Version Information
    TextView tv_version;

    /**
     * The toggle ties the toolbar's hamburger icon to the drawer, and syncState in onCreate makes
     * the icon match the drawer's current open or closed state.
     */
    private ActionBarDrawerToggle toggle;
    private DrawerLayout drawer;
    private NavigationView navigationView;

    // Native Ad
    private NativeAd nativeAd;
    private NativeAdLayout nativeAdLayout;
    private LinearLayout adView;

    // Interstitial Ad
    private com.facebook.ads.InterstitialAd FB_InterstitialAd;

    /**
     * Reused by every navigation callback, so it only ever holds the most recently built launch
     * intent.
     */
    private Intent intent;

    /**
     * Index 0 is the write permission and index 1 the read permission; checkPermisson tests the
     * two entries by those positions.
     */
    String[] permmisson = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

    /**
     * Setup order matters: the drawer is built first, then storage access and the watermark copy,
     * then the ads, and finally the click wiring once all views have been looked up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dash_board);

        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        drawer = findViewById(R.id.drawer_layout);
        navigationView = findViewById(R.id.nav_view);
        toggle = new ActionBarDrawerToggle(this, drawer,toolbar,R.string.navigation_drawer_open,
                R.string.navigation_drawer_close);

        drawer.addDrawerListener(toggle);
        toggle.syncState();

        // The permission request is asynchronous, so this returns before the user answers and
        // onRequestPermissionsResult handles the reply later.
        checkPermisson();

        // FFMPEG
        FFmpeg ffmpeg = FFmpeg.getInstance(this);
        // The FFmpeg run is skipped on devices the library reports as unsupported.
        if (ffmpeg.isSupported()){
            // Runs only the version query as a probe; the callbacks just log progress, success or
            // failure, and no other code here waits on the result.
            ffmpeg.execute(new String[]{"-version"}, new FFcommandExecuteResponseHandler() {
                @Override
                public void onStart() {

                }

                @Override
                public void onProgress(String message) {
                    Log.d("PROCESS", "....."+message);
                }

                @Override
                public void onFailure(String message) {
                    Log.d("PROCESS", ".....Failure");
                }

                @Override
                public void onSuccess(String message) {
                    Log.d("PROCESS", ".....Success");
                }

                @Override
                public void onFinish() {

                }
            });
        }

        // Create app folder
        File folder = new File(Environment.getExternalStorageDirectory() + "/Me Like");

        // mkdir makes only the last folder level and its result is not checked, so a failure here
        // does not stop the dashboard from loading.
        if (!folder.exists()) {
            folder.mkdir();
        }

        // Starts loading the interstitial early so it may already be ready by the first tap that
        // goes through facebookInterstitialAd_Intent.
        facebookInterstitialAd();

        //Native Ad
        try {
            // Any exception while building or loading the native ad is swallowed, and the
            // dashboard simply shows no ad.
            nativeAd = new NativeAd(this,getResources().getString(R.string.FBNatived));
            com.facebook.ads.AdSettings.addTestDevice("YOUR_TEST_DEVICE_HASH");
            nativeAd.setAdListener(new NativeAdListener() {
                @Override
                public void onMediaDownloaded(Ad ad) {

                }

                @Override
                public void onError(Ad ad, AdError adError) {

                }

                // The ad is drawn only when the loaded ad is the object still held in the nativeAd
                // field.
                @Override
                public void onAdLoaded(Ad ad) {

                    // Ignore callbacks for any ad other than the current one
                    if (nativeAd == null || nativeAd != ad) {
                        return;
                    }
                    // Inflate Native Ad into Container
                    inflateAd(nativeAd);
                }

                @Override
                public void onAdClicked(Ad ad) {

                }

                @Override
                public void onLoggingImpression(Ad ad) {

                }
            });
            // Request an ad
            nativeAd.loadAd();
        } catch (Exception e) {
        }

        tv_version = findViewById(R.id.tv_version);
        // The version label is a fixed string set in code rather than read from the package info.
        tv_version.setText("v 1.8");

        ic_video_status = findViewById(R.id.ic_video_status);
        ic_spectrum = findViewById(R.id.ic_spectrum);
        ic_mycreation = findViewById(R.id.ic_mycreation);
        ic_setting = findViewById(R.id.ic_setting);
        ic_lyrical = findViewById(R.id.ic_lyrical);

        ic_mhome = findViewById(R.id.ic_mhome);
        ic_msuggest = findViewById(R.id.ic_msuggest);
        ic_mshare = findViewById(R.id.ic_mshare);
        ic_mpolicy = findViewById(R.id.ic_mpolicy);
        ic_mfeedback = findViewById(R.id.ic_mfeedback);

        ic_suggest = findViewById(R.id.ic_suggest);
        ic_share = findViewById(R.id.ic_share);
        ic_policy = findViewById(R.id.ic_policy);
        ic_feedback = findViewById(R.id.ic_feedback);

        // Each drawer entry and its matching dashboard tile share one case in onClick, for example
        // ic_msuggest and ic_suggest both open the suggest screen.
        ic_mhome.setOnClickListener(this);
        ic_msuggest.setOnClickListener(this);
        ic_mshare.setOnClickListener(this);
        ic_mpolicy.setOnClickListener(this);
        ic_mfeedback.setOnClickListener(this);

        ic_suggest.setOnClickListener(this);
        ic_share.setOnClickListener(this);
        ic_policy.setOnClickListener(this);
        ic_feedback.setOnClickListener(this);

        ic_video_status.setOnClickListener(this);
        ic_spectrum.setOnClickListener(this);
        ic_mycreation.setOnClickListener(this);
        ic_setting.setOnClickListener(this);
        ic_lyrical.setOnClickListener(this);

    }

    /**
     * Builds the ad's views inside native_ad_container and fills them from the ad's metadata, then
     * hands them to the SDK for click and impression tracking.
     */
    private void inflateAd(NativeAd nativeAd) {
        // Clears any earlier view registration before registerViewForInteraction below binds the
        // ad to the new views.
        nativeAd.unregisterView();

        // Add the Ad view into the ad container.
        nativeAdLayout = findViewById(R.id.native_ad_container);
        LayoutInflater inflater = LayoutInflater.from(photoDashBoardActivity.this);
        // Inflate the Ad view.
        adView = (LinearLayout) inflater.inflate(R.layout.native_ad_layout_1, nativeAdLayout, false);
        // addView appends and nothing removes earlier children, so each call to this method adds
        // one more ad view to the container.
        nativeAdLayout.addView(adView);

        // Add the AdChoices icon
        LinearLayout adChoicesContainer = findViewById(R.id.ad_choices_container);
        AdOptionsView adOptionsView = new AdOptionsView(photoDashBoardActivity.this, nativeAd, nativeAdLayout);
        // The AdChoices container is emptied first, so it keeps exactly one AdOptionsView however
        // many times this method runs.
        adChoicesContainer.removeAllViews();
        adChoicesContainer.addView(adOptionsView, 0);

        // Create native UI using the ad metadata.
        AdIconView nativeAdIcon = adView.findViewById(R.id.native_ad_icon);
        TextView nativeAdTitle = adView.findViewById(R.id.native_ad_title);
        MediaView nativeAdMedia = adView.findViewById(R.id.native_ad_media);
        TextView nativeAdSocialContext = adView.findViewById(R.id.native_ad_social_context);
        TextView nativeAdBody = adView.findViewById(R.id.native_ad_body);
        TextView sponsoredLabel = adView.findViewById(R.id.native_ad_sponsored_label);
        Button nativeAdCallToAction = adView.findViewById(R.id.native_ad_call_to_action);
        // Set the Text.
        nativeAdTitle.setText(nativeAd.getAdvertiserName());
        nativeAdBody.setText(nativeAd.getAdBodyText());
        nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
        // Without a call to action the button becomes INVISIBLE rather than GONE, so it still
        // keeps its space in the layout.
        nativeAdCallToAction.setVisibility(nativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
        sponsoredLabel.setText(nativeAd.getSponsoredTranslation());

        // Create a list of clickable views
        List<View> clickableViews = new ArrayList<>();
        // Only the title and the call-to-action button react to clicks; the media and icon views
        // are passed to the SDK separately below.
        clickableViews.add(nativeAdTitle);
        clickableViews.add(nativeAdCallToAction);

        // Register the Title and CTA button to listen for clicks.
        nativeAd.registerViewForInteraction(
                adView,
                nativeAdMedia,
                nativeAdIcon,
                clickableViews);
    }

    // Storage permission check
    public Boolean checkPermisson(){
        // Write File And Read File Permisson
        if(!PermissionUtils.hasPermission(this, permmisson[0]) || !PermissionUtils.hasPermission(this, permmisson[1])){
            // Request code 3 is the value onRequestPermissionsResult checks for to know the reply
            // belongs to this request.
            PermissionUtils.requestPermissions(this, permmisson, 3);
        }
        // The watermark copy runs whether or not the permissions were granted, because it writes
        // into the app's private files directory; the method then always returns true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            writeFileToStorage();
        }
        return true;
    }

    /**
     * Walks the results in request order: each granted entry triggers the watermark copy, and the
     * first denied entry ends the loop, showing a dialog first if the system says a rationale
     * should be shown.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 3) {
            // For example, results of GRANTED then DENIED copy the watermark once and then open
            // the rationale dialog, while two GRANTED entries call the copy twice and the second
            // call finds the file already there.
            for (int i = 0; i < grantResults.length; i++) {
                if(grantResults[i] != PackageManager.PERMISSION_GRANTED){
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (shouldShowRequestPermissionRationale(permissions[i])) {
                            new AlertDialog.Builder(this)
                                    .setTitle("Permmission Alert")
                                    .setMessage("Please Give Permmission To Access Files")
                                    .setPositiveButton("Allow", (dialog, which) -> PermissionUtils.goToAppSettings(photoDashBoardActivity.this))
                                    .setNegativeButton("Cancel", (dialog, which) -> dialog.dismiss()).create().show();
                        }
                    }
                    // Returns on the first denial even when no dialog was shown, for example after
                    // the user has chosen not to be asked again.
                    return;
                }else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        writeFileToStorage();
                    }
                }
            }
        }
    }

    // Callback run after an interstitial ad is dismissed or skipped
    public interface AdDismissListener { void onAdDismissed(); }

    // Facebook Interstitial Ad
    public void facebookInterstitialAd() {
        try {
            // Any failure while creating or loading the interstitial is only printed, and
            // FB_InterstitialAd may then stay null.
            FB_InterstitialAd = new com.facebook.ads.InterstitialAd(this, getResources().getString(R.string.FBInterstitial));
            com.facebook.ads.InterstitialAdListener interstitialAdListener = new com.facebook.ads.InterstitialAdListener() {
                @Override
                public void onInterstitialDisplayed(com.facebook.ads.Ad ad) {
                    Log.d("FBINS...",""+ad);
                }

                @Override
                public void onInterstitialDismissed(com.facebook.ads.Ad ad) {
                    Log.d("FBINS...",""+ad);
                    // Runs the navigation that facebookInterstitialAd_Intent stored, so the target
                    // screen opens only after the user closes the ad.
                    listener.onAdDismissed();
                    // Loads the next ad right away, so a later tap can show an ad too.
                    FB_InterstitialAd.loadAd();
                }

                @Override
                public void onError(com.facebook.ads.Ad ad, com.facebook.ads.AdError adError) {
                    Log.d("FBINS...",""+adError.getErrorMessage());
                }

                @Override
                public void onAdLoaded(com.facebook.ads.Ad ad) {
                    Log.d("FBINS...",""+ad);
                }

                @Override
                public void onAdClicked(com.facebook.ads.Ad ad) {
                    Log.d("FBINS...",""+ad);
                }

                @Override
                public void onLoggingImpression(com.facebook.ads.Ad ad) {
                    Log.d("FBINS...",""+ad);
                }
            };
            // The listener must be attached before loadAd so the load and display callbacks reach
            // it.
            FB_InterstitialAd.setAdListener(interstitialAdListener);

            FB_InterstitialAd.loadAd();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Written by facebookInterstitialAd_Intent and read by onInterstitialDismissed; each new call
     * replaces the previous one.
     */
    private AdDismissListener listener;
    /**
     * Gates navigation behind the interstitial: the listener runs either after the shown ad is
     * dismissed or straight away when no ad is ready.
     */
    public void facebookInterstitialAd_Intent(AdDismissListener listener) {
        try {
            this.listener = listener;
            // When the ad is shown, the listener does not run here; it runs later from
            // onInterstitialDismissed.
            if (FB_InterstitialAd != null && FB_InterstitialAd.isAdLoaded()) {
                FB_InterstitialAd.show();
            }else {
                // With no ready ad the user goes on without waiting, and a new load is started for
                // the next tap.
                listener.onAdDismissed();
                FB_InterstitialAd.loadAd();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Both ads are released before super.onDestroy, and each is checked for null because either
     * creation may have failed.
     */
    @Override
    protected void onDestroy() {
        if (nativeAd != null) nativeAd.destroy();
        if (FB_InterstitialAd != null) FB_InterstitialAd.destroy();
        super.onDestroy();
    }

    /**
     * Back closes an open drawer first and leaves the activity only when the drawer is already
     * closed.
     */
    @Override
    public void onBackPressed() {
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    // Save Logo File
    public void writeFileToStorage() {
        // Copies the bundled watermark.png asset into the path from getFilePath, doing nothing if
        // that file already exists.
        AssetManager assetManager = getApplicationContext().getAssets();

        File file = new File(getFilePath());

        // The existence check makes repeat calls cheap: only the first successful call copies any
        // bytes.
        if (!file.exists()) {
            MediaUtils.createAppDirectories(getApplicationContext());
            try (InputStream in = assetManager.open("watermark.png");
                 OutputStream out = new FileOutputStream(getFilePath())) {
                // The buffer is sized from in.available(), and the loop writes chunks of that size
                // until read returns -1.
                byte[] buffer = new byte[in.available()];
                int length;

                while ((length = in.read(buffer)) != -1) {
                    out.write(buffer, 0, length);
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
                // A partial copy would pass the exists check above for good.
                file.delete();
            }
        }
    }


    /**
     * Builds a path inside the app's internal files directory, which needs no storage permission;
     * writeFileToStorage writes there and checks it for existence.
     */
    public String getFilePath() {
        return getFilesDir().getAbsolutePath() + "/watermark.png";
    }

    /**
     * Setting opens right away and home just closes the drawer, while every other item is routed
     * through facebookInterstitialAd_Intent so its screen starts only after the interstitial step.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ic_spectrum:
                facebookInterstitialAd_Intent(new AdDismissListener() {
                    @Override
                    public void onAdDismissed() {
                        intent = new Intent(photoDashBoardActivity.this,photoListActivity_Spec.class);
                        startActivity(intent);
                    }
                });
                break;
            // Home opens no screen because the dashboard itself is the home screen, so closing the
            // drawer is all that is needed.
            case R.id.ic_mhome:
                drawer.closeDrawer(GravityCompat.START);
                break;
            case R.id.ic_msuggest:
            case R.id.ic_suggest:
                facebookInterstitialAd_Intent(new AdDismissListener() {
                    @Override
                    public void onAdDismissed() {
                        intent = new Intent(photoDashBoardActivity.this,mySuggestActivity.class);
                        startActivity(intent);
                    }
                });
                break;
            case R.id.ic_mshare:
            case R.id.ic_share:
                facebookInterstitialAd_Intent(new AdDismissListener() {
                    @Override
                    public void onAdDismissed() {
                        intent = new Intent(photoDashBoardActivity.this,ShareActivity.class);
                        startActivity(intent);
                    }
                });
                break;
            case R.id.ic_mpolicy:
            case R.id.ic_policy:
                facebookInterstitialAd_Intent(new AdDismissListener() {
                    @Override
                    public void onAdDismissed() {
                        intent = new Intent(photoDashBoardActivity.this,PolicyActivity.class);
                        startActivity(intent);
                    }
                });
                break;
            case R.id.ic_feedback:
            case R.id.ic_mfeedback:
                facebookInterstitialAd_Intent(new AdDismissListener() {
                    @Override
                    public void onAdDismissed() {
                        intent = new Intent(photoDashBoardActivity.this,FeedBackActivity.class);
                        startActivity(intent);
                    }
                });
                break;
            // Settings is the one navigation item here that skips the interstitial step and starts
            // its activity directly.
            case R.id.ic_setting:
                startActivity(new Intent(this, SettingActivity.class));
                break;
            case R.id.ic_mycreation:
                facebookInterstitialAd_Intent(new AdDismissListener() {
                    @Override
                    public void onAdDismissed() {
                        intent = new Intent(photoDashBoardActivity.this,photoMyVideosActivity.class);
                        startActivity(intent);
                    }
                });
                break;
            case R.id.ic_lyrical:
                facebookInterstitialAd_Intent(new AdDismissListener() {
                    @Override
                    public void onAdDismissed() {
                        intent = new Intent(photoDashBoardActivity.this, photonewListActivity_ly.class);
                        startActivity(intent);
                    }
                });
                break;
            case R.id.ic_video_status:
                facebookInterstitialAd_Intent(new AdDismissListener() {
                    @Override
                    public void onAdDismissed() {
                        intent = new Intent(photoDashBoardActivity.this, photonewListAvtivity_vid.class);
                        startActivity(intent);
                    }
                });
                break;
        }

    }

}
