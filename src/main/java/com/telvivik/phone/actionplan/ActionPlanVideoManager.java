/*
 * Plays a video for a chosen call when a broadcast asks for it. The receiver stores the target
 * number, line, direction, stage and URI, then tests on a worker thread whether a TCP connection
 * to the URI's host succeeds. Back on the main thread it keeps or clears the URI and, if a current
 * call already matches, tells the weakly held ActionPlanListener to show it. Call-state callbacks
 * from UIManager then show the video when a matching call reaches the requested stage and stop it
 * on hold, on call video, at session end or when calls go idle. setup must run before any of this
 * happens, and release undoes it.
 */
package com.telvivik.phone.actionplan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.telvivik.mtservice.CallInfo;
import com.telvivik.phone.CallStateListener;
import com.telvivik.phone.PhoneApp;
import com.telvivik.phone.R;
import com.telvivik.phone.UIManager;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

public class ActionPlanVideoManager {
    
    public static final String TAG = "ActionPlanVideoManager";
    
    private static final boolean DEBUG = true;
    private static final String ACTION_DISPLAY_VIDEO = "com.telvivik.mtservice.action.ACTION_PLAN_VIDEO";
    private static final String EXTRA_LINE = "line";
    private static final String EXTRA_NUMBER = "number";
    private static final String EXTRA_TYPE = "type";
    private static final String EXTRA_DIRECTION = "direction";
    private static final String EXTRA_URI = "uri";
    /**
     * Broadcast values saying which calls the video applies to; isSameDirection shows how they
     * pair with a call's own direction.
     */
    private static final int DIRECTION_INCOMING = 0x00;
    private static final int DIRECTION_OUTGOING = 0x01;
    private static final int DIRECTION_ALL = 0x02;
    
    /**
     * Display stage from the broadcast. NONE, the value after a reset, makes showVideo false for
     * every call.
     */
    private static final int DISPLAY_TYPE_NONE = -1;
    private static final int DISPLAY_TYPE_EARLY = 0x00;
    private static final int DISPLAY_TYPE_CONNECTED = 0x01;
    
    private Context mContext;
    
    private Uri mVideoUri;
    
    private int mDisplayLine;
    private String mDisplayNumber;
    private int mDisplayType = DISPLAY_TYPE_NONE;
    private String mUriString;
    private int mDisplayDirection;
    private Handler mHandler;
    /**
     * Runs on the main thread with the result of isActiveUri. Success parses the stored URI
     * string, and failure clears both URI fields. The first current call for which showVideo holds
     * then gets onDisplayActionPlan, with a null URI when the check failed, and the loop stops
     * there.
     */
    private UriCheckListener mCheckListener = new UriCheckListener() {

        @Override
        public void onCheckOk(final boolean success) {
        	if(DEBUG) Log.d(TAG, "onCheckOk="+success);

			if (success) {
				mVideoUri = Uri.parse(mUriString);
			} else {
				mUriString = "";
				mVideoUri = null;
				if(DEBUG) Log.w(TAG, "onCheckOk=" + mContext.getString(R.string.toast_message_action_plan_error));
			}
			
			CallInfo[] calls = UIManager.getDefault().getAllCallInfos();
	        if (calls != null && calls.length > 0) {
	        	ActionPlanListener listener;
	            for (CallInfo ci : calls) {
	                if (showVideo(ci)) {
	                    listener = null;
				        if (mListener != null) {
				            listener = mListener.get();
				        }
				        
				        if (listener != null) {
				            listener.onDisplayActionPlan(mVideoUri);
				        }
				        Log.i(TAG, "receive broadcast play video!");
					return;
				    }
	            }
	        }
        }
    };
    
    
    public interface UriCheckListener {
        
        void onCheckOk(boolean success);
    }
    
    /**
     * Always builds a new manager on the application context; it does nothing until setup is
     * called.
     */
    public static synchronized ActionPlanVideoManager create(Context context) {
        context = context.getApplicationContext();
        return new ActionPlanVideoManager(context);
    }
    
    /**
     * Uses the object the application context returns for the name TAG. Otherwise it returns a new
     * manager that is neither stored nor set up.
     */
    public static synchronized ActionPlanVideoManager getInstance(Context context) {
        context = context.getApplicationContext();
        ActionPlanVideoManager result = (ActionPlanVideoManager) context.getSystemService(TAG);
        if (result == null) {
            result = new ActionPlanVideoManager(context);
        }
        return result;
    }
    
    public interface ActionPlanListener {
        
        void onDisplayActionPlan(Uri uri);
        
        void onStopActionPlan();
    }
    
    private WeakReference<ActionPlanListener> mListener;
    
    /**
     * Runs on the main thread, since it is registered without a handler.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        
        @Override
        public void onReceive(Context context, Intent intent) {
            mDisplayLine = intent.getIntExtra(EXTRA_LINE, 0);
            mDisplayNumber = intent.getStringExtra(EXTRA_NUMBER);
            mDisplayType = intent.getIntExtra(EXTRA_TYPE, DISPLAY_TYPE_NONE);
            mUriString = intent.getStringExtra(EXTRA_URI);
            mDisplayDirection = intent.getIntExtra(EXTRA_DIRECTION, DIRECTION_ALL);
            
            if (!TextUtils.isEmpty(mUriString)) {
                mUriString = mUriString.trim();
            }
            
            Log.i(TAG,
                    String.format(
                            "receive broadcast number=%s,line=%d,direction=%d,type=%d,uri=%s",
                            mDisplayNumber, mDisplayLine, mDisplayDirection, mDisplayType, mUriString));

			
			// A local copy, so the worker tests this broadcast's URI. The blocking connect in
			// isActiveUri has to stay off the main thread. Its result is posted back to the main
			// looper, so onCheckOk and the fields it writes stay on that thread.
			final String uriString = mUriString;
			new Thread(new Runnable() {

				@Override
				public void run() {
					final boolean isActive = !TextUtils.isEmpty(uriString) && isActiveUri(Uri.parse(uriString));
					new Handler(Looper.getMainLooper()).post(new Runnable() {

						@Override
						public void run() {
							mCheckListener.onCheckOk(isActive);
						}
					});
				}
			}).start();
        }
    };
    
    /**
     * Ringing, alerting, talking and the end of call video try to start the video. Hold and the
     * start of call video stop it but keep the parameters. Session end stops the video and clears
     * the parameters for the matching call, and ending and idle stop it for any call.
     */
    private CallStateListener mCallStateListener = new CallStateListener() {
        
        public void onSessionEnd(int callId, int reason, CallInfo ci) {
            processStopVideo(ci, true);
        }
        
        public void onStateEnding(int reason, CallInfo ci) {
            forceStopVideo();
        }
        
        public void onStateAlerting(CallInfo ci) {
            processShowVideo(ci);
        }
        
        public void onStateRing(CallInfo ci) {
            processShowVideo(ci);
        }
        
        public void onStateTalking(CallInfo ci) {
            processShowVideo(ci);
        }
        
        public void onStateHeld(CallInfo ci) {
            processStopVideo(ci, false);
        }
        
        public void onStateHolding(CallInfo ci) {
            processStopVideo(ci, false);
        }
        
        public void onSessionVideoOK(int callid, int mode) {
            // A call id with no CallInfo gives null, which isMe rejects, so nothing happens.
            CallInfo ci = UIManager.getDefault().getCallInfo(callid);
            processStopVideo(ci, false);
        }
        
        public void onSessionVideoEnd(int callid, int reason) {
            CallInfo ci = UIManager.getDefault().getCallInfo(callid);
            processShowVideo(ci);
        }
        
        public void onStateIdle() {
            forceStopVideo();
        }
    };
    
    private ActionPlanVideoManager(Context context) {
        mContext = context;
        mHandler = new Handler(Looper.myLooper());
    }
    
    public void setup() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_DISPLAY_VIDEO);
        // Only broadcasts from senders holding PhoneApp.PERMISSION_BROADCAST are delivered.
        mContext.registerReceiver(mReceiver, filter, PhoneApp.PERMISSION_BROADCAST, null);
        UIManager.getDefault().listen(mCallStateListener, 1);
    }
    
    /**
     * Must follow setup, because unregisterReceiver throws IllegalArgumentException for a receiver
     * that is not registered.
     */
    public void release() {
        mContext.unregisterReceiver(mReceiver);
        UIManager.getDefault().listen(mCallStateListener, 0);
    }
    
    /**
     * 判断当前通话状态是否需要显示视频
     */
    public boolean showVideo(CallInfo ci) {
        // && binds tighter than ||, so this is isMe and either the early stage with an early call
        // or the connected stage with a talking call.
        return isMe(ci) && (mDisplayType == DISPLAY_TYPE_EARLY && isEarly(ci)
                ||
                mDisplayType == DISPLAY_TYPE_CONNECTED && isTalking(ci));
    }
    
    public Uri getVideoUri() {
        return mVideoUri;
    }
    
    public void setListener(ActionPlanListener listener) {
        // Held weakly: if the caller keeps no other reference, the listener can be collected, and
        // each notification then finds null and skips it.
        mListener = new WeakReference<ActionPlanListener>(listener);
    }
    
    public void handleFromCallScreen(CallInfo ci) {
        Log.i(TAG, "handleFromCallScreen");
        processShowVideo(ci);
    }
    
    private boolean isMe(CallInfo ci) {
        if (ci == null) {
            return false;
        }
        String contect = ci.getCalledNumber();
        int line = ci.getExternLine();
        if (line >= 0x21) {
            line = line & 0xF;
        }
        // TextUtils.equals handles null, so a cleared number matches only a call whose called
        // number is also null.
        if (TextUtils.equals(mDisplayNumber, contect)
                && (mDisplayLine == line || mDisplayLine == 0)) {
            return true;
        }
        return false;
    }
    
    private boolean isEarly(CallInfo ci) {
        if (isSameDirection(ci)) {
            // Call states 4 and 5 count as early, and so does state 7 unless the video state is 3.
            switch (ci.getCallState()) {
            case 4:
            case 5:
                return true;
            case 7:
                return !(ci.getVideoState() == 3);
            default:
                break;
            }
        }
        return false;
    }
    
    private boolean isTalking(CallInfo ci) {
        if (isSameDirection(ci)) {
            switch (ci.getCallState()) {
            case 7:
                // Only state 7 without video state 3 counts as talking.
                return !(ci.getVideoState() == 3);
            default:
                break;
            }
        }
        return false;
    }
    
    private boolean isSameDirection(CallInfo ci) {
        // A call direction of 0 pairs with OUTGOING or ALL from the broadcast, and 1 with INCOMING
        // or ALL; any other value never matches.
        switch (ci.getDirection()) {
        case 0:
            if (mDisplayDirection == DIRECTION_OUTGOING || mDisplayDirection == DIRECTION_ALL) {
                return true;
            }
            break;
        case 1:
            if (mDisplayDirection == DIRECTION_INCOMING || mDisplayDirection == DIRECTION_ALL) {
                return true;
            }
            break;
        default:
            break;
        }
        return false;
    }
    
    private void processShowVideo(CallInfo ci) {
        if (showVideo(ci)) {
            // A null URI means no check has succeeded since the last reset, so nothing is shown.
            if (mVideoUri != null) {
                ActionPlanListener listener = null;
                if (mListener != null) {
                    listener = mListener.get();
                }
                Log.i(TAG, "start action plan video play: " + mVideoUri + ",listener=" + listener);
                if (listener != null) {
                    listener.onDisplayActionPlan(mVideoUri);
                }
            }
        }
    }
    
    private void processStopVideo(CallInfo ci, boolean clearParams) {
        if (isMe(ci)) {
            ActionPlanListener listener = null;
            if (mListener != null) {
                listener = mListener.get();
            }
            Log.i(TAG, "stop action plan video play! listener=" + listener);
            if (listener != null) {
                listener.onStopActionPlan();
            }
            
            // Only session end clears the target, so a later call to the same number shows no
            // video until a new broadcast arrives.
            if (clearParams) {
                mDisplayLine = 0;
                mDisplayNumber = null;
                mDisplayType = DISPLAY_TYPE_NONE;
                mVideoUri = null;
                mUriString = "";
            }
        }
    }
    
    /**
     * Stops for any call and resets the target, leaving mUriString and mDisplayDirection as they
     * were.
     */
    private void forceStopVideo() {
        ActionPlanListener listener = null;
        if (mListener != null) {
            listener = mListener.get();
        }
        if (listener != null) {
            listener.onStopActionPlan();
        }
        mDisplayLine = 0;
        mDisplayNumber = null;
        mDisplayType = DISPLAY_TYPE_NONE;
        mVideoUri = null;
    }

	private boolean isActiveUri(Uri modelUri) {
		boolean isActive = false;
		Socket socket = new Socket();
		try {
			String changeModelUri = modelUri.getHost();
			int port = modelUri.getPort();
			Log.d("@@@", ""+ "=" + port);
			if (port == -1) {
				port = 554;
			}
			InetSocketAddress isa = new InetSocketAddress(
					InetAddress.getByName(changeModelUri), port);
			// Waits up to 12000 ms. A timeout, a refusal or an unresolvable host throws and leaves
			// the result false, and the socket is closed in every case.
			socket.connect(isa, 12000);
			isActive = socket.isConnected();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				socket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return isActive;
	}
}
