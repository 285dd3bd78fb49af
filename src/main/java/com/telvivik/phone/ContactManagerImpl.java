/*
 * Resolves the caller name, number and photo shown for each active call and keeps that call's
 * registered views up to date. Call records arrive through updateCallInfo and are kept per call
 * id. A query is posted to a background handler thread, which tries the lookup sources in the
 * order chosen by the caller name type config and stops at the first usable name. The result goes
 * to a second handler bound to the constructing thread's looper, which caches it per call and
 * redraws every view holder registered for that call. Until a result is cached, display draws a
 * provisional entry from the call record itself.
 */
package com.telvivik.phone;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvivik.config.ConfigManager;
import com.telvivik.dsskey.DssKey;
import com.telvivik.dsskey.DssKeyManager;
import com.telvivik.dsskey.DssMemoryKey;
import com.telvivik.mtservice.CallInfo;
import com.telvivik.phone.contacts.ContactPhotoManager;
import com.telvivik.phone.ui.TextSwitcher;

import java.util.ArrayList;
import java.util.List;

/**
 * the contact information manager
 */
class ContactManagerImpl extends ContactManager implements ConfigManager.ConfigCallback {
	private static final String TAG = "ContactManager";

	/**
	 * Compared case-insensitively by isEffectiveName, so a name equal to it never counts as a
	 * resolved name.
	 */
	private final String ANONYMOUS = "anonymous";
	private QueryHandler mQueryHandler;
	private ContactHandler mContactHandler;
	/**
	 * Keyed by call id: copies of the latest call records, the resolved contacts, and the view
	 * holders waiting for updates. removeCallInfo drops the entries for one id from all three, and
	 * clear empties them all.
	 */
	private SparseArray<CallInfo> mCalls = new SparseArray<CallInfo>();
	private SparseArray<ContactInfo> mContacts = new SparseArray<ContactInfo>();
	private SparseArray<List<DisplayViewHolder>> mDisplayViews = new SparseArray<List<DisplayViewHolder>>();
	/**
	 * Row index into the query handler's source-order table; it is read at construction and
	 * refreshed by onUpdate when the matching config item changes.
	 */
	private int mCallNameType;
	/**
	 * Maps a DSS slot index to its key and holds only keys whose parameter is a memory key with a
	 * non-empty number; getDssKeyName casts its values on that basis.
	 */
	SparseArray mDssKeyArray = new SparseArray<DssKey>();
	/**
	 * Number of DSS slots scanned at startup, indexes 0 to 139.
	 */
	private final int MAX_DSS_NUM = 140;
	/**
	 * Keeps mDssKeyArray in step with DSS changes: a slot is stored when it becomes a memory key
	 * with a number, and dropped when it loses the number, changes type or is cleared.
	 */
	DssKeyManager.DssKeyCallback mDssCallback = new DssKeyManager.DssKeyCallback() {

		@Override
		public void onUpdate(int index, DssKey dsskey) {
			if (dsskey != null && dsskey.getParam() instanceof DssMemoryKey) {
				DssMemoryKey memoryKey = (DssMemoryKey) dsskey.getParam();
				String number = memoryKey.getNumber();
				if (!TextUtils.isEmpty(number)) {
					mDssKeyArray.append(index, dsskey);
				} else {
					if (mDssKeyArray.get(index) != null) {
						mDssKeyArray.delete(index);
					}
				}
			} else {
				if (mDssKeyArray.get(index) != null) {
					mDssKeyArray.delete(index);
				}
			}
		}
	};

	/**
	 * The query handler runs on its own started HandlerThread, so provider lookups stay off the
	 * caller's thread. The contact handler is created without a looper argument, so it uses the
	 * constructing thread's looper, which must exist. The DSS callback is registered before the
	 * initial scan, so slot changes made during construction still reach mDssKeyArray.
	 */
	public ContactManagerImpl(Context context) {
		super(context);
		HandlerThread thread = new HandlerThread(TAG);
		thread.start();
		mQueryHandler = new QueryHandler(thread.getLooper());
		mContactHandler = new ContactHandler();
		ConfigManager.getInstance().addCallback(this);
		mCallNameType = ConfigManager.getInstance().getIntConfig(
				"EUI CONFIG MODULE", "Tele Config",
				"Caller Name Type");
		DssKeyManager.getInstance().addCallback(mDssCallback);
		initValidDssKey();
	}

	/**
	 * Seeds mDssKeyArray by reading every slot below MAX_DSS_NUM and keeping only memory keys
	 * whose number is non-empty.
	 */
	private void initValidDssKey() {

		for (int i = 0; i < MAX_DSS_NUM; i++) {
			DssKey key = DssKeyManager.getInstance().getDssKey(i);
			if (key != null && key.getParam() instanceof DssMemoryKey) {
				DssMemoryKey memoryKey = (DssMemoryKey) key.getParam();
				if(TextUtils.isEmpty(memoryKey.getNumber())==false){
					mDssKeyArray.put(i, key);
				}
			}
		}
	}

	@Override
	public void onUpdate(String module, String submodule, String item) {
		if (module.equals("EUI CONFIG MODULE")
				&& submodule.equals("Tele Config")
				&& item.equals("Caller Name Type")) {
			mCallNameType = ConfigManager.getInstance().getIntConfig(
					"EUI CONFIG MODULE", "Tele Config",
					"Caller Name Type");
		}
	}

	@Override
	public void updateCallInfo(CallInfo source) {
		if (source != null) {
			CallInfo ci = new CallInfo(source);
			int callId = ci.getCallId();
			CallInfo old = mCalls.get(callId);
			if (old == null
					|| !TextUtils.equals(ci.getCalledNumber(),
							old.getCalledNumber())) {
				mCalls.put(callId, ci);
				mContacts.remove(callId);
				Log.i(TAG, String.format("update call %d", callId));
				List<DisplayViewHolder> displayViews = mDisplayViews
						.get(callId);
				mQueryHandler.query(ci);
				if (displayViews != null) {
					for (DisplayViewHolder viewHolder : displayViews) {
						// Redraws each registered view with the call's own name and number; with
						// its own listener the holder is found in the list, not added again.
						display(viewHolder.getNameView(),
								viewHolder.getNumberView(),
								viewHolder.getPhotoView(), callId, viewHolder.getListener());
					}
				}
			}
		}
	}

	private void clearPhoto(int callId) {
		// remove the photos of this call's views from ContactPhotoManager
		List<DisplayViewHolder> displayViews = mDisplayViews.get(callId);
		if (displayViews != null) {
			for (DisplayViewHolder viewHolder : displayViews) {
				ImageView photoView = viewHolder.getPhotoView();
				if (photoView != null) {
					ContactPhotoManager.getInstance(mContext).removePhoto(
							photoView);
				}
			}
		}
	}

	@Override
	public void removeCallInfo(int callId) {
		// Runs before mDisplayViews is cleared, because clearPhoto finds the photo views through
		// that list.
		clearPhoto(callId);

		mCalls.remove(callId);
		mContacts.remove(callId);
		mDisplayViews.remove(callId);
		Log.i(TAG, String.format("removeCallInfo, size is %d", mCalls.size()));
	}

	@Override
	public void display(TextView nameView, TextView numberView,
			ImageView photoView, int callId, Listener listener) {
		display(new TextViewWrapper(nameView), new TextViewWrapper(numberView),
				photoView, callId, listener);
	}

	@Override
	public void display(TextSwitcher nameView, TextSwitcher numberView,
			ImageView photoView, int callId, Listener listener) {
		display(new TextViewWrapper(nameView), new TextViewWrapper(numberView),
				photoView, callId, listener);
	}

	/**
	 * With a cached contact, the views are drawn at once and not registered, so later lookup
	 * results for this call do not reach them. Otherwise a lookup is posted when the call is
	 * known, and the holder is registered unless an equal one is already there. A provisional
	 * entry built from the call record is then drawn with photo id -1. Holders compare by their
	 * views and listener, so repeating a call with the same widgets adds no duplicate.
	 */
	private void display(TextViewWrapper nameView, TextViewWrapper numberView,
			ImageView photoView, int callId, Listener listener) {
		DisplayViewHolder viewHolder = new DisplayViewHolder(nameView,
				numberView, photoView, listener);

		ContactInfo contact = mContacts.get(callId);
		if (contact != null) {
			displayContact(viewHolder, contact);
			Log.i(TAG, String.format("another displayContact(%d) contact=%s",
					callId, contact));
		} else {
			CallInfo ci = mCalls.get(callId);
			if (ci != null) {
				mQueryHandler.query(ci);
			}
			List<DisplayViewHolder> viewHolderList = mDisplayViews.get(callId);
			if (viewHolderList == null) {
				viewHolderList = new ArrayList<DisplayViewHolder>();
			}
			if (!viewHolderList.contains(viewHolder)) {
				viewHolderList.add(viewHolder);
				mDisplayViews.put(callId, viewHolderList);
			}
			if (ci != null) {
				String name = ci.getName();
				String number = ci.getCalledNumber();
				// Example: record name "anonymous" with number 1001 gives an empty name, so only
				// the number view gets the formatted number and the name view keeps its existing
				// text.
				contact = makeContactInfo(name, number, -1);
				displayNameAndNumber(nameView, numberView, contact);
				displayPhoto(photoView, -1);
				if (listener != null) {
					listener.onContact(contact);
				}
				Log.i(TAG, String.format("display(%d) name=%s, number=%s",
						callId, ci.getName(), ci.getCalledNumber()));
			} else {
				Log.i(TAG, String.format("unknown callId %d", callId));
			}
		}
	}

	private void displayContact(DisplayViewHolder viewHolder,
			ContactInfo contact) {
		TextViewWrapper nameView = viewHolder.getNameView();
		TextViewWrapper numberView = viewHolder.getNumberView();
		ImageView photoView = viewHolder.getPhotoView();
		Listener listener = viewHolder.getListener();
		displayContact(nameView, numberView, photoView, listener, contact);
	}

	/**
	 * The photo is loaded only when a photo view exists, and any listener receives the contact
	 * that was drawn.
	 */
	private void displayContact(TextViewWrapper nameView,
			TextViewWrapper numberView, ImageView photoView, Listener listener,
			ContactInfo contact) {
		displayNameAndNumber(nameView, numberView, contact);
		if (photoView != null) {
			displayPhoto(photoView, contact.getPhotoId());
		}
		if (listener != null) {
			listener.onContact(contact);
		}
	}

	/**
	 * Empty values never overwrite existing text. When no number view was supplied, the number
	 * goes into the name view in place of an empty name, so it still appears.
	 */
	private void displayNameAndNumber(TextViewWrapper nameView,
			TextViewWrapper numberView, ContactInfo contact) {
		String name = contact.getName();
		String number = contact.getNumber();
		if (!TextUtils.isEmpty(name) && nameView.isEffective()) {
			nameView.setText(name);
		}
		if (!TextUtils.isEmpty(number) && numberView.isEffective()) {
			numberView.setText(number);
		}
		if (!numberView.isEffective() && nameView.isEffective()
				&& TextUtils.isEmpty(name)) {
			nameView.setText(number);
		}
	}

	/**
	 * Passes the id to the photo manager together with a provider that falls back to the built-in
	 * default picture; provisional entries pass -1.
	 */
	private void displayPhoto(ImageView photoView, long photoId) {
		if (photoView != null) {
			ContactPhotoManager.DefaultImageProvider defaultImageProvider = new ContactPhotoManager.DefaultImageProvider() {

				@Override
				public void applyDefaultImage(ImageView view, boolean hires,
						boolean darkTheme) {
					view.setImageResource(R.drawable.ic_default_photo);
				}
			};
			ContactPhotoManager.getInstance(mContext).loadPhoto(photoView,
					photoId, false, true, defaultImageProvider);
		}
	}

	/**
	 * Runs on the background thread. Each posted message carries one CallInfo and normally ends in
	 * one handleContact call.
	 */
	private class QueryHandler extends Handler {
		private static final String AUTHORITY_URL = "content://com.telvivik.url.directory.provider";
		private static final String DIRECTORY_AUTHORITY_LDAP = "com.telvivik.ldap.directory.provider";
		private final int QUERY_TYPE_LOCAL = 0;
		private final int QUERY_TYPE_DSSKEY = 1;
		private final int QUERY_TYPE_CALLLOG = 2;
		private final int QUERY_TYPE_LDAP = 3;
		private final int QUERY_TYPE_SIP = 4;
		private final int QUERY_TYPE_URL = 5;

		/**
		 * Each row is one lookup order, picked by mCallNameType; handleMessage walks the row and
		 * stops at the first source that yields an effective name. For example, value 2 tries the
		 * URL directory, then LDAP, then local contacts, DSS keys, the call log and finally the
		 * name carried in the call record.
		 */
		private final int[][] mContactType = {
				// local contact, dsskey, call log,url, ldap , sip call info
				{ QUERY_TYPE_LOCAL, QUERY_TYPE_DSSKEY, QUERY_TYPE_CALLLOG,
						QUERY_TYPE_URL, QUERY_TYPE_LDAP, QUERY_TYPE_SIP },
				// local contact,dsskey,call log,sip call info,url,ldap
				{ QUERY_TYPE_LOCAL, QUERY_TYPE_DSSKEY, QUERY_TYPE_CALLLOG,
						QUERY_TYPE_SIP, QUERY_TYPE_URL, QUERY_TYPE_LDAP },
				// url,ldap,local contact,dsskey,call log,sip call info
				{ QUERY_TYPE_URL, QUERY_TYPE_LDAP, QUERY_TYPE_LOCAL,
						QUERY_TYPE_DSSKEY, QUERY_TYPE_CALLLOG, QUERY_TYPE_SIP },
				// url,ldap,sip call info,local contact,dsskey,call log
				{ QUERY_TYPE_URL, QUERY_TYPE_LDAP, QUERY_TYPE_SIP,
						QUERY_TYPE_LOCAL, QUERY_TYPE_DSSKEY, QUERY_TYPE_CALLLOG },
				// sip call info,local contact,dsskey,call log,url,ldap
				{ QUERY_TYPE_SIP, QUERY_TYPE_LOCAL, QUERY_TYPE_DSSKEY,
						QUERY_TYPE_CALLLOG, QUERY_TYPE_URL, QUERY_TYPE_LDAP },
				// sip call info,url,ldap,local contact,dsskey,call log
				{ QUERY_TYPE_SIP, QUERY_TYPE_URL, QUERY_TYPE_LDAP,
						QUERY_TYPE_LOCAL, QUERY_TYPE_DSSKEY, QUERY_TYPE_CALLLOG } };

		private final int[] ORDERED_QUERIES = { QUERY_TYPE_LOCAL,
				QUERY_TYPE_CALLLOG, QUERY_TYPE_URL, QUERY_TYPE_LDAP };

		/**
		 * The column index constants below refer to positions in this projection, so the two must
		 * stay in the same order.
		 */
		private final String[] PROJECTION = {
				ContactsContract.PhoneLookup.DISPLAY_NAME,
				ContactsContract.PhoneLookup.PHOTO_ID };

		private static final int COLUME_DISPLAY_NAME = 0;
		private static final int COLUME_PHOTO_ID = 1;

		private ContentResolver mResolver;

		public QueryHandler(Looper looper) {
			super(looper);
			mResolver = mContext.getContentResolver();
		}

		/**
		 * Posts the record to the background looper, where messages are handled one at a time in
		 * posting order.
		 */
		public void query(CallInfo ci) {
			Message msg = obtainMessage();
			msg.obj = ci;
			msg.sendToTarget();
		}

		@Override
		public void handleMessage(Message msg) {
			// With an empty number no source is tried, and the empty name is reported with photo
			// id -1.
			CallInfo ci = (CallInfo) msg.obj;

			String number = ci.getCalledNumber();

			String name = "";
			long photoId = -1;
			if(!TextUtils.isEmpty(number)){
				// Every source except LDAP overwrites name with its result, even an empty one.
				// photoId is set only by the local and LDAP lookups and otherwise stays -1, so a
				// photo found by an earlier source is kept when a later source supplies the name.
				for (int querie : mContactType[mCallNameType]) {
					if (QUERY_TYPE_DSSKEY == querie) {
						name = getDssKeyName(number);
					} else if (QUERY_TYPE_CALLLOG == querie) {
						name = getCallLogNetName(number);
					} else if (QUERY_TYPE_SIP == querie) {
						name = ci.getName();
					} else if (QUERY_TYPE_URL == querie) {
						name = getUrlNetName(number, AUTHORITY_URL);
					} else if (QUERY_TYPE_LDAP == querie) {
						Uri uri = Uri.withAppendedPath(
								ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
								Uri.encode(number));
						long ldapDirectoryId = getLdapDirectoryId(mResolver);
						Uri.Builder builder = uri.buildUpon();
						builder.appendQueryParameter("directory",
								String.valueOf(ldapDirectoryId));
						Uri ldapUri = builder.build();
						// The LDAP lookup runs in place on this thread. When the directory finds
						// the number, its name and photo replace the current ones; otherwise
						// the loop goes on with the previous name.
						Cursor cursor = mResolver.query(ldapUri,
								PROJECTION, null, null, null);
						if (cursor != null) {
							try {
								if (cursor.moveToFirst()
										&& cursor.getString(COLUME_DISPLAY_NAME) != null) {
									photoId = cursor
											.getLong(COLUME_PHOTO_ID);
									name = cursor
											.getString(COLUME_DISPLAY_NAME);
								}
							} finally {
								cursor.close();
							}
						}
					} else {
						Uri uri = Uri
								.withAppendedPath(
										ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
										Uri.encode(number));
						// Local contacts are searched through the phone lookup filter on the
						// URI-encoded number.
						Cursor cursor = mResolver.query(uri, PROJECTION, null,
								null, null);
						if (cursor == null) {
							// A missing cursor ends handling of this message, so no contact is
							// reported for the call and its views keep the provisional entry.
							return;
						}
						try {
							if (cursor.moveToFirst()) {
								photoId = cursor.getLong(COLUME_PHOTO_ID);
								name = cursor.getString(COLUME_DISPLAY_NAME);
							}
						} finally {
							cursor.close();
						}
					}
					// Stops at the first name that is not empty, not anonymous, and not just the
					// number in another form.
					if (isEffectiveName(name, number)) {
						break;
					}
				}
				mContactHandler.handleContact(ci.getCallId(), name, number, photoId);
			}else{
				mContactHandler.handleContact(ci.getCallId(), name, number, photoId);
			}
		}

		/**
		 * Finds the id of the directory registered under the LDAP authority, or -1 when there is
		 * none; the caller uses it as the directory parameter of the LDAP phone lookup.
		 */
		private long getLdapDirectoryId(ContentResolver resolver) {
			Cursor cursor = resolver.query(
					ContactsContract.Directory.CONTENT_URI,
					new String[] { ContactsContract.Directory._ID },
					ContactsContract.Directory.DIRECTORY_AUTHORITY + "=?",
					new String[] { DIRECTORY_AUTHORITY_LDAP }, null, null);
			if (cursor != null) {
				try {
					if (cursor.moveToFirst()) {
						return cursor.getLong(0);
					}
				} finally {
					cursor.close();
				}
			}
			return -1;
		}

		/**
		 * Linear scan of the mirrored DSS keys: the title of the first key whose stored number
		 * matches exactly, otherwise the empty string.
		 */
		private String getDssKeyName(String number) {
			for (int i = 0; i < mDssKeyArray.size(); i++) {
				DssKey key = (DssKey) mDssKeyArray.valueAt(i);
				DssMemoryKey memoryKey = (DssMemoryKey) key.getParam();
				if (TextUtils.equals(number, memoryKey.getNumber())) {
					return key.getTitle();
				}
			}
			return "";
		}

		/**
		 * Queries the URL directory provider with "/" and the number appended, and returns
		 * display_name from the first row, or the empty string when there is no cursor or no row.
		 */
		private String getUrlNetName(String number, String url) {
			if (TextUtils.isEmpty(number)) {
				return "";
			}
			String str = url + "/" + number;
			Cursor cursor = mResolver.query(Uri.parse(str),new String[]{"display_name"},null,null,null);
			if (cursor != null) {
				try {
					if (cursor.moveToFirst()) {
						return cursor.getString(0);
					}
				} finally {
					cursor.close();
				}
			}
			return "";
		}

		/**
		 * Returns the name_net value from the first call log row for this exact number, in the
		 * call log's default sort order, or the empty string.
		 */
		private String getCallLogNetName(String number) {
			if (TextUtils.isEmpty(number)) {
				return "";
			}
			String selection = CallLog.Calls.NUMBER + "=?";
			Cursor cursor = mResolver.query(CallLog.Calls.CONTENT_URI, new String[] { "name_net" },
					selection, new String[] { number }, CallLog.Calls.DEFAULT_SORT_ORDER);

			if (cursor != null) {
				try {
					if (cursor.moveToFirst()) {
						return cursor.getString(0);
					}
				} finally {
					cursor.close();
				}
			}
			return "";
		}
	}

	/**
	 * Bound to the constructing thread's looper. handleContact may be called from the query thread
	 * and only packages the result; handleMessage updates mContacts and the views on the owning
	 * thread.
	 */
	private class ContactHandler extends Handler {
		public void handleContact(int callId, String displayName,
				String number, long photoId) {
			// Falls back to the name in the current call record when no source gave one, or to the
			// empty string when the call has already been removed.
			String name = displayName;
			if (TextUtils.isEmpty(displayName)) {
				CallInfo ci = mCalls.get(callId);
				if (ci != null) {
					name = ci.getName();
				} else {
					name = "";
				}
			}
			ContactInfo contact = makeContactInfo(name, number, photoId);
			// The call id travels as the message's what code.
			Message msg = obtainMessage(callId);
			msg.obj = contact;
			msg.sendToTarget();
		}

		@Override
		public void handleMessage(Message msg) {
			int callId = msg.what;
			ContactInfo contact = (ContactInfo) msg.obj;

			// Caching the contact lets later display calls draw it at once, without another
			// lookup.
			mContacts.put(callId, contact);
			List<DisplayViewHolder> displayViews = mDisplayViews.get(callId);
			if (displayViews != null) {
				for (DisplayViewHolder viewHolder : displayViews) {
					displayContact(viewHolder, contact);
				}
			}
		}
	}

	/**
	 * The number is formatted first, and the name is blanked unless isEffectiveName accepts it.
	 * When both end up empty, the unknown string resource becomes the name.
	 */
	private ContactInfo makeContactInfo(String name, String number, long photoId) {
		number = PhoneNumberFormatManager.getInstance(mContext)
				.formatCalledNumber(number).toString();
		if (!isEffectiveName(name, number)) {
			name = "";
		}
		if (TextUtils.isEmpty(name) && TextUtils.isEmpty(number)) {
			name = mContext.getString(R.string.unknown);
		}
		return new ContactInfo(name, number, photoId);
	}

	@Override
	public void clear() {
		mCalls.clear();
		mContacts.clear();
		mDisplayViews.clear();
	}

	/**
	 * A name is rejected when it is empty, equals anonymous in any case, equals the number, or
	 * matches the number once both are formatted. Example: name "1001" with number "1001" fails
	 * the first test, while "Reception" passes every test.
	 */
	private boolean isEffectiveName(String name, String number) {
		boolean effective = true;
		if (ANONYMOUS.equalsIgnoreCase(name) || TextUtils.equals(name, number)
				|| TextUtils.isEmpty(name)) {
			effective = false;
		} else {
			String localNumber = PhoneNumberFormatManager.getInstance(mContext)
					.formatCalledNumber(number).toString();
			if (TextUtils.equals(name, localNumber)) {
				effective = false;
			} else {
				String localName = PhoneNumberFormatManager.getInstance(mContext)
						.formatCalledNumber(name).toString();
				if (TextUtils.equals(localName, localNumber)) {
					effective = false;
				} else {
					effective = true;
				}
			}
		}
		return effective;
	}

	/**
	 * Lets one code path write to either a TextView or a TextSwitcher. A wrapper around null
	 * reports itself as not effective, which displayNameAndNumber uses to skip or redirect text.
	 */
	private class TextViewWrapper {
		private TextView mTextView;
		private TextSwitcher mTextSwitcher;

		public TextViewWrapper(TextView textView) {
			mTextView = textView;
		}

		public TextViewWrapper(TextSwitcher textSwitcher) {
			mTextSwitcher = textSwitcher;
		}

		public void setText(CharSequence text) {
			if (mTextView != null) {
				setTextViewText(mTextView, text);
			}
			if (mTextSwitcher != null) {
				setTextViewText(mTextSwitcher, text);
			}
		}

		public boolean isEffective() {
			return mTextView != null || mTextSwitcher != null;
		}

		/**
		 * A String tag containing %s is used as the format; any other tag, or none, gives plain
		 * %s. Example: tag "From: %s" with text 1001 shows "From: 1001".
		 */
		private String getFormattedString(View textView) {
			Object tag = textView.getTag();
			if (tag instanceof String && ((String) tag).contains("%s")) {
				return (String) tag;
			} else {
				return "%s";
			}
		}

		private void setTextViewText(TextView textView, CharSequence text) {
			String formatter = getFormattedString(textView);
			String formattedString = String.format(formatter, text);
			textView.setText(formattedString);
		}

		private void setTextViewText(TextSwitcher textView, CharSequence text) {
			String formatter = getFormattedString(textView);
			String formattedString = String.format(formatter, text);
			textView.setText(formattedString);
		}

		/**
		 * Equal when both wrap equal views, so wrappers created on separate display calls for the
		 * same widgets match in list lookups.
		 */
		@Override
		public boolean equals(Object o) {
			boolean equal = false;
			if (this == o) {
				equal = true;
			} else if (o instanceof TextViewWrapper) {
				TextViewWrapper lhs = (TextViewWrapper) o;
				if ((lhs.mTextView != null ? lhs.mTextView.equals(mTextView)
						: mTextView == null)
						&& (lhs.mTextSwitcher != null ? lhs.mTextSwitcher
								.equals(mTextSwitcher) : mTextSwitcher == null)) {
					equal = true;
				}
			}
			return equal;
		}

		@Override
		public int hashCode() {
			// Adds the wrapped views' hashes to a constant, so equal wrappers give equal hashes.
			int hashcode = 10;
			hashcode = hashcode + (mTextView != null ? mTextView.hashCode(): 0);
			hashcode = hashcode + (mTextSwitcher != null ? mTextSwitcher.hashCode(): 0);
			return hashcode;
		}
	}

	/**
	 * Groups the widgets and listener registered for one call; equality over all four parts lets
	 * display detect a repeat registration through List.contains.
	 */
	private class DisplayViewHolder {
		private TextViewWrapper mNameView;
		private TextViewWrapper mNumberView;
		private ImageView mPhotoView;
		private Listener mListener;

		public DisplayViewHolder(TextViewWrapper nameView,
				TextViewWrapper numberView, ImageView photoView,
				Listener listener) {
			mNameView = nameView;
			mNumberView = numberView;
			mPhotoView = photoView;
			mListener = listener;
		}

		public TextViewWrapper getNameView() {
			return mNameView;
		}

		public TextViewWrapper getNumberView() {
			return mNumberView;
		}

		public ImageView getPhotoView() {
			return mPhotoView;
		}

		public Listener getListener() {
			return mListener;
		}

		@Override
		public boolean equals(Object o) {
			boolean equal = false;
			if (this == o) {
				equal = true;
			} else if (o instanceof DisplayViewHolder) {
				DisplayViewHolder lhs = (DisplayViewHolder) o;
				if ((lhs.mNameView != null ? lhs.mNameView.equals(mNameView)
						: mNameView == null)
						&& (lhs.mNumberView != null ? lhs.mNumberView
								.equals(mNumberView) : mNumberView == null)
						&& (lhs.mPhotoView != null ? lhs.mPhotoView
								.equals(mPhotoView) : mPhotoView == null)
						&& (lhs.mListener != null ? lhs.mListener
								.equals(mListener) : mListener == null)) {
					equal = true;
				}
			}
			return equal;
		}

		@Override
		public int hashCode() {
			// Matches equals: equal holders have equal parts and therefore equal sums.
			int hashCode = 10;
			hashCode += mNameView != null ? mNameView.hashCode() : 0;
			hashCode += mNumberView != null ? mNumberView.hashCode() : 0;
			hashCode += mPhotoView != null ? mPhotoView.hashCode() : 0;
			hashCode += mListener != null ? mListener.hashCode() : 0;
			return hashCode;
		}
	}
}
