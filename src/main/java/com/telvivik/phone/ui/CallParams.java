/*
 * Shows a call-parameters dialog for one call, requests that call's media status every second
 * while it is shown, and dismisses it after 10 seconds. show builds the view and dialog when none
 * exists, stores the call and restarts both timed tasks on one Handler. dismiss hides both,
 * notifies the listener, cancels the tasks and drops mViews, so the next show builds a fresh view
 * and dialog. updateCallAttribute forwards new attributes only while a view exists.
 */
package com.telvivik.phone.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.WindowManager;

import com.telvivik.mtservice.CallAttribute;
import com.telvivik.mtservice.CallInfo;
import com.telvivik.phone.R;
import com.telvivik.phone.UIManager;

public class CallParams {
	/**
	 * Bound to the looper of the thread that constructs this object; both timed tasks run there.
	 */
	private Handler mHandler = new Handler();
	private CallParamsView mViews;
	private CallScreen mCallScreen;
	private WindowManager mWM;
	private CallInfo mCi;
	private Dialog mDialog;
	private OnCallParamsShowListener mListener;

	private Runnable mDismissTask = new Runnable() {
		@Override
		public void run() {
			dismiss();
		}
	};

	/**
	 * Re-posts itself every 1000 ms only while the view is shown and a call is set, so after
	 * dismiss it stops on its next run even if it was not removed.
	 */
	private Runnable mUpdateTask = new Runnable() {
		@Override
		public void run() {
			if (isShowing() && mCi != null) {
				Log.i("CallParams","updateTalking mCi = " + mCi.getCallId());
				UIManager.getDefault().getMediaStatus(mCi.getCallId());
				mHandler.postDelayed(this, 1000);
			}
		}
	};

	public CallParams(CallScreen activity) {
		mCallScreen = activity;
		mWM = (WindowManager) activity.getApplicationContext()
				.getSystemService(Context.WINDOW_SERVICE);
	}
	
	public void setCallParamsShowListener(OnCallParamsShowListener l) {
		mListener = l;
	}
	
	public boolean isShowing() {
		return mViews != null && mViews.isShowing();
	}

	public void show(CallInfo ci) {
		// mViews is null on first use and after every dismiss, so each such show builds a new view
		// and dialog.
		if (mViews == null) {
			inflateViews();
		}
		mCi = ci;
		mDialog.show();
		// 3: video in both directions
		mViews.show(ci.getVideoState() == 3);
		// Each show restarts the 10-second dismiss timer and the one-second update timer.
		dismissDelay();
		updateDelay();
		if (mListener != null) {
			mListener.onCallParamsShow(true);
		}
	}

	public void dismiss() {
		if (mViews != null) {
			mViews.dismiss();
		}
		if (mDialog.isShowing()) {
			mDialog.dismiss();
		}
		if (mListener != null) {
			mListener.onCallParamsShow(false);
		}
		mCi = null;
		// With mViews null, isShowing becomes false, which ends the update loop.
		mViews = null;
		mHandler.removeCallbacks(mUpdateTask);
		mHandler.removeCallbacks(mDismissTask);
	}
	
	public void updateCallAttribute(CallAttribute attr) {
		if (mViews != null) {
			mViews.updateCallAttribute(attr);
		}
	}
	
	private void updateDelay() {
		mHandler.removeCallbacks(mUpdateTask);
		mHandler.postDelayed(mUpdateTask, 1000);
	}
	
	private void dismissDelay() {
		mHandler.removeCallbacks(mDismissTask);
		// 10 * 1000 ms gives a 10-second display before the dialog closes itself.
		mHandler.postDelayed(mDismissTask, 10 * 1000);
	}
	
	private void inflateViews() {
		Context app = mCallScreen.getApplicationContext();
		LayoutInflater layoutInflater = (LayoutInflater) app
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mViews = (CallParamsView) layoutInflater.inflate(
				R.layout.call_params_layout, null);
		mViews.setCallParams(this);
		// The dialog is built on the application context, which has no activity window token, so
		// the system alert window type is set below.
		Dialog dialog = new Dialog(app, R.style.CallScreenDialog);
		dialog.setContentView(mViews);
		// Cancelling, for example with the back key, goes through dismiss so the timers are
		// cancelled and the listener is told.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				dismiss();
			}
		});
		dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		mDialog = dialog;
	}

	public interface OnCallParamsShowListener{
		public void onCallParamsShow(boolean showing);
	}
}
