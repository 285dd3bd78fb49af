/*
 * Stand-in for the call service's DSS key store, which the device registers with ServiceManager
 * as "telvivik_dsskey" (IDssKeyManager). It keeps the keys and soft-key settings of a plain data
 * file (stubs/config/dsskeys.conf, or the file named by the system property "telvivik.dsskeys"),
 * answers the key and soft-key queries with copies, as a Binder reply would be, writes
 * setDssKey/saveDssKeys/processDssKey/setLocalPresence to the call service stand-in's request
 * log, and calls the app's callback back after each change of a key, as the call service does.
 */
package com.telvivik.device;

import android.os.Parcel;
import android.os.RemoteException;

import com.telvivik.dsskey.DssApp;
import com.telvivik.dsskey.DssHardKey;
import com.telvivik.dsskey.DssKey;
import com.telvivik.dsskey.DssLineKey;
import com.telvivik.dsskey.DssMemoryKey;
import com.telvivik.dsskey.IDssKeyCallback;
import com.telvivik.dsskey.IDssKeyManager;
import com.telvivik.mtservice.CallInfo;
import com.telvivik.mtservice.DialerInfo;
import com.telvivik.phone.CallStateListener;
import com.telvivik.phone.UIManager;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class DssKeyStore extends IDssKeyManager.Stub {
    private final Map<Integer, DssKey> mKeys = new TreeMap<>();
    private final Map<String, String> mSettings = new HashMap<>();
    /** The call state whose soft keys the call state machine offers; the store hears it as any listener. */
    private String mCallState = "Idle";

    private final CallStateListener mStateTracker = new CallStateListener() {
        @Override
        public void onStateIdle() {
            mCallState = "Idle";
        }

        @Override
        public void onStatePredial(DialerInfo di) {
            mCallState = "Dialer";
        }

        @Override
        public void onStateDialing(DialerInfo di) {
            mCallState = "Dialer";
        }

        @Override
        public void onStateTrying(CallInfo ci) {
            mCallState = "Trying";
        }

        @Override
        public void onStateAlerting(CallInfo ci) {
            mCallState = "Alerting";
        }

        @Override
        public void onStateRing(CallInfo ci) {
            mCallState = "Ringing";
        }

        @Override
        public void onStateTalking(CallInfo ci) {
            mCallState = "Talking";
        }

        @Override
        public void onStateHolding(CallInfo ci) {
            mCallState = "Holding";
        }

        @Override
        public void onStateHeld(CallInfo ci) {
            mCallState = "Held";
        }

        @Override
        public void onStateConference(CallInfo ci, CallInfo confCi) {
            mCallState = "Conference";
        }

        @Override
        public void onStateConfHolding(CallInfo ci, CallInfo confCi) {
            mCallState = "Conference Holding";
        }

        @Override
        public void onStateTransferring(CallInfo ci) {
            mCallState = "Transferring";
        }

        @Override
        public void onStateEnding(int reason, CallInfo ci) {
            mCallState = "Ending";
        }

        @Override
        public void onSessionCurrentChanged(CallInfo ci) {
            mCallState = stateName(ci.getCallState());
        }
    };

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
    private final List<IDssKeyCallback> mCallbacks = new CopyOnWriteArrayList<>();

    DssKeyStore(String path) {
        UIManager.getDefault().listen(mStateTracker, UIManager.LISTEN);
        try (BufferedReader reader = new BufferedReader(new FileReader(path))) {
            for (String line; (line = reader.readLine()) != null; ) {
                line = line.trim();
                int eq = line.indexOf(" = ");
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                } else if (eq > 0) {
                    mSettings.put(line.substring(0, eq).trim(), line.substring(eq + 3).trim());
                } else {
                    put(line);
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("DSS key file " + path, e);
        }
    }

    /**
     * Takes one key line of the data file, "INDEX KIND [name=value ...]" (a value runs up to the
     * next name=), stores it and tells the app, as the call service does when a key's state
     * changes. Returns the key's index.
     */
    public int change(String line) {
        int index = put(line);
        notifyUpdate(index);
        return index;
    }

    private synchronized int put(String line) {
        String[] words = line.trim().split("\\s+");
        Map<String, String> values = new LinkedHashMap<>();
        String name = null;
        for (int i = 2; i < words.length; i++) {
            int eq = words[i].indexOf('=');
            if (eq > 0) {
                name = words[i].substring(0, eq);
                values.put(name, words[i].substring(eq + 1));
            } else if (name != null) {
                values.put(name, values.get(name) + " " + words[i]);
            }
        }
        int index = Integer.parseInt(words[0]);
        mKeys.put(index, key(words.length > 1 ? words[1] : "none", values));
        return index;
    }

    private static DssKey key(String kind, Map<String, String> values) {
        String title = values.getOrDefault("title", "");
        int line = Integer.parseInt(values.getOrDefault("line", "0"));
        int status = Integer.parseInt(values.getOrDefault("status", "0"));
        DssMemoryKey memory = new DssMemoryKey();
        memory.setNumber(values.getOrDefault("number", ""));
        memory.setUrl(values.getOrDefault("url", ""));
        memory.setExternLine(line);
        DssKey key = new DssKey(DssKey.DSS_KEY_MEMORY, title);
        key.setParam(memory);
        switch (kind) {
            case "line":
                key = new DssKey(DssKey.DSS_KEY_LINE, title);
                key.setParam(new DssLineKey(line, Integer.parseInt(values.getOrDefault("reg", "0"))));
                break;
            case "blf":
                memory.setType(DssMemoryKey.MEMORY_FUNC_BLF);
                memory.setParam(new DssMemoryKey.Blf(values.getOrDefault("pickup", ""), status));
                break;
            case "speeddial":
                memory.setType(DssMemoryKey.MEMORY_FUNC_SPEEDDIAL);
                break;
            case "contact":
                memory.setType(DssMemoryKey.MEMORY_FUNC_NONE);
                break;
            case "localpresence":
                memory.setType(DssMemoryKey.MEMORY_FUNC_LOCALPRESENCE);
                memory.setParam(new DssMemoryKey.LocalPresence(status, values.getOrDefault("note", ""),
                        values.getOrDefault("forward", "")));
                break;
            case "hardkey":
                key = new DssKey(DssKey.DSS_KEY_HARDKEY, title);
                key.setParam(new DssHardKey(Integer.parseInt(values.getOrDefault("key", "0"))));
                break;
            case "app":
                key = new DssKey(DssKey.DSS_KEY_APP, title);
                key.setParam(new DssApp(values.getOrDefault("package", ""), values.getOrDefault("class", "")));
                break;
            default:
                key = new DssKey(DssKey.DSS_KEY_NONE, "");
                break;
        }
        key.setSession(Integer.parseInt(values.getOrDefault("session", "-1")));
        key.setSessionState(Integer.parseInt(values.getOrDefault("state", "0")));
        return key;
    }

    private void notifyUpdate(int index) {
        DssKey key = getDssKey(index);
        for (IDssKeyCallback callback : mCallbacks) {
            try {
                callback.onUpdate(index, key);
            } catch (RemoteException e) {
                mCallbacks.remove(callback);
            }
        }
    }

    /** A copy of the key, as the app gets it through the Binder; an empty key where none is set. */
    @Override
    public synchronized DssKey getDssKey(int index) {
        DssKey key = mKeys.getOrDefault(index, new DssKey(DssKey.DSS_KEY_NONE, ""));
        Parcel parcel = Parcel.obtain();
        try {
            key.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            return DssKey.CREATOR.createFromParcel(parcel);
        } finally {
            parcel.recycle();
        }
    }

    @Override
    public void setDssKey(int index, DssKey dsskey) {
        Device.callService().log("setDssKey", index, dsskey);
        synchronized (this) {
            if (dsskey != null) {
                // The DssKey object the caller passed is stored as it is, with no copy, so later
                // changes the caller makes to that object also show up in the store and in what
                // getDssKey returns. A cross-process Binder call would instead give the service
                // its own unparcelled copy, which the caller's later changes cannot reach.
                mKeys.put(index, dsskey);
            } else {
                mKeys.remove(index);
            }
        }
        notifyUpdate(index);
    }

    /** The call service publishes the status and shows it on the key. */
    @Override
    public void setLocalPresence(int index, int status, String activity, String note) {
        Device.callService().log("setLocalPresence", index, status, activity, note);
        DssKey key = getDssKey(index);
        if (key != null && key.getParam() instanceof DssMemoryKey) {
            DssMemoryKey memory = (DssMemoryKey) key.getParam();
            Object old = memory.getParam();
            String forward = old instanceof DssMemoryKey.LocalPresence ? ((DssMemoryKey.LocalPresence) old).getForwardNumber() : "";
            memory.setParam(new DssMemoryKey.LocalPresence(status, note, forward));
            synchronized (this) {
                mKeys.put(index, key);
            }
            notifyUpdate(index);
        }
    }

    @Override
    public void saveDssKeys(int mode) {
        Device.callService().log("saveDssKeys", mode);
    }

    @Override
    public void processDssKey(int index, int action) {
        Device.callService().log("processDssKey", index, action);
    }

    /**
     * The soft keys of the call state machine's state: the ';'-separated marks and the disabled
     * ones (transfer and conference in the dialer need a call).
     */
    @Override
    public synchronized String[] getCsmSoftKeyValues() {
        String state = "softkeys " + mCallState;
        return new String[] {mSettings.getOrDefault(state, ""),
                mSettings.getOrDefault(state + (Device.callService().hasCalls() ? " disabled" : " disabled without calls"), "")};
    }

    /** The soft keys of the DSS key panel, in the same form. */
    @Override
    public synchronized String[] getCsmDssSoftKeyValues() {
        return new String[] {mSettings.getOrDefault("dss softkeys", ""), mSettings.getOrDefault("dss softkeys disabled", "")};
    }

    @Override
    public synchronized int[] getDssKeyByFeature(int feature) {
        List<Integer> found = new ArrayList<>();
        for (Map.Entry<Integer, DssKey> entry : mKeys.entrySet()) {
            if (entry.getValue().getFeature() == feature) {
                found.add(entry.getKey());
            }
        }
        return found.stream().mapToInt(Integer::intValue).toArray();
    }

    @Override
    public void setCallback(IDssKeyCallback callback) {
        mCallbacks.add(callback);
    }
}
