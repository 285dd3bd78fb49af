/*
 * Vertical bar that shows one of two inflated key panels, picked by mType, and gives the inflated
 * view to the matching controller. The constructor, changeToDssKey, changeToSoftKey and reload all
 * go through changeLayout, which releases the controllers, swaps the child view and points the
 * collapse button back at onClick. In soft-key mode, setNavigationTask replaces that button's
 * action and label until rebackNavigation restores them.
 */
package com.telvivik.dsskey;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

public class DssKeyBar extends LinearLayout implements View.OnClickListener {
	private static final String TAG = "DssKeyBar";
	
	public interface OnNavigationListener {
		void onNavigation();
	}
	
	public enum Type {
		DSS_KEY,
		SOFT_KEY
	}
	
	private Type mType = Type.DSS_KEY;
	private OnNavigationListener mNavigationListener;
	
	
	private DssKeyController mDssKeyController = new DssKeyController();
	private SoftKeyController mSoftKeyController;
	private LayoutInflater mInflater;
	
	public DssKeyBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		// Built here rather than at the field because it needs the Context.
		mSoftKeyController = new SoftKeyController(context);
		
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		setOrientation(VERTICAL);
		
		// Inflates the default DSS_KEY panel so the bar has content right after construction.
		changeLayout();
	}

	public void setOnNavigationListener(OnNavigationListener listener) {
		mNavigationListener = listener;
	}
	
	public void changeToDssKey() {
		mType = Type.DSS_KEY;
		changeLayout();
	}
	
	public void changeToSoftKey() {
		mType = Type.SOFT_KEY;
		changeLayout();
	}
	
	public void reload() {
    	changeLayout();
	}
	
	public void setDssKeyEditListener(DssKeyEditListener listener) {
		mSoftKeyController.setEditListener(listener);
	}
	
	private void changeLayout() {
		View view;
		switch (mType) {
			case DSS_KEY:
				mSoftKeyController.release();
				removeAllViews();
				
				view = mInflater.inflate(R.layout.dss_key_bar_items, this, false);
				addView(view);
				
				if (mDssKeyController != null) {
					// Released again before setup so repeated reload calls do not set up the same
					// controller twice.
					mDssKeyController.release();
				}
				mDssKeyController.setup((ViewGroup)view);
				break;
			case SOFT_KEY:
				mDssKeyController.release();
				removeAllViews();
				
				view = mInflater.inflate(R.layout.dss_key_bar_functions, this, false);
				addView(view);
				
				if (mSoftKeyController != null) {
					mSoftKeyController.release();
				}
				mSoftKeyController.setup((ViewGroup)view);
				break;
			default:
				break;
		}
		// Runs after either branch, so any task set by setNavigationTask is dropped on every
		// layout change.
		findViewById(R.id.navigation_collapse).setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.navigation_collapse) {
			if (mNavigationListener != null) 
				mNavigationListener.onNavigation();
		}
	}
	
	void updateSoftKey() {
		if (mType == Type.SOFT_KEY && mSoftKeyController != null) {
			mSoftKeyController.updateSoftKey();
		}
	}
	
	void existDssEdit() {
		if (mType == Type.SOFT_KEY && mSoftKeyController != null) {
			mSoftKeyController.existDssEdit();
		}
	}

	/**
	 * 在DssKey Bar显示模式为Soft Key时才有效
	 * @param textRes
	 * @param task
	 */
	public void setNavigationTask(int textRes, final Runnable task) {
		// In DSS_KEY mode the call does nothing.
		if (mType == Type.SOFT_KEY) {
			Button navigation = (Button)findViewById(R.id.navigation_collapse);
			
			navigation.setOnClickListener(new OnClickListener(){
		
				@Override
				public void onClick(View v) {
					task.run();
				}});
			navigation.setText(textRes);
			
		}
	}
	
	public void rebackNavigation() {
		if(mType == Type.SOFT_KEY) {
			Button navigation = (Button)findViewById(R.id.navigation_collapse);
			navigation.setOnClickListener(this);
			navigation.setText(R.string.dsskey_collapse);
		}
	}
}
