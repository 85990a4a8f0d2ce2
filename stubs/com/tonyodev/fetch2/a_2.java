// Stand-in for the Fetch download library (not served by any registry): com.tonyodev.fetch2.a_2.
package com.tonyodev.fetch2;

/**
 * Stand-in for the Fetch download library's download: a snapshot of one download's id and bytes.
 */
public class a_2 {
    private final int id;
    private final long downloaded;
    private final long total;

    a_2(int id, long downloaded, long total) {
        this.id = id;
        this.downloaded = downloaded;
        this.total = total;
    }

    /** The request id. */
    public int a() {
        return id;
    }

    /** Bytes written so far. */
    public long h() {
        return downloaded;
    }

    /** Total bytes, -1 while unknown. */
    public long i() {
        return total;
    }
}
