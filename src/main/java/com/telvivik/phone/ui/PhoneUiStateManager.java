/*
 * Decides whether UIManager is told the phone UI is resumed or paused. The resumed state is forced
 * while the dialer, call screen or selection is visible or about to open. The startOpen* methods
 * raise a flag that setUiState honours for up to 500 ms, which covers a screen that has been
 * requested but is not yet reported as foreground by PhoneApp.
 */
package com.telvivik.phone.ui;

import android.os.Handler;
import android.util.Log;

import com.telvivik.phone.PhoneApp;
import com.telvivik.phone.UIManager;

public class PhoneUiStateManager {
    
    private static final String TAG = "PhoneUiStateManager";
    
    public static final int STATE_RESUME = 0;
    public static final int STATE_PAUSE = 1;
    
    private UIManager mUIManager = null;
    /**
     * Created with no Looper argument, so it posts to the Looper of the thread that first calls
     * getInstance; that thread must have a Looper.
     */
    private Handler mHandler;
    
    private boolean mOpenDialer;
    private boolean mOpenSelection;
    private boolean mOpenCallScreen;
    private boolean mSelectionShowing;
    
    private static PhoneUiStateManager sInstance;
    
    public static PhoneUiStateManager getInstance(){
        if(sInstance == null){
            sInstance = new PhoneUiStateManager();
        }
        return sInstance;
    }
    
    /**
     * Starts at -1, which matches neither state, so the first setUiState call always reaches
     * UIManager.
     */
    private int mUiState = -1;
    
    private PhoneUiStateManager(){
        mHandler = new Handler();
        mUIManager = UIManager.getDefault();
    }
    
    public void setUiState(int state){
        // Example: after startOpenDialer, a setUiState(STATE_PAUSE) within 500 ms is turned into
        // STATE_RESUME.
        if(isDialerForeground() || isCallScreenForeground()|| mSelectionShowing
                || mOpenDialer || mOpenCallScreen || mOpenSelection){
            //拨号界面或者通话界面需要可见
            state = STATE_RESUME;
        }
        Log.i(TAG, "mOpenDialer = " + mOpenDialer+",mOpenCallScreen = " +mOpenCallScreen);
        // A pending-open flag is dropped once its screen is really in front, so from then on the
        // forced resume depends on the foreground check alone.
        if(isDialerForeground() && mOpenDialer){
            mOpenDialer = false;
        }
        if(isCallScreenForeground() && mOpenCallScreen){
            mOpenCallScreen = false;
        }
        if(state != mUiState){
            mUIManager.setUIState(state);
            mUiState = state;
            Log.i(TAG, " *** finally setUiState " + mUiState);
        }
    }
    
    public void startOpenDialer(){
        mOpenDialer = true;
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mOpenDialer = false;
            }
        }, 500);
    }
    
    public void startOpenCallScreen(){
        mOpenCallScreen = true;
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mOpenCallScreen = false;
            }
        }, 500);
    }
    
    public void startOpenSelection(){
        mOpenSelection = true;
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mOpenSelection = false;
            }
        }, 500);
    }
    
    /**
     * Showing or hiding the selection ends its pending-open window at once.
     */
    public void setSelectionShowing(boolean show){
        mSelectionShowing = show;
        mOpenSelection = false;
    }
    
    private boolean isDialerForeground(){
        PhoneApp app = PhoneApp.getInstance();
        boolean result = app.isShowingDialer();
        return result;
    }
    
    private boolean isCallScreenForeground(){
        PhoneApp app = PhoneApp.getInstance();
        boolean result = app.isShowingCallScreen();
        return result;
    }
}
