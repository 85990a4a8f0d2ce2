// Stand-in for the Fetch download library (not served by any registry): com.tonyodev.fetch2.FetchConfiguration.
package com.tonyodev.fetch2;

import android.content.Context;

import com.tonyodev.fetch2core.Logger;
import com.tonyodev.fetch2okhttp.OkHttpDownloader;

/**
 * Stand-in for the Fetch download library's configuration, made by its Builder.
 */
public class FetchConfiguration {
    final Context context;
    final int concurrentLimit;
    final long progressInterval;
    final Logger logger;
    final OkHttpDownloader downloader;

    FetchConfiguration(Builder builder) {
        context = builder.context;
        concurrentLimit = builder.concurrentLimit;
        progressInterval = builder.progressInterval;
        logger = builder.logger;
        downloader = builder.downloader;
    }

    /**
     * Builder. The boolean switches are accepted and have no effect in the stand-in.
     */
    public static class Builder {
        private final Context context;
        private int concurrentLimit = 1;
        private long progressInterval = 2000L;
        private Logger logger;
        private OkHttpDownloader downloader;

        public Builder(Context context) {
            this.context = context.getApplicationContext();
        }

        /** Downloads that run at once. */
        public Builder setDownloadConcurrentLimit(int concurrentLimit) {
            this.concurrentLimit = concurrentLimit;
            return this;
        }

        /** Least time between two progress reports of a download, in ms. */
        public Builder setProgressReportingInterval(long progressInterval) {
            this.progressInterval = progressInterval;
            return this;
        }

        public Builder setLogger(Logger logger) {
            this.logger = logger;
            return this;
        }

        /** The downloader that runs the HTTP requests. */
        public Builder setHttpDownloader(OkHttpDownloader downloader) {
            this.downloader = downloader;
            return this;
        }

        public Builder a(boolean enabled) {
            return this;
        }

        public Builder b(boolean enabled) {
            return this;
        }

        public Builder c(boolean enabled) {
            return this;
        }

        public Builder d(boolean enabled) {
            return this;
        }

        public FetchConfiguration build() {
            return new FetchConfiguration(this);
        }
    }
}
