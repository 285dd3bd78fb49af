/*
 * An ImageView that draws its image with rounded corners and can overlay a name or number band and
 * a hold icon. onDraw paints the normal image into an offscreen bitmap and erases the four corners
 * with a DST_OUT paint. It then draws the text band and the icon on top and copies the bitmap to
 * the view's canvas. setContactInfo, showDetails, hideDetails and setPause change what that pass
 * draws and request a redraw.
 */
package com.telvivik.phone.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.telvivik.phone.ContactManager;
import com.telvivik.phone.PhoneNumberFormatManager;
import com.telvivik.phone.R;

public class PhotoView extends ImageView {
    private static final String TAG = PhotoView.class.getSimpleName();

    /**
     * Corner radii in pixels. The default of 5 is scaled by display density only when no
     * attributes are given; attribute values are already pixel sizes.
     */
    private int mRoundWidth = 5;
    private int mRoundHeight = 5;
    /**
     * Height in pixels of the text band; unlike the radii, it is not scaled by density when no
     * attributes are given.
     */
    private int mTextHeight = 22;
    private Paint mPaint;
    private Paint mPaint2;

    private Drawable mTextBg;
    private TextPaint mTextPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
    private Rect mTextRect = new Rect();
    private ContactManager.ContactInfo mContact;
    
    private boolean mShowDetails;
    private boolean mPause;

    private Drawable mPauseIcon;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Clears the will-not-draw flag so that onDraw runs for this view.
        setWillNotDraw(false);

        if (attrs != null) {
            // PhotoView styleable indices: round width, round height, text height
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.PhotoView);
            mRoundWidth = ta.getDimensionPixelSize(0, mRoundWidth);
            mRoundHeight = ta.getDimensionPixelSize(1,
                    mRoundHeight);
            mTextHeight = ta.getDimensionPixelSize(2, mTextHeight);
            ta.recycle();
        } else {
            // Example: at density 2.0, each radius becomes 10 pixels.
            float density = context.getResources().getDisplayMetrics().density;
            mRoundWidth = (int) (mRoundWidth * density);
            mRoundHeight = (int) (mRoundHeight * density);
        }

        mPaint = new Paint();
        mPaint.setColor(0xFFFFFFFF);
        mPaint.setAntiAlias(true);

        // DST_OUT uses only the source alpha, so the opaque white corner paths remove image pixels
        // where they land and leave the rest untouched.
        mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

        mPaint2 = new Paint();
        // A plain paint with normal blending, used to copy the finished bitmap onto the real
        // canvas.
        mPaint2.setXfermode(null);

        mTextBg = getResources().getDrawable(R.drawable.photo_view_text_background);
        mTextBg.setCallback(this);

        mPauseIcon = getResources().getDrawable(R.drawable.ic_photo_view_hold);
        mPauseIcon.setCallback(this);
    }

    public void setContactInfo(ContactManager.ContactInfo info) {
        mContact = info;
        invalidate();
    }

    public void showDetails() {
        mShowDetails = true;
        invalidate();
    }

    public void hideDetails() {
        mShowDetails = false;
        invalidate();
    }
    
    /**
     * No invalidate is issued here, so a new icon appears only at the next redraw.
     */
    public void setPauseIcon(int resId){
        mPauseIcon = getResources().getDrawable(resId);
        mPauseIcon.setCallback(this);
    }

    public void setPause(boolean pause) {
        if(mPause != pause){
            mPause = pause;
            invalidate();
        }
    }

    /**
     * Marks only this view for layout and does not pass the request up to the parent, so an image
     * change does not cause the surrounding views to be laid out again.
     */
    @Override
    public void requestLayout() {
        forceLayout();
    }

    /**
     * Draws into an offscreen bitmap so the DST_OUT corner paths erase image pixels to
     * transparent. Nothing is drawn at zero width or height, where createBitmap would throw.
     * A new bitmap is allocated every frame and recycled after copying.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        if (getWidth() <= 0 || getHeight() <= 0) {
            return;
        }
        Bitmap b = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        super.onDraw(c);

        c.save();
        c.translate(getScrollX(), getScrollY());

        // The corners are erased before the text band and icon are drawn, so the rounded corners
        // do not cut into the band or the icon.
        drawLeftUp(c);
        drawRightUp(c);
        drawLeftDown(c);
        drawRightDown(c);

        if(mShowDetails) {
            if (mContact != null) {
                // draw bg and text
                int top = getHeight() - 2 - mTextHeight;
                int bottom = getHeight();
                // Example: with a height of 100 and mTextHeight of 22, the band spans rows 76 to
                // 100, two pixels taller than mTextHeight.
                mTextBg.setBounds(0, top, getWidth(), bottom);
                mTextBg.draw(c);

                String text = mContact.getName();
                String number = mContact.getNumber();

                // The label is the name if present, otherwise the formatted number, and the
                // unknown string only when both are empty.
                if (TextUtils.isEmpty(text) && TextUtils.isEmpty(number)) {
                    text = getContext().getString(R.string.unknown);
                } else if (TextUtils.isEmpty(text)) {
                    PhoneNumberFormatManager formatManager = PhoneNumberFormatManager.getInstance(getContext());
                    CharSequence formatNumber = formatManager.formatCalledNumber(number);
                    text = formatNumber.toString();
                }

                float textSize = getResources().getDimension(R.dimen.photo_name_text_size);

                drawText(c, text, textSize, bottom);
            }
        }
        if (mPause) {
            int w = mPauseIcon.getIntrinsicWidth();
            int h = mPauseIcon.getIntrinsicHeight();
            // The icon is centred at its intrinsic size; a 40-pixel-wide icon in a 100-pixel-wide
            // view starts at left 30.
            int left = (getWidth() - w) / 2;
            int top = (getHeight() - h) / 2;
            mPauseIcon.setBounds(left, top, left + w, top + h);
            mPauseIcon.draw(c);
        }

        c.save();
        canvas.drawBitmap(b, 0, 0, mPaint2);
        // The bitmap is recycled only after drawBitmap has copied it onto the view's canvas.
        b.recycle();
    }

    /**
     * Draws contactName on one line, shortened with an ellipsis to the view width and centred
     * horizontally by its measured bounds, with the baseline 4 pixels above bottom.
     */
    private void drawText(Canvas c, String contactName, float textSize, int bottom) {
        mTextPaint.setTextSize(textSize);
        mTextPaint.setColor(getResources().getColor(R.color.photo_view_text_color));

        CharSequence text = TextUtils.ellipsize(contactName, mTextPaint, getWidth(),
                TextUtils.TruncateAt.END);
        text = text.toString();
        char[] chars = text.toString().toCharArray();

        mTextPaint.getTextBounds(chars, 0, chars.length, mTextRect);
        int x = (getWidth() - mTextRect.width()) / 2;
        int y = bottom - 4;
        c.drawText(text.toString(), x, y, mTextPaint);
    }

    /**
     * Each corner path runs from a point on one edge to the corner, then to a point on the other
     * edge, then back along a quarter of an oval twice the radii in size. Closing the path fills
     * the sliver outside the rounded edge. Example: with radii of 10, the top-left path goes
     * through (0,10), (0,0) and (10,0), then arcs over the oval (0,0,20,20) from -90 to -180
     * degrees.
     */
    private void drawLeftUp(Canvas c) {
        Path path = new Path();
        path.moveTo(0, mRoundHeight);
        path.lineTo(0, 0);
        path.lineTo(mRoundWidth, 0);
        path.arcTo(new RectF(0, 0, mRoundWidth * 2, mRoundHeight * 2), -90, -90);
        path.close();
        c.drawPath(path, mPaint);
    }

    private void drawLeftDown(Canvas c) {
        Path path = new Path();
        path.moveTo(0, getHeight() - mRoundHeight);
        path.lineTo(0, getHeight());
        path.lineTo(mRoundWidth, getHeight());
        path.arcTo(new RectF(0, getHeight() - mRoundHeight * 2, mRoundWidth * 2 + 0, getHeight()),
                90, 90);
        path.close();
        c.drawPath(path, mPaint);
    }

    private void drawRightDown(Canvas c) {
        Path path = new Path();
        path.moveTo(getWidth() - mRoundWidth, getHeight());
        path.lineTo(getWidth(), getHeight());
        path.lineTo(getWidth(), getHeight() - mRoundHeight);
        path.arcTo(new RectF(getWidth() - mRoundWidth * 2, getHeight() - mRoundHeight * 2,
                getWidth(), getHeight()), 0, 90);
        path.close();
        c.drawPath(path, mPaint);
    }

    private void drawRightUp(Canvas c) {
        Path path = new Path();
        path.moveTo(getWidth(), mRoundHeight);
        path.lineTo(getWidth(), 0);
        path.lineTo(getWidth() - mRoundWidth, 0);
        path.arcTo(new RectF(getWidth() - mRoundWidth * 2, 0, getWidth(), mRoundHeight * 2 + 0),
                -90, 90);
        path.close();
        c.drawPath(path, mPaint);
    }

}
