/*
 * Shows the cards of barged calls in a grid beneath one shared elapsed-time label. addCard,
 * removeCard and clear keep mCardList and the child views in step, and setCurrent starts or stops
 * the CallTime ticker whose callbacks rewrite the label. onLayout ignores GridLayout's own
 * placement: it centres the label at the top, then places the first six cards, at most three per
 * row in at most two rows, all using the first card's measured size.
 */
package com.telvivik.phone.card;

import android.content.Context;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.TextView;

import com.telvivik.mtservice.CallInfo;
import com.telvivik.phone.R;
import com.telvivik.phone.ui.CallTime;
import com.telvivik.phone.util.DateUtils;

import java.util.ArrayList;
import java.util.List;

public class CardBargedView extends GridLayout implements CardListInterface, CallTime.OnTickListener {
	private static final String TAG = CardBargedView.class.getSimpleName();
	
	private List<CallCard> mCardList;
	
	private TextView mTimeText;
	
	private CallTime mCallTime;
	
	public CardBargedView(Context context) {
		super(context);
		
		mCardList = new ArrayList<CallCard>();
		
		setColumnCount(3);
		setRowCount(3);
		
		setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
				
		addTextView();
		mTimeText.setText("00:00:00");
		
		mCallTime = new CallTime(this);
	}
	
	@Override
	public void addCard(CallCard card) {
		// Non-barged cards and cards already in the list are ignored, so a card is never added
		// twice.
		if (!card.isBarged() || mCardList.contains(card)) {
		    return;
		}
		
		card.getView().setVisibility(View.VISIBLE);
		
		mCardList.add(card);
		addView(card.getView(), getChildLayoutParams());
	}
	
	@Override
	public void removeCard(CallCard card) {
		if (mCardList.contains(card)) {
			mCardList.remove(card);
			removeView(card.getView());
		}
	}

	@Override
	public void setCurrent(CallCard card) {
		if (card != null) {
			// Restarts the ticker from the given card's call base; passing null stops it and
			// leaves the label as it is.
			mCallTime.periodicUpdateCallTimer(getElapsedTime(card.getCallInfo()));
		}
		else {
			mCallTime.cancel();
		}
	}
	
	private LayoutParams getChildLayoutParams() {
		LayoutParams lp = new LayoutParams();
		lp.leftMargin = lp.rightMargin 
				= getResources().getDimensionPixelSize(R.dimen.callcard_barged_margin_horizontal);
		lp.topMargin = lp.bottomMargin 
				= getResources().getDimensionPixelSize(R.dimen.callcard_barged_margin_vertical);
		
		return lp;
	}
	
	private void addTextView() {
		mTimeText = new TextView(getContext());
		mTimeText.setTextAppearance(getContext(), R.style.CallCardBargedText);
		
		GridLayout.LayoutParams lp = new GridLayout.LayoutParams();
		// The label spans all three columns of the first row.
		lp.columnSpec= spec(0, 3); 
		lp.rowSpec = spec(0);
		mTimeText.setGravity(Gravity.CENTER);
		
		addView(mTimeText, lp);
	}
	
	@Override
	public void clear() {
		// The label is re-added after removing all views so it survives a clear; the timer is
		// stopped too.
		removeAllViews();
		mCardList.clear();
		addView(mTimeText);
		mCallTime.cancel();
	}
	
	@Override
	public void onTickForCallTimeElapsed(long timeElapsed) {
		mTimeText.setText(DateUtils.formatElapsedTime(timeElapsed));
	}
	
	private long getElapsedTime(CallInfo ci) {
		// The same base as CallCardState.getElapsedTime, but recomputed on each call instead of
		// cached.
		return SystemClock.uptimeMillis() - (ci.getEndingTime() - ci.getEstablishTime());
	}
	
	@Override  
	protected void onDetachedFromWindow() {  
		super.onDetachedFromWindow(); 
		// Stops the ticker so it does not keep updating a label that is no longer shown.
		mCallTime.cancel();
	}  
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int w = r - l - getPaddingLeft() - getPaddingRight();
		int h = b - t - getPaddingTop() - getPaddingBottom();
		int left = 0;
		int top = getPaddingTop();
		
		// time
		int childWidth = mTimeText.getMeasuredWidth();
		int childHeight = mTimeText.getMeasuredHeight();
		left = (w - childWidth) / 2;
		
		mTimeText.layout(left, top, 
				left + childWidth, top + childHeight);
		
		int N = mCardList.size();
		if (N < 1) {
		    // no cards we not layout
		    return;
		}
		
		// cards, at most 3 per row, centered below the time
		top += childHeight;
		h -= childHeight;
		// Every card takes the first card's measured size.
		CallCard card = mCardList.get(0);
		childWidth = card.getView().getMeasuredWidth();
		childHeight = card.getView().getMeasuredHeight();
		
		// Example: five cards give two rows with a 10 px gap, and the block is centred vertically
		// in the height left below the label.
		int row = (N > 3) ? 2 : 1;
		int rowMargin = row == 2 ? 10 : 0;
		top += (h - childHeight * row - rowMargin) / 2;
		
		for(int r2= 0; r2 < row; r2++) {
			int col = getCardColCount(r2);
			int colMargin = (col > 1) ? 10 : 0;
			// Example: three cards 100 wide in a width of 400 start at (400 - 300 - 20) / 2 = 40.
			left = (w - childWidth * col - colMargin * (col - 1)) / 2;
			
			int indexStart = r2 * 3;
			card = null;
			for(int col2 = 0; col2 < col; col2++) {
				card = mCardList.get(indexStart + col2);
				card.getView().layout(left, top, 
						left + childWidth, top + childHeight);
				
				left += col2 == col - 1 ? 
						0 : 
						(childWidth + colMargin);
			}
			
			top += r2 == row - 1 ? 
						0 : 
						childHeight + rowMargin;
		}
	}
	
	private int getCardRowCount() {
		int N = mCardList.size();
		return (N > 3) ? 2 : 1;
	}
	
	// number of cards in the given row, 3 per full row
	private int getCardColCount(int row) {
		int N = mCardList.size();
		int target = row * 3 + 3;
		
		N = mCardList.size();
		// Example: with five cards, row 0 has target 3 and gets 3, and row 1 has target 6 and gets
		// 3 - (6 - 5) = 2.
		return N >= target ? 3 : 3 - (target - N);
	}
}
