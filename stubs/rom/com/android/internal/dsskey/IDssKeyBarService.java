// Stand-in for the ROM framework's com.android.internal.dsskey.IDssKeyBarService, which this
// project does not hold. Written from its callers: DssKeyManagerService implements it and
// registers it as "dsskeybar", DssKeyBarUtils, DssKeyManager and DssKeyEditActivity call it, all in
// the app's process: the Stub serves them its local binder, so it carries no Binder proxy.
package com.android.internal.dsskey;

import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Control of the DSS key bar and its panel, registered as "dsskeybar".
 */
public interface IDssKeyBarService extends IInterface {
    void unfoldPanels() throws RemoteException;

    void collapsePanels() throws RemoteException;

    void showBar() throws RemoteException;

    void hideBar() throws RemoteException;

    boolean isShowing() throws RemoteException;

    boolean isPanelShowing() throws RemoteException;

    void processHomeKey() throws RemoteException;

    /**
     * uri and displayName may be null.
     */
    void autoSaveContact(Uri uri, String displayName, int line, boolean video) throws RemoteException;

    /**
     * The service side extends this class and registers it with ServiceManager.
     */
    public static abstract class Stub extends Binder implements IDssKeyBarService {
        private static final String DESCRIPTOR = "com.android.internal.dsskey.IDssKeyBarService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** The service registered in this process, or null for any other binder. */
        public static IDssKeyBarService asInterface(IBinder obj) {
            return obj == null ? null : (IDssKeyBarService) obj.queryLocalInterface(DESCRIPTOR);
        }

        public IBinder asBinder() {
            return this;
        }
    }
}
