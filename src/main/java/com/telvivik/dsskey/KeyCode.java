/*
 * Integer key-code constants. Key.setupRemind switches DssHardKey.getKey() against four of them
 * (KEY_CALLRECORD, KEY_DND, KEY_FORWARD, KEY_MWI) to pick a remind mark. Constants used together
 * as switch case labels must stay distinct, because duplicate labels fail to compile.
 */
package com.telvivik.dsskey;

public class KeyCode {
	/**
	 * Its bits (0x0F0000) all lie above the largest code defined here, 0x0194, so it does not
	 * overlap any of them.
	 */
	public final static int FLAG_UIS_KEY = 0x0F0000;
	public final static int KEY_NONE = 0;

	public final static int KEY_EXIT = 0x0004;
	public final static int KEY_OK = 0x0003;

	public final static int KEY_DEL = 0x0006;
	public final static int KEY_RELEASE = 0x0007;
	public final static int KEY_REBOOT = 0x0008;
	public final static int KEY_SEND = 0x0009;
	public final static int KEY_STAR = 0x000A;
	public final static int KEY_POUND = 0x000B;
	/**
	 * Digit codes equal the character codes of '0' to '9', so subtracting KEY_0 gives the digit.
	 * Example: KEY_7 - KEY_0 = 0x37 - 0x30 = 7.
	 */
	public final static int KEY_0 = 0x0030;
	public final static int KEY_1 = 0x0031;
	public final static int KEY_2 = 0x0032;
	public final static int KEY_3 = 0x0033;
	public final static int KEY_4 = 0x0034;
	public final static int KEY_5 = 0x0035;
	public final static int KEY_6 = 0x0036;
	public final static int KEY_7 = 0x0037;
	public final static int KEY_8 = 0x0038;
	public final static int KEY_9 = 0x0039;

	public final static int KEY_INCOMING_CALL = 0x001C;
	public final static int KEY_MISSED_CALL = 0x001D;
	public final static int KEY_OUTGOING_CALL = 0x001B;
	public final static int KEY_MENU = 0x001E;

	public final static int KEY_ALL_VOL_UP = 0x002E;
	public final static int KEY_ALL_VOL_DOWN = 0x002F;

	public final static int KEY_ARROW_UP = 0x001F;
	public final static int KEY_ARROW_DOWN = 0x0020;
	public final static int KEY_ARROW_LEFT = 0x0021;
	public final static int KEY_ARROW_RIGHT = 0x0022;

	/**
	 * These four codes, with KEY_MWI and KEY_FORWARD, are the ones setupRemind maps to remind
	 * marks. KEY_REC and KEY_PHONEBOOK are not among them.
	 */
	public final static int KEY_CALLRECORD = 0x0029;
	public final static int KEY_DND = 0x0026;
	public final static int KEY_REC = 0x0024;
	public final static int KEY_PHONEBOOK = 0x0027;

	public final static int KEY_INTERCOM = 0x0049;
	public final static int KEY_HEADSET = 0x004A;
	public final static int KEY_HANDSET = 0x004B;

	public final static int KEY_FLASH = 0x004C;
	public final static int KEY_B_TRANSFER = 0x004D;
	public final static int KEY_PICKUP = 0x004E;

	public final static int KEY_JOIN = 0x004F;
	public final static int KEY_AUTOREDIAL = 0x0050;
	public final static int KEY_UNAUTOREDIAL = 0x0051;
	public final static int KEY_BACK = 0x0053;
	public final static int KEY_NOTEPAD = 0x0052;
	public final static int KEY_SMS = 0x005D;
	public final static int KEY_DIVERT = 0x005E;
	public final static int KEY_HANDUP = 0x005A;
	public final static int KEY_HANDDOWN = 0x005B;
	public final static int KEY_MWI = 0x0059;
	public final static int KEY_FORWARD = 0x0058;
	public final static int KEY_A_TRANSFER = 0x003B;
	public final static int KEY_HOLD = 0x003A;
	public final static int KEY_CONFERENCE = 0x003C;
	public final static int KEY_HANDSFREE = 0x003D;
	public final static int KEY_REDIAL = 0x003F;
	public final static int KEY_SPEEDDIAL = 0x003E;
	public final static int KEY_SELECTION = 0x0041;
	public final static int KEY_MUTE = 0x0040;

	public final static int KEY_HOT_DESK = 0x0070;
	public final static int KEY_CANCEL = 0x006A;
	public final static int KEY_URL = 0x006B;
	public final static int KEY_MEMO = 0x0067;

	public final static int KEY_CALL_BACK = 0x0063;

	public final static int KEY_ACCEPT = 0x007D;
	public final static int KEY_REJECT = 0x007E;
	public final static int KEY_REPEAT = 0x007F;

	public final static int KEY_AUDIO = 0x008D;
	public final static int KEY_VIDEO = 0x008E;
	public final static int KEY_VIDEOAD = 0x0090;
	public final static int KEY_PLUS = 0x008F;
	public final static int KEY_NEWCALL = 0x008C;
	public final static int KEY_COMMA = 0x0092;
	public final static int KEY_PERIOD = 0x0091;

	public final static int KEY_SEMICOLON = 0x0093;
	public final static int KEY_MEMORY = 0x0096;

	public final static int KEY_LOCK = 0x0082;
	public final static int KEY_EDIAL = 0x0085;
	public final static int KEY_BLACK_LIST = 0x0086;
	public final static int KEY_PARK = 0x0084;
	public final static int KEY_END = 0x0087;

	public final static int KEY_POWER = 0x0088;

	public final static int KEY_TR069 = 0x008B;
	public final static int KEY_PREFIX = 0x008A;

	/**
	 * Consecutive codes 0xFB to 0xFE, so soft key n is SOFT_KEY1 + n - 1.
	 */
	public final static int SOFT_KEY1 = 0x00FB;
	public final static int SOFT_KEY2 = 0x00FC;
	public final static int SOFT_KEY3 = 0x00FD;
	public final static int SOFT_KEY4 = 0x00FE;

	/**
	 * Consecutive codes 0xC9 to 0xCD, so line key n is LINE_KEY1 + n - 1. Example: LINE_KEY4 =
	 * 0xC9 + 3 = 0xCC.
	 */
	public final static int LINE_KEY1 = 0x00C9;
	public final static int LINE_KEY2 = 0x00CA;
	public final static int LINE_KEY3 = 0x00CB;
	public final static int LINE_KEY4 = 0x00CC;
	public final static int LINE_KEY5 = 0x00CD;
	
	/**
	 * Key detects an auto-headset DSS key by its value string F_AUTOHEADSET rather than by this
	 * code.
	 */
	public final static int KEY_AUTOHEADSET = 0x0191;
	public final static int KEY_DISABLE_TRANSFER = 0x0192;
	public final static int KEY_NETPHONEBOOK = 0x0193;
	public final static int KEY_XMLBROWSER = 0x0194;
}
