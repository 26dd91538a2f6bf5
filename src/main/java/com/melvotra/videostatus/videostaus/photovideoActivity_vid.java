/*
 * Plays a video passed in as a MediaItem and can download that same source to external storage
 * while showing a progress dialog. onCreate reads the item from the intent extras and loads it
 * into the VideoView if the network is up; otherwise it shows a retry dialog. It then loads an
 * interstitial ad and a banner ad. Pressing the button checks storage permissions, which also
 * copies a watermark asset into app files, and then runs DownloadTask unless the target file
 * already exists. The task uses the dialog and progress bar fields that showDownloadDialog fills,
 * and pauses and restarts the player around the download.
 */
package com.melvotra.videostatus.videostaus;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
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
import com.melvotra.videostatus.utility.MediaItem;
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

public class photovideoActivity_vid extends AppCompatActivity implements View.OnClickListener {
    private Button btn_create;
    /**
     * mDialog holds the no-internet dialog and dialog holds the download dialog. dialog stays null
     * until the first download starts, which is why setProgressto and onPostExecute check it.
     */
    private Dialog mDialog,dialog;
    private AlertDialog.Builder mBuilder,alert;
    private Activity activity;
    private AdView adView;
    private MediaItem item;
    /**
     * The media source for both playback and download, copied from item.getImage() in onCreate.
     */
    private String Url;
    private String TAG = "VideoShow";

    ImageView iv_play;
    ProgressBar prb_download_progress;
    VideoView ExoPlayer ;

    /**
     * Sources ending in .mp4 go through setVideoPath and all others are parsed as a URI. Playback
     * starts only in the prepared callback, so nothing here waits for it. The error listener is
     * attached only after preparation succeeds.
     */
    private void loadVideo(){
        if(Url.endsWith(".mp4")){
            ExoPlayer.setVideoPath(Url);
        }else {
            ExoPlayer.setVideoURI(Uri.parse(Url));
        }
        ExoPlayer.setOnPreparedListener(new OnPreparedListener() {
            @Override
            public void onPrepared() {
                ExoPlayer.start();
                ExoPlayer.setOnErrorListener(new OnErrorListener() {
                    @Override
                    public boolean onError(Exception e) {
                        return false;
                    }
                });
            }
        });
    }
    /**
     * Each call inflates a new non-cancelable dialog and replaces both dialog and
     * prb_download_progress. setProgressto therefore always updates the bar of the latest
     * download.
     */
    private void showDownloadDialog(){

        alert = new AlertDialog.Builder(activity);
        View view = LayoutInflater.from(activity).inflate( R.layout.download_dialog, null, false );
        prb_download_progress=view.findViewById(R.id.prb_download_progress);

        alert.setView(view);

        alert.setCancelable(false);
        dialog = alert.create();
        // Clears the window's default background so only the inflated layout is drawn.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
    }
    /**
     * Builds a non-cancelable dialog whose button is the only way out. The button closes the
     * dialog and loads the video only when a connection is found; otherwise the dialog stays up
     * and the user can retry.
     */
    private void showNoInternetDialog(){

        mBuilder = new AlertDialog.Builder(activity);
        View view = LayoutInflater.from(activity).inflate(R.layout.nointernet_dialog,null, false);
        final ImageView img_connection = view.findViewById(R.id.img_connection);
        Button btn_skip = view.findViewById(R.id.btn_skip);
        mBuilder.setView(view);
        mBuilder.setCancelable(false);
        mDialog = mBuilder.create();
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        Glide.with(activity).asBitmap().load(R.drawable.nointernet).into(img_connection);
        btn_skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(MediaUtils.isNetworkConnected(activity)) {
                    mDialog.dismiss();
                    loadVideo();
                }
            }
        });
        mDialog.show();
    }
    /**
     * Returns true only if both permissions in PermissionUtils.permmisson are held, and copies the
     * watermark first on KitKat or later. Otherwise it requests the permissions with code 3 and
     * returns false, so the caller does nothing now. onRequestPermissionsResult handles the reply.
     */
    public Boolean checkPermisson()
    {
        if (PermissionUtils.hasPermission(photovideoActivity_vid.this, PermissionUtils.permmisson[0]) &&
                PermissionUtils.hasPermission(photovideoActivity_vid.this, PermissionUtils.permmisson[1]  )) {
            if (android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.KITKAT) {

                writeFileToStorage();
            }
            return true;
        }
        else {
            PermissionUtils.requestPermissions(photovideoActivity_vid.this, PermissionUtils.permmisson, 3);
            return false;
        }
    }

    /**
     * The watermark copy lives in the app's private files directory. writeFileToStorage uses this
     * path both for its exists check and as the copy target.
     */
    public String getFilePath(){
        return getFilesDir().getAbsolutePath() + "/" + "watermark.png";
    }

    /**
     * Resolves name plus .mp4 inside folder and throws if the canonical path leaves the folder.
     * For example, a name of ../x resolves beside folder, fails the prefix test, and stops the
     * download before any file is opened.
     */
    private File getDownloadFile(File folder, String name) throws IOException {
        File file = new File(folder, name + ".mp4");
        // The trailing separator keeps a sibling folder whose name merely starts with the same
        // text, such as Me Like2, from passing the prefix test.
        String base = folder.getCanonicalPath() + File.separator;
        if (!file.getCanonicalPath().startsWith(base)) {
            throw new IOException("Invalid file name: " + name);
        }
        return file;
    }
    /**
     * Only btn_create is handled. A download needs granted permissions, a network connection and
     * no existing file; without a connection the retry dialog shows instead.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_create:
                if (checkPermisson()) {
                    if(MediaUtils.isNetworkConnected(activity)){
                        // Builds the same Me Like/<name>.mp4 path that DownloadTask writes to, so
                        // a finished earlier download is not fetched again.
                        File videoFile = new File(Environment.getExternalStorageDirectory().getAbsoluteFile() + "/Me Like/" + item.getName()+".mp4");
                        if (videoFile.exists()) {
                            Toast.makeText(getApplicationContext(),"Already Downloaded",Toast.LENGTH_LONG).show();
                        }else {
                            // The task is given item.getImage(), the same source the player loads
                            // through Url.
                            new DownloadTask().execute(item.getImage());
                            Log.d("PROCCESS", "Start download");
                            Log.d("PROCCESS", "url:" + item.getVideo());
                        }
                    }else{
                        showNoInternetDialog();
                    }

                }
                break;

        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_ly);
        activity = this;
        // Extras are read before the views are used for playback, because loadVideo needs Url set.
        Bundle extras = getIntent().getExtras();

        iv_play=findViewById(R.id.iv_play);
        btn_create=findViewById(R.id.btn_create);
        btn_create.setText("Download Now");
        btn_create.setOnClickListener(this);

        ExoPlayer =findViewById(R.id.exoPlayer);

        // Without extras, item and Url stay null, and both the download button and loadVideo
        // depend on them.
        if (extras != null) {
            item= (MediaItem) extras.getSerializable("MyClass");
            // Url must be assigned before loadVideo or the retry dialog, since both lead to
            // reading it.
            Url=item.getImage();
            if(MediaUtils.isNetworkConnected(activity)){
                loadVideo();
            }else{
                showNoInternetDialog();
            }

        }
        // Ad setup is wrapped so that any exception from it is dropped and the player listeners
        // below are still set.
        try {
            final InterstitialAd interstitialAd = new InterstitialAd(this, getResources().getString(R.string.FBInterstitial));
            interstitialAd.setAdListener(new InterstitialAdListener() {
                @Override
                public void onInterstitialDisplayed(Ad ad) {
                    Log.e(TAG, "Interstitial ad displayed.");
                }

                @Override
                public void onInterstitialDismissed(Ad ad) {
                    Log.e(TAG, "Interstitial ad dismissed.");
                    // Resumes playback that onAdLoaded paused when the interstitial appeared.
                    if (!ExoPlayer.isPlaying()) {
                        ExoPlayer.start();
                    }

                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    Log.e(TAG, "Interstitial ad failed to load: " + adError.getErrorMessage());
                }

                @Override
                public void onAdLoaded(Ad ad) {
// Interstitial ad is loaded and ready to be displayed
                    Log.d(TAG, "Interstitial ad is loaded and ready to be displayed!");
                    // The interstitial is shown as soon as it loads, and the video is paused
                    // beneath it until the dismiss callback restarts it.
                    interstitialAd.show();

                    if (ExoPlayer.isPlaying()) {
                        ExoPlayer.pause();
                    }
                }

                @Override
                public void onAdClicked(Ad ad) {
// Interstitial ad clicked
                    Log.d(TAG, "Interstitial ad clicked!");
                }

                @Override
                public void onLoggingImpression(Ad ad) {
// Interstitial ad impression logged
                    Log.d(TAG, "Interstitial ad impression logged!");
                }
            });

            interstitialAd.loadAd();
            // The completion callback is empty, so the banner request below does not wait for
            // initialization to finish.
            MobileAds.initialize(this, new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(InitializationStatus initializationStatus) {
                }
            });
            adView = findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB").build();
            adView.loadAd(adRequest);
        }catch (Exception e){}
        // Playback loops: each time the video finishes, it restarts from the start.
        ExoPlayer.setOnCompletionListener(() -> ExoPlayer.restart());
    // Every touch re-sets a click listener and returns false, leaving the touch to the view's
    // normal handling so the click fires. The click toggles between play and pause and shows
    // iv_play only while paused.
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
    protected void onDestroy() {
        super.onDestroy();
        // Frees the player's resources when the activity is destroyed.
        ExoPlayer.release();
    }
    @Override
    public void onPause() {
        super.onPause();
        // Pauses only if playing, so a paused video stays paused across the pause call.
        if (ExoPlayer.isPlaying()) {
            ExoPlayer.pause();

        }
    }
    /**
     * User access permmison
     */

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 3, which checkPermisson sends, is handled. At the first denied
        // permission the loop returns, after first offering a settings dialog if the system says a
        // rationale should be shown. Each granted permission before that calls writeFileToStorage,
        // which returns early once the file exists.
        switch (requestCode) {
            case 3: {
                for(int pos=0;pos<grantResults.length;pos++) {
                    if(grantResults[pos]!=PackageManager.PERMISSION_GRANTED) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if (shouldShowRequestPermissionRationale(permissions[pos])) {
                                new AlertDialog.Builder(photovideoActivity_vid.this)
                                        .setTitle("Permmission Alert")
                                        .setMessage("Please Give Permmission To Access Files")
                                        .setPositiveButton("Allow", (dialogInterface, i) -> PermissionUtils.goToAppSettings(photovideoActivity_vid.this))
                                        .setNegativeButton("Cancel", (dlg, which) -> dlg.dismiss()).create().show();
                            }
                        }
                        return;
                    }
                    else {


                        if (android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.KITKAT) {

                            writeFileToStorage();
                        }

                    }
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the first after onCreate, so playback restarts and the
        // paused overlay is hidden.
        ExoPlayer.start();
        iv_play.setVisibility(View.GONE);
    }

    /**
     * Progress is applied only once a download dialog exists, because prb_download_progress is
     * inflated with it.
     */
    public void setProgressto(int pro) {
        if (dialog!=null){
            prb_download_progress.setProgress(pro);
        }
    }
    /**
     * Downloads the URL in params[0] to Me Like/<item name>.mp4 on external storage. onPreExecute
     * shows the dialog and pauses playback on the main thread, and doInBackground streams the
     * bytes and publishes percentages. onPostExecute closes the dialog, restarts playback and
     * shows any failure message.
     */
    public class DownloadTask extends AsyncTask<String, String, String> {
        /**
         * The target folder is fixed when the task is created and checked again at the start of
         * each run.
         */
        File folder = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Me Like").getAbsoluteFile();
        @Override
        protected String doInBackground(String... params) {
            Log.d("PROCCESS", "doInBackground");
            File outFile = null;

            try {

                boolean success = true;

                // mkdir creates only the last directory level. Its result is only logged; a folder
                // that is still missing shows up later as an exception when the output file is
                // opened.
                if (!folder.exists()) {
                    success = folder.mkdir();
                }
                Log.d("PROCCESS", success ? "folder created" : "folder not faund");

                // The name is checked before the connection opens, so a bad name fails without
                // network traffic.
                outFile = getDownloadFile(folder, item.getName());

                URL url = new URL(params[0]);

                // The length and the data come from this one connection.
                URLConnection connection = url.openConnection();
                connection.connect();
// this will be useful so that you can show a typical 0-100%
// progress bar
                int fileLength = connection.getContentLength();

// download the file
                // Both streams are closed on any failure too.
                try (InputStream input = new BufferedInputStream(connection.getInputStream(),
                        8192);
                     OutputStream output = new FileOutputStream(outFile)) {
                    byte data[] = new byte[1024];
                    long total = 0;
                    int count;
                    // Reads up to 1024 bytes per pass until read returns -1 at end of stream,
                    // writing exactly count bytes each time.
                    while ((count = input.read(data)) != -1) {
                        total += count;
                        // Percent is total*100/length, done in long so it cannot overflow. For
                        // example, 512000 bytes of 1024000 gives 50. An unknown length (-1) or an
                        // empty body publishes no progress.
                        if (fileLength > 0) publishProgress("" + (int) ((total * 100) / fileLength));
                        output.write(data, 0, count);
                    }
                    output.flush();
                }

            } catch (Exception e) {
                // Deletes the partly written file so the exists check in onClick does not treat it
                // as a finished download.
                if(outFile != null && outFile.exists())
                    outFile.delete();
                Log.d("PROCCESS", "doInBackground..." + e.getMessage());
                // A failure hands back a message for onPostExecute to show.
                return "Download failed";
            }
            // Success returns null.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            Log.d("PROCCESS", "onPostExecute");

            // Playback restarts only when a dialog was shown, which onPreExecute always does
            // before this point.
            if (dialog!=null){
                dialog.dismiss();
                ExoPlayer.start();
            }
            if (result != null) {
                Toast.makeText(getApplicationContext(), result, Toast.LENGTH_LONG).show();
            }

        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Log.d("PROCCESS", "onPreExecute");
            showDownloadDialog();
            ExoPlayer.pause();
            if (dialog!=null){
                dialog.show();
            }
        }

        @Override
        protected void onProgressUpdate(String... values) {
            // publishProgress sends the percent as text, so it is parsed back to an int here on
            // the main thread.
            setProgressto(Integer.parseInt(values[0]));
        }
    }


    /**
     * Copies the bundled watermark asset into app files once. A copy that fails part way is
     * deleted, so the next call copies it again.
     */
    public void writeFileToStorage(){
        AssetManager assetManager = getApplicationContext().getAssets();
        // Initialize a variable for the opened file.
        InputStream inputStream = null;
        try {
            File f = new File(getFilePath());
            if(f.exists()){
                return;
            }
            MediaUtils.createAppDirectories(getApplicationContext());

            inputStream = assetManager.open("watermark.png");
            OutputStream outputStream = new FileOutputStream(getFilePath());
            try {
                byte[] buffer = new byte[inputStream.available()];
                int length = 0;
                // Copies until read returns -1 and writes only the bytes read in each pass.
                while ((length = inputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, length);
                }
            } finally {
                // Make sure to close the output stream
                // to prevent memory leak.
                if (outputStream != null) {
                    outputStream.close();
                }
            }
        } catch (final FileNotFoundException ex) {
            ex.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
            new File(getFilePath()).delete();
        } finally {
            // Make sure to close the asset
            // to prevent memory leak.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
