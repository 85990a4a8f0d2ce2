/*
 * Runs once when the process starts, before any activity, initialising AppVersion, AppStartup and
 * FavoritesManager in that order with the application context.
 */
package com.norberen.downloader;

import android.app.Application;

import com.norberen.downloader.settings.AppVersion;
import com.norberen.downloader.storage.AppStartup;
import com.norberen.downloader.favorites.FavoritesManager;

public class DownloaderApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        AppVersion.init(getApplicationContext());
        AppStartup.init(getApplicationContext());
        FavoritesManager.init(getApplicationContext());
    }
}
