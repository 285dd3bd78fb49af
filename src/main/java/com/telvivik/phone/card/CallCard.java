/*
 * Ties one call's state to its card view on the call screen. The constructor builds a CardView, a
 * CallTime ticker and a CallCardState, registers a session listener with UIManager and a config
 * callback with ConfigManager, and gives the view its soft-key actions and click listeners. Each
 * update entry point feeds CallInfo into the state, redraws the view from that state, and then
 * refreshes the timer and any video-conference invite dialog. release() undoes both registrations
 * and cancels the timer, and after it mCallTime is null.
 */
package com.telvivik.phone.card;

import android.content.Context;
import android.view.View;

import com.telvivik.config.ConfigManager;
import com.telvivik.dsskey.Action;
import com.telvivik.mtservice.CallInfo;
import com.telvivik.phone.CallStateListener;
import com.telvivik.phone.ContactManager;
import com.telvivik.phone.R;
import com.telvivik.phone.UIManager;
import com.telvivik.phone.ui.CallScreen;
import com.telvivik.phone.ui.CallTime;
import com.telvivik.phone.ui.ContactInfo;
import com.telvivik.phone.ui.VideoConfInviteDialog;

public class CallCard implements CallTime.OnTickListener , ConfigManager.ModuleCallback{
	private static final String TAG = CallCard.class.getSimpleName();
	private static final boolean DEBUG = true;

	protected Context mContext;
	protected CardView mCardView;
	private CallTime mCallTime;
	private CallCardState mState;
	private ContactManager mContactManager;
	private VideoConfInviteDialog mVideoConfInviteDialog;

	public CallCard(Context context) {
		mContactManager = ContactManager.getInstance(context);
		mCardView = new CardView(context);
		mContext = context;
		// The card is the tick listener, so timer ticks come back through onTickForCallTimeElapsed
		// into the view.
		mCallTime = new CallTime(this);
		mState = new CallCardState();
		// release() later passes this same listener with 0.
		UIManager.getDefault().listen(mCallListener, 1);
		// The action and listener fields are assigned by their initializers before this
		// constructor body runs, so none of them is null here.
		mCardView.setVideoAction(mVideoAction, mCancelVideoAction);
		mCardView.setRecoredAction(mRecordAction, mUnRecordAction, mNoRecordAction);
		mCardView.setFlashAction(mFlashListener);
		mCardView.setHoldAction(mPauseListener);
		mCardView.setRingAction(mAnswerClickListener);
		mCardView.setVideoSurfaceAction(mShowVideoListener);
		mCardView.setPhotoAction(mConfPhotoClickListener);
		mCardView.setConfVideoAction(mConfVideoAction);
		ConfigManager.getInstance().addModuleCallback(this);
	}

	public View getView() {
		return mCardView;
	}

	public void setCurrent(boolean current) {
		mState.setCurrent(current);
		mCardView.update(mState);
	}

	public void setMultiChan(boolean multiChan) {
		mState.setMultiChan(multiChan);
		mCardView.update(mState);
	}

	public void setConference(boolean conf) {
		mState.setConference(conf);
		mCardView.update(mState);
		// Leaving a conference closes any open invite dialog, since its state no longer applies.
		if(conf == false) {
			dismissVideoConfInviteDialog();
		}
	}

	public void setBarged(boolean barged) {
		mState.setBarged(barged);
		mCardView.update(mState);
	}

	public boolean isCurrent() {
		return mState.isCurrent();
	}

	public boolean isConference() {
		return mState.isConference();
	}

	public boolean isBarged() {
		return mState.isBarged();
	}

	public boolean isMyConf(CallInfo ci) {
		return mState.isMyConf(ci);
	}

	public CallInfo getCallInfo() {
		return mState.getCallInfo();
	}

	public ContactInfo getContactInfo() {
		return mState.getContact();
	}

	/**
	 * Unlike updateCallInfo, this also restarts the timer from the new state. updateConference
	 * differs in not passing anything to the contact manager.
	 */
	public void update(CallInfo ci) {
		mContactManager.updateCallInfo(ci);
		mState.update(ci);
		mCardView.update(mState);
		updateCallTime();
		updateVideoConfInviteDialog();
	}

	public void updateConference(CallInfo ci, CallInfo confCi) {
		mState.update(ci);
		mState.updateConf(confCi);
		mCardView.update(mState);
		updateCallTime();
		updateVideoConfInviteDialog();
	}

	private void updateCallTime() {
		// The null check matters because release() sets mCallTime to null. A ringing call counts
		// down from its ring timeout, and any other call counts up from its elapsed time.
		if (mState.showTime == true  && mCallTime != null) {
			if (mState.isRinging()) {
				mCallTime.periodicUpdateCountDownTimer(mState.getRingTimeout());
			} else {
				mCallTime.periodicUpdateCallTimer(mState.getElapsedTime());
			}
		}
	}

	public void updateCallInfo(CallInfo ci) {
		mContactManager.updateCallInfo(ci);
		mState.update(ci);
		mCardView.update(mState);
		updateVideoConfInviteDialog();
	}

	public void updateConfCallInfo(CallInfo ci) {
		mContactManager.updateCallInfo(ci);
		mState.updateConf(ci);
		mCardView.update(mState);
		updateVideoConfInviteDialog();
	}

	/**
	 * The argument is not read. The result is this card's elapsed time.
	 */
	public long getTalkingStartTime(CallInfo ci) {
		return mState.getElapsedTime();
	}

	@Override
	public void onTickForCallTimeElapsed(long timeElapsed) {
		mCardView.updateTimeView(timeElapsed);
	}
	
	@Override
	public void onUpdated(String module, String submodule) {
		// Only these two module and submodule pairs cause a redraw. The record icon is refreshed
		// only when the cached flag differs from a fresh detection.
		if ( "EUI CONFIG MODULE".equals(module) && "Tele Config".equals(submodule) ) {
			if (mState.isRecordEnabled() != mState.detectRecordEnabled()) {
				mCardView.updateRecoredAction();
			}
		} else if ("SIP CONFIG MODULE".equals(module)&& "SIP Line List".equals(submodule)) {
			mCardView.updateEnCryptionView();
		}
	}

	public boolean isVideoTalking(){
		return mState.isVideoTalking();
	}
	
	public void release() {
		mContactManager.removeCallInfo(mState.getCallId());
		UIManager.getDefault().listen(mCallListener, 0);
		mCardView.release();
		mState.release();
		// The timer is cancelled before the reference is dropped, so no tick reaches a released
		// view.
		mCallTime.cancel();
		mCallTime = null;
		ConfigManager.getInstance().removeModuleCallback(this);
		dismissVideoConfInviteDialog();
	}

	public void notifyPanelVisibilityChanged(int panelVisibleType) {
		mCardView.updateVideoSurface();
	}
	
	private CallScreen getCallScreen(){
		// This returns null when the card was built with any other context, and its callers check
		// for that.
		return mContext instanceof CallScreen ? (CallScreen) mContext : null;
	}

	@Override
	public   String toString() {
		return "CallCard{" + mState.getCallId() + ", state:" + mState;
	}

	/******************* ACTION ***************************/

	private Action mVideoAction = new Action(R.drawable.ic_call_video, R.string.softkey_video,new Runnable() {

				@Override
				public void run() {
					// Each call action first calls flashToMe on this card's state and only then
					// sends the UIManager command.
					mState.flashToMe();
					UIManager.getDefault().video();
				}
			});

	/**
	 * This runs the same command as mVideoAction. Only the icon differs.
	 */
	private Action mCancelVideoAction = new Action(
			R.drawable.ic_call_cancel_video, R.string.softkey_video,
			new Runnable() {
				@Override
				public void run() {
					mState.flashToMe();
					UIManager.getDefault().video();
				}
			});

	/**
	 * In a conference, video goes through the invite dialog rather than a direct command.
	 */
	private Action mConfVideoAction = new Action(
			R.drawable.ic_call_video, R.string.softkey_video,
			new Runnable() {
				@Override
				public void run() {
					showVideoConfInviteDialog();
				}
			});

	private Action mAudioAction = new Action(R.drawable.ic_call_audio,
			R.string.softkey_audio, new Runnable() {
				@Override
				public void run() {
					mState.flashToMe();
					UIManager.getDefault().audio();
				}
			});

	private Action mRecordAction = new Action(R.drawable.ic_call_record,
			R.string.softkey_record, new Runnable() {
				@Override
				public void run() {
					mState.flashToMe();
					UIManager.getDefault().record();
				}
			});

	private Action mUnRecordAction = new Action(R.drawable.ic_call_unrecord,
			R.string.softkey_record, new Runnable() {

				@Override
				public void run() {
					mState.flashToMe();
					UIManager.getDefault().record();
				}
			});

	/**
	 * When recording is unavailable, tapping this shows tips on the call screen for 1000 and does
	 * not record.
	 */
	private Action mNoRecordAction = new Action(R.drawable.ic_call_norecord,
			R.string.softkey_record, new Runnable() {

				@Override
				public void run() {
					CallScreen cs = getCallScreen();
					if ( cs != null) {
						cs.showTips(1000);
					}
				}
			});

	/**
	 * This only calls flashToMe and sends no command.
	 */
	private View.OnClickListener mFlashListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			mState.flashToMe();
		}
	};
	private View.OnClickListener mPauseListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			mState.flashToMe();
			UIManager.getDefault().callHold();
		}
	};

	private View.OnClickListener mShowVideoListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The view's context is cast straight to CallScreen, whose call cards are then hidden.
			CallScreen cs = (CallScreen) v.getContext();
			cs.dismissCallCards();
		}

	};

	private View.OnClickListener mConfPhotoClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The call id comes from the tapped photo's tag and is sent as a one-element session
			// array with key code 58.
			int callId = (Integer)v.getTag();
			UIManager.getDefault().pressKeyWithSession(58, new int[]{callId}, 0);
		}
	};

	private View.OnClickListener mAnswerClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			mState.flashToMe();
			// An incoming call that waits for video is answered with video, and any other with
			// audio.
			if (mState.isVideoWaiting()) {
				UIManager.getDefault().video();
			}else {
				UIManager.getDefault().audio();
			}
		}
	};

	/***************** SessionListener *******************/
	private MyCallListener mCallListener = new MyCallListener();
	private class MyCallListener extends CallStateListener {
		@Override
		public void onSessionRecord(int callid, int isRecording) {
			// Only the value 1 counts as recording.
			boolean record = isRecording == 1;
			mState.updateRecordState(callid, record);
			mCardView.updateRecoredAction();
		}

		@Override
		public void onSessionVideoOK(int callid, int isVideoEnable) {
			// The state is marked as video on whatever value isVideoEnable holds.
			mState.updateVideoState(callid, true);
			mCardView.updateVideoAction();
		}

		@Override
		public void onSessionVideoEnd(int callid, int videoEndReason) {
			mState.updateVideoState(callid, false);
			mCardView.updateVideoAction();
		}
	}

	private void showVideoConfInviteDialog(){
		// The dialog is created on first use and then reused, and it always gets the current state
		// before it is shown.
		if ( mVideoConfInviteDialog == null ) {
			mVideoConfInviteDialog = new VideoConfInviteDialog(mContext);
		}
		mVideoConfInviteDialog.updateState(mState);
		mVideoConfInviteDialog.show();
	}

	private void dismissVideoConfInviteDialog() {
		// The reference is cleared only when the dialog was showing, so a hidden dialog is kept
		// for the next show.
		if ( mVideoConfInviteDialog != null && mVideoConfInviteDialog.isShowing() ) {
			mVideoConfInviteDialog.dismiss();
			mVideoConfInviteDialog = null;
		}
	}

	private void updateVideoConfInviteDialog(){
		// This does nothing until the dialog has been opened once.
		if ( mVideoConfInviteDialog != null ) {
			mVideoConfInviteDialog.updateState(mState);
		}
	}
}
