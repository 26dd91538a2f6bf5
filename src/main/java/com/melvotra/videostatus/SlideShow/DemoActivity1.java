/*
 * Turns a picked photo into a status video. onCreate reads the chosen template from the MyClass
 * extra. The select button opens the gallery, and onActivityResult crops the photo, saves it as a
 * JPEG and records its path in imagePath. The create button only proceeds once that path is set.
 * createVideo then runs one FFmpeg command over the photo, the template's webm and the watermark.
 * On success it stores the output path in preferences and starts the viewer; on failure it shows a
 * toast.
 */
package com.melvotra.videostatus.SlideShow;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.melvotra.videostatus.R;
import com.melvotra.videostatus.photospect.photoVideoviewActivity;
import com.melvotra.videostatus.utility.MediaItem;
import com.melvotra.videostatus.utility.MediaUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import nl.bravobit.ffmpeg.FFcommandExecuteResponseHandler;
import nl.bravobit.ffmpeg.FFmpeg;

/**
 * Lets the user pick a photo and renders the Spectrum template over it, with the watermark, into
 * an mp4 in MediaUtils.DOWNLOADVIDEO. The result is opened in photoVideoviewActivity.
 */
public class DemoActivity1 extends AppCompatActivity implements View.OnClickListener {
    /**
     * Ties the gallery result back to onActivityResult, which ignores any other request code.
     */
    private static final int PICK_IMAGE = 101;

    private Toolbar toolbar;
    private ImageView iv_preview;
    private Button btn_select, btn_create;
    /**
     * Template from the previous screen; its name picks both the template file under Spectrum and
     * the start of the output file name.
     */
    private MediaItem item;
    /**
     * Absolute path of the saved, cropped JPEG. It is null until a pick succeeds, and a failed
     * later pick leaves the earlier value in place.
     */
    private String imagePath;
    /**
     * Shown for the whole encode and dismissed in both onSuccess and onFailure.
     */
    private MediaUtils.LoadingDialog loadingDialog = new MediaUtils.LoadingDialog();

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_demo);
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(getResources().getColor(R.color.White));
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_action_back));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        iv_preview = findViewById(R.id.iv_preview);
        btn_select = findViewById(R.id.btn_select);
        btn_create = findViewById(R.id.btn_create);
        btn_select.setOnClickListener(this);
        btn_create.setOnClickListener(this);
        // Read once here; createVideo calls item.getName() directly.
        item = (MediaItem) getIntent().getSerializableExtra("MyClass");
    }

    public void onClick(View view) {
        if (view.getId() == R.id.btn_select) {
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setType("image/*");
            startActivityForResult(intent, PICK_IMAGE);
        } else if (view.getId() == R.id.btn_create) {
            // Guards against encoding before a photo exists, since the command needs imagePath as
            // its first input.
            if (imagePath == null) {
                Toast.makeText(this, "Please select a photo first", Toast.LENGTH_SHORT).show();
                return;
            }
            createVideo();
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks, other request codes and results without a Uri return early and keep the
        // current photo and preview.
        if (requestCode != PICK_IMAGE || resultCode != RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        // The Uri is opened through the ContentResolver, not treated as a file path, and
        // try-with-resources closes the stream even when decoding throws.
        try (InputStream in = getContentResolver().openInputStream(data.getData())) {
            Bitmap bmp = BitmapFactory.decodeStream(in);
            // Cropped to VIDEO_WIDTH by VIDEO_HEIGHT, the same size the template is scaled to in
            // the filter, so the two layers line up when overlaid at 0:0.
            Bitmap cropped = MediaUtils.centerCropBitmap(bmp, MediaUtils.VIDEO_WIDTH, MediaUtils.VIDEO_HEIGHT);
            // The random suffix gives each pick its own file name in the images directory.
            File file = new File(MediaUtils.clearAndGetImagesDir(), "img_" + MediaUtils.RandomGen() + ".jpg");
            try (FileOutputStream out = new FileOutputStream(file)) {
                // JPEG quality 95 out of 100; the inner try closes the file before its path is
                // published.
                cropped.compress(Bitmap.CompressFormat.JPEG, 95, out);
            }
            // Set only after the write finishes, so an exception while opening, decoding, cropping
            // or writing leaves imagePath unchanged.
            imagePath = file.getAbsolutePath();
            iv_preview.setImageBitmap(cropped);
        } catch (Exception e) {
            Log.e("DemoActivity1", "Could not load photo", e);
            Toast.makeText(this, "Could not load photo", Toast.LENGTH_SHORT).show();
        }
    }

    private void createVideo() {
        // For an item named Rain this is <filesDir>/Spectrum/Rain.webm; the watermark sits
        // directly in filesDir.
        String template = getFilesDir().getAbsolutePath() + "/Spectrum/" + item.getName() + ".webm";
        String watermark = getFilesDir().getAbsolutePath() + "/watermark.png";
        // Ensures the output folder exists before FFmpeg writes into it; the mkdirs result is not
        // checked.
        if (!MediaUtils.DOWNLOADVIDEO.exists()) {
            MediaUtils.DOWNLOADVIDEO.mkdirs();
        }
        // Final because the callback reads it, e.g. Rain_<random>.mp4 inside DOWNLOADVIDEO.
        final String output = new File(MediaUtils.DOWNLOADVIDEO, item.getName() + "_" + MediaUtils.RandomGen() + ".mp4").getAbsolutePath();
        // Photo looped as background, template (decoded with libvpx-vp9 to keep its alpha) scaled
        // over it until it ends, watermark in the bottom-right corner.
        String[] cmd = new String[]{"-y",
                "-loop", "1", "-i", imagePath,
                "-c:v", "libvpx-vp9", "-i", template,
                "-i", watermark,
                "-filter_complex", "[1:v]scale=" + MediaUtils.VIDEO_WIDTH + ":" + MediaUtils.VIDEO_HEIGHT + "[fg];"
                + "[0:v][fg]overlay=0:0:shortest=1[v];[v][2:v]overlay=W-w-10:H-h-10[out]",
                "-map", "[out]", "-map", "1:a?",
                "-c:v", "libx264", "-pix_fmt", "yuv420p", "-c:a", "aac",
                output};
        // In cmd, -y lets FFmpeg overwrite an existing file, and the ? in "1:a?" makes the
        // template's audio optional, so a silent template still encodes. The dialog goes up before
        // execute so that the callbacks have something to dismiss.
        loadingDialog.ShowDialog(this);
        // execute returns at once and reports through the handler. Both success and failure
        // dismiss the dialog, and neither clears imagePath, so the user can press create again.
        FFmpeg.getInstance(this).execute(cmd, new FFcommandExecuteResponseHandler() {
            public void onStart() {
            }

            // FFmpeg output lines are only logged.
            public void onProgress(String message) {
                Log.d("PROCESS", message);
            }

            public void onFailure(String message) {
                Log.e("PROCESS", message);
                loadingDialog.DismissDialog(DemoActivity1.this);
                Toast.makeText(DemoActivity1.this, "Video not created", Toast.LENGTH_SHORT).show();
            }

            public void onSuccess(String message) {
                loadingDialog.DismissDialog(DemoActivity1.this);
                // The viewer intent carries no extras. The new file's path is written under key
                // link in the lastlink preferences just before the viewer starts, and apply saves
                // it in the background.
                getSharedPreferences("lastlink", Context.MODE_PRIVATE).edit().putString("link", output).apply();
                startActivity(new Intent(DemoActivity1.this, photoVideoviewActivity.class));
            }

            public void onFinish() {
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up is treated as Back, so the arrow leaves the same way the system key does.
        onBackPressed();
        return true;
    }
}
