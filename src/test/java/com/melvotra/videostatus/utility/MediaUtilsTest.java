/*
 * Unit checks of MediaUtils with native graphics. centerCropBitmap scales to cover the target and
 * trims the overflow evenly, and returns the input itself when the size already matches.
 * toRoundCorner yields a usable bitmap with clear corners. getDurationSeconds falls back to 0 for
 * a file it cannot read. getDownloadVideo lists only .mp4 files directly inside a folder and
 * returns an empty list for an empty or missing folder.
 */
package com.melvotra.videostatus.utility;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.ArrayList;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MediaUtilsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void centerCropFillsTargetAndTrimsSides() {
        Bitmap square = Bitmap.createBitmap(1000, 1000, Bitmap.Config.ARGB_8888);
        square.eraseColor(Color.BLUE);
        Paint red = new Paint();
        red.setColor(Color.RED);
        // A red stripe over x 0 to 300 on a blue square marks where the crop lands.
        new Canvas(square).drawRect(0, 0, 300, 1000, red);

        Bitmap out = MediaUtils.centerCropBitmap(square, 720, 1280);
        assertEquals(720, out.getWidth());
        assertEquals(1280, out.getHeight());
        // 1.28 scale, 280 px trimmed per side: source x 300 lands at 104, x 781 at 720
        assertEquals(Color.RED, out.getPixel(0, 640));
        // Samples at 100 and 110 sit either side of the mapped edge at 104, so smoothing at the
        // boundary does not matter.
        assertEquals(Color.RED, out.getPixel(100, 640));
        assertEquals(Color.BLUE, out.getPixel(110, 640));
        assertEquals(Color.BLUE, out.getPixel(719, 640));

        Bitmap exact = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        // assertSame requires the very same object back, with no copy, when the size already
        // matches.
        assertSame(exact, MediaUtils.centerCropBitmap(exact, 720, 1280));
    }

    @Test
    public void toRoundCornerGivesDrawableBitmapWithClearCorners() {
        Bitmap square = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        square.eraseColor(Color.RED);
        // With radius 30 on 100x100, the corner pixel lies outside the arc and the center lies
        // inside the fill.
        Bitmap out = MediaUtils.toRoundCorner(square, 30);
        assertFalse(out.isRecycled());
        assertEquals(Color.TRANSPARENT, out.getPixel(0, 0));
        assertEquals(Color.RED, out.getPixel(50, 50));
    }

    @Test
    public void getDurationSecondsGivesZeroForUnreadableMedia() {
        // Built without setup(); it only serves as a Context.
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        assertEquals(0, MediaUtils.getDurationSeconds(activity, new File(tmp.getRoot(), "missing.mp4").getPath()));
    }

    @Test
    public void getDownloadVideoListsOnlyTopLevelMp4() throws Exception {
        // Uses the same folder name, space included, as the download folder.
        File dir = tmp.newFolder("Me Like");
        File clip = new File(dir, "clip.mp4");
        assertTrue(clip.createNewFile());
        assertTrue(new File(dir, "notes.txt").createNewFile());
        File sub = new File(dir, "sub");
        assertTrue(sub.mkdir());
        assertTrue(new File(sub, "inner.mp4").createNewFile());

        ArrayList<MediaItem> list = MediaUtils.getDownloadVideo(dir);
        assertEquals(1, list.size());
        assertEquals("clip.mp4", list.get(0).getName());
        // getName holds the file name with its extension, and getVideo holds the full path.
        assertEquals(clip.getPath(), list.get(0).getVideo());

        assertTrue(MediaUtils.getDownloadVideo(tmp.newFolder("empty")).isEmpty());
        // A missing folder yields an empty list rather than null or an exception.
        assertTrue(MediaUtils.getDownloadVideo(new File(dir, "missing")).isEmpty());
    }
}
