/*
 * Robolectric tests of the Home tab. Each test types a URL into urlText, clicks downloadButton and
 * checks the dialog that opens, with a local HttpServer on a system-chosen port as the download
 * source. setUp resets the static DownloadDialog.isDownloading flag, starts the activity and
 * dismisses the dialogs shown at start, so that latestDialog inside download finds the dialog the
 * click opened. Results arrive after the click, so tests poll with waitFor instead of asserting at
 * once. tearDown stops whatever server a test started.
 */
package com.norberen.downloader;

import static com.norberen.downloader.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.norberen.downloader.ui.DownloadDialog;
import com.sun.net.httpserver.HttpServer;
import com.troypoint.downloader.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;

/**
 * The Home tab's jobs, each from the app's start: type (or share) a URL, press Download, read the
 * download dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeDownloadTest {

    private Application app;
    private MainActivity activity;
    private HttpServer server;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // The flag is static and outlives each test, so it is reset before the activity starts.
        DownloadDialog.isDownloading = false;
        activity = start();
        // Dialogs shown at start are dismissed so they can't be taken for the download dialog.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            dialog.dismiss();
        }
        idle();
    }

    @After
    public void tearDown() {
        // Only some tests start a server; the unknown-host and empty-field tests leave it null.
        if (server != null) {
            server.stop(0);
        }
    }

    private EditText field() {
        return activity.findViewById(R.id.urlText);
    }

    /** Types the URL, presses Download and returns the dialog that opened (null if none). */
    private View download(String url) {
        field().setText(url);
        activity.findViewById(R.id.downloadButton).performClick();
        idle();
        Dialog dialog = latestDialog();
        // Returns the decor view only for a dialog still showing, so no dialog, or a dismissed
        // one, gives null, as the empty-field test expects.
        return dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : null;
    }

    private static boolean shows(View root, String text) {
        return findByText(root, text) != null;
    }

    /**
     * Formats a string resource with arguments, building the exact text the dialog is expected to
     * show.
     */
    private String text(int resId, Object... args) {
        return app.getString(resId, args);
    }

    private static File downloads() {
        return new File(Environment.getExternalStorageDirectory(), "Downloader");
    }

    @Test
    public void smallFileShowsProgressThenSuccessAndOpens() throws Exception {
        // 8192 bytes all set to 7, so the saved file can be compared byte for byte.
        byte[] body = new byte[8192];
        Arrays.fill(body, (byte) 7);
        // Holds the handler after the first 100 bytes, so the test sees the dialog mid-download.
        CountDownLatch release = new CountDownLatch(1);
        // Port 0 lets the system pick a free port; url(server, ...) builds the address from it.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Without an executor, handlers run on the server's single dispatcher thread. The pool
        // keeps other requests served while this handler waits on the latch.
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", exchange -> {
            exchange.getResponseHeaders().set("Content-Type", "application/zip");
            // Announcing the full length of 8192 lets the dialog show the total before all bytes
            // are sent.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body, 0, 100);
                out.flush();
                release.await();
                out.write(body, 100, body.length - 100);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        });
        server.start();

        View dialog = download(url(server, "/files/small.zip"));
        TextView progress = dialog.findViewById(R.id.downloadingText);
        // The total 8192 bytes is shown as "8.0 KB" while only 100 bytes have been received.
        waitFor(() -> progress.getText().toString().endsWith("/8.0 KB"));
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.dialog_download_state_downloading_root).getVisibility());
        // Lets the handler send the remaining 8092 bytes.
        release.countDown();
        waitFor(() -> shows(dialog, text(R.string.home_download_success_message, "small.zip")));

        File file = new File(downloads(), "small.zip");
        // Saved in the Downloader folder under the URL's last path segment.
        assertArrayEquals(body, Files.readAllBytes(file.toPath()));
        findByText(dialog, text(R.string.dialog_download_open)).performClick();
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.fromFile(file), view.getData());
        assertEquals("application/zip", view.getType());
    }

    @Test
    public void apkShowsInstall() throws Exception {
        // The response is served with the APK MIME type, and the success dialog is expected to
        // offer Install.
        server = serve("/", 200, "application/vnd.android.package-archive", new byte[3000]);
        View dialog = download(url(server, "/app.apk"));
        waitFor(() -> shows(dialog, text(R.string.home_download_success_message, "app.apk")));
        findByText(dialog, text(R.string.dialog_download_install)).performClick();
        // Install starts an activity whose type is the APK MIME type.
        assertEquals("application/vnd.android.package-archive", shadowOf(app).getNextStartedActivity().getType());
    }

    @Test
    public void webPageOffersTheBrowser() throws Exception {
        // An HTML response should lead to a choice dialog instead of a saved file.
        server = serve("/", 200, "text/html; charset=utf-8", "<html><body>page</body></html>".getBytes());
        String page = url(server, "/page");
        download(page);
        // latestDialog is read again on every poll, since the choice dialog is not the one
        // download returned.
        waitFor(() -> latestDialog().isShowing() && shows(latestDialog().getWindow().getDecorView(),
                text(R.string.dialog_url_choice_message, page)));
        findByText(latestDialog().getWindow().getDecorView(), text(R.string.dialog_url_choice_browser)).performClick();
        idle();
        // Choosing the browser loads the page in the activity's WebView.
        assertEquals(page, shadowOf((WebView) activity.findViewById(R.id.webView)).getLastLoadedUrl());
        String[] saved = downloads().list();
        // Nothing was saved: the folder is either absent (list returns null) or empty.
        assertTrue(saved == null || saved.length == 0);
    }

    @Test
    public void notFoundShowsItsMessage() throws Exception {
        server = serve("/", 404, "text/plain", "missing".getBytes());
        View dialog = download(url(server, "/missing.zip"));
        waitFor(() -> shows(dialog, text(R.string.error_download_404)));
    }

    @Test
    public void unknownHostShowsItsMessage() throws Exception {
        // Names under .invalid never resolve, so this reaches the unknown-host message without a
        // server.
        View dialog = download("http://no-such-host.invalid/file.zip");
        waitFor(() -> shows(dialog, text(R.string.error_download_unknown_host)));
    }

    @Test
    public void emptyFieldStartsNothingAndRefocusesTheField() {
        View button = activity.findViewById(R.id.downloadButton);
        // Focus is put on the button first, so focus found on the field afterwards can only come
        // from the app.
        button.requestFocus();
        assertTrue(button.hasFocus());
        // An empty URL opens no dialog, sets no download flag and moves focus back to the field.
        assertNull(download(""));
        assertFalse(DownloadDialog.isDownloading);
        assertTrue(field().hasFocus());
    }
}
