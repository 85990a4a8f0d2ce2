/*
 * A ListView where media rewind jumps the selection to the first row and fast forward jumps to the
 * last; all other keys are handled as usual.
 */
package com.norberen.downloader.ui.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.ListView;

public class KeyAwareListView extends ListView {
    public KeyAwareListView(Context context) {
        super(context);
    }

    public KeyAwareListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KeyAwareListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public KeyAwareListView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_MEDIA_REWIND:
                setSelection(0);
                return true;
            // Consumed even without an adapter. With an empty adapter, the position passed is -1.
            case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
                if (getAdapter() != null) {
                    setSelection(getAdapter().getCount() - 1);
                }
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
