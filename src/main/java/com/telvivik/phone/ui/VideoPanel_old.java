/*
 * Drives the full-screen video view of a call: it finds the frame and label views on first show,
 * binds the action buttons, and keeps a call timer and the contact name up to date. show(callId,
 * mode) does setup lazily, re-registers listeners after an idle release, and applies the layout
 * mode. On first visibility it also sets the fullscreen and keep-screen-on flags, loads call and
 * contact info and starts the timer. Call-info changes, contact query results and timer ticks
 * arrive through the three listener interfaces and refresh mCallInfo, the name view and the time
 * view. dismiss() hides the frame and stops the timer; updateIdle() also unregisters the listeners
 * and marks the panel released.
 */
package com.telvivik.phone.ui;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.telvivik.dsskey.Action;
import com.telvivik.dsskey.ui.ActionImageView;
import com.telvivik.dsskey.util.DssKeyBarUtils;
import com.telvivik.mtservice.CallInfo;
import com.telvivik.phone.PhoneApp;
import com.telvivik.phone.R;
import com.telvivik.phone.UIManager;
import com.telvivik.phone.util.DateUtils;
import com.telvivik.phone.util.NumberUtils;

public class VideoPanel_old implements CallTime.OnTickListener,
		ContactsQueryHelper.OnQueryCompleteListener, CallScreen.CallInfoChangedListener {
	private static final String TAG = "VideoPanel_old";

	private static final boolean DBG = true;

	private CallScreen mCallScreen;

	private VideoGroupLayout mVideoFrame;
	private TextView mTime;
	private TextView mName;
	private Button mConfPortal;

	private CallTime mCallTime;
	private CallInfo mCallInfo;

	/**
	 * Starts true; the two spread actions below flip it and push the new value to the frame.
	 */
	private boolean mRemoteSpread = true;
	private int mVideoMode;

	/**
	 * Id from the last show(int, int); onCallInfoChanged ignores updates for any other call.
	 */
	private int mCallId;

	/**
	 * Set by releaseOperation and cleared by show(int, int); while true, the next show re-runs
	 * initOperation and re-adds the call-info listener, because releaseOperation removed both.
	 */
	private boolean mReleased;

	/**
	 * Turns remote spread off, while the pending action below turns it back on; setupActionButtons
	 * puts both on the same image view as its action and pending action.
	 */
	private Action mVideoSpreadAction = new Action(R.drawable.ic_video_zoom_out,
			0, new Runnable() {
				@Override
				public void run() {
					mRemoteSpread = false;
					mVideoFrame.setRemoteSpreadMode(mRemoteSpread);
				}
			});

	private Action mVideoSpreadPendingAction = new Action(
			R.drawable.ic_video_zoom_in, 0, new Runnable() {
				@Override
				public void run() {
					mRemoteSpread = true;
					mVideoFrame.setRemoteSpreadMode(mRemoteSpread);
				}
			});

	private Action mVideoModeAction = new Action(R.drawable.ic_video_mode,
			R.string.button_text_video_mode, new Runnable() {
				@Override
				public void run() {
					mCallScreen.handleVideoModeSet();
				}
			});

	private Action mVideoHookAction = new Action(R.drawable.ic_video_hook,
			R.string.action_video_hook, new Runnable() {
				@Override
				public void run() {
					UIManager.getDefault().video();
				}
			});

	private static final int MSG_SET_FPS_LEVEL = 0;
	/**
	 * Delay in ms, so seek bar moves less than 500 ms apart collapse into one setFpsLevel call
	 * carrying the last level.
	 */
	private static final long SEND_SET_FPS_DELAYED = 500;

	/**
	 * Created without a Looper argument, so it runs on the looper of the thread that builds this
	 * panel.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_SET_FPS_LEVEL:
				int level = msg.arg1;
				UIManager.getDefault().setFpsLevel(level);
				break;
			default:
				break;
			}
		}
	};

	public VideoPanel_old(CallScreen activity) {
		mCallScreen = activity;
	}

	/**
	 * Re-shows an existing frame without changing mode or reloading the contact; it does nothing
	 * until show(int, int) has created the views. The timer is restarted because dismiss cancels
	 * it.
	 */
	public void show() {
		if (mVideoFrame != null) {
			mCallScreen.getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			mCallScreen.getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			mVideoFrame.setVisibility(View.VISIBLE);
			if (mCallInfo != null) {
				mCallTime.periodicUpdateCallTimer(getTalkingStartTime(mCallInfo));
			}
		}
	}

	public void show(int callId, int mode) {
		if (DBG)
			Log.d(TAG, "show() callId = " + callId + " mode = " + mode);
		mCallId = callId;
		// initViews already adds the call-info listener, so only the released branch adds it
		// again.
		if (mVideoFrame == null) {
			initViews();
			initOperation();
		} else if (mReleased) {
			initOperation();
			mCallScreen.addCallInfoChangedListener(this);
		}
		mReleased = false;
		// mVideoMode starts at 0, so a first show with mode 0 skips updateVideoLayout.
		if (mVideoMode != mode) {
			updateVideoLayout(mode);
		}
		// Flags, call info, contact and timer are loaded only when the frame is hidden, so a
		// repeated show on a visible panel only changes mode and call id.
		if (!isShown()) {
			mCallScreen.getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			mCallScreen.getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			mVideoFrame.setVisibility(View.VISIBLE);
			mCallInfo = mCallScreen.getCallInfoFromCallId(callId);
			ContactInfo contactInfo = mCallScreen
					.getContactInfoFromCallId(callId);
			updateContactInfo(contactInfo);
			if (mCallInfo != null) {
				mCallTime.periodicUpdateCallTimer(getTalkingStartTime(mCallInfo));
			}
			DssKeyBarUtils.collapsePanels();
		}
	}

	public void dismiss() {
		Log.d(TAG, "dismiss()");

		mCallScreen.getWindow().clearFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		mCallScreen.getWindow().clearFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		if (mVideoFrame != null) {
			mVideoFrame.setVisibility(View.GONE);
		}
		if (mCallTime != null && mCallTime.isRunning()) {
			mCallTime.cancel();
		}
	}

	public void updateRemoteWaitingDisplay(final boolean show) {
		final View waitingView = mCallScreen
				.findViewById(R.id.video_waiting_remote);
		if (waitingView != null) {
			if (show) {
				waitingView.setVisibility(View.VISIBLE);
			} else {
				// Hiding waits 1000 ms while showing is immediate.
				waitingView.postDelayed(new Runnable() {
					@Override
					public void run() {
						waitingView.setVisibility(View.GONE);
					}
				}, 1000);
			}
		}
	}

	public boolean isShown() {
		return mVideoFrame != null
				&& mVideoFrame.getVisibility() == View.VISIBLE;
	}

	/**
	 * ci must be non-null, since getCallId is read from it. Contact and timer reload only when a
	 * different CallInfo object arrives (reference compare). The remote size is applied on every
	 * call, as both arguments of setVideoSize.
	 */
	public void updateCallInfo(CallInfo ci) {
		if (mCallInfo != ci) {
			Log.i(TAG, "ci=" + ci);
			mCallInfo = ci;
			int callId = ci.getCallId();
			ContactInfo contactInfo = mCallScreen
					.getContactInfoFromCallId(callId);
			updateContactInfo(contactInfo);
			if (mCallInfo != null) {
				mCallTime.periodicUpdateCallTimer(getTalkingStartTime(mCallInfo));
			}
		}
		VideoGroupLayout.Size videoSize = new VideoGroupLayout.Size(
				mCallInfo.getRemoteVideoW(), mCallInfo.getRemoteVideoH());
		mVideoFrame.setVideoSize(videoSize, videoSize);
	}

	/**
	 * The mode is stored even before the frame exists, so show(int, int) compares against it.
	 */
	public void updateVideoLayout(int mode) {
		if (mVideoFrame != null) {
			mVideoFrame.updateVideoLayout(mode);
		}
		mVideoMode = mode;
	}

	public void updateVideoSize(int width, int height) {
		if (mVideoFrame != null) {
			mVideoFrame.updateRemoteVideoSize(new VideoGroupLayout.Size(width,
					height));
		}
	}

	public void updateIdle() {
		releaseOperation();
	}

	public void updateChannel(int channel) {
	}

	public void updateMuteState(int mute) {
	}

	public int getVideoMode() {
		return mVideoMode;
	}

	public void showVideoModeInfo() {
	}

	public void hideVideoModeInfo() {
	}

	private void initViews() {
		mVideoFrame = (VideoGroupLayout) mCallScreen
				.findViewById(R.id.video_frame);
		// Default sizes until updateCallInfo supplies the remote size.
		mVideoFrame.setVideoSize(VideoGroupLayout.DEFAULT_SIZE,
				VideoGroupLayout.DEFAULT_SIZE);
		mName = (TextView) mCallScreen.findViewById(R.id.video_panel_name);
		mTime = (TextView) mCallScreen.findViewById(R.id.video_panel_time);
		mConfPortal = (Button) mCallScreen
				.findViewById(R.id.video_panel_conf_portal);
		if (PhoneApp.isTelecomProduct()) {
			mConfPortal.setVisibility(View.VISIBLE);
		}
		mConfPortal.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mCallScreen.handleTelecomConfPortal();
			}
		});

		mCallScreen.addCallInfoChangedListener(this);

		setupActionButtons();
	}

	/**
	 * Cancels any running timer, then creates CallTime only once and reuses it; this panel becomes
	 * the listener of the shared ContactsQueryHelper instance.
	 */
	private void initOperation() {
		if (mCallTime != null) {
			mCallTime.cancel();
		}
		if (mCallTime == null) {
			mCallTime = new CallTime(this);
		}
		ContactsQueryHelper queryHelper = ContactsQueryHelper
				.getInstance(mCallScreen);
		queryHelper.setOnQueryCompleteListener(this);
	}

	/**
	 * Undoes initOperation and the call-info registration; show(int, int) sees mReleased and
	 * redoes them.
	 */
	private void releaseOperation() {
		if (mCallTime != null && mCallTime.isRunning()) {
			mCallTime.cancel();
		}
		ContactsQueryHelper queryHelper = ContactsQueryHelper
				.getInstance(mCallScreen);
		queryHelper.releaseQueryCompleteLisenter(this);

		mCallScreen.releaseCallInfoChangedListener(this);
		mReleased = true;
	}

	private void updateContactInfo(ContactInfo contactInfo) {
		if (contactInfo != null && mName != null) {
			NumberUtils.displayContact(mName, null, contactInfo);
		}
	}

	@Override
	public void onTickForCallTimeElapsed(long timeElapsed) {
		String time = DateUtils.formatElapsedTime(timeElapsed);
		if (mTime != null) {
			mTime.setText(time);
		}
	}

	@Override
	public void onQueryComplete(int token, ContactInfo result) {
		if (mCallInfo == null) {
			mCallInfo = mCallScreen.getCallInfoFromCallId(token);
			if (mCallInfo == null) {
				return;
			}
			if (mCallTime != null && mCallTime.isRunning()) {
				mCallTime.periodicUpdateCallTimer(getTalkingStartTime(mCallInfo));
			}
		}
		if (token == mCallInfo.getCallId() && mName != null) {
			result.updateCallInfo(mCallInfo);
			NumberUtils.displayContact(mName, null, result);
		}
	}

	@Override
	public void onCallInfoChanged(CallInfo callInfo) {
		if (DBG)
			Log.i(TAG, "onCallInfoChanged callId = "
					+ (callInfo != null ? callInfo.getCallId() : -1));
		// Null or foreign call info is ignored; the timer resyncs only while the panel is visible.
		if (callInfo != null && mCallId == callInfo.getCallId()) {
			mCallInfo = callInfo;
			if (mCallTime != null && isShown()) {
				mCallTime.periodicUpdateCallTimer(getTalkingStartTime(mCallInfo));
			}
		}
	}

	private void setupActionButtons() {
		ActionImageView modeImg = (ActionImageView) mCallScreen
				.findViewById(R.id.image_action_mode);
		modeImg.setAction(mVideoModeAction);
		ActionImageView hookImg = (ActionImageView) mCallScreen
				.findViewById(R.id.image_action_hook);
		hookImg.setAction(mVideoHookAction);
		ActionImageView spreadImg = (ActionImageView) mCallScreen
				.findViewById(R.id.image_action_spread);
		spreadImg.setAction(mVideoSpreadAction);
		spreadImg.setPendingAction(mVideoSpreadPendingAction);
	}

	private void setVideoModeChannel(int channel) {
	}

	private void setVideoModeMute(int mute) {
	}

	/**
	 * Maps progress in reverse: 0 gives level 2, 1 gives 1, and 2, the starting position, gives 0.
	 */
	private void setupFpsSeekBar() {
		SeekBar seekbar = (SeekBar) mCallScreen
				.findViewById(R.id.video_local_fps_seek);
		seekbar.setMax(2);
		seekbar.setProgress(2);
		seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Stays 0 for any progress outside 0..2.
				int level = 0;
				switch (progress) {
				case 0:
					level = 2;
					break;
				case 1:
					level = 1;
					break;
				case 2:
					level = 0;
					break;
				}
				setFpsLevelDelayed(level);
			}
		});
	}

	private void setFpsLevelDelayed(int level) {
		// Dropping the queued message first is what makes only the latest level within the delay
		// reach UIManager.
		mHandler.removeMessages(MSG_SET_FPS_LEVEL);
		Message msg = mHandler.obtainMessage(MSG_SET_FPS_LEVEL, level, 0);
		mHandler.sendMessageDelayed(msg, SEND_SET_FPS_DELAYED);
	}

	/**
	 * Converts the wall-clock establish time to the uptime base: with uptime 100000 ms and the
	 * call established 30000 ms ago by currentTimeMillis, the result is 70000. The establish time
	 * must therefore be in milliseconds on the currentTimeMillis clock.
	 */
	public long getTalkingStartTime(CallInfo ci) {
		return SystemClock.uptimeMillis()
				- (System.currentTimeMillis() - ci.getEstablishTime());
	}
}
