package com.norberen.downloader.storage;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Turns a tap (a down and an up close together in place and time) into onClick at the up
 * position; every other gesture is only consumed.
 */
public abstract class TouchGestureDetector {

    private final int touchSlop;
    private float downX;
    private float downY;
    private long downTime;

    public TouchGestureDetector(Context context) {
        // Scaled to screen density, so the allowed movement is about the same physical distance on
        // every device.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public abstract void onClick(float x, float y);

    /**
     * Always true, so the view keeps getting the rest of the gesture after the down.
     */
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                // Uses event time rather than the wall clock, so it shares a time base with the up
                // event.
                downTime = event.getEventTime();
                break;
            case MotionEvent.ACTION_UP:
                // Both axes must stay within the slop, and the press must end before the long
                // press timeout. Otherwise the up does nothing.
                if (Math.abs(event.getX() - downX) <= touchSlop && Math.abs(event.getY() - downY) <= touchSlop
                        && event.getEventTime() - downTime < ViewConfiguration.getLongPressTimeout()) {
                    onClick(event.getX(), event.getY());
                }
                break;
        }
        return true;
    }
}
