/*
 * Seeds the Firebase node "catlist_love_vid" with two MediaItems. It then runs the same check on
 * the video-status list and the spectrum list. Each must show the "Title" extra, list both items
 * in insertion order in its RecyclerView, and open its preview screen with the tapped item in
 * "MyClass". The "Category" extra names the node the list reads.
 */
package com.melvotra.videostatus.videostaus;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.melvotra.videostatus.R;
import com.melvotra.videostatus.photospect.FBads_CategoryListActivity_Spec;
import com.melvotra.videostatus.photospect.photoVideoActivity_Spec;
import com.melvotra.videostatus.utility.MediaItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CategoryListTest {

    @Before
    public void seed() {
        DatabaseReference ref = FirebaseDatabase.getInstance().getReference().child("catlist_love_vid");
        // Clears the node first so repeated seeding does not add duplicate entries.
        ref.setValue(null);
        for (String name : new String[]{"Heart", "Rose"}) {
            // push() keys sort by creation time, so Heart comes before Rose. The thumbnail field
            // is left null.
            ref.push().setValue(new MediaItem(name, "file:///none/" + name + ".mp4", "file:///none/" + name + ".webm", null));
        }
    }

    @Test
    public void videoStatusListShowsTitleAndItemsAndOpensDownloadScreen() {
        assertListOpens(FBads_CategoryListAvtivity_vid.class, photovideoActivity_vid.class);
    }

    @Test
    public void spectrumListOpensTemplatePreview() {
        assertListOpens(FBads_CategoryListActivity_Spec.class, photoVideoActivity_Spec.class);
    }

    private static void assertListOpens(Class<? extends Activity> list, Class<?> preview) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), list)
                .putExtra("Category", "catlist_love_vid").putExtra("Title", "Love");
        Activity a = Robolectric.buildActivity(list, intent).setup().get();
        // Lets the database callback fill the adapter before the list is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Love", ((TextView) a.findViewById(R.id.tv_title)).getText().toString());

        RecyclerView rv = a.findViewById(R.id.VidItem_List);
        // Nothing lays out views on its own here, so an explicit measure and layout at 1080x1920
        // makes the RecyclerView create rows for both items.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        assertEquals(2, rv.getChildCount());
        assertEquals("Heart", ((TextView) rv.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
        assertEquals("Rose", ((TextView) rv.getChildAt(1).findViewById(R.id.tv_name)).getText().toString());

        // Position 1 is Rose. Its view holder exists only because the layout above created the
        // rows.
        rv.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent started = shadowOf(a).getNextStartedActivity();
        assertEquals(preview.getName(), started.getComponent().getClassName());
        assertEquals("Rose", ((MediaItem) started.getSerializableExtra("MyClass")).getName());
    }
}
