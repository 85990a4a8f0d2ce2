// Stand-in for the support library's drawer toggle (android.support.v7.app.b_2).
package android.support.v7.app;

import android.app.Activity;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;

/**
 * The toolbar's navigation button opens the drawer when closed and closes it when open; the
 * button's description names the action it will take.
 */
public class b_2 implements DrawerLayout.DrawerListener {

    final DrawerLayout drawer;
    final Toolbar toolbar;
    final int openDescription;
    final int closeDescription;

    public b_2(Activity activity, final DrawerLayout drawer, Toolbar toolbar, int openDescription, int closeDescription) {
        this.drawer = drawer;
        this.toolbar = toolbar;
        this.openDescription = openDescription;
        this.closeDescription = closeDescription;
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isOpen()) {
                    drawer.f(Gravity.START);
                } else {
                    drawer.e(Gravity.START);
                }
            }
        });
    }

    boolean isOpen() {
        View drawerView = drawer.getChildAt(1);
        return drawerView != null && drawerView.getVisibility() == View.VISIBLE;
    }

    /** Syncs the navigation button with the drawer state. */
    public void a() {
        toolbar.setNavigationContentDescription(isOpen() ? closeDescription : openDescription);
    }

    /** The drawer opened. */
    @Override
    public void a(View drawerView) {
        a();
    }

    /** The drawer closed. */
    @Override
    public void b(View drawerView) {
        a();
    }
}
