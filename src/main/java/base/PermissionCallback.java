package base;

/**
 * Answer to BaseActivity.checkPermissions and BaseFragment.requestPermissions. Granted only when
 * every asked permission is granted; a refusal the system will ask again is denied, one it will
 * not ask again ("don't ask again") is permanently denied. Rationale is told before asking for a
 * permission refused earlier.
 */
public interface PermissionCallback {

    default void onPermissionGranted() {
    }

    default void onPermissionDenied() {
    }

    default void onPermissionPermanentlyDenied() {
    }

    default void onPermissionRationale() {
    }
}
