/*
 * Passes the life cycle of this view's drawing surface to the SurfacePolicy found for the current
 * surface id. The holder callbacks record whether a surface exists and forward each event.
 * setSurfaceId replays create and then change for a newly chosen id, so that id receives a surface
 * that is already live.
 */
package com.telvivik.phone.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class VideoSurfaceView extends SurfaceView implements SurfaceHolder.Callback {

    private static final int MODE_CREATE = 0;
    private static final int MODE_CHANGE = 1;
    private static final int MODE_DESTROY = 2;

    private int mId = VideoSurfacePanel.WINID_INVALID;
    /**
     * True between surfaceCreated and surfaceDestroyed; create and change events are forwarded
     * only while it is set.
     */
    private boolean mSurfaceCreated;

    public VideoSurfaceView(Context context) {
        this(context, null);
    }

    public VideoSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);

        getHolder().addCallback(this);
    }

    public void setSurfaceId(int id) {
        if (mId != id) {
            mId = id;

            // Now only set surface, when id changed.
            setSurfaceToCM(MODE_CREATE);
            setSurfaceToCM(MODE_CHANGE);
        }
    }

    /**
     * The policy is looked up again on each call, so events always go to whichever id is current
     * at that moment.
     */
    private void setSurfaceToCM(int mode) {
    	SurfacePolicy policy = SurfacePolicy.get(mId);
        Surface surface = getHolder().getSurface();

        switch (mode) {
        case MODE_CREATE:
            if (mSurfaceCreated) {
                policy.surfaceCreated(surface);
            }
            break;

        case MODE_CHANGE:
            if (mSurfaceCreated) {
                policy.surfaceChanged(surface);
            }
            break;

        case MODE_DESTROY:
            // Destroy is forwarded without checking mSurfaceCreated, which surfaceDestroyed has
            // already cleared before calling here.
            policy.surfaceDestroyed(surface);
            break;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mSurfaceCreated = true;
        setSurfaceToCM(MODE_CREATE);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
            int height) {
        setSurfaceToCM(MODE_CHANGE);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mSurfaceCreated = false;
        setSurfaceToCM(MODE_DESTROY);
    }
}
