/*
 * Shows reminder state on soft-key buttons. The helper registers with the shared RemindWatchWorker
 * when built, keeps a weak reference to one button per mark, and whenever the watcher reports a
 * mark it copies that mark's remind, unread and enabled values onto the button. A second setRemind
 * for the same mark replaces the first button. Static methods create, start and stop the shared
 * watcher.
 */
package com.telvivik.dsskey;

import android.content.Context;

import com.telvivik.dsskey.RemindWatchWorker.Remind;
import com.telvivik.dsskey.RemindWatchWorker.RemindListener;
import com.telvivik.dsskey.SoftKey.Mark;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class SoftKeyRemindHelper implements RemindListener{
	@SuppressWarnings("unused")
	private static final String TAG = "SoftKeyRemindHelper";
	
	private Map<Mark, ActionButtonRef> mRemindMap;
    
    private RemindWatchWorker mRemindWatcher;
	
    private class ActionButtonRef extends WeakReference<RemindInterface>
    {
        public ActionButtonRef(RemindInterface button)
        {
            super(button);
        }
    }
	public SoftKeyRemindHelper(){
		mRemindMap = new HashMap<Mark, SoftKeyRemindHelper.ActionButtonRef>();
		
		mRemindWatcher = RemindWatchWorker.getInstance();
		mRemindWatcher.addRemindListener(this);
	}
	
	public static void createRemindWatcher(Context context) {
		RemindWatchWorker.createRemindWatcher(context);
	}

	public static void startRemindWatch() {
		RemindWatchWorker watcher = RemindWatchWorker.getInstance();
		watcher.start();
	}

	public static void stopRemindWatch() {
		RemindWatchWorker watcher = RemindWatchWorker.getInstance();
		if (watcher != null) {
			watcher.stop();
		}
	}
	
	@Override
	public void onUpdate(Mark mark) {
		updateRemind(mark);
	}

	/**
	 * Applies the current reminder at once, so the button gets its state without waiting for the
	 * next watcher update.
	 */
	public void setRemind(RemindInterface button, Mark mark) {
		ActionButtonRef buttonRef = new ActionButtonRef(button);
		mRemindMap.put(mark, buttonRef);
		updateRemind(mark);
	}
	
	@Override
	public void finalize() throws Throwable {
		super.finalize();
		
		mRemindWatcher.removeRemindListener(this);
	}

	/**
	 * Unlinks all buttons but stays registered with the watcher.
	 */
	public void clear() {
		mRemindMap.clear();
	}
	
	/**
	 * Does nothing when no button is linked to the mark, the button has been collected, or the
	 * watcher has no reminder for it.
	 */
	private void updateRemind(Mark mark) {
		Remind remind = mRemindWatcher.getRemind(mark);
		ActionButtonRef buttonRef = mRemindMap.get(mark);
		
		if (buttonRef != null) {
			RemindInterface button = buttonRef.get();
			
			if (remind != null && button != null) {
				button.setRemind(remind.remind, remind.unread);
				button.setColorEnabled(remind.enabled);
			}
		}
	}
}
