// Stand-in for the support library's android.support.v7.widget.DividerItemDecoration: the divider drawn between rows.
package android.support.v7.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class DividerItemDecoration {

    Drawable drawable;

    /**
     * Ignores both arguments and sets no drawable; the library starts with the theme's
     * listDivider.
     */
    public DividerItemDecoration(Context context, int orientation) {
    }

    public void setDrawable(Drawable drawable) {
        this.drawable = drawable;
    }
}
