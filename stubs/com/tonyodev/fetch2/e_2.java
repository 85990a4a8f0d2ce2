// Stand-in for the Fetch download library (not served by any registry): com.tonyodev.fetch2.e_2.
package com.tonyodev.fetch2;

import android.content.Context;

/**
 * Stand-in for the Fetch download library's configuration, made by its builder a_2.
 */
public class e_2 {
    final Context context;
    final int concurrentLimit;
    final long progressInterval;
    final com.tonyodev.a.r logger;
    final com.tonyodev.b.a_2 downloader;

    e_2(a_2 builder) {
        context = builder.context;
        concurrentLimit = builder.concurrentLimit;
        progressInterval = builder.progressInterval;
        logger = builder.logger;
        downloader = builder.downloader;
    }

    /**
     * Builder. The boolean switches are accepted and have no effect in the stand-in.
     */
    public static class a_2 {
        private final Context context;
        private int concurrentLimit = 1;
        private long progressInterval = 2000L;
        private com.tonyodev.a.r logger;
        private com.tonyodev.b.a_2 downloader;

        public a_2(Context context) {
            this.context = context.getApplicationContext();
        }

        /** Downloads that run at once. */
        public a_2 a(int concurrentLimit) {
            this.concurrentLimit = concurrentLimit;
            return this;
        }

        /** Least time between two progress reports of a download, in ms. */
        public a_2 a(long progressInterval) {
            this.progressInterval = progressInterval;
            return this;
        }

        public a_2 a(com.tonyodev.a.r logger) {
            this.logger = logger;
            return this;
        }

        /** The downloader that runs the HTTP requests. */
        public a_2 a(com.tonyodev.b.a_2 downloader) {
            this.downloader = downloader;
            return this;
        }

        public a_2 a(boolean enabled) {
            return this;
        }

        public a_2 b(boolean enabled) {
            return this;
        }

        public a_2 c(boolean enabled) {
            return this;
        }

        public a_2 d(boolean enabled) {
            return this;
        }

        public e_2 a() {
            return new e_2(this);
        }
    }
}
