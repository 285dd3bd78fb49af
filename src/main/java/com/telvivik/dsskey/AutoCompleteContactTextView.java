/*
 * A phone-number entry field that suggests contacts while querying is enabled. Each edit is
 * debounced by 600 ms, then one CursorLoader per contacts directory from getDirectoryIds filters
 * contacts by the typed text. Every finished loader's rows are appended to mDataRawList and
 * rebuilt into one MatrixCursor for MyAdapter, capped at MAX_LENGTH rows. Picking a row replaces
 * the text with the contact's first phone number and puts the name into the optional name view.
 * The drop-down is then disabled through a huge threshold until the next query. Loaders and
 * listeners exist only when the view is created with an Activity context.
 */
package com.telvivik.dsskey;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.CursorAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class AutoCompleteContactTextView extends AutoCompleteTextView
    implements TextWatcher, LoaderManager.LoaderCallbacks<Cursor>,
    AdapterView.OnItemClickListener {

    private static final boolean DEBUG = true;
    private static final String TAG = "ContactTextView";

    // constants
    private static final long DELAYED_QUERY_TIME = 600;
    private static final String SNIPPET_ARGS = "";
    private static final String SNIPPET_ELLIPSIS = "";
    private static final int SNIPPET_MAX_TOKENS = 5;
    private static final char SNIPPET_START_MATCH = 1;
    private static final char SNIPPET_END_MATCH = 1;
    /**
     * Column name for the source directory in the merged rows of PROJECTION.
     */
    private static final String DIRECTORY_ID = "directory_id";
    /**
     * Bundle key that carries the filter URI from resetQueryLoader to onCreateLoader.
     */
    private static final String ARG_KEY_URI = "uri";

    // Maximum number of rows shown in the drop down
    private static final int MAX_LENGTH = 20;
    /**
     * onLoadFinished reads loader cursors by position 0, 1 and 2, so this order must stay id,
     * name, has-number.
     */
    private static final String[] QUERY_PROJECTION = {
        ContactsContract.Contacts._ID,
        ContactsContract.Contacts.DISPLAY_NAME_PRIMARY,
        ContactsContract.Contacts.HAS_PHONE_NUMBER,
    };

    /**
     * Layout of each merged row built in onLoadFinished: running row id, directory id, contact id,
     * display name, has-number. The COLUME_* indices below address these positions.
     */
    private static final String[] PROJECTION = {
        ContactsContract.Contacts._ID,
        DIRECTORY_ID,
        ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
        ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
        ContactsContract.CommonDataKinds.Phone.HAS_PHONE_NUMBER,
    };

    /**
     * COLUME_* indices address PROJECTION, while QUERY_COLUME_* indices address QUERY_PROJECTION.
     */
    private static final int COLUME_DIRECTORY_ID = 1;
    private static final int COLUME_CONTACT_ID = 2;
    private static final int QUERY_COLUME_CONTACT_ID = 0;
    private static final int COLUME_DISPLAY_NAME = 3;
    private static final int COLUME_HAS_NUMBER = 4;
    private static final int QUERY_COLUME_DISPLAY_NAME = 1;
    private static final int QUERY_COLUME_NUMBER = 2;

    /**
     * Last text sent to startQuery. It suppresses repeat queries for the same text, and
     * getContactNumber returns it when no number is found.
     */
    private String mQueryValue;

    /**
     * False by default, so no query runs until setQueryEnabled(true).
     */
    private boolean mQueryEnabled;
    private LoaderManager mLoaderManager;
    private MyAdapter mAdapter;
    private TextView mNameView;
    /**
     * Number produced by the last row click. The replacement text fires afterTextChanged, and 600
     * ms later resetQueryLoader sees the text equal to this value and skips the search.
     */
    private CharSequence mSelectedString;
    /**
     * Gates showDropDown in onLoadFinished, so late loader results do not reopen the list after a
     * selection.
     */
    private boolean mDropDownEnabled;

    /**
     * Posted by startQuery. Removing and reposting it on every new text means only the last edit
     * within 600 ms starts loaders.
     */
    private Runnable mDelayedQueryTask = new Runnable() {
        public void run() {
            resetQueryLoader();
        }
    };

    /**
     * Without an Activity there is no LoaderManager, so no listeners are added and the view acts
     * as a plain text field. It starts with the drop-down disabled and an adapter with no cursor.
     */
    public AutoCompleteContactTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            mLoaderManager = activity.getLoaderManager();
        }
        if (mLoaderManager != null) {
            addTextChangedListener(this);
            setOnItemClickListener(this);
        }
        setDropDownEnabled(false);
        mAdapter = new MyAdapter(context, null);
        setAdapter(mAdapter);
    }

    /**
     * Disabling also hides any open list. Re-enabling starts nothing by itself; the next edit
     * triggers the query.
     */
    public void setQueryEnabled(boolean enabled) {
        if (mQueryEnabled != enabled) {
            mQueryEnabled = enabled;
            if (!enabled) {
                setDropDownEnabled(false);
                dismissDropDown();
            }
        }
    }

    /**
     * Optional view that receives the display name of a clicked contact. With null, only the
     * number is filled in.
     */
    public void setNameView(TextView v) {
        mNameView = v;
    }

    /**
     * override for: the implement of AutoCompleteTextView
     */
    @Override
    protected CharSequence convertSelectionToString(Object selectedItem) {
        // The item is the adapter cursor positioned on the chosen row. The result is that
        // contact's first phone number, or the typed text if none is found.
        final Cursor cursor = (Cursor) selectedItem;
        final String number = getContactNumber(cursor);
        return number;
    }

    /**
     * override inter face: AdapterView.OnItemClickListener
     */
    public void onItemClick(AdapterView<?> parent, View view,
            int position, long id) {
        // The adapter cursor is the merged MatrixCursor, so the name comes from PROJECTION column
        // 3.
        final Cursor c = (Cursor)mAdapter.getItem(position);

        if (mNameView != null) {
            final String name = c.getString(COLUME_DISPLAY_NAME);
            mNameView.setText(name);
        }

        // Remembers the replacement text so the delayed query it triggers is ignored in
        // resetQueryLoader.
        mSelectedString = convertSelectionToString(c);
        setDropDownEnabled(false);
        dismissDropDown();
    }

    /**
     * override inter face:  TextWatcher
     */
    public void afterTextChanged(Editable s) {
        // Empty text starts no query, and queries are skipped entirely while disabled.
        if (mQueryEnabled && s.length() > 0) {
            startQuery(s.toString());
        }
    }

    /**
     * override inter face: TextWatcher
     */
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Do nothing
    }

    /**
     * override inter face: TextWatcher
     */
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Do nothing
    }

    /**
     * Integer.MAX_VALUE means no typed length reaches the threshold, so the widget's own filtering
     * never opens the list. Threshold 2 lets it open again.
     */
    private void setDropDownEnabled(boolean enabled) {
        mDropDownEnabled = enabled;
        if (enabled) {
            setThreshold(2); // default value
        } else {
            setThreshold(Integer.MAX_VALUE);
        }
    }

    /**
     * Identical text is ignored. New text restarts the 600 ms countdown; for example, typing "1",
     * "12", "123" quickly runs one query, for "123".
     */
    private void startQuery(String queryValue) {
        if (!TextUtils.equals(mQueryValue, queryValue)) {
            mQueryValue = queryValue;
            removeCallbacks(mDelayedQueryTask);
            postDelayed(mDelayedQueryTask, DELAYED_QUERY_TIME);
            if (DEBUG) Log.i(TAG, "startQuery " + mQueryValue);
        }
    }

    /**
     * Drops the previous cursor and accumulated rows first, so every result list is rebuilt from
     * scratch for the current text.
     */
    private void resetQueryLoader() {
        mAdapter.changeCursor(null);
        mDataRawList.clear();

        if (TextUtils.equals(getText(), mSelectedString)) {
            if (DEBUG) Log.i(TAG, "resetQueryLoader selected, ignore! " + mSelectedString);
            return;
        }

        // Turned on before loaders start, so onLoadFinished is allowed to show the list.
        setDropDownEnabled(true);

        final long[] directoryIds = getDirectoryIds();
        if (mLoaderManager != null && directoryIds != null) {
            // Each directory gets its own loader, whose id is the directory id cast to int.
            // onLoadFinished recovers the source directory through loader.getId().
            for (int i = 0; i < directoryIds.length; i++) {
                final Bundle args = new Bundle();
                final Uri uri = buildQueryUri(directoryIds[i], mQueryValue, MAX_LENGTH);
                args.putParcelable(ARG_KEY_URI, uri);
                mLoaderManager.restartLoader(
                        (int)directoryIds[i], args, this/*LoaderCallbacks<Cursor>*/);
            }
        }
    }

    /**
     * Override the interface in LoaderManager.LoaderCallbacks<Cursor>
     */
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The URI was built in resetQueryLoader from the current text, directory and MAX_LENGTH.
        final Uri uri = args.getParcelable(ARG_KEY_URI);
        return new CursorLoader(getContext(), uri,
                QUERY_PROJECTION, null, null, null);
    }

    /**
     * Override the interface in LoaderManager.LoaderCallbacks<Cursor>
     */
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Loaders for different directories finish separately. Each one rebuilds the cursor from
        // all rows kept so far plus its own new rows.
        if (data != null) {
            final int directoryId = loader.getId();
            final MatrixCursor c = new MatrixCursor(PROJECTION);

            for (int i = 0; i < mDataRawList.size(); i++) {
                final Object[] row = mDataRawList.get(i);
                c.addRow(row);
            }

            // The loader owns data and closes it itself, so it is only read here.
            int id = mAdapter.getCount();
            // A loader can deliver a cursor that was already read, so it is rewound before
            // iterating.
            data.moveToPosition(-1);
            while (data.moveToNext()) {
                if (id == MAX_LENGTH) {
                    break;
                }
                // Values are in PROJECTION order. has-number is kept as the string read from the
                // query cursor.
                Object[] row = new Object[] {
                        id,
                        directoryId,
                        data.getLong(0),
                        data.getString(1),
                        data.getString(2),
                };
                c.addRow(row);
                mDataRawList.add(row);
                id++;
            }
            // changeCursor closes the previously shown MatrixCursor.
            mAdapter.changeCursor(c);
            if (mDropDownEnabled) {
                showDropDown();
            }
        }
    }

    /**
     * Override the interface in LoaderManager.LoaderCallbacks<Cursor>
     */
    public void onLoaderReset(Loader<Cursor> loader) {
        // Forgets merged rows when a loader's data goes away; the adapter cursor is left as is.
        mDataRawList.clear();
    }

    /**
     * Looks up the first phone number of the row's contact in that row's directory. It is called
     * for every bound row and on selection, so each visible row costs one content query. It falls
     * back to mQueryValue when the contact has no number, the query returns null, or no phone row
     * exists.
     */
    private String getContactNumber(final Cursor cursor) {
        final long directoryId = cursor.getLong(COLUME_DIRECTORY_ID);
        final long contactId = cursor.getLong(COLUME_CONTACT_ID);
        final int hasNumber = cursor.getInt(COLUME_HAS_NUMBER);
        if (hasNumber > 0) {
            // Build a cursor to query extra telephone number
            final ContentResolver cr = getContext().getContentResolver();
            Uri.Builder uriBuilder = ContactsContract.CommonDataKinds.Phone.CONTENT_URI.buildUpon();
            uriBuilder.appendQueryParameter(
                            ContactsContract.DIRECTORY_PARAM_KEY, String.valueOf(directoryId));
            final Uri uri = uriBuilder.build();
            final String[] projection = { ContactsContract.Data.DATA1 };
            final Cursor phonesCursor = cr.query(uri, projection,
                    "contact_id = ?", new String[] { String.valueOf(contactId) }, null);
            if (phonesCursor == null) {
                return mQueryValue;
            }
            try {
                phonesCursor.moveToPosition(-1);
                // Only the first matching phone row is used; the cursor is closed in every case by
                // the finally block.
                if (phonesCursor.moveToNext()) {
                    return phonesCursor.getString(phonesCursor.getColumnIndex("data1"));
                }
            } finally {
                phonesCursor.close();
            }
        }
        return mQueryValue;
    }

    /**
     * Returns null for empty text. Otherwise it builds the contacts filter URI with the text as a
     * path segment plus directory, limit and snippet parameters; for example "ann", directory 5,
     * limit 20 gives .../filter/ann with directory=5 and limit=20.
     */
    private Uri buildQueryUri(long directoryId, String query, int limit) {
        Uri.Builder builder;
        if (TextUtils.isEmpty(query)) {
            return null;
        } else {
            builder = ContactsContract.Contacts.CONTENT_FILTER_URI.buildUpon();
            builder.appendPath(query); // Builder will encode the query
            builder.appendQueryParameter(
                    ContactsContract.DIRECTORY_PARAM_KEY, String.valueOf(directoryId));
            builder.appendQueryParameter(ContactsContract.LIMIT_PARAM_KEY,
                    String.valueOf(limit));
            builder.appendQueryParameter("snippet_args", SNIPPET_ARGS);
            builder.appendQueryParameter("deferred_snippeting", "1");
            return builder.build();
        }
    }

    /**
     * Reads every directory id except 1 and returns them as a primitive array. The result is
     * empty, not null, when no other directory exists.
     */
    private long[] getDirectoryIds() {
        final ContentResolver cr = this.getContext().getContentResolver();
        Cursor directoryCursor = cr.query(
                ContactsContract.Directory.CONTENT_URI,
                new String[] { ContactsContract.Directory._ID }, null, null, null);
        List<Long> ids = new ArrayList<Long>();
        try {
            while (directoryCursor.moveToNext()) {
                final long currentId = directoryCursor.getLong(0);
                if (currentId == 1) {// default directoryId
                    continue;
                }
                ids.add(currentId);
            }
        } finally {
            directoryCursor.close();
        }
        final int N = ids.size();
        long[] result = new long[N];
        for (int i = 0; i < N; i++) {
            result[i] = ids.get(i);
        }
        return result;
    }

    /**
     * Rows merged so far for the current query. It is cleared in resetQueryLoader and
     * onLoaderReset and appended to in onLoadFinished.
     */
    private List<Object[]> mDataRawList = new ArrayList<Object[]>();
    /**
     * Shows each merged row as one line of android.R.layout.simple_list_item_1.
     */
    private class MyAdapter extends CursorAdapter {
        private LayoutInflater mInflater;
        MyAdapter(Context context, Cursor c) {
            super(context, c);
            mInflater = (LayoutInflater) getContext().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View newView(Context context, Cursor c, ViewGroup viewGroup) {
            View itemLayout = mInflater.inflate(
                    android.R.layout.simple_list_item_1,
                    viewGroup, false);
            return itemLayout;
        }

        @Override
        public void bindView(View view, Context context, Cursor c) {
            final TextView textView = (TextView) view.findViewById(android.R.id.text1);
            final String name = c.getString(COLUME_DISPLAY_NAME);
            final String phone = getContactNumber(c);
            textView.setText(name);
            // The separator is added only when a name exists: "Ann" with "100" shows "Ann, 100",
            // while a nameless row shows just "100".
            if (!TextUtils.isEmpty(name)) {
                textView.append(", ");
            }
            textView.append(phone);
        }
    }
}
