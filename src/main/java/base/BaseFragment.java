/*
 * Fragment counterpart of BaseActivity's permission flow: requestPermissions stores the callback
 * and, if any permission is missing, launches the system request for the whole array.
 * onPermissionResult passes the result with the fragment's own rationale test to
 * PermissionCallback.answer. openAppSettings opens the details page of the given activity's
 * package.
 */
package base;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.util.Map;

public class BaseFragment extends Fragment {

    private PermissionCallback permissionCallback;

    // Registered at construction, as the Activity Result API needs it before the fragment is created.
    private final ActivityResultLauncher<String[]> permissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(),
                    this::onPermissionResult);

    /**
     * requireContext throws IllegalStateException if the fragment is not attached, so call this
     * only while it is. An empty array answers granted at once.
     */
    public void requestPermissions(String[] permissions, PermissionCallback callback) {
        // Replaced by each call; only the latest callback hears a pending result.
        permissionCallback = callback;
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(requireContext(), permission) != PackageManager.PERMISSION_GRANTED) {
                if (shouldShowRequestPermissionRationale(permission)) {
                    callback.onPermissionRationale();
                }
                permissionLauncher.launch(permissions);
                return;
            }
        }
        callback.onPermissionGranted();
    }

    private void onPermissionResult(Map<String, Boolean> result) {
        // A result delivered again after the fragment was recreated has no callback left.
        if (permissionCallback != null) {
            // A refused permission with no rationale to show counts as permanently denied.
            PermissionCallback.answer(permissionCallback, result, this::shouldShowRequestPermissionRationale);
        }
    }

    public void openAppSettings(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(intent);
    }
}
