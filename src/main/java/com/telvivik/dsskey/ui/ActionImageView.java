/*
 * Shows an action's icon centred and runs that action's task when tapped. If a pending action is
 * set, each click swaps it with the shown action, so the view toggles between two actions while
 * still running the one that was clicked.
 */
package com.telvivik.dsskey.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.telvivik.dsskey.Action;
import com.telvivik.dsskey.util.ColorUtils;

public class ActionImageView extends ImageView implements View.OnClickListener {
    private Action mAction, mPendingAction;

    public ActionImageView(Context context) {
        this(context, null);
    }

    public ActionImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        setScaleType(ScaleType.CENTER);
    }

    public void setAction(Action action) {
        mAction = action;

        // A null action only drops the click listener; the previous icon stays on screen.
        if (action == null) {
            setOnClickListener(null);
        } else {
            setImageResource(action.getIconRes());
            setOnClickListener(this);
        }
    }

    public void setPendingAction(Action action) {
        mPendingAction = action;
    }

    public void setEnabled(boolean enabled) {
        Drawable drawable = getDrawable();
        ColorUtils.setEnabledColor(drawable, enabled);

        super.setEnabled(enabled);
    }

    /**
     * Unlike setEnabled, this only recolours the icon and leaves the view clickable.
     */
    public void setColorEnabled(boolean enabled) {
        Drawable drawable = getDrawable();
        ColorUtils.setEnabledColor(drawable, enabled);
        setImageDrawable(drawable);
    }

    public void onClick(View v) {
        // The task of the action shown at click time runs even after the swap: with A shown and B
        // pending, a click shows B, keeps A pending and runs A's task.
        Action action = mAction;
        if (mPendingAction != null) {
            setAction(mPendingAction);
            mPendingAction = action;
        }
        Runnable task = action != null ? action.getTask() : null;
        if (task != null) {
            task.run();
        }
    }
}
