/*
 * Holds the display flags for one call card: which labels, photos and video surfaces to show, and
 * which actions are allowed. The four mode setters (current, barged, conference, multi-channel)
 * each re-run update with the stored CallInfo. update picks a UIMode and recomputes every show/can
 * flag from the main call's state code, while updateConf refreshes only the flags that depend on
 * the second conference leg. The state predicates read a state code from the main or conference
 * CallInfo and return false while it is null. Views read the public flags directly, so they mean
 * nothing until update has been given a non-null CallInfo.
 */
package com.telvivik.phone.card;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import com.telvivik.config.ConfigManager;
import com.telvivik.config.GlobalConfig;
import com.telvivik.config.SipManager;
import com.telvivik.mtservice.CallInfo;
import com.telvivik.phone.PhoneApp;
import com.telvivik.phone.R;
import com.telvivik.phone.UIManager;
import com.telvivik.phone.ui.ContactInfo;
import com.telvivik.phone.util.NumberUtils;

/**
 * Cloneable so a snapshot can be taken; clone copies the flags but shares the CallInfo and
 * ContactInfo objects with the original.
 */
public class CallCardState implements Cloneable {
	private static final String TAG = CallCardState.class.getSimpleName();
	
	/**
	 * Mode flags, changed only through their setters, which call update(mCi) only when the value
	 * actually changes.
	 */
	private boolean mCurrent;
	private boolean mBarged;
	private boolean mConference;
	private boolean mMultiChan;
	/**记录是否开启了呼叫录音功能*/
	private boolean mRecordEnabled;
	/**记录通话是否正在录音过程中*/
	private boolean mRecording;
	/**记录通话是否正在视频中*/
	private boolean mInVideo;
		
	/**当前是那种UI模式*/
	public UIMode uiMode;
	public boolean showConfLine;
	
	/**
	 * The show* fields below are outputs of update/updateConf and keep their last values when
	 * update returns early on a null CallInfo.
	 */
	public boolean showContact;
	public boolean showLocation;
	public boolean showRinging;
	public boolean showHolding;
	public boolean showHeld;
	public boolean showStatus;
	public boolean showAlerting;
	public boolean showTime;
	
	public boolean showVideo;
	public boolean showRecord;
	
	public boolean showConfRecord;
	public boolean showConfVideo;

	public boolean showVideoSurface;
	public boolean showConfVideoSurface;
	
	public boolean showPhotoContact;
	public boolean showPhotoPause;
	public boolean showConfPhoto;
	
	/**
	 * Action permissions, also derived in update; updateVideoState can override canVideo until the
	 * next update.
	 */
	public boolean canVideo;
	public boolean canRecord;
	public boolean canFlash;
	public boolean canPhotoClick;
	
	private ContactInfo mContact;
	private ContactInfo mConfContact;
	
	private CallInfo mCi;
	private CallInfo mConfCi;
	/**
	 * -1 means not yet computed; getElapsedTime fills it once and nothing here resets it.
	 */
	private long mElapsedTime = -1;

	/**
	 * Starts as UNIQUE with every flag false; record support is read once here and again only
	 * through detectRecordEnabled.
	 */
	public CallCardState() {
		uiMode = UIMode.UNIQUE;
		detectRecordEnabled();
	}
	
	/**
	 * If no CallInfo has been stored yet, the update call only recomputes uiMode.
	 */
	public void setCurrent(boolean current) {
		if(mCurrent != current) {
			mCurrent = current;
			update(mCi);
		}
	}
	
	public void setBarged(boolean barged) {
		if(mBarged != barged) {
			mBarged = barged;
			update(mCi);
		}
	}
	
	public void setConference(boolean conf) {
		if(mConference != conf) {
			mConference = conf;
			update(mCi);
		}
	}
	
	public void setMultiChan(boolean multi) {
		if(mMultiChan != multi) {
			mMultiChan = multi;
			update(mCi);
		}
	}
	
	public boolean isCurrent() {
		return mCurrent;
	}
	
	public boolean isBarged() {
		return mBarged;
	}
	
	public boolean isConference() {
		return mConference;
	}
	
	public boolean isMultiChan() {
		return mMultiChan;
	}
	
	public void setContact(ContactInfo contact) {
		mContact = contact;
	}
	
	public void setConfContact(ContactInfo contact) {
		mConfContact = contact;
	}
	
	public ContactInfo getContact() {
		return mContact;
	}
	
	public ContactInfo getConfContact() {
		return mConfContact;
	}
	
	public CallInfo getCallInfo() {
		return mCi;
	}
	
	public CallInfo getConfCallInfo() {
		return mConfCi;
	}
	
	public int getCallId() {
		return mCi != null ? mCi.getCallId() : -1;
	}
	
	public int getConfCallId() {
		return mConfCi != null ? mConfCi.getCallId() : -1;
	}
	
	/**
	 * Barged wins over every other mode; a multi-channel card that is not a conference becomes
	 * CURRENT or OTHER depending on mCurrent; everything else, including multi-channel
	 * conferences, is UNIQUE.
	 */
	public void update(CallInfo ci) {
	    
		if(this.mBarged) {
			this.uiMode = UIMode.BARGED;
		}
		else if(this.mMultiChan && !this.mConference) {
			if(this.mMultiChan && this.mCurrent) {
				this.uiMode = UIMode.CURRENT;
			}
			else {
				this.uiMode = UIMode.OTHER;
			}
		}
		else {
			this.uiMode = UIMode.UNIQUE;
		}
		
		// uiMode has already changed at this point, but mCi and all flags keep their previous
		// values.
		if (ci == null) {
			Log.w(TAG, "update interrupted, ci is null!");
			return;
		}
		
		mCi = ci;
		
		// Per-call indicators are hidden on barged and conference cards, which show photos and the
		// conference line instead.
		showRinging = isRinging() && !mBarged && !mConference;
		showHolding = isHolding() && !mBarged && !mConference;
		showHeld = isHeld() && !mBarged && !mConference;
		showAlerting = isOutgoing() && !mBarged && !mConference;
		showRecord = isTalking() && !mBarged && !mConference;
		showVideo = isTalking() && !mBarged && !mConference && isVideoEnabled();
		
		showContact = !mBarged && !mConference;
		// Example: a talking card in multi-channel mode that is not current gets no timer, because
		// (mCurrent || !mMultiChan) is false; a ringing card shows its timer only when the call
		// has a positive timeout.
		showTime = (isTalking() || mConference || (isRinging() && mCi.getTimeout() > 0)) && (mCurrent || !mMultiChan);
		showStatus = isHolding() || isHeld() || isTransferring() || isEnding() || mConference;
		showLocation = isRinging();
		
		showConfPhoto = mConference;
		showPhotoContact = mBarged || mConference;
		showConfRecord = mCurrent && mConference && (isTalking() || isConfTalking());
		showConfVideo = isVideoEnabled() && mCurrent && mConference && (isTalking() || isConfTalking());
		showPhotoPause = mConference || mBarged;
		showConfLine = mConference && !mBarged;
		
		// Recomputed from the video state code, discarding any value updateVideoState set earlier.
		mInVideo = isVideoTalking();
		showVideoSurface = mInVideo && !mBarged;
		showConfVideoSurface = isConfVideoTalking() && mConference && !mBarged;
	
		// A conference can be recorded when either leg is in state 7 or 10; video can be offered
		// only while not already in video.
		canRecord = isTalking() || (mConference && isConfTalking());
		canVideo = isTalking() && !mInVideo;
		canFlash = !isOutgoing() && !mConference;
		canPhotoClick = mConference && !mBarged;
	}
	
	/**
	 * Touches only the conference-leg flags and leaves uiMode and the main-call flags alone; a
	 * null ci makes every isConf* check false.
	 */
	public void updateConf(CallInfo ci) {
		mConfCi = ci;
		
		showConfRecord = mCurrent && mConference && (isTalking() || isConfTalking());
		showConfVideo = isVideoEnabled() && mCurrent && mConference && (isTalking() || isConfTalking());
	
		canRecord = isTalking() || (mConference && isConfTalking());
		showConfVideoSurface = isConfVideoTalking() && mConference && !mBarged;
	}
	
	public void release() {
	}
	
	/**
	 * States 7 and 10 are the ones getCallStateDescription labels active and conference.
	 */
	public boolean isTalking() {
		return (mCi != null) && (mCi.getCallState() == 7 || mCi.getCallState() == 10);
	}
	
	public boolean isVideoTalking() {
		// Requires state 7 exactly, so a call in state 10 never counts as a video call here.
		return (mCi != null) && (mCi.getCallState() == 7 && mCi.getVideoState() == 3);
	}
	
	public boolean isHolding() {
		return (mCi != null) && mCi.getCallState() == 8;
	}
	
	public boolean isHeld() {
		return (mCi != null) && mCi.getCallState() == 9;
	}
	
	public boolean isEnding() {
		return (mCi != null) && mCi.getCallState() == 15;
	}
	
	public boolean isRinging() {
		return (mCi != null) && mCi.getCallState() == 5;
	}
	
	public boolean isTransferring() {
		return (mCi != null) && (mCi.getCallState() == 12);
	}
	
	public boolean isOutgoing() {
		return (mCi != null) && (mCi.getCallState() == 3 || mCi.getCallState() == 4);
	}
	
	public boolean isVideoWaiting() {
		return (mCi != null) && (mCi.getVideoState() == 2);
	}
	
	public boolean isConfTalking() {
		return (mConfCi != null) && (mConfCi.getCallState() == 7 || mConfCi.getCallState() == 10);
	}
	
	public boolean isConfVideoTalking() {
		return (mConfCi != null) && (mConfCi.getCallState() == 7 && mConfCi.getVideoState() == 3);
	}
	
	public boolean isConfHolding() {
		return (mConfCi != null) && mConfCi.getCallState() == 8;
	}
	
	public boolean isConfHeld() {
		return (mConfCi != null) && mConfCi.getCallState() == 9;
	}
	
	/**
	 * Exclusive or: true when exactly one of the two legs is in state 8, false when both or
	 * neither are.
	 */
	public boolean isConfOneHolding() {
		return isHolding() && !isConfHolding() || !isHolding() && isConfHolding();
	}
	
	public boolean isConfOneHeld() {
		return isHeld() && !isConfHeld() || !isHeld() && isConfHeld();
	}
	
	public boolean isMe(int callId) {
		return (mCi != null) && mCi.getCallId() == callId;
	}
	
	public boolean isMe(CallInfo ci) {
		return (mCi != null) && (ci != null) && mCi.getCallId() == ci.getCallId();
	}
	
	/**
	 * Also requires the conference mode flag, so once setConference(false) is called the old
	 * second leg no longer matches.
	 */
	public boolean isMyConf(int callId) {
		return mConference && (mConfCi != null) && mConfCi.getCallId() == callId;
	}
	
	public boolean isMyConf(CallInfo ci) {
		return mConference && (mConfCi != null) && (ci != null) && mConfCi.getCallId() == ci.getCallId();
	}
	
	/**
	 * Asks UIManager to make this card's call current; mCurrent itself changes only when
	 * setCurrent is later called.
	 */
	public boolean flashToMe() {
		if (canFlash && !mCurrent && mCi != null && !mConference) {
			UIManager.getDefault().setCurrentCall(mCi.getCallId());
			return true;
		}
		
		return false;
	}
	
	public boolean isRecordEnabled() {
		return mRecordEnabled;
	}
	

	/**
	 * Re-reads PhoneApp.supportRecord and caches it for isRecordEnabled.
	 */
	public boolean detectRecordEnabled() {
		mRecordEnabled = PhoneApp.supportRecord();
		return mRecordEnabled;
	}
	
	/**
	 * Not cached: reads the global setting on every call, so update picks up changes.
	 */
	public boolean isVideoEnabled() {
		return GlobalConfig.supportVideo();
	}
	
	public boolean isRecording() {
		return mRecording;
	}
	
	
	/**
	 * A conference card always shows the conference label, whatever its main call state is.
	 */
	public String getStateDescription(Context context) {
		String state = null;
		
		if (mConference) {
			state = context.getString(R.string.conference);
		}
		else {
			state = getCallStateDescription(context);
		}
		
		return state;
	}
	
	/**
	 * Yields an empty string when there is no CallInfo or the state code is not one of the listed
	 * cases, for example 1 or 6.
	 */
	public String getCallStateDescription(Context context) {
		int callState;
		String state = "";
		if (mCi != null) {
			callState = mCi.getCallState();
			switch (callState) {
			case 0:
				state = context.getString(R.string.idle);
				break;
			case 3:
				state = context.getString(R.string.trying);
				break;
			case 4:
				state = context.getString(R.string.alerting);
				break;
			case 5:
				state = context.getString(R.string.ringing);
				break;
			case 7:
				state = context.getString(R.string.active);
				break;
			case 8:
				state = context.getString(R.string.holding);
				break;
			case 9:
				state = context.getString(R.string.holded);
				break;
			case 10:
				state = context.getString(R.string.conference);
				break;
			case 12:
				state = context.getString(R.string.talking_transferring);
				break;
			case 15:
				state = context.getString(R.string.ending);
				break;
			}
		}
		return state;
	}
	
	public String getRingTimeDescription(Context context, long time) {
		if (mCi == null) {
			return "";
		}
		
		String desc = "";
		// Action codes 2 and 13 add a prefix string; every other action leaves the prefix empty
		// before formatting with the time.
		switch (mCi.getAction()) {
		case 2: 
			desc = context.getString(R.string.auto_answer);
			break;
		case 13:
			desc = context.getString(R.string.auto_forward);
			break;
		}
		
		return String.format(context.getString(R.string.ringingTimer), desc, time);
	}
	
	/**
	 * Without a call the card shows "L1"; a call on the "sip0" protocol shows its line name, and
	 * any other protocol shows "L" plus the line number SipManager maps it to.
	 */
	public String getLine(Context context) {
		if (mCi == null) {
			return "L1";
		}
		
        String protocol = NumberUtils.getExternLineCharacter(mCi.getExternLine());
        if ("sip0".equals(protocol)) {
            return mCi.getExternLineName();
        }
        
		return "L" + SipManager.getInstance().getLineFromProtocol(protocol);
	}
	
	public String getConfLine(Context context) {
		if (mConfCi == null) {
			return "L1";
		}
		
		String protocol = NumberUtils.getExternLineCharacter(mConfCi.getExternLine());
		return "L" + SipManager.getInstance().getLineFromProtocol(protocol);
	}
	
	/**
	 * Remaining seconds are the timeout minus whole elapsed seconds; with timeout 30 and 12500 ms
	 * elapsed the result is 30 - 12 = 18. Needs a non-null mCi.
	 */
	public long getRingTimeout() {
		long elapsed = SystemClock.uptimeMillis() - getElapsedTime();
		
		return  (mCi.getTimeout() - elapsed / 1000);
	}
	
	/**
	 * The base is the uptime clock minus the call's duration so far; with uptime 100000 and a
	 * duration of 20000 the base is 80000, and at uptime 105000 elapsed is 25000. The base is
	 * fixed at first use.
	 */
	public long getElapsedTime() {
		if (mElapsedTime == -1) {
			mElapsedTime = SystemClock.uptimeMillis() - (mCi.getEndingTime() - mCi.getEstablishTime());
		}
		
		return mElapsedTime;
	}
	
	/**
	 * Ignores events for unrelated calls and for cards where recording is not currently allowed.
	 */
	public void updateRecordState(int callId, boolean recording) {
		if ((isMe(callId) || isMyConf(callId)) && canRecord) {
			mRecording = recording;
		}
	}
	
	/**
	 * Only the main call counts, and only while it is talking.
	 */
	public void updateVideoState(int callId, boolean video) {
		if (isMe(callId) && (isTalking())) {
			canVideo = !video;
			mInVideo = video;
		}
	}
	
	public int getCallSignal() {
		if (mCi == null) {
		}
		
		return 0;
	}
	
	/**
	 * The protocol of the given call's line builds the config item names, for example "<PROTOCOL>
	 * Signal Crypto"; a line number of 0 or less gives false.
	 */
	public boolean showEncryption(CallInfo ci) {
		if (ci == null) {
			return false;
		}
		
		if (ci != null && ci.getExternLine() > 0) {
			String protocol = NumberUtils.getExternLineCharacter(ci.getExternLine());
			
			String itemSignal = protocol.toUpperCase() + " Signal Crypto";
			String itemMedia = protocol.toUpperCase() + " Media Crypto";
			int signalCrypto = ConfigManager.getInstance().getIntConfig("SIP CONFIG MODULE", "SIP Line List", itemSignal);
			int mediaCrypto = ConfigManager.getInstance().getIntConfig("SIP CONFIG MODULE", "SIP Line List", itemMedia);
			
			
			// Either setting equal to 1 is enough, but the icon appears only while this card's own
			// call is talking.
			if ((signalCrypto == 1 || mediaCrypto == 1)) {
				if(isTalking()) {
					return true;
				}
			}
		}
		
		return false;
	}
	
	private String getEncryptionConfig(int line, String item) {
		String protocol = SipManager.getInstance().getProtocolFromLine(line);
		return protocol.toUpperCase() + " " + item;
	}
	
	
	
	/**
	 * Compact one-line dump for logs: call id, state names, then groups of mode, permission,
	 * indicator, photo and surface flags, each shown as a letter or "-".
	 */
	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer(getClass().getSimpleName());
		sb.append(":" + getCallId());
		
		if(mCi != null) {
			sb.append("," + mCi.callStateString(mCi.getCallState()));
		}
		
		if(mConference && (mConfCi != null)) {
			sb.append("," + mConfCi.callStateString(mConfCi.getCallState()));
		}
		
		sb.append("(");
		sb.append(mCurrent ? "C" : "-");
		sb.append(",");
		sb.append(mConference ? "CONF" : "-");
		sb.append(",");
		sb.append(mBarged ? "B" : "-");
		sb.append(",");
		sb.append(mMultiChan ? "M" : "-");
		sb.append(",");
		sb.append(mRecording ? "R" : "-");
		sb.append(")");

		sb.append("(");
		sb.append(canVideo ? "V" : "-");
		sb.append(",");
		sb.append(canRecord ? "R" : "-");
		sb.append(",");
		sb.append(canFlash ? "F" : "-");
		sb.append(")");

		sb.append("(");
		sb.append(showRinging ? "R" : "-");
		sb.append(",");
		sb.append(showHolding ? "H" : "-");
		sb.append(",");
		sb.append(showHeld ? "HE" : "-");
		sb.append(",");
		sb.append(showAlerting ? "A" : "-");
		sb.append(",");
		sb.append(showContact ? "C" : "-");
		sb.append(",");
		sb.append(showTime ? "T" : "-");
		sb.append(",");
		sb.append(showStatus ? "S" : "-");
		sb.append(",");
		sb.append(showVideo ? "V" : "-");
		sb.append(",");
		sb.append(showRecord ? "R" : "-");
		sb.append(",");
		sb.append(showRecord ? "R" : "-");
		sb.append(",");
		sb.append(showConfRecord ? "CR" : "-");
		sb.append(",");
		sb.append(showConfVideoSurface ? "CV" : "-");
		sb.append(")");
		
		sb.append("(");
		sb.append(showPhotoPause ? "P" : "-");
		sb.append(",");
		sb.append(canPhotoClick ? "CL" : "-");
		sb.append(")");

		sb.append("(");
		sb.append(showVideoSurface ? "S" : "-");
		sb.append(",");
		sb.append(showConfVideoSurface ? "CS" : "-");
		sb.append(")");
		
		sb.append("ui:" + uiMode);
		
		return sb.toString();
	}
	
	@Override
	public CallCardState clone() {
		CallCardState obj = null;
		try{
            obj = (CallCardState) super.clone();
            obj.mCi = mCi;
            obj.mContact = mContact;
            obj.mConfCi = mConfCi;
            obj.mConfContact = mConfContact;
        }catch(CloneNotSupportedException e){
            e.printStackTrace();
        }
        return obj;
	}
	
	/**
	 * Layout mode chosen in update from the barged, multi-channel, conference and current flags.
	 */
	public enum UIMode {
		UNIQUE,
		BARGED,
		CURRENT,
		OTHER
	}
}
