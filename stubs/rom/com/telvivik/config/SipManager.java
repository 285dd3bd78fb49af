/*
 * Stand-in for the ROM's com.telvivik.config.SipManager: the SIP lines of the phone, read from the
 * ConfigManager stand-in's settings file ("SIP CONFIG MODULE" / "SIP Line List" / "SIP<n> Show
 * Name", "Default Line"). A line's protocol is "sip<n>", as NumberUtils.getExternLineCharacter
 * writes it.
 */
package com.telvivik.config;

public class SipManager {
    private static final String MODULE = "SIP CONFIG MODULE";
    private static final String LINES = "SIP Line List";

    private static SipManager sInstance;

    public static synchronized SipManager getInstance() {
        if (sInstance == null) {
            sInstance = new SipManager();
        }
        return sInstance;
    }

    public String getSipShowName(int line) {
        return ConfigManager.getInstance().getStringConfig(MODULE, LINES, "SIP" + line + " Show Name");
    }

    public int getDefaultExternLine() {
        return ConfigManager.getInstance().getIntConfig(MODULE, LINES, "Default Line");
    }

    /** "sip2", "pstn2" or "iax22" give 2; a protocol without a line number gives 0. */
    public int getLineFromProtocol(String protocol) {
        int start = protocol == null ? 0 : protocol.length();
        while (start > 0 && Character.isDigit(protocol.charAt(start - 1))) {
            start--;
        }
        String digits = protocol == null ? "" : protocol.substring(start);
        if (protocol != null && protocol.startsWith("iax2") && digits.length() > 1) {
            digits = digits.substring(1);
        }
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }

    public String getProtocolFromLine(int line) {
        return "sip" + line;
    }
}
