/*
 * Static helpers that normalise dialled numbers, build line-prefixed dial strings, fill contact
 * views and check numbers against call-barring rules. makeFormatedPredialNumber adds a line prefix
 * and the "tel_" and "_v" markers, and preProcessNumber strips those markers when the SIP
 * numbering plan setting is on. Both leave IP-address input alone, and '*' is accepted in place of
 * a dot. All displayContact overloads end in the five-argument version. isCallbarringNumber checks
 * a config switch, queries the call-barring provider and passes the cursor to isNumberRules, which
 * tries each rule row in turn.
 */
package com.telvivik.phone.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvivik.config.ConfigManager;
import com.telvivik.mtservice.CallInfo;
import com.telvivik.phone.PhoneNumberFormatManager;
import com.telvivik.phone.R;
import com.telvivik.phone.ui.ContactInfo;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NumberUtils {
    private static final String AUTHORITY = "com.telvivik.mtservice.callfeature";

    private static final String DATABASE_TABLE_CallBarring = "callbarring";

    public static final Uri CONTENT_URI_BASE = Uri.parse("content://" + AUTHORITY);
    /**
     * Base content URI with the call-barring table name appended; only isCallbarringNumber queries
     * it.
     */
    public static final Uri CONTENT_URI_TB_CALLBARRING = Uri.withAppendedPath(
            CONTENT_URI_BASE, DATABASE_TABLE_CallBarring);

    /**
     * preprocess numbers before using them for call/sending messages
     */
    public static String preProcessNumber(String phNumber) {
        String num = phNumber;
        // phNumber must be non-null, since isIpAddress calls contains on it; IP addresses and
        // "anonymous" pass through unchanged.
        if (isIpAddress(num) || "anonymous".equalsIgnoreCase(num)) {
            // original number, do nothing
        } else if (useSipNumberingPlan()) {
            // Removes the markers makeFormatedPredialNumber adds, so "tel_1234_v" becomes "1234";
            // a line prefix such as "sip1:" is not removed here.
            num = num.replace("tel_", "");
            num = num.replace("_v", "");
        } else {
            num = PhoneNumberUtils.stripSeparators(num);
        }
        return num;
    }

    /**
     * check if content is an ip address
     */
    public static boolean isIpAddress(String content) {
        // Stars are read as dots, so an address keyed on a phone pad, such as "10*0*0*1", is
        // tested as 10.0.0.1.
        if (content.contains("*")) {
            content = content.replace("*", ".");
        }
        int start = 0, pos = 0, val = 0;
        int i;
        boolean isIp = false;
        i = content.indexOf('.');
        // Each pass parses the text from start up to the next dot, with the last segment running
        // to the end; an empty segment, as in "1..2", makes parseInt throw and the method returns
        // false.
        while (start < content.length()) {
            if (i == -1) {
                i = content.length();
            }
            try {
                val = Integer.parseInt(content.substring(start, i));
                if (val > 255 || val < 0) {
                    // not ip addr
                    return isIp;
                }
            } catch (NumberFormatException nfe) {
                // not ip addr
                return isIp;

            }
            ++pos;
            start = i + 1;
            i = content.indexOf('.', start);
        }
        // is ip addr
        if (pos == 4) {
            isIp = true;
        }
        return isIp;
    }

    /**
     * Get the extern line character string begin with sip,pstn,etc.
     */
    public static String getExternLineCharacter(int externLineNum) {
        String formatedExternline = "";
        // Values below 33 are plain SIP line numbers, so 5 gives "sip5".
        if (externLineNum < 33) {
            formatedExternline = "sip" + externLineNum;
        } else {
            // Larger values hold the line type in bits 4 to 7 and the index in bits 0 to 3: 0x31
            // (49) gives type 3 and subtype 1, hence "pstn1"; any type other than 2, 3 or 4 yields
            // an empty string.
            int type = (externLineNum & 0xF0) >> 4;
            int subType = (externLineNum & 0xF);
            switch (type) {
                case 2:
                    formatedExternline = "sip" + subType;
                    break;
                case 3:
                    formatedExternline = "pstn" + subType;
                    break;
                case 4:
                    formatedExternline = "iax2" + subType;
                    break;
                default:
                    break;
            }
        }
        return formatedExternline;
    }

    /**
     * Make the formatted number string w.r.t. the externLine, like sip1:1234, sip1:tel_1234.
     */
    public static String makeFormatedPredialNumber(String number, int externLine,
                                                   boolean isVideo, boolean isTel) {
        String result = "";
        // IP targets ignore externLine, isVideo and isTel and get only the "p2p:" prefix.
        if (isIpAddress(number)) {
            result = "p2p:" + number;
        } else {
            StringBuilder stringBuilder = new StringBuilder("");
            String externLineCharacter = getExternLineCharacter(externLine);
            // The prefix and colon are left out when no line string is found. Example: "1234" with
            // externLine 49, isTel and isVideo true gives "pstn1:tel_1234_v".
            if (!TextUtils.isEmpty(externLineCharacter)) {
                stringBuilder.append(externLineCharacter);
                stringBuilder.append(":");
            }
            if (isTel) {
                stringBuilder.append("tel_");
            }
            stringBuilder.append(number);
            if (isVideo) {
                stringBuilder.append("_v");
            }
            result = stringBuilder.toString();
        }
        return result;
    }

    public static boolean useSipNumberingPlan() {
        int ret = ConfigManager.getInstance().getIntConfig("EUI CONFIG MODULE",
                "Tele Config",
                "SIP Number Plan");
        // Any nonzero value enables the plan, and the setting is read afresh on every call.
        return ret != 0;
    }

    public static void displayContact(TextView nameView, TextView numberView,
                                      ImageView photoView, CallInfo info) {
        // A null CallInfo becomes an empty name and number, which the five-argument overload shows
        // as the unknown label.
        String name = info == null ? "" : info.getName();
        String number = info == null ? "" : info.getCalledNumber();

        displayContact(nameView, numberView, photoView, name, number);
    }

    public static void displayContact(TextView nameView, TextView numberView,
                                      ContactInfo info) {
        // With a null photo view no default picture is set for an unknown contact.
        displayContact(nameView, numberView, null, info);
    }

    public static void displayContact(TextView nameView, TextView numberView,
                                      ImageView photoView, ContactInfo info) {
        String name = info == null ? "" : info.getName();
        String number = info == null ? "" : info.getNumber();

        displayContact(nameView, numberView, photoView, name, number);
    }

    /**
     * Reads the rule text from column 2 of each row and returns true at the first matching row;
     * the finally block closes the cursor however the loop ends, and a null cursor gives false.
     */
    private static boolean isNumberRules(Cursor cursor, String phNumber) {
        boolean isEmerg = false;
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    String rulesNumber = cursor.getString(2);
                    if (phNumber.equals(rulesNumber)) {
                        isEmerg = true;
                        break;
                    }
                    // * rules
                    int temp = rulesNumber.indexOf("*");
                    if (temp != -1) {
                        String rules = rulesNumber.substring(0, temp);
                        if (phNumber.startsWith(rules) && phNumber.length() == rulesNumber.length()) {
                            isEmerg = true;
                            break;
                        }
                    }
                    // . rules
                    temp = rulesNumber.indexOf(".");
                    if (temp != -1) {
                        String rules = rulesNumber.substring(0, temp);
                        if (phNumber.startsWith(rules)) {
                            int k = 0;
                            for (int i = 0; i < phNumber.length(); i++) {
                                String rules1 = phNumber.substring(i, i + 1);
                                if (rules1.equals(".")) {
                                    k++;
                                }
                            }
                            if (k == 0) {
                                isEmerg = true;
                                break;
                            }
                        }
                    }
                    // [set] rules
                    if (rulesNumber.startsWith("[")) {
                        // The first five characters, a class such as "[1-3]", are compiled as a
                        // regular expression and tested on the number's first character; the
                        // caller has already rejected an empty number.
                        String Set = rulesNumber.substring(0, 5);
                        Pattern p = Pattern.compile(Set);
                        Matcher m = p.matcher(String.valueOf(phNumber.charAt(0)));
                        boolean b = m.matches();
                        if (b) {
                            if (rulesNumber.endsWith(".")) {
                                isEmerg = true;
                                break;
                            } else if (rulesNumber.endsWith("*")) {
                                // The five-character class counts as one character, so "[1-3]**"
                                // (length 7) matches three-character numbers such as "245".
                                if (phNumber.length() == rulesNumber.length() - 4) {
                                    isEmerg = true;
                                    break;
                                }
                            } else if (rulesNumber.endsWith("]")) {
                                if (phNumber.length() == 1) {
                                    isEmerg = true;
                                    break;
                                }
                            }
                        }
                    }
                }
            } finally {
                cursor.close();
            }
        }
        return isEmerg;
    }

    public static void displayContact(TextView nameView, TextView numberView,
                                      ImageView photoView, String name, String number) {
        Context context = nameView.getContext();
        // Only when both name and number are empty is the name replaced by the unknown label and
        // the default photo set.
        if (TextUtils.isEmpty(name) && TextUtils.isEmpty(number)) {
            name = context.getString(R.string.unknown);
            if (photoView != null) {
                photoView.setImageResource(R.drawable.ic_default_photo);
            }
        }
        CharSequence numberText = PhoneNumberFormatManager.getInstance(context).formatCalledNumber(number);
        // With a single view the name wins, and the formatted number shows only when the name is
        // empty.
        if (numberView == null) {
            // there is no distinction of the name and the number
            if (TextUtils.isEmpty(name)) {
                nameView.setText(numberText);
            } else {
                nameView.setText(name);
            }
        } else {
            boolean emptyName = TextUtils.isEmpty(name);
            // With two views, each one is hidden when its text is empty.
            if (emptyName) {
                nameView.setVisibility(View.GONE);
            } else {
                nameView.setVisibility(View.VISIBLE);
                nameView.setText(name);
            }
            boolean emptyNumber = TextUtils.isEmpty(numberText);
            if (emptyNumber) {
                numberView.setVisibility(View.GONE);
            } else {
                numberView.setVisibility(View.VISIBLE);
                numberView.setText(numberText);
            }
        }
    }

    public static boolean isCallbarringNumber(Context context, String phNumber) {
        boolean mIsEnableCallBarEmerg = false;
        if (TextUtils.isEmpty(phNumber)) {
            return false;
        }
        int intEnableCallBarEmerg = ConfigManager.getInstance().getIntConfig(
                "EUI CONFIG MODULE",
                "Tele Config",
                "Enable CallBar");

        // Unlike the SIP plan setting, this switch must equal exactly 1 to enable checking.
        if (1 == intEnableCallBarEmerg) {
            mIsEnableCallBarEmerg = true;
        }
        if (mIsEnableCallBarEmerg) {
            // The whole table is queried with no selection, and isNumberRules filters the rows in
            // memory; a null cursor or a disabled switch gives false.
            Cursor cursor = context.getContentResolver().query(CONTENT_URI_TB_CALLBARRING,
                    null, null, null, null);
            if (cursor != null) {
                boolean isBarred = isNumberRules(cursor, phNumber);
                cursor.close();
                return isBarred;
            }
        }
        return false;
    }
}
