/*
 * Shows a compact bar for one call with the contact's name, number and photo, plus either a fixed
 * state label or a running call timer. The views are inflated from a ViewStub on the first `show`
 * and reused after that. The activity must be a `CallScreen` and must contain the `call_ui_list`
 * `CallPanel`. `CallTime` calls `onTickForCallTimeElapsed` to refresh the state line, and
 * `dismiss` hides the bar, stops the timer and releases the photo.
 */
package com.telvivik.phone.ui;

import android.app.Activity;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvivik.mtservice.CallInfo;
import com.telvivik.phone.PhoneNumberFormatManager;
import com.telvivik.phone.R;
import com.telvivik.phone.card.CallCard;
import com.telvivik.phone.contacts.ContactPhotoManager;

import java.lang.ref.WeakReference;

public class TopBar implements CallTime.OnTickListener {
	private Activity mContext;
	private CallTime mCallTime;
	private View mViews;
	private TextView mName;
	private TextView mNumber;
	private ImageView mPhoto;
	private TextView mState;

	/**
	 * Held weakly, so ticks stop updating the text once the call object has been collected.
	 */
	private WeakReference<CallInfo> mCallInfo;
	
	public TopBar(Activity context) {
		mContext = context;
		mCallTime = new CallTime(this);
	}
	
	public void show(CallInfo callInfo) {
		if (mViews == null) {
			// A ViewStub can inflate only once, so later calls reuse the cached views.
			inflateViews();
		}
		mViews.setVisibility(View.VISIBLE);
		mCallInfo = new WeakReference<CallInfo>(callInfo);
		int callid = callInfo.getCallId();
		CallScreen callScreen = (CallScreen) mContext;
		// A null result skips `updateContactInfo`, which leaves the previous call's text on
		// screen.
		ContactInfo contactInfo = callScreen.getContactInfoFromCallId(callid);
		updateContactInfo(contactInfo);

		// call states 7, 8 and 9 show the elapsed call time
		if(callInfo.getCallState() == 7
				|| callInfo.getCallState() == 8
				|| callInfo.getCallState() == 9) {
			// Ticks are counted from the card's talking start, on the uptime clock, and update the
			// state line.
			CallCard card = ((CallPanel) mContext.findViewById(R.id.call_ui_list)).getCard(callid);
			mCallTime.periodicUpdateCallTimer(card.getTalkingStartTime(callInfo));
		} else {
			String state = CallScreen.getCallStateString(mContext, callInfo.getCallState());
			mState.setText(state);
		}
	}
	
	public void dismiss() {
		if(mViews != null) {
			mViews.setVisibility(View.INVISIBLE);
		}
		// Timer ticks would keep rewriting the hidden state line if it were not cancelled here.
		if(mCallTime != null && mCallTime.isRunning()) {
			mCallTime.cancel();
		}
		if(mPhoto != null) {
			// Detaches the photo view from the photo loader when the bar hides.
			ContactPhotoManager.getInstance(mContext).removePhoto(mPhoto);
		}
	}

	/**
	 * `dismiss` uses INVISIBLE, and before the first `show` `mViews` is null, so both cases report
	 * false.
	 */
	public boolean isShown() {
		return (mViews != null && mViews.getVisibility() == View.VISIBLE);
	}
	
	private void updateContactInfo(ContactInfo contactInfo) {
		if (contactInfo != null) {
			ContactPhotoManager.getInstance(mContext).loadPhoto(
					mPhoto, contactInfo.getPhotoUri(), false, true);
			// An empty or null name falls back to the unknown string.
			if (!TextUtils.isEmpty(contactInfo.getName())) {
				mName.setText(contactInfo.getName());
			} else {
				mName.setText(R.string.unknown);
			}

			// An empty number leaves whatever number text was set before.
			if (!TextUtils.isEmpty(contactInfo.getNumber())) {
				CharSequence number = PhoneNumberFormatManager.getInstance(
						mContext).formatCalledNumber(
						contactInfo.getNumber());
				mNumber.setText(number);
			}
		}
	}

	private void inflateViews(){
		ViewStub stub = (ViewStub) mContext.findViewById(R.id.stub_top_bar);
		mViews = stub.inflate();
		
		mName = (TextView) mContext.findViewById(R.id.top_bar_name);
		mNumber = (TextView) mContext.findViewById(R.id.top_bar_number);
		mPhoto = (ImageView) mContext.findViewById(R.id.top_bar_photo);
		mState = (TextView) mContext.findViewById(R.id.top_bar_state);
	}
	
	@Override
	public void onTickForCallTimeElapsed(long timeElapsed) {
		CallInfo callInfo = mCallInfo.get();
		if(callInfo != null) {
			// `formatElapsedTime` reads its argument as seconds, so 65 gives "01:05".
			String timeStr = DateUtils.formatElapsedTime(timeElapsed);

			StringBuilder sb = new StringBuilder(timeStr);
			String state = CallScreen.getCallStateString(mContext,
					callInfo.getCallState());
			// The state label is prepended with a tab, giving text such as the state string, a
			// tab, then "01:05".
			sb.insert(0, state + "\t");

			mState.setText(sb);
		}
	}
	
}
