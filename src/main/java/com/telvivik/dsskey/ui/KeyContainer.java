/*
 * Lays its children out as a fixed grid of equal-size buttons, mColumns by mRows, read from styled
 * attributes (default 4 by 4) with mDividerPadding between cells. onMeasure divides the available
 * size into cell sizes and caches the steps and grid extent. onLayout reuses those cached values,
 * so it relies on measure having run first, and fills the grid column by column.
 */
package com.telvivik.dsskey.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.telvivik.dsskey.R;

public class KeyContainer extends ViewGroup {

    private int mButtonWidth;
    private int mButtonHeight;
    private int mColumns;
    private int mRows;
    private int mDividerPadding;
    private int mWidth;
    private int mHeight;
    private int mWidthInc;
    private int mHeightInc;

    public KeyContainer(Context context) {
        this(context, null);
    }

    public KeyContainer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public KeyContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray typedArray = context.obtainStyledAttributes(attrs,
                R.styleable.KeyContainer);
        // Attributes are read by index in the order of the KeyContainer styleable: columns, rows,
        // divider padding.
        mColumns = typedArray.getInteger(0, 4);
        mRows = typedArray.getInteger(1, 4);
        mDividerPadding = typedArray.getDimensionPixelSize(2, 0);
        typedArray.recycle();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int y;
        int x = getPaddingLeft();
        int count = 0;
        View child;
        // Children are laid out column by column, centred vertically
        for (int i = 0; i < mColumns; i++) {
            // The grid is centred vertically: a 300px tall view with a 260px grid starts at y 20.
            // Horizontally it starts at the left padding.
            y = (b - t - mHeight) / 2;
            for (int j = 0; j < mRows; j++) {
                // Needs at least mColumns * mRows children; extra children are measured but never
                // laid out.
                child = getChildAt(count);
                child.layout(x, y, x + mButtonWidth, y + mButtonHeight);
                y += mHeightInc;
                count++;
            }
            x += mWidthInc;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        int unUsedWidth = width
                - (getPaddingLeft() + getPaddingRight() + mDividerPadding
                        * (mColumns - 1));
        // With width 400, padding 10 and 10, divider 8 and 4 columns: 400 - (20 + 24) = 356, so
        // each button is 89 wide. Integer division drops any remainder.
        mButtonWidth = unUsedWidth / mColumns;

        int unUsedHeight = height
                - (getPaddingTop() + getPaddingBottom() + mDividerPadding
                        * (mRows - 1));
        mButtonHeight = unUsedHeight / mRows;

        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            int childWidthSpec = MeasureSpec.makeMeasureSpec(mButtonWidth,
                    MeasureSpec.EXACTLY);
            int childHeightSpec = MeasureSpec.makeMeasureSpec(mButtonHeight,
                    MeasureSpec.EXACTLY);
            child.measure(childWidthSpec, childHeightSpec);

        }

        // These are the steps between cell origins and the grid extent without outer padding,
        // cached for onLayout. With 89 and 8, mWidthInc is 97 and mWidth is 4 * 97 - 8 = 380.
        mWidthInc = mButtonWidth + mDividerPadding;
        mHeightInc = mButtonHeight + mDividerPadding;
        mHeight = mHeightInc * mRows - mDividerPadding;
        mWidth = mWidthInc * mColumns - mDividerPadding;
        // resolveSize keeps the grid size unless the spec caps it (AT_MOST) or fixes it (EXACTLY).
        width = resolveSize(mWidth, widthMeasureSpec);
        height = resolveSize(mHeight, heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

}
