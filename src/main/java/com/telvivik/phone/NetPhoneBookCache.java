/*
 * Keeps one shared, in-memory list of ContactInfo objects that callers fill with addContactInfo,
 * search with getContactInfo and empty with clear.
 */
package com.telvivik.phone;

import android.text.TextUtils;

import com.telvivik.phone.ui.ContactInfo;

import java.util.ArrayList;
import java.util.List;

public class NetPhoneBookCache {
    private List<ContactInfo> mContactsList = new ArrayList<>();
    private static NetPhoneBookCache sInstance;


    public static NetPhoneBookCache getInstance() {
        if (sInstance == null) {
            sInstance = new NetPhoneBookCache();
        }

        return sInstance;
    }

    public void clear() {
        mContactsList.clear();
    }

    /**
     * Removing an equal entry before adding keeps at most one entry per equals() and moves a
     * re-added contact to the end. A null argument is ignored.
     */
    public void addContactInfo(ContactInfo info) {
        if (null != info) {
            if (mContactsList.contains(info)) {
                mContactsList.remove(info);
            }
            mContactsList.add(info);
        }
    }

    /**
     * Returns the first entry whose number matches by TextUtils.equals, where two nulls count as
     * equal, and whose type matches, or null if none does.
     */
    public ContactInfo getContactInfo(String number, int type) {
        ContactInfo ret = null;
        for (int i = 0; i < mContactsList.size(); i++) {
            ContactInfo info = mContactsList.get(i);
            if ((null != info) && (TextUtils.equals(info.getNumber(), number)) && (info.getType() == type)) {
                ret = info;
                break;
            }
        }

        return ret;
    }
}
