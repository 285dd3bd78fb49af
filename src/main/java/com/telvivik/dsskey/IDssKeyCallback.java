package com.telvivik.dsskey;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Callback that the DSS key service calls when a key or the soft keys change. Through the proxy
 * every method is one-way: the service does not wait for the client and gets no return value or
 * exception back. Remote calls run on a Binder thread, not the main thread.
 */
public interface IDssKeyCallback extends IInterface {
    /**
     * Wire order: index, then the DssKey marker and body. A null dsskey arrives as null.
     */
    void onUpdate(int index, DssKey dsskey) throws RemoteException;

    void onUpdateDssSoftKey() throws RemoteException;

    /**
     * The client extends this class and hands an instance to the service through
     * IDssKeyManager.setCallback.
     */
    public static abstract class Stub extends Binder implements IDssKeyCallback {
        private static final String DESCRIPTOR = "com.telvivik.dsskey.IDssKeyCallback";
        /**
         * Codes follow the declaration order, starting at IBinder.FIRST_CALL_TRANSACTION.
         */
        static final int TRANSACTION_onUpdate = 1;
        static final int TRANSACTION_onUpdateDssSoftKey = 2;

        private static class Proxy implements IDssKeyCallback {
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

            public void onUpdate(int index, DssKey dsskey) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeInt(index);
                    if (dsskey != null) {
                        data.writeInt(1);
                        dsskey.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // The last argument 1 is IBinder.FLAG_ONEWAY: no reply parcel, no waiting.
                    this.mRemote.transact(1, data, null, 1);
                } finally {
                    data.recycle();
                }
            }

            public void onUpdateDssSoftKey() throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    this.mRemote.transact(2, data, null, 1);
                } finally {
                    data.recycle();
                }
            }
        }

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IDssKeyCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // A binder of this process is returned as is, any other one is wrapped in a Proxy.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin == null || !(iin instanceof IDssKeyCallback)) {
                return new Proxy(obj);
            }
            return (IDssKeyCallback) iin;
        }

        public IBinder asBinder() {
            return this;
        }

        /**
         * Reads the arguments in the order the proxy wrote them. Nothing is written to reply
         * because every call is one-way.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case 1:
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0 = data.readInt();
                    DssKey _arg1;
                    if (data.readInt() != 0) {
                        _arg1 = DssKey.CREATOR.createFromParcel(data);
                    } else {
                        _arg1 = null;
                    }
                    onUpdate(_arg0, _arg1);
                    return true;
                case 2:
                    data.enforceInterface(DESCRIPTOR);
                    onUpdateDssSoftKey();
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
