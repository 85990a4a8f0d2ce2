// Stand-in for the support library's android.support.v4.app.FragmentActivity, built on android.app.Activity.
package android.support.v4.app;

import android.app.Activity;

public class FragmentActivity extends Activity {

    /** The fragment manager wrapper for this activity's platform fragment manager. */
    public FragmentManager getSupportFragmentManager() {
        // This makes a new wrapper on each call, unlike the library's one manager per activity.
        return new FragmentManager(getFragmentManager());
    }
}
