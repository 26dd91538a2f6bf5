/*
 * Checks four screens that act as soon as they are created. ShareActivity sends a plain-text
 * message with the app's store link through a chooser. PolicyActivity shows the privacy_policy
 * string. FeedBackActivity opens the market page, and SettingActivity opens this package's app
 * details settings. Each test builds the activity through setup(), which runs create, start and
 * resume, and then reads the intent it launched from the Robolectric shadow. Three of the four
 * screens must also finish themselves after launching.
 */
package com.melvotra.videostatus;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @Test
    public void shareSendsStoreLinkThroughChooserAndFinishes() {
        Activity activity = Robolectric.buildActivity(ShareActivity.class).setup().get();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser only wraps the real request, so the action, type and text are checked on the
        // nested EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        // Uses contains rather than equals, so any wording around the link is allowed.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)
                .contains("https://play.google.com/store/apps/details?id=com.melvotra.videostatus"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void policyShowsPrivacyPolicy() {
        Activity activity = Robolectric.buildActivity(PolicyActivity.class).setup().get();
        TextView policy = activity.findViewById(R.id.tv_policy);
        // Compares against the string resource itself, so editing the policy text does not break
        // the test.
        assertEquals(activity.getString(R.string.privacy_policy), policy.getText().toString());
    }

    @Test
    public void feedbackOpensStorePageAndFinishes() {
        Activity activity = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("market://details?id=com.melvotra.videostatus"), view.getData());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void settingOpensAppDetailsAndFinishes() {
        Activity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The data URI is compared as a string: the "package:" scheme followed by the application
        // id.
        assertEquals("package:com.melvotra.videostatus", settings.getData().toString());
        assertTrue(activity.isFinishing());
    }
}
