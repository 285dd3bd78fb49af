/*
 * Displays call cards in a vertical, centred list with dividers between them. Each added card's
 * view goes to the top, while a parallel list tracks the cards themselves. At most one card is
 * marked current, and each card is told whether more than one view is showing. Adding and removing
 * cards keeps both of those markings up to date, and clear resets everything at once.
 */
package com.telvivik.phone.card;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.telvivik.phone.R;

import java.util.ArrayList;
import java.util.List;

public class CardListView extends LinearLayout implements CardListInterface {
	
	private static final String TAG = CardListView.class.getSimpleName();
	private static final boolean DEBUG = true;

	/**
	 * Cards are appended here while their views are inserted at index 0, so list order is the
	 * reverse of on-screen order.
	 */
	private List<CallCard> mCardList = new ArrayList<CallCard>();
	private CallCard mCurrentCard;
	private boolean mMultiChan;
	
	public CardListView(Context context) {
		super(context);
		setOrientation(LinearLayout.VERTICAL);
		setShowDividers(SHOW_DIVIDER_MIDDLE);
		setDividerDrawable(getResources().getDrawable(R.drawable.call_queue_divider));
		setGravity(Gravity.CENTER);
		setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);
	}
	
	@Override
	public void addCard(CallCard card) {
		// Duplicates are ignored; contains compares cards with equals.
		if (!mCardList.contains(card)) {
			// add view into layout
			addView(card.getView(), 0);
			// track the card
			mCardList.add(card);
			// set current card
			if (card.isCurrent()) {
				// A card becomes current on add only if it already reports itself as current.
				changeCurrent(card);
			}
			
			// Passing the new card makes sure it receives the flag even when the overall flag does
			// not change, such as a third card arriving while the flag is already true.
			checkMultiChan(card);
		}
	}

	@Override
	public void removeCard(CallCard card) {
		if (mCardList.contains(card)) {
			// remove view 
			removeView(card.getView());
			mCardList.remove(card);
			
			// No new card is involved here; going from two views to one flips the flag to false on
			// every remaining card.
			checkMultiChan(null);
		}
	}

	@Override
	public void setCurrent(CallCard card) {
		changeCurrent(card);
		View view = card.getView();
		// This does not check that the card was ever added to this list.
		requestChildFocus(view, view);
	}
	
	/**
	 * Example: with one child the flag is false; adding a second makes getChildCount 2, so the
	 * flag becomes true and every tracked card gets setMultiChan(true).
	 */
	private void checkMultiChan(CallCard card) {
		boolean isMulti = false;
		// This counts child views, not tracked cards.
		if (getChildCount() > 1) {
			isMulti = true;
		}

		if (mMultiChan != isMulti) {
			mMultiChan = isMulti;
			for (CallCard c : mCardList) {
				c.setMultiChan(isMulti);
			}
		}
		if (card != null) {
			card.setMultiChan(isMulti);
		}
	}
	
	@Override
	public void clear() {
		removeAllViews();
		mCardList.clear();
		// Cards removed here are not told to clear their current or multi-channel state, so they
		// keep their last values.
		mCurrentCard = null;
		mMultiChan = false;
	}

	private void changeCurrent(CallCard card) {
		// clear the previous current card
		if (mCurrentCard != card) {
			if (mCurrentCard != null) {
				mCurrentCard.setCurrent(false);
			}
			
			card.setCurrent(true);
			mCurrentCard = card;
		}
	}
}
