/*
 * Turns a DssKey's stored settings into what the key shows and does: a title, an icon resource,
 * whether it is drawn in color, a note text, ring checks, and the action run when it is clicked.
 * Most methods branch on dssKey.getType() and cast getParam() to the matching class: DssMemoryKey
 * for type 1, DssLineKey for 2, DssHardKey for 3, DssBlfList for 13 and DssMCast for 14. Titles
 * fall back from the stored title to a type-based default taken from a contact, a SIP account name
 * or paired resource arrays. A click goes first to the contact-memory handler, then to the local
 * presence dialog, and reaches DssKeyManager only if neither claims it.
 */
package com.telvivik.dsskey.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.telvivik.config.ConfigManager;
import com.telvivik.config.SipManager;
import com.telvivik.dsskey.DssBlfList;
import com.telvivik.dsskey.DssHardKey;
import com.telvivik.dsskey.DssKey;
import com.telvivik.dsskey.DssKeyManager;
import com.telvivik.dsskey.DssLineKey;
import com.telvivik.dsskey.DssMCast;
import com.telvivik.dsskey.DssMemoryKey;
import com.telvivik.dsskey.Key;
import com.telvivik.dsskey.LocalPresenceDialog;
import com.telvivik.dsskey.R;

/**
 * Holds only static helpers and no fields besides constants, so each call works from the key
 * passed in plus the SipManager, ConfigManager and DssKeyManager singletons.
 */
public class KeyUtils {

    private static final String TAG = "KeyUtils";
    public static final String KEY_APP_DND = "com.telvivik.mtservice.DndActivity";

    /**
     * Get title of dss key.
     * If title of dss key is empty then return default title by the type of dsskey.
     */
    public static String getTitle(Context context, DssKey dssKey) {

        String title = dssKey.getTitle();
        // TextUtils.isEmpty treats null and "" alike, so a key with no title at all also gets the
        // default.
        if (TextUtils.isEmpty(title)) {
            title = KeyUtils.getDefaultTitle(context, dssKey);
        }

        return title;
    }

    /**
     * Get default title of dss key.
     */
    public static String getDefaultTitle(Context context, DssKey dssKey) {

        String defaultTitle;

        int type = dssKey.getType();
        // Each branch casts getParam() to the class that goes with the type; types with no case
        // here show their raw value string.
        switch (type) {
            case 1: {
                DssMemoryKey memory = (DssMemoryKey) dssKey.getParam();
                // A missing memory param counts as memory type 0, so it never takes the
                // local-presence branch.
                int memoryType = memory != null ? memory.getType() : 0;
                // Memory type 8 is the kind whose param getNoteDescription reads as LocalPresence,
                // so it shows a fixed string rather than a contact or number.
                if (memoryType == 8) {
                    defaultTitle = context.getString(R.string.default_local_presence_title);
                } else {
                    // The contact name comes first; getMemoryContactName gives null for URLs that
                    // are not content URIs, and then the stored number is used.
                    defaultTitle = memory != null ? getMemoryContactName(context, dssKey) : null;
                    if (defaultTitle == null) {
                        defaultTitle = memory != null ? memory.getNumber() : "";
                    }
                }
                break;
            }
            case 2: {
                DssLineKey lineKey = (DssLineKey) dssKey.getParam();
                int externLine = lineKey != null ? lineKey.getExternLine() : 0;
                // A nonzero extern line shows the SIP account's display name; if that name is
                // empty, or the line is 0, the name comes from the dsskey_lines arrays instead.
                if (externLine != 0) {
                    defaultTitle = SipManager.getInstance().getSipShowName(externLine);
                    if (!TextUtils.isEmpty(defaultTitle)) {
                        break;
                    }
                }
                // For example, if dsskey_lines_values held {0, 1, 2} and externLine were 2, the
                // entry at index 2 of dsskey_lines is returned.
                defaultTitle = getNameByValue(context, externLine, R.array.dsskey_lines, R.array.dsskey_lines_values);
                break;
            }
            case 3: {
                DssHardKey hardKey = (DssHardKey) dssKey.getParam();
                int key = hardKey != null ? hardKey.getKey() : 0;
                // A null hard-key param looks up code 0 in the keyevent arrays.
                defaultTitle = getNameByValue(context, key, R.array.dsskey_keyevent_subtypes, R.array.dsskey_keyevent_values);
                break;
            }
            case 14: {
                DssMCast mCast = (DssMCast) dssKey.getParam();
                String address = mCast.getAddress();
                int port = mCast.getPort();
                // Builds "address:port", so an address A with port 5000 gives "A:5000"; a port of
                // 0 or less is left off, and a null address becomes an empty string.
                defaultTitle = address != null ? address : "";
                if (port > 0) {
                    defaultTitle += (":" + port);
                }
                break;
            }
            case 13: {
                DssBlfList blfList = (DssBlfList) dssKey.getParam();
                String number = "";
                // When a list param exists and its number is empty, that number is returned at
                // once; otherwise the key's title is used, or the default BLF list string if the
                // title is empty.
                if (blfList != null) {
                    number = blfList.getNumber();
                    if (TextUtils.isEmpty(number)) {
                        return number;
                    }
                }

                number = dssKey.getTitle();
                if (TextUtils.isEmpty(number)) {
                    defaultTitle = context.getString(R.string.default_blf_list_title);
                } else {
                    defaultTitle = number;
                }
                break;
            }
            default: {
                defaultTitle = dssKey.getValue();
                break;
            }
        }

        return defaultTitle;
    }

    /**
     * Looks up the display name of the contact a memory key's URL points to; the caller must pass
     * a key whose param is a DssMemoryKey.
     */
    private static String getMemoryContactName(Context context, DssKey dssKey) {

        String name = null;

        String value = ((DssMemoryKey) dssKey.getParam()).getUrl();
        // Only URLs starting with "content" are parsed as a contact URI. Anything else leaves
        // the name null.
        if (value != null && value.startsWith("content")) {

            Uri contactUri = Uri.parse(value);
            // ContactUtils is built for this one URI, and its display name is what the method
            // returns.
            ContactUtils contactUtils = ContactUtils.create(context, contactUri);
            name = contactUtils.getDisplayName();
        }

        return name;
    }

    /**
     * Get name of value in value array.
     */
    private static String getNameByValue(Context context, int value, int nameArray, int valueArray) {

        int[] valueList = context.getResources().getIntArray(valueArray);
        String[] nameList = context.getResources().getStringArray(nameArray);

        // The index starts at 0, so a value with no match yields the first name; because the loop
        // never stops early, a value listed twice resolves to its last position.
        int index = 0;
        for (int i = 0; i < valueList.length; i++) {
            if (valueList[i] == value) {
                index = i;
            }
        }

        // The arrays are paired by position, so the name array needs an entry at every index the
        // value array can match.
        return nameList[index];

    }

    /**
     * Returns a drawable resource id, with 0 meaning no icon; memory and hard keys go through
     * finer maps, and types 4, 7, 13 and 14 each have one fixed icon.
     */
    public static int getIconRes(DssKey dssKey) {

        int iconRes = 0;

        switch (dssKey.getType()) {
            case 1: {
                DssMemoryKey memory = (DssMemoryKey) dssKey.getParam();
                if (memory != null) {
                    iconRes = getMemoryIcon(memory);
                }
                break;
            }
            case 3: {
                DssHardKey hardKey = (DssHardKey) dssKey.getParam();
                if (hardKey != null) {
                    iconRes = getHardKeyIcon(hardKey);
                }
                break;
            }
            case 4:
                iconRes = R.drawable.ic_dtmf_pad;
                break;
            case 7:
                iconRes = R.drawable.ic_url;
                break;
            case 14:
                iconRes = R.drawable.ic_multicast;
                break;
            case 13:
                iconRes = R.drawable.ic_blf_list;
                break;
            default:
                break;
        }

        return iconRes;
    }

    private static boolean isContactMemory(DssMemoryKey memory) {

        boolean contactUri = false;

        String url = memory != null ? memory.getUrl() : null;
        if (url != null && url.startsWith("content://")) {
            contactUri = true;
        }

        return contactUri;
    }

    private static int getMemoryIcon(DssMemoryKey memory) {

        int iconRes = 0;

        switch (memory.getType()) {
            // Memory types 1 and 2 (read as Blf and Presence elsewhere in this class) get no icon
            // here.
            case 1:
            case 2: {
                iconRes = 0;

                break;
            }
            case 0: {
                iconRes = R.drawable.ic_memory_none;
                break;
            }

            case 6:
                iconRes = R.drawable.ic_call_park;
                break;
            case 5:
                iconRes = R.drawable.ic_intercom;
                break;
            case 7:
                iconRes = R.drawable.ic_cfwd;
                break;
            case 3:
                iconRes = R.drawable.ic_mwi;
                break;
            default: {
                // Unlisted types, type 8 among them, get the empty-memory icon only when their URL
                // is a contact URI, and 0 otherwise.
                if (isContactMemory(memory)) {
                    iconRes = R.drawable.ic_memory_none;
                }
                break;
            }
        }

        return iconRes;
    }

    /**
     * Maps hard-key codes to drawables; 0 and any code not listed give 0, so no icon is drawn.
     */
    private static int getHardKeyIcon(DssHardKey hardKey) {

        int iconRes = 0;

        switch (hardKey.getKey()) {
            case 7:
                iconRes = R.drawable.ic_release;
                break;
            case 135:
                iconRes = R.drawable.ic_end;
                break;
            case 93:
                iconRes = R.drawable.ic_message;
                break;
            case 24:
                iconRes = R.drawable.ic_power_light;
                break;
            case 89:
                iconRes = R.drawable.ic_mwi;
                break;
            case 88:
                iconRes = R.drawable.ic_cfwd;
                break;
            case 99:
                iconRes = R.drawable.ic_call_back;
                break;
            case 78:
                iconRes = R.drawable.ic_pickup;
                break;
            case 58:
                iconRes = R.drawable.ic_hold;
                break;
            case 77:
                iconRes = R.drawable.ic_transfer;
                break;
            case 63:
                iconRes = R.drawable.ic_redial;
                break;
            case 79:
                iconRes = R.drawable.ic_join;
                break;
            case 39:
                iconRes = R.drawable.ic_contacts;
                break;
            case 41:
                iconRes = R.drawable.ic_call_log;
                break;
            case 73:
                iconRes = R.drawable.ic_intercom;
                break;
            case 112:
                iconRes = R.drawable.ic_hot_desking;
                break;
            case 74:
                iconRes = R.drawable.ic_headset;
                break;
            case 80:
                iconRes = R.drawable.ic_auto_redial_on;
                break;
            case 81:
                iconRes = R.drawable.ic_auto_redial_off;
                break;
            case 38:
                iconRes = R.drawable.ic_dnd;
                break;
            case 130:
                iconRes = R.drawable.ic_lock;
                break;
            case 138:
                iconRes = R.drawable.ic_prefix;
                break;
            case 103:
                iconRes = R.drawable.ic_memo;
                break;
            case 76:
                iconRes = R.drawable.ic_flash;
                break;
            case 90:
                iconRes = R.drawable.ic_hide_dtmf;
                break;
            case 91:
                iconRes = R.drawable.ic_agent;
                break;
            case 0:
            default:
                iconRes = 0;
                break;
        }

        return iconRes;
    }

    /**
     * Only a line key (type 2) can turn color off, and only while it is unregistered; every other
     * type returns true.
     */
    public static boolean getColorEnabled(DssKey dssKey) {

        boolean color = true;

        switch (dssKey.getType()) {

            case 2: {
                DssLineKey lineKey = (DssLineKey) dssKey.getParam();
                color = getLineRegistered(lineKey);
                break;
            }

        }

        return color;
    }

    private static boolean getLineRegistered(DssLineKey lineKey) {

        boolean registered = false;

        if (lineKey != null) {
            // Status 8 is the state Led.LineLed names Registered; any other status, or a missing
            // line param, counts as unregistered.
            registered = (lineKey.getRegStatus() == 8);
        }

        return registered;
    }

    /**
     * Gives the note for memory types 8 (LocalPresence) and 2 (Presence), and null for every other
     * key or when that presence param is missing.
     */
    public static String getNoteDescription(Context context, DssKey dssKey) {

        String noteDescription = null;

        if (dssKey.getType() == 1) {

            DssMemoryKey memory = (DssMemoryKey) dssKey.getParam();
            int type = memory.getType();
            if (type == 8) {
                DssMemoryKey.LocalPresence localPresence = (DssMemoryKey.LocalPresence) memory.getParam();
                if (localPresence != null) {
                    noteDescription = localPresence.getNote();
                }
            } else if (type == 2) {
                DssMemoryKey.Presence presence = (DssMemoryKey.Presence) memory.getParam();
                if (presence != null) {
                    noteDescription = presence.getNote();
                }
            }
        }

        return noteDescription;
    }


    public static boolean isSessionRing(DssKey dssKey) {
        // A session below 0 means the key has no session; state 5 is the value Led.SessionLed maps
        // to Ring.
        return dssKey.getSession() > -1 && dssKey.getSessionState() == 5;
    }


    /**
     * True only for a type 1 key whose memory type is 1 and whose BLF status is 3, the state
     * Led.BlfLed maps to Ring.
     */
    public static boolean isBlfRingWithPickup(DssKey dssKey) {

        boolean ringWithPickup = false;

        if (dssKey.getType() == 1) {

            DssMemoryKey memory = (DssMemoryKey) dssKey.getParam();
            if (memory.getType() == 1) {
                DssMemoryKey.Blf blf = (DssMemoryKey.Blf) memory.getParam();

                ringWithPickup = blf != null && blf.getStatus() == 3;
            }

        }

        return ringWithPickup;
    }

    public static void processKeyClick(Context context, Key key) {

        DssKeyManager dm = DssKeyManager.getInstance();

        // The order matters: a contact-backed memory key is dialed or opened before the
        // local-presence check, and processDssKey runs only if both handlers decline.
        if (processMemoryKey(context, key)) {
            return;
        }

        if (processMemoryLocalPresence(context, key)) {
            return;
        }

        dm.processDssKey(key.getId());
    }

    private static boolean processMemoryKey(Context context, Key key) {

        boolean processed = false;

        DssKey dssKey = key.getDssKey();

        Uri contactUri = null;
        if (dssKey != null && dssKey.getType() == 1) {
            String url = ((DssMemoryKey) dssKey.getParam()).getUrl();
            if (url != null && url.startsWith("content://")) {
                contactUri = Uri.parse(url);
            }
        }

        if (contactUri != null) {

            ContactUtils contactUrils = ContactUtils.create(context, contactUri);
            String[] numberList = contactUrils.getPhoneNumbers();
            if (numberList != null && numberList.length != 0) {
                // One number is dialed at once; more than one opens the contact's own view so the
                // user can choose.
                if (numberList.length == 1) {
                    Log.i(TAG, "processMemoryKey only has one number(" + numberList[0] + "), make call!");
                    DssMemoryKey memory = (DssMemoryKey) dssKey.getParam();
                    SipManager sipManager = SipManager.getInstance();
                    // The memory's own extern line is used, and SipManager's default line only
                    // when there is no memory param.
                    int externLine = memory != null ? memory.getExternLine() : sipManager.getDefaultExternLine();
                    boolean videoEnabled = isMemoryVideoMedia(memory);
                    Intent intent = makeCallIntent(numberList[0], externLine, videoEnabled);
                    context.startActivity(intent);
                } else {
                    Log.i(TAG, "processMemoryKey have more than one number, open contacts detial activity!");
                    Intent intent = new Intent(Intent.ACTION_VIEW, contactUri);
                    // Starting an activity from a Context that is not an Activity needs
                    // FLAG_ACTIVITY_NEW_TASK.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
                processed = true;
            }
        }

        return processed;
    }

    private static boolean isMemoryVideoMedia(DssMemoryKey memory) {

        boolean videoMedia = true;

        // Media 2 forces video, 0 follows the Default Dial Mode setting (video when it is 2), and
        // any other value means audio; each branch overwrites the initial true.
        switch (memory.getMedia()) {
            case 2:
                videoMedia = true;
                break;
            case 0:
                ConfigManager config = ConfigManager.getInstance();
                String section = "Tele Config";
                String subsection = "Default Dial Mode";
                int mediaMode = config.getIntConfig("EUI CONFIG MODULE", section, subsection);
                videoMedia = mediaMode == 2;
                break;
            default:
                videoMedia = false;
                break;
        }

        return videoMedia;
    }

    private static Intent makeCallIntent(String number, int line, boolean videoMedia) {

        Uri callUri = Uri.fromParts("sip", number, null);

        Intent callIntent = new Intent("android.intent.action.CALL_PRIVILEGED", callUri);
        callIntent.putExtra("line", line);
        callIntent.putExtra("is_video", videoMedia);
        callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        return callIntent;
    }

    private static boolean processMemoryLocalPresence(Context context, Key key) {
        boolean processed = false;
        // A local-presence memory key opens LocalPresenceDialog with the key id and its current
        // LocalPresence and claims the click; any other key returns false.
        if (key.isMemoryLocalPresenceKey()) {
            DssKey dssKey = key.getDssKey();
            final DssMemoryKey memory = (DssMemoryKey) dssKey.getParam();
            final DssMemoryKey.LocalPresence localPresence = (DssMemoryKey.LocalPresence)memory.getParam();
            final LocalPresenceDialog dialog = new LocalPresenceDialog(context);
            dialog.show(key.getId(), localPresence);
            processed = true;
        }
        return processed;
    }

}
