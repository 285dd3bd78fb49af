/*
 * Stand-in for the device's contacts provider (authority com.android.contacts), read from a plain
 * data file (stubs/config/contacts.conf, or the file named by the system property
 * "telvivik.contacts"): "ID | DISPLAY NAME | NUMBER, ..." lines. It answers what the DSS keys and
 * their editor ask: a contact by its URI (contacts/ID), the numbers of a contact
 * (Phone.CONTENT_URI with "contact_id=?") and the directories (the default one only). Other
 * queries get no cursor, as from a missing provider.
 */
package com.telvivik.device;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Directory;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ContactsProvider extends ContentProvider {
    private final List<String[]> mContacts = new ArrayList<>();

    @Override
    public boolean onCreate() {
        String path = System.getProperty("telvivik.contacts", "stubs/config/contacts.conf");
        try (BufferedReader reader = new BufferedReader(new FileReader(path))) {
            for (String line; (line = reader.readLine()) != null; ) {
                String[] fields = line.split("\\|");
                if (!line.trim().startsWith("#") && fields.length == 3) {
                    mContacts.add(new String[] {fields[0].trim(), fields[1].trim(), fields[2].trim()});
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("contacts file " + path, e);
        }
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<String> path = uri.getPathSegments();
        if (path.size() == 2 && path.get(0).equals("contacts")) {
            MatrixCursor cursor = new MatrixCursor(projection != null ? projection : new String[] {Contacts._ID, Contacts.DISPLAY_NAME});
            for (String[] contact : mContacts) {
                if (contact[0].equals(path.get(1))) {
                    cursor.addRow(row(cursor, contact[0], contact[1], null));
                }
            }
            return cursor;
        }
        if (uri.equals(Directory.CONTENT_URI)) {
            MatrixCursor cursor = new MatrixCursor(projection != null ? projection : new String[] {Directory._ID});
            cursor.addRow(row(cursor, String.valueOf(Directory.DEFAULT), null, null));
            return cursor;
        }
        if (uri.equals(Phone.CONTENT_URI) && (Phone.CONTACT_ID + "=?").equals(selection)) {
            MatrixCursor cursor = new MatrixCursor(projection != null ? projection : new String[] {Phone.CONTACT_ID, Phone.NUMBER});
            for (String[] contact : mContacts) {
                if (contact[0].equals(selectionArgs[0])) {
                    for (String number : contact[2].split("\\s*,\\s*")) {
                        cursor.addRow(row(cursor, contact[0], contact[1], number));
                    }
                }
            }
            return cursor;
        }
        return null;
    }

    private static Object[] row(MatrixCursor cursor, String id, String name, String number) {
        String[] columns = cursor.getColumnNames();
        Object[] row = new Object[columns.length];
        for (int i = 0; i < columns.length; i++) {
            switch (columns[i]) {
                case Contacts._ID:
                case Phone.CONTACT_ID:
                    row[i] = id;
                    break;
                case Contacts.DISPLAY_NAME:
                    row[i] = name;
                    break;
                case Phone.NUMBER:
                    row[i] = number;
                    break;
                default:
                    break;
            }
        }
        return row;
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
