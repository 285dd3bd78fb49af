/*
 * Defines the operations the call screen uses to drive its video panel: showing, dismissing and
 * updating it per call or session. newInstance always returns a VideoPanelImpl bound to the given
 * CallScreen. Optional operations default to doing nothing, and getVideoMode to 0.
 */
package com.telvivik.phone.ui;

import com.telvivik.mtservice.CallInfo;

public abstract class VideoPanel {

	final static String TAG = VideoPanel.class.getSimpleName();

	final static int VIDEO_RESIZE_TYPE_LOCAL = 0;
	final static int VIDEO_RESIZE_TYPE_REMOTE = 1;

	protected CallScreen mCallScreen;

	protected VideoPanel(CallScreen callScreen) {
		this.mCallScreen = callScreen;
	}

	public static VideoPanel newInstance(CallScreen callScreen) {
		VideoPanel panel = new VideoPanelImpl(callScreen);
		return panel;
	}

	public abstract void show();

	public abstract void show(CallInfo callInfo);

	public void show(int session, int type) {
	};

	public abstract boolean isShown();

	public abstract void dismiss();

	public abstract void dismiss(int session);

	/**
	 * A null CallInfo is ignored; otherwise its call id selects the session to dismiss.
	 */
	public void dismiss(CallInfo callInfo) {
		if (callInfo != null) {
			dismiss(callInfo.getCallId());
		}
	}

	public abstract void updateCallInfo(CallInfo callInfo);

	public void updateChannel(int channel) {
	};

	public abstract void updateRemoteWaitingDisplay(boolean display);

	public abstract void updateVideoSize(int type, int channel, int width, int height);

	public int getVideoMode() {
		return 0;
	}

	public void updateVideoLayout(int mode) {
	}

	public abstract void updateIdle();

	public void updateMuteState(int muteState) {
	}
}
