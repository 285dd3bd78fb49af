/*
 * Declares the callbacks a listener implements to follow phone calls, grouped by name prefix into
 * session, state and event methods. The interface holds no state and fixes no call order. Each
 * implementer gets only what the caller passes: CallInfo, DialerInfo, SelectionInfo or
 * CallAttribute objects, or plain ints and strings.
 */
package com.telvivik.phone;

import com.telvivik.mtservice.CallAttribute;
import com.telvivik.mtservice.CallInfo;
import com.telvivik.mtservice.DialerInfo;
import com.telvivik.mtservice.SelectionInfo;

public interface ListenerInterface {
    public void onSessionIncoming(String displayName);
    public void onSessionOutgoing(String displayName);
    public void onSessionAlerting(CallInfo callInfo);
    public void onSessionRing(CallInfo callInfo);
    public void onSessionTrying(CallInfo callInfo);
    public void onSessionTalking(CallInfo callInfo);
    public void onSessionHeld(CallInfo callInfo);
    public void onSessionEnd(int type, int code, CallInfo callInfo);

    public void onSessionCurrentChanged(CallInfo callInfo);
    public void onSessionRecord(int current, int record);
    public void onSessionVideoInviting(int current, int body);
    public void onSessionVideoInvited(int current, int body);
    public void onSessionVideoOK(int current, int body);
    public void onSessionVideoEnd(int current, int body);

    public void onSessionDtmfInput(int current, String digits);
    public void onSessionDialerInput(int current, String dialerText, int notify);
    public void onSessionCallAttribute(CallAttribute callAttribute);
    public void onSessionLineChanged(int current, int line);
    public void onSessionClipChanged(int current, String contact, String display);


    public void onStateIdle();
    public void onStateDialing(DialerInfo dialerInfo);
    public void onStateAlerting(CallInfo callInfo);
    public void onStateTrying(CallInfo callInfo);
    public void onStateTalking(CallInfo callInfo);
    public void onStateHolding(CallInfo callInfo);
    public void onStateHeld(CallInfo callInfo);
    public void onStateRing(CallInfo callInfo);
    public void onStatePredial(DialerInfo dialerInfo);
    public void onStateRingForward(DialerInfo dialerInfo);
    public void onStateEnding(int duration, CallInfo endedSession);

    /**
     * The two CallInfo arguments come talking first, then holding. onStateConfHolding takes the
     * same two in the reverse order, holding first. Implementers must read each by its position
     * and not assume both methods share one order.
     */
    public void onStateConference(CallInfo talking, CallInfo holding);
    public void onStateConfHolding(CallInfo holding, CallInfo talking);
    public void onStateTransferring(CallInfo sourceSession);
    public void onStateTransferred(CallInfo destSession);
    public void onStateCallSelection(SelectionInfo selectionInfo);


    /**
     * The code arrives as a bare int. Notify.getMessage turns the codes it maps into text and
     * returns null for any other, so a handler that builds a message this way must allow for null.
     */
    public void onEventNotify(int code);
    public void onEventVideoLayout(int nLayout);
    public void onEventMute(int mute);
    public void onEventConfirmDial(int type, String number, int extLine, int videoCall);
    public void onEventChannel(int channel);
    public void onEventRedial();
    public void onEventOptions(CallInfo callInfo);
    public void onEventVideoStatus(int id, int nLocalST, int nRemoteST);
    public void onEventVideoResize(int id, int x, int y, int w, int h, int rotate);
    public void onEventSelection(SelectionInfo selectionInfo, int ntf, int num);
}
