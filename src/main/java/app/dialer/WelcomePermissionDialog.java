package app.dialer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;

import androidx.appcompat.widget.AppCompatCheckBox;

import com.quabetec.myphoto.themedialer.R;
import com.quabetec.myphoto.themedialer.util.DialerUtils;
import com.quabetec.myphoto.themedialer.util.PreferenceHelper;

import dialogs.BaseDialog;
import dialogs.DialogButton;
import dialogstyle.HeaderType;
import headerdialog.HeaderDialog;

public class WelcomePermissionDialog {

    public PreferenceHelper prefs;
    Context context;
    /**
     * Starts from the constructor value and is overwritten with the checkbox state on each toggle
     * and on Continue.
     */
    public boolean agreed;

    public WelcomePermissionDialog(Context context, PreferenceHelper prefs, boolean agreed) {
        this.context = context;
        this.prefs = prefs;
        this.agreed = agreed;
    }

    private void onContinueClicked(AppCompatCheckBox checkboxIAgree, BaseDialog dialog, DialogButton which) {
        // Reading the checkbox directly means Continue records its state even when the listener
        // never fired.
        agreed = checkboxIAgree.isChecked();
        prefs.putBoolean(DialerUtils.KEY_PERMISSION_DETAIL, checkboxIAgree.isChecked());
        dialog.dismiss();
    }

    private void onAgreeChanged(AppCompatCheckBox checkboxIAgree, CompoundButton buttonView, boolean isChecked) {
        agreed = checkboxIAgree.isChecked();
        prefs.putBoolean(DialerUtils.KEY_PERMISSION_DETAIL, checkboxIAgree.isChecked());
    }

    public void show() {

        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with a null parent because the dialog builder receives it as a custom view.
        View view = layoutInflater.inflate(R.layout.dialog_welcome_permission, null);
        AppCompatCheckBox checkboxIAgree = view.findViewById(R.id.check_box_i_agree);
        new HeaderDialog.Builder(context)
                .setHeaderType(HeaderType.HEADER_WITH_TITLE)
                .setTitle( context.getResources().getString(R.string.tv_permission_dialog_title))
                .setHeaderColor(R.color.colorPrimaryDark)
                .setCancelable(Boolean.FALSE)
                .setCustomView(view)
                .setPositiveText(context.getResources().getString(R.string.txt_continue))
                .onPositiveClick((dialog, which) -> onContinueClicked(checkboxIAgree, dialog, which)).show();
        // Attached after show(), so each later toggle is saved immediately without waiting for
        // Continue.
        checkboxIAgree.setOnCheckedChangeListener((buttonView, isChecked) -> onAgreeChanged(checkboxIAgree, buttonView, isChecked));
    }

}
