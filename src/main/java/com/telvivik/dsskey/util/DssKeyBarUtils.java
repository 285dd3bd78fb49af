package com.telvivik.dsskey.util;

import android.app.KeyguardManager;
import android.content.Context;
import android.os.RemoteException;
import android.os.ServiceManager;

import com.android.internal.dsskey.IDssKeyBarService;

/**
 * Calls into the system "dsskeybar" service through a cached binder. A RemoteException drops the
 * cache so the next call looks the service up again. When the service is absent, every call does
 * nothing.
 */
public class DssKeyBarUtils {
    private static IDssKeyBarService sDssKeyBarService;

    public static boolean isScreenLocked(Context context){
        KeyguardManager km = (KeyguardManager)context.getSystemService(Context.KEYGUARD_SERVICE);

        // A keyguard that is showing but not secure does not count as locked.
        return km.isKeyguardLocked() && km.isKeyguardSecure();
    }

    public static void collapsePanels(){
        IDssKeyBarService keyBar = getDssKeyBarService();
        if(keyBar != null){
            try{
                keyBar.collapsePanels();
            }catch (RemoteException e){
                sDssKeyBarService = null;
            }
        }
    }

    public static void showBar(){
        IDssKeyBarService keyBar = getDssKeyBarService();
        if(keyBar != null){
            try {
                keyBar.showBar();
            }catch (RemoteException e){
                sDssKeyBarService = null;
            }
        }
    }

    public static void hideBar(){
        IDssKeyBarService keyBar = getDssKeyBarService();
        if(keyBar != null){
            try {
                keyBar.hideBar();
            }catch (RemoteException e){
                sDssKeyBarService = null;
            }
        }
    }

    /**
     * Reports false when the service is unavailable or the call fails.
     */
    public static boolean isPanelShowing(){
        boolean isShowing = false;
        IDssKeyBarService keyBar = getDssKeyBarService();
        if(keyBar != null){
            try {
                isShowing = keyBar.isPanelShowing();
            }catch (RemoteException e){
                sDssKeyBarService = null;
            }
        }

        return isShowing;
    }

    private static IDssKeyBarService getDssKeyBarService(){
        if(sDssKeyBarService == null){
            sDssKeyBarService = IDssKeyBarService.Stub.asInterface(ServiceManager.getService("dsskeybar"));
        }

        return sDssKeyBarService;
    }
}
