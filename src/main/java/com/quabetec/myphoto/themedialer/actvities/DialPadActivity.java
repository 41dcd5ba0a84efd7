/*
 * Shows a two-page pager, dial pad first and contacts second, with a tab strip that
 * TabLayoutMediator keeps in step with swipes. When started with intent data, onCreate drops the
 * first four characters to get a phone number and passes it to the activity-scoped
 * DialerViewModel. The current-page LiveData of that same view model drives selectTab, so anything
 * holding the view model can switch pages. The observer is registered before the adapter is set,
 * but LiveData waits for the started state before it delivers, so no page change arrives before
 * the pager has content.
 */
package com.quabetec.myphoto.themedialer.actvities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.quabetec.myphoto.themedialer.R;

import base.BaseActivity;

import app.dialer.ContactsFragment;
import app.dialer.DialpadFragment;

import viewmodel.DialerViewModel;

public class DialPadActivity extends BaseActivity {

    public ViewPager2 viewPager;
    public TabLayout tabLayout;
    /**
     * Empty unless the launching intent carries data; then it holds the data string minus its
     * first four characters.
     */
    public String phoneNumber = "";
    /**
     * Assigned only when the intent has data and otherwise null; the page observer fetches its own
     * reference, and ViewModelProvider returns the same activity-scoped instance either way.
     */
    public DialerViewModel viewModel;


    /**
     * Page order must match configureTab, which labels position 0 DialPad and every other position
     * Contacts.
     */
    public class DialPadPagerAdapter extends FragmentStateAdapter {

        @Override
        public int getItemCount() {
            return 2;
        }

        public DialPadPagerAdapter(@NonNull FragmentActivity fragmentActivity) {
            super(fragmentActivity);
        }

        @NonNull
        @Override
        public Fragment createFragment(int position) {
            // ViewPager2 asks only for positions below getItemCount, so with a count of 2 the
            // final fallback branch is not reached.
            if (position == 0) {
                return new DialpadFragment();
            } else if (position == 1) {
                return new ContactsFragment();
            } else {
                return new DialpadFragment();
            }
        }
    }

    /**
     * ViewPager2 clamps the index to the adapter range, so a value such as 5 shows page 1; a null
     * value posted to the LiveData would throw while unboxing.
     */
    private void selectTab(Integer num) {
        this.viewPager.setCurrentItem(num);
    }

    private static void configureTab(TabLayout.Tab tab, int position) {
        String message;
        if (position == 0) {
            message = "DialPad";
        } else {
            message = "Contacts";
        }

        tab.setText(message);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dial_pad);


        Intent intent = getIntent();
        if (intent.getData() != null) {
            Log.d("intent received", intent.getData().toString());
            String phoneNumber = intent.getData().toString();
            // Data shorter than four characters makes the substring below throw
            // StringIndexOutOfBoundsException. For example, tel:5551234 leaves 5551234.
            // drop the four-character URI scheme prefix
            this.phoneNumber = phoneNumber.substring(4);
            Log.d("intent received", "Received phone number : " + this.phoneNumber);
            this.viewModel = new ViewModelProvider(this).get(DialerViewModel.class);
            this.viewModel.setPhoneNumber(this.phoneNumber);
        }

        this.viewPager = findViewById(R.id.vp_tutorial);
        this.tabLayout = findViewById(R.id.tl_tutorial);

        // For example, setting the view model's current page to 1 moves the pager, and with it the
        // tab strip, to Contacts.
        new ViewModelProvider(this).get(DialerViewModel.class).getCurrentPage().observe(this, new Observer<Integer>() {
            @Override

            public final void onChanged(Integer page) {

                selectTab(page);
            }
        });
        this.viewPager.setAdapter(new DialPadPagerAdapter(this));
        // attach() needs the adapter already set, because TabLayoutMediator throws if the pager
        // has none; after that it creates one tab per adapter item.
        new TabLayoutMediator(this.tabLayout, this.viewPager, new TabLayoutMediator.TabConfigurationStrategy() {
            @Override
            public final void onConfigureTab(@NonNull TabLayout.Tab tab, int position) {
                DialPadActivity.configureTab(tab, position);
            }
        }).attach();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }
}
