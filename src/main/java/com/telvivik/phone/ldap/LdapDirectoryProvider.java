package com.telvivik.phone.ldap;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract.PhoneLookup;

import com.telvivik.phone.ui.ContactInfo;

/**
 * The contacts directory of the LDAP servers: the contacts provider hands it the PhoneLookup of
 * its directory, and it answers the first name the servers' loaders find for the number, with
 * photo id 0. No match, or no reachable server, gives an empty cursor.
 */
public class LdapDirectoryProvider extends ContentProvider {

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(new String[] { PhoneLookup.DISPLAY_NAME, PhoneLookup.PHOTO_ID });
        LdapLoaderManager manager = LdapLoaderManager.getInstance(getContext());
        int count = manager.getLoaderCount();
        for (int i = 0; i < count && cursor.getCount() == 0; i++) {
            LdapLoader loader = manager.getLoader(i);
            loader.setSearchNumber(uri.getLastPathSegment());
            ContactInfo info = loader.loadInBackground();
            if (info != null) {
                cursor.addRow(new Object[] { info.getName(), 0 });
            }
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
