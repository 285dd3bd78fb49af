package com.telvivik.dsskey.ui;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;

import com.telvivik.dsskey.Action;
import com.telvivik.dsskey.R;
import com.telvivik.dsskey.RemindInterface;
import com.telvivik.dsskey.util.ColorUtils;
import com.telvivik.dsskey.util.TextViewUtils;

/**
 * Button bound to an Action. An optional pending action swaps in on click, and a remind badge is
 * painted over the normal drawing.
 */
public class ActionButton extends Button implements View.OnClickListener, RemindInterface {
    private static final String TAG = "ActionButton";
    public static final int ICON_POSITION_LEFT = 0;
    public static final int ICON_POSITION_TOP = 1;
    public static final int ICON_POSITION_RIGHT = 2;

    private Action mAction;
    private Action mPendingAction;
    private int mIconPositon;
    private float mTextSize;
    private RemindPainter mRemindPainter;

    // Remind Feature
    private int mUnread;
    private boolean mRemind;

    public ActionButton(Context context) {
        this(context, null);
    }

    public ActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.LedButton);
        // Index 0 of the LedButton attributes holds the icon position, defaulting to left.
        mIconPositon = a.getInt(0, ICON_POSITION_LEFT);
        a.recycle();
        // Base size that onLayout shrinks from and setAction restores.
        mTextSize = getTextSize();

        mRemindPainter = new RemindPainter(this);
    }

    public void setIconPosition(int position) {
        mIconPositon = position;
        // Clears every compound slot. setIcon must be called again to show the icon on the new
        // side.
        setCompoundDrawables(null, null, null, null);
    }

    public void setAction(Action action) {
        // Remind state is reset only when the action really changes, so re-setting the same action
        // keeps its unread count.
        if (mAction != action) {
            mUnread = 0;
            mRemind = false;
        }
        mAction = action;
        if (action == null) {
            setText("");
            setCompoundDrawables(null, null, null, null);
            setOnClickListener(null);
        } else {
            setText(action.getTextRes());
            setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
            setSingleLine();
            setIcon(action.getIconRes());
            setOnClickListener(this);
        }
    }

    public void setPendingAction(Action action) {
        mPendingAction = action;
    }

    public void setIcon(int resId) {
        if (resId != 0) {
            Resources res = getResources();
            Drawable drawable = res.getDrawable(resId);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            ColorUtils.setEnabledColor(drawable, isEnabled());
            setCompoundDrawablesWithPosition(drawable);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        final Drawable[] drawables = getCompoundDrawables();
        // Position values double as indices into getCompoundDrawables (left, top, right, bottom).
        ColorUtils.setEnabledColor(drawables[mIconPositon], enabled);
        super.setEnabled(enabled);
    }

    @Override
    public void setColorEnabled(boolean enabled) {
        final Drawable[] drawables = getCompoundDrawables();
        ColorUtils.setEnabledColor(drawables[mIconPositon], enabled);
        ColorUtils.setEnabledColor(this, enabled);
    }

    @Override
    public void onClick(View v) {
        // The displayed and pending actions trade places, so repeated clicks alternate between
        // them. The task run is always the one shown when the click happened.
        Action current = mAction;
        if (mPendingAction != null) {
            setAction(mPendingAction);
            mPendingAction = current;
        }
        Runnable task = null;
        if (current != null) {
            task = current.getTask();
        }
        if (task != null) {
            task.run();
        }
    }

    public void setRemind(boolean remind) {
        setRemind(remind, 0);
    }

    @Override
    public void setRemind(boolean remind, int unread) {
        mRemind = remind;
        mUnread = unread;

        // postInvalidate lets this be called from a non-UI thread.
        postInvalidate();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // A top icon leaves the full width to the text, so shrinking is skipped.
        if (mIconPositon != ICON_POSITION_TOP) {
            final float scaledSize = TextViewUtils.getLayoutedScaledSize(this, mTextSize, 0.7f);
            if (scaledSize != mTextSize) {
                setTextSize(TypedValue.COMPLEX_UNIT_PX, scaledSize);
                setSingleLine(false);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        mRemindPainter.draw(canvas, mRemind, mUnread);
    }

    /**
     * Places the icon in the slot for mIconPositon and clears the other three. Unknown positions
     * fall back to left.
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
