/*
 * Stand-in for the call service's DSS key store, which the device registers with the
 * ServiceManager as "telvivik_dsskey" (IDssKeyManager). So far it plays only the part the dialers
 * need: the soft keys of the call state machine (getCsmSoftKeyValues, marks then disabled marks),
 * here those of the dialer: dial, transfer, conference, dialpad, cancel, with transfer and
 * conference disabled while the call service holds no call. It holds no keys yet.
 */
package com.telvivik.device;

import com.telvivik.dsskey.DssKey;
import com.telvivik.dsskey.DssKeyManager;
import com.telvivik.dsskey.IDssKeyCallback;
import com.telvivik.dsskey.IDssKeyManager;

import org.robolectric.shadows.ShadowServiceManager;

public class DssKeyStore extends IDssKeyManager.Stub {
    static final String DIALER_SOFT_KEYS = "send;xfer;conf;dialpad;cancel";

    /** Makes the store reachable as the app looks it up. */
    static void register() {
        ShadowServiceManager.addBinderService(DssKeyManager.SERVICE_TELVIVIK_DSSKEY, IDssKeyManager.class, new DssKeyStore());
    }

    @Override public DssKey getDssKey(int index) { return null; }
    @Override public void setDssKey(int index, DssKey dsskey) { }
    @Override public void setLocalPresence(int index, int status, String activity, String note) { }
    @Override public void saveDssKeys(int mode) { }
    @Override public void processDssKey(int index, int action) { }
    @Override public String[] getCsmSoftKeyValues() { return new String[] {DIALER_SOFT_KEYS, Device.callService().hasCalls() ? "" : "xfer;conf"}; }
    @Override public String[] getCsmDssSoftKeyValues() { return null; }
    @Override public int[] getDssKeyByFeature(int feature) { return null; }
    @Override public void setCallback(IDssKeyCallback callback) { }
}
