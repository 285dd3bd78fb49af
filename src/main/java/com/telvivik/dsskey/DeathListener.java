/*
 * Links to a remote binder's death notice and forwards it to a callback; release unlinks it. If
 * linking fails, the binder is kept as null, so release does nothing.
 */
package com.telvivik.dsskey;

import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

public class DeathListener implements IBinder.DeathRecipient {
    private static boolean DEBUG = true;
    private static final String TAG = "DeathListener";
    private IBinder mIBinder;
    private DeathCallbak mDeathCallbak;

    public interface DeathCallbak {
        void onServerDied();
    }

    /**
     * A null binder is accepted; then no death notice is ever delivered.
     */
    DeathListener(IBinder ib, DeathCallbak callbacks) {
        if (DEBUG) Log.d(TAG, "DeathListener() link to " + ib + " binder death");
        if (ib != null) {
            try {
                ib.linkToDeath(this, 0);
            } catch (RemoteException e) {
                Log.w(TAG, "DeathListener() could not link to " + ib + " binder death");
                ib = null;
            }
        }
        mIBinder = ib;
        mDeathCallbak = callbacks;
    }

    /**
     * Called by the binder framework when the linked process dies; it only forwards to the
     * callback.
     */
    public void binderDied() {
        if (DEBUG) Log.d(TAG, mIBinder + " Service died!");
        if (mDeathCallbak != null) {
            mDeathCallbak.onServerDied();
        }
    }

    /**
     * Clears the binder after unlinking, so calling release again is a no-op.
     */
    public void release() {
        if (DEBUG) Log.d(TAG, mIBinder + " release!");
        if (mIBinder != null) {
            mIBinder.unlinkToDeath(this, 0);
            mIBinder = null;
        }
    }
}
