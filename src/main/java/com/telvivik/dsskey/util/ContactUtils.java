package com.telvivik.dsskey.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.util.Log;

import com.telvivik.phone.PhoneNumberFormatManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps one contact URI. The contact id is taken from the URI's last path segment and is replaced
 * whenever getDisplayName runs.
 */
public class ContactUtils {
    private static final String TAG = "ContactUtils";

    private Context mContext;
    private long mContactId = -1;
    private Uri mUri;

    private ContentObserver mObserver;
    private Handler mHandler;

    private ContactUtils(Context context, Uri uri){
        mUri = uri;
        mContext = context;
        String idStr = uri.getLastPathSegment();
        // The id stays -1 when the segment is not an int, including numbers beyond int range.
        try{
            mContactId = Integer.valueOf(idStr);
        }catch(NumberFormatException e){
            // last path segment is not a numeric id
        }
    }

    public static ContactUtils create(Context context, Uri uri){
        return new ContactUtils(context, uri);
    }

    /**
     * Returns "" when there is no cursor or no row. In that case the cached id is reset to -1,
     * which makes getPhoneNumbers return null.
     */
    public String getDisplayName(){
        String name = "";
        ContentResolver cr = mContext.getContentResolver();
        long contactId = -1;
        Cursor cursor = cr.query(mUri, new String[]{
                ContactsContract.Contacts._ID,
                ContactsContract.Contacts.DISPLAY_NAME,
        }, null, null, null);
        if(cursor != null){
            try{
                if(cursor.moveToFirst()){
                    contactId = cursor.getLong(cursor.getColumnIndex(ContactsContract.Contacts._ID));
                    name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                }
            }finally{
                cursor.close();
            }
        }

        mContactId = contactId;
        return name;
    }

    /**
     * Returns null while the contact id is -1. Otherwise returns an array, possibly empty, of
     * numbers passed through PhoneNumberFormatManager.
     */
    public String[] getPhoneNumbers(){
        String[] NUM = null;
        List<String> list = new ArrayList<String>();
        ContentResolver cr = mContext.getContentResolver();

        if(mContactId != -1){
            Cursor cursor = cr.query(Phone.CONTENT_URI, null, Phone.CONTACT_ID + "=?",
                    new String[] { String.valueOf(mContactId) }, null);
            if(cursor != null){
                try{
                    if (cursor.moveToFirst()) {
                        do {
                            String no = cursor.getString(cursor.getColumnIndex(Phone.NUMBER));
                            CharSequence formatedNumber = PhoneNumberFormatManager.getInstance(mContext).
                                    formatCalledNumber(no);
                            list.add(formatedNumber.toString());
                        } while (cursor.moveToNext());
                    }
                }finally {
                    cursor.close();
                }
            }
            NUM = list.toArray(new String[list.size()]);
        }

        return NUM;
    }

    /**
     * True only when the URI query returns at least one row. A null cursor counts as not existing.
     */
    public boolean exist(){
        boolean exist = false;
        ContentResolver cr = mContext.getContentResolver();
        Cursor cursor = cr.query(mUri, null, null, null, null);
        if(cursor != null){
            try{
                exist = cursor.getCount() > 0;
            }finally{
                cursor.close();
            }
        }

        return exist;
    }

    public void registerContactUpdateListener(final ContactUpdateListener listener){
        // The no-argument Handler binds to the calling thread's Looper, so that thread must have
        // one, and onChange runs there. Changes to descendant URIs also trigger the listener.
        mHandler = new Handler();
        mObserver = new ContentObserver(mHandler){
            @Override
            public void onChange(boolean selfChange) {
                Log.i(TAG, "ContactUtils onChange mUri = " + mUri);
                listener.onContactUpdate();
            }
        };
        ContentResolver cr = mContext.getContentResolver();
        cr.registerContentObserver(mUri, true, mObserver);
    }

    /**
     * Does nothing when no observer is registered.
     */
    public void unregisterContactUpdateListener(){
        if(mObserver != null){
            ContentResolver cr = mContext.getContentResolver();
            cr.unregisterContentObserver(mObserver);
            mHandler = null;
            mObserver = null;
        }
    }

    public interface ContactUpdateListener{
        void onContactUpdate();
    }
}
