// Stand-in for the support library's android.support.v4.widget.DrawerLayout: a FrameLayout whose second child is the drawer.
package android.support.v4.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * The first child is the content, the second the drawer, drawn on top. The drawer is hidden
 * until opened, then slides in from the start edge.
 */
public class DrawerLayout extends FrameLayout {

    public interface DrawerListener {
        /** The drawer opened. */
        void onDrawerOpened(View drawerView);

        /** The drawer closed. */
        void onDrawerClosed(View drawerView);
    }

    DrawerListener listener;

    public DrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (getChildCount() > 1) {
            getChildAt(1).setVisibility(INVISIBLE);
        }
    }

    /** Opens the drawer; the gravity is not looked at. */
    public void openDrawer(int gravity) {
        View drawer = getChildAt(1);
        if (drawer == null || drawer.getVisibility() == VISIBLE) {
            return;
        }
        drawer.setVisibility(VISIBLE);
        drawer.setTranslationX(-drawer.getWidth());
        drawer.animate().translationX(0);
        if (listener != null) {
            // This is called at once, before the slide ends; the library calls it once the drawer
            // has settled open.
            listener.onDrawerOpened(drawer);
        }
    }

    /** Closes the drawer; the gravity is not looked at. */
    public void closeDrawer(int gravity) {
        View drawer = getChildAt(1);
        if (drawer == null || drawer.getVisibility() != VISIBLE) {
            return;
        }
        drawer.animate().cancel();
        drawer.setTranslationX(0);
        drawer.setVisibility(INVISIBLE);
        if (listener != null) {
            listener.onDrawerClosed(drawer);
        }
    }

    public void setDrawerListener(DrawerListener listener) {
        this.listener = listener;
    }
}
