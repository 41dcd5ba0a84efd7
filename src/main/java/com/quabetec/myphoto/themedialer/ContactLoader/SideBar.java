/*
 * Draws the 27 entries of LETTERS in equal rows down the view and maps a touch's vertical position
 * to one of those rows. Each move onto a new row reports that letter to the listener and shows it
 * in the TextView. Lifting or cancelling hides the TextView and resets chosen, so the same letter
 * is reported again on the next touch.
 */
package com.quabetec.myphoto.themedialer.ContactLoader;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * A vertical A-Z and # index. Touching a letter tells the listener and shows the letter in the
 * given TextView while the finger is down.
 */
public class SideBar extends View {

    /**
     * Row order follows this array, and its length sets both the row height and the touch mapping.
     */
    public static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K",
            "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnTouchingLetterChangedListener listener;
    private TextView textView;
    /**
     * Index of the last reported row; -1 while no finger is down.
     */
    private int chosen = -1;
    private final float maxTextSize;

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.GRAY);
        paint.setTextAlign(Paint.Align.CENTER);
        // 12sp converted to pixels for this screen, the upper bound on letter size.
        maxTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                getResources().getDisplayMetrics());
    }

    public void setTextView(TextView textView) {
        this.textView = textView;
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Example: a 540 px tall bar gives rows of 20 px.
        float rowHeight = (float) getHeight() / LETTERS.length;
        // No larger than its row, so the letters of a short bar don't run into each other.
        paint.setTextSize(Math.min(maxTextSize, rowHeight));
        for (int i = 0; i < LETTERS.length; i++) {
            // Baseline sits half a text size below the row's middle, roughly centring the glyph:
            // with rowHeight 20 and text size 20, row 0 gets y = 20.
            float y = rowHeight * i + (rowHeight + paint.getTextSize()) / 2;
            canvas.drawText(LETTERS[i], getWidth() / 2f, y, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Example: height 540 and y 110 give 110 / 540 * 27 = 5.5, truncated to 5 (F). Indexes
        // outside 0..26 are ignored below.
        int index = (int) (event.getY() / getHeight() * LETTERS.length);
        // Checked before the index so the end of a touch hides the letter even when the finger
        // ends off the bar.
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            chosen = -1;
            if (textView != null) {
                textView.setVisibility(View.INVISIBLE);
            }
            return true;
        }
        // Only a change of row reports, so sliding within one row calls the listener once.
        if (index != chosen && index >= 0 && index < LETTERS.length) {
            chosen = index;
            if (listener != null) {
                listener.onTouchingLetterChanged(LETTERS[index]);
            }
            if (textView != null) {
                textView.setText(LETTERS[index]);
                textView.setVisibility(View.VISIBLE);
            }
        }
        // Consuming every event, ACTION_DOWN included, keeps the following moves coming to this
        // view.
        return true;
    }
}
