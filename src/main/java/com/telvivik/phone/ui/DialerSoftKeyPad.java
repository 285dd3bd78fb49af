/*
 * Drives a row of four soft-key buttons whose labels and event codes depend on the dialer's
 * current mode. initializationUI picks a label array and an event array for a mode and writes them
 * onto the buttons, storing each event code in the button's tag. Touches, long presses and
 * hardware keys all end in clickSoftKeyEvent, which passes the tagged code to the registered
 * OnClickSoftKeyListener. A button whose label slot is -1 is blanked, disabled and untagged, so
 * its events are dropped.
 */
package com.telvivik.phone.ui;

import android.app.Activity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.telvivik.phone.R;

import java.util.ArrayList;
import java.util.List;

public class DialerSoftKeyPad implements View.OnClickListener , View.OnLongClickListener{
    private static final String TAG = "DialerSoftKeyPad";
    protected OnClickSoftKeyListener mOnClickSoftKeyListener;

    private LinearLayout mSoftKeyPad = null;
    private Activity mContext = null;
    
    private List<Button> mSoftkeyViewList = null;
    
    
    /**
     * Event codes delivered to the listener in place of button identities, so the listener does
     * not depend on key position.
     */
    public static final int EVENT_MEMORYKEY    = 0x01;
    public static final int EVENT_VIDEO        = 0x02;
    public static final int EVENT_AUDIO        = 0x03;
    public static final int EVENT_QUIT         = 0x04;
    public static final int EVENT_CANCEL    = 0x05;
    
    public static final int EVENT_FORWARD   = 0x29;
    public static final int EVENT_TRANSFER_TRANSFER  = 0x33;
    public static final int EVENT_TRANSFER_DIAL = 0x34;
    
    /**
     * String resource IDs for each key's label; -1 marks a key to be blanked and disabled.
     */
    private int[] mDisplayArraysID  = null; 
    /**
     * Event codes matched by index to mDisplayArraysID; only read where the label slot is not
     * negative.
     */
    private int[] mEventArrays = null;
    
    public DialerSoftKeyPad(View container, int softKeyPadID){
    	mSoftKeyPad = (LinearLayout) container.findViewById(softKeyPadID);
    	
    	addSoftkeyView();
        if (mSoftkeyViewList != null && mSoftkeyViewList.size() > 0)
        {
            for (Button softkeyView : mSoftkeyViewList)
            {
            	softkeyView.setOnClickListener(this);
            	softkeyView.setOnLongClickListener(this);
            	// Keys are made unfocusable so the pad is driven by touch and the mapped hardware
            	// keys in setSoftkeyClickEvent.
            	softkeyView.setFocusable(false);
            }
        }
        
        //softkeyPad no Focus
        mSoftKeyPad.setFocusable(false);
    }
    
    /**
     * Unlike the container constructor, this one keeps the Activity in mContext.
     */
    public DialerSoftKeyPad(Activity context, int softKeyPadID)
    {
        mContext = context;
        mSoftKeyPad = (LinearLayout) mContext.findViewById(softKeyPadID);
        
        addSoftkeyView();
        if (mSoftkeyViewList != null && mSoftkeyViewList.size() > 0)
        {
            for (Button softkeyView : mSoftkeyViewList)
            {
            	softkeyView.setOnClickListener(this);
            	softkeyView.setOnLongClickListener(this);
            	softkeyView.setFocusable(false);
            }
        }
        
        //softkeyPad no Focus
        mSoftKeyPad.setFocusable(false);

    }

    public void setOnClickSoftKeyListener(OnClickSoftKeyListener l)
    {
        mOnClickSoftKeyListener = l;
    }
    
    /**
     * Fixed order softKey1 to softKey4 decides which key codes in setSoftkeyClickEvent map to
     * which button.
     */
    private void addSoftkeyView()
    {
        mSoftkeyViewList = new ArrayList<Button>();
        
        mSoftkeyViewList.add((Button) mSoftKeyPad.findViewById(R.id.softKey1));
        mSoftkeyViewList.add((Button) mSoftKeyPad.findViewById(R.id.softKey2));
        mSoftkeyViewList.add((Button) mSoftKeyPad.findViewById(R.id.softKey3));
        mSoftkeyViewList.add((Button) mSoftKeyPad.findViewById(R.id.softKey4));
    }


    public void initializationUI(int softKeyType)
    {

        // Modes 1, 2 and any unknown value give the same memory, video, voice and quit layout;
        // mode 3 swaps quit for cancel.
        switch(softKeyType){
            case 0x0001:
                mDisplayArraysID = new int[]{R.string.dialer_softkey_memorykey, R.string.dialer_softkey_video,R.string.dialer_softkey_voice, R.string.dialer_softkey_quit};
                mEventArrays = new int[]{EVENT_MEMORYKEY, EVENT_VIDEO, EVENT_AUDIO, EVENT_QUIT};
                break;
            case 0x0002:
            {
            	mDisplayArraysID = new int[]{R.string.dialer_softkey_memorykey, R.string.dialer_softkey_video,R.string.dialer_softkey_voice, R.string.dialer_softkey_quit};
                mEventArrays = new int[]{EVENT_MEMORYKEY, EVENT_VIDEO, EVENT_AUDIO, EVENT_QUIT};
            }		
            	break;
            case 0x0003:
            {
            	mDisplayArraysID = new int[]{R.string.dialer_softkey_memorykey, R.string.dialer_softkey_video,R.string.dialer_softkey_voice, R.string.dialer_softkey_cancel};
                mEventArrays = new int[]{EVENT_MEMORYKEY, EVENT_VIDEO, EVENT_AUDIO, EVENT_CANCEL};
            }
                break;
            case 0x00004://forward
                // The third key has no role in forward mode, so -1 blanks it and leaves it without
                // a tag.
                mDisplayArraysID = new int[]{R.string.dialer_softkey_memorykey, R.string.dialer_softkey_forward, -1, R.string.dialer_softkey_cancel }; 
                mEventArrays = new int[]{EVENT_MEMORYKEY,EVENT_FORWARD, -1, EVENT_CANCEL };
                break;
            case 0x0005://transfer
                mDisplayArraysID = new int[]{R.string.dialer_softkey_memorykey,R.string.dialer_softkey_transfer,R.string.dialer_softkey_send,R.string.dialer_softkey_cancel }; 
                mEventArrays = new int[]{EVENT_MEMORYKEY,EVENT_TRANSFER_TRANSFER,EVENT_TRANSFER_DIAL,EVENT_CANCEL};
                
                
                break;
            default:
            	mDisplayArraysID = new int[]{R.string.dialer_softkey_memorykey, R.string.dialer_softkey_video,R.string.dialer_softkey_voice, R.string.dialer_softkey_quit};
                mEventArrays = new int[]{EVENT_MEMORYKEY, EVENT_VIDEO, EVENT_AUDIO, EVENT_QUIT};
                break;
        }
        // Both arrays have four entries, matching the four buttons by position.
        updateSoftkeyDisplayAndState(mDisplayArraysID,mEventArrays);
    }
    
    private void updateSoftkeyDisplayAndState(int[] displayArrays,int[] eventArrays)
    {
    	int len = displayArrays.length;
    	for(int i=0;i<len;++i)
    	{
    		if(mSoftkeyViewList == null || i > mSoftkeyViewList.size())
    			break;
    		Button softkeyView = mSoftkeyViewList.get(i);
    		// A negative label blanks the key and clears its tag, which makes clickSoftKeyEvent
    		// ignore it.
    		if (displayArrays[i] < 0)
    		{
    			softkeyView.setText("");
    			softkeyView.setEnabled(false);
    			softkeyView.setTag(null);
    		}
    		else
    		{
    			softkeyView.setText(displayArrays[i]);
    			softkeyView.setEnabled(true);
    			// The tag carries the event code that clickSoftKeyEvent hands to the listener.
    			softkeyView.setTag(Integer.valueOf(eventArrays[i]));
    		}
    	}
    }

    public void onClick(View v)
    {
    	clickSoftKeyEvent(v);
    }

    public boolean onLongClick(View v)
    {
    	clickSoftKeyEvent(v);
    	// Reports the long press as consumed so no separate click follows from the same touch.
    	return true;
    }
    /**
     * Key codes 94 to 97 stand for softkeys 1 to 4 by position; any other code leaves softkeyView
     * null and returns.
     */
    public void setSoftkeyClickEvent(int keyCode,KeyEvent event){
        if (mSoftkeyViewList == null || mSoftkeyViewList.size() < 1)
            return;
        int size = mSoftkeyViewList.size();
        Button softkeyView = null;
        switch (keyCode)
        {
            case 94:    
            	if (size >= 1) {
            		softkeyView = mSoftkeyViewList.get(0);
                }
            	else{
            		return;
            	}
                break;
            case 95:    
            	if (size >= 2) {
            		softkeyView = mSoftkeyViewList.get(1);
                }
            	else{
            		return;
            	}
            	break;
            case 96:  
            	if (size >= 3) {
            		softkeyView = mSoftkeyViewList.get(2);
                }
            	else{
            		return;
            	}
            	break;
            case 97:
            	if (size >= 4) {
            		softkeyView = mSoftkeyViewList.get(3);
                }
            	else{
            		return;
            	}
                break;
        }
        if(softkeyView == null){
            return;
        }
        // On key down an enabled key is drawn pressed and dispatched; a disabled key still goes
        // through dispatch, where its missing tag stops it.
        if(event.getAction() ==KeyEvent.ACTION_DOWN ){
        	if(softkeyView.isEnabled()){
        		softkeyView.setPressed(true);
        	}
        	clickSoftKeyEvent(softkeyView);
        }
        else if(event.getAction() ==KeyEvent.ACTION_UP ){
        	// Key up only clears the pressed look, so each press dispatches once.
        	softkeyView.setPressed(false);
        }
    		
    }
    
    /**
     * Views without a tag are ignored. Any exception during dispatch, including one caused by
     * having no listener set, is logged and swallowed. Always returns false; onLongClick ignores
     * the result and reports the long click as consumed.
     */
    private boolean clickSoftKeyEvent(View softkeyView)
    {
        Object msgWhat = softkeyView.getTag();
        if (msgWhat != null){                  
        	try {
            mOnClickSoftKeyListener.onClick(softkeyView,(Integer) msgWhat);
        	} catch (Exception e) {
    	         Log.e(TAG, "Do not use softkey! " + e.toString());
        	}
        }
    	return false;
    }

    public interface OnClickSoftKeyListener {
        void onClick(View softkeyView,int event);
    }
}
