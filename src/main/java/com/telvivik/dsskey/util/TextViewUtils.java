/*
 * Chooses a font size for a TextView by measuring the pixel width its current text needs with the
 * view's Paint and comparing it with the room left once horizontal padding and any left compound
 * drawable (index 0 of getCompoundDrawables) are taken off. When the text does not fit, the size
 * is multiplied by the caller's factor. The two variants differ only in reading the measured or
 * the laid-out view width.
 */
package com.telvivik.dsskey.util;

import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.widget.TextView;

public class TextViewUtils {
	// 获取缩放后的字体Size，缩放因子，根据实际容器的宽度和文本的宽度来计算
	public static float getMeasuredScaledSize(TextView tv, float textSize, float scaledSize) {
		int textBoundWidth = getTextBoundWidth(tv);
		int textWidth = getMeasuredTextWidth(tv);
		float size = textSize;
		// Example: bounds 121 against room 100, with textSize 20 and scaledSize 0.8, returns 16;
		// the factor is applied once.
		if (textBoundWidth > textWidth) {
			size = textSize * scaledSize;
		}
		return size;
	}
	
	public static float getLayoutedScaledSize(TextView tv, float textSize, float scaledSize) {
		int textBoundWidth = getTextBoundWidth(tv);
		int textWidth = getLayoutedTextWidth(tv);
		float size = textSize;
		if (textBoundWidth > textWidth) {
			size = textSize * scaledSize;
		}
		return size;
	}
	
	public static int getTextBoundWidth(TextView tv) {
		Paint paint = tv.getPaint();
		String str = tv.getText().toString();
		int w = 0;
		Rect bounds = new Rect();
		paint.getTextBounds(str, 0, str.length(), bounds);
		w = bounds.width();
		// The extra pixel makes text exactly as wide as the room count as too wide, e.g. 100
		// against 100 becomes 101 and triggers scaling.
		return w + 1;
	}

	public static int getMeasuredTextWidth(TextView tv)
	{
		int iconWidth = 0;
	    Drawable icon = tv.getCompoundDrawables()[0];
	    if ( icon != null ){
	        Rect bounds = icon.getBounds();
	        iconWidth = bounds.width() + tv.getCompoundDrawablePadding();
	    }
	    // Before measuring, the measured width is 0, so the room goes negative and any text
	    // scales.
	    return tv.getMeasuredWidth() - tv.getPaddingLeft() -
	           tv.getPaddingRight() - iconWidth;
	}
	
	public static int getLayoutedTextWidth(TextView tv)
	{
		int iconWidth = 0;
	    Drawable icon = tv.getCompoundDrawables()[0];
	    if ( icon != null ){
	        Rect bounds = icon.getBounds();
	        iconWidth = bounds.width() + tv.getCompoundDrawablePadding();
	    }
	    return tv.getWidth() - tv.getPaddingLeft() -
	           tv.getPaddingRight() - iconWidth;
	}
}
