/*
 * Keeps CallPanelView's cards and a per-call record in step with call-state events. Most update
 * methods get or create the call's card through updateCard, refresh it, make it current, leave
 * barge mode, set conference mode on or off, then store the CallInfo in mCallList under its call
 * id. mCallList answers the CallScreen state queries (ringing, talking, video, count), while
 * per-call lookups go through the cards. removeCall and updateIdle drop entries from both.
 */
package com.telvivik.phone.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;

import com.telvivik.mtservice.CallInfo;
import com.telvivik.phone.card.CallCard;

public class CallPanel extends CallPanelView implements
		CallScreen.CallInfoResolver, CallScreen.ContactInfoCatcher {
	private static final String TAG = "CallPanel";

	/**
	 * Latest CallInfo per call id; the state queries below read only this, so calls shown only
	 * through updateBarged are not counted.
	 */
	private SparseArray<CallInfo> mCallList = new SparseArray<CallInfo>();

	public CallPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * updateCard must run before setCurrent, because setCurrent ignores an id that has no cached
	 * card.
	 */
	public void updateRing(CallInfo ci) {
		CallCard card = updateCard(ci);
		card.update(ci);
		setCurrent(ci);
		setBarged(false);
		updateConference(false);
		mCallList.put(ci.getCallId(), ci);
	}

	public void updateOutgoing(CallInfo ci) {
		CallCard card = updateCard(ci);
		card.update(ci);
		setCurrent(ci);
		setBarged(false);
		updateConference(false);
		mCallList.put(ci.getCallId(), ci);
	}

	public void updateTalking(CallInfo ci) {
		CallCard card = updateCard(ci);
		card.update(ci);
		setCurrent(ci);
		setBarged(false);
		updateConference(false);
		mCallList.put(ci.getCallId(), ci);
	}

	public void updateHolding(CallInfo ci) {
		CallCard card = updateCard(ci);
		card.update(ci);
		setCurrent(ci);
		setBarged(false);
		updateConference(false);
		mCallList.put(ci.getCallId(), ci);
	}

	public void updateHeld(CallInfo ci) {
		CallCard card = updateCard(ci);
		card.update(ci);
		setCurrent(ci);
		setBarged(false);
		updateConference(false);
		mCallList.put(ci.getCallId(), ci);
	}

	/**
	 * Unlike the other state updates, ending does not make this call current.
	 */
	public void updateEnding(CallInfo ci, int reason) {
		CallCard card = updateCard(ci);
		card.update(ci);
		setBarged(false);
		updateConference(false);
		mCallList.put(ci.getCallId(), ci);
	}

	public void updateTransferring(CallInfo ci) {
		CallCard card = updateCard(ci);
		card.update(ci);
		setCurrent(ci);
		setBarged(false);
		updateConference(false);
		mCallList.put(ci.getCallId(), ci);
	}

	/**
	 * getCard is tried first so an existing card is not handed to the card list again. Conference
	 * mode is turned on before setCurrent, so if the current call changes, setCurrent hides the
	 * previous card and shows this one in conference form.
	 */
	public void updateConference(CallInfo ci, CallInfo confCi) {
		CallCard card = getCard(ci.getCallId());
		if (card == null) {
			card = updateCard(ci);
		}
		card.updateConference(ci, confCi);
		updateConference(true);
		setCurrent(ci);
		setBarged(false);
		mCallList.put(ci.getCallId(), ci);
	}

	public void updateConfHold(CallInfo ci, CallInfo confCi) {
		CallCard card = getCard(ci.getCallId());
		if (card == null) {
			card = updateCard(ci);
		}
		card.updateConference(ci, confCi);
		updateConference(true);
		setCurrent(ci);
		setBarged(false);
		mCallList.put(ci.getCallId(), ci);
	}

	public void removeCall(int callId) {
		removeCard(callId);
		mCallList.remove(callId);
	}

	/**
	 * Refreshes one call without touching current, barge or conference state; if the call is a
	 * member of the current card's conference, that card's conference view is refreshed too.
	 */
	public void updateCallInfo(CallInfo ci) {
		CallCard card = getCard(ci.getCallId());
		if (card == null) {
			card = updateCard(ci);
		}
		card.update(ci);
		mCallList.put(ci.getCallId(), ci);
		CallCard current = getCurrentCard();
		if (current != null && current.isMyConf(ci)) {
			current.updateConference(current.getCallInfo(), ci);
		}
	}

	public void updateCurrent(int callId) {
		setCurrent(callId);
	}

	/**
	 * Empties both the record and the cards, and leaves barge mode, which restores the list view.
	 */
	public void updateIdle() {
		setBarged(false);
		mCallList.clear();
		clear();
	}

	public void updateOtherChange(CallInfo ci) {
		CallCard card = updateCard(ci);
		card.update(ci);
		CallCard current = getCurrentCard();
		if (current != null && current.isMyConf(ci)) {
			current.updateConference(current.getCallInfo(), ci);
		}
		mCallList.put(ci.getCallId(), ci);
	}

	/**
	 * Switches to the barged view first, so the cards updated here are created or kept under it;
	 * mCallList is not changed.
	 */
	public void updateBarged(CallInfo[] cis) {
		setBarged(true);
		for (CallInfo ci : cis) {
			CallCard card = updateCard(ci);
			card.update(ci);
		}
	}

	@Override
	public boolean isAllRing() {
		// Returns true when there are no calls at all.
		for (int i = 0; i < mCallList.size(); i++) {
			CallInfo ci = mCallList.valueAt(i);
			// 5: incoming ringing state
			if (ci.getCallState() != 5) {
				return false;
			}
		}
		return true;
	}

	@Override
	public boolean hasTalkingCall() {
		for (int i = 0; i < mCallList.size(); i++) {
			CallInfo ci = mCallList.valueAt(i);
			// 7: talking state
			if (ci.getCallState() == 7) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean hasVideoTalkingCall(int expectId) {
		// The call with expectId is skipped, so this asks whether some other call is in a two-way
		// video talk.
		for (int i = 0; i < mCallList.size(); i++) {
			CallInfo ci = mCallList.valueAt(i);
			// talking (7) with video in both directions (3)
			if (ci.getCallId() != expectId
					&& ci.getCallState() == 7
					&& ci.getVideoState() == 3) {
				return true;
			}
		}
		return false;
	}

	@Override
	public int getCallCount() {
		return mCallList.size();
	}

	@Override
	public boolean isCurrentCall(int callId) {
		CallCard card = getCard(callId);
		// False when no card exists for the id.
		return card != null ? card.isCurrent() : false;
	}

	@Override
	public CallInfo getCurrent() {
		CallCard card = getCurrentCard();
		return card != null ? card.getCallInfo() : null;
	}

	public boolean isConference() {
		CallCard card = getCurrentCard();
		return card != null ? card.isConference() : false;
	}

	@Override
	public CallInfo getCallInfoFromCallId(int callId) {
		CallCard card = getCard(callId);
		return card != null ? card.getCallInfo() : null;
	}

	@Override
	public ContactInfo getContactInfoFromCallId(int callId) {
		CallCard card = getCard(callId);
		return card != null ? card.getContactInfo() : null;
	}

}
