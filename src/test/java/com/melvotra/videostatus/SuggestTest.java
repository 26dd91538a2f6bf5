/*
 * Tests mySuggestActivity's submit button against the "suggestion" node in the Firebase Realtime
 * Database. Text of acceptable length is stored as the single value under a new child key, the
 * field is cleared and a toast confirms it. "ab" instead sets an error on the field and stores
 * nothing. setUp deletes the node before each test so counts start at zero. suggestions() reads
 * the node back synchronously by idling the main looper around a single-value listener.
 */
package com.melvotra.videostatus;

import android.os.Looper;
import android.widget.EditText;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SuggestTest {

    private mySuggestActivity activity;
    private EditText field;

    @Before
    public void setUp() {
        // Writing null removes the node and everything under it.
        FirebaseDatabase.getInstance().getReference().child("suggestion").setValue(null);
        activity = Robolectric.buildActivity(mySuggestActivity.class).setup().get();
        field = activity.findViewById(R.id.textInputEditText);
    }

    @Test
    public void submitStoresTextUnderNewKeyAndClearsField() {
        field.setText("More love songs");
        activity.findViewById(R.id.materialButton).performClick();
        Map<?, ?> stored = suggestions();
        assertEquals(1, stored.size());
        // The child key is generated, so only the one stored value is checked.
        assertEquals("More love songs", stored.values().iterator().next());
        assertEquals("", field.getText().toString());
        assertNull(field.getError());
        assertEquals("Your Suggestion is Submitted", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shortTextGetsErrorAndStoresNothing() {
        field.setText("ab");
        activity.findViewById(R.id.materialButton).performClick();
        // Two characters are rejected with an error on the field instead of a toast.
        assertEquals("Enter Text First", field.getError().toString());
        assertTrue(suggestions().isEmpty());
    }

    private static Map<?, ?> suggestions() {
        // Lets work posted by the click run before the read is issued.
        shadowOf(Looper.getMainLooper()).idle();
        // A one-element array lets the anonymous listener hand back a value, since captured locals
        // must be effectively final.
        Map<?, ?>[] result = {null};
        FirebaseDatabase.getInstance().getReference().child("suggestion")
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot snapshot) {
                        // A missing node gives a null value, which is turned into an empty map.
                        // That keeps "nothing stored" apart from "no snapshot arrived".
                        Map<?, ?> value = snapshot.getValue(Map.class);
                        result[0] = value == null ? new HashMap<>() : value;
                    }

                    @Override
                    public void onCancelled(DatabaseError error) {
                        fail(error.toString());
                    }
                });
        // Delivers the listener callback. If it never came, result[0] stays null and the next
        // assert fails.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull("no snapshot delivered", result[0]);
        return result[0];
    }
}
