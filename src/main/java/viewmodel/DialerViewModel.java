package viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

/**
 * Shared by DialPadActivity and its two pages: the number to show on the dial pad (from a tel:
 * link or a tapped contact) and the page to select.
 */
public class DialerViewModel extends ViewModel {

    private final MutableLiveData<String> number = new MutableLiveData<>();
    private final MutableLiveData<Integer> currentPage = new MutableLiveData<>();

    public LiveData<String> getNumber() {
        return number;
    }

    public void setPhoneNumber(String phoneNumber) {
        number.setValue(phoneNumber);
    }

    public void selectContact(String contact) {
        number.setValue(contact);
    }

    public void setSelectedTab(int position) {
        currentPage.setValue(position);
    }

    public LiveData<Integer> getCurrentPage() {
        return currentPage;
    }
}
