/*
 * Bundles the data for one call entry (call id, type, number, default line, line-selection flag,
 * an array of ExternLine entries and an optional SelectionInfo) and carries it across processes as
 * an Android Parcelable. writeToParcel and readFromParcel must handle the fields in the same
 * order. The nested ExternLine array and SelectionInfo are flattened by their own Parcelable code
 * and read back with their own class loaders. toString walks the same structure for logging and
 * tolerates a null array or null entries.
 */
package com.telvivik.mtservice;

import android.os.Parcel;
import android.os.Parcelable;

public class DialerInfo implements Parcelable {
	
    /**
     * Null after the no-arg constructor, and after parcel reading when the parcel held a null or
     * empty array; toString checks for null, setExternLine does not.
     */
    public 		ExternLine[]  mExternLines;
	public 		String 		  	mNumber;	
	public 		int 		  	mCallId;
    public 		int 			mType;
    public 		int 			mDefaultLine;
    public 		int 			mIsSelectLine;
    private		SelectionInfo 	mSi;

    
    public static final int		UN_SELECT_LINE	= 0;  
    public static final int 	SELECT_LINE 			= 1;
    
    public static final int 	TYPE_PREDIAL 			= 1;
    public static final int 	TYPE_NORMAL 			= 2;
    public static final int 	TYPE_NEWCALL 			= 3;    //special call type
    public static final int 	TYPE_FORWARD 			= 4;    //special call type
    public static final int 	TYPE_TRANSFER 			= 5;    //special call type
    public static final int 	TYPE_CONFERENCE 		= 6;    //special call type

    
	/**
	 * Starts with an empty array rather than null, so getExternLines can be iterated straight
	 * away, though setExternLine cannot store into a zero-length array.
	 */
	public DialerInfo(int type){
	    mType = type;
		mExternLines = new ExternLine[0];
	}
	
	public DialerInfo(Parcel source){
	    readFromParcel(source);
	}

	public DialerInfo() {
	    super();
	}

	/**
	 * Keeps the caller's array reference as given, without copying, so later changes to that array
	 * show through here.
	 */
	public DialerInfo(int callid, int type, String number, int defaultLine,
			int isSelectLine, ExternLine[] externLine) {
		mCallId=callid;
		mType=type;
		mNumber=number;
		mDefaultLine=defaultLine;
		mIsSelectLine=isSelectLine;
		mExternLines=externLine;
	}

	public int getCallId() {
		return mCallId;
	}

	public int getType() {
		return mType;
	}

	public String getNumber() {
		return mNumber;
	}

	public void setNumber(String number) {
		mNumber = number;
	}

	public int getDefaultLine() {
		return mDefaultLine;
	}

	public void setDefaultLine(int defaultLine) {
		mDefaultLine = defaultLine;
	}

	public int getIsSelectLine() {
		return mIsSelectLine;
	}

	public void setIsSelectLine(int isSelectLine) {
		mIsSelectLine = isSelectLine;
	}

	public ExternLine[] getExternLines() {
		return mExternLines;
	}

	public void setExternLines(ExternLine[] externLines) {
		mExternLines = externLines;
	}
	
	/**
	 * Index must already lie within mExternLines, which is never grown here; with the empty array
	 * from the type-only constructor any index throws ArrayIndexOutOfBoundsException, and a null
	 * array throws NullPointerException.
	 */
	public void setExternLine(ExternLine externLine, int Index) {
		mExternLines[Index] = externLine;
	}
	
	public void setSelectionInfo(SelectionInfo si) {
        mSi = si;
    }
	
	public SelectionInfo getSelectionInfo() {
        return mSi;
    }
	
	public String toString() {
	    int len = 0;
	    ExternLine el = null;
	    StringBuilder builder = new StringBuilder();
	    
	    builder.append("\nDialerInfo = ");
	    builder.append(" CallId: ");           builder.append(getCallId());
	    builder.append(" Type: ");             builder.append(getType());
	    builder.append(" Number: ");           builder.append(getNumber());
	    builder.append(" DefaultLine: ");      builder.append(getDefaultLine());
	    builder.append(" IsSelectLine: ");     builder.append(getIsSelectLine());
	    
	    // A null array adds nothing; a null entry prints a placeholder line instead of its
	    // details.
	    if (mExternLines != null) {
	        len = mExternLines.length;
	        for (int i = 0; i < len; i++) {
	            el = mExternLines[i];
	            builder.append("\n\tExternLine ID: ");
	            builder.append(i);
	            builder.append(" ");
	            if (el != null) {
	                builder.append(el.toString());
	            } else {
	                builder.append(" externalLine:");
	                builder.append(i);
	                builder.append("  info is NULL!");
	            }
	        }
	    }

	    builder.append("\n\tmSi: ");   builder.append(mSi);
	    return builder.toString();
	} 

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the wire format: readFromParcel reads callId, type, number, defaultLine,
        // isSelectLine, the line array and then mSi in exactly this sequence, or every later field
        // is misread.
        dest.writeInt(mCallId);
        dest.writeInt(mType);
        dest.writeString(mNumber);
        dest.writeInt(mDefaultLine);
        dest.writeInt(mIsSelectLine);
        // writeParcelableArray stores each ExternLine with its class name, which is why the reader
        // passes ExternLine's class loader.
        dest.writeParcelableArray(mExternLines, flags);
        // A null mSi is written as a null marker and reads back as null.
        dest.writeParcelable(mSi, flags);
    }

    private final void readFromParcel(Parcel source) {
        mCallId             = source.readInt();
        mType               = source.readInt();  
        mNumber             = source.readString(); 
        mDefaultLine        = source.readInt();
        mIsSelectLine       = source.readInt();
        
        Parcelable[] tempParcelArray = source.readParcelableArray(ExternLine.class.getClassLoader());
        // Only a non-empty array replaces mExternLines; for a null or zero-length array the field
        // keeps its default null, so an empty array comes back as null after a round trip.
        if (tempParcelArray != null && tempParcelArray.length > 0) {
            mExternLines = new ExternLine[tempParcelArray.length];
            for (int i = 0 ; i < tempParcelArray.length ; i++) {
                // The cast is needed because readParcelableArray returns Parcelable[] rather than
                // ExternLine[].
                mExternLines[i] = (ExternLine)tempParcelArray[i];
            }
        }
        
        mSi = (SelectionInfo)source.readParcelable(SelectionInfo.class.getClassLoader());
    }
    
    // This is a statics field
    public static final Parcelable.Creator<DialerInfo> CREATOR = new Parcelable.Creator<DialerInfo>() {
        // Rebuilds a DialerInfo through the Parcel constructor, which reads fields in the order
        // writeToParcel wrote them.
        public DialerInfo createFromParcel(Parcel in) {
            return new DialerInfo(in);
        }

        public DialerInfo[] newArray(int size) {
            return new DialerInfo[size];
        }
    };

}
