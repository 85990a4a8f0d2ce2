/*
 * Reads and writes the app's settings in the default shared preferences, and reports the version
 * name and whether this process is the app's first launch. init must run before isFirstRun: it
 * copies the stored started flag into a static field and only then sets the flag. Later calls in
 * the same process answer from that copied value. getPrefKey adds the version name to a fixed
 * prefix, so a key marked under one version name is not found under another.
 */
package com.norberen.downloader.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import util.log.AppLog;

/**
 * The app's version and the settings that preferences.xml stores in the default preferences.
 */
public class AppVersion {

    /**
     * The setting keys; if a key changes, the value stored under the old key is no longer read and
     * the default is returned instead.
     */
    private static final String KEY_DOWNLOAD_FOLDER = "downloadfolder";
    private static final String KEY_ENABLE_JS = "enable_js";
    private static final String KEY_AUTOBROWSE = "autobrowse";
    private static final String KEY_AUTOINSTALL = "autoinstall";
    private static final String DEFAULT_DOWNLOAD_FOLDER = "Downloader";

    private static final String KEY_STARTED = "app_started_before";

    /**
     * Stays true until init runs, so isFirstRun called before init reports a first run.
     */
    private static boolean firstRun = true;

    /**
     * Reads once per process whether the app was started before, then records that it has been.
     */
    public static void init(Context context) {
        SharedPreferences prefs = prefs(context);
        // Read before the write below; in the other order every run, including the first, would
        // look like a repeat start.
        firstRun = !prefs.getBoolean(KEY_STARTED, false);
        prefs.edit().putBoolean(KEY_STARTED, true).apply();
    }

    /**
     * The context is not used; the answer comes from the field that init set.
     */
    public static boolean isFirstRun(Context context) {
        return firstRun;
    }

    /**
     * The preference key under which the dialog of the current version is marked as shown.
     */
    public static String getPrefKey(Context context) {
        return "APP_VERSION_DIALOG_" + getVersionName(context);
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // A failed lookup is logged and gives an empty name instead of throwing, so getPrefKey
            // then returns the bare prefix.
            AppLog.exception(e);
            return "";
        }
    }

    public static String getDownloadFolder(Context context) {
        // A folder name relative to the storage root, "Downloader" until one is set.
        return prefs(context).getString(KEY_DOWNLOAD_FOLDER, DEFAULT_DOWNLOAD_FOLDER);
    }

    public static void setDownloadFolder(Context context, String folder) {
        prefs(context).edit().putString(KEY_DOWNLOAD_FOLDER, folder).apply();
    }

    public static boolean isJavaScriptEnabled(Context context) {
        // Each of these flags reads false until it is set.
        return prefs(context).getBoolean(KEY_ENABLE_JS, false);
    }

    public static void setJavaScriptEnabled(Context context, boolean enabled) {
        prefs(context).edit().putBoolean(KEY_ENABLE_JS, enabled).apply();
    }

    public static boolean isBrowserPreferred(Context context) {
        return prefs(context).getBoolean(KEY_AUTOBROWSE, false);
    }

    public static boolean autoInstallEnabled(Context context) {
        return prefs(context).getBoolean(KEY_AUTOINSTALL, false);
    }

    private static SharedPreferences prefs(Context context) {
        // The same default preferences file that the settings screen writes, so values set there
        // are read here.
        return android.support.v7.preference.PreferenceManager.getDefaultSharedPreferences(context);
    }
}
