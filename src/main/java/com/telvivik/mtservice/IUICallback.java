/*
 * Declares forty-eight void callbacks and the Binder plumbing that carries them from one process
 * to another. A sender holding an IBinder gets an IUICallback from Stub.asInterface: the receiving
 * Stub itself if it is local, otherwise a Proxy wrapping the binder. Each Proxy method writes the
 * interface token and its arguments into a Parcel and fires a one-way transaction whose code, from
 * 1 to 48, names the callback. Stub.onTransact checks the token, reads the arguments back in the
 * same order and calls the matching abstract method on the receiver's subclass. Proxy writes and
 * onTransact reads must stay in lockstep in code, order and null markers, because nothing else
 * identifies the values on the wire.
 */
package com.telvivik.mtservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Every method returns void and throws RemoteException. A receiver implements these methods by
 * extending Stub, and a sender calls them through whatever asInterface returned.
 */
public interface IUICallback extends IInterface {
    /**
     * Codes 1 to 16 in Stub match the onState callbacks in declaration order. This one is code 1
     * and has no arguments, so its parcel holds only the interface token.
     */
    void onStateIdle() throws RemoteException;

    /**
     * Code 2. The DialerInfo travels behind a one-int presence marker, so null is allowed and
     * reaches the receiver as null.
     */
    void onStatePredial(DialerInfo dialerInfo) throws RemoteException;

    void onStateDialing(DialerInfo dialerInfo) throws RemoteException;

    void onStateTrying(CallInfo callInfo) throws RemoteException;

    void onStateAlerting(CallInfo callInfo) throws RemoteException;

    void onStateRing(CallInfo callInfo) throws RemoteException;

    /**
     * Code 7, the third DialerInfo callback after codes 2 and 3. The other single-argument onState
     * callbacks carry a CallInfo, except onStateCallSelection, which carries a SelectionInfo.
     */
    void onStateRingForward(DialerInfo dialerInfo) throws RemoteException;

    void onStateTalking(CallInfo callInfo) throws RemoteException;

    void onStateHolding(CallInfo callInfo) throws RemoteException;

    void onStateHeld(CallInfo callInfo) throws RemoteException;

    /**
     * Code 11. Each CallInfo gets its own presence marker, so either, both or neither may be null,
     * and each arrives in the same position it was sent in.
     */
    void onStateConference(CallInfo callInfo1, CallInfo callInfo2) throws RemoteException;

    void onStateConfHolding(CallInfo callInfo1, CallInfo callInfo2) throws RemoteException;

    void onStateCallSelection(SelectionInfo selectionInfo) throws RemoteException;

    void onStateTransferred(CallInfo callInfo) throws RemoteException;

    void onStateTransferring(CallInfo callInfo) throws RemoteException;

    /**
     * Code 16. The reason int is written before the CallInfo marker, and the receiver reads them
     * in that order.
     */
    void onStateEnding(int reason, CallInfo callInfo) throws RemoteException;

    /**
     * Code 17. The number travels as a Parcel string, which may be null and is read back as null.
     */
    void onSessionIncoming(String callNumber) throws RemoteException;

    void onSessionOutgoing(String callNumber) throws RemoteException;

    void onSessionRing(CallInfo callInfo) throws RemoteException;

    void onSessionTalking(CallInfo callInfo) throws RemoteException;

    void onSessionHolding(CallInfo callInfo) throws RemoteException;

    void onSessionHeld(CallInfo callInfo) throws RemoteException;

    void onSessionTrying(CallInfo callInfo) throws RemoteException;

    void onSessionAlerting(CallInfo callInfo) throws RemoteException;

    /**
     * Code 25. The wire order is callid, reason, presence marker, and then the CallInfo fields
     * only if the marker was non-zero.
     */
    void onSessionEnd(int callid, int reason, CallInfo callInfo) throws RemoteException;

    void onSessionLineChanged(int callid, int lineid) throws RemoteException;

    void onSessionCurrentChanged(CallInfo callInfo) throws RemoteException;

    /**
     * Codes 28 to 31 are the four video-session callbacks. Each sends exactly two ints, which are
     * matched between sender and receiver by position, not by parameter name.
     */
    void onSessionVideoInvited(int mode, int timeout) throws RemoteException;

    void onSessionVideoOK(int callid, int mode) throws RemoteException;

    void onSessionVideoEnd(int callid, int reason) throws RemoteException;

    void onSessionVideoInviting(int callid, int timeout) throws RemoteException;

    /**
     * Code 32 carries an int, a string that may be null, then another int. The length value is
     * passed through as given and is not checked against the string.
     */
    void onSessionDialerInput(int callid, String num, int length) throws RemoteException;

    void onSessionDtmfInput(int callid, String dtmf) throws RemoteException;

    void onSessionRecord(int callid, int status) throws RemoteException;

    /**
     * Code 35 carries callid followed by two strings, either of which may be null.
     */
    void onSessionClipChanged(int callid, String num, String name) throws RemoteException;

    void onSessionTransferring(CallInfo callInfo) throws RemoteException;

    /**
     * Code 37, the only callback that carries a CallAttribute. It uses the same presence marker as
     * the other parcelable arguments.
     */
    void onSessionCallAttribute(CallAttribute callAttribute) throws RemoteException;

    void onEventOptions(CallInfo callInfo) throws RemoteException;

    /**
     * Code 39. On the wire the order is type, a nullable number string, then the two time ints.
     */
    void onEventConfirmDial(int type, String num, int timeStart, int timeDur) throws RemoteException;

    /**
     * Code 40. Like onStateIdle, its parcel holds nothing but the interface token.
     */
    void onEventRedial() throws RemoteException;

    void onEventChannel(int status) throws RemoteException;

    void onEventNotify(int type) throws RemoteException;

    /**
     * Code 43. The CallInfo marker and body come first and the three ints follow, so the receiver
     * must finish reading the CallInfo before it takes index, freq and loop.
     */
    void onEventPlayTone(CallInfo callInfo, int index, int freq, int loop) throws RemoteException;

    void onEventVideoLayout(int type) throws RemoteException;

    void onEventMute(int type) throws RemoteException;

    /**
     * Code 46. The SelectionInfo goes first behind its marker, then optionsLength and type, which
     * are passed as given with no check against the selection.
     */
    void onEventSelection(SelectionInfo selectionInfo, int optionsLength, int type) throws RemoteException;

    /**
     * Code 47, the callback with the most arguments: six ints, written and read in parameter
     * order.
     */
    void onEventVideoResize(int w, int h, int roamWidth, int roamHeight, int roamX, int roamY) throws RemoteException;

    /**
     * Code 48, the highest code in use. A new callback needs a code above it, added to both the
     * Proxy and onTransact.
     */
    void onEventVideoStatus(int type, int vstream, int streamType) throws RemoteException;

    /**
     * Receiving side of the interface. A subclass supplies the callback bodies, and incoming
     * transactions reach onTransact, which decodes them and calls those bodies. The class also
     * holds the static asInterface factory that senders use and the private Proxy returned when no
     * local receiver is found.
     */
    public static abstract class Stub extends Binder implements IUICallback {
        /**
         * Interface token. It is written first into every outgoing parcel and checked first by
         * onTransact, so both sides must use the identical string or each transaction is rejected.
         * The same string is the key that asInterface looks up locally and the value returned for
         * an interface query.
         */
        private static final String DESCRIPTOR = "com.telvivik.mtservice.IUICallback";
        /**
         * One code per callback, from 1 to 48. Proxy and onTransact use the literal numbers, so
         * changing a code means changing the constant, the Proxy transact call and the case label
         * together.
         */
        static final int TRANSACTION_onEventChannel = 41;
        static final int TRANSACTION_onEventConfirmDial = 39;
        static final int TRANSACTION_onEventMute = 45;
        static final int TRANSACTION_onEventNotify = 42;
        static final int TRANSACTION_onEventOptions = 38;
        static final int TRANSACTION_onEventPlayTone = 43;
        static final int TRANSACTION_onEventRedial = 40;
        static final int TRANSACTION_onEventSelection = 46;
        static final int TRANSACTION_onEventVideoLayout = 44;
        static final int TRANSACTION_onEventVideoResize = 47;
        static final int TRANSACTION_onEventVideoStatus = 48;
        static final int TRANSACTION_onSessionAlerting = 24;
        static final int TRANSACTION_onSessionCallAttribute = 37;
        static final int TRANSACTION_onSessionClipChanged = 35;
        static final int TRANSACTION_onSessionCurrentChanged = 27;
        static final int TRANSACTION_onSessionDialerInput = 32;
        static final int TRANSACTION_onSessionDtmfInput = 33;
        static final int TRANSACTION_onSessionEnd = 25;
        static final int TRANSACTION_onSessionHeld = 22;
        static final int TRANSACTION_onSessionHolding = 21;
        static final int TRANSACTION_onSessionIncoming = 17;
        static final int TRANSACTION_onSessionLineChanged = 26;
        static final int TRANSACTION_onSessionOutgoing = 18;
        static final int TRANSACTION_onSessionRecord = 34;
        static final int TRANSACTION_onSessionRing = 19;
        static final int TRANSACTION_onSessionTalking = 20;
        static final int TRANSACTION_onSessionTransferring = 36;
        static final int TRANSACTION_onSessionTrying = 23;
        static final int TRANSACTION_onSessionVideoEnd = 30;
        static final int TRANSACTION_onSessionVideoInvited = 28;
        static final int TRANSACTION_onSessionVideoInviting = 31;
        static final int TRANSACTION_onSessionVideoOK = 29;
        static final int TRANSACTION_onStateAlerting = 5;
        static final int TRANSACTION_onStateCallSelection = 13;
        static final int TRANSACTION_onStateConfHolding = 12;
        static final int TRANSACTION_onStateConference = 11;
        static final int TRANSACTION_onStateDialing = 3;
        static final int TRANSACTION_onStateEnding = 16;
        static final int TRANSACTION_onStateHeld = 10;
        static final int TRANSACTION_onStateHolding = 9;
        static final int TRANSACTION_onStateIdle = 1;
        static final int TRANSACTION_onStatePredial = 2;
        static final int TRANSACTION_onStateRing = 6;
        static final int TRANSACTION_onStateRingForward = 7;
        static final int TRANSACTION_onStateTalking = 8;
        static final int TRANSACTION_onStateTransferred = 14;
        static final int TRANSACTION_onStateTransferring = 15;
        static final int TRANSACTION_onStateTrying = 4;

        /**
         * Sender-side implementation that turns each callback into a Binder transaction on the
         * wrapped object. It keeps no state beyond that binder. Every method follows one pattern:
         * obtain a Parcel, write the token and arguments, transact one-way with a null reply, then
         * recycle.
         */
        private static class Proxy implements IUICallback {
            /**
             * Binder of the receiving Stub. Every transaction goes through it, and asBinder hands
             * it back.
             */
            private IBinder mRemote;

            /**
             * In the code shown, only asInterface creates a Proxy, and only after finding no local
             * IUICallback behind the binder.
             */
            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            /**
             * Returns the wrapped binder rather than this Proxy, giving callers the transport
             * object itself.
             */
            public IBinder asBinder() {
                return this.mRemote;
            }

            /**
             * Reports the same token that this Proxy writes at the head of each parcel.
             */
            public String getInterfaceDescriptor() {
                return Stub.DESCRIPTOR;
            }

            /**
             * No arguments: the parcel holds only the token, the transaction carries code 1, and
             * there is no reply to read.
             */
            public void onStateIdle() throws RemoteException {
                // The parcel is taken from Android's Parcel pool and must go back through recycle;
                // the finally block does this even when a write or transact throws.
                Parcel data = Parcel.obtain();
                try {
                    // Written first so the receiver's enforceInterface can check that the parcel
                    // belongs to this interface before any argument is read.
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    // Flag 1 is IBinder.FLAG_ONEWAY: transact returns without waiting for the
                    // receiver to run its callback. That is why reply is null and no result comes
                    // back.
                    this.mRemote.transact(1, data, null, 1);
                } finally {
                    // Recycling returns the parcel to the pool, so it must not be touched
                    // afterwards.
                    data.recycle();
                }
            }

            /**
             * This method shows the layout used for every parcelable argument: an int 1 followed
             * by the object's own fields, or a lone int 0 for null. The receiver tests that int
             * against zero before calling the CREATOR.
             */
            public void onStatePredial(DialerInfo dialerInfo) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (dialerInfo != null) {
                        // Presence marker. onTransact treats any non-zero value as present.
                        data.writeInt(1);
                        // A flags value of 0 asks for no special write mode. DialerInfo's
                        // writeToParcel decides which fields follow, and its CREATOR must read the
                        // same fields back.
                        dialerInfo.writeToParcel(data, 0);
                    } else {
                        // Null is sent as the bare marker with no object body, so the receiver
                        // must not try to read one.
                        data.writeInt(0);
                    }
                    // Code 2 matches the onTransact case that rebuilds a DialerInfo and calls
                    // onStatePredial.
                    this.mRemote.transact(2, data, null, 1);
                } finally {
                    data.recycle();
                }
            }

            /**
             * Same layout as onStatePredial, sent with code 3.
             */
            public void onStateDialing(DialerInfo dialerInfo) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (dialerInfo != null) {
                        data.writeInt(1);
                        dialerInfo.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    this.mRemote.transact(3, data, null, 1);
                } finally {
                    data.recycle();
                }
            }

            /**
             * Marker-then-CallInfo layout with code 4. The single-CallInfo callbacks below differ
             * from this one only in their code.
             */
            public void onStateTrying(CallInfo callInfo) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (callInfo != null) {
                        data.writeInt(1);
                        callInfo.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    this.mRemote.transact(4, data, null, 1);
                } finally {
                    data.recycle();
                }
            }

            public void onStateAlerting(CallInfo callInfo) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (callInfo != null) {
                        data.writeInt(1);
                        callInfo.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    this.mRemote.transact(5, data, null, 1);
                } finally {
                    data.recycle();
                }
            }

            public void onStateRing(CallInfo callInfo) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (callInfo != null) {
                        data.writeInt(1);
                        callInfo.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    this.mRemote.transact(6, data, null, 1);
                } finally {
                    data.recycle();
                }
            }

            /**
             * DialerInfo again, with code 7. The receiver must rebuild it with DialerInfo's
             * CREATOR, not CallInfo's, or the fields would be misread.
             */
            public void onStateRingForward(DialerInfo dialerInfo) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (dialerInfo != null) {
                        data.writeInt(1);
                        dialerInfo.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    this.mRemote.transact(7, data, null, 1);
                } finally {
                    data.recycle();
                }
            }

            public void onStateTalking(CallInfo callInfo) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (callInfo != null) {
                        data.writeInt(1);
                        callInfo.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    this.mRemote.transact(8, data, null, 1);
                } finally {
                    data.recycle();
                }
            }

            public void onStateHolding(CallInfo callInfo) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (callInfo != null) {
                        data.writeInt(1);
                        callInfo.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    this.mRemote.transact(9, data, null, 1);
                } finally {
                    data.recycle();
                }
            }

            public void onStateHeld(CallInfo callInfo) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (callInfo != null) {
                        data.writeInt(1);
                        callInfo.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    this.mRemote.transact(10, data, null, 1);
                } finally {
                    data.recycle();
                }
            }

            /**
             * Two parcelables in one parcel, each with its own marker, so the receiver reads
             * marker, body, marker, body in that order. For example, callInfo1 null and callInfo2
             * set gives 0, then 1, then callInfo2's fields.
             */
            public void onStateConference(CallInfo callInfo1, CallInfo callInfo2) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (callInfo1 != null) {
                        data.writeInt(1);
                        callInfo1.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    if (callInfo2 != null) {
                        data.writeInt(1);
                        callInfo2.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    this.mRemote.transact(11, data, null, 1);
                } finally {
                    data.recycle();
                }
            }

            /**
             * Same two-marker layout as onStateConference, sent with code 12.
             */
            public void onStateConfHolding(CallInfo callInfo1, CallInfo callInfo2) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (callInfo1 != null) {
                        data.writeInt(1);
                        callInfo1.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    if (callInfo2 != null) {
                        data.writeInt(1);
                        callInfo2.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    this.mRemote.transact(12, data, null, 1);
                } finally {
                    data.recycle();
                }
            }

            /**
             * SelectionInfo behind the usual marker, code 13. onTransact rebuilds it with
             * SelectionInfo's CREATOR.
             */
            public void onStateCallSelection(SelectionInfo selectionInfo) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (selectionInfo != null) {
                        data.writeInt(1);
                        selectionInfo.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    this.mRemote.transact(13, data, null, 1);
                } finally {
                    data.recycle();
                }
            }

            public void onStateTransferred(CallInfo callInfo) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (callInfo != null) {
                        data.writeInt(1);
                        callInfo.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    this.mRemote.transact(14, data, null, 1);
                } finally {
                    data.recycle();
                }
            }

            public void onStateTransferring(CallInfo callInfo) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (callInfo != null) {
                        data.writeInt(1);
                        callInfo.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    this.mRemote.transact(15, data, null, 1);
                } finally {
                    data.recycle();
                }
            }

            /**
             * The reason int goes in before the marker. Writing it after would shift every read on
             * the receiving side.
             */
            public void onStateEnding(int reason, CallInfo callInfo) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeInt(reason);
                    if (callInfo != null) {
                        data.writeInt(1);
                        callInfo.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    this.mRemote.transact(16, data, null, 1);
                } finally {
                    data.recycle();
                }
            }

            /**
             * writeString stores the length and the characters, and a null string comes back as
             * null through readString, so no presence marker is needed.
             */
            public void onSessionIncoming(String callNumber) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeString(callNumber);
                    this.mRemote.transact(17, data, null, 1);
                } finally {
                    data.recycle();
                }
            }

            /**
             * Same single-string layout as onSessionIncoming, sent with code 18.
             */
            public void onSessionOutgoing(String callNumber) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeString(callNumber);
                    this.mRemote.transact(18, data, null, 1);
                } finally {
                    data.recycle();
                }
            }

            /**
             * The single-CallInfo onSession callbacks (codes 19 to 24, 27 and 36) reuse the marker
             * layout of the onState ones.
             */
            public void onSessionRing(CallInfo callInfo) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (callInfo != null) {
                        data.writeInt(1);
                        callInfo.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    this.mRemote.transact(19, data, null, 1);
                } finally {
                    data.recycle();
                }
            }

            public void onSessionTalking(CallInfo callInfo) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (callInfo != null) {
                        data.writeInt(1);
                        callInfo.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    this.mRemote.transact(20, data, null, 1);
                } finally {
                    data.recycle();
                }
            }

            public void onSessionHolding(CallInfo callInfo) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (callInfo != null) {
                        data.writeInt(1);
                        callInfo.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    this.mRemote.transact(21, data, null, 1);
                } finally {
                    data.recycle();
                }
            }

            public void onSessionHeld(CallInfo callInfo) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (callInfo != null) {
                        data.writeInt(1);
                        callInfo.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    this.mRemote.transact(22, data, null, 1);
                } finally {
                    data.recycle();
                }
            }

            public void onSessionTrying(CallInfo callInfo) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (callInfo != null) {
                        data.writeInt(1);
                        callInfo.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    this.mRemote.transact(23, data, null, 1);
                } finally {
                    data.recycle();
                }
            }

            public void onSessionAlerting(CallInfo callInfo) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (callInfo != null) {
                        data.writeInt(1);
                        callInfo.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    this.mRemote.transact(24, data, null, 1);
                } finally {
                    data.recycle();
                }
            }

            /**
             * Two ints come before the marker. The receiver reads callid, cause and the marker in
             * that order before deciding whether a CallInfo follows. For example, callid 3, cause
             * 0 and a null callInfo put the ints 3, 0, 0 after the token.
             */
            public void onSessionEnd(int callid, int cause, CallInfo callInfo) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeInt(callid);
                    data.writeInt(cause);
                    if (callInfo != null) {
                        data.writeInt(1);
                        callInfo.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    this.mRemote.transact(25, data, null, 1);
                } finally {
                    data.recycle();
                }
            }

            /**
             * Two plain ints with no markers, code 26.
             */
            public void onSessionLineChanged(int callid, int lineid) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeInt(callid);
                    data.writeInt(lineid);
                    this.mRemote.transact(26, data, null, 1);
                } finally {
                    data.recycle();
                }
            }

            public void onSessionCurrentChanged(CallInfo callInfo) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (callInfo != null) {
                        data.writeInt(1);
                        callInfo.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    this.mRemote.transact(27, data, null, 1);
                } finally {
                    data.recycle();
                }
            }

            /**
             * Code 28. mode and then timeout are written as plain ints and read back in the same
             * order.
             */
            public void onSessionVideoInvited(int mode, int timeout) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeInt(mode);
                    data.writeInt(timeout);
                    this.mRemote.transact(28, data, null, 1);
                } finally {
                    data.recycle();
                }
            }

            public void onSessionVideoOK(int callid, int mode) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeInt(callid);
                    data.writeInt(mode);
                    this.mRemote.transact(29, data, null, 1);
                } finally {
                    data.recycle();
                }
            }

            public void onSessionVideoEnd(int callid, int cause) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeInt(callid);
                    data.writeInt(cause);
                    this.mRemote.transact(30, data, null, 1);
                } finally {
                    data.recycle();
                }
            }

            /**
             * The two ints are written in parameter order and arrive as the first and second
             * arguments on the receiver, whatever name each side gives them.
             */
            public void onSessionVideoInviting(int mode, int timeout) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeInt(mode);
                    data.writeInt(timeout);
                    this.mRemote.transact(31, data, null, 1);
                } finally {
                    data.recycle();
                }
            }

            /**
             * Mixed layout of int, string, int. The string needs no marker because writeString
             * already encodes null.
             */
            public void onSessionDialerInput(int callid, String num, int length) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeInt(callid);
                    data.writeString(num);
                    data.writeInt(length);
                    this.mRemote.transact(32, data, null, 1);
                } finally {
                    data.recycle();
                }
            }

            /**
             * Code 33: callid, then the dtmf string as given.
             */
            public void onSessionDtmfInput(int callid, String dtmf) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeInt(callid);
                    data.writeString(dtmf);
                    this.mRemote.transact(33, data, null, 1);
                } finally {
                    data.recycle();
                }
            }

            /**
             * Code 34: callid, then status, both passed through unchecked.
             */
            public void onSessionRecord(int callid, int status) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeInt(callid);
                    data.writeInt(status);
                    this.mRemote.transact(34, data, null, 1);
                } finally {
                    data.recycle();
                }
            }

            /**
             * Code 35: callid, then num before name. Both are strings, so swapping these writes
             * would swap the values on the receiver.
             */
            public void onSessionClipChanged(int callid, String num, String name) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeInt(callid);
                    data.writeString(num);
                    data.writeString(name);
                    this.mRemote.transact(35, data, null, 1);
                } finally {
                    data.recycle();
                }
            }

            public void onSessionTransferring(CallInfo callInfo) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (callInfo != null) {
                        data.writeInt(1);
                        callInfo.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    this.mRemote.transact(36, data, null, 1);
                } finally {
                    data.recycle();
                }
            }

            /**
             * Code 37. The receiver rebuilds the value with CallAttribute's CREATOR.
             */
            public void onSessionCallAttribute(CallAttribute callAttribute) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (callAttribute != null) {
                        data.writeInt(1);
                        callAttribute.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    this.mRemote.transact(37, data, null, 1);
                } finally {
                    data.recycle();
                }
            }

            /**
             * Code 38, a CallInfo behind the usual marker.
             */
            public void onEventOptions(CallInfo callInfo) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (callInfo != null) {
                        data.writeInt(1);
                        callInfo.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    this.mRemote.transact(38, data, null, 1);
                } finally {
                    data.recycle();
                }
            }

            /**
             * Code 39: four values in the order type, num, timeStart, timeDur.
             */
            public void onEventConfirmDial(int type, String num, int timeStart, int timeDur) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeInt(type);
                    data.writeString(num);
                    data.writeInt(timeStart);
                    data.writeInt(timeDur);
                    this.mRemote.transact(39, data, null, 1);
                } finally {
                    data.recycle();
                }
            }

            /**
             * Code 40, token only.
             */
            public void onEventRedial() throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    this.mRemote.transact(40, data, null, 1);
                } finally {
                    data.recycle();
                }
            }

            /**
             * Codes 41, 42, 44 and 45 each carry a single int and nothing else.
             */
            public void onEventChannel(int status) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeInt(status);
                    this.mRemote.transact(41, data, null, 1);
                } finally {
                    data.recycle();
                }
            }

            public void onEventNotify(int type) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeInt(type);
                    this.mRemote.transact(42, data, null, 1);
                } finally {
                    data.recycle();
                }
            }

            /**
             * The parcelable comes first, then three ints: marker and CallInfo if present, then
             * index, freq and loop.
             */
            public void onEventPlayTone(CallInfo callInfo, int index, int freq, int loop) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (callInfo != null) {
                        data.writeInt(1);
                        callInfo.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    data.writeInt(index);
                    data.writeInt(freq);
                    data.writeInt(loop);
                    this.mRemote.transact(43, data, null, 1);
                } finally {
                    data.recycle();
                }
            }

            public void onEventVideoLayout(int type) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeInt(type);
                    this.mRemote.transact(44, data, null, 1);
                } finally {
                    data.recycle();
                }
            }

            public void onEventMute(int type) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeInt(type);
                    this.mRemote.transact(45, data, null, 1);
                } finally {
                    data.recycle();
                }
            }

            /**
             * Marker and SelectionInfo first, then optionsLength and type, code 46.
             */
            public void onEventSelection(SelectionInfo selectionInfo, int optionsLength, int type) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (selectionInfo != null) {
                        data.writeInt(1);
                        selectionInfo.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    data.writeInt(optionsLength);
                    data.writeInt(type);
                    this.mRemote.transact(46, data, null, 1);
                } finally {
                    data.recycle();
                }
            }

            /**
             * Six ints in parameter order, code 47. The receiver reads them back within one
             * argument list.
             */
            public void onEventVideoResize(int w, int h, int roamWidth, int roamHeight, int roamX, int roamY) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeInt(w);
                    data.writeInt(h);
                    data.writeInt(roamWidth);
                    data.writeInt(roamHeight);
                    data.writeInt(roamX);
                    data.writeInt(roamY);
                    this.mRemote.transact(47, data, null, 1);
                } finally {
                    data.recycle();
                }
            }

            /**
             * Code 48: type, vstream, streamType.
             */
            public void onEventVideoStatus(int type, int vstream, int streamType) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeInt(type);
                    data.writeInt(vstream);
                    data.writeInt(streamType);
                    this.mRemote.transact(48, data, null, 1);
                } finally {
                    data.recycle();
                }
            }
        }

        /**
         * attachInterface records this object under DESCRIPTOR, so queryLocalInterface on it
         * returns the object itself and asInterface skips the Proxy for it.
         */
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Turns a binder from any source into an IUICallback. A null binder gives null. If the
         * binder answers queryLocalInterface with an IUICallback, that object is returned, and
         * calls on it are direct method calls on the caller's thread, with no parcels and no
         * one-way flag. In every other case, including a local interface of another type, a Proxy
         * wraps the binder.
         */
        public static IUICallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin == null || !(iin instanceof IUICallback)) {
                return new Proxy(obj);
            }
            return (IUICallback) iin;
        }

        /**
         * A Stub is its own binder, unlike Proxy, which returns the remote one.
         */
        public IBinder asBinder() {
            return this;
        }

        /**
         * Dispatches an incoming transaction by code. Each case checks the token, reads the
         * arguments in exactly the order the matching Proxy method wrote them, calls the
         * subclass's callback and returns true to mark the code as handled. No case writes to
         * reply, since the Proxy sends one-way calls with a null reply.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // These locals are shared across cases, because the switch body is one scope. Each
            // case assigns them before use, so no value carries over from one transaction to the
            // next.
            CallInfo _arg0;
            DialerInfo _arg02;
            switch (code) {
                case 1:
                    // enforceInterface reads the token the Proxy wrote and throws if it is not
                    // DESCRIPTOR, so no argument is read from a parcel meant for another
                    // interface.
                    data.enforceInterface(DESCRIPTOR);
                    onStateIdle();
                    return true;
                case 2:
                    data.enforceInterface(DESCRIPTOR);
                    // Reads the presence marker. A 0 means the sender passed null and no body
                    // follows; any other value means a DialerInfo body follows.
                    if (data.readInt() != 0) {
                        // The CREATOR consumes the fields that DialerInfo.writeToParcel wrote,
                        // leaving the parcel positioned at the next value.
                        _arg02 = DialerInfo.CREATOR.createFromParcel(data);
                    } else {
                        _arg02 = null;
                    }
                    onStatePredial(_arg02);
                    return true;
                case 3:
                    data.enforceInterface(DESCRIPTOR);
                    if (data.readInt() != 0) {
                        _arg02 = DialerInfo.CREATOR.createFromParcel(data);
                    } else {
                        _arg02 = null;
                    }
                    onStateDialing(_arg02);
                    return true;
                case 4:
                    data.enforceInterface(DESCRIPTOR);
                    if (data.readInt() != 0) {
                        _arg0 = CallInfo.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    onStateTrying(_arg0);
                    return true;
                case 5:
                    data.enforceInterface(DESCRIPTOR);
                    if (data.readInt() != 0) {
                        _arg0 = CallInfo.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    onStateAlerting(_arg0);
                    return true;
                case 6:
                    data.enforceInterface(DESCRIPTOR);
                    if (data.readInt() != 0) {
                        _arg0 = CallInfo.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    onStateRing(_arg0);
                    return true;
                case 7:
                    data.enforceInterface(DESCRIPTOR);
                    if (data.readInt() != 0) {
                        _arg02 = DialerInfo.CREATOR.createFromParcel(data);
                    } else {
                        _arg02 = null;
                    }
                    onStateRingForward(_arg02);
                    return true;
                case 8:
                    data.enforceInterface(DESCRIPTOR);
                    if (data.readInt() != 0) {
                        _arg0 = CallInfo.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    onStateTalking(_arg0);
                    return true;
                case 9:
                    data.enforceInterface(DESCRIPTOR);
                    if (data.readInt() != 0) {
                        _arg0 = CallInfo.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    onStateHolding(_arg0);
                    return true;
                case 10:
                    data.enforceInterface(DESCRIPTOR);
                    if (data.readInt() != 0) {
                        _arg0 = CallInfo.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    onStateHeld(_arg0);
                    return true;
                case 11:
                    // Second CallInfo local, declared here because only the two-argument cases
                    // need one.
                    CallInfo _arg1;
                    data.enforceInterface(DESCRIPTOR);
                    if (data.readInt() != 0) {
                        _arg0 = CallInfo.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    // The second marker is read only after the first body has been fully consumed.
                    // Reading it earlier would take a field of the first CallInfo as the marker.
                    if (data.readInt() != 0) {
                        _arg1 = CallInfo.CREATOR.createFromParcel(data);
                    } else {
                        _arg1 = null;
                    }
                    onStateConference(_arg0, _arg1);
                    return true;
                case 12:
                    // Same two-CallInfo decoding as code 11, with its own local for the second
                    // value.
                    CallInfo _arg12;
                    data.enforceInterface(DESCRIPTOR);
                    if (data.readInt() != 0) {
                        _arg0 = CallInfo.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    if (data.readInt() != 0) {
                        _arg12 = CallInfo.CREATOR.createFromParcel(data);
                    } else {
                        _arg12 = null;
                    }
                    onStateConfHolding(_arg0, _arg12);
                    return true;
                case 13:
                    data.enforceInterface(DESCRIPTOR);
                    // Declared in this case but also used by case 46, which shares the switch
                    // scope and assigns it before use.
                    SelectionInfo _arg03;
                    if (data.readInt() != 0) {
                        _arg03 = SelectionInfo.CREATOR.createFromParcel(data);
                    } else {
                        _arg03 = null;
                    }
                    onStateCallSelection(_arg03);
                    return true;
                case 14:
                    data.enforceInterface(DESCRIPTOR);
                    if (data.readInt() != 0) {
                        _arg0 = CallInfo.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    onStateTransferred(_arg0);
                    return true;
                case 15:
                    data.enforceInterface(DESCRIPTOR);
                    if (data.readInt() != 0) {
                        _arg0 = CallInfo.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    onStateTransferring(_arg0);
                    return true;
                case 16:
                    data.enforceInterface(DESCRIPTOR);
                    // The reason int comes before the marker, matching the write order in
                    // onStateEnding.
                    int _arg04 = data.readInt();
                    if (data.readInt() != 0) {
                        _arg0 = CallInfo.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    onStateEnding(_arg04, _arg0);
                    return true;
                case 17:
                    data.enforceInterface(DESCRIPTOR);
                    // readString returns null when the sender wrote a null string.
                    onSessionIncoming(data.readString());
                    return true;
                case 18:
                    data.enforceInterface(DESCRIPTOR);
                    onSessionOutgoing(data.readString());
                    return true;
                case 19:
                    data.enforceInterface(DESCRIPTOR);
                    if (data.readInt() != 0) {
                        _arg0 = CallInfo.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    onSessionRing(_arg0);
                    return true;
                case 20:
                    data.enforceInterface(DESCRIPTOR);
                    if (data.readInt() != 0) {
                        _arg0 = CallInfo.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    onSessionTalking(_arg0);
                    return true;
                case 21:
                    data.enforceInterface(DESCRIPTOR);
                    if (data.readInt() != 0) {
                        _arg0 = CallInfo.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    onSessionHolding(_arg0);
                    return true;
                case 22:
                    data.enforceInterface(DESCRIPTOR);
                    if (data.readInt() != 0) {
                        _arg0 = CallInfo.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    onSessionHeld(_arg0);
                    return true;
                case 23:
                    data.enforceInterface(DESCRIPTOR);
                    if (data.readInt() != 0) {
                        _arg0 = CallInfo.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    onSessionTrying(_arg0);
                    return true;
                case 24:
                    data.enforceInterface(DESCRIPTOR);
                    if (data.readInt() != 0) {
                        _arg0 = CallInfo.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    onSessionAlerting(_arg0);
                    return true;
                case 25:
                    data.enforceInterface(DESCRIPTOR);
                    // callid and cause are read into locals first because the marker and CallInfo
                    // that follow must be read after them.
                    int _arg05 = data.readInt();
                    int _arg13 = data.readInt();
                    if (data.readInt() != 0) {
                        _arg0 = CallInfo.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    onSessionEnd(_arg05, _arg13, _arg0);
                    return true;
                case 26:
                    data.enforceInterface(DESCRIPTOR);
                    // Java evaluates arguments left to right, so the first readInt yields callid
                    // and the second yields lineid, the order the Proxy wrote them.
                    onSessionLineChanged(data.readInt(), data.readInt());
                    return true;
                case 27:
                    data.enforceInterface(DESCRIPTOR);
                    if (data.readInt() != 0) {
                        _arg0 = CallInfo.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    onSessionCurrentChanged(_arg0);
                    return true;
                case 28:
                    data.enforceInterface(DESCRIPTOR);
                    onSessionVideoInvited(data.readInt(), data.readInt());
                    return true;
                case 29:
                    data.enforceInterface(DESCRIPTOR);
                    onSessionVideoOK(data.readInt(), data.readInt());
                    return true;
                case 30:
                    data.enforceInterface(DESCRIPTOR);
                    onSessionVideoEnd(data.readInt(), data.readInt());
                    return true;
                case 31:
                    data.enforceInterface(DESCRIPTOR);
                    onSessionVideoInviting(data.readInt(), data.readInt());
                    return true;
                case 32:
                    data.enforceInterface(DESCRIPTOR);
                    // Left-to-right argument evaluation reads int, string, int in the order they
                    // were written.
                    onSessionDialerInput(data.readInt(), data.readString(), data.readInt());
                    return true;
                case 33:
                    data.enforceInterface(DESCRIPTOR);
                    onSessionDtmfInput(data.readInt(), data.readString());
                    return true;
                case 34:
                    data.enforceInterface(DESCRIPTOR);
                    onSessionRecord(data.readInt(), data.readInt());
                    return true;
                case 35:
                    data.enforceInterface(DESCRIPTOR);
                    // num is read before name, as written.
                    onSessionClipChanged(data.readInt(), data.readString(), data.readString());
                    return true;
                case 36:
                    data.enforceInterface(DESCRIPTOR);
                    if (data.readInt() != 0) {
                        _arg0 = CallInfo.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    onSessionTransferring(_arg0);
                    return true;
                case 37:
                    CallAttribute _arg06;
                    data.enforceInterface(DESCRIPTOR);
                    // Decoded with CallAttribute's CREATOR, the only case that builds this type.
                    if (data.readInt() != 0) {
                        _arg06 = CallAttribute.CREATOR.createFromParcel(data);
                    } else {
                        _arg06 = null;
                    }
                    onSessionCallAttribute(_arg06);
                    return true;
                case 38:
                    data.enforceInterface(DESCRIPTOR);
                    if (data.readInt() != 0) {
                        _arg0 = CallInfo.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    onEventOptions(_arg0);
                    return true;
                case 39:
                    data.enforceInterface(DESCRIPTOR);
                    // Reads type, num, timeStart and timeDur in the order they were written.
                    onEventConfirmDial(data.readInt(), data.readString(), data.readInt(), data.readInt());
                    return true;
                case 40:
                    data.enforceInterface(DESCRIPTOR);
                    onEventRedial();
                    return true;
                case 41:
                    data.enforceInterface(DESCRIPTOR);
                    onEventChannel(data.readInt());
                    return true;
                case 42:
                    data.enforceInterface(DESCRIPTOR);
                    onEventNotify(data.readInt());
                    return true;
                case 43:
                    data.enforceInterface(DESCRIPTOR);
                    if (data.readInt() != 0) {
                        _arg0 = CallInfo.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    // The CallInfo is fully decoded above before these three reads, so they pick
                    // up index, freq and loop in that order.
                    onEventPlayTone(_arg0, data.readInt(), data.readInt(), data.readInt());
                    return true;
                case 44:
                    data.enforceInterface(DESCRIPTOR);
                    onEventVideoLayout(data.readInt());
                    return true;
                case 45:
                    data.enforceInterface(DESCRIPTOR);
                    onEventMute(data.readInt());
                    return true;
                case 46:
                    data.enforceInterface(DESCRIPTOR);
                    if (data.readInt() != 0) {
                        // Reuses the SelectionInfo local declared in case 13.
                        _arg03 = SelectionInfo.CREATOR.createFromParcel(data);
                    } else {
                        _arg03 = null;
                    }
                    // optionsLength and type are read after the SelectionInfo body, in that order.
                    onEventSelection(_arg03, data.readInt(), data.readInt());
                    return true;
                case 47:
                    data.enforceInterface(DESCRIPTOR);
                    // Six reads, evaluated left to right, land in w, h, roamWidth, roamHeight,
                    // roamX and roamY.
                    onEventVideoResize(data.readInt(), data.readInt(), data.readInt(), data.readInt(), data.readInt(), data.readInt());
                    return true;
                case 48:
                    data.enforceInterface(DESCRIPTOR);
                    onEventVideoStatus(data.readInt(), data.readInt(), data.readInt());
                    return true;
                // Interface query: no token check is made, and the descriptor goes into reply so
                // the caller learns which interface this binder serves.
                case IBinder.INTERFACE_TRANSACTION /*1598968902*/:
                    reply.writeString(DESCRIPTOR);
                    return true;
                default:
                    // Codes other than 1 to 48 and the interface query go to Binder's default
                    // handling, which decides whether the transaction is handled.
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }
}
