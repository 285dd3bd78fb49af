/*
 * Manages one remote dsskey service at a time. start registers a window token with the window
 * manager and binds the service for a given user. On connection, the controller links to the
 * service binder's death, attaches the token and reports the attach to the listener. Binding and
 * death callbacks are posted to the handler and act only if their DssKeyRecorder is still the
 * current mDssKeyService. stop tears everything down and posts onDssKeyDetached.
 */
package com.telvivik.dsskey;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.UserHandle;
import android.util.Log;
import android.view.Display;
import android.view.IWindowManager;
import android.view.WindowManagerGlobal;

import java.util.NoSuchElementException;

final class DssKeyPanelController {
    private static final String TAG = "DssKeyPanelController";

    private static final long DSSKEY_CONNECTION_TIMEOUT = 5000;

    private Context mContext;
    private Handler mHandler;
    private Listener mListener;
    private final IWindowManager mIWindowManager;

    private DssKeyRecorder mDssKeyService;

    /**
     * Stops the current recorder only when it is bound but has never reported a connection; a
     * connected recorder is left alone. stop removes this runnable from the handler.
     */
    private final Runnable mStopUnconnectedDssKeyRunnable = new Runnable() {
        @Override
        public void run() {
            if (mDssKeyService != null && mDssKeyService.mBound && !mDssKeyService.mConnected) {
                Log.w(TAG, "Bound dsskey did not connect in the time allotted");
                stop();
            }
        }
    };

    /**
     * Both callbacks are delivered by posting to the handler, never called directly.
     */
    public interface Listener {
        public void onDssKeyDetached();
        public void onDssKeyAttached(Binder window);
    }

    public DssKeyPanelController(Context context, Handler handler, Listener listener) {
        mContext = context;
        mHandler = handler;
        mListener = listener;

        mIWindowManager = WindowManagerGlobal.getWindowManagerService();
    }

    /**
     * Calling stop first tears down any previous recorder, which posts its detach, before a new
     * one replaces it. Each failure path below calls stop, which removes the token again and posts
     * onDssKeyDetached, so a failed start still ends in a detach report.
     */
    public void start(Binder token, ComponentName name, boolean isTest, int userId) {
        stop();

        // The recorder becomes current before binding so that its posted connection callbacks pass
        // the identity check against mDssKeyService.
        mDssKeyService = new DssKeyRecorder(token, name, isTest, userId);

        try {
            mIWindowManager.addWindowToken(token, 2030, Display.DEFAULT_DISPLAY, null);
        } catch (RemoteException ex) {
            Log.e(TAG, "Unable to add window token for dsskeyservice.", ex);
            stop();
            return;
        }

        Intent intent = new Intent("com.telvivik.dsskey.DssKeyService");
        intent.setComponent(name);
        intent.addFlags(8388608);
        try {
            if (!mContext.bindServiceAsUser(intent, mDssKeyService,
                    Context.BIND_AUTO_CREATE, UserHandle.of(userId))) {
                Log.e(TAG, "Unable to bind dsskey service: " + intent);
                stop();
                return;
            }
        } catch (SecurityException ex) {
            Log.e(TAG, "Unable to bind dsskey service: " + intent, ex);
            stop();
            return;
        }
        // Set only after bindServiceAsUser returned true; stop unbinds only when this is set, so a
        // failed bind is never unbound.
        mDssKeyService.mBound = true;
    }

    public void stop() {
        if (mDssKeyService != null) {
            DssKeyRecorder oldService = mDssKeyService;
            // Clearing the field first makes a second stop a no-op. Callbacks already posted by
            // the old recorder then fail their identity check and do nothing.
            mDssKeyService = null;

            Log.i(TAG, "Stopping dsskey: name=" + oldService.mName + ", isTest=" + oldService.mIsTest + ", userId=" + oldService.mUserId);

            mHandler.removeCallbacks(mStopUnconnectedDssKeyRunnable);

            // Detach and unlink errors are ignored so teardown still reaches the unbind and the
            // token removal.
            if (oldService.mService != null) {
                try {
                    oldService.mService.detach();
                } catch (RemoteException ex) {
                }
                try {
                    oldService.mService.asBinder().unlinkToDeath(oldService, 0);
                } catch (NoSuchElementException ex) {
                }
                oldService.mService = null;
            }

            if (oldService.mBound) {
                mContext.unbindService(oldService);
            }

            try {
                mIWindowManager.removeWindowToken(oldService.mToken, Display.DEFAULT_DISPLAY);
            } catch (RemoteException ex) {
                Log.w(TAG, "Error removing window token for dsskey.", ex);
            }

            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mListener.onDssKeyDetached();
                }
            });
        }
    }

    /**
     * show, hide and setAnimationEnabled do nothing until attach has stored the service, and
     * remote failures are swallowed.
     */
    public void show() {
        if (mDssKeyService != null && mDssKeyService.mService != null) {
            try {
                mDssKeyService.mService.show();
            } catch (RemoteException ex) {
            }
        }
    }

    public void hide() {
        if (mDssKeyService != null && mDssKeyService.mService != null) {
            try {
                mDssKeyService.mService.hide();
            } catch (RemoteException ex) {
            }
        }
    }

    /**
     * Returns false when no service is attached or when the remote call throws.
     */
    public boolean isShowing() {
        if (mDssKeyService != null && mDssKeyService.mService != null) {
            try {
                return mDssKeyService.mService.isShowing();
            } catch (RemoteException ex) {
            }
        }
        return false;
    }

    public void setAnimationEnabled(boolean enable) {
        if (mDssKeyService != null && mDssKeyService.mService != null) {
            try {
                mDssKeyService.mService.setAnimationEnabled(enable);
            } catch (RemoteException ex) {
            }
        }
    }

    /**
     * Runs on the handler from onServiceConnected. linkToDeath comes before attach so a death
     * during attach still reaches binderDied. mService is assigned only on success, so if this
     * fails, stop sees a null service and skips detach.
     */
    private void attach(IDssKeyService service) {
        try {
            service.asBinder().linkToDeath(mDssKeyService, 0);
            service.attach(mDssKeyService.mToken);
        } catch (RemoteException ex) {
            Log.e(TAG, "The dsskey service died unexceptedly.", ex);
            stop();
            return;
        }

        // The token is captured in a local because mDssKeyService may be replaced or nulled before
        // the posted runnable runs.
        final Binder token = mDssKeyService.mToken;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mListener.onDssKeyAttached(token);
            }
        });

        Log.i(TAG, "Attached dsskey: service=" + service);
        mDssKeyService.mService = service;
    }

    /**
     * Holds one start request's parameters and its connection state. The same object is the
     * ServiceConnection passed to bind and unbind and the death recipient linked to the binder, so
     * stop can unbind and unlink with it.
     */
    private final class DssKeyRecorder implements IBinder.DeathRecipient, ServiceConnection {
        public final Binder mToken;
        public final ComponentName mName;
        public final boolean mIsTest;
        public final int mUserId;

        public boolean mBound;
        public boolean mConnected;

        public IDssKeyService mService;

        public DssKeyRecorder(Binder token, ComponentName name, boolean isTest,
                int userId) {
            mToken = token;
            mName = name;
            mIsTest = isTest;
            mUserId = userId;
        }

        /**
         * The death notice is moved onto the handler, and a recorder that was already stopped or
         * replaced is ignored.
         */
        @Override
        public void binderDied() {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mDssKeyService == DssKeyRecorder.this) {
                        stop();
                    }
                }
            });
        }

        /**
         * mConnected is set even for a stale recorder. Attach happens only when this recorder is
         * still current and has no service yet, which prevents a second attach.
         */
        @Override
        public void onServiceConnected(ComponentName name, final IBinder service) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mConnected = true;
                    if (mDssKeyService == DssKeyRecorder.this && mService == null) {
                        attach(IDssKeyService.Stub.asInterface(service));
                    }
                }
            });
        }

        /**
         * mService is cleared before stop, so stop skips detach and unlink for the lost service
         * but still unbinds and removes the token.
         */
        @Override
        public void onServiceDisconnected(ComponentName name) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mService = null;
                    if (mDssKeyService == DssKeyRecorder.this) {
                        stop();
                    }
                }
            });
        }
    }
}
