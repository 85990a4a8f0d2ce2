/*
 * Robolectric tests of the rules under Home downloads. They cover how UrlProbe classifies a URL,
 * which string resource DownloadTask.errorMessageResId picks for a code, which codes failing
 * downloads keep, what headers and encoded path reach the server, and how FileUtils names a
 * download. setUp starts one local HttpServer whose handler picks status, Content-Type,
 * Content-Disposition and body from the request path. The handler also records the last request's
 * user agent, cookie and raw path in volatile fields that the test thread polls. tearDown stops
 * the server after every test.
 */
package com.norberen.downloader.download;

import static com.norberen.downloader.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.webkit.CookieManager;

import com.norberen.downloader.MainActivity;
import com.norberen.downloader.download.status.DownloadLauncher;
import com.norberen.downloader.download.status.FetchStatusListener;
import com.norberen.downloader.download2.DownloadStarter;
import com.norberen.downloader.settings.AppVersion;
import com.norberen.downloader.storage.FileUtils;
import com.norberen.downloader.storage.UrlUtils;
import com.sun.net.httpserver.HttpServer;
import com.troypoint.downloader.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Collections;

/**
 * The rules the Home download rests on: what a probed URL turns out to be, which message an error
 * code gives, how a download is named.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadRulesTest {

    private Application app;
    private HttpServer server;
    /** User agent and cookie of the last request. */
    private volatile String seen;
    /** Path and query of the last request, as sent. */
    private volatile String asked;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // No executor is set, so requests are handled one at a time on the server's dispatcher
        // thread; port 0 picks a free port.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            seen = exchange.getRequestHeaders().getFirst("User-Agent") + "|"
                    + exchange.getRequestHeaders().getFirst("Cookie");
            asked = exchange.getRequestURI().getRawPath() + "?" + exchange.getRequestURI().getRawQuery();
            // The path prefix picks the status: /missing gives 404, /broken 503, /gone 410, and
            // anything else 200.
            int status = path.startsWith("/missing") ? 404 : path.startsWith("/broken") ? 503
                    : path.startsWith("/gone") ? 410 : 200;
            // /page gets HTML, a path ending in .zip gets application/zip, and the rest
            // text/plain. For example, /missing.zip answers 404 with application/zip.
            String type = path.startsWith("/page") ? "text/html; charset=utf-8"
                    : path.endsWith(".zip") ? "application/zip" : "text/plain";
            // Only /report names a file in the header, so its name can't come from the path.
            if (path.startsWith("/report")) {
                exchange.getResponseHeaders().set("Content-Disposition", "attachment; filename=\"report.txt\"");
            }
            exchange.getResponseHeaders().set("Content-Type", type);
            // 32 << 20 = 33554432 bytes for /big, otherwise the 4 bytes of "body"; the cookie test
            // waits for a file of length 4.
            byte[] body = path.startsWith("/big") ? new byte[32 << 20] : "body".getBytes();
            exchange.sendResponseHeaders(status, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /** Probes the server's path, or the given URL, with a user agent and a cookie. */
    private String probe(String path) throws Exception {
        // A one-element array because the anonymous listener can't assign a local variable;
        // waitFor polls until a callback fills it.
        String[] outcome = new String[1];
        // Full addresses are used as given; paths are resolved against the local server.
        String address = path.startsWith("http") ? path : url(server, path);
        UrlProbe.probe(address, "ProbeAgent/1", "k=v", new UrlProbe.ProbeListener() {
            public void onHtmlPage(UrlProbe.ProbeResult result) {
                outcome[0] = "page";
            }

            public void onFileDownload(UrlProbe.ProbeResult result) {
                outcome[0] = "file " + result.getFileName();
            }

            public void onUnknown(UrlProbe.ProbeResult result) {
                outcome[0] = "unknown";
            }

            public void onNetworkError(UrlProbe.ProbeResult result) {
                outcome[0] = "error " + result.getStatusCode();
            }
        });
        waitFor(() -> outcome[0] != null);
        return outcome[0];
    }

    @Test
    public void probeTellsPagesFilesAndErrorsApart() throws Exception {
        assertEquals("file big.zip", probe("/big.zip")); // the server is free again only once the probe has let go
        assertEquals("page", probe("/page"));
        // Checked right after /page, since seen holds only the last request, which carries the
        // agent and cookie passed to probe.
        assertEquals("ProbeAgent/1|k=v", seen);
        assertEquals("file data.zip", probe("/dir/data.zip"));
        // /report has no extension, so report.txt must come from Content-Disposition.
        assertEquals("file report.txt", probe("/report"));
        // /notes is served 200 as text/plain with no extension or disposition, and is reported
        // unknown.
        assertEquals("unknown", probe("/notes"));
        assertEquals("error 404", probe("/missing.zip"));
        assertEquals("error 503", probe("/broken"));
        // An unresolvable host reports -99, the code the error-message test maps to the
        // unknown-host message.
        assertEquals("error -99", probe("http://no-such-host.invalid/a.zip"));
    }

    /** A plus and an encoded separator in the address reach the server as typed; a stray percent is encoded. */
    @Test
    public void addressIsRequestedAsTyped() throws Exception {
        MainActivity activity = start();
        DownloadStarter.startDownload(activity, url(server, "/c++ 1.zip?q=a%26b"), null);
        waitFor(() -> asked != null);
        // The space becomes %20, while both pluses and the already-encoded %26 pass through
        // unchanged.
        assertEquals("/c++%201.zip?q=a%26b", asked);
        // A percent sign not followed by two hex digits is encoded as %25.
        assertEquals("http://x.example/100%25", UrlUtils.toAsciiUrl("http://x.example/100%"));
    }

    @Test
    public void cancelledTaskStaysCancelledWhenProgressFollows() {
        DownloadTask task = new DownloadTask("http://x.example/a.zip");
        task.setProgress(10, 100);
        task.cancel(app);
        // Progress arriving after cancel must not bring the task out of the cancelled state.
        task.setProgress(20, 100);
        assertTrue(task.isCancelled());
    }

    @Test
    public void errorCodesGiveTheirMessages() {
        MainActivity activity = start();
        // Each row is {code, second argument, expected resource}. The second argument splits -98
        // into no connection (0) and connection lost (5). 407 shares 401's message, 500 and 599
        // give the general server error, and 410, 1004 and 1000 with 5 fall to unknown while a
        // network is active.
        int[][] cases = {
                {401, 0, R.string.error_download_401}, {407, 0, R.string.error_download_401},
                {403, 0, R.string.error_download_403}, {404, 0, R.string.error_download_404},
                {408, 0, R.string.error_download_408}, {500, 0, R.string.error_download_5xx_general_server_error},
                {599, 0, R.string.error_download_5xx_general_server_error}, {410, 0, R.string.error_download_unknown},
                {-99, 0, R.string.error_download_unknown_host}, {-98, 0, R.string.error_download_no_connection},
                {-98, 5, R.string.error_download_connection_lost}, {1000, 5, R.string.error_download_unknown},
                {1001, 0, R.string.error_download_filecreation}, {1004, 0, R.string.error_download_unknown}};
        for (int[] c : cases) {
            assertEquals("code " + c[0], c[2], DownloadTask.errorMessageResId(c[0], c[1], activity));
        }
        // With write permission denied, code 1008 gives the storage-permission message.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertEquals(R.string.error_download_storagepermission, DownloadTask.errorMessageResId(1008, 0, activity));
        // With no active network, code 1000 gives no connection with 0 and connection lost with 5,
        // unlike the unknown message it gave above.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals(R.string.error_download_no_connection, DownloadTask.errorMessageResId(1000, 0, activity));
        assertEquals(R.string.error_download_connection_lost, DownloadTask.errorMessageResId(1000, 5, activity));
    }

    /** Failures reported by the download library keep the code chosen for them. */
    @Test
    public void downloadFailuresKeepTheirCodes() throws Exception {
        MainActivity activity = start();
        // A plain file named blocker at the storage root, so the folder for "blocker/e.zip" can't
        // be made, which is expected to give 1001.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "blocker").createNewFile());
        String[][] cases = {
                {url(server, "/missing.zip"), "x/a.zip", "404"},
                {url(server, "/broken.zip"), "x/b.zip", "503"},
                {url(server, "/gone.zip"), "x/c.zip", "1000"},
                {"http://no-such-host.invalid/d.zip", "x/d.zip", "-99"},
                {url(server, "/e.zip"), "blocker/e.zip", "1001"}};
        for (String[] c : cases) {
            FetchStatusListener task = new FetchStatusListener(activity, null, c[0], null);
            // The task is registered before being enqueued by its uuid; each case waits until it
            // is paused and then compares its error code.
            DownloadRegistry.getInstance().addTask(task);
            DownloadLauncher.Companion.enqueue(activity, task.getUuid(), c[0], c[1], Collections.emptyList());
            // A failed download is expected to end paused, so isPaused marks the end of each case.
            waitFor(task::isPaused);
            assertEquals(c[0], c[2], String.valueOf(task.errorCode));
        }
    }

    /** A download started with page information sends the page's cookies and user agent. */
    @Test
    public void pageDownloadSendsCookieAndUserAgent() throws Exception {
        MainActivity activity = start();
        String address = url(server, "/f.zip");
        // The cookie is stored in the WebView CookieManager for this address, and the server must
        // receive it.
        CookieManager.getInstance().setCookie(address, "session=42");
        DownloadStarter.startDownload(activity, address, "TestAgent/1", null, "application/zip", null);
        // Polls until the 4 bytes of "body" are on disk under Downloader.
        waitFor(() -> new File(Environment.getExternalStorageDirectory(), "Downloader/f.zip").length() == 4);
        assertEquals("TestAgent/1|session=42", seen);
    }

    @Test
    public void downloadsGetFreeNamesInTheChosenFolder() throws Exception {
        File root = Environment.getExternalStorageDirectory();
        // Paths are relative to the storage root, under the default Downloader folder.
        assertEquals("Downloader/a.zip", FileUtils.getDownloadPath(app, "a.zip"));
        assertTrue(new File(root, "Downloader/a.zip").createNewFile());
        // A taken name gets -1 before its extension, then -2 once a-1.zip is taken too.
        assertEquals("Downloader/a-1.zip", FileUtils.getDownloadPath(app, "a.zip"));
        assertTrue(new File(root, "Downloader/a-1.zip").createNewFile());
        assertEquals("Downloader/a-2.zip", FileUtils.getDownloadPath(app, "a.zip"));
        assertTrue(new File(root, "Downloader/README").createNewFile());
        // A name without an extension gets the suffix at its end.
        assertEquals("Downloader/README-1", FileUtils.getDownloadPath(app, "README"));
        AppVersion.setDownloadFolder(app, "Movies/New");
        // After setDownloadFolder, names go under the chosen folder, and a.zip is free there, so
        // it gets no suffix.
        assertEquals("Movies/New/a.zip", FileUtils.getDownloadPath(app, "a.zip"));
    }
}
