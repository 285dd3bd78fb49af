/*
 * A ViewPager that, while on its first page, collapses the panels through DssKeyBarUtils once a
 * rightward drag passes the touch slop. On later pages it behaves as a plain ViewPager.
 * onInterceptTouchEvent records the down point and pointer id, and onTouchEvent compares later
 * events against them, clearing the pointer id on up or cancel.
 */
package com.telvivik.dsskey.ui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

import com.telvivik.dsskey.util.DssKeyBarUtils;

public class DssKeyViewPager extends ViewPager {
    private static final String TAG = DssKeyViewPager.class.getSimpleName();

    private int mTouchSlop;
    /**
     * -1 means no tracked gesture; it is set on down while intercepting and reset on up or cancel.
     */
    private int mActivePointerId = -1;
    private float mXDown;
    private float mYDown;
    private VelocityTracker mVelocityTracker;

    public DssKeyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);

        final ViewConfiguration configuration = ViewConfiguration
                .get(getContext());
        // Touch slop in pixels for this display; a horizontal drag must exceed it before the
        // panels collapse.
        mTouchSlop = configuration.getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (getCurrentItem() > 0) {
            return super.onInterceptTouchEvent(ev);
        }

        boolean flag = false;
        int action = ev.getAction();
        int act = action & MotionEvent.ACTION_MASK;
        switch (act) {
        case MotionEvent.ACTION_DOWN:
            // Down is recorded while intercepting, which the pager sees even when a child takes
            // the gesture; the super call still decides interception.
            mXDown = ev.getX();
            mYDown = ev.getY();
            mActivePointerId = ev.getPointerId(0);

            break;
        }

        flag = super.onInterceptTouchEvent(ev);
        return flag;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (getCurrentItem() > 0 || mActivePointerId == -1) {
            return super.onTouchEvent(ev);
        }

        final float dx = Math.abs(ev.getX() - mXDown);
        final float dy = Math.abs(ev.getY() - mYDown);
        // No horizontal movement yet, as on the down event itself, skips the checks and goes
        // straight to the pager.
        if (Float.compare(dx, 0) == 0) {
            return super.onTouchEvent(ev);
        }

        // Skips events in which the tracked pointer is no longer present.
        final int index = ev.findPointerIndex(mActivePointerId);
        if (index == -1) {
            return super.onTouchEvent(ev);
        }

        int action = ev.getAction();
        int act = action & MotionEvent.ACTION_MASK;
        switch (act) {
        case MotionEvent.ACTION_DOWN:
            break;

        case MotionEvent.ACTION_MOVE:
            // A rightward swipe on the first page closes the panel
            if (dx > mTouchSlop) {
                final float x = ev.getX();
                // Only rightward drags count: with mXDown 100 and slop 16, x 120 collapses the
                // panels while x 80 does not. Each later move past the slop calls collapse again.
                if (x > mXDown) {
                    DssKeyBarUtils.collapsePanels();
                }
            }
            break;

        case MotionEvent.ACTION_CANCEL:
        case MotionEvent.ACTION_UP:
            mActivePointerId = -1;
            break;
        }

        // The event always reaches the pager too, so paging still follows the drag.
        return super.onTouchEvent(ev);
    }

    private void acquireVelocityTracker(final MotionEvent event) {
        if (null == mVelocityTracker) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);
    }

    private void releaseVelocityTracker() {
        if (null != mVelocityTracker) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }

}
