/*
 * Acts as the phone app's process-wide hub: it binds an external call service and a settings
 * service, then turns call-state callbacks into opening or closing the dialer and the call screen
 * activities. Activities report themselves through the set/release instance methods, so the app
 * can finish stale copies and know which one is in front. The call state, the dialing call id, the
 * mute flag and the channel live here; the listener callbacks write them and the UI reads them.
 * The UIManager callback is only registered once the call service connects, and every disconnect
 * triggers a rebind. Custom names passed to getSystemService return lazily built managers.
 */
package com.telvivik.phone;

import android.app.ActivityManagerNative;
import android.app.Application;
import android.app.KeyguardManager;
import android.app.StatusBarManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.os.SystemProperties;
import android.os.UserHandle;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.IWindowManager;
import android.widget.Toast;

import com.telvivik.config.ConfigManager;
import com.telvivik.dsskey.DssKeyBar;
import com.telvivik.dsskey.DssKeyManagerService;
import com.telvivik.dsskey.DssKeyPanel;
import com.telvivik.dsskey.SoftKeyRemindHelper;
import com.telvivik.dsskey.util.DssKeyBarUtils;
import com.telvivik.mtservice.CallInfo;
import com.telvivik.mtservice.DialerInfo;
import com.telvivik.mtservice.IASSettings;
import com.telvivik.mtservice.IAndroidService;
import com.telvivik.mtservice.IUICallback;
import com.telvivik.phone.actionplan.ActionPlanVideoManager;
import com.telvivik.phone.contacts.ContactPhotoManager;
import com.telvivik.phone.ldap.LdapLoaderManager;
import com.telvivik.phone.ui.CallScreen;
import com.telvivik.phone.ui.ContactsQueryHelper;
import com.telvivik.phone.ui.DialerActivity;
import com.telvivik.phone.ui.DialogDialer;
import com.telvivik.phone.ui.PhoneUiStateManager;
import com.telvivik.phone.ui.RingListDialog;

public class PhoneApp extends Application implements ServiceConnection {
    private static final String TAG = "PhoneApp";
    private static final boolean DBG = true;
    /**
     * Action of the settings service bound in bindASSettings; like ACTION it is sent together with
     * CATEGORY, so a service must declare both to match.
     */
    private static final String ACTION_SETTINGS = "com.telvivik.mtservice.intent.action.BIND_SERVICE_SETTINGS";
    private static final String ACTION = "com.telvivik.mtservice.intent.action.BIND_SERVICE_CALL";
    private static final String CATEGORY = "com.telvivik.mtservice.intent.category.SERVICE";
    /**
     * The two broadcast actions handled by Receiver; initReceiver registers them with
     * PERMISSION_BROADCAST, so senders without that permission are not delivered.
     */
    private static final String ACTION_OPEN_DIALER = "com.telvivik.service.opendialer";
    private static final String ACTION_AS_BOOT_COMPLETE = "com.telvivik.androidservice.event.BOOT_COMPLETE";
    /** Held by the device's own apps that send the phone its broadcasts (see the manifest). */
    public static final String PERMISSION_BROADCAST = "com.telvivik.phone.permission.BROADCAST";
    /**
     * Extra keys read by the activities started from showDialer and showCallScreen.
     */
    private static final String EXTRA_CALL_INFO = "CallInfo";
    public static final String EXTRA_DIALER_INFO = "DialerInfo";
    public static final String EXTRA_CALL_END_REASON = "reason";

    public static final String EXTRA_MUTE_STATE = "mute";

    public static final String EXTRA_CONF_CALL_INFO = "ConfCallInfo";

    private static final int TONE_DTMF = 0;
    private static final int TONE_DIALING = 1;
    private static final int TONE_RING = 2;
    private static final int TONE_BUSY = 3;
    private static final int TONE_CALLWAITING = 4;
    private static final int TONE_CONGESTION = 5;
    private static final int TONE_HOLDING_INFORM = 6;
    private static final int TONE_TRYING_ALERTING = 7;

    /**
     * Set in the constructor and cleared in onTerminate, so getInstance returns null outside that
     * window.
     */
    private static PhoneApp sMe;

    /**
     * Read once when the class loads, with "7900" when the property is unset; with that default
     * isTelecomProduct is false ("7900" does not start with "791") and supportVideo is true.
     */
    private static String sProductId = SystemProperties.get("ro.product.telvivik.id", "7900");

    /**
     * Null until onServiceConnected runs and again after a disconnect; serviceConnected and
     * getService test this field.
     */
    private IAndroidService mService = null;

    /**
     * Guards the connection setup in onServiceConnected, so the binder, the flag and the callback
     * registration are published together.
     */
    private final Object mStartLock = new Object();

    /**
     * -1 means no dialing session; onStatePredial, onStateDialing, onStateRingForward and
     * onSessionDialerInput set it, onStateIdle resets it, and setDialerActivityInstance finishes
     * any dialer that appears while it is -1.
     */
    private int mDialCallId = -1;

    private DialerActivity mDialer;

    private CallScreen mCallScreen;

    private StatusBarManager mStatusBarManager;

    private PhoneUiStateManager mUiStateManager;

    private DialogDialer mDialogDialer;

    private TelephonyManager mTelephonyManager;

    private ContactsQueryHelper mContactsQueryHelper;

    /**
     * Last state written by the call callbacks through setCurrentCallState; onStateIdle writes 0,
     * and setCallScreenInstance treats 0 as no call.
     */
    private int mCallState = 0;

    /**
     * Updated only by onEventChannel and handed out unchanged by getChannel.
     */
    private int mChannel = 1;

    /**
     * Written by onEventMute and reset to 0 by onStateIdle.
     */
    private int mMute = 0;

    /**
     * Call state from the platform TelephonyManager listener, kept apart from mCallState, which
     * follows the call service.
     */
    private int mPhoneState;

    private boolean isBound;

    /**
     * Created during construction and used by collapseDssKeyBar for delayed posts, so those
     * runnables run on that thread's looper.
     */
    private Handler mHandler = new Handler();

    private final BroadcastReceiver mReceiver = new Receiver();

    private DssKeyPanel mDssKeyPanel;

    private DssKeyBar mDssKeyBar;

    private IUICallback mUICallback;

    private CrashHandler mCrashHandler;

    private ContactPhotoManager mContactPhotoManager;

    private PhoneNumberFormatManager mPhoneNumberFormatManager;

    /**
     * The DialerInfo last passed to showDialer; closeDialer clears it, and onSessionDialerInput
     * reuses it to reopen the dialer with a new number.
     */
    private DialerInfo mOpenedDialerInfo;

    private DialogManager mDialogManager;

    private LdapLoaderManager mLdapLoaderManager;

    private ContactManager mContactManager;

    private ActionPlanVideoManager mActionPlanVideoManager;

    private RingListDialog mRingListDialog;

    /**
     * Filled by the settings connection callback; stays null until that bind completes.
     */
    private IASSettings mSettings;

    /**
     * Non-null while a settings bind is registered; bindASSettings returns early on it so the
     * settings service is never bound twice.
     */
    private ServiceConnection mSettingsConnection;

    public PhoneApp() {
        Log.i(TAG, "PhoneApp init");
        sMe = this;
    }

    @Override
    public void onCreate() {

        super.onCreate();
        // The crash handler is created and initialised before any binding, and onServiceConnected
        // later calls it, so it must exist by then.
        mCrashHandler = CrashHandler.createCrashHandler(this);
        mCrashHandler.init();

        Log.i(TAG, "onCreate");
        // Binding is asynchronous; the UIManager callback registration and the remind watch only
        // start once onServiceConnected runs.
        connectService();
        initReceiver();

        // Passing 1 subscribes the call-state listener to UIManager; onTerminate passes 0 to
        // remove it.
        UIManager.getDefault().listen(mCallStateListener, 1);

        mUiStateManager = PhoneUiStateManager.getInstance();

        mStatusBarManager = (StatusBarManager) getSystemService(Context.STATUS_BAR_SERVICE);

        mTelephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

        // The platform listener only feeds mPhoneState through mPhoneStateListener.
        mTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);

        SoftKeyRemindHelper.createRemindWatcher(this);

        startService(new Intent(this, DssKeyManagerService.class));

        // Created here once, so getDialogDialer and closeDialer rely on onCreate having run.
        mDialogDialer = new DialogDialer(this);

        mRingListDialog = new RingListDialog(this);

        ActionPlanVideoManager.getInstance(this).setup();

    }

    @Override
    public void onTerminate() {

        // Undoes the registrations from onCreate and initReceiver, then drops the singleton so
        // getInstance returns null.
        UIManager.getDefault().listen(mCallStateListener, 0);

        mTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);

        if (mDialogDialer != null) {
            mDialogDialer.release();
        }

        unregisterReceiver(mReceiver);
        unbindService(this);
        ActionPlanVideoManager.getInstance(this).release();

        sMe = null;
    }

    private void initReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_OPEN_DIALER);
        filter.addAction(ACTION_AS_BOOT_COMPLETE);
        // A null scheduler delivers onReceive on the main thread; the permission argument
        // restricts which senders can reach it.
        registerReceiver(mReceiver, filter, PERMISSION_BROADCAST, null);
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {

        Log.i(TAG, "onServiceConnected packageName:" + className.getPackageName()
                + " className = " + className.getClassName());

        synchronized (mStartLock) {
            // Wraps the raw binder in the AIDL proxy; further calls to the call service go through
            // this proxy from getService.
            mService = IAndroidService.Stub.asInterface(service);
            isBound = true;

            SoftKeyRemindHelper.startRemindWatch();

            // Runs on every connect, including the reconnects started by onServiceDisconnected, so
            // the UI callback is registered again after each restart of the service.
            UIManager.getDefault().registerCallback();

            mCrashHandler.onServiceConnected();
        }

    }

    @Override
    public void onServiceDisconnected(ComponentName className) {

        Log.i(TAG, "onServiceDisconnected packageName:" + className.getPackageName()
                + " className = " + className.getClassName());

        // Stops the remind watch started in onServiceConnected before the service reference is
        // dropped.
        SoftKeyRemindHelper.stopRemindWatch();

        mService = null;
        isBound = false;

        // Rebinds at once; bindASSettings inside connectService returns early while the settings
        // binding still exists.
        connectService();
    }

    /**
     * 绑定通话 service
     */
    private void connectService() {
        Log.i(TAG, "connect to service");
        Intent intent = new Intent(ACTION);
        intent.addCategory(CATEGORY);
        // Binds to user 0 with BIND_AUTO_CREATE, so the call service is started if it isn't
        // running; the boolean result is not checked here.
        bindServiceAsUser(intent, this, Context.BIND_AUTO_CREATE, UserHandle.of(0));
        bindASSettings();
    }

    /**
     * 绑定androidservice 的 settings服务
     */
    private void bindASSettings() {
        if (mSettingsConnection != null) {
            return;
        }
        Intent intent = new Intent(ACTION_SETTINGS);
        intent.addCategory(CATEGORY);
        mSettingsConnection = new ServiceConnection() {

            @Override
            public void onServiceConnected(ComponentName className, IBinder service) {
                mSettings = IASSettings.Stub.asInterface(service);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // The settings binding stays registered, so the system reconnects it when the
                // settings service restarts, independently of the call service connection.
                bindASSettings();
            }
        };
        // When the bind fails the connection is unbound and cleared, so the next getASSettings
        // call tries again instead of returning early forever.
        if (!bindServiceAsUser(intent, mSettingsConnection, Context.BIND_AUTO_CREATE,
                UserHandle.of(0))) {
            unbindService(mSettingsConnection);
            mSettingsConnection = null;
        }
    }

    /**
     * 是否已连接服务
     */
    public boolean serviceConnected() {
        return mService != null;
    }

    /**
     * 设置外呼界面
     */
    public void setCallScreenInstance(CallScreen callScreen) {
        // A screen registered while the state is 0 is finished, yet it is still stored below until
        // its release call arrives.
        if (getCurrentCallState() == 0) {
            Log.i(TAG, "setCallScreenInstance CallState is IDLE,  finish it!");
            callScreen.finish();
        }
        // Finishes any other live call screen so only one instance remains registered.
        if (mCallScreen != null
                && mCallScreen != callScreen
                && !mCallScreen.isFinishing()) {

            mCallScreen.finish();
        }

        mCallScreen = callScreen;
    }

    public void releaseCallScreenInstance(CallScreen callScreen) {
        // Only the registered instance clears the field, so a late release from an older screen
        // cannot drop the newer one.
        if (mCallScreen == callScreen) {
            mCallScreen = null;
        }
    }

    public boolean isShowingCallScreen() {
        return mCallScreen == null ? false : mCallScreen.isForegroundActivity();
    }

    public void setDialerActivityInstance(DialerActivity dialer) {
        // Without a dialing session the new dialer finishes itself and is not recorded; otherwise
        // it replaces and finishes any other live dialer.
        if (mDialCallId == -1) {
            dialer.finish();
        } else {
            if (mDialer != null && dialer != null && mDialer != dialer && !mDialer.isFinishing()) {
                mDialer.finish();
            }
            mDialer = dialer;
        }
    }

    public void releaseDialerActivityInstance(DialerActivity dialer) {
        if (mDialer == dialer) {
            mDialer = null;
        }
    }

    public boolean isShowingDialer() {
        return mDialer == null ? false : mDialer.isDialerForeground();
    }

    public void closeDialer() {
        Log.i(TAG, "closeDialer mDialer = " + mDialer);
        if (mDialer != null) {
            mDialer.finish();
        }
        // The dialog-style dialer is dismissed too, so both dialer forms close; getDialogDialer is
        // only non-null after onCreate.
        DialogDialer dialer = getDialogDialer();
        if (dialer.isShowing()) {
            dialer.dismiss();
        }

        mOpenedDialerInfo = null;

    }

    private void resumeAppSwitches() {
        try {
            // Asks the activity manager to lift its app-switch hold, so the startActivity calls
            // that follow take effect straight away; a RemoteException is only printed.
            ActivityManagerNative.getDefault().resumeAppSwitches();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    void showDialer(DialerInfo di) {
        Log.i(TAG, "showDialer ["+Thread.currentThread().getName()+"]");
        // Recorded before the activity starts so onSessionDialerInput can reopen the dialer with
        // this info.
        mOpenedDialerInfo = di;
        //解屏
        if (!isScreenLocked(this)) {
            unlockScreen(this);
        }

        resumeAppSwitches();
        Intent intent = new Intent(Intent.ACTION_DIAL);
        // NEW_TASK is required because the activity is started from the Application context rather
        // than from an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(EXTRA_DIALER_INFO, di);
        startActivity(intent);

        mUiStateManager.startOpenDialer();
    }

    void showCallScreen(CallInfo ci) {
        // The overloads pass -1 as reason and null as the conference info; a reason of -1 adds no
        // end-reason extra.
        showCallScreen(-1, ci, null);
    }

    void showCallScreen(CallInfo ci, CallInfo confCi) {
        showCallScreen(-1, ci, confCi);
    }

    void showCallScreen(int reason, CallInfo ci) {
        showCallScreen(reason, ci, null);
    }

    void showCallScreen(int reason, CallInfo ci, CallInfo confCi) {
        Log.i(TAG, "showCallScreen ["+Thread.currentThread().getName()+"]");
        //关闭dialer
        if (isShowingDialer()) {
            closeDialer();
        }

        resumeAppSwitches();
        Intent intent = new Intent(this, CallScreen.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // Call infos are only attached when no created screen is registered; an existing screen
        // receives the intent without them.
        if (mCallScreen == null || !mCallScreen.isCreated()) {
            intent.putExtra(EXTRA_CALL_INFO, ci);
            intent.putExtra(EXTRA_CONF_CALL_INFO, confCi);
        }

        if (reason > -1) {
            intent.putExtra(EXTRA_CALL_END_REASON, reason);
        }

        startActivity(intent);

        mUiStateManager.startOpenCallScreen();

        // The panel is collapsed after 200 ms only when no call screen was registered yet and
        // operator mode is off.
        if (mCallScreen == null) {
            //operator mode 下不收起 panel
            if (!isOperatorMode()) {
                collapseDssKeyBar(200);
            }
        }

    }

    void showCallScreen(int muteState) {
        Log.i(TAG, "showCallScreen mute = " + muteState);
        //关闭dialer
        if (isShowingDialer()) {
            closeDialer();
        }

        resumeAppSwitches();
        Intent intent = new Intent(this, CallScreen.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // Only the mute extra is added here; no call info travels with this intent.
        intent.putExtra(EXTRA_MUTE_STATE, muteState);

        startActivity(intent);

        mUiStateManager.startOpenCallScreen();

        if (mCallScreen == null) {
            //operator mode 下不收起 panel
            if (!isOperatorMode()) {
                collapseDssKeyBar(200);
            }
        }

    }

    public static PhoneApp getInstance() {
        return sMe;
    }

    public CallScreen getCallScreen() {
        return mCallScreen;
    }

    /**
     * mCallScreen 如果已经被finish, 这里返回0
     */
    public int getCallCountInCallScreen() {
        return mCallScreen != null ? mCallScreen.getCurrentCallCount() : 0;
    }

    public void setCurrentCallState(int state) {
        mCallState = state;
    }

    /**
     * 获取当前最新的 通话状态
     */
    public int getCurrentCallState() {
        return mCallState;
    }

    public boolean shouldReturnCallScreen() {
        // True for the states written by ring, trying, alerting, talking, holding, held,
        // conference, conference holding and transferring (3, 4, 5, 7 to 12); for example 15 from
        // onStateEnding or 1 from onStatePredial returns false.
        return mCallState == 5 ||
                mCallState == 3 ||
                mCallState == 4 ||
                mCallState == 7 ||
                mCallState == 8 ||
                mCallState == 9 ||
                mCallState == 10 ||
                mCallState == 11 ||
                mCallState == 12;
    }

    public int getPhoneState() {
        return mPhoneState;
    }

    public int getChannel() {
        return mChannel;
    }

    public int getMute() {
        return mMute;
    }

    public IAndroidService getService() {
        // The rebind is asynchronous, so this call still returns null; a later call sees the
        // service once onServiceConnected has run.
        if (mService == null) {
            Log.i(TAG, "mService == null");
            connectService();
        }
        return mService;
    }

    public IASSettings getASSettings() {
        // Same lazy pattern as getService: the first call after a missing binding returns null.
        if (mSettings == null) {
            bindASSettings();
        }
        return mSettings;
    }

    private void handleEventChannel(int mode) {
        mChannel = mode;
    }

    private class Receiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.i(TAG, action + " tid = " + Thread.currentThread().getId());
            if (action.equals(ACTION_OPEN_DIALER)) {
                // -1 is passed straight to UIManager.openDialer.
                UIManager.getDefault().openDialer(-1);
            } else if (action.equals(ACTION_AS_BOOT_COMPLETE)) {
                // A boot-complete event from the call service process triggers another bind
                // attempt.
                connectService();
            }
        }
    }

    private PhoneStateListener mPhoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            mPhoneState = state;
        }
    };

    /**
     * 通话状态监听器
     */
    CallStateListener mCallStateListener = new CallStateListener() {
        @Override
        public void onStateRing(CallInfo ci) {
            Log.i(TAG, "onStateRing ["+ Thread.currentThread().getName()+"]");
            int state = getCurrentCallState();
            if (state == 0) {
            }
            // Each state callback records its numeric state first and, only if the call screen is
            // not in front, stamps the same state on the CallInfo before opening the screen.
            setCurrentCallState(5);

            if (!isShowingCallScreen()) {
                ci.setCallState(5);

                showCallScreen(ci);
            }
            collapseStatusBar();
            //锁屏时，收起panel
            if (PhoneApp.isScreenLocked(PhoneApp.this)) {
                collapseDssKeyBar(0);
            }

            // In operator mode with the key panel open, the incoming call is also listed in the
            // ring list dialog.
            if (isOperatorMode() && DssKeyBarUtils.isPanelShowing()) {
                mRingListDialog.show(ci);
            }
        }

        @Override
        public void onStateTrying(CallInfo ci) {
            Log.i(TAG, "onStateTrying ["+Thread.currentThread().getName()+"]");
            setCurrentCallState(3);

            if (!isShowingCallScreen()) {
                ci.setCallState(3);

                showCallScreen(ci);
            }

            // Runs after the call screen is shown, whether or not it was already in front.
            closeDialer();
        }

        @Override
        public void onStateAlerting(CallInfo ci) {
            Log.i(TAG, "onStateAlerting ["+Thread.currentThread().getName()+"]");
            setCurrentCallState(4);

            if (!isShowingCallScreen()) {
                ci.setCallState(4);

                showCallScreen(ci);
            }
        }

        @Override
        public void onStateTalking(CallInfo ci) {
            Log.i(TAG, "onStateTalking ["+Thread.currentThread().getName()+"]");
            setCurrentCallState(7);

            if (!isShowingCallScreen()) {
                ci.setCallState(7);

                showCallScreen(ci);
            }
        }

        @Override
        public void onStatePredial(DialerInfo di) {
            Log.i(TAG, "onStatePredial ["+Thread.currentThread().getName()+"]");
            if (di != null)
                Log.i(TAG, di.toString());

            setCurrentCallState(1);
            // The call id from the DialerInfo becomes the dialing session checked by onSessionEnd
            // and setDialerActivityInstance.
            mDialCallId   = di.getCallId();

            if (!isShowingDialer()) {
                showDialer(di);
            }
            // The panel is collapsed at once unless the dialog dialer is on screen.
            if (!getDialogDialer().isShowing()) {
                collapseDssKeyBar(0);
            }
        }

        @Override
        public void onStateDialing(DialerInfo di) {
            Log.i(TAG, "onStateDialing ["+Thread.currentThread().getName()+"]");
            if (di != null)
                Log.i(TAG, di.toString());
            setCurrentCallState(2);
            mDialCallId   = di.getCallId();

            // Unlike onStatePredial, the dialer is reopened even when it is already in front.
            showDialer(di);

            // 拨号类型 4、5、6 时不收起 panel
            if (di.getType() != 4
                    && di.getType() != 5
                    && di.getType() != 6
                    && !isOperatorMode()
                    && !getDialogDialer().isShowing()) {
                collapseDssKeyBar(0);
            }
        }

        @Override
        public void onSessionDialerInput(int callid, String number, int pos) {
            Log.i(TAG, "onSessionDialerInput mDialCallid = " + callid);
            mDialCallId = callid;
            // Only a dialer opened earlier and no longer in front is reopened, with the typed
            // number copied into the saved info.
            if (mOpenedDialerInfo != null && !isShowingDialer()) {
                mOpenedDialerInfo.setNumber(number);
                showDialer(mOpenedDialerInfo);
            }
        }

        @Override
        public void onStateRingForward(DialerInfo di) {
            Log.i(TAG, "onStateRingForward ["+Thread.currentThread().getName()+"]");
            if (di != null) {
                di.mType = 4;
                Log.i(TAG, di.toString());
            }
            if (di != null)
                di.mType = 4;

            // Ring forward records state 6 and opens the dialer, not the call screen.
            setCurrentCallState(6);
            mDialCallId   = di.getCallId();
            if (!isShowingDialer()) {
                showDialer(di);
            }

        }

        @Override
        public void onSessionEnd(int callId, int reason, CallInfo ci) {

            Log.i(TAG, "onSessionEnd sessionId = " + callId);
            // The dialer closes only when the ended session is the one being dialed; other
            // sessions leave it open.
            if (mDialCallId == callId) {
                closeDialer();
            }

            // Runs for every ended session so its entry leaves the ring list dialog.
            mRingListDialog.dismiss(ci);
        }

        @Override
        public void onSessionRing(CallInfo ci) {
            Log.i(TAG, "onSessionRing sessionId = " + ci.getCallId());
            // Shown when the call screen is not in front, or when the panel is open even if it is.
            if (!isShowingCallScreen()
                    || DssKeyBarUtils.isPanelShowing()) { //展开过panel,需要显示提示框
                mRingListDialog.show(ci);
            }
        }

        @Override
        public void onStateIdle() {
            Log.i(TAG, "onStateIdle [" + Thread.currentThread().getName()+"]");
            Log.i(TAG, System.currentTimeMillis() + "");
            // Resets all per-call state: call state 0, finishes and drops the call screen, closes
            // the dialer, clears the network phone book cache, the dialing id, the mute flag and,
            // if created, the contact manager.
            setCurrentCallState(0);

            if (mCallScreen != null) {
                mCallScreen.finish();
                mCallScreen = null;
            }

            closeDialer();

            NetPhoneBookCache.getInstance().clear();

            mDialCallId = -1;

            mMute = 0;

            if (mContactManager != null) {
                mContactManager.clear();
            }
        }

        @Override
        public void onStateTransferring(CallInfo ci) {

            // A null CallInfo leaves the call state unchanged and only logs.
            if (ci == null) {
                Log.i(TAG, "onStateTransferring failed , callInfo is null ! ");
            } else {

                Log.i(TAG, "onStateTransferring CallInfo = " + ci.toString());
                setCurrentCallState(12);

                // Unlike ring or talking, the dialer is only closed here when an activity instance
                // is registered.
                if (mDialer != null) {
                    closeDialer();
                }

                if (!isShowingCallScreen()) {
                    ci.setCallState(12);
                    showCallScreen(ci);
                }
            }

        }

        @Override
        public void onStateHolding(CallInfo ci) {
            Log.i(TAG, "onStateHolding()");
            setCurrentCallState(8);

            if (mDialer != null) {
                closeDialer();
            }

            if (!isShowingCallScreen()) {
                ci.setCallState(8);
                showCallScreen(ci);
            }
        }

        @Override
        public void onStateHeld(CallInfo ci) {
            Log.i(TAG, "onStateHeld()");
            setCurrentCallState(9);

            if (mDialer != null) {
                closeDialer();
            }

            if (!isShowingCallScreen()) {
                ci.setCallState(9);
                showCallScreen(ci);
            }

        }

        @Override
        public void onStateConference(CallInfo ci, CallInfo confCi) {
            Log.i(TAG, "onStateConference()");
            setCurrentCallState(10);

            // The state is not stamped on the CallInfo here; both infos go to the call screen as
            // extras.
            if (!isShowingCallScreen()) {
                showCallScreen(ci, confCi);
            }
        }

        @Override
        public void onStateConfHolding(CallInfo ci, CallInfo confCi) {
            Log.i(TAG, "onStateConfHolding()");
            setCurrentCallState(11);

            if (!isShowingCallScreen()) {
                showCallScreen(ci, confCi);
            }
        }

        @Override
        public void onStateEnding(int reason, CallInfo ci) {
            Log.i(TAG, "onStateEnding()");
            // State 15 is outside shouldReturnCallScreen; the end reason travels to a newly opened
            // call screen.
            setCurrentCallState(15);
            if (mDialer != null) {
                closeDialer();
            }

            if (!isShowingCallScreen()) {
                ci.setCallState(15);
                showCallScreen(reason, ci);
            }
        }

        @Override
        public void onEventChannel(int mode) {
            Log.i(TAG, "onEventChannel mode = " + mode);

            handleEventChannel(mode);
        }

        @Override
        public void onEventNotify(int reason) {
            // With a registered call screen the reason shows as its tip; otherwise as a toast
            // through notifyCallError.
            if (mCallScreen != null) {
                mCallScreen.showTips(reason);
            } else {
                notifyCallError(reason);
            }
        }

        @Override
        public void onEventMute(int status) {
            mMute = status;
        }
    };

    @Override
    public Object getSystemService(String name) {
        Object result;
        // Custom names are intercepted here and each manager is created on first request, then the
        // same instance is returned; any other name goes to the platform. For example two calls
        // with "DialogManager" build one DialogManager and return it twice.
        if ("contactPhotos".equals(name)) {
            if (mContactPhotoManager == null) {
                mContactPhotoManager = ContactPhotoManager.createContactPhotoManager(this);
                // The photo manager is also registered for component callbacks and starts
                // preloading photos as soon as it is created.
                registerComponentCallbacks(mContactPhotoManager);
                mContactPhotoManager.preloadPhotosInBackground();
            }
            result = mContactPhotoManager;
        } else if ("PhoneNumberFormatManager".equals(name)) {
            if (mPhoneNumberFormatManager == null) {
                mPhoneNumberFormatManager = PhoneNumberFormatManager.
                        createPhoneNumberFormatManager(this);
            }
            result = mPhoneNumberFormatManager;
        } else if ("DialogManager".equals(name)) {
            if (mDialogManager == null) {
                mDialogManager = DialogManager.createDialogManager(this);
            }
            result = mDialogManager;
        } else if ("LdapLoaderManager".equals(name)) {
            if (mLdapLoaderManager == null) {
                mLdapLoaderManager = LdapLoaderManager.createLdapLoaderManager(this);
            }
            result = mLdapLoaderManager;
        } else if ("ContactManager".equals(name)) {
            if (mContactManager == null) {
                mContactManager = ContactManager.create(this);
            }
            result = mContactManager;
        } else if ("ActionPlanVideoManager".equals(name)) {
            if (mActionPlanVideoManager == null) {
                mActionPlanVideoManager = ActionPlanVideoManager.create(this);
            }
            result = mActionPlanVideoManager;
        } else {
            result = super.getSystemService(name);
        }
        return result;
    }

    /**
     * 呼出等待框
     */
    public DialogDialer getDialogDialer() {
        return mDialogDialer;
    }

    /**
     * 展示 事件对应的提示
     */
    public void notifyCallError(int why) {
        String message = Notify.getMessage(this, why);
        // A null message from Notify shows nothing; reason 116 gets a centered toast shifted by
        // -100 and 20, every other reason the default position.
        if (message != null) {
            if (why == 116) {
                Toast toast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, -100, 20);
                toast.show();
            } else {
                Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 收起状态栏
     */
    public void collapseStatusBar() {

        Log.d(TAG, "disable status bar");
        synchronized (this) {
            // Synchronized on the app so concurrent callers issue the collapse one at a time.
            mStatusBarManager.collapsePanels();
        }
    }

    /**
     * 收起快捷键面板
     */
    public void collapseDssKeyBar(long delayedMilliseconds) {
        synchronized (this) {
            // The collapse runs on mHandler's thread after the delay; a delay of 0 still defers it
            // to a later turn of the loop.
            mHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    DssKeyBarUtils.collapsePanels();
                }
            }, delayedMilliseconds);
        }
    }

    public void setDssKeyBar(DssKeyBar keybar) {
        mDssKeyBar = keybar;
    }

    public DssKeyBar getDssKeyBar() {
        return mDssKeyBar;
    }

    public void setDssKeyPanel(DssKeyPanel keypanel) {
        mDssKeyPanel = keypanel;
    }

    public DssKeyPanel getDssKeyPanel() {
        return mDssKeyPanel;
    }

    /**
     * 是否操作员模式
     */
    private boolean isOperatorMode() {
        int mode = ConfigManager.getInstance().getIntConfig(
                "EUI CONFIG MODULE", "Display Config", "Operator Mode");
        // Only a config value of 1 turns operator mode on; any other value, including a missing
        // one, leaves it off.
        return mode == 1;
    }

    public static boolean isTelecomProduct() {
        // Prefix test on the product id; the default "7900" gives false, "7912" gives true.
        return sProductId.startsWith("791");
    }

    /**
     * 是否锁屏
     */
    public static boolean isScreenLocked(Context context) {
        KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        // A keyguard that is locked but not secure counts as unlocked.
        return km.isKeyguardLocked() && km.isKeyguardSecure();
    }

    public static void unlockScreen(Context context) {
        try {
            IBinder b = ServiceManager.getService(Context.WINDOW_SERVICE);
            IWindowManager wm = IWindowManager.Stub.asInterface(b);
            // Asks the window manager to dismiss the keyguard; a RemoteException is ignored, so
            // the screen may stay locked.
            wm.dismissKeyguard(null, null);
        } catch (RemoteException ex) {

        }
    }

    /**
     * 是否支持录音
     */
    public static boolean supportRecord() {
        int mode = ConfigManager.getInstance().getIntConfig(
                "EUI CONFIG MODULE", "Tele Config", "Enable Record");
        // Any nonzero config value enables recording; 0 disables it.
        return mode != 0;
    }

    /**
     * 产品号以74开头的不支持视频，其余支持。
     */
    public static boolean supportVideo() {
        // The product id is read once at class load, so a changed property is not seen until the
        // process restarts.
        return !sProductId.startsWith("74");
    }
}
