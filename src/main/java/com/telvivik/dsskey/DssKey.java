/*
 * A Parcelable model of one key: type, title, value, session id and state, feature and an optional
 * Serializable parameter. The private Parcel constructor reads the fields in exactly the order
 * writeToParcel writes them, so any new field must be added to both at the same position. A new
 * key starts with session -1, state SESSION_STATE_IDLE and feature 0. isEmpty is true only for
 * type DSS_KEY_NONE.
 */
package com.telvivik.dsskey;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class DssKey implements Parcelable {

    /**
     * Type codes are not contiguous: 0, 1, 2, 3, 4, 7, 13, 14 and 15 are defined.
     */
    public static final int DSS_KEY_NONE = 0;
    // MEMORYKEY       1
    public static final int DSS_KEY_MEMORY = 1;
    // LINEKEY         2
    public static final int DSS_KEY_LINE = 2;
    // DTMF            4
    public static final int DSS_KEY_DTMF = 4;
    // DSS_KEY_BLF_LIST 13
    public static final int DSS_KEY_BLF_LIST_KEY = 13;
    // DSS_KEY_MCAST_PAGE 14
    public static final int DSS_KEY_MCAST_PAGE = 14;
    // DSS_KEY_HARDKEY 3
    public static final int DSS_KEY_HARDKEY = 3;
    // APPKEY
    public static final int DSS_KEY_APP = 15;
    public static final int DSS_KEY_URL = 7;

    protected int mType;

    // state
    public static final int DSS_KEY_FEATURE_INVALID = -1;
    /**
     * mFeature is never initialised, so it starts at 0, which equals DSS_KEY_FEATURE_MONITOR, not
     * DSS_KEY_FEATURE_INVALID.
     */
    public static final int DSS_KEY_FEATURE_MONITOR = 0;
    public static final int DSS_KEY_FEATURE_MAX = 2;

    /**
     * Session state codes run from 0 to 16, and setSessionState stores any int.
     */
    public static final int SESSION_STATE_IDLE = 0;
    public static final int SESSION_STATE_PREDIAL = 1;
    public static final int SESSION_STATE_DIALING = 2;
    public static final int SESSION_STATE_TRYING = 3;
    public static final int SESSION_STATE_ALERTING = 4;
    public static final int SESSION_STATE_RING = 5;
    public static final int SESSION_STATE_RINGFORWARD = 6;
    public static final int SESSION_STATE_TALKING = 7;
    public static final int SESSION_STATE_HOLDING = 8;
    public static final int SESSION_STATE_HELD = 9;
    public static final int SESSION_STATE_CONFERENCE = 10;
    public static final int SESSION_STATE_CONFHOLDING = 11;
    public static final int SESSION_STATE_TRANSFERRING = 12;
    public static final int SESSION_STATE_TRANSFERRED = 13;
    public static final int SESSION_STATE_CALLSELECTION = 14;
    public static final int SESSION_STATE_ENDING = 15;
    public static final int SESSION_STATE_INVALIDSTATE = 16;

    /**
     * View title.
     */
    protected String mTitle = "";

    protected String mValue = "";

    protected int mFeature;

    // session
    private int mSession = -1;
    private int mSessionState = SESSION_STATE_IDLE;

    /**
     * Written with writeSerializable, so whatever is stored here must be Serializable throughout
     * or parcelling fails.
     */
    private Serializable mParam;

    public DssKey(int pType, String pTitle) {
        // Defaults the value to the empty string, matching the field's initialiser.
        this(pType, pTitle, "");
    }

    public DssKey(int pType, String pTitle, String pValue) {
        mType = pType;
        mTitle = pTitle;
        mValue = pValue;
    }

    /**
     * Read order must match writeToParcel: type, title, value, session, state, feature, param.
     */
    private DssKey(Parcel source) {
        mType = source.readInt();
        mTitle = source.readString();
        mValue = source.readString();
        mSession = source.readInt();
        mSessionState = source.readInt();
        mFeature = source.readInt();
        mParam = source.readSerializable();
    }

    public void setFeature(int feature) {
        mFeature = feature;
    }

    public int getFeature() {
        return mFeature;
    }

    public void setSession(int session) {
        mSession = session;
    }

    public int getSession() {
        return mSession;
    }

    public void setSessionState(int state) {
        mSessionState = state;
    }

    public int getSessionState() {
        return mSessionState;
    }


    public void setParam(Serializable param) {
        mParam = param;
    }

    public int getType() {
        return mType;
    }

    public void setType(int type) {
        mType = type;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getValue() {
        return mValue;
    }

    public void setValue(String value) {
        mValue = value;
    }

    public Serializable getParam() {
        return mParam;
    }

    /**
     * Only DSS_KEY_NONE counts as empty; a key with an empty title or value but another type does
     * not.
     */
    public boolean isEmpty() {
        return mType == DSS_KEY_NONE;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mType);
        dest.writeString(mTitle);
        dest.writeString(mValue);
        dest.writeInt(mSession);
        dest.writeInt(mSessionState);
        dest.writeInt(mFeature);
        dest.writeSerializable(mParam);
    }

    /**
     * Required by the Parcelable framework to rebuild keys and arrays of keys from a Parcel.
     */
    public static final Parcelable.Creator<DssKey> CREATOR = new Parcelable.Creator<DssKey>() {
        public DssKey[] newArray(int size) {
            return new DssKey[size];
        }

        public DssKey createFromParcel(Parcel source) {
            return new DssKey(source);
        }
    };

    @Override
    public String toString() {
        StringBuilder strbuf = new StringBuilder();
        strbuf.append("type=");
        strbuf.append(mType);
        strbuf.append(",title=");
        strbuf.append(mTitle);
        strbuf.append(",value=");
        strbuf.append(mValue);
        strbuf.append(",session(");
        strbuf.append(mSession);
        strbuf.append(",");
        strbuf.append(mSessionState);
        strbuf.append(")");
        strbuf.append(",feature=");
        strbuf.append(mFeature);
        strbuf.append(",param={");
        strbuf.append(mParam);
        strbuf.append("}");
        return strbuf.toString();
    }
}
