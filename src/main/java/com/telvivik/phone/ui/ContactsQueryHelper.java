/*
 * Looks up a display name for a phone number in the contacts provider on a worker thread, trying
 * each contact directory in turn, and reports the outcome to registered listeners. startQuery
 * builds a phone-lookup URI and hands it to AsyncQueryHandler. WorkHandler runs that URI once per
 * directory id and keeps the first cursor whose name passes the ContactInfo check. onQueryComplete
 * then runs on the caller's looper: it stores the name, caches it in NetPhoneBookCache and
 * notifies listeners, or with no match consults the cache. Helpers are kept per Context in a
 * static map until release is called.
 */
package com.telvivik.phone.ui;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;

import com.telvivik.config.ConfigManager;
import com.telvivik.phone.NetPhoneBookCache;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ContactsQueryHelper extends AsyncQueryHandler {
	public static final String TAG = "ContactsQueryHelper";
	private static final boolean DBG = true;
	/**
	 * One helper per Context: getInstance creates it on first use, and the map keeps a strong
	 * reference to the Context until release removes it.
	 */
	private static HashMap<Context, ContactsQueryHelper> sInstanceMap = new HashMap<Context, ContactsQueryHelper>();
	/**
	 * Held weakly so the worker quietly drops queries once the resolver is gone.
	 */
	private WeakReference<ContentResolver> mResolver;
	private Context mContext;
	private LoaderManager mLoaderManager;
	private List<OnQueryCompleteListener> mListeners;
	private boolean mUsePickedResult = true;
	private boolean mUseNetworkResult = true;

	private ContactsQueryHelper(Context context, ContentResolver cr) {
		super(cr);
		mResolver = new WeakReference<ContentResolver>(cr);
		mListeners = new ArrayList<ContactsQueryHelper.OnQueryCompleteListener>();
		mContext = context;
		if (mContext instanceof Activity) {
			mLoaderManager = ((Activity)mContext).getLoaderManager();
		}
	}

	/**
	 * Replaces any helper already mapped to the same Context.
	 */
	public static ContactsQueryHelper createContactsQueryHelper(Context context) {
		ContentResolver cr = context.getContentResolver();
		ContactsQueryHelper instance = new ContactsQueryHelper(context, cr);
		sInstanceMap.put(context, instance);
		return instance;
	}

	public static ContactsQueryHelper getInstance(Context context) {
		ContactsQueryHelper instance = sInstanceMap.get(context);
		if (null == instance) {
			if (DBG) {
				Log.i(TAG, "getInstance createContactsQueryHelper context = " + context);
			}
			instance = ContactsQueryHelper.createContactsQueryHelper(context);
		}
		return instance;
	}

	public static void release(Context context) {
		sInstanceMap.remove(context);
	}

	/**
	 * Compared by identity, so adding the same listener twice still delivers each result once.
	 */
	public void setOnQueryCompleteListener(OnQueryCompleteListener l) {
		for (OnQueryCompleteListener listener : mListeners) {
			if (listener == l) {
				return;
			}
		}
		mListeners.add(l);
	}
	
	public void releaseQueryCompleteLisenter(OnQueryCompleteListener l) {
		mListeners.remove(l);
	}

	private boolean getSearchEnabled() {
		boolean searchEnabled = false;
		// Search counts as enabled if any of LDAP entries 1 to 4 has "Enable Search" equal to 1;
		// with only LDAP3 set, the loop returns true on its third pass.
		for (int i = 1; i <= 4; i++) {
			if (getIntLdapConfig(i, "Enable Search") == 1) {
				searchEnabled = true;
				break;
			}
		}
		return searchEnabled;
	}

    @Override
    protected Handler createHandler(Looper looper) {
        return new WorkHandler(looper);
    }
	
	private class WorkHandler extends Handler {
		public WorkHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			final ContentResolver resolver = mResolver.get();
			// No reply is sent here, so onQueryComplete never runs for this token.
			if (resolver == null) {
				return;
			}

			WorkerArgs args = (WorkerArgs) msg.obj;
			ContactInfo info = (ContactInfo) args.cookie;

			String[] directoryIds = getDirectoryIds(resolver);

			// Directories are tried in provider order, and the first verified hit wins.
			for (String direcotryId : directoryIds) {
				Uri uri = args.uri;
				Uri.Builder builder = uri.buildUpon();
				builder.appendQueryParameter("directory", direcotryId);
				uri = builder.build();
				Cursor cursor = resolver.query(uri,
						args.projection, args.selection, args.selectionArgs,
						args.orderBy);

				if (cursor != null && cursor.moveToFirst()) {
					// Only the default directory is searched when LDAP search is disabled.
					if (!String.valueOf(0).equals(direcotryId) && getSearchEnabled() == false) {
						cursor.close();
						continue;
					}
					// Column 0 is DISPLAY_NAME, the only column in the projection startQuery
					// passes.
					String displayName = cursor.getString(0);
					if (info.verified(displayName)) {
						// The matching cursor stays open and travels in the reply; onQueryComplete
						// closes it.
						args.result = cursor;
						break;
					}
				}
				if (cursor != null) {
					cursor.close();
				}
			}

			// passing the original token value back to the caller
			// on top of the event values in arg1.
			Message reply = args.handler.obtainMessage(msg.what);
			reply.obj = args;
			reply.arg1 = msg.arg1;

			reply.sendToTarget();
		}

		/**
		 * Ids are returned as strings for the "directory" query parameter.
		 */
		private String[] getDirectoryIds(ContentResolver resolver) {
			final String[] PROJECTION = { ContactsContract.Directory._ID };
			Cursor cursor = resolver.query(ContactsContract.Directory.CONTENT_URI,
					PROJECTION, null, null, null);

			List<String> result = new ArrayList<String>();
			try {
				while (cursor.moveToNext()) {
					long id = cursor.getLong(0);
					
					// Skip the local invisible directory.
					if (id != ContactsContract.Directory.LOCAL_INVISIBLE) {
						result.add(String.valueOf(id));
					}
				}
			} finally {
				cursor.close();
			}

			return result.toArray(new String[result.size()]);
		}
	}

	private static int getIntLdapConfig(int id, String item) {
		ConfigManager cm = ConfigManager.getInstance();
		return cm.getIntConfig("PHONE CONFIG MODULE",
				"LDAP Config", getLdapConfigItem(id, item));
	}

	private static String getLdapConfigItem(int id, String item) {
		// For example, id 2 and "Enable Search" give "LDAP2 Enable Search".
		return String.format("LDAP%d " + item, id);
	}

	public void startQuery(int token, String number) {
		// A null or empty number starts no query, so no listener hears anything.
		if (!TextUtils.isEmpty(number)) {
			Uri uri = Uri.withAppendedPath(
					ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
			ContactInfo info = new ContactInfo(number);
			// query from Contacts first.
			startQuery(token, info, uri, new String[] { ContactsContract.PhoneLookup.DISPLAY_NAME },
					null, null, null);

			if (DBG) {
				log("startQuery token = " + token + ", number = " + number);
			}
		}
	}

	@Override
	protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
		if (DBG) {
			log("onQueryComplete token = " + token);
		}

		ContactInfo result = (ContactInfo) cookie;
		if (cursor != null) {
			try {
				if (cursor.moveToFirst()) {
					// Looked up by name; the lookup projection's DISPLAY_NAME shares the
					// "display_name" column name.
					String name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
					result.setName(name);
					NetPhoneBookCache cache = NetPhoneBookCache.getInstance();
					// The name is cached before listeners run, so they can read it from the cache.
					cache.addContactInfo(result);
					dispatchQueryComplete(token, result);
					return;
				}
			} finally {
				cursor.close();
			}
		} 
		// Reached when no directory produced a verified match (null or empty cursor).
		NetPhoneBookCache cache = NetPhoneBookCache.getInstance();
		ContactInfo netContact = cache.getContactInfo(result.getNumber(), 2);
		if (DBG) {
			log("onQueryComplete netContact = " + netContact);
		}
		// When the cache already holds a contact for the number, no listener is called from here.
		if (netContact == null) {
			dispatchQueryComplete(token, result);
		}
	}

	/**
	 * Runs on the looper that created the helper, because AsyncQueryHandler delivers
	 * onQueryComplete there.
	 */
	private void dispatchQueryComplete(int token, ContactInfo result) {
		for (OnQueryCompleteListener l : mListeners) {
			l.onQueryComplete(token, result);
		}
	}

	public interface OnQueryCompleteListener {
		public void onQueryComplete(int token, ContactInfo result);
	}
	
	private void log(String msg) {
		Log.i(TAG, msg);
	}
}
