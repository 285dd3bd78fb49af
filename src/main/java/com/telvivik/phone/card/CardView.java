/*
 * Renders one call card from a CallCardState inside a FrameLayout. Each update() picks one of two
 * inflated layouts by uiMode, rebinds the child-view fields from it, and then runs a fixed chain
 * of steps: padding and sizes, line labels, icons, time and status, contact text, text styles,
 * click actions, photos and video surfaces. Listeners and Actions are only stored by the setters
 * and take effect on the next update() or matching update* call. Contact names arrive through a
 * ContactManager callback that writes back into the current state. A static main-looper handler
 * drives a repeating signal-icon refresh while a call is talking.
 */
package com.telvivik.phone.card;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvivik.dsskey.Action;
import com.telvivik.dsskey.ui.ActionImageView;
import com.telvivik.mtservice.CallInfo;
import com.telvivik.phone.ContactManager;
import com.telvivik.phone.PhoneNumberFormatManager;
import com.telvivik.phone.R;
import com.telvivik.phone.contacts.ContactPhotoManager;
import com.telvivik.phone.ui.AnimImage;
import com.telvivik.phone.ui.ContactInfo;
import com.telvivik.phone.ui.PhotoView;
import com.telvivik.phone.ui.TextSwitcher;
import com.telvivik.phone.ui.VideoSurfaceView;
import com.telvivik.phone.util.DateUtils;

public class CardView extends FrameLayout {
    private static final String TAG = CardView.class.getSimpleName();
    /**
     * Gates the per-update log of the full state in update().
     */
    private static final boolean DEBUG = true;
    private static final boolean DEBUG_ACTION = false;

    private static final int DELAYED_UPDATE_TIME = 100;
    private static final int MSG_UPDATE = 1;

    /**
     * Shared by every card and bound to the main looper, so the signal-refresh runnables always
     * run on the UI thread, whichever thread calls update().
     */
    private static Handler sSignalHandler = new Handler(Looper.getMainLooper());

    private ContactManager mContactManager;
    private PhoneNumberFormatManager mFormatManager;

    /**
     * The setters only store these listeners. The matching update* methods attach them to views
     * when the current state allows it.
     */
    private View.OnClickListener mHoldingAction;
    private View.OnClickListener mRingingAction;
    private View.OnClickListener mPhotoAction;
    private View.OnClickListener mVideoSurfaceAction;
    private View.OnClickListener mFlashAction;

    /**
     * The three video and record pairs are stored by the setters, and the update* methods choose
     * one per state. A null entry sets a null action on the view.
     */
    private Action mVideoAction;
    private Action mCancelVideoAction;
    private Action mConfVideoAction;
    private Action mRecordAction;
    private Action mUnRecordAction;
    private Action mNoRecordAction;

    /**
     * Replaced on every update(). The public update* methods all read it, so they need update() to
     * have run first or they fail on a null state.
     */
    private CallCardState mState;

    // Views
    private View mCurrentView;
    /**
     * Each layout is inflated at most once and kept as a child, and only one of mCurrentView and
     * mOtherView is visible at a time.
     */
    private View mOtherView;
    private View mTextDividerView;

    /**
     * Rebound from the visible layout by initChildViews. A field is null when that layout has no
     * view with the id, which is why most uses go through null-skipping helpers.
     */
    private TextSwitcher mNameView;
    private TextSwitcher mNumberView;
    private PhotoView mMainPhotoView;
    private TextView mTimeView;
    private TextView mStatusView;
    private ActionImageView mVideoView;
    private ActionImageView mRecordView;
    private ImageView mEncryptionView;
    private ImageView mConfEncryptionView;
    private TextView mPhotoNameView;
    private TextView mConfPhotoNameView;
    private TextView mLocationView;
    private TextView mLineView;
    private TextView mConfLineView;
    private View mPhotoContainerView;
    private View mConfPhotoContainerView;

    private PhotoView mConfPhotoView;
    private VideoSurfaceView mConfSurfaceView;

    private VideoSurfaceView mSurfaceView;
    private AnimImage mActionView;
    private ImageView mSignalView;

    /**
     * Ignores both the theme and business flags and always applies the same default photo
     * drawable.
     */
    private ContactPhotoManager.DefaultImageProvider mDefaultImage = new ContactPhotoManager.DefaultImageProvider() {
        @Override
        public void applyDefaultImage(ImageView view, boolean darkTheme, boolean isBusiness) {
            view.setImageResource(R.drawable.ic_default_photo);
        }
    };

    public CardView(Context context) {
        this(context, null);
    }

    /**
     * Children get focus before the card, and the card can take key focus but not focus from
     * touch. The line labels are added here, before either layout exists, so later layouts must
     * push them back to the front.
     */
    public CardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        final int padding = getDimensionPixelSize(R.dimen.callcard_paddings);
        setPadding(padding, padding, padding, padding);
        setBackgroundResource(R.drawable.call_card_background);
        setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
        setClickable(true);
        setFocusable(true);
        setFocusableInTouchMode(false);
        addLineView();
        mFormatManager = PhoneNumberFormatManager.getInstance(context);
        mContactManager = ContactManager.getInstance(context);
    }

    /**
     * A call id of -1 leaves the whole card untouched. Order matters: views are rebound first,
     * padding is set before resizeWindows reads it, updateTimeView(-1) and updateStatusView set
     * the visibility that updateTextSize uses for the divider, and video surfaces come last
     * because their visibility checks the ancestors.
     */
    public void update(CallCardState state) {
        mState = state;
        if (mState.getCallId() != -1) {
            if (useCurrent()) {
                changeCurrentCard();
            } else {
                changeOtherCard();
            }
            if (DEBUG) {
                Log.i(TAG, "update:" + mState);
            }
            updatePadding();
            resizeWindows();
            updateLineView();
            updateVideoAndRecord();
            updateActionView();
            updateTimeView(-1);
            updateStatusView();
            updateSignalView();
            updateEnCryptionView();
            updateLocationView();
            updateContact();
            updateConfContact();
            updateTextSize();
            updateActions();
            updatePhotoView();
            updateVideoSurface();
        }
    }

    /**
     * Works on whichever views are bound at the time of the call. initChildViews calls it before
     * rebinding, so the photo details and surfaces of the layout being left are hidden.
     */
    public void release() {
        if (mMainPhotoView != null) {
            mMainPhotoView.hideDetails();
        }
        if (mConfPhotoView != null) {
            mConfPhotoView.hideDetails();
        }
        hideView(mSurfaceView);
        hideView(mConfSurfaceView);
    }

    /**
     * addView appends the new layout above the earlier children, so both line labels are brought
     * to the front again to stay on top of it.
     */
    private void changeCurrentCard() {
        if (mCurrentView == null) {
            mCurrentView = View.inflate(getContext(), R.layout.callcard_current, null);
            addView(mCurrentView);
            mLineView.bringToFront();
            mConfLineView.bringToFront();
        }
        mCurrentView.setVisibility(View.VISIBLE);
        initChildViews(mCurrentView);
        if (mOtherView != null) {
            mOtherView.setVisibility(View.GONE);
        }
    }

    /**
     * Mirror of changeCurrentCard for modes outside UNIQUE, BARGED and CURRENT. It inflates once,
     * keeps the labels on top, and hides the current layout.
     */
    private void changeOtherCard() {
        if (mOtherView == null) {
            mOtherView = View.inflate(getContext(), R.layout.callcard_other, null);
            addView(mOtherView);
            mLineView.bringToFront();
            mConfLineView.bringToFront();
        }
        mOtherView.setVisibility(View.VISIBLE);
        initChildViews(mOtherView);
        if (mCurrentView != null) {
            mCurrentView.setVisibility(View.GONE);
        }
    }

    /**
     * OTHER mode takes its own padding dimension, and every other mode resets to the constructor's
     * padding, so switching back out of OTHER restores it.
     */
    private void updatePadding() {
        switch (mState.uiMode) {
            case OTHER:
                final int padding = getDimensionPixelSize(R.dimen.callcard_mode_other_paddings);
                setPadding(padding, padding, padding, padding);
                break;
            default:
                final int padding2 = getDimensionPixelSize(R.dimen.callcard_paddings);
                setPadding(padding2, padding2, padding2, padding2);
                break;
        }
    }

    /**
     * Shows the name and number first, and display then fills them and the photo. The listener
     * reads the mState field when it fires, so it checks the flag of whichever state is current
     * then, not the one that started the lookup.
     */
    public void updateContact() {
        if (mState.showContact) {
            showView(mNameView, mNumberView);
            mContactManager.display(mNameView, mNumberView, mMainPhotoView,
                    mState.getCallId(), new ContactManager.Listener() {
                        @Override
                        public void onContact(ContactManager.ContactInfo contact) {
                            // The looked-up contact is stored in the state so later readers of the
                            // state see the resolved name and number.
                            ContactInfo info = new ContactInfo(contact.getNumber());
                            info.setName(contact.getName());
                            mState.setContact(info);
                            if (mState.showContact) {
                                CardView.this.showView(mNameView, mNumberView);
                                String name = contact.getName();
                                String number = contact.getNumber();

                                if (TextUtils.isEmpty(name)) {
                                    hideView(mNameView);
                                } else {
                                    mNameView.setText(name);
                                }
                                if (TextUtils.isEmpty(number)) {
                                    hideView(mNumberView);
                                }
                                mNumberView.setText(number);
                                updateTextSize();
                            }
                        }
                    });
            // Hides the name when display left it empty, for example when no contact name is known
            // yet. The callback shows it again if a name arrives.
            if (TextUtils.isEmpty(mNameView.getText())) {
                hideView(mNameView);
            }
            updateTextSize();
        } else {
            hideView(mNameView, mNumberView);
        }

        // The label under the photo needs both the flag and a layout that contains it. This lookup
        // passes no listener, so it does not write back into the state.
        if (mState.showPhotoContact && mPhotoNameView != null) {
            showView(mPhotoNameView);
            mContactManager.display(mPhotoNameView, null, null, mState.getCallId());
        } else {
            hideView(mPhotoNameView);
        }
    }

    public void updateConfContact() {
        // The conference photo and its container need both the flag and the layout's conf photo
        // view. Its contact comes from the conference call id, not the main id.
        if (mState.showConfPhoto && mConfPhotoView != null) {
            showView(mConfPhotoContainerView);
            showView(mConfPhotoView);
            mContactManager.display(null, null, mConfPhotoView, mState.getConfCallId());
        } else {
            hideView(mConfPhotoContainerView);
            hideView(mConfPhotoView);
        }

        // The conference photo name appears only when both photo flags are set, matching the main
        // photo name's rule plus the conference photo being shown.
        if (mState.showPhotoContact && mState.showConfPhoto && mConfPhotoNameView != null) {
            showView(mConfPhotoNameView);
            mContactManager.display(mConfPhotoNameView, null, null, mState.getConfCallId());
        } else {
            hideView(mConfPhotoNameView);
        }
    }

    private void updateVideoAndRecord() {
        if (mState.showVideo) {
            showView(mVideoView);
        } else {
            hideView(mVideoView);
        }

        if (mState.showRecord) {
            showView(mRecordView);
        } else {
            hideView(mRecordView);
        }

        // The conference record and video buttons are looked up in the hosting Activity, not in
        // the card, and are changed only for the current call. Outside an Activity they are null
        // and left alone.
        if (mState.isCurrent()) {
            ActionImageView confRecordView = getConfRecordView();
            if (mState.showConfRecord) {
                showView(confRecordView);
            } else {
                hideView(confRecordView);
            }
            ActionImageView confVideoView = getConfVideoView();
            if (mState.showConfVideo) {
                showView(confVideoView);
            } else {
                hideView(confVideoView);
            }
        }
    }

    /**
     * Only one animation or icon fits in mActionView, so the flags are checked in priority order:
     * ringing, alerting, holding, then held. Ringing wins even if holding is also set.
     */
    private void updateActionView() {
        if (mState.showRinging) {
            showView(mActionView);
            mActionView.setImageResource(R.drawable.anim_ring);
        } else if (mState.showAlerting) {
            showView(mActionView);
            mActionView.setImageResource(R.drawable.anim_alerting);
        } else if (mState.showHolding) {
            showView(mActionView);
            mActionView.setImageResource(R.drawable.ic_call_card_hold);
        } else if (mState.showHeld) {
            showView(mActionView);
            mActionView.setImageResource(R.drawable.ic_call_card_held);
        } else {
            hideView(mActionView);
        }
    }

    /**
     * A negative time only sets visibility and keeps the text already shown, which is how update()
     * calls it. A ringing call shows the state's ring-time description, and any other call shows
     * the elapsed time formatted by DateUtils.
     */
    public void updateTimeView(long time) {
        if (mState.showTime) {
            showView(mTimeView);

            if (time >= 0) {
                if (mState.isRinging()) {
                    String description = mState.getRingTimeDescription(getContext(), time);
                    mTimeView.setText(description);
                } else {
                    mTimeView.setText(DateUtils.formatElapsedTime(time));
                }
            }
        } else {
            hideView(mTimeView);
        }
    }

    private void updateStatusView() {
        if (mState.showStatus) {
            showView(mStatusView);
            mStatusView.setText(mState.getStateDescription(getContext()));
        } else {
            hideView(mStatusView);
        }
    }

    /**
     * Shown only when the flag is set and the call info has a non-empty location. A null CallInfo
     * leaves location null and hides the view.
     */
    private void updateLocationView() {
        CallInfo ci = mState.getCallInfo();
        String location = null;
        if (ci != null) {
            location = ci.getLocation();
        }
        if (mState.showLocation && !TextUtils.isEmpty(location)) {
            showView(mLocationView);
            mLocationView.setText(location);
        } else {
            hideView(mLocationView);
        }
    }

    /**
     * The icon is visible only while talking. The posted runnable maps the call signal to a
     * drawable and posts itself again every 2345 ms only while that resource is non-zero, the icon
     * is visible and the call still talks, so the loop ends on its own. Each update posts another
     * runnable.
     */
    private void updateSignalView() {
        if (mState.isTalking()) {
            showView(mSignalView);
        } else {
            hideView(mSignalView);
        }

        sSignalHandler.post(new Runnable() {

            @Override
            public void run() {
                int resId = 0;
                switch (mState.getCallSignal()) {
                    default:
                        break;
                }
                if (resId != 0 && mSignalView.getVisibility() == View.VISIBLE
                        && mState.isTalking()) {
                    mSignalView.setImageResource(resId);
                    sSignalHandler.postDelayed(this, 2345);
                }
            }
        });
    }

    /**
     * With pause display on, the main photo shows the hold or held icon of the main call and the
     * conference photo shows the conference call's. With it off, both overlays are cleared.
     */
    private void updatePhotoView() {
        if (mState.showConfPhoto) {
            showView(mConfPhotoView);
        } else {
            hideView(mConfPhotoView);
        }

        if (mState.showPhotoPause) {
        	if (mState.isHolding()) {
                setPhotoPause(mMainPhotoView, R.drawable.ic_call_card_hold, true);
            } else if (mState.isHeld()) {
                setPhotoPause(mMainPhotoView, R.drawable.ic_call_card_held, true);
            } else {
                setPhotoPause(mMainPhotoView, 0, false);
            }

        	
            if (mState.isConfHolding()) {
                setPhotoPause(mConfPhotoView, R.drawable.ic_call_card_hold, true);
            } else if (mState.isConfHeld()) {
            	setPhotoPause(mConfPhotoView, R.drawable.ic_call_card_held, true);
            } else {
                setPhotoPause(mConfPhotoView, 0, false);
            }
        } else {
        	setPhotoPause(mMainPhotoView, 0, false);
            setPhotoPause(mConfPhotoView, 0, false);
        }
    }

    /**
     * An icon of 0 keeps whatever pause icon was set before and only toggles the overlay, so
     * clearing with (0, false) never touches the icon.
     */
    private void setPhotoPause(PhotoView view, int icon, boolean visible) {
        if (view != null) {
            if (visible && icon > 0) {
                view.setPauseIcon(icon);
            }
            view.setPause(visible);
        }
    }

    /**
     * The main line label is always visible and refreshed from the state, while the conference
     * line label appears only when the state asks for it.
     */
    private void updateLineView() {
        if (mState.showConfLine) {
            showView(mConfLineView);
            mConfLineView.setText(mState.getConfLine(getContext()));
        } else {
            hideView(mConfLineView);
        }
        showView(mLineView);
        mLineView.setText(mState.getLine(getContext()));
    }

    /**
     * The state decides per CallInfo, so the main and conference lock icons are switched on and
     * off separately.
     */
    public void updateEnCryptionView() {
        if (mState.showEncryption(mState.getCallInfo())) {
            showView(mEncryptionView);
        } else {
            hideView(mEncryptionView);
        }
        if (mState.showEncryption(mState.getConfCallInfo())) {
            showView(mConfEncryptionView);
        } else {
            hideView(mConfEncryptionView);
        }
    }

    /**
     * Hold runs before ring, and each disables mActionView only when the other flag is also off,
     * so neither step undoes the other's enable.
     */
    private void updateActions() {
        updateVideoAction();
        updateRecoredAction();
        updateFlashAction();
        updateHoldAction();
        updateRingAction();
        updatePhotoAction();
        updateVideoSurfaceAction();
        updateConfVideoAction();
    }

    /**
     * Surface ids are refreshed even for hidden surfaces. mSurfaceView is used without a null
     * check, so every layout must contain R.id.surface. A surface is shown only if its flag is set
     * and every ancestor up to the main panel is visible.
     */
    public void updateVideoSurface() {
        mSurfaceView.setSurfaceId(mState.getCallId());
        if (mConfSurfaceView != null) {
            mConfSurfaceView.setSurfaceId(mState.getConfCallId());
        }
        if (mState.showVideoSurface && isDependencedVisible()) {
            showView(mSurfaceView);
        } else {
            hideView(mSurfaceView);
        }
        if (mState.showConfVideoSurface && isDependencedVisible()) {
            showView(mConfSurfaceView);
        } else {
            hideView(mConfSurfaceView);
        }
    }

    /**
     * Each pass fills width and height for one group of views. The -1 start values make resizeView
     * skip everything if uiMode matches no case. The photo container is sized from the card height
     * minus the padding set by updatePadding.
     */
    private void resizeWindows() {
        int width = -1;
        int height = -1;

        // Resize card
        switch (mState.uiMode) {
            case OTHER:
                width = getDimensionPixelSize(R.dimen.callcard_mode_other_width);
                height = getDimensionPixelSize(R.dimen.callcard_mode_other_height);
                break;
            case UNIQUE:
                width = getDimensionPixelSize(R.dimen.callcard_mode_unique_width);
                height = getDimensionPixelSize(R.dimen.callcard_mode_unique_height);
                break;
            case BARGED:
                width = getDimensionPixelSize(R.dimen.callcard_mode_barged_width);
                height = getDimensionPixelSize(R.dimen.callcard_mode_barged_height);
                break;
            case CURRENT:
                width = getDimensionPixelSize(R.dimen.callcard_mode_current_width);
                height = getDimensionPixelSize(R.dimen.callcard_mode_current_height);
                break;
        }
        resizeView(this, width, height);

        // Resize photo container
        switch (mState.uiMode) {
            case OTHER:
                // Photo areas fill the content height and keep a fixed width ratio. For example, a
                // CURRENT card 200 px high with 10 px top and bottom padding gets a 180 px high,
                // 162 px wide photo (180 × 0.9 cast to int).
                height = height - getPaddingTop() - getPaddingBottom();
                width = (int) (height * 0.94);
                break;
            case UNIQUE:
                height = height - getPaddingTop() - getPaddingBottom();
                width = (int) (height * 0.9);
                break;
            // A barged card's photo fills the whole content box, and its icon and action buttons
            // are collapsed to 0×0 below.
            case BARGED:
                width = width - getPaddingLeft() - getPaddingRight();
                height = height - getPaddingTop() - getPaddingBottom();
                break;
            case CURRENT:
                height = height - getPaddingTop() - getPaddingBottom();
                width = (int) (height * 0.9);
                break;
        }
        resizeView(mPhotoContainerView, width, height);
        resizeView(mConfPhotoContainerView, width, height);
        if (mConfSurfaceView != null) {
            resizeView(mConfSurfaceView, width, height);
        }

        // resize icon's size
        switch (mState.uiMode) {
            case OTHER:
                width = getDimensionPixelSize(R.dimen.callcard_mode_other_image_width);
                height = getDimensionPixelSize(R.dimen.callcard_mode_other_image_height);
                break;
            case UNIQUE:
                width = getDimensionPixelSize(R.dimen.callcard_mode_unique_image_width);
                height = getDimensionPixelSize(R.dimen.callcard_mode_unique_image_height);
                break;
            case BARGED:
                width = 0;
                height = 0;
                break;
            case CURRENT:
                width = getDimensionPixelSize(R.dimen.callcard_mode_current_image_width);
                height = getDimensionPixelSize(R.dimen.callcard_mode_current_image_height);
                break;
        }
        resizeView(mActionView, width, height);

        // resize action's size
        switch (mState.uiMode) {
            case OTHER:
                width = getDimensionPixelSize(R.dimen.callcard_mode_other_action_width);
                height = getDimensionPixelSize(R.dimen.callcard_mode_other_action_height);
                break;
            case UNIQUE:
                width = getDimensionPixelSize(R.dimen.callcard_mode_unique_action_width);
                height = getDimensionPixelSize(R.dimen.callcard_mode_unique_action_height);
                break;
            case BARGED:
                width = 0;
                height = 0;
                break;
            case CURRENT:
                width = getDimensionPixelSize(R.dimen.callcard_mode_current_action_width);
                height = getDimensionPixelSize(R.dimen.callcard_mode_current_action_height);
                break;
        }
        resizeView(mVideoView, width, height);
        resizeView(mRecordView, width, height);

        requestLayout();
    }

    /**
     * Negative sizes mean leave as is, while 0 collapses the view. A view not yet attached to a
     * parent gets new FrameLayout params holding the size.
     */
    private void resizeView(View view, int width, int height) {
        if (view != null && width >= 0 && height >= 0) {
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            if (lp == null) {
                lp = new FrameLayout.LayoutParams(width, height);
            }

            lp.width = width;
            lp.height = height;

            view.setLayoutParams(lp);
        }
    }

    /**
     * Text appearance depends on the mode and on what is currently visible, so it runs after the
     * contact, time and status views have been updated. The contact callback calls it again once
     * the name is known.
     */
    private void updateTextSize() {
        // Name
        switch (mState.uiMode) {
            case UNIQUE:
            case CURRENT:
                mNameView.setTextAppearance(getContext(), R.style.CallCardCurrentNameText);
                break;
            default:
                mNameView.setTextAppearance(getContext(), R.style.CallCardNameText);
                break;
        }

        // Number
        switch (mState.uiMode) {
            case UNIQUE:
            case CURRENT:
                // A large no-name style is used only when the name is hidden and the number is
                // short. For example, a 14-character number or any visible name switches to the
                // regular current-mode number style.
                if (isVisible(mNameView) || mNumberView.getText().length() > 11) {
                    mNumberView.setTextAppearance(getContext(), R.style.CallCardCurrentNumberText);
                } else {
                    mNumberView.setTextAppearance(getContext(),
                            R.style.CallCardUniqueNoNameNumberText);
                }
                break;
            default:
                mNumberView.setTextAppearance(getContext(), R.style.CallCardText);
                break;
        }

        // time text
        switch (mState.uiMode) {
            case UNIQUE:
                // In UNIQUE mode, a card without contact text gets its own time style, presumably
                // to fill the space, while ringing calls use the plain card style.
                if (!mState.showContact) {
                    mTimeView.setTextAppearance(getContext(),
                            R.style.CallCardUniqueNoContactTimeText);
                } else {
                    if (mState.isRinging()) {
                        mTimeView.setTextAppearance(getContext(), R.style.CallCardText);
                    } else {
                        mTimeView.setTextAppearance(getContext(), R.style.CallCardCurrentTimeText);
                    }
                }
                break;
            case CURRENT:
                if (mState.isRinging()) {
                    mTimeView.setTextAppearance(getContext(), R.style.CallCardText);
                } else {
                    mTimeView.setTextAppearance(getContext(), R.style.CallCardCurrentTimeText);
                }
                break;
            default:
                mNumberView.setTextAppearance(getContext(), R.style.CallCardText);
                break;
        }

        // divider view
        switch (mState.uiMode) {
            // The divider's height depends on the mode and its width is always set to 0. It is
            // shown only when the time or status text is visible, so it relies on their visibility
            // being set earlier in update().
            case UNIQUE: {
                int height = getDimensionPixelSize(R.dimen.callcard_mode_unique_divider_height);
                resizeView(mTextDividerView, 0, height);
                break;
            }
            case CURRENT: {
                int height = getDimensionPixelSize(R.dimen.callcard_mode_current_divider_height);
                resizeView(mTextDividerView, 0, height);
                break;
            }
            default:
                resizeView(mTextDividerView, 0, 0);
                break;
        }
        if (isVisible(mTimeView) || isVisible(mStatusView)) {
            showView(mTextDividerView);
        } else {
            hideView(mTextDividerView);
        }

        requestLayout();
    }

    /**
     * release() runs first, while the fields still point at the old layout. Every id missing from
     * the new layout sets its field to null.
     */
    private void initChildViews(View view) {
        release();
        mMainPhotoView = (PhotoView) view.findViewById(R.id.photo);
        mConfPhotoView = (PhotoView) view.findViewById(R.id.conf_photo);
        mNameView = (TextSwitcher) view.findViewById(R.id.name);
        mNumberView = (TextSwitcher) view.findViewById(R.id.number);
        mTimeView = (TextView) view.findViewById(R.id.time);
        mStatusView = (TextView) view.findViewById(R.id.status);
        mLocationView = (TextView) view.findViewById(R.id.location);
        mVideoView = (ActionImageView) view.findViewById(R.id.video);
        mRecordView = (ActionImageView) view.findViewById(R.id.record);
        mActionView = (AnimImage) view.findViewById(R.id.other_action);
        mTextDividerView = view.findViewById(R.id.text_divider);
        mSurfaceView = (VideoSurfaceView) view.findViewById(R.id.surface);
        mConfSurfaceView = (VideoSurfaceView) view.findViewById(R.id.surface_conf);
        mSignalView = (ImageView) view.findViewById(R.id.call_signal);
        mEncryptionView = (ImageView) view.findViewById(R.id.call_encryption);
        mConfEncryptionView = (ImageView) view.findViewById(R.id.conf_call_encryption);
        mPhotoNameView = (TextView) view.findViewById(R.id.photo_name);
        mConfPhotoNameView = (TextView) view.findViewById(R.id.conf_photo_name);
        mPhotoContainerView = view.findViewById(R.id.photo_container);
        mConfPhotoContainerView = view.findViewById(R.id.conf_photo_container);

        // Marks the video surfaces as media overlays so they draw above other surface views in the
        // window.
        mSurfaceView.setZOrderMediaOverlay(true);
        if (mConfSurfaceView != null) {
            mConfSurfaceView.setZOrderMediaOverlay(true);
        }
    }

    /**
     * Returns null until a state has been set. Bounds are set to the drawable's minimum size so it
     * can be placed without a layout pass.
     */
    private Drawable getEncryptionDrawable(CallInfo ci) {
        Drawable drawable = null;
        if (mState != null) {
            drawable = getResources().getDrawable(R.drawable.call_encryption);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        }
        return drawable;
    }

    /**
     * Both line labels are plain TextViews pinned to the top corners, the main one on the left and
     * the conference one on the right. The conference one starts hidden until updateLineView shows
     * it.
     */
    private void addLineView() {
        mLineView = new TextView(getContext());
        mLineView.setTextAppearance(getContext(), R.style.CallCardLineText);
        FrameLayout.LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.TOP | Gravity.LEFT;
        addView(mLineView, lp);

        mConfLineView = new TextView(getContext());
        mConfLineView.setTextAppearance(getContext(), R.style.CallCardLineText);
        LayoutParams confLp = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        confLp.gravity = Gravity.TOP | Gravity.RIGHT;
        addView(mConfLineView, confLp);
        hideView(mConfLineView);
    }

    private boolean useCurrent() {
        return useCurrent(mState);
    }

    /**
     * UNIQUE, BARGED and CURRENT share the current layout, and every other mode, OTHER included,
     * uses the other layout.
     */
    private boolean useCurrent(CallCardState state) {
        switch (state.uiMode) {
            case UNIQUE:
            case BARGED:
            case CURRENT:
                return true;
            default:
                return false;
        }
    }

    /**
     * A null view counts as not visible, so missing layout views never show a divider.
     */
    private boolean isVisible(View child) {
        return child != null && child.getVisibility() == View.VISIBLE;
    }

    /**
     * GONE rather than INVISIBLE, so hidden views give up their layout space. Null entries are
     * skipped, which lets callers pass views a layout may lack.
     */
    private void hideView(View... childs) {
        for (View child : childs) {
            if (child != null) {
                child.setVisibility(View.GONE);
            }
        }
    }

    private void showView(View... childs) {
        for (View child : childs) {
            if (child != null) {
                child.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Named like View.setEnabled but takes varargs, and it changes only the given children, never
     * the card itself.
     */
    private void setEnabled(boolean enabled, View... childs) {
        for (View child : childs) {
            if (child != null) {
                child.setEnabled(enabled);
            }
        }
    }

    private void setAction(View.OnClickListener listener, View... childs) {
        for (View child : childs) {
            if (child != null) {
                child.setOnClickListener(listener);
            }
        }
    }

    private void setImageAction(Action action, ActionImageView... childs) {
        for (ActionImageView child : childs) {
            if (child != null) {
                child.setAction(action);
            }
        }
    }

    /**
     * Converts a dimension resource to whole pixels for the current density.
     */
    private int getDimensionPixelSize(int res) {
        return getContext().getResources().getDimensionPixelSize(res);
    }

    //-----------------------Actions--------------------------------------------------------------

    public void setVideoAction(Action video, Action cancelVideo) {
        mVideoAction = video;
        mCancelVideoAction = cancelVideo;
    }

    /**
     * Switches the same button between the stored video and cancel-video actions depending on
     * whether the state allows video.
     */
    public void updateVideoAction() {
        if (mState.canVideo) {
            setImageAction(mVideoAction, mVideoView);
        } else {
            setImageAction(mCancelVideoAction, mVideoView);
        }
    }

    public void setRecoredAction(Action record, Action unrecord, Action norecord) {
        mRecordAction = record;
        mUnRecordAction = unrecord;
        mNoRecordAction = norecord;
    }

    /**
     * Priority is disabled, then recording, then idle: record off shows the no-record action, an
     * active recording shows the stop action, and otherwise it shows the start action. The
     * Activity-level conference button mirrors the choice only for the current call.
     */
    public void updateRecoredAction() {
        ActionImageView confRecordView = getConfRecordView();
        // update for record action
        if (!mState.isRecordEnabled()) {
            setImageAction(mNoRecordAction, mRecordView);
            if (mState.isCurrent()) {
                setImageAction(mNoRecordAction, confRecordView);
            }
        } else if (mState.isRecording()) {
            setImageAction(mUnRecordAction, mRecordView);
            if (mState.isCurrent()) {
                setImageAction(mUnRecordAction, confRecordView);
            }
        } else {
            setImageAction(mRecordAction, mRecordView);
            if (mState.isCurrent()) {
                setImageAction(mRecordAction, confRecordView);
            }
        }
    }

    public void setConfVideoAction(Action action) {
        mConfVideoAction = action;
    }

    /**
     * Assigns the conference video action only for the current call with the conference video
     * button shown. In other states the button keeps its previous action.
     */
    public void updateConfVideoAction() {
        if (mState.isCurrent()) {
            ActionImageView confVideoView = getConfVideoView();
            if (mState.showConfVideo) {
                if (mState.isCurrent()) {
                    setImageAction(mConfVideoAction, confVideoView);
                }
            }
        }
    }

    public void setFlashAction(OnClickListener listener) {
        mFlashAction = listener;
    }

    /**
     * Puts the flash listener on the whole card, which is clickable from the constructor, but only
     * when flashing is allowed. The log line is written on every call.
     */
    public void updateFlashAction() {
        if (mState.canFlash) {
            setOnClickListener(mFlashAction);
        }
        Log.i(TAG, String.format("setFlashAction:%d canFlash=%b", mState.getCallId(),
                mState.canFlash));
    }

    public void setHoldAction(OnClickListener listener) {
        mHoldingAction = listener;
    }

    /**
     * Enables and wires the action icon only when it shows the hold icon. It disables the icon
     * only if ringing is also off, leaving the ring step free to enable it.
     */
    public void updateHoldAction() {
        if (mState.showHolding) {
            setEnabled(true, mActionView);
            setAction(mHoldingAction, mActionView);
        } else if (!mState.showRinging) {
            setEnabled(false, mActionView);
        }
    }

    public void setRingAction(OnClickListener listener) {
        mRingingAction = listener;
    }

    /**
     * Same pattern as updateHoldAction for the ring animation. The same mActionView receives
     * whichever listener matches the flag that is set.
     */
    public void updateRingAction() {
        if (mState.showRinging) {
            setEnabled(true, mActionView);
            setAction(mRingingAction, mActionView);
        } else if (!mState.showHolding) {
            setEnabled(false, mActionView);
        }
    }

    public void setPhotoAction(OnClickListener action) {
        mPhotoAction = action;
    }

    /**
     * Each photo is tagged with the other photo's call id, the main photo with the conference id
     * and the conference photo with the main id, and both share one listener. The background
     * always follows clickability, including when there is no listener.
     */
    public void updatePhotoAction() {
        if (mState.canPhotoClick) {
            setEnabled(true, mMainPhotoView);
            setEnabled(true, mConfPhotoView);
            if (mMainPhotoView != null) {
                mMainPhotoView.setTag(mState.getConfCallId());
            }
            if (mConfPhotoView != null) {
                mConfPhotoView.setTag(mState.getCallId());
            }
            setAction(mPhotoAction, mMainPhotoView);
            setAction(mPhotoAction, mConfPhotoView);
        } else {
            setEnabled(false, mMainPhotoView);
            setEnabled(false, mConfPhotoView);
        }
        if (mMainPhotoView != null) {
            mMainPhotoView.setBackgroundResource(mState.canPhotoClick ?
                    R.drawable.photo_view_background : R.drawable.photo_view_background_normal);
        }
        if (mConfPhotoView != null) {
            mConfPhotoView.setBackgroundResource(mState.canPhotoClick ?
                    R.drawable.photo_view_background : R.drawable.photo_view_background_normal);
        }
    }

    public void setVideoSurfaceAction(OnClickListener action) {
        mVideoSurfaceAction = action;
    }

    /**
     * The shared listener goes onto a surface only while that surface is meant to be shown.
     */
    public void updateVideoSurfaceAction() {
        if (mState.showVideoSurface) {
            setAction(mVideoSurfaceAction, mSurfaceView);
        }
        if (mState.showConfVideoSurface) {
            setAction(mVideoSurfaceAction, mConfSurfaceView);
        }
    }

    public ImageView getSignalView() {
        return mSignalView;
    }

    /**
     * Looks the id up in the whole Activity window, not in the card, so the button can sit outside
     * the card's layout.
     */
    private ActionImageView getConfRecordView() {
        return getContext() instanceof Activity ? (ActionImageView) ((Activity) getContext())
                .findViewById(R.id.conference_record_action) : null;
    }

    private ActionImageView getConfVideoView() {
        return getContext() instanceof Activity ? (ActionImageView) ((Activity) getContext())
                .findViewById(R.id.conference_video_action) : null;
    }

    private boolean isDependencedVisible() {
        return isDependencedVisible(this);
    }

    /**
     * Walks up the parents and returns false at the first view that is not VISIBLE. It stops with
     * true at the view with id call_main_panel or at a parent that is not a View, so ancestors
     * above the main panel are never checked.
     */
    private boolean isDependencedVisible(View view) {
        boolean visible = true;
        if (view.getVisibility() != View.VISIBLE) {
            visible = false;
        } else {
            if (view.getId() == R.id.call_main_panel) {
                if (view.getVisibility() != View.VISIBLE) {
                    visible = false;
                }
            } else {
                ViewParent parent = view.getParent();
                if (parent instanceof View) {
                    visible = isDependencedVisible((View) parent);
                }
            }
        }

        return visible;
    }
}
