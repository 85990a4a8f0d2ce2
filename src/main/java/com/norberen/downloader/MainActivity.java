/*
 * Hosts the app's main screen: a drawer list picks a NavigationItem, navigateTo builds or reuses
 * that tab's fragment, and showFragment swaps it into the container. The fragment currently shown
 * is tracked so that key presses, back presses and full-screen changes can be routed to it or
 * blocked by it. onCreate builds the shared Fetch download manager, the toolbar drawer toggle and
 * the home tab. It then handles an incoming shared URL, billing, storage permission and the
 * startup dialogs. On TV devices the browser tab is either a native browser fragment or a web
 * page, chosen by AmazonUtils.isInstalled, and onResume re-checks that choice.
 */
package com.norberen.downloader;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;

import com.norberen.downloader.base.BackBlocker;
import com.norberen.downloader.base.BaseFragment;
import com.norberen.downloader.base.ExitConfirmActivity;
import com.norberen.downloader.billing.BillingProvider;
import com.norberen.downloader.download.status.LogAdapter;
import com.norberen.downloader.storage.AmazonUtils;
import com.norberen.downloader.storage.DeviceUtils;
import com.norberen.downloader.storage.PaddingSaver;
import com.norberen.downloader.storage.StoragePermission;
import com.norberen.downloader.storage.UrlFactory;
import com.norberen.downloader.ui.BaseWebViewFragment;
import com.norberen.downloader.ui.BrowserFragment;
import com.norberen.downloader.ui.DonationFragment;
import com.norberen.downloader.ui.FavoritesFragment;
import com.norberen.downloader.ui.FilesFragment;
import com.norberen.downloader.ui.SettingsFragment;
import com.norberen.downloader.ui.UrlEntryFragment;
import com.norberen.downloader.ui.components.DialogHelper;
import com.norberen.downloader.ui.navigation.NavigationFragment;
import com.norberen.downloader.ui.navigation.NavigationItem;
import com.norberen.downloader.settings.AppVersion;
import util.log.AppLog;
import com.tonyodev.fetch2.Fetch;
import com.tonyodev.fetch2.FetchConfiguration;
import com.tonyodev.fetch2okhttp.OkHttpDownloader;
import com.troypoint.downloader.R;

import okhttp3.OkHttpClient;

public class MainActivity extends ExitConfirmActivity {
    /**
     * Compared by reference in showFragment, so only a different instance causes a replace.
     */
    android.support.v4.app.Fragment currentFragment;

    /**
     * One instance per tab, kept across navigation so a tab comes back as it was left.
     * homeFragment is built in onCreate; the others are built on first visit in navigateTo.
     */
    UrlEntryFragment homeFragment;
    FilesFragment filesFragment;
    FavoritesFragment favoritesFragment;
    NavigationFragment navigationFragment;
    SettingsFragment settingsFragment;
    /**
     * Typed as BaseFragment because the browser tab may hold either a BrowserFragment or a
     * BaseWebViewFragment, and the about tab holds a BaseWebViewFragment.
     */
    BaseFragment browserFragment;
    BaseFragment aboutFragment;
    DonationFragment donationFragment;

    /**
     * Set in onCreate and handed out by getFetch; null before onCreate runs.
     */
    private Fetch fetch;

    /**
     * Built when the activity instance is created, so it already exists when onCreate passes it to
     * the OkHttp downloader.
     */
    private OkHttpClient httpClient = new OkHttpClient.Builder().build();

    /**
     * The current fragment when it implements KeyEventHandler, else null; showFragment keeps it in
     * step and dispatchKeyEvent reads it.
     */
    private KeyEventHandler keyEventHandler;

    boolean fullScreen = false;

    /**
     * Holds the container's padding from entering full screen until it is put back on leaving.
     */
    PaddingSaver fullScreenHelper = new PaddingSaver();

    /**
     * Lets the shown fragment see key events before the activity does; returning true skips the
     * activity's normal dispatch.
     */
    public interface KeyEventHandler {
        boolean handleKeyEvent(KeyEvent event);
    }

    /**
     * Shows the fragment for the chosen item, then sets the toolbar title from the item and closes
     * the drawer; items with no case only get those last two steps.
     */
    private void navigateTo(NavigationItem item) {

        android.support.v4.app.Fragment fragment = null;

        switch (item) {
            case HOME:
                fragment = homeFragment;
                showFragment(fragment);
                break;
            case BROWSER:
                // First visit: a TV without the Amazon package gets a web page at the browser URL
                // instead of the native browser. Later visits let refreshBrowserFragment swap the
                // type if the install state changed since.
                if (browserFragment == null) {
                    if (DeviceUtils.isTelevision(this) && !AmazonUtils.isInstalled()) {
                        browserFragment = new BaseWebViewFragment();
                        browserFragment.setArguments(BaseWebViewFragment.createArguments(UrlFactory.getBrowserUrl(this), true));

                    } else {
                        browserFragment = new BrowserFragment();
                    }
                } else {
                    refreshBrowserFragment();
                }
                fragment = browserFragment;
                showFragment(fragment);
                break;
            case FILES:
                if (filesFragment == null) {
                    filesFragment = new FilesFragment();
                }
                fragment = filesFragment;
                showFragment(fragment);

                break;
            case FAVORITES:
                if (favoritesFragment == null) {
                    favoritesFragment = new FavoritesFragment();
                }
                fragment = favoritesFragment;
                showFragment(fragment);
                break;
            case SETTINGS:
                if (settingsFragment == null) {
                    settingsFragment = new SettingsFragment();
                }
                fragment = settingsFragment;
                showFragment(fragment);
                break;
            case ABOUT:
                if (aboutFragment == null) {
                    aboutFragment = new BaseWebViewFragment();
                    aboutFragment.setArguments(BaseWebViewFragment.createArguments(UrlFactory.getAboutUrl(this), true));
                }
                fragment = aboutFragment;
                showFragment(fragment);
                break;
            case DONATE:
                if (donationFragment == null) {
                    donationFragment = new DonationFragment();
                }
                fragment = donationFragment;
                showFragment(fragment);
                break;
            default:
                break;
        }

        // The title is set even when showFragment skipped because the tab was already shown.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(item.getLabelResId());
        }
        closeDrawer();
    }

    private void showFragment(android.support.v4.app.Fragment r) {
        // Without this check a repeated tap on the current tab would replace the fragment with
        // itself.
        if (currentFragment == r) {
            AppLog.debug("Skip showFragment - is same");
            return;
        }
        // Hides the soft keyboard so it does not stay open over the next tab.
        DeviceUtils.hideKeyboard(this);
        currentFragment = r;
        keyEventHandler = (currentFragment instanceof KeyEventHandler) ? (KeyEventHandler) currentFragment : null;
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.container, r)
                .commit();
    }

    /**
     * At most one startup dialog is shown per launch: the welcome dialog on the first run, the
     * version dialog otherwise; the version dialog is skipped whenever the first-run dialog appeared.
     */
    private void showStartupDialogs() {
        boolean firstRunDialogIsShown = false;

        // showWelcomeOnce reports whether the welcome dialog actually appeared, and that result
        // alone gates the version dialog below.
        if (AppVersion.isFirstRun(this)) {
            firstRunDialogIsShown =
                    DialogHelper.showWelcomeOnce(this,
                            R.string.dialog_onetime_app_launch_title,
                            R.string.dialog_onetime_app_launch_message,
                            "APP_FIRSTRUN_DIALOG"
                    );

            if (firstRunDialogIsShown) {
                // Stores true under the same key that is passed to showOnceDialog below, so the
                // welcome dialog also sets the current version's key.
                android.support.v7.preference.PreferenceManager.getDefaultSharedPreferences(this)
                        .edit()
                        .putBoolean(AppVersion.getPrefKey(this), true)
                        .apply();
            }
        }

        // Do not display `What's new` dialog if other is already shown
        if (!firstRunDialogIsShown) {
            int dialogTitle;
            int dialogMessage;
            // Amazon devices get their own title and message strings.
            if (AmazonUtils.isAmazonDevice(this)) {
                dialogTitle = R.string.dialog_onetime_app_update_title_amazon;
                dialogMessage = R.string.dialog_onetime_app_update_message_amazon;
            } else {
                dialogTitle = R.string.dialog_onetime_app_update_title;
                dialogMessage = R.string.dialog_onetime_app_update_message;
            }
            DialogHelper.showOnceDialog(this,
                    dialogTitle,
                    dialogMessage,
                    AppVersion.getPrefKey(this)
            );
        }
    }

    /**
     * Only on TV: switches to the native BrowserFragment once the Amazon package is installed, or
     * back to the web page once it is gone. A new instance is made each time, so showFragment will
     * not skip it as the same fragment.
     */
    private void refreshBrowserFragment() {
        if (DeviceUtils.isTelevision(this)) {
            if (browserFragment instanceof BaseWebViewFragment && AmazonUtils.isInstalled()) {
                browserFragment = new BrowserFragment();
            } else if (browserFragment instanceof BrowserFragment && !AmazonUtils.isInstalled()) {
                browserFragment = new BaseWebViewFragment();
                browserFragment.setArguments(BaseWebViewFragment.createArguments(UrlFactory.getBrowserUrl(this), true));
            }
        }
    }

    private void openDrawer() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer != null) {
            drawer.openDrawer(Gravity.START);
        }
    }

    private void closeDrawer() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer != null) {
            drawer.closeDrawer(Gravity.START);
        }
    }


    /**
     * On a TV where the browser tab is a web page, the URL is dropped and only the tab is shown.
     * The list selection is set afterwards so the drawer highlights the browser item.
     */
    public void openInBrowser(String url) {
        AppLog.debug("go to browser: " + url);
        navigateTo(NavigationItem.BROWSER);
        if (browserFragment instanceof BrowserFragment) {
            ((BrowserFragment) browserFragment).setUrl(url);
        } else {
            AppLog.debug("Browser disabled on AndroidTV devices");
        }
        navigationFragment.setSelectedIndex(NavigationItem.BROWSER.getId());
    }

    /**
     * Full screen hides the bottom navigation and zeroes the container padding. The padding must
     * be saved before it is zeroed, because restorePadding puts back what savePadding stored.
     */
    public void setFullScreen(boolean fullscreen) {
        fullScreen = fullscreen;
        final View bottomNav = findViewById(R.id.navigation_container);
        if (bottomNav != null) {
            bottomNav.setVisibility(fullscreen ? View.GONE : View.VISIBLE);
        }

        final View container = findViewById(R.id.container);
        if (container != null) {
            if (fullScreen) {
                fullScreenHelper.savePadding(container);
                container.setPadding(0, 0, 0, 0);
            } else {
                fullScreenHelper.restorePadding(container);
            }
        }
    }

    public void setNavigationEnabled(boolean enabled) {
        navigationFragment.setListFocusable(enabled);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        AppLog.debug("Dispatch KeyEvent: " + event.getKeyCode());

        if (keyEventHandler == null) {
            return super.dispatchKeyEvent(event);
        }

        boolean handled = false;
        if (event.getRepeatCount() == 0
                && (keyEventHandler.handleKeyEvent(event) ||
                super.dispatchKeyEvent(event))) {
            handled = true;
        }
        return handled;
    }

    public boolean getFullScreen() {
        return fullScreen;
    }


    // Return focus to the navigation list.
    public void resetToHome() {
        // Re-enables focus on the list before requesting it; focus cannot land on the list while
        // setNavigationEnabled(false) is in effect.
        setNavigationEnabled(true);
        navigationFragment.requestListFocus();
    }

    public Fetch getFetch() {
        return fetch;
    }

    @Override
    public void onBackPressed() {
        // A fragment may handle the back button by itself; then the Activity does not handle it.
        if (currentFragment != null && currentFragment instanceof BackBlocker && ((BackBlocker)currentFragment).isBackBlocked()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Up to 3 downloads run at once, progress is reported every 200 ms, and requests go
        // through this activity's OkHttpClient.
        FetchConfiguration fetchConfiguration = new FetchConfiguration.Builder(this)
                .setDownloadConcurrentLimit(3)
                .setLogger(new LogAdapter(true))
                .d(true)
                .a(true).c(true).setProgressReportingInterval(200L).b(false)
                .setHttpDownloader(new OkHttpDownloader(httpClient)).build();
        fetch = Fetch.Impl.getInstance(fetchConfiguration);

        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);


            if (getSupportActionBar() != null) {
                // Enable drawer
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);

                DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);

                // Ties the toolbar's home icon to the drawer. syncState after registering the
                // listener makes the icon match the drawer's current state.
                android.support.v7.app.ActionBarDrawerToggle toggle = new android.support.v7.app.ActionBarDrawerToggle(
                        this,
                        drawer,
                        toolbar,
                        R.string.accessibility_drawer_open,
                        R.string.accessibility_drawer_close) {

                    @Override
                    public void onDrawerOpened(View drawerView) {
                        super.onDrawerOpened(drawerView);
                        // Redraw the options menu Activity + Fragment
                        invalidateOptionsMenu();
                    }

                    @Override
                    public void onDrawerClosed(View drawerView) {
                        super.onDrawerClosed(drawerView);
                        // Redraw the options menu  Activity + Fragment
                        invalidateOptionsMenu();
                    }
                };

                drawer.setDrawerListener(toggle);
                toggle.syncState();
            }
        }

        // Must exist before navigateTo(HOME) below, because the HOME case shows homeFragment
        // without creating it.
        homeFragment = new UrlEntryFragment();

        navigationFragment = (NavigationFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_navigation);
        if (navigationFragment != null) {
            // Drawer selections take the same path as programmatic navigation.
            navigationFragment.setListener(new NavigationFragment.NavigationListener() {
                @Override
                public void onItemSelected(NavigationItem item) {
                    navigateTo(item);
                }
            });

        }

        navigateTo(NavigationItem.HOME);

        // A shared link (ACTION_SEND) goes into the home tab, which is already the shown tab at
        // this point. Missing or empty text is ignored.
        if (getIntent().getAction() != null &&
                getIntent().getAction().equals(Intent.ACTION_SEND)) {
            String sharedText = getIntent().getStringExtra(Intent.EXTRA_TEXT);
            AppLog.debug("Received shared text: " + sharedText);
            if (sharedText != null && sharedText.length() > 0) {
                // Save shared URL to the Home Tab
                homeFragment.setUrl(sharedText);
            }
        }

        // createInstance must come before getInstance; onResume also uses this instance.
        BillingProvider.createInstance(this);
        BillingProvider.getInstance().onCreate(this);

        StoragePermission.requestStoragePermissionSilently(this);

        // Dialogs come last, after the home tab is in place.
        showStartupDialogs();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        AppLog.debug("OnKeyDown: " + event.toString());
        // A BaseFragment tab can claim a key code. When consumesKeyCode returns false, the
        // activity handles the key as usual.
        if (currentFragment instanceof BaseFragment) {
            BaseFragment baseFragment = (BaseFragment) currentFragment;
            return baseFragment.consumesKeyCode(keyCode) || super.onKeyDown(keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Open the left drawer with the home button
        switch (item.getItemId()) {
            case android.R.id.home:
                openDrawer();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        // Hides the soft keyboard whenever the activity leaves the foreground.
        DeviceUtils.hideKeyboard(this);
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // All results go to StoragePermission together with this activity.
        StoragePermission.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    // When screen re-created (after rotation, etc) - restore selected menu item
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Reads the index written by onSaveInstanceState under the same key. onCreate has already
        // shown HOME, so this moves to the saved tab and re-selects it in the list.
        int itemIndex = savedInstanceState.getInt("navItemIndex");
        NavigationItem item = NavigationItem.fromId(itemIndex);
        navigateTo(item);
        navigationFragment.setSelectedIndex(itemIndex);
    }

    @Override
    protected void onResume() {
        super.onResume();
        BillingProvider.getInstance().onResume(this);

        // Refresh in case the package was installed/removed
        boolean wasInstalled = AmazonUtils.isInstalled();
        AmazonUtils.refreshInstalled(this);
        AppLog.debug("onResume");
        AppLog.debug("wasInstalled: " + wasInstalled);
        AppLog.debug("isInstalled: " + AmazonUtils.isInstalled());
        // Captured before refreshBrowserFragment can replace browserFragment. If it was replaced,
        // showFragment swaps in the new instance; if not, showFragment sees the same instance and
        // does nothing.
        boolean browserShown = currentFragment != null && currentFragment == browserFragment;
        if (wasInstalled != AmazonUtils.isInstalled()) {
            refreshBrowserFragment();
        }
        // Show the browser fragment again if it is the current one
        if (browserShown) {
            showFragment(browserFragment);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // The drawer list's selection stands for the current tab and is read back in
        // onRestoreInstanceState.
        savedInstanceState.putInt("navItemIndex", navigationFragment.getSelectedIndex());
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        AppLog.debug("Window focus changed: " + hasFocus);
    }

}
