package android.support.v4.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Stand-in for the support library's DrawerLayout: a FrameLayout whose children with
 * layout_gravity start (left) are drawers, hidden until openDrawer. A touch beside the open
 * drawer closes it.
 */
public class DrawerLayout extends FrameLayout {
    private DrawerListener listener;
    private View openDrawer;

    public DrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Only left (start) drawers are found here; the support library's DrawerLayout also
            // takes right (end) drawers.
            if ((((LayoutParams) child.getLayoutParams()).gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.LEFT) {
                child.setVisibility(GONE);
                child.setClickable(true); // touches on the drawer do not reach the content below
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (openDrawer != null && ev.getActionMasked() == MotionEvent.ACTION_DOWN && ev.getX() > openDrawer.getRight()) {
            closeDrawer(openDrawer);
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    public boolean isDrawerOpen(View drawer) {
        return drawer == openDrawer;
    }

    /**
     * The drawer appears at once and onDrawerOpened fires straight away, where the library slides
     * it in and reports it open when the slide ends.
     */
    public void openDrawer(View drawer) {
        drawer.setVisibility(VISIBLE);
        drawer.bringToFront();
        openDrawer = drawer;
        if (listener != null) listener.onDrawerOpened(drawer);
    }

    public void closeDrawer(View drawer) {
        drawer.setVisibility(GONE);
        openDrawer = null;
        if (listener != null) listener.onDrawerClosed(drawer);
    }

    public void setDrawerListener(DrawerListener listener) {
        this.listener = listener;
    }

    public interface DrawerListener {
        void onDrawerOpened(View drawerView);

        void onDrawerClosed(View drawerView);
    }
}
