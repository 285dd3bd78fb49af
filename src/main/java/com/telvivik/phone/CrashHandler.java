/*
 * Installs itself as the process-wide uncaught-exception handler and chains to the handler that
 * was registered before it. On a crash it logs the throwable and writes a heap dump when an
 * OutOfMemoryError appears anywhere in the cause chain. It then stores a crashed flag in the
 * default shared preferences and hands off. A later onServiceConnected reads that flag, changes
 * the UI state once and clears it. Create it with createCrashHandler, then call init.
 */
package com.telvivik.phone;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Debug;
import android.os.Process;
import android.preference.PreferenceManager;
import android.util.Log;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static final String TAG = "CrashHandler";

    private static final String HPROF_FILE_PATH = "/sdcard/phone_outof_memory.hprof";

    private static final String CLASS_OOM = "java.lang.OutOfMemoryError";

    public static final String KEY_CRASHED = "crashed";

    private Thread.UncaughtExceptionHandler mDefaultHandler;

    private Context mContext;

    private SharedPreferences mPrefs;

    private CrashHandler(Context context) {
        mContext = context;
        mPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
    }

    public void init() {
        // The previous handler must be captured before it is replaced, otherwise the chain would
        // point back at this instance.
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    public static CrashHandler createCrashHandler(Context context) {
        // The application context is kept because the handler lives for the whole process.
        return new CrashHandler(context.getApplicationContext());
    }

    public void onServiceConnected() {
        if (mPrefs.getBoolean(KEY_CRASHED, false)) {
            UIManager.getDefault().setUIState(2);
            // Removing the key makes the UI state change happen once per recorded crash.
            mPrefs.edit().remove(KEY_CRASHED).commit();
        }
    }

    public void uncaughtException(Thread thread, Throwable ex) {
        Log.i(TAG, "uncaughtException thread=" + thread + ", ex=" + ex);

        Log.e(TAG, "uncaughtException e:", ex);
        if (isOOM(ex)) {
            try {
                Debug.dumpHprofData(HPROF_FILE_PATH);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The flag is written before the default handler, which ends the process.
        mPrefs.edit().putBoolean(KEY_CRASHED, true).commit();
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        } else {
            Process.killProcess(Process.myPid());
            System.exit(1);
        }

        Process.killProcess(Process.myPid());
        System.exit(1);
    }

    private boolean isOOM(Throwable ex) {
        // Only the exact class name matches, so subclasses are not detected; the recursion follows
        // getCause until it is null, so a wrapped OutOfMemoryError is still found.
        if (CLASS_OOM.equals(ex.getClass().getName())) {
            return true;
        }
        Throwable cause = ex.getCause();
        if (cause != null) {
            return isOOM(cause);
        }
        return false;
    }
}
