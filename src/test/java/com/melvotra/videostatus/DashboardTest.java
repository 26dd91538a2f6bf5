/*
 * Covers the dashboard screen. The tests check that start-up copies the watermark asset into
 * files, creates the Me Like folder and shows the version. They check that each menu id starts its
 * screen, and that home and back close the drawer before back finishes the activity. Storage
 * permissions are granted before each build.
 */
package com.melvotra.videostatus;

import android.Manifest;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.melvotra.videostatus.lyricaly.photonewListActivity_ly;
import com.melvotra.videostatus.photospect.photoListActivity_Spec;
import com.melvotra.videostatus.videostaus.photonewListAvtivity_vid;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

    private photoDashBoardActivity activity;

    @Before
    public void setUp() {
        // Granted before the activity is built, so its start-up code already sees the permissions.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // setup drives create, start, resume and visible in one call.
        activity = Robolectric.buildActivity(photoDashBoardActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startCopiesWatermarkMakesFolderAndShowsVersion() throws Exception {
        File copy = new File(activity.getFilesDir(), "watermark.png");
        byte[] asset;
        try (InputStream in = activity.getAssets().open("watermark.png")) {
            asset = in.readAllBytes();
        }
        // Without this check, two empty files would also pass the equality test below.
        assertTrue(asset.length > 0);
        assertArrayEquals(asset, Files.readAllBytes(copy.toPath()));
        // The folder is looked up under the external storage root.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "Me Like").isDirectory());
        // Exact text, including the space after v.
        assertEquals("v 1.8", ((TextView) activity.findViewById(R.id.tv_version)).getText().toString());
    }

    @Test
    public void itemsOpenTheirScreens() {
        // Each row pairs a clickable id with the class it must open. Several classes appear under
        // two ids, and both must lead to the same class.
        Object[][] table = {
                {R.id.ic_video_status, photonewListAvtivity_vid.class},
                {R.id.ic_spectrum, photoListActivity_Spec.class},
                {R.id.ic_lyrical, photonewListActivity_ly.class},
                {R.id.ic_mycreation, photoMyVideosActivity.class},
                {R.id.ic_setting, SettingActivity.class},
                {R.id.ic_suggest, mySuggestActivity.class},
                {R.id.ic_msuggest, mySuggestActivity.class},
                {R.id.ic_share, ShareActivity.class},
                {R.id.ic_mshare, ShareActivity.class},
                {R.id.ic_policy, PolicyActivity.class},
                {R.id.ic_mpolicy, PolicyActivity.class},
                {R.id.ic_feedback, FeedBackActivity.class},
                {R.id.ic_mfeedback, FeedBackActivity.class},
        };
        for (Object[] row : table) {
            // performClick returns true only when a click listener is attached, so a missing
            // listener fails here and not at the intent check.
            assertTrue(activity.findViewById((Integer) row[0]).performClick());
            // getNextStartedActivity takes the intent off the queue, so each row sees only the
            // start from its own click; null means nothing started.
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertNotNull("item " + row[1], started);
            assertEquals(((Class<?>) row[1]).getName(), started.getComponent().getClassName());
        }
    }

    @Test
    public void homeAndBackCloseTheDrawer() {
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // false opens the drawer without animating, so it is open at once.
        drawer.openDrawer(GravityCompat.START, false);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        activity.findViewById(R.id.ic_mhome).performClick();
        // Closing animates, so time must advance before the state is checked.
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));

        drawer.openDrawer(GravityCompat.START, false);
        // With the drawer open, back must only close it and must not finish the activity.
        activity.onBackPressed();
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertFalse(activity.isFinishing());

        // With the drawer closed, a second back finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    // Robolectric draws no frames, so the drawer's slide is stepped here as a frame would.
    private static void settle(DrawerLayout drawer) {
        // Twenty steps of 50 ms give one second of clock time, and each computeScroll moves the
        // slide forward.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            drawer.computeScroll();
        }
    }
}
