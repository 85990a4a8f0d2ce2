// Stand-in for the Fetch download library (not served by any registry): com.tonyodev.fetch2core.Logger.
package com.tonyodev.fetch2core;

/**
 * Stand-in for the Fetch download library's logger: d = debug, e = error, setEnabled = verbose flag.
 */
public interface Logger {
    void d(String message);

    void d(String message, Throwable throwable);

    void setEnabled(boolean verbose);

    void e(String message);

    void e(String message, Throwable throwable);
}
