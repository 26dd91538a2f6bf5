/*
 * Launches btavoVideoViewActivity with a file URI in the "VideoPath" extra and checks that its
 * VideoView gets that exact URI and starts playing. Tapping the player once pauses it and shows
 * the iv_play icon; tapping it again resumes playback and hides the icon. The tap helper sends a
 * touch-down before the click, so both touch and click handling on the player are exercised.
 */
package com.melvotra.videostatus;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.devbrackets.android.exomedia.ui.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

    @Test
    public void playsPathAndTapTogglesPause() {
        // The path holds an encoded space, and the check compares against Uri.parse(path), so the
        // screen must pass the extra through without re-encoding or decoding it.
        String path = "file:///sdcard/Me%20Like/a.mp4";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), btavoVideoViewActivity.class)
                .putExtra("VideoPath", path);
        btavoVideoViewActivity activity = Robolectric.buildActivity(btavoVideoViewActivity.class, intent).setup().get();
        // Runs work posted to the main looper during setup, such as starting playback, before the
        // assertions read player state.
        shadowOf(Looper.getMainLooper()).idle();
        VideoView player = activity.findViewById(R.id.exoPlayer);
        View play = activity.findViewById(R.id.iv_play);
        assertEquals(Uri.parse(path), player.getVideoUri());
        assertTrue(player.isPlaying());

        tap(player);
        assertFalse(player.isPlaying());
        assertEquals(View.VISIBLE, play.getVisibility());

        tap(player);
        assertTrue(player.isPlaying());
        assertEquals(View.GONE, play.getVisibility());
    }

    private static void tap(View player) {
        // Sends a down event at time 0 and point (0,0). performClick returns true only when a
        // click listener ran, so the assert proves the player has one.
        player.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        assertTrue(player.performClick());
    }
}
