/*
 * Stand-in for the DSS key store that the phone's call service registers in the ServiceManager as
 * "telvivik_dsskey" (IDssKeyManager). It answers the soft keys of the call state machine
 * (getCsmSoftKeyValues) from the config stand-in, section [CALL SERVICE|Soft Keys] of
 * stubs/config/settings.conf: the keys of the state the current call is in, and the disabled ones.
 * It hears the call states as any call-state listener does. It holds no DSS keys.
 */
package com.telvivik.device;

import com.telvivik.config.ConfigManager;
import com.telvivik.dsskey.DssKey;
import com.telvivik.dsskey.IDssKeyCallback;
import com.telvivik.dsskey.IDssKeyManager;
import com.telvivik.mtservice.CallInfo;
import com.telvivik.phone.CallStateListener;
import com.telvivik.phone.UIManager;

public class KeyStore extends IDssKeyManager.Stub {
    public static final String NAME = "telvivik_dsskey";
    private static final String MODULE = "CALL SERVICE";
    private static final String SECTION = "Soft Keys";

    private int mCallState = CallInfo.CALL_STATE_IDLE;

    private final CallStateListener mStateTracker = new CallStateListener() {
        @Override public void onStateIdle() { mCallState = CallInfo.CALL_STATE_IDLE; }
        @Override public void onStateTrying(CallInfo ci) { mCallState = CallInfo.CALL_STATE_TRYING; }
        @Override public void onStateAlerting(CallInfo ci) { mCallState = CallInfo.CALL_STATE_ALERTING; }
        @Override public void onStateRing(CallInfo ci) { mCallState = CallInfo.CALL_STATE_RINGING; }
        @Override public void onStateTalking(CallInfo ci) { mCallState = CallInfo.CALL_STATE_TALKING; }
        @Override public void onStateHolding(CallInfo ci) { mCallState = CallInfo.CALL_STATE_HOLDING; }
        @Override public void onStateHeld(CallInfo ci) { mCallState = CallInfo.CALL_STATE_HELD; }
        @Override public void onStateConference(CallInfo ci, CallInfo confCi) { mCallState = CallInfo.CALL_STATE_CONFERENCE; }
        @Override public void onStateConfHolding(CallInfo ci, CallInfo confCi) { mCallState = CallInfo.CALL_STATE_CONF_HOLDING; }
        @Override public void onStateTransferring(CallInfo ci) { mCallState = CallInfo.CALL_STATE_TRANSFERRING; }
        @Override public void onStateEnding(int reason, CallInfo ci) { mCallState = CallInfo.CALL_STATE_ENDING; }
        @Override public void onSessionCurrentChanged(CallInfo ci) { mCallState = ci.getCallState(); }
    };

    public KeyStore() {
        UIManager.getDefault().listen(mStateTracker, UIManager.LISTEN);
    }

    private static String stateName(int state) {
        switch (state) {
            case CallInfo.CALL_STATE_TRYING: return "Trying";
            case CallInfo.CALL_STATE_ALERTING: return "Alerting";
            case CallInfo.CALL_STATE_RINGING: return "Ringing";
            case CallInfo.CALL_STATE_TALKING: return "Talking";
            case CallInfo.CALL_STATE_HOLDING: return "Holding";
            case CallInfo.CALL_STATE_HELD: return "Held";
            case CallInfo.CALL_STATE_CONFERENCE: return "Conference";
            case CallInfo.CALL_STATE_CONF_HOLDING: return "Conference Holding";
            case CallInfo.CALL_STATE_TRANSFERRING: return "Transferring";
            case CallInfo.CALL_STATE_ENDING: return "Ending";
            default: return "Idle";
        }
    }

    private static String config(String item) {
        String value = ConfigManager.getInstance().getStringConfig(MODULE, SECTION, item);
        return value == null ? "" : value;
    }

    @Override
    public String[] getCsmSoftKeyValues() {
        return new String[] { config(stateName(mCallState)), config("Disabled") };
    }

    @Override
    public void setCallback(IDssKeyCallback callback) {
        // The soft keys follow the call state the app already hears of, so no update is sent back.
    }

    @Override
    public DssKey getDssKey(int index) {
        return null;
    }

    @Override
    public String[] getCsmDssSoftKeyValues() {
        return null;
    }

    @Override
    public int[] getDssKeyByFeature(int feature) {
        return null;
    }

    @Override
    public void setDssKey(int index, DssKey dsskey) {
        throw new UnsupportedOperationException("this key store holds no DSS keys");
    }

    @Override
    public void setLocalPresence(int index, int status, String activity, String note) {
        throw new UnsupportedOperationException("this key store holds no DSS keys");
    }

    @Override
    public void saveDssKeys(int mode) {
        throw new UnsupportedOperationException("this key store holds no DSS keys");
    }

    @Override
    public void processDssKey(int index, int action) {
        throw new UnsupportedOperationException("this key store holds no DSS keys");
    }
}
