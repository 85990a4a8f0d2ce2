/*
 * Drives MainActivity under Robolectric to check the startup dialogs and storage request, drawer
 * navigation, shared text, the back-to-exit rule, key routing and the TV browser swap. Each test
 * starts the activity through AppTestSupport, which also runs the main looper. It then reads the
 * toolbar, the fragment in the container, and the dialogs and toasts Robolectric recorded. Tests
 * that need a later start call restart, which clears the recorded dialogs and reruns
 * AppVersion.init, so the startup logic sees the preferences the previous start left.
 */
package com.norberen.downloader;

import static com.norberen.downloader.AppTestSupport.findByText;
import static com.norberen.downloader.AppTestSupport.idle;
import static com.norberen.downloader.AppTestSupport.navigate;
import static com.norberen.downloader.AppTestSupport.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.app.UiModeManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Toolbar;

import com.amazon.device.iap.PurchasingService;
import com.norberen.downloader.settings.AppVersion;
import com.norberen.downloader.storage.AmazonUtils;
import com.norberen.downloader.ui.BaseWebViewFragment;
import com.norberen.downloader.ui.BrowserFragment;
import com.norberen.downloader.ui.DonationFragment;
import com.norberen.downloader.ui.FavoritesFragment;
import com.norberen.downloader.ui.FilesFragment;
import com.norberen.downloader.ui.SettingsFragment;
import com.norberen.downloader.ui.UrlEntryFragment;
import com.norberen.downloader.ui.navigation.NavigationItem;
import com.troypoint.downloader.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The app shell: first and later starts, the drawer and its tabs, a shared URL, back twice to
 * exit, and how MainActivity routes keys and back presses to the current tab.
 */
@RunWith(RobolectricTestRunner.class)
public class AppShellTest {

    /**
     * Supplies the expected texts from its string resources; its package manager is edited to
     * change the version name or the installed packages.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Resets PurchasingService so every test begins from the same store state, whatever an
        // earlier test left.
        PurchasingService.reset();
    }

    @Test
    public void firstStartShowsHomeWelcomeAndAsksForStorage() {
        MainActivity activity = start();

        assertEquals(app.getString(R.string.navigation_home), toolbar(activity).getTitle().toString());
        assertTrue(tab(activity) instanceof UrlEntryFragment);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.urlText).getVisibility());
        // Exactly one startup dialog is on screen, and it has the first-launch text rather than
        // either update text.
        assertEquals(Arrays.asList(app.getString(R.string.dialog_onetime_app_launch_message)), shownDialogTexts());
        // Checked by membership, so other permissions asked for in the same request do not fail
        // the test.
        assertTrue(Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));
    }

    @Test
    public void laterStartsShowWhatsNewOncePerVersion() {
        start();

        // A second start on the same version shows no startup dialog at all.
        restart();
        assertEquals(0, shownDialogTexts().size());

        // Changing versionName in the package manager makes the next start look like an update.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "2.0";
        restart();
        assertEquals(Arrays.asList(app.getString(R.string.dialog_onetime_app_update_message)), shownDialogTexts());
        // A third start on version 2.0 shows nothing, so the update text appears once per version.
        restart();
        assertEquals(0, shownDialogTexts().size());
    }

    /** One dialog per start; on Amazon devices the version dialog has its own text. */
    @Test
    public void startupDialogChoice() {
        // The manufacturer affects only the update text; the first start still shows the ordinary
        // launch message.
        ShadowBuild.setManufacturer("Amazon");
        start();
        assertEquals(Arrays.asList(app.getString(R.string.dialog_onetime_app_launch_message)), shownDialogTexts());

        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "2.0";
        restart();
        assertEquals(Arrays.asList(app.getString(R.string.dialog_onetime_app_update_message_amazon)), shownDialogTexts());
    }

    @Test
    public void drawerOpensFromToolbarAndEachEntryShowsItsTab() {
        MainActivity activity = start();
        View drawer = activity.findViewById(R.id.navigation_container);
        // Expected fragment class per entry, in NavigationItem.getAll order; the length check
        // below fails if an entry is added without extending this array.
        Class<?>[] tabs = {UrlEntryFragment.class, BrowserFragment.class, FilesFragment.class,
                FavoritesFragment.class, SettingsFragment.class, BaseWebViewFragment.class, DonationFragment.class};
        NavigationItem[] items = NavigationItem.getAll();
        assertEquals(tabs.length, items.length);

        for (int i = 0; i < items.length; i++) {
            // Each pass begins with the drawer closed, which also shows that the previous navigate
            // closed it.
            assertNotEquals(View.VISIBLE, drawer.getVisibility());
            ArrayList<View> buttons = new ArrayList<View>();
            // The drawer toggle has no id to look up, so it is found by its content description;
            // changing that accessibility string breaks the lookup.
            toolbar(activity).findViewsWithText(buttons, app.getString(R.string.accessibility_drawer_open),
                    View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
            buttons.get(0).performClick();
            // Runs the work the click posted, so the drawer's visibility has settled before it is
            // checked.
            idle();
            assertEquals(View.VISIBLE, drawer.getVisibility());

            navigate(activity, items[i]);
            assertEquals(tabs[i], tab(activity).getClass());
            // The toolbar title follows the tab and equals the entry's label.
            assertEquals(app.getString(items[i].getLabelResId()), toolbar(activity).getTitle().toString());
        }
        // After the last entry the drawer is closed again.
        assertNotEquals(View.VISIBLE, drawer.getVisibility());
    }

    @Test
    public void sharedUrlFillsHomeFieldAndEmptyTextIsIgnored() {
        assertEquals("http://example.org/app.apk", urlField(start(send("http://example.org/app.apk"))));
        // Empty text and a missing EXTRA_TEXT both leave the URL field empty rather than filling
        // it or failing the start.
        assertEquals("", urlField(start(send(""))));
        assertEquals("", urlField(start(send(null))));
    }

    /** A press after more than five seconds only warns again; a second within five exits. */
    @Test
    public void backTwiceWithinFiveSecondsExits() throws InterruptedException {
        MainActivity activity = start();

        // The first press shows the exit warning toast and does not finish.
        pressBack(activity);
        assertEquals(app.getString(R.string.back_button_double_press_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        // Waits in real time just past the five-second window, so the next press counts as a new
        // first press.
        Thread.sleep(5100);
        pressBack(activity);
        assertEquals(2, ShadowToast.shownToastCount());
        assertFalse(activity.isFinishing());

        // This press is within five seconds of the previous one, so the activity finishes.
        pressBack(activity);
        assertTrue(activity.isFinishing());
    }

    /**
     * Keys go to the current tab: with a KeyEventHandler (Browser) repeats are left unhandled,
     * consumesKeyCode claims keys (Files), a BackBlocker keeps back from warning or exiting.
     */
    @Test
    public void keyRouting() {
        MainActivity activity = start();
        // A MENU down event with repeat count 1, the shape of a held key's repeat; the delete
        // event below has repeat count 0.
        KeyEvent repeatedMenu = new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU, 1);
        KeyEvent delete = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_FORWARD_DEL);
        // On the Home tab the repeated menu key is consumed and forward-delete is not.
        assertTrue(activity.dispatchKeyEvent(repeatedMenu));
        assertFalse(activity.dispatchKeyEvent(delete));

        navigate(activity, NavigationItem.FILES);
        // The Files tab claims forward-delete.
        assertTrue(activity.dispatchKeyEvent(delete));

        navigate(activity, NavigationItem.BROWSER);
        // On the Browser tab the same repeated menu key is reported unhandled.
        assertFalse(activity.dispatchKeyEvent(repeatedMenu));
        // Two quick presses here would exit on a tab without a BackBlocker, as
        // backTwiceWithinFiveSecondsExits shows.
        pressBack(activity);
        pressBack(activity);
        assertEquals(0, ShadowToast.shownToastCount());
        assertFalse(activity.isFinishing());
    }

    /** On a TV, the Browser tab left open follows the browser package installed or removed meanwhile. */
    @Test
    public void tvBrowserTabFollowsPackageOnResume() {
        // Built with a controller rather than start, so the same activity can be paused and
        // resumed later.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        // Television mode is set after setup; with the browser package absent, the Browser tab
        // opens as the plain BaseWebViewFragment.
        shadowOf(activity.getSystemService(UiModeManager.class)).setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION);
        navigate(activity, NavigationItem.BROWSER);
        assertEquals(BaseWebViewFragment.class, tab(activity).getClass());
        PackageInfo info = new PackageInfo();
        info.packageName = AmazonUtils.BROWSER_PACKAGE;
        // Installs a package named AmazonUtils.BROWSER_PACKAGE; the pause and resume below let the
        // open tab switch to BrowserFragment.
        shadowOf(app.getPackageManager()).installPackage(info);
        controller.pause().resume();
        idle();
        assertEquals(BrowserFragment.class, tab(activity).getClass());
        // Removing the package makes the next resume return to BaseWebViewFragment.
        shadowOf(app.getPackageManager()).deletePackage(AmazonUtils.BROWSER_PACKAGE);
        controller.pause().resume();
        idle();
        assertEquals(BaseWebViewFragment.class, tab(activity).getClass());
    }

    /** A new start of the process: the Application's init runs again on the same preferences. */
    private MainActivity restart() {
        // Clears the recorded dialogs, so shownDialogTexts sees only the dialogs of this start.
        ShadowDialog.reset();
        AppVersion.init(app);
        return start();
    }

    private static Intent send(String text) {
        // Builds the intent another app sends when sharing text; a null text still puts the
        // EXTRA_TEXT key, with a null value.
        return new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
    }

    private static Toolbar toolbar(MainActivity activity) {
        return activity.findViewById(R.id.toolbar);
    }

    private static android.app.Fragment tab(MainActivity activity) {
        // The fragment in the main container is the current tab, read from the platform
        // FragmentManager.
        return activity.getFragmentManager().findFragmentById(R.id.container);
    }

    private static String urlField(MainActivity activity) {
        return ((EditText) activity.findViewById(R.id.urlText)).getText().toString();
    }

    private static void pressBack(MainActivity activity) {
        // Sends the full down and up pair a real press produces; idle then runs anything the press
        // posted.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
    }

    /** The startup message shown by each dialog on screen. */
    private ArrayList<String> shownDialogTexts() {
        ArrayList<String> texts = new ArrayList<String>();
        // Only these three startup texts are searched, so other dialogs on screen are ignored.
        int[] messages = {R.string.dialog_onetime_app_launch_message, R.string.dialog_onetime_app_update_message,
                R.string.dialog_onetime_app_update_message_amazon};
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            for (int message : messages) {
                // isShowing skips dialogs dismissed since they were shown; each match adds one
                // entry, so two dialogs with the same text count twice.
                if (dialog.isShowing() && findByText(dialog.getWindow().getDecorView(), app.getString(message)) != null) {
                    texts.add(app.getString(message));
                }
            }
        }
        return texts;
    }
}
