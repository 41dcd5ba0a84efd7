/*
 * A FrameLayout key that fills itself with one centred TextView showing the android:text from its
 * layout attributes. The three setters forward colour, shadow and typeface to that TextView,
 * leaving the key's background to the FrameLayout.
 */
package com.quabetec.myphoto.themedialer.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A dial pad key: shows its digit (the layout's android:text) centred over the key's background.
 */
public class NumpadButton extends FrameLayout {

    private final TextView digitView;

    public NumpadButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        digitView = new TextView(context);
        // Only android:text is read; a layout without it leaves the digit empty.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
        digitView.setText(a.getText(0));
        // Recycled right after the single read, as a TypedArray must be.
        a.recycle();
        digitView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);
        digitView.setGravity(Gravity.CENTER);
        addView(digitView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setShadowLayer(int color) {
        // Radius 2 and offset 1,1 are fixed; only the colour varies.
        digitView.setShadowLayer(2, 1, 1, color);
    }

    public void setTextColor(int color) {
        digitView.setTextColor(color);
    }

    public void setTextFont(Typeface typeface) {
        digitView.setTypeface(typeface);
    }
}
