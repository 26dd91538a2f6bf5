/*
 * Checks that photoVideoviewActivity plays the video whose path is stored in the "lastlink"
 * preferences. It also checks that this screen and photovideoviewActivity_vid both share that
 * video. Three icons send directly to a fixed app package, and iv_more wraps the same send in a
 * chooser. Every share must carry the content URI SHARED and the read-URI grant flag. start()
 * points external storage at DOWNLOADVIDEO's parent and commits the link before building the
 * screen, because the screen reads it during setup.
 */
package com.melvotra.videostatus.photospect;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.devbrackets.android.exomedia.ui.widget.VideoView;
import com.melvotra.videostatus.R;
import com.melvotra.videostatus.utility.MediaUtils;
import com.melvotra.videostatus.videostaus.photovideoviewActivity_vid;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ShareScreenTest {

    /**
     * The file is never created; the tests compare only paths and URIs.
     */
    private final String link = new File(MediaUtils.DOWNLOADVIDEO, "made_share.mp4").getAbsolutePath();
    /**
     * The expected share URI has the provider authority, a videos segment and the same file name
     * as link.
     */
    private static final Uri SHARED = Uri.parse("content://com.melvotra.videostatus.provider/videos/made_share.mp4");
    private photoVideoviewActivity activity;

    @Before
    public void start() {
        // the made video is in MediaUtils.DOWNLOADVIDEO, fixed at class load; Environment is fresh per test
        ShadowEnvironment.setExternalStorageDirectory(MediaUtils.DOWNLOADVIDEO.getParentFile().toPath());
        RuntimeEnvironment.getApplication().getSharedPreferences("lastlink", Context.MODE_PRIVATE)
                .edit().putString("link", link).commit();
        activity = Robolectric.buildActivity(photoVideoviewActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void playsLastLink() {
        VideoView player = activity.findViewById(R.id.exoPlayer);
        // The player receives the raw path, so it is compared as a plain string.
        assertEquals(link, player.getVideoUri().toString());
    }

    @Test
    public void sharesLinkToEachAppThroughFileProvider() {
        for (Activity screen : new Activity[]{activity,
                Robolectric.buildActivity(photovideoviewActivity_vid.class).setup().get()}) {
            assertShare(screen, R.id.iv_fb, "com.facebook.katana");
            assertShare(screen, R.id.iv_insta, "com.instagram.android");
            assertShare(screen, R.id.iv_whatsapp, "com.whatsapp");

            screen.findViewById(R.id.iv_more).performClick();
            Intent chooser = shadowOf(screen).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            assertSharesVideo(chooser.getParcelableExtra(Intent.EXTRA_INTENT));
        }
    }

    private static void assertShare(Activity screen, int icon, String pkg) {
        screen.findViewById(icon).performClick();
        Intent send = shadowOf(screen).getNextStartedActivity();
        // The package is set on the send intent itself, so it goes straight to that app without a
        // chooser.
        assertEquals(pkg, send.getPackage());
        assertSharesVideo(send);
    }

    private static void assertSharesVideo(Intent send) {
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(SHARED, send.getParcelableExtra(Intent.EXTRA_STREAM));
        // Tests only the read-grant bit; other flags may also be set.
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }
}
