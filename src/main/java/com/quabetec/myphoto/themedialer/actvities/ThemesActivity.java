/*
 * Shows two theme pages in a ViewPager, with an apply button and an adaptive banner, and keeps a
 * small state machine in state (IDLE, SELECT, APPLIED) that decides what back does. onCreate
 * builds both fragments, wires the back and apply views, and observes the ThemeSelectionViewModel
 * pager position. Each position it emits selects that page 100 ms later and moves state to SELECT.
 * Apply, or the positive button of the exit dialog, runs ImportTask, which saves
 * importThemeFragment's bitmap off the main thread while a progress dialog is up. On success it
 * calls showApplyAd, which shows an interstitial, stores KEY_THEME_APPLIED and finishes. Both
 * interstitial slots are read from and cleared on the shared MainActivity.getInstance() object, so
 * a shown ad is gone for other screens too.
 */
package com.quabetec.myphoto.themedialer.actvities;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.tabs.TabLayout;
import com.quabetec.myphoto.themedialer.R;
import com.quabetec.myphoto.themedialer.util.DialerUtils;
import com.quabetec.myphoto.themedialer.util.PreferenceHelper;

import app.adapter.ThemePagerAdapter;
import app.dialer.ImportThemeFragment;
import app.dialer.ThemeFragment;
import state.DialState;
import viewmodel.ThemeSelectionViewModel;

import java.util.LinkedHashMap;
import java.util.Map;

import dialogs.BaseDialog;
import dialogs.DialogButton;
import dialogstyle.HeaderType;
import headerdialog.HeaderDialog;

public final class ThemesActivity extends AppCompatActivity {
    private ImportThemeFragment importThemeFragment;
    private ThemeFragment defaultThemeFragment;
    private PreferenceHelper tinydb;
    private ProgressDialog progressDialog;
    /**
     * Starts at IDLE. selectPage sets SELECT, the leave button resets it to IDLE, and each
     * finished apply path sets APPLIED. onBackPressed switches on this value whenever the pager is
     * not on page 1.
     */
    private DialState state = DialState.IDLE;
    /**
     * Filled lazily by findCachedView and kept for the activity's lifetime, so cached views always
     * belong to the layout set in onCreate.
     */
    public Map<Integer, View> viewCache = new LinkedHashMap<>();

    /**
     * Target of the Runnable posted 300 ms after the apply-changes button closes the exit dialog.
     */
    private static final void startImportDelayed(ThemesActivity activity) {
        activity.startImport();
    }

    /**
     * Negative button of the exit dialog. Setting IDLE before the delayed back press makes that
     * press take the IDLE branch and leave through finishWithAd, instead of opening the dialog
     * again. The 300 ms delay lets the dialog close first.
     */
    private static final void onLeaveDialogClicked(final ThemesActivity activity, BaseDialog dialog, DialogButton which) {
        activity.state = DialState.IDLE;
        dialog.dismiss();
        new Handler(Looper.getMainLooper()).postDelayed(() -> onBackPressedDelayed(activity), 300);
    }

    private static final void onBackPressedDelayed(ThemesActivity activity) {
        activity.onBackPressed();
    }

    /**
     * Runs after a successful import. The first non-null ad among fbInterstitialAd and
     * interstitialAd is shown. The applied flag and APPLIED state are written when that ad is
     * dismissed or fails to show, or right away when there is no ad or an exception is thrown.
     */
    private final void showApplyAd() {
        // Posted to the main looper with a 100 ms delay, so it runs after handlePostExecute has
        // already dismissed the progress dialog.
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            try {
                // fbInterstitialAd takes priority; interstitialAd is only tried when
                // fbInterstitialAd is null, so at most one ad is shown per call.
                if (MainActivity.getInstance().fbInterstitialAd != null) {
                    MainActivity.getInstance().fbInterstitialAd.show(this);
                    MainActivity.getInstance().fbInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            // Clearing the shared slot means the next caller uses the other slot,
                            // or the no-ad branch, unless MainActivity stores a new ad.
                            MainActivity.getInstance().fbInterstitialAd = null;
                            tinydb.putBoolean(DialerUtils.KEY_THEME_APPLIED, true);
                            state = DialState.APPLIED;
                            super.onAdDismissedFullScreenContent();
                            finish();
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            // Ad failed to show
                            MainActivity.getInstance().fbInterstitialAd = null;
                            // A failed show records the applied theme and closes, as a dismissed
                            // ad does.
                            tinydb.putBoolean(DialerUtils.KEY_THEME_APPLIED, true);
                            state = DialState.APPLIED;
                            super.onAdFailedToShowFullScreenContent(adError);
                            finish();
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                        }
                    });
                } else if (MainActivity.getInstance().interstitialAd != null) {
                    MainActivity.getInstance().interstitialAd.show(this);
                    MainActivity.getInstance().interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            MainActivity.getInstance().interstitialAd = null;
                            tinydb.putBoolean(DialerUtils.KEY_THEME_APPLIED, true);
                            state = DialState.APPLIED;
                            super.onAdDismissedFullScreenContent();
                            finish();
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            // Ad failed to show
                            MainActivity.getInstance().interstitialAd = null;
                            tinydb.putBoolean(DialerUtils.KEY_THEME_APPLIED, true);
                            state = DialState.APPLIED;
                            super.onAdFailedToShowFullScreenContent(adError);
                            finish();
                        }
                    });
                } else {
                    // No ad is held, so the theme is marked applied and the activity closes at
                    // once.
                    state = DialState.APPLIED;
                    tinydb.putBoolean(DialerUtils.KEY_THEME_APPLIED, true);
                    finish();
                }
            } catch (Exception e) {
                // Any exception, for example from a null MainActivity instance, still records the
                // apply and finishes, so a saved theme always ends in APPLIED.
                state = DialState.APPLIED;
                tinydb.putBoolean(DialerUtils.KEY_THEME_APPLIED, true);
                finish();
                e.printStackTrace();
            }
        }, 100);
    }

    /**
     * onBackPressed treats index 1 as the page to leave and index 0 as the page to return to, so
     * the order in which the adapter places the two fragments decides where back goes.
     */
    private final void setupViewPager(ImportThemeFragment importThemeFragment, ThemeFragment defaultThemeFragment) {
        ThemePagerAdapter adapter = new ThemePagerAdapter(getSupportFragmentManager(), importThemeFragment, defaultThemeFragment);
        ((ViewPager) findCachedView(R.id.viewPager)).setAdapter(adapter);
        ((TabLayout) findCachedView(R.id.tabLayout)).setupWithViewPager((ViewPager) findCachedView(R.id.viewPager));
    }

    /**
     * Must run after setContentView, because it looks up views in the inflated layout. The
     * observer is registered before setupViewPager, but LiveData only delivers values once the
     * activity is started, by which time onCreate has set the adapter.
     */
    private final void init() {
        progressDialog = new ProgressDialog(this);
        // backpress is fetched with findViewById directly, so it never enters viewCache.
        findViewById(R.id.backpress).setOnClickListener((v) -> onBackClick(this, v));
        ((MaterialButton) findCachedView(R.id.applyButton)).setOnClickListener((v) -> onImportClick(this, v));
        ThemeSelectionViewModel viewModel = new ViewModelProvider(this).get(ThemeSelectionViewModel.class);
        viewModel.getPagerPosition().observe(this, (pagerPos) -> onPagerPosition(this, pagerPos));
    }

    /**
     * getBitmapTheme() is read on the main thread, and only the file write happens in
     * doInBackground. A fresh ImportTask is built on every call because an AsyncTask instance can
     * execute only once.
     */
    private final void startImport() {
        new ImportTask().execute(importThemeFragment.getBitmapTheme());
    }

    /**
     * Uses the same ad order as showApplyAd but does not write the preference or change state. It
     * is reached from onBackPressed in IDLE. Each path ends in finish(), either at once or in an
     * ad callback.
     */
    private final void finishWithAd() {
        try {
            if (MainActivity.getInstance().fbInterstitialAd != null) {
                MainActivity.getInstance().fbInterstitialAd.show(this);
                MainActivity.getInstance().fbInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        MainActivity.getInstance().fbInterstitialAd = null;
                        super.onAdDismissedFullScreenContent();
                        finish();
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        // Ad failed to show
                        MainActivity.getInstance().fbInterstitialAd = null;
                        super.onAdFailedToShowFullScreenContent(adError);
                        finish();
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                    }
                });
            } else if (MainActivity.getInstance().interstitialAd != null) {
                MainActivity.getInstance().interstitialAd.show(this);
                MainActivity.getInstance().interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        MainActivity.getInstance().interstitialAd = null;
                        super.onAdDismissedFullScreenContent();
                        finish();
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        // Ad failed to show
                        MainActivity.getInstance().interstitialAd = null;
                        super.onAdFailedToShowFullScreenContent(adError);
                        finish();
                    }
                });
            } else {
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
    }

    /**
     * Order matters: tinydb must exist before any ImportTask finishes, the fragments before init
     * and setupViewPager, and the banner needs the ad container from the inflated layout.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_themes);
        tinydb = new PreferenceHelper(this);
        this.importThemeFragment = new ImportThemeFragment();
        this.defaultThemeFragment = new ThemeFragment();
        this.init();
        this.setupViewPager(importThemeFragment, defaultThemeFragment);
        loadBannerAd();
    }

    /**
     * Checks viewCache first and falls back to findViewById. Only non-null results are stored, so
     * an id missing from the layout is searched again on every call and returns null each time.
     */
    public View findCachedView(int id) {
        Map<Integer, View> cache = this.viewCache;
        View view = cache.get(id);
        if (view == null) {
            view = this.findViewById(id);
            if (view == null) {
                return null;
            } else {
                cache.put(id, view);
                return view;
            }
        } else {
            return view;
        }
    }

    /**
     * Each call appends a new AdView to quabetec_dialer_ad_container and sizes it with getAdSize
     * before loading a fresh request.
     */
    public final void loadBannerAd() {
        AdView adView = new AdView(this);
        adView.setAdUnitId(getString(R.string.am_banner_fb_themes));
        LinearLayout adContainer = findViewById(R.id.quabetec_dialer_ad_container);
        // Add the AdView to the LinearLayout
        adContainer.addView(adView);
        // Create an AdRequest
        AdRequest adRequest = new AdRequest.Builder().build();
        // Set the AdSize for the AdView
        adView.setAdSize(getAdSize());
        // Load the ad
        adView.loadAd(adRequest);
    }

    private final AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // Dividing pixels by density gives the width in dp. For example, 1080 px at density 2.625
        // gives 411.43, which the int cast truncates to 411.
        int adWidth = (int) (widthPixels / density);

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * Inner class, so its callbacks reach the activity's fragment, dialog and toast context. The
     * Boolean result is whatever saveBitmapToFile returns for the one bitmap passed in.
     */
    public final class ImportTask extends AsyncTask<Bitmap, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Bitmap... bitmaps) {
            // Only bitmaps[0] is used; startImport passes exactly one bitmap.
            return importThemeFragment.saveBitmapToFile(bitmaps[0]);
        }

        /**
         * Both cancel paths dismiss the progress dialog, which cannot be cancelled by the user, so
         * it does not stay on screen.
         */
        protected void handleCancelled(boolean result) {
            super.onCancelled(result);
            hideProgressDialog();
        }

        protected void handlePostExecute(boolean result) {
            super.onPostExecute(result);
            hideProgressDialog();
            // true continues into the ad-then-finish flow; false leaves the user on the screen
            // with an error toast, and state is unchanged.
            if (result) {
                applyAfterImport(ThemesActivity.this);
            } else {
                Toast.makeText(ThemesActivity.this, getResources().getString(R.string.toast_unexpected_error), Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected void onCancelled(Boolean result) {
            handleCancelled(result);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            handlePostExecute(result);
        }

        /**
         * AsyncTask's default onCancelled(Result) calls this overload, so
         * super.onCancelled(result) in handleCancelled also lands here and hideProgressDialog runs
         * twice on a cancel.
         */
        protected void onCancelled() {
            super.onCancelled();
            hideProgressDialog();
        }

        /**
         * Runs on the main thread before doInBackground, so the loading dialog covers the whole
         * save.
         */
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog();
        }
    }

    private static final void onBackClick(ThemesActivity activity, View v) {
        activity.onBackPressed();
    }

    private static final void onImportClick(ThemesActivity activity, View v) {
        activity.startImport();
    }

    /**
     * Each value the view model emits is applied 100 ms later on the main looper.
     */
    private static final void onPagerPosition(final ThemesActivity activity, final Integer pagerPos) {
        new Handler(Looper.getMainLooper()).postDelayed(() -> selectPage(activity, pagerPos), 100);
    }

    /**
     * Selecting a page also makes the apply button visible and sets SELECT, so
     * a later back press asks for confirmation.
     */
    private static final void selectPage(ThemesActivity activity, Integer pagerPos) {
        ViewPager viewPager = (ViewPager) activity.findCachedView(R.id.viewPager);
        viewPager.setCurrentItem(pagerPos);
        ((MaterialButton) activity.findCachedView(R.id.applyButton)).setVisibility(View.VISIBLE);
        activity.state = DialState.SELECT;
    }

    /**
     * The 300 ms delay lets the dialog close before the import starts and the progress dialog
     * opens. state stays SELECT while the import runs.
     */
    private static final void onApplyChangesClicked(final ThemesActivity activity, BaseDialog dialog, DialogButton which) {
        dialog.dismiss();
        new Handler(Looper.getMainLooper()).postDelayed(() -> startImportDelayed(activity), 300);
    }

    /**
     * Static accessor for code outside the activity that needs the import fragment instance
     * created in onCreate.
     */
    public static final ImportThemeFragment getImportThemeFragment(ThemesActivity activity) {
        return activity.importThemeFragment;
    }

    /**
     * Lets outside code set the state that drives onBackPressed, for example back to IDLE so that
     * back leaves directly.
     */
    public final void setState(DialState state) {
        this.state = state;
    }

    @Override
    public void onBackPressed() {
        // On page 1, back only returns to page 0 and leaves state untouched; the state switch runs
        // only from page 0.
        if (((ViewPager) findCachedView(R.id.viewPager)).getCurrentItem() == 1) {
            ((ViewPager) findCachedView(R.id.viewPager)).setCurrentItem(0);
        } else {
            switch (state) {
                case IDLE:
                    finishWithAd();
                    break;
                case APPLIED:
                    // APPLIED runs the import again, which on success leads back through
                    // showApplyAd to finish().
                    startImport();
                    break;
                case SELECT: {
                    // Cancelling the dialog (setCancelable(true)) keeps state at SELECT, so the
                    // next back press shows it again.
                    new HeaderDialog.Builder(this)
                            .setCancelable(true)
                            .setTitle(getResources().getString(R.string.dialer_exit_changes_title))
                            .setAutoDismiss(true)
                            .setHeaderType(HeaderType.HEADER_WITH_TITLE)
                            .setHeaderColor(R.color.colorPrimaryDark)
                            .setMessage(getResources().getString(R.string.dialer_pad_exit_message))
                            .setPositiveText(getResources().getString(R.string.dialer_dialog_apply_changes))
                            .onPositiveClick((dialog, which) -> onApplyChangesClicked(this, dialog, which))
                            .setNegativeText(getResources().getString(R.string.dialer_dialog_leave))
                            .onNegativeClick((dialog, which) -> onLeaveDialogClicked(this, dialog, which))
                            .show();
                }
            }
        }
    }

    /**
     * Static entry point that ImportTask uses after a successful save.
     */
    public static final void applyAfterImport(ThemesActivity activity) {
        activity.showApplyAd();
    }

    /**
     * Static accessor that exposes the preference helper created in onCreate.
     */
    public static final PreferenceHelper getTinyDb(ThemesActivity activity) {
        return activity.tinydb;
    }

    /**
     * The null check covers calls before onCreate has created the dialog. Both cancel flags are
     * false, so neither back nor an outside touch can close it while the bitmap is being saved.
     */
    public final void showProgressDialog() {
        if (progressDialog != null) {
            progressDialog.setTitle(getResources().getString(R.string.txt_loading_ad_title));
            progressDialog.setMessage(getResources().getString(R.string.txt_loading_ad));
            progressDialog.show();
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);
        }
        Log.i("videoSelectionActivity", "PDialog-> running");

    }

    /**
     * Safe to call when the dialog is not showing, which matters because a cancel reaches this
     * twice.
     */
    public final void hideProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        Log.i("videoSelectionActivity", "PDialog-> dismiss");

    }
}
