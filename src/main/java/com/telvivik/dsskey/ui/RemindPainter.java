package com.telvivik.dsskey.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.telvivik.dsskey.R;

/**
 * dss key remind painter
 */
public class RemindPainter {
    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Drawable mRemindBg;
    private View mView;
    private Context mContext;

    public RemindPainter(View view) {
        mView = view;
        mContext = view.getContext();
        mRemindBg = mContext.getResources().getDrawable(R.drawable.action_button_remind_background);
        // Lets the background drawable's own invalidations redraw the host view.
        mRemindBg.setCallback(view);
    }

    /**
     * Draws nothing unless remind is set. A count of zero or less draws the badge without text.
     */
    public void draw(Canvas canvas, boolean remind, int unRead){

        if(remind){
            canvas.save();
            canvas.translate(mView.getScrollX(), mView.getScrollY());

            //draw background
            final Resources res = mContext.getResources();
            final int csize = res.getDimensionPixelSize(R.dimen.action_remind_size);
            final int right = mView.getWidth() - mView.getPaddingRight();
            final int top = mView.getPaddingTop();

            // Square badge inside the right and top padding. For example, width 100, paddingRight
            // 4 and size 20 give left 76 and right 96.
            final int left = right - csize;
            final int bottom = top + csize;
            mRemindBg.setBounds(left, top, right, bottom);

            mRemindBg.draw(canvas);

            //draw text
            if(unRead > 0){
                mPaint.setColor(Color.WHITE);
                float textSize = res.getDimension(R.dimen.action_remind_text_size);
                mPaint.setTextSize(textSize);
                mPaint.setTextAlign(Paint.Align.CENTER);
                String text = String.valueOf(unRead);
                Paint.FontMetrics fm = mPaint.getFontMetrics();
                // Baseline offset that centres the text box vertically. With top -12 and bottom 4,
                // 16/2 - 4 = 4 px below the centre.
                float offY = (fm.bottom - fm.top)/2 - fm.bottom;
                float y = top + csize/2 + offY;
                float x = left + csize/2;
                // Counts above 99 are capped to "+99" in a smaller text size.
                if(unRead > 99){
                    text = "+99";
                    textSize = res.getDimension(R.dimen.action_remind_text_more_size);
                    mPaint.setTextSize(textSize);
                }

                canvas.drawText(text, x, y, mPaint);
            }


            canvas.restore();
        }
    }
}
