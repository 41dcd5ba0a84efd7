package com.quabetec.myphoto.themedialer.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * The dial pad's number field. After a text context menu pick (such as paste) is done, the pick
 * is reported to the listener, so the owner can re-read the text.
 */
public class DigitsEditText extends AppCompatEditText {

    private OnTextContextMenuClickListener listener;

    public interface OnTextContextMenuClickListener {
        void onTextContextMenuClick(int itemId);
    }

    public DigitsEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnTextContextMenuClickListener(OnTextContextMenuClickListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTextContextMenuItem(int id) {
        boolean handled = super.onTextContextMenuItem(id);
        if (listener != null) {
            listener.onTextContextMenuClick(id);
        }
        return handled;
    }
}
