/*
 * Full-screen video call panel that tracks shown calls in a SparseArray keyed by call id and
 * drives a VideoSurfacePanel, where id -1 is the local preview and other ids are remote video.
 * show(ci) records a call, sizes and shows its remote surface and the local one, and starts the
 * call timer. dismiss(callId) removes it and leaves conference layout; once no calls remain it
 * hides the surfaces, clears the window flags, stops the timer and resets the start time. The
 * constructor binds the codec, spread, mode and mute actions to image views, updateMuteState swaps
 * the mute button's action as the state changes, and CallTime ticks update the elapsed-time label.
 */
package com.telvivik.phone.ui;

import android.os.SystemClock;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.telvivik.dsskey.Action;
import com.telvivik.dsskey.ui.ActionImageView;
import com.telvivik.mtservice.CallInfo;
import com.telvivik.phone.R;
import com.telvivik.phone.UIManager;
import com.telvivik.phone.util.DateUtils;
import com.telvivik.phone.util.NumberUtils;

/**
 * 默认视频面板
 */
class VideoPanelImpl extends VideoPanel implements CallTime.OnTickListener {
	private CallTime mCallTime;
	private View mView;
	private VideoSurfacePanel mSurfacePanel;
	private ActionImageView mSpreadView;
	/**
	 * Calls currently shown, keyed by call id; its size decides conference layout and when the
	 * panel closes.
	 */
	private SparseArray<CallInfo> mCallList = new SparseArray<CallInfo>();
	private boolean mCallMute;
	/**
	 * True while the local preview is hidden by the mode action.
	 */
	private boolean mHideLocal = false;
	/**
	 * -1 means no start time yet; set by getTalkingStartTime and reset when the last call is
	 * dismissed.
	 */
	private long mElapsedTime = -1;

	public VideoPanelImpl(CallScreen callscreen) {
		super(callscreen);

		mView = callscreen.findViewById(R.id.video_panel);
		mSurfacePanel = (VideoSurfacePanel) callscreen
				.findViewById(R.id.video_holder);
		// The action fields are instance initializers, so they are already built when this runs.
		setupActionButtons();

		mCallTime = new CallTime(this);
	}

	@Override
	public void show(CallInfo ci) {
		int callId = ci.getCallId();
		// Showing the same id again replaces its entry instead of adding another.
		mCallList.put(callId, ci);
		showViews();
		Log.i(TAG, "******* show callId = " + callId);
		mSurfacePanel.setVideoSize(callId, ci.getRemoteVideoW(),
				ci.getRemoteVideoH());
		mSurfacePanel.setVideoSize(-1, ci.getLocalVideoW(),
				ci.getLocalVideoH());
		mSurfacePanel.showSurface(callId);
		mSurfacePanel.showSurface(-1);
		// The start time comes from the first shown call only, so later calls keep the same timer
		// base.
		mCallTime.periodicUpdateCallTimer(getTalkingStartTime(ci));
	}

	@Override
	public void show() {
		showViews();
	}

	@Override
	public void dismiss(int callId) {
		mCallList.remove(callId);
		Log.i(TAG, "******* dismiss callId = " + callId);
		mSurfacePanel.hideSurface(callId);

		// Any dismissal while in conference layout returns to the single layout and restores a
		// local preview hidden by the mode action.
		if (mSurfacePanel.isConfLayout()) {

			if (mHideLocal) {
				mSurfacePanel.showSurface(-1);
				mHideLocal = false;
			}

			mSurfacePanel.setConfLayout(false);
		}

		if (mCallList.size() == 0) {
			mSurfacePanel.hideSurface(-1);
			hideViews();
			mCallTime.cancel();
			// Resetting lets the next call compute a fresh start time.
			mElapsedTime = -1;

		}

	}

	@Override
	public void dismiss() {
		// Hides the window only; tracked calls, surfaces and the timer are kept, so show() can
		// bring it back.
		hideViews();
	}

	@Override
	public boolean isShown() {
		return mView.getVisibility() == View.VISIBLE;
	}

	@Override
	public void updateIdle() {
		if (isShown()) {
			dismiss();
		}
	}

	@Override
	public void updateVideoSize(int width, int height, int callid, int type) {
		// Type 0 sizes the local preview; any other type sizes that call's remote video.
		if (type == 0) {
			mSurfacePanel.setVideoSize(-1, width, height);
		} else {
			mSurfacePanel.setVideoSize(callid, width, height);
		}
	}

	@Override
	public void updateMuteState(int status) {
		// Status 1 means muted; the button is rebound only when that changes.
		boolean mute = status == 1;
		if (mute != mCallMute) {
			mCallMute = mute;
			setupMuteActionButton();
		}
	}

	@Override
	public void updateCallInfo(CallInfo ci) {
		int id = -1;
		if (ci != null) {
			id = ci.getCallId();
		}
		CallInfo origin = mCallList.get(id);
		// Only calls already registered through show are updated.
		if (origin != null) {
			mSurfacePanel.setVideoSize(id, ci.getRemoteVideoW(),
					ci.getRemoteVideoH());
			mSurfacePanel.setVideoSize(-1, ci.getLocalVideoW(),
					ci.getLocalVideoH());

			if (ci != null && ci.getExternLine() > 0) {
				// A positive extern line is turned into an upper-case protocol label shown as the
				// call's encryption.
				String protocol = NumberUtils.getExternLineCharacter(ci.getExternLine()).toUpperCase();
				mSurfacePanel.updateEncryption(id, protocol);
			}
			mSurfacePanel.updateContact(id);
		}
	}

	@Override
	public void updateRemoteWaitingDisplay(boolean showVideoWaiting) {
		// Show the "waiting for video" indicator, or clear it.
		View videoWaitingIndicator = mCallScreen
				.findViewById(R.id.video_waiting_remote);
		videoWaitingIndicator.setVisibility(showVideoWaiting ? View.VISIBLE
				: View.GONE);
	}

	@Override
	public void onTickForCallTimeElapsed(long timeElapsed) {
		TextView callTime = (TextView) mCallScreen
				.findViewById(R.id.video_panel_time);
		String formattedTime = DateUtils.formatElapsedTime(timeElapsed);
		callTime.setText(formattedTime);
	}

	/**
	 * 显示窗体
	 */
	private void showViews() {
		mCallScreen.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		mCallScreen.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		mView.setVisibility(View.VISIBLE);
		mSurfacePanel.setVisibility(View.VISIBLE);
	}

	/**
	 * 关闭窗口
	 */
	private void hideViews() {
		mCallScreen.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		mCallScreen.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// INVISIBLE keeps the views' layout space while hidden.
		mView.setVisibility(View.INVISIBLE);
		mSurfacePanel.setVisibility(View.INVISIBLE);
	}

	/**
	 * 显示视频状态栏
	 */
	private void setupActionButtons() {
		ActionImageView img = (ActionImageView) mCallScreen
				.findViewById(R.id.image_action_codec);
		img.setAction(mCodecAction);

		mSpreadView = (ActionImageView) mCallScreen
				.findViewById(R.id.image_action_spread);
		mSpreadView.setAction(mVideoSpreadAction);

		img = (ActionImageView) mCallScreen
				.findViewById(R.id.image_action_mode);
		img.setAction(mVideoModeAction);

		setupMuteActionButton();
	}

	/**
	 * 静音
	 */
	private void setupMuteActionButton() {
		ActionImageView img = (ActionImageView) mCallScreen
				.findViewById(R.id.image_action_mute);
		// Mute and unmute both call the same setMute; which one is bound follows mCallMute and
		// only changes the icon shown.
		if (mCallMute) {
			img.setAction(mUnMuteAction);
		} else {
			img.setAction(mMuteAction);
		}
	}

	/**
	 * 切换本地画面的显示与隐藏
	 */
	private Action mVideoModeAction = new Action(R.drawable.ic_video_mode,
			R.string.button_text_video_mode, new Runnable() {
				@Override
				public void run() {
					// Showing the preview again always leaves conference layout; hiding it enters
					// that layout only with exactly two calls.
					if (mHideLocal) {
						mSurfacePanel.setConfLayout(false);
						mSurfacePanel.showSurface(-1);
						mHideLocal = false;
					} else {
						if (mCallList.size() == 2)
							mSurfacePanel.setConfLayout(true);
						mSurfacePanel.hideSurface(-1);
						mHideLocal = true;
					}

				}
			});

	/**
	 * 切换画面大小
	 */
	private Action mVideoSpreadAction = new Action(
			R.drawable.ic_video_zoom_out, 0, new Runnable() {
				@Override
				public void run() {
					// Spread cycles 0, 1, 2, 3 and back to 0; for example from 3 it returns to 0
					// with the zoom-out icon, and any other step shows zoom-in.
					int spread = mSurfacePanel.getSpread();
					if (spread == 3) {
						mSurfacePanel
								.setSpread(0);
						mSpreadView
								.setImageResource(R.drawable.ic_video_zoom_out);
					} else {
						mSurfacePanel.setSpread(spread + 1);
						mSpreadView
								.setImageResource(R.drawable.ic_video_zoom_in);
					}
				}
			});

	/**
	 * 挂机
	 */
	private Action mVideoHookAction = new Action(R.drawable.ic_video_hook,
			R.string.action_video_hook, new Runnable() {
				@Override
				public void run() {
					// Sends key 142 with every tracked call id in one request; nothing is sent
					// when no calls are tracked.
					if (mCallList.size() > 0) {
						int[] ids = new int[mCallList.size()];
						for (int i = 0; i < ids.length; i++) {
							ids[i] = mCallList.keyAt(i);
						}
						UIManager.getDefault().pressKeyWithSession(
								142, ids,
								0);
					}
				}
			});

	/**
	 * 显示编码信息
	 */
	private Action mCodecAction = new Action(R.drawable.ic_call_codec, 0,
			new Runnable() {
				@Override
				public void run() {
					mCallScreen.handleShowCodec();
				}
			});

	/**
	 * 静音
	 */
	private Action mMuteAction = new Action(R.drawable.ic_call_mute, 0,
			new Runnable() {
				@Override
				public void run() {
					UIManager.getDefault().setMute();
				}
			});

	/**
	 * 取消静音
	 */
	private Action mUnMuteAction = new Action(R.drawable.ic_call_unmute, 0,
			new Runnable() {
				@Override
				public void run() {
					UIManager.getDefault().setMute();
				}
			});

	/**
	 * 计算通话开始时间，只在第一次调用时计算
	 */
	private long getTalkingStartTime(CallInfo ci) {
		// Computed once while the panel shows video and kept until its last call leaves. For
		// example, uptime 100000 with 30000 ms between establish and ending times gives a start of
		// 70000.
		if (mElapsedTime == -1) {
			mElapsedTime = SystemClock.uptimeMillis()
					- (ci.getEndingTime() - ci.getEstablishTime());
		}
		return mElapsedTime;
	}
}
