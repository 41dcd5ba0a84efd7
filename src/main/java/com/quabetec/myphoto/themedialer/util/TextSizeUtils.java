/*
 * Shrinks a TextView's pixel text size so its text fits the view's width, but never below a
 * minimum.
 */
package com.quabetec.myphoto.themedialer.util;

import android.graphics.Paint;
import android.util.TypedValue;
import android.widget.TextView;

public class TextSizeUtils {
    public static void fitTextSize(TextView tv, int originSize, int minimumSize) {
        Paint paint = tv.getPaint();
        int boxWidth = tv.getWidth();
        // The width is still 0 before layout, and nothing happens then.
        if (boxWidth == 0) return;
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, originSize);
        float width = paint.measureText(tv.getText().toString());
        float ratio = boxWidth / width;
        if (ratio <= 1.0f) {
            // For example, a 200 px box with text 400 px wide at size 40 gives a ratio of 0.5 and
            // a target of 20; with a minimum of 24 the size becomes 24.
            float target = Math.max((float) minimumSize, (float) originSize * ratio);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, target);
        }
    }
}
