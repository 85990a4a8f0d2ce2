// Stand-in for the Fetch download library (not served by any registry): com.tonyodev.fetch2.k.
package com.tonyodev.fetch2;

import java.util.List;

/**
 * Stand-in for the Fetch download library's listener. The stand-in reports queued, started,
 * progress, completed, error and cancelled; the others exist because the code implements them.
 */
public interface k {
    /** Not sent by the stand-in. */
    void a(a_2 download);

    /** Queued. */
    void a(a_2 download, boolean waitingOnNetwork);

    /** Started. */
    void a(a_2 download, List<com.tonyodev.a.c_2> downloadBlocks, int totalBlocks);

    /** Block updated; not sent by the stand-in. */
    void a(a_2 download, com.tonyodev.a.c_2 downloadBlock, int totalBlocks);

    /** Progress, with the time left in ms (-1 unknown) and bytes per second. */
    void a(a_2 download, long etaInMilliSeconds, long downloadedBytesPerSecond);

    /** Error. */
    void a(a_2 download, c_2 error, Throwable throwable);

    /** Cancelled. */
    void b(a_2 download);

    /** Completed. */
    void c(a_2 download);

    /** Not sent by the stand-in. */
    void d(a_2 download);

    /** Not sent by the stand-in. */
    void e(a_2 download);

    /** Removed; not sent by the stand-in. */
    void f(a_2 download);

    /** Waiting for a network; not sent by the stand-in. */
    void g(a_2 download);
}
