/*
 * Robolectric tests drive the home screen through its first-run consent dialog, navigation drawer,
 * back-press exit dialog, permission-gated buttons and the app-open ad manager, checking which
 * activity each action starts. Each test builds a fresh MainActivity through home(), then reads
 * results from the shadow application's queue of started intents with next() and from the latest
 * dialog with dialog(). Permission requests are answered by answer(), which must run right after
 * the click that asked, because it takes the next started intent as the request. Looper idling
 * after clicks lets posted work and dialog changes finish before the assertions look.
 */
package com.quabetec.myphoto.themedialer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.recyclerview.widget.RecyclerView;
import androidx.startup.InitializationProvider;

import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.quabetec.myphoto.themedialer.actvities.DialCustomizationActivity;
import com.quabetec.myphoto.themedialer.actvities.DialPadActivity;
import com.quabetec.myphoto.themedialer.actvities.MainActivity;
import com.quabetec.myphoto.themedialer.actvities.SettingActivity;
import com.quabetec.myphoto.themedialer.actvities.ThemesActivity;
import com.quabetec.myphoto.themedialer.actvities.videoSelectionActivity;
import com.quabetec.myphoto.themedialer.util.DialerBaseApplication;
import com.quabetec.myphoto.themedialer.util.DialerUtils;
import com.quabetec.myphoto.themedialer.util.PreferenceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    /**
     * The ad tests cast this to DialerBaseApplication, so that is the application class
     * Robolectric creates from the manifest here.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Builds a new home screen through create, start and resume, then runs the main looper until
     * idle so work posted during startup has run before the caller checks dialogs or started
     * intents.
     */
    private MainActivity home() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(getMainLooper()).idle();
        return home;
    }

    private Intent next() {
        // Takes the oldest started intent not yet read, or null when there is none; each call
        // consumes one, so tests read intents in the order the actions fired them.
        return shadowOf(app).getNextStartedActivity();
    }

    private AlertDialog dialog() {
        // Robolectric keeps the most recently created dialog; the cast assumes an appcompat
        // AlertDialog and throws ClassCastException for any other kind.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    // The system's permission screen answers the last request: every asked permission granted but the refused ones.
    private String[] answer(MainActivity home, String... refused) {
        // Robolectric records a permission request as a started intent carrying the asked names,
        // so the click that asked must be the last thing that started anything.
        Intent request = next();
        String[] asked = request.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        // Results start at 0, which is PERMISSION_GRANTED, so only refused entries need writing.
        int[] results = new int[asked.length];
        for (int i = 0; i < asked.length; i++) {
            if (Arrays.asList(refused).contains(asked[i])) {
                results[i] = PackageManager.PERMISSION_DENIED;
            } else {
                // Granting in the shadow too makes later permission checks agree with the result
                // reported below.
                shadowOf(app).grantPermissions(asked[i]);
            }
        }
        // Delivers the answer as the activity result of the request intent, with the same extras
        // the platform's permission screen returns, so the activity's permission callback runs.
        shadowOf(home).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", asked)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
        // Lets work the callback posts, such as starting the next screen or showing a dialog, run
        // before the caller asserts.
        shadowOf(getMainLooper()).idle();
        // Returned so callers can check which permissions were asked and in what order.
        return asked;
    }

    // The screen draws frames, which runs the drawer's slide.
    private static void frames(MainActivity home) {
        View root = home.getWindow().getDecorView();
        // The bitmap matches the laid-out decor view; a zero width or height would make
        // createBitmap throw, so the activity must be set up first.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // Sixty frames 16 ms apart cover about 960 ms of clock time, drawing before each step so
        // the animation advances with the clock.
        for (int i = 0; i < 60; i++) {
            root.draw(new Canvas(bitmap));
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    /**
     * Bringing the process to the foreground makes the ad manager try an app-open ad; with none
     * loaded it logs that it is not ready and marks no ad as showing.
     */
    @Test
    public void comingToForegroundAsksTheAppOpenAdManagerAndNothingShows() {
        // A phone creates the manifest's providers at start; the startup provider sets up ProcessLifecycleOwner.
        Robolectric.setupContentProvider(InitializationProvider.class);
        // setup() runs create, start and resume, which the process lifecycle observes as the app
        // coming to the foreground.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(ProcessLifecycleOwner.get().getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED));
        // The log line is the only visible sign that the foreground hook asked the manager.
        assertTrue(ShadowLog.getLogsForTag("AppOpenAdManager").stream()
                .anyMatch(log -> log.msg.equals("The app open ad is not ready yet.")));
        assertFalse(((DialerBaseApplication) app).appOpenAdManager.isShowingAd);
        // To the background again, so the process lifecycle does not stay started for later tests.
        controller.pause().stop();
        // ProcessLifecycleOwner posts its stop with a short delay, so a second of clock time lets
        // the process reach the background.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * Agreeing stores a flag under KEY_PERMISSION_DETAIL, and a second home screen then creates no
     * new dialog.
     */
    @Test
    public void welcomeConsentShowsOnFirstRunAndNotAfterAgreeing() {
        home();
        AlertDialog consent = dialog();
        TextView box = consent.findViewById(R.id.check_box_i_agree);
        assertEquals(app.getString(R.string.txt_i_agree), box.getText().toString());
        // The box is ticked before the positive button is pressed, as a user would do.
        box.performClick();
        consent.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertFalse(consent.isShowing());
        assertTrue(new PreferenceHelper(app).getBoolean(DialerUtils.KEY_PERMISSION_DETAIL));
        home();
        // The latest dialog is still the first one, so the second home screen showed none.
        assertEquals(consent, dialog());
    }

    /**
     * Walks the drawer toggle, then the drawer's seven list rows in order, checking each row's
     * effect.
     */
    @Test
    public void drawerButtonOpensAndClosesTheDrawerAndEachItemDoesItsJob() {
        MainActivity home = home();
        View button = home.findViewById(R.id.quabetec_btn_drawer);
        button.performClick();
        // The drawer slides over drawn frames, so it only reports open once they have run.
        frames(home);
        assertTrue(home.drawer.isDrawerOpen());
        button.performClick();
        frames(home);
        assertFalse(home.drawer.isDrawerOpen());

        RecyclerView list = home.drawer.getRecyclerView();
        assertEquals(app.getString(R.string.app_name),
                ((TextView) list.getChildAt(0).findViewById(com.mikepenz.materialdrawer.R.id.material_drawer_account_header_name)).getText().toString());
        // The settings row asks for the camera first and opens SettingActivity only after the
        // grant.
        list.getChildAt(1).performClick();
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, answer(home));
        assertEquals(SettingActivity.class.getName(), next().getComponent().getClassName());

        // The store links checked below all share this prefix.
        String store = "https://play.google.com/store/apps/";
        list.getChildAt(2).performClick();
        assertEquals(store + "developer?id=ExampleDeveloper", next().getDataString());
        list.getChildAt(3).performClick();
        // Sharing goes through a chooser, so the share intent sits inside the started intent's
        // EXTRA_INTENT.
        Intent share = next().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Give your dial pad a new look with this app: " + store + "details?id=" + app.getPackageName(),
                share.getStringExtra(Intent.EXTRA_TEXT));
        list.getChildAt(4).performClick();
        Intent rate = next();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals(store + "details?id=" + app.getPackageName(), rate.getDataString());

        list.getChildAt(5).performClick();
        // Fragment transactions are posted, so the looper must run before the fragment can be
        // found.
        shadowOf(getMainLooper()).idle();
        // The privacy dialog is a DialogFragment added under this tag.
        DialogFragment privacy = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("fragment_dialog");
        assertTrue(privacy.getDialog().isShowing());
        assertEquals(app.getString(R.string.privacy_policy_text),
                ((TextView) privacy.getDialog().findViewById(R.id.privacyText)).getText().toString());
        privacy.dismiss();

        list.getChildAt(6).performClick();
        // Advances the clock so work the click posted has run before the exit dialog is checked.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(dialog().isShowing());
        assertEquals(app.getString(R.string.dialer_exit_message),
                ((TextView) dialog().findViewById(android.R.id.message)).getText().toString());
    }

    /**
     * The negative button only closes the dialog and keeps the screen; the positive button
     * finishes the home screen.
     */
    @Test
    public void backOpensTheExitDialogWhoseButtonsStayOrLeave() {
        MainActivity home = home();
        home.onBackPressed();
        dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertFalse(dialog().isShowing());
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(dialog().isShowing());
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(home.isFinishing());
    }

    /**
     * With contacts and storage refused beforehand, each button asks its permissions in the listed
     * order and opens its screen once they are granted.
     */
    @Test
    public void homeButtonsAskTheirPermissionsThenOpenTheirScreens() {
        MainActivity home = home();
        String contacts = Manifest.permission.READ_CONTACTS;
        String storage = Manifest.permission.READ_EXTERNAL_STORAGE;
        // Each row holds the button id, the permissions expected in the request in order, and the
        // activity expected to start.
        Object[][] cases = {
                {R.id.btn_home_dialer, new String[]{contacts}, DialPadActivity.class},
                {R.id.btn_home_themes, new String[]{contacts}, ThemesActivity.class},
                {R.id.btn_home_dial_customization, new String[]{storage, contacts}, DialCustomizationActivity.class},
                {R.id.btn_home_caller_screen, new String[]{storage, Manifest.permission.CALL_PHONE}, videoSelectionActivity.class},
        };
        for (Object[] c : cases) {
            // Refused again before each case, because answer() granted them in the previous one.
            shadowOf(app).denyPermissions(contacts, storage);
            home.findViewById((Integer) c[0]).performClick();
            assertArrayEquals((String[]) c[1], answer(home));
            assertEquals(((Class<?>) c[2]).getName(), next().getComponent().getClassName());
        }
    }

    /**
     * Covers three outcomes of a permission check: already granted, refused with the rationale
     * flag set, and refused with it cleared, which is treated as refused for good.
     */
    @Test
    public void permissionsGrantedDeniedAndPermanentlyDenied() {
        MainActivity home = home();
        String storage = Manifest.permission.READ_EXTERNAL_STORAGE;
        String contacts = Manifest.permission.READ_CONTACTS;
        // Granted before: no request, the screen opens.
        shadowOf(app).grantPermissions(contacts);
        home.findViewById(R.id.btn_home_themes).performClick();
        assertEquals(ThemesActivity.class.getName(), next().getComponent().getClassName());
        // One refused, and the system will ask again: denied, nothing happens.
        shadowOf(app).denyPermissions(contacts);
        // With the rationale flag true the refusal counts as ordinary, so no settings dialog
        // follows.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(contacts, true);
        // Kept to prove afterwards that the ordinary refusal showed no new dialog.
        Dialog consent = ShadowDialog.getLatestDialog();
        home.findViewById(R.id.btn_home_dial_customization).performClick();
        // Only contacts is refused; storage in the same request is granted.
        answer(home, contacts);
        assertNull(next());
        assertEquals(consent, ShadowDialog.getLatestDialog());
        // Refused for good: the dialog that leads to this app's settings.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(contacts, false);
        home.findViewById(R.id.btn_home_dialer).performClick();
        answer(home, contacts);
        assertNull(next());
        assertEquals(app.getString(R.string.message_permissions),
                ((TextView) dialog().findViewById(android.R.id.message)).getText().toString());
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs work the button posted before the started intent is read.
        shadowOf(getMainLooper()).idle();
        Intent settings = next();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getDataString());
    }

    /**
     * Feeds the ad manager's show path three cases, no ad, an ad loaded too long ago and a fresh
     * ad, counting listener calls and show calls.
     */
    @Test
    public void appOpenAdManagerShowsOnlyAFreshAdAndOtherwiseGoesOnAtOnce() throws Exception {
        MainActivity home = home();
        DialerBaseApplication application = (DialerBaseApplication) app;
        DialerBaseApplication.AppOpenAdManager manager = application.appOpenAdManager;
        // One-element arrays let the lambda and the anonymous class change counts, since captured
        // locals must be effectively final.
        int[] finished = new int[1];
        DialerBaseApplication.AdCompleteListener listener = () -> finished[0]++;
        // No ad ready (the stand-in answers no fill): the listener runs at once.
        manager.loadAd(home);
        shadowOf(getMainLooper()).idle();
        application.showAdIfAvailable(home, listener);
        // With nothing to show, the listener ran straight away.
        assertEquals(1, finished[0]);

        // An ad held in the manager's slot, as a load would leave it.
        FullScreenContentCallback[] callback = new FullScreenContentCallback[1];
        int[] shown = new int[1];
        // An AppOpenAd subclass that only records its callback and counts shows, so nothing is
        // displayed.
        AppOpenAd ad = new AppOpenAd() {
            public void setFullScreenContentCallback(FullScreenContentCallback c) {
                callback[0] = c;
            }

            public void show(android.app.Activity activity) {
                shown[0]++;
            }
        };
        set(manager, "appOpenAd", ad);
        set(manager, "loadTime", System.currentTimeMillis() - 4 * 3600000L);
        // With loadTime four hours back the ad counts as stale: nothing is shown and the listener
        // runs at once, two calls so far.
        application.showAdIfAvailable(home, listener);
        assertEquals(2, finished[0]);
        assertEquals(0, shown[0]);

        set(manager, "loadTime", System.currentTimeMillis() - 3 * 3600000L);
        // At three hours back the ad is fresh enough to show, and the listener waits for the ad to
        // close instead of running now.
        application.showAdIfAvailable(home, listener);
        assertEquals(1, shown[0]);
        assertEquals(2, finished[0]);
        // Dismissing through the captured callback runs the listener, three calls.
        callback[0].onAdDismissedFullScreenContent();
        assertEquals(3, finished[0]);
        // The shown ad is not shown again; the listener runs at once, four calls.
        application.showAdIfAvailable(home, listener);
        assertEquals(1, shown[0]);
        assertEquals(4, finished[0]);
    }

    /**
     * Writes a private field by reflection; getDeclaredField does not search superclasses, so the
     * field must be declared on the object's exact class.
     */
    private static void set(Object target, String name, Object value) throws Exception {
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }
}
