/*
 * Holds the state of one call as public fields with getters and setters, and moves it between
 * processes as a Parcelable. Values arrive through several paths: the constructors, init() for
 * defaults, the grouped setters init2 and init3, single setters, or readFromParcel. writeToParcel
 * and readFromParcel must handle the same fields in the same order, since a Parcel carries no
 * field names. Call state, direction, video state, call type, action and record state are plain
 * ints matched against the constants declared at the top, and callStateString turns a call state
 * into a label for toString.
 */
package com.telvivik.mtservice;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Every public field can also be changed directly, bypassing the setters, so the getters return
 * whatever was last stored by either route.
 */
public class CallInfo implements Parcelable {
	
	// 空闲状态（未发起通话）
	public static final int CALL_STATE_IDLE = 0;
	/**
	 * Call-state values are stored in mCallState, and callStateString maps each to a label; no
	 * constant has the value 14, so 14 prints as Unknown State.
	 */
	public static final int CALL_STATE_PREDIAL = 1;
	// 发起了通话，收到SessionProgress消息之前
	public static final int CALL_STATE_DIALING = 2;
	// 收到SessionProgress消息之后
	public static final int CALL_STATE_TRYING = 3;
	// 收到180 Ringing消息之后
	public static final int CALL_STATE_ALERTING = 4;
	// 收到了来电，但未接听
	public static final int CALL_STATE_RINGING = 5;
	// 收到了转移的来电，但未接听
	public static final int CALL_STATE_RINGING_FORWARD = 6;
	public static final int CALL_STATE_TALKING = 7;
	// 有通话时，被Hold
	public static final int CALL_STATE_HOLDING = 8;
	public static final int CALL_STATE_HELD = 9;
	// 有通话时，未被Hold，且有其它通话被Hold（此时为其它通话的状态为CALL_STATE_CONF_HOLDING）
	public static final int CALL_STATE_CONFERENCE = 10;
	public static final int CALL_STATE_CONF_HOLDING = 11;
	// 已经发送Refer给其它话机
	public static final int CALL_STATE_TRANSFERRING = 12;
	// 已经收到Notify：Succeed
	public static final int CALL_STATE_TRANSFERRED = 13;
	public static final int CALL_STATE_ENDING = 15;
	// 呼叫错误
	public static final int CALL_STATE_INVALID = 16;
	
	// 呼出
	public static final int DIRECTION_OUTGOING = 0;
	// 呼入
	public static final int DIRECTION_INCOMING = 1;
	// 未接
	public static final int DIRECTION_MISSED = 2;
	
	/**
	 * Default direction set by init; without init the field stays 0, which reads as
	 * DIRECTION_OUTGOING.
	 */
	public static final int DIRECTION_NONE = -1;
	
	// 视频模式
	public static final int VIDEO_STATE_NONE = 0;// 表示本端未操作视频
	public static final int VIDEO_STATE_DIALING = 1;// 表示本端已经发送视频了,但是还没有收到对端的接受或拒绝
	public static final int VIDEO_STATE_WAITING = 2;// 表示本端收到视频请求,但是还没有操作
	/**
	 * The VIDEO_STATE values are used for both mVideoMode and mVideoState, which init sets to
	 * VIDEO_STATE_NONE.
	 */
	public static final int VIDEO_STATE_OPEN = 3;
	
	/**
	 * Values for mType; init chooses TYPE_AUDIO.
	 */
	public static final int TYPE_AUDIO = 0;
	public static final int TYPE_VIDEO = 1;
	
	/**
	 * Values for mAction, which is paired with mTimeout; init sets ACTION_NONE.
	 */
	public static final int ACTION_NONE = 0;
	
	public static final int ACTION_AUTO_ANSWER = 2;
	public static final int ACTION_AUTO_FORWARD = 13;
	
	/**
	 * Values for mRecordState; init starts at RECORD_STOP.
	 */
	public static final int RECORD_STOP = 0;
	public static final int RECORD_START = 1;
	
	/**
	 * Leaves every field at its Java default, numbers 0 and strings null, so the call state reads
	 * as CALL_STATE_IDLE.
	 */
	public CallInfo() {}
	
	/**
	 * Used by CREATOR; the Parcel must have been written by this class's writeToParcel, since
	 * fields are read by position only.
	 */
	public CallInfo(Parcel source) {
		readFromParcel(source);
	}
	
	// test为1时用默认值初始化
	public CallInfo(int callId, int test) {
		// Any other test value keeps Java defaults: CallInfo(5, 0) has call state 0 (IDLE) and
		// direction 0 (outgoing), while CallInfo(5, 1) has CALL_STATE_INVALID and DIRECTION_NONE.
		mCallId = callId;
		if (test == 1) {
			init();
		}
	}
	
	/**
	 * Same result as CallInfo(callId, 0): only the id is set.
	 */
	public CallInfo(int callId) {
		mCallId = callId;
	}
	
	/**
	 * Sets the identity fields only; time, state, video, contact and option fields stay 0, so
	 * mCallState reads as CALL_STATE_IDLE until it is set.
	 */
	public CallInfo(final int callId, final int externLine, final String externLineName, 
			final int type, final int direction, final String name,
			final String talkNumber, final String calledNumber ) {
		mCallId = callId;
		mExternLine = externLine;
		mExternLineName = externLineName;
		mType = type;
		mDirection = direction;
		mName = name;
		mTalkNumber = talkNumber;
		mCalledNumber = calledNumber;
	}

	/**
	 * Copies all fields, private ones included, so the copy matches the source field for field;
	 * String fields share the same immutable objects. A null source throws NullPointerException.
	 */
	public CallInfo(CallInfo ci) {
		mCallId = ci.mCallId;
		mExternLine = ci.mExternLine;
		mExternLineName = ci.mExternLineName;
		mType = ci.mType;
		mDirection = ci.mDirection;
		mName = ci.mName;
		mTalkNumber = ci.mTalkNumber;
		mCalledNumber = ci.mCalledNumber;
		mLocation = ci.mLocation;
		mRequestTime = ci.mRequestTime;
		mEstablishTime = ci.mEstablishTime;
		mEndingTime = ci.mEndingTime;
		mVideoMode = ci.mVideoMode;
		mVideoState = ci.mVideoState;
		mCallState = ci.mCallState;
		mRecordState = ci.mRecordState;
		mContactId = ci.mContactId;
		mAction = ci.mAction;
		mTimeout = ci.mTimeout;
		mOption1 = ci.mOption1;
		mOption2 = ci.mOption2;
		mOption3 = ci.mOption3;
		mRingPopup = ci.mRingPopup;
		mRemoteVideoW = ci.mRemoteVideoW;
		mRemoteVideoH = ci.mRemoteVideoH;
		mLocalVideoW = ci.mLocalVideoW;
		mLocalVideoH = ci.mLocalVideoH;
		mRingName = ci.mRingName;
	}

	/**
	 * Called only from the constructor, so fields not set here keep their Java defaults, e.g. the
	 * ring popup flag, ring name and video frame sizes.
	 */
	private void init() {
		// 呼叫所使用的外线Id
		mExternLine = 0x21;
		// 呼叫所使用的外线名
		mExternLineName = "SIP1";
		// 0：音频呼叫；1：视频呼叫
		mType = TYPE_AUDIO;
		// 方向：0：呼出；1：呼入；2：未接
		mDirection = DIRECTION_NONE;
		// 远端Name
		mName = "";
		// 通话号码
		mTalkNumber = "";
		// 被呼叫号码
		mCalledNumber = "";
		// 远端Location
		mLocation = "";
		// 发起呼叫的时间,或者收到来电的时间
		mRequestTime = 0;
		// 本端接通的时间
		mEstablishTime = 0;
		// 本端呼叫结束时间
		mEndingTime = 0;
		// 视频模式
		mVideoMode = VIDEO_STATE_NONE;
		// 视频状态
		mVideoState = VIDEO_STATE_NONE;
		// 呼叫状态
		mCallState = CALL_STATE_INVALID;
		// 录音状态
		mRecordState = RECORD_STOP;
		// 匹配的联系人Id
		mContactId = 0;
		// 当前的默认动作
		mAction = ACTION_NONE;
		// 当前自动动作超时时间
		mTimeout = 0;
		// 预留能力1
		mOption1 = 0;
		// 预留能力2
		mOption2 = 0;
		// 预留能力3
		mOption3 = 0;
	}
	
	/**
	 * Together with the eight-argument constructor and init3, this fills every field except the
	 * video frame sizes and ring name, which have their own setters.
	 */
	public void init2(String location, long reqstTime, long estbTime, long endTime, int videoMode, int videoState, int callState, int recordState) {
		// 远端Location
		mLocation = location;
		// 发起呼叫的时间,或者收到来电的时间
		mRequestTime = reqstTime;
		// 本端接通的时间
		mEstablishTime = estbTime;
		// 本端呼叫结束时间
		mEndingTime = endTime;
		// 视频模式与状态
		mVideoMode = videoMode;
		mVideoState = videoState;
		mCallState = callState;
		// 录音状态
		mRecordState = recordState;
	}

	public void init3(int contactId, int action, 
			int timeout, int option1, int option2,int option3, int ringPopup) {
		// 匹配的联系人Id
		mContactId = contactId;
		// 当前的默认动作
		mAction = action;
		// 当前自动动作超时时间
		mTimeout = timeout;
		// 预留能力1
		mOption1 = option1;
		// 预留能力2
		mOption2 = option2;
		// 预留能力3
		mOption3 = option3;
		// Stored as an int although read as a flag; isRingPopup treats only 1 as true.
		mRingPopup = ringPopup;
	}
	
	// 视频动态变化
	public void setRemoteVideoFrame(int width, int height) {
		mRemoteVideoW = width;
		mRemoteVideoH = height;
	}
	
	// 视频动态变化
	public void setLocalVideoFrame(int width, int height) {
		mLocalVideoW = width;
		mLocalVideoH = height;
	}

	// 呼叫ID
	public int getCallId() {
		return mCallId;
	}
	// 呼叫所使用的外线Id
	public int getExternLine() {
		return mExternLine;
	}
	public void setExternLine(int externLine) {
		mExternLine = externLine;
	}
	// 呼叫所使用的外线名
	public String getExternLineName() {
		return mExternLineName;
	}
	public void setExternLineName(String externLineName) {
		mExternLineName = externLineName;
	}
	// 0：音频呼叫；1：视频呼叫
	public int getType() {
		return mType;
	}
	public void setType(int type) {
		mType = type;
	}
	// 方向：0：呼出；1：呼入；2：未接
	public int getDirection() {
		return mDirection;
	}
	public void setDirection(int direction) {
		mDirection = direction;
	}
	// 远端Name
	public String getName() {
		return mName;
	}
	public void setName(String name) {
		mName = name;
	}
	// 通话号码
	public String getTalkNumber() {
		return mTalkNumber;
	}
	public void setTalkNumber(String talkNumber) {
		mTalkNumber = talkNumber;
	}
	// 被呼叫的号码
	public String getCalledNumber() {
		return mCalledNumber;
	}
	public void setCalledNumber(String calledNumber) {
		mCalledNumber = calledNumber;
	}
	// 远端位置
	public String getLocation() {
		return mLocation;
	}
	public void setLocation(String location) {
		mLocation = location;
	}
	// 发起呼叫的时间,或者收到来电的时间
	public long getRequestTime() {
		return mRequestTime;
	}
	public void setRequestTime(long requestTime) {
		mRequestTime = requestTime;
	}
	// 接通的时间
	public long getEstablishTime() {
		return mEstablishTime;
	}
	public void setEstablishTime(long establishTime) {
		mEstablishTime = establishTime;
	}
	public long getEndingTime() {
		return mEndingTime;
	}
	public void setEndingTime(long endingTime) {
		mEndingTime = endingTime;
	}
	// 视频模式
	public int getVideoMode() {
		return mVideoMode;
	}
	public void setVideoMode(int videoMode) {
		mVideoMode = videoMode;
	}
	// 视频状态
	public int getVideoState() {
		return mVideoState;
	}
	public void setVideoState(int videoState) {
		mVideoState = videoState;
	}
	// 呼叫状态
	public int getCallState() {
		return mCallState;
	}
	/**
	 * Accepts any int; values outside the constants print as Unknown State in toString.
	 */
	public void setCallState(int callState) {
		mCallState = callState;
	}
	// 录音状态
	public int getRecordState(){
		return mRecordState;
	}
	public void setRecordState(int recordState){
		mRecordState=recordState;
	}
	// 匹配的联系人Id
	public int getContactId() {
		return mContactId;
	}
	public void setContactId(int contactId) {
		mContactId = contactId;
	}
	// 当前的默认动作
	public int getAction() {
		return mAction;
	}
	public void setAction(int action) {
		mAction = action;
	}
	// 当前自动动作超时时间
	public int getTimeout() {
		return mTimeout;
	}
	public void setTimeout(int timeout) {
		mTimeout = timeout;
	}
	// 预留能力1
	public int getOption1() {
		return mOption1;
	}
	public void setOption1(int option1) {
		mOption1 = option1;
	}
	// 预留能力2
	public int getOption2() {
		return mOption2;
	}
	public void setOption2(int option2) {
		mOption2 = option2;
	}
	// 预留能力3
	public int getOption3() {
		return mOption3;
	}
	public void setOption3(int option3) {
		mOption3 = option3;
	}

	public void setRingName(String ringPath) {
		mRingName = ringPath;
	}
	
	public String getRingName() {
		return mRingName;
	}
	
	/**
	 * Exactly 1 gives true; 0, 2 or any other value gives false.
	 */
	public boolean isRingPopup() {
		return mRingPopup == 1 ? true : false;
	}
	
	public int getRemoteVideoW() {
		return mRemoteVideoW;
	}
	public int getRemoteVideoH() {
		return mRemoteVideoH;
	}
	public int getLocalVideoW() {
		return mLocalVideoW;
	}
	public int getLocalVideoH() {
		return mLocalVideoH;
	}
	
	/**
	 * Converts the argument, not this object's own state, so it can label any call-state value;
	 * unlisted values keep the Unknown State default.
	 */
	public String callStateString(int callState) {
		String desc = "Unknown State";
		switch (callState) {
		case CALL_STATE_IDLE: desc = "IDLE"; break;
		case CALL_STATE_PREDIAL: desc = "Predial"; break;
		case CALL_STATE_DIALING: desc = "Dialing"; break;
		case CALL_STATE_TRYING: desc = "Trying"; break;
		case CALL_STATE_ALERTING: desc = "Alerting"; break;
		case CALL_STATE_RINGING: desc = "Ringing"; break;
		case CALL_STATE_RINGING_FORWARD: desc = "Ringing Forward"; break;
		case CALL_STATE_TALKING: desc = "Talking"; break;
		case CALL_STATE_HOLDING: desc = "Holding"; break;
		case CALL_STATE_HELD: desc = "Held"; break;
		case CALL_STATE_CONFERENCE: desc = "Conference"; break;
		case CALL_STATE_CONF_HOLDING: desc = "Conference Holding"; break;
		case CALL_STATE_TRANSFERRING: desc = "Transferring"; break;
		case CALL_STATE_TRANSFERRED: desc = "Transferred"; break;
		case CALL_STATE_ENDING: desc = "Ending"; break;
		case CALL_STATE_INVALID: desc = "Invalid"; break;
		default: break;
		}
		return desc;
	}
	
	// 呼叫ID
	public int mCallId;
	// 呼叫所使用的外线Id
	public int mExternLine;
	// 呼叫所使用的外线名
	public String mExternLineName;
	// 0：音频呼叫；1：视频呼叫
	public int mType;
	// 方向：0：呼出；1：呼入；2：未接
	public int mDirection;
	
	// 远端Name(SIP中的Display Name)
	public String mName;
	// 通话号码
	public String mTalkNumber;
	// 被呼叫号码
	public String mCalledNumber;
	// 远端位置
	public String mLocation;
	
	// 呼叫状态
	public int mCallState;
	// 发起呼叫的时间,或者收到来电的时间
	public long mRequestTime;
	// 接通的时间
	public long mEstablishTime;
	// 本端呼叫结束时间
	public long mEndingTime;
	
	// 视频模式
	public int mVideoMode;
	// 视频状态
	public int mVideoState;
	// 录音状态
	public int mRecordState;
	
	// 匹配的联系人Id
	public int mContactId;
	
	// 当前的默认动作
	// 1）动作为 CallInfo.ACTION_AUTO_ANSWER(即来电自动接听)
	public int mAction;
	public int mTimeout;
	
	/**
	 * Stored, copied and parceled as plain ints; nothing in this class reads their meaning.
	 */
	public int mOption1;
	public int mOption2;
	public int mOption3;
	
	/**
	 * Private with no single setter: only init3, the copy constructor and readFromParcel change
	 * it.
	 */
	private int mRingPopup;
	
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The order of writes is the format: readFromParcel reads the same fields with the same types
	 * in the same order, so a field added here must be added there at the same position, and to
	 * the copy constructor. String fields may be null when written.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(mCallId);
		dest.writeInt(mExternLine);
		dest.writeString(mExternLineName);
		dest.writeInt(mType);
		dest.writeInt(mDirection);
		dest.writeString(mName);
		dest.writeString(mTalkNumber);
		dest.writeString(mCalledNumber);
		
		dest.writeString(mLocation);
		dest.writeLong(mRequestTime);
		dest.writeLong(mEstablishTime);
		dest.writeLong(mEndingTime);
		
		dest.writeInt(mVideoMode);
		dest.writeInt(mVideoState);
		dest.writeInt(mCallState);
		dest.writeInt(mRecordState);
		
		dest.writeInt(mContactId);
		
		dest.writeInt(mAction);
		dest.writeInt(mTimeout);
		
		dest.writeInt(mOption1);
		dest.writeInt(mOption2);
		dest.writeInt(mOption3);
		
		dest.writeInt(mRingPopup);
		
		dest.writeInt(mRemoteVideoW);
		dest.writeInt(mRemoteVideoH);
		dest.writeInt(mLocalVideoW);
		dest.writeInt(mLocalVideoH);
		
		dest.writeString(mRingName);
	}
	
	/**
	 * Set only in width-height pairs by setRemoteVideoFrame and setLocalVideoFrame, or by the copy
	 * constructor and readFromParcel.
	 */
	private int mRemoteVideoW;
	private int mRemoteVideoH;
	private int mLocalVideoW;
	private int mLocalVideoH;
	
	/**
	 * A single mismatch against writeToParcel, such as reading an int where a long was written,
	 * shifts every later field.
	 */
	private final void readFromParcel(final Parcel source) {
		mCallId = source.readInt();
		mExternLine = source.readInt();
		mExternLineName = source.readString();
		mType = source.readInt();
		mDirection = source.readInt();
		mName = source.readString();
		mTalkNumber = source.readString();
		mCalledNumber = source.readString();
		
		mLocation = source.readString();
		mRequestTime = source.readLong();
		mEstablishTime = source.readLong();
		mEndingTime = source.readLong();
		
		mVideoMode = source.readInt();
		mVideoState = source.readInt();
		mCallState = source.readInt();
		mRecordState = source.readInt();
		
		mContactId = source.readInt();
		
		mAction = source.readInt();
		mTimeout = source.readInt();
		
		mOption1 = source.readInt();
		mOption2 = source.readInt();
		mOption3 = source.readInt();
		
		mRingPopup = source.readInt();
		
		mRemoteVideoW = source.readInt();
		mRemoteVideoH = source.readInt();
		mLocalVideoW = source.readInt();
		mLocalVideoH = source.readInt();
		
		mRingName = source.readString();
	}

    /**
     * The framework needs this static CREATOR to rebuild CallInfo objects from a Parcel; newArray
     * only allocates an empty array.
     */
    public static final Parcelable.Creator<CallInfo> CREATOR = new Parcelable.Creator<CallInfo>() {
    	public CallInfo[] newArray(int size) {
			return new CallInfo[size];
		}

    	@Override
    	public CallInfo createFromParcel(Parcel source) {
    		return new CallInfo(source);
    	}
    };

	@Override
	public String toString() {
		// Builds a multi-line dump beginning with a newline and tab; the call state is shown
		// through callStateString and the ring popup as a boolean, and the ring name is not
		// included.
		StringBuilder sb = new StringBuilder("\n\tCallInfo = {");
		sb.append(" CallId: ").append(getCallId())
			.append(" ExternLine: ").append(getExternLine())
			.append(" ExternLineName: ").append(getExternLineName())
			.append(" Type: ").append(getType())
			.append(" Direction: ").append(getDirection());
		sb.append("\n\t");
		sb.append(" Name: ").append(getName())
			.append(" TalkNumber: ").append(getTalkNumber())
			.append(" CalledNumber: ").append(getCalledNumber())
			.append(" Location: ").append(getLocation());
		sb.append("\n\t");
		sb.append(" RequestTime: ").append(getRequestTime())
			.append(" EstablishTime: ").append(getEstablishTime())
			.append(" EndingTime: ").append(getEndingTime())
			.append(" VideoMode: ").append(getVideoMode());
		sb.append("\n\t");
		sb.append(" VideoState: ").append(getVideoState())
			.append(" CallState: ").append(callStateString(getCallState()))
			.append(" RecordState: ").append(getRecordState())
			.append(" ContactId: ").append(getContactId());
		sb.append("\n\t");
		sb.append(" mRingPopup: ").append(isRingPopup())
			.append(" Action: ").append(getAction())
			.append(" Timeout: ").append(getTimeout())
			.append(" Option1: ").append(getOption1())
			.append(" Option2: ").append(getOption2())
			.append(" Option3: ").append(getOption3());
		// No line break precedes this group, so the video sizes follow Option3 on the same line
		// and the closing brace is appended to the last height.
		sb.append(" mRemoteVideoW: ").append(getRemoteVideoW())
			.append(" mRemoteVideoH: ").append(getRemoteVideoH())
			.append(" mLocalVideoW: ").append(getLocalVideoW())
			.append(" mLocalVideoH: ").append(getLocalVideoH() + " }");
		return sb.toString();
	}
	
	/**
	 * Written last to the Parcel and read last, after the video frame sizes; setRingName and the
	 * copy constructor also set it.
	 */
	public String mRingName;
}
