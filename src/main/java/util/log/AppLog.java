/*
 * Sends the app's messages to android.util.Log at debug, info, verbose or error level. Text passes
 * through String.valueOf, so a null message logs as "null", and exception adds the stack trace.
 */
package util.log;

import android.util.Log;

/**
 * The app's one logger: every message goes to android.util.Log under one tag.
 */
public class AppLog {

    private static final String TAG = "Downloader";

    public static void debug(String message) {
        Log.d(TAG, String.valueOf(message));
    }

    public static void info(String message) {
        Log.i(TAG, String.valueOf(message));
    }

    /**
     * A call with exactly two String arguments binds here, not to the format overload below, so
     * its first argument is the tag.
     */
    public static void info(String tag, String message) {
        Log.i(tag, String.valueOf(message));
    }

    public static void info(String format, Object... args) {
        Log.i(TAG, String.format(format, args));
    }

    public static void log(String message) {
        Log.v(TAG, String.valueOf(message));
    }

    public static void error(String message) {
        Log.e(TAG, String.valueOf(message));
    }

    public static void exception(Throwable throwable) {
        Log.e(TAG, String.valueOf(throwable), throwable);
    }
}
