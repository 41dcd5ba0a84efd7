package viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

/**
 * Carries the default theme picked on ThemeFragment to ImportThemeFragment. Shared through the
 * activity's ViewModelProvider; it holds no value until the first pick.
 */
public class ThemeViewModel extends ViewModel {

    private final MutableLiveData<Integer> themePosition = new MutableLiveData<>();

    public void updateTheme(int position) {
        themePosition.setValue(position);
    }

    public LiveData<Integer> getThemePosition() {
        return themePosition;
    }
}
