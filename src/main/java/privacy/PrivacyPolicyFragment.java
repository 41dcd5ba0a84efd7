/*
 * Dialog fragment whose view is one layout holding a TextView, filled with the privacy policy
 * string resource.
 */
package privacy;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.quabetec.myphoto.themedialer.R;

/**
 * Shows the privacy policy in its own dialog window, so it needs no container.
 */
public class PrivacyPolicyFragment extends DialogFragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Passing false leaves attaching to the dialog; when shown as a dialog the container is
        // null.
        View view = inflater.inflate(R.layout.fragment_privacy_policy, container, false);
        ((TextView) view.findViewById(R.id.privacyText)).setText(R.string.privacy_policy_text);
        return view;
    }
}
