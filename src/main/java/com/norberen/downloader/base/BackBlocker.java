/*
 * Lets a screen say whether back presses should be blocked right now.
 */
package com.norberen.downloader.base;

public interface BackBlocker {
    boolean isBackBlocked();
}
