package com.norberen.downloader.storage;

import android.content.Context;
import android.text.format.DateFormat;

import java.util.Date;

/**
 * Keeps the application context from start-up for helpers that have no context of their own.
 */
public class AppStartup {

    private static Context appContext;

    public static void init(Context context) {
        // Keeps the application context rather than the given one, so this static field never
        // holds an activity.
        appContext = context.getApplicationContext();
    }

    /**
     * The date in the device's date format; init must have run.
     */
    public static String formatDate(long time) {
        return DateFormat.getDateFormat(appContext).format(new Date(time));
    }
}
