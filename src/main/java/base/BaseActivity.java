/*
 * Lets a subclass ask for a set of runtime permissions and get one answer through a
 * PermissionCallback. checkPermissions keeps the callback in a field and, if any permission is
 * still missing, launches the system request for the whole array. The result comes back to
 * onPermissionResult, which hands it with a rationale test to PermissionCallback.answer.
 * openAppSettings opens the system details page of the given context's package.
 */
package base;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.Map;

public class BaseActivity extends AppCompatActivity {

    private PermissionCallback permissionCallback;

    // Registered at construction, as the Activity Result API needs it before the activity starts.
    private final ActivityResultLauncher<String[]> permissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(),
                    this::onPermissionResult);

    /**
     * Stops at the first permission not yet granted: rationale is told only for that one, then the
     * whole array is launched. With all granted, or an empty array, the answer is granted at once
     * and nothing is launched.
     */
    public void checkPermissions(String[] permissions, PermissionCallback callback) {
        // Stored before any branch so the later result finds it; each call replaces it, so only
        // the latest caller hears a pending result.
        permissionCallback = callback;
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                    callback.onPermissionRationale();
                }
                permissionLauncher.launch(permissions);
                return;
            }
        }
        callback.onPermissionGranted();
    }

    private void onPermissionResult(Map<String, Boolean> result) {
        // A result delivered again after the activity was recreated has no callback left.
        if (permissionCallback != null) {
            // Here askAgain is the rationale test, so a refused permission for which it is false
            // counts as permanently denied.
            PermissionCallback.answer(permissionCallback, result,
                    permission -> ActivityCompat.shouldShowRequestPermissionRationale(this, permission));
        }
    }

    public void openAppSettings(Context context) {
        // Uri.fromParts builds a package:<name> URI, naming the package whose details page opens.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
        context.startActivity(intent);
    }
}
