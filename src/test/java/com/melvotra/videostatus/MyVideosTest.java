/*
 * Tests the My Videos screen over the real DOWNLOADVIDEO folder, filled with two mp4 files and one
 * text file before each test. With permissions granted, it checks the list and each row's play,
 * share and delete actions. With permissions denied, it checks that no adapter is set and no
 * watermark is copied.
 */
package com.melvotra.videostatus;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melvotra.videostatus.utility.MediaUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyVideosTest {

    /**
     * Same order as the dashboard's storage request: write, then read.
     */
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    private final File dir = MediaUtils.DOWNLOADVIDEO;

    @Before
    public void setUp() throws Exception {
        // Created first because listFiles returns null for a missing folder.
        dir.mkdirs();
        // the list reads MediaUtils.DOWNLOADVIDEO, fixed at class load; Environment is fresh per test
        ShadowEnvironment.setExternalStorageDirectory(dir.getParentFile().toPath());
        // Removes files left by an earlier test so the counts below start from these three.
        for (File old : dir.listFiles()) old.delete();
        for (String name : new String[]{"a.mp4", "b.mp4", "notes.txt"}) {
            Files.write(new File(dir, name).toPath(), new byte[]{1, 2, 3});
        }
    }

    @Test
    public void listsVideosThatPlayShareAndDelete() {
        // Granted before build, so the list loads during start-up.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        photoMyVideosActivity activity = Robolectric.buildActivity(photoMyVideosActivity.class).setup().get();
        RecyclerView rv = activity.findViewById(R.id.view_videolist);
        layout(rv);
        // Two of the three files are listed; notes.txt is not.
        assertEquals(2, rv.getAdapter().getItemCount());
        assertEquals(2, rv.getChildCount());
        File a = new File(dir, "a.mp4");
        View row = row(rv, "a.mp4");

        row.findViewById(R.id.iv_thumb).performClick();
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(btavoVideoViewActivity.class.getName(), play.getComponent().getClassName());
        // The player gets the file Uri of a.mp4 as a string in VideoPath.
        assertEquals(Uri.fromFile(a).toString(), play.getStringExtra("VideoPath"));

        row.findViewById(R.id.iv_share).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // Shares go out as a content Uri from the app's provider, carrying a read grant, not as a
        // file path.
        assertEquals(Uri.parse("content://com.melvotra.videostatus.provider/videos/a.mp4"), send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        int position = rv.getChildAdapterPosition(row);
        // Starts at MIN_VALUE so the test fails if no range-changed notice arrives.
        int[] rebindFrom = {Integer.MIN_VALUE};
        rv.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                rebindFrom[0] = positionStart;
            }
        });
        // Delete must remove the file, send a change notice starting at the row's old position,
        // drop the count to one and show a toast.
        row.findViewById(R.id.iv_delete).performClick();
        layout(rv);
        assertFalse(a.exists());
        assertEquals(position, rebindFrom[0]);
        assertEquals(1, rv.getAdapter().getItemCount());
        assertNull(row(rv, "a.mp4"));
        assertNotNull(row(rv, "b.mp4"));
        assertEquals("File deleted", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deniedPermissionShowsNoListAndCopiesNoWatermark() {
        // No permissions are granted, so the list gets no adapter at start-up.
        photoMyVideosActivity activity = Robolectric.buildActivity(photoMyVideosActivity.class).setup().get();
        RecyclerView rv = activity.findViewById(R.id.view_videolist);
        assertNull(rv.getAdapter());
        // A denied result for request code 3 must still leave the list empty and must not copy the
        // watermark.
        activity.onRequestPermissionsResult(3, STORAGE,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        layout(rv);
        assertNull(rv.getAdapter());
        assertEquals(0, rv.getChildCount());
        assertFalse(new File(activity.getFilesDir(), "watermark.png").exists());
    }

    private static void layout(RecyclerView rv) {
        // Drains queued work before measuring, so the layout reflects the latest adapter changes.
        shadowOf(Looper.getMainLooper()).idle();
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
    }

    private static View row(RecyclerView rv, String title) {
        for (int i = 0; i < rv.getChildCount(); i++) {
            View row = rv.getChildAt(i);
            // Matches rows by their title text; null means no visible row has that name.
            if (title.equals(((TextView) row.findViewById(R.id.title)).getText().toString())) return row;
        }
        return null;
    }
}
