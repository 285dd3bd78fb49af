/*
 * A serializable record of a monitored number, its status code and an external line number.
 */
package com.telvivik.dsskey;

import java.io.Serializable;

public class DssBlfList implements Serializable {
    /**
     * Status values meant for mStatus: idle 1, talking 2, ringing 3. The constructor accepts any
     * int without checking.
     */
    public static final int BLF_IDLE = 0x01;
    public static final int BLF_TALKING = 0x02;
    public static final int BLF_RING = 0x03;

    /**
     * Fixed so serialized instances remain readable across builds while the fields stay
     * compatible.
     */
    private static final long serialVersionUID = 799941810554355386L;
    private String mNumber;
    private int mStatus;
    private int mExternLine;

    public DssBlfList(String number, int status, int line) {
        mNumber = number;
        mStatus = status;
        mExternLine = line;
    }

    public String getNumber() {
        return mNumber;
    }

    public int getStatus() {
        return mStatus;
    }

    public int getExternLine() {
        return mExternLine;
    }

    @Override
    public String toString() {
        StringBuilder strbuf = new StringBuilder();
        strbuf.append("DssBlfList{number:");
        strbuf.append(mNumber);
        strbuf.append(",");
        strbuf.append("status:");
        strbuf.append(mStatus);
        strbuf.append(",");
        strbuf.append("externLine");
        strbuf.append(mExternLine);
        strbuf.append("}");
        return strbuf.toString();
    }
}
