/*
 * Tests the create button of photoVideoActivity_Spec. A loopback HTTP server serves fixed bytes
 * for any path and counts requests. If the template is missing, a progress dialog appears while it
 * downloads to files/Spectrum/<name>.webm. The dialog then closes, DemoActivity1 starts with the
 * item and "from" set to false, and the screen finishes. If the template is already on disk, the
 * maker opens at once with no request. A name containing "../" is refused with a "Download failed"
 * toast, and the screen stays open.
 */
package com.melvotra.videostatus.photospect;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.melvotra.videostatus.R;
import com.melvotra.videostatus.SlideShow.DemoActivity1;
import com.melvotra.videostatus.utility.MediaItem;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SpectrumPreviewTest {
    /**
     * Served for every path, so matching the saved file proves the bytes were written unchanged.
     */
    private static final byte[] TEMPLATE = "spectrum template bytes".getBytes(StandardCharsets.UTF_8);
    /**
     * Incremented on the server's handler thread and read on the test thread, hence atomic.
     */
    private final AtomicInteger requests = new AtomicInteger();
    private HttpServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        // Port 0 takes any free port; clickCreate reads the real port back to build its URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            requests.incrementAndGet();
            exchange.sendResponseHeaders(200, TEMPLATE.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(TEMPLATE);
            }
        });
        server.start();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private photoVideoActivity_Spec clickCreate(String name) {
        // Every URL field of the item points at the server; the context at "/" answers any path.
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/t.webm";
        Intent intent = new Intent(app, photoVideoActivity_Spec.class).putExtra("MyClass", new MediaItem(name, url, url, url));
        photoVideoActivity_Spec activity = Robolectric.buildActivity(photoVideoActivity_Spec.class, intent).setup().get();
        activity.findViewById(R.id.btn_create).performClick();
        return activity;
    }

    private static void awaitFinish(photoVideoActivity_Spec activity) throws InterruptedException {
        // Waits up to 400 rounds of 50 ms (about 20 s). Each round idles the main looper so
        // download callbacks posted there run.
        for (int i = 0; i < 400 && !activity.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(activity.isFinishing());
    }

    private static void assertOpensMaker(photoVideoActivity_Spec activity, String name) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(DemoActivity1.class.getName(), next.getComponent().getClassName());
        assertEquals(name, ((MediaItem) next.getSerializableExtra("MyClass")).getName());
        // The default is true, so getting false proves the extra was actually set to false.
        assertFalse(next.getBooleanExtra("from", true));
    }

    @Test
    public void createDownloadsTemplateWithDialogThenOpensMaker() throws Exception {
        photoVideoActivity_Spec activity = clickCreate("Sunrise");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNotNull(dialog.findViewById(R.id.prb_download_progress));

        awaitFinish(activity);
        assertFalse(dialog.isShowing());
        // The template is stored under files/Spectrum as the item name with .webm appended.
        assertArrayEquals(TEMPLATE, Files.readAllBytes(new File(app.getFilesDir(), "Spectrum/Sunrise.webm").toPath()));
        assertOpensMaker(activity, "Sunrise");
    }

    @Test
    public void createWithTemplateOnDiskOpensMakerWithoutDownload() throws Exception {
        File template = new File(app.getFilesDir(), "Spectrum/Rain.webm");
        // mkdirs returning true shows Spectrum did not exist yet, so only this one-byte file is
        // present.
        assertTrue(template.getParentFile().mkdirs());
        Files.write(template.toPath(), new byte[]{1});

        photoVideoActivity_Spec activity = clickCreate("Rain");
        // No looper idling happens first, so with the template on disk the screen must finish
        // during the click itself.
        assertTrue(activity.isFinishing());
        assertOpensMaker(activity, "Rain");
        assertEquals(0, requests.get());
    }

    @Test
    public void downloadRefusesNameLeavingSpectrumFolderAndSaysSo() throws Exception {
        photoVideoActivity_Spec activity = clickCreate("../evil");
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Waits on the dialog rather than on finishing, because a refused download keeps the
        // screen open.
        for (int i = 0; i < 400 && dialog.isShowing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertFalse(dialog.isShowing());
        // "../evil" under Spectrum would resolve to files/evil.webm, so that file must not exist.
        assertFalse(new File(app.getFilesDir(), "evil.webm").exists());
        assertEquals("Download failed", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
