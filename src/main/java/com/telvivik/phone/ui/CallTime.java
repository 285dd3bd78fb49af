package com.telvivik.phone.ui;

import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;

/**
 * Handler that ticks every INTERVAL and reports whole seconds to the listener. It runs on the
 * Looper of the thread that created it.
 */
public class CallTime extends Handler {

    private static final String TAG = "CallScreen/CallTime";
    private static final boolean DBG = false;

    private static final long INTERVAL = 1000; // millisecond

    public static final int STATE_NONE = 0;
    public static final int STATE_TICK_UP = 1;
    public static final int STATE_TICK_DOWN = 2;

    public interface OnTickListener {
        public void onTickForCallTimeElapsed(long timeElapsed);
    }

    private int mState = STATE_NONE;
    private long mStartTime;
    private long mLastReportedTime; // SystemClock.uptimeMillis()
    private long mCountdownTime;
    private boolean mTimerRunning;

    private OnTickListener mListener;
    private PeriodicTimerCallback mTimerCallback;

    public CallTime(OnTickListener listener) {
        mListener = listener;
        mTimerCallback = new PeriodicTimerCallback();
    }

    public int getState() {
        return mState;
    }

    /**
     * Start running the call timer, counting up from the given start time.
     */
    public void periodicUpdateCallTimer(long startTime) {
        // startTime must be on the SystemClock.uptimeMillis clock. The listener is told twice at
        // once: with startTime five seconds ago, it gets 4, then 5.
        mState = STATE_TICK_UP;
        // Subtract one interval from the current time for the first report
        mLastReportedTime = SystemClock.uptimeMillis() - INTERVAL;
        Log.v(TAG, "periodicUpdateCallTimer startTime = " + startTime + ", now="
                + SystemClock.uptimeMillis());
        mStartTime = startTime;
        updateElapsedTime();
        periodicUpdateTimer();
    }

    public void periodicUpdateCountDownTimer(long time) {
        mState = STATE_TICK_DOWN;
        mLastReportedTime = SystemClock.uptimeMillis();
        mStartTime = mLastReportedTime;
        // time is in seconds: 30 gives a 30000 ms countdown, and the first report is 30.
        mCountdownTime = INTERVAL * time;
        periodicUpdateTimer();
    }

    /**
     * Cancels the call timer.
     */
    public void cancel() {
        // Removes the pending tick, so no further reports arrive and isRunning turns false.
        removeCallbacks(mTimerCallback);
        mTimerRunning = false;
        mState = STATE_NONE;
    }

    public boolean isRunning() {
        return mState != STATE_NONE;
    }

    /**
     * Reports the current time in seconds to the listener, if any.
     */
    private void updateElapsedTime() {
        if (mListener != null) {
            int timeElapsed = getReportTime();
            if (timeElapsed < 0) {
                Log.e(TAG, "start time (" + mStartTime + ") is much larger than current time");
            }
            mListener.onTickForCallTimeElapsed(timeElapsed);
        }
    }

    /**
     * Returns the seconds to report: elapsed time when ticking up, remaining time when
     * ticking down. Cancels the timer once the countdown has run out.
     */
    private int getReportTime() {
        // Measured up to the last report time, not the current time.
        long elapsedTime = (mLastReportedTime - mStartTime);
        double time = elapsedTime / (double) 1000;
        if (mState == STATE_TICK_DOWN) {
            time = (mCountdownTime - elapsedTime) / (double) 1000;
            // The countdown stops only once remaining time is zero or less. Stopping inside the
            // report is why the next tick is posted before reporting, so cancel can remove it.
            if (time <= 0) {
                cancel();
            }
        }
        if (time < 0) {
            time = 0;
        }
        // Rounds half to even: 1.4 s gives 1, 1.5 s gives 2, 2.5 s gives 2.
        return (int) Math.rint(time);
    }

    /**
     * Implementation of the periodic timer updates, posted through this Handler.
     */
    private void periodicUpdateTimer() {
        mTimerRunning = true;
        long now = SystemClock.uptimeMillis();
        postDelayed(mTimerCallback, INTERVAL);
        // Store the most recent time that we reported.
        mLastReportedTime = now;
        // Alert the listener after posting the next callback.
        updateElapsedTime();
    }

    private class PeriodicTimerCallback implements Runnable {

        @Override
        public void run() {
            mTimerRunning = false;
            periodicUpdateTimer();
        }
    }

}
