// Stand-in for the support library's android.support.v7.app.AppCompatActivity, with the toolbar as its action bar.
package android.support.v7.app;

import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.Toolbar;

public class AppCompatActivity extends FragmentActivity {

    Toolbar toolbar;

    /**
     * Makes the toolbar this activity's action bar. It is not handed to the platform as one (the
     * theme has no window action bar): the platform's would take the MENU key before onKeyDown.
     */
    public void setSupportActionBar(Toolbar toolbar) {
        // Only keeps the toolbar; AppCompat also routes its navigation button clicks to
        // onOptionsItemSelected as android.R.id.home.
        this.toolbar = toolbar;
    }

    /** The action bar, or null when there is none. */
    public ActionBar getSupportActionBar() {
        return toolbar == null ? null : new ActionBar(toolbar);
    }
}
