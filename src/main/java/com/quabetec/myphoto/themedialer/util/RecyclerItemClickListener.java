/*
 * Turns single taps on RecyclerView rows into onItemClick calls that carry the tapped child view
 * and its adapter position, without consuming any touch event.
 */
package com.quabetec.myphoto.themedialer.util;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {
    private OnItemClickListener listener;
    GestureDetector gestureDetector;//to detect tap gesture

    public RecyclerItemClickListener(Context context, OnItemClickListener listener) {
        this.listener = listener;
        gestureDetector =
                new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onSingleTapUp(MotionEvent e) {
                        // Returning true makes gestureDetector.onTouchEvent return true for the
                        // ACTION_UP event that ends a tap.
                        return true;
                    }

                });
    }

    @Override
    public void onTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {

    }

    @Override
    public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
        // Null when the touch lands on empty space between or after items.
        View childView = rv.findChildViewUnder(e.getX(), e.getY());
        //if clicked child is not null and on child click listener is available and gesture detect tap

        if (childView != null && listener != null && gestureDetector.onTouchEvent(e)) {
            //on child click listener
            listener.onItemClick(childView, rv.getChildAdapterPosition(childView));
        }
        // Never intercepting lets events keep reaching the children and the RecyclerView's own
        // scrolling.
        return false;
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
