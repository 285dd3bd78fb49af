/*
 * A page of DSS key views, where each child view is a Key whose data comes from DssKeyManager by
 * view id. setPageIndex must run first: it gives every child a global id, attaches the click and
 * long-click handlers and loads each key's data. reload and updateKey later refresh keys by those
 * same ids. Every refresh also goes through RingMonitor, which tracks which ids are ringing and
 * tells the OnRingListener, with this page's index, only when the page changes between ringing and
 * not ringing. A click opens the editor in edit mode and otherwise runs the key's action; a long
 * click always opens the editor.
 */
package com.telvivik.dsskey;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.telvivik.dsskey.ui.KeyContainer;
import com.telvivik.dsskey.util.DssKeyBarUtils;
import com.telvivik.dsskey.util.KeyUtils;

import java.util.HashSet;

public class KeyPager extends KeyContainer implements View.OnClickListener, View.OnLongClickListener {
	private static final String TAG = "KeyPager";
	private DssKeyManager mDssKeyManager = DssKeyManager.getInstance();
	private RingMonitor mRingMonitor = new RingMonitor();
	private boolean mIsEditMode;
	private OnRingListener mRingListener;
	private int mIndex;
	
	public KeyPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPageIndex(int index) {
		final int count = getChildCount();
		mIndex = index;
		
		for(int i=0; i<count; i++) {
			View view = getChildAt(i);
			// Ids continue from page to page: with 12 children, page 2's child 3 gets id 2*12+3 =
			// 27. Ids stay unique only if every page has the same child count.
			int id = count * index + i;
			view.setId(id);
			view.setOnClickListener(this);
			view.setOnLongClickListener(this);
			DssKey dsskey = mDssKeyManager.getDssKey(id);
			updateKey(id, dsskey);
			// updateKey already feeds the monitor when it finds the view. Repeating it changes
			// nothing, because set add and remove are idempotent and notification fires only on a
			// change.
			mRingMonitor.updateDssKey(id, dsskey);
		}
	}
	
	public void reload() {
		final int count = getChildCount();
		for(int i=0; i<count; i++) {
			View view = getChildAt(i);
			// Reuses the ids assigned by setPageIndex, so reload before that call looks up
			// whatever ids the layout gave the children.
			int id = view.getId();
			DssKey dsskey = mDssKeyManager.getDssKey(id);
			updateKey(id, dsskey);
			mRingMonitor.updateDssKey(id, dsskey);
		}
	}

	public int getPageIndex() {
		return mIndex;
	}
	
	public void updateKey(int id, DssKey dsskey) {
		// findViewById also searches this container itself. If the id is not on this page the
		// result is null, and neither the view nor the ring state is updated.
		Key key = (Key) findViewById(id);
		if(key != null) {
			key.updateDssKey(dsskey);
			mRingMonitor.updateDssKey(id, dsskey);
		}
	}

	public void setEditMode(boolean editmode) {
		mIsEditMode = editmode;
	}

	@Override
	public void onClick(View v) {
		// Clicks are ignored while the screen is locked, but long clicks are not checked and still
		// open the editor.
		if(DssKeyBarUtils.isScreenLocked(getContext())) return;
		
		int keyId = v.getId();
		Key key = (Key) v;
		
		if(mIsEditMode) {
			startEditAtivity(keyId, key);
		} else {
			KeyUtils.processKeyClick(getContext(), key);
		}
	}
	
	@Override
	public boolean onLongClick(View v) {
		int keyId = v.getId();
		Key key = (Key) v;
		startEditAtivity(keyId, key);
		// Returning true consumes the long press, so no onClick follows it.
		return true;
	}

	public boolean isEmpty() {
		final int count = getChildCount();
		for(int i=0; i<count; i++) {
			Key key = (Key) getChildAt(i);
			if( !key.isEmpty()) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Scans in child order and returns the first empty key's id, so the lowest position on the
	 * page wins. Returns -1 when the page is full.
	 */
	public int findEmptyKeyId() {
		final int count = getChildCount();
		for(int i=0; i<count; i++) {
			Key key = (Key) getChildAt(i);
			int keyId = key.getId();
			if(key.isEmpty()) {
				return keyId;
			}
		}
		return -1;
	}

	public int getLastKeyId() {
		final int count = getChildCount();
		// Requires at least one child; with none, getChildAt(-1) returns null.
		Key lastKey = (Key) getChildAt(count - 1);
		int keyId = lastKey.getId();
		return keyId;
	}

	public void notifyAppRemoved(String packageName) {
		final int count = getChildCount();
		for(int i=0; i<count; i++) {
			Key key = (Key) getChildAt(i);
			int keyId = key.getId();
			DssKey dsskey = key.getDssKey();
			if(key.isApplicationDssKey(dsskey)) {
				DssApp app = (DssApp) dsskey.getParam();
				if(TextUtils.equals(packageName, app.getPackageName())) {
					Log.i(TAG, "notifyAppRemoved app = " + packageName);
					// The key view is cleared at once, then two service intents are sent: the
					// first stores the empty key under this id and the second asks for a save.
					DssKey emptyKey = new DssKey(0, "");
					key.updateDssKey(emptyKey);
					getContext().startService(DssKeySaveService.createSetIntent(getContext(), keyId, emptyKey));
					getContext().startService(DssKeySaveService.createSaveIntent(getContext(), 1));
				}
			}
		}
	}

    /**
     * Re-applies each key's current DssKey when the key launches the DND activity class, so the
     * key view redraws from that data.
     */
    public void updateAppDND() {
        final int count = getChildCount();
        for(int i=0; i<count; i++) {
            Key key = (Key) getChildAt(i);
            key.getId();
            DssKey dsskey = key.getDssKey();
            if(key.isApplicationDssKey(dsskey)) {
                DssApp app = (DssApp) dsskey.getParam();
                if(TextUtils.equals("com.telvivik.mtservice.DndActivity", app.getClassName())) {
                    key.updateDssKey(dsskey);
                }
            }
        }
    }
	private void startEditAtivity(int keyId, Key key) {
		Intent intent = DssKeyEditActivity.createDssKeyEditIntent(getContext(), keyId, key.getDssKey());
		getContext().startActivity(intent);
	}
	
	public void setOnRingListener(OnRingListener listener) {
		mRingListener = listener;
	}
	
	/**
	 * Holds the set of ringing key ids for this page and the last state reported, so listeners get
	 * one callback per transition, not one per key update.
	 */
	private class RingMonitor {
		private HashSet<Integer> mRingIds = new HashSet<Integer>();
		private boolean mHasRing;
		
		public void updateDssKey(int id, DssKey dsskey) {
			if(KeyUtils.isSessionRing(dsskey) || KeyUtils.isBlfRingWithPickup(dsskey)) {
				mRingIds.add(id);
			} else {
				mRingIds.remove(id);
			}
			final boolean hasRing = !mRingIds.isEmpty();
			// Example: keys 3 and 5 ring, so {3,5} gives true and one notification. When 3 stops
			// the set is {5}, still true, so nothing is sent. When 5 stops the set is empty and
			// false is sent.
			if(mHasRing != hasRing) {
				notifyRing(hasRing);
				mHasRing = hasRing;
			}
		}

		private void notifyRing(boolean hasRing) {
			if(mRingListener != null) {
				mRingListener.onRing(mIndex, hasRing);
			}
		}
	}
	
	public interface OnRingListener {
		public void onRing(int pageIndex, boolean hasRing);
	}
}
