/*
 * Seeds two items into each of three nodes, then builds the dashboard through its whole start-up
 * lifecycle. It grants the storage permissions and hands the dashboard a granted result for
 * request code 3, drains the main looper, and walks the view tree from the drawer root. Each
 * visible TextView is printed, indented two spaces deeper per level.
 */
package com.melvotra.videostatus;

import android.Manifest;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.melvotra.videostatus.utility.MediaItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app in its host, Robolectric: puts a few templates into the database, starts the
 * application and the launcher screen, grants the storage permissions as a user would, and prints
 * what the dashboard shows. Run with: mvn -B test -Dtest=AppLauncher
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void start() {
        DatabaseReference root = FirebaseDatabase.getInstance().getReference();
        String[] nodes = {"trend", "trend_ly", "love_vid"};
        for (String node : nodes) {
            for (String name : new String[]{"Sunrise", "Rain"}) {
                // For node trend and name Sunrise the base ends in /trend/sunrise, and the item
                // gets that base with .mp4, .webm and .png.
                String base = "http://127.0.0.1:8080/" + node + "/" + name.toLowerCase();
                // push creates a fresh child key each time, so items with the same name in
                // different nodes never overwrite one another.
                root.child(node).push().setValue(new MediaItem(name, base + ".mp4", base + ".webm", base + ".png"));
            }
        }

        ActivityController<photoDashBoardActivity> controller = Robolectric.buildActivity(photoDashBoardActivity.class).setup();
        photoDashBoardActivity activity = controller.get();
        String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        // Granting through the shadow makes later permission checks return granted; the callback
        // below does not change what those checks report.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(storage);
        // Sends the result the system would give after both grants are accepted.
        activity.onRequestPermissionsResult(3, storage, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // Runs the work the grant queued, so the printed tree shows its effect.
        shadowOf(activity.getMainLooper()).idle();

        System.out.println("== " + activity.getString(R.string.app_name) + ": dashboard ==");
        print(activity.findViewById(R.id.drawer_layout), "");
    }

    private static void print(View view, String indent) {
        // isShown is false when this view or any ancestor is not visible, so hidden text is left
        // out.
        if (view instanceof TextView && view.isShown()) {
            System.out.println(indent + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Depth first, so children print right under their parent in layout order.
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
