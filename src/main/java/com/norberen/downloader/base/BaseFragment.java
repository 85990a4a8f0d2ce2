package com.norberen.downloader.base;

import android.support.v4.app.g;

/**
 * Defaults allow back and consume no keys; subclasses override to claim either.
 */
public abstract class BaseFragment extends g implements BackBlocker {
    @Override
    public boolean isBackBlocked() {
        return false;
    }


    public boolean consumesKeyCode(int keyCode) {
        return false;
    }

}
