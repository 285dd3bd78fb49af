/*
 * Stand-in for the phone's call service, which the device binds for
 * com.telvivik.mtservice.intent.action.BIND_SERVICE_CALL. It keeps the IUICallback it is given,
 * writes one line per request (method and arguments), answers getCallInfo/getAllCallInfos from
 * the calls the app has been told of (it listens to UIManager as any call-state listener does),
 * and echoes the dialer, the current call, conference, mute, DTMF digits and media status as the
 * device does: the first digit takes the dialer from predial to dialing (onStateDialing), later
 * input is answered by onSessionDialerInput; transfer, and conference from the dialer or with
 * other than two calls, open the dialer with the calls to pick. As the ROM does, it reports the
 * calls as the platform's telephony call state. It opens no network connection.
 */
package com.telvivik.device;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.Surface;

import com.telvivik.mtservice.CallAttribute;
import com.telvivik.mtservice.CallInfo;
import com.telvivik.mtservice.DialerInfo;
import com.telvivik.mtservice.ExternLine;
import com.telvivik.mtservice.IAndroidService;
import com.telvivik.mtservice.IUICallback;
import com.telvivik.mtservice.SelectionInfo;
import com.telvivik.phone.CallStateListener;
import com.telvivik.phone.UIManager;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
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
    private String mDtmfDigits = "";
    private int mMute;

    private final CallStateListener mCallTracker = new CallStateListener() {
        @Override
        public void onStateIdle() {
            mCalls.clear();
            mDtmfDigits = "";
            mMute = 0;
            mDialerOpen = false;
        }

        @Override
        public void onStatePredial(DialerInfo di) {
            mDialerOpen = true;
        }

        @Override
        public void onStateDialing(DialerInfo di) {
            mDialerOpen = true;
        }

        @Override
        public void onStateTrying(CallInfo ci) {
            track(ci);
            mDialerOpen = false;
        }

        @Override
        public void onStateAlerting(CallInfo ci) {
            track(ci);
            mDialerOpen = false;
        }

        @Override
        public void onStateRing(CallInfo ci) {
            track(ci);
            mDialerOpen = false;
        }

        @Override
        public void onStateTalking(CallInfo ci) {
            track(ci);
            mDialerOpen = false;
        }

        @Override
        public void onStateHolding(CallInfo ci) {
            track(ci);
        }

        @Override
        public void onStateHeld(CallInfo ci) {
            track(ci);
        }

        @Override
        public void onStateConference(CallInfo ci, CallInfo confCi) {
            track(ci);
            track(confCi);
        }

        @Override
        public void onStateConfHolding(CallInfo ci, CallInfo confCi) {
            track(ci);
            track(confCi);
        }

        @Override
        public void onStateEnding(int reason, CallInfo ci) {
            if (ci != null) {
                mCalls.remove(ci.getCallId());
            }
        }

        @Override
        public void onSessionRing(CallInfo ci) {
            track(ci);
        }

        @Override
        public void onSessionTalking(CallInfo ci) {
            track(ci);
        }

        @Override
        public void onSessionHeld(CallInfo ci) {
            track(ci);
        }

        @Override
        public void onSessionEnd(int callid, int reason, CallInfo ci) {
            mCalls.remove(ci != null ? ci.getCallId() : callid);
        }
    };

    /** The ROM reports the phone's calls to the platform as its telephony call state. */
    private final CallStateListener mTelephony = new CallStateListener() {
        @Override
        public void onStateIdle() {
            telephony(TelephonyManager.CALL_STATE_IDLE);
        }

        @Override
        public void onStateRing(CallInfo ci) {
            telephony(TelephonyManager.CALL_STATE_RINGING);
        }

        @Override
        public void onStateTrying(CallInfo ci) {
            telephony(TelephonyManager.CALL_STATE_OFFHOOK);
        }

        @Override
        public void onStateAlerting(CallInfo ci) {
            telephony(TelephonyManager.CALL_STATE_OFFHOOK);
        }

        @Override
        public void onStateTalking(CallInfo ci) {
            telephony(TelephonyManager.CALL_STATE_OFFHOOK);
        }

        @Override
        public void onStateHolding(CallInfo ci) {
            telephony(TelephonyManager.CALL_STATE_OFFHOOK);
        }

        @Override
        public void onStateHeld(CallInfo ci) {
            telephony(TelephonyManager.CALL_STATE_OFFHOOK);
        }

        @Override
        public void onStateConference(CallInfo ci, CallInfo confCi) {
            telephony(TelephonyManager.CALL_STATE_OFFHOOK);
        }

        @Override
        public void onStateConfHolding(CallInfo ci, CallInfo confCi) {
            telephony(TelephonyManager.CALL_STATE_OFFHOOK);
        }
    };

    private static void telephony(int state) {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(state);
    }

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
        UIManager.getDefault().listen(mTelephony, 1);
    }

    @Override
    public void openDialerWithNumber(String number) {
        log("openDialerWithNumber", number);
        predial(number);
    }

    @Override
    public void openDialer(int key) {
        log("openDialer", key);
        // The predial opens with the key's digit (KEYCODE_0..KEYCODE_9, KEYCODE_STAR, KEYCODE_POUND).
        if (key >= KeyEvent.KEYCODE_0 && key <= KeyEvent.KEYCODE_POUND) {
            predial(String.valueOf(UIManager.DIALPAD_CHARACTER.charAt(key - KeyEvent.KEYCODE_0)));
        } else {
            predial("");
        }
    }

    private void predial(String number) {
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

    /**
     * Cancels the dialer: with no call left this ends the session; a dialer opened over calls
     * (transfer, conference) closes, and the calls' screen comes back. Outside the dialer (a
     * selection dialog) nothing changes.
     */
    @Override
    public void cancel() {
        log("cancel");
        if (mDialerOpen && mCalls.isEmpty()) {
            endAll();
        } else if (mDialerOpen) {
            mDialing = false;
            CallInfo talking = talkingCall();
            final CallInfo ci = talking != null ? talking : mCalls.values().iterator().next();
            echo(new Event() {
                @Override
                public void send(IUICallback callback) throws RemoteException {
                    if (ci.getCallState() == CallInfo.CALL_STATE_TALKING) {
                        callback.onStateTalking(ci);
                    } else {
                        callback.onStateHolding(ci);
                    }
                }
            });
        }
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

    @Override
    public void setUIState(int type) {
        log("setUIState", type);
    }

    @Override
    public void setInputMethod(int callId, int inputFlag) {
        log("setInputMethod", callId, inputFlag);
    }

    @Override
    public void setExternLine(int externLine) {
        log("setExternLine", externLine);
    }

    @Override
    public void setCallMode(int mode) {
        log("setCallMode", mode);
    }

    /** The call made current is reported back as the device's current session. */
    @Override
    public void setCurrentCall(int callid) {
        log("setCurrentCall", callid);
        final CallInfo ci = mCalls.get(callid);
        if (ci != null) {
            echo(new Event() {
                @Override
                public void send(IUICallback callback) throws RemoteException {
                    callback.onSessionCurrentChanged(ci);
                }
            });
        }
    }

    @Override
    public void setVideoMode(int mode, int modeCount) {
        log("setVideoMode", mode, modeCount);
    }

    @Override
    public void selectCall(int callid) {
        log("selectCall", callid);
    }

    @Override
    public void setVideoAdFile(String file) {
        log("setVideoAdFile", file);
    }

    @Override
    public void setAutoRedial(int type) {
        log("setAutoRedial", type);
    }

    @Override
    public void setCallCompletion(int type) {
        log("setCallCompletion", type);
    }

    @Override
    public void setVolume(int value) {
        log("setVolume", value);
    }

    /** A dial key pressed in a talking call is sent as DTMF; the digits sent so far are echoed. */
    @Override
    public void pressKey(int key) {
        log("pressKey", key);
        final CallInfo talking = talkingCall();
        // KEYCODE_0..KEYCODE_9, KEYCODE_STAR and KEYCODE_POUND follow each other as "0123456789*#".
        if (talking != null && key >= KeyEvent.KEYCODE_0 && key <= KeyEvent.KEYCODE_POUND) {
            mDtmfDigits += UIManager.DIALPAD_CHARACTER.charAt(key - KeyEvent.KEYCODE_0);
            final String digits = mDtmfDigits;
            echo(new Event() {
                @Override
                public void send(IUICallback callback) throws RemoteException {
                    callback.onSessionDtmfInput(talking.getCallId(), digits);
                }
            });
        }
    }

    private CallInfo talkingCall() {
        for (CallInfo ci : mCalls.values()) {
            if (ci.getCallState() == CallInfo.CALL_STATE_TALKING) {
                return ci;
            }
        }
        return null;
    }

    /** Mute toggles the microphone and is reported back as the mute event. */
    @Override
    public void setMute() {
        log("setMute");
        mMute = 1 - mMute;
        final int mute = mMute;
        echo(new Event() {
            @Override
            public void send(IUICallback callback) throws RemoteException {
                callback.onEventMute(mute);
            }
        });
    }

    @Override
    public void record() {
        log("record");
    }

    @Override
    public void callTransfer() {
        log("callTransfer");
        pickDialer(DialerInfo.TYPE_TRANSFER);
    }

    @Override
    public void callForward() {
        log("callForward");
    }

    @Override
    public void callHold() {
        log("callHold");
    }

    /**
     * With two calls, conference joins them: the talking one (or the first) leads, both talk. From
     * the dialer, or with another number of calls, it opens the dialer to pick the calls.
     */
    @Override
    public void conference() {
        log("conference");
        if (mCalls.size() != 2 || mDialerOpen) {
            pickDialer(DialerInfo.TYPE_CONFERENCE);
            return;
        }
        List<CallInfo> calls = new ArrayList<>(mCalls.values());
        CallInfo talking = talkingCall();
        final CallInfo ci = talking != null ? talking : calls.get(0);
        final CallInfo confCi = calls.get(calls.get(0) == ci ? 1 : 0);
        ci.setCallState(CallInfo.CALL_STATE_TALKING);
        confCi.setCallState(CallInfo.CALL_STATE_TALKING);
        echo(new Event() {
            @Override
            public void send(IUICallback callback) throws RemoteException {
                callback.onStateConference(ci, confCi);
            }
        });
    }

    @Override
    public void split() {
        log("split");
    }

    @Override
    public void newCall() {
        log("newCall");
    }

    @Override
    public void audio() {
        log("audio");
    }

    @Override
    public void video() {
        log("video");
    }

    @Override
    public void acceptVideoInvited() {
        log("acceptVideoInvited");
    }

    @Override
    public void videoAD() {
        log("videoAD");
    }

    @Override
    public void redial() {
        log("redial");
    }

    @Override
    public void startTest() {
        log("startTest");
    }

    @Override
    public void stopTest() {
        log("stopTest");
    }

    @Override
    public void setLocalSurface(Surface local) {
        log("setLocalSurface", local != null);
    }

    @Override
    public void setRemoteSurface(Surface remote) {
        log("setRemoteSurface", remote != null);
    }

    @Override
    public void setSurface(int index, Surface surface) {
        log("setSurface", index, surface != null);
    }

    @Override
    public void pressKeyWithSession(int keyCode, int[] sessions, int joinFlag) {
        log("pressKeyWithSession", keyCode, sessions, joinFlag);
    }

    /** The media of a call are answered as its call attributes, as the device's media engine reports them. */
    @Override
    public void getMediaStatus(int callId) {
        log("getMediaStatus", callId);
        if (mCalls.containsKey(callId)) {
            final CallAttribute attr = mediaStatus();
            echo(new Event() {
                @Override
                public void send(IUICallback callback) throws RemoteException {
                    callback.onSessionCallAttribute(attr);
                }
            });
        }
    }

    /** CallAttribute is built only from a parcel; its own private setters fill it here. */
    private static CallAttribute mediaStatus() {
        try {
            Constructor<CallAttribute> constructor = CallAttribute.class.getDeclaredConstructor();
            constructor.setAccessible(true);
            CallAttribute attr = constructor.newInstance();
            call(attr, "setAudio", new Class<?>[] {String.class, int.class, int.class}, "G.722", 64000, 64000);
            call(attr, "setVideoCodec", new Class<?>[] {String.class}, "H.264");
            Class<?>[] frame = {String.class, int.class, int.class, int.class, int.class};
            call(attr, "setVideoEncode", frame, "VGA", 640, 480, 512000, 25);
            call(attr, "setVideoDecode", frame, "VGA", 640, 480, 512000, 25);
            return attr;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void call(Object target, String name, Class<?>[] types, Object... args) throws ReflectiveOperationException {
        Method method = target.getClass().getDeclaredMethod(name, types);
        method.setAccessible(true);
        method.invoke(target, args);
    }

    @Override
    public void setFpsLevel(int fpsLevel) {
        log("setFpsLevel", fpsLevel);
    }
}
