/*
 * Arranges two video SurfaceViews, the remote display and the local preview, in one of six modes:
 * split, picture-in-picture or full screen, each with one surface primary. Both surfaces hand
 * their Surface objects to UIManager as they are created, changed and destroyed. updateVideoLayout
 * applies a mode in three steps: it shows or hides the side panel and action views, reorders the
 * children and media-overlay flags so the secondary surface draws on top, and finally swaps in
 * full-screen layout params, saving the old ones so the next update can restore them. In split and
 * picture-in-picture modes, onLayout swaps the two surfaces' layout params whenever the primary
 * one is measured narrower than the other.
 */
package com.telvivik.phone.ui;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.RelativeLayout;

import com.telvivik.phone.R;
import com.telvivik.phone.UIManager;

public class VideoFrameLayout extends RelativeLayout {
    
    public static final String TAG = "VideoFrameLayout";
    private static final boolean DEBUG = true;

    /**
     * Modes come in pairs per arrangement, the even value with the display primary and the odd
     * value with the preview primary.
     */
    private static final int MODE_DISPLAY_PRIMARY_SPLIT = 0;
    private static final int MODE_PREVIEW_PRIMARY_SPLIT = 1;
    
    private static final int MODE_DISPLAY_PRIMARY_PIP = 2;
    private static final int MODE_PREVIEW_PRIMARY_PIP = 3;

    private static final int MODE_DISPLAY_FULL_SCREEN = 4;
    private static final int MODE_PREVIEW_FULL_SCREEN = 5;

    /**
     * Number of modes, used to wrap any requested mode into the range 0 to 5.
     */
    public static final int MAX_MODE = 6;
    
    /**
     * Child indices of the two surfaces inside this layout; the child at index 1 is drawn over the
     * one at index 0.
     */
    private static final int SURFACE_BACKGROUND = 0;
    private static final int SURFACE_FRONT = 1;
    
    private int mMode = MODE_DISPLAY_PRIMARY_SPLIT;
    private SurfaceView mPreview;
    private SurfaceView mDisplay;
    private View mActionViews;
    /**
     * The call info panel looked up in the hosting activity, shown beside the video only in split
     * modes.
     */
    private View mBeside;
    private boolean mVisible = false;

    private int paddingLeft = getPaddingLeft();
    private int paddingRight = getPaddingRight();
    private int paddingTop = getPaddingTop();
    private int paddingBottom = getPaddingBottom();
    
    /**
     * Layout params saved when a surface is stretched to full screen, put back and cleared on the
     * next full-screen update.
     */
    private LayoutParams mPreviewParams, mDisplayParams;
    private boolean mPreviewReattach, mDisplayReattach;
    
    public VideoFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mDisplay = (SurfaceView) findViewById(R.id.video_remote);
        mPreview = (SurfaceView) findViewById(R.id.video_local);
        mActionViews = findViewById(R.id.video_frame_actions_container);
        // Must set preview z order on media player layer
        initSurfaceZOrder();
        initSurfaceCallbacks();
    }
    
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mBeside = null;
    }
    
    /**
     * The remote surface feeds setRemoteSurface and the local one setLocalSurface; each is cleared
     * to null when its surface is destroyed.
     */
    private void initSurfaceCallbacks() {
        mDisplay.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                UIManager.getDefault().setRemoteSurface(null);
            }
            
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                UIManager.getDefault().setRemoteSurface(holder.getSurface());
            }
            
            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width,
                    int height) {
                UIManager.getDefault().setRemoteSurface(holder.getSurface());
            }
        });
        
        mPreview.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                UIManager.getDefault().setLocalSurface(null);
            }

            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                UIManager.getDefault().setLocalSurface(holder.getSurface());
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format,
                    int width, int height) {
                UIManager.getDefault().setLocalSurface(holder.getSurface());
            }
        });
    }

    
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Swap the surfaces' layout params so the primary surface gets the larger area
        LayoutParams display = (LayoutParams) mDisplay.getLayoutParams();
        LayoutParams preview = (LayoutParams) mPreview.getLayoutParams();
        boolean changeParams = false;
        // For example, in mode 1 with the preview measured 300 wide and the display 600, the
        // params are swapped so the preview takes the display's larger params; full-screen modes
        // match neither branch and are never swapped here.
        if (isPreviewPrimary()) {
            if (mPreview.getMeasuredWidth() < mDisplay.getMeasuredWidth()) {
                changeParams = true;
            }
        } else if (isDisplayPrimary()) {
            if (mPreview.getMeasuredWidth() > mDisplay.getMeasuredWidth()) {
                changeParams = true;
            }
        }
        if (changeParams) {
            LayoutParams temp = display;
            display = preview;
            preview = temp;
            // setLayoutParams requests another layout pass, so the next measure uses the swapped
            // params.
            mDisplay.setLayoutParams(display);
            mPreview.setLayoutParams(preview);
            
        }
        super.onLayout(changed, l, t, r, b);
    }

    public void initSurfaceZOrder() {
        mDisplay.setZOrderMediaOverlay(false);
        mPreview.setZOrderMediaOverlay(true);
    }

    public void updateVideoLayout(int mode) {
        // The mode wraps modulo MAX_MODE: 7 becomes 1 and 6 becomes 0.
        mMode = mode % MAX_MODE;
        // Both surfaces are made visible first so that one hidden by an earlier full-screen mode
        // reappears; updateFullScreenSurface runs last so it can hide the other surface again and
        // override the overlay flags set by updateSurfaceZOrder.
        mDisplay.setVisibility(View.VISIBLE);
        mPreview.setVisibility(View.VISIBLE);
        Log.i(TAG,"updateVideoLayout mMode = "+mMode);
        updateViewsOption();
        updateSurfaceZOrder();
        updateFullScreenSurface();
    }
    
    /**
     * Boolean overload, separate from View.setVisibility(int); it always resets to display-primary
     * split, so any full-screen params are restored before the views are shown or hidden.
     */
    public void setVisibility(boolean visible) {
        Log.d(TAG, "setVisibility() visible = " + visible);
        mVisible = visible;
        mMode = MODE_DISPLAY_PRIMARY_SPLIT;
        updateFullScreenSurface();
        mBeside = getBeside();
        if (mVisible) {
            mPreview.setVisibility(View.VISIBLE);
            mDisplay.setVisibility(View.VISIBLE);
            // Calls View's int overload on this layout, not this method again.
            setVisibility(View.VISIBLE);
            if (mBeside != null) {
                mBeside.setVisibility(View.VISIBLE);
            }
        } else {
            mPreview.setVisibility(View.GONE);
            mDisplay.setVisibility(View.GONE);
            setVisibility(View.GONE);
            if (mBeside != null) {
                mBeside.setVisibility(View.GONE);
            }
        }
        requestLayout();
    }
    
    public boolean isVisible() {
        return mVisible;
    }

    private boolean isPreviewPrimary() {
        return mMode == MODE_PREVIEW_PRIMARY_SPLIT || mMode == MODE_PREVIEW_PRIMARY_PIP;
    }

    private boolean isDisplayPrimary() {
        return mMode == MODE_DISPLAY_PRIMARY_SPLIT || mMode == MODE_DISPLAY_PRIMARY_PIP;
    }
    
    private boolean isFullScreen() {
        return mMode == MODE_DISPLAY_FULL_SCREEN || mMode == MODE_PREVIEW_FULL_SCREEN;
    }

    /**
     * Split modes show the call info panel and hide the action views; every other mode does the
     * reverse.
     */
    private void updateViewsOption() {
        mBeside = getBeside();
        switch (mMode) {
            case MODE_DISPLAY_PRIMARY_SPLIT:
            case MODE_PREVIEW_PRIMARY_SPLIT:
                if (mBeside != null) {
                    mBeside.setVisibility(View.VISIBLE);
                }
                mActionViews.setVisibility(View.GONE);
                break;
            case MODE_DISPLAY_PRIMARY_PIP:
            case MODE_PREVIEW_PRIMARY_PIP:
            case MODE_DISPLAY_FULL_SCREEN:
            case MODE_PREVIEW_FULL_SCREEN:
                if (mBeside != null) {
                    mBeside.setVisibility(View.GONE);
                }
                mActionViews.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * The secondary surface is moved to the front child index and made the media overlay, so it is
     * drawn over the primary one.
     */
    private void updateSurfaceZOrder() {
        switch (mMode) {
            case MODE_DISPLAY_PRIMARY_SPLIT:
            case MODE_DISPLAY_PRIMARY_PIP:
            case MODE_DISPLAY_FULL_SCREEN:
                changePosition(mPreview);
                mDisplay.setZOrderMediaOverlay(false);
                mPreview.setZOrderMediaOverlay(true);
                break;
            case MODE_PREVIEW_PRIMARY_SPLIT:
            case MODE_PREVIEW_PRIMARY_PIP:
            case MODE_PREVIEW_FULL_SCREEN:
                changePosition(mDisplay);
                mPreview.setZOrderMediaOverlay(false);
                mDisplay.setZOrderMediaOverlay(true);
                break;
        }
    }
    
    private void updateFullScreenSurface() {
        // Saved params are restored before anything else, so leaving full screen returns each
        // surface to its earlier size.
        if (mDisplayParams != null) {
            mDisplay.setLayoutParams(mDisplayParams);
            mDisplayParams = null;
        }
        if (mPreviewParams != null) {
            mPreview.setLayoutParams(mPreviewParams);
            mPreviewParams = null;
        }
        // Only one surface stays visible in a full-screen mode, so it drops the media-overlay flag
        // that updateSurfaceZOrder gave it.
        if (isFullScreen()) {
            LayoutParams fullScreenParams = new LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            switch (mMode) {
                case MODE_DISPLAY_FULL_SCREEN:
                    mDisplayParams = (LayoutParams) mDisplay.getLayoutParams();
                    mDisplay.setLayoutParams(fullScreenParams);
                    mPreview.setVisibility(GONE);
                    mDisplay.setZOrderMediaOverlay(false);
                    break;
                case MODE_PREVIEW_FULL_SCREEN:
                    mPreviewParams = (LayoutParams) mPreview.getLayoutParams();
                    mPreview.setLayoutParams(fullScreenParams);
                    mDisplay.setVisibility(GONE);
                    mPreview.setZOrderMediaOverlay(false);
                    break;
            }
        }
    }
    
    /**
     * Expects the two surfaces to be the first two children. Trace with children [display,
     * preview] and front = display: realFront is preview, so both are removed, display is added at
     * 0, then preview is added at 0, which gives [preview, display] with display now at the front
     * index.
     */
    private void changePosition(View front) {
        View realFront = getChildAt(SURFACE_FRONT);
        View realBackground = getChildAt(SURFACE_BACKGROUND);
        if (realFront != front) {
            mDisplayReattach = true;
            mPreviewReattach = true;
            removeView(realFront);
            removeView(realBackground);
            addView(realBackground, SURFACE_BACKGROUND);
            addView(realFront, SURFACE_BACKGROUND);
        }
    }
    
    /**
     * The context must be an Activity for this cast; the result is null when the panel is not in
     * its layout, which callers check.
     */
    private View getBeside() {
        return ((Activity) getContext()).findViewById(R.id.video_panel_call_info);
    }
}
