/*
 * Describes one external line: protocol, name, registration status, number, registration server,
 * backup line, proxy, domain and an availability value, all kept in public fields with getters and
 * setters. It is an Android Parcelable so that arrays of it can travel inside DialerInfo.
 * writeToParcel writes the nine fields as ints and strings in a fixed order, and readFromParcel
 * reads them back in that same order. New objects start with registration status OFFLINE unless
 * the full constructor or initExternLine sets another value.
 */
package com.telvivik.mtservice;

import android.os.Parcel;
import android.os.Parcelable;

public class ExternLine implements Parcelable {	
    /**
     * Protocol codes meant for mProtocol; nothing in this class checks that a stored value is one
     * of them.
     */
    public static final int TYPE_SIP 			= 2;  
    public static final int TYPE_PSTN 			= 3;
    public static final int TYPE_IAX2 			= 4;    
    
    /**
     * Registration status codes meant for mRegStatus; setters and constructors accept any int, so
     * these are only conventions.
     */
    public static final int OFFLINE		= 2;  
    public static final int TIMEOUT 	= 3;
    public static final int BACKUP 		= 4;
    public static final int ONLINE		= 1;  
	
	
	public int  	mProtocol;
	public String 	mName;
    /**
     * The no-arg and protocol-only constructors keep this OFFLINE default; the Parcel constructor
     * overwrites it with whatever value was written.
     */
    public int 	  	mRegStatus         = OFFLINE;
    public String 	mNumber;
    public String 	mRegServer;	
    public int 	  	mBackupLine;
    public String 	mRegProxy;	
    public String 	mRegDomain;
    public int 		mIsAvailable;

	public ExternLine() {
	    super();
	}

	/**
	 * Only the protocol is set; strings stay null and ints 0, except mRegStatus, which stays
	 * OFFLINE.
	 */
	public ExternLine(int protocol) {
	    super();
	    mProtocol = protocol;
	}
	
	public ExternLine(int protocol, String name, int regStatus, 
	        String number, String regServer, int backupLine, 
	        String regProxy, String regDomain, int isAvailable) {
	    // Delegates so that construction and later re-initialisation share one list of
	    // assignments.
	    initExternLine(protocol, name, regStatus, number, regServer, backupLine, regProxy, regDomain, isAvailable);
        
    }
	
	public ExternLine(Parcel source){
	    readFromParcel(source);
	}
	
	/**
	 * Overwrites all nine fields at once, so it can also reset an existing object; the parameter
	 * order matches the full constructor.
	 */
	public void initExternLine(int protocol, String name, int regStatus, 
            String number, String regServer, int backupLine, 
            String regProxy, String regDomain, int isAvailable) {
        mProtocol    = protocol;
        mName        = name;
        mRegStatus   = regStatus;
        mNumber      = number;
        mRegServer   = regServer;
        mBackupLine  = backupLine;
        mRegProxy    = regProxy;
        mRegDomain   = regDomain;
        mIsAvailable = isAvailable;
    }

	public int getProtocol() {
		return mProtocol;
	}
	public String getName() {
		return mName;
	}

	public void setName(String name) {
		mName = name;
	}

	public int getRegStatus() {
		return mRegStatus;
	}

	public void setRegStatus(int regStatus) {
		mRegStatus = regStatus;
	}

	public String getNumber() {
		return mNumber;
	}

	public void setNumber(String number) {
		mNumber = number;
	}

	public String getRegServer() {
		return mRegServer;
	}

	public void setRegServer(String regServer) {
		mRegServer = regServer;
	}

	public int getBackupLine() {
		return mBackupLine;
	}

	public void setBackupLine(int backupLine) {
		mBackupLine = backupLine;
	}
	
	public String getRegProxy() {
		return mRegProxy;
	}
	
	public void setRegProxy(String regProxy) {
		mRegProxy = regProxy;
	}
	
	public String getRegDomain() {
		return mRegDomain;
	}

	public void setRegDomain(String regDomain){
		mRegDomain = regDomain;
	}
	
	public void setAvailableState(int isAvailable){
		mIsAvailable = isAvailable;
	}
	
	public int getAvailableState() {
		return mIsAvailable;
	}
	
	/**
	 * Null strings print as null because StringBuilder.append renders a null String that way.
	 */
	public String toString() {
	    StringBuilder builder = new StringBuilder("");
        
        builder.append(" Protocol: ");         builder.append(getProtocol());
        builder.append(" Name: ");             builder.append(getName());
        builder.append(" RegStatus: ");        builder.append(getRegStatus());
        builder.append(" Number: ");           builder.append(getNumber());
        builder.append(" RegServer: ");        builder.append(getRegServer());
        builder.append(" BackupLine: ");       builder.append(getBackupLine());
        builder.append(" RegProxy: ");         builder.append(getRegProxy());
        builder.append(" RegDomain: ");        builder.append(getRegDomain());
        builder.append(" AvailableState: ");   builder.append(getAvailableState());
        
        return builder.toString();
	}
	
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must match readFromParcel exactly, so a new field has to go at the same
        // position in both methods; writeString accepts null, and the matching readString returns
        // null.
        dest.writeInt(mProtocol);
        dest.writeString(mName);
        dest.writeInt(mRegStatus);
        dest.writeString(mNumber);
        dest.writeString(mRegServer);
        dest.writeInt(mBackupLine);
        dest.writeString(mRegProxy);
        dest.writeString(mRegDomain);
        dest.writeInt(mIsAvailable);
    }

    /**
     * Runs from the constructor after the field initialiser, so the OFFLINE default is replaced by
     * the parcelled status.
     */
    private final void readFromParcel(Parcel source) {
        mProtocol      = source.readInt();  
        mName          = source.readString(); 
        mRegStatus     = source.readInt();
        mNumber        = source.readString();	
        mRegServer     = source.readString();
        mBackupLine    = source.readInt();	
        mRegProxy      = source.readString();
        mRegDomain     = source.readString();
        mIsAvailable   = source.readInt();
    }
    
    // This is a statics field
    public static final Parcelable.Creator<ExternLine> CREATOR = new Parcelable.Creator<ExternLine>() {
        // Rebuilds an ExternLine through the Parcel constructor; DialerInfo's readParcelableArray
        // reaches it after reading the class name.
        public ExternLine createFromParcel(Parcel in) {
            return new ExternLine(in);
        }

        public ExternLine[] newArray(int size) {
            return new ExternLine[size];
        }
    };

}
