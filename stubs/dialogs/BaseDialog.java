// Stand-in for the header-dialog library's dialog base class (not served here): wraps an androidx AlertDialog.
package dialogs;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

public class BaseDialog {

    protected final AlertDialog dialog;

    protected BaseDialog(@NonNull AlertDialog dialog) {
        this.dialog = dialog;
    }

    public void dismiss() {
        dialog.dismiss();
    }

    /** Called when a button is pressed, before the dialog closes itself (if it does). */
    public interface ButtonCallback {

        void onClick(@NonNull BaseDialog dialog, @NonNull DialogButton which);
    }
}
