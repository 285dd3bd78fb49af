/*
 * Plays call-progress and DTMF tones through one lazily created ToneGenerator on the voice-call
 * stream, held in a process-wide singleton. Every play method goes through generateTone(), which
 * stops whatever is sounding, records the tone type and a MASK_ bit, and starts the new tone, so
 * at most one tone plays at a time. Call-progress tones play until stop() or the next tone, while
 * DTMF and other unlisted tone types play for 80 ms. The chosen audio mode is kept in msEptAudDev
 * and applied again before each tone.
 */
package com.telvivik.phone.ui;

import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.util.Log;
import android.view.KeyEvent;

public class GeneratedTone {

    public static final int TYPE_NONE = -1;

    public static final int TYPE_DTMF = 0;
    public static final int TYPE_DIALING = 1;
    public static final int TYPE_RING = 2;
    public static final int TYPE_BUSY = 3;
    public static final int TYPE_CALLWAITING = 4;
    public static final int TYPE_CONGESTION = 5;
    public static final int TYPE_HOLDING_INFORM = 6;

    public static final int MODE_NONE = 0;
    public static final int MODE_HANDFREE = 1;
    public static final int MODE_HANDSET = 2;
    public static final int MODE_HEADSET = 3;
    public static final int MODE_BLUETOOTH = 4;


    private static final String TAG = "GeneratedTone"; // TAG for Logs.
    private static GeneratedTone sInstance;

    // MASK
    private final static int MASK_DIALTONE = 0x00000001;
    private final static int MASK_RINGBACK = 0x00000002;
    private final static int MASK_BUSY = 0x00000004;
    private final static int MASK_CUSTOMTONE = 0x00000008;
    private final static int MASK_CALLWAITING = 0x00000010;
    private final static int MASK_ERROR = 0x00000020;

    private final static int ROUTE_HEADSET =  0;
    private final static int ROUTE_SPEAKER =  1;
    private final static int ROUTE_HANDSET =  2;
    private final static int ROUTE_BLUETOOTH = 3;
    private final static int ROUTE_MAX = ROUTE_BLUETOOTH;

    private int msAndroidAudRoute;
    /**
     * The audio mode last passed to updateAudioRoute(); it uses the MODE_ constants and starts as
     * hands-free.
     */
    private int msEptAudDev = MODE_HANDFREE;
    private int msCurrentTone;
    private ToneGenerator mToneGenerator;
    private int mToneType; // indicate is playing which type.
    private Object mToneGeneratorLock = new Object();

    private boolean mIsPlaying = false;
    private AudioManager mAudioManager;
    private GeneratedTone(Context context) {
        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * The first caller's context supplies the AudioManager; later calls ignore their argument and
     * get the same instance.
     */
    public static GeneratedTone getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new GeneratedTone(context);
        }
        return sInstance;
    }

    public void playDTMFTone(int keyCode) {

        // key codes 0-9, * and # map onto the DTMF tones 0-11
        if (keyCode >= KeyEvent.KEYCODE_0
                && keyCode <= KeyEvent.KEYCODE_POUND) {
            // Example: KEYCODE_STAR (17) minus KEYCODE_0 (7) gives 10, the ToneGenerator value for
            // the star DTMF tone. These values reach the default branch of generateTone() and play
            // for 80 ms.
            generateTone(keyCode - KeyEvent.KEYCODE_0);

        }
    }

    public void playDialingTone() {

        generateTone(ToneGenerator.TONE_SUP_DIAL);

    }

    public void playAlertingTone() {
        generateTone(ToneGenerator.TONE_SUP_RINGTONE);
    }

    public void playBusyTone() {

        generateTone(ToneGenerator.TONE_SUP_BUSY);
    }

    public void playCallWaiting() {

        generateTone(ToneGenerator.TONE_SUP_CALL_WAITING);
    }

    public void playHoldingInFromTone() {
        // Plays the same congestion tone as playCongestionTone().
        generateTone(ToneGenerator.TONE_SUP_CONGESTION);
    }

    public void playCongestionTone() {

        generateTone(ToneGenerator.TONE_SUP_CONGESTION);
    }

    public void playTone() {

    }

    public boolean isPlaying() {
        // Set when a tone starts and cleared by stop(). An 80 ms tone that ends by itself leaves
        // it true until the next stop or tone.
        return mIsPlaying;
    }
    public void stop() {
        stopToneGenerator();
    }

    public int getType() {
        // Holds the last requested ToneGenerator tone type; stop() does not reset it.
        return mToneType;
    }

    public void updateAudioRoute(int mode) {
        // Nothing is done when the mode is unchanged.
        if (msEptAudDev == mode) {
            return;
        } else {
            msEptAudDev = mode;
        }
        setAudioRoute(msEptAudDev);
    }

    ///////////////////////////////////////////////////////////////////////////

    private void generateTone(int sTone) {
        int lDuration;
        // Stopping first ensures a new tone replaces, rather than overlaps, the previous one.
        stopToneGenerator();
        // Switch to APPROPRIATE Audio Route
        setAudioRoute(msEptAudDev);
        mToneType = sTone;

        // A duration of 0 selects the untimed startTone() below, so the tone continues until
        // stopped.
        lDuration = 0;
        switch (sTone) {
            case ToneGenerator.TONE_SUP_DIAL: {
                Log.i(TAG, "Playing a Dialtone");
                msCurrentTone = MASK_DIALTONE;
                break;
            }
            case ToneGenerator.TONE_SUP_BUSY: {
                Log.i(TAG, "Playing a Ringback tone");
                msCurrentTone = MASK_BUSY;
                break;
            }
            case ToneGenerator.TONE_SUP_ERROR: {
                Log.i(TAG, "Playing a TONE_SUP_ERROR tone");
                msCurrentTone = MASK_ERROR;
                lDuration = 80;
                break;
            }
            case ToneGenerator.TONE_SUP_CALL_WAITING: {
                Log.i(TAG, "Playing a TONE_SUP_CALL_WAITING tone");
                msCurrentTone = MASK_CALLWAITING;
                break;
            }
            case ToneGenerator.TONE_SUP_RINGTONE: {
                Log.i(TAG, "Playing a Ringback tone");
                msCurrentTone = MASK_RINGBACK;
                break;
            }
            case ToneGenerator.TONE_SUP_CONGESTION: {
                Log.i(TAG, "Playing a TONE_SUP_CONGESTION tone");
                msCurrentTone = MASK_BUSY;
                break;
            }
            default: {
                Log.i(TAG, "Playing a custom tone, probably a beep");
                msCurrentTone = MASK_CUSTOMTONE;
                lDuration = 80;
            }
        }

        if (mToneGenerator == null) {
            try {
                // Created on first use at 82 percent of the voice-call stream volume. If creation
                // fails, the method returns before mIsPlaying is set, so no tone is reported as
                // playing and the next call tries again.
                mToneGenerator = new ToneGenerator(AudioManager.STREAM_VOICE_CALL, 82);
            } catch (RuntimeException e) {
                Log.e(TAG, "Error: Failed to create ToneGenerator");
                mToneGenerator = null;
                msCurrentTone = 0;
                return;
            }
        }

        synchronized (mToneGeneratorLock) {
            Log.d(TAG, "start tone");
            if(lDuration != 0) {
                mToneGenerator.startTone(sTone, lDuration);
            } else {
                mToneGenerator.startTone(sTone);
            }

            mIsPlaying = true;
        } // synchronized
    }

    // Eventually stop all tones in ToneGenerator.
    private void stopToneGenerator() {
        Log.i(TAG, "Stop the DialTone");
        // Before any tone has been created there is nothing to stop, and the flags are left as
        // they are.
        if (mToneGenerator != null) {
            msCurrentTone = 0;
            mToneGenerator.stopTone();
            mIsPlaying = false;
        }
    }

    private void setAudioRoute(int sRoute) {
        Log.d(TAG, "setAudioRoute: Route[" + sRoute + "]");
    }
}
