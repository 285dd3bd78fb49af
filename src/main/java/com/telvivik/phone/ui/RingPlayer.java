/*
 * Plays a looping ringtone on the ring stream for an incoming number, using the matching contact's
 * custom ringtone or else the system default. A singleton created on first use holds at most one
 * MediaPlayer: playRingTone resolves the ringtone, then prepares a player and starts it only when
 * the ring volume is non-zero, and stopRingtone resets and releases it. The number is first
 * resolved to a contact id through PhoneLookup, and that contact's CUSTOM_RINGTONE column is then
 * read.
 */
package com.telvivik.phone.ui;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.PhoneLookup;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;

public class RingPlayer {
    private static final String TAG = "RingPlayer";
    private static final boolean DEBUG = true;

    private static final String RINGTONE = "android.resource://com.android.contacts/raw/ring";

    private static RingPlayer sInstance;

    private AudioManager mAudioManager;
    private MediaPlayer mPlayer;

    private Context mContext;
    private Uri mRingUri;

    /**
     * The Context passed on the first call is kept; the argument is ignored on later calls.
     */
    public static RingPlayer getInstance(Context ctx) {
        if (sInstance == null) {
            sInstance = new RingPlayer(ctx);
        }
        return sInstance;
    }

    private RingPlayer(Context ctx) {
        mContext = ctx;
        mAudioManager = (AudioManager) mContext
                .getSystemService(Context.AUDIO_SERVICE);
    }

    public void playRingTone(String number) {
        // A ringtone already playing is left alone, even when the number differs.
        if (mPlayer != null && mPlayer.isPlaying()) {
            return;
        }
        
        Uri ringtone = getRingtone(number);
        try {
            // An IOException leaves mPlayer null, so nothing is started.
            openMediaPlayer(ringtone, AudioManager.STREAM_RING);
        } catch (IOException e) {
            Log.e(TAG, "playRingTone() caught ", e);
            mPlayer = null;
        }

        if (mPlayer != null) {
            // With ring volume 0 the player stays prepared but silent; isPlaying() then returns
            // false, while stopRingtone() can still release it.
            if (mAudioManager.getStreamVolume(AudioManager.STREAM_RING) != 0) {
                mPlayer.start();
            }
        }
    }

    public void stopRingtone() {
        if (mPlayer != null) {
            mPlayer.reset();
            mPlayer.release();
            mPlayer = null;
        }
    }

    public boolean isPlaying() {
        return (mPlayer != null && mPlayer.isPlaying());
    }

    /**
     * Falls back to the default ringtone when no contact matches or the contact has no custom
     * ringtone; that default may be null, which openMediaPlayer treats as having no source.
     */
    private Uri getRingtone(String number) {
        Uri ret;
        long cid = getContactIdFromNumber(number);
        if (cid == -1) {
            ret = RingtoneManager.getActualDefaultRingtoneUri(mContext,
                    RingtoneManager.TYPE_RINGTONE);
        } else {
            // check contact's custom ringtone.
            Uri contactUri = ContentUris.withAppendedId(Contacts.CONTENT_URI, cid);
            String ringtone = null;

            Cursor cursor = mContext.getContentResolver().query(contactUri,
                    new String[] { Contacts.CUSTOM_RINGTONE }, null, null, null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        ringtone = cursor.getString(cursor.getColumnIndex(
                                Contacts.CUSTOM_RINGTONE));
                    }
                } finally {
                    cursor.close();
                }
            }

            if (DEBUG)
                Log.d(TAG, "getRingtone number = " + number + ", ringtone = " + ringtone);
            ret = !TextUtils.isEmpty(ringtone) ? Uri.parse(ringtone)
                    : RingtoneManager.getActualDefaultRingtoneUri(mContext,
                    RingtoneManager.TYPE_RINGTONE);
        }
        return ret;
    }

    /**
     * Returns the id of the first match, or -1 when the lookup finds nothing or the query returns
     * null.
     */
    private long getContactIdFromNumber(String phoneNumber) {
        long ret = -1;
        ContentResolver cr = mContext.getContentResolver();
        Uri uri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI,
                Uri.encode(phoneNumber));
        Cursor c = cr.query(uri, new String[] { PhoneLookup._ID },
                null, null, null);
        if (c != null) {
            try {
                if (c.moveToFirst()) {
                    ret = c.getLong(c.getColumnIndex(PhoneLookup._ID));
                }
            } finally {
                c.close();
            }
        }
        return ret;
    }

    /**
     * The stream type and looping are set before prepare(); a null uri releases the new player and
     * leaves mPlayer null.
     */
    private void openMediaPlayer(Uri uri, int streamType) throws IOException {
        mPlayer = new MediaPlayer();
        if (uri != null) {
            mPlayer.setDataSource(mContext, uri);
            mPlayer.setAudioStreamType(streamType);
            mPlayer.setLooping(true);
            mPlayer.prepare();
        } else {
            Log.e(TAG, "Data source is null!!!");
            mPlayer.release();
            mPlayer = null;
        }
    }
}
