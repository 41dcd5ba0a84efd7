/*
 * Sets up the ad SDKs when the process starts and shows an app open ad each time the whole app
 * comes back to the foreground. onCreate stores the static instance, registers this class for
 * activity callbacks and for the process lifecycle, initializes Google Mobile Ads with test device
 * IDs and Audience Network, and then builds AppOpenAdManager. onActivityStarted records the latest
 * started activity, and the process ON_START event hands that activity to the manager. The manager
 * holds one loaded ad and two flags for loading and showing. An ad counts as usable only if it is
 * under four hours old.
 */
package com.quabetec.myphoto.themedialer.util;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.facebook.ads.AudienceNetworkAds;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.quabetec.myphoto.themedialer.R;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class DialerBaseApplication extends Application implements Application.ActivityLifecycleCallbacks, LifecycleObserver {
    private static final String TAG = DialerBaseApplication.class.getSimpleName();
    private Activity currentActivity;
    /**
     * Static handle to the running application, assigned at the start of onCreate.
     */
    public static DialerBaseApplication instance;
    /**
     * Built as the last step of onCreate; onActivityStarted reads its isShowingAd flag, and the
     * foreground event calls into it.
     */
    public AppOpenAdManager appOpenAdManager;
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    @Override
    public Context getApplicationContext() {
        return super.getApplicationContext();
    }

    /**
     * Interface definition for a callback to be invoked when an app open ad is complete.
     */
    public interface AdCompleteListener {
        void onFinished();
    }

    /**
     * Shows the ad if one isn't already showing.
     */
    public void showAdIfAvailable(@NonNull final Activity activity,
                                  @NonNull final AdCompleteListener adCompleteListener) {

        // The manager calls the listener at once when no fresh ad is loaded, or later when the ad
        // is dismissed or fails to show. If an ad is already showing, it returns without ever
        // calling the listener.
        appOpenAdManager.showAd(activity, adCompleteListener);
    }

	/**
	 * Completion callback for MobileAds.initialize; the status is ignored.
	 */
	private static void onAdsInitialized(InitializationStatus initializationStatus) {}

	@Override
	public void onCreate() {
		super.onCreate();
		Log.d(TAG, "onCreate() called");
		instance = this;
		// add for admob
		StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
		// The builder has no detections or penalties enabled, so this installs an empty VM policy.
		StrictMode.setVmPolicy(builder.build());
		// Lets onActivityStarted track which activity the foreground ad should be shown over.
		registerActivityLifecycleCallbacks(this);
		MobileAds.initialize(this, DialerBaseApplication::onAdsInitialized);
		// Ad requests from the devices with these IDs get test ads once the configuration below is
		// applied.
		List<String> testDeviceIds = Arrays.asList(new String[]{"117C5A06C5C8B8FD1864DF21B299DABE", "5F9F185F540C85AC2852F0983F6C8A8B"});
		RequestConfiguration requestConfiguration = new RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).build();
		MobileAds.setRequestConfiguration(requestConfiguration);
		AudienceNetworkAds.initialize(this);
		// ProcessLifecycleOwner sends ON_START when the app's first activity starts after the app
		// was fully in the background, which runs onMoveToForeground.
		ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
		appOpenAdManager = new AppOpenAdManager(this);
	}

	@Override
	public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle bundle) {

	}

	@Override
	public void onActivityStarted(@NonNull Activity activity) {
		// Updating the currentActivity only when an ad is not showing keeps it from being
		// the ad's own activity.
		if (!appOpenAdManager.isShowingAd) {
			currentActivity = activity;
		}
	}

	@Override
	public void onActivityResumed(@NonNull Activity activity) {

	}

	@Override
	public void onActivityPaused(@NonNull Activity activity) {

	}

	@Override
	public void onActivityStopped(@NonNull Activity activity) {

	}

	@Override
	public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle bundle) {

	}

	@Override
	public void onActivityDestroyed(@NonNull Activity activity) {

	}

	/**
	 * Passes the activity that onActivityStarted recorded last, with a listener that does nothing.
	 */
	@OnLifecycleEvent(Lifecycle.Event.ON_START)
	protected void onMoveToForeground() {
		// Show the ad (if available) when the app moves to foreground.
		appOpenAdManager.showAdOnForeground(currentActivity);
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	/**
	 * Keeps at most one loaded AppOpenAd. isLoadingAd stops duplicate loads, and isShowingAd stops
	 * a second show while one is on screen.
	 */
	public class AppOpenAdManager {
		private AppOpenAd appOpenAd = null;
		private boolean isLoadingAd = false;
		/**
		 * True from just before show until the ad is dismissed or fails to show.
		 */
		public boolean isShowingAd = false;
		/**
		 * Set to true only on dismissal and never reset here.
		 */
		public boolean wasShown = false;
		/**
		 * Epoch milliseconds of the last successful load, used by wasLoadedWithin.
		 */
		private long loadTime = 0;
		private String adUnitId;
		public AppOpenAdManager(DialerBaseApplication application) {
			 adUnitId = application.getResources().getString(R.string.admob_open_app);
		}
		public void loadAd(Context context) {
			// Returns early when a request is in flight or a fresh ad is already held, so there is
			// never more than one pending request.
			if (isLoadingAd || isAdAvailable()) {
				return;
			}
			isLoadingAd = true;
			AdRequest request = new AdRequest.Builder().build();
			// Both callbacks clear isLoadingAd, so a later loadAd can try again after either
			// success or failure.
			AppOpenAd.load(context, adUnitId, request, AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, new AppOpenAd.AppOpenAdLoadCallback() {
				@Override
				public void onAdLoaded(@NonNull AppOpenAd ad) {
					appOpenAd = ad;
					isLoadingAd = false;
					loadTime = (new Date()).getTime();
					Log.d("AppOpenAdManager", "onAdLoaded.");
				}
				@Override
				public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
					// appOpenAd keeps whatever it held before, so a failed load never replaces an
					// existing ad.
					isLoadingAd = false;
					Log.d("AppOpenAdManager", "onAdFailedToLoad: " + loadAdError.getMessage());
				}
			});
		}

		private void showAdOnForeground(Activity activity) {
			showAd(activity, new AdCompleteListener() {
				@Override
				public void onFinished() {
				}
			});
		}

		private void showAd(Activity activity, final AdCompleteListener listener) {
			if (isShowingAd) {
				Log.d("AppOpenAdManager", "The app open ad is already showing.");
				// The listener is not called on this path.
				return;
			}
			if (!isAdAvailable()) {
				Log.d("AppOpenAdManager", "The app open ad is not ready yet.");
				// Calling the listener right away lets the caller continue even when there is
				// nothing to show.
				listener.onFinished();
				return;
			}
			Log.d("AppOpenAdManager", "Will show ad.");
			// Registered before show so that dismissal or a show failure resets the flags and
			// releases the ad.
			this.appOpenAd.setFullScreenContentCallback(new FullScreenContentCallback() {
				@Override
				public void onAdDismissedFullScreenContent() {
					// Clearing the ad makes isAdAvailable false, so the same ad is never shown
					// twice.
					appOpenAd = null;
					isShowingAd = false;
					wasShown = true;
					Log.d("AppOpenAdManager", "onAdDismissedFullScreenContent.");
					listener.onFinished();

				}

				@Override
				public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
					appOpenAd = null;
					isShowingAd = false;
					Log.d("AppOpenAdManager", "onAdFailedToShowFullScreenContent: " + adError.getMessage());
					listener.onFinished();
					// A new load starts only after a show failure; the dismissal path doesn't
					// reload.
					loadAd(activity);
				}

				@Override
				public void onAdShowedFullScreenContent() {
					Log.d("AppOpenAdManager", "onAdShowedFullScreenContent.");
				}
			});
			// Set before show, so onActivityStarted for the ad's own activity doesn't overwrite
			// currentActivity.
			isShowingAd = true;
			this.appOpenAd.show(activity);
		}

		private boolean isAdAvailable() {
			return appOpenAd != null && wasLoadedWithin(4);
		}

		private boolean wasLoadedWithin(long numHours) {
			long dateDifference = (new Date()).getTime() - loadTime;
			long numMilliSecondsPerHour = 3600000;
			// 3,600,000 × 4 = 14,400,000 ms. Because the test is strict less-than, an ad loaded at
			// 10:00 is usable up to just before 14:00 and counts as expired at exactly 14:00.
			return (dateDifference < (numMilliSecondsPerHour * numHours));
		}
	}
}
