// Stand-in for the support library's fragment-hosting activity (android.support.v4.app.h), built on android.app.Activity.
package android.support.v4.app;

import android.app.Activity;

public class h extends Activity {

    /** The fragment manager wrapper for this activity's platform fragment manager. */
    public FragmentManager f() {
        return new FragmentManager(getFragmentManager());
    }
}
