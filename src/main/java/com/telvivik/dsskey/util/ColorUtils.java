package com.telvivik.dsskey.util;

import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.widget.TextView;

import com.telvivik.dsskey.R;

public class ColorUtils {

    private ColorUtils(){

    }

    /**
     * Saturation 0 renders the drawable in greyscale and 1 leaves its colours unchanged. A null
     * drawable is ignored.
     */
    public static void setEnabledColor(Drawable drawable, boolean isEnabled){
        if(drawable != null){
            ColorMatrix colorMatrix = new ColorMatrix();
            colorMatrix.setSaturation(isEnabled ? 1 : 0);
            ColorFilter cf = new ColorMatrixColorFilter(colorMatrix);
            drawable.setColorFilter(cf);
        }
    }

    /**
     * A null text view is ignored. Colours come from the enabled and disabled colour resources.
     */
    public static void setEnabledColor(TextView text, boolean isEnabled){
        if(text != null){
        	int colorId = isEnabled ? R.color.dss_key_color_enabled : R.color.dss_key_color_disabled;
        	int color = text.getResources().getColor(colorId);
            text.setTextColor(color);
        }
    }
}
