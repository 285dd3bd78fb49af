package com.telvivik.phone.ui;

/**
 * Constants shared by the phone UI. Reason codes are grouped by hundreds: 0x64 (100) dialer, 0xc8
 * (200) dial, 0x12c (300) call, 0x190 (400) key and HAL. New codes should stay inside their
 * group's range and must not reuse an existing value.
 */
public interface UIConstants{
	/*UI onPause、onResume标志*/
	public static final int UI_PAUSE = 0;
	/**
	 * UI_PAUSE and UI_RESUME are 0 and 1, the same pair of values as the MUTE and the on/off flags
	 * below.
	 */
	public static final int UI_RESUME = 1;
	
	/**全局mute 关闭*/
	public static final int MUTE_OFF = 0;
	/**全局mute 开启*/
	public static final int MUTE_ON = 1;

	/**
	 * 0x131 (305) is a call-interface code even though it is declared apart from that group. It
	 * sits between 0x130 (304) and 0x132 (306).
	 */
	public static final int REASON_CALL_OBJECTIVE_CALL_IS_NOT_ALLOWED = 0x131;
	/**
	 * 0x12e (302) fills the slot between 0x12d (301) and 0x12f (303).
	 */
	public static final int REASON_CALL_OBJECTIVE_MODE_IS_NOT_ALLOWED = 0x12e;/*302*/

	/**
	 * 0x137 (311) follows 0x136 (310) and precedes 0x138 (312).
	 */
	public static final int REASON_CALL_SELECT_CALL_IS_UNAVAILABLE = 0x137;/*311*/

	/**return*/public static final int REASON_KEY_INVALID_KEYCODE = 0x191;
	/**return*/public static final int REASON_KEY_MUTE_IS_NOT_ALLOWED = 0x192;
	/**return*/public static final int REASON_KEY_RECORD_IS_NOT_ALLOWED = 0x193;
	/**return*/public static final int REASON_KEY_HOLD_IS_NOT_ALLOWED = 0x194;
	/**return*/public static final int REASON_KEY_FORWARD_IS_NOT_ALLOWED = 0x195;
	/**return*/public static final int REASON_KEY_CONFERENCE_IS_NOT_ALLOWED = 0x196;
	/**return*/public static final int REASON_KEY_NEWCALL_IS_NOT_ALLOWED = 0x197;
	/**return*/public static final int REASON_KEY_INVALID_LINE_KEYCODE = 0x198;
	/*return*/public static final int REASON_KEY_VIDEO_INVITED_STATE_HAS_CHANGED =0X199; 
	
	/********************播号接口错误值********************/
	/*unknown error*/public static final int REASON_DIAL_UNKNOWN_ERROR = 0xc8;
	/*number format error*/public static final int REASON_DIAL_NUMBER_FORMAT_ERROR = 0xc9;
	/*number length error*/public static final int REASON_DIAL_NUMBER_LENGTH_ERROR = 0xca;
	/*objective line is not found*/public static final int REASON_DIAL_OBJECTIVE_LINE_IS_NOT_FOUND = 0xcb;
	/*objective line is unavailable*/public static final int REASON_DIAL_OBJECTIVE_LINE_IS_UNAVAILABLE = 0xcc;
	/*objective line is not allowed*/public static final int REASON_DIAL_OBJECTIVE_LINE_IS_NOT_ALLOWED = 0xcd;
	
	/********************拨号电话簿、通话记录错误值********************/
	/*unkonwn error*/public static final int REASON_DIALER_UNKNOWN_ERROR = 0x64;
	/*state is not allowed*/public static final int REASON_DIALER_STATE_NOT_ALLOWED = 0x65;
	/*number format error*/public static final int REASON_DIALER_NUMBER_FORMAT_ERROR = 0x66;
	/*state change fail*/public static final int REASON_DIALER_STATE_CHANGE_FAILURE = 0x67;
	
	/********************call接口错误值********************/
	/*unkonwn error*/public static final int REASON_CALL_UNKNOWN_ERROR = 0x12c;
	/*mode is using*/public static final int REASON_CALL_OBJECTIVE_MODE_IS_USING = 0x12d;
	/*mode is not found*/public static final int REASON_CALL_OBJECTIVE_MODE_IS_NOT_FOUND = 0x12f;
	
	/*call is current*/public static final int REASON_CALL_OBJECTIVE_CALL_HAS_BEEN_CURRENT = 0x130;
	/*call is not found*/public static final int REASON_CALL_OBJCETIVE_CALL_IS_NOT_FOUND = 0x132;
	
	/*video mode is using*/public static final int REASON_CALL_OBJECTIVE_VIDEO_MODE_IS_USING = 0x133;
	/*video mode is not allowed*/public static final int REASON_CALL_OBJECTIVE_VIDEO_MODE_IS_NOT_ALLOWED = 0x134;
	/*video mode is not found*/public static final int REASON_CALL_OBJECTIVE_VIDEO_MODE_IS_NOT_FOUND = 0x135;
	
	/*Call Manager feature*/
	/*select call is not accessible*/public static final int REASON_CALL_SELECT_CALL_IS_NOT_FOUND = 0x136;
	/*custom data set failed*/public static final int REASON_CALL_CALL_CUSTOM_DATA_SET_FAILED  = 0x138;
	
	/*advertisement*/
	public static final int REASON_CALL_AD_FILE_NOT_FOUND  = 0x139;
	/**
	 * The advertisement codes take 0x139 (313) and 0x13a (314). The start-ring, auto-redial and
	 * call-completion codes continue from 0x13b (315).
	 */
	public static final int REASON_CALL_AD_FILE_PERMISSION_DENIED = 0x13a;
	
	/*start ring*/
	public static final int REASON_CALL_UNKNOWN_PARAM_OF_START_RING = 0x13b;
	/**
	 * 0x13c is 316 and 0x13d below is 317. The volume code further down is 0x13f (319).
	 */
	public static final int REASON_CALL_UNKNOWN_PARAM_OF_AUTO_REDIAL = 0x13c;
	public static final int REASON_CALL_UNKONWN_PARAM_OF_CALL_COMPLETION = 0x13d;
	

	/*invalid parameter*/public static final int REASON_CALL_INVALID_PARAM_OF_VOLUME = 0x13f;
	
	/********************MMI返回值********************/
	/*unknown error*/public static final int REASON_KEY_UNKNOWN_ERROR = 0x190;
	/*cancel 命令重复的错误码*/public static final int REASON_KEY_CANCEL_KEY_COMMAND_REPEAT  = 0x19a;
	
	/********************HAL 接口返回值********************/
	/*handfree request is denied*/public static final int REASON_KEY_HANDFREE_REQUEST_DENIED = 0x19b;
	/*handset request is denied*/public static final int REASON_KEY_HANDSET_REQUEST_DENIED = 0x19c;
	/*headset request is denied*/public static final int REASON_KEY_HEADSET_REQUEST_DENIED = 0x19d;
	/*phone audio request is denied*/public static final int REASON_KEY_AUDIO_REQUEST_DENIED = 0x19e;
	
	/*video request is denied*/public static final int REASON_KEY_VIDEO_REQUEST_DENIED = 0x19f;
	/*video view advertisement request is denied*/public static final int REASON_KEY_VIDEO_AD_REQUEST_DENIED = 0x1a0;
	/*resend request is denied*/public static final int REASON_KEY_RSEND_REQUEST_DENIED = 0x1a1;
	
	/*channel handfree*/public static final int CHANNEL_HANDFREE = 1;
	/*channel handset*/public static final int CHANNEL_HANDSET = 2;
	/*channel headset*/public static final int CHANNEL_HEADSET = 3;
	/*channel none*/public static final int CHANNEL_NONE = 0;
	
	
	
	/**
	 * Call completion and auto redial use 0 for off and 1 for on, like MUTE_OFF and MUTE_ON.
	 */
	public static final int CALL_COMPLETION_OFF = 0;
	public static final int CALL_COMPLETION_ON = 1;
	
	public static final int AUTO_REDIAL_OFF = 0;
	public static final int AUTO_REDIAL_ON = 1;
}
