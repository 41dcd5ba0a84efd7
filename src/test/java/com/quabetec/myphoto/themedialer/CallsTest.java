/*
 * Drives the in-call flow under Robolectric, from Telecom adding a call to the screen closing,
 * plus the dial pad's state logging and the settings screen's dialer-role request. setUp registers
 * the Contacts provider under the contacts authority, routes RxJava's computation scheduler to the
 * TestScheduler clock so the call timer moves only when a test advances it, and creates
 * CallService. addCall builds a platform Call whose adapter records each request made to Telecom,
 * hands it to the service and opens the CallActivity the service starts. changeState then pushes
 * each new call state through the same Call. tearDown pauses that screen before the scheduler
 * handler is reset.
 */
package com.quabetec.myphoto.themedialer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.role.RoleManager;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ServiceInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.hardware.camera2.CameraManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.telecom.Call;
import android.telecom.CallAudioState;
import android.telecom.InCallAdapter;
import android.telecom.Phone;
import android.telecom.TelecomManager;
import android.view.View;
import android.widget.TextView;

import androidx.preference.PreferenceFragmentCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.android.internal.telecom.IInCallAdapter;
import com.quabetec.myphoto.themedialer.actvities.CallActivity;
import com.quabetec.myphoto.themedialer.actvities.DialPadActivity;
import com.quabetec.myphoto.themedialer.actvities.SettingActivity;
import com.quabetec.myphoto.themedialer.callservice.CallService;
import com.quabetec.myphoto.themedialer.util.DialerUtils;
import com.quabetec.myphoto.themedialer.util.PreferenceHelper;
import com.universalvideoview.UniversalVideoView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.CallDetailsBuilder;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import call.CallMonitor;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

@RunWith(RobolectricTestRunner.class)
public class CallsTest {

    /** The phone's contacts: one row. */
    public static class Contacts extends ContentProvider {
        /**
         * Every cursor query has returned, so a test can check that each one was closed after the
         * lookups. The list is static because Robolectric creates the provider instance, and setUp
         * clears it so one test's cursors don't carry into the next.
         */
        static final List<Cursor> served = new ArrayList<>();

        @Override
        public boolean onCreate() {
            // Returning true marks the provider as loaded, so the resolver will route queries to
            // it.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Uri, projection and selection are ignored: each query gets the same single row of
            // name and number. Whether a number matches is left to the code reading the cursor,
            // which is why the test still expects "Unknown" for 5550000.
            MatrixCursor cursor = new MatrixCursor(new String[]{"display_name", "data1"});
            // display_name and data1 are the contacts provider's column names for a contact's name
            // and a phone row's number.
            cursor.addRow(new Object[]{"Ada Lovelace", "5551234"});
            served.add(cursor);
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // The provider is read-only for these tests, so type, insert, delete and update return
            // null or zero.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * The tests write total_credits, theme and loop settings into the default preferences file, so
     * the app has to read that same file for the settings to take effect.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    /**
     * Installed as RxJava's computation scheduler in setUp; its time stands still until
     * advanceTimeBy is called, which lets the timer assertions give exact values.
     */
    private final TestScheduler clock = new TestScheduler();
    /** What the screen asked Telecom to do with the call. */
    private final List<String> telecom = new ArrayList<>();
    /**
     * Created once per test; addCall hands calls to it, and the audio assertions read its current
     * CallAudioState.
     */
    private CallService service;
    /**
     * The call most recently added by addCall; changeState acts on it.
     */
    private Call call;
    /**
     * Stays null until addCall opens a screen, so tearDown checks for null first.
     */
    private ActivityController<CallActivity> controller;

    @Before
    public void setUp() {
        // The content resolver sends queries to a provider by authority, so registering Contacts
        // under com.android.contacts makes the app's contact lookups read its single row.
        ProviderInfo info = new ProviderInfo();
        info.authority = "com.android.contacts";
        Robolectric.buildContentProvider(Contacts.class).create(info);
        // The handler has to be in place before the call screen subscribes to any interval,
        // otherwise that interval would run on a real computation scheduler that the clock does
        // not control.
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> clock);
        Contacts.served.clear();
        // setupService creates the service and runs its onCreate before any call is added.
        service = Robolectric.setupService(CallService.class);
    }

    @After
    public void tearDown() {
        if (controller != null) {
            // Pauses the screen left open by addCall before the scheduler handler is reset.
            controller.pause();
        }
        // Restores RxJava's default schedulers, so the next test's setUp starts from a clean
        // handler.
        RxJavaPlugins.reset();
    }

    /** Telecom adds a call in the given state to the in-call service; the screen it opens is returned. */
    private CallActivity addCall(int state, String number) {
        // The proxy records the name of each method called on the adapter and returns null. Answer
        // and hang-up taps therefore leave an ordered log, such as answerCall then disconnectCall,
        // that the tests compare exactly.
        IInCallAdapter binder = (IInCallAdapter) Proxy.newProxyInstance(IInCallAdapter.class.getClassLoader(),
                new Class<?>[]{IInCallAdapter.class}, (proxy, method, args) -> {
                    telecom.add(method.getName());
                    return null;
                });
        // Built through reflection with id call1, no Phone and the recording adapter, so answer
        // and disconnect requests made on this Call end up in the telecom list.
        call = ReflectionHelpers.callConstructor(Call.class, ClassParameter.from(Phone.class, null),
                ClassParameter.from(String.class, "call1"), ClassParameter.from(InCallAdapter.class, new InCallAdapter(binder)),
                ClassParameter.from(int.class, state), ClassParameter.from(String.class, app.getPackageName()),
                ClassParameter.from(int.class, 34));
        // The handle is a tel: Uri of the number, or null when no number is given; the
        // outgoing-call test uses null to get the "Unknown" caller.
        shadowOf(call).setDetails(CallDetailsBuilder.newBuilder()
                .setHandle(number == null ? null : Uri.parse("tel:" + number)).build());
        // The service is expected to start CallActivity when a call is added; the intent it
        // started is checked and then reused to build the screen.
        service.onCallAdded(call);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(CallActivity.class.getName(), started.getComponent().getClassName());
        // The screen is built from the service's own intent and taken through create, start and
        // resume, so it reads the call the same way it would on a device.
        controller = Robolectric.buildActivity(CallActivity.class, started).setup();
        return controller.get();
    }

    private void changeState(int state) {
        // setState alone only changes what the Call reports, and triggerStateChanged fires the
        // registered callbacks. Idling the main looper afterwards runs the UI work they post
        // before the caller asserts.
        shadowOf(call).setState(state);
        shadowOf(call).triggerStateChanged(state);
        shadowOf(getMainLooper()).idle();
    }

    private static String text(CallActivity screen, int id) {
        // Returns the view's text as a String so it can be compared with assertEquals.
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Returns View.VISIBLE, View.INVISIBLE or View.GONE for the view with that id.
     */
    private static int shown(CallActivity screen, int id) {
        return screen.findViewById(id).getVisibility();
    }

    @Test
    public void incomingCallIsAnsweredTimedAndHungUpThenCreditsDrop() throws Exception {
        // Telecom binds an in-call UI only to a service that is protected by BIND_INCALL_SERVICE
        // and declares the in-call UI metadata, so both are read from the merged manifest.
        ServiceInfo declared = app.getPackageManager().getServiceInfo(new ComponentName(app, CallService.class),
                PackageManager.GET_META_DATA);
        assertEquals(Manifest.permission.BIND_INCALL_SERVICE, declared.permission);
        assertTrue(declared.metaData.getBoolean(TelecomManager.METADATA_IN_CALL_SERVICE_UI));
        // Starts with 100 credits; after a call whose timer stops at 00:00:03 the test expects 97,
        // three fewer.
        prefs.edit().putInt("total_credits", 100).commit();
        // The caller line shows the raw number and the contact line shows the name looked up from
        // the provider.
        CallActivity screen = addCall(Call.STATE_RINGING, "5551234");
        assertEquals("Incoming call", text(screen, R.id.callStatus));
        assertEquals("5551234", text(screen, R.id.callerName));
        assertEquals("Ada Lovelace", text(screen, R.id.contactName));
        // A leading '+' drops a country code of one, two or three digits.
        for (String number : new String[]{"+15551234", "+445551234", "+3545551234"}) {
            // Each number becomes 5551234 once its code is dropped, for example +3545551234
            // without +354, so all three match the provider's single row.
            assertEquals(number, "Ada Lovelace", screen.lookupContactName(screen, number));
        }
        // No row has this number, so the lookup falls back to Unknown.
        assertEquals("Unknown", screen.lookupContactName(screen, "5550000"));
        // Every cursor served during the lookups above has to be closed by now.
        for (Cursor cursor : Contacts.served) {
            assertTrue(cursor.isClosed());
        }
        // While ringing only the single answer button shows, with the in-call button row hidden.
        // With no caller theme set, the plain background shows instead of the video.
        assertEquals(View.VISIBLE, shown(screen, R.id.answerButton));
        assertEquals(View.GONE, shown(screen, R.id.answerButtons));
        assertEquals(View.VISIBLE, shown(screen, R.id.background));
        assertEquals(View.GONE, shown(screen, R.id.videoContainer));
        // Answering sends exactly one request to Telecom.
        screen.findViewById(R.id.answerButton).performClick();
        assertEquals(List.of("answerCall"), telecom);

        // Once active, the status line and answer button go away, the in-call row appears and mute
        // becomes usable.
        changeState(Call.STATE_ACTIVE);
        assertEquals(View.GONE, shown(screen, R.id.callStatus));
        assertEquals(View.GONE, shown(screen, R.id.answerButton));
        assertEquals(View.VISIBLE, shown(screen, R.id.answerButtons));
        assertTrue(screen.findViewById(R.id.muteButton).isEnabled());
        // Two seconds on the test clock, then idling the main looper so the tick's UI update runs,
        // reads as 00:00:02 in hours, minutes and seconds.
        clock.advanceTimeBy(2, TimeUnit.SECONDS);
        shadowOf(getMainLooper()).idle();
        assertEquals("00:00:02", text(screen, R.id.callTimer));
        // The screen pauses and comes back: the call's state comes again, and the timer goes on.
        controller.pause().resume();
        // Lets the state delivered again on resume reach the screen before the clock moves.
        shadowOf(getMainLooper()).idle();
        // One more second gives 2 + 1 = 3, so the resume must not restart the count.
        clock.advanceTimeBy(1, TimeUnit.SECONDS);
        shadowOf(getMainLooper()).idle();
        assertEquals("00:00:03", text(screen, R.id.callTimer));

        // Mute and speaker go through the in-call service; Telecom then sets the audio manager.
        AudioManager audio = app.getSystemService(AudioManager.class);
        // Mute and speaker are TextViews whose top drawable and text colour show their state.
        TextView mute = screen.findViewById(R.id.muteButton);
        TextView speaker = screen.findViewById(R.id.speakerButton);
        int primary = app.getColor(R.color.colorPrimary);
        // The first tap mutes through the service and tints the button with the primary colour.
        mute.performClick();
        assertTrue(service.getCallAudioState().isMuted());
        assertEquals(primary, mute.getCurrentTextColor());
        // Index 1 of the compound drawables is the top drawable.
        assertEquals(R.drawable.ic_mic_on, shadowOf(mute.getCompoundDrawables()[1]).getCreatedFromResId());
        // The test puts the audio manager in the state Telecom would have set before the second
        // tap, which is expected to unmute and turn the button white again.
        audio.setMicrophoneMute(true);
        mute.performClick();
        assertFalse(service.getCallAudioState().isMuted());
        assertEquals(app.getColor(R.color.White), mute.getCurrentTextColor());
        assertEquals(R.drawable.ic_mic_off, shadowOf(mute.getCompoundDrawables()[1]).getCreatedFromResId());
        // Speaker follows the same pattern, switching the route to speaker and back to wired or
        // earpiece.
        speaker.performClick();
        assertEquals(CallAudioState.ROUTE_SPEAKER, service.getCallAudioState().getRoute());
        assertEquals(primary, speaker.getCurrentTextColor());
        assertEquals(R.drawable.ic_speaker_phone, shadowOf(speaker.getCompoundDrawables()[1]).getCreatedFromResId());
        audio.setSpeakerphoneOn(true);
        speaker.performClick();
        assertEquals(CallAudioState.ROUTE_WIRED_OR_EARPIECE, service.getCallAudioState().getRoute());
        assertEquals(app.getColor(R.color.White), speaker.getCurrentTextColor());

        // Hang-up adds a disconnect request after the earlier answer, and nothing else.
        screen.findViewById(R.id.hangupButton).performClick();
        assertEquals(List.of("answerCall", "disconnectCall"), telecom);
        // On disconnect the status reads Finished call, the hang-up button and in-call row go
        // away, and the credits drop from 100 to 97.
        changeState(Call.STATE_DISCONNECTED);
        assertEquals("Finished call", text(screen, R.id.callStatus));
        assertEquals(View.GONE, shown(screen, R.id.hangupButton));
        assertEquals(View.GONE, shown(screen, R.id.answerButtons));
        assertEquals(97, prefs.getInt("total_credits", 0));
        // The screen is not finished at once; it is expected to finish within three seconds of
        // main looper time.
        assertFalse(screen.isFinishing());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(screen.isFinishing());
        // Five more seconds on the clock leave the timer at 00:00:03, so it has stopped at
        // disconnect.
        clock.advanceTimeBy(5, TimeUnit.SECONDS);
        shadowOf(getMainLooper()).idle();
        assertEquals("00:00:03", text(screen, R.id.callTimer));

        // Removing the call and then calling CallMonitor.hangup sends no further Telecom request:
        // the log stays at two.
        service.onCallRemoved(call);
        CallMonitor.hangup();
        assertEquals(2, telecom.size());
    }

    @Test
    public void dialPadAndContactsLogEachCallState() {
        // Contacts and call permissions are granted so the dial pad opens without asking for them.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.CALL_PHONE);
        DialPadActivity dialer = Robolectric.setupActivity(DialPadActivity.class);
        // Each tab is left and shown again (paused and resumed) before the call.
        for (int tab : new int[]{1, 0, 1}) {
            ((ViewPager2) dialer.findViewById(R.id.vp_tutorial)).setCurrentItem(tab, false);
            // Idles after each page switch so that page's pause and resume run before the next
            // switch.
            shadowOf(getMainLooper()).idle();
        }
        // Adds a ringing call and makes it active while the dial pad activity is still open.
        addCall(Call.STATE_RINGING, "5551234");
        changeState(Call.STATE_ACTIVE);
        // Each of the two tags has to end with one Ringing and one Active message.
        for (String tag : new String[]{"sample dialer update", "acme dialer update"}) {
            List<String> logged = new ArrayList<>();
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
                logged.add(item.msg);
            }
            // Only the last two messages are compared, so anything logged earlier under the same
            // tag does not affect the result.
            assertEquals(tag, List.of("Ringing", "Active"), logged.subList(logged.size() - 2, logged.size()));
        }
    }

    @Test
    public void outgoingCallWithoutNumberPlaysTheAppliedVideoLoopingAsSet() {
        // Turns on the caller theme, applies the theme named Ocean and sets the video to loop.
        prefs.edit().putBoolean(DialerUtils.KEY_CALLER_THEME_ENABLED, true).putString(DialerUtils.KEY_APPLIED_THEME, "Ocean")
                .putBoolean(app.getString(R.string.key_loop_video), true).commit();
        // A dialing call with no handle shows Calling… with an Unknown caller and no answer
        // button, and the theme video replaces the plain background.
        CallActivity screen = addCall(Call.STATE_DIALING, null);
        assertEquals("Calling…", text(screen, R.id.callStatus));
        assertEquals("Unknown", text(screen, R.id.callerName));
        assertEquals(View.GONE, shown(screen, R.id.answerButton));
        assertEquals(View.GONE, shown(screen, R.id.background));
        assertEquals(View.VISIBLE, shown(screen, R.id.videoContainer));
        UniversalVideoView video = screen.findViewById(R.id.videoView);
        // The video path is the app's external files directory joined with the theme name plus
        // .mp4.
        assertEquals(new File(screen.getExternalFilesDir(null), "Ocean.mp4").getAbsolutePath(), shadowOf(video).getVideoPath());
        assertTrue(video.isPlaying());

        // The player gets ready and the view starts it, as the platform's VideoView does.
        MediaPlayer player = new MediaPlayer();
        // Hands the view's prepared listener a fresh player, as the platform would once the file
        // is ready.
        shadowOf(video).getOnPreparedListener().onPrepared(player);
        video.start();
        // With the loop setting on, the player loops.
        assertTrue(player.isLooping());
        // After the setting is turned off, the next start is expected to stop looping without a
        // new prepare, so the current value must be read when playback starts.
        prefs.edit().putBoolean(app.getString(R.string.key_loop_video), false).commit();
        video.start();
        assertFalse(player.isLooping());
    }

    @Test
    public void ringingBlinksTheTorchWithFlashOnUntilAnswered() throws InterruptedException {
        // Flash blinking is turned on in the settings before the call arrives.
        prefs.edit().putBoolean(app.getString(R.string.key_enable_flash), true).commit();
        CameraManager camera = app.getSystemService(CameraManager.class);
        // Adds camera 0 so the torch has a camera to switch.
        shadowOf(camera).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        addCall(Call.STATE_RINGING, "5551234");
        // Polls for up to a second, 100 tries of 10 ms, because the blinking does not run on the
        // main looper the test idles.
        for (int i = 0; i < 100 && !shadowOf(camera).getTorchMode("0"); i++) {
            Thread.sleep(10);
        }
        assertTrue(shadowOf(camera).getTorchMode("0"));
        // Answering has to turn the torch off straight away.
        changeState(Call.STATE_ACTIVE);
        assertFalse(shadowOf(camera).getTorchMode("0"));
        // 700 ms later it is still off, so the blinking has stopped rather than just being between
        // flashes.
        Thread.sleep(700);
        assertFalse(shadowOf(camera).getTorchMode("0"));
    }

    @Test
    public void settingsAskForTheDialerRoleAndStoreTheSwitches() {
        // The settings screen hosts a PreferenceFragmentCompat in the frame container, whose
        // RecyclerView holds the rows.
        SettingActivity activity = Robolectric.setupActivity(SettingActivity.class);
        RecyclerView list = ((PreferenceFragmentCompat) activity.getSupportFragmentManager()
                .findFragmentById(R.id.frame)).getListView();
        // Tapping the default-dialer row asks the role manager for the dialer role.
        row(list, R.string.pref_default_dialer).performClick();
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(RoleManager.ACTION_REQUEST_ROLE, request.getAction());
        assertEquals(RoleManager.ROLE_DIALER, request.getStringExtra(Intent.EXTRA_ROLE_NAME));
        // A cancelled role request starts no service.
        shadowOf(activity).receiveResult(request, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(app).getNextStartedService());
        // A second tap that is accepted shows the confirmation toast and starts CallService.
        row(list, R.string.pref_default_dialer).performClick();
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        assertEquals(app.getString(R.string.txt_default_dialer_set), ShadowToast.getTextOfLatestToast());
        assertEquals(CallService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        // Reads the stored switch values back the way the app does.
        PreferenceHelper stored = new PreferenceHelper(app);
        // Each switch title maps to its key: flash to key_enable_flash and loop to key_loop_video.
        // Two taps turn the value on and then off again.
        for (int title : new int[]{R.string.pref_flash, R.string.pref_loop}) {
            String key = app.getString(title == R.string.pref_flash ? R.string.key_enable_flash : R.string.key_loop_video);
            row(list, title).performClick();
            assertTrue(stored.getBoolean(key));
            row(list, title).performClick();
            assertFalse(stored.getBoolean(key));
        }
    }

    private static View row(RecyclerView list, int title) {
        // Idling first lets the list bind its rows. Only rows currently attached to the
        // RecyclerView are searched, so a row off screen is reported as missing.
        shadowOf(getMainLooper()).idle();
        String wanted = list.getContext().getString(title);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView titleView = list.getChildAt(i).findViewById(android.R.id.title);
            if (titleView != null && wanted.contentEquals(titleView.getText())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + wanted);
    }
}
