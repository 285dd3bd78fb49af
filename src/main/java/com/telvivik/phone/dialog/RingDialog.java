/*
 * Shows an incoming-call popup for one call, with its line, caller details and answer, reject and
 * other soft keys. setCall fills the reused inflated view and stores the call. show wraps that
 * view in a fresh dialog and starts listening for call-state changes. Key presses send a key code
 * tagged with the stored call id, then close the popup. dismiss closes it, stops listening,
 * cancels the call-waiting timeout and forgets the call. Call-state events for the same call also
 * close it.
 */
package com.telvivik.phone.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvivik.config.SipManager;
import com.telvivik.dsskey.Action;
import com.telvivik.dsskey.SoftKey;
import com.telvivik.mtservice.CallInfo;
import com.telvivik.phone.CallStateListener;
import com.telvivik.phone.ContactManager;
import com.telvivik.phone.PhoneApp;
import com.telvivik.phone.R;
import com.telvivik.phone.UIManager;
import com.telvivik.phone.ui.SoftKeyPanel;
import com.telvivik.phone.util.NumberUtils;

public class RingDialog {
	
	private static final String TAG = "RingDialog";
	/**
	 * Timeout in milliseconds (10 s) after which a call-waiting popup closes itself.
	 */
	private static final long TIME_DELAYED_DISMISS = 10*1000;
	
	private Context mContext;
	private Dialog mDialog;
	private View mView;
	private Handler mHandler = new Handler();
	private boolean mCallWaiting;
	private CallInfo mCi;
	private MyCallStateListener mCallStateListener;
	private DialogInterface.OnDismissListener mDismissListener;
	private MyActionFactory mActionFactory;
	
	/**
	 * The four key sets differ only in MUTE, which appears only while call waiting, and CFWD,
	 * which is left out when the screen is locked.
	 */
	private static final SoftKey.Mark[] CALLWAITING_SOFTKEYS = { 
		SoftKey.Mark.MUTE, SoftKey.Mark.CFWD, SoftKey.Mark.REJECT, SoftKey.Mark.VIDEO, SoftKey.Mark.AUDIO
	};

	private static final SoftKey.Mark[] CALLWAITING_LOCKED_SOFTKEYS = { 
		SoftKey.Mark.MUTE, SoftKey.Mark.REJECT, SoftKey.Mark.VIDEO, SoftKey.Mark.AUDIO
	};

	private static final SoftKey.Mark[] RINGING_SOFTKEYS = { 
		SoftKey.Mark.CFWD, SoftKey.Mark.REJECT, SoftKey.Mark.VIDEO, SoftKey.Mark.AUDIO
	};

	private static final SoftKey.Mark[] RINGING_LOCKED_SOFTKEYS = { 
		SoftKey.Mark.REJECT, SoftKey.Mark.VIDEO, SoftKey.Mark.AUDIO
	};
	
	private Runnable mDelayDismiss = new Runnable() {
		@Override
		public void run() {
			dismiss();
		}
	};
	
	public RingDialog(Context context, boolean callwaiting) {
		mContext = context;
		mActionFactory = new MyActionFactory();
		mView = ((LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.ring_dialog_layout, null);
		mCallWaiting = callwaiting;
		mCallStateListener = new MyCallStateListener();
	}
	
	public void show() {
		// The same inflated view is reused for every dialog, and a view can have only one parent,
		// so it is detached from the previous dialog first.
		if (mView.getParent() instanceof ViewGroup) {
			((ViewGroup) mView.getParent()).removeView(mView);
		}
		mDialog = build();
		// Since the dialog is not associated with any window, 
		// so we have to set the dialog's window to be system type.
		mDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_PHONE);
		mDialog.show();
		
		if (mCallWaiting) {
			// Removing a pending timeout first means a repeated show restarts the full 10-second
			// countdown.
			mHandler.removeCallbacks(mDelayDismiss);
			mHandler.postDelayed(mDelayDismiss, TIME_DELAYED_DISMISS);
		}

		// dismiss passes the same listener with 0, which pairs each show with one dismiss.
		UIManager.getDefault().listen(mCallStateListener, 1);
	}
	
	public void dismiss() {
		if (mDialog != null) {
			mDialog.dismiss();
			mDialog = null;
		}
		// Clearing the call means isMe and requestKeyPressed fall back to call id -1 afterwards.
		mCi = null;
		mHandler.removeCallbacks(mDelayDismiss);
		
		UIManager.getDefault().listen(mCallStateListener, 0);
	}
	
	public boolean isShowing(int callId) {
		boolean me = (mCi != null && mCi.getCallId() == callId);
		if (callId == -1) {
			// -1 matches any call
			me = true;
		}
		
		// Example: isShowing(-1) is true whenever the dialog is visible, even if setCall was never
		// called.
		return (mDialog != null && mDialog.isShowing() && me);
	}
	
	public void setOnDismissListener(DialogInterface.OnDismissListener l) {
		// This is applied only when build runs, so it must be set before show to take effect.
		mDismissListener = l;
	}
	
	public void setCall(CallInfo ci) {
		// The stored call is what isMe and requestKeyPressed compare against, so this should run
		// before show.
		mCi = ci;
		TextView lineView = (TextView) mView.findViewById(R.id.ring_line);
		
		String protocol = NumberUtils.getExternLineCharacter(ci.getExternLine());
		String line = "L"+SipManager.getInstance().getLineFromProtocol(protocol);
		lineView.setText(line);
		
		TextView nameView = (TextView) mView.findViewById(R.id.ring_name);
		TextView numberView = (TextView) mView.findViewById(R.id.ring_number);
		ImageView photoView = (ImageView) mView.findViewById(R.id.ring_photo);
		
		ContactManager cm = ContactManager.getInstance(mContext);
		cm.updateCallInfo(ci);
		// When the contact has no name, the number goes into the name field in a regular font and
		// the separate number field is hidden.
		cm.display(nameView, numberView, photoView, ci.getCallId(), new ContactManager.Listener() {
			@Override
			public void onContact(ContactManager.ContactInfo contact) {
				String name = contact.getName();
				String number = contact.getNumber();
				
				if (TextUtils.isEmpty(name)) {
					nameView.setText(number);
					nameView.setTypeface(Typeface.DEFAULT);
					numberView.setVisibility(View.GONE);
				} else {
					nameView.setTypeface(Typeface.DEFAULT_BOLD);
					numberView.setVisibility(View.VISIBLE);
				}
			}
		});
		
		SoftKeyPanel softkeyPanel = (SoftKeyPanel) mView.findViewById(R.id.softkey);
		SoftKey[] softkeyArray = null;
		// Four key sets are chosen by screen lock state and call-waiting mode.
		if (PhoneApp.isScreenLocked(mContext)) {
			if (mCallWaiting) {
				softkeyArray = SoftKey.getSoftKeys(mContext, CALLWAITING_LOCKED_SOFTKEYS, mActionFactory);
			} else {
				softkeyArray = SoftKey.getSoftKeys(mContext, RINGING_LOCKED_SOFTKEYS, mActionFactory);
			}
		} else {
			if (mCallWaiting) {
				softkeyArray = SoftKey.getSoftKeys(mContext, CALLWAITING_SOFTKEYS, mActionFactory);
			} else {
				softkeyArray = SoftKey.getSoftKeys(mContext, RINGING_SOFTKEYS, mActionFactory);
			}
		}
		
		// hide the video answer key for non-video calls
		if (ci.getVideoState() != 2) {
			// Matching slots are set to null rather than removed, so the array keeps its length.
			for (int i = 0; i < softkeyArray.length; ++i) {
				if (softkeyArray[i].getMark() == SoftKey.Mark.VIDEO) {
					softkeyArray[i] = null;
				}
			}
		}
		
		softkeyPanel.updateSoftKey(softkeyArray);
	}
	
	private Dialog build() {
	    AlertDialog.Builder builder = new AlertDialog.Builder(mContext, AlertDialog.THEME_DEVICE_DEFAULT_DARK);
	    builder.setTitle(R.string.ringing);
	    builder.setView(mView);
	    // A ringing popup cannot be cancelled with back; a call-waiting one can, and cancelling
	    // runs dismiss.
	    if (!mCallWaiting) {
	    	builder.setCancelable(false);
	    }
	    
	    Dialog dialog = builder.create();
	    
	    dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				dismiss();
			}
		});
	    
	    // If no listener was set before show, the dialog gets none.
	    if (mDismissListener != null) {
	    	dialog.setOnDismissListener(mDismissListener);
	    }
	    
	    return dialog;
	}
	
	private class MyCallStateListener extends CallStateListener {
		@Override
		public void onStateRing(CallInfo ci) {
			// A ring event closes the popup only in call-waiting mode, and only for the same call.
			if (mCallWaiting && isMe(ci)) {
				dismiss();
			}
		}
		
		@Override
		public void onStateTalking(CallInfo ci) {
			if (isMe(ci)) {
				dismiss();
			}
		}
		
		@Override
		public void onSessionEnd(int callid, int reason, CallInfo ci) {
			if (isMe(ci)) {
				dismiss();
			}
		}
	}
	
	private class MyActionFactory extends SoftKey.ActionFactory {

		@Override
		public Action createAction(SoftKey.Mark mark, Action defaultAction) {
			// The task from getActionTask replaces the default task, but for CANCEL and END it is
			// null, so those keys keep their default task.
			Runnable task = getActionTask(mark);
			if (task != null) {
				defaultAction.setTask(task);
			}
			
			Action action = defaultAction;
			// AUDIO, VIDEO and the hook-style marks get new icons but carry over the chosen task;
			// every other mark returns the default action unchanged.
			switch (mark) {
			case AUDIO:
				action = new Action(R.drawable.ic_call_answer_audio, 0, action.getTask());
				break;
				
			case VIDEO:
				action = new Action(R.drawable.ic_call_answer_video, 0, action.getTask());
				break;
				
			case CANCEL:
			case END:
			case REJECT:
				action = new Action(R.drawable.ic_call_hook, 0, action.getTask());
				break;
				
			default:
				break;
			}
			
			return action;
		}
		
	}
	
	/**
	 * Each task sends its key code for the current call and then closes the popup; QUIT only
	 * closes it, and unlisted marks return null.
	 */
	private Runnable getActionTask(SoftKey.Mark mark) {
		Runnable task = null;
		
		if (mark == SoftKey.Mark.AUDIO) {
			task = new Runnable() {
				@Override
				public void run() {
					requestKeyPressed(983181);
					dismiss();
				}
			};
		} else if (mark == SoftKey.Mark.VIDEO) {
			task = new Runnable() {
				@Override
				public void run() {
					requestKeyPressed(983182);
					dismiss();
				}
			};
		} else if (mark == SoftKey.Mark.CFWD) {
			task = new Runnable() {
				@Override
				public void run() {
					requestKeyPressed(983128);
					dismiss();
				}
			};
		} else if (mark == SoftKey.Mark.REJECT) {
			task = new Runnable() {
				@Override
				public void run() {
					requestKeyPressed(983166);
					dismiss();
				}
			};
		} else if (mark == SoftKey.Mark.MUTE) {
			task = new Runnable() {
				@Override
				public void run() {
					requestKeyPressed(983104);
					dismiss();
				}
			};
		} else if (mark == SoftKey.Mark.QUIT) {
			task = new Runnable() {
				@Override
				public void run() {
					dismiss();
				}
			};
		} 
		
		return task;
	}
	
	private void requestKeyPressed(int keyCode) {
		// With no call set, the single session id sent is -1.
		int[] sessions = new int[1];
		sessions[0] = -1;
		if (mCi != null) {
			sessions[0] = mCi.getCallId();
		}
		
		UIManager.getDefault().pressKeyWithSession(keyCode, sessions, 0);
	}
	
	private boolean isMe(CallInfo ci) {
		boolean me = false;
		
		if (ci != null) {
			// With no stored call this compares against -1, so an event whose call id is -1 still
			// matches.
			int cid = (mCi != null ? mCi.getCallId() : -1);
		
			if (ci.getCallId() == cid) {
				me = true;
			}
		}
		
		return me;
	}
	
}
