/*
 * Holds a type, a new-call support flag and an array of CallInfo entries, and serialises them as
 * an Android Parcelable that DialerInfo nests inside itself. Unlike the sibling classes, it writes
 * the array by hand: a count followed by each entry's own writeToParcel output. readFromParcel
 * rebuilds the entries through CallInfo.CREATOR in that same order. setCall appends one entry by
 * copying into a longer array.
 */
package com.telvivik.mtservice;

import android.os.Parcel;
import android.os.Parcelable;

public class SelectionInfo implements Parcelable {
    public int      mType;
    public int      mIsSupportNewCall;   
    public CallInfo[] mCalls;
    
    public SelectionInfo(int type) {
        super();
        mType = type;
        // An empty array rather than null, so setCall can append at once; the no-arg constructor,
        // and the Parcel constructor with a zero count, leave mCalls null.
        mCalls = new CallInfo[0];
    }
    
    public SelectionInfo() {
        super();
    }
    
    public SelectionInfo(int type, int isSupportNewCall,CallInfo[] calls) {
        initSelectionInfo(type, isSupportNewCall, calls);
    }
    
    public SelectionInfo(Parcel source) {
        readFromParcel(source);
    }
    
    public void initSelectionInfo(int type, int isSupportNewCall, CallInfo[] calls) {
        mType = type;
        mIsSupportNewCall = isSupportNewCall;
        mCalls = calls;
    }
    
    public int getType() {
        return mType;
    }
    
    public int getIsSupportNewCall() {
        return mIsSupportNewCall;
    }
    
    public void setIsSupportNewCall(int isSupportNewCall) {
        mIsSupportNewCall = isSupportNewCall;
    }
    
    public CallInfo[] getCalls() {
        return mCalls;
    }
    
    public void setCalls(CallInfo[] calls) {
        mCalls = calls;
    }
    
    /**
     * Needs a non-null mCalls. Each call allocates an array one slot longer and copies the old
     * entries; with two calls stored, a three-slot array holds them at 0 and 1, and ci goes at 2.
     */
    public void setCall(CallInfo ci) {
        CallInfo[] tmpCalls = new CallInfo[mCalls.length + 1];
        System.arraycopy(mCalls, 0, tmpCalls, 0, mCalls.length);
        tmpCalls[tmpCalls.length - 1] = ci;
        mCalls = tmpCalls;
    }
    
    public String toString() {
        StringBuilder sb = new StringBuilder("\nSelectionInfo = {");
        
        CallInfo ci = null;
        
        sb.append(" Type: ");             sb.append(getType());
        sb.append(" IsSupportNewCall: "); sb.append(getIsSupportNewCall());
        if (mCalls != null) {
            // Entries are not null-checked here, so every element must be non-null.
            for (int i = 0; i < mCalls.length; i++) { 
	            ci = mCalls[i];
	            sb.append("\n\tCall ");
	            sb.append(i);
	            sb.append(" ");
	            sb.append(ci.toString());
            }
        }
        
        return sb.toString();
    }
    
    @Override
    public int describeContents() {
        return 0;
    }
    
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mType);    
        dest.writeInt(mIsSupportNewCall);

        int count = 0;
        
        // A null array is written as count 0, so it reads back as null.
        if (mCalls != null) {
            count = mCalls.length;
        } else {
        	count = 0;
        }
        dest.writeInt(count);
        
        for (int i = 0; i < count; i++) {
            // Entries are written inline with no class name or null marker, so each must be
            // non-null, and the reader must call CallInfo.CREATOR directly in the same order.
            mCalls[i].writeToParcel(dest, 0);
        }
    }
    
    private final void readFromParcel(Parcel source) {
        mType             = source.readInt();
        mIsSupportNewCall = source.readInt();
        
        int count = source.readInt();
        // A count of 0 or less leaves mCalls unchanged, which is null when reached from the Parcel
        // constructor.
        if (count > 0) {
            mCalls = new CallInfo[count];
            for (int i = 0; i < count; i++) {
                mCalls[i] = CallInfo.CREATOR.createFromParcel(source);
            }
        }
    }
    
    public static final Parcelable.Creator<SelectionInfo> CREATOR = new Parcelable.Creator<SelectionInfo>() {
        public SelectionInfo createFromParcel(Parcel in) {
            return new SelectionInfo(in);
        }
        
        public SelectionInfo[] newArray(int size) {
            return new SelectionInfo[size];
        }
    };

}
