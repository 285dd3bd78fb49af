/*
 * ScrollView that keeps one CallCard per call id and shows them through whichever container
 * mCardList points at: a CardListView normally or a CardBargedView in barge mode. mCached owns the
 * cards and mCachedCurrent is the one marked current. Conference mode hides every card except the
 * current one. Switching barge mode takes every card out of the old container and swaps the hosted
 * view; only the list view gets the cards added back. A card must be created through updateCard
 * before setCurrent can select it.
 */
package com.telvivik.phone.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import com.telvivik.mtservice.CallInfo;
import com.telvivik.phone.card.CallCard;
import com.telvivik.phone.card.CardBargedView;
import com.telvivik.phone.card.CardListInterface;
import com.telvivik.phone.card.CardListView;

public class CallPanelView extends ScrollView {
	private static final String TAG = CallPanelView.class.getSimpleName();
	private static final boolean DEBUG = true;
	
	/**
	 * Cards by call id; every card here has been passed to the active container through addCard.
	 */
	private SparseArray<CallCard> mCached = new SparseArray<CallCard>();
	private CallCard mCachedCurrent;
	private CardListView mListView;
	private CardBargedView mBargedView;
	private boolean mConference;
	private boolean mBarged;
	/**
	 * Points at mListView or mBargedView, whichever is currently hosted.
	 */
	private CardListInterface mCardList;

	public CallPanelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOverScrollMode(OVER_SCROLL_NEVER);
		// mCached is still empty, so the tempClearCard call inside makes no call on the still-null
		// mCardList.
		addCardListView();
		
		//支持焦点获取
		setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);
	}

	public void setBarged(boolean barged) {
		// Only a real change rebuilds the hosted view; repeated calls with the same value do
		// nothing.
		if (mBarged != barged) {
			mBarged = barged;
			Log.i(TAG, String.format("setBarged(%s)", barged));
			if (barged) {
				addCardBargedView();
			} else {
				addCardListView();
			}
			updateBarged();
		}
	}

	public void setCurrent(CallInfo ci) {
		int callId = ci.getCallId();
		setCurrent(callId);
	}

	public void setCurrent(int callId) {
		if (DEBUG) {
			Log.i(TAG, String.format("setCurrent(%d)", callId));
		}
		CallCard card = mCached.get(callId);
		if (card == null) {
			return;
		}
		// Selecting the card that is already current does nothing.
		if (mCachedCurrent != card) {
			mCardList.setCurrent(card);
			CallCard preview = mCachedCurrent;
			// In conference mode the previous current card is hidden and leaves conference form,
			// so only the new current card stays visible.
			if (mConference) {
				if (preview != null) {
					preview.getView().setVisibility(View.GONE);
					preview.setConference(false);
					preview.setCurrent(false);
				}
			} else if (preview != null) {
				preview.setCurrent(false);
			}
			card.setConference(mConference);
			card.getView().setVisibility(View.VISIBLE);
			card.setCurrent(true);
			mCachedCurrent = card;
		}
	}

	/**
	 * The first sight of a call id creates and caches its card; every call hands the card to the
	 * active container.
	 */
	public CallCard updateCard(CallInfo ci) {
		int callId = ci.getCallId();
		CallCard card = mCached.get(callId);
		if (card == null) {
			card = createCallCard();
			mCached.put(callId, card);
		}
		mCardList.addCard(card);
		
		return card;
	}

	/**
	 * Entering conference hides each non-current card and leaving shows them all; only the current
	 * card's conference flag changes.
	 */
	protected void updateConference(boolean isConf) {
		if (mConference != isConf) {
			Log.i(TAG, String.format("updateConference(%s)", isConf));
			for (int i = 0; i < mCached.size(); i++) {
				CallCard card = mCached.valueAt(i);
				if (isConf) {
					if (!card.isCurrent()) {
						card.getView().setVisibility(View.GONE);						
					}
				} else {
					card.getView().setVisibility(View.VISIBLE);
				}
				if (card.isCurrent()) {
					card.setConference(isConf);
				}
			}
			mConference = isConf;
		}
	}

	public CallCard removeCard(final int callId) {
		final CallCard card = mCached.get(callId);
		int delayedTime = 0;
		// When this is the last card, removing it from the container waits 1000 ms; otherwise the
		// removal is posted with no delay, which still runs after the current message.
		if (mCached.size() == 1) {
			delayedTime = 1000;
		}
		postDelayed(new Runnable() {
			public void run() {
				if (card != null) {
					mCardList.removeCard(card);
					card.release();
				}
			}
		}, delayedTime);
		// The cache entry and the current pointer are cleared right away, so getCard returns null
		// while the card may still be on screen.
		mCached.remove(callId);
		if (card != null && card == mCachedCurrent) {
			mCachedCurrent = null;
		}
		return card;
	}
	
	/**
	 * Unlike removeCard, this takes cards out of the container and releases them immediately.
	 */
	public void clear() {
		for (int i = 0; i < mCached.size(); i++) {
			CallCard card = mCached.valueAt(i);
			mCardList.removeCard(card);
			card.release();
		}
		mCached.clear();
		mCachedCurrent = null;
	}

	public CallCard getCard(int callId) {
		return mCached.get(callId);
	}
	
	public CallCard getCurrentCard() {
		return mCachedCurrent;
	}

	private CallCard createCallCard() {
		CallCard card = new CallCard(getContext());
		card.setBarged(mBarged);
		// A card created during a conference stays hidden unless it already reports itself
		// current.
		if (mConference) {
			if (!card.isCurrent()) {
				card.getView().setVisibility(View.GONE);	
			}
		}
		return card;
	}

	private void updateBarged() {
		for (int i = 0; i < mCached.size(); i++) {
			CallCard card = mCached.valueAt(i);
			card.setBarged(mBarged);
		}
		// In barge mode the barged view is given the current card, which may be null.
		if (mBarged) {
			mBargedView.setCurrent(mCachedCurrent);
		} else {
			// The barged view is created only on the first switch into barge mode, so it may not
			// exist yet.
			if (mBargedView != null) {
				mBargedView.clear();
			}
		}
	}

	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		
		// Each card is told about the panel's new visibility.
		for (int i = 0; i < mCached.size(); i++) {
			CallCard card = mCached.valueAt(i);
			card.notifyPanelVisibilityChanged(visibility);
		}
	}
	
	/**
	 * Returns the first card, in ascending call-id order, that reports a video talk, or null.
	 */
	private CallCard getVideoTalkingCard() {		
		for (int i = 0; i < mCached.size(); i++) {
			CallCard card = mCached.valueAt(i);
			if (card.isVideoTalking()) {
				return card;
			}
		}
		return null;
	}
	
	private void addCardListView() {
		// Cards are removed from the old container before the list view replaces it, then added
		// back below.
		tempClearCard();

		if (mListView == null) {
            mListView = new CardListView(getContext());
        }

		mCardList = mListView;
		removeAllViews();
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		addView(mListView, lp);
		
		reAddToCardList();
	}
	
	private void addCardBargedView() {
		tempClearCard();

		if (mBargedView == null) {
			mBargedView = new CardBargedView(getContext());
		}
		
		// Cards are not added to the barged view here; updateBarged, run next by setBarged, gives
		// it the current card.
		mCardList = mBargedView;
		removeAllViews();
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		
		addView(mBargedView, lp);
	}

	private void tempClearCard() {
		for (int i = 0; i < mCached.size(); i++) {
			CallCard card = mCached.valueAt(i);
			// In conference mode hidden cards are made visible before leaving the container;
			// reAddToCardList hides the non-current ones again.
			if (mConference) {
				card.getView().setVisibility(View.VISIBLE);
			}
			
			mCardList.removeCard(card);
		}		
	}
	
	private void reAddToCardList() {		
		for (int i = 0; i < mCached.size(); i++) {
			CallCard card = mCached.valueAt(i);
			if (mConference && !card.isCurrent()) {
				card.getView().setVisibility(View.GONE);
			}
			
			mCardList.addCard(mCached.valueAt(i));
		}
	}
}
