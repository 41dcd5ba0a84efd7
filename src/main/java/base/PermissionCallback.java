package base;

import java.util.Map;
import java.util.function.Predicate;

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

    /**
     * Tells callback the answer to a permission request; askAgain says whether the system would
     * ask again for a refused permission.
     */
    static void answer(PermissionCallback callback, Map<String, Boolean> result, Predicate<String> askAgain) {
        if (!result.isEmpty() && !result.containsValue(false)) {
            callback.onPermissionGranted();
            return;
        }
        for (Map.Entry<String, Boolean> entry : result.entrySet()) {
            if (!entry.getValue() && !askAgain.test(entry.getKey())) {
                callback.onPermissionPermanentlyDenied();
                return;
            }
        }
        callback.onPermissionDenied();
    }
}
