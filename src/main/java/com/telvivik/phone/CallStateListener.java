/*
 * Supplies a do-nothing implementation of ListenerInterface, in which every call-state, session
 * and event callback has an empty body, so an instance ignores all notifications and any reaction
 * must come from a subclass overriding the methods it needs. The methods fall into three groups by
 * prefix: onState for phases of a call, onSession for session changes such as line, video, DTMF
 * and recording updates, and onEvent for other notifications. No state is kept and no method calls
 * another, so the order of calls does not matter here.
 */
package com.telvivik.phone;

import com.telvivik.mtservice.CallAttribute;
import com.telvivik.mtservice.CallInfo;
import com.telvivik.mtservice.DialerInfo;
import com.telvivik.mtservice.SelectionInfo;

/**
 * Because nothing is stored, one instance can be passed wherever a ListenerInterface is expected
 * without any data being shared between calls.
 */
public class CallStateListener implements ListenerInterface{

	@Override
	public void onStateIdle() {
	}

	@Override
	public void onStatePredial(DialerInfo di) {
	}

	@Override
	public void onStateDialing(DialerInfo di) {
	}

	@Override
	public void onStateTrying(CallInfo ci) {
	}

	
	@Override
	public void onStateAlerting(CallInfo ci) {
	}

	
	@Override
	public void onStateRing(CallInfo ci) {
	}

	
	@Override
	public void onStateRingForward(DialerInfo ci) {
	}

	@Override
	public void onStateTalking(CallInfo ci) {
	}

	@Override
	public void onStateHolding(CallInfo ci) {
	}

	@Override
	public void onStateHeld(CallInfo ci) {
	}

	/**
	 * Receives two CallInfo objects, the call itself and confCi, and ignores both; an override has
	 * to handle each argument on its own.
	 */
	@Override
	public void onStateConference(CallInfo ci, CallInfo confCi) {
	}

	@Override
	public void onStateConfHolding(CallInfo ci, CallInfo confCi) {
	}

	@Override
	public void onStateCallSelection(SelectionInfo si) {
	}

	@Override
	public void onStateTransferred(CallInfo ci) {
	}

	@Override
	public void onStateTransferring(CallInfo ci) {
	}

	@Override
	public void onStateEnding(int cookie, CallInfo ci) {		
	}

	@Override
	public void onSessionIncoming(String strVolume) {
	}

	@Override
	public void onSessionOutgoing(String strVolume) {
	}

	@Override
	public void onSessionRing(CallInfo ci) {
	}

	@Override
	public void onSessionTalking(CallInfo ci) {
	}

	@Override
	public void onSessionHeld(CallInfo ci) {
	}

	public void onSessionHolding(CallInfo ci) {
	}
	
	@Override
	public void onSessionTrying(CallInfo ci) {	
	}

	@Override
	public void onSessionAlerting(CallInfo ci) {
	}

	@Override
	public void onSessionEnd(int line, int reason, CallInfo ci) {
	}

	@Override
	public void onSessionLineChanged(int line, int state) {
	}

	@Override
	public void onSessionCurrentChanged(CallInfo ci) {
	}

	@Override
	public void onSessionVideoInvited(int action, int state) {
	}

	@Override
	public void onSessionVideoOK(int action, int result) {
	}

	@Override
	public void onSessionVideoEnd(int action, int result) {
	}

	@Override
	public void onSessionVideoInviting(int action, int state) {
	}

	@Override
	public void onSessionDialerInput(int callnum, String number, int pos) {
	}

	@Override
	public void onSessionDtmfInput(int dtmf, String pos) {
	}

	@Override
	public void onSessionRecord(int state, int type) {
	}

	@Override
	public void onSessionClipChanged(int display, String name, String number) {
	}

	@Override
	public void onSessionCallAttribute(CallAttribute ci) {	
	}	
	
	public void onSessionTransferring(CallInfo ci) {		
	}

	@Override
	public void onEventOptions(CallInfo info) {
	}

	@Override
	public void onEventConfirmDial(int direct, String number, int name, int from) {
	}

	@Override
	public void onEventRedial() {
	}

	@Override
	public void onEventChannel(int time) {
	}

	@Override
	public void onEventNotify(int status) {
	}

	@Override
	public void onEventVideoLayout(int callnum) {
	}

	@Override
	public void onEventMute(int state) {
	}

	public void onEventPlayTone(CallInfo ci, int oper, int type, int reason) {
	}

	@Override
	public void onEventSelection(SelectionInfo si, int direct, int line) {
	}

	@Override
	public void onEventVideoResize(int vdsp, int vstream, int width, int height, int callid, int selfVideo) {
	}

	@Override
	public void onEventVideoStatus(int vdsp, int vstream, int callid) {
	}
}
