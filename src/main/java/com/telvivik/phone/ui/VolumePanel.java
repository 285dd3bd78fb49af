/*
 * Shows volume-up, volume-down and mute buttons whose stream and mute icon follow the phone's call
 * state. A PhoneStateListener picks the stream the buttons adjust and the icon to show, a
 * CallStateListener refreshes the icon on mute events, and a ringer-mode broadcast receiver
 * refreshes it while ringing. The view holders and telephony listener are set up in
 * onFinishInflate and the receiver in onAttachedToWindow, and all three are removed in
 * onDetachedFromWindow. A volume press adjusts the stream, reports the new level to UIManager,
 * then resets the ringer mode from the ring volume.
 */
package com.telvivik.phone.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.PowerManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.telvivik.phone.CallStateListener;
import com.telvivik.phone.PhoneApp;
import com.telvivik.phone.R;
import com.telvivik.phone.UIManager;

public class VolumePanel extends RelativeLayout implements View.OnClickListener {

    private static final String TAG = "VolumePanel";
    /**
     * Partial wake lock held only around each adjustStreamVolume call in handleVolumeKey, so the
     * device stays awake while the volume changes.
     */
    private PowerManager.WakeLock mWakeLock;
    private TelephonyManager mTelephonyManager;

    /**
     * Stream the up and down buttons adjust; updateMuteState sets it to STREAM_RING while ringing
     * or idle and to STREAM_VOICE_CALL while off hook.
     */
    private int mAudioStream = AudioManager.STREAM_VOICE_CALL;

    private CallStateListener mCallListener = new CallStateListener() {

        @Override
        public void onEventMute(int type) {
            updateCallMute(type);

        }
    };

    private PhoneStateListener mPhoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            updateMuteState(state);
        }
    };

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            // Ringer mode changes are acted on only while a call is ringing, when the mute icon
            // reflects the ringer mode; in other states the broadcast is ignored.
            int state = PhoneApp.getInstance().getPhoneState();

            if (TelephonyManager.CALL_STATE_RINGING == state) {

                String action = intent.getAction();

                if (AudioManager.RINGER_MODE_CHANGED_ACTION.equals(action)) {
                    updateRingMute();
                }
            }

        }

    };

    public VolumePanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        PowerManager pm = (PowerManager) context
                .getSystemService(Context.POWER_SERVICE);
        mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                "VolumePanel.mWakeLock");
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        findViewById(R.id.volume_up).setOnClickListener(this);

        findViewById(R.id.volume_down).setOnClickListener(this);

        findViewById(R.id.volume_mute).setOnClickListener(this);

        // The 1 passed here is paired with the 0 passed in onDetachedFromWindow.
        UIManager.getDefault().listen(mCallListener, 1);

        mTelephonyManager = (TelephonyManager) getContext().getSystemService(
                Context.TELEPHONY_SERVICE);

        mTelephonyManager.listen(mPhoneStateListener,
                PhoneStateListener.LISTEN_CALL_STATE);

        // Reads the call state at once, so the icon and stream are set without waiting for a state
        // change.
        int state = mTelephonyManager.getCallState();
        updateMuteState(state);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        IntentFilter filter = new IntentFilter();
        filter.addAction(AudioManager.RINGER_MODE_CHANGED_ACTION);
        // Registered only while attached; onDetachedFromWindow unregisters it.
        getContext().registerReceiver(mReceiver, filter);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        UIManager.getDefault().listen(mCallListener, 0);
        mTelephonyManager.listen(mPhoneStateListener,
                PhoneStateListener.LISTEN_NONE);
        getContext().unregisterReceiver(mReceiver);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.volume_mute:
            handleMute();
            break;
        case R.id.volume_up:
            handleVolumeKey(mAudioStream, KeyEvent.KEYCODE_VOLUME_UP);
            break;
        case R.id.volume_down:
            handleVolumeKey(mAudioStream, KeyEvent.KEYCODE_VOLUME_DOWN);
            break;
        }
    }

    private void handleMute() {
        UIManager.getDefault().setMute();
    }

    /**
     * Handle volume key events.
     */
    private void handleVolumeKey(int streamType, int direction) {
        final AudioManager audioManager = (AudioManager) getContext()
                .getSystemService(Context.AUDIO_SERVICE);

        if (audioManager != null) {

            try {
                mWakeLock.acquire();
                // direction is a key code, not an AudioManager constant: KEYCODE_VOLUME_UP maps to
                // ADJUST_RAISE and any other value to ADJUST_LOWER, and FLAG_SHOW_UI shows the
                // system volume display.
                audioManager
                        .adjustStreamVolume(
                                streamType,
                                direction == KeyEvent.KEYCODE_VOLUME_UP ? AudioManager.ADJUST_RAISE
                                        : AudioManager.ADJUST_LOWER,
                                AudioManager.FLAG_SHOW_UI);
            } finally {
                // Releasing in finally keeps the lock from staying held if adjustStreamVolume
                // throws.
                mWakeLock.release();
            }
            // The call service plays the call's audio, so it gets the new volume too.
            UIManager.getDefault().setVolume(audioManager.getStreamVolume(streamType));

            // Keep the ringer mode in line with the ring volume.
            int mRingVolume = audioManager.getStreamVolume(2);

            // This check runs after every button press, whichever stream was adjusted: a ring
            // level of 0 sets silent mode and any higher level sets normal mode, which also
            // replaces vibrate mode.
            if (mRingVolume <= 0) {
                audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
            } else {
                audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
            }
        }
    }

    private void updateCallMute(int CallMute) {

        ImageView muteView = (ImageView) findViewById(R.id.volume_mute);

        // A mute value of 1 shows the unmute icon; any other value, including 0, shows the mute
        // icon.
        if (1 == CallMute) {
            muteView.setImageResource(R.drawable.ic_call_unmute);
        } else {
            muteView.setImageResource(R.drawable.ic_call_mute);
        }

    }

    private void updateRingMute() {

        ImageView muteView = (ImageView) findViewById(R.id.volume_mute);

        final AudioManager am = (AudioManager) getContext().getSystemService(
                Context.AUDIO_SERVICE);

        final int ringerMode = am.getRingerMode();
        Log.i(TAG, "updateRingMute ringerMode = " + ringerMode);
        // Silent and vibrate both show the ring-unmute icon and normal shows ring-mute; any other
        // mode leaves the current icon unchanged.
        switch (ringerMode) {
        case AudioManager.RINGER_MODE_SILENT:

            muteView.setImageResource(R.drawable.ic_ring_unmute);
            break;
        case AudioManager.RINGER_MODE_VIBRATE:

            muteView.setImageResource(R.drawable.ic_ring_unmute);
            break;
        case AudioManager.RINGER_MODE_NORMAL:
            muteView.setImageResource(R.drawable.ic_ring_mute);

            break;
        default:
            break;
        }
    }

    private void updateMuteState(int state) {

        // Ringing shows ringer-mode state and targets the ring stream, off hook shows call mute
        // and targets the voice stream, and idle shows call mute but targets the ring stream.
        if (TelephonyManager.CALL_STATE_RINGING == state) {
            updateRingMute();
            mAudioStream = AudioManager.STREAM_RING;
        } else if (TelephonyManager.CALL_STATE_OFFHOOK == state) {
            updateCallMute(PhoneApp.getInstance().getMute());
            mAudioStream = AudioManager.STREAM_VOICE_CALL;
        } else {
            updateCallMute(PhoneApp.getInstance().getMute());
            mAudioStream = AudioManager.STREAM_RING;
        }
    }

}
