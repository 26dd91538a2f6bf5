/*
 * Screen listing downloaded videos in a vertical RecyclerView, with an interstitial ad shown as
 * soon as it finishes loading. onCreate sets up the ad and toolbar. If both storage permissions
 * are already granted, it fetches the list from MediaUtils and shows either the list or a
 * no-videos text; otherwise it requests them with code 3. onRequestPermissionsResult repeats the
 * listing when results come back granted, then copies the bundled watermark.png asset into
 * app-private storage unless that copy already exists.
 */
package com.melvotra.videostatus;

import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.melvotra.videostatus.utility.PermissionUtils;
import com.melvotra.videostatus.utility.MediaUtils;
import com.melvotra.videostatus.utility.MediaItem;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class photoMyVideosActivity extends AppCompatActivity {

    /**
     * Replaced wholesale by the MediaUtils result; the adapter wraps whatever list this holds when
     * setAdapter runs.
     */
    ArrayList<MediaItem> list = new ArrayList<>();
    VideoAdapter adapter;
    RecyclerView view_videolist;
    TextView tv_videofound;
    Toolbar toolbar;
    private InterstitialAd interstitialAd;


    /**
     * Needs list assigned and view_videolist found first. Each call builds a new adapter and
     * layout manager, replacing any earlier ones.
     */
    private void setAdapter() {
        adapter = new VideoAdapter(this, list);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        view_videolist.setLayoutManager(linearLayoutManager);
        view_videolist.setAdapter(adapter);
    }

    /**
     * Guarded so a call before the ad exists or has loaded does nothing; onAdLoaded calls it so
     * the ad appears as soon as loading ends.
     */
    private void showInterstitial() {
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }

    /**
     * Expects interstitialAd to be set, as it is in onCreate just before the call. Skips a new
     * request while one is in flight or an ad is already loaded.
     */
    private void loadInterstitial() {

        if (!interstitialAd.isLoading() && !interstitialAd.isLoaded()) {
            AdRequest adRequest = new AdRequest.Builder().build();
            interstitialAd.loadAd(adRequest);
        }
    }

    /**
     * Yields the app's private files directory followed by /watermark.png; writeFileToStorage both
     * checks and writes this path.
     */
    public String getFilePath() {
        return getFilesDir().getAbsolutePath() + "/" + "watermark.png";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_videos);

        // Any exception during ad setup is swallowed, so toolbar and list setup below still run.
        try{
        // The completion callback is empty; the interstitial request below does not wait for
        // initialization.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
            this.interstitialAd = new InterstitialAd(this);
            this.interstitialAd.setAdUnitId(getResources().getString(R.string.AdmobInterstitial));
            // Only onAdLoaded acts, showing the ad immediately; close and load failure are
            // ignored, so no further load is requested.
            this.interstitialAd.setAdListener(new AdListener() {

                @Override
                public void onAdLoaded() {
                    photoMyVideosActivity.this.showInterstitial();
                }

                @Override
                public void onAdClosed() {
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                }
            });
            loadInterstitial();

        }catch (Exception e){

        }

        // The toolbar becomes the support action bar with an up arrow, which onSupportNavigateUp
        // turns into a back press.
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(getResources().getColor(R.color.White));
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_action_back));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        tv_videofound = findViewById(R.id.tv_videofound);
        view_videolist = findViewById(R.id.view_videolist);

        // Entries 0 and 1 of permmisson must both be granted to list videos now; otherwise the
        // request with code 3 is answered in onRequestPermissionsResult.
        if (PermissionUtils.hasPermission(this, PermissionUtils.permmisson[0]) && PermissionUtils.hasPermission(this, PermissionUtils.permmisson[1])) {
            list = MediaUtils.getDownloadVideo(MediaUtils.DOWNLOADVIDEO);
            // A null result hides the list and shows the no-videos text; any non-null list, even
            // an empty one, gets the adapter.
            if (list != null) {
                setAdapter();
            } else {
                view_videolist.setVisibility(View.GONE);
                tv_videofound.setVisibility(View.VISIBLE);
            }
        } else {
            PermissionUtils.requestPermissions(this, PermissionUtils.permmisson, 3);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only replies to the request made in onCreate with code 3 are handled.
        if (requestCode == 3) {
            // Results are walked in order; each granted entry runs the listing and watermark copy,
            // and the first denied entry ends the method.
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    // shouldShowRequestPermissionRationale exists from API 23. When it returns
                    // false no dialog appears; when true, a dialog offers to open the app's
                    // settings or cancel.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (!shouldShowRequestPermissionRationale(permissions[i])) {
                        } else {
                            AlertDialog.Builder builder = new AlertDialog.Builder(this);
                            builder.setTitle("Permmission Alert")
                                    .setMessage("Please Give Permmission To Access Files")
                                    .setPositiveButton("Allow", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            PermissionUtils.goToAppSettings(photoMyVideosActivity.this);
                                        }
                                    }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                }
                            }).create().show();
                        }
                    }
                    // Stops at the first denial on every API level, so later results are not
                    // examined.
                    return;
                }
                // Listing and the watermark copy run only from KitKat (API 19) onward.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    list = MediaUtils.getDownloadVideo(MediaUtils.DOWNLOADVIDEO);
                    if (list != null) {
                        setAdapter();
                    } else {
                        view_videolist.setVisibility(View.GONE);
                        tv_videofound.setVisibility(View.VISIBLE);
                    }
                    // The watermark is copied only on this path, not when onCreate finds
                    // permissions already granted.
                    writeFileToStorage();
                }
            }
        }
    }

    /**
     * Returning true marks the up navigation as handled after delegating to the back behaviour.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * Copies the asset once: an existing file at getFilePath is left untouched. Open, read and
     * write errors are printed and not rethrown.
     */
    public void writeFileToStorage() {
        AssetManager assetManager = getApplicationContext().getAssets();
        File file = new File(getFilePath());
        if (file.exists()) {
        } else {
            try {
                InputStream is = null;
                OutputStream os = null;
                try {
                    is = assetManager.open("watermark.png");
                    os = new FileOutputStream(getFilePath());

                    // The buffer size comes from available(), the bytes readable without blocking,
                    // and each write uses only the count that read returned.
                    byte[] buffer = new byte[is.available()];
                    int length;
                    while ((length = is.read(buffer)) != -1) {
                        os.write(buffer, 0, length);
                    }
                } finally {
                    // The nested finally closes the output first and still closes the input even
                    // if closing the output throws.
                    try {
                        if (os != null) {
                            os.close();
                        }
                    } finally {
                        if (is != null) {
                            is.close();
                        }
                    }
                }
            } catch (FileNotFoundException e1) {
                e1.printStackTrace();
            } catch (IOException e2) {
                e2.printStackTrace();
            }
        }
    }
}
