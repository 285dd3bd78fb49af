package com.telvivik.phone.actionplan;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Full-screen view of an action plan stream. CallScreen inflates it from the
 * action_plan_video_view stub and drives it through the platform VideoView API.
 */
public class VideoView extends android.widget.VideoView {

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
