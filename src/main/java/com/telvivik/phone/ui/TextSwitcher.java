/*
 * Wraps the platform `TextSwitcher` so that each style setter is applied to every child, and each
 * child is cast to `TextView`. Style setters only reach children that already exist. The first
 * `setText` shows its text without animation, and later calls animate only when the characters
 * actually change.
 */
package com.telvivik.phone.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import com.telvivik.phone.R;

public class TextSwitcher extends android.widget.TextSwitcher {
	private static final String TAG = "TextSwitcher";

	private CharSequence mText;
	
	public TextSwitcher(Context context){
		this(context, null);
	}
	
	public TextSwitcher(Context context, AttributeSet attrs) {
		super(context, attrs);
		setInAnimation(context, R.anim.text_switcher_in_animation);
		setOutAnimation(context, R.anim.text_switcher_out_animation);
	}
	
	public float getTextSize(){
		float textSize = 0;
		// Reads only the first child, and returns 0 when there are no children yet.
		if(getChildCount() > 0){
			final TextView textView = getTextView(0);
			textSize = textView.getTextSize();
		}
		return textSize;
	}
	
	public void setTextSize(float textSize){
		for(int i = 0, count = getChildCount(); i < count; i++){
			final TextView textView = (TextView) getChildAt(i);
			textView.setTextSize(textSize);
		}
	}
	
	public void setTextSize(int unit, float textSize){
		for(int i = 0, count = getChildCount(); i < count; i++){
			final TextView textView = (TextView) getChildAt(i);
			textView.setTextSize(unit, textSize);
		}
	}
	
	public void setGravity(int gravity){
		for(int i = 0, count = getChildCount(); i < count; i++){
			final TextView textView = (TextView) getChildAt(i);
			textView.setGravity(gravity);
		}
	}
	
	public void setTypeface(Typeface typeface){
		for(int i = 0, count = getChildCount(); i < count; i++){
			final TextView textView = (TextView) getChildAt(i);
			textView.setTypeface(typeface);
		}
	}
	
	public void setTextColor(int color){
		for(int i = 0, count = getChildCount(); i < count; i++){
			final TextView textView = (TextView) getChildAt(i);
			textView.setTextColor(color);
		}
	}
	
	/**
	 * An out-of-range index gives null rather than an exception.
	 */
	public TextView getTextView(int index){
		return index >= 0 && index < getChildCount()
				? (TextView) getChildAt(index)
				: null;
	}
	
	public void setTextAppearance(Context context, int resid){
		for(int i = 0, count = getChildCount(); i < count; i++){
			final TextView textView = (TextView) getChildAt(i);
			textView.setTextAppearance(context, resid);
		}
	}
	
	@Override
	public void setText(CharSequence text){
		// `setCurrentText` swaps the text without running the animations; setting null keeps
		// `mText` null, so the next call is also shown without animation.
		if(mText == null){
			setCurrentText(text);
		}else{
			//判断新指定的文本是否和当前所持有的文本内容不同,如果不同就替换.
			if(!TextUtils.equals(mText, text)){
				// `TextUtils.equals` compares characters only, so the same text with different
				// spans counts as unchanged and is not applied.
				super.setText(text);
			}
		}
		mText = text;
	}
	
	/**
	 * Reads the current child's text, not `mText`.
	 */
	public CharSequence getText(){
		return ((TextView)getCurrentView()).getText();
	}
}
