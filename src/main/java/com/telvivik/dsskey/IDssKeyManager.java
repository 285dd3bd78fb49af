/*
 * Declares the Binder contract for the DSS key store and both of its ends. A client turns a binder
 * into an IDssKeyManager with Stub.asInterface and calls the Proxy, which writes the descriptor
 * and arguments into a Parcel, sends them under a numbered transaction and reads the reply. On the
 * service side, Stub.onTransact checks the descriptor, reads the arguments in the same order,
 * calls the implementing subclass and writes the reply. The two ends share only the descriptor,
 * the code numbers and the order of fields, so changing any of these on one side alone breaks
 * every call that uses it.
 */
package com.telvivik.dsskey;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

/**
 * DSS key store of the phone call service, registered as "telvivik_dsskey". Every call is
 * two-way: the caller waits for the reply, and an exception thrown by the implementation is
 * written to the reply and thrown again in the caller by readException.
 */
public interface IDssKeyManager extends IInterface {
    /**
     * May return null, sent as a 0 marker.
     */
    DssKey getDssKey(int index) throws RemoteException;

    /**
     * Wire order: index, then the DssKey marker and body.
     */
    void setDssKey(int index, DssKey dsskey) throws RemoteException;

    /**
     * Wire order: index, status, activity, note. Both strings may be null.
     */
    void setLocalPresence(int index, int status, String activity, String note) throws RemoteException;

    /**
     * mode is DssKeyManager.MODE_SAVE or DssKeyManager.MODE_CANCEL.
     */
    void saveDssKeys(int mode) throws RemoteException;

    /**
     * Wire order: index, then action. Nothing comes back but the exception header.
     */
    void processDssKey(int index, int action) throws RemoteException;

    /**
     * Takes no arguments. The result is sent with writeStringArray, so a null array arrives as
     * null.
     */
    String[] getCsmSoftKeyValues() throws RemoteException;

    /**
     * Uses the same wire format as getCsmSoftKeyValues, under code 7 instead of 6.
     */
    String[] getCsmDssSoftKeyValues() throws RemoteException;

    /**
     * Returns the indexes of the keys that have the given feature. A null array is sent as
     * length -1 and arrives as null.
     */
    int[] getDssKeyByFeature(int feature) throws RemoteException;

    /**
     * The callback travels as a binder, so the service calls back into the client's Stub.
     */
    void setCallback(IDssKeyCallback callback) throws RemoteException;

    /**
     * The service side extends this class and implements the methods.
     */
    public static abstract class Stub extends Binder implements IDssKeyManager {
        /**
         * writeInterfaceToken puts this first in every request, and enforceInterface checks it in
         * onTransact, which throws a SecurityException on a mismatch before any argument is read.
         */
        private static final String DESCRIPTOR = "com.telvivik.dsskey.IDssKeyManager";
        /**
         * Codes follow the declaration order, starting at IBinder.FIRST_CALL_TRANSACTION.
         */
        static final int TRANSACTION_getCsmDssSoftKeyValues = 7;
        /**
         * The Proxy and onTransact use the literal numbers, not these constants, so renumbering a
         * method means changing the constant, the Proxy call and the case label together.
         */
        static final int TRANSACTION_getCsmSoftKeyValues = 6;
        static final int TRANSACTION_getDssKey = 1;
        static final int TRANSACTION_getDssKeyByFeature = 8;
        static final int TRANSACTION_processDssKey = 5;
        static final int TRANSACTION_saveDssKeys = 4;
        static final int TRANSACTION_setCallback = 9;
        static final int TRANSACTION_setDssKey = 2;
        static final int TRANSACTION_setLocalPresence = 3;

        /**
         * Each method sends with flags 0, waits for the reply and calls readException before
         * reading any result.
         */
        private static class Proxy implements IDssKeyManager {
            /**
             * The service's binder. Every transact goes through it.
             */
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

            /**
             * Reads the 0 or 1 marker before the body, mirroring what case 1 of onTransact writes.
             */
            public DssKey getDssKey(int index) throws RemoteException {
                DssKey _result;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeInt(index);
                    // Blocks the calling thread until the service has run getDssKey and replied.
                    this.mRemote.transact(1, data, reply, 0);
                    // The reply starts with the exception header, so this must come before the
                    // marker is read, or the header would be taken for the marker.
                    reply.readException();
                    if (reply.readInt() != 0) {
                        _result = DssKey.CREATOR.createFromParcel(reply);
                    } else {
                        _result = null;
                    }
                } finally {
                    // Runs even when transact or readException throws, so both pooled parcels go
                    // back to the pool. This is why the result is built before recycling.
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }

            /**
             * The marker lets a null key travel: 1 means a DssKey body follows, 0 means none.
             */
            public void setDssKey(int index, DssKey dsskey) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeInt(index);
                    if (dsskey != null) {
                        data.writeInt(1);
                        // Flags 0 here, whereas onTransact writes a returned key with
                        // PARCELABLE_WRITE_RETURN_VALUE.
                        dsskey.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    this.mRemote.transact(2, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Parcel.writeString accepts null and readString gives it back as null, so either
             * string may be absent.
             */
            public void setLocalPresence(int index, int status, String activity, String note) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeInt(index);
                    data.writeInt(status);
                    data.writeString(activity);
                    data.writeString(note);
                    this.mRemote.transact(3, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * The mode is sent as a plain int and is not checked on this side.
             */
            public void saveDssKeys(int mode) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeInt(mode);
                    this.mRemote.transact(4, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void processDssKey(int index, int action) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeInt(index);
                    data.writeInt(action);
                    this.mRemote.transact(5, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * createStringArray reads the length prefix and builds a new array from it.
             */
            public String[] getCsmSoftKeyValues() throws RemoteException {
                String[] _result;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    this.mRemote.transact(6, data, reply, 0);
                    reply.readException();
                    _result = reply.createStringArray();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }

            public String[] getCsmDssSoftKeyValues() throws RemoteException {
                String[] _result;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    this.mRemote.transact(7, data, reply, 0);
                    reply.readException();
                    _result = reply.createStringArray();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }

            /**
             * createIntArray reads the length, which is -1 for null, then that many ints.
             */
            public int[] getDssKeyByFeature(int feature) throws RemoteException {
                int[] _result;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeInt(feature);
                    this.mRemote.transact(8, data, reply, 0);
                    reply.readException();
                    _result = reply.createIntArray();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }

            public void setCallback(IDssKeyCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    // A null callback is sent as a null binder, and the service's asInterface
                    // turns it back into null.
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    this.mRemote.transact(9, data, reply, 0);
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

        /**
         * Returns null for a null binder, so a missing service shows up as a null manager, not as
         * an exception.
         */
        public static IDssKeyManager asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // A binder of this process is returned as is, any other one is wrapped in a Proxy.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // The instanceof check keeps a local object registered under this descriptor but of
            // another type from being cast.
            if (iin == null || !(iin instanceof IDssKeyManager)) {
                return new Proxy(obj);
            }
            return (IDssKeyManager) iin;
        }

        public IBinder asBinder() {
            return this;
        }

        /**
         * Reads the arguments in the order the proxy wrote them, then writes the no-exception
         * header and the result to reply. A RuntimeException from the implementation is caught by
         * Binder, which writes it to reply instead.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Declared once outside the switch because case 2 uses _arg1, and cases 6 and 7 both
            // use _result.
            DssKey _arg1;
            String[] _result;
            switch (code) {
                case 1:
                    data.enforceInterface(DESCRIPTOR);
                    // The index is read straight into the call, since it is the only argument.
                    DssKey _result1 = getDssKey(data.readInt());
                    reply.writeNoException();
                    if (_result1 != null) {
                        reply.writeInt(1);
                        // This flag tells writeToParcel that the key is being written as a return
                        // value.
                        _result1.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                case 2:
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0 = data.readInt();
                    // Reads the marker written by the proxy: any non-zero value means a DssKey
                    // body follows, 0 leaves _arg1 null.
                    if (data.readInt() != 0) {
                        _arg1 = DssKey.CREATOR.createFromParcel(data);
                    } else {
                        _arg1 = null;
                    }
                    setDssKey(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                case 3:
                    data.enforceInterface(DESCRIPTOR);
                    // Java evaluates arguments left to right, so the four reads take index,
                    // status, activity and note in the order the proxy wrote them.
                    setLocalPresence(data.readInt(), data.readInt(), data.readString(), data.readString());
                    reply.writeNoException();
                    return true;
                case 4:
                    data.enforceInterface(DESCRIPTOR);
                    saveDssKeys(data.readInt());
                    reply.writeNoException();
                    return true;
                case 5:
                    data.enforceInterface(DESCRIPTOR);
                    // Left-to-right evaluation reads index first, then action.
                    processDssKey(data.readInt(), data.readInt());
                    reply.writeNoException();
                    return true;
                case 6:
                    data.enforceInterface(DESCRIPTOR);
                    _result = getCsmSoftKeyValues();
                    reply.writeNoException();
                    // Written after writeNoException, because the proxy calls readException before
                    // createStringArray.
                    reply.writeStringArray(_result);
                    return true;
                case 7:
                    data.enforceInterface(DESCRIPTOR);
                    _result = getCsmDssSoftKeyValues();
                    reply.writeNoException();
                    reply.writeStringArray(_result);
                    return true;
                case 8:
                    data.enforceInterface(DESCRIPTOR);
                    int[] _result8 = getDssKeyByFeature(data.readInt());
                    reply.writeNoException();
                    // writeIntArray writes -1 for a null array, and the proxy's createIntArray
                    // turns that back into null.
                    reply.writeIntArray(_result8);
                    return true;
                case 9:
                    data.enforceInterface(DESCRIPTOR);
                    // readStrongBinder gives the client's binder. asInterface returns the callback
                    // Stub itself when the client is in this process, or otherwise wraps it in a
                    // one-way IDssKeyCallback proxy.
                    setCallback(IDssKeyCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                // Answered without enforceInterface, because a caller asking for the descriptor
                // may not know it yet.
                case IBinder.INTERFACE_TRANSACTION /*1598968902*/:
                    reply.writeString(DESCRIPTOR);
                    return true;
                default:
                    // Binder.onTransact handles the framework's own codes and returns false for
                    // any other code.
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }
}
