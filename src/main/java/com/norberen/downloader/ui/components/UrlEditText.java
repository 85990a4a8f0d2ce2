/*
 * Provides an AppCompat edit text with the three standard view constructors so it can be inflated
 * from XML; onKeyDown only forwards to the superclass, so key handling is unchanged.
 */
package com.norberen.downloader.ui.components;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.view.KeyEvent;

public class UrlEditText extends AppCompatEditText {

    public UrlEditText(Context context) {
        super(context);
    }

    public UrlEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UrlEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

}
