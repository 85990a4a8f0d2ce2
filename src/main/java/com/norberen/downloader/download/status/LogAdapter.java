/*
 * Adapts the Fetch download library's Logger interface onto AppLog: d messages go to debug, and e
 * messages go to error or debug. Messages pass through unchanged, and each throwable is logged as
 * its own entry after its message.
 */
package com.norberen.downloader.download.status;

import com.tonyodev.fetch2core.Logger;

import util.log.AppLog;

public final class LogAdapter implements Logger {
    private boolean verbose = false;

    public LogAdapter(boolean verbose) {
        this.verbose = verbose;
    }


    @Override
    public void d(String message) {
       AppLog.debug(message);

    }


    @Override
    public void d(String message, Throwable throwable) {
        AppLog.debug(message);
        AppLog.exception(throwable);

    }


    @Override
    public void setEnabled(boolean verbose) {
        this.verbose = verbose;
    }


    /**
     * Only the single-argument e goes to the error level; the overload with a throwable logs at
     * debug.
     */
    @Override
    public void e(String message) {
      AppLog.error(message);

    }


    @Override
    public void e(String message, Throwable throwable) {
        AppLog.debug(message);
       AppLog.exception(throwable);

    }

}
