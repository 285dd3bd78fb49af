package com.telvivik.dsskey.ui;

import android.content.Context;
import android.widget.ImageView;

/**
 * One page dot of PagePointers, which measures it as a square and sets its image by page state.
 */
public class ImagePoint extends ImageView {

    public ImagePoint(Context context) {
        super(context);
        // A dot smaller than the square keeps its own size, a larger one is scaled down.
        setScaleType(ScaleType.CENTER_INSIDE);
    }
}
