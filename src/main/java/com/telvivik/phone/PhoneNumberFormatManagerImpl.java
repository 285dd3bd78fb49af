/*
 * Rewrites phone numbers between what the user dials, the string handed to the call layer and what
 * is shown on screen. On the way out, formatPredialNumber turns an IP address into a "p2p:" string
 * and otherwise wraps the number with an optional line prefix, a "tel_" marker and a "_v" video
 * marker. dialerProcessNumber and the two display formatters strip those markers again.
 * formatCalledNumber also shortens numbers by country and area code when the config module asks
 * for it, reading settings through the ConfigManager singleton, and formats all-digit numbers for
 * the detected country.
 */
package com.telvivik.phone;

import android.content.Context;
import android.location.Country;
import android.location.CountryDetector;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.util.Log;

import com.telvivik.config.ConfigManager;
import com.telvivik.phone.util.NumberUtils;

import java.util.regex.PatternSyntaxException;

class PhoneNumberFormatManagerImpl extends PhoneNumberFormatManager {
    
    private static final String KEY_ENABLE_SHORTNUMBER = "enableShortNumber";
    private static final String KEY_VALUE_TRUNK_CODE = "trunkCode";
    private static final String KEY_VALUE_COUNTRY_CODE = "countryCode";
    private Context mContext;
    private ConfigManager mConfigManager;
    
    PhoneNumberFormatManagerImpl(Context context) {
        super(context);
        mContext = context;
        PhoneApp shareData = (PhoneApp)context.getApplicationContext();
        mConfigManager = ConfigManager.getInstance();
    }
    
    @Override
    public String dialerProcessNumber(String dialedNumber) {
        String finalNumber = dialedNumber;
        // IP addresses and the literal "anonymous", in any case, are returned unchanged.
        if (!isIpAddress(dialedNumber) && !"anonymous".equalsIgnoreCase(dialedNumber)) {
            if (NumberUtils.useSipNumberingPlan()) {
                // Under the SIP numbering plan only the markers go, so "tel_8001_v" becomes "8001"
                // and any other characters are kept.
                finalNumber = dialedNumber.replace("tel_", "").replace("_v", "");
            } else {
                // Otherwise stripSeparators keeps only the dialable characters, so "(010) 555-12"
                // becomes "01055512".
                finalNumber = PhoneNumberUtils.stripSeparators(dialedNumber);
            }
        }
        return finalNumber;
    }
    
    @Override
    public String formatPredialNumber(String dialedNumber, int externLine, boolean isVideo, boolean isTel) {
        String finalNumber = dialedNumber;
        if (isIpAddress(dialedNumber)) {
            // IP dials ignore the line, video and tel flags, and the '*' or '.' form is kept as
            // typed after the prefix.
            finalNumber = "p2p:" + dialedNumber;
        } else {
            StringBuilder sb = new StringBuilder("");
            // The line prefix, tel marker, number and video marker join in that order: externLine
            // 0x23 with "5551234", video and tel gives "sip3:tel_5551234_v".
            String externLineCharacter = getExternLineCharacter(externLine);
            if (!TextUtils.isEmpty(externLineCharacter)) {
                sb.append(externLineCharacter);
                sb.append(":");
            }
            if (isTel) {
                sb.append("tel_");
            }
            sb.append(dialedNumber);
            if (isVideo) {
                sb.append("_v");
            }
            finalNumber = sb.toString();
        }
        return finalNumber;
    }
    
    @Override
    public CharSequence formatDialedNumber(CharSequence number) {
        if (!TextUtils.isEmpty(number)) {
            String displayNumber = number.toString();
            if (displayNumber.startsWith("p2p")) {
                if (displayNumber.contains(".")) {
                    displayNumber = displayNumber.replace(".", "*");
                }
                number = displayNumber.subSequence(4, displayNumber.length());
            }
            if (displayNumber.startsWith("sip")) {
                // Drops five characters, the length of a prefix such as "sip3:".
                number = displayNumber.subSequence(5, displayNumber.length());
            }
            displayNumber = number.toString();
            displayNumber = displayNumber.replace("tel_", "").replace("_v", "");
            // A subsequence of the whole string, returned as the CharSequence result; empty or
            // null input is returned as given.
            number = displayNumber.subSequence(0, displayNumber.length());
        }
        return number;
    }
    
    @Override
    public CharSequence formatCalledNumber(CharSequence calledNumber) {
        // Markers are removed first, then the number is shortened. Locale formatting applies only
        // outside the SIP plan and only to all-digit strings. formatNumber returns null when it
        // cannot format, and in that case the shortened number is kept.
        if (!TextUtils.isEmpty(calledNumber)) {
            String displayNumber = calledNumber.toString();
            displayNumber = displayNumber.replace("tel_", "").replace("_v", "");
            String shortNumber = getShortDisplayNumber(displayNumber);
            String formatedNumber = shortNumber;
            if (!NumberUtils.useSipNumberingPlan() && isDigitNumber(shortNumber)) {
                formatedNumber = PhoneNumberUtils.formatNumber(shortNumber, getCurrentCountryIso());
            }
            if (formatedNumber != null) {
                shortNumber = formatedNumber;
            }
            formatedNumber = shortNumber;
            // An anonymous caller is shown as an empty string rather than the word.
            if ("anonymous".equalsIgnoreCase(shortNumber)) {
                formatedNumber = "";
            }
            calledNumber = formatedNumber.subSequence(0, formatedNumber.length());
        }
        return calledNumber;
    }
    
    /**
     * Accepts a dotted quad, with '*' allowed in place of '.': each piece between dots must parse
     * as an int from 0 to 255, and there must be exactly four pieces. "192*168*0*1" passes.
     * "1.2.3" has three blocks and "1..2.3" hits an empty piece that throws, so both give false.
     * An empty string never enters the loop and gives false.
     */
    private boolean isIpAddress(String calledNumber) {
        boolean result = false;
        if (calledNumber.contains("*")) {
            calledNumber = calledNumber.replace("*", ".");
        }
        int tokenPos = 0;
        int currentTokenPos = calledNumber.indexOf('.');
        int blocks = 0;
        while (tokenPos < calledNumber.length()) {
            // With no further dot, the last piece runs to the end of the string.
            if (currentTokenPos == -1) {
                currentTokenPos = calledNumber.length();
            }
            try {
                int value = Integer.parseInt(calledNumber.substring(tokenPos, currentTokenPos));
                if (value > 255 || value < 0) {
                    return false;
                }
            } catch (NumberFormatException ex) {
                return false;
            }
            blocks++;
            tokenPos = currentTokenPos + 1;
            currentTokenPos = calledNumber.indexOf('.', tokenPos);
        }
        if (blocks == 4) {
            result = true;
        }
        return result;
    }
    
    private String getExternLineCharacter(int externLine) {
        // Values below 33 (0x21) carry no line prefix.
        if (externLine < 33) {
            return "";
        }
        // The high nibble of the low byte picks the protocol and the low nibble is the line id:
        // 0x23 gives "sip3", 0x31 gives "pstn1", and an unknown type such as 0x51 gives no prefix.
        int type = (externLine & 0xF0) >> 4;
        int lineId = externLine & 0xF;
        String result;
        switch (type) {
        case 2:// 语音
            result = "sip" + lineId;
            break;
        case 3:// PSTN
            result = "pstn" + lineId;
            break;
        case 4:// IAX2
            result = "iax2" + lineId;
            break;
        default:
            result = "";
            break;
        }
        return result;
    }
    
    /*
     * 根据设置规则，删除国家号码和运营商号码
    */
    private String getShortDisplayNumber(String displayNumber) {
        String shortNumber = displayNumber;
        // When the Hide Local Code setting is not 1, the input is returned before any of the steps
        // below, including the sip step.
        boolean hideLocalCode = getBooleanSettings("EUI CONFIG MODULE", "Tele Config", "Hide Local Code");
        if (!hideLocalCode) {
            return shortNumber;
        }
        // A string starting with "sip" in any case loses everything through its first colon, so
        // "sip3:0105551234" is handled as "0105551234".
        if (displayNumber.toLowerCase().startsWith("sip")) {
            displayNumber = displayNumber.substring(displayNumber.indexOf(":") + 1);
        }
        String countryCode = getStringSettings("EUI CONFIG MODULE", "Tele Config", "Country Code");
        String areaCode = getStringSettings("EUI CONFIG MODULE", "Tele Config", "Area Code");
        String[] prefixOfCC = { "+", "00" };
        String[] prefixOfTC = { "0" };
        Log.i("PhoneNumberFormatManager", "Input number: " + displayNumber);
        // With no country code configured, the number is returned after only the sip step.
        if (!TextUtils.isEmpty(countryCode)) {
            // A "+" or "00" prefix followed by the local country code is rewritten to a trunk "0"
            // and falls through to the trunk step: with country code "86", "+86105551234" becomes
            // "0105551234". A number with a different country code is returned whole.
            for (String s : prefixOfCC) {
                if (displayNumber.startsWith(s)) {
                    Log.i("PhoneNumberFormatManager", "number with CC prefix: " + s);
                    String numberWithCC = displayNumber.substring(s.length());
                    if (numberWithCC.startsWith(countryCode)) {
                        Log.i("PhoneNumberFormatManager", "number with CC: " + countryCode);
                        String numberWithTC = numberWithCC.substring(countryCode.length());
                        String numberWithTCprefix0 = prefixOfTC[0] + numberWithTC;
                        // continue with the trunk code handling below
                        displayNumber = numberWithTCprefix0;
                        break;
                    }
                    return displayNumber;
                }
            }
            // A leading "0" is removed. An eleven-digit number starting 13, 15 or 18 is then
            // returned as is, a number starting with the configured area code loses that code, and
            // anything else keeps its "0". With area code "10", "0105551234" gives "5551234".
            for (String s2 : prefixOfTC) {
                if (displayNumber.startsWith(s2)) {
                    Log.i("PhoneNumberFormatManager", "number with TC prefix: " + s2);
                    String numberWithTCprefix0 = displayNumber.substring(s2.length());
                    try {
                        if (numberWithTCprefix0.matches("1[358][0-9]{9}")) {
                            return numberWithTCprefix0;
                        }
                        if (numberWithTCprefix0.startsWith(areaCode)) {
                            Log.i("PhoneNumberFormatManager", "number with TC: " + areaCode);
                            String numberWithoutTC = numberWithTCprefix0.substring(areaCode.length());
                            return numberWithoutTC;
                        }
                    } catch (PatternSyntaxException e) {
                        Log.i("PhoneNumberFormatManager", "pattern express error!");
                    }
                    return displayNumber;
                }
            }
        }
        // Reached when no prefix matched; returns the number after the sip step.
        shortNumber = displayNumber;
        return shortNumber;
    }
    
    private String getStringSettings(String module_name, String category_name, String setURL) {
        String value = mConfigManager.getStringConfig(module_name, category_name, setURL);
        return value;
    }

    private boolean getBooleanSettings(String module_name, String category_name, String setURL) {
        // Only a stored value of 1 reads as true.
        return mConfigManager.getIntConfig(module_name, category_name, setURL) == 1;
    }
    
    private boolean isDigitNumber(String shortNumber) {
        // Character.isDigit also accepts non-ASCII digits, and an empty string counts as all
        // digits.
        for (int i = 0; i < shortNumber.length(); i++) {
            if (!Character.isDigit(shortNumber.charAt(i))) {
                return false;
            }
        }
        return true;
    }
    
    private String getCurrentCountryIso() {
        // The detected country's ISO code becomes the default region for formatNumber.
        CountryDetector countryDetector = (CountryDetector) mContext.getSystemService(Context.COUNTRY_DETECTOR);
        Country country = countryDetector.detectCountry();
        return country.getCountryIso();
    }
}
