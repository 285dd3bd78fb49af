/*
 * Lays out and manages up to three video surfaces and their contact labels for a call screen, in a
 * ViewGroup whose first three children are video surfaces and whose later children are TextView
 * labels. The mWindowIds array maps each surface child, by position, to a window id; show, hide
 * and touch calls rearrange that array, then resetSurface pushes ids, visibility and label text to
 * the children. Video sizes reported per window fill ratio and resolution tables that the current
 * VideoLayout reads when onMeasure and onLayout place surfaces and labels. NormalLayout shows slot
 * 0 large and slots 1 and 2 as small stacked windows in the top-right corner, while ConfLayout
 * splits the panel between slots 0 and 1.
 */
package com.telvivik.phone.ui;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telvivik.config.ConfigManager;
import com.telvivik.phone.ContactManager;
import com.telvivik.phone.R;

import java.util.Arrays;

public class VideoSurfacePanel extends ViewGroup {
    private static final String TAG = VideoSurfacePanel.class.getSimpleName();
    
    /**
     * Resolution codes stored per window by setVideoSize; only QCIF and CIF behave differently
     * from DEFAULT in getFullRect and getLevel, while VGA, CIF4 and P720 are sized like DEFAULT.
     */
    private static final int DEFAULT = 0;
    private static final int QCIF = 1;
    private static final int CIF = 2;
    private static final int VGA = 3;
    private static final int CIF4 = 4;
    private static final int P720 = 5;

    /**
     * WINID_INVALID marks an empty slot and WINID_LOCAL the local view; any id of zero or more is
     * treated as a call and gets a label.
     */
    public static final int WINID_INVALID = -2;
    public static final int WINID_LOCAL = -1;
    /**
     * Number of surface slots; children 0 to N-1 must be surfaces and every child from index N on
     * must be a TextView, because resetSurface casts them that way.
     */
    private static final int N = 3;
    private static final int PADDING_SIZE = 10;
    
    /**
     * Spread levels set how NormalLayout sizes the front surface: ORIGIN keeps QCIF or CIF video
     * at its native pixel size, FULL fills the panel and may overflow it, and the other cases fit
     * the video inside the panel and then scale it by the factor from getLevel.
     */
    public static final int SPREAD_LEVEL_ORIGIN = 0;
    public static final int SPREAD_LEVEL_NORMAL = 1;
    public static final int SPREAD_LEVEL_MAX = 2;
    public static final int SPREAD_LEVEL_FULL = 3;

    private ContactManager mContactManager;
    
    /* [0] is the front surface */
    private int[] mWindowIds = {WINID_INVALID, WINID_LOCAL, WINID_INVALID};
    /**
     * Per-window tables keyed by window id; nothing here removes entries, so an id keeps its last
     * size and protocol after its surface is hidden.
     */
    private SparseArray<Float> mVideoRatios = new SparseArray<Float>();
    private SparseArray<String> mCryptoProtocols = new SparseArray<String>();
    private SparseIntArray mVideoResolutions = new SparseIntArray();
    private SparseIntArray mVideoWidths = new SparseIntArray();
    private SparseIntArray mVideoHeights = new SparseIntArray();
    /**
     * Starts at FULL, so until setSpread is called the front video fills the panel.
     */
    private int mSpread = SPREAD_LEVEL_FULL;
    /**
     * Replaced rather than changed by setConfLayout; the current instance also holds the parent
     * size from the last measure pass.
     */
    private VideoLayout mLayout = new NormalLayout();
    
    public VideoSurfacePanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContactManager = ContactManager.getInstance(context);
    }

    /**
     * Only an id not already in a slot is inserted, so a repeated call changes nothing; from the
     * initial {INVALID, LOCAL, INVALID}, showSurface(5) gives {5, LOCAL, INVALID}.
     */
    public void showSurface(int winId) {
        if (getIndexById(winId) == -1) {
            insertId(winId);
            resetSurface();
        }
    }

    /**
     * Only an id that is shown is removed; removeId moves later slots forward and resetSurface
     * then reassigns the labels to match.
     */
    public void hideSurface(int winId) {
        if (getIndexById(winId) > -1) {
            removeId(winId);
            resetSurface();
        }
    }

    /**
     * A zero width or height becomes 800x480, the same 0.6 ratio that getVideoRatio uses as its
     * fallback.
     */
    public void setVideoSize(int winID, int width, int height) {
        if (width == 0 || height == 0) {
            width = 800;
            height = 480;
        }
        
        // Only these exact frame sizes get a named code; anything else, 800x480 included, is
        // DEFAULT.
        if (width == 176 && height == 144) {
            /*
             * 视频质量是qcif, 用于窗口显示(sub)
             */
            mVideoResolutions.put(winID, QCIF);
        } else if (width == 352 && height == 288) {
            /*
             * 视频质量是cif, 用于窗口显示(sub)
             */
            mVideoResolutions.put(winID, CIF);
        } else if (width == 640 && height == 480) {
            /*
             * 视频质量是VGA, 用于窗口显示(sub)
             */
            mVideoResolutions.put(winID, VGA);
        } else if (width == 704 && height == 576) {
            /*
             * 视频质量是CIF4, 用于窗口显示(sub)
             */
            mVideoResolutions.put(winID, CIF4);
        } else if (width == 1280 && height == 720) {
            /*
             * 视频质量是720P, 用于窗口显示(sub)
             */
            mVideoResolutions.put(winID, P720);
        } else {
            /*
             * 其它视频质量, 用于窗口显示
             */
            mVideoResolutions.put(winID, DEFAULT);
        }
        
        // Width, height and code are stored on every call, but a relayout is requested only when
        // the ratio is new or has changed; 176x144 gives 144/176, about 0.818.
        mVideoWidths.put(winID, width);
        mVideoHeights.put(winID, height);
        float ratio = (float) height / (float) width;
        Log.i(TAG, String.format("setVideoSize %d, size: %d, %d", winID, width, height));
        Float oldRatio = mVideoRatios.get(winID);
        if (oldRatio == null || 
                (oldRatio.floatValue() != ratio && ratio > 0)) {
            mVideoRatios.put(winID, ratio);
            requestLayout();
        }
    } 

    /**
     * The spread only affects NormalLayout's front surface, through getFullRect and getLevel.
     */
    public void setSpread(int spread) {
        if (mSpread != spread) {
            mSpread = spread;
            requestLayout();
        }
    }
    
    public int getSpread() {
        return mSpread;
    }

    /**
     * The label is chosen as resetSurface hands them out: from child 3 upward, one per slot holding
     * a call. Only a slot holding callId is updated, and if no child exists at that index nothing
     * happens.
     */
    public void updateContact(int callId) {
        int textview_window_index = 3;
        for (int i = 0; i < N; i++) {
            // With {5, LOCAL, 7}, id 5 maps to child 3 and id 7 to child 4, since the LOCAL slot
            // adds no label.
            if (i > 0 && mWindowIds[i - 1] >= 0) {
                textview_window_index++;
            }
            if (mWindowIds[i] == callId) {
                TextView textView;
                if (textview_window_index < getChildCount()) {
                    textView = (TextView) getChildAt(textview_window_index);
                    Drawable encryptionIcon = null;
                    String cryptoProtocol = mCryptoProtocols.get(callId) != null ? mCryptoProtocols.get(callId) : null;
                    if (isEncryption(cryptoProtocol)) {
                        encryptionIcon = getResources().getDrawable(R.drawable.call_encryption);
                        encryptionIcon.setBounds(0, 0,
                                encryptionIcon.getMinimumWidth(),
                                encryptionIcon.getMinimumHeight());
                    }
                    textView.setCompoundDrawables(encryptionIcon,
                            null, null, null);
                    mContactManager.display(textView, null, null,
                            mWindowIds[i]);
                }
            }
        }
    }

    /**
     * Only records the protocol; the label icon changes on the next updateContact or resetSurface.
     */
    public void updateEncryption(int callId, String encryptProtocol) {
        mCryptoProtocols.put(callId, encryptProtocol);
    }

    /**
     * Reads two config entries named after the protocol, one for signalling and one for media, and
     * reports encryption when either equals 1; a null or empty protocol is never encrypted.
     */
    private boolean isEncryption(String cryptProtocol) {
        boolean encryption = false;
        if (!(cryptProtocol == null || TextUtils.isEmpty(cryptProtocol))) {
            String itemSignal = cryptProtocol + " Signal Crypto";
            String itemMedia = cryptProtocol + " Media Crypto";
            int sipSignalCrypto = ConfigManager.getInstance().getIntConfig(
                    "SIP CONFIG MODULE", "SIP Line List", itemSignal);
            int sipMediaCrypto = ConfigManager.getInstance().getIntConfig(
                    "SIP CONFIG MODULE", "SIP Line List", itemMedia);
            if (sipSignalCrypto == 1 || sipMediaCrypto == 1) {
                encryption = true;
            }
        }
        return encryption;
    }

    /**
     * A new layout object is made even when the mode is unchanged, and it has no parent size until
     * the requested measure pass runs.
     */
    public void setConfLayout(boolean conf) {
        if (conf) {
            mLayout = new ConfLayout();
        } else {
            mLayout = new NormalLayout();
        }
        requestLayout();
    }
    
    public boolean isConfLayout() {
        return mLayout instanceof ConfLayout;
    }
    
    @Override
    public void onFinishInflate() {
        super.onFinishInflate();        
        setupSurfaceView();
    }

    /**
     * Surface visibility also depends on the panel's own visibility, so only a real change reruns
     * resetSurface.
     */
    @Override
    public void setVisibility(int visibility) {
        boolean changed = visibility != getVisibility();
        super.setVisibility(visibility);
        if (changed) {
            resetSurface();
        }
    }
    
    /**
     * In the conference layout taps fall through to default handling; in the normal layout a down
     * event on a visible small window swaps that window's id with the front one.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mLayout instanceof ConfLayout) {
            return super.onTouchEvent(event);
        }
        
        int action = event.getAction();
        boolean actionDown = action == MotionEvent.ACTION_DOWN;
        
        // Only the small windows in slots 1 and 2 are hit-tested, slot 1 first.
        for (int i = 1; i < N; i++) {
            View child = getChildAt(i);
            if (actionDown && child.getVisibility() == VISIBLE
                    && isTransformedTouchPointInView(event.getX(), event.getY(),
                            child, null)) {
                playSoundEffect(SoundEffectConstants.CLICK);
                int winId = mWindowIds[i];
                // Ids are swapped instead of views, so each child keeps its size and z-order role
                // and resetSurface pushes the new ids to it.
                bringIdToFront(winId);
                resetSurface();
                return true;
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * Linear search over the three slots, returning -1 when the id is absent.
     */
    private int getIndexById(int winId) {
        int index = -1;
        for (int i = 0; i < N; i++) {
            if (mWindowIds[i] == winId) {
                index = i;
                break;
            }
        }
        return index;
    }
    
    /**
     * A call id takes the first empty slot, and the array stays as it is when none is empty; the
     * local id always goes into slot 1, moving the old slot 1 id into slot 2 and dropping what
     * slot 2 held. The return value is always 0.
     */
    private int insertId(int id) {
        int i;
        if (id != WINID_LOCAL) {
            for (i = 0; i < N; i++) {
                if (mWindowIds[i] == WINID_INVALID) {
                    mWindowIds[i] = id;
                    break;
                }
            }
        } else {
            int tmp = mWindowIds[1];
            mWindowIds[1] = id;
            mWindowIds[2] = tmp;
        }

        Log.i(TAG, "**** insertId mWindowIds = " + Arrays.toString(mWindowIds));
        
        return 0;
    }
    
    /**
     * Moves every slot after the removed one forward and empties the last slot; index stays 0 when
     * the id is absent.
     */
    private void removeId(int id) {
        int index = 0;
        for (int i = 0; i < N; i++) {
            if (mWindowIds[i] == id) {
                index = i;
                break;
            }
        }
        
        for (int i = index; i < N; i++) {
            if (i != N - 1) {
                mWindowIds[i] = mWindowIds[i + 1];
            } else {
                mWindowIds[i] = WINID_INVALID;
            }
        }
        // If removing the front left the local view in slot 0, it is swapped with slot 1 so it
        // stays a small window: {5, LOCAL, 7} minus 5 becomes {LOCAL, 7, INVALID}, then {7, LOCAL,
        // INVALID}.
        if (index == 0) {
            if (mWindowIds[0] == WINID_LOCAL) {
                // XOR swap of slots 0 and 1 without a temporary; with -1 and 7 the three steps
                // leave 7 in slot 0 and -1 in slot 1.
                mWindowIds[0] = mWindowIds[0] ^ mWindowIds[1];
                mWindowIds[1] = mWindowIds[0] ^ mWindowIds[1];
                mWindowIds[0] = mWindowIds[0] ^ mWindowIds[1];
            }
        }
        
        Log.i(TAG, "**** removeId mWindowIds = " + Arrays.toString(mWindowIds));
    }

    /**
     * Swaps the id with whatever sits in slot 0, so {5, LOCAL, 7} with id 7 becomes {7, LOCAL, 5};
     * an id found in no slot just overwrites slot 0.
     */
    private void bringIdToFront(int id) {
        int front = mWindowIds[0];
        for (int i = 0; i < N; i++) {
            if (mWindowIds[i] == id) {
                mWindowIds[i] = front;
            }
        }
        
        mWindowIds[0] = id;
        
        Log.i(TAG, "**** bringIdToFront mWindowIds = " + Arrays.toString(mWindowIds));
    }

    /**
     * Hides every label first and then re-shows one per slot holding a call, in slot order from
     * child 3, so a label left over from an earlier arrangement stays hidden.
     */
    private void resetSurface() {
        for (int i = N; i < getChildCount(); i++) {
            TextView textView = (TextView) getChildAt(i);
            textView.setVisibility(INVISIBLE);
        }
        int textview_window_index = 3;
        for (int i = 0; i < N; i++) {
            VideoSurfaceView surface = (VideoSurfaceView) getChildAt(i);
            surface.setSurfaceId(mWindowIds[i]);
            // A surface is visible only when its slot is filled and the panel is visible; the
            // local id counts as filled but gets no label because it is negative.
            if (mWindowIds[i] != WINID_INVALID
                    && getVisibility() == VISIBLE) {
                surface.setVisibility(VISIBLE);
            } else {
                surface.setVisibility(INVISIBLE);
            }
            if (mWindowIds[i] >= 0) {
                TextView textView;
                if (textview_window_index < getChildCount()) {
                    textView = (TextView) getChildAt(textview_window_index);
                    Drawable encryptionIcon = null;
                    String cryptoProtocol = mCryptoProtocols.get(mWindowIds[i]) != null ? mCryptoProtocols.get(mWindowIds[i]) : null;
                    if (isEncryption(cryptoProtocol)) {
                        encryptionIcon = getResources().getDrawable(R.drawable.call_encryption);
                        encryptionIcon.setBounds(0, 0,
                                encryptionIcon.getMinimumWidth(),
                                encryptionIcon.getMinimumHeight());
                    }
                    textView.setCompoundDrawables(encryptionIcon, null, null,
                            null);
                    mContactManager.display(textView, null, null, mWindowIds[i]);
                    textView.setVisibility(VISIBLE);
                    textview_window_index++;
                }
            }
        }
    }

    @Override
    public boolean shouldDelayChildPressedState() {
        return false;
    }
    
    /**
     * The layout must get the parent size before getRect is asked, since rects are computed from
     * it; labels are measured unspecified so getTextRect can read their natural size.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        
        mLayout.measure(width, height);
        
        for (int i = 0; i < N; i++) {
            View child = getChildAt(i);
            Rect rect = mLayout.getRect(i);
            int wSpec = MeasureSpec.makeMeasureSpec(rect.width(), MeasureSpec.EXACTLY);
            int hSpec = MeasureSpec.makeMeasureSpec(rect.height(), MeasureSpec.EXACTLY);
            child.measure(wSpec, hSpec);
        }
        
        for (int i = N; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int wSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            int hSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            child.measure(wSpec, hSpec);
        }

        // Children were already sized from the spec sizes, so resolveSize only changes the size
        // this panel reports.
        width = resolveSize(width, widthMeasureSpec);
        height = resolveSize(height, heightMeasureSpec);

        setMeasuredDimension(width, height);
    }
    
    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
            int bottom) {        
        // Labels follow the same slot order as in resetSurface, but a slot with an empty rect,
        // such as slot 2 in ConfLayout, gets no label position.
        int textIndex = 3;
        for (int i = 0; i < N; i++) {
            View child = getChildAt(i);
            Rect rect = mLayout.getRect(i);
            child.layout(rect.left, rect.top, rect.right, rect.bottom);
            
            /* 显示文本框 */
            if (mWindowIds[i] >= 0 && textIndex < getChildCount() && !rect.isEmpty()) {
                View textView = getChildAt(textIndex);
                Rect textRect = mLayout.getTextRect(i, textView, rect);
                Log.i(TAG, String.format("layout textView for %d is %s", mWindowIds[i], textRect));                                
                textView.layout(textRect.left, textRect.top, textRect.right, textRect.bottom);
                textIndex++;
            }
        }
    }

    /**
     * Slot 0 is set not to be a media overlay and slots 1 and 2 are, so the small windows stack
     * above the front one; children keep these roles while ids move between them.
     */
    private void setupSurfaceView() {
        for (int i = 0; i < N; i++) {
            VideoSurfaceView surface = (VideoSurfaceView) getChildAt(i);
            surface.setSurfaceId(mWindowIds[i]);

            if (i == 0) {
                surface.setZOrderMediaOverlay(false);
            } else {
                surface.setZOrderMediaOverlay(true);
            }

            if (mWindowIds[i] != WINID_INVALID && getVisibility() == VISIBLE) {
                surface.setVisibility(View.VISIBLE);
            } else {
                surface.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * A missing or zero ratio falls back to 480/800, that is 0.6.
     */
    private float getVideoRatio(int windowId) {
        Float f = mVideoRatios.get(windowId);
        return f != null && f.floatValue() != 0 ? f.floatValue() : (480f/800f);
    }
    
    /**
     * Keeps the parent size from measure; getRect computes each rect again from the current ids,
     * ratios and spread on every call.
     */
    private abstract class VideoLayout {
        protected int parentWidth, parentHeight;
        
        public void measure(int width, int height) {
            parentWidth = width;
            parentHeight = height;
        }
        
        public Rect getRect(int index) {
            return computeRect(index);
        }
        
        public abstract Rect computeRect(int index);
        public abstract Rect getTextRect(int windowIndex, View text, Rect surface);
        
        protected Rect emptyRect() {
            return new Rect(0, 0, 0, 0);
        }
    }
    
    /**
     * Two side-by-side halves for slots 0 and 1 and an empty rect for slot 2; on a 1280x720 panel
     * each half is 639 wide, giving (0,0,639,720) and (641,0,1280,720) with a 2-pixel gap.
     */
    private class ConfLayout extends VideoLayout {
        @Override
        public Rect computeRect(int index) {
            Rect rect;
            if (index == 0 || index == 1) {
                int surfaceWidth = parentWidth / 2 - 1;
                int surfaceHeight = parentHeight;
                int left = 0;
                int top = 0;
                if (index == 1) {
                    left = parentWidth - surfaceWidth;
                }
                
                int right = left + surfaceWidth;
                int bottom = top + surfaceHeight;
                rect = new Rect(left, top, right, bottom);
            } else {
                rect = emptyRect();
            }
            return rect;
        }

        @Override
        public Rect getTextRect(int windowIndex, View textView, Rect surface) {
            int width = textView.getMeasuredWidth();
            int height = textView.getMeasuredHeight();
          
            float ratio = getVideoRatio(mWindowIds[windowIndex]);
            int realHeight = (int) ((float)surface.width() * ratio);
            int left = surface.left;
            int bottom = surface.bottom - (surface.height() - realHeight) / 2;
            
            // Labels stay at least PADDING_SIZE from the left and bottom edges, otherwise they
            // move 2 pixels inward; the half above gets left 10 and bottom 550.
            if (left < PADDING_SIZE) {
                left = PADDING_SIZE;
            } else {
                left += 2;
            }
            
            if (bottom > parentHeight - PADDING_SIZE) {
                bottom = parentHeight - PADDING_SIZE;
            } else {
                bottom -= 2;
            }
            
            int right = left + width;
            int top = bottom - height;
            
            Rect rect = new Rect(left, top, right, bottom);
            
            return rect;
        }
    }
    
    /**
     * Slot 0 gets the centred front rect, and slots 1 and 2 are 200-pixel-wide windows in the
     * top-right corner.
     */
    private class NormalLayout extends VideoLayout {
        @Override
        public Rect computeRect(int index) {
            Rect rect = null;
            if (index == 0) {
                rect = getFullRect();
            } else if (index == 1) {
                rect = getSmallRect(1);
            } else if (index == 2) {
                rect = getSmallRect(2);
                // Slot 2 is built at slot 1's position and moved down by slot 1's height plus
                // padding, 160 for a 0.75 slot 1, so the two windows do not overlap.
                rect.offset(0, getSmallRect(1).height() + PADDING_SIZE);
            } else {
                rect = emptyRect();
            }
            return rect;
        }

        /**
         * Sizes the front surface from spread and ratios, scales it by getLevel and centres it, so
         * a rect larger than the panel gets a negative left or top.
         */
        private Rect getFullRect() {
            Rect rect;
            int surfaceWidth = parentWidth, surfaceHeight = parentHeight;            
            int windowId = mWindowIds != null ? mWindowIds[0] : 0;
            float videoRatio = getVideoRatio(windowId);
            float screenRatio = (float) parentHeight / (float) parentWidth;
            int videoLevel = mVideoResolutions != null? mVideoResolutions.get(windowId) : DEFAULT;
            float scaleLevel = getLevel(videoLevel);
            
            if (mSpread == SPREAD_LEVEL_ORIGIN && 
                    (videoLevel == QCIF || videoLevel == CIF)) {
                surfaceWidth = mVideoResolutions != null? mVideoWidths.get(windowId) : 800;
                surfaceHeight = mVideoResolutions != null? mVideoHeights.get(windowId) : 480;
            } else if (mSpread == SPREAD_LEVEL_FULL) {
                // FULL fills the panel: on 1280x720 (0.5625) with 640x480 video (0.75), width
                // stays 1280 and height becomes 960, so the rect is (0,-120,1280,840).
                if (screenRatio < videoRatio) {
                    surfaceWidth = parentWidth;
                    surfaceHeight = (int) ((float) surfaceWidth * videoRatio);
                } else {
                    surfaceHeight = parentHeight;
                    surfaceWidth = (int) ((float) surfaceHeight / videoRatio);
                }
            } else {
                // Fit branch: the same video under NORMAL becomes 960x720, then the 0.8 factor
                // makes it 768x576, centred at (256,72).
                if (screenRatio < videoRatio) {
                    surfaceHeight = parentHeight;
                    surfaceWidth = (int) ((float) surfaceHeight / videoRatio);                                        
                } else {                    
                    surfaceWidth = parentWidth;
                    surfaceHeight = (int) ((float) surfaceWidth * videoRatio);
                }
            }

            // The compound assignment truncates the scaled float back to an int.
            surfaceWidth *= scaleLevel;
            surfaceHeight *= scaleLevel;
            
            int left = (parentWidth - surfaceWidth) / 2;
            int top = (parentHeight - surfaceHeight) / 2;
            int right = left + surfaceWidth;
            int bottom = top + surfaceHeight;
            rect = new Rect(left, top, right, bottom); 
            
            return rect;
        }

        /**
         * QCIF gets 0.62 and CIF 0.8 under NORMAL; other codes get 0.8 under NORMAL and 0.5 under
         * MAX; every other case is 1.0.
         */
        private float getLevel(int videoLevel) {
            float scaleLevel;
            if (videoLevel == QCIF) {
                if (mSpread == SPREAD_LEVEL_NORMAL) {
                    scaleLevel = 0.62f;
                } else {
                    scaleLevel = 1.0f;
                }
            } else if (videoLevel == CIF) {
                if (mSpread == SPREAD_LEVEL_NORMAL) {
                    scaleLevel = 0.8f;
                } else {
                    scaleLevel = 1.0f;
                }
            } else {
                if (mSpread == SPREAD_LEVEL_NORMAL) {
                    scaleLevel = 0.8f;
                } else if (mSpread == SPREAD_LEVEL_MAX) {
                    scaleLevel = 0.5f;
                } else {
                    scaleLevel = 1.0f;
                }
            }
            return scaleLevel;
        }
        
        /**
         * Width is fixed at 200 and height follows the slot's ratio, placed PADDING_SIZE in from
         * the top and right edges; ratio 0.75 on a 1280-wide panel gives (1070,10,1270,160).
         */
        private Rect getSmallRect(int windowIndex) {
            float ratio = getVideoRatio(mWindowIds[windowIndex]);
            int width = 200;
            int height = (int) (ratio * width);
            int r = parentWidth - width - PADDING_SIZE;
            int t = PADDING_SIZE;
            Rect rect = new Rect(r , t, 
                    r + width, t + height);
            return rect;
        }

        @Override
        public Rect getTextRect(int windowIndex, View textView, Rect surface) {
            int width = textView.getMeasuredWidth();
            int height = textView.getMeasuredHeight();
            int left = 0, bottom = 0;
            
            float ratio = getVideoRatio(mWindowIds[windowIndex]);
            float surfaceRatio = (float) surface.height() / surface.width();
            
            if (surfaceRatio == ratio) {
                left = surface.left;
                bottom = surface.bottom;
            } else if (surfaceRatio < ratio) {
                left = surface.left;
                int realHeight = (int)((float)surface.width() * ratio);
                bottom = surface.bottom - (surface.height() - realHeight) / 2;
            } else if (surfaceRatio > ratio) {
                bottom = surface.bottom;
                int realWidth = (int)((float)surface.height() / ratio);
                left = surface.left + (surface.width() - realWidth) / 2;
            }
            
            // Example: the FULL front rect (0,-120,1280,840) matches ratio 0.75, so left is 0 and
            // bottom 840; left is raised to 10 and bottom is held at 710, inside the panel.
            if (left < PADDING_SIZE) {
                left = PADDING_SIZE;
            } else {
                left += 2;
            }
            
            if (bottom > parentHeight - PADDING_SIZE) {
                bottom = parentHeight - PADDING_SIZE;
            } else {
                bottom -= 2;
            }
            
            int right = left + width;
            int top = bottom - height;
            
            Rect rect = new Rect(left, top, right, bottom);
            return rect;
        }
    }
}
