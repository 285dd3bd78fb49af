/*
 * Drives a phone UI from text commands and sends UI requests outward as text. Receiver takes
 * SMS_ACTION broadcasts, decodes escapes in the PARAM4 payload and posts it to Tracker on its own
 * HandlerThread. Tracker parses it with CommandParser into mCommand, and handleLongKey routes the
 * key to a test method. Each test method reads parameters from mCommand, builds CallInfo,
 * DialerInfo or SelectionInfo and calls UIManager.UICallback, so setUICallback must run before the
 * first command arrives. The public request methods format pipe-separated strings, and sendRequest
 * starts a service with them.
 */
package com.telvivik.phone.test;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;

import com.telvivik.mtservice.CallInfo;
import com.telvivik.mtservice.DialerInfo;
import com.telvivik.mtservice.ExternLine;
import com.telvivik.mtservice.SelectionInfo;
import com.telvivik.phone.Command;
import com.telvivik.phone.CommandParser;
import com.telvivik.phone.PhoneApp;
import com.telvivik.phone.UIManager;

import java.util.ArrayList;

/**
 * Singleton reached through getDefault. Building it registers the broadcast receiver and starts
 * the Tracker thread, so one instance owns both the listening side and the request side.
 */
public class UITest2 {

  /**
   * Used both as the action Receiver listens for and as the action of the service intent that
   * sendRequest starts, so incoming commands and outgoing requests share one action string.
   */
  private static final String SMS_ACTION = "com.broadcom.bavs.intent.action.CMD_SMS";

  private static final String TAG = "UITest";
  
  /**
   * Taken from PARAM1 of the last received broadcast and echoed back as PARAM2 by sendRequest; it
   * is null until a broadcast arrives.
   */
  private String protocol;

  /**
   * Overwritten from PARAM2 on every received SMS_ACTION broadcast.
   */
  private String name;

  /**
   * Taken from PARAM3 of the last received broadcast; sendRequest writes it into both PARAM3 and
   * PARAM4 of each outgoing request, and it is null before any broadcast.
   */
  private String number;

  /**
   * Created on the first getDefault call and returned by every later one.
   */
  private static UITest2 mUITest2 = null;

  /**
   * Handler bound to mTrackerThread's looper; all command parsing and callback dispatch run here,
   * one message at a time, in the order Receiver posted them.
   */
  Tracker mTracker;

  /**
   * The call most recently built by a test method. updateCallInfo writes into it, so each test
   * method assigns a fresh CallInfo here before calling updateCallInfo.
   */
  private CallInfo mCallInfo;

  private CallInfo mConfCallInfo;

  /**
   * Indexed by call id. init fills ids 0 to 9 with placeholders, updateCallInfo replaces a slot
   * when a call with that id is built, and getCallInfo reads from it, so ids outside 0..9 are
   * neither stored nor reported.
   */
  private ArrayList<CallInfo> calls = new ArrayList<CallInfo>(10);

  private ArrayList<ExternLine> externLines = new ArrayList<ExternLine>(4);

  /**
   * Started in the constructor; its looper backs mTracker, which keeps callbacks off the thread
   * that runs Receiver.
   */
  HandlerThread mTrackerThread;

  HandlerThread mListenerThread;

  /**
   * Static, so every instance shares it; it is used to register and unregister the receiver and to
   * start each request service.
   */
  private static Context mContext;

  /**
   * Last parsed command, written by Tracker right before dispatch. The test methods take their
   * parameters from here, so calling one of them before any command has been parsed throws
   * NullPointerException.
   */
  private Command mCommand;

  /**
   * A field initializer, so it exists before the constructor body calls registerReceiver.
   */
  private final BroadcastReceiver mReceiver = new Receiver();
  
  // Long-form keys accepted in received commands
  private static final String LONG_STATE_IDLE = "onStateIdle";

  private static final String LONG_STATE_PREDIAL = "onStatePredial";

  private static final String LONG_STATE_DIALING = "onStateDialing";

  private static final String LONG_STATE_TRYING = "onStateTrying";

  private static final String LONG_STATE_ALERTING = "onStateAlerting";

  private static final String LONG_STATE_RINGING = "onStateRing";

  private static final String LONG_STATE_RING_FORWARD = "onStateRingForward";

  private static final String LONG_STATE_TALKING = "onStateTalking";

  private static final String LONG_STATE_HOLDING = "onStateHolding";

  private static final String LONG_STATE_HELD = "onStateHeld";

  private static final String LONG_STATE_CONF = "onStateConference";

  private static final String LONG_STATE_CONF_HOLDING = "onStateConfHolding";

  private static final String LONG_STATE_CALL_SELECTION = "onStateCallSelection";

  private static final String LONG_STATE_TRANSFERRED = "onStateTransferred";

  private static final String LONG_STATE_TRANSFERRING = "onStateTransferring";

  private static final String LONG_STATE_ENDING = "onStateEnding";

  private static final String LONG_SESSION_INCOMING = "onSessionIncoming";

  private static final String LONG_SESSION_OUTGOING = "onSessionOutgoing";

  private static final String LONG_SESSION_RING = "onSessionRing";

  private static final String LONG_SESSION_TALKING = "onSessionTalking";

  private static final String LONG_SESSION_HELD = "onSessionHeld";

  private static final String LONG_SESSION_TRYING = "onSessionTrying";

  private static final String LONG_SESSION_ALERTING = "onSessionAlerting";

  private static final String LONG_SESSION_END = "onSessionEnd";

  private static final String LONG_SESSION_LINE_CHANGED = "onSessionLineChanged";

  private static final String LONG_SESSION_CURRENT_CHANGED = "onSessionCurrentChanged";

  private static final String LONG_SESSION_VIDEO_INVITED = "onSessionVideoInvited";

  private static final String LONG_SESSION_VIDEO_OK = "onSessionVideoOK";

  private static final String LONG_SESSION_VIDEO_END = "onSessionVideoEnd";

  private static final String LONG_SESSION_VIDEO_INVITING = "onSessionVideoInviting";

  private static final String LONG_SESSION_DIALER_INPUT = "onSessionDialerInput";

  private static final String LONG_SESSION_DTMF_INPUT = "onSessionDtmfInput";

  private static final String LONG_SESSION_RECORD = "onSessionRecord";

  private static final String LONG_SESSION_CLIP_CHANGED = "onSessionClipChanged";

  private static final String LONG_EVENT_OPTIONS = "onEventOptions";

  private static final String LONG_EVENT_CONFIRM_DIAL = "onEventConfirmDial";

  private static final String LONG_EVENT_REDIAL = "onEventRedial";

  private static final String LONG_EVENT_CHANNEL = "onEventChannel";

  private static final String LONG_EVENT_NOTIFY = "onEventNotify";

  private static final String LONG_EVENT_VIDEO_LAYOUT = "onEventVideoLayout";

  private static final String LONG_EVENT_MUTE = "onEventMute";

  private static final String LONG_EVENT_SELECTION = "onEventSelection";

  private static final String[] LONG_KEYS = { LONG_STATE_IDLE,
      LONG_STATE_PREDIAL, LONG_STATE_DIALING, LONG_STATE_TRYING,
      LONG_STATE_ALERTING, LONG_STATE_RINGING, LONG_STATE_RING_FORWARD,
      LONG_STATE_TALKING, LONG_STATE_HOLDING, LONG_STATE_HELD,
      LONG_STATE_CONF, LONG_STATE_CONF_HOLDING, LONG_STATE_CALL_SELECTION,
      LONG_STATE_TRANSFERRED, LONG_STATE_TRANSFERRING, LONG_STATE_ENDING,
      LONG_SESSION_INCOMING, LONG_SESSION_OUTGOING, LONG_SESSION_RING,
      LONG_SESSION_TALKING, LONG_SESSION_HELD, LONG_SESSION_TRYING,
      LONG_SESSION_ALERTING, LONG_SESSION_END, LONG_SESSION_LINE_CHANGED,
      LONG_SESSION_CURRENT_CHANGED, LONG_SESSION_VIDEO_INVITED,
      LONG_SESSION_VIDEO_OK, LONG_SESSION_VIDEO_END,
      LONG_SESSION_VIDEO_INVITING, LONG_SESSION_DIALER_INPUT,
      LONG_SESSION_DTMF_INPUT, LONG_SESSION_RECORD, LONG_SESSION_CLIP_CHANGED,
      LONG_EVENT_OPTIONS, LONG_EVENT_CONFIRM_DIAL, LONG_EVENT_REDIAL,
      LONG_EVENT_CHANNEL, LONG_EVENT_NOTIFY, LONG_EVENT_VIDEO_LAYOUT,
      LONG_EVENT_MUTE, LONG_EVENT_SELECTION };

  private static final String FULL_KEY_IDLE = "idle";

  private static final String FULL_KEY_PREDIAL = "predial";

  private static final String FULL_KEY_DIALING = "dialing";

  private static final String FULL_KEY_TRYING = "trying";

  private static final String FULL_KEY_ALERTING = "alerting";

  private static final String FULL_KEY_RINGING = "ringing";

  private static final String FULL_KEY_RING_FORWARD = "ringforward";

  private static final String FULL_KEY_TALKING = "talking";

  private static final String FULL_KEY_HOLDING = "holding";

  private static final String FULL_KEY_HELD = "held";

  private static final String FULL_KEY_CONF = "conf";

  private static final String FULL_KEY_CONF_HOLDING = "confholding";

  private static final String FULL_KEY_CALL_SELECTION = "callselection";

  private static final String FULL_KEY_TRANSFERRED = "transferred";

  private static final String FULL_KEY_TRANSFERRING = "transferring";

  private static final String FULL_KEY_ENDING = "ending";

  private static final String FULL_KEY_INCOMING = "incoming";

  private static final String FULL_KEY_OUTGOING = "outgoing";

  private static final String FULL_KEY_END = "end";

  private static final String FULL_KEY_LINE_CHANGED = "linechanged";

  private static final String FULL_KEY_CURRENT_CHANGED = "currentchanged";

  private static final String FULL_KEY_VIDEO_INVITED = "videoinvited";

  private static final String FULL_KEY_VIDEO_OK = "videook";

  private static final String FULL_KEY_VIDEO_END = "videoend";

  private static final String FULL_KEY_VIDEO_INVITING = "videoinviting";

  private static final String FULL_KEY_DIALER_INPUT = "dialerinput";

  private static final String FULL_KEY_DTMF_INPUT = "dtmfinput";

  private static final String FULL_KEY_RECORD = "record";

  private static final String FULL_KEY_CLIP_CHANGED = "clipchanged";

  private static final String FULL_KEY_OPTIONS = "options";

  private static final String FULL_KEY_CONFIRM_DIAL = "confirmdial";

  private static final String FULL_KEY_REDIAL = "redial";

  private static final String FULL_KEY_CHANNEL = "channel";

  private static final String FULL_KEY_NOTIFY = "notify";

  private static final String FULL_KEY_VIDEO_LAYOUT = "videolayout";
  
  private static final String FULL_KEY_MUTE = "mute";
  
  private static final String FULL_KEY_HELP = "help";

  /**
   * The only full-form key that handleLongKey dispatches; it routes to getCallInfo, which replies
   * through sendRequest and does not call the UI callback.
   */
  private static final String FULL_KEY_CALL_INFO    = "callinfo";

  private static final String[] FULL_KEYS = { FULL_KEY_IDLE, FULL_KEY_PREDIAL,
      FULL_KEY_DIALING, FULL_KEY_TRYING, FULL_KEY_ALERTING, FULL_KEY_RINGING,
      FULL_KEY_RING_FORWARD, FULL_KEY_TALKING, FULL_KEY_HOLDING, FULL_KEY_HELD,
      FULL_KEY_CONF, FULL_KEY_CONF_HOLDING, FULL_KEY_CALL_SELECTION,
      FULL_KEY_TRANSFERRED, FULL_KEY_TRANSFERRING, FULL_KEY_ENDING,
      FULL_KEY_INCOMING, FULL_KEY_OUTGOING, FULL_KEY_END, FULL_KEY_LINE_CHANGED,
      FULL_KEY_CURRENT_CHANGED, FULL_KEY_VIDEO_INVITED, FULL_KEY_VIDEO_OK,
      FULL_KEY_VIDEO_END, FULL_KEY_VIDEO_INVITING, FULL_KEY_DIALER_INPUT,
      FULL_KEY_DTMF_INPUT, FULL_KEY_RECORD, FULL_KEY_CLIP_CHANGED,
      FULL_KEY_OPTIONS, FULL_KEY_CONFIRM_DIAL, FULL_KEY_REDIAL,
      FULL_KEY_CHANNEL, FULL_KEY_NOTIFY, FULL_KEY_VIDEO_LAYOUT, FULL_KEY_MUTE, FULL_KEY_HELP, FULL_KEY_CALL_INFO };

  // Full keys that need a type
  private static final String[] NEED_TYPE = { FULL_KEY_TRYING,
      FULL_KEY_ALERTING, FULL_KEY_RINGING, FULL_KEY_TALKING, FULL_KEY_HELD
  };

  // Brief and full type values
  private static final String BRIEF_TYPE_STATE   = "-st";

  private static final String BRIEF_TYPE_SESSION = "-se";

  private static final String BRIEF_TYPE_EVENT   = "-ev";

  private static final String[] BRIEF_TYPES = { BRIEF_TYPE_STATE,
        BRIEF_TYPE_SESSION, BRIEF_TYPE_EVENT };
  
  private static final String FULL_TYPE_STATE   = "--state";

  private static final String FULL_TYPE_SESSION = "--session";

  private static final String FULL_TYPE_EVENT   = "--event";

  private static final String[] FULL_TYPES = { FULL_TYPE_STATE,
        FULL_TYPE_SESSION, FULL_TYPE_EVENT };

  private static final String FULL_PARAM_CALLID             = "--callid";

  private static final String FULL_PARAM_REASON             = "--reason";

  private static final String FULL_PARAM_LINE               = "--line";

  private static final String FULL_PARAM_TIMEOUT            = "--timeout";

  private static final String FULL_PARAM_NUMBER             = "--number";

  private static final String FULL_PARAM_MODE               = "--mode";

  private static final String FULL_PARAM_COUNT              = "--count";

  private static final String FULL_PARAM_TYPE               = "--type";

  private static final String FULL_PARAM_STATUS             = "--status";

  private static final String FULL_PARAM_EXTERN_LINE        = "--externline";

  private static final String FULL_PARAM_EXTERN_LINE_NAME   = "--externlinename";

  private static final String FULL_PARAM_DIRECTION          = "--direction";

  private static final String FULL_PARAM_NAME               = "--name";

  private static final String FULL_PARAM_TALK_NUMBER        = "--talknumber";

  private static final String FULL_PARAM_CALLED_NUMBER      = "--callednumber";

  private static final String FULL_PARAM_LOCATION           = "--location";

  private static final String FULL_PARAM_REQUEST_TIME       = "--requesttime";

  private static final String FULL_PARAM_ESTABLISH_TIME     = "--establishtime";

  private static final String FULL_PARAM_ENDING_TIME        = "--endingtime";

  private static final String FULL_PARAM_VIDEO_MODE         = "--videomode";

  private static final String FULL_PARAM_VIDEO_STATE        = "--videostate";

  private static final String FULL_PARAM_CALL_STATE         = "--callstate";

  private static final String FULL_PARAM_RECORD_STATE       = "--recordstate";

  private static final String FULL_PARAM_CONTACT_ID         = "--contactid";

  private static final String FULL_PARAM_ACTION             = "--action";

  private static final String FULL_PARAM_OPTION1            = "--option1";

  private static final String FULL_PARAM_OPTION2            = "--option2";

  private static final String FULL_PARAM_OPTION3            = "--option3";
  
  private static final String FULL_PARAM_HELP_KEY           = "--key";

  private static final String FULL_PARAM_HELP_OPTION        = "--option";

  private static final String FULL_PARAM_HELP_PARAM         = "--param";

  private static final String[] FULL_PARAMS = { FULL_PARAM_CALLID,
        FULL_PARAM_REASON, FULL_PARAM_LINE, FULL_PARAM_TIMEOUT,
        FULL_PARAM_NUMBER, FULL_PARAM_MODE, FULL_PARAM_COUNT, FULL_PARAM_TYPE,
        FULL_PARAM_STATUS, FULL_PARAM_EXTERN_LINE, FULL_PARAM_EXTERN_LINE_NAME,
        FULL_PARAM_DIRECTION, FULL_PARAM_NAME, FULL_PARAM_TALK_NUMBER,
        FULL_PARAM_CALLED_NUMBER, FULL_PARAM_LOCATION, FULL_PARAM_REQUEST_TIME,
        FULL_PARAM_ESTABLISH_TIME, FULL_PARAM_ENDING_TIME,
        FULL_PARAM_VIDEO_MODE, FULL_PARAM_VIDEO_STATE, FULL_PARAM_CALL_STATE,
        FULL_PARAM_RECORD_STATE, FULL_PARAM_CONTACT_ID, FULL_PARAM_ACTION,
        FULL_PARAM_OPTION1, FULL_PARAM_OPTION2, FULL_PARAM_OPTION3,
        FULL_PARAM_HELP_KEY, FULL_PARAM_HELP_OPTION, FULL_PARAM_HELP_PARAM};

  private static final String BRIEF_PARAM_CALLID             = "-c";

  private static final String BRIEF_PARAM_REASON             = "-r";

  private static final String BRIEF_PARAM_LINE               = "-l";

  private static final String BRIEF_PARAM_TIMEOUT            = "-to";

  private static final String BRIEF_PARAM_NUMBER             = "-n";

  private static final String BRIEF_PARAM_MODE               = "-m";

  private static final String BRIEF_PARAM_COUNT              = "-co";

  private static final String BRIEF_PARAM_TYPE               = "-t";

  private static final String BRIEF_PARAM_STATUS             = "-s";

  private static final String BRIEF_PARAM_EXTERN_LINE        = "-el";

  private static final String BRIEF_PARAM_EXTERN_LINE_NAME   = "-eln";

  private static final String BRIEF_PARAM_DIRECTION          = "-d";

  private static final String BRIEF_PARAM_NAME               = "-n";

  private static final String BRIEF_PARAM_TALK_NUMBER        = "-tn";

  private static final String BRIEF_PARAM_CALLED_NUMBER      = "-cn";

  private static final String BRIEF_PARAM_LOCATION           = "-loc";

  private static final String BRIEF_PARAM_REQUEST_TIME       = "-rt";

  private static final String BRIEF_PARAM_ESTABLISH_TIME     = "-etbt";

  private static final String BRIEF_PARAM_ENDING_TIME        = "-et";

  private static final String BRIEF_PARAM_VIDEO_MODE         = "-vm";

  private static final String BRIEF_PARAM_VIDEO_STATE        = "-vs";

  private static final String BRIEF_PARAM_CALL_STATE         = "-cs";

  private static final String BRIEF_PARAM_RECORD_STATE       = "-rs";

  private static final String BRIEF_PARAM_CONTACT_ID         = "-ci";

  private static final String BRIEF_PARAM_ACTION             = "-a";

  private static final String BRIEF_PARAM_OPTION1            = "-o1";

  private static final String BRIEF_PARAM_OPTION2            = "-o2";

  private static final String BRIEF_PARAM_OPTION3            = "-o3";
  
  private static final String BRIEF_PARAM_HELP_KEY           = "-k";

  private static final String BRIEF_PARAM_HELP_OPTION        = "-o";

  private static final String BRIEF_PARAM_HELP_PARAM         = "-p";

  private static final String[] BRIEF_PARAMS = { BRIEF_PARAM_CALLID,
        BRIEF_PARAM_REASON, BRIEF_PARAM_LINE, BRIEF_PARAM_TIMEOUT,
        BRIEF_PARAM_NUMBER, BRIEF_PARAM_MODE, BRIEF_PARAM_COUNT,
        BRIEF_PARAM_TYPE, BRIEF_PARAM_STATUS, BRIEF_PARAM_EXTERN_LINE,
        BRIEF_PARAM_EXTERN_LINE_NAME, BRIEF_PARAM_DIRECTION, BRIEF_PARAM_NAME,
        BRIEF_PARAM_TALK_NUMBER, BRIEF_PARAM_CALLED_NUMBER,
        BRIEF_PARAM_LOCATION, BRIEF_PARAM_REQUEST_TIME,
        BRIEF_PARAM_ESTABLISH_TIME, BRIEF_PARAM_ENDING_TIME,
        BRIEF_PARAM_VIDEO_MODE, BRIEF_PARAM_VIDEO_STATE,
        BRIEF_PARAM_CALL_STATE, BRIEF_PARAM_RECORD_STATE,
        BRIEF_PARAM_CONTACT_ID, BRIEF_PARAM_ACTION, BRIEF_PARAM_OPTION1,
        BRIEF_PARAM_OPTION2, BRIEF_PARAM_OPTION3, BRIEF_PARAM_HELP_KEY,
        BRIEF_PARAM_HELP_OPTION, BRIEF_PARAM_HELP_PARAM };

  private static final String PARAM_CALLID             = "CallId";

  private static final String PARAM_REASON             = "Reason";

  private static final String PARAM_LINE               = "Line";

  private static final String PARAM_TIMEOUT            = "Timeout";

  private static final String PARAM_NUMBER             = "Number";

  private static final String PARAM_MODE               = "Mode";

  private static final String PARAM_COUNT              = "Count";

  private static final String PARAM_TYPE               = "Type";

  private static final String PARAM_STATUS             = "Status";

  private static final String PARAM_EXTERN_LINE        = "ExternLine";

  private static final String PARAM_EXTERN_LINE_NAME   = "ExternLineName";

  private static final String PARAM_DIRECTION          = "Direction";

  private static final String PARAM_NAME               = "Name";

  private static final String PARAM_TALK_NUMBER        = "TalkNumber";

  private static final String PARAM_CALLED_NUMBER      = "CalledNumber";

  private static final String PARAM_LOCATION           = "Location";

  private static final String PARAM_REQUEST_TIME       = "RequestTime";

  private static final String PARAM_ESTABLISH_TIME     = "EstablishTime";

  private static final String PARAM_ENDING_TIME        = "EndingTime";

  private static final String PARAM_VIDEO_MODE         = "VideoMode";

  private static final String PARAM_VIDEO_STATE        = "VideoState";

  private static final String PARAM_CALL_STATE         = "CallState";

  private static final String PARAM_RECORD_STATE       = "RecordState";

  private static final String PARAM_CONTACT_ID         = "ContactId";

  private static final String PARAM_ACTION             = "Action";

  private static final String PARAM_OPTION1            = "Option1";

  private static final String PARAM_OPTION2            = "Option2";

  private static final String PARAM_OPTION3            = "Option3";
  
  static Bundle                params;

  static ArrayList<String>     elements;

  // Tracker message code for a received command
  private static final int EVENT_SEND                  = 0x01;

  static {
    params = new Bundle();
    elements = new ArrayList<String>();
  }

  /**
   * Target of every simulated state, session and event. The test methods call it without a null
   * check, so it must be set through setUICallback before the first command is dispatched.
   */
  UIManager.UICallback mCallback;
  
  String key  = "";
  
  String type = "";

  /**
   * The order matters. mContext must be set before registerReceiver uses it. The thread must be
   * started before getLooper, which waits until the looper exists, so that Tracker can be bound to
   * it.
   */
  public UITest2() {
    mContext = PhoneApp.getInstance().getApplicationContext();
    registerReceiver();
    mTrackerThread = new HandlerThread("TrackerThread");
    mTrackerThread.start();
    Looper looper = mTrackerThread.getLooper();
    mTracker = new Tracker(looper);
    // Seeds the calls list so that getCallInfo finds a placeholder for every id 0..9, even before
    // any call has been built.
    init();
  }

  /**
   * The first call runs the constructor, which registers the receiver and starts the Tracker
   * thread; later calls return that same instance.
   */
  public static UITest2 getDefault() {
    Log.d(TAG, "getDefault() ");
    if (mUITest2 == null) {
      mUITest2 = new UITest2();
    }
    return mUITest2;
  }

  /**
   * Replaces the callback target for every command dispatched afterwards, including commands
   * already queued on Tracker but not yet handled.
   */
  public void setUICallback(UIManager.UICallback callback) {
    mCallback = callback;
  }

  /**
   * Later sendRequest and unregisterReceiver calls go through this context. The receiver
   * registration made by the constructor stays on the context that was held at that time.
   */
  public void setContext(Context context) {
    Log.d(TAG, "setContext() Context = " + context);
    mContext = context;
  }

  /**
   * Receives only SMS_ACTION, and because a broadcast permission is given, only from senders
   * holding PhoneApp.PERMISSION_BROADCAST. The null scheduler makes onReceive run on the main
   * thread, so Receiver only decodes and posts, and the callbacks run on the Tracker thread.
   */
  public void registerReceiver() {
    Log.d(TAG, "registerReceiver() ");
    IntentFilter filter = new IntentFilter();
    filter.addAction(SMS_ACTION);
    mContext.registerReceiver(mReceiver, filter, PhoneApp.PERMISSION_BROADCAST, null);
  }

  /**
   * Uses the current mContext. Android throws IllegalArgumentException when a receiver is not
   * registered on the context used to unregister it, so that context must match the one used in
   * the constructor.
   */
  public void unregisterReceiver() {
    mContext.unregisterReceiver(mReceiver);
  }

  /**
   * Appends ten CallInfo placeholders whose ids 0 to 9 equal their list indexes; getCallInfo and
   * updateCallInfo rely on this when they index calls by call id. Four ExternLine objects are
   * appended as well. Each call appends and does not reset the lists.
   */
  public void init() {
    Log.d(TAG, "init()");
    for (int i = 0; i < 10; i++) {
      CallInfo ci = new CallInfo(i, 1);
      calls.add(ci);
    }
    for (int i = 0; i < 4; i++) {
      ExternLine el = new ExternLine(i);
      externLines.add(el);
    }
  }

  /**
   * The request text is the command name followed by dash-separated fields ended by pipes. For
   * number 123 it is openDialerWithNumber|number-123|key-0|, with the key fixed at 0.
   */
  public void openDialerWithNumber(String number) {
    Log.d(TAG, "openDialerWithNumber()");
    sendRequest("openDialerWithNumber|number-" + number + "|key-0|");
  }

  /**
   * Sends an empty number field: openDialer(5) produces openDialer|number-|key-5|.
   */
  public void openDialer(int key) {
    Log.d(TAG, "openDialer()");
    sendRequest("openDialer|number-" + "|key-" + key + "|");
  }
  
  /**
   * Example: setUIState(2) sends setUIState|type-2|.
   */
  public void setUIState(int type) {
    Log.d(TAG, "setUIState()");
    sendRequest("setUIState|type-" + type + "|");
  }

  /**
   * Unlike the other requests, position and key follow the number as name=value pairs ended by
   * semicolons. Both are fixed at 0 here, so number 42 gives
   * setPreDialNumber|number-42|pos=0;key=0;.
   */
  public void setPreDialNumber(String number) {
    Log.d(TAG, "setPreDialNumber()");
    sendRequest("setPreDialNumber|number-" + number + "|pos=0;key=0;");
  }
  
  /**
   * Same layout as setPreDialNumber but with the caller's values. Number 55, key 3 and pos 2 give
   * setPreDialNumberWithKey|number-55|pos=2;key=3;, with pos written before key even though key is
   * the earlier argument.
   */
  public void setPreDialNumberWithKey(String number, int key, int pos) {
    Log.d(TAG, "setPreDialNumberWithKey()");
    sendRequest("setPreDialNumberWithKey|number-" + number + "|pos=" + pos + ";key=" + key + ";");
  }
  
  /**
   * Example: externLine 1 gives setExternLine|externLine-1|.
   */
  public void setExternLine(int externLine) {
    Log.d(TAG, "setExternLine()");
    sendRequest("setExternLine|externLine-" + externLine + "|");
  }
  
  /**
   * Example: mode 0 gives setCallMode|mode-0|.
   */
  public void setCallMode(int mode) {
    Log.d(TAG, "setCallMode()");
    sendRequest("setCallMode|mode-" + mode + "|");
  }
  
  /**
   * Logs the thread id and the Binder calling pid and uid to show who invoked it. Outside a Binder
   * transaction, those Binder calls report this process's own pid and uid.
   */
  public void setCurrentCall(int callid) {
    Log.d(TAG, "setCurrentCall: tid = " + Thread.currentThread().getId());
    Log.d(TAG, "setCurrentCall: pid = " + Binder.getCallingPid());
    Log.d(TAG, "setCurrentCall: uid = " + Binder.getCallingUid());
    Log.d(TAG, "setCurrentCall()");
    sendRequest("setCurrentCall|callid-" + callid + "|");
  }
  
  /**
   * isVideo goes out as an integer field, so makeCall("100", 1) sends
   * makeCall|number-100|isVideo-1|.
   */
  public void makeCall(String number, int isVideo) {
    Log.d(TAG, "makeCall()");
    sendRequest("makeCall|number-" + number + "|isVideo-" + isVideo + "|");
  }
  
  /**
   * Example: mode 2 gives setVideoMode|mode-2|.
   */
  public void setVideoMode(int mode) {
    Log.d(TAG, "setVideoMode()");
    sendRequest("setVideoMode|mode-" + mode + "|");
  }
  
  /**
   * Logs caller identity like setCurrentCall does, then sends selectCall with the id, e.g.
   * selectCall|callid-4| for id 4.
   */
  public void selectCall(int callid) {
    Log.d(TAG, "selectCall: tid = " + Thread.currentThread().getId());
    Log.d(TAG, "selectCall: pid = " + Binder.getCallingPid());
    Log.d(TAG, "selectCall: uid = " + Binder.getCallingUid());
    Log.d(TAG, "selectCall()");
    sendRequest("selectCall|callid-" + callid + "|");
  }
  
  /**
   * Carries no fields; the whole text is setCallCustomData|.
   */
  public void setCallCustomData() {
    Log.d(TAG, "setCallCustomData()");
    StringBuilder msg = new StringBuilder();
    msg.append("setCallCustomData");
    msg.append("|");
    sendRequest(msg.toString());
  }
  
  /**
   * The command name is written setVideoADFile and no pipe follows the file field, so file a.mp4
   * is sent as setVideoADFile|file-a.mp4.
   */
  public void setVideoAdFile(String file) {
    Log.d(TAG, "setVideoAdFile()");
    sendRequest("setVideoADFile|file-" + file);
  }
  
  /**
   * Example: type 1 gives setAutoRedial|type-1|.
   */
  public void setAutoRedial(int type) {
    Log.d(TAG, "setAutoRedial()");
    sendRequest("setAutoRedial|type-" + type + "|");
  }
  
  /**
   * Example: type 0 gives setCallCompletion|type-0|.
   */
  public void setCallCompletion(int type) {
    Log.d(TAG, "setCallCompletion()");
    sendRequest("setCallCompletion|type-" + type + "|");
  }

  /**
   * Example: value 5 gives setVolume|value-5|.
   */
  public void setVolume(int value) {
    Log.d(TAG, "setVolume()");
    sendRequest("setVolume|value-" + value + "|");
  }

  /**
   * The key goes out as a number, e.g. pressKey(7) gives pressKey|key-7|.
   */
  public void pressKey(int key) {
    Log.d(TAG, "pressKey()");
    sendRequest("pressKey|key-" + key + "|");
  }
  
  /**
   * This and the following no-argument requests send their bare command name followed by one pipe,
   * here setMute|.
   */
  public void setMute() {
    Log.d(TAG, "setMute()");
    StringBuilder msg = new StringBuilder();
    msg.append("setMute");
    msg.append("|");
    sendRequest(msg.toString());
  }
  
  public void record() {
    Log.d(TAG, "record()");
    StringBuilder msg = new StringBuilder();
    msg.append("record");
    msg.append("|");
    sendRequest(msg.toString());
  }

  /**
   * Sends callTransfer| with no call id; the command text names no call.
   */
  public void callTransfer() {
    Log.d(TAG, "callTransfer()");
    StringBuilder msg = new StringBuilder();
    msg.append("callTransfer");
    msg.append("|");
    sendRequest(msg.toString());
  }

  public void callForward() {
    Log.d(TAG, "callForward()");
    StringBuilder msg = new StringBuilder();
    msg.append("callForward");
    msg.append("|");
    sendRequest(msg.toString());
  }

  public void callHold() {
    Log.d(TAG, "callHold()");
    StringBuilder msg = new StringBuilder();
    msg.append("callHold");
    msg.append("|");
    sendRequest(msg.toString());
  }

  /**
   * Sends conference| with no fields.
   */
  public void conference() {
    Log.d(TAG, "conference()");
    StringBuilder msg = new StringBuilder();
    msg.append("conference");
    msg.append("|");
    sendRequest(msg.toString());
  }

  public void newCall() {
    Log.d(TAG, "newCall()");
    StringBuilder msg = new StringBuilder();
    msg.append("newCall");
    msg.append("|");
    sendRequest(msg.toString());
  }

  /**
   * Sends hangup| with no call id.
   */
  public void hangup() {
    Log.d(TAG, "hangup()");
    StringBuilder msg = new StringBuilder();
    msg.append("hangup");
    msg.append("|");
    sendRequest(msg.toString());
  }

  /**
   * Logs thread and Binder caller identity before sending audio|, as setCurrentCall and selectCall
   * do.
   */
  public void audio() {
    Log.d(TAG, "audio: tid = " + Thread.currentThread().getId());
    Log.d(TAG, "audio: pid = " + Binder.getCallingPid());
    Log.d(TAG, "audio: uid = " + Binder.getCallingUid());
    Log.d(TAG, "audio()");
    StringBuilder msg = new StringBuilder();
    msg.append("audio");
    msg.append("|");
    sendRequest(msg.toString());
  }

  public void video() {
    Log.d(TAG, "video()");
    StringBuilder msg = new StringBuilder();
    msg.append("video");
    msg.append("|");
    sendRequest(msg.toString());
  }

  public void videoAD() {
    Log.d(TAG, "videoAD()");
    StringBuilder msg = new StringBuilder();
    msg.append("videoAD");
    msg.append("|");
    sendRequest(msg.toString());
  }

  /**
   * Sends redial|, a request text built the same way as the other no-argument ones.
   */
  public void redial() {
    Log.d(TAG, "redial()");
    StringBuilder msg = new StringBuilder();
    msg.append("redial");
    msg.append("|");
    sendRequest(msg.toString());
  }

  /**
   * Puts text into PARAM5 of a service intent with action SMS_ACTION and starts it through
   * mContext. PARAM1 is always the integer 0, PARAM2 is the protocol from the last broadcast, and
   * PARAM3 and PARAM4 both hold its number; these are null before any broadcast. The Error and
   * Usage replies of the test methods also leave through here. It uses startService, so Receiver
   * does not get these requests back.
   */
  public void sendRequest(String text) {
    Log.i(TAG, "request: " + text);
    int id = 0;
    Intent smsIntent = new Intent(SMS_ACTION);
    smsIntent.putExtra("PARAM1", id);
    smsIntent.putExtra("PARAM2", protocol);
    smsIntent.putExtra("PARAM3", number);
    smsIntent.putExtra("PARAM4", number);
    smsIntent.putExtra("PARAM5", text);
    mContext.startService(smsIntent);
  }
  
  private boolean isSupportedKey(String key) {
    return isLongKey(key) || isFullKey(key);
  }
  
  private boolean isSupportedType(String type) {
    return isBriefType(type) || isFullType(type);
  }
  
  private boolean isSupportedParam(String param) {
    return isBriefParam(param) || isFullParam(param);
  }

  private boolean isNeedType(String key) {
    boolean found = false;
    if (!isLongKey(key)) {
      for (int i = 0, length = NEED_TYPE.length; i < length; i++) {
        if (NEED_TYPE[i].compareToIgnoreCase(key) == 0) {
          found = true;
          break;
        }
      }
    }
    return found;
  }

  private boolean isLongKey(String key) {
    boolean found = false;
    for (int i = 0, length = LONG_KEYS.length; i < length; i++) {
      if (LONG_KEYS[i].compareToIgnoreCase(key) == 0) {
        found = true;
        break;
      }
    }
    return found;
  }

  private boolean isFullKey(String key) {
    boolean found = false;
    for (int i = 0, length = FULL_KEYS.length; i < length; i++) {
      if (FULL_KEYS[i].compareToIgnoreCase(key) == 0) {
        found = true;
        break;
      }
    }
    return found;
  }
  
  private boolean isBriefType(String type) {
    boolean found = false;
    for (int i = 0, length = BRIEF_TYPES.length; i < length; i++) {
      if (BRIEF_TYPES[i].compareToIgnoreCase(type) == 0) {
        found = true;
        break;
      }
    }
    return found;
  }
  
  private boolean isFullType(String type) {
    boolean found = false;
    for (int i = 0, length = FULL_TYPES.length; i < length; i++) {
      if (FULL_TYPES[i].compareToIgnoreCase(type) == 0) {
        found = true;
        break;
      }
    }
    return found;
  }
  
  private boolean isBriefParam(String param) {
    boolean found = false;
    for (int i = 0, length = BRIEF_PARAMS.length; i < length; i++) {
      if (BRIEF_PARAMS[i].compareToIgnoreCase(param) == 0) {
        found = true;
        break;
      }
    }
    return found;
  }
  
  private boolean isFullParam(String param) {
    boolean found = false;
    for (int i = 0, length = FULL_PARAMS.length; i < length; i++) {
      if (FULL_PARAMS[i].compareToIgnoreCase(param) == 0) {
        found = true;
        break;
      }
    }
    return found;
  }
  
  /**
   * Compares the key case-insensitively with the long keys and callinfo in order, and calls the
   * first matching test method, so onstateidle and ONSTATEIDLE both reach onStateIdleTest. A key
   * that matches nothing is dropped with no reply. RemoteExceptions from callbacks go up to
   * Tracker, which logs them.
   */
  public void handleLongKey(String key) throws RemoteException {
    Log.d(TAG, "handleLongKey key = " + key);
    if (key.equalsIgnoreCase(LONG_STATE_IDLE)) {
      onStateIdleTest();
    } else if (key.equalsIgnoreCase(LONG_STATE_PREDIAL)) {
      onStatePredialTest();
    } else if (key.equalsIgnoreCase(LONG_STATE_DIALING)) {
      onStateDialingTest();
    } else if (key.equalsIgnoreCase(LONG_STATE_TRYING)) {
      onStateTryingTest();
    } else if (key.equalsIgnoreCase(LONG_STATE_ALERTING)) {
      onStateAlertingTest();
    } else if (key.equalsIgnoreCase(LONG_STATE_RINGING)) {
      onStateRingTest();
    } else if (key.equalsIgnoreCase(LONG_STATE_RING_FORWARD)) {
      onStateRingForwardTest();
    } else if (key.equalsIgnoreCase(LONG_STATE_TALKING)) {
      onStateTalkingTest();
    } else if (key.equalsIgnoreCase(LONG_STATE_HOLDING)) {
      onStateHoldingTest();
    } else if (key.equalsIgnoreCase(LONG_STATE_HELD)) {
      onStateHeldTest();
    } else if (key.equalsIgnoreCase(LONG_STATE_CONF)) {
      onStateConferenceTest();
    } else if (key.equalsIgnoreCase(LONG_STATE_CONF_HOLDING)) {
      onStateConfHoldingTest();
    } else if (key.equalsIgnoreCase(LONG_STATE_CALL_SELECTION)) {
      onStateCallSelectionTest();
    } else if (key.equalsIgnoreCase(LONG_STATE_TRANSFERRED)) {
      onStateTransferredTest();
    } else if (key.equalsIgnoreCase(LONG_STATE_TRANSFERRING)) {
      onStateTransferringTest();
    } else if (key.equalsIgnoreCase(LONG_STATE_ENDING)) {
      onStateEndingTest();
    } else if (key.equalsIgnoreCase(LONG_SESSION_RING)) {
      onSessionRingTest();
    } else if (key.equalsIgnoreCase(LONG_SESSION_TALKING)) {
      onSessionTalkingTest();
    } else if (key.equalsIgnoreCase(LONG_SESSION_HELD)) {
      onSessionHeldTest();
    } else if (key.equalsIgnoreCase(LONG_SESSION_TRYING)) {
      onSessionTryingTest();
    } else if (key.equalsIgnoreCase(LONG_SESSION_ALERTING)) {
      onSessionAlertingTest();
    } else if (key.equalsIgnoreCase(LONG_SESSION_END)) {
      onSessionEndTest();
    } else if (key.equalsIgnoreCase(LONG_SESSION_LINE_CHANGED)) {
      onSessionLineChangedTest();
    } else if (key.equalsIgnoreCase(LONG_SESSION_CURRENT_CHANGED)) {
      onSessionCurrentChangedTest();
    } else if (key.equalsIgnoreCase(LONG_SESSION_VIDEO_INVITED)) {
      onSessionVideoInvitedTest();
    } else if (key.equalsIgnoreCase(LONG_SESSION_VIDEO_OK)) {
      onSessionVideoOKTest();
    } else if (key.equalsIgnoreCase(LONG_SESSION_VIDEO_END)) {
      onSessionVideoEndTest();
    } else if (key.equalsIgnoreCase(LONG_SESSION_VIDEO_INVITING)) {
      onSessionVideoInvitingTest();
    } else if (key.equalsIgnoreCase(LONG_SESSION_DIALER_INPUT)) {
      onSessionDialerInputTest();
    } else if (key.equalsIgnoreCase(LONG_SESSION_DTMF_INPUT)) {
      onSessionDtmfInputTest();
    } else if (key.equalsIgnoreCase(LONG_SESSION_RECORD)) {
      onSessionRecordTest();
    } else if (key.equalsIgnoreCase(LONG_SESSION_CLIP_CHANGED)) {
      onSessionClipChangedTest();
    } else if (key.equalsIgnoreCase(LONG_EVENT_OPTIONS)) {
      onEventOptionsTest();
    } else if (key.equalsIgnoreCase(LONG_EVENT_CONFIRM_DIAL)) {
      onEventConfirmDialTest();
    } else if (key.equalsIgnoreCase(LONG_EVENT_REDIAL)) {
      onEventRedialTest();
    } else if (key.equalsIgnoreCase(LONG_EVENT_CHANNEL)) {
      onEventChannelTest();
    } else if (key.equalsIgnoreCase(LONG_EVENT_NOTIFY)) {
      onEventNotifyTest();
    } else if (key.equalsIgnoreCase(LONG_EVENT_VIDEO_LAYOUT)) {
      onEventVideoLayoutTest();
    } else if (key.equalsIgnoreCase(LONG_EVENT_MUTE)) {
      onEventMuteTest();
    } else if (key.equalsIgnoreCase(LONG_EVENT_SELECTION)) {
      onEventSelectionTest();
    } else if (key.equalsIgnoreCase(FULL_KEY_CALL_INFO)) {
      getCallInfo();
    }
  }

  /**
   * A second dispatcher that compares data case-sensitively, so onstateidle is ignored here while
   * handleLongKey accepts it. value is only logged, and the test methods still read their
   * parameters from mCommand, so a command must have been parsed beforehand.
   */
  public void handleEvent(String data, String value) throws RemoteException {
    Log.d(TAG, "handleEvent event = " + data + " value = " + value);
    if (data.equals(LONG_STATE_IDLE)) {
      onStateIdleTest();
    } else if (data.equals(LONG_STATE_PREDIAL)) {
      onStatePredialTest();
    } else if (data.equals(LONG_STATE_DIALING)) {
      onStateDialingTest();
    } else if (data.equals(LONG_STATE_TRYING)) {
      onStateTryingTest();
    } else if (data.equals(LONG_STATE_ALERTING)) {
      onStateAlertingTest();
    } else if (data.equals(LONG_STATE_RINGING)) {
      onStateRingTest();
    } else if (data.equals(LONG_STATE_RING_FORWARD)) {
      onStateRingForwardTest();
    } else if (data.equals(LONG_STATE_TALKING)) {
      onStateTalkingTest();
    } else if (data.equals(LONG_STATE_HOLDING)) {
      onStateHoldingTest();
    } else if (data.equals(LONG_STATE_HELD)) {
      onStateHeldTest();
    } else if (data.equals(LONG_STATE_CONF)) {
      onStateConferenceTest();
    } else if (data.equals(LONG_STATE_CONF_HOLDING)) {
      onStateConfHoldingTest();
    } else if (data.equals(LONG_STATE_CALL_SELECTION)) {
      onStateCallSelectionTest();
    } else if (data.equals(LONG_STATE_TRANSFERRED)) {
      onStateTransferredTest();
    } else if (data.equals(LONG_STATE_TRANSFERRING)) {
      onStateTransferringTest();
    } else if (data.equals(LONG_STATE_ENDING)) {
      onStateEndingTest();
    } else if (data.equals(LONG_SESSION_RING)) {
      onSessionRingTest();
    } else if (data.equals(LONG_SESSION_TALKING)) {
      onSessionTalkingTest();
    } else if (data.equals(LONG_SESSION_HELD)) {
      onSessionHeldTest();
    } else if (data.equals(LONG_SESSION_TRYING)) {
      onSessionTryingTest();
    } else if (data.equals(LONG_SESSION_ALERTING)) {
      onSessionAlertingTest();
    } else if (data.equals(LONG_SESSION_END)) {
      onSessionEndTest();
    } else if (data.equals(LONG_SESSION_LINE_CHANGED)) {
      onSessionLineChangedTest();
    } else if (data.equals(LONG_SESSION_CURRENT_CHANGED)) {
      onSessionCurrentChangedTest();
    } else if (data.equals(LONG_SESSION_VIDEO_INVITED)) {
      onSessionVideoInvitedTest();
    } else if (data.equals(LONG_SESSION_VIDEO_OK)) {
      onSessionVideoOKTest();
    } else if (data.equals(LONG_SESSION_VIDEO_END)) {
      onSessionVideoEndTest();
    } else if (data.equals(LONG_SESSION_VIDEO_INVITING)) {
      onSessionVideoInvitingTest();
    } else if (data.equals(LONG_SESSION_DIALER_INPUT)) {
      onSessionDialerInputTest();
    } else if (data.equals(LONG_SESSION_DTMF_INPUT)) {
      onSessionDtmfInputTest();
    } else if (data.equals(LONG_SESSION_RECORD)) {
      onSessionRecordTest();
    } else if (data.equals(LONG_SESSION_CLIP_CHANGED)) {
      onSessionClipChangedTest();
    } else if (data.equals(LONG_EVENT_OPTIONS)) {
      onEventOptionsTest();
    } else if (data.equals(LONG_EVENT_CONFIRM_DIAL)) {
      onEventConfirmDialTest();
    } else if (data.equals(LONG_EVENT_REDIAL)) {
      onEventRedialTest();
    } else if (data.equals(LONG_EVENT_CHANNEL)) {
      onEventChannelTest();
    } else if (data.equals(LONG_EVENT_NOTIFY)) {
      onEventNotifyTest();
    } else if (data.equals(LONG_EVENT_VIDEO_LAYOUT)) {
      onEventVideoLayoutTest();
    } else if (data.equals(LONG_EVENT_MUTE)) {
      onEventMuteTest();
    }
  }

  /**
   * Reads nothing from mCommand, so it only needs mCallback to be set.
   */
  public void onStateIdleTest() throws RemoteException {
    mCallback.onStateIdle();
  }

  /**
   * Ignores the command's parameters and reports a DialerInfo built from a constant.
   */
  public void onStatePredialTest() throws RemoteException {
    DialerInfo di = new DialerInfo(1);
    mCallback.onStatePredial(di);
  }

  /**
   * Same as onStatePredialTest, with a different constant DialerInfo argument and the dialing
   * callback.
   */
  public void onStateDialingTest() throws RemoteException {
    DialerInfo di = new DialerInfo(2);
    mCallback.onStateDialing(di);
  }
  
  /**
   * Needs a call id. A value of -1 marks it absent, and then the callback is skipped without any
   * reply. Otherwise a fresh CallInfo is built, filled and stored by updateCallInfo, and passed to
   * onStateTrying. The state and session tests below follow the same pattern.
   */
  public void onStateTryingTest() throws RemoteException {
    Log.i(TAG, "onStateTryingTest " + mCommand.getParamsStr());
    
    int callid = mCommand.getParamCallId();
    if (callid != -1) {
      // A new object each time, so a CallInfo handed to an earlier callback is left unchanged by
      // this command.
      mCallInfo = new CallInfo(callid, 1);
      // Must come after the assignment above, because updateCallInfo writes into mCallInfo and
      // stores it in calls.
      updateCallInfo();

      mCallback.onStateTrying(mCallInfo);
    }
  }
  
  /**
   * Example: call id 2 with a name given builds CallInfo(2, 1), copies the name and every other
   * parsed field, stores it in calls slot 2 and reports it as alerting. Call id -1 reports
   * nothing.
   */
  public void onStateAlertingTest() throws RemoteException {
    Log.i(TAG, "onStateAlertingTest " + mCommand.getParamsStr());
    
    int callid = mCommand.getParamCallId();
    if (callid != -1) {
      mCallInfo = new CallInfo(callid, 1);
      updateCallInfo();

      mCallback.onStateAlerting(mCallInfo);
    }
  }
  
  /**
   * Same call id rule as onStateTryingTest; the filled call is reported through onStateRing.
   */
  public void onStateRingTest() throws RemoteException {
    Log.i(TAG, "onStateRingTest " + mCommand.getParamsStr());
    
    int callid = mCommand.getParamCallId();
    if (callid != -1) {
      mCallInfo = new CallInfo(callid, 1);
      updateCallInfo();

      mCallback.onStateRing(mCallInfo);
    }
  }
  
  /**
   * Reads no call id. The command's parameters are only logged, and a DialerInfo built from a
   * constant is reported.
   */
  public void onStateRingForwardTest() throws RemoteException {
    Log.i(TAG, "onStateRingForwardTest " + mCommand.getParamsStr());
    DialerInfo di = new DialerInfo(4);
    mCallback.onStateRingForward(di);
  }
  
  /**
   * Same call id rule; a call id of 7, for example, also replaces slot 7 of calls before
   * onStateTalking runs.
   */
  public void onStateTalkingTest() throws RemoteException {
    Log.i(TAG, "onStateTalkingTest " + mCommand.getParamsStr());
    
    int callid = mCommand.getParamCallId();
    if (callid != -1) {
      mCallInfo = new CallInfo(callid, 1);
      updateCallInfo();

      mCallback.onStateTalking(mCallInfo);
    }
  }
  
  /**
   * Same call id rule; the filled and stored call is reported through onStateHolding.
   */
  public void onStateHoldingTest() throws RemoteException {
    Log.i(TAG, "onStateHoldingTest " + mCommand.getParamsStr());
    
    int callid = mCommand.getParamCallId();
    if (callid != -1) {
      mCallInfo = new CallInfo(callid, 1);
      updateCallInfo();

      mCallback.onStateHolding(mCallInfo);
    }
  }
  
  /**
   * Same call id rule; the filled and stored call is reported through onStateHeld.
   */
  public void onStateHeldTest() throws RemoteException {
    Log.i(TAG, "onStateHeldTest " + mCommand.getParamsStr());
    
    int callid = mCommand.getParamCallId();
    if (callid != -1) {
      mCallInfo = new CallInfo(callid, 1);
      updateCallInfo();

      mCallback.onStateHeld(mCallInfo);
    }
  }

  public void onStateConferenceTest() {
    Log.i(TAG, "onStateConferenceTest " + params.toString());
  }

  public void onStateConfHoldingTest() {
  }

  /**
   * Ignores mCommand and offers every call that UIManager currently reports, with both leading
   * SelectionInfo arguments fixed at 1.
   */
  public void onStateCallSelectionTest() throws RemoteException {
    Log.d(TAG, "onStateCallSelectionTest");

    // The call service lists its calls to pick from.
    SelectionInfo si = new SelectionInfo(1, 1, UIManager.getDefault().getAllCallInfos());

    mCallback.onStateCallSelection(si);
  }
  
  /**
   * Same call id rule; the filled and stored call is reported through onStateTransferred.
   */
  public void onStateTransferredTest() throws RemoteException {
    Log.i(TAG, "onStateTransferredTest " + mCommand.getParamsStr());
    
    int callid = mCommand.getParamCallId();
    if (callid != -1) {
      mCallInfo = new CallInfo(callid, 1);
      updateCallInfo();

      mCallback.onStateTransferred(mCallInfo);
    }
  }
  
  /**
   * Same call id rule; the filled and stored call is reported through onStateTransferring.
   */
  public void onStateTransferringTest() throws RemoteException {
    Log.i(TAG, "onStateTransferredTest " + mCommand.getParamsStr());
    
    int callid = mCommand.getParamCallId();
    if (callid != -1) {
      mCallInfo = new CallInfo(callid, 1);
      updateCallInfo();

      mCallback.onStateTransferring(mCallInfo);
    }
  }

  /**
   * Needs a call id like the other state tests. The reason is read only after the call has been
   * built and stored, and is passed together with the call to onStateEnding.
   */
  public void onStateEndingTest() throws RemoteException {
    Log.i(TAG, "onStateEndingTest " + mCommand.getParamsStr());
    
    int callid = mCommand.getParamCallId();
    if (callid != -1) {
      mCallInfo = new CallInfo(callid, 1);
      updateCallInfo();

      if (callid != -1) {
        mCallInfo = new CallInfo(callid, 1);
        updateCallInfo();
        int reason = mCommand.getParamReason();
        mCallback.onStateEnding(reason, mCallInfo);
      }
    }
  }

  /**
   * Same call id rule as the state tests; the call goes to onSessionRing.
   */
  public void onSessionRingTest() throws RemoteException {
    Log.i(TAG, "onSessionRingTest " + mCommand.getParamsStr());
    
    int callid = mCommand.getParamCallId();
    if (callid != -1) {
      mCallInfo = new CallInfo(callid, 1);
      updateCallInfo();

      mCallback.onSessionRing(mCallInfo);
    }
  }

  /**
   * Same call id rule; the call goes to onSessionTalking.
   */
  public void onSessionTalkingTest() throws RemoteException {
    Log.i(TAG, "onSessionTalkingTest " + mCommand.getParamsStr());
    
    int callid = mCommand.getParamCallId();
    if (callid != -1) {
      mCallInfo = new CallInfo(callid, 1);
      updateCallInfo();

      mCallback.onSessionTalking(mCallInfo);
    }
  }

  /**
   * Same call id rule; the call goes to onSessionHeld.
   */
  public void onSessionHeldTest() throws RemoteException {
    Log.i(TAG, "onSessionTalkingTest " + mCommand.getParamsStr());
    
    int callid = mCommand.getParamCallId();
    if (callid != -1) {
      mCallInfo = new CallInfo(callid, 1);
      updateCallInfo();

      mCallback.onSessionHeld(mCallInfo);
    }
  }
  
  /**
   * Same call id rule; the call goes to onSessionTrying.
   */
  public void onSessionTryingTest() throws RemoteException {
    Log.i(TAG, "onSessionTryingTest " + mCommand.getParamsStr());
    
    int callid = mCommand.getParamCallId();
    if (callid != -1) {
      mCallInfo = new CallInfo(callid, 1);
      updateCallInfo();

      mCallback.onSessionTrying(mCallInfo);
    }
  }

  /**
   * Same call id rule; the call goes to onSessionAlerting.
   */
  public void onSessionAlertingTest() throws RemoteException {
    Log.i(TAG, "onSessionAlertingTest " + mCommand.getParamsStr());
    
    int callid = mCommand.getParamCallId();
    if (callid != -1) {
      mCallInfo = new CallInfo(callid, 1);
      updateCallInfo();

      mCallback.onSessionAlerting(mCallInfo);
    }
  }

  /**
   * Unlike the state tests, this does not check for a missing call id. With -1 it still builds
   * CallInfo(-1, 1), which updateCallInfo does not store because the id is below 0, and it calls
   * onSessionEnd with call id -1 and whatever reason was parsed.
   */
  public void onSessionEndTest() throws RemoteException {
    Log.i(TAG, "onSessionEndTest " + mCommand.getParamsStr());
    
    int callid = mCommand.getParamCallId();
    int reason = mCommand.getParamReason();
    mCallInfo = new CallInfo(callid, 1);
    updateCallInfo();
    Log.i(TAG, "onSessionEndTest callid = " + callid + " reason = " + reason);
    mCallback.onSessionEnd(callid, reason, mCallInfo);
  }

  /**
   * Passes the raw call id and line without building a CallInfo, so calls and mCallInfo are left
   * unchanged.
   */
  public void onSessionLineChangedTest() throws RemoteException {
    Log.i(TAG, "onSessionEndTest " + mCommand.getParamsStr());
    
    int callid = mCommand.getParamCallId();
    int line = mCommand.getParamLine();
    Log.i(TAG, "onSessionLineChangedTest callid = " + callid + " line = " + line);
    mCallback.onSessionLineChanged(callid, line);
  }

  /**
   * Does not check the call id. The call is built, stored when its id is in 0..9, and reported as
   * the current one.
   */
  public void onSessionCurrentChangedTest() throws RemoteException {
    Log.i(TAG, "onSessionCurrentChangedTest " + mCommand.getParamsStr());
    
    int callid = mCommand.getParamCallId();
    Log.i(TAG, "onSessionCurrentChangedTest callid = " + callid);
    mCallInfo = new CallInfo(callid, 1);
    updateCallInfo();
    mCallback.onSessionCurrentChanged(mCallInfo);
  }

  /**
   * Passes the call id and timeout straight through. Neither is checked for -1, and no CallInfo is
   * built.
   */
  public void onSessionVideoInvitedTest() throws RemoteException {
    Log.i(TAG, "onSessionVideoInvitedTest " + mCommand.getParamsStr());
    
  	int callid = mCommand.getParamCallId();
    int timeout = mCommand.getParamTimeout();
    Log.i(TAG, "onSessionVideoInvitedTest callid = " + callid + " timeout = " + timeout);
    mCallback.onSessionVideoInvited(callid, timeout);
  }
  
  /**
   * Passes the call id and the command's mode straight through, with no CallInfo built or stored.
   */
  public void onSessionVideoOKTest() throws RemoteException {
    Log.i(TAG, "onSessionVideoOKTest " + mCommand.getParamsStr());
    
    int callid = mCommand.getParamCallId();
    int mode = mCommand.getParamMode();
    Log.i(TAG, "onSessionVideoOKTest callid = " + callid + " mode = " + mode);
    mCallback.onSessionVideoOK(callid, mode);
  }
  
  /**
   * Passes the call id and reason straight through; either may be -1 when absent from the command.
   */
  public void onSessionVideoEndTest() throws RemoteException {
    Log.i(TAG, "onSessionVideoEndTest " + mCommand.getParamsStr());
    
    int callid = mCommand.getParamCallId();
    int reason = mCommand.getParamReason();
    Log.i(TAG, "onSessionVideoEndTest callid = " + callid + " reason = " + reason);
    mCallback.onSessionVideoEnd(callid, reason);
  }
  
  /**
   * Like onSessionVideoInvitedTest, with the same unchecked call id and timeout, but reported
   * through onSessionVideoInviting.
   */
  public void onSessionVideoInvitingTest() throws RemoteException {
    Log.i(TAG, "onSessionVideoInvitingTest " + mCommand.getParamsStr());
    
  	int callid = mCommand.getParamCallId();
    int timeout = mCommand.getParamTimeout();
    Log.i(TAG, "onSessionVideoInvitingTest callid = " + callid + " timeout = " + timeout);
    mCallback.onSessionVideoInviting(callid, timeout);
  }
  
  /**
   * Requires a number. When it is missing, an Error reply goes out through sendRequest and the
   * callback is skipped. Otherwise the number's length is passed as well, e.g. 1234 gives length
   * 4.
   */
  public void onSessionDialerInputTest() throws RemoteException {
    Log.i(TAG, "onSessionDialerInputTest " + mCommand.getParamsStr());
    
  	int callid = mCommand.getParamCallId();
    String number = mCommand.getParamNumber();
    Log.i(TAG, "onSessionDialerInputTest callid = " + callid + " number = " + number);
    if (number == null) {
      sendRequest("Error| dialerinput need --number");
      return;
    }
    mCallback.onSessionDialerInput(callid, number, number.length());
  }
  
  /**
   * Unlike dialer input, a missing number is passed on as null, with no Error reply.
   */
  public void onSessionDtmfInputTest() throws RemoteException {
    Log.i(TAG, "onSessionDtmfInputTest " + mCommand.getParamsStr());
    
  	int callid = mCommand.getParamCallId();
    String number = mCommand.getParamNumber();
    Log.i(TAG, "onSessionDtmfInputTest callid = " + callid + " number = " + number);
    mCallback.onSessionDtmfInput(callid, number);
  }
  
  /**
   * Passes the call id and status straight through, without checking either.
   */
  public void onSessionRecordTest() throws RemoteException {
    Log.i(TAG, "onSessionRecordTest " + mCommand.getParamsStr());
    
  	int callid = mCommand.getParamCallId();
    int status = mCommand.getParamStatus();
    Log.i(TAG, "onSessionRecordTest callid = " + callid + " status = " + status);
    mCallback.onSessionRecord(callid, status);
  }
  
  /**
   * The name and the number may each be null when absent from the command; both are passed on
   * unchanged.
   */
  public void onSessionClipChangedTest() throws RemoteException {
    Log.i(TAG, "onSessionClipChangedTest " + mCommand.getParamsStr());
    
  	int callid = mCommand.getParamCallId();
    String name = mCommand.getParamName();
    String number = mCommand.getParamNumber();
    Log.i(TAG, "onSessionClipChangedTest callid = " + callid + " name = " + name  + " number = " + number);
    mCallback.onSessionClipChanged(callid, name, number);
  }
  
  /**
   * Requires a call id other than -1, like the state tests, but logs nothing before checking. A
   * missing id means no callback and no reply.
   */
  public void onEventOptionsTest() throws RemoteException {
    int callid = mCommand.getParamCallId();
    if (callid != -1) {
      mCallInfo = new CallInfo(callid, 1);
      updateCallInfo();
      
      mCallback.onEventOptions(mCallInfo);
    }
  }
  
  /**
   * All four of type, number, timeout and count must be present. When any is missing, a Usage
   * reply listing them goes back through sendRequest and the callback is not called.
   */
  public void onEventConfirmDialTest() throws RemoteException {
    Log.i(TAG, "onEventConfirmDialTest " + mCommand.getParamsStr());
    
    // -1 for the integer parameters and null for the number mark them as absent.
    if (mCommand.getParamType() != -1 && mCommand.getParamNumber() != null
        && mCommand.getParamTimeout() != -1 && mCommand.getParamCount() != -1) {
      if (mCommand.getParamType() != -1) {
        int type = mCommand.getParamType();
        if (mCommand.getParamNumber() != null) {
          String number = mCommand.getParamNumber();
          if (mCommand.getParamTimeout() != -1) {
            int timeout = mCommand.getParamTimeout();
            if (mCommand.getParamCount() != -1) {
              int count = mCommand.getParamCount();

              Log.i(TAG, "onEventConfirmDialTest type = " + type + " number = " + number + " timeout = " + timeout + " count = " + count);

              mCallback.onEventConfirmDial(type, number, timeout, count);
            } else {
              Log.i(TAG, "onEventConfirmDialTest need --count");
              sendRequest("Error| confirmdial need --count");
            }
          } else {
            Log.i(TAG, "onEventConfirmDialTest need --timeout");
            sendRequest("Error| confirmdial need --timeout");
          }
        } else {
          Log.i(TAG, "onEventConfirmDialTest need --number");
          sendRequest("Error| confirmdial need --number");
        }
      } else {
        Log.i(TAG, "onEventConfirmDialTest need --type");
        sendRequest("Error| confirmdial need --type");
      }
    } else {
    	Log.i(TAG, "onEventConfirmDialTest need --type --number --timeout --count");
      // Each \n in the reply starts a new line of the usage text.
      sendRequest("Usage| confirmdial \n--type <type> \n--number <number> \n--timeout <timeout> \n--count <count> ");
    }
  }
  
  /**
   * Logs the thread id, which is TrackerThread's when the method is reached through a parsed
   * command, then signals redial with no parameters.
   */
  public void onEventRedialTest() throws RemoteException {
    Log.d(TAG, "onEventRedialTest: tid = " + Thread.currentThread().getId());
    mCallback.onEventRedial();
  }
  
  /**
   * The command's mode is passed on unchecked and may be -1 when absent.
   */
  public void onEventChannelTest() throws RemoteException {
    Log.i(TAG, "onEventChannelTest " + mCommand.getParamsStr());
    
    int mode = mCommand.getParamMode();
    Log.i(TAG, "onEventChannelTest mode = " + mode);
    mCallback.onEventChannel(mode);
  }
  
  /**
   * The command's reason is passed on unchecked and may be -1 when absent.
   */
  public void onEventNotifyTest() throws RemoteException {
    Log.i(TAG, "onEventNotifyTest " + mCommand.getParamsStr());
    
    int reason = mCommand.getParamReason();
    Log.i(TAG, "onEventNotifyTest reason = " + reason);
    mCallback.onEventNotify(reason);
  }
  
  /**
   * The command's mode is passed on unchecked, in the same way as onEventChannelTest.
   */
  public void onEventVideoLayoutTest() throws RemoteException {
    Log.i(TAG, "onEventVideoLayoutTest " + mCommand.getParamsStr());
    
    int mode = mCommand.getParamMode();
    Log.i(TAG, "onEventVideoLayoutTest mode = " + mode);
    mCallback.onEventVideoLayout(mode);
  }
  
  /**
   * The command's status is passed on unchecked and may be -1 when absent.
   */
  public void onEventMuteTest() throws RemoteException {
    Log.i(TAG, "onEventMuteTest " + mCommand.getParamsStr());
    
    int status = mCommand.getParamStatus();
    Log.i(TAG, "onEventMuteTest status = " + status);
    mCallback.onEventMute(status);
  }

  /**
   * The selection type comes from the command's type parameter, while onStateCallSelectionTest
   * fixes it at 1. The calls offered are all of UIManager's current ones, whatever call id the
   * command carries.
   */
  public void onEventSelectionTest() throws RemoteException {
    Log.i(TAG, "onEventSelectionTest " + mCommand.getParamsStr());

    // The calls to pick among; -s is the status (0: no conference), -co the most calls to pick.
    SelectionInfo si = new SelectionInfo(mCommand.getParamType(), 1, UIManager.getDefault().getAllCallInfos());
    // Status and count are passed on even when absent, as -1.
    mCallback.onEventSelection(si, mCommand.getParamStatus(), mCommand.getParamCount());
  }
  
  /**
   * Replies through sendRequest with the stored call for the given id. An id outside 0..9 gets no
   * reply at all, and a missing id gets an Error reply.
   */
  public void getCallInfo() {
    Log.i(TAG, "getCallInfo " + mCommand.getParamsStr());
    if (mCommand.getParamCallId() != -1) {
      int callid = mCommand.getParamCallId();
      if (callid >= 0 && callid < calls.size()) {
        CallInfo ci = calls.get(callid);
        if (ci != null) {
          // Sends CallInfo.toString. If no call with this id has been built yet, this is the
          // placeholder from init.
          sendRequest(ci.toString());
        }
      }
    } else {
      Log.i(TAG, "onEventMuteTest need --callid");
      sendRequest("Error| callinfo need --callid");
    }
  }
  
  /**
   * Copies every call-related parameter of mCommand into mCallInfo, using whatever each getter
   * returns for an absent parameter. Because mCallInfo is new each time, nothing is carried over
   * from an earlier call with the same id. It always returns true, and its callers ignore the
   * result.
   */
  private boolean updateCallInfo() {
    mCallInfo.setExternLine(mCommand.getParamExternLine());
    mCallInfo.setExternLineName(mCommand.getParamExternLineName());
    mCallInfo.setType(mCommand.getParamType());
    mCallInfo.setDirection(mCommand.getParamDirection());
    mCallInfo.setName(mCommand.getParamName());
    mCallInfo.setTalkNumber(mCommand.getParamTalkNumber());
    mCallInfo.setCalledNumber(mCommand.getParamCalledNumber());
    mCallInfo.setLocation(mCommand.getParamLocation());
    mCallInfo.setRequestTime(mCommand.getParamRequesTime());
    mCallInfo.setEstablishTime(mCommand.getParamEstablishTime());
    mCallInfo.setEndingTime(mCommand.getParamEndingTime());
    mCallInfo.setVideoMode(mCommand.getParamVideoMode());
    mCallInfo.setVideoState(mCommand.getParamVideoState());
    mCallInfo.setCallState(mCommand.getParamCallState());
    mCallInfo.setRecordState(mCommand.getParamRecordState());
    mCallInfo.setContactId(mCommand.getParamContactId());
    mCallInfo.setAction(mCommand.getParamAction());
    mCallInfo.setTimeout(mCommand.getParamTimeout());
    mCallInfo.setOption1(mCommand.getParamOption1());
    mCallInfo.setOption2(mCommand.getParamOption2());
    mCallInfo.setOption3(mCommand.getParamOption3());
    // The call is kept for the callinfo command.
    if (mCallInfo.getCallId() >= 0 && mCallInfo.getCallId() < calls.size()) {
      // Example: id 3 replaces slot 3, while id 10 or -1 is not stored, because init made only ten
      // slots.
      calls.set(mCallInfo.getCallId(), mCallInfo);
    }
    return true;
  }

  /**
   * Runs on the main thread because registerReceiver passes a null scheduler. It only records the
   * sender fields and forwards the payload, so the callbacks do not run on the main thread.
   */
  private class Receiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      Log.d(TAG, action + " [" + Thread.currentThread().getName() + "]");
      if (action.equals(SMS_ACTION)) {
        // These three fields are overwritten on every SMS_ACTION broadcast, even one without a
        // payload, and later sendRequest calls read them.
        protocol = intent.getStringExtra("PARAM1");
        name = intent.getStringExtra("PARAM2");
        number = intent.getStringExtra("PARAM3");
        String data = intent.getStringExtra("PARAM4");
        if (data != null) {
          // Only lower-case escapes are replaced, because String.replace is case-sensitive.
          // abc%3bdef becomes abc|def, while %3B is left as it is.
          data = data.replace("%3a", ":");
          data = data.replace("%3b", "|");
          data = data.replace("%61", "-");
        }
        Log.d(TAG, "data = " + data);
        String message = protocol + "|" + name + "|" + number + "|" + data;
        if (data != null) {
          // Posting instead of handling here puts commands on TrackerThread one at a time in
          // arrival order. A null payload posts nothing.
          Message msg = mTracker.obtainMessage(EVENT_SEND, data);
          msg.sendToTarget();
        }
      }
    }
  }

  /**
   * Runs on mTrackerThread, so commands are parsed and dispatched one at a time, and mCommand is
   * not replaced while a test method is reading it.
   */
  private class Tracker extends Handler {

    public Tracker(Looper looper) {
      super(looper);
    }

    @Override
    public void handleMessage(Message msg) {
      switch (msg.what) {
        case EVENT_SEND:
          String event = (String) msg.obj;

          Log.d(TAG, "Tracker: event = " + event + " [" + Thread.currentThread().getName() + "]");

          // mCommand is set before dispatch because the test methods read it and do not take it as
          // an argument. When parseCommand returns null, the payload is dropped without a reply.
          mCommand = CommandParser.getInstance().parseCommand(event);
          try {
            if (mCommand != null) {
              handleLongKey(mCommand.getKey());
            }
          } catch (RemoteException e) {
            Log.e(TAG, "Tracker: " + event, e);
          }
          break;

        default:
          break;
      }
    }
  }
}
