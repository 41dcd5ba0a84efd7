// Stand-in for the header-dialog library's HeaderDialog (not served here): an androidx AlertDialog with a coloured header, built in code.
package headerdialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import dialogs.BaseDialog;
import dialogs.DialogButton;
import dialogstyle.HeaderType;

public class HeaderDialog extends BaseDialog {

    private HeaderDialog(@NonNull AlertDialog dialog) {
        super(dialog);
    }

    public static class Builder {

        private final Context context;
        private HeaderType headerType;
        private int headerColor;
        private CharSequence title;
        private CharSequence message;
        private View customView;
        private CharSequence positiveText;
        private CharSequence negativeText;
        private ButtonCallback positiveCallback;
        private ButtonCallback negativeCallback;
        private boolean cancelable = true;
        private boolean autoDismiss;

        public Builder(@NonNull Context context) {
            this.context = context;
        }

        public Builder setHeaderType(HeaderType headerType) {
            this.headerType = headerType;
            return this;
        }

        public Builder setHeaderColor(@ColorRes int color) {
            headerColor = ContextCompat.getColor(context, color);
            return this;
        }

        public Builder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        public Builder setCustomView(View customView) {
            this.customView = customView;
            return this;
        }

        public Builder setPositiveText(CharSequence text) {
            positiveText = text;
            return this;
        }

        public Builder onPositiveClick(ButtonCallback callback) {
            positiveCallback = callback;
            return this;
        }

        public Builder setNegativeText(CharSequence text) {
            negativeText = text;
            return this;
        }

        public Builder onNegativeClick(ButtonCallback callback) {
            negativeCallback = callback;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        /** With true a button closes the dialog after its callback; by default only callbacks close it. */
        public Builder setAutoDismiss(boolean autoDismiss) {
            this.autoDismiss = autoDismiss;
            return this;
        }

        public HeaderDialog show() {
            AlertDialog.Builder builder = new AlertDialog.Builder(context)
                    .setCancelable(cancelable)
                    .setMessage(message)
                    .setView(customView);
            if (headerType == HeaderType.HEADER_WITH_TITLE) {
                builder.setCustomTitle(createHeader());
            } else {
                builder.setTitle(title);
            }
            // The buttons get their listeners after show(), so that pressing one does not close the dialog by itself.
            if (positiveText != null) {
                builder.setPositiveButton(positiveText, null);
            }
            if (negativeText != null) {
                builder.setNegativeButton(negativeText, null);
            }
            HeaderDialog headerDialog = new HeaderDialog(builder.create());
            headerDialog.dialog.show();
            bindButton(headerDialog, AlertDialog.BUTTON_POSITIVE, DialogButton.POSITIVE, positiveCallback);
            bindButton(headerDialog, AlertDialog.BUTTON_NEGATIVE, DialogButton.NEGATIVE, negativeCallback);
            return headerDialog;
        }

        private TextView createHeader() {
            int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, context.getResources().getDisplayMetrics());
            TextView header = new TextView(context);
            header.setText(title);
            header.setTextColor(Color.WHITE);
            header.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            header.setTypeface(Typeface.DEFAULT_BOLD);
            header.setBackgroundColor(headerColor);
            header.setPadding(padding, padding, padding, padding);
            return header;
        }

        private void bindButton(HeaderDialog headerDialog, int whichButton, DialogButton which, ButtonCallback callback) {
            headerDialog.dialog.getButton(whichButton).setOnClickListener(v -> {
                if (callback != null) {
                    callback.onClick(headerDialog, which);
                }
                if (autoDismiss) {
                    headerDialog.dismiss();
                }
            });
        }
    }
}
