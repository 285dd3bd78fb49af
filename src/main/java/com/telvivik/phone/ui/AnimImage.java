/*
 * ImageView that plays an AnimationDrawable only while attached to a window: it starts the
 * animation on attach and whenever a new image resource is set, and stops it on detach.
 */
package com.telvivik.phone.ui;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class AnimImage extends ImageView {

	public AnimImage(Context context) {
		super(context);
	}

	public AnimImage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AnimImage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (getDrawable() instanceof AnimationDrawable) {
            AnimationDrawable anim = (AnimationDrawable) getDrawable();
            // Starting only when it is not already running avoids restarting it from its first
            // frame.
            if (anim != null && !anim.isRunning()) {
            	anim.start();
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (getDrawable() instanceof AnimationDrawable) {
            AnimationDrawable anim = (AnimationDrawable) getDrawable();
            if (anim != null) {
            	// Stopping on detach keeps the animation from running while the view is off the
            	// window.
            	anim.stop();
            }
        }
    }

    @Override
    public void setImageResource(int resId) {
    	super.setImageResource(resId);
        // A resource set after attach would otherwise stay still, because onAttachedToWindow has
        // already run.
        if (getDrawable() instanceof AnimationDrawable) {
            AnimationDrawable anim = (AnimationDrawable) getDrawable();
            if (anim != null && !anim.isRunning()) {
            	anim.start();
            }
        }
    }

}
