// Stand-in for the support library's Fragment (android.support.v4.app.Fragment), built on android.app.Fragment.
package android.support.v4.app;

/**
 * Fragment hosted by the platform's fragment manager. Its accessors and lifecycle hooks are the
 * platform's, but for the host activity: the platform's getActivity() is final and typed Activity.
 */
public class Fragment extends android.app.Fragment {

    /** The host activity, as a FragmentActivity; null while the fragment is not attached. */
    public FragmentActivity getFragmentActivity() {
        return (FragmentActivity) getActivity();
    }
}
