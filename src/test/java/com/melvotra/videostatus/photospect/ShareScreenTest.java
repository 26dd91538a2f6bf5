package com.melvotra.videostatus.photospect;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.devbrackets.android.exomedia.ui.widget.VideoView;
import com.melvotra.videostatus.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ShareScreenTest {

    private final String link = new File(RuntimeEnvironment.getApplication().getFilesDir(), "made_share.mp4").getAbsolutePath();
    private photoVideoviewActivity activity;

    @Before
    public void start() {
        RuntimeEnvironment.getApplication().getSharedPreferences("lastlink", Context.MODE_PRIVATE)
                .edit().putString("link", link).commit();
        activity = Robolectric.buildActivity(photoVideoviewActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void playsLastLink() {
        VideoView player = activity.findViewById(R.id.exoPlayer);
        assertEquals(link, player.getVideoUri().toString());
    }

    @Test
    public void sharesLinkToEachApp() {
        assertShare(R.id.iv_fb, "com.facebook.katana");
        assertShare(R.id.iv_insta, "com.instagram.android");
        assertShare(R.id.iv_whatsapp, "com.whatsapp");

        activity.findViewById(R.id.iv_more).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(Uri.fromFile(new File(link)), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    private void assertShare(int icon, String pkg) {
        activity.findViewById(icon).performClick();
        Intent send = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(pkg, send.getPackage());
        assertEquals(Uri.fromFile(new File(link)), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
