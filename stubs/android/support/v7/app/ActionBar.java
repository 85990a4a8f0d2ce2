// Stand-in for the support library's action bar (returned by e.g()), wrapping the platform android.app.ActionBar.
package android.support.v7.app;

public class ActionBar {

    final android.app.ActionBar bar;

    ActionBar(android.app.ActionBar bar) {
        this.bar = bar;
    }

    /** Sets the title. */
    public void a(int resId) {
        bar.setTitle(resId);
    }

    /** Shows the home button as up. */
    public void a(boolean showHomeAsUp) {
        bar.setDisplayHomeAsUpEnabled(showHomeAsUp);
    }
}
