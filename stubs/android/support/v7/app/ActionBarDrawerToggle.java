// Stand-in for the support library's android.support.v7.app.ActionBarDrawerToggle.
package android.support.v7.app;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;

/**
 * The toolbar's navigation button shows three bars (in place of the platform's up arrow), opens
 * the drawer when closed and closes it when open; the button's description names the action it
 * will take.
 */
public class ActionBarDrawerToggle implements DrawerLayout.DrawerListener {

    final DrawerLayout drawer;
    final Toolbar toolbar;
    final int openDescription;
    final int closeDescription;

    public ActionBarDrawerToggle(Activity activity, final DrawerLayout drawer, Toolbar toolbar, int openDescription, int closeDescription) {
        this.drawer = drawer;
        this.toolbar = toolbar;
        this.openDescription = openDescription;
        this.closeDescription = closeDescription;
        // A fixed icon of three white bars, unlike the library's toggle, whose icon turns into an
        // arrow as the drawer slides open.
        toolbar.setNavigationIcon(new Bars(activity.getResources().getDisplayMetrics().density));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isOpen()) {
                    drawer.closeDrawer(Gravity.START);
                } else {
                    drawer.openDrawer(Gravity.START);
                }
            }
        });
    }

    boolean isOpen() {
        // Open here means the layout's second child is visible. The library checks the start
        // drawer and honours lock modes, which this stub ignores.
        View drawerView = drawer.getChildAt(1);
        return drawerView != null && drawerView.getVisibility() == View.VISIBLE;
    }

    /** Syncs the navigation button with the drawer state. */
    public void syncState() {
        toolbar.setNavigationContentDescription(isOpen() ? closeDescription : openDescription);
    }

    /** The drawer opened. */
    @Override
    public void onDrawerOpened(View drawerView) {
        syncState();
    }

    /** The drawer closed. */
    @Override
    public void onDrawerClosed(View drawerView) {
        syncState();
    }

    /** The drawer button's icon: three white bars, 24dp square. */
    static class Bars extends Drawable {
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        final float dp;

        Bars(float dp) {
            this.dp = dp;
            paint.setColor(Color.WHITE);
        }

        @Override
        public void draw(Canvas canvas) {
            float left = getBounds().left + 3 * dp;
            float top = getBounds().top + 6 * dp;
            for (int i = 0; i < 3; i++) {
                canvas.drawRect(left, top + i * 5 * dp, left + 18 * dp, top + i * 5 * dp + 2 * dp, paint);
            }
        }

        @Override
        public int getIntrinsicWidth() {
            return Math.round(24 * dp);
        }

        @Override
        public int getIntrinsicHeight() {
            return Math.round(24 * dp);
        }

        @Override
        public void setAlpha(int alpha) {
            paint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            paint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
