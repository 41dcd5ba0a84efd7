/*
 * Drives the home screen: four feature buttons, a side drawer, a banner ad and two interstitial ad
 * slots. onCreate runs the setup in order: it shows the welcome permission dialog when no consent
 * is stored, builds the drawer, binds the buttons, then starts the first loads for both
 * interstitial slots and the banner. Each slot is filled later by its own load callback and
 * emptied when its ad is dismissed or fails to show, so click handlers act on whatever the slots
 * hold at tap time. The back key pops a fragment back-stack entry if there is one; otherwise it
 * opens an exit dialog that can finish the activity.
 */
package com.quabetec.myphoto.themedialer.actvities;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ShareCompat;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.BaseAdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.quabetec.myphoto.themedialer.R;
import com.quabetec.myphoto.themedialer.util.DialerUtils;
import com.quabetec.myphoto.themedialer.util.PreferenceHelper;

import com.mikepenz.materialdrawer.AccountHeader;
import com.mikepenz.materialdrawer.AccountHeaderBuilder;
import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.DrawerBuilder;
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;
import com.mikepenz.materialdrawer.model.ProfileDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IProfile;

import dialogs.BaseDialog;
import dialogs.DialogButton;
import dialogstyle.HeaderType;
import headerdialog.HeaderDialog;

import base.BaseActivity;
import base.PermissionCallback;

import app.dialer.WelcomePermissionDialog;

import privacy.PrivacyPolicyFragment;

/**
 * Home screen. Each of the four home buttons runs the same sequence. It requests its permissions,
 * then shows a held interstitial, trying the interstitialAd slot before the fbInterstitialAd slot.
 * The target screen opens when that ad is dismissed or fails to show, or directly when neither slot
 * holds an ad.
 */
public class MainActivity extends BaseActivity {

    /**
     * Opens and closes the drawer through toggleDrawer; it takes the place of the action-bar
     * toggle, which setupDrawer turns off.
     */
    public ImageView drawerButton;

    /**
     * Set to the most recently created MainActivity in onCreate and never cleared here;
     * getInstance returns null until an onCreate has run.
     */
    public static MainActivity instance;
    public AccountHeader accountHeader;
    public Drawer drawer;
    /**
     * Set by interstitialCallback when a load succeeds. It is nulled on load failure and after the
     * ad is dismissed or fails to show, so a non-null value means an ad that has not yet been
     * used.
     */
    public InterstitialAd interstitialAd;
    /**
     * Created in initAdmobInterstitial and passed to every loadAdmobInterstitial call, so
     * initAdmobInterstitial must run before any load is requested.
     */
    public InterstitialAdLoadCallback interstitialCallback;

    /**
     * Filled and cleared like interstitialAd, but through fbInterstitialCallback. Here
     * loadFbInterstitial is called only from initFbInterstitial, which runs once per onCreate, so
     * after this ad is used the slot stays empty until the activity is created again.
     */
    public InterstitialAd fbInterstitialAd;
    public InterstitialAdLoadCallback fbInterstitialCallback;
    /**
     * Built on every onCreate with the stored consent flag, but shown only when that flag is
     * false.
     */
    public WelcomePermissionDialog consentHelper;
    /**
     * Read once in onCreate from DialerUtils.KEY_PERMISSION_DETAIL. Later changes to that preference
     * do not reach this field.
     */
    public boolean consentGiven;

    /**
     * Positive-button handler of showExitDialog; finishing this activity is the only exit path
     * offered from the home screen.
     */
    private void exitApp(BaseDialog dialog, DialogButton which) {
        finish();
    }

    /**
     * Negative-button handler of showExitDialog; it closes the dialog and leaves the home screen
     * running.
     */
    private static void dismissDialog(BaseDialog dialog, DialogButton which) {
        dialog.dismiss();
    }

    /**
     * Chooses open or close from the drawer's current state, so repeated taps alternate.
     */
    private void toggleDrawer(View view) {

        if (drawer.isDrawerOpen()) {
            drawer.closeDrawer();
        } else {
            drawer.openDrawer();
        }
    }


    /**
     * Settings drawer item: it asks for CAMERA, then shows a held interstitial before opening
     * SettingActivity. Unlike the home buttons it does not call loadAdmobInterstitial first, so
     * with both slots empty it opens settings at once and starts no new load.
     */
    private boolean onSettingItemClick(View v, int position, IDrawerItem drawerItem) {
        checkPermissions(new String[]{"android.permission.CAMERA"}, new PermissionCallback() {
            @Override
            public void onPermissionGranted() {
                if (MainActivity.this.interstitialAd != null) {
                    MainActivity.this.interstitialAd.show(MainActivity.this);
                    MainActivity.this.interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            super.onAdDismissedFullScreenContent();
                            // The slot is cleared before navigating so the used ad object is not
                            // shown again; a later home-button tap then finds it null and starts a
                            // new load.
                            MainActivity.this.interstitialAd = null;
                            MainActivity.this.startActivity(new Intent(MainActivity.this, SettingActivity.class));
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(@NonNull AdError admobError) {
                            super.onAdFailedToShowFullScreenContent(admobError);
                            // A show failure still opens the target screen, so a broken ad never
                            // blocks navigation.
                            MainActivity.this.interstitialAd = null;
                            MainActivity.this.startActivity(new Intent(MainActivity.this, SettingActivity.class));
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            super.onAdShowedFullScreenContent();
                        }
                    });
                } else if (MainActivity.this.fbInterstitialAd != null) {
                    MainActivity.this.fbInterstitialAd.show(MainActivity.this);
                    MainActivity.this.fbInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            super.onAdDismissedFullScreenContent();
                            MainActivity.this.fbInterstitialAd = null;
                            MainActivity.this.startActivity(new Intent(MainActivity.this, SettingActivity.class));
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(@NonNull AdError admobError) {
                            super.onAdFailedToShowFullScreenContent(admobError);
                            MainActivity.this.fbInterstitialAd = null;
                            MainActivity.this.startActivity(new Intent(MainActivity.this, SettingActivity.class));
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            super.onAdShowedFullScreenContent();
                        }
                    });
                } else {
                    // Neither slot holds an ad, so the target opens straight away with no ad step.
                    MainActivity.this.startActivity(new Intent(MainActivity.this, SettingActivity.class));
                }
            }

            // A plain denial leaves the user on the home screen with no message; only a permanent
            // denial gets a dialog.
            @Override
            public void onPermissionDenied() {

            }

            // At this point the system will no longer prompt, so the user is directed toward app
            // settings through showPermissionDialog.
            @Override
            public void onPermissionPermanentlyDenied() {
                MainActivity.this.showPermissionDialog();
            }
        });
        // Returning false leaves the click unconsumed, so the drawer's close-on-click behaviour
        // still runs; every drawer item handler here does the same.
        return false;
    }

    private boolean openDeveloperPage(View v, int position, IDrawerItem drawerItem) {
        // Any app that handles ACTION_VIEW for this web URL may open it.
        Uri uri = Uri.parse("https://play.google.com/store/apps/developer?id=ExampleDeveloper");
        startActivity(new Intent(Intent.ACTION_VIEW, uri));
        return false;
    }

    private boolean shareApp(View v, int position, IDrawerItem drawerItem) {
        // Holds the full store listing URL for the running package, which is then appended to the
        // share text resource; for package a.b the link ends in details?id=a.b.
        String appPackageName = "https://play.google.com/store/apps/details?id=" + getPackageName();

        String appLink = getResources().getString(R.string.text_share_app_detail) + appPackageName;
        // A chooser wraps the plain-text send intent, so the user picks the target app on every
        // share.
        startActivity(Intent.createChooser(ShareCompat.IntentBuilder.from(this).setType("text/plain").setText(appLink).getIntent(), "Share App!"));
        return false;
    }

    private boolean rateApp(View v, int position, IDrawerItem drawerItem) {
        Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName());
        startActivity(new Intent(Intent.ACTION_VIEW, uri));
        return false;
    }

    private boolean showPrivacyPolicy(View v, int position, IDrawerItem drawerItem) {
        // The fragment is added without a container view, and the transaction is not put on the
        // back stack, so onBackPressed's back-stack check does not count it.
        PrivacyPolicyFragment privacyFragment = new PrivacyPolicyFragment();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.enter_from_left, R.anim.exit_to_right,
                R.anim.enter_from_right, R.anim.exit_to_left);
        transaction.add(privacyFragment, "fragment_dialog");
        transaction.commit();
        return false;
    }

    private boolean exitWithDelay(View view, int position, IDrawerItem drawerItem) {
        // A no-argument Handler binds to the calling thread's looper, here the main thread. It
        // runs showExitDialog 100 ms after the click handler returns, while the drawer is closing.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                showExitDialog();
            }
        }, 100);
        return false;
    }

    /**
     * Shared end point of every ad path in dialerClick: dismissal, show failure, or no ad held.
     */
    private void openDialPad() {
        startActivity(new Intent(this, DialPadActivity.class));
    }

    private void showPermissionDialog() {
        // Shown only from onPermissionPermanentlyDenied callbacks. OK hands off to
        // openAppSettings; Cancel has a null listener, so it only closes the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);
        builder.setTitle(R.string.attention);
        builder.setMessage(R.string.message_permissions);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override

            public final void onClick(DialogInterface dialog, int which) {
                onPermissionDialogOk(dialog, which);
            }
        });
        builder.setNegativeButton(R.string.cancel, null);
        builder.show();
    }


    public static MainActivity getInstance() {
        return instance;
    }

    private void onPermissionDialogOk(DialogInterface dialog, int which) {
        // openAppSettings is inherited from BaseActivity and receives this activity.
        openAppSettings(this);
    }

    public void loadBannerAd() {
        FrameLayout adContainerView = findViewById(R.id.fl_adplaceholder);
        AdRequest adRequest = new AdRequest.Builder().build();
        // Inline adaptive size for a 320 dp wide slot whose height may grow up to 400 dp; the ad
        // that is returned decides the actual height.
        AdSize adSize = AdSize.getInlineAdaptiveBannerAdSize(320, 400);


        // The view is attached right after loadAd is called, but loading is asynchronous, so the
        // placeholder can stay blank until the ad arrives or stay blank for good if loading fails.
        BaseAdView adView = new AdView(this);
        adView.setAdUnitId(getResources().getString(R.string.am_banner_fb_home));
        adView.setAdSize(adSize);
        adView.loadAd(adRequest);
        adContainerView.addView(adView);
    }


    /**
     * The result reaches the caller only through fbInterstitialCallback, so that callback must
     * exist before this is called; the method itself returns before the ad loads.
     */
    public void loadFbInterstitial() {
        InterstitialAd.load(MainActivity.this,
                getResources().getString(R.string.am_interstitial_fb),
                new AdRequest.Builder().build(),
                fbInterstitialCallback);
    }

    /**
     * Returns before the ad arrives; interstitialAd becomes non-null only when
     * interstitialCallback.onAdLoaded runs later.
     */
    public void loadAdmobInterstitial() {
        InterstitialAd.load(MainActivity.this,
                getResources().getString(R.string.admob_intersitial),
                new AdRequest.Builder().build(),
                interstitialCallback);
    }


    @SuppressLint("ResourceType")
    void setupDrawer(Bundle savedInstanceState) {
        ColorDrawable background = new ColorDrawable(getResources().getColor(R.color.colorPrimaryDark));

        // Single-profile header showing the app name and launcher icon; its listener returns
        // false, which leaves a profile tap unconsumed.
        this.accountHeader = new AccountHeaderBuilder()
                .withActivity(this).withHeaderBackground(background).withTextColor(getResources().getColor(R.color.White))
                .addProfiles(new ProfileDrawerItem()
                        .withName(R.string.app_name).withIcon(getResources().getDrawable(R.mipmap.ic_launcher_round))
                        .withTextColor(getResources().getColor(R.color.White)))
                .withOnAccountHeaderListener(new AccountHeader.OnAccountHeaderListener() {
                    @Override

                    public boolean onProfileChanged(View view, IProfile profile, boolean current) {
                        return false;
                    }
                })
                .build();


        // Every item is non-selectable, so a tap does not leave an entry highlighted, and the
        // action-bar toggle is off because drawerButton opens the drawer. withSavedInstance lets
        // the drawer restore what it saved into the bundle when the activity is recreated.
        this.drawer = new DrawerBuilder()
                .withActivity(this)
                .withSelectedItem(-1L)
                .withFullscreen(true)
                .withAccountHeader(this.accountHeader)
                .withTranslucentStatusBar(true)
                .withCloseOnClick(true)
                .withActionBarDrawerToggle(false)
                .withHeaderDivider(true)
                .addDrawerItems(new PrimaryDrawerItem()
                                .withSelectable(false)
                                .withName(getResources().getString(R.string.quabetec_dialer_setting))
                                .withTextColor(getResources().getColor(R.color.colorPrimary))
                                .withIcon(R.drawable.ic_settings)
                                .withOnDrawerItemClickListener((view, position, drawerItem) -> onSettingItemClick(view, position, drawerItem)),
                        new PrimaryDrawerItem()
                                .withSelectable(false)
                                .withName(getResources().getString(R.string.text_more_apps))
                                .withTextColor(getResources().getColor(R.color.colorPrimary))
                                .withIcon(R.drawable.ic_more_apps)
                                .withOnDrawerItemClickListener((view, position, drawerItem) -> openDeveloperPage(view, position, drawerItem)),
                        new PrimaryDrawerItem()
                                .withSelectable(false)
                                .withName(getResources().getString(R.string.text_share_app))
                                .withTextColor(getResources().getColor(R.color.colorPrimary))
                                .withIcon(R.drawable.ic_share_my_app)
                                .withOnDrawerItemClickListener((view, position, drawerItem) -> shareApp(view, position, drawerItem)),
                        new PrimaryDrawerItem()
                                .withSelectable(false)
                                .withName(getResources().getString(R.string.text_rate_app))
                                .withTextColor(getResources().getColor(R.color.colorPrimary))
                                .withIcon(R.drawable.ic_rate_app)
                                .withOnDrawerItemClickListener((view, position, drawerItem) -> rateApp(view, position, drawerItem)),
                        new PrimaryDrawerItem()
                                .withSelectable(false)
                                .withName(getResources().getString(R.string.text_privacy))
                                .withTextColor(getResources().getColor(R.color.colorPrimary))
                                .withIcon(R.drawable.ic_privacy_policy)
                                .withOnDrawerItemClickListener((view, position, drawerItem) -> showPrivacyPolicy(view, position, drawerItem)),
                        new PrimaryDrawerItem()
                                .withSelectable(false)
                                .withName(getResources().getString(R.string.text_exit))
                                .withTextColor(getResources().getColor(R.color.colorPrimary))
                                .withIcon(R.drawable.ic_exit)
                                .withOnDrawerItemClickListener((view, position, drawerItem) -> exitWithDelay(view, position, drawerItem)))

                .withSavedInstance(savedInstanceState)
                .build();
    }

    /**
     * Caller-screen button: it needs both READ_EXTERNAL_STORAGE and CALL_PHONE, and every path
     * ends in videoSelectionActivity.
     */
    public void callerSettingClick(View v) {
        checkPermissions(new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.CALL_PHONE"}, new PermissionCallback() {
            @Override
            public void onPermissionGranted() {
                // The load is asynchronous. The ad it fetches lands in the slot later through
                // interstitialCallback and serves a later tap, while this tap goes on with
                // whatever the slots hold now.
                if (MainActivity.this.interstitialAd == null) {
                    MainActivity.this.loadAdmobInterstitial();
                }
                // Worked case: interstitialAd is null and fbInterstitialAd is held. A new load
                // starts, this check fails, the fallback ad shows, and videoSelectionActivity
                // opens when that ad is dismissed.
                if (MainActivity.this.interstitialAd != null) {
                    MainActivity.this.interstitialAd.show(MainActivity.this);
                    MainActivity.this.interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            super.onAdDismissedFullScreenContent();
                            MainActivity.this.interstitialAd = null;
                            MainActivity.this.startActivity(new Intent(MainActivity.this, videoSelectionActivity.class));
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(@NonNull AdError admobError) {
                            super.onAdFailedToShowFullScreenContent(admobError);
                            MainActivity.this.interstitialAd = null;
                            MainActivity.this.startActivity(new Intent(MainActivity.this, videoSelectionActivity.class));
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            super.onAdShowedFullScreenContent();
                        }
                    });
                } else if (MainActivity.this.fbInterstitialAd != null) {
                    MainActivity.this.fbInterstitialAd.show(MainActivity.this);
                    MainActivity.this.fbInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            super.onAdDismissedFullScreenContent();
                            MainActivity.this.fbInterstitialAd = null;
                            MainActivity.this.startActivity(new Intent(MainActivity.this, videoSelectionActivity.class));
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(@NonNull AdError admobError) {
                            super.onAdFailedToShowFullScreenContent(admobError);
                            MainActivity.this.fbInterstitialAd = null;
                            MainActivity.this.startActivity(new Intent(MainActivity.this, videoSelectionActivity.class));
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            super.onAdShowedFullScreenContent();
                        }
                    });
                } else {
                    // Both slots are empty, as on a first tap before any load has finished, so the
                    // target opens without an ad.
                    MainActivity.this.startActivity(new Intent(MainActivity.this, videoSelectionActivity.class));
                }
            }


            @Override
            public void onPermissionDenied() {

            }

            @Override
            public void onPermissionPermanentlyDenied() {
                MainActivity.this.showPermissionDialog();
            }
        });
    }

    /**
     * Dial-pad button: only READ_CONTACTS is required, and each outcome of the ad step ends in
     * openDialPad.
     */
    public void dialerClick(View v) {
        checkPermissions(new String[]{"android.permission.READ_CONTACTS"}, new PermissionCallback() {
            @Override
            public void onPermissionGranted() {
                if (MainActivity.this.interstitialAd == null) {
                    MainActivity.this.loadAdmobInterstitial();
                }
                if (MainActivity.this.interstitialAd != null) {
                    MainActivity.this.interstitialAd.show(MainActivity.this);
                    MainActivity.this.interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            super.onAdDismissedFullScreenContent();
                            MainActivity.this.interstitialAd = null;
                            MainActivity.this.openDialPad();
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(@NonNull AdError admobError) {
                            super.onAdFailedToShowFullScreenContent(admobError);
                            MainActivity.this.interstitialAd = null;
                            MainActivity.this.openDialPad();
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            super.onAdShowedFullScreenContent();
                        }
                    });
                } else if (MainActivity.this.fbInterstitialAd != null) {
                    MainActivity.this.fbInterstitialAd.show(MainActivity.this);
                    MainActivity.this.fbInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            super.onAdDismissedFullScreenContent();
                            MainActivity.this.fbInterstitialAd = null;
                            MainActivity.this.openDialPad();
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(@NonNull AdError admobError) {
                            super.onAdFailedToShowFullScreenContent(admobError);
                            MainActivity.this.fbInterstitialAd = null;
                            MainActivity.this.openDialPad();
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            super.onAdShowedFullScreenContent();
                        }
                    });
                } else {
                    MainActivity.this.openDialPad();
                }
            }

            @Override
            public void onPermissionDenied() {

            }

            @Override
            public void onPermissionPermanentlyDenied() {
                MainActivity.this.showPermissionDialog();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Only transactions added with addToBackStack count here. showPrivacyPolicy adds none, so
        // with an empty stack the exit dialog replaces the default finish.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
        } else {
            showExitDialog();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
        );
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // From here on getInstance returns this activity, replacing any earlier instance.
        instance = this;

        PreferenceHelper preferenceHelper = new PreferenceHelper(this);
        consentGiven = preferenceHelper.getBoolean(DialerUtils.KEY_PERMISSION_DETAIL);
        consentHelper = new WelcomePermissionDialog(MainActivity.this, preferenceHelper, consentGiven);
        // With consent already stored the home screen appears without the welcome dialog.
        if (!consentGiven) {
            consentHelper.show();
        }
        this.drawerButton = findViewById(R.id.quabetec_btn_drawer);
        this.drawerButton.setOnClickListener(new View.OnClickListener() {
            @Override

            public final void onClick(View v) {
                toggleDrawer(v);
            }
        });

        // toggleDrawer, bound just above, dereferences drawer, which is null until this call; no
        // click can arrive while onCreate is running, so the order is sufficient.
        setupDrawer(savedInstanceState);

        findViewById(R.id.btn_home_dialer).setOnClickListener(new View.OnClickListener() {
            public final void onClick(View v) {
                dialerClick(v);
            }
        });

        findViewById(R.id.btn_home_themes).setOnClickListener(new View.OnClickListener() {
            public final void onClick(View v) {
                themesClick(v);
            }
        });

        findViewById(R.id.btn_home_dial_customization).setOnClickListener(new View.OnClickListener() {
            public final void onClick(View v) {
                customizationClick(v);
            }
        });

        findViewById(R.id.btn_home_caller_screen).setOnClickListener(new View.OnClickListener() {
            public final void onClick(View v) {
                callerSettingClick(v);
            }
        });

        // Each init method creates its callback before its first load. The later
        // loadAdmobInterstitial calls in the button handlers rely on interstitialCallback already
        // existing by then.
        initAdmobInterstitial();
        initFbInterstitial();
        loadBannerAd();

    }

    /**
     * Dial-customization button: it needs READ_EXTERNAL_STORAGE and READ_CONTACTS, and every path
     * ends in DialCustomizationActivity.
     */
    public void customizationClick(View v) {
        checkPermissions(new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.READ_CONTACTS"}, new PermissionCallback() {
            @Override
            public void onPermissionGranted() {
                if (MainActivity.this.interstitialAd == null) {
                    MainActivity.this.loadAdmobInterstitial();
                }
                if (MainActivity.this.interstitialAd != null) {
                    MainActivity.this.interstitialAd.show(MainActivity.this);
                    MainActivity.this.interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            super.onAdDismissedFullScreenContent();
                            MainActivity.this.interstitialAd = null;
                            MainActivity.this.startActivity(new Intent(MainActivity.this, DialCustomizationActivity.class));
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(@NonNull AdError admobError) {
                            super.onAdFailedToShowFullScreenContent(admobError);
                            MainActivity.this.interstitialAd = null;
                            MainActivity.this.startActivity(new Intent(MainActivity.this, DialCustomizationActivity.class));
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            super.onAdShowedFullScreenContent();
                        }
                    });


                } else if (MainActivity.this.fbInterstitialAd != null) {
                    MainActivity.this.fbInterstitialAd.show(MainActivity.this);
                    MainActivity.this.fbInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            super.onAdDismissedFullScreenContent();
                            MainActivity.this.fbInterstitialAd = null;
                            MainActivity.this.startActivity(new Intent(MainActivity.this, DialCustomizationActivity.class));
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(@NonNull AdError admobError) {
                            super.onAdFailedToShowFullScreenContent(admobError);
                            MainActivity.this.fbInterstitialAd = null;
                            MainActivity.this.startActivity(new Intent(MainActivity.this, DialCustomizationActivity.class));
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            super.onAdShowedFullScreenContent();
                        }
                    });
                } else {
                    MainActivity.this.startActivity(new Intent(MainActivity.this, DialCustomizationActivity.class));
                }
            }

            @Override
            public void onPermissionDenied() {

            }

            @Override
            public void onPermissionPermanentlyDenied() {
                MainActivity.this.showPermissionDialog();
            }
        });
    }

    /**
     * Themes button: READ_CONTACTS only, and every path ends in ThemesActivity.
     */
    public void themesClick(View v) {
        checkPermissions(new String[]{"android.permission.READ_CONTACTS"}, new PermissionCallback() {
            @Override
            public void onPermissionGranted() {
                if (MainActivity.this.interstitialAd == null) {
                    MainActivity.this.loadAdmobInterstitial();
                }
                if (MainActivity.this.interstitialAd != null) {
                    MainActivity.this.interstitialAd.show(MainActivity.this);
                    MainActivity.this.interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            super.onAdDismissedFullScreenContent();
                            MainActivity.this.interstitialAd = null;
                            MainActivity.this.startActivity(new Intent(MainActivity.this, ThemesActivity.class));
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(@NonNull AdError admobError) {
                            super.onAdFailedToShowFullScreenContent(admobError);
                            MainActivity.this.interstitialAd = null;
                            MainActivity.this.startActivity(new Intent(MainActivity.this, ThemesActivity.class));
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            super.onAdShowedFullScreenContent();
                        }
                    });
                } else if (MainActivity.this.fbInterstitialAd != null) {
                    MainActivity.this.fbInterstitialAd.show(MainActivity.this);
                    MainActivity.this.fbInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            super.onAdDismissedFullScreenContent();
                            MainActivity.this.fbInterstitialAd = null;
                            MainActivity.this.startActivity(new Intent(MainActivity.this, ThemesActivity.class));
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(@NonNull AdError admobError) {
                            super.onAdFailedToShowFullScreenContent(admobError);
                            MainActivity.this.fbInterstitialAd = null;
                            MainActivity.this.startActivity(new Intent(MainActivity.this, ThemesActivity.class));
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            super.onAdShowedFullScreenContent();
                        }
                    });
                } else {
                    MainActivity.this.startActivity(new Intent(MainActivity.this, ThemesActivity.class));
                }
            }

            @Override
            public void onPermissionDenied() {

            }

            @Override
            public void onPermissionPermanentlyDenied() {
                MainActivity.this.showPermissionDialog();
            }
        });
    }

    /**
     * Shared by the back key when the back stack is empty and by the Exit drawer item; only its
     * positive button finishes the activity.
     */
    public void showExitDialog() {
        HeaderDialog.Builder builder = new HeaderDialog.Builder(this);
        builder.setCancelable(true)
                .setTitle(getResources().getString(R.string.dialer_exit_title))
                .setAutoDismiss(true)
                .setHeaderType(HeaderType.HEADER_WITH_TITLE)
                .setHeaderColor(R.color.colorPrimaryDark)
                .setMessage(getResources().getString(R.string.dialer_exit_message))
                .setPositiveText(getResources().getString(R.string.dialer_dialog_positive))
                .onPositiveClick((dialog, which) -> exitApp(dialog, which))
                .setNegativeText(getResources().getString(R.string.dialer_dialog_negative))
                .onNegativeClick((dialog, which) -> dismissDialog(dialog, which))
                .show();
    }

    /**
     * Installs the load callback for the interstitialAd slot and starts the first load.
     */
    public void initAdmobInterstitial() {
        this.interstitialCallback = new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                MainActivity.this.interstitialAd = interstitialAd;
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                // A failed load leaves the slot null, so the next home-button tap tries to load
                // again.
                MainActivity.this.interstitialAd = null;
            }
        };
        loadAdmobInterstitial();
    }


    /**
     * Same pattern as initAdmobInterstitial, but for the fbInterstitialAd slot.
     */
    public void initFbInterstitial() {
        this.fbInterstitialCallback = new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                MainActivity.this.fbInterstitialAd = interstitialAd;
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                // A failed load leaves this slot null, and the click handlers do not request a new
                // load for it.
                MainActivity.this.fbInterstitialAd = null;
            }
        };
        loadFbInterstitial();
    }


}
