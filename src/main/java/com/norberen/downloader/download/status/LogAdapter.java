package com.norberen.downloader.download.status;

import com.tonyodev.a.r;

import util.log.AppLog;

/**
 * Routes library log calls to AppLog; the verbose flag is stored but never read.
 */
public final class LogAdapter implements r {
    private boolean verbose = false;

    public LogAdapter(boolean verbose) {
        this.verbose = verbose;
    }


    @Override
    public void a(String message) {
       AppLog.debug(message);

    }


    @Override
    public void a(String message, Throwable throwable) {
        AppLog.debug(message);
        AppLog.exception(throwable);

    }


    @Override
    public void a(boolean verbose) {
        this.verbose = verbose;
    }


    /**
     * Only the single-argument b goes to the error level; the overload with a throwable logs at
     * debug.
     */
    @Override
    public void b(String message) {
      AppLog.error(message);

    }


    @Override
    public void b(String message, Throwable throwable) {
        AppLog.debug(message);
       AppLog.exception(throwable);

    }

}
