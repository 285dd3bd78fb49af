/*
 * A Button that shows a coloured LED image beside its label, either steady or blinking, plus an
 * optional small note drawn along its bottom edge. The LED state lives in mColor and mDuration,
 * and invalidateLed turns it into one drawable or a looping two-frame AnimationDrawable placed at
 * the chosen icon position. setColor, setBlink and setDuration only store values, so
 * invalidateLed, which setLed calls for you, must follow before a change shows. Icons and the LED
 * go through the same placement helper, which fills one slot and empties the other three, so each
 * replaces the other. Labels too long for the laid-out width are shrunk into a scrolling marquee,
 * and visibility changes start or stop the blink.
 */
package com.telvivik.dsskey.ui;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;

import com.telvivik.dsskey.R;
import com.telvivik.dsskey.util.ColorUtils;
import com.telvivik.dsskey.util.TextViewUtils;

/**
 * Blink periods are in milliseconds: each AnimationDrawable frame lasts this long, so slow gives
 * 1000 ms lit then 1000 ms dark, a two-second cycle.
 */
public class LedButton extends  Button {
    public static final String TAG = "LedButton";

    public static final int ICON_POSITION_LEFT = 0;
    public static final int ICON_POSITION_TOP = 1;
    public static final int ICON_POSITION_RIGHT = 2;

    public static final int LED_COLOR_NONE = 0;
    public static final int LED_COLOR_RED = 1;
    public static final int LED_COLOR_GREEN = 2;
    public static final int LED_COLOR_YELLOW = 3;

    public static final int DURATION_SLOW = 1000;
    public static final int DURATION_FAST = 500;

    public static final int LED_BLINK_OFF = 0;
    public static final int LED_BLINK_ON = 1;
    public static final int LED_BLINK_SLOW = 2;
    public static final int LED_BLINK_FAST = 3;

    private String mNote;
    private int mColor;
    private int mDuration;
    private int mIconPositon;
    private Drawable mLedDrawable;
    /**
     * Field initialisers run after the Button constructor has applied the XML attributes, so this
     * keeps the label size from the layout, later used as the unshrunk size.
     */
    private float mTextSize = getTextSize();

    // for note
    private int mNoteTextSize;
    private Paint mNotePaint;
    /**
     * Bottom padding as first inflated, the base that setNote adds to and restores.
     */
    private int mPaddingBottom;

    public LedButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Entries 1, 2 and 0 of the styleable fill colour, duration and icon position, each
        // defaulting to 0, which means no colour, steady and left.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.LedButton);
        mColor = a.getInt(1, 0);
        mDuration = a.getInt(2, 0);
        mIconPositon = a.getInt(0, 0);
        a.recycle();

        // Builds the initial LED here, so a button never has a null mLedDrawable once constructed.
        invalidateLed();

        Resources res = context.getResources();
        mNotePaint = new Paint();
        mNotePaint.setAntiAlias(true);
        mNoteTextSize = res.getDimensionPixelSize(R.dimen.dss_key_note_text_size);
        mNotePaint.setTextSize(mNoteTextSize);
        mNotePaint.setColor(res.getColor(R.color.dss_key_note_text_color));
        mNotePaint.setStyle(Paint.Style.FILL);
        mNotePaint.setTextAlign(Paint.Align.LEFT);

        mPaddingBottom = getPaddingBottom();
    }

    public void clear() {
        setText("");
        setCompoundDrawables(null, null, null, null);
    }

    /**
     * Clears all compound drawables; the LED or icon reappears only after invalidateLed, setIcon
     * or setDrawable places it again at the new position.
     */
    public void setIconPosition(int position) {
        mIconPositon = position;
        setCompoundDrawables(null, null, null, null);
    }

    public void setLed(int color, int blink) {
        setColor(color);
        setBlink(blink);
        invalidateLed();
    }

    public void setColor(int color) {
        if (mColor != color) {
            mColor = color;
        }
    }

    public void setNote(String note) {
        mNote = note;
        if (!TextUtils.isEmpty(mNote)) {
            // With a 20 px note size and an original padding of 8 px the bottom padding becomes 18
            // px, lifting the label above the note.
            setPadding(mPaddingLeft, mPaddingTop, mPaddingRight, mPaddingBottom + mNoteTextSize / 2);
        } else {
            setPadding(mPaddingLeft, mPaddingTop, mPaddingRight, mPaddingBottom);
        }
        invalidate();
    }

    /**
     * Maps a blink mode to mDuration: -1 means forced dark, 0 steady, and a positive value is the
     * frame length of a blink; unknown modes act as steady.
     */
    public void setBlink(int blink) {
        switch (blink) {
            case LED_BLINK_OFF:
                mDuration = -1;
                break;
            case LED_BLINK_ON:
                mDuration = 0;
                break;
            case LED_BLINK_SLOW:
                mDuration = DURATION_SLOW;
                break;
            case LED_BLINK_FAST:
                mDuration = DURATION_FAST;
                break;
            default:
                mDuration = 0;
                break;
        }
    }

    public void setDuration(int duration) {
        if (mDuration != duration) {
            mDuration = duration;
        }
    }

    /**
     * A positive duration gives a looping animation that alternates the lit colour with the dark
     * image, while 0 or -1 gives one still image.
     */
    public void invalidateLed() {
        if (mDuration > 0) {
            AnimationDrawable animation = new AnimationDrawable();
            animation.addFrame(getColorDrawable(mColor), mDuration);
            animation.addFrame(getColorDrawable(0), mDuration);
            animation.setOneShot(false);
            mLedDrawable = animation;
        } else {
            mLedDrawable = getColorDrawable(mColor);
        }
        // The callback lets frame changes request redraws of this view; verifyDrawable accepts
        // mLedDrawable so those requests are honoured even if an icon has taken its slot.
        mLedDrawable.setCallback(this);
        mLedDrawable.setBounds(0, 0, mLedDrawable.getIntrinsicWidth(),
                mLedDrawable.getIntrinsicHeight());
        setCompoundDrawablesWithPosition(mLedDrawable);

        startAnimation();
    }

    /**
     * A zero resource id is ignored, leaving the current drawable in place; otherwise the icon
     * keeps its own intrinsic size.
     */
    public void setIcon(int resId) {
        if (resId != 0) {
            Resources res = getResources();
            Drawable drawable = res.getDrawable(resId);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            ColorUtils.setEnabledColor(drawable, true);
            setCompoundDrawablesWithPosition(drawable);
        }
    }

    /**
     * Unlike setIcon, the drawable is forced to the fixed app-icon width and height from
     * resources.
     */
    public void setDrawable(Drawable d) {
        Resources res = getResources();
        int width = res.getDimensionPixelSize(R.dimen.dss_key_app_icon_width);
        int height = res.getDimensionPixelSize(R.dimen.dss_key_app_icon_height);
        d.setBounds(0, 0, width, height);
        ColorUtils.setEnabledColor(d, true);
        setCompoundDrawablesWithPosition(d);
    }

    /**
     * Restores the size captured at construction, undoing any shrink that onLayout applied for an
     * earlier label.
     */
    public void setButtonText(CharSequence text) {
        setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
        setSingleLine();
        setText(text);
    }

    public void setColorEnabled(boolean enabled) {
        ColorUtils.setEnabledColor(LedButton.this, enabled);
        final Drawable[] drawables = getCompoundDrawables();
        for (int i = 0; drawables != null && i < drawables.length; i++) {
            // The LED is skipped so its colour stays the same whether or not the button is shown
            // as enabled.
            if (drawables[i] != null && drawables[i] != mLedDrawable) {
                ColorUtils.setEnabledColor(drawables[i], enabled);
            }
        }
        invalidate();
    }

    private Drawable getColorDrawable(int color) {
        Drawable d = null;
        switch (color) {
            case LED_COLOR_NONE:
                d = getResources().getDrawable(R.drawable.led_dark);
                break;
            case LED_COLOR_RED:
                d = getResources().getDrawable(R.drawable.led_red);
                break;
            case LED_COLOR_GREEN:
                d = getResources().getDrawable(R.drawable.led_green);
                break;
            case LED_COLOR_YELLOW:
                d = getResources().getDrawable(R.drawable.led_yellow);
                break;
            default:
                d = getResources().getDrawable(R.drawable.led_dark);
                break;
        }
        // Off mode overrides the requested colour, so with mDuration -1 every colour gives the
        // dark image.
        if (mDuration == -1) {
            d = getResources().getDrawable(R.drawable.led_dark);
        }
        return d;
    }

    private void startAnimation() {
        // Both helpers act only while this view's own visibility is VISIBLE.
        if (getVisibility() == View.VISIBLE) {
            if (mLedDrawable instanceof Animatable) {
                ((Animatable) mLedDrawable).start();
            }
            invalidate();
        }
    }

    private void stopAnimation() {
        if (getVisibility() == View.VISIBLE) {
            if (mLedDrawable instanceof Animatable) {
                ((Animatable) mLedDrawable).stop();
            }
            invalidate();
        }
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        return who == mLedDrawable || super.verifyDrawable(who);
    }

    @Override
    public void setVisibility(int v) {
        if (getVisibility() != v) {
            // The new visibility is applied before the helper runs, so the helper's visibility
            // check sees the new value.
            super.setVisibility(v);
            if (v == GONE || v == INVISIBLE) {
                stopAnimation();
            } else {
                startAnimation();
            }
        }
    };

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (visibility == GONE || visibility == INVISIBLE) {
            stopAnimation();
        } else {
            startAnimation();
        }
    };

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // When the helper returns a size different from the original, the label switches to one
        // line with an endlessly repeating marquee; setSelected(true) is required because a
        // TextView marquee scrolls only while selected or focused.
        final float scaledSize = TextViewUtils.getLayoutedScaledSize(this, mTextSize, 0.7f);
        if (scaledSize != mTextSize) {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, scaledSize);
            setHorizontalFadingEdgeEnabled(true);
            setEllipsize(TextUtils.TruncateAt.MARQUEE);
            setSingleLine();
            setMaxLines(1);
            setMarqueeRepeatLimit(-1);
            setSelected(true);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!TextUtils.isEmpty(mNote)) {
            float x = mPaddingLeft;
            // The baseline sits half the bottom padding above the bottom edge; with height 100 and
            // padding 18 it is drawn at y 91.
            float y = getHeight() - getPaddingBottom() / 2;
            canvas.drawText(mNote, x, y, mNotePaint);
        }
    }

    /**
     * Unknown positions fall back to the left slot, like ICON_POSITION_LEFT.
     */
    private void setCompoundDrawablesWithPosition(Drawable drawable) {
        switch (mIconPositon) {
            case ICON_POSITION_LEFT:
                setCompoundDrawables(drawable, null, null, null);
                break;
            case ICON_POSITION_TOP:
                setCompoundDrawables(null, drawable, null, null);
                break;
            case ICON_POSITION_RIGHT:
                setCompoundDrawables(null, null, drawable, null);
                break;
            default:
                setCompoundDrawables(drawable, null, null, null);
                break;
        }
    }
}
