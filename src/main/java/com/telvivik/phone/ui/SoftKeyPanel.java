/*
 * Lays out call soft keys as pages of a flipper, six views per page, with a shared MORE key whose
 * task calls showNext to flip to the next page. updateSoftKey() picks the key set: a locked-screen
 * set chosen by call state when inside CallScreen, or the talking set otherwise. It drops null and
 * NONE keys, and VIDEO keys when video is unsupported, then inserts MORE keys and inflates one
 * view per key. Every key's action is built through MyActionFactory, which wraps whatever factory
 * setActionFactory supplied, and the remind helper is cleared when the panel leaves the window.
 */
package com.telvivik.phone.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ViewFlipper;

import com.telvivik.dsskey.Action;
import com.telvivik.dsskey.SoftKey;
import com.telvivik.dsskey.SoftKey.ActionFactory;
import com.telvivik.dsskey.SoftKey.Mark;
import com.telvivik.dsskey.SoftKeyRemindHelper;
import com.telvivik.dsskey.ui.ActionButton;
import com.telvivik.dsskey.ui.ActionImageView;
import com.telvivik.phone.PhoneApp;
import com.telvivik.phone.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SoftKeyPanel extends ViewFlipper {
	private static final String TAG = "SoftKeyPanel";
	private GestureDetector.OnGestureListener mGestrueListenre = new GestureDetector.SimpleOnGestureListener();
	private SoftKeyRemindHelper mRemindHelper;
	private ActionFactory mActionFactory;
	private SoftKey mMoreSoftKey;
	private LayoutInflater mLayoutInflater;
	private int mPanelLayout;

	public SoftKeyPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 读取XML属性
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.SoftKeyPanel);
		// Attribute index 0 of the SoftKeyPanel styleable names the page layout; without it the
		// default softkey panel layout is used.
		mPanelLayout = a.getResourceId(0,
				R.layout.softkey_panel_layout);
		a.recycle();

		mLayoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mRemindHelper = new SoftKeyRemindHelper();
		mMoreSoftKey = SoftKey.getSoftKey(context, Mark.MORE,
				new ActionFactory() {
					@Override
					public Action createAction(Mark mark, Action defaultAction) {
						Action action = defaultAction;
						// The default action is changed in place so the MORE key flips pages;
						// showNext wraps from the last page back to the first.
						action.setTask(new Runnable() {
							@Override
							public void run() {
								SoftKeyPanel.this.showNext();
							}
						});
						return action;
					}
				});
		// Starts with no outer factory, so keys get their default actions plus the icon overrides
		// in MyActionFactory.
		mActionFactory = new MyActionFactory(null);
		// Pages change only when a MORE key runs, never on a timer.
		setAutoStart(false);
	}

	public void setActionFactory(ActionFactory factory) {
		// Replaces rather than stacks: only the newest factory is wrapped, and it affects only
		// keys built on the next updateSoftKey call.
		mActionFactory = new MyActionFactory(factory);
	}

	private SoftKey[] getScreenLockedSoftKeys() {
		Mark[] marks = null;
		// States 7 and 9 share the HOLD and END pair; any state not listed gets END alone.
		switch (PhoneApp.getInstance().getCurrentCallState()) {
		case 5:
			marks = new Mark[] { SoftKey.Mark.AUDIO, SoftKey.Mark.VIDEO,
					SoftKey.Mark.REJECT };
			break;
		case 8:
			marks = new Mark[] { SoftKey.Mark.RESUME, SoftKey.Mark.END };
			break;
		case 3:
			marks = new Mark[] { SoftKey.Mark.CANCEL };
			break;
		case 7:
		case 9:
			marks = new Mark[] { SoftKey.Mark.HOLD, SoftKey.Mark.END };
			break;
		case 4:
			marks = new Mark[] { Mark.DTMFPAD, Mark.CANCEL };
			break;
		default:
			marks = new Mark[] { SoftKey.Mark.END };
			break;
		}
		SoftKey[] keys = SoftKey.getSoftKeys(getContext(), marks, mActionFactory);

		return keys;
	}

	public void updateSoftKey() {
		SoftKey[] softkeyArray = null;
		// The locked set is used only when hosted by CallScreen with the screen locked.
		if (getContext() instanceof CallScreen && PhoneApp.isScreenLocked(getContext())) {
			softkeyArray = getScreenLockedSoftKeys();
		} else {
			softkeyArray = SoftKey.getTalkingSoftKeys(getContext(), mActionFactory);
		}
		updateSoftKey(softkeyArray);
	}

	public void updateSoftKey(SoftKey[] softkeyArray) {
		// Null or empty input leaves the current pages untouched, but if filtering removes every
		// key, panelCount becomes 0 and the panel is emptied.
		if (softkeyArray == null || softkeyArray.length < 1) {
			return;
		}

		SoftKey[] softKeys = checkSoftKeys(softkeyArray);

		int keySize = softKeys.length;
		// Once paging is needed, each page holds five keys plus MORE. Example with 11 keys:
		// (11+5)/6 gives 2, and 11 > 10 raises it to 3; MORE goes to 5, 11 and 17, the last
		// clamped to the end, giving pages k0-k4+MORE, k5-k9+MORE, k10+MORE. With 7 keys: 2 pages,
		// k0-k4+MORE and k5, k6, MORE.
		int panelCount = (keySize + 6 - 1) / 6;
		if (panelCount > 1) {
			if (keySize > panelCount * 5) {
				panelCount = panelCount + 1;
			}
			for (int panelIndex = 0; panelIndex < panelCount; panelIndex++) {
				int index = panelIndex * 6 + 5;
				softKeys = insertMoreSoftKey(softKeys, index);
			}
		}

		// Old pages are dropped before rebuilding, so page order always matches the current key
		// array.
		removeAllViews();
		for (int panelIndex = 0; panelIndex < panelCount; panelIndex++) {
			ViewGroup panelLayout = getPanel();
			addView(panelLayout);

			// Page p shows indexes 6p to 6p+5, which lines up with MORE at 6p+5.
			for (int index = panelIndex * 6; index < softKeys.length
					&& index < (panelIndex + 1) * 6; index++) {
				SoftKey softkey = softKeys[index];
				View v = getActionView(softkey);
				panelLayout.addView(v);
			}
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();

		mRemindHelper.clear();
	}

	private SoftKey[] insertMoreSoftKey(SoftKey[] srcArray, int index) {
		int newSize = srcArray.length + 1;
		// An index past the end appends MORE, as happens for the last page.
		if (index >= newSize) {
			index = newSize - 1;
		}
		SoftKey[] destArray = Arrays.copyOf(srcArray, newSize);
		// Shifts elements from the end down to index one slot right so the slot at index is free.
		for (int destIndex = srcArray.length, srcIndex = destIndex - 1; destIndex > index; destIndex--, srcIndex--) {
			destArray[destIndex] = srcArray[srcIndex];
		}
		// The same MORE key instance appears on every page; getActionView builds a separate view
		// for each.
		destArray[index] = mMoreSoftKey;

		return destArray;
	}

	private SoftKey[] checkSoftKeys(SoftKey[] softkeyArray) {
		List<SoftKey> softkeyList = new ArrayList<SoftKey>();
		for (int i = 0; i < softkeyArray.length; i++) {
			if (softkeyArray[i] != null) {
				softkeyList.add(softkeyArray[i]);
			}
		}

		// Removals are collected first so the list is not changed while being indexed; remove
		// drops the first equal entry for each collected key.
		List<SoftKey> removeList = new ArrayList<SoftKey>();
		for (int i = 0; i < softkeyList.size(); i++) {
			SoftKey softkey = softkeyList.get(i);
			if (!PhoneApp.supportVideo() && softkey.getMark() == Mark.VIDEO) {
				removeList.add(softkey);
			}
			if (softkey.getMark() == Mark.NONE) {
				removeList.add(softkey);
			}
		}
		for (int i = 0; i < removeList.size(); i++) {
			SoftKey softkey = removeList.get(i);
			softkeyList.remove(softkey);
		}
		return softkeyList.toArray(new SoftKey[softkeyList.size()]);
	}

	private ViewGroup getPanel() {
		// Inflated against this flipper for layout params but not attached; updateSoftKey adds it.
		ViewGroup viewGroup = (ViewGroup) mLayoutInflater.inflate(mPanelLayout,
				this, false);

		return viewGroup;
	}

	/**
	 * 为某个功能贴创建View
	 */
	private View getActionView(SoftKey softkey) {
		View view = null;

		Mark mark = softkey.getMark();
		switch (mark) {
		case AUDIO:
		case VIDEO:
		case REJECT:
		case END:
		case CANCEL: {
			ActionImageView actionView = (ActionImageView) mLayoutInflater.inflate(
					R.layout.softkey_unhook_layout, this, false);

			// CANCEL, END and REJECT end with the hook layout; AUDIO and VIDEO keep the unhook
			// one.
			if (mark == SoftKey.Mark.CANCEL || mark == SoftKey.Mark.END
					|| mark == SoftKey.Mark.REJECT) {
				actionView = (ActionImageView) mLayoutInflater.inflate(
						R.layout.softkey_hook_layout, this, false);
			}
			view = actionView;
			Action action = softkey.getAction();
			boolean enabled = softkey.isEnabled();
			actionView.setAction(action);
			actionView.setColorEnabled(enabled);
			break;
		}
		// Any other mark becomes an ActionButton from the normal layout.
		default: {
			ActionButton actionButton = (ActionButton) mLayoutInflater.inflate(
					R.layout.softkey_normal_layout, this, false);

			view = actionButton;
			Action action = softkey.getAction();
			boolean enabled = softkey.isEnabled();
			actionButton.setAction(action);
			actionButton.setColorEnabled(enabled);
			break;
		}
		}

		return view;
	}

	private class MyActionFactory extends ActionFactory {
		private ActionFactory mActionFactory;

		public MyActionFactory(ActionFactory factory) {
			mActionFactory = factory;
		}

		@Override
		public Action createAction(Mark mark, Action defaultAction) {
			// The outer factory runs first; its action's task is kept while AUDIO, VIDEO and the
			// hook marks get a fixed icon and no text resource, and other marks return its action
			// unchanged.
			Action action = defaultAction;
			if (mActionFactory != null) {
				action = mActionFactory.createAction(mark, defaultAction);
			}
			switch (mark) {
			case AUDIO:
				action = new Action(R.drawable.ic_call_answer_audio, 0,
						action.getTask());
				break;
			case VIDEO:
				action = new Action(R.drawable.ic_call_answer_video, 0,
						action.getTask());
				break;
			case END:
			case CANCEL:
			case REJECT:
				action = new Action(R.drawable.ic_call_hook, 0, action.getTask());
				break;
			default:
				break;
			}
			return action;
		}
	}

}
