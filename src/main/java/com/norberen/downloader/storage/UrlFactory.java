/*
 * Builds the about and browser page URLs from fixed base addresses, each followed by the same
 * query string that reports the app's locale, version name, device model and store.
 */
package com.norberen.downloader.storage;

import android.content.Context;
import android.os.Build;

import com.norberen.downloader.settings.AppVersion;

/**
 * Helper class for creating common URLs with query parameters
 */
public class UrlFactory{

    public static String getAboutUrl(Context context){
        String url = "https://vendor.example/applications/downloader/about.php";

        return url + buildQuery(context);
    }

    public static String getBrowserUrl(Context context){
        String url = "https://vendor.example/applications/downloader/browser.php";

        return url + buildQuery(context);

    }

    /**
     * Gives "?locale=<lower-case locale>&version=<version name>&device=<model>-<store>", with each
     * value inserted as returned and the model joined to the store by a hyphen.
     */
    private static String buildQuery(Context context){
        return String.format("?locale=%1$s&version=%2$s&device=%3$s-%4$s",
                PriceFormatter.getLocale().toLowerCase(),
                AppVersion.getVersionName(context),
                Build.MODEL,
                AmazonUtils.getStore(context).toString()
        );
    }
}
