/*
 * Drives the DSS soft-key row: setup collects the container's direct ActionButton children,
 * registers with DssKeyManager for soft-key changes and fills the buttons once. Each updateSoftKey
 * rebuilds the keys from the DSS configuration through a factory that swaps EDIT between edit and
 * save forms by the current editing flag and makes NEWCALL show the dialer first. Key i goes to
 * button i, and surplus keys or buttons are left alone.
 */
package com.telvivik.dsskey;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.telvivik.dsskey.SoftKey.Mark;
import com.telvivik.dsskey.ui.ActionButton;
import com.telvivik.phone.PhoneApp;
import com.telvivik.phone.ui.DialogDialer;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

class SoftKeyController implements DssKeyManager.DssSoftKeyCallback {
	private static final String TAG = "DssKeyBar";

	private Context mContext;
	private View mView;
	/**
	 * Weak references, so this list does not keep the views alive; entries whose button is gone
	 * are skipped on update.
	 */
	private List<WeakReference<ActionButton>> mButtons = new ArrayList<WeakReference<ActionButton>>();
	private SoftKeyRemindHelper mRemindHelper;
	/**
	 * Read by the factory on each rebuild; the edit and complete tasks change it, and existDssEdit
	 * resets it.
	 */
	private boolean mDssEditing;
	private DssKeyEditListener mEditListener;

	SoftKeyController(Context context) {
		mContext = context;
		mRemindHelper = new SoftKeyRemindHelper();
	}

	public void setEditListener(DssKeyEditListener editListener) {
		mEditListener = editListener;
	}

	public void setup(ViewGroup container) {
		mView = container;

		int count = container.getChildCount();
		for (int i = 0; i < count; i++) {
			View child = container.getChildAt(i);

			if (child instanceof ActionButton) {
				WeakReference<ActionButton> btn = new WeakReference<ActionButton>(
						(ActionButton) child);
				mButtons.add(btn);
			}
		}

		// Registers this controller so onUpdateDssSoftKey rebuilds the row whenever the manager
		// reports a change.
		DssKeyManager.getInstance().setDssSoftKeyCallback(this);

		Button collapseBtn = (Button) mView
				.findViewById(R.id.navigation_collapse);
		collapseBtn.setText(R.string.dsskey_collapse);

		updateSoftKey();
	}

	/**
	 * Leaves edit mode and rebuilds so the EDIT key returns to its edit form.
	 */
	public void existDssEdit() {
		mDssEditing = false;
		updateSoftKey();
	}

	private SoftKey.ActionFactory mActionFactory = new SoftKey.ActionFactory() {
		@Override
		public Action createAction(Mark mark, Action defaultAction) {
			Action action = defaultAction;

			// While editing, the key shows save and runs the complete task; otherwise it shows
			// edit and runs the edit task, ignoring the built-in action.
			if (Mark.EDIT == mark) {
				if (mDssEditing) {
					action = new Action(R.drawable.ic_save,
							R.string.softkey_edit_complete, mCompleteTask);
				} else {
					action = new Action(R.drawable.ic_edit,
							R.string.softkey_edit, mEditTask);
				}
			} else if (Mark.NEWCALL== mark) {
				// Keeps the built-in task and wraps it, so a NEWCALL press first shows the dialer
				// with false and then runs the original task.
				final Runnable task = action.getTask();
				action.setTask(new Runnable() {
					@Override
					public void run() {
						PhoneApp app = (PhoneApp) mContext.getApplicationContext();
						DialogDialer dialer = app.getDialogDialer();
						dialer.show(false);
						task.run();
					}
				});
			}

			return action;
		}

		@Override
		public Action createPendingAction(Mark mark, Action defaultAction) {
			// The pending action is the opposite form of the one createAction picks: save while
			// not editing, edit while editing.
			return Mark.EDIT == mark ? (mDssEditing ? new Action(
					R.drawable.ic_edit, R.string.softkey_edit, mEditTask)
					: new Action(R.drawable.ic_save,
							R.string.softkey_edit_complete, mCompleteTask))
					: defaultAction;
		}

		private Runnable mEditTask = new Runnable() {
			@Override
			public void run() {
				// The flag changes only when a listener is set, so without one pressing EDIT does
				// nothing; the key's form follows the flag on the next rebuild.
				if (mEditListener != null) {
					mEditListener.enterEdit();
					mDssEditing = true;
				}
			}
		};

		private Runnable mCompleteTask = new Runnable() {
			@Override
			public void run() {
				if (mEditListener != null) {
					mEditListener.cancelEdit();
					mDssEditing = false;
				}
			}
		};
	};

	public void updateSoftKey() {
		// Drops old mark-to-button links first, since the new keys may put marks on different
		// buttons.
		mRemindHelper.clear();

		SoftKey[] softKeyArray = SoftKey.getDssKeySoftKeys(mContext,
				mActionFactory);

		if (softKeyArray != null) {
			for (int i = 0; i < softKeyArray.length && i < mButtons.size(); i++) {
				SoftKey softkey = null;
				Action action = null;
				Action pendingAction = null;

				if (i < softKeyArray.length) {
					softkey = softKeyArray[i];
					action = softKeyArray[i].getAction();
					pendingAction = softKeyArray[i].getPendingAction();
				}

				boolean enabled = softKeyArray[i].isEnabled();

				ActionButton btn = mButtons.get(i).get();

				if (btn != null) {
					btn.setAction(action);
					btn.setPendingAction(pendingAction);
					btn.setEnabled(enabled);
					// Links the button to its mark so reminder updates for that mark reach it.
					mRemindHelper.setRemind(btn, softkey.getMark());
				}
			}
		}
	}

	/**
	 * Forgets all buttons and reminder links; later updates fill nothing until setup collects
	 * buttons again.
	 */
	public void release() {
		mRemindHelper.clear();
		mButtons.clear();
	}

	@Override
	public void onUpdateDssSoftKey() {
		updateSoftKey();
	}
}
