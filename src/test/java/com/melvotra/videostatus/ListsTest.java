/*
 * Exercises the Spectrum, Lyrical and Video Status home lists and the category list against
 * database nodes. The tests cover which node each home screen shows, in push order. They check
 * where a row tap and a category icon lead, with what extras. They also check that an edited item
 * updates in place, that destroyed screens ignore later pushes, and that an offline start shows a
 * retry dialog until a network appears.
 */
package com.melvotra.videostatus;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.melvotra.videostatus.lyricaly.photonewListActivity_ly;
import com.melvotra.videostatus.photospect.FBads_CategoryListActivity_Spec;
import com.melvotra.videostatus.photospect.photoListActivity_Spec;
import com.melvotra.videostatus.photospect.photoVideoActivity_Spec;
import com.melvotra.videostatus.utility.MediaItem;
import com.melvotra.videostatus.videostaus.FBads_CategoryListAvtivity_vid;
import com.melvotra.videostatus.videostaus.photonewListAvtivity_vid;
import com.melvotra.videostatus.videostaus.photovideoActivity_vid;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ListsTest {

    @Test
    public void spectrumHomeListsTrendAndOpensPreviewAndCategory() {
        // The Spectrum home reads the trend node.
        seed("trend", "Sunrise", "Rain");
        Activity a = start(photoListActivity_Spec.class);
        assertEquals(Arrays.asList("Sunrise", "Rain"), names(a));
        // Row 1 is the second push, Rain, and it must open the Spectrum preview carrying that
        // item.
        assertTap(a, 1, photoVideoActivity_Spec.class, "Rain");
        assertCategory(a, R.id.love, FBads_CategoryListActivity_Spec.class, "love", "Love");
    }

    @Test
    public void lyricalHomeListsTrendLyAndOpensPreviewAndCategory() {
        // The Lyrical home reads trend_ly.
        seed("trend_ly", "Lyric A", "Lyric B");
        Activity a = start(photonewListActivity_ly.class);
        assertEquals(Arrays.asList("Lyric A", "Lyric B"), names(a));
        // Lyrical rows open the same preview class as Spectrum, and its categories use the
        // Spectrum category list.
        assertTap(a, 0, photoVideoActivity_Spec.class, "Lyric A");
        assertCategory(a, R.id.punjabi, FBads_CategoryListActivity_Spec.class, "punjabi_ly", "Punjabi");
    }

    @Test
    public void videoStatusHomeListsTrendLyAndOpensDownloadAndCategory() {
        // Video Status also reads trend_ly, but its rows open a different screen.
        seed("trend_ly", "Status A", "Status B");
        Activity a = start(photonewListAvtivity_vid.class);
        assertEquals(Arrays.asList("Status A", "Status B"), names(a));
        assertTap(a, 0, photovideoActivity_vid.class, "Status A");
        // For example, the sad icon must send Category sad_vid and Title Sad.
        assertCategory(a, R.id.sad, FBads_CategoryListAvtivity_vid.class, "sad_vid", "Sad");
    }

    @Test
    public void spectrumHomeShowsChangedItem() {
        seed("trend", "Sunrise");
        // Rain is pushed through its own reference so one of its fields can be changed after the
        // screen is up.
        DatabaseReference rain = FirebaseDatabase.getInstance().getReference().child("trend").push();
        rain.setValue(new MediaItem("Rain", "r.mp4", "r.webm", null));
        Activity a = start(photoListActivity_Spec.class);
        // Only the name child changes. The list must update that row in place, keep it second, and
        // add no new row.
        rain.child("name").setValue("Hail");
        idle();
        assertEquals(Arrays.asList("Sunrise", "Hail"), names(a));
    }

    @Test
    public void closedListsStopListening() {
        // The category screen reads its node from the Category extra; closed_vid is used by no
        // other test here.
        Intent category = new Intent(RuntimeEnvironment.getApplication(), FBads_CategoryListAvtivity_vid.class)
                .putExtra("Category", "closed_vid");
        List<ActivityController<? extends Activity>> screens = Arrays.asList(
                Robolectric.buildActivity(photoListActivity_Spec.class),
                Robolectric.buildActivity(photonewListActivity_ly.class),
                Robolectric.buildActivity(photonewListAvtivity_vid.class),
                Robolectric.buildActivity(FBads_CategoryListAvtivity_vid.class, category));
        // nodes[i] is the node that screens[i] reads, so the Lyrical and Video Status homes both
        // map to trend_ly.
        String[] nodes = {"trend", "trend_ly", "trend_ly", "closed_vid"};
        for (int i = 0; i < screens.size(); i++) {
            // The RecyclerView is kept past destroy so its adapter can be checked after the late
            // push.
            RecyclerView rv = screens.get(i).setup().get().findViewById(R.id.VidItem_List);
            idle();
            int shown = rv.getAdapter().getItemCount();
            screens.get(i).destroy();
            // This push comes after destroy. If a listener were still attached, the count would
            // grow, and the node name in the assertion message shows which screen did it.
            FirebaseDatabase.getInstance().getReference().child(nodes[i]).push()
                    .setValue(new MediaItem("Late", "l.mp4", "l.webm", null));
            idle();
            assertEquals(nodes[i], shown, rv.getAdapter().getItemCount());
        }
    }

    @Test
    public void offlineHomeShowsRetryDialogUntilNetworkReturns() {
        seed("trend", "Offline A");
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is how the screens see being offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        Activity a = start(photoListActivity_Spec.class);
        Dialog noNet = ShadowDialog.getLatestDialog();
        assertTrue(noNet.isShowing());
        // btn_skip acts as the retry button in this dialog.
        View retry = noNet.findViewById(R.id.btn_skip);
        assertNotNull(retry);
        // The node is seeded, but nothing loads while offline.
        assertTrue(names(a).isEmpty());

        // Retrying while still offline must leave the dialog showing.
        retry.performClick();
        idle();
        assertTrue(noNet.isShowing());

        // A connected Wi-Fi network makes the next retry succeed.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        retry.performClick();
        idle();
        // Once online, retry closes the dialog and the seeded item loads.
        assertFalse(noNet.isShowing());
        assertEquals(Arrays.asList("Offline A"), names(a));
    }

    private static void seed(String node, String... names) {
        DatabaseReference ref = FirebaseDatabase.getInstance().getReference().child(node);
        // Clears the node first, so it holds only the names given here.
        ref.setValue(null);
        for (String name : names) {
            // Push keys sort in creation order, so rows appear in argument order. The thumbnail is
            // null and the media paths point at no real file.
            ref.push().setValue(new MediaItem(name, "file:///none/" + name + ".mp4", "file:///none/" + name + ".webm", null));
        }
    }

    private static void idle() {
        // Drains the main looper so queued callbacks and adapter updates run before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Builds the screen through resume and then drains the looper so its first data arrives.
     */
    private static Activity start(Class<? extends Activity> type) {
        Activity a = Robolectric.buildActivity(type).setup().get();
        idle();
        return a;
    }

    /**
     * Measured and laid out at a fixed 1080 by 1920; before a layout pass the RecyclerView has no
     * child rows to read.
     */
    private static RecyclerView laidOut(Activity a) {
        RecyclerView rv = a.findViewById(R.id.VidItem_List);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        return rv;
    }

    private static List<String> names(Activity a) {
        RecyclerView rv = laidOut(a);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            // Reads rows from the laid-out child views, so the result lists only rows that fit on
            // screen, top to bottom.
            names.add(((TextView) rv.getChildAt(i).findViewById(R.id.tv_name)).getText().toString());
        }
        return names;
    }

    private static void assertTap(Activity a, int row, Class<?> preview, String name) {
        // Clears earlier starts so the intent read below comes from this tap.
        shadowOf(a).clearNextStartedActivities();
        // The holder exists only for a laid-out row, hence laidOut first.
        laidOut(a).findViewHolderForAdapterPosition(row).itemView.performClick();
        Intent started = shadowOf(a).getNextStartedActivity();
        assertEquals(preview.getName(), started.getComponent().getClassName());
        // The tapped item travels as the serializable MyClass extra.
        assertEquals(name, ((MediaItem) started.getSerializableExtra("MyClass")).getName());
    }

    /**
     * The icon must open the given list class with the node in Category and the heading in Title.
     */
    private static void assertCategory(Activity a, int icon, Class<?> list, String category, String title) {
        shadowOf(a).clearNextStartedActivities();
        a.findViewById(icon).performClick();
        Intent started = shadowOf(a).getNextStartedActivity();
        assertEquals(list.getName(), started.getComponent().getClassName());
        assertEquals(category, started.getStringExtra("Category"));
        assertEquals(title, started.getStringExtra("Title"));
    }
}
