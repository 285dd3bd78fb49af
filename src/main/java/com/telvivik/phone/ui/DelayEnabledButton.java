/*
 * A button that disables itself for a set delay after each click, two seconds unless the styled
 * attribute sets it, then restores an enabled state. Calls to setEnabled during the delay are
 * stored in mShouldEnabled instead of applied, and the posted task applies the last stored value.
 */
package com.telvivik.phone.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.Button;

import com.telvivik.phone.R;

/**
 * Delayed Enabled button, when pressed, the button will be disabled
 * for mDelayedTime milliseconds.
 */
public class DelayEnabledButton extends Button {
    public static final long DEFAULT_DELAYED_TIME = 2 * 1000;
    private long mDelayedTime = DEFAULT_DELAYED_TIME;
    private boolean mShouldEnabled;
    private boolean isDelayEnabled;
    private Runnable mTask = new Runnable() {
        @Override
        public void run() {
            isDelayEnabled = false;
            setEnabled(mShouldEnabled);
        }
    };

    public DelayEnabledButton(Context context) {
        super(context);
    }

    public DelayEnabledButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = getContext()
                .obtainStyledAttributes(attrs, R.styleable.DelayedEnabledButton);
        // Index 0 of the DelayedEnabledButton styleable holds the delay in milliseconds.
        mDelayedTime = a.getInt(0, (int) DEFAULT_DELAYED_TIME);
    }

    @Override
    public void setEnabled(boolean enabled) {
        if (isDelayEnabled) {
            mShouldEnabled = enabled;
        } else {
            super.setEnabled(enabled);
        }
    }

    @Override
    public boolean performClick() {
        mShouldEnabled = isEnabled();
        // Disabling before isDelayEnabled is set makes this call reach the real view.
        setEnabled(false);
        isDelayEnabled = true;
        postDelayed(mTask, mDelayedTime);
        return super.performClick();
    }
}
