/*
 * Shows the dialer as a phone-type window dialog built around a DialerDialpad, and keeps it in
 * step with call state reported through UIManager. A CallStateListener registered in the
 * constructor feeds dialed numbers and keystroke input into the dialpad while it exists. While it
 * does not, the listener buffers the latest number and cursor position in mInitNumber and
 * mInitPosition, and show() replays that buffer. Every way the dialog closes (dismiss(), cancel,
 * or the end of the tracked call) runs onDismiss(), which releases the dialpad and clears the
 * buffer.
 */
package com.telvivik.phone.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.telvivik.mtservice.CallInfo;
import com.telvivik.mtservice.DialerInfo;
import com.telvivik.phone.CallStateListener;
import com.telvivik.phone.PhoneApp;
import com.telvivik.phone.R;
import com.telvivik.phone.UIManager;

public class DialogDialer implements DialogInterface.OnCancelListener, DialogInterface.OnDismissListener {

	private final static boolean DEBUG = false;
	private final static String TAG = "DialogDialer";

	private Context mContext;
	private Dialog mDialog;
	private boolean mShowing;
	private DialerDialpad mDialpad;
	private MyCallStateListener mCallStateListener;
	
	private String mInitNumber;
	private int mInitPosition = -1;
	/**
	 * The application context is kept so the dialog does not hold on to an activity. The listener
	 * is registered with UIManager here, before any show(), so input arriving early is still
	 * buffered.
	 */
	public DialogDialer(Context context) {
		mContext=context.getApplicationContext();
		
		// @see CallStateListener
		mCallStateListener = new MyCallStateListener();
		UIManager.getDefault().listen(mCallStateListener, 1);
	}

	public void show(boolean requestOpenDialer) {
		if (!mShowing) {
			// A new Dialog is built on every show. createView() assigns mDialpad as a side effect,
			// so the restore step below can rely on it being non-null.
			mDialog = build();
			// TYPE_PHONE makes the dialog a system-level window, so it can appear without an
			// activity behind it.
			mDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_PHONE);
			mDialog.show();
			mShowing = true;
			/**
			 * Either open the dialer with an empty number, or restore the
			 * number and cursor position received before the view existed.
			 */
			if (requestOpenDialer) {
				UIManager.getDefault().openDialer("");
			} else {
				if(mInitNumber != null) {
					// An out-of-range position means "cursor at end": with number "123", a
					// position of -1 or 5 both become 3.
					if (mInitPosition < 0 || mInitPosition > mInitNumber.length()) {
						mInitPosition = mInitNumber.length();
					}
					mDialpad.setInput(mInitNumber, mInitPosition);
				}
			}
			
		}
	}

	/**
	 * mShowing is not cleared here; it is reset in onDismiss(), which the Dialog calls after it
	 * closes.
	 */
	public void dismiss() {
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
			mDialog = null;
		}
	}

	public boolean isShowing() {
		return mShowing;
	}

	/**
	 * Repeats the listen call with 0 for the same listener; pair it with the constructor once this
	 * object is no longer used.
	 */
	public void release() {
		UIManager.getDefault().listen(mCallStateListener, 0);
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// A cancel (for example the back key) is reported to UIManager; the Dialog then dismisses
		// itself, so onDismiss() still runs.
		UIManager.getDefault().cancel();
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// Resetting the buffer here means the next show() starts empty unless new input arrives in
		// between.
		if(mDialpad != null) {
			mDialpad.release();
		}
		mShowing = false;
		mDialpad = null;
		mInitNumber = null;
		mInitPosition = -1;
	}

	private View createView() {

		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.dialog_dialer_layout, null);
		mDialpad = (DialerDialpad) v.findViewById(R.id.dialpad);

		// call audio
		v.findViewById(R.id.dialer_call_audio).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						UIManager.getDefault().audio();
					}
				});

		// call video
		v.findViewById(R.id.dialer_call_video).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						UIManager.getDefault().video();
					}
				});

		// if not support video,  gone the button
		if (!PhoneApp.supportVideo())
			v.findViewById(R.id.dialer_call_video).setVisibility(View.GONE);

		// delete
		View delView = v.findViewById(R.id.dialer_delete_inner);
		delView.setVisibility(View.VISIBLE);
		mDialpad.setupDelete(delView);

		return v;
	}

	private Dialog build() {

		Dialog dialog = new Dialog(mContext, R.style.CallScreenDialog);
		dialog.setContentView(createView());

		dialog.setOnCancelListener(this);
		dialog.setOnDismissListener(this);
		return dialog;
	}

    /**
     * A null DialerInfo or a null number is ignored. Otherwise the number goes straight into the
     * dialpad if one exists, else it is buffered; the buffered position is left as is, and show()
     * clamps it.
     */
    private void resolveDialerInfo(DialerInfo di) {
        if(null != di) {

            String number = di.getNumber();
            if(null != number) {
                if (mDialpad != null) {
                    mDialpad.setInput(number);
                } else {
                    mInitNumber = number;
                }
            }
        }
    }
	private class MyCallStateListener extends CallStateListener {

		/**
		 * The last DialerInfo seen, kept so onSessionEnd() closes the dialog only for the call it
		 * was opened for.
		 */
		private DialerInfo mDialerInfo;

		@Override
		public void onStatePredial(DialerInfo di) {
			mDialerInfo = di;
            resolveDialerInfo(di);
		}

		@Override
		public void onStateDialing(DialerInfo di) {
			mDialerInfo = di;
            resolveDialerInfo(di);
		}
		@Override
		public void onStateRingForward(DialerInfo di) {
			mDialerInfo = di;
            resolveDialerInfo(di);
		}
		@Override
		public void onSessionDialerInput(int callId,String number,int position) {
            // With a dialpad, the call id and position are passed on; without one, only number and
            // position are buffered for show().
            if (mDialpad != null) {
                mDialpad.postCallbackFromUIS(callId,number,position);
            } else {
                mInitNumber = number;
                mInitPosition = position;
            }
		}
		@Override
		public void onSessionEnd(int callid, int reason, CallInfo ci) {
			// Ends for other call ids are ignored; clearing mDialerInfo stops a repeated end event
			// for the same call from dismissing again.
			if (mDialerInfo != null && callid == mDialerInfo.getCallId()) {
				mDialerInfo = null;
				dismiss();
			}
		}
	}

}
