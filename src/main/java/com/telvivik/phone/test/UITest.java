/*
 * Simulates call-state, session and event notifications toward the phone UI, and also sends UI
 * commands out as service intents. Text commands arrive in one of two ways. Receiver decodes
 * broadcasts and queues them to the Tracker handler thread, and Server reads lines from a socket
 * client. Both paths reach handleEvent, which splits the line into tokens, checks a key, an
 * optional state or session type and option/value pairs, and stores the values in the shared
 * params Bundle under their long option names. The key then selects a *Test method, which either
 * checks its required options, updates one of ten preallocated CallInfo entries and calls the
 * matching UIManager.UICallback method, or sends back an Error or Usage text through sendRequest.
 * The tokens, params, key and type fields hold one command at a time and release resets them after
 * each command; setUICallback must be called before the first event is handled.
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
import com.telvivik.phone.PhoneApp;
import com.telvivik.phone.UIManager;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

/**
 * Lazily created singleton; its constructor registers the broadcast receiver, starts the
 * TrackerThread and builds the call table, so the first getDefault call has all of those side
 * effects.
 */
public class UITest {

    private final static String TAG = "UITest";
    /**
     * TCP port that the Server constructor binds with a ServerSocket before it blocks in accept.
     */
    private static final int PORT = 9999;
    private ServerSocket mServer;
    private Thread mThread;
    /**
     * One action string serves both directions: sendRequest puts it on the intents it passes to
     * startService, and registerReceiver filters incoming broadcasts by it.
     */
    private static final String SMS_ACTION = "com.broadcom.bavs.intent.action.CMD_SMS";
    /**
     * Static, so a later setContext call changes the context that every instance uses for
     * startService, registerReceiver and unregisterReceiver.
     */
    private static Context mContext;
    /**
     * Holds the instance built by the first getDefault call; later calls return it unchanged.
     */
    private static UITest mUITest;
    /**
     * Receives every simulated notification. It stays null until setUICallback runs, so a command
     * handled earlier ends in a NullPointerException inside the matching *Test method.
     */
    UIManager.UICallback mCallback;

    /**
     * protocol, name and number are overwritten by each SMS_ACTION broadcast. sendRequest copies
     * protocol and number into every outgoing intent, so replies carry the values of the most
     * recent broadcast, or null before the first one.
     */
    private String protocol;
    private String name;
    private String number;
    /**
     * Message code the Receiver uses to hand decoded command text to Tracker; Tracker acts on no
     * other code.
     */
    private static final int EVENT_SEND = 1;
    HandlerThread mListenerThread;
    Listener mListener;

    /**
     * Filled by init with ten CallInfo objects built with ids 0 to 9. A --callid value is used
     * directly as a list index, so the valid range is 0..9, matching the "[0 ~ 9]" in the usage
     * replies.
     */
    private ArrayList<CallInfo> calls = new ArrayList<CallInfo>(10); // max 10 calls
    /**
     * Filled by init with four ExternLine objects built with ids 0 to 3.
     */
    private ArrayList<ExternLine> externLines = new ArrayList<ExternLine>(4); // max 4 external line

    /**
     * First tokens accepted under their full callback names. These keys never take a type token
     * and are dispatched by handleLongKey with case-insensitive matching.
     */
    private static final String[] LONG_KEYS = {
        "onStateIdle",
        "onStatePredial",
        "onStateDialing",
        "onStateTrying",
        "onStateAlerting",
        "onStateRing",
        "onStateRingForward",
        "onStateTalking",
        "onStateHolding",
        "onStateHeld",
        "onStateConference",
        "onStateConfHolding",
        "onStateCallSelection",
        "onStateTransferred",
        "onStateTransferring",
        "onStateEnding",
        "onSessionIncoming",
        "onSessionOutgoing",
        "onSessionRing",
        "onSessionTalking",
        "onSessionHeld",
        "onSessionTrying",
        "onSessionAlerting",
        "onSessionEnd",
        "onSessionLineChanged",
        "onSessionCurrentChanged",
        "onSessionVideoInvited",
        "onSessionVideoOK",
        "onSessionVideoEnd",
        "onSessionVideoInviting",
        "onSessionDialerInput",
        "onSessionDtmfInput",
        "onSessionRecord",
        "onSessionClipChanged",
        "onEventOptions",
        "onEventConfirmDial",
        "onEventRedial",
        "onEventChannel",
        "onEventNotify",
        "onEventVideoLayout",
        "onEventMute",
    };
    
    /**
     * Used only by the two-argument handleEvent, which compares with equals, so there the names
     * must match case exactly.
     */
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

    /**
     * Short first tokens dispatched by handleKey. The five listed in NEED_TYPE must be followed by
     * a type token, because each of them names both a state and a session notification.
     */
    private static final String[] FULL_KEYS = {
        "idle",
        "predial",
        "dialing",
        "trying",
        "alerting",
        "ringing",
        "ringforward",
        "talking",
        "holding",
        "held",
        "conf",
        "confholding",
        "callselection",
        "transferred",
        "transferring",
        "ending",
        "incoming",
        "outgoing",
        "end",
        "linechanged",
        "currentchanged",
        "videoinvited",
        "videook",
        "videoend",
        "videoinviting",
        "dialerinput",
        "dtmfinput",
        "record",
        "clipchanged",
        "options",
        "confirmdial",
        "redial",
        "channel",
        "notify",
        "videolayout",
        "mute",
        "help",
        "callinfo"
    };

    /**
     * handleKey compares the key against these, and the *Test methods also paste them into their
     * Error and Usage replies.
     */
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
    private static final String FULL_KEY_CALL_INFO = "callinfo";

    /**
     * Short keys that need a type token in the second position; for them setParams starts reading
     * option pairs at index 2 instead of 1.
     */
    private static final String[] NEED_TYPE = {
        "trying",
        "alerting",
        "ringing",
        "talking",
        "held",
    };

    /**
     * Short spellings of the type token; each one pairs by position with the entry in FULL_TYPES.
     */
    private static final String[] BRIEF_TYPES = {
            "-st",
            "-se",
            "-ev",
    };

    /**
     * Long spellings of the type token. The event spelling passes setType, but handleKey has no
     * event branch for any NEED_TYPE key, so it produces a "not supported" reply.
     */
    private static final String[] FULL_TYPES = {
            "--state",
            "--session",
            "--event",
    };

    /**
     * handleKey accepts either spelling of a type, so -st and --state select the same state
     * notification.
     */
    private static final String BRIEF_TYPE_STATE = "-st";
    private static final String BRIEF_TYPE_SESSION = "-se";
    private static final String BRIEF_TYPE_EVENT = "-ev";

    private static final String FULL_TYPE_STATE = "--state";
    private static final String FULL_TYPE_SESSION = "--session";
    private static final String FULL_TYPE_EVENT = "--event";


    /**
     * Option names accepted after the key. They are also the only keys under which setParams
     * stores values in params, whichever spelling was typed.
     */
    private static final String[] FULL_PARAMS = {
        "--callid",
        "--reason",
        "--line",
        "--timeout",
        "--number",
        "--mode",
        "--count",
        "--type",
        "--status",
        "--externline",
        "--externlinename",
        "--direction",
        "--name",
        "--talknumber",
        "--callednumber",
        "--location",
        "--requesttime",
        "--establishtime",
        "--endingtime",
        "--videomode",
        "--videostate",
        "--callstate",
        "--recordstate",
        "--contactid",
        "--action",
        "--option1",
        "--option2",
        "--option3",
        "--key",
        "--option",
        "--param",
    };

    private static final String FULL_PARAM_CALLID = "--callid";
    private static final String FULL_PARAM_REASON = "--reason";
    private static final String FULL_PARAM_LINE = "--line";
    private static final String FULL_PARAM_TIMEOUT = "--timeout";
    private static final String FULL_PARAM_NUMBER = "--number";
    private static final String FULL_PARAM_MODE = "--mode";
    private static final String FULL_PARAM_COUNT = "--count";
    private static final String FULL_PARAM_TYPE = "--type";
    private static final String FULL_PARAM_STATUS = "--status";
    private static final String FULL_PARAM_EXTERN_LINE = "--externline";
    private static final String FULL_PARAM_EXTERN_LINE_NAME = "--externlinename";
    private static final String FULL_PARAM_DIRECTION = "--direction";
    private static final String FULL_PARAM_NAME = "--name";
    private static final String FULL_PARAM_TALK_NUMBER = "--talknumber";
    private static final String FULL_PARAM_CALLED_NUMBER = "--callednumber";
    private static final String FULL_PARAM_LOCATION = "--location";
    private static final String FULL_PARAM_REQUEST_TIME = "--requesttime";
    private static final String FULL_PARAM_ESTABLISH_TIME = "--establishtime";
    private static final String FULL_PARAM_ENDING_TIME = "--endingtime";
    private static final String FULL_PARAM_VIDEO_MODE = "--videomode";
    private static final String FULL_PARAM_VIDEO_STATE = "--videostate";
    private static final String FULL_PARAM_CALL_STATE = "--callstate";
    private static final String FULL_PARAM_RECORD_STATE = "--recordstate";
    private static final String FULL_PARAM_CONTACT_ID = "--contactid";
    private static final String FULL_PARAM_ACTION = "--action";
    private static final String FULL_PARAM_OPTION1 = "--option1";
    private static final String FULL_PARAM_OPTION2 = "--option2";
    private static final String FULL_PARAM_OPTION3 = "--option3";

    private static final String FULL_PARAM_HELP_KEY = "--key";
    private static final String FULL_PARAM_HELP_OPTION = "--option";
    private static final String FULL_PARAM_HELP_PARAM = "--param";

    /**
     * Short option names in the same order as FULL_PARAMS. They are used only for the membership
     * test in isBriefParam; the mapping to long names lives in setParams.
     */
    private static final String[] BRIEF_PARAMS = {
        "-c",
        "-r",
        "-l",
        "-to",
        "-n",
        "-m",
        "-co",
        "-t",
        "-s",
        "-el",
        "-eln",
        "-d",
        "-n",
        "-tn",
        "-cn",
        "-loc",
        "-rt",
        "-etbt",
        "-et",
        "-vm",
        "-vs",
        "-cs",
        "-rs",
        "-ci",
        "-a",
        "-o1",
        "-o2",
        "-o3",
        "-k",
        "-o",
        "-p",
    };

    private static final String BRIEF_PARAM_CALLID = "-c";
    private static final String BRIEF_PARAM_REASON = "-r";
    private static final String BRIEF_PARAM_LINE = "-l";
    private static final String BRIEF_PARAM_TIMEOUT = "-to";
    /**
     * -n appears here and again as BRIEF_PARAM_NAME; setParams tests the number branch first, so
     * -n always fills --number.
     */
    private static final String BRIEF_PARAM_NUMBER = "-n";
    private static final String BRIEF_PARAM_MODE = "-m";
    private static final String BRIEF_PARAM_COUNT = "-co";
    private static final String BRIEF_PARAM_TYPE = "-t";
    private static final String BRIEF_PARAM_STATUS = "-s";
    private static final String BRIEF_PARAM_EXTERN_LINE = "-el";
    private static final String BRIEF_PARAM_EXTERN_LINE_NAME = "-eln";
    private static final String BRIEF_PARAM_DIRECTION = "-d";
    /**
     * Has the same text as BRIEF_PARAM_NUMBER, so this brief form never reaches the name branch; a
     * name has to be given as --name.
     */
    private static final String BRIEF_PARAM_NAME = "-n";
    private static final String BRIEF_PARAM_TALK_NUMBER = "-tn";
    private static final String BRIEF_PARAM_CALLED_NUMBER = "-cn";
    private static final String BRIEF_PARAM_LOCATION = "-loc";
    private static final String BRIEF_PARAM_REQUEST_TIME = "-rt";
    private static final String BRIEF_PARAM_ESTABLISH_TIME = "-etbt";
    private static final String BRIEF_PARAM_ENDING_TIME = "-et";
    private static final String BRIEF_PARAM_VIDEO_MODE = "-vm";
    private static final String BRIEF_PARAM_VIDEO_STATE = "-vs";
    private static final String BRIEF_PARAM_CALL_STATE = "-cs";
    private static final String BRIEF_PARAM_RECORD_STATE = "-rs";
    private static final String BRIEF_PARAM_CONTACT_ID = "-ci";
    private static final String BRIEF_PARAM_ACTION = "-a";
    private static final String BRIEF_PARAM_OPTION1 = "-o1";
    private static final String BRIEF_PARAM_OPTION2 = "-o2";
    private static final String BRIEF_PARAM_OPTION3 = "-o3";

    /**
     * Matching compares whole tokens, so -o is a separate option from -o1, -o2 and -o3.
     */
    private static final String BRIEF_PARAM_HELP_KEY = "-k";
    private static final String BRIEF_PARAM_HELP_OPTION = "-o";
    private static final String BRIEF_PARAM_HELP_PARAM = "-p";

    /**
     * Static bag of the current command's option values, keyed by the long option names; release
     * clears it after each command.
     */
    static Bundle params = new Bundle();
    /**
     * Static token list of the current command. fillElements appends to it, so it must be empty
     * before each command, which release ensures.
     */
    static ArrayList<String> elements = new ArrayList<String>();

    /**
     * First token of the current command as typed. setKey sets it, the dispatchers read it and
     * release sets it to null.
     */
    String key = "";
    /**
     * Type token of the current command. It is set only for NEED_TYPE keys and read only in the
     * handleKey branches for those keys, so its null value after release is never read for other
     * keys.
     */
    String type = "";
    /**
     * Created together with the instance, so registerReceiver and unregisterReceiver act on the
     * same receiver object.
     */
    private final BroadcastReceiver mReceiver = new Receiver();

    /**
     * server, in, msg and client are shared with the Server inner class, which opens the socket,
     * reads command lines into msg and replies on client.
     */
    private ServerSocket server = null;
    private BufferedReader in = null;
    private String msg = "";
    private Socket client = null;
    int size = 0;

    /**
     * Creates the instance on first use and returns the same one afterwards. Creation needs
     * PhoneApp.getInstance() to be available, because the constructor reads the application
     * context from it.
     */
    public static UITest getDefault() {
        Log.d(TAG, "getDefault() ");
        if (mUITest == null) {
            mUITest = new UITest();
        }
        return mUITest;
    }

    /**
     * Must run before any command is handled, because every *Test method that sends a notification
     * calls this callback without a null check.
     */
    public void setUICallback(UIManager.UICallback callback) {
        mCallback = callback;
    }

    /**
     * Order matters here. mContext must be set before registerReceiver uses it, and getLooper
     * blocks until the TrackerThread has prepared its looper, so Tracker is bound to a ready
     * looper. init then fills the call and line tables that every callid lookup uses.
     */
    public UITest() {
        mContext = PhoneApp.getInstance().getApplicationContext();
        registerReceiver();
        mTrackerThread = new HandlerThread("TrackerThread");
        mTrackerThread.start();
        Looper looper = mTrackerThread.getLooper();
        mTracker = new Tracker(looper);
        init();
    }

    /**
     * Replaces the static context for later requests and for unregisterReceiver; the receiver
     * stays registered on whichever context was current when registerReceiver ran.
     */
    public void setContext(Context context) {
        Log.d(TAG, "setContext() Context = " + context);
        mContext = context;
    }

    /**
     * The permission argument means only senders holding PhoneApp.PERMISSION_BROADCAST can deliver
     * to the receiver. The null scheduler makes onReceive run on the main thread of the process.
     */
    public void registerReceiver() {
        Log.d(TAG, "registerReceiver() ");
        IntentFilter filter = new IntentFilter();
        filter.addAction(SMS_ACTION);
        mContext.registerReceiver(mReceiver, filter, PhoneApp.PERMISSION_BROADCAST, null);
    }

    /**
     * Uses the current mContext, so that context must be the one that registered the receiver.
     */
    public void unregisterReceiver() {
        mContext.unregisterReceiver(mReceiver);
    }

    /**
     * Called once by the constructor. Another call would append ten more CallInfo and four more
     * ExternLine entries, raising calls.size() and so the callid range that the *Test methods
     * accept.
     */
    public void init() {
        Log.d(TAG, "init()");
        int i;
        // Each CallInfo gets its list index as id, so calls.get(n) holds the entry built with id
        // n; the second constructor argument is 1 for all of them.
        for (i = 0; i < 10; i++) {
            CallInfo ci = new CallInfo(i, 1);
            calls.add(ci);
        }

        for (i = 0; i < 4; i++) {
            ExternLine el = new ExternLine(i);
            externLines.add(el);
        }
    }

    /**
     * Requests have the form command|field-value|, so openDialerWithNumber("123") sends
     * "openDialerWithNumber|number-123|key-0|".
     */
    public void openDialerWithNumber(String number) {
        Log.d(TAG, "openDialerWithNumber()");
        sendRequest("openDialerWithNumber|number-" + number + "|key-0|");
    }

    /**
     * The number field is left empty: openDialer(5) sends "openDialer|number-|key-5|".
     */
    public void openDialer(int key) {
        Log.d(TAG, "openDialer()");
        sendRequest("openDialer|number-" + "|key-" + key + "|");
    }

    /**
     * For example, setUIState(2) sends "setUIState|type-2|".
     */
    public void setUIState(int type) {
        Log.d(TAG, "setUIState()");
        sendRequest("setUIState|type-" + type + "|");
    }

    /**
     * Unlike the other requests, position and key share the last field as name=value pairs each
     * ended by ';': setPreDialNumber("12") sends "setPreDialNumber|number-12|pos=0;key=0;".
     */
    public void setPreDialNumber(String number) {
        Log.d(TAG, "setPreDialNumber()");
        sendRequest("setPreDialNumber|number-" + number + "|pos=0" + ";" + "key=0" + ";");
    }

    /**
     * Example: setPreDialNumberWithKey("12", 3, 2) sends
     * "setPreDialNumberWithKey|number-12|pos=2;key=3;". pos is written before key, although the
     * arguments come in the other order.
     */
    public void setPreDialNumberWithKey(String number, int key, int pos) {
        Log.d(TAG, "setPreDialNumberWithKey()");
        sendRequest("setPreDialNumberWithKey|number-" + number + "|pos=" + pos + ";" + "key=" + key + ";");
    }

    /**
     * setExternLine(1) sends "setExternLine|externLine-1|"; the value is passed through without a
     * range check against externLines.
     */
    public void setExternLine(int externLine) {
        Log.d(TAG, "setExternLine()");
        sendRequest("setExternLine|externLine-" + externLine + "|");
    }

    public void setCallMode(int mode) {
        Log.d(TAG, "setCallMode()");
        sendRequest("setCallMode|mode-" + mode + "|");
    }

    /**
     * Logs the calling thread and the Binder identity before sending. Outside a Binder
     * transaction, getCallingPid and getCallingUid report this process itself.
     */
    public void setCurrentCall(int callid) {
        Log.d(TAG, "setCurrentCall: tid = " + Thread.currentThread().getId());
        Log.d(TAG, "setCurrentCall: pid = " + Binder.getCallingPid());
        Log.d(TAG, "setCurrentCall: uid = " + Binder.getCallingUid());
        Log.d(TAG, "setCurrentCall()");
        sendRequest("setCurrentCall|callid-" + callid + "|");
    }

    /**
     * isVideo is sent as the integer given, so makeCall("100", 1) sends
     * "makeCall|number-100|isVideo-1|".
     */
    public void makeCall(String number, int isVideo) {
        Log.d(TAG, "makeCall()");
        sendRequest("makeCall|number-" + number + "|isVideo-" + isVideo + "|");
    }

    public void setVideoMode(int mode) {
        Log.d(TAG, "setVideoMode()");
        sendRequest("setVideoMode|mode-" + mode + "|");
    }

    public void selectCall(int callid) {
        Log.d(TAG, "selectCall: tid = " + Thread.currentThread().getId());
        Log.d(TAG, "selectCall: pid = " + Binder.getCallingPid());
        Log.d(TAG, "selectCall: uid = " + Binder.getCallingUid());
        Log.d(TAG, "selectCall()");
        sendRequest("selectCall|callid-" + callid + "|");
    }

    /**
     * Sends only the command name and a trailing '|', with no data fields.
     */
    public void setCallCustomData() {
        Log.d(TAG, "setCallCustomData()");
        StringBuilder msg = new StringBuilder();
        msg.append("setCallCustomData");
        msg.append("|");
        sendRequest(msg.toString());
    }

    /**
     * The command token is spelled setVideoADFile and the file field has no trailing '|':
     * setVideoAdFile("a.mp4") sends "setVideoADFile|file-a.mp4".
     */
    public void setVideoAdFile(String file) {
        Log.d(TAG, "setVideoAdFile()");
        sendRequest("setVideoADFile|file-" + file);
    }

    public void setAutoRedial(int type) {
        Log.d(TAG, "setAutoRedial()");
        sendRequest("setAutoRedial|type-" + type + "|");
    }

    public void setCallCompletion(int type) {
        Log.d(TAG, "setCallCompletion()");
        sendRequest("setCallCompletion|type-" + type + "|");
    }

    public void setVolume(int value) {
        Log.d(TAG, "setVolume()");
        sendRequest("setVolume|value-" + value + "|");
    }

    /**
     * pressKey(3) sends "pressKey|key-3|".
     */
    public void pressKey(int key) {
        Log.d(TAG, "pressKey()");
        sendRequest("pressKey|key-" + key + "|");
    }

    /**
     * Like every argument-free command that follows, the request is the bare command name followed
     * by one '|'.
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

    public void hangup() {
        Log.d(TAG, "hangup()");
        StringBuilder msg = new StringBuilder();
        msg.append("hangup");
        msg.append("|");
        sendRequest(msg.toString());
    }

    /**
     * Same thread and Binder identity logging as setCurrentCall and selectCall.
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

    public void redial() {
        Log.d(TAG, "redial()");
        StringBuilder msg = new StringBuilder();
        msg.append("redial");
        msg.append("|");
        sendRequest(msg.toString());
    }

    /**
     * Every outgoing command and every Error, Usage or call-info reply goes through here as extras
     * of a service intent. PARAM1 is always 0, PARAM3 and PARAM4 both carry number, and PARAM5
     * carries the text.
     */
    public void sendRequest(String text) {
        Log.i(TAG, "request: " + text);
        int id = 0;
        Intent smsIntent = new Intent(SMS_ACTION);
        smsIntent.putExtra("PARAM1", id);
        // protocol and number are null until the Receiver has handled a broadcast; after that they
        // hold the values of the latest one.
        smsIntent.putExtra("PARAM2", protocol);
        smsIntent.putExtra("PARAM3", number);
        smsIntent.putExtra("PARAM4", number);
        smsIntent.putExtra("PARAM5", text);
        // The intent starts a service and is not broadcast, so the Receiver registered for the
        // same action does not get it through this call.
        mContext.startService(smsIntent);
    }

    /**
     * True when the token is a long callback name or a short key, ignoring case.
     */
    private boolean isSupportedKey(String key) {
        return isLongKey(key) || isFullKey(key);
    }

    /**
     * True for -st, -se and -ev and their long forms, in any letter case.
     */
    private boolean isSupportedType(String type) {
        return isBriefType(type) || isFullType(type);
    }

    /**
     * True when the token is any short or long option name, compared as a whole token and ignoring
     * case.
     */
    private boolean isSupportedParam(String param) {
        return isBriefParam(param) || isFullParam(param);
    }

    /**
     * Returns false for long callback names, so they never need a type token. For short keys it
     * returns true only for the five NEED_TYPE entries, in any case.
     */
    private boolean isNeedType(String key) {
        if (!isLongKey(key)) {
            for (int i = NEED_TYPE.length, j = 0; j < i; j++) {
                if (NEED_TYPE[j].compareToIgnoreCase(key) == 0) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Linear, case-insensitive scan, so "ONSTATEIDLE" matches onStateIdle.
     */
    private boolean isLongKey(String key) {
        for (int i = LONG_KEYS.length, j = 0; j < i; j++) {
            if (LONG_KEYS[j].compareToIgnoreCase(key) == 0) {
                return true;
            }
        }
        return false;
    }

    private boolean isFullKey(String key) {
        for (int i = FULL_KEYS.length, j = 0; j < i; j++) {
            if (FULL_KEYS[j].compareToIgnoreCase(key) == 0) {
                return true;
            }
        }
        return false;
    }

    private boolean isBriefType(String type) {
        for (int i = BRIEF_TYPES.length, j = 0; j < i; j++) {
            if (BRIEF_TYPES[j].compareToIgnoreCase(type) == 0) {
                return true;
            }
        }
        return false;
    }

    private boolean isFullType(String type) {
        for (int i = FULL_TYPES.length, j = 0; j < i; j++) {
            if (FULL_TYPES[j].compareToIgnoreCase(type) == 0) {
                return true;
            }
        }
        return false;
    }

    private boolean isBriefParam(String param) {
        for (int i = BRIEF_PARAMS.length, j = 0; j < i; j++) {
            if (BRIEF_PARAMS[j].compareToIgnoreCase(param) == 0) {
                return true;
            }
        }
        return false;
    }

    private boolean isFullParam(String param) {
        for (int i = FULL_PARAMS.length, j = 0; j < i; j++) {
            if (FULL_PARAMS[j].compareToIgnoreCase(param) == 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Matches the key against the callback names, ignoring case, and calls the matching *Test
     * method. The *Test method reads its options from params, which setParams has already filled.
     */
    public void handleLongKey(String key) throws RemoteException {
        Log.d(TAG, "handleLongKey key = " + key);
        if (key.equalsIgnoreCase("onStateIdle")) {
            onStateIdleTest();
        } else if (key.equalsIgnoreCase("onStatePredial")) {
            onStatePredialTest();
        } else if (key.equalsIgnoreCase("onStateDialing")) {
            onStateDialingTest();
        } else if (key.equalsIgnoreCase("onStateTrying")) {
            onStateTryingTest();
        } else if (key.equalsIgnoreCase("onStateAlerting")) {
            onStateAlertingTest();
        } else if (key.equalsIgnoreCase("onStateRing")) {
            onStateRingTest();
        } else if (key.equalsIgnoreCase("onStateRingForward")) {
            onStateRingForwardTest();
        } else if (key.equalsIgnoreCase("onStateTalking")) {
            onStateTalkingTest();
        } else if (key.equalsIgnoreCase("onStateHolding")) {
            onStateHoldingTest();
        } else if (key.equalsIgnoreCase("onStateHeld")) {
            onStateHeldTest();
        } else if (key.equalsIgnoreCase("onStateConference")) {
            onStateConferenceTest();
        } else if (key.equalsIgnoreCase("onStateConfHolding")) {
            onStateConfHoldingTest();
        } else if (key.equalsIgnoreCase("onStateCallSelection")) {
            onStateCallSelectionTest();
        } else if (key.equalsIgnoreCase("onStateTransferred")) {
            onStateTransferredTest();
        } else if (key.equalsIgnoreCase("onStateTransferring")) {
            onStateTransferringTest();
        } else if (key.equalsIgnoreCase("onStateEnding")) {
            onStateEndingTest();
        } else if (key.equalsIgnoreCase("onSessionRing")) {
            onSessionRingTest();
        } else if (key.equalsIgnoreCase("onSessionTalking")) {
            onSessionTalkingTest();
        } else if (key.equalsIgnoreCase("onSessionHeld")) {
            onSessionHeldTest();
        } else if (key.equalsIgnoreCase("onSessionTrying")) {
            onSessionTryingTest();
        } else if (key.equalsIgnoreCase("onSessionAlerting")) {
            onSessionAlertingTest();
        } else if (key.equalsIgnoreCase("onSessionEnd")) {
            onSessionEndTest();
        } else if (key.equalsIgnoreCase("onSessionLineChanged")) {
            onSessionLineChangedTest();
        } else if (key.equalsIgnoreCase("onSessionCurrentChanged")) {
            onSessionCurrentChangedTest();
        } else if (key.equalsIgnoreCase("onSessionVideoInvited")) {
            onSessionVideoInvitedTest();
        } else if (key.equalsIgnoreCase("onSessionVideoOK")) {
            onSessionVideoOKTest();
        } else if (key.equalsIgnoreCase("onSessionVideoEnd")) {
            onSessionVideoEndTest();
        } else if (key.equalsIgnoreCase("onSessionVideoInviting")) {
            onSessionVideoInvitingTest();
        } else if (key.equalsIgnoreCase("onSessionDialerInput")) {
            onSessionDialerInputTest();
        } else if (key.equalsIgnoreCase("onSessionDtmfInput")) {
            onSessionDtmfInputTest();
        } else if (key.equalsIgnoreCase("onSessionRecord")) {
            onSessionRecordTest();
        } else if (key.equalsIgnoreCase("onSessionClipChanged")) {
            onSessionClipChangedTest();
        } else if (key.equalsIgnoreCase("onEventOptions")) {
            onEventOptionsTest();
        } else if (key.equalsIgnoreCase("onEventConfirmDial")) {
            onEventConfirmDialTest();
        } else if (key.equalsIgnoreCase("onEventRedial")) {
            onEventRedialTest();
        } else if (key.equalsIgnoreCase("onEventChannel")) {
            onEventChannelTest();
        } else if (key.equalsIgnoreCase("onEventNotify")) {
            onEventNotifyTest();
        } else if (key.equalsIgnoreCase("onEventVideoLayout")) {
            onEventVideoLayoutTest();
        } else if (key.equalsIgnoreCase("onEventMute")) {
            onEventMuteTest();
        }
    }

    /**
     * Strips the leading dash or dashes from a recognised type token: "-st" becomes "st" and
     * "--state" becomes "state". Any other text is returned unchanged.
     */
    private String getRealType(String type) {
        if (isBriefType(type)) {
            type = type.substring(1);
        } else if (isFullType(type)) {
            type = type.substring(2);
        }

        return type;
    }

    /**
     * Splits on single spaces after trimming and keeps only non-empty pieces. "  held -se  -c 2 "
     * becomes held, -se, -c, 2, because the double space gives one empty piece, which is dropped.
     * Tabs are not separators.
     */
    private void fillElements(String event) {
        Log.i(TAG, "fillElements event: [" + event + "]");
        String elements[] = event.trim().split(" ");
        for (String str : elements) {
            if (str == null || str.length() == 0) {
            } else {
                // Appends rather than replaces, relying on release having emptied the list after
                // the previous command.
                this.elements.add(str);
            }
            Log.i(TAG, "[" + str + "]");
        }

        for (String str : this.elements) {
            Log.i(TAG, "[" + str + "]");
        }
    }

    /**
     * False for blank text, because fillElements then adds nothing; handleEvent drops such a
     * command without a reply.
     */
    private boolean isElementValid() {
        return elements != null && elements.size() > 0;
    }

    /**
     * Takes the first token as the key if it is a long or short key name; otherwise it replies
     * with an Error naming the token and returns false. An empty list returns false without a
     * reply.
     */
    private boolean setKey() {
        Log.i(TAG, "setKey");

        if (elements != null && elements.size() >= 1) {
            String tmp = elements.get(0);
            if (isSupportedKey(tmp)) {
                key = tmp;
                Log.i(TAG, "key: [" + key + "]");
            } else {
                Log.i(TAG, tmp + " is invalid.");
                sendRequest("Error|  " + tmp + " is invalid.");
                return false;
            }
        } else {
            return false;
        }
        return true;
    }

    /**
     * For keys that need a type, the second token must be one of the six type spellings; a missing
     * or unknown token gets an Error reply that repeats the key.
     */
    private boolean setType() {
        if (elements != null && elements.size() >= 2) {
            String tmp = elements.get(1);
            if (isSupportedType(tmp)) {
                type = tmp;
                Log.i(TAG, "type: [" + type + "]");
            } else {
                Log.i(TAG, tmp + " is invalid.");
                sendRequest("Error| " + tmp + " is invalid. " + key + " needs "  +  "type, --state or --session ?");
                return false;
            }
        } else {
            Log.i(TAG, "type is empty.");
            sendRequest("Error|  " + key + " needs "  +  "type, --state or --session ?");
            return false;
        }
        return true;
    }

    /**
     * Reads option/value pairs after the key and the optional type, storing each value under its
     * long name. For "talking --state -c 3 -el 1" it starts at index 2, stores --callid=3 and then
     * --externline=1, and stops at index 6. An unknown option, a missing value or a value starting
     * with '-' sends an Error and returns false.
     */
    private boolean setParams() {
        String param = null;
        String value = null;
        int step = 1;
        // Index of the first option: 2 when a type token sits at index 1, otherwise 1. A short key
        // that needs no type but is followed by one, as in "idle -st", fails because -st is not an
        // option name.
        int start = isNeedType(key) ? 2 : 1;

        // j is fixed at the token count. After the first option step is 2, so i always moves past
        // an option and its value.
        for (int i = start, j = elements.size(); i < j; i += step) {
            param = elements.get(i);
            Log.i(TAG, "param: [" + param + "]");
            if (isSupportedParam(param)) {
                // Same as i + 1 < j: a value token must follow the option.
                if (i + 1 <= j - 1) {
                    value = elements.get(i + 1);
                    Log.i(TAG, "value: [" + value + "]");
                    if (value != null && value.length() != 0) {
                        // Because only the first character is tested, negative numbers are
                        // rejected: "-c -1" gets the reply "Error|  -1 is invalid."
                        if (value.startsWith("-") || value.startsWith("--")) {
                            Log.i(TAG, value + " is invalid.");
                            sendRequest("Error|  " + value + " is invalid.");
                            return false;
                        }
                    } else {
                        Log.i(TAG, value + " is invalid.");
                        sendRequest("Error|  " + value + " is invalid.");
                        return false;
                    }
                } else {
                    Log.i(TAG, param + " need value.");
                    sendRequest("Error|  " + param + " need value.");
                    return false;
                }
                // Each branch accepts either spelling but stores the value under the FULL_PARAM_
                // name, which is the only key the *Test methods look up.
                if (param.equalsIgnoreCase(FULL_PARAM_CALLID) || param.equalsIgnoreCase(BRIEF_PARAM_CALLID)) {
                    try {
                        // A non-numeric value, or one outside the int range, throws
                        // NumberFormatException. It is caught, and parsing ends with false and no
                        // Error reply; the same holds for every numeric option below.
                        params.putInt(FULL_PARAM_CALLID, Integer.valueOf(value));
                    } catch (Exception e) {
                        return false;
                    }
                } else if (param.equalsIgnoreCase(FULL_PARAM_REASON) || param.equalsIgnoreCase(BRIEF_PARAM_REASON)) {
                    try {
                        params.putInt(FULL_PARAM_REASON, Integer.valueOf(value));
                    } catch (Exception e) {
                        return false;
                    }
                } else if (param.equalsIgnoreCase(FULL_PARAM_LINE) || param.equalsIgnoreCase(BRIEF_PARAM_LINE)) {
                    try {
                        params.putInt(FULL_PARAM_LINE, Integer.valueOf(value));
                    } catch (Exception e) {
                        return false;
                    }
                } else if (param.equalsIgnoreCase(FULL_PARAM_TIMEOUT) || param.equalsIgnoreCase(BRIEF_PARAM_TIMEOUT)) {
                    try {
                        params.putInt(FULL_PARAM_TIMEOUT, Integer.valueOf(value));
                    } catch (Exception e) {
                        return false;
                    }
                } else if (param.equalsIgnoreCase(FULL_PARAM_NUMBER) || param.equalsIgnoreCase(BRIEF_PARAM_NUMBER)) {
                    // Reached by --number and also by -n, because BRIEF_PARAM_NAME has the same
                    // text and this branch is tested first. Strings are stored as typed, so they
                    // cannot contain spaces.
                    params.putString(FULL_PARAM_NUMBER, value);
                } else if (param.equalsIgnoreCase(FULL_PARAM_MODE) || param.equalsIgnoreCase(BRIEF_PARAM_MODE)) {
                    try {
                        params.putInt(FULL_PARAM_MODE, Integer.valueOf(value));
                    } catch (Exception e) {
                        return false;
                    }
                } else if (param.equalsIgnoreCase(FULL_PARAM_COUNT) || param.equalsIgnoreCase(BRIEF_PARAM_COUNT)) {
                    try {
                        params.putInt(FULL_PARAM_COUNT, Integer.valueOf(value));
                    } catch (Exception e) {
                        return false;
                    }
                } else if (param.equalsIgnoreCase(FULL_PARAM_TYPE) || param.equalsIgnoreCase(BRIEF_PARAM_TYPE)) {
                    try {
                        params.putInt(FULL_PARAM_TYPE, Integer.valueOf(value));
                    } catch (Exception e) {
                        return false;
                    }
                } else if (param.equalsIgnoreCase(FULL_PARAM_STATUS) || param.equalsIgnoreCase(BRIEF_PARAM_STATUS)) {
                    try {
                        params.putInt(FULL_PARAM_STATUS, Integer.valueOf(value));
                    } catch (Exception e) {
                        return false;
                    }
                } else if (param.equalsIgnoreCase(FULL_PARAM_EXTERN_LINE) || param.equalsIgnoreCase(BRIEF_PARAM_EXTERN_LINE)) {
                    try {
                        params.putInt(FULL_PARAM_EXTERN_LINE, Integer.valueOf(value));
                    } catch (Exception e) {
                        return false;
                    }
                } else if (param.equalsIgnoreCase(FULL_PARAM_EXTERN_LINE_NAME) || param.equalsIgnoreCase(BRIEF_PARAM_EXTERN_LINE_NAME)) {
                    params.putString(FULL_PARAM_EXTERN_LINE_NAME, value);
                } else if (param.equalsIgnoreCase(FULL_PARAM_DIRECTION) || param.equalsIgnoreCase(BRIEF_PARAM_DIRECTION)) {
                    try {
                        params.putInt(FULL_PARAM_DIRECTION, Integer.valueOf(value));
                    } catch (Exception e) {
                        return false;
                    }
                } else if (param.equalsIgnoreCase(FULL_PARAM_NAME) || param.equalsIgnoreCase(BRIEF_PARAM_NAME)) {
                    // Only --name reaches this branch.
                    params.putString(FULL_PARAM_NAME, value);
                } else if (param.equalsIgnoreCase(FULL_PARAM_TALK_NUMBER) || param.equalsIgnoreCase(BRIEF_PARAM_TALK_NUMBER)) {
                    params.putString(FULL_PARAM_TALK_NUMBER, value);
                } else if (param.equalsIgnoreCase(FULL_PARAM_CALLED_NUMBER) || param.equalsIgnoreCase(BRIEF_PARAM_CALLED_NUMBER)) {
                    params.putString(FULL_PARAM_CALLED_NUMBER, value);
                } else if (param.equalsIgnoreCase(FULL_PARAM_LOCATION) || param.equalsIgnoreCase(BRIEF_PARAM_LOCATION)) {
                    params.putString(FULL_PARAM_LOCATION, value);
                } else if (param.equalsIgnoreCase(FULL_PARAM_REQUEST_TIME) || param.equalsIgnoreCase(BRIEF_PARAM_REQUEST_TIME)) {
                    try {
                        // The three time options are parsed as long, so a value such as 5000000000
                        // is accepted here although it would overflow an int.
                        params.putLong(FULL_PARAM_REQUEST_TIME, Long.valueOf(value));
                    } catch (Exception e) {
                        return false;
                    }
                } else if (param.equalsIgnoreCase(FULL_PARAM_ESTABLISH_TIME) || param.equalsIgnoreCase(BRIEF_PARAM_ESTABLISH_TIME)) {
                    try {
                        params.putLong(FULL_PARAM_ESTABLISH_TIME, Long.valueOf(value));
                    } catch (Exception e) {
                        return false;
                    }
                } else if (param.equalsIgnoreCase(FULL_PARAM_ENDING_TIME) || param.equalsIgnoreCase(BRIEF_PARAM_ENDING_TIME)) {
                    try {
                        params.putLong(FULL_PARAM_ENDING_TIME, Long.valueOf(value));
                    } catch (Exception e) {
                        return false;
                    }
                } else if (param.equalsIgnoreCase(FULL_PARAM_VIDEO_MODE) || param.equalsIgnoreCase(BRIEF_PARAM_VIDEO_MODE)) {
                    try {
                        params.putInt(FULL_PARAM_VIDEO_MODE, Integer.valueOf(value));
                    } catch (Exception e) {
                        return false;
                    }
                } else if (param.equalsIgnoreCase(FULL_PARAM_VIDEO_STATE) || param.equalsIgnoreCase(BRIEF_PARAM_VIDEO_STATE)) {
                    try {
                        params.putInt(FULL_PARAM_VIDEO_STATE, Integer.valueOf(value));
                    } catch (Exception e) {
                        return false;
                    }
                } else if (param.equalsIgnoreCase(FULL_PARAM_CALL_STATE) || param.equalsIgnoreCase(BRIEF_PARAM_CALL_STATE)) {
                    try {
                        params.putInt(FULL_PARAM_CALL_STATE, Integer.valueOf(value));
                    } catch (Exception e) {
                        return false;
                    }
                } else if (param.equalsIgnoreCase(FULL_PARAM_RECORD_STATE) || param.equalsIgnoreCase(BRIEF_PARAM_RECORD_STATE)) {
                    try {
                        params.putInt(FULL_PARAM_RECORD_STATE, Integer.valueOf(value));
                    } catch (Exception e) {
                        return false;
                    }
                } else if (param.equalsIgnoreCase(FULL_PARAM_CONTACT_ID) || param.equalsIgnoreCase(BRIEF_PARAM_CONTACT_ID)) {
                    try {
                        params.putInt(FULL_PARAM_CONTACT_ID, Integer.valueOf(value));
                    } catch (Exception e) {
                        return false;
                    }
                } else if (param.equalsIgnoreCase(FULL_PARAM_ACTION) || param.equalsIgnoreCase(BRIEF_PARAM_ACTION)) {
                    try {
                        params.putInt(FULL_PARAM_ACTION, Integer.valueOf(value));
                    } catch (Exception e) {
                        return false;
                    }
                } else if (param.equalsIgnoreCase(FULL_PARAM_OPTION1) || param.equalsIgnoreCase(BRIEF_PARAM_OPTION1)) {
                    try {
                        params.putInt(FULL_PARAM_OPTION1, Integer.valueOf(value));
                    } catch (Exception e) {
                        return false;
                    }
                } else if (param.equalsIgnoreCase(FULL_PARAM_OPTION2) || param.equalsIgnoreCase(BRIEF_PARAM_OPTION2)) {
                    try {
                        params.putInt(FULL_PARAM_OPTION2, Integer.valueOf(value));
                    } catch (Exception e) {
                        return false;
                    }
                } else if (param.equalsIgnoreCase(FULL_PARAM_OPTION3) || param.equalsIgnoreCase(BRIEF_PARAM_OPTION3)) {
                    try {
                        params.putInt(FULL_PARAM_OPTION3, Integer.valueOf(value));
                    } catch (Exception e) {
                        return false;
                    }
                } else if (param.equalsIgnoreCase(FULL_PARAM_HELP_KEY) || param.equalsIgnoreCase(BRIEF_PARAM_HELP_KEY)) {
                    // The three help options keep their values as raw strings.
                    params.putString(FULL_PARAM_HELP_KEY, value);
                } else if (param.equalsIgnoreCase(FULL_PARAM_HELP_OPTION) || param.equalsIgnoreCase(BRIEF_PARAM_HELP_OPTION)) {
                    params.putString(FULL_PARAM_HELP_OPTION, value);
                } else if (param.equalsIgnoreCase(FULL_PARAM_HELP_PARAM) || param.equalsIgnoreCase(BRIEF_PARAM_HELP_PARAM)) {
                    params.putString(FULL_PARAM_HELP_PARAM, value);
                }
                // Set inside the body, before the loop's increment, so even the first option moves
                // i forward by two.
                step = 2;
            } else {
                // An unknown option ends parsing at once; options parsed before it stay in params
                // until release.
                Log.i(TAG, param + " is not supported param.");
                sendRequest("Error|  " + param + " is not supported param.");
                return false;
            }
        }
        return true;
    }

    /**
     * Runs only after parsing has succeeded. It compares key ignoring case, and for the five
     * NEED_TYPE keys it picks the state or session variant from type. "talking -se -c 1" calls
     * onSessionTalkingTest, while "talking -ev -c 1" gets the reply "Error|  talking is not
     * supported -ev".
     */
    private void handleKey() throws RemoteException {
        if (key.equalsIgnoreCase(FULL_KEY_IDLE)) {
            onStateIdleTest();
        } else if (key.equalsIgnoreCase(FULL_KEY_PREDIAL)) {
            onStatePredialTest();
        } else if (key.equalsIgnoreCase(FULL_KEY_DIALING)) {
            onStateDialingTest();
        } else if (key.equalsIgnoreCase(FULL_KEY_TRYING)) {
            // type has already passed setType, so it is one of the six spellings; the event
            // spellings fall through to the else branch.
            if (type.equalsIgnoreCase(FULL_TYPE_STATE) || type.equalsIgnoreCase(BRIEF_TYPE_STATE)) {
                onStateTryingTest();
            } else if (type.equalsIgnoreCase(FULL_TYPE_SESSION) || type.equalsIgnoreCase(BRIEF_TYPE_SESSION)) {
                onSessionTryingTest();
            } else {
                Log.i(TAG, key + " is not supported " + type);
                sendRequest("Error|  " + key + " is not supported " + type);
            }
        } else if (key.equalsIgnoreCase(FULL_KEY_ALERTING)) {
            if (type.equalsIgnoreCase(FULL_TYPE_STATE) || type.equalsIgnoreCase(BRIEF_TYPE_STATE)) {
                onStateAlertingTest();
            } else if (type.equalsIgnoreCase(FULL_TYPE_SESSION) || type.equalsIgnoreCase(BRIEF_TYPE_SESSION)) {
                onSessionAlertingTest();
            } else {
                Log.i(TAG, key + " is not supported " + type);
                sendRequest("Error|  " + key + " is not supported " + type);
            }
        } else if (key.equalsIgnoreCase(FULL_KEY_RINGING)) {
            if (type.equalsIgnoreCase(FULL_TYPE_STATE) || type.equalsIgnoreCase(BRIEF_TYPE_STATE)) {
                onStateRingTest();
            } else if (type.equalsIgnoreCase(FULL_TYPE_SESSION) || type.equalsIgnoreCase(BRIEF_TYPE_SESSION)) {
                onSessionRingTest();
            } else {
                Log.i(TAG, key + " is not supported " + type);
                sendRequest("Error|  " + key + " is not supported " + type);
            }
        } else if (key.equalsIgnoreCase(FULL_KEY_RING_FORWARD)) {
            // ringforward has no session variant and takes no type token.
            onStateRingForwardTest();
        } else if (key.equalsIgnoreCase(FULL_KEY_TALKING)) {
            if (type.equalsIgnoreCase(FULL_TYPE_STATE) || type.equalsIgnoreCase(BRIEF_TYPE_STATE)) {
                onStateTalkingTest();
            } else if (type.equalsIgnoreCase(FULL_TYPE_SESSION) || type.equalsIgnoreCase(BRIEF_TYPE_SESSION)) {
                onSessionTalkingTest();
            } else {
                Log.i(TAG, key + " is not supported " + type);
                sendRequest("Error|  " + key + " is not supported " + type);
            }
        } else if (key.equalsIgnoreCase(FULL_KEY_HOLDING)) {
            // holding, unlike held, needs no type token and only has a state variant.
            onStateHoldingTest();
        } else if (key.equalsIgnoreCase(FULL_KEY_HELD)) {
            if (type.equalsIgnoreCase(FULL_TYPE_STATE) || type.equalsIgnoreCase(BRIEF_TYPE_STATE)) {
                onStateHeldTest();
            } else if (type.equalsIgnoreCase(FULL_TYPE_SESSION) || type.equalsIgnoreCase(BRIEF_TYPE_SESSION)) {
                onSessionHeldTest();
            } else {
                Log.i(TAG, key + " is not supported " + type);
                sendRequest("Error|  " + key + " is not supported " + type);
            }
        } else if (key.equalsIgnoreCase(FULL_KEY_CONF)) {
            // Maps to onStateConferenceTest, which only logs the options.
            onStateConferenceTest();
        } else if (key.equalsIgnoreCase(FULL_KEY_CONF_HOLDING)) {
            onStateConfHoldingTest();
        } else if (key.equalsIgnoreCase(FULL_KEY_CALL_SELECTION)) {
            onStateCallSelectionTest();
        } else if (key.equalsIgnoreCase(FULL_KEY_TRANSFERRED)) {
            onStateTransferredTest();
        } else if (key.equalsIgnoreCase(FULL_KEY_TRANSFERRING)) {
            onStateTransferringTest();
        } else if (key.equalsIgnoreCase(FULL_KEY_ENDING)) {
            onStateEndingTest();
        } else if (key.equalsIgnoreCase(FULL_KEY_INCOMING)) {
        } else if (key.equalsIgnoreCase(FULL_KEY_OUTGOING)) {
        } else if (key.equalsIgnoreCase(FULL_KEY_END)) {
            onSessionEndTest();
        } else if (key.equalsIgnoreCase(FULL_KEY_LINE_CHANGED)) {
            onSessionLineChangedTest();
        } else if (key.equalsIgnoreCase(FULL_KEY_CURRENT_CHANGED)) {
            onSessionCurrentChangedTest();
        } else if (key.equalsIgnoreCase(FULL_KEY_VIDEO_INVITED)) {
            onSessionVideoInvitedTest();
        } else if (key.equalsIgnoreCase(FULL_KEY_VIDEO_OK)) {
            onSessionVideoOKTest();
        } else if (key.equalsIgnoreCase(FULL_KEY_VIDEO_END)) {
            onSessionVideoEndTest();
        } else if (key.equalsIgnoreCase(FULL_KEY_VIDEO_INVITING)) {
            onSessionVideoInvitingTest();
        } else if (key.equalsIgnoreCase(FULL_KEY_DIALER_INPUT)) {
            onSessionDialerInputTest();
        } else if (key.equalsIgnoreCase(FULL_KEY_DTMF_INPUT)) {
            onSessionDtmfInputTest();
        } else if (key.equalsIgnoreCase(FULL_KEY_RECORD)) {
            onSessionRecordTest();
        } else if (key.equalsIgnoreCase(FULL_KEY_CLIP_CHANGED)) {
            onSessionClipChangedTest();
        } else if (key.equalsIgnoreCase(FULL_KEY_OPTIONS)) {
            onEventOptionsTest();
        } else if (key.equalsIgnoreCase(FULL_KEY_CONFIRM_DIAL)) {
            onEventConfirmDialTest();
        } else if (key.equalsIgnoreCase(FULL_KEY_REDIAL)) {
            onEventRedialTest();
        } else if (key.equalsIgnoreCase(FULL_KEY_CHANNEL)) {
            onEventChannelTest();
        } else if (key.equalsIgnoreCase(FULL_KEY_NOTIFY)) {
            onEventNotifyTest();
        } else if (key.equalsIgnoreCase(FULL_KEY_VIDEO_LAYOUT)) {
            onEventVideoLayoutTest();
        } else if (key.equalsIgnoreCase(FULL_KEY_MUTE)) {
            onEventMuteTest();
        } else if (key.equalsIgnoreCase(FULL_KEY_CALL_INFO)) {
            // Replies with the stored CallInfo text instead of notifying the callback.
            getCallInfo();
        }
    }

    /**
     * Handles one text command in order: tokens, key, optional type, options, then dispatch. Each
     * branch that returns normally calls release, so the next command starts with an empty token
     * list and an empty Bundle.
     */
    private void handleEvent(String event) throws RemoteException {
        Log.i(TAG, "handleEvent event: [" + event + "]");
        fillElements(event);

        if (!isElementValid()) {
            release();
        } else if (!setKey()) {
            Log.i(TAG, "handleEvent setKey error.");
            release();
        } else if (isNeedType(key) && !setType()) {
            Log.i(TAG, "handleEvent setType error.");
            release();
        } else if (!setParams()) {
            Log.i(TAG, "handleEvent setParams error.");
            release();
        } else {
            // Long callback names go to handleLongKey and short keys to handleKey; both read
            // option values from params.
            if (isLongKey(key)) {
                handleLongKey(key);
                release();
            } else {
                handleKey();
                release();
            }
        }
    }

    /**
     * Resets the per-command state. key and type become null rather than empty, and both are
     * assigned again before the next command reads them.
     */
    private void release() {
        Log.i(TAG, "release");
        elements.clear();
        params.clear();
        key = null;
        type = null;
    }

    /**
     * Checks both spellings; setParams always stores values under the long name.
     */
    private boolean hasParamCallId() {
        return params.containsKey(FULL_PARAM_CALLID) || params.containsKey(BRIEF_PARAM_CALLID);
    }

    /**
     * Returns the --callid value, or -1 when the Bundle holds neither spelling; after "end -c 4 -r
     * 2" it returns 4.
     */
    private int getParamCallId() {
        return params.containsKey(FULL_PARAM_CALLID) ?
                params.getInt(FULL_PARAM_CALLID) : (params.containsKey(BRIEF_PARAM_CALLID) ?
                params.getInt(BRIEF_PARAM_CALLID) : -1);
    }

    private boolean hasParamReason() {
        return params.containsKey(FULL_PARAM_REASON) || params.containsKey(BRIEF_PARAM_REASON);
    }

    /**
     * Same lookup for --reason, with -1 when absent.
     */
    private int getParamReason() {
        return params.containsKey(FULL_PARAM_REASON) ?
                params.getInt(FULL_PARAM_REASON) : (params.containsKey(BRIEF_PARAM_REASON) ?
                params.getInt(BRIEF_PARAM_REASON) : -1);
    }

    /** Parse data extracted from request text.
     * @param str Data made of name#value pairs separated by '@'.
     * @param attr Name of the wanted attribute.
     * @return The value of the attribute, or an empty string.
     */
    private String getAttributeValue(String str, String attr) {
        Log.d(TAG, "getAttributeValue data = " + str + " attr = " + attr);
        String result = "";
        // Example: for "a#1@b#2" and attr "b", the pairs are a#1 and b#2, and the second one
        // yields "2".
        String pairs[] = str.split("@"); // to get pair from str
        for (int i = 0; i < pairs.length; i++) {
            Log.d(TAG, "pair = " + pairs[i]);
            String name[] = pairs[i].split("#"); // to get name/value from pair
            // A pair without '#' is skipped. Extra '#' pieces are ignored, so "b#2#x" still yields
            // "2".
            if (name.length > 1) {
                Log.d(TAG, name[0] + " = " + name[1]);
                // compareTo makes the name match case-sensitive, and the first matching pair wins.
                if (name[0].compareTo(attr) == 0) {
                    result = name[1];
                    return result;
                }
            }
        }
        return result;
    }

    /**
     * Public entry that takes only a callback name. Matching is exact and case-sensitive, value is
     * only logged, and options come from whatever params holds at that moment; with an empty
     * params, handleEvent("onStateTrying", x) replies that --callid is needed.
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

    /** Process idle state. No params is needed.
     * @param None.
     * @return None.
     */
    public void onStateIdleTest() throws RemoteException {
        // Forwards at once; no option is read.
        mCallback.onStateIdle();
    }

    /** Process pre-dial state. No params is needed.
     * @param None.
     * @return None.
     */
    public void onStatePredialTest() throws RemoteException {
        // Passes a new DialerInfo built with 1; onStateDialingTest builds one with 2, and
        // onStateRingForwardTest builds one with 4.
        DialerInfo di = new DialerInfo(1);
        mCallback.onStatePredial(di);
    }

    /** Process dialing state. No params is needed.
     * @param None.
     * @return None.
     */
    public void onStateDialingTest() throws RemoteException {
        DialerInfo di = new DialerInfo(2);
        mCallback.onStateDialing(di);
    }

    /** Process trying state. A callid param is needed.
     * @param None.
     * @return None.
     */
    public void onStateTryingTest() throws RemoteException {

        Log.i(TAG, "onStateTryingTest " + params.toString());

        // Only the long key is checked; setParams has already turned -c into --callid, so "trying
        // -st -c 2" passes.
        if (!params.containsKey(FULL_PARAM_CALLID)) {
            Log.i(TAG, "onStateTryingTest need --callid");
            sendRequest("Error| " + FULL_KEY_TRYING + " --state need \n--callid <callid> [0 ~ 9]");
            return;
        }

        final int callid = params.getInt(FULL_PARAM_CALLID);
        Log.i(TAG, "calls.size = " + calls.size());
        // A callid outside 0..calls.size()-1 ends the method silently, with no reply and no
        // callback.
        if (callid >= 0 && callid < calls.size()) {
            // fillCallInfo runs before setCallState here, so a --callstate option is overwritten
            // by 3. In the other state methods the order is reversed, and --callstate wins.
            fillCallInfo();
            CallInfo ci = calls.get(callid);
            ci.setCallState(3);
            Log.i(TAG, ci.toString());
            mCallback.onStateTrying(ci);
        }
    }

    /** Process alerting state. A callid param is needed.
     * @param None.
     * @return None.
     */
    public void onStateAlertingTest() throws RemoteException {

        Log.i(TAG, "onStateAlertingTest " + params.toString());

        if (!params.containsKey(FULL_PARAM_CALLID)) {
            Log.i(TAG, "onStateAlertingTest need --callid");
            sendRequest("Error| " + FULL_KEY_ALERTING + " --state need \n--callid <callid> [0 ~ 9]");
            return;
        }

        final int callid = params.getInt(FULL_PARAM_CALLID);
        Log.i(TAG, "calls.size = " + calls.size());
        if (callid >= 0 && callid < calls.size()) {
            CallInfo ci = calls.get(callid);
            // setCallState(4) runs first and fillCallInfo after it, so "alerting -st -c 1 -cs 9"
            // leaves entry 1 with call state 9.
            ci.setCallState(4);
            fillCallInfo();
            Log.i(TAG, ci.toString());

            mCallback.onStateAlerting(ci);
        }
    }

    /** Process ring state. A callid param is needed.
     * @param None.
     * @return None.
     */
    public void onStateRingTest() throws RemoteException {

        Log.i(TAG, "onStateRingTest " + params.toString());

        if (!params.containsKey(FULL_PARAM_CALLID)) {
            Log.i(TAG, "onStateRingTest need --callid");
            sendRequest("Error| " + FULL_KEY_RINGING + " --state need \n--callid <callid> [0 ~ 9]");
            return;
        }

        final int callid = params.getInt(FULL_PARAM_CALLID);
        Log.i(TAG, "calls.size = " + calls.size());
        if (callid >= 0 && callid < calls.size()) {
            CallInfo ci = calls.get(callid);
            ci.setCallState(5);
            fillCallInfo();
            Log.i(TAG, ci.toString());

            mCallback.onStateRing(ci);
        }
    }

    /** Process ring forward state. A callid param is needed.
     * @param None.
     * @return None.
     */
    public void onStateRingForwardTest() throws RemoteException {

        Log.i(TAG, "onStateRingForwardTest " + params.toString());

        if (!params.containsKey(FULL_PARAM_CALLID)) {
            Log.i(TAG, "onStateRingForwardTest need --callid");
            sendRequest("Error| " + FULL_KEY_RING_FORWARD + " --state need \n--callid <callid> [0 ~ 9]");
            return;
        }

        final int callid = params.getInt(FULL_PARAM_CALLID);
        Log.i(TAG, "calls.size = " + calls.size());
        // The callid is compared with the list size but not used to select an entry; a new
        // DialerInfo(4) is sent instead of a CallInfo.
        if (callid <= calls.size()) {
            DialerInfo di = new DialerInfo(4);
            mCallback.onStateRingForward(di);
        }
    }

    /** Process talking state. A callid param is needed.
     * @param None.
     * @return None.
     */
    public void onStateTalkingTest() throws RemoteException {

        Log.i(TAG, "onStateTalkingTest " + params.toString());

        if (!params.containsKey(FULL_PARAM_CALLID)) {
            Log.i(TAG, "onStateTalkingTest need --callid");
            sendRequest("Error| " + FULL_KEY_TALKING + " --state need \n--callid <callid> [0 ~ 9]");
            return;
        }

        final int callid = params.getInt(FULL_PARAM_CALLID);
        Log.i(TAG, "calls.size = " + calls.size());
        if (callid >= 0 && callid < calls.size()) {
            CallInfo ci = calls.get(callid);
            ci.setCallState(7);
            fillCallInfo();
            Log.i(TAG, ci.toString());

            mCallback.onStateTalking(ci);
        }
    }

    /** Process holding state. A callid param is needed.
     * @param None.
     * @return None.
     */
    public void onStateHoldingTest() throws RemoteException {

        Log.i(TAG, "onStateHoldingTest " + params.toString());

        if (!params.containsKey(FULL_PARAM_CALLID)) {
            Log.i(TAG, "onStateHoldingTest need --callid");
            sendRequest("Error| " + FULL_KEY_HOLDING + " --state need \n--callid <callid> [0 ~ 9]");
            return;
        }

        final int callid = params.getInt(FULL_PARAM_CALLID);
        Log.i(TAG, "calls.size = " + calls.size());
        if (callid >= 0 && callid < calls.size()) {
            CallInfo ci = calls.get(callid);
            ci.setCallState(8);
            fillCallInfo();
            Log.i(TAG, ci.toString());

            mCallback.onStateHolding(ci);
        }
    }

    /** Process held state. A callid param is needed.
     * @param None.
     * @return None.
     */
    public void onStateHeldTest() throws RemoteException {

        Log.i(TAG, "onStateHeldTest " + params.toString());

        if (!params.containsKey(FULL_PARAM_CALLID)) {
            Log.i(TAG, "onStateHeldTest need --callid");
            sendRequest("Error| " + FULL_KEY_HELD + " --state need \n--callid <callid> [0 ~ 9]");
            return;
        }

        final int callid = params.getInt(FULL_PARAM_CALLID);
        Log.i(TAG, "calls.size = " + calls.size());
        if (callid >= 0 && callid < calls.size()) {
            CallInfo ci = calls.get(callid);
            ci.setCallState(9);
            fillCallInfo();
            Log.i(TAG, ci.toString());

            mCallback.onStateHeld(ci);
        }
    }

    /** Process conference state.
     * @param None.
     * @return None.
     */
    public void onStateConferenceTest() {

        // Only logs the options; no callback is made.
        Log.i(TAG, "onStateConferenceTest " + params.toString());
    }

    /** Process conference holding state.
     * @param None.
     * @return None.
     */
    public void onStateConfHoldingTest() {

    }

    /** Process call selection.
     * @param None.
     * @return None.
     */
    public void onStateCallSelectionTest() throws RemoteException {
        Log.d(TAG, "onStateCallSelectionTest");
        // Built with the fixed argument 1; no option is read.
        SelectionInfo si = new SelectionInfo(1);
        mCallback.onStateCallSelection(si);
    }

    /** Process transferred state.
     * @param None.
     * @return None.
     */
    public void onStateTransferredTest() throws RemoteException {

        Log.i(TAG, "onStateTransferredTest " + params.toString());

        if (!params.containsKey(FULL_PARAM_CALLID)) {
            Log.i(TAG, "onStateTransferredTest need --callid");
            sendRequest("Error| " + FULL_KEY_TRANSFERRED + " --state need \n--callid <callid> [0 ~ 9]");
            return;
        }

        final int callid = params.getInt(FULL_PARAM_CALLID);
        Log.i(TAG, "calls.size = " + calls.size());
        if (callid >= 0 && callid < calls.size()) {
            CallInfo ci = calls.get(callid);
            // Transferred sets state 13, while transferring sets 12.
            ci.setCallState(13);
            fillCallInfo();
            Log.i(TAG, ci.toString());

            mCallback.onStateTransferred(ci);
        }
    }

    /** Process transferring state.
     * @param None.
     * @return None.
     */
    public void onStateTransferringTest() throws RemoteException {

        Log.i(TAG, "onStateTransferringTest " + params.toString());

        if (!params.containsKey(FULL_PARAM_CALLID)) {
            Log.i(TAG, "onStateTransferringTest need --callid");
            sendRequest("Error| " + FULL_KEY_TRANSFERRING + " --state need \n--callid <callid> [0 ~ 9]");
            return;
        }

        final int callid = params.getInt(FULL_PARAM_CALLID);
        Log.i(TAG, "calls.size = " + calls.size());
        if (callid >= 0 && callid < calls.size()) {
            CallInfo ci = calls.get(callid);
            ci.setCallState(12);
            fillCallInfo();
            Log.i(TAG, ci.toString());

            mCallback.onStateTransferring(ci);
        }
    }

    /** Process end state.
     * @param None.
     * @return None.
     */
    public void onStateEndingTest() throws RemoteException {

        Log.i(TAG, "onStateEndingTest " + params.toString());

        // Requires --reason only; --callid is optional here.
        if (!params.containsKey(FULL_PARAM_REASON)) {
            Log.i(TAG, "onStateEndingTest need --reason");
            sendRequest("Error| " + FULL_KEY_ENDING + " --state need \n--reason <reason>");
            return;
        }

        final int reason = params.getInt(FULL_PARAM_REASON);
        // Always the last entry, which is index 9 with the ten entries that init creates, whatever
        // --callid says.
        CallInfo ci = calls.get(calls.size() - 1);
        ci.setCallState(15);
        // fillCallInfo updates the entry named by --callid, so the options reach the entry passed
        // to the callback only when --callid is 9.
        fillCallInfo();
        Log.i(TAG, ci.toString());
        mCallback.onStateEnding(reason, ci);
    }

    /** Process session of ring.
     * @param None.
     * @return None.
     */
    public void onSessionRingTest() throws RemoteException {

        Log.i(TAG, "onSessionRingTest " + params.toString());

        if (!params.containsKey(FULL_PARAM_CALLID)) {
            Log.i(TAG, "onSessionRingTest need --callid");
            sendRequest("Error| " + FULL_KEY_RINGING + " --session need \n--callid <callid> [0 ~ 9]");
            return;
        }

        final int callid = params.getInt(FULL_PARAM_CALLID);
        Log.i(TAG, "calls.size = " + calls.size());
        if (callid >= 0 && callid < calls.size()) {
            CallInfo ci = calls.get(callid);
            // Uses the same state value 5 as onStateRingTest; only the callback method differs.
            ci.setCallState(5);
            fillCallInfo();
            Log.i(TAG, ci.toString());

            mCallback.onSessionRing(ci);
        }
    }

    /** Process session of talking.
     * @param None.
     * @return None.
     */
    public void onSessionTalkingTest() throws RemoteException {

        Log.i(TAG, "onSessionTalkingTest " + params.toString());

        if (!params.containsKey(FULL_PARAM_CALLID)) {
            Log.i(TAG, "onSessionTalkingTest need --callid");
            sendRequest("Error| " + FULL_KEY_TALKING + " --session need \n--callid <callid> [0 ~ 9]");
            return;
        }

        final int callid = params.getInt(FULL_PARAM_CALLID);
        Log.i(TAG, "calls.size = " + calls.size());
        if (callid >= 0 && callid < calls.size()) {
            CallInfo ci = calls.get(callid);
            ci.setCallState(7);
            fillCallInfo();
            Log.i(TAG, ci.toString());

            mCallback.onSessionTalking(ci);
        }
    }

    /** Process session of held.
     * @param None.
     * @return None.
     */
    public void onSessionHeldTest() throws RemoteException {

        Log.i(TAG, "onSessionHeldTest " + params.toString());

        if (!params.containsKey(FULL_PARAM_CALLID)) {
            Log.i(TAG, "onSessionHeldTest need --callid");
            sendRequest("Error| " + FULL_KEY_HELD + " --session need \n--callid <callid> [0 ~ 9]");
            return;
        }

        final int callid = params.getInt(FULL_PARAM_CALLID);
        Log.i(TAG, "calls.size = " + calls.size());
        if (callid >= 0 && callid < calls.size()) {
            CallInfo ci = calls.get(callid);
            ci.setCallState(9);
            fillCallInfo();
            Log.i(TAG, ci.toString());

            mCallback.onSessionHeld(ci);
        }
    }

    /** Process session of trying.
     * @param None.
     * @return None.
     */
    public void onSessionTryingTest() throws RemoteException {

        Log.i(TAG, "onSessionTryingTest " + params.toString());

        if (!params.containsKey(FULL_PARAM_CALLID)) {
            Log.i(TAG, "onSessionTryingTest need --callid");
            sendRequest("Error| " + FULL_KEY_TRYING + " --session need \n--callid <callid> [0 ~ 9]");
            return;
        }

        final int callid = params.getInt(FULL_PARAM_CALLID);
        Log.i(TAG, "calls.size = " + calls.size());
        if (callid >= 0 && callid < calls.size()) {
            CallInfo ci = calls.get(callid);
            ci.setCallState(3);
            fillCallInfo();
            Log.i(TAG, ci.toString());

            mCallback.onSessionTrying(ci);
        }
    }

    /** Process session of alerting.
     * @param None.
     * @return None.
     */
    public void onSessionAlertingTest() throws RemoteException {

        Log.i(TAG, "onSessionAlertingTest " + params.toString());

        if (!params.containsKey(FULL_PARAM_CALLID)) {
            Log.i(TAG, "onSessionAlertingTest need --callid");
            sendRequest("Error| " + FULL_KEY_ALERTING + " --session need \n--callid <callid> [0 ~ 9]");
            return;
        }

        final int callid = params.getInt(FULL_PARAM_CALLID);
        Log.i(TAG, "calls.size = " + calls.size());
        if (callid >= 0 && callid < calls.size()) {
            CallInfo ci = calls.get(callid);
            ci.setCallState(4);
            fillCallInfo();
            Log.i(TAG, ci.toString());

            mCallback.onSessionAlerting(ci);
        }
    }

    /** Process session of end.
     * @param None.
     * @return None.
     */
    public void onSessionEndTest() throws RemoteException {

        Log.i(TAG, "onSessionEndTest " + params.toString());

        // Both --callid and --reason are required; if either is missing, a Usage reply lists both.
        if (!params.containsKey(FULL_PARAM_CALLID) || !params.containsKey(FULL_PARAM_REASON)) {
            Log.i(TAG, "onSessionEndTest need --callid --reason");
            sendRequest("Usage| " + FULL_KEY_END + " \n--callid <callid> [0 ~ 9] \n--reason <reason> \n");
            return;
        }

        final int callid = params.getInt(FULL_PARAM_CALLID);
        final int reason = params.getInt(FULL_PARAM_REASON);
        Log.i(TAG, "onSessionEndTest callid = " + callid + " reason = " + reason);

        if (callid >= 0 && callid < calls.size()) {
            // Unlike the ring and talking handlers, no call state is set here; fillCallInfo still
            // copies any given options into the entry.
            CallInfo ci = calls.get(callid);
            fillCallInfo();
            Log.i(TAG, ci.toString());
            // The callid is passed on separately as well as inside the CallInfo.
            mCallback.onSessionEnd(callid, reason, ci);
        }
    }

    /** Process session of line change.
     * @param None.
     * @return None.
     */
    public void onSessionLineChangedTest() throws RemoteException {

        Log.i(TAG, "onSessionLineChangedTest " + params.toString());

        if (!params.containsKey(FULL_PARAM_CALLID) || !params.containsKey(FULL_PARAM_LINE)) {
            Log.i(TAG, "onSessionLineChangedTest need --callid --line");
            sendRequest("Usage| " + FULL_KEY_LINE_CHANGED + " \n--callid <callid> [0 ~ 9] \n--line <line> \n");
            return;
        }

        final int callid = params.getInt(FULL_PARAM_CALLID);
        final int line = params.getInt(FULL_PARAM_LINE);
        Log.i(TAG, "onSessionLineChangedTest callid = " + callid + " line = " + line);

        // No range check: callid and line go to the callback as given, so values beyond 0..9 are
        // passed on.
        mCallback.onSessionLineChanged(callid, line);
    }

    /** Process session of current change.
     * @param None.
     * @return None.
     */
    public void onSessionCurrentChangedTest() throws RemoteException {

        Log.i(TAG, "onSessionCurrentChangedTest " + params.toString());

        if (!params.containsKey(FULL_PARAM_CALLID)) {
            Log.i(TAG, "onSessionCurrentChangedTest need --callid");
            sendRequest("Usage| " + FULL_KEY_CURRENT_CHANGED + " \n--callid <callid> [0 ~ 9] \n");
            return;
        }

        final int callid = params.getInt(FULL_PARAM_CALLID);
        Log.i(TAG, "onSessionCurrentChangedTest callid = " + callid);

        if (callid >= 0 && callid < calls.size()) {
            CallInfo ci = calls.get(callid);
            fillCallInfo();
            Log.i(TAG, ci.toString());
            mCallback.onSessionCurrentChanged(ci);
        }
    }

    /** Process session of video invited.
     * @param None.
     * @return None.
     */
    public void onSessionVideoInvitedTest() throws RemoteException {

        Log.i(TAG, "onSessionVideoInvitedTest " + params.toString());

        if (!params.containsKey(FULL_PARAM_CALLID) || !params.containsKey(FULL_PARAM_TIMEOUT)) {
            Log.i(TAG, "onSessionVideoInvitedTest need --callid --timeout");
            sendRequest("Usage| " + FULL_KEY_VIDEO_INVITED + " \n--callid <callid> [0 ~ 9] \n--timeout <timeout> \n");
            return;
        }

        final int callid = params.getInt(FULL_PARAM_CALLID);
        // As with line changes, callid is not checked against the call table; timeout is forwarded
        // as an int.
        final int timeout = params.getInt(FULL_PARAM_TIMEOUT);
        Log.i(TAG, "onSessionVideoInvitedTest callid = " + callid + " timeout = " + timeout);

        mCallback.onSessionVideoInvited(callid, timeout);
    }

    /** Process session of video OK.
     * @param None.
     * @return None.
     */
    public void onSessionVideoOKTest() throws RemoteException {

        Log.i(TAG, "onSessionVideoOKTest " + params.toString());

        if (!params.containsKey(FULL_PARAM_CALLID) || !params.containsKey(FULL_PARAM_MODE)) {
            Log.i(TAG, "onSessionVideoOKTest need --callid --mode");
            sendRequest("Usage| " + FULL_KEY_VIDEO_OK + " \n--callid <callid> [0 ~ 9] \n--mode <mode> \n");
            return;
        }

        final int callid = params.getInt(FULL_PARAM_CALLID);
        final int mode = params.getInt(FULL_PARAM_MODE);
        Log.i(TAG, "onSessionVideoOKTest callid = " + callid + " mode = " + mode);

        mCallback.onSessionVideoOK(callid, mode);
    }

    /** Process session of video end.
     * @param None.
     * @return None.
     */
    public void onSessionVideoEndTest() throws RemoteException {

        Log.i(TAG, "onSessionVideoEndTest " + params.toString());

        if (!params.containsKey(FULL_PARAM_CALLID) || !params.containsKey(FULL_PARAM_REASON)) {
            Log.i(TAG, "onSessionVideoEndTest need --callid --reason");
            sendRequest("Usage| " + FULL_KEY_VIDEO_END + " \n--callid <callid> [0 ~ 9] \n--reason <reason> \n");
            return;
        }

        final int callid = params.getInt(FULL_PARAM_CALLID);
        final int reason = params.getInt(FULL_PARAM_REASON);
        Log.i(TAG, "onSessionVideoEndTest callid = " + callid + " reason = " + reason);

        mCallback.onSessionVideoEnd(callid, reason);
    }

    /** Process session of video inviting.
     * @param None.
     * @return None.
     */
    public void onSessionVideoInvitingTest() throws RemoteException {

        Log.i(TAG, "onSessionRecordTest " + params.toString());

        if (!params.containsKey(FULL_PARAM_CALLID) || !params.containsKey(FULL_PARAM_TIMEOUT)) {
            Log.i(TAG, "onSessionRecordTest need --callid --timeout");
            sendRequest("Usage| " + FULL_KEY_VIDEO_INVITING + " \n--callid <callid> [0 ~ 9] \n--timeout <timeout> \n");
            return;
        }

        final int callid = params.getInt(FULL_PARAM_CALLID);
        final int timeout = params.getInt(FULL_PARAM_TIMEOUT);
        Log.i(TAG, "onSessionRecordTest callid = " + callid + " timeout = " + timeout);

        mCallback.onSessionVideoInviting(callid, timeout);
    }

    /** Process session of dialer input.
     * @param None.
     * @return None.
     */
    public void onSessionDialerInputTest() throws RemoteException {

        Log.i(TAG, "onSessionDialerInputTest " + params.toString());

        if (!params.containsKey(FULL_PARAM_CALLID) || !params.containsKey(FULL_PARAM_NUMBER)) {
            Log.i(TAG, "onSessionDialerInputTest need --callid --number");
            sendRequest("Usage| " + FULL_KEY_DIALER_INPUT + " \n--callid <callid> [0 ~ 9] \n--number <number> \n");
            return;
        }

        final int callid = params.getInt(FULL_PARAM_CALLID);
        final String number = params.getString(FULL_PARAM_NUMBER);
        Log.i(TAG, "onSessionDialerInputTest callid = " + callid + " number = " + number);

        // The third argument is the string length, so --number 1234 gives 4.
        mCallback.onSessionDialerInput(callid, number, number.length());
    }

    /** Process session of dtmf input.
     * @param None.
     * @return None.
     */
    public void onSessionDtmfInputTest() throws RemoteException {

        Log.i(TAG, "onSessionDtmfInputTest " + params.toString());

        if (!params.containsKey(FULL_PARAM_CALLID) || !params.containsKey(FULL_PARAM_NUMBER)) {
            Log.i(TAG, "onSessionDtmfInputTest need --callid --number");
            sendRequest("Usage| " + FULL_KEY_DTMF_INPUT + " \n--callid <callid> [0 ~ 9] \n--number <number> \n");
            return;
        }

        final int callid = params.getInt(FULL_PARAM_CALLID);
        final String number = params.getString(FULL_PARAM_NUMBER);
        Log.i(TAG, "onSessionDtmfInputTest callid = " + callid + " number = " + number);

        mCallback.onSessionDtmfInput(callid, number);
    }

    /** Process session of record.
     * @param None.
     * @return None.
     */
    public void onSessionRecordTest() throws RemoteException {

        Log.i(TAG, "onSessionRecordTest " + params.toString());

        if (!params.containsKey(FULL_PARAM_CALLID) || !params.containsKey(FULL_PARAM_STATUS)) {
            Log.i(TAG, "onSessionRecordTest need --callid --status");
            sendRequest("Usage| " + FULL_KEY_RECORD + " \n--callid <callid> [0 ~ 9] \n--status <status> \n");
            return;
        }

        final int callid = params.getInt(FULL_PARAM_CALLID);
        // callid and status go to the callback unchecked.
        final int status = params.getInt(FULL_PARAM_STATUS);
        Log.i(TAG, "onSessionRecordTest callid = " + callid + " status = " + status);

        mCallback.onSessionRecord(callid, status);
    }

    /** Process session of clip change.
     * @param None.
     * @return None.
     */
    public void onSessionClipChangedTest() throws RemoteException {

        Log.i(TAG, "onSessionClipChangedTest " + params.toString());

        // --callid, --name and --number are all needed; because -n fills --number, the name must
        // be given as --name.
        if (!params.containsKey(FULL_PARAM_CALLID) || !params.containsKey(FULL_PARAM_NAME) || !params.containsKey(FULL_PARAM_NUMBER)) {
            Log.i(TAG, "onSessionClipChangedTest need --callid --name --number");
            sendRequest("Usage| " + FULL_KEY_CLIP_CHANGED + " \n--callid <callid> [0 ~ 9] \n--name <name> \n--number <number> \n");
            return;
        }

        final int callid = params.getInt(FULL_PARAM_CALLID);
        final String name = params.getString(FULL_PARAM_NAME);
        final String number = params.getString(FULL_PARAM_NUMBER);
        Log.i(TAG, "onSessionClipChangedTest callid = " + callid + " name = " + name + " number = " + number);

        mCallback.onSessionClipChanged(callid, name, number);
    }

    /** Process event of options.
     * @param None.
     * @return None.
     */
    public void onEventOptionsTest() throws RemoteException {

        if (!params.containsKey(FULL_PARAM_CALLID)) {
            Log.i(TAG, "onEventOptionsTest need --callid");
            sendRequest("Error| Options --event need \n--callid <callid> [0 ~ 9]");
            return;
        }

        final int callid = params.getInt(FULL_PARAM_CALLID);
        Log.i(TAG, "calls.size = " + calls.size());
        // Needs --callid in 0..9; fillCallInfo refreshes the entry but its call state is left
        // unchanged.
        if (callid >= 0 && callid < calls.size()) {
            CallInfo ci = calls.get(callid);
            fillCallInfo();
            Log.i(TAG, ci.toString());
            mCallback.onEventOptions(ci);
        }
    }

    /** Process event of confirm dial.
     * @param None.
     * @return None.
     */
    public void onEventConfirmDialTest() throws RemoteException {

        Log.i(TAG, "onEventConfirmDialTest " + params.toString());

        // One test covers all four options and sends a single Usage text listing them.
        if (!params.containsKey(FULL_PARAM_TYPE) || !params.containsKey(FULL_PARAM_NUMBER) || !params.containsKey(FULL_PARAM_TIMEOUT) || !params.containsKey(FULL_PARAM_COUNT)) {
            Log.i(TAG, "onEventConfirmDialTest need --type --number --timeout --count");
            sendRequest("Usage| " + FULL_KEY_CONFIRM_DIAL + " \n--type <type> \n--number <number> \n--timeout <timeout> \n--count <count> ");
            return;
        }

        if (params.containsKey(FULL_PARAM_TYPE)) {
        } else {
            Log.i(TAG, "onEventConfirmDialTest need --type");
            sendRequest("Error| " + FULL_KEY_CONFIRM_DIAL + " need --type");
            return;
        }

        if (params.containsKey(FULL_PARAM_NUMBER)) {
        } else {
            Log.i(TAG, "onEventConfirmDialTest need --number");
            sendRequest("Error| " + FULL_KEY_CONFIRM_DIAL + " need --number");
            return;
        }

        if (params.containsKey(FULL_PARAM_TIMEOUT)) {
        } else {
            Log.i(TAG, "onEventConfirmDialTest need --timeout");
            sendRequest("Error| " + FULL_KEY_CONFIRM_DIAL + " need --timeout");
            return;
        }

        if (params.containsKey(FULL_PARAM_COUNT)) {
        } else {
            Log.i(TAG, "onEventConfirmDialTest need --count");
            sendRequest("Error| " + FULL_KEY_CONFIRM_DIAL + " need --count");
            return;
        }

        // This local holds the --type integer and hides the type field, which carries the
        // command's type token.
        final int type = params.getInt(FULL_PARAM_TYPE);
        final String number = params.getString(FULL_PARAM_NUMBER);
        final int timeout = params.getInt(FULL_PARAM_TIMEOUT);
        final int count = params.getInt(FULL_PARAM_COUNT);

        Log.i(TAG, "onEventConfirmDialTest type = " + type + " number = " + number + " timeout = " + timeout + " count = " + count);
        // The callback receives the arguments in the order type, number, timeout, count.
        mCallback.onEventConfirmDial(type, number, timeout, count);
    }

    /** Process event of redial.
     * @param None.
     * @return None.
     */
    public void onEventRedialTest() throws RemoteException {
        // Takes no options; only the thread id is logged before the callback.
        Log.d(TAG, "onEventRedialTest: tid = " + Thread.currentThread().getId());
        mCallback.onEventRedial();
    }

    /** Process event of channel change.
     * @param None.
     * @return None.
     */
    public void onEventChannelTest() throws RemoteException {

        Log.i(TAG, "onEventChannelTest " + params.toString());

        // Requires --mode; any other options are ignored.
        if (!params.containsKey(FULL_PARAM_MODE)) {
            Log.i(TAG, "onEventChannelTest need --mode");
            sendRequest("Error| " + FULL_KEY_CHANNEL + " need --mode");
            return;
        }

        final int mode = params.getInt(FULL_PARAM_MODE);
        Log.i(TAG, "onEventChannelTest mode = " + mode);

        mCallback.onEventChannel(mode);
    }

    /** Process event of notify.
     * @param None.
     * @return None.
     */
    public void onEventNotifyTest() throws RemoteException {

        Log.i(TAG, "onEventNotifyTest " + params.toString());

        if (!params.containsKey(FULL_PARAM_REASON)) {
            Log.i(TAG, "onEventNotifyTest need --reason");
            sendRequest("Error| " + FULL_KEY_NOTIFY + " need --reason");
            return;
        }

        // Any int reason is passed on; no range is checked.
        final int reason = params.getInt(FULL_PARAM_REASON);
        Log.i(TAG, "onEventNotifyTest reason = " + reason);

        mCallback.onEventNotify(reason);
    }

    /** Process event of video layout change.
     * @param None.
     * @return None.
     */
    public void onEventVideoLayoutTest() throws RemoteException {

        Log.i(TAG, "onEventVideoLayoutTest " + params.toString());

        if (!params.containsKey(FULL_PARAM_MODE)) {
            Log.i(TAG, "onEventVideoLayoutTest need --mode");
            sendRequest("Error| " + FULL_KEY_VIDEO_LAYOUT + " need --mode");
            return;
        }

        final int mode = params.getInt(FULL_PARAM_MODE);
        Log.i(TAG, "onEventVideoLayoutTest mode = " + mode);

        mCallback.onEventVideoLayout(mode);
    }

    /** Process event of mute.
     * @param None.
     * @return None.
     */
    public void onEventMuteTest() throws RemoteException {

        Log.i(TAG, "onEventMuteTest " + params.toString());

        if (!params.containsKey(FULL_PARAM_STATUS)) {
            Log.i(TAG, "onEventMuteTest need --status");
            sendRequest("Error| " + FULL_KEY_MUTE + " need --status");
            return;
        }

        final int status = params.getInt(FULL_PARAM_STATUS);
        Log.i(TAG, "onEventMuteTest status = " + status);

        mCallback.onEventMute(status);
    }

    /** Process get call info.
     * @param None.
     * @return None.
     */
    public void getCallInfo() {

        Log.i(TAG, "getCallInfo " + params.toString());

        if (!params.containsKey(FULL_PARAM_CALLID)) {
            Log.i(TAG, "onEventMuteTest need --callid");
            sendRequest("Error| " + FULL_KEY_CALL_INFO + " need --callid");
            return;
        }

        final int callid = params.getInt(FULL_PARAM_CALLID);
        CallInfo ci;

        // An out-of-range callid sends nothing back.
        if (callid >= 0 && callid < calls.size()) {
            ci = calls.get(callid);
            if (ci != null) {
                // The reply text is CallInfo.toString(), sent through sendRequest like a command,
                // with no Error prefix.
                sendRequest(ci.toString());
            }
        }
    }

    /**
     * Copies each option present in params into the CallInfo chosen by --callid, using its
     * setters. Absent options leave earlier values, and the entries live as long as the instance,
     * so values set by one command carry over to later commands on the same callid. Without a
     * valid --callid nothing changes.
     */
    private void fillCallInfo() {
        if (params.containsKey(FULL_PARAM_CALLID)) {
            final int callid = params.getInt(FULL_PARAM_CALLID);
            if (callid >= 0 && callid < calls.size()) {
                CallInfo ci = calls.get(callid);

                if (params.containsKey(FULL_PARAM_EXTERN_LINE)) {
                    ci.setExternLine(params.getInt(FULL_PARAM_EXTERN_LINE));
                }

                if (params.containsKey(FULL_PARAM_EXTERN_LINE_NAME)) {
                    ci.setExternLineName(params.getString(FULL_PARAM_EXTERN_LINE_NAME));
                }

                // --type sets the call type here, while onEventConfirmDialTest reads the same key
                // as its own type argument.
                if (params.containsKey(FULL_PARAM_TYPE)) {
                    ci.setType(params.getInt(FULL_PARAM_TYPE));
                }

                if (params.containsKey(FULL_PARAM_DIRECTION)) {
                    ci.setDirection(params.getInt(FULL_PARAM_DIRECTION));
                }

                if (params.containsKey(FULL_PARAM_NAME)) {
                    ci.setName(params.getString(FULL_PARAM_NAME));
                }

                if (params.containsKey(FULL_PARAM_TALK_NUMBER)) {
                    ci.setTalkNumber(params.getString(FULL_PARAM_TALK_NUMBER));
                }

                if (params.containsKey(FULL_PARAM_CALLED_NUMBER)) {
                    ci.setCalledNumber(params.getString(FULL_PARAM_CALLED_NUMBER));
                }

                if (params.containsKey(FULL_PARAM_LOCATION)) {
                    ci.setLocation(params.getString(FULL_PARAM_LOCATION));
                }

                if (params.containsKey(FULL_PARAM_REQUEST_TIME)) {
                    ci.setRequestTime(params.getLong(FULL_PARAM_REQUEST_TIME));
                }

                if (params.containsKey(FULL_PARAM_ESTABLISH_TIME)) {
                    ci.setEstablishTime(params.getLong(FULL_PARAM_ESTABLISH_TIME));
                }

                if (params.containsKey(FULL_PARAM_ENDING_TIME)) {
                    ci.setEndingTime(params.getLong(FULL_PARAM_ENDING_TIME));
                }

                if (params.containsKey(FULL_PARAM_VIDEO_MODE)) {
                    ci.setVideoMode(params.getInt(FULL_PARAM_VIDEO_MODE));
                }

                if (params.containsKey(FULL_PARAM_VIDEO_STATE)) {
                    ci.setVideoState(params.getInt(FULL_PARAM_VIDEO_STATE));
                }

                // Applied after the earlier setters, so it overrides a state the caller set before
                // calling fillCallInfo, as onStateAlertingTest does.
                if (params.containsKey(FULL_PARAM_CALL_STATE)) {
                    ci.setCallState(params.getInt(FULL_PARAM_CALL_STATE));
                }

                if (params.containsKey(FULL_PARAM_RECORD_STATE)) {
                    ci.setRecordState(params.getInt(FULL_PARAM_RECORD_STATE));
                }

                if (params.containsKey(FULL_PARAM_CONTACT_ID)) {
                    ci.setContactId(params.getInt(FULL_PARAM_CONTACT_ID));
                }

                if (params.containsKey(FULL_PARAM_ACTION)) {
                    ci.setAction(params.getInt(FULL_PARAM_ACTION));
                }

                // --timeout is stored on the entry here, and the video and confirm-dial handlers
                // also read it directly.
                if (params.containsKey(FULL_PARAM_TIMEOUT)) {
                    ci.setTimeout(params.getInt(FULL_PARAM_TIMEOUT));
                }

                if (params.containsKey(FULL_PARAM_OPTION1)) {
                    ci.setOption1(params.getInt(FULL_PARAM_OPTION1));
                }

                if (params.containsKey(FULL_PARAM_OPTION2)) {
                    ci.setOption2(params.getInt(FULL_PARAM_OPTION2));
                }

                if (params.containsKey(FULL_PARAM_OPTION3)) {
                    ci.setOption3(params.getInt(FULL_PARAM_OPTION3));
                }
            }
        }
    }

    /**
     * Single-client socket reader. The constructor binds PORT and waits for one connection; run
     * then passes each received line to handleEvent until the client sends exit or the socket
     * stops reporting a live connection. It writes the shared server, client, in and msg fields.
     */
    private class Server implements Runnable {
        private List<Socket> mList = new ArrayList<Socket>();

        /**
         * Blocks the constructing thread in accept until a client connects; a failure is only
         * printed and leaves client null.
         */
        public Server() {
            Log.i(TAG, "Server thread start....");
            try {
                server = new ServerSocket(PORT);
                client = server.accept();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void run() {
            try {
                while (true) {
                    // The socket state is tested again before every line. If accept failed, client
                    // is null here, and the resulting exception reaches the outer catch, which
                    // ends run.
                    if (client.isClosed() || client.isInputShutdown() || client.isOutputShutdown()
                            || !client.isConnected() || !client.isBound()) {
                        break;
                    }
                    try {
                        in = new BufferedReader(new InputStreamReader(client
                            .getInputStream()), 1024);
                        Log.i(TAG, "Server: client address =  " + client.getInetAddress());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    // A line equal to exit closes the reader and the socket and ends the loop; any
                    // other line is handled as a command.
                    if ((msg = in.readLine()) != null) {
                        if (msg.equals("exit")) {
                            in.close();
                            client.close();
                            break;
                        }
                        // Runs on the Server's thread, not on TrackerThread, and uses the same
                        // static elements and params as broadcast commands.
                        handleEvent(msg);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Writes the current msg both to standard output and to the client through an
         * auto-flushing PrintWriter, so each call sends one line at once.
         */
        public void sendmsg() {
            System.out.println(msg);
            try {
                PrintWriter pout = new PrintWriter(new BufferedWriter(
                        new OutputStreamWriter(client.getOutputStream())),
                        true);
                pout.println(msg);
            } catch (IOException e) {
                e.printStackTrace();
            }

        }

        /**
         * Returns true only if the value and a newline were written and flushed and the writer
         * then closed without error.
         */
        private boolean writeValue(Socket client, String value) {
            BufferedWriter out = null;
            boolean result = false;
            try {
                OutputStream clientStream = client.getOutputStream();
                out = new BufferedWriter(new OutputStreamWriter(clientStream), 8192);
                out.write(value);
                out.write("\n");
                out.flush();
                result = true;
            } catch (Exception e) {
                result = false;
            } finally {
                if (out != null) {
                    try {
                        // Closing the writer closes the socket's output stream, and by the
                        // java.net.Socket contract that closes the socket; after a successful
                        // write, client is no longer usable for I/O.
                        out.close();
                    } catch (IOException e) {
                        // A failed close counts as a failed write.
                        result = false;
                    }
                }
            }
            return result;
        }
    }


    /**
     * Turns SMS_ACTION broadcasts into queued commands. It records the sender fields, rewrites the
     * command text and posts it to Tracker, so parsing and callbacks do not run on the receiving
     * thread.
     */
    private class Receiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.d(TAG, action + " [" + Thread.currentThread().getName() + "]");
            if (action.equals(SMS_ACTION)) {
                // PARAM1 to PARAM3 are stored even when PARAM4 is absent, so a broadcast without
                // command text still changes the protocol and number used by later replies.
                protocol = intent.getStringExtra("PARAM1");
                name = intent.getStringExtra("PARAM2");
                number = intent.getStringExtra("PARAM3");
                String data = intent.getStringExtra("PARAM4");
                if (data != null) {
                    // Replaces %3a with ':', %3b with '|' and %61 with '-', matching case exactly,
                    // so "talking -st %61c 1" becomes "talking -st -c 1".
                    data = data.replace("%3a",":").replace("%3b","|").replace("%61","-");
                }
                Log.d(TAG, "data = " + data);
                String s3 = protocol + "|" + name + "|" + number + "|" + data;
                if (data != null) {
                    // The message carries the rewritten text as obj; Tracker handles messages one
                    // at a time, in arrival order, on TrackerThread.
                    Message msg = mTracker.obtainMessage(EVENT_SEND, data);
                    msg.sendToTarget();
                }
            }
        }
    }

    /**
     * Looper thread created in the constructor; every broadcast command is parsed and dispatched
     * on it.
     */
    HandlerThread mTrackerThread;
    Tracker mTracker;
    /**
     * Handler bound to TrackerThread's looper; it acts on EVENT_SEND only and ignores other codes.
     */
    private class Tracker extends Handler {
        public Tracker(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case EVENT_SEND: {
                String event = (String) msg.obj;
                Log.d(TAG, "Tracker: event = " + event + " [" + Thread.currentThread().getName() + "]");
                try {
                    // A RemoteException from a callback is logged with the event text, and the
                    // handler moves on to the next message.
                    handleEvent(event);
                } catch (RemoteException e) {
                    Log.e(TAG, "Tracker: " + event, e);
                }
                break;
            }
            }
        }
    }

    /**
     * Handler that also implements Runnable. run loops over listen with no exit, so calling it, as
     * handleMessage does for code 0 after logging the text, keeps the calling thread inside that
     * loop.
     */
    class Listener extends Handler implements Runnable {
        private final static String DTAG = "Listener";
        private String mEvent = "";

        public Listener (Looper looper) {
            super(looper);
        }

        @Override
        public void run() {
            Log.d(DTAG, "run");
            for (;;) {
                listen();
            }
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 0: {
                Log.d(DTAG, (String) msg.obj);
                run();
                break;
            }
            }
        }

        private void listen() {
        }
    }
}
