package com.telvivik.mtservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Interface of the settings service carried over Binder. It declares no calls of its own yet: a
 * client only holds it to keep the binding, and the one transaction answered is the descriptor
 * query.
 */
public interface IASSettings extends IInterface {

    /**
     * The service side extends this class. Other processes reach it through asInterface and a
     * Proxy.
     */
    public static abstract class Stub extends Binder implements IASSettings {
        /**
         * Token and key for attachInterface and queryLocalInterface. Both processes must use the
         * identical string.
         */
        private static final String DESCRIPTOR = "com.telvivik.mtservice.IASSettings";

        private static class Proxy implements IASSettings {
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
        }

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IASSettings asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // A binder of this process yields the Stub itself; any other is wrapped in a Proxy.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin == null || !(iin instanceof IASSettings)) {
                return new Proxy(obj);
            }
            return (IASSettings) iin;
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case IBinder.INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }
}
