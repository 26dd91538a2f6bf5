/*
 * Tests DemoActivity1, which turns a picked photo into a video under a template named by the
 * MediaItem in the "MyClass" extra. setUp opens the screen with an item named Glow. The main test
 * builds a real semi-transparent WebM template with ffmpeg and stages the watermark asset in
 * filesDir. It then feeds a blue PNG back as the pick result and checks three outputs: the
 * 720x1280 preview, the saved JPEG copy and the rendered mp4, which it measures with ffprobe.
 * NATIVE graphics mode makes bitmaps hold real pixels, and ffmpeg and ffprobe must be on the host
 * PATH.
 */
package com.melvotra.videostatus.SlideShow;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.ImageView;

import com.melvotra.videostatus.R;
import com.melvotra.videostatus.photospect.photoVideoviewActivity;
import com.melvotra.videostatus.utility.MediaItem;
import com.melvotra.videostatus.utility.MediaUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DemoActivityTest {
    private Application app;
    private DemoActivity1 activity;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, DemoActivity1.class).putExtra("MyClass", new MediaItem("Glow", "i", "v", "t"));
        activity = Robolectric.buildActivity(DemoActivity1.class, intent).setup().get();
    }

    /**
     * Merges stderr into stdout and writes both to the log, which each call overwrites. Fails if
     * the process runs past 60 seconds or exits non-zero, and uses the trimmed output as the
     * failure message. Returns that output.
     */
    private static String run(File log, String... cmd) throws Exception {
        Process process = new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(log).start();
        assertTrue(process.waitFor(60, TimeUnit.SECONDS));
        String out = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8).trim();
        assertEquals(out, 0, process.exitValue());
        return out;
    }

    @Test
    public void createRendersPhotoUnderTemplateAndOpensShare() throws Exception {
        File log = new File(app.getCacheDir(), "ffmpeg.log");
        File template = new File(app.getFilesDir(), "Spectrum/Glow.webm");
        template.getParentFile().mkdirs();
        // Makes a 1-second, 180x320 red source at 50% alpha. The yuva420p format plus VP9 keeps
        // the alpha channel in the WebM, and -y overwrites any earlier file.
        run(log, "ffmpeg", "-y", "-f", "lavfi", "-i", "color=c=red@0.5:s=180x320:d=1,format=yuva420p",
                "-c:v", "libvpx-vp9", "-pix_fmt", "yuva420p", template.getPath());
        // Copies the watermark asset out of the APK assets into a plain file under filesDir before
        // create is clicked.
        try (InputStream in = app.getAssets().open("watermark.png");
             FileOutputStream out = new FileOutputStream(new File(app.getFilesDir(), "watermark.png"))) {
            out.write(in.readAllBytes());
        }
        File photo = new File(app.getCacheDir(), "photo.png");
        // At 200x300 the photo is 0.667 wide per unit of height against the target's 0.5625, so
        // the preview can reach 720x1280 only by scaling and cropping.
        Bitmap bitmap = Bitmap.createBitmap(200, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        ShadowActivity shadow = shadowOf(activity);
        activity.findViewById(R.id.btn_select).performClick();
        Intent pick = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Delivers RESULT_OK with the photo's file URI as if the picker had returned it, which
        // drives the activity's result handling.
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        Bitmap preview = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.iv_preview)).getDrawable()).getBitmap();
        assertEquals(720, preview.getWidth());
        assertEquals(1280, preview.getHeight());
        // Exactly one image must be saved under .Music/Images. The bytes 0xFF 0xD8 are the JPEG
        // start-of-image marker.
        File[] saved = new File(Environment.getExternalStorageDirectory(), ".Music/Images").listFiles();
        assertEquals(1, saved.length);
        byte[] jpeg = Files.readAllBytes(saved[0].toPath());
        assertEquals((byte) 0xFF, jpeg[0]);
        assertEquals((byte) 0xD8, jpeg[1]);

        activity.findViewById(R.id.btn_create).performClick();
        // Polls up to 1200 times at 50 ms (about 60 s) until a screen starts or a toast appears.
        // Each round idles the main looper so callbacks from the background render run. peek
        // leaves the intent queued for the later read.
        for (int i = 0; i < 1200 && shadow.peekNextStartedActivity() == null && ShadowToast.getLatestToast() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // Any toast here means the render reported a problem, so none may have been shown.
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals(photoVideoviewActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        // The render records its output path in the "lastlink" preferences under "link". It must
        // sit in DOWNLOADVIDEO and be named Glow_…mp4.
        String link = app.getSharedPreferences("lastlink", Context.MODE_PRIVATE).getString("link", null);
        File video = new File(link);
        assertEquals(MediaUtils.DOWNLOADVIDEO, video.getParentFile());
        assertTrue(video.getName().startsWith("Glow_") && video.getName().endsWith(".mp4"));
        // Prints width and height of the first video stream as bare CSV, so the rendered video
        // must be exactly 720x1280.
        assertEquals("720,1280", run(log, "ffprobe", "-v", "error", "-select_streams", "v:0",
                "-show_entries", "stream=width,height", "-of", "csv=p=0", link));
        // DOWNLOADVIDEO is not reset between tests, so the rendered file is removed here.
        video.delete();
    }

    @Test
    public void createWithoutPhotoAsksForOne() {
        // With no photo picked, create must only show a toast and start nothing.
        activity.findViewById(R.id.btn_create).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Please select a photo first", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
