package com.telvivik.dsskey;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.provider.CallLog.Calls;

import com.telvivik.config.ConfigManager;
import com.telvivik.dsskey.SoftKey.Mark;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Process-wide watcher of the states shown as remind badges: unread missed calls (CALLLOGS),
 * do-not-disturb (DND), call forward (CFWD) and waiting messages (MWI). While started, values are
 * read on a worker thread whenever the call log or the port config changes. Listeners are told on
 * the main thread, and only when the remind of a mark really changed.
 */
public class RemindWatchWorker {
    private static final String TAG = "RemindWatchWorker";

    private static final String MODULE = "EUI CONFIG MODULE";
    private static final String SUBMODULE = "Port Config";
    private static final String ITEM_DND_MODE = "P1 DND Mode";
    private static final String ITEM_DND_ENABLE = "P1 Enable DND";
    // Nothing else tells where call forward and waiting messages are kept, so they are read from
    // port config items named after their marks, beside the DND ones.
    private static final String ITEM_CFWD_ENABLE = "P1 Enable CFWD";
    private static final String ITEM_MWI_UNREAD = "P1 MWI Unread";

    private static final Mark[] CONFIG_MARKS = { Mark.DND, Mark.CFWD, Mark.MWI };

    /**
     * A snapshot that is replaced, never changed, when the state changes. enabled is the color
     * state of the key: DND shows disabled while its mode is 0.
     */
    public static class Remind {
        public final boolean remind;
        public final int unread;
        public final boolean enabled;

        private Remind(boolean remind, int unread, boolean enabled) {
            this.remind = remind;
            this.unread = unread;
            this.enabled = enabled;
        }
    }

    public interface RemindListener {
        public void onUpdate(Mark mark);
    }

    private static RemindWatchWorker sInstance;

    private final Context mContext;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * Read and written on the main thread only.
     */
    private final Map<Mark, Remind> mReminds = new EnumMap<Mark, Remind>(Mark.class);
    /**
     * Held weakly: SoftKeyRemindHelper removes itself only in finalize, which never runs while
     * this set keeps it reachable.
     */
    private final Set<RemindListener> mListeners = Collections.newSetFromMap(
            new WeakHashMap<RemindListener, Boolean>());

    private HandlerThread mThread;
    private Handler mWorkHandler;
    private ContentObserver mCallLogObserver;

    private final ConfigManager.ModuleCallback mConfigCallback = new ConfigManager.ModuleCallback() {
        @Override
        public void onUpdated(String module, String submodule) {
            if (MODULE.equals(module) && SUBMODULE.equals(submodule)) {
                for (Mark mark : CONFIG_MARKS) {
                    postLoadRemind(mark);
                }
            }
        }
    };

    private RemindWatchWorker(Context context) {
        mContext = context;
    }

    /**
     * Only the first call creates the worker; later calls keep it.
     */
    public static void createRemindWatcher(Context context) {
        if (sInstance == null) {
            sInstance = new RemindWatchWorker(context.getApplicationContext());
        }
    }

    /**
     * Null until createRemindWatcher has run.
     */
    public static RemindWatchWorker getInstance() {
        return sInstance;
    }

    /**
     * Registers the watches and reads every mark once. Calling it again while started does
     * nothing.
     */
    public void start() {
        if (mThread != null) {
            return;
        }
        mThread = new HandlerThread(TAG);
        mThread.start();
        mWorkHandler = new Handler(mThread.getLooper());

        mCallLogObserver = new ContentObserver(mWorkHandler) {
            @Override
            public void onChange(boolean selfChange) {
                loadRemind(Mark.CALLLOGS);
            }
        };
        mContext.getContentResolver().registerContentObserver(Calls.CONTENT_URI, true,
                mCallLogObserver);
        ConfigManager.getInstance().addModuleCallback(mConfigCallback);

        postLoadRemind(Mark.CALLLOGS);
        for (Mark mark : CONFIG_MARKS) {
            postLoadRemind(mark);
        }
    }

    /**
     * The last values stay readable through getRemind until the next start reads them again.
     */
    public void stop() {
        if (mThread == null) {
            return;
        }
        mContext.getContentResolver().unregisterContentObserver(mCallLogObserver);
        ConfigManager.getInstance().removeModuleCallback(mConfigCallback);
        mThread.quit();
        mThread = null;
        mWorkHandler = null;
        mCallLogObserver = null;
    }

    public void addRemindListener(RemindListener listener) {
        synchronized (mListeners) {
            mListeners.add(listener);
        }
    }

    public void removeRemindListener(RemindListener listener) {
        synchronized (mListeners) {
            mListeners.remove(listener);
        }
    }

    /**
     * Null for a mark that is not watched or not read yet.
     */
    public Remind getRemind(Mark mark) {
        return mReminds.get(mark);
    }

    private void postLoadRemind(final Mark mark) {
        mWorkHandler.post(new Runnable() {
            @Override
            public void run() {
                loadRemind(mark);
            }
        });
    }

    /**
     * Runs on the worker thread and hands the result to the main thread.
     */
    private void loadRemind(final Mark mark) {
        final Remind remind = readRemind(mark);
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                updateRemind(mark, remind);
            }
        });
    }

    private Remind readRemind(Mark mark) {
        ConfigManager config = ConfigManager.getInstance();
        switch (mark) {
        case CALLLOGS: {
            int unread = queryUnreadMissedCalls();
            return new Remind(unread > 0, unread, true);
        }
        case DND: {
            // The same rule as the DND app key icon: mode 0 is disabled whatever the enable flag
            // says.
            boolean mode = config.getIntConfig(MODULE, SUBMODULE, ITEM_DND_MODE) != 0;
            boolean dnd = config.getIntConfig(MODULE, SUBMODULE, ITEM_DND_ENABLE) != 0;
            return new Remind(mode && dnd, 0, mode);
        }
        case CFWD: {
            boolean forward = config.getIntConfig(MODULE, SUBMODULE, ITEM_CFWD_ENABLE) != 0;
            return new Remind(forward, 0, true);
        }
        case MWI: {
            int unread = config.getIntConfig(MODULE, SUBMODULE, ITEM_MWI_UNREAD);
            return new Remind(unread > 0, unread, true);
        }
        default:
            return null;
        }
    }

    private int queryUnreadMissedCalls() {
        Cursor cursor = mContext.getContentResolver().query(Calls.CONTENT_URI,
                new String[] { Calls._ID },
                Calls.NEW + " = 1 AND " + Calls.TYPE + " = " + Calls.MISSED_TYPE, null, null);
        int count = 0;
        if (cursor != null) {
            count = cursor.getCount();
            cursor.close();
        }
        return count;
    }

    private void updateRemind(Mark mark, Remind remind) {
        Remind old = mReminds.get(mark);
        if (old != null && old.remind == remind.remind && old.unread == remind.unread
                && old.enabled == remind.enabled) {
            return;
        }
        mReminds.put(mark, remind);

        // A copy, so a listener may add or remove listeners while it is told.
        List<RemindListener> listeners;
        synchronized (mListeners) {
            listeners = new ArrayList<RemindListener>(mListeners);
        }
        for (RemindListener listener : listeners) {
            listener.onUpdate(mark);
        }
    }
}
