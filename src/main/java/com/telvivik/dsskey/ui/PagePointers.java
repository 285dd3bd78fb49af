/*
 * Draws a row of page-indicator dots, one per page, each showing one of three images: current,
 * ring or normal. setCount rebuilds the dots. setIndex moves the current marker and restores the
 * old dot to ring or normal according to mRingSet. setRingPage updates that set and redraws the
 * dot unless it is the current one. Dots are squares sized to this view's height and spread across
 * the full width with equal gaps. setCount must run before setIndex or setRingPage so the dots
 * exist.
 */
package com.telvivik.dsskey.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.telvivik.dsskey.R;

import java.util.HashSet;

public class PagePointers extends ViewGroup {
    private static final String TAG = PagePointers.class.getSimpleName();
    private int mCount, mIndex;
    /**
     * Indices of pages flagged by setRingPage. A current dot keeps the current image whatever its
     * flag, and the flag shows once that page is left.
     */
    private HashSet<Integer> mRingSet = new HashSet<Integer>();

    private static final int PAGE_NORMAL = 0;
    private static final int PAGE_CURRENT = 1;
    private static final int PAGE_RING = 2;

    public PagePointers(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCount(int count) {
        // Rebuilding draws the dot of mIndex as current and the rest as normal; mIndex and
        // mRingSet keep their values.
        mCount = count;
        removeAllViews();

        for (int i = 0; i < count; i++) {
            ImagePoint pointer = new ImagePoint(getContext());
            addView(pointer);
            if (i == mIndex) {
                setPointer(pointer, PAGE_CURRENT);
            } else {
                setPointer(pointer, PAGE_NORMAL);
            }
        }
        
        requestLayout();
    }

    public void setIndex(int index) {
        ImagePoint pointer;
        // The previous index; if it equals the new one, nothing is redrawn. Both indices must be
        // below the child count, since getChildAt returns null past the end.
        int sel = mIndex;
        mIndex = index;
        if (sel != index) {
            if (mRingSet.contains(sel)) {
                pointer = (ImagePoint) getChildAt(sel);
                setPointer(pointer, PAGE_RING);
            } else {
                pointer = (ImagePoint) getChildAt(sel);
                setPointer(pointer, PAGE_NORMAL);
            }

            pointer = (ImagePoint) getChildAt(index);
            setPointer(pointer, PAGE_CURRENT);
        }
    }

    public void setRingPage(int index, boolean hasRing) {
        if (hasRing) {
            mRingSet.add(index);
        } else {
            mRingSet.remove(index);
        }

        Log.i(TAG, "setRingPage index=" + index + ",hasRing=" + hasRing);
        // The set is updated even for the current page, so setIndex shows the ring once that page
        // is left.
        if (index == mIndex) {
            return;
        }

        ImagePoint pointer = (ImagePoint) getChildAt(index);
        if (hasRing) {
            setPointer(pointer, PAGE_RING);
        } else {
            setPointer(pointer, PAGE_NORMAL);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = getChildCount();
        if (count == 0) {
            return;
        }

        View child = getChildAt(0);
        // All dots share the first child's measured size.
        int width = child.getMeasuredWidth();
        int height = child.getMeasuredHeight();
        // Pointers are spread evenly over the full width
        int divider = count > 1 ? ((r - l) - (width * count)) / (count - 1) : 0;
        // With width 300 and three 20px dots, the gap is (300 - 60) / 2 = 120, so the dots sit at
        // x 0, 140 and 280. A single dot sits at x 0.
        int x = 0;
        for (int i = 0; i < count; i++) {
            child = getChildAt(i);
            child.layout(x, 0, x + width, height);
            x += width + divider;
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        int unUsedHeight = height;
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            // Each dot is measured as a square whose side is this view's height spec size.
            int childWidthSpec = MeasureSpec.makeMeasureSpec(unUsedHeight,
                    MeasureSpec.EXACTLY);
            int childHeightSpec = MeasureSpec.makeMeasureSpec(unUsedHeight,
                    MeasureSpec.EXACTLY);
            child.measure(childWidthSpec, childHeightSpec);
        }

        // resolveSize given a spec's own size returns that size in every mode, so the view takes
        // the full spec size.
        width = resolveSize(width, widthMeasureSpec);
        height = resolveSize(height, heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    /**
     * Unknown states fall through to the normal image.
     */
    private void setPointer(ImagePoint pointer, int pageState) {
        switch (pageState) {
        case PAGE_RING:
            pointer.setImageResource(R.drawable.page_pointer_red);
            break;
        case PAGE_CURRENT:
            pointer.setImageResource(R.drawable.page_pointer_blue);
            break;
        case PAGE_NORMAL:
        default:
            pointer.setImageResource(R.drawable.page_pointer_black);
            break;
        }
    }
}
