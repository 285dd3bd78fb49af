/*
 * Displays one DSS key as an LED button. updateDssKey resolves the key's label, icon or LED, and
 * note. Application keys are looked up through PackageManager and all other keys through KeyUtils.
 * Memory keys that carry a URL are bound to a contact through ContactUtils. If that contact is
 * missing, the key is reset to an empty key and DssKeySaveService is asked to store and save it.
 * The remind badge state (mRemind, mUnread) is written by setRemind or reset by setupRemind, and
 * onDraw paints it through RemindPainter.
 */
package com.telvivik.dsskey;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;

import com.telvivik.config.ConfigManager;
import com.telvivik.dsskey.ui.LedButton;
import com.telvivik.dsskey.ui.RemindPainter;
import com.telvivik.dsskey.util.ContactUtils;
import com.telvivik.dsskey.util.KeyUtils;
import com.telvivik.dsskey.util.Led;

public class Key extends LedButton implements RemindInterface {
	private static final String TAG = "Key";

	/**
	 * Gates the Log.i call in every LED setter below.
	 */
	private static final boolean DEBUG_LED = true;

	private DssKey mDssKey;
	/**
	 * Read only by onDraw; setupRemind resets it on every updateDssKey, and setRemind overwrites
	 * it.
	 */
	private boolean mRemind;
	private int mUnread;
	
	private RemindPainter mRemindPainter;
	private Context mContext;
	private SoftKeyRemindHelper mRemindHelper;

	public Key(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		mRemindPainter = new RemindPainter(this);
		mRemindHelper = new SoftKeyRemindHelper();
	}

	public DssKey getDssKey() {
		return mDssKey;
	}

	/**
	 * Update display with specific dss key
	 * 
	 * @param dsskey
	 *            new dss key to display, null or type is none if just clear;
	 */
	public void updateDssKey(DssKey dsskey) {
		// The emptiness test runs first so that a null key never reaches the getParam casts in the
		// branches below.
		if (isEmpty(dsskey)) {
			clear();
		} else if(isApplicationDssKey(dsskey)){
			// Label and icon come from the activity's manifest entry. If the component is not
			// installed, NameNotFoundException is logged and the button is cleared.
			PackageManager pm = mContext.getPackageManager();
			DssApp app = (DssApp) dsskey.getParam();
			try {
				ActivityInfo activityInfo = pm.getActivityInfo(new ComponentName(app.getPackageName(), app.getClassName()), 0);
				setButtonText(activityInfo.loadLabel(pm).toString());
				// This activity gets a three-state icon built from two config values. A mode of 0
				// gives the disabled icon whatever the enable flag is; otherwise a nonzero enable
				// flag gives the checked icon. Example: mode=1, isDnd=0 gives ic_dnd_normal.
				if("com.telvivik.mtservice.DndActivity".equals(app.getClassName())){
					ConfigManager configManager = ConfigManager.getInstance(); 
					int mode = configManager.getIntConfig("EUI CONFIG MODULE", "Port Config", "P1 DND Mode");
					int isDnd = configManager.getIntConfig("EUI CONFIG MODULE", "Port Config", "P1 Enable DND");
					Drawable icon;
					if(mode!=0){
						if(isDnd!=0){
							icon = getResources().getDrawable(R.drawable.ic_dnd_checked);
						}else{
							icon = getResources().getDrawable(R.drawable.ic_dnd_normal);
						}
					}else{
						icon = getResources().getDrawable(R.drawable.ic_dnd_disabled);
					}
					setDrawable(icon);
				}else{
					setDrawable(activityInfo.loadIcon(pm));
				}
			} catch (PackageManager.NameNotFoundException e) {
				Log.e(TAG, "Unable to find android system package:", e);
				clear();
			}
        }else {
            String title = KeyUtils.getTitle(getContext(), dsskey);
            // A null title is mapped to "" so the button text is never set to null.
            if (title == null) {
                title = "";
            }
            setButtonText(title);
            setupIcon(dsskey);
            boolean colorEnabled = KeyUtils.getColorEnabled(dsskey);
			setColorEnabled(colorEnabled);
        }
		// Stored even when the key was cleared as empty or as a missing application. setupRemind
		// and setupNote read this field, so they must run after this assignment.
		mDssKey = dsskey;

		// Any earlier contact listener is unregistered before a new ContactUtils is made, so the
		// button follows at most one contact. If the contact does not exist, setToEmptyDssKey
		// re-enters updateDssKey with an empty key; that nested call takes the else branch below.
		if (isMemoryNoneKey(dsskey)) {
			if (mContactUtils != null) {
				mContactUtils.unregisterContactUpdateListener();
			}
			Uri uri = getMemoryUri(dsskey);
			if (uri != null){
				mContactUtils = ContactUtils.create(getContext(), uri);
				if (!mContactUtils.exist()) {
					setToEmptyDssKey();
					mContactUtils = null;
				} else {
					mContactUtils.registerContactUpdateListener(mContactUpdateListener );
				}
			}
		} else {
			if (mContactUtils != null) {
				mContactUtils.unregisterContactUpdateListener();
				mContactUtils = null;
			}
		}
		
		setupRemind();
		setupNote();
	}
	
	public boolean isEmpty() {
		return isEmpty(mDssKey);
	}

	/**
	 * A key is empty if it is null or has type 0. A memory key matched by isMemoryBlfKey is also
	 * empty when both its title and number are blank; other memory subtypes with blank fields are
	 * not.
	 */
	private boolean isEmpty(DssKey dsskey) {
		if (dsskey == null || dsskey.getType() == 0) {
			return true;
		}
		if (isMemoryBlfKey(dsskey)) {
			DssMemoryKey memory = (DssMemoryKey) dsskey.getParam();
			if (TextUtils.isEmpty(dsskey.getTitle()) && TextUtils.isEmpty(memory.getNumber())) {
				return true;
			}
		}
			
		return false;
	}

	private void setupIcon(DssKey dsskey) {
		// Only these kinds go through setupLed for LED, session or state-dependent icons. Every
		// other kind gets a fixed icon from KeyUtils.
		if (isLineDssKey(dsskey)
				|| isMemoryBlfKey(dsskey)
				|| isMemoryPresenceKey(dsskey)
				|| isMemoryCallParkKey(dsskey)
				|| isBlfListKey(dsskey)
				|| isMCastKey(dsskey)
				|| isMemoryNoneKey(dsskey)
				|| isMemoryLocalPresenceKey(dsskey)
				|| isAutoHeadsetKey(dsskey)
				) {
			setupLed(dsskey);
		} else {
			int res = KeyUtils.getIconRes(dsskey);
			setIcon(res);
		}
	}

	public boolean isApplicationDssKey(DssKey dsskey) {
		// Both the package and class names must be non-empty. A type-15 key missing either one
		// falls through to the KeyUtils branch of updateDssKey.
		return dsskey != null && dsskey.getType() == 15
				&& !TextUtils.isEmpty(((DssApp) dsskey.getParam()).getPackageName())
				&& !TextUtils.isEmpty(((DssApp) dsskey.getParam()).getClassName());
	}

	private boolean isLineDssKey(DssKey dsskey) {
		return dsskey != null && dsskey.getType() == 2;
	}

	private boolean isMemoryKey(DssKey dsskey) {
		// The memory subtype checks below all build on this test, so their casts of getParam only
		// run when the param is non-null.
		return dsskey != null && dsskey.getType() == 1
				&& ((DssMemoryKey) dsskey.getParam()) != null;
	}

	private boolean isMemoryBlfKey(DssKey dsskey) {
		if (isMemoryKey(dsskey)) {
			DssMemoryKey memory = (DssMemoryKey) dsskey.getParam();
			return memory.getType() == 1;
		}
		return false;
	}
	
	private boolean isMemoryPresenceKey(DssKey dsskey) {
		if (isMemoryKey(dsskey)) {
			DssMemoryKey memory = (DssMemoryKey) dsskey.getParam();
			return memory.getType() == 2;
		}
		return false;
	}
	
	private boolean isMemoryLocalPresenceKey(DssKey dsskey) {
		if (isMemoryKey(dsskey)) {
			DssMemoryKey memory = (DssMemoryKey) dsskey.getParam();
			return memory.getType() == 8;
		}
		return false;
	}
	
	private boolean isMemoryCallParkKey(DssKey dsskey) {
		if (isMemoryKey(dsskey)) {
			DssMemoryKey memory = (DssMemoryKey) dsskey.getParam();
			return memory.getType() == 6;
		}
		return false;
	}
	
	private boolean isMemoryNoneKey(DssKey dsskey) {
		if (dsskey != null && isMemoryKey(dsskey)) {
			DssMemoryKey memory = (DssMemoryKey) dsskey.getParam();
			String contentUrl = memory.getUrl();
			return (contentUrl != null && contentUrl.startsWith("content://"))
					|| memory.getType() == 0;
		}
		return false;
	}

	private boolean isBlfListKey(DssKey dsskey) {
		return dsskey != null && dsskey.getType() == 13;
	}

	private boolean isMCastKey(DssKey dsskey) {
		return dsskey != null && dsskey.getType() == 14;
	}

	@SuppressWarnings("unused")
	private boolean isAppKey(DssKey dsskey) {
		return dsskey != null && dsskey.getType() == 15;
	}
	
	private boolean isHardKey(DssKey dsskey) {
		return dsskey != null && dsskey.getType() == 3;
	}

	private boolean isAutoHeadsetKey(DssKey dsskey){
		return dsskey != null && dsskey.getType() == 3 && dsskey.getValue().equals("F_AUTOHEADSET");
	}
	
	private void setupLed(DssKey dsskey) {
		// Branch order sets priority: an active session (getSession() > -1) overrides every
		// per-type LED. Example: a line key with session 0 shows the session-state LED, not its
		// registration LED.
		if (dsskey.getSession() > -1) {
			setSessionLed(dsskey);
		} else if (isLineDssKey(dsskey)) {
			DssLineKey line = (DssLineKey) dsskey.getParam();
			setLineLed(line);
		} else if (isMemoryBlfKey(dsskey)) {
			DssMemoryKey memory = (DssMemoryKey) dsskey.getParam();
			DssMemoryKey.Blf blf = (DssMemoryKey.Blf)memory.getParam();
			setMemoryBlfLed(blf);
		} else if (isMemoryPresenceKey(dsskey)) {
			DssMemoryKey memory = (DssMemoryKey) dsskey.getParam();
			DssMemoryKey.Presence presence = (DssMemoryKey.Presence)memory.getParam();
			setMemoryPresenceLed(presence);
		} else if (isMemoryLocalPresenceKey(dsskey)) {
			DssMemoryKey memory = (DssMemoryKey) dsskey.getParam();
			DssMemoryKey.LocalPresence presence = (DssMemoryKey.LocalPresence)memory.getParam();
			setMemoryLocalPresenceLed(presence);
		} else if (isMemoryCallParkKey(dsskey)) {
			DssMemoryKey memory = (DssMemoryKey) dsskey.getParam();
			DssMemoryKey.CallPark callpark = (DssMemoryKey.CallPark)memory.getParam();
			setMemoryCallParkLed(callpark);
		} else if (isBlfListKey(dsskey)) {
			DssBlfList blfList = (DssBlfList) dsskey.getParam();
			setBlfListLed(blfList);
		} else if (isMCastKey(dsskey) || isMemoryNoneKey(dsskey)) {
			setIcon(KeyUtils.getIconRes(dsskey));
		} else if(isHardKey(dsskey) && dsskey.getValue().equals("F_AUTOHEADSET")) {
			Log.i(TAG, "HardKey dsskey=" + dsskey);
			DssHardKey hardkey = (DssHardKey) dsskey.getParam();
			setAutoHeadsetLed(hardkey);
		} else {
			// Kinds with no state of their own turn the LED off.
			setLed(0, 0);
		}
	}

	private void setLineLed(DssLineKey line) {
		Led.LineLed led = null;
		if (line != null) {
			// The registration status is mapped through Led.LineLed. A null line falls back to the
			// fixed code passed to valueOf, as each setter below does for its own null case.
			led = Led.LineLed.valueOf(line.getRegStatus());
		} else {
			led = Led.LineLed.valueOf(7);
		}

		if (DEBUG_LED) {
			Log.i(getLogTag(), "setLineLed led=" + led);
		}

		setLed(led.getColor(), led.getBlink());
	}

	private void setMemoryBlfLed(DssMemoryKey.Blf blf) {
		Led.BlfLed led = null;
		if (blf != null) {
			led = Led.BlfLed.valueOf(blf.getStatus());
		} else {
			led = Led.BlfLed.valueOf(-1);
		}

		if (DEBUG_LED) {
			Log.i(getLogTag(), "setMemoryBlfLed led=" + led);
		}

		setLed(led.getColor(), led.getBlink());
	}

	private void setMemoryPresenceLed(DssMemoryKey.Presence presence) {
		Led.PresenceLed led = null;
		if (presence != null) {
			led = Led.PresenceLed.valueOf(presence.getStatus());
		} else {
			led = Led.PresenceLed.valueOf(-1);
		}

		if (DEBUG_LED) {
			Log.i(getLogTag(), "setMemoryPresenceLedled=" + led);
		}

		// A nonzero drawable from the presence mapping takes priority over the LED colour and
		// blink.
		if (led.getDrawable() != 0) {
			setIcon(led.getDrawable());
		} else {
			setLed(led.getColor(), led.getBlink());
		}
	}
	
	/**
	 * Local presence reuses the Led.PresenceLed mapping and its drawable-before-LED rule.
	 */
	private void setMemoryLocalPresenceLed(DssMemoryKey.LocalPresence presence) {
		Led.PresenceLed led = null;
		if (presence != null) {
			led = Led.PresenceLed.valueOf(presence.getStatus());
		} else {
			led = Led.PresenceLed.valueOf(-1);
		}

		if (DEBUG_LED) {
			Log.i(getLogTag(), "setMemoryPresenceLedled=" + led);
		}

		if (led.getDrawable() != 0) {
			setIcon(led.getDrawable());
		} else {
			setLed(led.getColor(), led.getBlink());
		}
	}
	
	private void setMemoryCallParkLed(DssMemoryKey.CallPark callpark) {
		Led.CallParkLed led = null;
		if (callpark != null) {
			led = Led.CallParkLed.valueOf(callpark.getStatus());
		} else {
			led = Led.CallParkLed.valueOf(-1);
		}

		if (DEBUG_LED) {
			Log.i(getLogTag(), "setMemoryCallParkLed=" + led);
		}

		setLed(led.getColor(), led.getBlink());
	}

	private void setBlfListLed(DssBlfList blfList) {
		Led.BlfListLed led = null;
		if (blfList != null) {
			led = Led.BlfListLed.valueOf(blfList.getStatus());
		} else {
			led = Led.BlfListLed.valueOf(1);
		}

		if (DEBUG_LED) {
			Log.i(getLogTag(), "setBlfListLed led=" + led);
		}

		setLed(led.getColor(), led.getBlink());
	}

	private void setSessionLed(DssKey dsskey) {
		int status = dsskey.getSessionState();
		Led.SessionLed led = Led.SessionLed.valueOf(status);

		if (DEBUG_LED) {
			Log.i(getLogTag(), "setSessionLed led=" + led);
		}

		setLed(led.getColor(), led.getBlink());
	}
	
	private void setAutoHeadsetLed(DssHardKey dsskey) {
		ConfigManager configManager = ConfigManager.getInstance(); 
		// The LED state comes from this config value, so it follows the global auto-headset
		// setting.
		int status = configManager.getIntConfig("EUI CONFIG MODULE", "Tele Config", "Enable Auto Headset");
		Led.AutoHeadsetLed led = Led.AutoHeadsetLed.valueOf(status);

		if (DEBUG_LED) {
			Log.i(getLogTag(), "setAutoHeadsetLed led=" + led + ",Color=" + led.getColor());
		}

		setLed(led.getColor(), led.getBlink());
	}
	
	private Uri getMemoryUri(DssKey key) {
		if (key != null && key.getType() == 1) {
			DssMemoryKey memory = (DssMemoryKey)key.getParam();
			if (memory != null) {
				String contentUrl = memory.getUrl();
				if (!TextUtils.isEmpty(contentUrl)) {
					return Uri.parse(contentUrl);
				}
			}
		}
		return null;
	}

	private String getLogTag() {
		// Appending the view id tells apart log lines from the many keys on screen.
		return TAG + getId();
	}

	private ContactUtils mContactUtils;

	/**
	 * Fired by ContactUtils when the bound contact changes. An existing contact renames the button
	 * to its display name; a deleted contact resets the key to empty and has that persisted.
	 */
	private ContactUtils.ContactUpdateListener mContactUpdateListener = new ContactUtils.ContactUpdateListener() {

		@Override
		public void onContactUpdate() {
			if (mContactUtils != null && mContactUtils.exist()) {
				String name = mContactUtils.getDisplayName();
				Log.i(TAG, "** onContactUpdate to " + name);
				setButtonText(name);
			} else {
				Log.i(TAG, "** onContactUpdate to empty!");
				setToEmptyDssKey();
			}

		}
	};

	@Override
	public void setRemind(boolean remind, int unread) {
		mRemind = remind;
		mUnread = unread;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Painted after super.onDraw so the badge is drawn over the button.
		mRemindPainter.draw(canvas, mRemind, mUnread);
	}

	private void setupRemind() {
		// Reset on every update so that keys which are not hard keys never keep a stale badge.
		mRemind = false;
		mUnread = 0;
		
		if (isHardKey(mDssKey)) {
			DssHardKey dsshk = (DssHardKey) mDssKey.getParam();
			// A null hard-key param yields key 0, which reaches the default branch and clears the
			// helper.
			int key = (dsshk != null) ? dsshk.getKey() : 0;
			switch (key) {
			case KeyCode.KEY_CALLRECORD:
				mRemindHelper.setRemind(this, SoftKey.Mark.CALLLOGS);
				break;

			case KeyCode.KEY_DND:
				mRemindHelper.setRemind(this, SoftKey.Mark.DND);
				break;

			case KeyCode.KEY_FORWARD:
				mRemindHelper.setRemind(this, SoftKey.Mark.CFWD);
				break;

			case KeyCode.KEY_MWI:
				mRemindHelper.setRemind(this, SoftKey.Mark.MWI);
				break;

				default:
					mRemindHelper.clear();
					invalidate();
					break;
			}
		}
	}

	/**
	 * Shows the empty key at once, then starts two service intents: one sets this view's id slot
	 * to the empty key, then one saves. The set intent is sent before the save intent.
	 */
	private void setToEmptyDssKey() {
		DssKey empty = new DssKey(0, "");
		updateDssKey(empty);
		getContext().startService(DssKeySaveService.createSetIntent(getContext(), getId(), empty));
		getContext().startService(DssKeySaveService.createSaveIntent(getContext(), 1));
	}
	
	private void setupNote() {
		String note = KeyUtils.getNoteDescription(getContext(), mDssKey);
		setNote(note);
	}
	
	public boolean isMemoryLocalPresenceKey() {
		// Null-safe public form of the private check, for the currently shown key.
		return mDssKey == null ? false : isMemoryLocalPresenceKey(mDssKey);
	}
}
