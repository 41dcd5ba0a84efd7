package viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

/**
 * The pager page ImportThemeFragment asks ThemesActivity to show. Shared through the activity's
 * ViewModelProvider; it holds no value until the first request.
 */
public class ThemeSelectionViewModel extends ViewModel {

    private final MutableLiveData<Integer> pagerPosition = new MutableLiveData<>();

    public void setCurrentPage(int position) {
        pagerPosition.setValue(position);
    }

    public LiveData<Integer> getPagerPosition() {
        return pagerPosition;
    }
}
