/*
 * Stand-in for the phone's call service, which the device binds for
 * com.telvivik.mtservice.intent.action.BIND_SERVICE_CALL. It keeps the IUICallback it is given,
 * writes one line per request (method and arguments), answers getCallInfo/getAllCallInfos from
 * the calls the app has been told of (it listens to UIManager as any call-state listener does),
 * and echoes the dialer as the device does: the first digit takes the dialer from predial to
 * dialing (onStateDialing), later input is answered by onSessionDialerInput; transfer and
 * conference during calls open the dialer with the calls to pick. It opens no network
 * connection.
 */
package com.telvivik.device;

import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.view.Surface;

import com.telvivik.mtservice.CallInfo;
import com.telvivik.mtservice.DialerInfo;
import com.telvivik.mtservice.ExternLine;
import com.telvivik.mtservice.IAndroidService;
import com.telvivik.mtservice.IUICallback;
import com.telvivik.mtservice.SelectionInfo;
import com.telvivik.phone.CallStateListener;
import com.telvivik.phone.UIManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CallService extends IAndroidService.Stub {
    /** The call id the device gives the dialer and the call it places. */
    private static final int DIAL_ID = 100;

    private final List<String> mRequests = new ArrayList<>();
    private final Map<Integer, CallInfo> mCalls = new LinkedHashMap<>();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private IUICallback mCallback;
    private String mDialNumber = "";
    private boolean mDialing;
    private boolean mDialerOpen;

    private final CallStateListener mCallTracker = new CallStateListener() {
        @Override public void onStateIdle() { mCalls.clear(); mDialerOpen = false; }
        @Override public void onStatePredial(DialerInfo di) { mDialerOpen = true; }
        @Override public void onStateDialing(DialerInfo di) { mDialerOpen = true; }
        @Override public void onStateTrying(CallInfo ci) { track(ci); mDialerOpen = false; }
        @Override public void onStateAlerting(CallInfo ci) { track(ci); mDialerOpen = false; }
        @Override public void onStateRing(CallInfo ci) { track(ci); mDialerOpen = false; }
        @Override public void onStateTalking(CallInfo ci) { track(ci); mDialerOpen = false; }
        @Override public void onStateHolding(CallInfo ci) { track(ci); }
        @Override public void onStateHeld(CallInfo ci) { track(ci); }
        @Override public void onStateConference(CallInfo ci, CallInfo confCi) { track(ci); track(confCi); }
        @Override public void onStateConfHolding(CallInfo ci, CallInfo confCi) { track(ci); track(confCi); }
        @Override public void onStateEnding(int reason, CallInfo ci) { if (ci != null) mCalls.remove(ci.getCallId()); }
        @Override public void onSessionRing(CallInfo ci) { track(ci); }
        @Override public void onSessionTalking(CallInfo ci) { track(ci); }
        @Override public void onSessionHeld(CallInfo ci) { track(ci); }
        @Override public void onSessionEnd(int callid, int reason, CallInfo ci) { mCalls.remove(ci != null ? ci.getCallId() : callid); }
    };

    private void track(CallInfo ci) {
        if (ci != null) {
            mCalls.put(ci.getCallId(), ci);
        }
    }

    /** Whether the device holds calls (its state machine then offers transfer and conference). */
    boolean hasCalls() {
        return !mCalls.isEmpty();
    }

    /** Whether the dialer is open: from predial or dialing until a call state or idle. */
    boolean inDialer() {
        return mDialerOpen;
    }

    /** The requests received since the last call, one line each. */
    public synchronized List<String> takeRequests() {
        List<String> taken = new ArrayList<>(mRequests);
        mRequests.clear();
        return taken;
    }

    synchronized void log(String method, Object... args) {
        StringBuilder line = new StringBuilder(method).append('(');
        for (int i = 0; i < args.length; i++) {
            Object arg = args[i];
            line.append(i > 0 ? ", " : "").append(arg instanceof int[] ? Arrays.toString((int[]) arg) : arg);
        }
        mRequests.add(line.append(')').toString());
    }

    /** Sends an event to the app's callback later, on the main thread, as a one-way Binder call arrives. */
    private void echo(final Event event) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (mCallback != null) {
                        event.send(mCallback);
                    }
                } catch (RemoteException e) {
                    throw new IllegalStateException(e);
                }
            }
        });
    }

    private interface Event {
        void send(IUICallback callback) throws RemoteException;
    }

    private DialerInfo dialer(int type, String number) {
        return new DialerInfo(DIAL_ID, type, number, 1, 0, new ExternLine[0]);
    }

    private void endAll() {
        final List<CallInfo> calls = new ArrayList<>(mCalls.values());
        mDialNumber = "";
        mDialing = false;
        echo(new Event() {
            @Override
            public void send(IUICallback callback) throws RemoteException {
                for (CallInfo ci : calls) {
                    ci.setCallState(CallInfo.CALL_STATE_ENDING);
                    callback.onStateEnding(0, ci);
                }
                callback.onStateIdle();
            }
        });
    }

    @Override
    public void registerUICallback(IUICallback callback) {
        log("registerUICallback");
        mCallback = callback;
        UIManager.getDefault().listen(mCallTracker, 1);
    }

    @Override
    public void openDialerWithNumber(final String number) {
        log("openDialerWithNumber", number);
        mDialNumber = number == null ? "" : number;
        mDialing = false;
        final DialerInfo di = dialer(DialerInfo.TYPE_PREDIAL, mDialNumber);
        echo(new Event() {
            @Override
            public void send(IUICallback callback) throws RemoteException {
                callback.onStatePredial(di);
            }
        });
    }

    @Override
    public void openDialer(int key) {
        log("openDialer", key);
        mDialNumber = "";
        mDialing = false;
        final DialerInfo di = dialer(DialerInfo.TYPE_PREDIAL, "");
        echo(new Event() {
            @Override
            public void send(IUICallback callback) throws RemoteException {
                callback.onStatePredial(di);
            }
        });
    }

    @Override
    public void setPreDialNumber(String number) {
        log("setPreDialNumber", number);
        dialing(number, number == null ? 0 : number.length());
    }

    @Override
    public void setPreDialNumberWithKey(String number, int key, int pos) {
        log("setPreDialNumberWithKey", number, key, pos);
        dialing(number, pos);
    }

    private void dialing(String number, final int pos) {
        mDialNumber = number == null ? "" : number;
        final String input = mDialNumber;
        final DialerInfo di = dialer(DialerInfo.TYPE_NORMAL, mDialNumber);
        final boolean entering = !mDialing;
        mDialing = true;
        echo(new Event() {
            @Override
            public void send(IUICallback callback) throws RemoteException {
                if (entering) {
                    callback.onStateDialing(di);
                } else {
                    callback.onSessionDialerInput(DIAL_ID, input, pos);
                }
            }
        });
    }

    @Override
    public void makeCall(String number, int isVideo) {
        log("makeCall", number, isVideo);
        final CallInfo ci = new CallInfo(DIAL_ID, 1, "", isVideo, CallInfo.DIRECTION_OUTGOING, "", number, number);
        ci.setCallState(CallInfo.CALL_STATE_TRYING);
        mDialNumber = "";
        mDialing = false;
        echo(new Event() {
            @Override
            public void send(IUICallback callback) throws RemoteException {
                callback.onStateTrying(ci);
            }
        });
    }

    @Override
    public void hangup() {
        log("hangup");
        endAll();
    }

    @Override
    public void cancel() {
        log("cancel");
        endAll();
    }

    /**
     * Transfer and conference during calls open the dialer of that type, which lists the calls to
     * pick from besides the number to type.
     */
    private void pickDialer(int type) {
        if (mCalls.isEmpty()) {
            return;
        }
        final DialerInfo di = dialer(type, "");
        di.setSelectionInfo(new SelectionInfo(type, 0, mCalls.values().toArray(new CallInfo[0])));
        mDialing = true;
        echo(new Event() {
            @Override
            public void send(IUICallback callback) throws RemoteException {
                callback.onStateDialing(di);
            }
        });
    }

    @Override
    public CallInfo[] getAllCallInfos() {
        return mCalls.values().toArray(new CallInfo[0]);
    }

    @Override
    public CallInfo getCallInfo(int callid) {
        return mCalls.get(callid);
    }

    @Override public void setUIState(int type) { log("setUIState", type); }
    @Override public void setInputMethod(int callId, int inputFlag) { log("setInputMethod", callId, inputFlag); }
    @Override public void setExternLine(int externLine) { log("setExternLine", externLine); }
    @Override public void setCallMode(int mode) { log("setCallMode", mode); }
    @Override public void setCurrentCall(int callid) { log("setCurrentCall", callid); }
    @Override public void setVideoMode(int mode, int modeCount) { log("setVideoMode", mode, modeCount); }
    @Override public void selectCall(int callid) { log("selectCall", callid); }
    @Override public void setVideoAdFile(String file) { log("setVideoAdFile", file); }
    @Override public void setAutoRedial(int type) { log("setAutoRedial", type); }
    @Override public void setCallCompletion(int type) { log("setCallCompletion", type); }
    @Override public void setVolume(int value) { log("setVolume", value); }
    @Override public void pressKey(int key) { log("pressKey", key); }
    @Override public void setMute() { log("setMute"); }
    @Override public void record() { log("record"); }
    @Override public void callTransfer() { log("callTransfer"); pickDialer(DialerInfo.TYPE_TRANSFER); }
    @Override public void callForward() { log("callForward"); }
    @Override public void callHold() { log("callHold"); }
    @Override public void conference() { log("conference"); pickDialer(DialerInfo.TYPE_CONFERENCE); }
    @Override public void split() { log("split"); }
    @Override public void newCall() { log("newCall"); }
    @Override public void audio() { log("audio"); }
    @Override public void video() { log("video"); }
    @Override public void acceptVideoInvited() { log("acceptVideoInvited"); }
    @Override public void videoAD() { log("videoAD"); }
    @Override public void redial() { log("redial"); }
    @Override public void startTest() { log("startTest"); }
    @Override public void stopTest() { log("stopTest"); }
    @Override public void setLocalSurface(Surface local) { log("setLocalSurface", local != null); }
    @Override public void setRemoteSurface(Surface remote) { log("setRemoteSurface", remote != null); }
    @Override public void setSurface(int index, Surface surface) { log("setSurface", index, surface != null); }
    @Override public void pressKeyWithSession(int keyCode, int[] sessions, int joinFlag) { log("pressKeyWithSession", keyCode, sessions, joinFlag); }
    @Override public void getMediaStatus(int callId) { log("getMediaStatus", callId); }
    @Override public void setFpsLevel(int fpsLevel) { log("setFpsLevel", fpsLevel); }
}
