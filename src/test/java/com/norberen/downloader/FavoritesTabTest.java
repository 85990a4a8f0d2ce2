/*
 * Runs the Favorites tab end to end through MainActivity. open writes favorites.txt in the app's
 * files directory, starts the activity and navigates to the tab. The helpers then click rows,
 * press keys, open the menu and press dialog entries by their visible text. Results are read from
 * the list's rows and from the saved file, which is written in the background, so assertSaved
 * polls it. Downloads and URL imports come from a local HttpServer, and some tests call
 * FavoritesManager and FavoritesIO directly for duplicates and the line format.
 */
package com.norberen.downloader;

import static com.norberen.downloader.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.norberen.downloader.favorites.FavoritesIO;
import com.norberen.downloader.favorites.FavoritesManager;
import com.norberen.downloader.model.Favorite;
import com.norberen.downloader.storage.FileUtils;
import com.norberen.downloader.ui.DownloadDialog;
import com.norberen.downloader.ui.navigation.NavigationItem;
import com.sun.net.httpserver.HttpServer;
import com.tonyodev.fetch2.FetchListener;
import com.troypoint.downloader.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.Calendar;

/** The jobs of the Favorites tab, run from MainActivity's start, then the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class FavoritesTabTest {

    /**
     * Two favorites as favorites.txt holds them: each line is URL, space, title, ended by a
     * newline then a carriage return.
     */
    static final String TWO = "http://a.example/one.zip First\n\rhttp://b.example/page.html Second\n\r";
    /**
     * The same two as rows prints them, with each line end replaced by a semicolon.
     */
    static final String ROWS = TWO.replace("\n\r", ";");
    Application app;
    ActivityController<MainActivity> activity;
    MainActivity a;

    @Before
    public void setUp() {
        // DownloadDialog.isDownloading is static, so it is cleared here in case an earlier test
        // left it set.
        DownloadDialog.isDownloading = false;
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /** Starts the app with the given favorites.txt and opens the Favorites tab. */
    void open(String saved) throws Exception {
        // Written before the activity exists, so the app loads exactly this text on start; an
        // empty string gives an empty list.
        Files.write(new File(app.getFilesDir(), "favorites.txt").toPath(), saved.getBytes());
        // Kept as a controller so a test can pause, stop, restart and resume the same activity.
        activity = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        a = activity.get();
        idle();
        navigate(a, NavigationItem.FAVORITES);
    }

    ListView list() {
        return a.findViewById(R.id.listView_favorites);
    }

    /** "url title" of each row, in order. */
    String rows() {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < list().getCount(); i++) {
            // Each item's text form is "url title", matching the format of ROWS.
            b.append(list().getItemAtPosition(i)).append(';');
        }
        return b.toString();
    }

    /** A remote's key, through the activity as the window hands it on. */
    void key(int code) {
        // Goes through dispatchKeyEvent, so MainActivity's key routing sees the key before the tab
        // does.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        idle();
    }

    /** D-pad style selection: the list holds focus and the row is selected. */
    void select(int pos) {
        // Focus plus selection mark the row as the selected favorite; moveBounds shows that with
        // focus on the menu button, move has no favorite.
        list().requestFocus();
        list().setSelection(pos);
        idle();
    }

    Dialog menu() {
        // Opens the menu through the tab's menu button; the latest dialog is that menu.
        a.findViewById(R.id.button_favorites_menu).performClick();
        idle();
        return latestDialog();
    }

    void click(Dialog d, int textId) {
        click(d, a.getString(textId));
    }

    void click(Dialog d, String text) {
        // Menu entries are Buttons without ids, so they are found by text; a missing text fails
        // with the text as the message.
        View v = findByText(d.getWindow().getDecorView(), text);
        assertNotNull(text, v);
        v.performClick();
        idle();
    }

    boolean shows(Dialog d, String text) {
        // A dismissed dialog counts as not showing the text, even though its views still hold it.
        return d.isShowing() && findByText(d.getWindow().getDecorView(), text) != null;
    }

    void type(Dialog d, int id, String text) {
        ((EditText) d.findViewById(id)).setText(text);
    }

    static String read(File f) {
        try {
            return new String(Files.readAllBytes(f.toPath()));
        } catch (java.io.IOException e) {
            // A missing or unreadable file reads as null, which never equals the expected text, so
            // assertFile keeps waiting.
            return null;
        }
    }

    /** Waits for the background write to leave the file with the expected text. */
    static void assertFile(String expected, File f) throws Exception {
        try {
            // On timeout the check is repeated as assertEquals, so the failure shows expected and
            // actual text instead of a bare timeout.
            waitFor(() -> expected.equals(read(f)));
        } catch (AssertionError e) {
            assertEquals(expected, read(f));
        }
    }

    void assertSaved(String expected) throws Exception {
        assertFile(expected, new File(app.getFilesDir(), "favorites.txt"));
    }

    @Test
    public void clickDownloadsFileAndSendsPageToBrowser() throws Exception {
        // One server for a zip and one for an HTML page; each row's URL decides whether it is
        // downloaded or opened.
        HttpServer files = serve("/one.zip", 200, "application/zip", "zip-bytes".getBytes());
        HttpServer pages = serve("/page.html", 200, "text/html", "<html></html>".getBytes());
        try {
            open(url(files, "/one.zip") + " File\n" + url(pages, "/page.html") + " Page\n");
            // Row 0 is the zip; the wait ends when the finish dialog names the downloaded file.
            list().performItemClick(null, 0, 0);
            waitFor(() -> shows(latestDialog(), "Download finished: one.zip"));
            File got = new File(FileUtils.getFilesDirectory(a), "one.zip");
            assertEquals("zip-bytes", new String(Files.readAllBytes(got.toPath())));
            // Closes the finish dialog before the next click.
            latestDialog().findViewById(R.id.btn_dialog_download_done).performClick();
            idle();

            // Row 1 is an HTML page, so it is loaded in the browser tab's WebView instead of
            // downloaded.
            list().performItemClick(null, 1, 1);
            waitFor(() -> a.findViewById(R.id.cursorwebview) != null);
            WebView web = ((View) a.findViewById(R.id.cursorwebview)).findViewById(R.id.webView);
            assertEquals(url(pages, "/page.html"), shadowOf(web).getLastLoadedUrl());
            assertTrue(web.isShown());
            // Opening the page started no download.
            assertFalse(DownloadDialog.isDownloading);
        } finally {
            // Stopped even when an assertion fails, so the servers do not outlive the test.
            files.stop(0);
            pages.stop(0);
        }
    }

    @Test
    public void menuKeyOnSelectedFavoriteOpensItsMenu() throws Exception {
        open(TWO);
        select(1);
        // With row 1 selected, the menu key opens the menu with the per-favorite entries, delete
        // among them.
        key(KeyEvent.KEYCODE_MENU);
        assertTrue(shows(latestDialog(), a.getString(R.string.favorites_menu_delete)));
    }

    @Test
    public void addThroughMenuRefusesEmptyUrl() throws Exception {
        open(TWO);
        Dialog m = menu();
        // With no row selected, the per-favorite entries are left out.
        assertFalse(shows(m, a.getString(R.string.favorites_menu_delete)));
        click(m, R.string.favorites_menu_add);
        Dialog save = latestDialog();
        type(save, R.id.editText_favorite_save_title, "Third");
        click(save, R.string.btn_save);
        // Saving with an empty URL shows a toast, keeps the dialog open and adds nothing.
        assertEquals(a.getString(R.string.favorite_save_url_empty), ShadowToast.getTextOfLatestToast());
        assertTrue(save.isShowing());
        assertEquals(2, list().getCount());
        // The spaces around the URL are trimmed before saving, as the row shows.
        type(save, R.id.editText_favorite_save_url, " http://c.example/three.apk ");
        click(save, R.string.btn_save);
        assertFalse(save.isShowing());
        assertEquals(ROWS + "http://c.example/three.apk Third;", rows());
        // The new favorite is appended last and saved in the same line format.
        assertSaved(TWO + "http://c.example/three.apk Third\n\r");
    }

    @Test
    public void editTitleInDetails() throws Exception {
        open(TWO);
        select(1);
        click(menu(), R.string.favorites_menu_details);
        Dialog save = latestDialog();
        // Details opens the save dialog filled with the selected row's URL.
        assertEquals("http://b.example/page.html", ((EditText) save.findViewById(R.id.editText_favorite_save_url)).getText().toString());
        type(save, R.id.editText_favorite_save_title, "Renamed");
        click(save, R.string.btn_save);
        assertEquals("http://a.example/one.zip First;http://b.example/page.html Renamed;", rows());
        // Only the title changes; the row keeps its place.
        assertSaved(TWO.replace("Second", "Renamed"));
    }

    @Test
    public void moveDownKeptAfterLeavingTab() throws Exception {
        open(TWO);
        select(0);
        click(menu(), R.string.favorites_menu_move);
        // In move mode, D-pad down swaps row 0 with row 1.
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        // Leaving and reopening the tab rebuilds the list, so the new order has to come from the
        // saved state.
        navigate(a, NavigationItem.HOME);
        navigate(a, NavigationItem.FAVORITES);
        assertEquals("http://b.example/page.html Second;http://a.example/one.zip First;", rows());
        assertSaved("http://b.example/page.html Second\n\rhttp://a.example/one.zip First\n\r");
    }

    @Test
    public void deleteOneAfterLeavingAppAndComingBack() throws Exception {
        open(TWO);
        // A full stop and restart of the activity before selecting, so delete must still work
        // after the app comes back.
        activity.pause().stop().restart().start().resume();
        idle();
        select(0);
        click(menu(), R.string.favorites_menu_delete);
        Dialog confirm = latestDialog();
        // The confirmation names the favorite by its title.
        assertTrue(shows(confirm, "Delete \"First\"?"));
        click(confirm, R.string.btn_delete);
        assertEquals("http://b.example/page.html Second;", rows());
    }

    @Test
    public void exportWritesDatedFileInDownloadFolder() throws Exception {
        open(TWO);
        click(menu(), R.string.favorites_menu_export);
        // %tF writes today's date as four-digit year, month and day joined by hyphens.
        String name = String.format("downloader-favorites-%tF.txt", Calendar.getInstance());
        // The confirmation shows the path inside the Downloader folder.
        assertTrue(shows(latestDialog(), "Export the favorites to Downloader/" + name + "?"));
        click(latestDialog(), R.string.btn_ok);
        File out = new File(FileUtils.getFilesDirectory(a), name);
        // The exported file holds the same text as favorites.txt.
        assertFile(TWO, out);
        assertEquals(a.getString(R.string.export_favorites_finish_message_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void importFileIntoEmptyListCountsAddedThenDuplicates() throws Exception {
        // Placed in the download folder, the folder import from file lists.
        Files.write(new File(FileUtils.getFilesDirectory(app), "saved.txt").toPath(), TWO.getBytes());
        open("");
        // The same import twice: first both are added, then both are skipped as duplicates, and
        // the rows are the same either time.
        for (String result : new String[] {"2 favorites imported.", "0 favorites imported, 2 duplicates skipped."}) {
            click(menu(), R.string.favorites_menu_import_file);
            click(latestDialog(), "saved.txt");
            assertTrue(result, shows(latestDialog(), result));
            assertEquals(ROWS, rows());
        }
        assertSaved(TWO);
        click(menu(), R.string.favorites_menu_import_file);
        Dialog choose = latestDialog();
        assertTrue(new File(FileUtils.getFilesDirectory(app), "saved.txt").delete()); // gone while listed
        // The click hands over a file that no longer exists, and the parse error is shown.
        click(choose, "saved.txt");
        assertTrue(shows(latestDialog(), a.getString(R.string.error_import_parsing)));
    }

    @Test
    public void importFromUrl() throws Exception {
        // The served list repeats page.html under another title and adds x.zip: one duplicate, one
        // new.
        HttpServer server = serve("/list.txt", 200, "text/plain", "http://b.example/page.html Again\nhttp://d.example/x.zip Fourth\n".getBytes());
        try {
            open(TWO);
            click(menu(), R.string.favorites_menu_import_url);
            Dialog d = latestDialog();
            type(d, R.id.urlText, url(server, "/list.txt"));
            d.findViewById(R.id.btn_dialog_url_import_import).performClick();
            // The result appears in the URL dialog itself.
            waitFor(() -> shows(d, "1 favorites imported, 1 duplicates skipped."));
            assertEquals(ROWS + "http://d.example/x.zip Fourth;", rows());
            // The download folder is empty afterwards, so the downloaded list file is not left
            // there.
            assertArrayEquals(new String[0], FileUtils.getFilesDirectory(a).list());
        } finally {
            server.stop(0);
        }
    }

    /** A downloaded list that can't be read, here because it is gone when the import starts, shows the error. */
    @Test
    public void importFromUrlThatCannotBeReadShowsTheError() throws Exception {
        HttpServer server = serve("/list.txt", 200, "text/plain", "http://d.example/x.zip Fourth\n".getBytes());
        try {
            open(TWO);
            // A listener built as a proxy: its onCompleted deletes every file in the download
            // folder, and every other callback does nothing.
            a.getFetch().addListener((FetchListener) Proxy.newProxyInstance(FetchListener.class.getClassLoader(), new Class<?>[] {FetchListener.class}, (proxy, m, args) -> {
                if (m.getName().equals("onCompleted")) { // heard before the import's own listener
                    for (File f : FileUtils.getFilesDirectory(a).listFiles()) {
                        f.delete();
                    }
                }
                return null;
            }));
            click(menu(), R.string.favorites_menu_import_url);
            Dialog d = latestDialog();
            type(d, R.id.urlText, url(server, "/list.txt"));
            d.findViewById(R.id.btn_dialog_url_import_import).performClick();
            waitFor(() -> shows(d, a.getString(R.string.error_import_parsing)));
            // The failed import leaves the list as it was.
            assertEquals(ROWS, rows());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void deleteAllShowsEmptyText() throws Exception {
        open(TWO);
        click(menu(), R.string.favorites_menu_delete_all);
        // Delete all empties the list, shows the empty text and leaves favorites.txt empty.
        click(latestDialog(), R.string.btn_delete);
        assertEquals(0, list().getCount());
        assertTrue(a.findViewById(R.id.textView_favorites_empty).isShown());
        assertSaved("");
    }

    /** A URL already listed is refused whatever its title: by the save dialog, by add and on import. */
    @Test
    public void duplicateUrlsRejected() throws Exception {
        open(TWO);
        click(menu(), R.string.favorites_menu_add);
        Dialog save = latestDialog();
        type(save, R.id.editText_favorite_save_url, "http://a.example/one.zip");
        type(save, R.id.editText_favorite_save_title, "Other title");
        // Row 0's URL under a new title is still refused by the save dialog.
        click(save, R.string.btn_save);
        assertEquals(a.getString(R.string.favorite_save_duplicate), ShadowToast.getTextOfLatestToast());
        assertFalse(FavoritesManager.add(new Favorite("x", "http://b.example/page.html")));
        // page.htm differs from the listed page.html by one letter and is accepted, so the whole
        // URL is compared.
        assertTrue(FavoritesManager.add(new Favorite("x", "http://b.example/page.htm")));
        File f = new File(app.getFilesDir(), "in.txt");
        // A new URL, the same URL again under another title, and a listed URL with no title.
        Files.write(f.toPath(), "http://n.example/a New\nhttp://n.example/a Twice\nhttp://a.example/one.zip\n".getBytes());
        int[] counts = new int[2];
        FavoritesIO.importFavorites(f, (ok, added, failed) -> { counts[0] = added; counts[1] = failed; });
        // One added and two counted as failed: a repeat within the file is skipped like a repeat
        // of the list.
        assertArrayEquals(new int[] {1, 2}, counts);
        // Two from the file, one from add, one from import: four in all.
        assertEquals(4, FavoritesManager.getInstance().getFavorites().size());
    }

    /** Lines are split at the first space; what export writes, import reads back unchanged. */
    @Test
    public void parseAndExportRoundTrip() throws Exception {
        open("");
        // Each case is input line, expected URL, expected title; with no space the title is empty,
        // and spaces between URL and title are dropped.
        String[][] cases = {{"http://x.example/a", "http://x.example/a", ""},
                {"http://x.example/b  Two words here ", "http://x.example/b", "Two words here"},
                {"http://x.example/c T", "http://x.example/c", "T"}};
        for (String[] c : cases) {
            // trim here removes the trailing space of case two before parsing.
            Favorite f = FavoritesIO.parseFavorite(c[0].trim());
            assertEquals(c[1], f.getUrl());
            assertEquals(c[2], f.getTitle());
            FavoritesManager.add(f);
        }
        // The list's text form before export, compared again after the clear and re-import.
        String before = FavoritesManager.getInstance().getFavorites().toString();
        File out = new File(FileUtils.getFilesDirectory(a), "round.txt");
        boolean[] done = new boolean[1];
        // Export answers through a callback; waitFor runs the looper until it reports success.
        FavoritesIO.exportFavorites(out, ok -> done[0] = ok);
        waitFor(() -> done[0]);
        // Cleared first, so the three re-imported favorites are not skipped as duplicates.
        FavoritesManager.clearAll();
        int[] counts = new int[2];
        FavoritesIO.importFavorites(out, (ok, added, failed) -> { counts[0] = added; counts[1] = failed; });
        // Three added, none failed: what export wrote parses back completely.
        assertArrayEquals(new int[] {3, 0}, counts);
        assertEquals(before, FavoritesManager.getInstance().getFavorites().toString());
    }

    /** Moves past either end do nothing, and with no favorite being moved the arrows move nothing. */
    @Test
    public void moveBounds() throws Exception {
        open(TWO);
        select(0);
        click(menu(), R.string.favorites_menu_move);
        // Up on the first row leaves the order unchanged.
        key(KeyEvent.KEYCODE_DPAD_UP);
        assertEquals(ROWS, rows());
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        // With two rows, the first down swaps them and the second finds the favorite at the end
        // and does nothing.
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals("http://b.example/page.html Second;http://a.example/one.zip First;", rows());

        select(0);
        Dialog m = menu();
        // Focus moves to the menu button after the menu opens, so the list no longer holds a
        // selection when move is chosen.
        a.findViewById(R.id.button_favorites_menu).requestFocus();
        click(m, R.string.favorites_menu_move);
        // The title still switches to the move text, although no favorite is being moved.
        assertEquals(a.getString(R.string.favorites_title_move), ((android.widget.TextView) a.findViewById(R.id.textView_favorites_title)).getText().toString());
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        // Down moves nothing, so the order stays as the first part left it.
        assertEquals("http://b.example/page.html Second;http://a.example/one.zip First;", rows());
    }
}
