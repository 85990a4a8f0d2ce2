/*
 * Draws a circular cursor over its parent and moves it with D-pad keys. It turns Enter-style keys
 * into clicks and long clicks at the cursor position. A D-pad press starts a ValueAnimator that
 * slides the cursor toward the border on that axis. When that animation runs to its end,
 * repeatScroll asks the CursorListener every 5 ms whether it can scroll, so the page behind can
 * move instead, until the key is released. A key release cancels the axis animator and sets the
 * axis stopped flag, which ends both phases. Touch events go to the listener and to a gesture
 * detector whose clicks also reach the listener.
 */
package com.norberen.downloader.ui.components;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.DecelerateInterpolator;

import util.log.AppLog;
import com.norberen.downloader.storage.TouchGestureDetector;
import com.troypoint.downloader.R;

public class CursorOverlay extends View {

    /**
     * Maps D-pad key codes to axes. Each constant carries a mutable enabled flag, and enum
     * constants are single shared instances, so that flag is shared by every overlay in the
     * process.
     */
    public enum Direction {
        LEFT, RIGHT, UP, DOWN, UNDEFINED;
        boolean enabled = true;

        /**
         * Any key other than the four D-pad arrows yields UNDEFINED.
         */
        public static Direction fromKeyCode(int keyCode) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    return Direction.LEFT;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    return Direction.RIGHT;
                case KeyEvent.KEYCODE_DPAD_UP:
                    return Direction.UP;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    return Direction.DOWN;
                default:
                    return UNDEFINED;
            }
        }

        // Re-enables the direction opposite to the pressed key
        public static void reset(int keyCode) {
            Direction dir = fromKeyCode(keyCode).opposite();
            dir.enabled = true;
        }

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }

        public boolean isHorizontal() {
            return this == LEFT || this == RIGHT;
        }

        /**
         * UNDEFINED maps to itself, so reset on a non-arrow key changes only UNDEFINED's flag.
         */
        public Direction opposite() {
            switch (this) {
                case LEFT:
                    return RIGHT;
                case RIGHT:
                    return LEFT;
                case UP:
                    return DOWN;
                case DOWN:
                    return UP;
                default:
                    return UNDEFINED;
            }
        }

        public boolean isEnabled() {
            return enabled;
        }
    }

    /**
     * Callbacks the overlay raises. onClick and onLongClick receive the cursor position in this
     * view's pixels. canScroll is called repeatedly while an arrow is held at a border, and its
     * return value decides whether polling goes on.
     */
    public interface CursorListener {
        void onClick(float x, float y);

        void onButtonPressed(int keyCode);

        void onKeyPressed(int keyCode, KeyEvent event);

        void onTouch(MotionEvent event);

        boolean canScroll(Direction direction);

        void onLongClick(float x, float y);
    }

    public CursorOverlay(Context context) {
        super(context);
        initCursor(context);
    }

    public CursorOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
        initCursor(context);
    }

    public CursorOverlay(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initCursor(context);
    }

    public CursorOverlay(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initCursor(context);
    }


    /**
     * Records whether the last input came from touch (true) or keys (false).
     */
    boolean touching = false;

    /**
     * Each axis has its own animator, so a horizontal and a vertical key can move the cursor
     * diagonally at once. Each start replaces the axis animator with a new instance.
     */
    ValueAnimator horizontalAnimator;
    /**
     * The stopped flags end the repeatScroll polling loop of their axis. Key-up sets them and
     * repeatScroll clears them.
     */
    boolean horizontalStopped = false;
    ValueAnimator verticalAnimator;
    boolean verticalStopped = false;

    /**
     * Starting position in pixels before any movement; it is not clamped to the view size.
     */
    float cursorX = 500;
    float cursorY = 250;

    /**
     * These defaults are replaced in initCursor by dimension resources.
     */
    float scrollSpeed = 100; //px per second

    float shadowOffsetX = 10; //px
    float shadowOffsetY = 10; //px
    float shadowRadius = 10; //px
    float shadowStrokeWidth = 4; //px

    float cursorRadius = 20; //px
    float cursorStrokeWidth = 4; //px

    TouchGestureDetector gestureDetector;
    CursorListener cursorListener;
    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that creates
     * the view, normally the main thread.
     */
    Handler handler = new Handler();

    Paint cursorPaint;
    Paint shadowPaint;

    /**
     * clickPending is true from an Enter-style key down until its key up or until the long-click
     * timer fires. Whichever comes first consumes it, so one press yields either a click or a long
     * click, not both.
     */
    boolean cursorVisible = false;
    boolean clickPending = false;
    Runnable longClickTimer;

    /**
     * Cancelling fires the animator's cancel callback, which keeps its end callback from starting
     * repeatScroll.
     */
    private void stopHorizontalScroll() {
        if (horizontalAnimator != null) {
            horizontalAnimator.cancel();
        }

        horizontalStopped = true;
    }

    private void stopVerticalScroll() {
        if (verticalAnimator != null) {
            verticalAnimator.cancel();
        }

        verticalStopped = true;
    }

    /**
     * Duration is distance over speed, so the cursor moves at a steady average rate. From x=500
     * toward a left border of 40 at 100 px/s, the duration is 460/100*1000 = 4600 ms. The
     * decelerate factor of 0.5 eases the arrival. If the cursor already sits on the border, the
     * distance is 0, giving a 0 ms animation that then ends and hands over to repeatScroll.
     */
    private void animateCursor(ValueAnimator animator, float[] border, final Direction dir, ValueAnimator.AnimatorUpdateListener updateListener) {
        long time = (long) (Math.abs(border[0] - border[1])
                / scrollSpeed * 1000);
        AppLog.debug("Animating: " + border[0] + "-->" + border[1] + " in " + time);
        animator.setDuration(time);
        animator.setInterpolator(new DecelerateInterpolator(0.5f));
        animator.setFloatValues(border);
        // Clears old listeners so only the listeners of this call stay attached.
        animator.removeAllUpdateListeners();
        animator.removeAllListeners();
        animator.addListener(new Animator.AnimatorListener() {

            // ValueAnimator.cancel also reports onAnimationEnd. This flag tells a key release
            // apart from the cursor actually reaching the border, and only the latter hands off to
            // page scrolling.
            boolean cancelled = false;

            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!cancelled) {
                    AppLog.debug("Animation end ");
                    repeatScroll(dir);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        animator.addUpdateListener(updateListener);
        animator.start();
    }

    /**
     * Builds a from-to pair along the key's axis and animates that coordinate. The update listener
     * writes cursorX or cursorY and redraws on each frame.
     */
    private void startScroll(int dirKey) {
        final Direction dir = Direction.fromKeyCode(dirKey);
        if (dir == Direction.UNDEFINED) {
            AppLog.info("Undefined keycode to start animation");
            return;
        }
        // A second press on an axis that is already moving is ignored, so the running animation
        // keeps its start point.
        if (dir.isHorizontal()) {
            if (horizontalAnimator != null && horizontalAnimator.isRunning()) {
                return;
            }
        } else {
            if (verticalAnimator != null && verticalAnimator.isRunning()) {
                return;
            }
        }

        // The target is the axis border. For example, DOWN with height 1080 and radius 20 animates
        // cursorY to 1040.
        float[] border;
        switch (dir) {
            case LEFT:
                border = new float[]{cursorX, getMinCursorX()};
                break;
            case RIGHT:
                border = new float[]{cursorX, getMaxCursorX()};
                break;
            case UP:
                border = new float[]{cursorY, getMinCursorY()};
                break;
            case DOWN:
                border = new float[]{cursorY, getMaxCursorY()};
                break;
            // UNDEFINED already returned above, so this branch only satisfies Java's
            // definite-assignment rule for border.
            default: return;
        }
        ValueAnimator animator;
        ValueAnimator.AnimatorUpdateListener updateListener;
        if (dir.isHorizontal()) {
            horizontalAnimator = new ValueAnimator();
            animator = horizontalAnimator;
            updateListener = new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    cursorX = (Float) animation.getAnimatedValue();
                    CursorOverlay.this.invalidate();
                }
            };
        } else {
            verticalAnimator = new ValueAnimator();
            animator = verticalAnimator;
            updateListener = new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    cursorY = (Float) animation.getAnimatedValue();
                    CursorOverlay.this.invalidate();
                }
            };
        }
        animateCursor(animator, border, dir, updateListener);
    }

    /**
     * Called from every constructor. It reads the sizes and speed from dimension resources and
     * builds both paints once. Gesture-detector clicks are forwarded only if a listener is set
     * when they happen.
     */
    private void initCursor(Context context) {
        gestureDetector = new TouchGestureDetector(context) {
            @Override
            public void onClick(float x, float y) {
                AppLog.info("Mouse or touch click!");
                if (cursorListener != null) {
                    cursorListener.onClick(x, y);
                }
            }
        };

        scrollSpeed = context.getResources().getDimensionPixelSize(R.dimen.browser_cursor_speed_px_per_second);
        cursorRadius = context.getResources().getDimensionPixelSize(R.dimen.browser_cursor_radius);
        cursorStrokeWidth = context.getResources().getDimensionPixelSize(R.dimen.browser_cursor_stroke_width);
        shadowOffsetX = context.getResources().getDimensionPixelSize(R.dimen.browser_cursor_shadow_offset_x);
        shadowOffsetY = context.getResources().getDimensionPixelSize(R.dimen.browser_cursor_shadow_offset_y);
        shadowRadius = context.getResources().getDimensionPixelSize(R.dimen.browser_cursor_shadow_radius);
        shadowStrokeWidth = context.getResources().getDimensionPixelSize(R.dimen.browser_cursor_shadow_stroke_width);

        // The cursor is a ring: stroke only, no fill.
        cursorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        cursorPaint.setStyle(Paint.Style.STROKE);
        cursorPaint.setColor(Color.RED);
        cursorPaint.setStrokeWidth(cursorStrokeWidth);

        shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        shadowPaint.setStyle(Paint.Style.STROKE);
        shadowPaint.setColor(getResources().getColor(R.color.shadow));
        shadowPaint.setStrokeWidth(shadowStrokeWidth);
    }

    /**
     * Runs once the cursor has reached a border with the key still held. It clears the axis
     * stopped flag, then posts a runnable that calls canScroll every 5 ms. Polling stops when
     * key-up sets the stopped flag, when the listener returns false, or when no listener is set.
     * canScroll is evaluated before the stopped check, so it is called once more after the
     * release.
     */
    private void repeatScroll(final Direction direction) {
        if (direction.isHorizontal()) {
            horizontalStopped = false;
        } else {
            verticalStopped = false;
        }
        AppLog.info("Starting to scroll " + direction);
        Runnable r = new Runnable() {
            @Override
            public void run() {
                if (cursorListener == null) {
                    return;
                }
                boolean canScroll = cursorListener.canScroll(direction);
                boolean stopped = (direction.isHorizontal() && horizontalStopped) ||
                        (!direction.isHorizontal() && verticalStopped);
                if (!stopped) {
                    if (canScroll) {
                        handler.postDelayed(this, 5);
                    }
                }
            }
        };
        handler.post(r);
    }

    /**
     * Shrinks the view to 85% around the cursor on press and grows it back to 100% on release,
     * each over 75 ms. The pivot is set only when shrinking, so growing back reuses the press
     * position as its pivot.
     */
    private void animateScale(boolean scaledDown) {
        ViewPropertyAnimator animator;
        float scale;
        if (scaledDown) {
            animator = animate();
            float[] center = getCenter();
            setPivotX(center[0]);
            setPivotY(center[1]);
            scale = 0.85f;
        } else {
            animator = animate();
            scale = 1f;
        }
        animator.scaleX(scale)
                .scaleY(scale)
                .setDuration(75);
    }

    /**
     * Returns a new array on each call.
     */
    private float[] getCenter() {
        return new float[]{cursorX, cursorY};
    }

    /**
     * The borders keep a margin of two radii from each edge. For example, width 1920 and radius 20
     * give x in 40..1880. Before layout, getWidth is 0, so the maximum is negative.
     */
    private float getMaxCursorX() {
        return getWidth() - 2 * cursorRadius;
    }

    private float getMaxCursorY() {
        return getHeight() - 2 * cursorRadius;
    }

    private float getMinCursorX() {
        return 2 * cursorRadius;
    }

    private float getMinCursorY() {
        return 2 * cursorRadius;
    }

    // True when the cursor has reached the border in the given direction
    public boolean isScrollable(Direction dir) {
        switch (dir) {
            case LEFT:
                return cursorX == getMinCursorX();
            case RIGHT:
                return cursorX == getMaxCursorX();
            case UP:
                return cursorY == getMinCursorY();
            case DOWN:
                return cursorY == getMaxCursorY();
            default:
                return false;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (cursorVisible) {
            canvas.drawCircle(cursorX, cursorY, cursorRadius, cursorPaint);
            canvas.drawCircle(cursorX + shadowOffsetX, cursorY + shadowOffsetY,
                    shadowRadius, shadowPaint);
        }
    }

    @Override
    public boolean onKeyDown(final int keyCode, KeyEvent event) {
        touching = false;
        if (event.getAction() != KeyEvent.ACTION_DOWN) {
            return false; // ignore
        }

        if (event.getRepeatCount() != 0) {
            return false;
        }

        AppLog.debug("KeyDown " + keyCode);

        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
            case KeyEvent.KEYCODE_DPAD_DOWN:
            case KeyEvent.KEYCODE_DPAD_UP:
                // Re-enables the opposite direction before moving. For example, if DOWN was
                // disabled at the bottom, pressing UP clears that.
                Direction.reset(keyCode);
                startScroll(keyCode);
                break;
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_NUMPAD_ENTER:
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_BUTTON_A:
                clickPending = true;
                animateScale(true);
                // After 500 ms of holding, the timer turns the press into a long click. It clears
                // clickPending so the key up sends no click.
                handler.postDelayed(longClickTimer = new Runnable() {
                    @Override
                    public void run() {
                        if (clickPending && cursorListener != null) {
                            float[] center = getCenter();
                            cursorListener.onLongClick(center[0], center[1]);
                            clickPending = false;
                        }
                    }
                }, 500);
                break;

            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_MENU:
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
            case KeyEvent.KEYCODE_ESCAPE:
            case KeyEvent.KEYCODE_MEDIA_REWIND:
            case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
            case KeyEvent.KEYCODE_PAGE_UP:
            case KeyEvent.KEYCODE_PAGE_DOWN:
            case KeyEvent.KEYCODE_MOVE_HOME:
            case KeyEvent.KEYCODE_MOVE_END:
                // These keys do nothing on down; onKeyUp passes them to onButtonPressed.
                break;
            default:
                // Other keys reach the listener on both down and up.
                if (cursorListener != null) {
                    cursorListener.onKeyPressed(keyCode, event);
                }
        }

        return true;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (event.getAction() != KeyEvent.ACTION_UP) {
            return false; // ignore
        }

        AppLog.debug("KeyUp " + keyCode);
        Direction dir = Direction.fromKeyCode(keyCode);
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_MENU:
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
            case KeyEvent.KEYCODE_ESCAPE:
            case KeyEvent.KEYCODE_MEDIA_REWIND:
            case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
            case KeyEvent.KEYCODE_PAGE_UP:
            case KeyEvent.KEYCODE_PAGE_DOWN:
            case KeyEvent.KEYCODE_MOVE_HOME:
            case KeyEvent.KEYCODE_MOVE_END:
                AppLog.info("Button " + keyCode);
                if (cursorListener != null) {
                    cursorListener.onButtonPressed(keyCode);
                }
                break;

            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
            case KeyEvent.KEYCODE_DPAD_DOWN:
            case KeyEvent.KEYCODE_DPAD_UP:
                // If the cursor sits on the border and the listener cannot scroll that way, the
                // direction's enabled flag is cleared. canScroll can act as well as answer;
                // CursorWebview's version scrolls the page a step.
                if (isScrollable(dir)) {
                    if (cursorListener != null) {
                        if (!cursorListener.canScroll(dir)) {
                            dir.setEnabled(false);
                        }
                    }
                }
                if (dir.isHorizontal()) {
                    stopHorizontalScroll();
                } else {
                    stopVerticalScroll();
                }
                // Arrow releases return false, unlike the other handled keys.
                return false;

            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_BUTTON_A:
            case KeyEvent.KEYCODE_NUMPAD_ENTER:
            case KeyEvent.KEYCODE_DPAD_CENTER:
                AppLog.info("Enter");
                animateScale(false);
                // Removes a pending long-click timer. If the timer already fired, clickPending is
                // false and no click follows.
                handler.removeCallbacks(longClickTimer);
                if (clickPending) {
                    if (cursorListener != null) {
                        float[] center = getCenter();
                        cursorListener.onClick(center[0], center[1]);
                    }
                }
                clickPending = false;
                break;

            default:
                AppLog.info("Other key: " + keyCode);
                if (cursorListener != null) {
                    cursorListener.onKeyPressed(keyCode, event);
                }
        }
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        AppLog.debug("OnTouchEvent");
        touching = true;

        invalidate();

        if (cursorListener != null) {
            cursorListener.onTouch(event);
        }
        return gestureDetector.onTouch(CursorOverlay.this, event);

    }

    public void setCursorListener(CursorListener listener) {
        cursorListener = listener;
    }

    /**
     * Redraws at once, so showing or hiding takes effect without waiting for movement.
     */
    public void setDrawCursor(boolean cursorVisible) {
        this.cursorVisible = cursorVisible;
        invalidate();
    }
}
