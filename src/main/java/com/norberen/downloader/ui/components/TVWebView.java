/*
 * A WebView whose scrollTo and scrollBy do nothing, so its scroll position changes only through
 * scrollToRaw and scrollByOffset.
 */
package com.norberen.downloader.ui.components;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class TVWebView extends WebView {
    public TVWebView(Context context) {
        super(context);
    }

    public TVWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TVWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public TVWebView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public TVWebView(Context context, AttributeSet attrs, int defStyleAttr, boolean privateBrowsing) {
        super(context, attrs, defStyleAttr, privateBrowsing);
    }

    @Override
    public void scrollTo(int x, int y) {
        // Ignored; scrolling goes through scrollToRaw
    }

    public void scrollToRaw(int x, int y) {
        super.scrollTo(x, y);
    }

    /**
     * Offsets are relative to the current scroll and are not clamped here; scrollY 300 with
     * offsetY 30 moves to 330. CursorWebview checks canScrollHorizontally or canScrollVertically
     * before calling it.
     */
    public void scrollByOffset(int offsetX, int offsetY) {
        this.scrollToRaw(this.getScrollX() + offsetX, this.getScrollY() + offsetY);
    }

    /**
     * Also ignored, so scrollBy cannot move the view past the scrollTo override.
     */
    @Override
    public void scrollBy(int x, int y) {

    }
}
