/*
 * Arranges soft keys in a grid of equal cells: one row holding every key for up to four keys, and
 * three columns by two rows for five or six keys. With `mInDialog` set and exactly four keys, the
 * grid becomes two by two. `onMeasure` works out the cell size, clamps it to the min and max
 * sizes, and stores the total grid size in `mContentWidth`/`mContentHeight`. `onLayout` reads
 * those stored sizes to centre the grid inside the padding and place each child in turn, so it
 * relies on a measure pass having run first.
 */
package com.telvivik.phone.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.telvivik.phone.R;

import java.util.ArrayList;
import java.util.List;

public class SoftKeyPanelView extends ViewGroup {
	private static final String TAG = "SoftKeyPanelView";
	
	private int mDividerHorizontal;
	private int mDividerVertical;
	private int mContentWidth;
	private int mContentHeight;
	private int mMaxChildWidth;
	private int mMinChildWidth;
	private int mMaxChildHeight;
	private int mMinChildHeight;
	private boolean mInDialog;
	
	private List<Rect> mChildRects = new ArrayList<Rect>();
	
	public SoftKeyPanelView(Context context) {
		super(context);
	}
	
	/**
	 * Sizes start from dimension resources, and any values set in XML then override them; the
	 * one-argument constructor sets none of them, so they stay 0.
	 */
	public SoftKeyPanelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mMaxChildWidth = context.getResources()
				.getDimensionPixelSize(R.dimen.softkey_max_width);
		mMinChildWidth = context.getResources()
				.getDimensionPixelSize(R.dimen.softkey_min_width);
		mMaxChildHeight = context.getResources()
				.getDimensionPixelSize(R.dimen.softkey_max_height);
		mMinChildHeight = context.getResources()
				.getDimensionPixelSize(R.dimen.softkey_min_height);

		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs,
					R.styleable.SoftKeyPanelView);
			// Attributes are read by position 0 to 6, so this order must match the attribute order
			// in the `SoftKeyPanelView` styleable.
			mDividerHorizontal = a.getDimensionPixelSize(0, 0);
			mDividerVertical = a.getDimensionPixelSize(1, 0);
			mMaxChildWidth = a.getDimensionPixelSize(2, mMaxChildWidth);
			mMinChildWidth = a.getDimensionPixelSize(3, mMinChildWidth);
			mMaxChildHeight = a.getDimensionPixelSize(4, mMaxChildHeight);
			mMinChildHeight = a.getDimensionPixelSize(5, mMinChildHeight);
			mInDialog = a.getBoolean(6, false);
			a.recycle();
		}
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		
		int N = getChildCount(); //child count
		int childCountH = 0; //horizontal child count
		int childCountV; //vertical child count
		// Worked cases: three keys give 3 columns by 1 row, five keys give 3 by 2, and six keys
		// give 3 by 2.
		childCountH = (N <=4) ? N : childCountH;
		childCountH = N > 4 ? 3
				: childCountH;
		childCountV = N > 4 ? 2 : 1;

		int childWidth;
		int childHeight;
		
		if (mInDialog && N == 4) {
			childCountH = 2;
			childCountV = 2;
		}
		// Example: width 500, padding 10 on each side, divider 4 and 3 columns give (500 - 20 - 8)
		// / 3 = 157 pixels per cell.
		childWidth = (width - getPaddingLeft() - getPaddingRight()
				- mDividerHorizontal * (childCountH - 1))
				/ childCountH;
		childHeight = (height - getPaddingTop() - getPaddingBottom()
				- mDividerVertical * (childCountV - 1))
				/ childCountV;
		// The max clamp runs before the min clamp, so the minimum wins if the two limits ever
		// cross.
		childWidth = Math.min(childWidth,
				mMaxChildWidth);
		childHeight = Math.min(childHeight, 
				mMaxChildHeight);
		childWidth = Math.max(childWidth, mMinChildWidth);
		childHeight = Math.max(childHeight, mMinChildHeight);
		mContentWidth = childWidth * childCountH + mDividerHorizontal
				* (childCountH - 1);
		mContentHeight = childHeight * childCountV + mDividerVertical
				* (childCountV - 1);
		for (int i = 0; i < N; i++) {
			View child = getChildAt(i);
			// with five keys the last one spans both rows
			if(N == 5 && i == 4) {
				childHeight = mContentHeight;
			}
			child.measure(
					MeasureSpec.makeMeasureSpec(
							childWidth,
							MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(
							childHeight,
							MeasureSpec.EXACTLY));
		}
		// The spec mode is ignored, so clamping to the minimum can make the view larger than its
		// parent offered.
		width = mContentWidth + getPaddingLeft() + getPaddingRight();
		height = mContentHeight + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(width, height);
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		int height = b - t;
		width = width - getPaddingLeft() - getPaddingRight();
		height = height - getPaddingTop() - getPaddingBottom();
		// Any space left beyond the content block is split evenly, which centres the grid both
		// ways.
		int paddingLeft = getPaddingLeft()
				+ (width - mContentWidth) / 2;
		int paddingTop = getPaddingTop()
				+ (height - mContentHeight) / 2;
		
		int N = getChildCount();
		int childLeft = paddingLeft;
		int childTop = paddingTop;
		for (int i = 0; i < N; i++) {
			View child = getChildAt(i);
			child.layout(childLeft, childTop,
					childLeft + child.getMeasuredWidth(),
					childTop + child.getMeasuredHeight());
			childLeft += child.getMeasuredWidth() + mDividerHorizontal;
			// A row breaks after the second key for five keys, after the third for six, and after
			// the second for the four-key dialog grid.
			if((N == 5 && i == 1)
					|| (N == 6 && i == 2)
					|| (mInDialog && N == 4 && i == 1)) {
				childTop += child.getMeasuredHeight() + mDividerVertical;
				childLeft = paddingLeft;
			}
			
			// After the fourth of five keys, `childTop` goes back to the top row while `childLeft`
			// stays in the third column, so the fifth, full-height key fills that column across
			// both rows.
			if(N == 5 && i == 3) {
				paddingLeft += (width - mContentHeight) / 2;
				childTop = getPaddingTop()
						+ (height - mContentHeight) / 2;
			}
		}
	}
}
