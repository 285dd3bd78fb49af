/*
 * Holds what the UI shows for one call party: number, name, photo, location, call id and a type
 * code. It is filled from a CallInfo and then added to through setters. A name equal to the
 * number, or "anonymous" in any case, is never stored.
 */
package com.telvivik.phone.ui;

import android.net.Uri;
import android.text.TextUtils;

import com.telvivik.mtservice.CallInfo;

public class ContactInfo {

    public static final int TYPE_NONE = 0;
    public static final int TYPE_LOCAL = 1;
    public static final int TYPE_NETWORK = 2;
    public static final int TYPE_PICKED = 3;
    public static final int TYPE_EXTERNAL = 4;

    private String mNumber;
    private String mName;
    private Uri mPhotoUri;
    private String mLocation;
    private int mCallId;
    private int mType;

    public ContactInfo(String number) {
        mNumber = number;
    }

    public ContactInfo(CallInfo callInfo) {
        updateCallInfo(callInfo);
    }

    public void updateCallInfo(CallInfo callInfo) {
        mCallId = callInfo.getCallId();
        mNumber = callInfo.getCalledNumber();

        String callName = callInfo.getName();

        // A name from the call is taken only while no name is set yet, so it never replaces a name
        // set earlier, e.g. by setName.
        if (TextUtils.isEmpty(mName) && !TextUtils.equals(mNumber, callName)
                && !"anonymous".equalsIgnoreCase(callName)) {
            mName = callInfo.getName();
        }
    }

    public void setLoaction(String location) {
        mLocation = location;
    }

    public void setPhotoUri(Uri photoUri) {
        mPhotoUri = photoUri;
    }

    /**
     * Unlike updateCallInfo this overwrites an existing name, but it still rejects the number
     * itself and "anonymous".
     */
    public void setName(String name) {
        if (!TextUtils.equals(mNumber, name) && !"anonymous".equalsIgnoreCase(name)) {
            mName = name;
        }
    }

    public int getCallId() {
        return mCallId;
    }

    public String getName() {
        return mName;
    }

    public String getNumber() {
        return mNumber;
    }

    public String getLocation() {
        return mLocation;
    }

    public Uri getPhotoUri() {
        return mPhotoUri;
    }

    public void setType(int type) {
        mType = type;
    }

    public int getType() {
        return mType;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("ContactInfo{name:");
        sb.append(mName).append(",number:").append(mNumber).append("}");
        return sb.toString();
    }

    /**
     * Returns true when callName differs from the number; two nulls count as equal, so a null name
     * with no number gives false.
     */
    public boolean verified(String callName) {
        // false if callName is the same as the number
        return !TextUtils.equals(mNumber, callName);
    }
}
