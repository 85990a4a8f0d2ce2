/*
 * Exercises the Browser screen of the main activity under Robolectric. Before each test,
 * openBrowser clears the static download flag, starts the activity, dismisses the first dialog,
 * navigates to the Browser item and records every touch the page view receives in taps. The
 * helpers give the page focus, press keys for a set time on the main looper, open the browser menu
 * and pick its buttons. The tests cover the URL bar, the D-pad cursor and its click rules, the
 * menu actions, and how links are taken over or downloaded, partly against a local HTTP server
 * made by serve.
 */
package com.norberen.downloader.ui;

import static com.norberen.downloader.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.app.UiModeManager;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;

import com.norberen.downloader.MainActivity;
import com.norberen.downloader.settings.AppVersion;
import com.norberen.downloader.storage.AmazonUtils;
import com.norberen.downloader.ui.components.CursorWebview;
import com.norberen.downloader.ui.navigation.NavigationItem;
import com.sun.net.httpserver.HttpServer;
import com.troypoint.downloader.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The Browser tab: URL bar, D-pad cursor, the menu's actions and downloads from page links. */
@RunWith(RobolectricTestRunner.class)
public class BrowserTabTest {

    MainActivity activity;
    WebView webView;
    /**
     * Each entry is {action, x, y} of one touch event that reached the page view; tests count
     * entries and read the coordinates of taps.
     */
    final List<float[]> taps = new ArrayList<>();

    @Before
    public void openBrowser() {
        // The flag is static, so a value left over from an earlier test would carry into this one,
        // and the link tests read it.
        DownloadDialog.isDownloading = false;
        activity = start();
        latestDialog().dismiss();
        navigate(activity, NavigationItem.BROWSER);
        webView = activity.findViewById(R.id.webView);
        // The lambda returns the result of add, which is true, so the listener consumes every
        // touch it records.
        webView.setOnTouchListener((v, e) -> taps.add(new float[]{e.getActionMasked(), e.getX(), e.getY()}));
    }

    /** Robolectric's WebView has no engine, so it takes no focus; this is what moving into the page does. */
    void focusPage() {
        focus(webView);
    }

    /**
     * Calls View's hidden handleFocusGainInternal by reflection, with a downward direction and no
     * rectangle, so the view counts as focused and its focus-change handling runs.
     */
    static void focus(WebView webView) {
        ReflectionHelpers.callInstanceMethod(View.class, webView, "handleFocusGainInternal",
                ClassParameter.from(int.class, View.FOCUS_DOWN), ClassParameter.from(Rect.class, null));
    }

    /**
     * Sends key down, moves the main looper's clock on by holdMs so that handlers timed on the
     * hold can run, then sends key up and idles; a hold of 0 is a plain press.
     */
    void key(int code, long holdMs) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(holdMs));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        idle();
    }

    /**
     * The help button opens the browser menu, which is the newest dialog once the looper has run.
     */
    Dialog openMenu() {
        activity.findViewById(R.id.button_browserfragment_help).performClick();
        idle();
        return latestDialog();
    }

    void choose(Dialog menu, int buttonId) {
        menu.findViewById(buttonId).performClick();
        idle();
    }

    @Test
    public void typedAddressLoadsNormalised() {
        EditText urlBar = activity.findViewById(R.id.urlText);
        urlBar.setText("127.0.0.1:8080/page.html");
        urlBar.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertEquals("http://127.0.0.1:8080/page.html", shadowOf(webView).getLastLoadedUrl());
    }

    /**
     * The qualifier fixes the screen at 960 by 540 dp, so the cursor moves within a known area.
     */
    @Test
    @Config(qualifiers = "w960dp-h540dp")
    public void dpadMovesCursorAndCenterTapsThere() throws Exception {
        focusPage();
        key(KeyEvent.KEYCODE_DPAD_RIGHT, 2000); // held until the cursor reaches the right edge
        Thread.sleep(600); // clicks in the first half second after the page view is made are dropped
        key(KeyEvent.KEYCODE_DPAD_CENTER, 0);
        View cursor = activity.findViewById(R.id.cursor_overlay);
        // The centre press records two events: a down (action 0) and then an up (action 1) placed
        // at the cursor overlay's pivot point.
        assertEquals(2, taps.size());
        assertEquals(0f, taps.get(0)[0], 0);
        assertEquals(1f, taps.get(1)[0], 0);
        assertEquals(cursor.getPivotX(), taps.get(1)[1], 0);
        assertEquals(cursor.getPivotY(), taps.get(1)[2], 0);
    }

    @Test
    public void menuAddsPageToFavorites() {
        EditText urlBar = activity.findViewById(R.id.urlText);
        urlBar.setText("127.0.0.1:8080/page.html");
        // Go loads the typed address, so the favourite saved from the menu is the normalised URL,
        // which is then searched for as text on the Favorites tab.
        activity.findViewById(R.id.button_browserfragment_go).performClick();
        choose(openMenu(), R.id.btn_browser_menu_add_favorite);
        Dialog save = latestDialog();
        // The left button confirms the save dialog; the Favorites check below depends on it.
        save.findViewById(R.id.btn_dialog_left).performClick();
        idle();
        navigate(activity, NavigationItem.FAVORITES);
        assertNotNull(findByText(activity.findViewById(R.id.container), "http://127.0.0.1:8080/page.html"));
    }

    @Test
    public void menuTogglesJavaScript() {
        boolean before = webView.getSettings().getJavaScriptEnabled();
        choose(openMenu(), R.id.btn_browser_menu_javascript);
        assertEquals(!before, webView.getSettings().getJavaScriptEnabled());
        assertEquals(!before, AppVersion.isJavaScriptEnabled(activity));
        // The toggle must flip the live setting, store it through AppVersion and reload the page
        // exactly once.
        assertEquals(1, shadowOf(webView).getReloadInvocations());
    }

    @Test
    public void menuFullScreenHidesNavigation() {
        choose(openMenu(), R.id.btn_browser_menu_fullscreen);
        // Full screen hides both the app's navigation container and the browser's own top bar.
        assertEquals(View.GONE, activity.findViewById(R.id.navigation_container).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.layout_browser_top).getVisibility());
    }

    @Test
    public void menuHelpShowsPicture() {
        choose(openMenu(), R.id.btn_browser_menu_help);
        ImageView picture = latestDialog().findViewById(R.id.imageView_dialog);
        // The help image is identified by the drawable resource it was created from.
        assertEquals(R.drawable.browser_instructions, shadowOf(picture.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void fileLinkOpensDownloadDialog() throws Exception {
        // Saving the file needs storage write permission, which is granted through Robolectric's
        // shadow application.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        HttpServer server = serve("/app.zip", 200, "application/zip", new byte[]{1, 2, 3});
        try {
            String link = url(server, "/app.zip");
            // The client takes over the link (returns true) and the rest happens later, so the
            // test polls: first for the download flag and a showing dialog, then for the dialog's
            // Open label.
            assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, link));
            waitFor(() -> DownloadDialog.isDownloading && latestDialog() != null && latestDialog().isShowing());
            Dialog dialog = latestDialog();
            assertNotNull(findByText(dialog.getWindow().getDecorView(), activity.getString(R.string.dialog_download_title)));
            waitFor(() -> findByText(dialog.getWindow().getDecorView(), activity.getString(R.string.dialog_download_open)) != null);
        } finally {
            server.stop(0);
        }
    }

    /** Links are probed in the full browser; on a TV without the browser package only unnormalised ones are redirected. */
    @Test
    public void linkInterceptionChoice() throws Exception {
        HttpServer server = serve("/page.html", 200, "text/html", "<p>hi</p>".getBytes());
        try {
            WebViewClient client = shadowOf(webView).getWebViewClient();
            String page = url(server, "/page.html");
            // Phase one, not on a TV: the link is taken over and, since it is HTML, loaded in the
            // page view without starting a download.
            assertTrue(client.shouldOverrideUrlLoading(webView, page));
            waitFor(() -> page.equals(shadowOf(webView).getLastLoadedUrl()));
            assertFalse(DownloadDialog.isDownloading);

            shadowOf(activity.getSystemService(UiModeManager.class)).setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION);
            // about:blank resets the last loaded URL, so the check below only sees what the client
            // loads.
            webView.loadUrl("about:blank");
            assertFalse(client.shouldOverrideUrlLoading(webView, page));
            assertTrue(client.shouldOverrideUrlLoading(webView, page.substring(7)));
            assertEquals(page, shadowOf(webView).getLastLoadedUrl());

            // Phase three: installing a package named AmazonUtils.BROWSER_PACKAGE and refreshing
            // AmazonUtils' list makes the client take over full URLs again and load them, as in
            // phase one.
            PackageInfo info = new PackageInfo();
            info.packageName = AmazonUtils.BROWSER_PACKAGE;
            shadowOf(activity.getPackageManager()).installPackage(info);
            AmazonUtils.refreshInstalled(activity);
            webView.loadUrl("about:blank");
            assertTrue(client.shouldOverrideUrlLoading(webView, page));
            waitFor(() -> page.equals(shadowOf(webView).getLastLoadedUrl()));
        } finally {
            server.stop(0);
        }
    }

    /** A touch taps only when it stays put and is short; Enter taps once per half second; held, it opens the menu. */
    @Test
    public void cursorClickRules() throws Exception {
        View overlay = activity.findViewById(R.id.cursor_overlay);
        Thread.sleep(600); // clicks in the first half second after the page view is made are dropped
        // A still 50 ms touch: its down and up reach the page view unchanged, then a tap made from
        // it adds another down and up, the last at x 100, giving 4 entries.
        touch(overlay, 100, 100, 100, 100, 50);
        assertEquals(4, taps.size()); // the touch itself, then the tap made of it
        assertEquals(100f, taps.get(3)[1], 0);
        // Waiting past the half second again means timing cannot explain the next two results.
        Thread.sleep(600);
        // A move of 100 px along x, or a hold of 2000 ms, makes no tap, so each touch adds only
        // its own down and up: 4 + 2 + 2 = 8.
        touch(overlay, 100, 100, 200, 100, 50);
        touch(overlay, 100, 100, 100, 100, 2000);
        assertEquals(8, taps.size()); // only the touches themselves

        focusPage();
        // Two Enter presses in a row give one tap of two entries, 8 + 2 = 10, because the second
        // comes within half a second of the first.
        key(KeyEvent.KEYCODE_ENTER, 0);
        key(KeyEvent.KEYCODE_ENTER, 0);
        assertEquals(10, taps.size());
        Thread.sleep(600);
        Dialog before = latestDialog();
        // A 600 ms centre hold is a long press: it records no tap and opens a new dialog, which
        // has the JavaScript button and so is the browser menu.
        key(KeyEvent.KEYCODE_DPAD_CENTER, 600);
        assertEquals(10, taps.size());
        assertNotSame(before, latestDialog());
        assertNotNull(latestDialog().findViewById(R.id.btn_browser_menu_javascript));
        latestDialog().dismiss();
        Dialog menu = latestDialog();
        // Two 300 ms presses one after the other must not open another menu, so the newest dialog
        // stays the same object.
        key(KeyEvent.KEYCODE_ENTER, 300);
        key(KeyEvent.KEYCODE_ENTER, 300); // a second short press within half a second is no long press
        assertSame(menu, latestDialog());
    }

    /** A page view that takes focus before its fragment has set itself as client keeps it, without a crash. */
    @Test
    public void pageFocusedBeforeItsClientIsSet() {
        // The CursorWebview is built directly, so no fragment has set itself as its client when it
        // gains focus.
        CursorWebview page = new CursorWebview(activity);
        focus(page.getWebView());
        assertTrue(page.getWebView().hasFocus());
    }

    /**
     * Down and up share one down time and the up's event time is ms later, so ms is the touch's
     * length and (x2 - x1, y2 - y1) its movement; no real time passes, only the timestamps differ.
     */
    static void touch(View view, float x1, float y1, float x2, float y2, long ms) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + ms, MotionEvent.ACTION_UP, x2, y2, 0));
        idle();
    }
}
