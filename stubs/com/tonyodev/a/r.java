// Stand-in for the Fetch download library (not served by any registry): com.tonyodev.a.r.
package com.tonyodev.a;

/**
 * Stand-in for the Fetch download library's logger: a = debug, b = error, a(boolean) = verbose flag.
 */
public interface r {
    void a(String message);

    void a(String message, Throwable throwable);

    void a(boolean verbose);

    void b(String message);

    void b(String message, Throwable throwable);
}
