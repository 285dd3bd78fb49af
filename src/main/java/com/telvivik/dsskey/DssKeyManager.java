/*
 * Lazily created singleton that forwards DSS key reads, writes, presence, save and process
 * requests to a binder service, found through ServiceManager. The first successful lookup also
 * attaches a DeathListener and registers an InternalCallback, so every fresh binder gets its own
 * listener and callback. Failed calls log, clear the cached binder and return null, a fallback
 * array or nothing, with no retry. Updates from the service reach DssKeyCallback listeners and the
 * single DssSoftKeyCallback on the handler's thread.
 */
package com.telvivik.dsskey;

import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.util.Log;

import com.android.internal.dsskey.IDssKeyBarService;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Process-wide client for the "telvivik_dsskey" binder service. It caches the binder and looks it up
 * again after a RemoteException or service death. Service updates are re-posted to
 * mInternalHandler before the registered callbacks see them.
 */
public class DssKeyManager implements DeathListener.DeathCallbak{
	private static final String TAG = "DssKeyManager";
	private static final boolean DEBUG = true;
	
    /**
     * Name under which getService looks the binder up in ServiceManager.
     */
    public static final String SERVICE_TELVIVIK_DSSKEY = "telvivik_dsskey";
    
    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static DssKeyManager sInstance;
    
    /**
     * Copy-on-write lets listeners be added or removed while handleMessage iterates; each loop
     * walks a snapshot without ConcurrentModificationException.
     */
    private CopyOnWriteArrayList<DssKeyCallback> mCallbacks = new CopyOnWriteArrayList<DssKeyCallback>();
    /**
     * Only one soft-key listener is kept; setting another replaces it, and null turns dispatch
     * off.
     */
    private DssSoftKeyCallback mSoftKeyCallback;
    
    private IDssKeyManager mService;
    private DeathListener mDeathListener = null;
	
	private static final int MSG_UPDATE_DSSKEY = 0;
	private static final int MSG_UPDATE_SOFTKEY = 1;
    
    /**
     * The no-argument Handler binds to the Looper of the thread that first calls getInstance, so
     * that thread needs a Looper, and every callback runs there.
     */
    private Handler mInternalHandler = new Handler() {
		@Override
    	public void handleMessage(Message msg) {
    		switch(msg.what) {
    		case MSG_UPDATE_DSSKEY:
            	// arg1 and obj are filled by InternalCallback.onUpdate with the key index and the
            	// new DssKey.
            	int index = msg.arg1;
            	DssKey dsskey = (DssKey) msg.obj;
            	for (DssKeyCallback callback : mCallbacks) {
            		callback.onUpdate(index, dsskey);
            	}
    			break;
    		case MSG_UPDATE_SOFTKEY:
    			if (mSoftKeyCallback != null) {
    				mSoftKeyCallback.onUpdateDssSoftKey();
    			}
    			break;
    		}
    	}
    };
	
	private DssKeyManager() {
		
	}
	
	public static DssKeyManager getInstance() {
		if (sInstance == null) {
			sInstance = new DssKeyManager();
		}
		return sInstance;
	}

	/**
	 * Returns null both when no service is found and when the call throws, so callers must handle
	 * null.
	 */
	public DssKey getDssKey(int index) {
		IDssKeyManager service = getService();
		DssKey dsskey = null;
		if (service != null) {
			try {
				dsskey = service.getDssKey(index);
			} catch (RemoteException e) {
				if (DEBUG) {
					Log.e(TAG,"getDssKey index = "+index+" exception:",e);
				}
				handleRemoteException();
			}
		}
		return dsskey;
	}
	
	/**
	 * The write is fire-and-forget: a failure is only logged and the cached binder dropped.
	 */
	public void setDssKey(int index, DssKey dsskey) {
		IDssKeyManager service = getService();
		if (service != null) {
			try {
				service.setDssKey(index, dsskey);
			} catch (RemoteException e) {
				if (DEBUG) Log.e(TAG,"setDssKey exception:",e);
				handleRemoteException();
			}
		}
	}
	
	public void setLocalPresence(int index, int status, String activity, String note) {
		IDssKeyManager service = getService();
		if (service != null) {
			try {
				service.setLocalPresence(index, status, activity, note);
			} catch (RemoteException e) {
				if (DEBUG) Log.e(TAG,"setLocalPresence exception:",e);
				handleRemoteException();
			}
		}
	}
	
	public void saveDssKeys(int mode) {
		IDssKeyManager service = getService();
		if (service != null) {
			try {
				service.saveDssKeys(mode);
			} catch (RemoteException e) {
				if (DEBUG) Log.e(TAG,"saveDssKeys exception:",e);
				handleRemoteException();
			}
		}
	}
	
	public void processDssKey(int index) {
		// The one-argument form sends action 0.
		processDssKey(index, 0);
	}

	public void processDssKey(int index, int action) {
		IDssKeyManager service = getService();
		if (service != null) {
			try {
				service.processDssKey(index, action);
			} catch (RemoteException e) {
				if(DEBUG) Log.e(TAG,"processDssKey exception:",e);
				handleRemoteException();
			}
		}
	}

	public static final int MODE_CANCEL = 0;
	public static final int MODE_SAVE = 1;

	public void autoSaveContact(Uri uri, int line, boolean video) {
		autoSaveContact(uri, "", line, video);
	}

	/**
	 * The "dsskeybar" service is looked up on every call and never cached, and its failures leave
	 * mService untouched.
	 */
	public void autoSaveContact(Uri uri, String displayName, int line, boolean video) {
		IDssKeyBarService service = IDssKeyBarService.Stub.asInterface(ServiceManager
				.getService("dsskeybar"));
		if (service != null) {
			try {
				service.autoSaveContact(uri, displayName, line, video);
			} catch (RemoteException e) {
				if (DEBUG) Log.e(TAG,"autoSaveContact exception:",e);
			}
		}
	}
	
	String[] getCsmSoftKeyValues() {
		IDssKeyManager service = getService();
		if (service != null) {
			try {
				return service.getCsmSoftKeyValues();
			} catch (RemoteException e) {
				if (DEBUG) Log.e(TAG,"getCsmSoftKeyValues exception:",e);
				handleRemoteException();
			}
		}
		// On failure this still returns a two-element array, so callers can index 0 and 1, unlike
		// the null that getCsmDssSoftKeyValues returns.
		return new String[]{"", ""};
	}
	
	String[] getCsmDssSoftKeyValues() {
		String[] values = null;
		IDssKeyManager service = getService();
		if (service != null) {
			try {
				values = service.getCsmDssSoftKeyValues();
			} catch (RemoteException e) {
				if (DEBUG) Log.e(TAG,"getCsmDssSoftKeyValues exception:",e);
				handleRemoteException();
			}
		}
		return values;
	}
	
	int[] getDsskeyByFeature(int feature) {
		// Stays null when the service is missing or the call fails.
		int[] indexs = null;
		IDssKeyManager service = getService();
		if (service != null) {
			try {
				indexs = service.getDssKeyByFeature(feature);
			} catch (RemoteException e) {
				if (DEBUG) Log.e(TAG,"getDssKeyByFeature exception:",e);
				handleRemoteException();
			}
		}
		return indexs;
	}
	
	public void addCallback(DssKeyCallback callback) {
		// The contains check, based on equals, stops one listener from being added twice and so
		// getting each update twice.
		if (!mCallbacks.contains(callback)) {
			mCallbacks.add(callback);
		}
	}
	
	public void removeCallback(DssKeyCallback callback) {
		mCallbacks.remove(callback);
	}
	
	void setDssSoftKeyCallback(DssSoftKeyCallback softKeyCallback) {
		mSoftKeyCallback = softKeyCallback;
	}
	
	@Override
	public void onServerDied() {
		Log.w(TAG,"DSSKey Service died!");
        mDeathListener.release();
        mService = null;
        mDeathListener = null;
	}
	
    private IDssKeyManager getService() {
        if (mService == null) {
            IBinder b = ServiceManager.getService(SERVICE_TELVIVIK_DSSKEY);
            if (b != null) {
                // mService is set before internalSetCallback runs, so the getService call inside
                // it returns this binder instead of recursing.
                mService = IDssKeyManager.Stub.asInterface(b);
                IBinder proxy = mService.asBinder();
                mDeathListener = new DeathListener(proxy, this);
                // A restarted service has no callback registered, so each new binder gets a fresh
                // registration.
                internalSetCallback();
            }else{
            	Log.w(TAG,"getService failed!!!");
            }
        }
        return mService;
    }
    
    private void internalSetCallback() {
		IDssKeyManager service = getService();
		if (service != null) {
			try {
				// A RemoteException here clears mService right after it was set, so the next call
				// repeats the whole lookup and registration.
				service.setCallback(new InternalCallback());
			} catch (RemoteException e) {
				if (DEBUG) Log.e(TAG,"internalSetCallback exception:",e);
				handleRemoteException();
			}
		}
	}

	// Drop the cached binder so the next call looks the service up again.
	private void handleRemoteException() {
		mService = null;
	}
    
    /**
     * The service invokes these methods on binder threads; they only post messages, so listener
     * code runs on the handler's thread.
     */
    private class InternalCallback extends IDssKeyCallback.Stub {

		@Override
		public void onUpdate(int index, DssKey dsskey) throws RemoteException {
        	// obtainMessage takes a pooled Message already targeted at mInternalHandler, which
        	// sendToTarget then uses.
        	Message msg = mInternalHandler.obtainMessage(MSG_UPDATE_DSSKEY);
        	msg.arg1 = index;
        	msg.obj = dsskey;
        	msg.sendToTarget();
		}
		
		@Override
		public void onUpdateDssSoftKey() throws RemoteException {
			Message msg = mInternalHandler.obtainMessage(MSG_UPDATE_SOFTKEY);
			msg.sendToTarget();
		}
    }
	
	/**
	 * Public listener for per-index key updates, added with addCallback.
	 */
	public static interface DssKeyCallback {
		void onUpdate(int index, DssKey dsskey);
	}
	
	/**
	 * Package-private listener with no arguments; only one is held at a time.
	 */
	interface DssSoftKeyCallback {
		void onUpdateDssSoftKey();
	}
}
