package com.norberen.downloader.storage;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.troypoint.downloader.R;

/**
 * Device maker and store questions, and whether the package the full browser needs on a TV is
 * installed.
 */
public class AmazonUtils {

    /**
     * The store that installed the app; its name goes into the URL query.
     */
    public enum Store {
        GOOGLE, AMAZON, UNKNOWN
    }

    private static final String INSTALLER_AMAZON = "com.amazon.venezia";
    private static final String INSTALLER_GOOGLE = "com.android.vending";

    /**
     * The system WebView provider, which the full browser needs on a TV.
     */
    public static final String BROWSER_PACKAGE = "com.google.android.webview";

    /**
     * Whether this build offers the page choice on devices that need the browser fallback; it
     * does not, so there a page goes straight to the browser tab.
     */
    private static final boolean SIDELOAD_ALLOWED = false;

    /**
     * Cached answer of refreshInstalled; false until the first refresh.
     */
    private static boolean installed = false;

    public static boolean isAmazonDevice(Context context) {
        // Decided by the maker alone, whatever store installed the app.
        return "Amazon".equalsIgnoreCase(Build.MANUFACTURER);
    }

    /**
     * Read from the installer package name; an unknown or missing installer gives UNKNOWN.
     */
    public static Store getStore(Context context) {
        // Null when no installer is recorded, which falls through to UNKNOWN.
        String installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
        if (INSTALLER_AMAZON.equals(installer)) {
            return Store.AMAZON;
        }
        if (INSTALLER_GOOGLE.equals(installer)) {
            return Store.GOOGLE;
        }
        return Store.UNKNOWN;
    }

    public static boolean isAmazon(Context context) {
        return getStore(context) == Store.AMAZON;
    }

    public static boolean isInstalled() {
        // Stale until refreshInstalled runs, so call it first when a current answer is needed.
        return installed;
    }

    /**
     * Asks the PackageManager again, e.g. on resume after the package was installed or removed.
     */
    public static void refreshInstalled(Context context) {
        try {
            // Only whether the lookup succeeds matters. The returned info is not used, and a
            // missing package throws.
            context.getPackageManager().getPackageInfo(BROWSER_PACKAGE, 0);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
    }

    /**
     * True on a TV without the package: there the browser tab is only the fallback page.
     */
    public static boolean needsBrowserFallback(Context context) {
        // Uses the cached flag, so before the first refresh a TV always counts as needing the
        // fallback.
        return DeviceUtils.isTelevision(context) && !isInstalled();
    }

    public static boolean isSideloadAllowed() {
        return SIDELOAD_ALLOWED;
    }

    /**
     * Links in the full browser are probed for files, except where the browser tab is the
     * fallback page.
     */
    public static boolean shouldInterceptUrls(Context context) {
        // Where the tab is only the fallback page, no links are probed.
        return !needsBrowserFallback(context);
    }

    /**
     * Tells where to allow apps from unknown sources; Amazon devices have their own settings path.
     */
    public static String getUnknownSourcesMessage(Context context) {
        return context.getString(isAmazonDevice(context)
                ? R.string.unknown_sources_message_amazon : R.string.unknown_sources_message);
    }
}
