/*
 * Shows a dialog for a video request on one call: a waiting dialog while the local side invites,
 * or an accept/reject dialog when invited. Constructing it registers the object with UIManager as
 * a call state listener, and dismissing it or pressing a button unregisters it. Session end, call
 * ending, and video OK or end callbacks close the dialog only when they carry the call id passed
 * to show. Buttons act by sending a key code with that call id through
 * UIManager.pressKeyWithSession.
 */
package com.telvivik.phone.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Window;
import android.widget.TextView;

import com.telvivik.config.ConfigManager;
import com.telvivik.mtservice.CallInfo;
import com.telvivik.phone.CallStateListener;
import com.telvivik.phone.ContactManager;
import com.telvivik.phone.R;
import com.telvivik.phone.UIManager;

public class VideoInviteDialog extends CallStateListener {
	private Dialog mDialog;
	private int mCallId;
	private Context mContext;
	private CallScreen mCallScreen;
	private UIManager mUIManager;
	private ContactManager mContactManager;

	public VideoInviteDialog(Context context) {
		// Dialogs are built on the application context, which is why show gives the window the
		// TYPE_PHONE system type.
		this.mContext = context.getApplicationContext();
		if (context instanceof CallScreen) {
			mCallScreen = (CallScreen) context;
		}
		mUIManager = UIManager.getDefault();
		mUIManager.listen(this, 1);
		mContactManager = ContactManager.getInstance(context);
	}

	public void show(int callId, boolean isVideoInvited) {
		mCallId = callId;
		if (isVideoInvited) {
			mDialog = buildInvited();
		} else {
			mDialog = buildInviting();
		}
		Window window = mDialog.getWindow();
		window.setType(android.view.WindowManager.LayoutParams.TYPE_PHONE);
		mDialog.show();
		// The message view is looked up only after show, when AlertDialog has installed its
		// content.
		TextView tvMsg = (TextView) window.findViewById(android.R.id.message);
		if (isVideoInvited) {
			// The format string travels as the view's tag into mContactManager.display, together
			// with the call id.
			tvMsg.setTag(mContext.getString(R.string.video_invited_formatted_msg));
		} else {
			tvMsg.setTag(mContext.getString(R.string.video_inviting_formatted_msg));
		}
		mContactManager.display(tvMsg, null, null, callId);
	}

	public void dismiss() {
		if (mDialog != null) {
			mDialog.dismiss();
			mDialog = null;
		}
		release();
	}

	private void dismiss(int callid) {
		// mCallId is 0 until show runs.
		if (callid == mCallId) {
			dismiss();
		}
	}

	private void release() {
		mUIManager.listen(this, 0);
	}

	private Dialog buildInviting() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext, AlertDialog.THEME_DEVICE_DEFAULT_DARK);
		builder.setTitle(R.string.video_invite_title);
		builder.setMessage(R.string.video_start_msg);
		// The cancel button and back-key cancel exist only when the config value is 1; otherwise
		// the dialog cannot be cancelled.
		if (supportCancelVideoInviting()) {
			builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					cancelVideoInviting();
				}
			});
			builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					cancelVideoInviting();
				}
			});
		} else {
			builder.setCancelable(false);
		}
		return builder.create();
	}

	private Dialog buildInvited() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext, AlertDialog.THEME_DEVICE_DEFAULT_DARK);
		builder.setTitle(R.string.video_invite_title);
		builder.setMessage(R.string.video_start_msg);
		builder.setPositiveButton(R.string.accept, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				acceptVideoInvited();
			}
		});
		builder.setNegativeButton(R.string.reject, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				rejectVideoInvited();
			}
		});
		builder.setCancelable(false);
		return builder.create();
	}

	private void cancelVideoInviting() {
		// Cancel and reject send the same code 106, accept sends 3; AlertDialog closes itself
		// after a button or cancel, so these methods only unregister.
		mUIManager.pressKeyWithSession(106, new int[] { mCallId }, 0);
		release();
	}

	private void acceptVideoInvited() {
		mUIManager.pressKeyWithSession(3, new int[] { mCallId }, 0);
		release();
	}

	private void rejectVideoInvited() {
		mUIManager.pressKeyWithSession(106, new int[] { mCallId }, 0);
		release();
	}

	private boolean supportCancelVideoInviting() {
		return (ConfigManager.getInstance().getIntConfig("EUI CONFIG MODULE", "Tele Config", "Cancel Video Invite") == 1);
	}

	@Override
	public void onSessionEnd(int callid, int reason, CallInfo ci) {
		dismiss(callid);
	}

	@Override
	public void onStateEnding(int reason, CallInfo ci) {
		if (ci != null) {
			dismiss(ci.getCallId());
		}
	}

	@Override
	public void onSessionVideoOK(int callid, int mode) {
		dismiss(callid);
	}

	@Override
	public void onSessionVideoEnd(int callid, int reason) {
		dismiss(callid);
	}
}
