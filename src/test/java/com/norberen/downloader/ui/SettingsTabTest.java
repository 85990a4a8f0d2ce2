/*
 * Checks that Settings values change what the other tabs do. openSettings resets the static
 * download flag, starts the activity, dismisses the first dialog, grants storage write permission
 * and keeps the settings ListView. row finds a preference by its title and can click it;
 * saveFolder, clickRow and checkBox are built on it. The tests then download from Home or open
 * Browser, and check files, loaded URLs, started intents or toasts.
 */
package com.norberen.downloader.ui;

import static com.norberen.downloader.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.norberen.downloader.MainActivity;
import com.norberen.downloader.settings.AppVersion;
import com.norberen.downloader.ui.navigation.NavigationItem;
import com.sun.net.httpserver.HttpServer;
import com.troypoint.downloader.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** The Settings tab: its values change what the Home and Browser tabs do. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTabTest {

    MainActivity activity;
    ListView settings;

    @Before
    public void openSettings() {
        DownloadDialog.isDownloading = false;
        activity = start();
        latestDialog().dismiss();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        navigate(activity, NavigationItem.SETTINGS);
        // The settings list is taken as the container's first child, so the Settings screen must
        // put its ListView there.
        settings = (ListView) ((ViewGroup) activity.findViewById(R.id.container)).getChildAt(0);
    }

    /** The row of the preference with this title, made as the list makes it. */
    View row(int titleRes, boolean click) {
        for (int i = 0; i < settings.getAdapter().getCount(); i++) {
            // Rows are built fresh from the adapter, so rows that are off screen or not yet laid
            // out are found too; a click passes the index as both position and id, and a missing
            // title throws AssertionError.
            View row = settings.getAdapter().getView(i, null, settings);
            if (findByText(row, activity.getString(titleRes)) != null) {
                if (click) {
                    settings.performItemClick(row, i, i);
                    idle();
                }
                return row;
            }
        }
        throw new AssertionError("no row");
    }

    void clickRow(int titleRes) {
        row(titleRes, true);
    }

    boolean checkBox(int titleRes) {
        // The box is read from a freshly built row, so it shows the stored preference, not a view
        // left changed by an earlier click.
        return ((CheckBox) row(titleRes, false).findViewById(android.R.id.checkbox)).isChecked();
    }

    void saveFolder(String folder) {
        clickRow(R.string.pref_downloadfolder_title);
        Dialog dialog = latestDialog();
        ((EditText) dialog.findViewById(R.id.editText_settings_folder)).setText(folder);
        // The left button saves the typed folder.
        dialog.findViewById(R.id.btn_dialog_left).performClick();
        idle();
    }

    /** Types the URL on Home and presses Download. */
    void downloadFromHome(String url) {
        navigate(activity, NavigationItem.HOME);
        ((EditText) activity.findViewById(R.id.urlText)).setText(url);
        activity.findViewById(R.id.downloadButton).performClick();
        idle();
    }

    @Test
    public void folderIsCreatedAndUsedByNextDownload() throws Exception {
        saveFolder("Movies/New");
        // The folder is relative to external storage and must exist right after saving, before any
        // download.
        File folder = new File(Environment.getExternalStorageDirectory(), "Movies/New");
        assertTrue(folder.isDirectory());
        HttpServer server = serve("/clip.mp4", 200, "video/mp4", new byte[]{1, 2, 3, 4});
        try {
            downloadFromHome(url(server, "/clip.mp4"));
            // Polls until all four served bytes are in clip.mp4 inside the new folder.
            waitFor(() -> new File(folder, "clip.mp4").length() == 4);
        } finally {
            server.stop(0);
        }
    }

    /** Empty, dot, parent and file paths fall back to Downloader with a toast; a new subfolder is kept. */
    @Test
    public void folderValidation() throws Exception {
        File root = Environment.getExternalStorageDirectory();
        root.mkdirs();
        new FileOutputStream(new File(root, "plain.txt")).close();
        // Each bad value follows a valid save of "Elsewhere" and a toast reset, so the checks pass
        // only if the bad save itself falls back to "Downloader" and shows the invalid-path toast;
        // "plain.txt" is the file made just above.
        for (String bad : new String[]{"", "..", "../up", ".", "plain.txt"}) {
            saveFolder("Elsewhere");
            ShadowToast.reset();
            saveFolder(bad);
            assertEquals(bad, "Downloader", AppVersion.getDownloadFolder(activity));
            assertEquals(bad, activity.getString(R.string.error_settings_invalid_path), ShadowToast.getTextOfLatestToast());
        }
        // Rejecting "../up" must not create a folder beside the storage root.
        assertFalse(new File(root.getParentFile(), "up").exists());
        saveFolder("a/b");
        assertEquals("a/b", AppVersion.getDownloadFolder(activity));
    }

    @Test
    public void javaScriptNeedsConfirmationThenBrowserRunsIt() {
        // First click: the warning dialog appears, and its left button declines, leaving
        // JavaScript off both in AppVersion and in the row's checkbox.
        clickRow(R.string.pref_enable_js_title);
        Dialog warning = latestDialog();
        assertNotNull(findByText(warning.getWindow().getDecorView(), activity.getString(R.string.settings_dialog_js_warning_title)));
        warning.findViewById(R.id.btn_dialog_left).performClick();
        assertFalse(AppVersion.isJavaScriptEnabled(activity));
        assertFalse(checkBox(R.string.pref_enable_js_title));

        clickRow(R.string.pref_enable_js_title);
        // Second click: the right button confirms, and after that the Browser tab's page view must
        // start with JavaScript on.
        latestDialog().findViewById(R.id.btn_dialog_right).performClick();
        idle();
        assertTrue(AppVersion.isJavaScriptEnabled(activity));
        assertTrue(checkBox(R.string.pref_enable_js_title));

        navigate(activity, NavigationItem.BROWSER);
        WebView webView = activity.findViewById(R.id.webView);
        assertTrue(webView.getSettings().getJavaScriptEnabled());
    }

    @Test
    public void autobrowseOpensPagesInBrowser() throws Exception {
        // With autobrowse on, a Download of an HTML page opens the Browser tab, detected once the
        // cursor view exists, with that page loaded.
        clickRow(R.string.pref_autobrowse_title);
        HttpServer server = serve("/index.html", 200, "text/html", "<p>page</p>".getBytes());
        try {
            String page = url(server, "/index.html");
            downloadFromHome(page);
            waitFor(() -> activity.findViewById(R.id.cursorwebview) != null);
            WebView webView = activity.findViewById(R.id.webView);
            assertEquals(page, shadowOf(webView).getLastLoadedUrl());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void autoInstallStartsInstaller() throws Exception {
        // With auto install on, downloading an APK must start an ACTION_VIEW intent with the
        // package archive type, and its path must end in the default Downloader folder.
        clickRow(R.string.pref_autoinstall_title);
        HttpServer server = serve("/tool.apk", 200, "application/vnd.android.package-archive", new byte[]{5, 6});
        try {
            downloadFromHome(url(server, "/tool.apk"));
            // The one-element array lets the lambda pass out the intent it polled;
            // getNextStartedActivity removes what it returns, so it is read once per check.
            Intent[] started = new Intent[1];
            waitFor(() -> (started[0] = shadowOf(activity.getApplication()).getNextStartedActivity()) != null);
            assertEquals(Intent.ACTION_VIEW, started[0].getAction());
            assertEquals("application/vnd.android.package-archive", started[0].getType());
            assertTrue(started[0].getData().getPath().endsWith("/Downloader/tool.apk"));
        } finally {
            server.stop(0);
        }
    }
}
