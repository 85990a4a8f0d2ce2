// Stand-in for the support library's Fragment (android.support.v4.app.g), built on android.app.Fragment.
package android.support.v4.app;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Fragment with the short-named accessors and lifecycle hooks the app calls and overrides.
 */
public class g extends Fragment {

    public FragmentActivity p() {
        return (FragmentActivity) getActivity();
    }

    public Context n() {
        return getContext();
    }

    public View u() {
        return getView();
    }

    public Bundle k() {
        return getArguments();
    }

    public void g(Bundle args) {
        setArguments(args);
    }

    public String a(int resId) {
        return getString(resId);
    }

    /** Hook called from onCreate. */
    public void a(Bundle savedInstanceState) {
    }

    /** Hook called from onCreateView; subclasses that override onCreateView directly skip it. */
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    /** Hook called from onStart. */
    public void v() {
    }

    /** Hook called from onDestroyView. */
    public void w() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        a(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return a(inflater, container, savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        v();
    }

    @Override
    public void onDestroyView() {
        w();
        super.onDestroyView();
    }
}
