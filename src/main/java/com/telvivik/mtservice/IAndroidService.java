/*
 * Defines the call service's Binder contract and both ends of it. asInterface gives a client the
 * Stub itself when the binder lives in this process, or a Proxy around a remote binder. A Proxy
 * method writes the interface token and its arguments into a pooled Parcel, sends it under the
 * method's transaction code and waits, then checks the reply's exception header and reads any
 * return value. On the service side onTransact picks the case by that code, checks the token,
 * reads the arguments back in the same order, calls the abstract method a subclass implements and
 * writes the reply. The descriptor string and the numbering of the codes are the state both
 * processes share, and a call lands on the right method only when both match.
 */
package com.telvivik.mtservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;
import android.view.Surface;

/**
 * Interface of the call service carried over Binder. Unlike IUICallback every call is two-way: the
 * caller blocks until the service has run the method, then gets its return value, or the exception
 * the service reported in the reply, rethrown by readException. Remote calls run on a Binder thread
 * of the service, not its main thread.
 */
public interface IAndroidService extends IInterface {
    /**
     * The callback travels as its binder. The service calls back through it one-way, on a Binder
     * thread of this process.
     */
    void registerUICallback(IUICallback callback) throws RemoteException;

    /**
     * number is sent with writeString, so null arrives as null.
     */
    void openDialerWithNumber(String number) throws RemoteException;

    void openDialer(int key) throws RemoteException;

    /**
     * type travels as a single int, the whole of this call's payload after the token.
     */
    void setUIState(int type) throws RemoteException;

    /**
     * Wire order: callId, then inputFlag. onTransact reads both inside one argument list, which
     * Java evaluates left to right, so the first int read becomes callId.
     */
    void setInputMethod(int callId, int inputFlag) throws RemoteException;

    /**
     * number is sent with writeString, so null arrives as null.
     */
    void setPreDialNumber(String number) throws RemoteException;

    /**
     * Wire order: number, key, pos.
     */
    void setPreDialNumberWithKey(String number, int key, int pos) throws RemoteException;

    /**
     * externLine travels as a single int after the token.
     */
    void setExternLine(int externLine) throws RemoteException;

    void setCallMode(int mode) throws RemoteException;

    void setCurrentCall(int callid) throws RemoteException;

    /**
     * Wire order: number, then isVideo. The video choice travels as a plain int, and number goes
     * through writeString, so null arrives as null.
     */
    void makeCall(String number, int isVideo) throws RemoteException;

    /**
     * Wire order: mode, then modeCount.
     */
    void setVideoMode(int mode, int modeCount) throws RemoteException;

    void selectCall(int callid) throws RemoteException;

    /**
     * file is sent with writeString, so null arrives as null.
     */
    void setVideoAdFile(String file) throws RemoteException;

    void setAutoRedial(int type) throws RemoteException;

    void setCallCompletion(int type) throws RemoteException;

    void setVolume(int value) throws RemoteException;

    void pressKey(int key) throws RemoteException;

    /**
     * Sends the token and nothing else, and the reply holds only the exception header. The same
     * holds for every no-argument call from here through stopTest.
     */
    void setMute() throws RemoteException;

    void record() throws RemoteException;

    void callTransfer() throws RemoteException;

    void callForward() throws RemoteException;

    void callHold() throws RemoteException;

    void conference() throws RemoteException;

    void split() throws RemoteException;

    void newCall() throws RemoteException;

    void hangup() throws RemoteException;

    void cancel() throws RemoteException;

    void audio() throws RemoteException;

    void video() throws RemoteException;

    void acceptVideoInvited() throws RemoteException;

    void videoAD() throws RemoteException;

    void redial() throws RemoteException;

    void startTest() throws RemoteException;

    void stopTest() throws RemoteException;

    /**
     * The Surface is sent with the 0/1 marker like the Parcelables of IUICallback, so null arrives
     * as null.
     */
    void setLocalSurface(Surface local) throws RemoteException;

    /**
     * Uses the same 0/1 marker scheme as setLocalSurface, under its own transaction code.
     */
    void setRemoteSurface(Surface remote) throws RemoteException;

    /**
     * Wire order: index, then the Surface marker and body.
     */
    void setSurface(int index, Surface surface) throws RemoteException;

    /**
     * The array comes back with writeTypedArray, each element with its own marker, so a null array
     * arrives as null and null elements stay null.
     */
    CallInfo[] getAllCallInfos() throws RemoteException;

    /**
     * Returns null when the service has no call with this id: the reply then holds a 0 marker.
     */
    CallInfo getCallInfo(int callid) throws RemoteException;

    /**
     * Wire order: keyCode, sessions, joinFlag. sessions is sent with writeIntArray, so null
     * arrives as null.
     */
    void pressKeyWithSession(int keyCode, int[] sessions, int joinFlag) throws RemoteException;

    /**
     * Returns nothing: the caller blocks until the service has run it, but the reply carries only
     * the exception header.
     */
    void getMediaStatus(int callId) throws RemoteException;

    /**
     * fpsLevel travels as one int. This is the last declared method and so holds the highest
     * transaction code.
     */
    void setFpsLevel(int fpsLevel) throws RemoteException;

    /**
     * The service side extends this class and implements the methods. Other processes reach it
     * through asInterface and a Proxy.
     */
    public static abstract class Stub extends Binder implements IAndroidService {
        /**
         * Token written at the start of every call and key for attachInterface and
         * queryLocalInterface. Both processes must use the identical string.
         */
        private static final String DESCRIPTOR = "com.telvivik.mtservice.IAndroidService";
        /**
         * Codes follow the order the methods are declared in the interface, starting at
         * IBinder.FIRST_CALL_TRANSACTION. Inserting or reordering a method changes the protocol for
         * any peer built against the old numbering.
         */
        static final int TRANSACTION_registerUICallback = IBinder.FIRST_CALL_TRANSACTION;
        /**
         * With FIRST_CALL_TRANSACTION at 1, registerUICallback travels as code 1 and this call as
         * code 2; each later constant adds one more.
         */
        static final int TRANSACTION_openDialerWithNumber = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_openDialer = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_setUIState = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_setInputMethod = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_setPreDialNumber = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_setPreDialNumberWithKey = IBinder.FIRST_CALL_TRANSACTION + 6;
        static final int TRANSACTION_setExternLine = IBinder.FIRST_CALL_TRANSACTION + 7;
        static final int TRANSACTION_setCallMode = IBinder.FIRST_CALL_TRANSACTION + 8;
        static final int TRANSACTION_setCurrentCall = IBinder.FIRST_CALL_TRANSACTION + 9;
        static final int TRANSACTION_makeCall = IBinder.FIRST_CALL_TRANSACTION + 10;
        static final int TRANSACTION_setVideoMode = IBinder.FIRST_CALL_TRANSACTION + 11;
        static final int TRANSACTION_selectCall = IBinder.FIRST_CALL_TRANSACTION + 12;
        static final int TRANSACTION_setVideoAdFile = IBinder.FIRST_CALL_TRANSACTION + 13;
        static final int TRANSACTION_setAutoRedial = IBinder.FIRST_CALL_TRANSACTION + 14;
        static final int TRANSACTION_setCallCompletion = IBinder.FIRST_CALL_TRANSACTION + 15;
        static final int TRANSACTION_setVolume = IBinder.FIRST_CALL_TRANSACTION + 16;
        static final int TRANSACTION_pressKey = IBinder.FIRST_CALL_TRANSACTION + 17;
        static final int TRANSACTION_setMute = IBinder.FIRST_CALL_TRANSACTION + 18;
        static final int TRANSACTION_record = IBinder.FIRST_CALL_TRANSACTION + 19;
        static final int TRANSACTION_callTransfer = IBinder.FIRST_CALL_TRANSACTION + 20;
        static final int TRANSACTION_callForward = IBinder.FIRST_CALL_TRANSACTION + 21;
        static final int TRANSACTION_callHold = IBinder.FIRST_CALL_TRANSACTION + 22;
        static final int TRANSACTION_conference = IBinder.FIRST_CALL_TRANSACTION + 23;
        static final int TRANSACTION_split = IBinder.FIRST_CALL_TRANSACTION + 24;
        static final int TRANSACTION_newCall = IBinder.FIRST_CALL_TRANSACTION + 25;
        static final int TRANSACTION_hangup = IBinder.FIRST_CALL_TRANSACTION + 26;
        static final int TRANSACTION_cancel = IBinder.FIRST_CALL_TRANSACTION + 27;
        static final int TRANSACTION_audio = IBinder.FIRST_CALL_TRANSACTION + 28;
        static final int TRANSACTION_video = IBinder.FIRST_CALL_TRANSACTION + 29;
        static final int TRANSACTION_acceptVideoInvited = IBinder.FIRST_CALL_TRANSACTION + 30;
        static final int TRANSACTION_videoAD = IBinder.FIRST_CALL_TRANSACTION + 31;
        static final int TRANSACTION_redial = IBinder.FIRST_CALL_TRANSACTION + 32;
        static final int TRANSACTION_startTest = IBinder.FIRST_CALL_TRANSACTION + 33;
        static final int TRANSACTION_stopTest = IBinder.FIRST_CALL_TRANSACTION + 34;
        static final int TRANSACTION_setLocalSurface = IBinder.FIRST_CALL_TRANSACTION + 35;
        static final int TRANSACTION_setRemoteSurface = IBinder.FIRST_CALL_TRANSACTION + 36;
        static final int TRANSACTION_setSurface = IBinder.FIRST_CALL_TRANSACTION + 37;
        /**
         * Offset 38 gives code 39. This is the first call whose reply carries a value after the
         * exception header.
         */
        static final int TRANSACTION_getAllCallInfos = IBinder.FIRST_CALL_TRANSACTION + 38;
        static final int TRANSACTION_getCallInfo = IBinder.FIRST_CALL_TRANSACTION + 39;
        static final int TRANSACTION_pressKeyWithSession = IBinder.FIRST_CALL_TRANSACTION + 40;
        static final int TRANSACTION_getMediaStatus = IBinder.FIRST_CALL_TRANSACTION + 41;
        /**
         * Highest code, 1 + 42 = 43. A method appended after setFpsLevel takes offset 43 without
         * moving any earlier code.
         */
        static final int TRANSACTION_setFpsLevel = IBinder.FIRST_CALL_TRANSACTION + 42;

        /**
         * Sending side. Each method writes the token and its arguments in a fixed order, sends them
         * with the method's code and waits for the reply. The write order here and the read order
         * in the matching onTransact case must agree field for field.
         */
        private static class Proxy implements IAndroidService {
            /**
             * The service's binder. Every call goes out through it, and asBinder returns it, so
             * the proxy can be written into another parcel as the same remote object.
             */
            private IBinder mRemote;

            /**
             * Only asInterface builds one, after queryLocalInterface found no IAndroidService
             * object for the descriptor.
             */
            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            /**
             * Answers from the constant without a round trip. It is the same string onTransact
             * writes for INTERFACE_TRANSACTION.
             */
            public String getInterfaceDescriptor() {
                return Stub.DESCRIPTOR;
            }

            /**
             * Blocking like every proxy method: the caller continues only after the service's
             * registerUICallback has returned or thrown.
             */
            public void registerUICallback(IUICallback callback) throws RemoteException {
                // obtain draws from the platform's Parcel pool. The finally block hands both
                // parcels back with recycle, so neither may be touched once the method returns.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    // A null callback goes out as a null binder. A non-null one goes as its
                    // binder, so the service holds a proxy into this process unless both sides
                    // share a process.
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    // Flags 0: transact blocks until the service has handled the call and filled
                    // reply. readException rethrows what the service reported, before any result
                    // is read.
                    this.mRemote.transact(Stub.TRANSACTION_registerUICallback, data, reply, 0);
                    reply.readException();
                } finally {
                    // Runs also when transact or readException throws, so both pooled parcels go
                    // back on every path.
                    reply.recycle();
                    data.recycle();
                }
            }

            public void openDialerWithNumber(String number) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeString(number);
                    this.mRemote.transact(Stub.TRANSACTION_openDialerWithNumber, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void openDialer(int key) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeInt(key);
                    this.mRemote.transact(Stub.TRANSACTION_openDialer, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void setUIState(int type) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeInt(type);
                    this.mRemote.transact(Stub.TRANSACTION_setUIState, data, reply, 0);
                    // For the void calls nothing follows readException: the header is the whole
                    // reply the proxy reads.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void setInputMethod(int callId, int inputFlag) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeInt(callId);
                    data.writeInt(inputFlag);
                    this.mRemote.transact(Stub.TRANSACTION_setInputMethod, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void setPreDialNumber(String number) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeString(number);
                    this.mRemote.transact(Stub.TRANSACTION_setPreDialNumber, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void setPreDialNumberWithKey(String number, int key, int pos) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    // The nullable string goes first, then the two ints. onTransact reads them in
                    // this order inside one argument list.
                    data.writeString(number);
                    data.writeInt(key);
                    data.writeInt(pos);
                    this.mRemote.transact(Stub.TRANSACTION_setPreDialNumberWithKey, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void setExternLine(int externLine) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeInt(externLine);
                    this.mRemote.transact(Stub.TRANSACTION_setExternLine, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void setCallMode(int mode) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeInt(mode);
                    this.mRemote.transact(Stub.TRANSACTION_setCallMode, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void setCurrentCall(int callid) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeInt(callid);
                    this.mRemote.transact(Stub.TRANSACTION_setCurrentCall, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void makeCall(String number, int isVideo) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeString(number);
                    // isVideo goes as a plain int after the string, not as a boolean, so the
                    // service reads it with readInt.
                    data.writeInt(isVideo);
                    this.mRemote.transact(Stub.TRANSACTION_makeCall, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void setVideoMode(int mode, int modeCount) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeInt(mode);
                    data.writeInt(modeCount);
                    this.mRemote.transact(Stub.TRANSACTION_setVideoMode, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void selectCall(int callid) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeInt(callid);
                    this.mRemote.transact(Stub.TRANSACTION_selectCall, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void setVideoAdFile(String file) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeString(file);
                    this.mRemote.transact(Stub.TRANSACTION_setVideoAdFile, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void setAutoRedial(int type) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeInt(type);
                    this.mRemote.transact(Stub.TRANSACTION_setAutoRedial, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void setCallCompletion(int type) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeInt(type);
                    this.mRemote.transact(Stub.TRANSACTION_setCallCompletion, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void setVolume(int value) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeInt(value);
                    this.mRemote.transact(Stub.TRANSACTION_setVolume, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void pressKey(int key) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeInt(key);
                    this.mRemote.transact(Stub.TRANSACTION_pressKey, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void setMute() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    this.mRemote.transact(Stub.TRANSACTION_setMute, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void record() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    this.mRemote.transact(Stub.TRANSACTION_record, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void callTransfer() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    this.mRemote.transact(Stub.TRANSACTION_callTransfer, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void callForward() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    this.mRemote.transact(Stub.TRANSACTION_callForward, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void callHold() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    this.mRemote.transact(Stub.TRANSACTION_callHold, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void conference() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    this.mRemote.transact(Stub.TRANSACTION_conference, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void split() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    this.mRemote.transact(Stub.TRANSACTION_split, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void newCall() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    this.mRemote.transact(Stub.TRANSACTION_newCall, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void hangup() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    this.mRemote.transact(Stub.TRANSACTION_hangup, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void cancel() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    this.mRemote.transact(Stub.TRANSACTION_cancel, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void audio() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    this.mRemote.transact(Stub.TRANSACTION_audio, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void video() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    this.mRemote.transact(Stub.TRANSACTION_video, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void acceptVideoInvited() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    this.mRemote.transact(Stub.TRANSACTION_acceptVideoInvited, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void videoAD() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    this.mRemote.transact(Stub.TRANSACTION_videoAD, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void redial() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    this.mRemote.transact(Stub.TRANSACTION_redial, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void startTest() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    this.mRemote.transact(Stub.TRANSACTION_startTest, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void stopTest() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    this.mRemote.transact(Stub.TRANSACTION_stopTest, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * The Surface is optional, so a 1 marker precedes its body and a lone 0 stands for
             * null. The reader checks the marker before it calls Surface.CREATOR.
             */
            public void setLocalSurface(Surface local) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (local != null) {
                        data.writeInt(1);
                        // Flags 0: the Surface is written as an argument, not as a return value.
                        local.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // The parcel now holds token, marker and possibly the body. The service reads
                    // the marker right after checking the token.
                    this.mRemote.transact(Stub.TRANSACTION_setLocalSurface, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void setRemoteSurface(Surface remote) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (remote != null) {
                        data.writeInt(1);
                        remote.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    this.mRemote.transact(Stub.TRANSACTION_setRemoteSurface, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void setSurface(int index, Surface surface) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    // index goes ahead of the marker, and onTransact reads it into a local before
                    // the marker for the same reason.
                    data.writeInt(index);
                    if (surface != null) {
                        data.writeInt(1);
                        surface.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    this.mRemote.transact(Stub.TRANSACTION_setSurface, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * The only call returning an array. _result is declared outside the try so it can
             * still be returned after finally has recycled the reply.
             */
            public CallInfo[] getAllCallInfos() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                CallInfo[] _result;
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    this.mRemote.transact(Stub.TRANSACTION_getAllCallInfos, data, reply, 0);
                    reply.readException();
                    // Must run inside the try: once finally recycles the reply, the pool may hand
                    // that parcel to another obtain.
                    _result = reply.createTypedArray(CallInfo.CREATOR);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                // Reached only when neither transact nor readException threw, and the reply is
                // already recycled, so _result is all the caller gets.
                return _result;
            }

            public CallInfo getCallInfo(int callid) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                CallInfo _result;
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeInt(callid);
                    this.mRemote.transact(Stub.TRANSACTION_getCallInfo, data, reply, 0);
                    reply.readException();
                    // The marker is read only after readException has passed. 0 skips
                    // CallInfo.CREATOR altogether and yields null.
                    if (reply.readInt() != 0) {
                        // CREATOR rebuilds the CallInfo from the fields that follow the marker in
                        // the reply.
                        _result = CallInfo.CREATOR.createFromParcel(reply);
                    } else {
                        _result = null;
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }

            public void pressKeyWithSession(int keyCode, int[] sessions, int joinFlag) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeInt(keyCode);
                    // writeIntArray puts the length first, -1 for null, then the ints. joinFlag
                    // follows the last element, so the reader must take the whole array before it.
                    data.writeIntArray(sessions);
                    data.writeInt(joinFlag);
                    this.mRemote.transact(Stub.TRANSACTION_pressKeyWithSession, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void getMediaStatus(int callId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeInt(callId);
                    this.mRemote.transact(Stub.TRANSACTION_getMediaStatus, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void setFpsLevel(int fpsLevel) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeInt(fpsLevel);
                    this.mRemote.transact(Stub.TRANSACTION_setFpsLevel, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }

        /**
         * attachInterface records this object under DESCRIPTOR, and that record is what
         * queryLocalInterface finds inside this process.
         */
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null, so a caller holding no binder gets nothing to call.
         */
        public static IAndroidService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // A binder of this process yields the Stub itself, so calls skip parceling.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // A remote binder answers queryLocalInterface with null. The instanceof test also
            // sends a local object of another type down the proxy path.
            if (iin == null || !(iin instanceof IAndroidService)) {
                return new Proxy(obj);
            }
            // Calls on the returned Stub run on the caller's own thread, not on a Binder thread.
            return (IAndroidService) iin;
        }

        /**
         * The Stub is its own binder, which is what writeStrongBinder or a binding passes to other
         * processes.
         */
        public IBinder asBinder() {
            return this;
        }

        /**
         * Each incoming call runs this method on a Binder thread. Every case reads the arguments
         * in the order the proxy wrote them, runs the method and writes the reply: first
         * writeNoException, then the return value if any. An exception thrown by the method is
         * written to the reply by Binder and rethrown in the caller by readException.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Declared once above the switch, since a switch body is one scope and the three
            // surface cases could not each declare a variable of the same name.
            Surface _surface;
            switch (code) {
                case TRANSACTION_registerUICallback:
                    // enforceInterface reads the token the proxy wrote first and throws
                    // SecurityException on a mismatch, before any argument is read. Every case
                    // starts this way except INTERFACE_TRANSACTION.
                    data.enforceInterface(DESCRIPTOR);
                    // readStrongBinder gives back the binder the proxy wrote, or null if it wrote
                    // null. IUICallback.Stub.asInterface then turns it into something the service
                    // can call.
                    IUICallback _callback = IUICallback.Stub.asInterface(data.readStrongBinder());
                    registerUICallback(_callback);
                    // writeNoException puts the header that readException on the calling side
                    // accepts. In void calls nothing follows it.
                    reply.writeNoException();
                    // true tells Binder the code was handled, so the filled reply goes back to the
                    // blocked caller.
                    return true;
                case TRANSACTION_openDialerWithNumber:
                    data.enforceInterface(DESCRIPTOR);
                    openDialerWithNumber(data.readString());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_openDialer:
                    data.enforceInterface(DESCRIPTOR);
                    openDialer(data.readInt());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_setUIState:
                    data.enforceInterface(DESCRIPTOR);
                    setUIState(data.readInt());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_setInputMethod:
                    data.enforceInterface(DESCRIPTOR);
                    // Java evaluates arguments left to right, so the first readInt becomes callId
                    // and the second inputFlag, matching the proxy's write order.
                    setInputMethod(data.readInt(), data.readInt());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_setPreDialNumber:
                    data.enforceInterface(DESCRIPTOR);
                    setPreDialNumber(data.readString());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_setPreDialNumberWithKey:
                    data.enforceInterface(DESCRIPTOR);
                    // Left to right again: the string is read first, then key, then pos, exactly
                    // as the proxy wrote them.
                    setPreDialNumberWithKey(data.readString(), data.readInt(), data.readInt());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_setExternLine:
                    data.enforceInterface(DESCRIPTOR);
                    setExternLine(data.readInt());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_setCallMode:
                    data.enforceInterface(DESCRIPTOR);
                    setCallMode(data.readInt());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_setCurrentCall:
                    data.enforceInterface(DESCRIPTOR);
                    setCurrentCall(data.readInt());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_makeCall:
                    data.enforceInterface(DESCRIPTOR);
                    // number comes off first, then isVideo, as the proxy wrote them.
                    makeCall(data.readString(), data.readInt());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_setVideoMode:
                    data.enforceInterface(DESCRIPTOR);
                    setVideoMode(data.readInt(), data.readInt());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_selectCall:
                    data.enforceInterface(DESCRIPTOR);
                    selectCall(data.readInt());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_setVideoAdFile:
                    data.enforceInterface(DESCRIPTOR);
                    setVideoAdFile(data.readString());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_setAutoRedial:
                    data.enforceInterface(DESCRIPTOR);
                    setAutoRedial(data.readInt());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_setCallCompletion:
                    data.enforceInterface(DESCRIPTOR);
                    setCallCompletion(data.readInt());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_setVolume:
                    data.enforceInterface(DESCRIPTOR);
                    setVolume(data.readInt());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_pressKey:
                    data.enforceInterface(DESCRIPTOR);
                    pressKey(data.readInt());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_setMute:
                    data.enforceInterface(DESCRIPTOR);
                    setMute();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_record:
                    data.enforceInterface(DESCRIPTOR);
                    record();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_callTransfer:
                    data.enforceInterface(DESCRIPTOR);
                    callTransfer();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_callForward:
                    data.enforceInterface(DESCRIPTOR);
                    callForward();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_callHold:
                    data.enforceInterface(DESCRIPTOR);
                    callHold();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_conference:
                    data.enforceInterface(DESCRIPTOR);
                    conference();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_split:
                    data.enforceInterface(DESCRIPTOR);
                    split();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_newCall:
                    data.enforceInterface(DESCRIPTOR);
                    newCall();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_hangup:
                    data.enforceInterface(DESCRIPTOR);
                    hangup();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_cancel:
                    data.enforceInterface(DESCRIPTOR);
                    cancel();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_audio:
                    data.enforceInterface(DESCRIPTOR);
                    audio();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_video:
                    data.enforceInterface(DESCRIPTOR);
                    video();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_acceptVideoInvited:
                    data.enforceInterface(DESCRIPTOR);
                    acceptVideoInvited();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_videoAD:
                    data.enforceInterface(DESCRIPTOR);
                    videoAD();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_redial:
                    data.enforceInterface(DESCRIPTOR);
                    redial();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_startTest:
                    data.enforceInterface(DESCRIPTOR);
                    startTest();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_stopTest:
                    data.enforceInterface(DESCRIPTOR);
                    stopTest();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_setLocalSurface:
                    data.enforceInterface(DESCRIPTOR);
                    // Marker 1 means a Surface body follows. 0 means the proxy sent null and
                    // nothing follows.
                    if (data.readInt() != 0) {
                        _surface = Surface.CREATOR.createFromParcel(data);
                    } else {
                        _surface = null;
                    }
                    setLocalSurface(_surface);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_setRemoteSurface:
                    data.enforceInterface(DESCRIPTOR);
                    if (data.readInt() != 0) {
                        _surface = Surface.CREATOR.createFromParcel(data);
                    } else {
                        _surface = null;
                    }
                    setRemoteSurface(_surface);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_setSurface:
                    data.enforceInterface(DESCRIPTOR);
                    // index must come off the parcel before the marker. Reading the Surface first
                    // would take index as the marker and misread both values.
                    int _index = data.readInt();
                    if (data.readInt() != 0) {
                        _surface = Surface.CREATOR.createFromParcel(data);
                    } else {
                        _surface = null;
                    }
                    setSurface(_index, _surface);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_getAllCallInfos:
                    data.enforceInterface(DESCRIPTOR);
                    // The result is taken first and written after the header, the order the proxy
                    // reads it: readException, then the array.
                    CallInfo[] _callInfos = getAllCallInfos();
                    reply.writeNoException();
                    // PARCELABLE_WRITE_RETURN_VALUE is passed to each element's writeToParcel to
                    // mark it as a return value.
                    reply.writeTypedArray(_callInfos, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                case TRANSACTION_getCallInfo:
                    data.enforceInterface(DESCRIPTOR);
                    CallInfo _callInfo = getCallInfo(data.readInt());
                    reply.writeNoException();
                    // A lone 0 marker stands for no call with this id, and the proxy turns it into
                    // null.
                    if (_callInfo != null) {
                        reply.writeInt(1);
                        _callInfo.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                case TRANSACTION_pressKeyWithSession:
                    data.enforceInterface(DESCRIPTOR);
                    // createIntArray reads the length and ints that writeIntArray wrote and
                    // returns null for a length of -1. joinFlag is read last, after the whole
                    // array.
                    pressKeyWithSession(data.readInt(), data.createIntArray(), data.readInt());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_getMediaStatus:
                    data.enforceInterface(DESCRIPTOR);
                    // Only the header goes back. Nothing is written after writeNoException, which
                    // matches the void proxy method.
                    getMediaStatus(data.readInt());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_setFpsLevel:
                    data.enforceInterface(DESCRIPTOR);
                    setFpsLevel(data.readInt());
                    reply.writeNoException();
                    return true;
                // Answered without enforceInterface, because this query carries no token. The
                // reply holds just the descriptor, with no exception header.
                case IBinder.INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                default:
                    // Other codes fall to Binder.onTransact, which serves the platform's own codes
                    // and returns false for the rest.
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }
}
