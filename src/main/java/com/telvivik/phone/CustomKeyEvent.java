/*
 * Converts between single dial-pad characters and Android KeyEvent key codes, and defines extra
 * key codes for the device's line, soft and function keys. The two conversion methods undo each
 * other over the twelve characters in DIALPAD_CHARACTER.
 */
package com.telvivik.phone;

import android.view.KeyEvent;

public class CustomKeyEvent {

    public static final int KEYCODE_LINE1 = 98;

    public static final int KEYCODE_LINE2 = 99;

    public static final int KEYCODE_LINE3 = 100;

    public static final int KEYCODE_LINE4 = 101;

    public static final int KEYCODE_HEADSET = 102;

    public static final int KEYCODE_HANDFREE = 103;

    public static final int KEYCODE_REDIAL = 104;

    public static final int KEYCODE_ABOUTCALL = 105;

    public static final int KEYCODE_FUNCTION = 106;

    public static final int KEYCODE_CALL_HISTORY = 107;

    public static final int KEYCODE_CONTACTS = 108;

    public static final int KEYCODE_LCD_TOGGLE = 109;
    
    public static final int KEYCODE_SOFT1 = 94;
    
    public static final int KEYCODE_SOFT2 = 95;

    public static final int KEYCODE_SOFT3 = 96;

    public static final int KEYCODE_SOFT4 = 97;

    public static final String DIALPAD_CHARACTER = "0123456789*#";
    
    public static int getDialPadKeyCode(String keyStr) {
        // Null, empty or multi-character input returns 0, which is not a dial-pad key code; the
        // length check also stops contains from accepting substrings such as "12".
        if (keyStr == null || keyStr.length() != 1) {
            return 0;
        }

        if (!DIALPAD_CHARACTER.contains(keyStr)) {
            return 0;
        }

        if (keyStr.equals("*")) {
            return KeyEvent.KEYCODE_STAR;
        }

        if (keyStr.equals("#")) {
            return KeyEvent.KEYCODE_POUND;
        }

        // KeyEvent.KEYCODE_0 is 7 and the digit codes are consecutive, so "5" gives 5 + 7 = 12,
        // which is KEYCODE_5.
        return Integer.parseInt(keyStr) + 7;
    }

    public static String getDialPadKeyStr(int keyCode) {
        String str = "";

        // The range from KEYCODE_0 to KEYCODE_POUND covers the digits, star and pound; any other
        // code returns the empty string.
        if (keyCode < KeyEvent.KEYCODE_0 || keyCode > KeyEvent.KEYCODE_POUND) {
            return str;
        }

        switch (keyCode) {
            case KeyEvent.KEYCODE_STAR: {
                str = "*";
                break;
            }

            case KeyEvent.KEYCODE_POUND: {
                str = "#";
                break;
            }

            default: {
                // Reverses the +7 offset, so key code 12 gives "5".
                str = String.valueOf(keyCode - 7);
            }
        }

        return str;
    }
}
