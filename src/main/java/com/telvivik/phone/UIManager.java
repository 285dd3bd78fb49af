/*
 * Connects the phone UI with a remote call service that it reaches through PhoneApp. UI code calls
 * the public command methods; each one fetches the current IAndroidService, forwards the request
 * over Binder, and logs and swallows any failure. Events travel the other way. UICallback's Binder
 * stub methods pack their arguments into a Message, using arg1/arg2, obj, or a Bundle keyed by the
 * EXTRA_ constants, and post it to UIHandler. UIHandler unpacks each message by its what-code and
 * calls the matching method on every CallStateListener registered through listen(). The first
 * getDefault() call decides which thread's Looper runs all listener callbacks, and
 * registerCallback() is what hands the stub to the service.
 */
package com.telvivik.phone;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;
import android.view.Surface;

import com.telvivik.mtservice.CallAttribute;
import com.telvivik.mtservice.CallInfo;
import com.telvivik.mtservice.DialerInfo;
import com.telvivik.mtservice.IAndroidService;
import com.telvivik.mtservice.IUICallback;
import com.telvivik.mtservice.SelectionInfo;
import com.telvivik.phone.test.UITest2;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Single shared instance that owns the listener list, the handler and the Binder callback; callers
 * reach it only through getDefault() because the constructor is private.
 */
public class UIManager {
	
	/**
	 * When true, commands log their arguments, and every callback and handler case logs the
	 * current thread name, which shows whether code is running on a Binder thread or on the
	 * handler's thread.
	 */
	private static final boolean DEBUG = true;
	private static final String TAG = "UIManager";
    
	/**
	 * What-codes for the Messages that UICallback posts and UIHandler.handleMessage switches on.
	 * Values must stay distinct, because duplicate case constants in that switch would not
	 * compile. A code that has no case is dropped silently by the default branch.
	 */
	private static final int MSG_STATE_IDLE = 1;
	private static final int MSG_STATE_PREDIAL = 2;
	private static final int MSG_STATE_DIALING = 3;
	private static final int MSG_STATE_TRYING = 4;
	private static final int MSG_STATE_ALERTING = 5;
	private static final int MSG_STATE_RINGING = 6;
	private static final int MSG_STATE_RING_FORWARD = 7;
	private static final int MSG_STATE_TALKING = 8;
	private static final int MSG_STATE_HOLDING = 9;
	private static final int MSG_STATE_HELD = 10;
	private static final int MSG_STATE_CONFERENCE = 11;
	private static final int MSG_STATE_CONF_HOLDING = 12;
	private static final int MSG_STATE_CALL_SELECTION = 13;
	private static final int MSG_STATE_TRANSFERRED = 14;
	private static final int MSG_STATE_TRANSFERRING = 15;
	private static final int MSG_STATE_ENDING = 16;
	
	/**
	 * Session codes run from 20 to 38, but MSG_SESSION_HOLDING (57) and MSG_SESSION_CALL_ATTRIBUTE
	 * (60) sit among the event codes below, so the numeric ranges do not reliably mark the group.
	 */
	private static final int MSG_SESSION_INCOMING = 20;
	private static final int MSG_SESSION_OUTGOING = 21;
	private static final int MSG_SESSION_RINGING = 22;
	private static final int MSG_SESSION_TALKING = 23;
	private static final int MSG_SESSION_HELD = 24;
	private static final int MSG_SESSION_TRYING = 25;
	private static final int MSG_SESSION_ALERTING = 26;
	private static final int MSG_SESSION_END = 27;
	private static final int MSG_SESSION_LINE_CHANGED = 28;
	private static final int MSG_SESSION_CURRENT_CHANGED = 29;
	private static final int MSG_SESSION_VIDEO_INVITED = 30;
	private static final int MSG_SESSION_VIDEO_OK = 31;
	private static final int MSG_SESSION_VIDEO_END = 32;
	private static final int MSG_SESSION_VIDEO_INVITING = 33;
	private static final int MSG_SESSION_DIALER_INPUT = 34;
	private static final int MSG_SESSION_DTMF_INPUT = 35;
	private static final int MSG_SESSION_RECORD = 36;
	private static final int MSG_SESSION_CLIP_CHANGED = 37;
	private static final int MSG_SESSION_TRANSFERRING = 38;

	/**
	 * Event codes; a new code needs both a sender in UICallback and a case in UIHandler, or its
	 * event never reaches listeners.
	 */
	private static final int MSG_EVENT_OPTIONS = 50;
	private static final int MSG_EVENT_CONFIRM_DIAL = 51;
	private static final int MSG_EVENT_REDIAL = 52;
	private static final int MSG_EVENT_CHANNEL = 53;
	private static final int MSG_EVENT_NOTIFY = 54;
	private static final int MSG_EVENT_VIDEO_LAYOUT = 55;
	private static final int MSG_EVENT_MUTE = 56;
	private static final int MSG_SESSION_HOLDING = 57;
	private static final int MSG_EVENT_PLAY_TONE = 58;
	private static final int MSG_EVENT_SELECTION = 59;
	private static final int MSG_SESSION_CALL_ATTRIBUTE = 60;
	private static final int MSG_EVENT_VIDEO_RESIZE = 61;
	private static final int MSG_EVENT_VIDEO_STATUS = 62;

	/**
	 * Bundle keys shared by the writer in UICallback and the reader in UIHandler. A key must be
	 * spelled identically on both sides, or the reader gets null for strings and parcelables and 0
	 * for ints.
	 */
	private static final String EXTRA_CALL_ID = "callid";
	private static final String EXTRA_COUNT = "count";
	private static final String EXTRA_NAME = "name";
	private static final String EXTRA_NUMBER = "number";
	private static final String EXTRA_TYPE = "type";
	private static final String EXTRA_STATUS = "status";
	private static final String EXTRA_KEY = "key";
	private static final String EXTRA_TIMEOUT = "timeout";
	private static final String EXTRA_MODE = "mode";
	private static final String EXTRA_MAX_NUM = "maxNum";
	private static final String EXTRA_VDSP = "vdsp";
	private static final String EXTRA_VSTREAM = "vstream";
	private static final String EXTRA_HEIGHT = "height";
	private static final String EXTRA_WIDTH = "width";

	/**
	 * Keys for Parcelable payloads. onStateRingForward stores a DialerInfo under EXTRA_CALL_INFO,
	 * so a key names a slot in the Bundle rather than a payload type.
	 */
	private static final String EXTRA_DIALER_INFO = "DialerInfo";
	private static final String EXTRA_CALL_INFO = "CallInfo";
	private static final String EXTRA_CONF_CALL_INFO = "ConfCallInfo";
	private static final String EXTRA_SELECTION_INFO = "SelectionInfo";
	private static final String EXTRA_OPTIONS = "Options";
	private static final String EXTRA_CALL_ATTRIBUTE = "CallAttribute";
	
	/**
	 * Public set of the twelve dialpad characters: the ten digits followed by star and hash.
	 */
	public static final String DIALPAD_CHARACTER = "0123456789*#";
	
	/**
	 * Second argument to listen(): LISTEN adds the listener and LISTEN_NONE removes it; any other
	 * value makes listen() do nothing at all.
	 */
	public static final int LISTEN_NONE = 0x00;
	public static final int LISTEN = 0x01;
	
	/**
	 * Public UI state codes; setUIState forwards whatever int it receives without checking it
	 * against these values.
	 */
	public static final int UI_STATE_RESUME = 0x00;
	public static final int UI_STATE_PAUSE = 0x01;
	public static final int UI_STATE_REQUEST_RESUME = 0x02;

	/**
	 * Assigned only in getDefault(), so once built the instance is kept for as long as the class
	 * stays loaded.
	 */
	private static UIManager sInstance = null;

	/**
	 * Overwritten from PhoneApp at the start of every command method, so each call uses the
	 * service that PhoneApp holds at that moment rather than one cached from an earlier call.
	 */
	private IAndroidService mService = null;
	/**
	 * Binder stub object handed both to the remote service in registerCallback() and to UITest2 in
	 * the constructor; both paths end in the same mHandler.
	 */
	private UICallback mUICallback = null;
	
	/**
	 * Built with Handler's no-argument constructor, so it binds to the Looper of the thread
	 * running the constructor, and all listener callbacks are delivered on that thread.
	 */
	private UIHandler mHandler = null;
	/**
	 * Copy-on-write list. Each dispatch loop iterates a snapshot, so a listener may call listen()
	 * from inside a callback without a ConcurrentModificationException; the change applies from
	 * the next message on. Adding the same listener twice makes it receive every event twice.
	 */
	private CopyOnWriteArrayList<CallStateListener> mRegisteredQueue = new CopyOnWriteArrayList<CallStateListener>();

	private UIManager() {
		mRegisteredQueue.clear();
		// The handler is assigned before the callback exists, so every Message.obtain(mHandler,
		// ...) inside UICallback already has a non-null target by the time the callback is handed
		// out on the next lines.
		mHandler = new UIHandler();
		mUICallback = new UICallback();
		
		// UITest2 receives the fully built callback, whose methods post to mHandler just as they
		// do when the service invokes them.
		UITest2.getDefault().setUICallback(mUICallback);
	}

	/**
	 * Lazily builds the instance on the first call and returns that same object on later calls.
	 * Because construction creates UIHandler, the first caller's thread must have a Looper
	 * (Handler's constructor throws otherwise), and that thread becomes the one on which listeners
	 * run.
	 */
	public static UIManager getDefault() {
		if (null == sInstance) {
			sInstance = new UIManager();
		}
		return sInstance;
	}

	public void listen(CallStateListener listener, int listen) {
		// Only the two exact constants act; for example, passing 2 neither adds nor removes the
		// listener.
		if (listen == LISTEN) {
			addListener(listener);
		} else if (listen == LISTEN_NONE){
			removeListener(listener);
		}
	}
	
	private void addListener(CallStateListener listener) {
		// No duplicate check is made; see the note on mRegisteredQueue about double delivery.
		mRegisteredQueue.add(listener);
	}

	private void removeListener(CallStateListener listener) {
		// Removes only the first matching occurrence; removing a listener that was never added
		// leaves the list unchanged.
		mRegisteredQueue.remove(listener);
	}
	
	private void clearListener() {
		// Clears every registered listener in one step; dispatch loops already iterating a
		// snapshot still finish delivering their current message.
		synchronized (mRegisteredQueue) {
			mRegisteredQueue.clear();
		}
	}
	
	//registerCallback
	public void registerCallback() {
		// Gives the stub to the service so that the service can invoke its methods on Binder
		// threads. If PhoneApp has no service yet, nothing is registered and only an error is
		// logged, so this must be repeated once a service is available.
		mService = PhoneApp.getInstance().getService();
		if (null != mService) {
			try {
				if(DEBUG) Log.i(TAG, "registerCallback: ");
				mService.registerUICallback(mUICallback);
			} catch (RemoteException ex) {
				ex.printStackTrace();
			} catch (NullPointerException ex) {
				ex.printStackTrace();
			}
		}else {
			Log.e(TAG, "registerCallback: mService is null.");
		}
	}
	
	//openDialer
	public void openDialer(String number) {
		// The number is forwarded exactly as given; this class performs no validation or
		// formatting on it.
		mService = PhoneApp.getInstance().getService();
		if (null != mService) {
			try {
				if(DEBUG) Log.i(TAG, "openDialer: number = " + number);
				mService.openDialerWithNumber(number);
			} catch (RemoteException ex) {
				ex.printStackTrace();
			} catch (NullPointerException ex) {
				ex.printStackTrace();
			}
		}else {
			Log.e(TAG, "openDialer: mService is null.");
		}
	}
	
	//openDialer
	public void openDialer(int key) {
		// The key overload reaches the service's openDialer(int), a different remote method from
		// openDialerWithNumber used by the String overload.
		mService = PhoneApp.getInstance().getService();
		if (null != mService) {
			try {
				if(DEBUG) Log.i(TAG, "openDialer: key = " + key);
				mService.openDialer(key);
			} catch (RemoteException ex) {
				ex.printStackTrace();
			} catch (NullPointerException ex) {
				ex.printStackTrace();
			}
		}else {
			Log.e(TAG, "openDialer: mService is null.");
		}
	}
	
	//setUIState
	public void setUIState(int type) {
		// The type is sent unchecked; any int, including values outside UI_STATE_*, reaches the
		// service.
		mService = PhoneApp.getInstance().getService();
		if (null != mService) {
			try {
				if(DEBUG) Log.i(TAG, "setUIState: type = " + type);
				mService.setUIState(type);
			} catch (RemoteException ex) {
				ex.printStackTrace();
			} catch (NullPointerException ex) {
				ex.printStackTrace();
			}
		}else {
			Log.e(TAG, "setUIState: mService is null.");
		}
	}
	
	//setInputMethod
	public void setInputMethod(int callId, int inputFlag){
		// Both ints go to the service as a pair, so the flag applies to the call that callId names
		// rather than to the current call.
		mService = PhoneApp.getInstance().getService();
		if (null != mService) {
			try {
				if(DEBUG) Log.i(TAG, "setInputMethod: callId=" + callId + ",inputFlag=" + inputFlag);
				mService.setInputMethod(callId, inputFlag);
			} catch (RemoteException ex) {
				ex.printStackTrace();
			} catch (NullPointerException ex) {
				ex.printStackTrace();
			}
		}else {
			Log.e(TAG, "setInputMethod: mService is null.");
		}
	}
	
	//setPreDialNumber
	public void setPreDialNumber(String number) {
		// Sends only the number; the three-argument overload below reaches a separate service
		// method, setPreDialNumberWithKey.
		mService = PhoneApp.getInstance().getService();
		if (null != mService) {
			try {
				if(DEBUG) Log.i(TAG, "setPreDialNumber: number = " + number);
				mService.setPreDialNumber(number);
			} catch (RemoteException ex) {
				ex.printStackTrace();
			} catch (NullPointerException ex) {
				ex.printStackTrace();
			}
		}else {
			Log.e(TAG, "setPreDialNumber: mService is null.");
		}
	}
	
	//setPreDialNumber
	public void setPreDialNumber(String number,int key,int pos) {
		// Number, key and position are logged together on one line, so a trace can tie a key press
		// to the position it was entered at.
		mService = PhoneApp.getInstance().getService();
		if (null != mService) {
			try {
				if(DEBUG) Log.i(TAG, "setPreDialNumber: number = " + number + " key =" + key + " pos = " + pos);
				mService.setPreDialNumberWithKey(number,key,pos);
			} catch (RemoteException ex) {
				ex.printStackTrace();
			} catch (NullPointerException ex) {
				ex.printStackTrace();
			}
		}else {
			Log.e(TAG, "setPreDialNumber: mService is null.");
		}
	}
	
	//setExternLine
	public void setExternLine(int externLine) {
		// The line value is forwarded unchanged; any resulting line change arrives later through
		// MSG_SESSION_LINE_CHANGED, if the service reports one.
		mService = PhoneApp.getInstance().getService();
		if (null != mService) {
			try {
				if(DEBUG) Log.i(TAG, "setExternLine: externLine = " + externLine);
				mService.setExternLine(externLine);
			} catch (RemoteException ex) {
				ex.printStackTrace();
			} catch (NullPointerException ex) {
				ex.printStackTrace();
			}
		}else {
			Log.e(TAG, "setExternLine: mService is null.");
		}
	}
	
	//setCallMode
	public void setCallMode(int mode) {
		// Only mode is sent; no call id is included, so the service decides which call or calls it
		// applies to.
		mService = PhoneApp.getInstance().getService();
		if (null != mService) {
			try {
				if(DEBUG) Log.i(TAG, "setCallMode: mode = " + mode);
				mService.setCallMode(mode);
			} catch (RemoteException ex) {
				ex.printStackTrace();
			} catch (NullPointerException ex) {
				ex.printStackTrace();
			}
		}else {
			Log.e(TAG, "setCallMode: mService is null.");
		}
	}
	
	//setCurrentCall
	public void setCurrentCall(int callid) {
		// setCurrentCall and selectCall both take a call id, but they reach different service
		// methods, so they are not interchangeable.
		mService = PhoneApp.getInstance().getService();
		if (null != mService) {
			try {
				if(DEBUG) Log.i(TAG, "setCurrentCall: callid = " + callid);
				mService.setCurrentCall(callid);
			} catch (RemoteException ex) {
				ex.printStackTrace();
			} catch (NullPointerException ex) {
				ex.printStackTrace();
			}
		}else {
			Log.e(TAG, "setCurrentCall: mService is null.");
		}
	}
	
	//makeCall
	public void makeCall(String number, int isVideo) {
		// isVideo is an int rather than a boolean and is passed through without mapping, so its
		// accepted values are whatever the service defines.
		mService = PhoneApp.getInstance().getService();
		if (null != mService) {
			try {
				if(DEBUG) Log.i(TAG, "makeCall: number = " + number + " isVideo = " + isVideo);
				mService.makeCall(number, isVideo);
			} catch (RemoteException ex) {
				ex.printStackTrace();
			} catch (NullPointerException ex) {
				ex.printStackTrace();
			}
		}else {
			Log.e(TAG, "makeCall: mService is null.");
		}
	}
	
	//setVideoMode
	public void setVideoMode(int mode, int modeCount) {
		// Only mode appears in the log, but both mode and modeCount are forwarded to the service.
		mService = PhoneApp.getInstance().getService();
		if (null != mService) {
			try {
				if(DEBUG) Log.i(TAG, "setVideoMode: mode = " + mode);
				mService.setVideoMode(mode, modeCount);
			} catch (RemoteException ex) {
				ex.printStackTrace();
			} catch (NullPointerException ex) {
				ex.printStackTrace();
			}
		}else {
			Log.e(TAG, "setVideoMode: mService is null.");
		}
	}
	
	//selectCall
	public void selectCall(int callid) {
		// Sends the chosen id, for example one picked from a SelectionInfo delivered with
		// MSG_STATE_CALL_SELECTION or MSG_EVENT_SELECTION.
		mService = PhoneApp.getInstance().getService();
		if (null != mService) {
			try {
				if(DEBUG) Log.i(TAG, "selectCall: callid = " + callid);
				mService.selectCall(callid);
			} catch (RemoteException ex) {
				ex.printStackTrace();
			} catch (NullPointerException ex) {
				ex.printStackTrace();
			}
		}else {
			Log.e(TAG, "selectCall: mService is null.");
		}
	}
	
	//setVideoADFile
	public void setVideoAdFile(String file) {
		// The file path string crosses the Binder call as given; this class does not check whether
		// the file exists.
		mService = PhoneApp.getInstance().getService();
		if (null != mService) {
			try {
				if(DEBUG) Log.i(TAG, "setVideoADFile: file = " + file);
				mService.setVideoAdFile(file);
			} catch (RemoteException ex) {
				ex.printStackTrace();
			} catch (NullPointerException ex) {
				ex.printStackTrace();
			}
		}else {
			Log.e(TAG, "setVideoAdFile: mService is null.");
		}
	}
	
	//setAutoRedial
	public void setAutoRedial(int type) {
		// The type is forwarded as a plain int with no local mapping.
		mService = PhoneApp.getInstance().getService();
		if (null != mService) {
			try {
				if(DEBUG) Log.i(TAG, "setAutoRedial: type = " + type);
				mService.setAutoRedial(type);
			} catch (RemoteException ex) {
				ex.printStackTrace();
			} catch (NullPointerException ex) {
				ex.printStackTrace();
			}
		}else {
			Log.e(TAG, "setAutoRedial: mService is null.");
		}
	}
	
	//setCallCompletion
	public void setCallCompletion(int type) {
		// Same shape as setAutoRedial, but it reaches the service's setCallCompletion.
		mService = PhoneApp.getInstance().getService();
		if (null != mService) {
			try {
				if(DEBUG) Log.i(TAG, "setCallCompletion: type = " + type);
				mService.setCallCompletion(type);
			} catch (RemoteException ex) {
				ex.printStackTrace();
			} catch (NullPointerException ex) {
				ex.printStackTrace();
			}
		}else {
			Log.e(TAG, "setCallCompletion: mService is null.");
		}
	}
	
	//setVolume
	public void setVolume(int value) {
		// The value is forwarded without clamping, so range checks, if any, happen in the service.
		mService = PhoneApp.getInstance().getService();
		if (null != mService) {
			try {
				if(DEBUG) Log.i(TAG, "setVolume: value = " + value);
				mService.setVolume(value);
			} catch (RemoteException ex) {
				ex.printStackTrace();
			} catch (NullPointerException ex) {
				ex.printStackTrace();
			}
		}else {
			Log.e(TAG, "setVolume: mService is null.");
		}
	}
	
	//pressKey
	public void pressKey(int key) {
		// Sends a single key code with no call or session list; pressKeyWithSession is the variant
		// that names sessions.
		mService = PhoneApp.getInstance().getService();
		if (null != mService) {
			try {
				if(DEBUG) Log.i(TAG, "pressKey: key = " + key);
				mService.pressKey(key);
			} catch (RemoteException ex) {
				ex.printStackTrace();
			} catch (NullPointerException ex) {
				ex.printStackTrace();
			}
		}else {
			Log.e(TAG, "pressKey: mService is null.");
		}
	}
	
	//setMute
	public void setMute() {
		// No argument is sent, so the resulting mute state is chosen by the service and not by
		// this caller.
		mService = PhoneApp.getInstance().getService();
		if (null != mService) {
			try {
				if(DEBUG) Log.i(TAG, "setMute: ");
				mService.setMute();
			} catch (RemoteException ex) {
				ex.printStackTrace();
			} catch (NullPointerException ex) {
				ex.printStackTrace();
			}
		}else {
			Log.e(TAG, "setMute: mService is null.");
		}
	}
	
	//record
	public void record() {
		// Argument-less request; any status it produces comes back through the MSG_SESSION_RECORD
		// path carrying a call id and status.
		mService = PhoneApp.getInstance().getService();
		if (null != mService) {
			try {
				if(DEBUG) Log.i(TAG, "record: ");
				mService.record();
			} catch (RemoteException ex) {
				ex.printStackTrace();
			} catch (NullPointerException ex) {
				ex.printStackTrace();
			}
		}else {
			Log.e(TAG, "record: mService is null.");
		}
	}
	
	//callTransfer
	public void callTransfer() {
		// This command and the argument-less ones that follow through redial send only the
		// request; no call id is passed, so the service picks the call they act on.
		mService = PhoneApp.getInstance().getService();
		if (null != mService) {
			try {
				if(DEBUG) Log.i(TAG, "callTransfer: ");
				mService.callTransfer();
			} catch (RemoteException ex) {
				ex.printStackTrace();
			} catch (NullPointerException ex) {
				ex.printStackTrace();
			}
		}else {
			Log.e(TAG, "callTransfer: mService is null.");
		}
	}
	
	//callForward
	public void callForward() {
		// Argument-less forward request.
		mService = PhoneApp.getInstance().getService();
		if (null != mService) {
			try {
				if(DEBUG) Log.i(TAG, "callForward: ");
				mService.callForward();
			} catch (RemoteException ex) {
				ex.printStackTrace();
			} catch (NullPointerException ex) {
				ex.printStackTrace();
			}
		}else {
			Log.e(TAG, "callForward: mService is null.");
		}
	}
	
	//callHold
	public void callHold() {
		// Argument-less hold request.
		mService = PhoneApp.getInstance().getService();
		if (null != mService) {
			try {
				if(DEBUG) Log.i(TAG, "callHold: ");
				mService.callHold();
			} catch (RemoteException ex) {
				ex.printStackTrace();
			} catch (NullPointerException ex) {
				ex.printStackTrace();
			}
		}else {
			Log.e(TAG, "callHold: mService is null");
		}
	}
	
	//conference
	public void conference() {
		// Argument-less request; conference state changes reach listeners through
		// MSG_STATE_CONFERENCE and MSG_STATE_CONF_HOLDING.
		mService = PhoneApp.getInstance().getService();
		if (null != mService) {
			try {
				if(DEBUG) Log.i(TAG, "conference: ");
				mService.conference();
			} catch (RemoteException ex) {
				ex.printStackTrace();
			} catch (NullPointerException ex) {
				ex.printStackTrace();
			}
		}else {
			Log.e(TAG, "conference: mService is null.");
		}
	}
	
	//split
	public void split() {
		// Argument-less split request.
		mService = PhoneApp.getInstance().getService();
		if (null != mService) {
			try {
				if(DEBUG) Log.i(TAG, "split: ");
				mService.split();
			} catch (RemoteException ex) {
				ex.printStackTrace();
			} catch (NullPointerException ex) {
				ex.printStackTrace();
			}
		}else {
			Log.e(TAG, "split: mService is null.");
		}
	}
	
	//newCall
	public void newCall() {
		// Argument-less new call request.
		mService = PhoneApp.getInstance().getService();
		if (null != mService) {
			try {
				if(DEBUG) Log.i(TAG, "newCall: ");
				mService.newCall();
			} catch (RemoteException ex) {
				ex.printStackTrace();
			} catch (NullPointerException ex) {
				ex.printStackTrace();
			}
		}else {
			Log.e(TAG, "newCall: mService is null.");
		}
	}
	
	//hangup
	public void hangup() {
		// Argument-less hangup; a session end reaches listeners separately as MSG_SESSION_END with
		// a call id and reason.
		mService = PhoneApp.getInstance().getService();
		if (null != mService) {
			try {
				if(DEBUG) Log.i(TAG, "hangup: ");
				mService.hangup();
			} catch (RemoteException ex) {
				ex.printStackTrace();
			} catch (NullPointerException ex) {
				ex.printStackTrace();
			}
		}else {
			Log.e(TAG, "hangup: mService is null.");
		}
	}
	
	//cancel
	public void cancel() {
		// Argument-less cancel, forwarded to the service's cancel().
		mService = PhoneApp.getInstance().getService();
		if (null != mService) {
			try {
				if(DEBUG) Log.i(TAG, "cancel: ");
				mService.cancel();
			} catch (RemoteException ex) {
				ex.printStackTrace();
			} catch (NullPointerException ex) {
				ex.printStackTrace();
			}
		}else {
			Log.e(TAG, "hangup: mService is null.");
		}
	}
	
	//audio
	public void audio() {
		// Argument-less audio request.
		mService = PhoneApp.getInstance().getService();
		if (null != mService) {
			try {
				if(DEBUG) Log.i(TAG, "audio: ");
				mService.audio();
			} catch (RemoteException ex) {
				ex.printStackTrace();
			} catch (NullPointerException ex) {
				ex.printStackTrace();
			}
		}else {
			Log.e(TAG, "audio: mService is null.");
		}
	}
	
	//video
	public void video() {
		// Argument-less video request.
		mService = PhoneApp.getInstance().getService();
		if (null != mService) {
			try {
				if(DEBUG) Log.i(TAG, "video: ");
				mService.video();
			} catch (RemoteException ex) {
				ex.printStackTrace();
			} catch (NullPointerException ex) {
				ex.printStackTrace();
			}
		}else {
			Log.e(TAG, "video: mService is null.");
		}
	}

	/**
	 * Accepts with no call id, even though MSG_SESSION_VIDEO_INVITED gave listeners the inviting
	 * call's id and timeout; the service decides which invitation the acceptance applies to.
	 */
	public void acceptVideoInvited(){
		mService = PhoneApp.getInstance().getService();
		if (null != mService) {
			try{
				if(DEBUG) Log.i(TAG, "acceptVideoInvited()");
				mService.acceptVideoInvited();
			}catch(RemoteException re){
				re.printStackTrace();
			}catch(NullPointerException ex){
				ex.printStackTrace();
			}
		}else{
			Log.e(TAG, "acceptVideoInvited(): mService is null.");
		}
	}
	
	//videoAD
	public void videoAD() {
		// Argument-less request, forwarded to the service's videoAD().
		mService = PhoneApp.getInstance().getService();
		if (null != mService) {
			try {
				if(DEBUG) Log.i(TAG, "videoAD: ");
				mService.videoAD();
			} catch (RemoteException ex) {
				ex.printStackTrace();
			} catch (NullPointerException ex) {
				ex.printStackTrace();
			}
		}else {
			Log.e(TAG, "videoAD: mService is null.");
		}
	}
	
	//redial
	public void redial() {
		// Argument-less redial request.
		mService = PhoneApp.getInstance().getService();
		if (null != mService) {
			try {
				if(DEBUG) Log.i(TAG, "redial: ");
				mService.redial();
			} catch (RemoteException ex) {
				ex.printStackTrace();
			} catch (NullPointerException ex) {
				ex.printStackTrace();
			}
		}else {
			Log.e(TAG, "redial: mService is null.");
		}
	}
	
	//setLocalSurface
	public void setLocalSurface(Surface local) {
		// Surface is Parcelable, so the object is marshalled across Binder for the service; only
		// mService is guarded, and a null surface is forwarded as is.
		mService = PhoneApp.getInstance().getService();
		if (null != mService) {
			try {
				if(DEBUG) Log.i(TAG, "setLocalSurface: ");
				mService.setLocalSurface(local);
			} catch (RemoteException ex) {
				ex.printStackTrace();
			} catch (NullPointerException ex) {
				ex.printStackTrace();
			}
		}else {
			Log.e(TAG, "setLocalSurface: mService is null.");
		}
	}
	
	//setRemoteSurface
	public void setRemoteSurface(Surface remote) {
		// Mirrors setLocalSurface for the remote view; a different remote method receives the
		// surface.
		mService = PhoneApp.getInstance().getService();
		if (null != mService) {
			try {
				if(DEBUG) Log.i(TAG, "setRemoteSurface: ");
				mService.setRemoteSurface(remote);
			} catch (RemoteException ex) {
				ex.printStackTrace();
			} catch (NullPointerException ex) {
				ex.printStackTrace();
			}
		}else {
			Log.e(TAG, "setRemoteSurface: mService is null.");
		}
	}
	
	//setSurface
	public void setSurface(int index, Surface surface) {
		// The index selects the slot the surface is meant for, and both values appear in the log
		// line so slot assignments can be traced.
		mService = PhoneApp.getInstance().getService();
		if (null != mService) {
			try {
				if(DEBUG) Log.i(TAG, "setSurface: index = " +index+ ", surface = " + surface);
				mService.setSurface(index,surface);
			} catch (RemoteException ex) {
				ex.printStackTrace();
			} catch (NullPointerException ex) {
				ex.printStackTrace();
			}
		}else {
			Log.e(TAG, "setSurface: mService is null.");
		}
	}
	
	//startTest
	public void startTest() {
		// Argument-less start request; stopTest below is its counterpart.
		mService = PhoneApp.getInstance().getService();
		if (null != mService) {
			try {
				if(DEBUG) Log.i(TAG, "startTest: ");
				mService.startTest();
			} catch (RemoteException ex) {
				ex.printStackTrace();
			} catch (NullPointerException ex) {
				ex.printStackTrace();
			}
		}else {
			Log.e(TAG, "startTest: mService is null.");
		}
	}
	
	//stopTest
	public void stopTest() {
		// Argument-less stop request.
		mService = PhoneApp.getInstance().getService();
		if (null != mService) {
			try {
				if(DEBUG) Log.i(TAG, "stopTest: ");
				mService.stopTest();
			} catch (RemoteException ex) {
				ex.printStackTrace();
			} catch (NullPointerException ex) {
				ex.printStackTrace();
			}
		}else {
			Log.e(TAG, "stopTest: mService is null.");
		}
	}
	
	//getAllCallInfos
	public CallInfo[] getAllCallInfos() {
		// Returns the service's array as received. The result is null when the service is missing
		// or the call throws, so callers need a null check to tell a failure apart from a result
		// with no calls.
		mService = PhoneApp.getInstance().getService();
		if (null != mService) {
			try {
				if(DEBUG) Log.i(TAG, "getAllCallInfos: ");
				// Returning from inside the try leaves the method directly; the final return null
				// is reached only through the error paths.
				return mService.getAllCallInfos();
			} catch (RemoteException ex) {
				ex.printStackTrace();
			} catch (NullPointerException ex) {
				ex.printStackTrace();
			}
		}else {
			Log.e(TAG, "getAllCallInfos: mService is null.");
		}
		return null;
	}

	//pressKeyWithSession
	public void pressKeyWithSession(int keyCode,int[]sessions,int joinFlag){
		// Unlike the methods above, this one has no debug log and catches only RemoteException, so
		// any other runtime exception from the call reaches the caller. The sessions array and
		// joinFlag are passed as given.
		mService = PhoneApp.getInstance().getService();
		if (null != mService) {
			try {
				mService.pressKeyWithSession(keyCode,sessions,joinFlag);
			} catch (RemoteException ex) {
				ex.printStackTrace();
			} 
		}else {
			Log.e(TAG, "pressKeyWithSession: mService is null.");
		}
	}
	
	//getMediaStatus
	public void getMediaStatus(int callId){
		// Returns nothing to the caller; only the request is sent, and a RemoteException is
		// printed and swallowed.
		mService = PhoneApp.getInstance().getService();
		if (null != mService) {
			try {
				mService.getMediaStatus(callId);
			} catch (RemoteException ex) {
				ex.printStackTrace();
			} 
		}else {
			Log.e(TAG, "getMediaStatus: mService is null.");
		}
	}

	//setFpsLevel
	public void setFpsLevel(int fpsLevel){
		// Same shape as getMediaStatus: no debug log, and only RemoteException is caught.
		mService = PhoneApp.getInstance().getService();
		if (null != mService) {
			try {
				mService.setFpsLevel(fpsLevel);
			} catch (RemoteException ex) {
				ex.printStackTrace();
			} 
		}else {
			Log.e(TAG, "setFpsLevel: mService is null.");
		}
	}
	
	/**
	 * Returns the service's CallInfo for the id, or null when the service is missing or a
	 * RemoteException occurs; only RemoteException is caught here.
	 */
	public CallInfo getCallInfo(int callid){
		mService = PhoneApp.getInstance().getService();
		if (null != mService) {
			try {
				return mService.getCallInfo(callid);
			} catch (RemoteException ex) {
				ex.printStackTrace();
			} 
		}else {
			Log.e(TAG, "getCallInfo: mService is null.");
		}
		return null;
	}
	/**
	 * Runs on the Looper bound at construction and turns each Message back into one
	 * CallStateListener call per registered listener. Its fields are scratch slots that every case
	 * overwrites as needed, so a field the current case does not set still holds what an earlier
	 * message left there.
	 */
	class UIHandler extends Handler {

		/**
		 * Holds the current message's data Bundle from peekData(), which returns null instead of
		 * creating an empty Bundle when none was attached.
		 */
		Bundle params = null;
		DialerInfo mDialerInfo = null;
		CallInfo mCallInfo = null;
		SelectionInfo mSelectionInfo = null;
		CallInfo mConfCallInfo = null;
		/**
		 * The int scratch fields start at -1 and afterwards keep the last value any case wrote
		 * into them.
		 */
		int callid = -1;
		int reason = -1;
		int line = -1;
		int timeout = -1;
		int count = -1;
		String name = "";
		String number = "";
		int mode = -1;
		int type = -1;
		int status = -1;
		/**
		 * Dialer input position; unlike the other int fields it starts at 0.
		 */
		int pos = 0;
		int[] options = null;

		@Override
		public void handleMessage(Message msg) {
			// Every case follows the same steps: read the payload from arg1/arg2, obj or the
			// Bundle, then loop over a snapshot of mRegisteredQueue in registration order.
			switch(msg.what) {
			// No payload; each listener is simply told the state changed.
			case MSG_STATE_IDLE:
				if (DEBUG) Log.i(TAG, "mHandler.MSG_STATE_IDLE [" + Thread.currentThread().getName() + "]");
				for (CallStateListener listener : mRegisteredQueue) {
					listener.onStateIdle();
				}
				break;
				
			case MSG_STATE_PREDIAL:
				if (DEBUG) Log.i(TAG, "mHandler.MSG_STATE_PREDIAL [" + Thread.currentThread().getName() + "]");
				// When the Bundle is missing, the error is logged and no listener is called, so
				// listeners never receive this state without its argument.
				params = msg.peekData();
				if (null != params) {
					// getParcelable yields null if the key is absent, in which case listeners
					// receive a null DialerInfo.
					mDialerInfo = params.getParcelable(EXTRA_DIALER_INFO);
					for (CallStateListener listener : mRegisteredQueue) {
						listener.onStatePredial(mDialerInfo);
					}
				}else {
					Log.e(TAG, "mHandler.MSG_STATE_PREDIAL params is null.");
				}
				break;
				
			// Same shape as predial, using the dialing what-code.
			case MSG_STATE_DIALING:
				if (DEBUG) Log.i(TAG, "mHandler.MSG_STATE_DIALING [" + Thread.currentThread().getName() + "]");
				params = msg.peekData();
				if (null != params) {
					mDialerInfo = params.getParcelable(EXTRA_DIALER_INFO);
					for (CallStateListener listener : mRegisteredQueue) {
						listener.onStateDialing(mDialerInfo);
					}
				}else {
					Log.e(TAG, "mHandler.MSG_STATE_DIALING params is null.");
				}
				break;
				
			// CallInfo path: unlike the other cases, the null-Bundle log line here has no case
			// name.
			case MSG_STATE_TRYING:
				if (DEBUG) Log.i(TAG, "mHandler.MSG_STATE_TRYING [" + Thread.currentThread().getName() + "]");
				params = msg.peekData();
				if (null != params) {
					mCallInfo = params.getParcelable(EXTRA_CALL_INFO);
					for (CallStateListener listener : mRegisteredQueue) {
						listener.onStateTrying(mCallInfo);
					}
				}else {
					Log.e(TAG, "params is null.");
				}
				break;
				
			// Alerting, with the CallInfo taken from the Bundle.
			case MSG_STATE_ALERTING:
				if (DEBUG) Log.i(TAG, "mHandler.MSG_STATE_ALERTING [" + Thread.currentThread().getName() + "]");
				params = msg.peekData();
				if (null != params) {
					mCallInfo = params.getParcelable(EXTRA_CALL_INFO);
					for (CallStateListener listener : mRegisteredQueue) {
						listener.onStateAlerting(mCallInfo);
					}
				}else {
					Log.e(TAG, "mHandler.MSG_STATE_ALERTING params is null.");
				}
				break;
				
			// Each listener is logged before it is called, so a trace shows which listener was
			// handling the ring when something went wrong.
			case MSG_STATE_RINGING:
				if (DEBUG) Log.i(TAG, "mHandler.MSG_STATE_RINGING [" + Thread.currentThread().getName() + "]");
				params = msg.peekData();
				if (null != params) {
					mCallInfo = params.getParcelable(EXTRA_CALL_INFO);
					for (CallStateListener listener : mRegisteredQueue) {
						Log.i(TAG,"listener "+listener);
						listener.onStateRing(mCallInfo);
					}
				}else {
					Log.e(TAG, "mHandler.MSG_STATE_RINGING params is null.");
				}
				break;
				
			// Reads a DialerInfo from the EXTRA_CALL_INFO key because that is where
			// onStateRingForward puts it; changing the key on only one side would deliver null.
			case MSG_STATE_RING_FORWARD:
				if (DEBUG) Log.i(TAG, "mHandler.MSG_STATE_RING_FORWARD [" + Thread.currentThread().getName() + "]");
				params = msg.peekData();
				if (null != params) {
					mDialerInfo = params.getParcelable(EXTRA_CALL_INFO);
					for (CallStateListener listener : mRegisteredQueue) {
						listener.onStateRingForward(mDialerInfo);
					}
				}else {
					Log.e(TAG, "mHandler.MSG_STATE_RING_FORWARD params is null.");
				}
				break;
				
			// Talking state, same Bundle path.
			case MSG_STATE_TALKING:
				if (DEBUG) Log.i(TAG, "mHandler.MSG_STATE_TALKING [" + Thread.currentThread().getName() + "]");
				params = msg.peekData();
				if (null != params) {
					mCallInfo = params.getParcelable(EXTRA_CALL_INFO);
					for (CallStateListener listener : mRegisteredQueue) {
						listener.onStateTalking(mCallInfo);
					}
				}else {
					Log.e(TAG, "mHandler.MSG_STATE_TALKING params is null.");
				}
				break;
				
			// Holding state, same Bundle path.
			case MSG_STATE_HOLDING:
				if (DEBUG) Log.i(TAG, "mHandler.MSG_STATE_HOLDING [" + Thread.currentThread().getName() + "]");
				params = msg.peekData();
				if (null != params) {
					mCallInfo = params.getParcelable(EXTRA_CALL_INFO);
					for (CallStateListener listener : mRegisteredQueue) {
						listener.onStateHolding(mCallInfo);
					}
				}else {
					Log.e(TAG, "mHandler.MSG_STATE_HOLDING params is null.");
				}
				break;
				
			// Held state, same Bundle path.
			case MSG_STATE_HELD:
				if (DEBUG) Log.i(TAG, "mHandler.MSG_STATE_HELD [" + Thread.currentThread().getName() + "]");
				params = msg.peekData();
				if (null != params) {
					mCallInfo = params.getParcelable(EXTRA_CALL_INFO);
					for (CallStateListener listener : mRegisteredQueue) {
						listener.onStateHeld(mCallInfo);
					}
				}else {
					Log.e(TAG, "mHandler.MSG_STATE_HELD params is null.");
				}
				break;
				
			// Two parcelables travel together, the call info and the conference info, and both are
			// passed in one listener call so they stay paired.
			case MSG_STATE_CONFERENCE:
				if (DEBUG) Log.i(TAG, "mHandler.MSG_STATE_CONFERENCE [" + Thread.currentThread().getName() + "]");
				params = msg.peekData();
				if (null != params) {
					mCallInfo = params.getParcelable(EXTRA_CALL_INFO);
					mConfCallInfo = params.getParcelable(EXTRA_CONF_CALL_INFO);
					for (CallStateListener listener : mRegisteredQueue) {
						listener.onStateConference(mCallInfo, mConfCallInfo);
					}
				}else {
					Log.e(TAG, "mHandler.MSG_STATE_CONFERENCE params is null.");
				}
				break;
				
			// Same pairing as the conference case, for the conference-holding state.
			case MSG_STATE_CONF_HOLDING:
				if (DEBUG) Log.i(TAG, "mHandler.MSG_STATE_CONF_HOLDING [" + Thread.currentThread().getName() + "]");
				params = msg.peekData();
				if (null != params) {
					mCallInfo = params.getParcelable(EXTRA_CALL_INFO);
					mConfCallInfo = params.getParcelable(EXTRA_CONF_CALL_INFO);
					for (CallStateListener listener : mRegisteredQueue) {
						listener.onStateConfHolding(mCallInfo, mConfCallInfo);
					}
				}else {
					Log.e(TAG, "mHandler.MSG_STATE_CONF_HOLDING params is null.");
				}
				break;
				
			// The selection payload goes into mSelectionInfo, a separate slot from the CallInfo
			// fields.
			case MSG_STATE_CALL_SELECTION:
				if (DEBUG) Log.i(TAG, "mHandler.MSG_STATE_CALL_SELECTION [" + Thread.currentThread().getName() + "]");
				
				params = msg.peekData();
				if (null != params) {
					mSelectionInfo = params.getParcelable(EXTRA_SELECTION_INFO);
					for (CallStateListener listener : mRegisteredQueue) {
						listener.onStateCallSelection(mSelectionInfo);
					}
				}else {
					Log.e(TAG, "mHandler.MSG_STATE_CALL_SELECTION params is null.");
				}
				break;
				
			// Transferred state; the log text on a missing Bundle reuses the call-selection
			// wording.
			case MSG_STATE_TRANSFERRED:
				if (DEBUG) Log.i(TAG, "mHandler.MSG_STATE_TRANSFERRED [" + Thread.currentThread().getName() + "]");
				
				params = msg.peekData();
				if (null != params) {
					mCallInfo = params.getParcelable(EXTRA_CALL_INFO);
					for (CallStateListener listener : mRegisteredQueue) {
						listener.onStateTransferred(mCallInfo);
					}
				} else {
					Log.e(TAG, "mHandler.MSG_STATE_CALL_SELECTION params is null.");
				}
				break;
				
			// Transferring state, same Bundle path.
			case MSG_STATE_TRANSFERRING:
				if (DEBUG) Log.i(TAG, "mHandler.MSG_STATE_TRANSFERRING [" + Thread.currentThread().getName() + "]");
				
				params = msg.peekData();
				if (null != params) {
					mCallInfo = params.getParcelable(EXTRA_CALL_INFO);
					for (CallStateListener listener : mRegisteredQueue) {
						listener.onStateTransferring(mCallInfo);
					}
				} else {
					Log.e(TAG, "mHandler.MSG_STATE_TRANSFERRING params is null.");
				}
				break;
				
			// The reason comes from arg1 and the CallInfo from the Bundle. onStateEnding always
			// attaches a Bundle, so messages from UICallback carry one when they reach this point.
			case MSG_STATE_ENDING:
				if (DEBUG) Log.i(TAG, "mHandler.MSG_STATE_ENDING [" + Thread.currentThread().getName() + "]");
				
				reason = msg.arg1;
				params = msg.peekData();
				mCallInfo = params.getParcelable(EXTRA_CALL_INFO);
				for (CallStateListener listener : mRegisteredQueue) {
					listener.onStateEnding(reason, mCallInfo);
				}
				break;
				
			// The number arrives in msg.obj with no Bundle; the cast relies on onSessionIncoming
			// having stored a String there, and a null number is passed on as null.
			case MSG_SESSION_INCOMING:
				if (DEBUG) Log.i(TAG, "mHandler.MSG_SESSION_INCOMING [" + Thread.currentThread().getName() + "]");
				
				number = (String) msg.obj;
				for (CallStateListener listener : mRegisteredQueue) {
					listener.onSessionIncoming(number);
				}
				break;
				
			// Outgoing number, read from obj the same way as the incoming case.
			case MSG_SESSION_OUTGOING:
				if (DEBUG) Log.i(TAG, "mHandler.MSG_SESSION_OUTGOING [" + Thread.currentThread().getName() + "]");
				
				number = (String) msg.obj;
				for (CallStateListener listener : mRegisteredQueue) {
					listener.onSessionOutgoing(number);
				}
				break;
				
			// Session-level counterpart of MSG_STATE_RINGING; the two reach different listener
			// methods, onSessionRing and onStateRing.
			case MSG_SESSION_RINGING:
				if (DEBUG) Log.i(TAG, "mHandler.MSG_SESSION_RINGING [" + Thread.currentThread().getName() + "]");
				
				params = msg.peekData();
				if (null != params) {
					mCallInfo = params.getParcelable(EXTRA_CALL_INFO);
					for (CallStateListener listener : mRegisteredQueue) {
						listener.onSessionRing(mCallInfo);
					}
				}else {
					Log.e(TAG, "mHandler.MSG_SESSION_RINGING params is null.");
				}
				break;
				
			// Session-level talking event.
			case MSG_SESSION_TALKING:
				if (DEBUG) Log.i(TAG, "mHandler.MSG_SESSION_TALKING [" + Thread.currentThread().getName() + "]");
				
				params = msg.peekData();
				if (null != params) {
					mCallInfo = params.getParcelable(EXTRA_CALL_INFO);
					for (CallStateListener listener : mRegisteredQueue) {
						listener.onSessionTalking(mCallInfo);
					}
				}else {
					Log.e(TAG, "mHandler.MSG_SESSION_TALKING params is null.");
				}
				break;
				
			// Session-level held event.
			case MSG_SESSION_HELD:
				if (DEBUG) Log.i(TAG, "mHandler.MSG_SESSION_HELD [" + Thread.currentThread().getName() + "]");
				
				params = msg.peekData();
				if (null != params) {
					mCallInfo = params.getParcelable(EXTRA_CALL_INFO);
					for (CallStateListener listener : mRegisteredQueue) {
						listener.onSessionHeld(mCallInfo);
					}
				}else {
					Log.e(TAG, "mHandler.MSG_SESSION_HELD params is null.");
				}
				break;
				
			// Session-level holding event, whose what-code is 57 despite its session name.
			case MSG_SESSION_HOLDING:
				if (DEBUG) Log.i(TAG, "mHandler.MSG_SESSION_HOLDING [" + Thread.currentThread().getName() + "]");
				
				params = msg.peekData();
				if (null != params) {
					mCallInfo = params.getParcelable(EXTRA_CALL_INFO);
					for (CallStateListener listener : mRegisteredQueue) {
						listener.onSessionHolding(mCallInfo);
					}
				}else {
					Log.e(TAG, "mHandler.MSG_SESSION_HOLDING params is null.");
				}
				break;
				
			// Session-level trying event.
			case MSG_SESSION_TRYING:
				if (DEBUG) Log.i(TAG, "mHandler.MSG_SESSION_TRYING [" + Thread.currentThread().getName() + "]");
				
				params = msg.peekData();
				if (null != params) {
					mCallInfo = params.getParcelable(EXTRA_CALL_INFO);
					for (CallStateListener listener : mRegisteredQueue) {
						listener.onSessionTrying(mCallInfo);
					}
				}else {
					Log.e(TAG, "mHandler.MSG_SESSION_TRYING params is null.");
				}
				break;
				
			// Session-level alerting event.
			case MSG_SESSION_ALERTING:
				if (DEBUG) Log.i(TAG, "mHandler.MSG_SESSION_ALERTING [" + Thread.currentThread().getName() + "]");
				
				params = msg.peekData();
				if (null != params) {
					mCallInfo = params.getParcelable(EXTRA_CALL_INFO);
					for (CallStateListener listener : mRegisteredQueue) {
						listener.onSessionAlerting(mCallInfo);
					}
				}else {
					Log.e(TAG, "mHandler.MSG_SESSION_ALERTING params is null.");
				}
				break;
				
			// The call id sits in arg1, the reason in arg2 and the CallInfo in the Bundle, as
			// written by onSessionEnd; all three are passed to each listener.
			case MSG_SESSION_END:
				if (DEBUG) Log.i(TAG, "mHandler.MSG_SESSION_END [" + Thread.currentThread().getName() + "]");
				
				callid = msg.arg1;
				reason = msg.arg2;
				params = msg.peekData();
				mCallInfo = params.getParcelable(EXTRA_CALL_INFO);
				for (CallStateListener listener : mRegisteredQueue) {
					listener.onSessionEnd(callid, reason, mCallInfo);
				}
				break;
				
			// Two ints fit into arg1 and arg2, so this message carries no Bundle.
			case MSG_SESSION_LINE_CHANGED:
				if (DEBUG) Log.i(TAG, "mHandler.MSG_SESSION_LINE_CHANGED [" + Thread.currentThread().getName() + "]");
				
				callid = msg.arg1;
				line = msg.arg2;
				for (CallStateListener listener : mRegisteredQueue) {
					listener.onSessionLineChanged(callid, line);
				}
				break;
				
			// Reads the Bundle attached by onSessionCurrentChanged and passes its CallInfo on.
			case MSG_SESSION_CURRENT_CHANGED:
				if (DEBUG) Log.i(TAG, "mHandler.MSG_SESSION_CURRENT_CHANGED [" + Thread.currentThread().getName() + "]");
				
				params = msg.peekData();
				mCallInfo = params.getParcelable(EXTRA_CALL_INFO);
				for (CallStateListener listener : mRegisteredQueue) {
					listener.onSessionCurrentChanged(mCallInfo);
				}
				break;

			// The timeout travels in arg2 and is passed to listeners unchanged; this class does
			// not run any timer for it.
			case MSG_SESSION_VIDEO_INVITED:
				if (DEBUG) Log.i(TAG, "mHandler.MSG_SESSION_VIDEO_INVITED [" + Thread.currentThread().getName() + "]");
				
				callid = msg.arg1;
				timeout = msg.arg2;
				for (CallStateListener listener : mRegisteredQueue) {
					listener.onSessionVideoInvited(callid, timeout);
				}
				break;
				
			// arg2 carries the video mode for this case, not a reason or timeout.
			case MSG_SESSION_VIDEO_OK:
				if (DEBUG) Log.i(TAG, "mHandler.MSG_SESSION_VIDEO_OK [" + Thread.currentThread().getName() + "]");
				
				callid = msg.arg1;
				mode = msg.arg2;
				for (CallStateListener listener : mRegisteredQueue) {
					listener.onSessionVideoOK(callid, mode);
				}
				break;
				
			// arg2 carries the end reason.
			case MSG_SESSION_VIDEO_END:
				if (DEBUG) Log.i(TAG, "mHandler.MSG_SESSION_VIDEO_END [" + Thread.currentThread().getName() + "]");
				
				callid = msg.arg1;
				reason = msg.arg2;
				for (CallStateListener listener : mRegisteredQueue) {
					listener.onSessionVideoEnd(callid, reason);
				}
				break;
				
			// Same slot layout as the invited case: callid in arg1 and timeout in arg2.
			case MSG_SESSION_VIDEO_INVITING:
				if (DEBUG) Log.i(TAG, "mHandler.MSG_SESSION_VIDEO_INVITING [" + Thread.currentThread().getName() + "]");
				
				callid = msg.arg1;
				timeout = msg.arg2;
				for (CallStateListener listener : mRegisteredQueue) {
					listener.onSessionVideoInviting(callid, timeout);
				}
				break;

			// Three values fit into arg1, arg2 and obj, so no Bundle is used. Note that the
			// listener's argument order (callid, number, pos) differs from the slot order.
			case MSG_SESSION_DIALER_INPUT:
				if (DEBUG) Log.i(TAG, "mHandler.MSG_SESSION_DIALER_INPUT [" + Thread.currentThread().getName() + "]");
				
				callid = msg.arg1;
				pos = msg.arg2;
				number = (String) msg.obj;
				for (CallStateListener listener : mRegisteredQueue) {
					listener.onSessionDialerInput(callid, number, pos);
				}
				break;

			// Only arg1 and obj carry data; the digits string comes from obj.
			case MSG_SESSION_DTMF_INPUT:
				if (DEBUG) Log.i(TAG, "mHandler.MSG_SESSION_DTMF_INPUT [" + Thread.currentThread().getName() + "]");
				
				callid = msg.arg1;
				number = (String) msg.obj;
				for (CallStateListener listener : mRegisteredQueue) {
					listener.onSessionDtmfInput(callid, number);
				}
				break;

			// arg2 carries the record status.
			case MSG_SESSION_RECORD:
				if (DEBUG) Log.i(TAG, "mHandler.MSG_SESSION_RECORD [" + Thread.currentThread().getName() + "]");
				
				callid = msg.arg1;
				status = msg.arg2;
				for (CallStateListener listener : mRegisteredQueue) {
					listener.onSessionRecord(callid, status);
				}
				break;
				
			// Uses a Bundle because an int and two strings do not fit the Message slots. A missing
			// id reads as 0 and missing strings read as null.
			case MSG_SESSION_CLIP_CHANGED:
				if (DEBUG) Log.i(TAG, "mHandler.MSG_SESSION_CLIP_CHANGED [" + Thread.currentThread().getName() + "]");
				
				params = msg.peekData();
				callid = params.getInt(EXTRA_CALL_ID);
				name = params.getString(EXTRA_NAME);
				number = params.getString(EXTRA_NUMBER);
				for (CallStateListener listener : mRegisteredQueue) {
					listener.onSessionClipChanged(callid, name, number);
				}
				break;	

			// This case writes no debug log and chains peekData() straight into getParcelable.
			case MSG_SESSION_TRANSFERRING:
				mCallInfo = msg.peekData().getParcelable(EXTRA_CALL_INFO);
				for (CallStateListener listener : mRegisteredQueue) {
					listener.onSessionTransferring(mCallInfo);
				}
				break;
				
			// Options event carrying a CallInfo in the Bundle.
			case MSG_EVENT_OPTIONS:
				if (DEBUG) Log.i(TAG, "mHandler.MSG_EVENT_OPTIONS [" + Thread.currentThread().getName() + "]");
				
				params = msg.peekData();
				if (null != params) {
					mCallInfo = params.getParcelable(EXTRA_CALL_INFO);
					for (CallStateListener listener : mRegisteredQueue) {
						listener.onEventOptions(mCallInfo);
					}
				}else {
					Log.e(TAG, "mHandler.MSG_EVENT_OPTIONS params is null.");
				}
				break;
				
			// Four values (type, number, timeout, count) need a Bundle; each int reads as 0 if its
			// key is missing.
			case MSG_EVENT_CONFIRM_DIAL:
				if (DEBUG) Log.i(TAG, "mHandler.MSG_EVENT_CONFIRM_DIAL [" + Thread.currentThread().getName() + "]");
				
				params = msg.peekData();
				if (null != params) {
					type = params.getInt(EXTRA_TYPE);
					number = params.getString(EXTRA_NUMBER);
					timeout = params.getInt(EXTRA_TIMEOUT);
					count = params.getInt(EXTRA_COUNT);
					for (CallStateListener listener : mRegisteredQueue) {
						listener.onEventConfirmDial(type, number, timeout, count);
					}
				}else {
					Log.e(TAG, "mHandler.MSG_EVENT_CONFIRM_DIAL params is null.");
				}
				break;
				
			// Redial event with no payload.
			case MSG_EVENT_REDIAL:
				if (DEBUG) Log.i(TAG, "mHandler.MSG_EVENT_REDIAL [" + Thread.currentThread().getName() + "]");
				for (CallStateListener listener : mRegisteredQueue) {
					listener.onEventRedial();
				}
				break;

			// The mode is read from arg1 only.
			case MSG_EVENT_CHANNEL:
				if (DEBUG) Log.i(TAG, "mHandler.MSG_EVENT_CHANNEL [" + Thread.currentThread().getName() + "]");
				
				mode = msg.arg1;
				for (CallStateListener listener : mRegisteredQueue) {
					listener.onEventChannel(mode);
				}
				break;
				
			// The reason is read from arg1 only.
			case MSG_EVENT_NOTIFY:
				if (DEBUG) Log.i(TAG, "mHandler.MSG_EVENT_NOTIFY [" + Thread.currentThread().getName() + "]");
				
				reason = msg.arg1;
				for (CallStateListener listener : mRegisteredQueue) {
					listener.onEventNotify(reason);
				}
				break;

			// The layout mode is read from arg1 only.
			case MSG_EVENT_VIDEO_LAYOUT:
				if (DEBUG) Log.i(TAG, "mHandler.MSG_EVENT_VIDEO_LAYOUT [" + Thread.currentThread().getName() + "]");
				
				mode = msg.arg1;
				for (CallStateListener listener : mRegisteredQueue) {
					listener.onEventVideoLayout(mode);
				}
				break;
				
			// The mute status is read from arg1 only.
			case MSG_EVENT_MUTE:
				if (DEBUG) Log.i(TAG, "mHandler.MSG_EVENT_MUTE [" + Thread.currentThread().getName() + "]");
				
				status = msg.arg1;
				for (CallStateListener listener : mRegisteredQueue) {
					listener.onEventMute(status);
				}
				break;
				
			// The key value is stored under EXTRA_KEY but read into the field named type, and then
			// passed as the listener's third argument.
			case MSG_EVENT_PLAY_TONE:
				if (DEBUG) Log.i(TAG, "mHandler.MSG_EVENT_PLAY_TONE [" + Thread.currentThread().getName() + "]");
				
				params = msg.peekData();
				if (null != params) {
					mCallInfo = params.getParcelable(EXTRA_CALL_INFO);
					mode = params.getInt(EXTRA_MODE);
					type = params.getInt(EXTRA_KEY);
					status = params.getInt(EXTRA_STATUS);
					for (CallStateListener listener : mRegisteredQueue) {
						listener.onEventPlayTone(mCallInfo, mode, type, status);
					}
				}else {
					Log.e(TAG, "mHandler.MSG_EVENT_PLAY_TONE params is null.");
				}
				break;

			// maxSelectNum is a local here, so no handler field keeps it after the call.
			case MSG_EVENT_SELECTION:
				if(DEBUG) Log.i(TAG, "mHandler.MSG_EVENT_SELECTION[" + Thread.currentThread().getName()+"]");
				
				params = msg.peekData();
				if(null != params){
					mSelectionInfo = params.getParcelable(EXTRA_SELECTION_INFO);
					status = params.getInt(EXTRA_STATUS);
					int maxSelectNum = params.getInt(EXTRA_MAX_NUM);
					for(CallStateListener listener:mRegisteredQueue){
						listener.onEventSelection(mSelectionInfo,status,maxSelectNum);
					}
				}else{
					Log.e(TAG, "mHandler.MSG_EVENT_SELECTION params is null.");
				}
				break;
			// The attribute is held in a local and passed straight to the listeners.
			case MSG_SESSION_CALL_ATTRIBUTE:
				if(DEBUG) Log.i(TAG, "mHandler.MSG_SESSION_CALL_ATTRIBUTE["+Thread.currentThread().getName()+"]");
				
				params = msg.peekData();
				if(null != params){
					CallAttribute attr = (CallAttribute)params.getParcelable(EXTRA_CALL_ATTRIBUTE);
					for(CallStateListener listener:mRegisteredQueue){
						listener.onSessionCallAttribute(attr);
					}
				}else{
					Log.e(TAG, "mHandler.MSG_SESSION_CALL_ATTRIBUTE params is null.");
				}
				break;
			// callid and type are declared as locals here, so the handler fields with those names
			// keep their earlier values. Ints default to 0 when absent, and the
			// EXTRA_CALL_ATTRIBUTE lookup finds nothing because onEventVideoResize stores no
			// attribute.
			case MSG_EVENT_VIDEO_RESIZE:
				if(DEBUG) Log.i(TAG, "mHandler.MSG_EVENT_VIDEO_RESIZE["+Thread.currentThread().getName()+"]");
				
				params = msg.peekData();
				if(null != params){
					CallAttribute attr = (CallAttribute)params.getParcelable(EXTRA_CALL_ATTRIBUTE);
					int vdsp = params.getInt(EXTRA_VDSP, 0);
					int vstream = params.getInt(EXTRA_VSTREAM, 0);
					int width = params.getInt(EXTRA_WIDTH, 0);
					int height = params.getInt(EXTRA_HEIGHT, 0);
					int callid = params.getInt(EXTRA_CALL_ID);
					int type = params.getInt(EXTRA_TYPE, 0);
					for(CallStateListener listener:mRegisteredQueue){
						listener.onEventVideoResize(vdsp, vstream, width, height, callid, type);
					}
				}else{
					Log.e(TAG, "mHandler.MSG_EVENT_VIDEO_RESIZE params is null.");
				}
				break;
			// The local status leaves the handler's status field untouched; vdsp, vstream and
			// status each default to 0 when missing.
			case MSG_EVENT_VIDEO_STATUS:
				if(DEBUG) Log.i(TAG, "mHandler.MSG_EVENT_VIDEO_STATUS["+Thread.currentThread().getName()+"]");
				
				params = msg.peekData();
				if(null != params){
					CallAttribute attr = (CallAttribute)params.getParcelable(EXTRA_CALL_ATTRIBUTE);
					int vdsp = params.getInt(EXTRA_VDSP, 0);
					int vstream = params.getInt(EXTRA_VSTREAM, 0);
					int status = params.getInt(EXTRA_STATUS, 0);
					for(CallStateListener listener:mRegisteredQueue){
						listener.onEventVideoStatus(vdsp, vstream, status);
					}
				}else{
					Log.e(TAG, "mHandler.MSG_EVENT_VIDEO_STATUS params is null.");
				}
				break;
			// Any unrecognised what-code is ignored without logging.
			default:break;
			}
		}
	}
	
	/**
	 * Binder stub whose methods run on this process's Binder threads. They never touch listeners
	 * directly; each one builds a Message from the pooled Message.obtain and calls sendToTarget(),
	 * which hands delivery to mHandler's thread in the order the events are posted.
	 */
	public class UICallback extends IUICallback.Stub {

		/**
		 * No payload, so only the what-code is sent.
		 */
		@Override
		public void onStateIdle() throws RemoteException {
			if (DEBUG) Log.i(TAG, "IUICallback.onStateIdle [" + Thread.currentThread().getName() + "]");
			Message msg = Message.obtain(mHandler, MSG_STATE_IDLE);
			msg.sendToTarget();
		}

		/**
		 * Each event gets a new Bundle, so a message still waiting in the queue is not changed by
		 * a later event.
		 */
		@Override
		public void onStatePredial(DialerInfo di) throws RemoteException {
			if (DEBUG) Log.i(TAG, "IUICallback.onStatePredial [" + Thread.currentThread().getName() + "]");
			
			Bundle params = new Bundle();
			params.putParcelable(EXTRA_DIALER_INFO, di);
			Message msg = Message.obtain(mHandler, MSG_STATE_PREDIAL);
			msg.setData(params);
			msg.sendToTarget();
		}

		/**
		 * Same Bundle packing as onStatePredial, under the dialing code.
		 */
		@Override
		public void onStateDialing(DialerInfo di) throws RemoteException {
			if (DEBUG) Log.i(TAG, "IUICallback.onStateDialing [" + Thread.currentThread().getName() + "]");
			
			Bundle params = new Bundle();
			params.putParcelable(EXTRA_DIALER_INFO, di);
			Message msg = Message.obtain(mHandler, MSG_STATE_DIALING);
			msg.setData(params);
			msg.sendToTarget();
		}

		/**
		 * CallInfo packing; this same shape repeats for most of the single-CallInfo events below.
		 */
		@Override
		public void onStateTrying(CallInfo ci) throws RemoteException {
			if (DEBUG) Log.i(TAG, "IUICallback.onStateTrying [" + Thread.currentThread().getName() + "]");
			
			Bundle params = new Bundle();
			params.putParcelable(EXTRA_CALL_INFO, ci);
			Message msg = Message.obtain(mHandler, MSG_STATE_TRYING);
			msg.setData(params);
			msg.sendToTarget();
		}

		/**
		 * Alerting, packed under EXTRA_CALL_INFO.
		 */
		@Override
		public void onStateAlerting(CallInfo ci) throws RemoteException {
			if (DEBUG) Log.i(TAG, "IUICallback.onStateAlerting [" + Thread.currentThread().getName() + "]");
			
			Bundle params = new Bundle();
			params.putParcelable(EXTRA_CALL_INFO, ci);
			Message msg = Message.obtain(mHandler, MSG_STATE_ALERTING);
			msg.setData(params);
			msg.sendToTarget();
		}

		/**
		 * Maps onto MSG_STATE_RINGING, whose handler case calls listener.onStateRing.
		 */
		@Override
		public void onStateRing(CallInfo ci) throws RemoteException {
			if (DEBUG) Log.i(TAG, "IUICallback.onStateRing [" + Thread.currentThread().getName() + "]");
			
			Bundle params = new Bundle();
			params.putParcelable(EXTRA_CALL_INFO, ci);
			Message msg = Message.obtain(mHandler, MSG_STATE_RINGING);
			msg.setData(params);
			msg.sendToTarget();
		}

		/**
		 * Puts the DialerInfo under EXTRA_CALL_INFO; the RING_FORWARD handler case reads that same
		 * key.
		 */
		@Override
		public void onStateRingForward(DialerInfo di) throws RemoteException {
			if (DEBUG) Log.i(TAG, "IUICallback.onStateRingForward [" + Thread.currentThread().getName() + "]");
			
			Bundle params = new Bundle();
			params.putParcelable(EXTRA_CALL_INFO, di);
			Message msg = Message.obtain(mHandler, MSG_STATE_RING_FORWARD);
			msg.setData(params);
			msg.sendToTarget();
		}

		/**
		 * Talking, packed under EXTRA_CALL_INFO.
		 */
		@Override
		public void onStateTalking(CallInfo ci) throws RemoteException {
			if (DEBUG) Log.i(TAG, "IUICallback.onStateTalking [" + Thread.currentThread().getName() + "]");
			
			Bundle params = new Bundle();
			params.putParcelable(EXTRA_CALL_INFO, ci);
			Message msg = Message.obtain(mHandler, MSG_STATE_TALKING);
			msg.setData(params);
			msg.sendToTarget();
		}

		/**
		 * Holding, packed under EXTRA_CALL_INFO.
		 */
		@Override
		public void onStateHolding(CallInfo ci) throws RemoteException {
			if (DEBUG) Log.i(TAG, "IUICallback.onStateHolding [" + Thread.currentThread().getName() + "]");
			
			Bundle params = new Bundle();
			params.putParcelable(EXTRA_CALL_INFO, ci);
			Message msg = Message.obtain(mHandler, MSG_STATE_HOLDING);
			msg.setData(params);
			msg.sendToTarget();
		}

		/**
		 * Held, packed under EXTRA_CALL_INFO.
		 */
		@Override
		public void onStateHeld(CallInfo ci) throws RemoteException {
			if (DEBUG) Log.i(TAG, "IUICallback.onStateHeld [" + Thread.currentThread().getName() + "]");
			
			Bundle params = new Bundle();
			params.putParcelable(EXTRA_CALL_INFO, ci);
			Message msg = Message.obtain(mHandler, MSG_STATE_HELD);
			msg.setData(params);
			msg.sendToTarget();
		}

		/**
		 * Both CallInfos go into one Bundle under separate keys so that the handler delivers them
		 * as a pair.
		 */
		@Override
		public void onStateConference(CallInfo ci, CallInfo confCi) throws RemoteException {
			if (DEBUG) Log.i(TAG, "IUICallback.onStateConference [" + Thread.currentThread().getName() + "]");
			
			Bundle params = new Bundle();
			params.putParcelable(EXTRA_CALL_INFO, ci);
			params.putParcelable(EXTRA_CONF_CALL_INFO, confCi);
			Message msg = Message.obtain(mHandler, MSG_STATE_CONFERENCE);
			msg.setData(params);
			msg.sendToTarget();
		}

		/**
		 * Same two-key packing as onStateConference.
		 */
		@Override
		public void onStateConfHolding(CallInfo ci, CallInfo confCi) throws RemoteException {
			if (DEBUG) Log.i(TAG, "IUICallback.onStateConfHolding [" + Thread.currentThread().getName() + "]");
			
			Bundle params = new Bundle();
			params.putParcelable(EXTRA_CALL_INFO, ci);
			params.putParcelable(EXTRA_CONF_CALL_INFO, confCi);
			Message msg = Message.obtain(mHandler, MSG_STATE_CONF_HOLDING);
			msg.setData(params);
			msg.sendToTarget();
		}

		/**
		 * The selection info goes under EXTRA_SELECTION_INFO.
		 */
		@Override
		public void onStateCallSelection(SelectionInfo si) throws RemoteException {
			if (DEBUG) Log.i(TAG, "IUICallback.onStateCallSelection [" + Thread.currentThread().getName() + "]");
			
			Bundle params = new Bundle();
			params.putParcelable(EXTRA_SELECTION_INFO, si);
			Message msg = Message.obtain(mHandler, MSG_STATE_CALL_SELECTION);
			msg.setData(params);
			msg.sendToTarget();
		}

		/**
		 * Transferred, packed under EXTRA_CALL_INFO.
		 */
		@Override
		public void onStateTransferred(CallInfo ci) throws RemoteException {
			if (DEBUG) Log.i(TAG, "IUICallback.onStateTransferred [" + Thread.currentThread().getName() + "]");
			
			Bundle params = new Bundle();
			params.putParcelable(EXTRA_CALL_INFO, ci);
			Message msg = Message.obtain(mHandler, MSG_STATE_TRANSFERRED);
			msg.setData(params);
			msg.sendToTarget();
		}

		/**
		 * Transferring, packed under EXTRA_CALL_INFO.
		 */
		@Override
		public void onStateTransferring(CallInfo ci) throws RemoteException {
			if (DEBUG) Log.i(TAG, "IUICallback.onStateTransferring [" + Thread.currentThread().getName() + "]");
			
			Bundle params = new Bundle();
			params.putParcelable(EXTRA_CALL_INFO, ci);
			Message msg = Message.obtain(mHandler, MSG_STATE_TRANSFERRING);
			msg.setData(params);
			msg.sendToTarget();
		}

		/**
		 * Mixes the two transports: the reason goes in arg1 and the CallInfo in a Bundle, and the
		 * handler reads both.
		 */
		@Override
		public void onStateEnding(int reason, CallInfo ci) throws RemoteException {
			if (DEBUG) Log.i(TAG, "IUICallback.onStateEnding [" + Thread.currentThread().getName() + "] reason = " + reason);
			
			Bundle params = new Bundle();
			params.putParcelable(EXTRA_CALL_INFO, ci);
			Message msg = Message.obtain(mHandler, MSG_STATE_ENDING);
			msg.arg1 = reason;
			msg.setData(params);
			msg.sendToTarget();
		}

		/**
		 * A single string fits in obj, so no Bundle is created.
		 */
		@Override
		public void onSessionIncoming(String number) throws RemoteException {
			if (DEBUG) Log.i(TAG, "IUICallback.onSessionIncoming [" + Thread.currentThread().getName() + "] number = " + number);
			
			Message msg = Message.obtain(mHandler, MSG_SESSION_INCOMING);
			msg.obj = number;
			msg.sendToTarget();
		}

		/**
		 * Same obj-only packing as onSessionIncoming.
		 */
		@Override
		public void onSessionOutgoing(String number) throws RemoteException {
			if (DEBUG) Log.i(TAG, "IUICallback.onSessionOutgoing [" + Thread.currentThread().getName() + "] number = " + number);
			
			Message msg = Message.obtain(mHandler, MSG_SESSION_OUTGOING);
			msg.obj = number;
			msg.sendToTarget();
		}

		/**
		 * Maps onto MSG_SESSION_RINGING, which calls listener.onSessionRing.
		 */
		@Override
		public void onSessionRing(CallInfo ci) throws RemoteException {
			if (DEBUG) Log.i(TAG, "IUICallback.onSessionRing [" + Thread.currentThread().getName() + "]");
			
			Bundle params = new Bundle();
			params.putParcelable(EXTRA_CALL_INFO, ci);
			Message msg = Message.obtain(mHandler, MSG_SESSION_RINGING);
			msg.setData(params);
			msg.sendToTarget();
		}

		/**
		 * Session talking, packed under EXTRA_CALL_INFO.
		 */
		@Override
		public void onSessionTalking(CallInfo ci) throws RemoteException {
			if (DEBUG) Log.i(TAG, "IUICallback.onSessionTalking [" + Thread.currentThread().getName() + "]");
			
			Bundle params = new Bundle();
			params.putParcelable(EXTRA_CALL_INFO, ci);
			Message msg = Message.obtain(mHandler, MSG_SESSION_TALKING);
			msg.setData(params);
			msg.sendToTarget();
		}

		/**
		 * Session held, packed under EXTRA_CALL_INFO.
		 */
		@Override
		public void onSessionHeld(CallInfo ci) throws RemoteException {
			if (DEBUG) Log.i(TAG, "IUICallback.onSessionHeld [" + Thread.currentThread().getName() + "]");
			
			Bundle params = new Bundle();
			params.putParcelable(EXTRA_CALL_INFO, ci);
			Message msg = Message.obtain(mHandler, MSG_SESSION_HELD);
			msg.setData(params);
			msg.sendToTarget();
		}
		
		/**
		 * Session holding, posted with what-code 57.
		 */
		@Override
		public void onSessionHolding(CallInfo ci) throws RemoteException {
			if (DEBUG) Log.i(TAG, "IUICallback.onSessionHolding [" + Thread.currentThread().getName() + "]");
			
			Bundle params = new Bundle();
			params.putParcelable(EXTRA_CALL_INFO, ci);
			Message msg = Message.obtain(mHandler, MSG_SESSION_HOLDING);
			msg.setData(params);
			msg.sendToTarget();
		}

		/**
		 * Session trying, packed under EXTRA_CALL_INFO.
		 */
		@Override
		public void onSessionTrying(CallInfo ci) throws RemoteException {
			if (DEBUG) Log.i(TAG, "IUICallback.onSessionTrying [" + Thread.currentThread().getName() + "]");
			
			Bundle params = new Bundle();
			params.putParcelable(EXTRA_CALL_INFO, ci);
			Message msg = Message.obtain(mHandler, MSG_SESSION_TRYING);
			msg.setData(params);
			msg.sendToTarget();
		}

		/**
		 * Session alerting, packed under EXTRA_CALL_INFO.
		 */
		@Override
		public void onSessionAlerting(CallInfo ci) throws RemoteException {
			if (DEBUG) Log.i(TAG, "IUICallback.onSessionAlerting [" + Thread.currentThread().getName() + "]");
			
			Bundle params = new Bundle();
			params.putParcelable(EXTRA_CALL_INFO, ci);
			Message msg = Message.obtain(mHandler, MSG_SESSION_ALERTING);
			msg.setData(params);
			msg.sendToTarget();
		}

		/**
		 * The call id goes in arg1 and the reason in arg2, with the CallInfo in a Bundle; only the
		 * reason appears in the log.
		 */
		@Override
		public void onSessionEnd(int callid, int reason, CallInfo ci) throws RemoteException {
			if (DEBUG) Log.i(TAG, "IUICallback.onSessionEnd [" + Thread.currentThread().getName() + "] reason = " + reason);
			
			Bundle params = new Bundle();
			params.putParcelable(EXTRA_CALL_INFO, ci);
			Message msg = Message.obtain(mHandler, MSG_SESSION_END);
			msg.arg1 = callid;
			msg.arg2 = reason;
			msg.setData(params);
			msg.sendToTarget();
		}

		/**
		 * Two ints only, so they go into arg1 and arg2 with no Bundle.
		 */
		@Override
		public void onSessionLineChanged(int callid, int line) throws RemoteException {
			if (DEBUG) Log.i(TAG, "IUICallback.onSessionLineChanged [" + Thread.currentThread().getName() + "] callid = " + callid + " line = " + line);
			
			Message msg = Message.obtain(mHandler, MSG_SESSION_LINE_CHANGED);
			msg.arg1 = callid;
			msg.arg2 = line;
			msg.sendToTarget();
		}

		/**
		 * With DEBUG on, the log calls ci.toString(), so a null CallInfo throws here before any
		 * message is posted.
		 */
		@Override
		public void onSessionCurrentChanged(CallInfo ci) throws RemoteException {
			if (DEBUG) Log.i(TAG, "IUICallback.onSessionCurrentChanged [" + Thread.currentThread().getName() + "]" + ci.toString());
			
			Bundle params = new Bundle();
			params.putParcelable(EXTRA_CALL_INFO, ci);
			Message msg = Message.obtain(mHandler, MSG_SESSION_CURRENT_CHANGED);
			msg.setData(params);
			msg.sendToTarget();
		}

		/**
		 * Callid in arg1 and timeout in arg2.
		 */
		@Override
		public void onSessionVideoInvited(int callid, int timeout) throws RemoteException {
			if (DEBUG) Log.i(TAG, "IUICallback.onSessionVideoInvited [" + Thread.currentThread().getName() + "] callid = " + callid + " timeout = " + timeout);

			Message msg = Message.obtain(mHandler, MSG_SESSION_VIDEO_INVITED);
			msg.arg1 = callid;
			msg.arg2 = timeout;
			msg.sendToTarget();
		}

		/**
		 * Callid in arg1 and mode in arg2.
		 */
		@Override
		public void onSessionVideoOK(int callid, int mode) throws RemoteException {
			if (DEBUG) Log.i(TAG, "IUICallback.onSessionVideoOK [" + Thread.currentThread().getName() + "] callid = " + callid + " mode = " + mode);
			
			Message msg = Message.obtain(mHandler, MSG_SESSION_VIDEO_OK);
			msg.arg1 = callid;
			msg.arg2 = mode;
			msg.sendToTarget();
		}
		
		/**
		 * Callid in arg1 and reason in arg2.
		 */
		@Override
		public void onSessionVideoEnd(int callid, int reason) throws RemoteException {
			if (DEBUG) Log.i(TAG, "IUICallback.onSessionVideoEnd [" + Thread.currentThread().getName() + "] callid = " + callid + " reason = " + reason);

			Message msg = Message.obtain(mHandler, MSG_SESSION_VIDEO_END);
			msg.arg1 = callid;
			msg.arg2 = reason;
			msg.sendToTarget();
		}

		/**
		 * Callid in arg1 and timeout in arg2.
		 */
		@Override
		public void onSessionVideoInviting(int callid, int timeout) throws RemoteException {
			if (DEBUG) Log.i(TAG, "IUICallback.onSessionVideoInviting [" + Thread.currentThread().getName() + "] callid = " + callid + " timeout = " + timeout);

			Message msg = Message.obtain(mHandler, MSG_SESSION_VIDEO_INVITING);
			msg.arg1 = callid;
			msg.arg2 = timeout;
			msg.sendToTarget();
		}

		/**
		 * arg2 holds pos and obj holds the number, matching the slots the handler reads.
		 */
		@Override
		public void onSessionDialerInput(int callid, String number, int pos) throws RemoteException {
			if (DEBUG) Log.i(TAG, "IUICallback.onSessionDialerInput [" + Thread.currentThread().getName() + "] callid = " + callid + " number = " + number + " pos = " + pos);

			Message msg = Message.obtain(mHandler, MSG_SESSION_DIALER_INPUT);
			msg.arg1 = callid;
			msg.arg2 = pos;
			msg.obj = number;
			msg.sendToTarget();
		}

		/**
		 * Only arg1 and obj are set; arg2 stays 0 on the obtained message.
		 */
		@Override
		public void onSessionDtmfInput(int callid, String number) throws RemoteException {
			if (DEBUG) Log.i(TAG, "IUICallback.onSessionDtmfInput [" + Thread.currentThread().getName() + "] callid = " + callid + " number = " + number);

			Message msg = Message.obtain(mHandler, MSG_SESSION_DTMF_INPUT);
			msg.arg1 = callid;
			msg.obj = number;
			msg.sendToTarget();
		}

		@Override
		public void onSessionRecord(int callid, int status) throws RemoteException {
			if (DEBUG) Log.i(TAG, "IUICallback.onSessionRecord [" + Thread.currentThread().getName() + "] callid = " + callid + " status = " + status);

			Message msg = Message.obtain(mHandler, MSG_SESSION_RECORD);
			msg.arg1 = callid;
			msg.arg2 = status;
			msg.sendToTarget();
		}

		/**
		 * An int and two strings need a Bundle; a null name or number is stored as null and
		 * delivered as null.
		 */
		@Override
		public void onSessionClipChanged(int callid, String name, String number) throws RemoteException {
			if (DEBUG) Log.i(TAG, "IUICallback.onSessionClipChanged [" + Thread.currentThread().getName() + "] callid = " + callid + " name = " + name + " number = " + number);

			Bundle params = new Bundle();
			params.putInt(EXTRA_CALL_ID, callid);
			params.putString(EXTRA_NAME, name);
			params.putString(EXTRA_NUMBER, number);
			Message msg = Message.obtain(mHandler, MSG_SESSION_CLIP_CHANGED);
			msg.setData(params);
			msg.sendToTarget();
		}

		/**
		 * Session transferring, packed under EXTRA_CALL_INFO.
		 */
		@Override
		public void onSessionTransferring(CallInfo ci) throws RemoteException {
			if (DEBUG) Log.i(TAG, "IUICallback.onSessionTransferring [" + Thread.currentThread().getName() + "]");
			
			Bundle params = new Bundle();
			params.putParcelable(EXTRA_CALL_INFO, ci);
			Message msg = Message.obtain(mHandler, MSG_SESSION_TRANSFERRING);
			msg.setData(params);
			msg.sendToTarget();
		}
		
		/**
		 * With DEBUG on, ci.toString() in the log throws on a null CallInfo before the message is
		 * built.
		 */
		@Override
		public void onEventOptions(CallInfo ci) throws RemoteException {
			if (DEBUG) Log.i(TAG, "IUICallback.onEventOptions [" + Thread.currentThread().getName() + "] callinfo = " + ci.toString());

			Bundle params = new Bundle();
			params.putParcelable(EXTRA_CALL_INFO, ci);
			Message msg = Message.obtain(mHandler, MSG_EVENT_OPTIONS);
			msg.setData(params);
			msg.sendToTarget();
		}

		/**
		 * All four values go into the Bundle because the Message holds only two int slots.
		 */
		@Override
		public void onEventConfirmDial(int type, String number, int timeout, int count) throws RemoteException {
			if (DEBUG) Log.i(TAG, "IUICallback.onEventConfirmDial [" + Thread.currentThread().getName() + "] type = " + type + " number = " + number + " timeout = " + timeout + " count = " + count);

			Bundle params = new Bundle();
			params.putInt(EXTRA_TYPE, type);
			params.putString(EXTRA_NUMBER, number);
			params.putInt(EXTRA_TIMEOUT, timeout);
			params.putInt(EXTRA_COUNT, count);
			Message msg = Message.obtain(mHandler, MSG_EVENT_CONFIRM_DIAL);
			msg.setData(params);
			msg.sendToTarget();
		}

		/**
		 * No payload.
		 */
		@Override
		public void onEventRedial() throws RemoteException {
			if (DEBUG) Log.i(TAG, "IUICallback.onEventRedial [" + Thread.currentThread().getName() + "]");

			Message msg = Message.obtain(mHandler, MSG_EVENT_REDIAL);
			msg.sendToTarget();
		}

		/**
		 * The mode goes in arg1.
		 */
		@Override
		public void onEventChannel(int mode) throws RemoteException {
			if (DEBUG) Log.i(TAG, "IUICallback.onEventChannel [" + Thread.currentThread().getName() + "] mode = " + mode);

			Message msg = Message.obtain(mHandler, MSG_EVENT_CHANNEL);
			msg.arg1 = mode;
			msg.sendToTarget();
		}

		/**
		 * The reason goes in arg1.
		 */
		@Override
		public void onEventNotify(int reason) throws RemoteException {
			if (DEBUG) Log.i(TAG, "IUICallback.onEventNotify [" + Thread.currentThread().getName() + "] reason = " + reason);

			Message msg = Message.obtain(mHandler, MSG_EVENT_NOTIFY);
			msg.arg1 = reason;
			msg.sendToTarget();
		}

		/**
		 * The layout mode goes in arg1.
		 */
		@Override
		public void onEventVideoLayout(int mode) throws RemoteException {
			if (DEBUG) Log.i(TAG, "IUICallback.onEventVideoLayout [" + Thread.currentThread().getName() + "] mode = " + mode);

			Message msg = Message.obtain(mHandler, MSG_EVENT_VIDEO_LAYOUT);
			msg.arg1 = mode;
			msg.sendToTarget();
		}
		
		/**
		 * The mute status goes in arg1.
		 */
		@Override
		public void onEventMute(int status) throws RemoteException {
			if (DEBUG) Log.i(TAG, "IUICallback.onEventMute [" + Thread.currentThread().getName() + "] status =" + status);
			
			Message msg = Message.obtain(mHandler, MSG_EVENT_MUTE);
			msg.arg1 = status;
			msg.sendToTarget();
		}

		/**
		 * Packs the CallInfo with three ints; the key is stored under EXTRA_KEY, which the handler
		 * reads into its type field.
		 */
		@Override
		public void onEventPlayTone(CallInfo info,int mode, int key, int status) throws RemoteException {
			if (DEBUG) Log.i(TAG, "IUICallback.onEventPlayTone [" + Thread.currentThread().getName() + "] mode = " + mode+" key = "+key +" status = "+status);
			
			Bundle params = new Bundle();
			params.putParcelable(EXTRA_CALL_INFO,info);
			params.putInt(EXTRA_MODE, mode);
			params.putInt(EXTRA_KEY, key);
			params.putInt(EXTRA_STATUS, status);
			Message msg = Message.obtain(mHandler,MSG_EVENT_PLAY_TONE);
			msg.setData(params);
			msg.sendToTarget();
		}

		/**
		 * The selection info plus status and maximum selection count share one Bundle.
		 */
		@Override
		public void onEventSelection(SelectionInfo si, int status,int maxSelectNum) throws RemoteException {
			if(DEBUG) Log.i(TAG, "IUICallback.onEventSelection[" +Thread.currentThread().getName()+"] status= "+status+" maxSelectNum= "+maxSelectNum);

			Bundle params = new Bundle();
			params.putParcelable(EXTRA_SELECTION_INFO,si);
			params.putInt(EXTRA_STATUS,status);
			params.putInt(EXTRA_MAX_NUM,maxSelectNum);
			Message msg = Message.obtain(mHandler,MSG_EVENT_SELECTION);
			msg.setData(params);
			msg.sendToTarget();
		}

		/**
		 * The attribute travels alone under EXTRA_CALL_ATTRIBUTE.
		 */
		@Override
		public void onSessionCallAttribute(CallAttribute attr) throws RemoteException {
			if(DEBUG) Log.i(TAG, "IUICallback.onSessionCallAttribute["+Thread.currentThread().getName()+"] attr = " +attr);
			
			Bundle params = new Bundle();
			params.putParcelable(EXTRA_CALL_ATTRIBUTE, attr);
			Message msg = Message.obtain(mHandler, MSG_SESSION_CALL_ATTRIBUTE);
			msg.setData(params);
			msg.sendToTarget();
		}

		/**
		 * The log omits callid and type, but all six ints go into the Bundle, and no attribute is
		 * stored.
		 */
		@Override
		public void onEventVideoResize(int vdsp,int vstream,int width,int height,int callid,int type) throws RemoteException {
			if(DEBUG) Log.i(TAG, "IUICallback.onEventVideoResize["+Thread.currentThread().getName()+"] vdsp="+vdsp+",vstream="+vstream+",width="+width+",height="+height);
			
			Bundle params = new Bundle();
			params.putInt(EXTRA_VDSP, vdsp);
			params.putInt(EXTRA_VSTREAM, vstream);
			params.putInt(EXTRA_WIDTH, width);
			params.putInt(EXTRA_HEIGHT, height);
			params.putInt(EXTRA_CALL_ID, callid);
			params.putInt(EXTRA_TYPE, type);
			Message msg = Message.obtain(mHandler, MSG_EVENT_VIDEO_RESIZE);
			msg.setData(params);
			msg.sendToTarget();
		}

		/**
		 * Three ints in a Bundle; the handler falls back to 0 for any that are missing.
		 */
		@Override
		public void onEventVideoStatus(int vdsp, int vstream,int status) throws RemoteException {
			if(DEBUG) Log.i(TAG, "IUICallback.onEventVideoStatus["+Thread.currentThread().getName()+"] vdsp="+vdsp+",vstream="+vstream+",status="+status);
			
			Bundle params = new Bundle();
			params.putInt(EXTRA_VDSP, vdsp);
			params.putInt(EXTRA_VSTREAM, vstream);
			params.putInt(EXTRA_STATUS, status);
			Message msg = Message.obtain(mHandler, MSG_EVENT_VIDEO_STATUS);
			msg.setData(params);
			msg.sendToTarget();
		}
	
	}
}
