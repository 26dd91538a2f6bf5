/*
 * Tests the download button of photovideoActivity_vid against a loopback HTTP server that serves
 * fixed bytes and counts requests. The first click shows a progress dialog and saves <name>.mp4
 * into MediaUtils.DOWNLOADVIDEO. A later click only toasts "Already Downloaded" and sends no
 * request. A name containing "../" must not produce a file outside that folder. setUp points
 * external storage at DOWNLOADVIDEO's parent so the folder the screen builds matches the fixed
 * one.
 */
package com.melvotra.videostatus.videostaus;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;

import com.melvotra.videostatus.R;
import com.melvotra.videostatus.utility.MediaItem;
import com.melvotra.videostatus.utility.MediaUtils;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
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
public class VideoDownloadTest {
    private static final byte[] VIDEO = "status video bytes".getBytes(StandardCharsets.UTF_8);
    /**
     * Incremented on the server thread, so the test can see whether a second click made a request.
     */
    private final AtomicInteger requests = new AtomicInteger();
    private HttpServer server;

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            requests.incrementAndGet();
            exchange.sendResponseHeaders(200, VIDEO.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(VIDEO);
            }
        });
        server.start();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // the screen builds "Me Like" from Environment, which is fresh per test; MediaUtils.DOWNLOADVIDEO is not
        File root = MediaUtils.DOWNLOADVIDEO.getParentFile();
        // The root is created so external storage points at an existing directory.
        root.mkdirs();
        ShadowEnvironment.setExternalStorageDirectory(root.toPath());
    }

    @After
    public void tearDown() {
        server.stop(0);
        // DOWNLOADVIDEO survives between tests; a leftover Sunny.mp4 would make the first click
        // report it already downloaded.
        new File(MediaUtils.DOWNLOADVIDEO, "Sunny.mp4").delete();
    }

    private Button openDownload(String name) {
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/v.mp4";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), photovideoActivity_vid.class)
                .putExtra("MyClass", new MediaItem(name, url, "unused.webm", "thumb.png"));
        return Robolectric.buildActivity(photovideoActivity_vid.class, intent).setup().get().findViewById(R.id.btn_create);
    }

    private static void clickAndAwaitDialogDismissed(Button button) throws InterruptedException {
        button.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The progress bar shows the latest dialog is the download dialog and not some other one.
        assertNotNull(dialog.findViewById(R.id.prb_download_progress));
        // Waits up to 400 rounds of 50 ms (about 20 s), idling the main looper so the download's
        // callbacks can close the dialog.
        for (int i = 0; i < 400 && dialog.isShowing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertFalse(dialog.isShowing());
    }

    @Test
    public void downloadSavesItemThenReportsAlreadyDownloaded() throws Exception {
        Button download = openDownload("Sunny");
        assertEquals("Download Now", download.getText().toString());
        clickAndAwaitDialogDismissed(download);
        assertArrayEquals(VIDEO, Files.readAllBytes(new File(MediaUtils.DOWNLOADVIDEO, "Sunny.mp4").toPath()));

        // Records the request count so the second click can be shown to reach the server zero
        // times.
        int served = requests.get();
        download.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Already Downloaded", ShadowToast.getTextOfLatestToast());
        assertEquals(served, requests.get());
    }

    @Test
    public void downloadRefusesNameLeavingMeLike() throws Exception {
        clickAndAwaitDialogDismissed(openDownload("../evil"));
        // "../evil" from the download folder would resolve to the parent folder as evil.mp4.
        assertFalse(new File(MediaUtils.DOWNLOADVIDEO.getParentFile(), "evil.mp4").exists());
        String[] left = MediaUtils.DOWNLOADVIDEO.list();
        // list() returns null if the folder is missing, which is treated as empty.
        for (String name : left == null ? new String[0] : left) {
            assertFalse(name, name.contains("evil"));
        }
    }
}
