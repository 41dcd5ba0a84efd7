/*
 * Builds the settings screen from a preference XML resource and wires up three preferences. The
 * default-dialer entry asks the system to make this app the dialer, using RoleManager on Android Q
 * and later and the TelecomManager change-default intent on older versions. The two switches copy
 * each new value into PreferenceHelper storage. onActivityResult reacts only to request code 100
 * with RESULT_OK, showing a toast and starting CallService.
 */
package app.dialer;

import android.app.Activity;
import android.app.role.RoleManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.telecom.TelecomManager;
import android.util.Log;
import android.widget.Toast;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreference;

import com.quabetec.myphoto.themedialer.R;
import com.quabetec.myphoto.themedialer.callservice.CallService;
import com.quabetec.myphoto.themedialer.util.PreferenceHelper;

import java.util.Objects;

public class SettingsFragment extends PreferenceFragmentCompat {

    public PreferenceHelper prefs;

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.preferences_settting, rootKey);

        prefs = new PreferenceHelper(getContext());

        Preference defaultDialer = findPreference(requireActivity().getResources().getString(R.string.key_default_dialer));
        // findPreference returns null when the key is absent from the inflated XML, so this fails
        // immediately with NullPointerException instead of later at the listener call.
        Objects.requireNonNull(defaultDialer);
        defaultDialer.setOnPreferenceClickListener(this::onDefaultDialerClicked);

        SwitchPreference flashPreference = findPreference(requireActivity().getResources().getString(R.string.key_enable_flash));
        Objects.requireNonNull(flashPreference);

        flashPreference.setOnPreferenceChangeListener(this::onFlashChanged);

        SwitchPreference loopPreference = findPreference(requireActivity().getResources().getString(R.string.key_loop_video));
        Objects.requireNonNull(loopPreference);

        loopPreference.setOnPreferenceChangeListener(this::onLoopChanged);
    }

    private boolean onDefaultDialerClicked(Preference preference) {

        Intent intent;
        // The role request intent is used on Q and later; the system decides whether to show a
        // prompt.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            RoleManager roleManager = (RoleManager) requireActivity().getSystemService(Context.ROLE_SERVICE);
            intent = roleManager.createRequestRoleIntent(RoleManager.ROLE_DIALER);
        } else {
            TelecomManager telecomManager = requireActivity().getSystemService(TelecomManager.class);
            // Before Q, no request is sent when this package is already the default dialer; the
            // click is reported as unhandled either way.
            if (requireActivity().getPackageName().equals(telecomManager.getDefaultDialerPackage())) {
                return false;
            }

            intent = new Intent(TelecomManager.ACTION_CHANGE_DEFAULT_DIALER);
            intent.putExtra(TelecomManager.EXTRA_CHANGE_DEFAULT_DIALER_PACKAGE_NAME,
                    requireActivity().getPackageName());
        }
        // Code 100 must match the check in onActivityResult, or the success branch there never
        // runs.
        startActivityForResult(intent, 100);
        return false;
    }

    private boolean onFlashChanged(Preference preference, Object newValue) {
        // Switch values arrive as Boolean, so the cast unboxes them; returning true lets the
        // SwitchPreference also accept and keep its new state.
        final boolean checked = (boolean) newValue;
        prefs.putBoolean(requireActivity().getResources().getString(R.string.key_enable_flash), checked);
        return true;
    }

    private boolean onLoopChanged(Preference preference, Object newValue) {
        final boolean checked = (boolean) newValue;
        prefs.putBoolean(requireActivity().getResources().getString(R.string.key_loop_video), checked);
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled request or any other request code falls through with only the superclass
        // handling.
        if (resultCode == Activity.RESULT_OK && requestCode == 100) {
            Log.i("Dialer->", "Default Dialer Set");
            Toast.makeText(requireActivity(), requireActivity().getResources().getString(R.string.txt_default_dialer_set), Toast.LENGTH_LONG).show();

            // CallService is started only after the dialer request succeeds.
            requireActivity().startService(new Intent(getContext(), CallService.class));
        }
    }

}
