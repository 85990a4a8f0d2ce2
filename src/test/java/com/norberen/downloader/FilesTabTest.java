/*
 * Robolectric tests that write files with set sizes and modification times into the "Downloader"
 * folder on external storage, start MainActivity, switch to the Files tab and read its ListView.
 * setUp grants storage permissions and fixes the folder, make writes each file, openFilesTab
 * reaches the list and rowText reads one row's texts. Each test writes its files before opening
 * the tab. It then checks row order and texts, the view intent a click starts, what a long click
 * deletes, or the empty-folder text.
 */
package com.norberen.downloader;

import static com.norberen.downloader.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.norberen.downloader.ui.navigation.NavigationItem;
import com.troypoint.downloader.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;

/**
 * The Files tab's jobs from the app's start: list the download folder newest first, open a file,
 * delete a file, show the empty text.
 */
@RunWith(RobolectricTestRunner.class)
public class FilesTabTest {

    /**
     * One day in milliseconds (24 × 60 × 60 × 1000), used to age the test files.
     */
    private static final long DAY = 86400000L;

    private Application app;
    private File dir;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Both storage permissions are granted on the shadow application before any test starts
        // the activity.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // The folder the tab is expected to list, relative to the external storage root.
        dir = new File(Environment.getExternalStorageDirectory(), "Downloader");
    }

    /**
     * Writes size zero bytes, creating missing parent folders such as "sub", then sets the
     * modification time. The assertion fails the test if the time can't be set, because the row
     * order checked below rests on those times.
     */
    private static File make(File file, int size, long time) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
        assertTrue(file.setLastModified(time));
        return file;
    }

    /**
     * Starts the app, navigates to the FILES item and returns the list found by its id.
     */
    private ListView openFilesTab() {
        MainActivity activity = start();
        navigate(activity, NavigationItem.FILES);
        return activity.findViewById(R.id.recyclerView_files);
    }

    /**
     * Reads the text of the TextView with the given id inside one row.
     */
    private static String rowText(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Three files of different ages, one in a subfolder: newest first, with path, date and size. */
    @Test
    public void listsAllFilesNewestFirstWithDateAndSize() throws Exception {
        // Truncated to whole seconds so a time stored by a file system that keeps only seconds
        // still equals the expected time; for example, 1234567 ms becomes 1234000.
        long now = System.currentTimeMillis() / 1000 * 1000;
        make(new File(dir, "a-old.zip"), 100, now - 90 * DAY);
        File mid = make(new File(dir, "sub/c-mid.mp4"), 2048, now - 5 * DAY);
        // 3 × 1024 × 1024 = 3145728 bytes is expected as "3.0 MB", and 2048 as "2.0 KB", so the
        // expected units step by 1024.
        make(new File(dir, "b-new.txt"), 3 * 1024 * 1024, now - 1000);
        ListView list = openFilesTab();

        // The file inside "sub" is listed as well, giving three rows.
        assertEquals(3, list.getChildCount());
        String[] names = {"b-new.txt", "c-mid.mp4", "a-old.zip"};
        String[] sizes = {"3.0 MB", "2.0 KB", "100 B"};
        long[] times = {now - 1000, now - 5 * DAY, now - 90 * DAY};
        for (int i = 0; i < 3; i++) {
            View row = list.getChildAt(i);
            assertEquals(names[i], rowText(row, R.id.textView_listitem_file_name));
            // The second line joins the locale's short date from DateFormat and the size with ",
            // ".
            assertEquals(DateFormat.getDateFormat(app).format(new Date(times[i])) + ", " + sizes[i],
                    rowText(row, R.id.textView_listitem_file_date));
        }
        // The path is relative to the storage root and keeps the subfolder.
        assertEquals("Downloader/sub/c-mid.mp4", rowText(list.getChildAt(1), R.id.textView_listitem_file_path));
        // The empty text lies outside the list, so it is found from the root view; with rows
        // present it is gone.
        assertEquals(View.GONE, list.getRootView().findViewById(R.id.textView_files_empty).getVisibility());
    }

    @Test
    public void clickOpensThatFile() throws Exception {
        make(new File(dir, "new.txt"), 10, System.currentTimeMillis());
        // One day older than new.txt, so it sorts second, at index 1.
        File older = make(new File(dir, "sub/older.mp4"), 10, System.currentTimeMillis() - DAY);
        ListView list = openFilesTab();
        list.getChildAt(1).performClick();
        // Robolectric records the started intent instead of opening anything, so it is read back
        // here.
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.fromFile(older), view.getData());
        // The expected type matches the .mp4 extension.
        assertEquals("video/mp4", view.getType());
    }

    @Test
    public void deleteRemovesFromDiskAndList() throws Exception {
        File gone = make(new File(dir, "gone.zip"), 10, System.currentTimeMillis());
        make(new File(dir, "kept.zip"), 10, System.currentTimeMillis() - DAY);
        ListView list = openFilesTab();
        // Row 0 is the newest file, gone.zip; a long click on it should remove it from disk and
        // from the list.
        list.getChildAt(0).performLongClick();
        idle();
        assertFalse(gone.exists());
        assertEquals(1, list.getChildCount());
        assertEquals("kept.zip", rowText(list.getChildAt(0), R.id.textView_listitem_file_name));
    }

    @Test
    public void emptyFolderShowsTheEmptyText() {
        // The folder exists but holds no files.
        dir.mkdirs();
        ListView list = openFilesTab();
        assertEquals(0, list.getChildCount());
        View empty = list.getRootView().findViewById(R.id.textView_files_empty);
        assertEquals(View.VISIBLE, empty.getVisibility());
        // The shown text must equal the files_empty string resource.
        assertEquals(app.getString(R.string.files_empty), ((TextView) empty).getText().toString());
    }
}
