/*
 * Pairs an int key code, named by the KEY_ constants, with a number string in a Serializable value
 * that has no setters. The one-argument constructor delegates to the two-argument one with an
 * empty number.
 */
package com.telvivik.dsskey;

import java.io.Serializable;

public class DssHardKey implements Serializable {
	/**
	 * The UID is fixed so that instances serialized earlier still deserialize; changing it makes
	 * those stored forms unreadable.
	 */
	private static final long serialVersionUID = 663485076939923142L;

	/**
	 * These codes travel as plain ints through mKey, so changing a value changes what any stored
	 * or exchanged key means.
	 */
	public static final int KEY_NONE = 0;
	public static final int KEY_POWER_LIGHT = 24;
	public static final int KEY_RELEASE = 7;
	public static final int KEY_FLASH = 76;
	public static final int KEY_HOLD = 58;
	public static final int KEY_SMS = 93;
	public static final int KEY_HISTORY = 41;
	public static final int KEY_DND = 38;
	public static final int KEY_CFWD = 88;
	public static final int KEY_TRANSFER = 77;
	public static final int KEY_HEADSET = 74;
	public static final int KEY_HOT_DESKING = 112;
	public static final int KEY_MEMO = 103;
	public static final int KEY_GROUP_PAGING = 72;
	public static final int KEY_INTERCOM = 73;
	public static final int KEY_REDIAL = 63;
	public static final int KEY_LOCK = 130;
	public static final int KEY_PICKUP = 78;
	public static final int KEY_JOIN = 79;
	public static final int KEY_AUTOREDIAL_ON = 80;
	public static final int KEY_AUTOREDIAL_OFF = 81;
	public static final int KEY_AGENT = 91;
	public static final int KEY_HIDE_DTMF = 90;
	public static final int KEY_MWI = 89;
	public static final int KEY_PHONEBOOK = 39;
	public static final int KEY_END = 135;
	public static final int KEY_CALL_BACK = 99;
	public static final int KEY_PREFIX = 138;

	private int mKey;
	/**
	 * Both constructors overwrite this initializer, so a null number passed in stays null.
	 */
	private String mNumber = "";

	public DssHardKey(int key, String number) {
		mKey = key;
		mNumber = number;
	}

	public DssHardKey(int key) {
		this(key, "");
	}

	public int getKey() {
		return mKey;
	}

	public String getNumber() {
		return mNumber;
	}

	@Override
	public String toString() {
		// Only the key code is printed; the number is left out.
		return "DssHardKey{" +
				"mKey=" + mKey +
				"}";
	}
}
