package com.telvivik.dsskey;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

/**
 * Base of a service that DssKeyPanelController binds with the action
 * "com.telvivik.dsskey.DssKeyService". Through IDssKeyService, attach hands over the window token,
 * starts the subclass and adds the panel window hidden; show and hide toggle it, and detach stops
 * the subclass and removes the window. Binder calls are moved to the main thread.
 *
 * The window stays added while attached, because a content view that is taken out of its window
 * may drop its listeners for good (DssKeyPanel does so in onDetachedFromWindow).
 */
public abstract class DssKeyService extends Service {
    private static final String TAG = DssKeyService.class.getSimpleName();

    // 2030: the type of the window token that DssKeyPanelController adds for this window
    private static final int WINDOW_TYPE = 2030;

    private final Handler mHandler = new Handler();

    private WindowManager mWindowManager;
    private ContentFrame mContentFrame;
    private IBinder mWindowToken;
    private volatile boolean mShowing;
    private boolean mAnimationEnabled = true;
    private boolean mFocusable;
    private boolean mDebug;

    /**
     * Root of the window. Every key event goes to DssKeyService.dispatchKeyEvent first.
     */
    private class ContentFrame extends FrameLayout {
        public ContentFrame(Context context) {
            super(context);
        }

        @Override
        public boolean dispatchKeyEvent(KeyEvent event) {
            return DssKeyService.this.dispatchKeyEvent(event);
        }
    }

    private final IDssKeyService.Stub mBinder = new IDssKeyService.Stub() {
        @Override
        public void attach(final IBinder token) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    handleAttach(token);
                }
            });
        }

        @Override
        public void detach() {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    handleDetach();
                }
            });
        }

        @Override
        public void show() {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    handleShow();
                }
            });
        }

        @Override
        public void hide() {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    handleHide();
                }
            });
        }

        @Override
        public boolean isShowing() {
            return mShowing;
        }

        @Override
        public void setAnimationEnabled(final boolean enable) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    handleSetAnimationEnabled(enable);
                }
            });
        }
    };

    /**
     * Called on attach, before the window is added. The subclass sets its content view here.
     */
    protected abstract void onDssKeyStarted();

    /**
     * Called on detach, before the window is removed.
     */
    protected abstract void onDssKeyStopped();

    @Override
    public void onCreate() {
        super.onCreate();
        mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        mContentFrame = new ContentFrame(this);
        mContentFrame.setVisibility(View.GONE);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /**
     * Takes effect when the window is added, so it is set before attach.
     */
    public void setFocusable(boolean focusable) {
        mFocusable = focusable;
    }

    /**
     * Logs every call of the controller when true.
     */
    public void setDebug(boolean debug) {
        mDebug = debug;
    }

    /**
     * Replaces the content of the window.
     */
    public void setContentView(View view) {
        mContentFrame.removeAllViews();
        mContentFrame.addView(view);
    }

    /**
     * Receives every key event of the window. The base consumes none, so a key that the subclass
     * leaves goes on to the system's own handling.
     */
    public boolean dispatchKeyEvent(KeyEvent event) {
        return false;
    }

    private void handleAttach(IBinder token) {
        if (mDebug) {
            Log.i(TAG, "attach token=" + token);
        }
        mWindowToken = token;
        onDssKeyStarted();
        mWindowManager.addView(mContentFrame, getWindowAttributes());
    }

    private void handleDetach() {
        if (mDebug) {
            Log.i(TAG, "detach");
        }
        handleHide();
        onDssKeyStopped();
        mWindowManager.removeView(mContentFrame);
        mWindowToken = null;
    }

    private void handleShow() {
        if (mDebug) {
            Log.i(TAG, "show");
        }
        mContentFrame.setVisibility(View.VISIBLE);
        mShowing = true;
    }

    private void handleHide() {
        if (mDebug) {
            Log.i(TAG, "hide");
        }
        mContentFrame.setVisibility(View.GONE);
        mShowing = false;
    }

    private void handleSetAnimationEnabled(boolean enabled) {
        if (mDebug) {
            Log.i(TAG, "setAnimationEnabled " + enabled);
        }
        mAnimationEnabled = enabled;
        // Before attach there is no window yet; the flag is applied when it is added.
        if (mWindowToken != null) {
            mWindowManager.updateViewLayout(mContentFrame, getWindowAttributes());
        }
    }

    /**
     * The window fills the screen. With animation off, windowAnimations is 0, meaning no window
     * animation when the window shows or hides.
     */
    private WindowManager.LayoutParams getWindowAttributes() {
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT,
                WINDOW_TYPE,
                mFocusable ? 0 : WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        lp.token = mWindowToken;
        lp.setTitle(getClass().getSimpleName());
        lp.windowAnimations = mAnimationEnabled ? android.R.style.Animation_Dialog : 0;
        return lp;
    }
}
