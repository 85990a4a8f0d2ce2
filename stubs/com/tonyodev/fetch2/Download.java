// Stand-in for the Fetch download library (not served by any registry): com.tonyodev.fetch2.Download.
package com.tonyodev.fetch2;

/**
 * Stand-in for the Fetch download library's download: a snapshot of one download's id and bytes.
 */
public class Download {
    private final int id;
    private final long downloaded;
    private final long total;

    Download(int id, long downloaded, long total) {
        this.id = id;
        this.downloaded = downloaded;
        this.total = total;
    }

    /** The request id. */
    public int getId() {
        return id;
    }

    /** Bytes written so far. */
    public long getDownloaded() {
        return downloaded;
    }

    /** Total bytes, -1 while unknown. */
    public long getTotal() {
        return total;
    }
}
