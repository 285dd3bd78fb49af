/*
 * Holds a serializable snapshot of one external line: its number and a registration status code,
 * both fixed at construction. getRegStatusString turns the code into the matching constant's name,
 * and toString builds on that text.
 */
package com.telvivik.dsskey;

import java.io.Serializable;

public class DssLineKey implements Serializable {
    private static final long serialVersionUID = 2053507971740944895L;
    
    /**
     * The status codes are not contiguous, and values 1 to 4 have no named constant.
     */
    public final static int LINE_NO_REGISTER = 0;
    public final static int LINE_REGISTER_FAILED = 5;
    public final static int LINE_REGISTER_OFF = 6;
    public final static int LINE_IDLE = 7;
    public final static int LINE_REGISTERED = 8;
    
    private int mExternLine;
    private int mRegStatus;
    
    public DssLineKey(int externLine, int regStatus) {
        super();
        this.mExternLine = externLine;
        this.mRegStatus = regStatus;
    }
    
    /**
     * @return the mExternLine
     */
    public int getExternLine() {
        return mExternLine;
    }

    /**
     * @return the mRegStatus
     */
    public int getRegStatus() {
        return mRegStatus;
    }

    public String getRegStatusString() {
        // Any code without a case, including LINE_IDLE (7) and values such as 3, keeps this
        // default string.
        String status = "UNKOWN";
        switch (mRegStatus) {
        case LINE_NO_REGISTER:
            status = "LINE_NO_REGISTER";
            break;
        case LINE_REGISTER_FAILED:
            status = "LINE_REGISTER_FAILED";
            break;
        case LINE_REGISTER_OFF:
            status = "LINE_REGISTER_OFF";
            break;
        case LINE_REGISTERED:
            status = "LINE_REGISTERED";
            break;
        default:
            break;
        }
        return status;
    }

    @Override
    public String toString() {
        return "DssLineKey" +":line=" + mExternLine + ",regStatus=" + getRegStatusString();
    }
}
