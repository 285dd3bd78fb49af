/*
 * Stand-in for the contacts app's contact picker, which answers ACTION_PICK on
 * ContactsContract.Contacts.CONTENT_URI: it lists the contacts of the contacts provider by name and
 * returns the one clicked as its content URI (contacts/ID). Device registers it at boot and hands
 * its result to the activity that asked.
 */
package com.telvivik.device;

import android.app.ListActivity;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract.Contacts;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

public class ContactPicker extends ListActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Contacts");
        Cursor contacts = getContentResolver().query(Contacts.CONTENT_URI,
                new String[] { Contacts._ID, Contacts.DISPLAY_NAME }, null, null, Contacts.DISPLAY_NAME);
        setListAdapter(new SimpleCursorAdapter(this, android.R.layout.simple_list_item_1, contacts,
                new String[] { Contacts.DISPLAY_NAME }, new int[] { android.R.id.text1 }, 0));
    }

    @Override
    protected void onListItemClick(ListView list, View view, int position, long id) {
        setResult(RESULT_OK, new Intent().setData(ContentUris.withAppendedId(Contacts.CONTENT_URI, id)));
        finish();
    }
}
