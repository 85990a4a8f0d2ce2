// Stand-in for the logging library under its short name c.a.a_2.
package c.a;

import android.util.Log;

/**
 * Stand-in for the logging library the code calls under the short name c.a.a_2:
 * b(String) logs a message, a(Throwable) logs an exception, both to android.util.Log.
 */
public class a_2 {

    private static final String TAG = "Downloader";

    public static void b(String message) {
        Log.d(TAG, String.valueOf(message));
    }

    public static void a(Throwable throwable) {
        if (throwable != null) {
            Log.e(TAG, String.valueOf(throwable), throwable);
        }
    }
}
