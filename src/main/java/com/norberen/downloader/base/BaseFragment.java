/*
 * Base support-library fragment that answers false by default to both back blocking and key
 * consumption, so nothing is blocked or consumed unless a subclass overrides them. During onCreate
 * it passes the fragment's arguments to loadArguments, right after the superclass has run.
 */
package com.norberen.downloader.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.Fragment;
import android.view.View;

public abstract class BaseFragment extends Fragment implements BackBlocker {
    @Override
    public boolean isBackBlocked() {
        return false;
    }


    public boolean consumesKeyCode(int keyCode) {
        return false;
    }

    public View getRootView() {
        return getView();
    }

    public FragmentActivity getHostActivity() {
        return getFragmentActivity();
    }

    public Context getAppContext() {
        // Call only while attached, because getContext() returns null before attach and after
        // detach.
        return getContext().getApplicationContext();
    }

    /**
     * Receives the fragment's arguments (null when none were set) when it is created, before its
     * view is made.
     */
    public void loadArguments(Bundle bundle) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadArguments(getArguments());
    }

}
