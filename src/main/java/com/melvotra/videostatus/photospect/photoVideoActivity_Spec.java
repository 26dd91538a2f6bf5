/*
 * Previews a clip for a serialized media item and, when the create button is pressed, makes sure
 * the item's .webm video sits in internal storage before opening DemoActivity1 with that item.
 * onCreate reads the item from the intent and plays its image URL when a network is available, or
 * shows a retry dialog when it is not. It also loads interstitial and banner ads. The create path
 * checks storage permissions first, which also copies the watermark asset. It then either reuses a
 * cached .webm or runs VideoDownloadTask, whose progress drives the download dialog's bar and
 * whose result chooses between a toast and the next screen.
 */
package com.melvotra.videostatus.photospect;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.devbrackets.android.exomedia.listener.OnErrorListener;
import com.devbrackets.android.exomedia.listener.OnPreparedListener;
import com.devbrackets.android.exomedia.ui.widget.VideoView;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.melvotra.videostatus.R;
import com.melvotra.videostatus.SlideShow.DemoActivity1;
import com.melvotra.videostatus.utility.MediaUtils;
import com.melvotra.videostatus.utility.PermissionUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class photoVideoActivity_Spec extends AppCompatActivity implements View.OnClickListener {
    /**
     * Serialized item from the launching intent: its image URL feeds the preview, its name keys
     * the cached .webm file, and its video URL is what gets downloaded.
     */
    private com.melvotra.videostatus.utility.MediaItem item;
    private String TAG = "VideoShow";
    /**
     * Download progress dialog, created by showDownloadDialog; setProgressto and onPostExecute
     * check it for null before using it.
     */
    private Dialog dialog;
    private AlertDialog.Builder alert;
    private AdView adView;
    private Button btn_create;
    /**
     * No-internet dialog, which only the skip button can dismiss, and only once a connection is
     * found.
     */
    private Dialog mDialog;
    private AlertDialog.Builder mBuilder;
    /**
     * Set to this in onCreate and used as the context for dialogs, image loading and network
     * checks.
     */
    private Activity activity;
    /**
     * Preview source, taken from the item's image field in onCreate.
     */
    private String Url;
    ProgressBar prb_download_progress;
    ImageView iv_play;
    VideoView ExoPlayer;

    /**
     * Sources ending in .mp4 go to setVideoPath, and anything else is parsed as a URI; a path
     * ending in .m3u8, for example, takes the URI branch. Playback starts as soon as the player
     * reports it is prepared, and only then is an error listener installed that returns false.
     */
    private void setupVideoPlayer() {
        if (this.Url.endsWith(".mp4")) this.ExoPlayer.setVideoPath(this.Url);
        else    this.ExoPlayer.setVideoURI(Uri.parse(this.Url));
        ExoPlayer.setOnPreparedListener(new OnPreparedListener() {
            public void onPrepared() {
                photoVideoActivity_Spec.this.ExoPlayer.start();
                photoVideoActivity_Spec.this.ExoPlayer.setOnErrorListener(new OnErrorListener() {
                    public boolean onError(Exception e) {
                        return false;
                    }
                });
            }
        });
    }

    /**
     * Builds the non-cancelable progress dialog and keeps its bar in prb_download_progress so that
     * setProgressto can update it; VideoDownloadTask.onPreExecute calls this on the UI thread.
     */
    private void showDownloadDialog() {
        this.alert = new AlertDialog.Builder(this.activity);
        View view = LayoutInflater.from(this.activity).inflate(R.layout.download_dialog, null, false);
        prb_download_progress = view.findViewById(R.id.prb_download_progress);
        this.alert.setView(view);
        this.alert.setCancelable(false);
        this.dialog = this.alert.create();
        // A transparent background shows only the inflated layout, with no default window frame.
        this.dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        this.dialog.show();
    }

    /**
     * Non-cancelable dialog that closes only when the skip button finds a network, and then
     * retries setupVideoPlayer; while offline, pressing skip leaves the dialog in place.
     */
    private void showNoInternetDialog() {
        this.mBuilder = new AlertDialog.Builder(this.activity);
        View mView = LayoutInflater.from(this.activity).inflate(R.layout.nointernet_dialog, null, false);
        ImageView img_connection = mView.findViewById(R.id.img_connection);
        Button btn_skip = mView.findViewById(R.id.btn_skip);
        this.mBuilder.setView(mView);
        this.mBuilder.setCancelable(false);
        this.mDialog = this.mBuilder.create();
        this.mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        com.bumptech.glide.Glide.with(this.activity).asBitmap().load(R.drawable.nointernet).into(img_connection);
        btn_skip.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (MediaUtils.isNetworkConnected(photoVideoActivity_Spec.this.activity)) {
                    photoVideoActivity_Spec.this.mDialog.dismiss();
                    photoVideoActivity_Spec.this.setupVideoPlayer();
                }
            }
        });
        this.mDialog.show();
    }

    /**
     * If either permission in PermissionUtils.permmisson is missing, asks for both under request
     * code 3 and returns false; the answer arrives in onRequestPermissionsResult. When both are
     * held it returns true, copying the watermark first on KitKat and later.
     */
    public Boolean checkPermisson() {
        if (!PermissionUtils.hasPermission(this, PermissionUtils.permmisson[0]) || !PermissionUtils.hasPermission(this, PermissionUtils.permmisson[1])) {
            PermissionUtils.requestPermissions(this, PermissionUtils.permmisson, 3);
            return false;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            writeFileToStorage();
            return true;
        } else {
            return true;
        }
    }

    /**
     * Watermark destination in the app's internal files directory, shared by the exists check and
     * the copy in writeFileToStorage.
     */
    public String getFilePath() {
        return getFilesDir().getAbsolutePath() + "/watermark.png";
    }

    /**
     * Only the create button acts, and only after checkPermisson returns true. When online, an
     * existing Spectrum/<name>.webm skips the download and opens DemoActivity1 at once; otherwise
     * the item's video URL is downloaded. When offline, the no-internet dialog is shown instead.
     */
    public void onClick(View view) {
        if (view.getId() == R.id.btn_create && checkPermisson()) {
            if (MediaUtils.isNetworkConnected(this.activity)) {
                if (new File(getFilesDir() + "/Spectrum/" + item.getName() + ".webm").getAbsoluteFile().exists()) {
                    startActivity(new Intent(this, DemoActivity1.class).putExtra("MyClass", item).putExtra("from", false));
                    finish();
                    return;
                }
                new VideoDownloadTask().execute(item.getVideo());
                return;
            }
            showNoInternetDialog();
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);
        this.activity = this;
        // With no extras, item and Url stay null and the player is never set up.
        Bundle bundle = getIntent().getExtras();
        this.ExoPlayer = findViewById(R.id.exoPlayer);
        this.iv_play = findViewById(R.id.iv_play);
        this.btn_create = findViewById(R.id.btn_create);
        this.btn_create.setOnClickListener(this);
        // The item and Url are read before the network check so that setupVideoPlayer has a source
        // to load.
        if (bundle != null) {
            this.item = (com.melvotra.videostatus.utility.MediaItem) bundle.getSerializable("MyClass");
            this.Url = this.item.getImage();
            if (MediaUtils.isNetworkConnected(this.activity)) setupVideoPlayer();
            else showNoInternetDialog();
        }
        // Any exception during ad setup is swallowed by the empty catch below, so the screen keeps
        // working without ads.
        try {
            final InterstitialAd interstitialAd = new InterstitialAd(this, getResources().getString(R.string.FBInterstitial));
            interstitialAd.setAdListener(new InterstitialAdListener() {
                public void onInterstitialDisplayed(Ad ad) {
                    Log.e(TAG, "Interstitial ad displayed.");
                }

                // Playback resumes once the interstitial closes, because onAdLoaded paused it.
                public void onInterstitialDismissed(Ad ad) {
                    Log.e(TAG, "Interstitial ad dismissed.");
                    if (!photoVideoActivity_Spec.this.ExoPlayer.isPlaying()) {
                        photoVideoActivity_Spec.this.ExoPlayer.start();
                    }
                }

                public void onError(Ad ad, AdError adError) {
                    Log.e(TAG, "Interstitial ad failed to load: " + adError.getErrorMessage());
                }

                // The interstitial is shown the moment it loads, and the preview pauses behind it.
                public void onAdLoaded(Ad ad) {
                    Log.d(TAG, "Interstitial ad is loaded and ready to be displayed!");
                    interstitialAd.show();
                    if (photoVideoActivity_Spec.this.ExoPlayer.isPlaying()) {
                        photoVideoActivity_Spec.this.ExoPlayer.pause();
                    }
                }

                public void onAdClicked(Ad ad) {
                    Log.d(photoVideoActivity_Spec.this.TAG, "Interstitial ad clicked!");
                }

                public void onLoggingImpression(Ad ad) {
                    Log.d(photoVideoActivity_Spec.this.TAG, "Interstitial ad impression logged!");
                }
            });
            interstitialAd.loadAd();
            MobileAds.initialize(this, new OnInitializationCompleteListener() {
                public void onInitializationComplete(InitializationStatus initializationStatus) {
                }
            });
            // If anything above throws, adView stays null, which is why the lifecycle methods
            // null-check it before use.
            this.adView = findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB").build();
            this.adView.loadAd(adRequest);
        } catch (Exception unused) {
        }
        // Each touch installs a click listener on the player that toggles between play and pause,
        // showing the play icon while paused; returning false lets the touch carry on to that
        // click handling.
        this.ExoPlayer.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View view, MotionEvent motionEvent) {
                view.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        if (photoVideoActivity_Spec.this.ExoPlayer.isPlaying()) {
                            photoVideoActivity_Spec.this.ExoPlayer.pause();
                            photoVideoActivity_Spec.this.iv_play.setVisibility(View.VISIBLE);
                            return;
                        }
                        photoVideoActivity_Spec.this.ExoPlayer.start();
                        photoVideoActivity_Spec.this.iv_play.setVisibility(View.GONE);
                    }
                });
                return false;
            }
        });
    }

    /**
     * Receives a percentage from onProgressUpdate and does nothing until showDownloadDialog has
     * created the dialog and bound the bar.
     */
    public void setProgressto(int i) {
        if (this.dialog != null) {
            this.prb_download_progress.setProgress(i);
        }
    }

    /**
     * Releases the player for good; the banner is destroyed only if ad setup got far enough to
     * assign it.
     */
    protected void onDestroy() {
        super.onDestroy();
        this.ExoPlayer.release();
        if (this.adView != null) {
            this.adView.destroy();
        }
    }

    /**
     * Pauses the preview and the banner while the screen is not in the foreground; onResume
     * restarts both.
     */
    public void onPause() {
        super.onPause();
        if (this.ExoPlayer.isPlaying()) {
            this.ExoPlayer.pause();
        }
        if (this.adView != null) {
            this.adView.pause();
        }
    }

    // Copies the bundled watermark asset into internal storage once.
    public void writeFileToStorage() {
        AssetManager assetManager = getApplicationContext().getAssets();
        // Nothing happens when the file already exists, so the copy runs at most once unless the
        // file is removed.
        if (!new File(getFilePath()).exists()) {
            MediaUtils.createAppDirectories(getApplicationContext());
            try (InputStream inputStream = assetManager.open("watermark.png")) {
                try (OutputStream fileOutputStream = new FileOutputStream(getFilePath())) {
                    // The buffer size comes from available(), but the loop reads until -1, so a
                    // short first read is completed by further passes.
                    byte[] buffer = new byte[inputStream.available()];
                    while (true) {
                        int read = inputStream.read(buffer);
                        if (read != -1) {
                            fileOutputStream.write(buffer, 0, read);
                        } else {
                            break;
                        }
                    }
                }
            } catch (FileNotFoundException e) {
                // FileNotFoundException is caught before IOException and is only logged, so that
                // case never reaches the delete below.
                e.printStackTrace();
            } catch (IOException e2) {
                e2.printStackTrace();
                // A partial copy would pass the exists check above for good.
                new File(getFilePath()).delete();
            }
        }
    }

    /**
     * Downloads params[0] into Spectrum/<item name>.webm under internal storage, publishing
     * percent progress as strings. Returns null on success or a message on failure. onPreExecute
     * shows the dialog and pauses playback, onProgressUpdate moves the bar, and onPostExecute
     * picks the next step from the result.
     */
    public class VideoDownloadTask extends AsyncTask<String, String, String> {
        /**
         * Target directory, created in doInBackground when missing; resolveVideoFile keeps every
         * download inside it.
         */
        File folder = new File(photoVideoActivity_Spec.this.getFilesDir() + "/Spectrum").getAbsoluteFile();

        protected String doInBackground(String... params) {
            try {
                if (!this.folder.exists()) {
                    // mkdir creates only this last level; getFilesDir has already ensured the
                    // parent exists.
                    this.folder.mkdir();
                }
                URL url = new URL(params[0]);
                URLConnection openConnection = url.openConnection();
                openConnection.connect();
                // getContentLength returns -1 when the server sends no length, and the progress
                // check below handles that case.
                int contentLength = openConnection.getContentLength();
                // The target is resolved before any body bytes are read, so a rejected name fails
                // before the output file is opened.
                File videoFile = resolveVideoFile();
                // The body comes from the same connection; both streams are closed on any failure.
                try (InputStream bufferedInputStream = new BufferedInputStream(openConnection.getInputStream(), 8192);
                     OutputStream fileOutputStream = new FileOutputStream(videoFile)) {
                    byte[] buffer = new byte[1024];
                    long total = 0;
                    while (true) {
                        int read = bufferedInputStream.read(buffer);
                        if (read == -1) {
                            break;
                        }
                        // total is a long, so 100 * total does not overflow on large files. For example,
                        // 512000 bytes read of 1024000 gives (100 * 512000) / 1024000 = 50. An unknown
                        // length (-1) publishes no progress.
                        total += read;
                        if (contentLength > 0) {
                            publishProgress("" + (int) ((100 * total) / contentLength));
                        }
                        fileOutputStream.write(buffer, 0, read);
                    }
                    // Flushes the written bytes before try-with-resources closes both streams.
                    fileOutputStream.flush();
                }
                return null;
            } catch (Exception e) {
                // Removes any partial .webm so that the cache check in onClick cannot mistake it
                // for a finished download.
                try {
                    File file = resolveVideoFile();
                    if (file.exists()) {
                        file.delete();
                    }
                } catch (IOException ignored) {
                }
                Log.e("Error: ", e.getMessage());
                // A failure hands back a message for onPostExecute to show; success returns null.
                return "Download failed";
            }
        }

        /**
         * Builds folder/<name>.webm and compares canonical paths, so a name that would land
         * outside Spectrum throws instead. For example, a name of ../x resolves to files/x.webm,
         * which lacks the Spectrum/ prefix.
         */
        private File resolveVideoFile() throws IOException {
            File file = new File(this.folder, photoVideoActivity_Spec.this.item.getName() + ".webm");
            String base = this.folder.getCanonicalPath() + File.separator;
            if (!file.getCanonicalPath().startsWith(base)) {
                throw new IOException("Invalid file name");
            }
            return file;
        }

        /**
         * Runs on the UI thread before doInBackground, so the dialog exists from here on and
         * playback stays paused during the download.
         */
        protected void onPreExecute() {
            super.onPreExecute();
            photoVideoActivity_Spec.this.showDownloadDialog();
            photoVideoActivity_Spec.this.ExoPlayer.pause();
            if (photoVideoActivity_Spec.this.dialog != null) {
                photoVideoActivity_Spec.this.dialog.show();
            }
        }

        /**
         * values[0] is always the integer percentage string published in doInBackground.
         */
        protected void onProgressUpdate(String... values) {
            photoVideoActivity_Spec.this.setProgressto(Integer.parseInt(values[0]));
        }

        /**
         * Only proceeds when the dialog exists, which it always does after onPreExecute. The next
         * screen opens with the item only when the download succeeded; a failure is shown instead.
         */
        protected void onPostExecute(String result) {
            if (photoVideoActivity_Spec.this.dialog != null) {
                photoVideoActivity_Spec.this.dialog.dismiss();
                // Playback restarts before the result is checked, so it resumes after a failure as
                // well.
                photoVideoActivity_Spec.this.ExoPlayer.start();
                if (result != null) {
                    Toast.makeText(photoVideoActivity_Spec.this.getApplicationContext(), result, Toast.LENGTH_LONG).show();
                    return;
                }
                photoVideoActivity_Spec.this.startActivity(new Intent(photoVideoActivity_Spec.this, DemoActivity1.class).putExtra("MyClass", photoVideoActivity_Spec.this.item).putExtra("from", false));
                photoVideoActivity_Spec.this.finish();
            }
        }
    }

    /**
     * Handles only request code 3 from checkPermisson and walks the results in order. The first
     * denied permission ends the method, after showing a settings dialog if the system says a
     * rationale should be shown (Android M and later). Each granted result before it calls
     * writeFileToStorage on KitKat and later; that copy happens only once. The create action is
     * not resumed here.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 3) {
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (shouldShowRequestPermissionRationale(permissions[i])) {
                            new AlertDialog.Builder(this).setTitle("Permmission Alert").setMessage("Please Give Permmission To Access Files").setPositiveButton("Allow", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    PermissionUtils.goToAppSettings(photoVideoActivity_Spec.this);
                                }
                            }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).create().show();
                            return;
                        }
                        return;
                    }
                    return;
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    writeFileToStorage();
                }
            }
        }
    }

    /**
     * Starts playback on every resume, including the first one after onCreate, and hides the play
     * icon.
     */
    protected void onResume() {
        super.onResume();
        this.ExoPlayer.start();
        this.iv_play.setVisibility(View.GONE);
        if (this.adView != null) {
            this.adView.resume();
        }
    }
}
