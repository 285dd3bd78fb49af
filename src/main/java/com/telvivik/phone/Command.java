/*
 * Carries one command as a key, a command name, a raw parameter string and a parsed parameter map,
 * each set through its own setter. The typed getParam accessors each look up one fixed map key and
 * cast the stored value, returning -1, or null for strings, when the map was never set or lacks
 * the key. A caller therefore cannot tell a missing parameter from one stored as -1. Nothing here
 * parses mParamsStr into mParams; the two are set independently and either may be null.
 */
package com.telvivik.phone;

import java.util.Map;

public class Command {
	
	/**
	 * Matches the -1 that the int and long getters return when a parameter is absent.
	 */
	public static final int ERROR = -1;
	
	private String mKey;
	private String mCmd;
	private String mParamsStr;
	/**
	 * Values must already have the types the getters cast to: Integer for most numeric keys, Long
	 * for the three time keys and String for text keys.
	 */
	private Map<String,Object> mParams;
	
	public void setKey(String key) {
		mKey = key;
	}
	
	public String getKey() {
		return mKey;
	}
	
	public void setCmd(String cmd) {
		mCmd = cmd;
	}
	
	public String getCmd() {
		return mCmd;
	}
	
	public void setParamsStr(String params) {
		mParamsStr = params;
	}
	
	public String getParamsStr() {
		return mParamsStr;
	}
	
	/**
	 * Stores the caller's map reference as is, so later changes to that map show through the
	 * getters.
	 */
	public void setParams(Map<String,Object> params) {
		mParams = params;
	}
	
	/**
	 * If CallId is present but mapped to null, unboxing throws NullPointerException, and a
	 * non-Integer value throws ClassCastException; every int getter below follows this same
	 * pattern.
	 */
	public int getParamCallId() {
		int callid = -1;
		if(mParams != null && mParams.containsKey("CallId")) {
			callid = (Integer)mParams.get("CallId");
		}
		return callid;
	}
	
	public int getParamReason() {
		int reason = -1;
		if(mParams != null && mParams.containsKey("Reason")) {
			reason = (Integer)mParams.get("Reason");
		}
		return reason;
	}
	
	public int getParamLine() {
		int line = -1;
		if(mParams != null && mParams.containsKey("Line")) {
			line = (Integer)mParams.get("Line");
		}
		return line;
	}
	
	public int getParamTimeout() {
		int timeout = -1;
		if(mParams != null && mParams.containsKey("Timeout")) {
			timeout = (Integer)mParams.get("Timeout");
		}
		return timeout;
	}
	
	public String getParamNumber() {
		String number = null;
		if(mParams != null && mParams.containsKey("Number")) {
			number = (String)mParams.get("Number");
		}
		return number;
	}
	
	public int getParamMode() {
		int mode = -1;
		if(mParams != null && mParams.containsKey("Mode")) {
			mode = (Integer)mParams.get("Mode");
		}
		return mode;
	}
	
	public int getParamCount() {
		int count = -1;
		if(mParams != null && mParams.containsKey("Count")) {
			count = (Integer)mParams.get("Count");
		}
		return count;
	}
	
	public int getParamType() {
		int type = -1;
		if(mParams != null && mParams.containsKey("Type")) {
			type = (Integer)mParams.get("Type");
		}
		return type;
	}
	
	public int getParamStatus() {
		int status = -1;
		if(mParams != null && mParams.containsKey("Status")) {
			status = (Integer)mParams.get("Status");
		}
		return status;
	}
	
	public int getParamExternLine() {
		int externline = -1;
		if(mParams != null && mParams.containsKey("ExternLine")) {
			externline = (Integer)mParams.get("ExternLine");
		}
		return externline;
	}
	
	/**
	 * String getters return null both when the key is absent and when it maps to null, so the two
	 * cases look the same.
	 */
	public String getParamExternLineName() {
		String linename = null;
		if(mParams != null && mParams.containsKey("ExternLineName")) {
			linename = (String)mParams.get("ExternLineName");
		}
		return linename;
	}
	
	public int getParamDirection() {
		int dir = -1;
		if(mParams != null && mParams.containsKey("Direction")) {
			dir = (Integer)mParams.get("Direction");
		}
		return dir;
	}
	
	/**
	 * Maps the Direction parameter to text: 0 gives "incoming" and 1 gives "outgoing", while any
	 * other value, such as 2, or a missing key read as -1, gives null.
	 */
	public String getParamDirectionStr() {
		int dir = getParamDirection();
		String str = null;
		if(dir != -1) {
			// 0 = incoming, 1 = outgoing
			if(dir == 0) {
				str = "incoming";
			} else if(dir == 1) {
				str = "outgoing";
			}
		}
		return str;
	}
	
	public String getParamName() {
		String name = null;
		if(mParams != null && mParams.containsKey("Name")) {
			name = (String)mParams.get("Name");
		}
		return name;
	}
	
	public String getParamTalkNumber() {
		String tnumber = null;
		if(mParams != null && mParams.containsKey("TalkNumber")) {
			tnumber = (String)mParams.get("TalkNumber");
		}
		return tnumber;
	}
	
	public String getParamCalledNumber() {
		String cnumber = null; 
		if(mParams != null && mParams.containsKey("CalledNumber")) {
			cnumber = (String)mParams.get("CalledNumber");
		}
		return cnumber;
	}
	
	public String getParamLocation() {
		String loc = null;
		if(mParams != null && mParams.containsKey("Location")) {
			loc = (String)mParams.get("Location");
		}
		return loc;
	}
	
	/**
	 * The three time getters cast to Long, so a value stored as an Integer throws
	 * ClassCastException instead of widening.
	 */
	public long getParamRequesTime() {
		long requestTime = -1;
		if(mParams != null && mParams.containsKey("RequestTime")) {
			requestTime = (Long)mParams.get("RequestTime");
		}
		return requestTime;
	}
	
	public long getParamEstablishTime() {
		long establishTime = -1;
		if(mParams != null && mParams.containsKey("EstablishTime")) {
			establishTime = (Long)mParams.get("EstablishTime");
		}
		return establishTime;
	}

	public long getParamEndingTime() {
		long endingTime = -1;
		if(mParams != null && mParams.containsKey("EndingTime")) {
			endingTime = (Long)mParams.get("EndingTime");
		}
		return endingTime;
	}
	
	public int getParamVideoMode() {
		int videoMode = -1;
		if(mParams != null && mParams.containsKey("VideoMode")) {
			videoMode = (Integer)mParams.get("VideoMode");
		}
		return videoMode;
	}
	
	public int getParamVideoState() {
		int videoState = -1;
		if(mParams != null && mParams.containsKey("VideoState")) {
			videoState = (Integer)mParams.get("VideoState");
		}
		return videoState;
	}
	
	public int getParamCallState() {
		int callState = -1;
		if(mParams != null && mParams.containsKey("CallState")) {
			callState = (Integer)mParams.get("CallState");
		}
		return callState;
	}
	
	public int getParamRecordState() {
		int recordState = -1;
		if(mParams != null && mParams.containsKey("RecordState")) {
			recordState = (Integer)mParams.get("RecordState");
		}
		return recordState;
	}
	
	public int getParamContactId() {
		int id = -1;
		if(mParams != null && mParams.containsKey("ContactId")) {
			id = (Integer)mParams.get("ContactId");
		}
		return id;
	}
	
	/**
	 * The Action and Option getters use the same -1 default, so an option deliberately set to -1
	 * reads the same as one never set.
	 */
	public int getParamAction() {
        int i = -1;
        if(mParams != null && mParams.containsKey("Action")) {
        	i = (Integer)mParams.get("Action");
        }
        return i;
    }
    
    public int getParamOption1() {
        int i = -1;
        if(mParams != null && mParams.containsKey("Option1")) {
        	i = (Integer)mParams.get("Option1");
        }
        return i;
    }
    
    public int getParamOption2() {
        int i = -1;
        if(mParams != null && mParams.containsKey("Option2")) {
        	i = (Integer)mParams.get("Option2");
        }
        return i;
    }
    
    public int getParamOption3() {
        int i = -1;
        if(mParams != null && mParams.containsKey("Option3")) {
        	i = (Integer)mParams.get("Option3");
        }
        return i;
    }
}
