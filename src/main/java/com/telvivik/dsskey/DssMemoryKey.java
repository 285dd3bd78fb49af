/*
 * A serializable record of one memory key's setup. It holds a function code, a primary number, a
 * URL, an external line, a media code, an ordered list of extra numbers and one serializable
 * parameter. The nested classes each carry state for one key function: BLF, presence, local
 * presence, intercom, call park or call forward. Each of them implements Serializable, so any one
 * can be passed to setParam. No setter checks its code against the constants, so values outside
 * the listed sets are stored as given.
 */
package com.telvivik.dsskey;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DssMemoryKey implements Serializable {
    private static final long serialVersionUID = -2805899734882455566L;
    /**
     * These are the codes for setMedia. mMedia starts at 0, so a new key reports MEDIA_DEFAULT
     * until setMedia is called.
     */
    public static final int MEDIA_DEFAULT = 0;
    public static final int MEDIA_AUDIO = 1;
    public static final int MEDIA_VIDEO = 2;

    //memory key function list
    public static final int MEMORY_FUNC_NONE = 0;
    /**
     * These are the function codes for setType. An unset mType is 0, which equals
     * MEMORY_FUNC_NONE, so a fresh key reads as having no function.
     */
    public static final int MEMORY_FUNC_BLF = 1;
    public static final int MEMORY_FUNC_PRESENCE = 2;
    public static final int MEMORY_FUNC_MWI = 3;
    public static final int MEMORY_FUNC_SPEEDDIAL = 4;
    public static final int MEMORY_FUNC_INTERCOM = 5;
    public static final int MEMORY_FUNC_CALLPARK = 6;
    public static final int MEMORY_FUNC_CALLFORWARD = 7;
    public static final int MEMORY_FUNC_LOCALPRESENCE = 8;

    private int mType;
    /**
     * Number and URL start as empty strings, so their getters return "" until set. The setters
     * store whatever they get, null included.
     */
    private String mNumber = "";
    private String mUrl = "";
    /**
     * Defaults to 0 like every int field here, and no setter restricts the value.
     */
    private int mExternLine;

    private int mMedia;

    /**
     * addNumber appends with no checks, so the list keeps insertion order and holds duplicates or
     * null as given.
     */
    private List<String> mNumberList = new ArrayList<String>();
    /**
     * The field type is Object, but only setParam assigns it, and setParam accepts only
     * Serializable. The field is not transient, so serializing the key also writes the parameter.
     */
    private Object mParam;

    public void addNumber(String number) {
        mNumberList.add(number);
    }

    public int getNumberCount() {
        return mNumberList.size();
    }

    /**
     * An out-of-range index returns null instead of throwing. With two numbers stored,
     * getNumberAt(2) and getNumberAt(-1) both give null. A stored null element also comes back as
     * null, so null alone does not prove the index was bad.
     */
    public String getNumberAt(int idx) {
        if (idx >= 0 && idx < getNumberCount()) {
            return mNumberList.get(idx);
        }
        return null;
    }

    public void setType(int type) {
        mType = type;
    }

    public int getType() {
        return mType;
    }

    public void setNumber(String number) {
        mNumber = number;
    }

    public String getNumber() {
        return mNumber;
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    public String getUrl() {
        return mUrl;
    }

    /**
     * Returns the live list, not a copy. Changes made through it show up in getNumberCount and
     * getNumberAt.
     */
    public List<String> getNumberList() {
        return mNumberList;
    }

    public void setExternLine(int extern) {
        mExternLine = extern;
    }

    public int getExternLine() {
        return mExternLine;
    }

    public void setMedia(int media) {
        mMedia = media;
    }

    public int getMedia() {
        return mMedia;
    }

    /**
     * The getter returns Object, so callers must cast the result back to the type they stored.
     */
    public void setParam(Serializable parm) {
        mParam = parm;
    }

    public Object getParam() {
        return mParam;
    }

    @Override
    public String toString() {
        // The number list is left out of this text.
        return "DssMemoryKey{"
            + "type=" + mType
            + ",mNumber=" + mNumber
            + ",mUrl=" + mUrl
            + ",mExternLine=" + mExternLine
            + ",mMedia=" + mMedia
            + ",mParam=" + mParam
            + "};";
    }



    /**
     * BLF state for one monitored number. The status holds a BLF_* code. The two-argument
     * constructor leaves mBlfType at 0.
     */
    public static class Blf implements Serializable {
        private static final long serialVersionUID = -921380106979464085L;
        public static final int BLF_INVALID = -1;
        public static final int BLF_OFFLINE = 0;
        public static final int BLF_IDLE = 1;
        public static final int BLF_TALKING = 2;
        public static final int BLF_RING = 3;
        public static final int BLF_ALERTING = 4;
        public static final int BLF_PARKED = 5;
        public static final int BLF_SUBSCRIBE_FAILED = 6;

        private String mPickup = "";
        private int mStatus;
        private int mBlfType;

        public Blf(String pickup, int status) {
            mPickup = pickup;
            mStatus = status;
        }

        public Blf(String pickup, int status, int blfType) {
            this(pickup, status);
            mBlfType = blfType;
        }

        /**
         * Returns the pickup value given to the constructor.
         */
        public String getNumber() {
            return mPickup;
        }

        public int getStatus() {
            return mStatus;
        }

        public int getBlfType() {
            return mBlfType;
        }

        @Override
        public String toString() {
            // mBlfType is not included in this text.
            return "Blf{"
                + "mPickupNumber=" + mPickup
                + ",mStatus=" + mStatus
                + "};";
        }
    }

    /**
     * Presence state for one number, fixed at construction since there are no setters. The status
     * holds a PRESENCE_* code, with no range check.
     */
    public static class Presence implements Serializable {
        private static final long serialVersionUID = 8164598758476666527L;
        public static final int PRESENCE_INVALID = -1;
        public static final int PRESENCE_OFFLINE = 0;
        public static final int PRESENCE_ONLINE = 1;
        public static final int PRESENCE_TALKING = 2;
        public static final int PRESENCE_RING = 3;
        public static final int PRESENCE_ALERTING = 4;
        public static final int PRESENCE_AVAILABLE = 5;
        public static final int PRESENCE_IDLE = 6;
        public static final int PRESENCE_BUSY = 7;
        public static final int PRESENCE_AWAY = 8;
        public static final int PRESENCE_NOT_AVAILABLE = 9;
        public static final int PRESENCE_DO_NOT_DISTURB = 10;
        public static final int PRESENCE_HOLIDAY = 11;
        public static final int PRESENCE_VACATION = 12;
        public static final int PRESENCE_AFTER_HOURS = 13;
        public static final int PRESENCE_CALL_FORWARD = 14;
        public static final int PRESENCE_PARKED = 15;
        public static final int PRESENCE_SUBSCRIBE_FAILED = 16;

        private String mPickup = "";
        private int mStatus;
        private String mNote = "";

        public Presence(String pickup, int status, String note) {
            mPickup = pickup;
            mStatus = status;
            mNote = note;
        }

        public String getNumber() {
            return mPickup;
        }

        public int getStatus() {
            return mStatus;
        }

        public String getNote() {
            return mNote;
        }

        @Override
        public String toString() {
            return "Presence{"
                + "mPickupNumber=" + mPickup
                + ",mStatus=" + mStatus
                + ",mNote=" + mNote
                + "};";
        }
    }

    /**
     * Presence state for the local side. It carries no number of its own, only a status, a note
     * and a forward number. No status constants are declared here, and the value is stored
     * unchecked.
     */
    public static class LocalPresence implements Serializable {
        private static final long serialVersionUID = -2805828390234855566L;

        private int mStatus;
        private String mNote = "";
        private String mForwardNumber = "";

        public LocalPresence(int status, String note, String forwardNumber) {
            mStatus = status;
            mNote = note;
            mForwardNumber = forwardNumber;
        }

        public int getStatus() {
            return mStatus;
        }

        public String getNote() {
            return mNote;
        }

        public String getForwardNumber() {
            return mForwardNumber;
        }

        @Override
        public String toString() {
            return "LocalPresence{"
                    + ",mStatus=" + mStatus
                    + ",mNote=" + mNote
                    + ",mForwardNumber=" + mForwardNumber
                    + "};";
        }
    }

    /**
     * Holds a single backup number, which getNumber returns.
     */
    public static class Intercom implements Serializable {
        private static final long serialVersionUID = -7908128882951325802L;

        private String mBackupNumber = "";

        public Intercom(String backupnumber) {
            mBackupNumber = backupnumber;
        }

        public String getNumber() {
            return mBackupNumber;
        }

        @Override
        public String toString() {
            return "Intercom{"
                + "mBackupNumber=" + mBackupNumber
                + "}";
        }
    }

    /**
     * Holds only a status code. The CALLPARK_* values match the BLF_* values one for one, from -1
     * (invalid) to 6 (subscribe failed).
     */
    public static class CallPark implements Serializable {
        private static final long serialVersionUID = -7908128882951325813L;
        public static final int CALLPARK_INVALID = -1;
        public static final int CALLPARK_OFFLINE = 0;
        public static final int CALLPARK_IDLE = 1;
        public static final int CALLPARK_TALKING = 2;
        public static final int CALLPARK_RING = 3;
        public static final int CALLPARK_ALERTING = 4;
        public static final int CALLPARK_PARKED = 5;
        public static final int CALLPARK_SUBSCRIBE_FAILED = 6;

        private int mStatus;

        public CallPark(int status) {
            mStatus = status;
        }

        public int getStatus() {
            return mStatus;
        }

        @Override
        public String toString() {
            return "CallPark{"
                + "mStatus=" + mStatus
                + "}";
        }
    }

    /**
     * Has the same single-field shape as Intercom but is a separate type. Receivers can tell the
     * two apart by class even though both hold only a backup number.
     */
    public static class CallForward implements Serializable {
        private static final long serialVersionUID = -2591017763038320112L;

        private String mBackupNumber = "";

        public CallForward(String backupnumber) {
            mBackupNumber = backupnumber;
        }

        public String getNumber() {
            return mBackupNumber;
        }

        @Override
        public String toString() {
            return "CallForward{"
                + "mBackupNumber=" + mBackupNumber
                + "}";
        }
    }
}
