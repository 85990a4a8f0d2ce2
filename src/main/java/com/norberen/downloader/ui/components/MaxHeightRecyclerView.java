/*
 * A RecyclerView whose measured height is capped at a device-dependent maximum, read once at
 * construction.
 */
package com.norberen.downloader.ui.components;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.norberen.downloader.storage.DeviceUtils;

public class MaxHeightRecyclerView extends RecyclerView {

    /**
     * Stays at MAX_VALUE, which means no cap, when the context is not itself an Activity, such as
     * a context wrapper around one.
     */
    int maxHeight = Integer.MAX_VALUE;

    public MaxHeightRecyclerView(Context context) {
        super(context);
        initMaxHeight(context);
    }

    public MaxHeightRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initMaxHeight(context);
    }

    public MaxHeightRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initMaxHeight(context);
    }

    private void initMaxHeight(Context context) {
        if (context instanceof Activity) {
            maxHeight = DeviceUtils.getMaxViewHeight((Activity) context);
        }
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        // Caps the height after the normal measure, so the width stays as RecyclerView computed
        // it. For example, a measured height of 1200 with a cap of 800 becomes 800, while 600 is
        // left unchanged.
        super.onMeasure(widthSpec, heightSpec);
        if (this.getMeasuredHeight() > maxHeight) {
            this.setMeasuredDimension(this.getMeasuredWidth(), maxHeight);
        }
    }
}
