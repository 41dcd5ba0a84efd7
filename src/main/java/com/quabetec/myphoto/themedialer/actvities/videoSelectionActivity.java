/*
 * Lists video themes in a two-column grid filled from VideoThemeViewModel and opens a tapped theme
 * as a VideoThemeFragment. On apply it shows an interstitial and then asks downloadListener to
 * start the download. onCreate shows a progress dialog that showThemes hides when the list
 * arrives, and it loads the banner 5 seconds later. A tap checks the network first; when online it
 * replaces the fragment, shows the apply button and asks MainActivity to load an AdMob
 * interstitial if none is held. Back closes an open theme first; otherwise it finishes, showing an
 * interstitial first unless one was already dismissed after apply.
 */
package com.quabetec.myphoto.themedialer.actvities;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.VideoListAdapter;
import app.dialer.VideoThemeFragment;
import listener.DownloadListener;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.snackbar.Snackbar;
import com.quabetec.myphoto.themedialer.R;
import com.quabetec.myphoto.themedialer.data.VideoThemeResponse;
import com.quabetec.myphoto.themedialer.util.DialerUtils;
import com.quabetec.myphoto.themedialer.util.NetworkUtils;
import com.quabetec.myphoto.themedialer.util.RecyclerItemClickListener;
import com.quabetec.myphoto.themedialer.util.SpacingItemDecoration;

import videotheme.VideoThemeViewModel;
import viewmodel.DialerViewModel;

public class videoSelectionActivity extends AppCompatActivity {

    /**
     * Rebuilt on every showThemes call; onThemeClicked reads the URL and title by position from
     * it.
     */
    public VideoListAdapter adapter;

    public RecyclerView recyclerView;

    /**
     * Shown by onThemeClicked and hidden again when back pops the back stack.
     */
    public MaterialButton applyButton;

    public ProgressDialog progressDialog;

    /**
     * Built once in onCreate and shown again each time a tap finds no network.
     */
    public Snackbar snackbar;
    /**
     * Set from outside through setDownloadListener. Every branch of onApplyClicked calls
     * startDownload on it, so it must be set before apply is pressed.
     */
    public DownloadListener downloadListener;

    public VideoThemeViewModel themeViewModel;

    public DialerViewModel dialerViewModel;
    /**
     * Set only when an interstitial's onAdDismissedFullScreenContent() override runs from apply.
     * After that, back finishes without showing another ad.
     */
    public boolean adShown = false;

    private AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // Same dp width as the themes screen: for example, 720 px at density 2.0 gives 360.
        int adWidth = (int) (widthPixels / density);

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * Sends the toolbar back view through onBackPressed, so it gets the same pop-or-ad handling as
     * the system back key.
     */
    private void onBackClicked(View view) {
        onBackPressed();
    }

    /**
     * The download starts once the ad is dismissed or fails to show, or right away when there is
     * no ad or an exception is thrown.
     */
    private void onApplyClicked(View view) {
        try {
            // fbInterstitialAd is tried first and interstitialAd only when it is null, the same
            // order onBackPressed uses.
            if (MainActivity.getInstance().fbInterstitialAd != null) {
                MainActivity.getInstance().fbInterstitialAd.show(this);
                MainActivity.getInstance().fbInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        adShown = true;
                        MainActivity.getInstance().fbInterstitialAd = null;
                        super.onAdDismissedFullScreenContent();
                        // The download starts only after the ad has closed. The activity stays
                        // open, so the user remains on the opened theme.
                        downloadListener.startDownload();
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        // Ad failed to show
                        MainActivity.getInstance().fbInterstitialAd = null;
                        super.onAdFailedToShowFullScreenContent(adError);
                        // A failed show does not set adShown, so a later back press may still try
                        // to show an ad.
                        downloadListener.startDownload();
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
                        adShown = true;
                        MainActivity.getInstance().interstitialAd = null;
                        super.onAdDismissedFullScreenContent();
                        downloadListener.startDownload();
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        // Ad failed to show
                        MainActivity.getInstance().interstitialAd = null;
                        super.onAdFailedToShowFullScreenContent(adError);
                        downloadListener.startDownload();
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        super.onAdShowedFullScreenContent();
                    }
                });
            } else {
                // With no ad held, the download starts immediately.
                downloadListener.startDownload();
            }

        } catch (Exception e) {
            e.printStackTrace();
            // An exception, for example from a null MainActivity instance, still starts the
            // download.
            downloadListener.startDownload();
        }
    }

    /**
     * Action of the no-internet snackbar. Its body is empty, so pressing the action only closes
     * the snackbar, which Snackbar does itself on an action click.
     */
    private static void onSettingsClicked(View view) {
    }

    /**
     * If the network check itself throws, the click goes ahead as if online. When offline,
     * snackbar.show() is called and nothing opens.
     */
    private void onThemeClicked(View view, int pos) {

        try {
            if (!NetworkUtils.isNetworkAvailable(this)) {
                snackbar.show();
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Bundle bundle = new Bundle();
        // The video URL and title reach VideoThemeFragment as arguments under the DialerUtils
        // keys.
        bundle.putString(DialerUtils.KEY_VIDEO_URL, adapter.getVideoAt(pos).getVideoUrl());
        bundle.putString(DialerUtils.KEY_VIDEO_TITLE, adapter.getVideoAt(pos).getVideoTitle());
        DialerUtils.replaceFragment(this, new VideoThemeFragment(), bundle);
        applyButton.setVisibility(View.VISIBLE);
        try {
            // Only interstitialAd is checked, so a load is requested even when fbInterstitialAd is
            // held. Errors here are logged and do not undo the opened theme.
            if (MainActivity.getInstance().interstitialAd == null) {
                MainActivity.getInstance().loadAdmobInterstitial();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showThemes(VideoThemeResponse response) {

        // Called on every LiveData emission. The adapter is rebuilt each time and the progress
        // dialog hidden, even when the list is empty.
        adapter = new VideoListAdapter(this, response.getVideoThemeItems());
        recyclerView.setAdapter(adapter);
        Log.i("LD-exception", String.valueOf(response.getVideoThemeItems().size()));
        hideProgressDialog();
    }

    /**
     * Target of the 5000 ms post in onCreate.
     */
    private void showDelayedAd() {
        loadBannerAd();
    }

    @Override
    public void onBackPressed() {
        FragmentManager fm = getSupportFragmentManager();
        // While fm.getBackStackEntryCount() is positive, back calls fm.popBackStack() and hides
        // apply, so apply is visible only while a theme is opened.
        if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStack();
            applyButton.setVisibility(View.GONE);
        } else {
            // After a dismissed apply ad, back closes without a second interstitial.
            if (adShown) {
                finish();
            } else {
                // Same ad order as onApplyClicked, but here each path, including an exception,
                // ends in finish().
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

                            @Override
                            public void onAdShowedFullScreenContent() {
                                super.onAdShowedFullScreenContent();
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
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_selection);
        // The dialog must exist before showProgressDialog below and before any showThemes call
        // hides it.
        progressDialog = new ProgressDialog(this);
        themeViewModel = new ViewModelProvider(this).get(VideoThemeViewModel.class);
        dialerViewModel = new ViewModelProvider(this).get(DialerViewModel.class);
        showProgressDialog();
        findViewById(R.id.backpress).setOnClickListener((View view) -> this.onBackClicked(view));
        applyButton = findViewById(R.id.apply_theme);
        applyButton.setOnClickListener((view) -> this.onApplyClicked(view));
        // Anchored to parent_container, which must be in activity_video_selection.
        snackbar = Snackbar.make(findViewById(R.id.parent_container), getResources().getString(R.string.txt_no_internet), Snackbar.LENGTH_LONG);
        snackbar.setAction(getResources().getString(R.string.quabetec_dialer_setting), (v) -> videoSelectionActivity.onSettingsClicked(v));
        recyclerView = findViewById(R.id.call_screen_themes);
        recyclerView.setHasFixedSize(false);
        // The grid has two columns; SpacingItemDecoration adds the item spacing.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new SpacingItemDecoration(20, 15, 20, 15));

        // Forced left-to-right so the grid order is not mirrored in right-to-left locales.
        recyclerView.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        // RecyclerItemClickListener hands the tapped view and its adapter position to
        // onThemeClicked.
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this, this::onThemeClicked));
        themeViewModel.getVideoThemes().observe(this, (response) -> videoSelectionActivity.this.showThemes(response));
        // The banner is requested 5000 ms after onCreate on the main looper, separately from the
        // theme list load.
        new Handler(Looper.getMainLooper()).postDelayed(this::showDelayedAd, 5000);
    }


    /**
     * Uses the caller banner unit id. Each call appends another AdView to the container.
     */
    public void loadBannerAd() {
        AdView adView = new AdView(this);
        adView.setAdUnitId(getString(R.string.am_banner_fb_caller));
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

    /**
     * The fragment or component that performs the download registers itself here before apply can
     * start it.
     */
    public void setDownloadListener(DownloadListener downloadListener) {
        this.downloadListener = downloadListener;
    }

    /**
     * No null check; the dialog is created in onCreate before anything can call this.
     */
    public void hideProgressDialog() {
        progressDialog.dismiss();
        Log.i("videoSelectionActivity", "PDialog-> dismiss");
    }

    /**
     * Unlike the dialog on the themes screen, this one has an empty title and can be closed with
     * back, but not by touching outside it.
     */
    public void showProgressDialog() {
        progressDialog.setTitle("");
        progressDialog.setMessage(getResources().getString(R.string.txt_loading));
        progressDialog.show();
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(true);
        Log.i("videoSelectionActivity", "PDialog-> running");
    }

}
