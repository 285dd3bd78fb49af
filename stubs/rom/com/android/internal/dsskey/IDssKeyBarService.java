// Stand-in for the ROM framework's com.android.internal.dsskey.IDssKeyBarService, which this
// project does not hold. Written from its callers: DssKeyManagerService implements it and
// registers it as "dsskeybar", DssKeyBarUtils, DssKeyManager and DssKeyEditActivity call it.
package com.android.internal.dsskey;

import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Control of the DSS key bar and its panel, registered as "dsskeybar". Every call is two-way: the
 * caller waits for the reply, and an exception thrown by the implementation is thrown again in the
 * caller by readException.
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
     * Wire order: the Uri marker and body, displayName, line, then video as 1 or 0. uri and
     * displayName may be null.
     */
    void autoSaveContact(Uri uri, String displayName, int line, boolean video) throws RemoteException;

    /**
     * The service side extends this class and registers it with ServiceManager.
     */
    public static abstract class Stub extends Binder implements IDssKeyBarService {
        private static final String DESCRIPTOR = "com.android.internal.dsskey.IDssKeyBarService";
        /**
         * Codes follow the declaration order, starting at IBinder.FIRST_CALL_TRANSACTION.
         */
        static final int TRANSACTION_autoSaveContact = 8;
        static final int TRANSACTION_collapsePanels = 2;
        static final int TRANSACTION_hideBar = 4;
        static final int TRANSACTION_isPanelShowing = 6;
        static final int TRANSACTION_isShowing = 5;
        static final int TRANSACTION_processHomeKey = 7;
        static final int TRANSACTION_showBar = 3;
        static final int TRANSACTION_unfoldPanels = 1;

        /**
         * Each method sends with flags 0, waits for the reply and calls readException before
         * reading any result.
         */
        private static class Proxy implements IDssKeyBarService {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return Stub.DESCRIPTOR;
            }

            public void unfoldPanels() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    this.mRemote.transact(1, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void collapsePanels() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    this.mRemote.transact(2, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void showBar() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    this.mRemote.transact(3, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void hideBar() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    this.mRemote.transact(4, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public boolean isShowing() throws RemoteException {
                boolean _result;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    this.mRemote.transact(5, data, reply, 0);
                    reply.readException();
                    _result = reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }

            public boolean isPanelShowing() throws RemoteException {
                boolean _result;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    this.mRemote.transact(6, data, reply, 0);
                    reply.readException();
                    _result = reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }

            public void processHomeKey() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    this.mRemote.transact(7, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void autoSaveContact(Uri uri, String displayName, int line, boolean video) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (uri != null) {
                        data.writeInt(1);
                        uri.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    data.writeString(displayName);
                    data.writeInt(line);
                    data.writeInt(video ? 1 : 0);
                    this.mRemote.transact(8, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IDssKeyBarService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // A binder of this process is returned as is, any other one is wrapped in a Proxy.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin == null || !(iin instanceof IDssKeyBarService)) {
                return new Proxy(obj);
            }
            return (IDssKeyBarService) iin;
        }

        public IBinder asBinder() {
            return this;
        }

        /**
         * Reads the arguments in the order the proxy wrote them, then writes the no-exception
         * header and the result to reply.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            boolean _result;
            switch (code) {
                case 1:
                    data.enforceInterface(DESCRIPTOR);
                    unfoldPanels();
                    reply.writeNoException();
                    return true;
                case 2:
                    data.enforceInterface(DESCRIPTOR);
                    collapsePanels();
                    reply.writeNoException();
                    return true;
                case 3:
                    data.enforceInterface(DESCRIPTOR);
                    showBar();
                    reply.writeNoException();
                    return true;
                case 4:
                    data.enforceInterface(DESCRIPTOR);
                    hideBar();
                    reply.writeNoException();
                    return true;
                case 5:
                    data.enforceInterface(DESCRIPTOR);
                    _result = isShowing();
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                case 6:
                    data.enforceInterface(DESCRIPTOR);
                    _result = isPanelShowing();
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                case 7:
                    data.enforceInterface(DESCRIPTOR);
                    processHomeKey();
                    reply.writeNoException();
                    return true;
                case 8:
                    data.enforceInterface(DESCRIPTOR);
                    Uri _arg0;
                    if (data.readInt() != 0) {
                        _arg0 = Uri.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    // The reads run left to right, after the Uri block: displayName, line, video.
                    autoSaveContact(_arg0, data.readString(), data.readInt(), data.readInt() != 0);
                    reply.writeNoException();
                    return true;
                case IBinder.INTERFACE_TRANSACTION /*1598968902*/:
                    reply.writeString(DESCRIPTOR);
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }
}
