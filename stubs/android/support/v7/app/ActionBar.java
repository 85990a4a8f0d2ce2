// Stand-in for the support library's action bar (returned by AppCompatActivity.getSupportActionBar()), shown by the activity's toolbar.
package android.support.v7.app;

import android.content.res.TypedArray;
import android.support.v7.widget.Toolbar;

public class ActionBar {

    final Toolbar toolbar;

    ActionBar(Toolbar toolbar) {
        this.toolbar = toolbar;
    }

    /** Sets the title. */
    public void setTitle(int resId) {
        toolbar.setTitle(resId);
    }

    /** Shows the home button as up: the theme's up arrow as the navigation button, or none. */
    public void setDisplayHomeAsUpEnabled(boolean showHomeAsUp) {
        TypedArray up = toolbar.getContext().obtainStyledAttributes(new int[] {android.R.attr.homeAsUpIndicator});
        toolbar.setNavigationIcon(showHomeAsUp ? up.getDrawable(0) : null);
        up.recycle();
    }
}
