/*
 * Hosts the in-call screen as one activity. It registers a CallStateListener with the UIManager
 * and sends each call state, session and event callback to a handle method, which stamps a numeric
 * state on the CallInfo and refreshes the CallPanel, SoftKeyPanel, VideoPanel and DTMF keypad. The
 * same handlers run again for calls that already exist when the screen is created and for each
 * launching or re-delivered intent that carries a CallInfo. Three overlays compete for the window:
 * video talk mode, an advertising video driven by broadcasts, and an action plan video; each hides
 * the call cards and brings them back through showCallCards. The wake lock and listener taken in
 * onCreate are released in onDestroy, and the ad receiver lives only between onResume and onPause.
 */
package com.telvivik.phone.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.SystemClock;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.telvivik.dsskey.Action;
import com.telvivik.dsskey.SoftKey;
import com.telvivik.mtservice.CallAttribute;
import com.telvivik.mtservice.CallInfo;
import com.telvivik.mtservice.DialerInfo;
import com.telvivik.mtservice.SelectionInfo;
import com.telvivik.phone.ADView;
import com.telvivik.phone.CallStateListener;
import com.telvivik.phone.DialogManager;
import com.telvivik.phone.Notify;
import com.telvivik.phone.PhoneApp;
import com.telvivik.phone.R;
import com.telvivik.phone.UIManager;
import com.telvivik.phone.actionplan.ActionPlanVideoManager;
import com.telvivik.phone.actionplan.VideoView;
import com.telvivik.phone.contacts.ContactPhotoManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CallScreen extends Activity {

    private final static String TAG = "CallScreen";

    /**
     * Request code for the notepad editor started by handleNotepad; onActivityResult reads a note
     * id back only for this code.
     */
    private static final int ACTIVITY_NOTEPAD = 0;
    /**
     * Ids passed to showDialog and switched on in onCreateDialog. DIALOG_VIDEO_INVITED is also the
     * one id that checkAndDismissDialogs leaves open, and it is passed to
     * DialogManager.checkAndDismissDialog for a single call.
     */
    private static final int DIALOG_VIDEO_INVITING = 1;
    private static final int DIALOG_VIDEO_INVITED = 2;
    private static final int DIALOG_SELECTION = 3;
    /**
     * Shared UIManager, used both to listen for call state and to send each user command such as
     * hangup, hold, key presses and call selection.
     */
    private final UIManager mUIManager = UIManager.getDefault();
    /**
     * Set in initViews. The same CallPanel serves as the default CallInfoResolver and
     * ContactInfoCatcher until setCallInfoResolver or setContactInfoCatcher replaces them.
     */
    private CallPanel mCallUI;
    private SoftKeyPanel mSoftKey;
    /**
     * Optional target for tip messages; while it is null, showTips falls back to a centred Toast.
     */
    private TipsShow mTips;
    private VideoPanel mVideoPanel;
    private TopBar mTopBar;
    private View mVideoFrame;
    /**
     * True from the end of onCreate until onDestroy; outside callers read it through isCreated.
     */
    private boolean mCreated;
    private DtmfKeypad mDtmfKeypad;
    private CallParams mCallParams;
    /**
     * Listeners registered by other views; this class only stores the list and hands it out
     * through getCallInfoChangedListeners, and nothing here calls onCallInfoChanged.
     */
    private List<CallInfoChangedListener> mCallInfoChangedListeners = new ArrayList<CallInfoChangedListener>();
    /**
     * Notified by notifyVideoStateChanged with state 3 when video is accepted and 0 when it ends;
     * cleared in onDestroy.
     */
    private List<CallVideoStateListener> mVideoStateListeners = new ArrayList<CallVideoStateListener>();
    /**
     * True between onResume and onPause; isForegroundActivity also requires that the activity is
     * not finishing.
     */
    private boolean mIsForeground = false;
    /**
     * Set when back moves the task behind. It is never reset here, so handleSessionRecord takes
     * its back-pressed branch for the rest of this activity's life.
     */
    private boolean mBackPressed = false;
    /**
     * Row id of the note written for this call. Null means the next notepad launch opens a new
     * note titled with the call's start time; onActivityResult fills it and handleStateIdle clears
     * it.
     */
    private Long mNoteRowId;
    /**
     * Becomes true when the call stack reports idle; until then, back only moves the task behind
     * instead of finishing the activity.
     */
    private boolean mStateIdle;
    // Ad Start
    private static final long DISMISS_CALL_CARDS_TIME = 20000;
    private Handler mHandler = new Handler();
    /**
     * Posted by dismissCallCardsDelay. It hides the call cards and, while an ad is playing, also
     * shows the top bar and makes the window full screen.
     */
    private Runnable mDismissCallCardsTask = new Runnable() {
        public void run() {
            dismissCallCards();
            if (isAdMode) {
                enterAdFullScreenMode();
            }
        }

    };
    private ADView mADView;
    private TextView mADControlButton;
    /**
     * True between enterAdMode and exitAdMode; onPause, handleStateEnding and the dismiss task
     * check it before acting on the ad.
     */
    private boolean isAdMode = false;
    /**
     * Broadcast actions and extras that trade the ad video path with another component: getAdPath
     * sends the GET action, and mReceiver receives the SET action.
     */
    public static final String ACTION_SET_AD_PATH = "com.broadcom.voipapp.CallActivity.intent.action.SET_AD_PATH";
    public static final String ACTION_GET_AD_PATH = "com.broadcom.voipapp.CallActivity.intent.action.GET_AD_PATH";
    public static final String EXTRA_AD_SLOT_ID = "AD_SLOT_ID";
    public static final String EXTRA_AD_PATH = "AD_PATH";
    public static final String EXTRA_AD_PRIORITY = "AD_PRIORITY";
    /**
     * Last path received through ACTION_SET_AD_PATH; checkAdPlay validates it before enterAdMode
     * plays it.
     */
    private String mAdPath;
    /**
     * Registered only between onResume and onPause, so an ad path broadcast while the screen is in
     * the background is not received.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ACTION_SET_AD_PATH)) {
                mAdPath = intent.getStringExtra(EXTRA_AD_PATH);
                Log.d(TAG, "action = " + intent.getAction() + " path = " + mAdPath);
                // The ad starts only when the path is non-empty, names a readable file and no call
                // is talking in video.
                boolean shouldPlay = checkAdPlay();
                if (shouldPlay) enterAdMode();
            }
        }
    };
    // Ad End
    private SparseArray<VideoInviteDialog> mVideoInviteDialogs = new SparseArray<VideoInviteDialog>();
    /**
     * Screen-dim wake lock acquired in onCreate and released in onDestroy, so it is held for the
     * whole life of the activity.
     */
    private PowerManager.WakeLock mWakeLock;
    private DialogManager mDialogManager;
    /**
     * Selection types compared with SelectionInfo.getType to choose the title of the selection
     * dialog.
     */
    private static final int SELECT_MODE_CONFERENCE = 1;
    private static final int SELECT_MODE_TRANSFER = 2;
    private static final boolean DEBUG = true;
    /**
     * The last dialog built by onCreateDialog and its id; checkAndDismissDialogs cancels that
     * dialog unless the id is DIALOG_VIDEO_INVITED.
     */
    private int mDialogId;
    private Dialog mDialog;
    /**
     * Created lazily by setDialogInfo. It holds the argument object for each dialog id that
     * onCreateDialog reads, such as the SelectionInfo for DIALOG_SELECTION.
     */
    private DialogInfo mDialogInfo;
    private CallInfoResolver mCallInfoResolver;
    private ContactInfoCatcher mContactInfoCatcher;
    /**
     * Registered with mUIManager in onCreate and unregistered in onDestroy. Each callback logs and
     * forwards to a handle method. The call state callbacks drop a null CallInfo, while the
     * session and event callbacks pass their arguments on as received.
     */
    private CallStateListener mCallStateListener = new CallStateListener() {

        @Override
        public void onStateIdle() {
            Log.i(TAG, "onStateIdle [" + Thread.currentThread().getName() + "]");
            handleStateIdle();
        }

        @Override
        public void onStateTrying(CallInfo ci) {
            Log.i(TAG, "onStateTrying [" + Thread.currentThread().getName() + "]");
            if (null != ci) {
                handleStateTrying(ci);
            }
        }

        @Override
        public void onStateAlerting(CallInfo ci) {
            Log.i(TAG, "onStateAlerting [" + Thread.currentThread().getName() + "]");
            if (null != ci) {
                handleStateAlerting(ci);
            }
        }

        @Override
        public void onStateRing(CallInfo ci) {
            Log.i(TAG, "onStateRing [" + Thread.currentThread().getName() + "]");
            if (null != ci) {
                handleStateRing(ci);
            }
        }

        @Override
        public void onStateRingForward(DialerInfo di) {
            Log.i(TAG, "onStateRingForward");
            handleStateRingForward();
        }

        @Override
        public void onStateTalking(CallInfo ci) {
            Log.i(TAG, "onStateTalking");
            if (null != ci) {
                handleStateTalking(ci);
            }
        }

        @Override
        public void onStateHolding(CallInfo ci) {
            Log.i(TAG, "onStateHolding");
            if (null != ci) {
                handleStateHolding(ci);
            }
        }

        @Override
        public void onStateHeld(CallInfo ci) {
            Log.i(TAG, "onStateHeld");
            if (null != ci) {
                handleStateHeld(ci);
            }
        }

        @Override
        public void onStateConference(CallInfo ci, CallInfo confCi) {
            Log.i(TAG, "onStateConference");
            // A conference needs both the active leg and the conference CallInfo; if either is
            // null, the event is dropped.
            if (null != ci && null != confCi) {
                handleStateConference(ci, confCi);
            }
        }

        @Override
        public void onStateConfHolding(CallInfo ci, CallInfo confCi) {
            Log.i(TAG, "onStateConfHolding");
            if (null != ci && null != confCi) {
                handleStateConfHolding(ci, confCi);
            }
        }

        @Override
        public void onStateCallSelection(SelectionInfo si) {
            Log.i(TAG, "onStateCallSelection");
            if (si != null) {
                Log.i(TAG, si.toString());
            }
            // Unlike the other state callbacks, this one still forwards a null SelectionInfo to
            // the handler and so to DialogManager.
            handleStateCallSelection(si);
        }

        @Override
        public void onStateTransferred(CallInfo ci) {
            Log.i(TAG, "onStateTransferred");
            if (null != ci) {
                handleStateTransferred(ci);
            }
        }

        @Override
        public void onStateTransferring(CallInfo ci) {
            Log.i(TAG, "onStateTransferring");
            if (null != ci) {
                handleStateTransferring(ci);
            }
        }

        @Override
        public void onStateEnding(int reason, CallInfo ci) {
            Log.i(TAG, "onStateEnding");
            // No null check here: handleStateEnding receives the reason even when ci is null and
            // passes ci on to the call panel.
            handleStateEnding(reason, ci);
        }

        @Override
        public void onSessionRing(CallInfo ci) {
            Log.i(TAG, "onSessionRing");
            handleSessionRing(ci);
        }

        @Override
        public void onSessionTalking(CallInfo ci) {
            Log.i(TAG, "onSessionTalking");
            handleSessionTalking(ci);
        }

        @Override
        public void onSessionHeld(CallInfo ci) {
            Log.i(TAG, "onSessionHeld");
            handleSessionHeld(ci);
        }

        @Override
        public void onSessionHolding(CallInfo ci) {
            Log.i(TAG, "onSessionHolding");
            handleSessionHolding(ci);
        }

        @Override
        public void onSessionTrying(CallInfo ci) {
            Log.i(TAG, "onSessionTrying");
            handleSessionTrying(ci);
        }

        @Override
        public void onSessionAlerting(CallInfo ci) {
            Log.i(TAG, "onSessionAlerting");
            if (ci != null) {
                Log.d(TAG, ci.toString());
            }
            handleSessionAlerting(ci);
        }

        @Override
        public void onSessionEnd(int callid, int reason, CallInfo ci) {
            Log.i(TAG, "onSessionEnd callid = " + callid + " reason = " + reason);
            handleSessionEnd(callid, reason, ci);
        }

        @Override
        public void onSessionCurrentChanged(CallInfo ci) {
            Log.i(TAG, "onSessionCurrentChanged");
            handleSessionCurrentChanged(ci);
        }

        @Override
        public void onSessionVideoInvited(int callid, int timeout) {
            Log.i(TAG, "onSessionVideoInvited");
            handleSessionVideoInvited(callid, timeout);
        }

        @Override
        public void onSessionVideoOK(int callid, int mode) {
            Log.i(TAG, "onSessionVideoOK");
            handleSessionVideoOK(callid, mode);
        }

        @Override
        public void onSessionVideoEnd(int callid, int reason) {
            Log.i(TAG, "onSessionVideoEnd");
            handleSessionVideoEnd(callid, reason);
        }

        @Override
        public void onSessionVideoInviting(int callid, int timeout) {
            Log.i(TAG, "onSessionVideoInviting");
            handleSessionVideoInviting(callid, timeout);
        }

        @Override
        public void onSessionDtmfInput(int callid, String number) {
            Log.i(TAG, "onSessionDtmfInput");
            handleSessionDtmfInput(callid, number);
        }

        @Override
        public void onSessionRecord(int callid, int status) {
            Log.i(TAG, "onSessionRecord");
            handleSessionRecord(callid, status);
        }

        @Override
        public void onSessionClipChanged(int callid, String name, String number) {
            Log.i(TAG, "onSessionClipChanged");
            handleSessionClipChanged(callid, name, number);
        }

        @Override
        public void onSessionTransferring(CallInfo ci) {
            Log.i(TAG, "onSessionTransferring");
            handleSessionTransferring(ci);
        }

        @Override
        public void onSessionCallAttribute(CallAttribute attr) {
            handleEventCallAttribute(attr);
        }

        @Override
        public void onEventOptions(CallInfo ci) {
            Log.i(TAG, "onEventOptions");
            handleEventOptions(ci);
        }

        @Override
        public void onEventChannel(int mode) {
            Log.i(TAG, "onEventChannel");
            handleEventChannel(mode);
        }

        @Override
        public void onEventNotify(int reason) {
            Log.i(TAG, "onEventNotify");
            handleEventNotify(reason);
        }

        @Override
        public void onEventVideoLayout(int mode) {
            Log.i(TAG, "onEventVideoLayout");
            handleEventVideoLayout(mode);
        }

        @Override
        public void onEventMute(int status) {
            handleEventMute(status);
        }

        @Override
        public void onEventSelection(SelectionInfo si, int status, int maxSelectNum) {
            handleEventSelection(si, status, maxSelectNum);
        }

        @Override
        public void onEventVideoResize(int vdsp, int vstream, int width, int height, int callid, int type) {
            handleEventVideoResize(vdsp, vstream, width, height, callid, type);
        }

        @Override
        public void onEventVideoStatus(int vdsp, int vstream, int status) {
            handleEventVideoStatus(vdsp, vstream, status);
        }
    };

    // Tablet Action Plan begin
    private ActionPlanVideoManager mActionPlanVideoManager;
    private boolean mIsActionPlanPlaying;
    private VideoView mActionPlanView;

    /**
     * Callbacks from ActionPlanVideoManager. The display callback is moved to the UI thread
     * because it touches views, while onStopActionPlan calls exitActionPlanVideo on whatever
     * thread delivers it.
     */
    private ActionPlanVideoManager.ActionPlanListener mActionPlanListener = new ActionPlanVideoManager.ActionPlanListener() {

        @Override
        public void onDisplayActionPlan(final Uri uri) {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // A null uri means no video was found. The error toast is scheduled 3 seconds
                    // later, and removing any earlier post first leaves only one pending.
                    if (uri == null) {
                        mHandler.removeCallbacks(mActionPlanErrorTask);
                        mHandler.postDelayed(mActionPlanErrorTask, 3000);
                    } else {
                        enterActionPlanVideo(uri);
                    }
                }
            });
        }

        @Override
        public void onStopActionPlan() {
            exitActionPlanVideo();
        }
    };
    /**
     * Shows the action plan error toast, offset from the centre like the fallback toast in
     * showTips; exitActionPlanVideo cancels it while it is still pending.
     */
    private Runnable mActionPlanErrorTask = new Runnable() {

        @Override
        public void run() {
            Toast toast = Toast.makeText(getBaseContext(), R.string.toast_message_action_plan_error, Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, -100, 20);
            toast.show();
        }
    };
    /**
     * Hides the call cards 3 seconds after an action plan video starts or after a tap on the video
     * brings them back.
     */
    private Runnable mActionPlanShowTask = new Runnable() {
        
        @Override
        public void run() {
            dismissCallCards();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ContactsQueryHelper.createContactsQueryHelper(this);
        super.onCreate(savedInstanceState);
        Log.i(TAG, hashCode() + ":   onCreate");
        // This window flag is cleared by dismissCallCards and added again by showCallCards and for
        // each dialog built in onCreateDialog.
        getWindow().addFlags(Integer.MIN_VALUE);
        mDialogManager = DialogManager.getInstance(this);
        PhoneApp app = PhoneApp.getInstance();
        // Registers this instance with PhoneApp so other components can reach the call screen;
        // onDestroy releases it.
        app.setCallScreenInstance(this);
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        mWakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, TAG);
        mWakeLock.acquire();
        setContentView(R.layout.call_screen_layout);
        initViews();
        // Tablet Action Plan begin
        mActionPlanVideoManager = ActionPlanVideoManager.getInstance(this);
        mActionPlanVideoManager.setListener(mActionPlanListener);
        // Tablet Action Plan end
        // handling missed intent
        CallInfo[] callInfos = mUIManager.getAllCallInfos();
        // Existing calls are replayed through the session handlers only when there is more than
        // one, so a screen created during several calls shows the others too; with a single call,
        // the intent alone drives the UI.
        if ((callInfos != null) && (callInfos.length > 1)) {
            processMissedCallInfos(callInfos);
        }
        processCreateIntent(getIntent());
        // onDestroy makes the matching call with 0.
        mUIManager.listen(mCallStateListener, 1);
        mCreated = true;
        ContactPhotoManager.getInstance(this).refreshCache();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Lets the call screen appear over the lock screen once the window exists.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.i(TAG, hashCode() + ":   onStart ");
        // Tablet Action Plan begin
        if (!isPlayingActionPlan()) {
            CallInfo ci = mCallInfoResolver.getCurrent();
            mActionPlanVideoManager.handleFromCallScreen(ci);
        }
        // Tablet Action Plan end
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Log.i(TAG, hashCode() + ":   onRestart ");
    }

    @Override
    public void onNewIntent(Intent newIntent) {
        super.onNewIntent(newIntent);
        Log.i(TAG, "onNewIntent ");
        // A re-delivered intent takes the same path as the launch intent, so a new CallInfo
        // updates the screen that already exists.
        processCreateIntent(newIntent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i(TAG, hashCode() + ":   onResume ");
        mIsForeground = true;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        // Paired with setUiState(1) in onStop.
        PhoneUiStateManager.getInstance().setUiState(0);
        // Ad Start
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_SET_AD_PATH);
        // The receiver accepts only senders holding PhoneApp.PERMISSION_BROADCAST. It is
        // registered on every resume because onPause unregisters it.
        registerReceiver(mReceiver, filter, PhoneApp.PERMISSION_BROADCAST, null);
        // Ad End
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.i(TAG, hashCode() + ":   onPause ");
        mIsForeground = false;
        // Turn-screen-on is requested only while the activity is in front; onResume adds it again.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        // Ad Start
        unregisterReceiver(mReceiver);
        // An ad never keeps playing behind another activity, and exitAdMode also restores the call
        // cards.
        if (isAdMode) {
            exitAdMode();
        }
        // Ad End
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.i(TAG, hashCode() + ":   onStop ");
        PhoneUiStateManager.getInstance().setUiState(1);
        handleOnStop();
        // Tablet Action Plan begin
        // stop the action plan video when the call screen is no longer visible
        if (isPlayingActionPlan()) {
            exitActionPlanVideo();
            Log.i("ActionPlanVideoManager", "stop action plan video display when UI onStop!");
        }
        // Tablet Action Plan end
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.i(TAG, hashCode() + ":   onDestroy ");
        // Undoes onCreate: releases the wake lock, stops the listener, and drops the PhoneApp and
        // ContactsQueryHelper registrations.
        mWakeLock.release();
        mUIManager.listen(mCallStateListener, 0);
        mCreated = false;
        PhoneApp app = PhoneApp.getInstance();
        app.releaseCallScreenInstance(this);
        mVideoStateListeners.clear();
        mStateIdle = false;
        ContactsQueryHelper.release(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        Log.i(TAG, "onActivityResult: requestCode=" + requestCode + ",resultCode=" + resultCode
                + ",mNoteRowId = " + mNoteRowId);
        // Only the first successful notepad result is kept. Once mNoteRowId is set, later results
        // are ignored, so the same note is reopened for the rest of the call.
        if (requestCode == ACTIVITY_NOTEPAD && null == mNoteRowId && RESULT_OK == resultCode) {
            Bundle extras = null;
            if (intent != null) {
                extras = intent.getExtras();
            }
            // A missing intent or extras leaves the id null; if the extras exist but lack _id,
            // Bundle.getLong returns 0 and 0 is stored.
            mNoteRowId = extras != null ? extras.getLong("_id") : null;
            Log.i(TAG, "onActivityResult: ACTIVITY_NOTEPAD extras = " + extras + ",mNoteRowId = "
                    + mNoteRowId);
        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void finish() {
        super.finish();
        Log.i(TAG, hashCode() + ":   finish ");
    }

    @Override
    public void onBackPressed() {
        Log.i(TAG, hashCode() + ":   onBackPressed");
        // Tablet Action Plan begin
        if (mDtmfKeypad.isShow()) {
            mDtmfKeypad.dismiss();
        } else if (isPlayingActionPlan() && isCallCardsShown()) {
            dismissCallCards();
        } else if (mCallInfoResolver.hasVideoTalkingCall(-1)) {
            // Tablet Action Plan end
            dismissCallCards();
        } else {
            mBackPressed = true;
            // Before idle, the task moves behind so the call UI stays alive; after idle, the
            // default handling finishes the activity.
            if (!mStateIdle) {
                moveTaskToBack(true);
            } else {
                super.onBackPressed();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = true;
        Log.i(TAG, "onKeyDown() keyCode = " + keyCode);

        switch (keyCode) {
            case KeyEvent.KEYCODE_HOME:
                if (!isVideoPanelShown())
                    handled = super.onKeyDown(keyCode, event);
                break;
            case KeyEvent.KEYCODE_0:
            case KeyEvent.KEYCODE_1:
            case KeyEvent.KEYCODE_2:
            case KeyEvent.KEYCODE_3:
            case KeyEvent.KEYCODE_4:
            case KeyEvent.KEYCODE_5:
            case KeyEvent.KEYCODE_6:
            case KeyEvent.KEYCODE_7:
            case KeyEvent.KEYCODE_8:
            case KeyEvent.KEYCODE_9:
            case KeyEvent.KEYCODE_STAR:
            case KeyEvent.KEYCODE_POUND:
                handleDtmfKeyClicked(keyCode);
                break;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                break;
            case 94:
            case 95:
            case 96:
            case 97:
                break;
            case KeyEvent.KEYCODE_SEARCH:
                break;
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                UIManager.getDefault().pressKey(keyCode);
                break;
            case KeyEvent.KEYCODE_VOLUME_MUTE:
                UIManager.getDefault().setMute();
                break;
            default:
                handled = super.onKeyDown(keyCode, event);
                break;
        }
        return handled;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        Log.i(TAG, "onKeyUp() keyCode = " + keyCode);
        boolean handled = true;

        switch (keyCode) {
            case 94:
            case 95:
            case 96:
            case 97:
                break;
            default:
                handled = super.onKeyUp(keyCode, event);
                break;
        }
        return handled;
    }

    public boolean isForegroundActivity() {
        return mIsForeground && !isFinishing();
    }

    public int getCurrentCallCount() {
        // Returns 0 before initViews has set a resolver.
        return mCallInfoResolver != null ? mCallInfoResolver.getCallCount() : 0;
    }

    public boolean isCreated() {
        return mCreated;
    }

    /**
     * Besides finding views, this sets the CallPanel as the default resolver and contact catcher
     * and gives the soft key panel MyActionFactory, so chosen keys run tasks in this class. It
     * also builds the helper objects the handlers use, so it must run before any handler.
     */
    private void initViews() {
        // Ad Start
        mADControlButton = (TextView) findViewById(R.id.advertise_video_control);
        // Ad End
        mCallUI = (CallPanel) findViewById(R.id.call_ui_list);
        mCallInfoResolver = mCallUI;
        mContactInfoCatcher = mCallUI;
        mSoftKey = (SoftKeyPanel) findViewById(R.id.dialer_control);
        MyActionFactory actionFactory = new MyActionFactory();
        mSoftKey.setActionFactory(actionFactory);

        mVideoPanel = VideoPanel.newInstance(this);
        mDtmfKeypad = new DtmfKeypad(this);
        mCallParams = new CallParams(this);
        mTopBar = new TopBar(this);
    }

    /**
     * Run from onStop so the selection dialog and DialogManager dialog 1 do not outlive the
     * visible screen.
     */
    private void handleOnStop() {
        removeDialog(DIALOG_SELECTION);
        mDialogManager.removeDialog(1);
    }

    /**
     * All calls are gone. The ad stops, the panels reset, the note id is forgotten so a later call
     * gets a new note, the keypad is cleared and closed, and every pending video invite is
     * dismissed (-1 selects all in cancelVideoDialog). The activity then finishes.
     */
    private void handleStateIdle() {
        Log.i(TAG, "handleStateIdle");
        exitAdMode();
        mCallUI.updateIdle();
        mVideoPanel.updateIdle();
        // Set before finish, so a back press in the meantime finishes the activity instead of
        // moving the task behind.
        mStateIdle = true;
        mNoteRowId = null;
        mDtmfKeypad.clearKeypad();
        mDtmfKeypad.dismiss();
        cancelVideoDialog(-1);
        finish();
    }

    /**
     * Stamps state 3, the value getCallStateString shows as trying and handleStateByCallInfo
     * routes back here. It then asks for an ad path; a reply arrives at mReceiver and may start
     * the ad.
     */
    private void handleStateTrying(CallInfo ci) {
        ci.setCallState(3);
        Log.i(TAG, "handleStateTrying");
        getAdPath();
        mCallUI.updateOutgoing(ci);
        mSoftKey.updateSoftKey();
    }

    /**
     * State 4, alerting. Like trying, it requests an ad path, and it also offers the call to the
     * action plan manager unless a video is already playing.
     */
    private void handleStateAlerting(CallInfo ci) {
        ci.setCallState(4);
        Log.i(TAG, "handleStateAlerting");
        getAdPath();
        mCallUI.updateOutgoing(ci);
        mSoftKey.updateSoftKey();
        // Tablet Action Plan begin
        if (!isPlayingActionPlan()) {
            mActionPlanVideoManager.handleFromCallScreen(ci);
        }
        // Tablet Action Plan end
    }

    /**
     * State 5, ringing; unlike trying and alerting, it requests no ad path.
     */
    private void handleStateRing(CallInfo ci) {
        ci.setCallState(5);
        Log.i(TAG, "handleStateRing");
        mCallUI.updateRing(ci);
        mSoftKey.updateSoftKey();
        // Tablet Action Plan begin
        if (!isPlayingActionPlan()) {
            mActionPlanVideoManager.handleFromCallScreen(ci);
        }
        // Tablet Action Plan end
    }

    private void handleStateRingForward() {
    }

    /**
     * State 7, talking. Open dialogs other than a video invite are cancelled first, and then the
     * call's video state picks the layout.
     */
    private void handleStateTalking(CallInfo ci) {
        ci.setCallState(7);
        Log.i(TAG, "handleStateTalking");
        checkAndDismissDialogs();
        // Video state 0 leaves video mode and asks for an ad; 3 enters video talk at once when the
        // device supports video; 1 and 2 keep the current layout.
        switch (ci.getVideoState()) {
            case 0:
                exitVideoTalkMode();
                getAdPath();
                break;
            case 1:
            case 2:
                break;
            case 3:
                if (PhoneApp.supportVideo()) {
                    enterVideoTalkMode(ci, true);
                    mVideoPanel.updateCallInfo(ci);
                }
                break;
            default:
                Log.e(TAG, "handleStateTalking    Error,undefined parameters !!!");
                break;
        }
        mCallUI.updateTalking(ci);
        mSoftKey.updateSoftKey();
        // Tablet Action Plan begin
        if (!isPlayingActionPlan()) {
            mActionPlanVideoManager.handleFromCallScreen(ci);
        }
        // Tablet Action Plan end
    }

    /**
     * State 8. Video talk mode is left only when no call is still talking in video, but this
     * call's video view is dismissed either way and the DTMF keypad closes.
     */
    private void handleStateHolding(CallInfo ci) {
        ci.setCallState(8);
        Log.i(TAG, "handleStateHolding");
        checkAndDismissDialogs();
        if (isVideoTalking(ci) || !isVideoPanelShown()) {
        }
        if (!mCallInfoResolver.hasVideoTalkingCall(-1)) {
            exitVideoTalkMode();
        }
        mVideoPanel.dismiss(ci);
        mCallUI.updateHolding(ci);
        mSoftKey.updateSoftKey();
        mDtmfKeypad.dismiss();
    }

    /**
     * State 9, handled the same way as holding but drawn with updateHeld.
     */
    private void handleStateHeld(CallInfo ci) {
        ci.setCallState(9);
        Log.i(TAG, "handleStateHeld");
        checkAndDismissDialogs();

        if (isVideoTalking(ci) || !isVideoPanelShown()) {
        }
        if (!mCallInfoResolver.hasVideoTalkingCall(-1)) {
            exitVideoTalkMode();
        }
        mVideoPanel.dismiss(ci);
        mCallUI.updateHeld(ci);
        mSoftKey.updateSoftKey();
        mDtmfKeypad.dismiss();

    }

    /**
     * Takes the active leg and the conference CallInfo; unlike the single-call handlers, it stamps
     * no call state.
     */
    private void handleStateConference(CallInfo ci, CallInfo confCi) {
        Log.i(TAG, "handleStateConference");
        checkAndDismissDialogs();
        mCallUI.updateConference(ci, confCi);
        mSoftKey.updateSoftKey();

    }

    /**
     * Also closes the DTMF keypad, which handleStateConference leaves open.
     */
    private void handleStateConfHolding(CallInfo ci, CallInfo confCi) {
        Log.i(TAG, "handleStateConfHolding");
        checkAndDismissDialogs();
        mCallUI.updateConfHold(ci, confCi);
        mSoftKey.updateSoftKey();
        mDtmfKeypad.dismiss();
    }

    private void handleStateCallSelection(SelectionInfo si) {
        Log.i(TAG, "handleStateCallSelection");
        if (si != null) {
            Log.i(TAG, si.toString());
        }
        // Shows a single selection through DialogManager, not through DIALOG_SELECTION.
        mDialogManager.showSingleSelection(this, si);
    }

    private void handleStateTransferred(CallInfo ci) {
        // Stamps state 13 and cancels open dialogs other than a video invite.
        ci.setCallState(13);
        Log.i(TAG, "handleStateTransferred");
        checkAndDismissDialogs();

        if (isVideoTalking(ci) || !isVideoPanelShown()) {
        }
    }

    private void handleStateTransferring(CallInfo ci) {
        // State 12, which getCallStateString shows as transferring.
        ci.setCallState(12);
        Log.i(TAG, "handleStateTransferring");
        mCallUI.updateTransferring(ci);
        mSoftKey.updateSoftKey();
    }

    /**
     * Used for the ending callback and for state 15 in handleStateByCallInfo. The reason becomes a
     * tip through showTips, the ad stops and the keypad closes; ci can be null when this comes
     * from the listener.
     */
    private void handleStateEnding(int reason, CallInfo ci) {
        Log.i(TAG, "handleStateEnding");
        checkAndDismissDialogs();

        if (isVideoPanelShown()) {
        }
        // Ad Start
        if (isAdMode) {
            exitAdMode();
        }
        // Ad End
        showTips(reason);
        mCallUI.updateEnding(ci, reason);
        mSoftKey.updateSoftKey();
        mDtmfKeypad.dismiss();
    }

    /**
     * Session handlers update one call that need not be the one in focus: they stamp its state and
     * let CallPanel redraw that call's entry through updateOtherChange.
     */
    private void handleSessionRing(CallInfo ci) {
        checkAndDismissDialogs();
        ci.setCallState(5);
        Log.i(TAG, "handleSessionRing");
        mCallUI.updateOtherChange(ci);
    }

    private void handleSessionTalking(CallInfo ci) {
        ci.setCallState(7);
        // A talking call that is current, with no conference shown, gets the full talking
        // handling. Otherwise the dialer closes, that call's entry is redrawn, the soft keys
        // refresh only in a conference, and any video invite dialog for that call is dismissed.
        if (mCallInfoResolver.isCurrentCall(ci.getCallId())
                && !mCallUI.isConference()) {
            handleStateTalking(ci);
        } else {
            Log.i(TAG, "handleSessionTalking");

            PhoneApp app = PhoneApp.getInstance();
            if (app.isShowingDialer()) {
                app.closeDialer();
            }
            mCallUI.updateOtherChange(ci);
            if (mCallUI.isConference()) {
                mSoftKey.updateSoftKey();
            }
            DialogManager dm = DialogManager.getInstance(this);
            dm.checkAndDismissDialog(DIALOG_VIDEO_INVITED, ci.getCallId());
        }
    }

    private void handleSessionHeld(CallInfo ci) {
        ci.setCallState(9);
        // A current call outside a conference gets the full held handling; any other call only
        // loses its video view and has its entry redrawn.
        if (mCallInfoResolver.isCurrentCall(ci.getCallId())
                && !mCallUI.isConference()) {
            handleStateHeld(ci);
            Log.i(TAG, "********** handleSessionHeld is current! " + ci.getCallId());
        } else {
            Log.i(TAG, "handleSessionHeld");
            mVideoPanel.dismiss(ci);
            mCallUI.updateOtherChange(ci);
        }
    }

    /**
     * Unlike held, holding never takes the full-state path, even for the current call.
     */
    private void handleSessionHolding(CallInfo ci) {
        ci.setCallState(8);
        Log.i(TAG, "handleSessionHolding");
        mVideoPanel.dismiss(ci);
        mCallUI.updateOtherChange(ci);
        if (mCallUI.isConference()) {
            mSoftKey.updateSoftKey();
        }
    }

    /**
     * Stamps state 3 and redraws that call's entry.
     */
    public void handleSessionTrying(CallInfo ci) {
        ci.setCallState(3);
        Log.i(TAG, "handleSessionTrying");
        if (isVideoPanelShown() && isVideoTalking(ci)) {
        }
        mCallUI.updateOtherChange(ci);
    }

    private void handleSessionAlerting(CallInfo ci) {
        ci.setCallState(4);
        Log.i(TAG, "handleSessionAlerting");
        if (isVideoPanelShown()) {

        }
        mCallUI.updateOtherChange(ci);
    }

    /**
     * The call id is looked up through the contact catcher, and an unknown id does nothing.
     * Otherwise video talk mode is left when hasVideoTalkingCall is true for this id, and the call
     * is removed from the panel.
     */
    private void handleSessionEnd(int callid, int reason, CallInfo ci) {
        Log.i(TAG, "handleSessionEnd callid = " + callid);
        CallInfo callInfo = getCallInfoFromCallId(callid);

        if (callInfo != null) {
            if (mCallInfoResolver.hasVideoTalkingCall(callid)) {
                exitVideoTalkMode();
            }

            if (isVideoPanelShown()) {
            }
            mCallUI.removeCall(callid);
        }
    }

    /**
     * Negative call ids are ignored. The new current call is first replayed through the full state
     * handlers by its state, and then marked current in the panel.
     */
    private void handleSessionCurrentChanged(CallInfo info) {
        Log.i(TAG, "handleSessionCurrentChanged " + info.toString());
        int callid = info.getCallId();
        if (callid >= 0) {
            handleStateByCallInfo(info);
            mCallUI.updateCurrent(callid);
        }
    }

    /**
     * Without video support, the invite is refused at once through UIManager.cancel. Otherwise a
     * VideoInviteDialog for an incoming invite (second argument true) is shown and stored under
     * the call id.
     */
    private void handleSessionVideoInvited(int callid, int timeout) {
        Log.i(TAG, "handleSessionVideoInvited");
        if (!PhoneApp.supportVideo()) {
            rejectVideoInvited();
        } else {
            VideoInviteDialog dialog = new VideoInviteDialog(this);
            dialog.show(callid, true);
            mVideoInviteDialogs.put(callid, dialog);
        }
    }

    /**
     * Listeners hear video state 3 even on devices without video support. With support, any ad
     * stops, the video layout is reset and entered again for this call, the call's invite dialog
     * is dismissed, and the call is marked as video talking (3) before both panels redraw.
     */
    private void handleSessionVideoOK(int callid, int mode) {
        Log.i(TAG, "handleSessionVideoOK mode = " + mode);
        notifyVideoStateChanged(callid, 3);
        if (PhoneApp.supportVideo()) {
            // Ad Start
            exitAdMode();
            // Ad End
            exitVideoTalkMode();
            CallInfo ci = mUIManager.getCallInfo(callid);

            // A call id the UIManager no longer knows skips the video layout and the redraw, but
            // its invite dialog is still dismissed.
            if (PhoneApp.supportVideo() && ci != null) {
                enterVideoTalkMode(ci, true);
            }
            cancelVideoDialog(callid);
            if (ci != null) {
                ci.setVideoState(3);
                mCallUI.updateCallInfo(ci);
                mVideoPanel.updateCallInfo(ci);
            }
        }
    }

    /**
     * Marks the call audio-only (0), removes its video view and tells the listeners. Video mode is
     * left only once no call still talks in video, and then an ad path is requested; the reason
     * shows as a tip only for the current call.
     */
    private void handleSessionVideoEnd(int callid, int reason) {
        Log.i(TAG, "handleSessionVideoEnd");
        CallInfo ci = mContactInfoCatcher.getCallInfoFromCallId(callid);
        if (ci != null) {
            ci.setVideoState(0);
            mCallUI.updateCallInfo(ci);
        }
        mVideoPanel.dismiss(callid);
        notifyVideoStateChanged(callid, 0);
        if (!mCallInfoResolver.hasVideoTalkingCall(-1)) {
            exitVideoTalkMode();
        }
        getAdPath();
        cancelVideoDialog(callid);
        if (mCallInfoResolver.isCurrentCall(callid)) {
            showTips(reason);
        }

    }

    /**
     * An outgoing invite uses the same dialog class with the flag false and the same per-call map,
     * so a video OK or video end for that call dismisses it.
     */
    private void handleSessionVideoInviting(int callid, int timeout) {
        Log.i(TAG, "handleSessionVideoInviting");
        VideoInviteDialog dialog = new VideoInviteDialog(this);
        dialog.show(callid, false);
        mVideoInviteDialogs.put(callid, dialog);
    }

    /**
     * Digits from the remote side open the keypad if it is hidden and are appended to its display.
     */
    private void handleSessionDtmfInput(int callid, String number) {
        Log.i(TAG, "handleSessionDtmfInput callid = " + callid + " number = " + number);
        if (!mDtmfKeypad.isShow()) {
            mDtmfKeypad.show();
        }
        mDtmfKeypad.inputNumber(number);
    }

    private void handleSessionRecord(int callid, int status) {
        if (mBackPressed) {
            Log.i(TAG, "handleSessionRecord back pressed");
        } else {
            Log.i(TAG, "handleSessionRecord");

        }
    }

    /**
     * Applies a change of caller identity to the stored CallInfo by replacing its name and called
     * number, then redraws both panels; unknown ids are ignored.
     */
    private void handleSessionClipChanged(int callid, String name, String number) {
        Log.i(TAG, "handleSessionClipChanged() callid = " + callid + " |name = " + name
                + " |number = " + number);
        CallInfo ci = getCallInfoFromCallId(callid);
        if (ci != null) {
            ci.setName(name);
            ci.setCalledNumber(number);
            mCallUI.updateCallInfo(ci);
            mVideoPanel.updateCallInfo(ci);
        }
    }

    private void handleSessionTransferring(CallInfo ci) {
        Log.i(TAG, "handleSessionTransferring");
        mCallUI.updateOtherChange(ci);
    }

    private void handleEventOptions(CallInfo ci) {
        Log.i(TAG, "handleEventOptions");
    }

    private void handleEventChannel(int mode) {
        Log.i(TAG, "handleEventChannel");
        mVideoPanel.updateChannel(mode);
    }

    private void handleEventNotify(int reason) {
        Log.i(TAG, "handleEventNotify");
    }

    private void handleEventVideoLayout(int mode) {
        Log.i(TAG, "handleEventVideoLayout mode = " + mode);
        mVideoPanel.updateVideoLayout(mode);
    }

    /**
     * The mute state goes to the video panel whether or not the screen is in front; only the log
     * message differs.
     */
    private void handleEventMute(int status) {
        if (mIsForeground) {
            Log.i(TAG, "handleEventMute");
        } else {
            Log.i(TAG, "handleEventMute callscreen not foreground.");
        }
        mVideoPanel.updateMuteState(status);
    }

    /**
     * The current call, or null before a resolver exists, is passed with the selection to
     * DialogManager as a multi selection.
     */
    private void handleEventSelection(SelectionInfo si, int status, int maxSelectNum) {
        CallInfo info = mCallInfoResolver != null ? mCallInfoResolver.getCurrent() : null;
        mDialogManager.showMultiSelection(this, info, si, status, maxSelectNum);
    }

    public void handleEventCallAttribute(CallAttribute attr) {
        if (mCallInfoResolver != null) {
            mCallInfoResolver.getCurrent();
        }

        // CallParams keeps the attribute; handleShowCodec opens the CallParams display.
        mCallParams.updateCallAttribute(attr);
    }

    public void handleEventVideoResize(int vdsp, int vstream, int width, int height, int callid,
            int type) {
        mVideoPanel.updateVideoSize(width, height, callid, type);
    }

    public void handleEventVideoStatus(int vdsp, int vstream, int status) {
        // Status 0 passes true to the remote waiting display; any other status passes false.
        boolean isWaiting = (status == 0);
        mVideoPanel.updateRemoteWaitingDisplay(isWaiting);
    }

    /**
     * Keys from onKeyDown send DTMF only when the keypad reports it is enabled for the current
     * call; otherwise the key is dropped.
     */
    public void handleDtmfKeyClicked(int keyCode) {
        CallInfo ci = mCallInfoResolver.getCurrent();
        if (mDtmfKeypad.isKeypadEnabled(ci)) {
            mUIManager.pressKey(keyCode);
        }
    }

    /**
     * Maps soft key view ids to UIManager commands. Several ids share a command: cancel, end and
     * reject all hang up, hold and resume both call callHold, and conference and split both call
     * conference. Unknown ids do nothing.
     */
    public void handleSoftKeyClicked(int option) {
        switch (option) {
            case R.id.cancel:
                mUIManager.hangup();
                break;
            case R.id.hold:
                mUIManager.callHold();
                break;
            case R.id.resume:
                mUIManager.callHold();
                break;
            case R.id.transfer:
                mUIManager.callTransfer();
                break;
            case R.id.new_call:
                mUIManager.newCall();
                break;
            case R.id.conference:
                mUIManager.conference();
                break;
            case R.id.end:
                mUIManager.hangup();
                break;
            case R.id.split:
                mUIManager.conference();
                break;
            case R.id.forward:
                mUIManager.callForward();
                break;
            case R.id.video_answer:
                mUIManager.video();
                break;
            case R.id.audio_answer:
                mUIManager.audio();
                break;
            case R.id.reject:
                mUIManager.hangup();
                break;
            case R.id.auto_redial:
                mUIManager.setAutoRedial(1);
                break;
            case R.id.call_completion:
                mUIManager.setCallCompletion(1);
                break;
            default:
                break;
        }
    }

    public void handleVideoModeSet() {
        // Sends the panel's video mode together with VideoGroupLayout.MAX_MODE, and only while the
        // video panel is shown.
        if (isVideoPanelShown()) {
            mUIManager.setVideoMode(mVideoPanel.getVideoMode(), VideoGroupLayout.MAX_MODE);
        }
    }

    /**
     * Opens the notepad editor through a fixed component. With a stored note id it reopens that
     * note; otherwise it passes a title built from the call's establish time. The result returns
     * in onActivityResult under ACTIVITY_NOTEPAD.
     */
    public void handleNotepad(CallInfo callInfo) {
        ComponentName notepad = new ComponentName("com.telvivik.notepad", "com.telvivik.notepad.NoteEdit");
        Intent i = new Intent();
        i.setComponent(notepad);

        if (null != mNoteRowId) {
            i.putExtra("_id", mNoteRowId);
        } else {
            long establishTime = callInfo.getEstablishTime();
            // The title holds date, year and time formatted for the device locale, so each call's
            // note is named after when it was established.
            String time = DateUtils.formatDateTime(this, establishTime,
                    DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_TIME);
            i.putExtra("title", time);
        }

        try {
            startActivityForResult(i, ACTIVITY_NOTEPAD);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "Start Notepad Application error:", e);

        }

    }

    /**
     * Converts an uptime timestamp to wall-clock time by subtracting the elapsed uptime from now.
     * For example, with uptime 50000 ms and startTime 20000 ms, the result is currentTimeMillis
     * minus 30000.
     */
    private long getCurrentTimeFromUptime(long startTime) {
        long uptime = SystemClock.uptimeMillis();
        return System.currentTimeMillis() - (uptime - startTime);
    }

    /**
     * Asks UIManager for the current call's media status and opens CallParams if it is not open
     * already; with no current call it does nothing.
     */
    public void handleShowCodec() {
        CallInfo ci = mCallInfoResolver.getCurrent();
        if (ci != null) {
            mUIManager.getMediaStatus(ci.getCallId());
            if (!mCallParams.isShowing()) {
                mCallParams.show(ci);
            }
        }
    }

    public void handleTelecomConfPortal() {
        Intent intent = new Intent();
        ComponentName component = new ComponentName("com.android.portal", "com.android.portal.ConfPortalActivity");
        intent.setComponent(component);
        // The portal starts in a new task, and single top reuses an instance that is already on
        // top.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    /**
     * Listeners are kept in registration order and duplicates are allowed; releasing one removes
     * only its first occurrence.
     */
    public void addCallInfoChangedListener(CallInfoChangedListener listener) {
        mCallInfoChangedListeners.add(listener);

    }

    public void releaseCallInfoChangedListener(CallInfoChangedListener listener) {
        mCallInfoChangedListeners.remove(listener);
    }

    public List<CallInfoChangedListener> getCallInfoChangedListeners() {
        return mCallInfoChangedListeners;
    }

    public void setTipsShow(TipsShow tips) {
        mTips = tips;
    }

    /**
     * Replaces the catcher taken from the CallPanel in initViews; while it is null, both lookups
     * below return null.
     */
    public void setContactInfoCatcher(ContactInfoCatcher catcher) {
        mContactInfoCatcher = catcher;
    }

    /**
     * Replaces the resolver taken from the CallPanel in initViews; most handlers call it without a
     * null check.
     */
    public void setCallInfoResolver(CallInfoResolver resolver) {
        mCallInfoResolver = resolver;
    }

    public CallInfo getCallInfoFromCallId(int callId) {
        return mContactInfoCatcher != null ? mContactInfoCatcher.getCallInfoFromCallId(callId)
                : null;
    }

    public ContactInfo getContactInfoFromCallId(int callId) {
        return mContactInfoCatcher != null ? mContactInfoCatcher.getContactInfoFromCallId(callId)
                : null;
    }

    public void addVideoStateListener(CallVideoStateListener listener) {
        mVideoStateListeners.add(listener);

    }

    public void releaseVideoStateListener(CallVideoStateListener listener) {
        mVideoStateListeners.remove(listener);
    }

    /**
     * Toggles the keypad for the current call, but only when the keypad is enabled for that call.
     */
    public void onDtmfClicked() {
        CallInfo ci = mCallInfoResolver.getCurrent();
        if (mDtmfKeypad.isKeypadEnabled(ci)) {
            if (mDtmfKeypad.isShow()) {
                mDtmfKeypad.dismiss();
            } else {
                mDtmfKeypad.show();
            }
        }
    }

    /**
     * Delivers the new state to each registered listener in registration order.
     */
    private void notifyVideoStateChanged(int callid, int videoState) {
        for (CallVideoStateListener listener : mVideoStateListeners) {
            listener.onVideoStateChanged(callid, videoState);
        }
    }

    /**
     * Notify.getMessage turns the reason into text, and a null message shows nothing. The text
     * goes to mTips when one is set; otherwise it shows as a short Toast centred and shifted 100
     * pixels left and 20 down.
     */
    public void showTips(int reason) {
        String notifyMessage = Notify.getMessage(this, reason);

        if (mTips != null) {
            if (notifyMessage != null) {
                mTips.showTips(notifyMessage);
            }
        } else {
            if (notifyMessage != null) {
                Toast toast = Toast.makeText(this, notifyMessage, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, -100, 20);
                toast.show();
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int id, Bundle args) {
        Dialog dialog = null;
        switch (id) {
            case DIALOG_VIDEO_INVITED:
                // Accept and reject buttons are the only way out, since setCancelable(false) stops
                // back from closing the dialog.
                dialog = new AlertDialog.Builder(getApplicationContext(),
                        AlertDialog.THEME_DEVICE_DEFAULT_DARK).setTitle(R.string.video_invite_title)
                        .setMessage(R.string.video_invite_msg)
                        .setPositiveButton(R.string.accept, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                acceptVideoInvited();
                            }
                        }).setNegativeButton(R.string.reject, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                rejectVideoInvited();
                            }
                        }).setCancelable(false).create();
                break;
            case DIALOG_VIDEO_INVITING:
                AlertDialog.Builder builder = new AlertDialog.Builder(
                        getApplicationContext(), AlertDialog.THEME_DEVICE_DEFAULT_DARK);
                builder.setTitle(R.string.video_invite_title);
                builder.setMessage(R.string.video_start_msg);
                builder.setCancelable(false);
                // Telecom products get no cancel button or cancel handling, so on them the
                // inviting dialog can only be closed from code.
                if (!PhoneApp.isTelecomProduct()) {
                    builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            cancelVideoInviting();
                        }
                    });
                    builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            cancelVideoInviting();
                        }
                    });
                }
                dialog = builder.create();
                break;
            case DIALOG_SELECTION:
                // The SelectionInfo must have been stored with setDialogInfo under
                // DIALOG_SELECTION; without it, no dialog is built.
                SelectionInfo info = (SelectionInfo) getDialogInfo(DIALOG_SELECTION);
                if (info == null) {
                    return null;
                }
                final CallInfo[] calls = info.getCalls();
                int length = 0;
                int increase = 0;
                if (calls == null) {
                    Log.e(TAG, "create selection dialog: calls from SelectionInfo is null!!!");
                } else {
                    length = calls.length;
                }

                // an extra "new call" item goes first when supported
                if (info.mIsSupportNewCall == 1) {
                    length++;
                    increase = 1;
                }
                // Example: two calls with new call supported give three items, with the new-call
                // label at index 0 and the calls at indexes 1 and 2.
                final String[] selectItems = new String[length];
                if (increase == 1) {
                    selectItems[0] = getString(R.string.newCall);
                }
                Log.i(TAG, "****************onCreateDialog DIALOG_SELECTION selectItems = " + selectItems + ", selectItems.length = "
                        + selectItems.length);
                // With no calls and no new-call entry there is nothing to choose, so no dialog is
                // shown.
                if (selectItems.length == 0) {
                    return null;
                }
                if ((calls != null) && (calls.length > 0)) {
                    // The loop stops at the first null call. Each item is the contact's name, or
                    // its number when the name is empty; a call without contact info leaves its
                    // item null.
                    for (int i = 0; i < calls.length && calls[i] != null; i++) {
                        ContactInfo contact = getContactInfoFromCallId(calls[i].getCallId());
                        if (contact != null) {
                            String name = contact.getName();
                            if (!TextUtils.isEmpty(name)) {
                                selectItems[i + increase] = name;
                            } else {
                                String number = contact.getNumber();
                                selectItems[i + increase] = number;
                            }
                        }
                    }
                }
                for (int i = 0; i < selectItems.length; i++) {
                    Log.i(TAG, "****************************** onCreateDialog DIALOG_SELECTION selectItems[" + i + "] = " + selectItems[i]);
                }
                AlertDialog.Builder builders = new AlertDialog.Builder(
                        getApplicationContext(), AlertDialog.THEME_DEVICE_DEFAULT_DARK);
                if (info.getType() == SELECT_MODE_CONFERENCE) {
                    builders.setTitle(R.string.conference);
                } else if (info.getType() == SELECT_MODE_TRANSFER) {
                    builders.setTitle(R.string.transfer);
                }
                builders.setItems(selectItems, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Index 0 sends -1 to selectCall; an index n from 1 on sends the call id
                        // at calls[n - 1]; an index past the last call is only logged.
                        if (which == 0) {
                            mUIManager.selectCall(-1);
                        } else if (which <= calls.length) {
                            mUIManager.selectCall(calls[which - 1].getCallId());
                        } else {
                            Log.e(TAG, "select calls failed , select index = " + which
                                    + " calls count = " + calls.length);
                        }
                    }
                });
                builders.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        UIManager.getDefault().cancel();
                    }
                });
                dialog = builders.create();
                dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_PHONE);
                break;
            default:
                break;
        }
        // Each built dialog gets a key listener that consumes SEARCH and a cancel listener that
        // calls UIManager.cancel. It is shown as a TYPE_PHONE window, which an application-context
        // dialog needs in order to appear, and it is recorded as mDialog for
        // checkAndDismissDialogs.
        if (dialog != null) {
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    return keyCode == KeyEvent.KEYCODE_SEARCH;
                }
            });
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    mUIManager.cancel();
                }
            });
            dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_PHONE);
            dialog.getWindow().addFlags(Integer.MIN_VALUE);
            mDialog = dialog;
            mDialogId = id;
        }
        return dialog;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
    }

    /**
     * Stores the argument for one dialog and creates the holder on first use; a second call for
     * the same id replaces the earlier object.
     */
    private void setDialogInfo(int id, Object obj) {
        if (mDialogInfo == null) {
            mDialogInfo = new DialogInfo();
        }
        mDialogInfo.setInfo(id, obj);
    }

    private Object getDialogInfo(int id) {
        return mDialogInfo != null ? mDialogInfo.getInfo(id) : null;
    }

    /**
     * Relaunches from recents carry FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY and are ignored, so call
     * data from the old intent is not replayed.
     */
    private void processCreateIntent(Intent intent) {
        int flag;
        if (intent != null) {
            flag = intent.getFlags();
        } else {
            flag = 0;
        }

        if ((flag & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) == 0) {
            int muteState = intent.getIntExtra("mute", -1);
            CallInfo ci = (CallInfo) intent.getParcelableExtra("CallInfo");
            CallInfo confCi = (CallInfo) intent.getParcelableExtra("ConfCallInfo");

            int reason = intent.getIntExtra("reason", -1);
            // A lone CallInfo goes through the state dispatcher with the intent's reason. A pair
            // with a conference CallInfo is shown as a conference when the state is 7 and as
            // conference holding otherwise.
            if (ci != null && confCi == null) {
                handleStateByCallInfo(reason, ci);
            }
            if (ci != null && confCi != null) {
                if (ci.getCallState() == 7) {
                    handleStateConference(ci, confCi);
                } else {
                    handleStateConfHolding(ci, confCi);
                }
            }
            // A mute extra other than -1 updates the video panel's mute state.
            if (muteState != -1) {
                handleEventMute(muteState);
            }
        }
    }

    /**
     * Dispatches with reason -1, used when no end reason is known.
     */
    private void handleStateByCallInfo(CallInfo ci) {
        handleStateByCallInfo(-1, ci);
    }

    /**
     * Routes a CallInfo by its numeric state to the matching full-state handler. Only ending (15)
     * uses the reason, and states not listed, such as 0, 10 or 13, are ignored.
     */
    private void handleStateByCallInfo(int reason, CallInfo ci) {
        int callState = ci.getCallState();
        switch (callState) {
            case 3:
                handleStateTrying(ci);
                break;
            case 4:
                handleStateAlerting(ci);
                break;
            case 5:
                handleStateRing(ci);
                break;
            case 7:
                handleStateTalking(ci);
                break;
            case 8:
                handleStateHolding(ci);
                break;
            case 9:
                handleStateHeld(ci);
                break;
            case 12:
                handleStateTransferring(ci);
                break;
            case 15:
                handleStateEnding(reason, ci);
                break;
            default:
                break;
        }
    }

    /**
     * Called from onCreate only when more than one call exists.
     */
    private void processMissedCallInfos(CallInfo[] callInfos) {
        for (CallInfo ci : callInfos) {
            handleSessionByCallInfo(ci);
        }
    }

    /**
     * Uses the same state mapping as handleStateByCallInfo, but through the session handlers,
     * which mostly redraw a single call's entry; ending (15) has no case here.
     */
    private void handleSessionByCallInfo(CallInfo ci) {
        Log.i(TAG, "handleSessionByCallInfo");
        int callState = ci.getCallState();
        switch (callState) {
            case 3:
                handleSessionTrying(ci);
                break;
            case 4:
                handleSessionAlerting(ci);
                break;
            case 5:
                handleSessionRing(ci);
                break;
            case 7:
                handleSessionTalking(ci);
                break;
            case 8:
                handleSessionHolding(ci);
                break;
            case 9:
                handleSessionHeld(ci);
                break;
            case 12:
                handleSessionTransferring(ci);
                break;
            default:
                break;
        }
    }

    /**
     * Restarts the 20-second timer. Any earlier pending dismissal is removed first, so only the
     * latest call to this method counts.
     */
    private void dismissCallCardsDelay() {
        mHandler.removeCallbacks(mDismissCallCardsTask);
        mHandler.postDelayed(mDismissCallCardsTask, DISMISS_CALL_CARDS_TIME);
    }

    private void removeDismissCallCardsDelay() {
        mHandler.removeCallbacks(mDismissCallCardsTask);
    }

    /**
     * Hides the main panel, the call list and the soft keys, and clears the window flag that
     * showCallCards adds back. When a call is talking in video, the video panel is shown in their
     * place.
     */
    public void dismissCallCards() {
        getWindow().clearFlags(Integer.MIN_VALUE);
        findViewById(R.id.call_main_panel).setVisibility(View.INVISIBLE);
        if (mCallInfoResolver.hasVideoTalkingCall(-1)) {
            mVideoPanel.show();
        }
        mCallUI.setVisibility(View.INVISIBLE);
        mSoftKey.setVisibility(View.INVISIBLE);
    }

    /**
     * The reverse of dismissCallCards: a shown video panel is dismissed so the cards are visible
     * over the talking video call.
     */
    private void showCallCards() {
        getWindow().addFlags(Integer.MIN_VALUE);
        findViewById(R.id.call_main_panel).setVisibility(View.VISIBLE);
        if (mCallInfoResolver.hasVideoTalkingCall(-1)) {
            mVideoPanel.dismiss();
        }
        mCallUI.setVisibility(View.VISIBLE);
        mSoftKey.setVisibility(View.VISIBLE);
    }

    /**
     * With enterNow, the cards hide at once; otherwise they stay for DISMISS_CALL_CARDS_TIME
     * first. The click listener on the video holder is set again on each entry and brings the
     * cards back when the video fills the screen.
     */
    private void enterVideoTalkMode(CallInfo ci, boolean enterNow) {
        if (enterNow) {
            dismissCallCards();
        } else {
            dismissCallCardsDelay();
        }
        mVideoPanel.show(ci);
        if (mVideoFrame == null) {
            mVideoFrame = findViewById(R.id.video_holder);
        }
        mVideoFrame.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!isCallCardsShown() && isVideoPanelShown()) {
                    showCallCards();
                }
            }
        });
    }

    /**
     * Shows the top bar for the current call and makes the window full screen; a second tap on the
     * ad area dismisses the top bar and clears full screen.
     */
    private void enterAdFullScreenMode() {
        if (mCallInfoResolver != null)
            mTopBar.show(mCallInfoResolver.getCurrent());
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Finds the ad view on first use, sets the path and starts playback, shows the control button,
     * and schedules the cards to hide in 20 seconds. Calling it while an ad plays starts it again
     * with the current mAdPath and replaces both click listeners.
     */
    private void enterAdMode() {
        Log.d(TAG, "enterAdMode mAdPath = " + mAdPath);
        if (mADView == null) {
            mADView = (ADView) findViewById(R.id.ad_view);
            mADView.setEnabled(false);
        }
        isAdMode = true;
        mADView.setVideoPath(mAdPath);
        mADView.setVisibility(View.VISIBLE);
        mADControlButton.setVisibility(View.VISIBLE);
        mADControlButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button toggles playback. Stopping goes through exitAdMode, which hides the
                // button, so the button is made visible again and labelled play; playing enters ad
                // mode again and labels it stop.
                if (mADView.isPlaying()) {
                    exitAdMode();
                    mADControlButton.setVisibility(View.VISIBLE);
                    mADControlButton.setText(R.string.ad_video_play);
                } else {
                    enterAdMode();
                    mADControlButton.setText(R.string.ad_video_stop);
                }
            }
        });
        ((View) mADView.getParent()).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each tap around the ad switches between the full-screen ad and call cards that
                // hide again after the delay.
                if (isCallCardsShown()) {
                    dismissCallCards();
                    enterAdFullScreenMode();
                } else {
                    mTopBar.dismiss();
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    flashShowCallCards();
                }
            }
        });
        mADView.start();
        dismissCallCardsDelay();
    }

    /**
     * Does nothing until enterAdMode has found the ad view, so idle or pause before any ad has
     * played changes nothing. The timed dismissal is cancelled so the restored cards are not
     * hidden again.
     */
    private void exitAdMode() {
        Log.d(TAG, "exitAdMode ");
        if (mADView != null) {
            isAdMode = false;
            showCallCards();
            mADView.stopPlayback();
            mADView.setVisibility(View.GONE);
            mADControlButton.setVisibility(View.GONE);
            ((View) mADView.getParent()).setOnClickListener(null);
            mTopBar.dismiss();
            removeDismissCallCardsDelay();
        }
    }

    private void getAdPath() {
        // Only telecom products ask for an ad. The request names a fixed slot id, and the answer
        // returns as ACTION_SET_AD_PATH to mReceiver while the screen is resumed.
        if (PhoneApp.isTelecomProduct()) {
            Intent intent = new Intent(ACTION_GET_AD_PATH);
            intent.putExtra(EXTRA_AD_SLOT_ID, "efamily_001");
            sendBroadcast(intent);
        }
    }

    /**
     * Checks in order that the path is present and non-empty, that the file exists and is
     * readable, and that no call is talking in video; the first failed check is logged and the
     * result is false.
     */
    private boolean checkAdPlay() {
        boolean shouldPlay = false;
        if (mAdPath == null || mAdPath.length() == 0) {
            Log.e(TAG, "checkAdPlay() Ad path is null or empty.");
        } else {
            File file = new File(mAdPath);
            if (!file.exists() || !file.canRead()) {
                Log.e(TAG, "checkAdPlay() Ad file is not exists or can not read.");
            } else {
                if (mCallInfoResolver.hasVideoTalkingCall(-1)) {
                    Log.e(TAG, "checkAdPlay() we has video talking.");
                } else {
                    shouldPlay = true;
                }
            }
        }
        return shouldPlay;
    }

    private void cancelVideoDialog(int callid) {
        // A call id of 0 or more dismisses and forgets that call's invite dialog; -1 or any other
        // negative id dismisses them all and clears the map.
        if (callid > -1) {
            VideoInviteDialog dialog = mVideoInviteDialogs.get(callid);
            if (dialog != null) {
                dialog.dismiss();
            }
            mVideoInviteDialogs.remove(callid);
        } else {
            for (int i = 0; i < mVideoInviteDialogs.size(); i++) {
                VideoInviteDialog dialog = mVideoInviteDialogs.valueAt(i);
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
            mVideoInviteDialogs.clear();
        }
    }

    /**
     * Cancelling one's own invite and rejecting an incoming one both send UIManager.cancel.
     */
    private void cancelVideoInviting() {
        Log.i(TAG, "cancelVideoInviting()");
        UIManager.getDefault().cancel();
    }

    private void rejectVideoInvited() {
        Log.i(TAG, "rejectVideoInvited()");
        UIManager.getDefault().cancel();
    }

    private void rejectVideoInvited(int callId) {
        UIManager.getDefault().pressKeyWithSession(126, new int[]{callId}, 0);
    }

    private void acceptVideoInvited() {
        Log.i(TAG, "acceptVideoInvited()");
        UIManager.getDefault().acceptVideoInvited();
    }

    /**
     * Shows the cards, removes the video panel and stops any pending timed dismissal so the cards
     * stay visible.
     */
    private void exitVideoTalkMode() {
        showCallCards();
        mVideoPanel.dismiss();
        removeDismissCallCardsDelay();
    }

    /**
     * Shows the cards for DISMISS_CALL_CARDS_TIME and then hides them again; the ad area's tap
     * handler uses it to leave full screen.
     */
    private void flashShowCallCards() {
        if (mTopBar != null) {
            mTopBar.dismiss();
        }
        showCallCards();
        dismissCallCardsDelay();
    }

    private boolean isVideoTalking(CallInfo callInfo) {
        // Video state 3 is the value handleSessionVideoOK stores when video is accepted.
        return callInfo.getVideoState() == 3;
    }

    private boolean isVideoPanelShown() {
        return mVideoPanel.isShown();
    }

    private void showVideoInvitingDialog() {
        showDialog(DIALOG_VIDEO_INVITING);
    }

    private void showVideoInvitedDialog() {
        showDialog(DIALOG_VIDEO_INVITED);
    }

    /**
     * Cancels the last dialog from onCreateDialog and DialogManager dialog 1, unless the last
     * dialog built was the video invited one; in that case both stay open. Most state handlers
     * call this so an old prompt does not stay over the new state.
     */
    private void checkAndDismissDialogs() {
        if (mDialogId != DIALOG_VIDEO_INVITED) {
            if (mDialog != null && mDialog.isShowing()) {
                mDialog.cancel();
                mDialog = null;
            }
            mDialogManager.removeDialog(1);
        }
    }

    private boolean isCallCardsShown() {
        // The call list's visibility stands for all call cards, since showCallCards and
        // dismissCallCards switch them together.
        return mCallUI.getVisibility() == View.VISIBLE;
    }

    public interface CallInfoChangedListener {
        void onCallInfoChanged(CallInfo ci);
    }

    public interface CallVideoStateListener {
        public void onVideoStateChanged(int callId, int videoState);
    }

    public interface TipsShow {
        public void showTips(String tips);
    }

    /**
     * Looks up contact and call data by call id; CallPanel supplies this by default, and
     * setContactInfoCatcher can replace it.
     */
    public interface ContactInfoCatcher {
        public ContactInfo getContactInfoFromCallId(int callId);

        public CallInfo getCallInfoFromCallId(int callId);
    }

    /**
     * Answers questions about the set of calls; CallPanel supplies this by default.
     * hasVideoTalkingCall is called with -1 from most places and with a real call id from
     * handleSessionEnd.
     */
    public interface CallInfoResolver {
        public CallInfo getCurrent();

        public int getCallCount();

        public boolean isCurrentCall(int callId);

        public boolean isAllRing();

        public boolean hasVideoTalkingCall(int exclude);

        public boolean hasTalkingCall();
    }

    /**
     * Maps a dialog id to its argument object; an id that was never set yields null.
     */
    private class DialogInfo {
        private HashMap<Integer, Object> map = new HashMap<Integer, Object>();

        DialogInfo() {

        }

        void setInfo(int id, Object obj) {
            map.put(id, obj);
        }

        Object getInfo(int id) {
            return map.get(id);
        }
    }

    /**
     * Attaches tasks to soft keys by mark. Note opens the notepad for the current call, codec
     * opens CallParams, and DTMF toggles the keypad. Record shows tip 1000 only when recording is
     * not supported. Other marks, and record on devices that support it, get the action back
     * unchanged.
     */
    private class MyActionFactory extends SoftKey.ActionFactory {

        @Override
        public Action createAction(SoftKey.Mark mark, Action action) {
            switch (mark) {
                case NOTE:
                    action.setTask(new Runnable() {

                        @Override
                        public void run() {
                            if (mCallInfoResolver != null) {
                                CallInfo ci = mCallInfoResolver.getCurrent();
                                if (ci != null) {
                                    handleNotepad(ci);
                                }
                            }
                        }
                    });
                    break;
                case CODEC:
                    action.setTask(new Runnable() {

                        @Override
                        public void run() {
                            handleShowCodec();
                        }
                    });
                    break;
                case DTMFPAD:
                    action.setTask(new Runnable() {

                        @Override
                        public void run() {
                            onDtmfClicked();
                        }
                    });
                    break;
                case RECORD:
                    if (!PhoneApp.supportRecord()) {
                        action.setTask(new Runnable() {

                            @Override
                            public void run() {
                                showTips(1000);
                            }
                        });
                    }
                    break;
                default:
                    break;
            }
            return action;
        }

    }
    
    /**
     * Schedules the cards to hide in 3 seconds even when a video already plays, but only sets up
     * and starts the view when none does. The ViewStub is inflated once and the view is reused
     * after that.
     */
    private void enterActionPlanVideo(Uri uri) {
        if (uri != null) {
            Log.i("ActionPlanVideoManager", "enterActionPlanVideo uri=" + uri);

            mHandler.removeCallbacks(mActionPlanShowTask);
            mHandler.postDelayed(mActionPlanShowTask, 3000);
            if (!isPlayingActionPlan()) {
                if (mActionPlanView == null) {
                    ViewStub stub = (ViewStub) findViewById(R.id.action_plan_video_view);
                    mActionPlanView = (VideoView) stub.inflate();
                }
                mActionPlanView.setVideoURI(uri);
                mActionPlanView.setVisibility(View.VISIBLE);
                View parentView = (View) mActionPlanView.getParent();
                parentView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // A tap while the cards are hidden brings them back out of full screen and
                        // restarts the 3-second timer; a tap while they are shown does nothing.
                        if (!isCallCardsShown()) {
                            mHandler.removeCallbacks(mActionPlanShowTask);
                            mHandler.postDelayed(mActionPlanShowTask, 3000);
                            showCallCards();
                            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                        }
                    }
                });
                mActionPlanView.setOnErrorListener(new MediaPlayer.OnErrorListener() {

                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        // On a playback error the video ends and the cards return; returning true
                        // marks the error as handled.
                        Log.w("ActionPlanVideoManager", "play video error! uri=" + uri);
                        exitActionPlanVideo();
                        return true;
                    }

                });
                mActionPlanView.start();
                mIsActionPlanPlaying = true;
            }
        }
    }
    
    /**
     * Always cancels a pending error toast. The rest runs only while a video plays: the cards come
     * back, playback stops, and the view is hidden with its click listener removed.
     */
    private void exitActionPlanVideo() {
        mHandler.removeCallbacks(mActionPlanErrorTask);
        if (isPlayingActionPlan()) {
            Log.i("ActionPlanVideoManager", "exitActionPlanVideo");
            mHandler.removeCallbacks(mActionPlanShowTask);
            showCallCards();
            mActionPlanView.stopPlayback();
            mActionPlanView.setVisibility(View.GONE);
            ((View) mActionPlanView.getParent()).setOnClickListener(null);
            mIsActionPlanPlaying = false;
        }
    }

    private boolean isPlayingActionPlan() {
        // Needs both the inflated view and the playing flag, so it is false before the ViewStub
        // has been inflated.
        return mActionPlanView != null && mIsActionPlanPlaying;
    }

    /**
     * Returns the label for an automatic timeout action: 2 and 13 have strings, and any other
     * value gives an empty string.
     */
    public static String getTimeOutAction(Context context, int action) {
        String text = "";
        switch (action) {
            case 2:
                text = context.getString(R.string.auto_answer);
                break;
            case 13:
                text = context.getString(R.string.auto_forward);
                break;
            default:
                break;
        }
        return text;
    }

    /**
     * Maps the numeric call states used throughout this class to display strings, for example 7 to
     * R.string.active and 9 to R.string.holded; unknown states give an empty string.
     */
    public static String getCallStateString(Context context, int callState) {
        String state = "";
        switch (callState) {
            case 0:
                state = context.getString(R.string.idle);
                break;
            case 3:
                state = context.getString(R.string.trying);
                break;
            case 4:
                state = context.getString(R.string.alerting);
                break;
            case 5:
                state = context.getString(R.string.ringing);
                break;
            case 7:
                state = context.getString(R.string.active);
                break;
            case 8:
                state = context.getString(R.string.holding);
                break;
            case 9:
                state = context.getString(R.string.holded);
                break;
            case 12:
                state = context.getString(R.string.talking_transferring);
                break;
            case 10:
                state = context.getString(R.string.conference);
                break;
            case 15:
                state = context.getString(R.string.ending);
                break;
            default:
                break;
        }
        return state;
    }

}
