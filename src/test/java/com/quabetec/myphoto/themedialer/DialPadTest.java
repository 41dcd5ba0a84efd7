/*
 * Runs DialPadActivity under Robolectric against the Phones provider, whose rows come from the
 * static rows array. open sets those rows, registers the provider, grants contact access and
 * builds the activity; it then calls settle, which idles the main looper and waits for the loader
 * threads. press clicks dial pad keys and field reads the number field. The tests cover formatting
 * as you type, adding a contact, placing a call with and without CALL_PHONE, the dialer-role
 * request, the sorted contact list, search, the side bar, filling the pad from a contact, tel:
 * links, and the layout with a large theme photo.
 */
package com.quabetec.myphoto.themedialer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.role.RoleManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.telecom.TelecomManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;
import com.quabetec.myphoto.themedialer.actvities.DialPadActivity;
import com.quabetec.myphoto.themedialer.callservice.CallService;
import com.quabetec.myphoto.themedialer.util.DialerUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTelecomManager;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.dialer.ContactsFragment;
import app.dialer.DialpadFragment;
import contacts.Contact;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class DialPadTest {
    /**
     * Static because Robolectric creates the Phones instance that reads it; start replaces it
     * before each activity is built.
     */
    static Object[][] rows = {};
    /** When set, each loader's cursor counts down reached after the first row and waits for gate. */
    static CountDownLatch gate, reached;
    Application app = RuntimeEnvironment.getApplication();
    DialPadActivity activity;
    ActivityController<DialPadActivity> controller;

    /**
     * Six rows; the two Anna spellings are expected to collapse into one, leaving five shown.
     */
    static final Object[][] PHONE = {{"Zoe", "555-0101", "Zoe"}, {"bob", "555 0102", "bob"},
            {"Anna", "650-253-0000", "Anna"}, {"anna ", "555-0199", "anna"}, {"3com", "555-0103", "3com"},
            {"\u5f20\u4e09", "555-0104", "\u5f20\u4e09"}};

    /**
     * The list's contact names in adapter order, each followed by a comma.
     */
    String names(ListView list) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            sb.append(((Contact) list.getAdapter().getItem(i)).name).append(',');
        }
        return sb.toString();
    }

    /** The phone's contacts: phone rows of name, number and sort key, in the asked projection's order. */
    public static class Phones extends ContentProvider {
        public boolean onCreate() { return true; }
        public Cursor query(Uri u, String[] projection, String s, String[] a, String o) {
            // While gate is set, moving to row index 1 counts down reached and then waits up to
            // five seconds for gate. A timeout or interrupt makes the move fail. Other rows, and
            // every row when gate is null, move freely.
            MatrixCursor c = new MatrixCursor(projection) {
                @Override
                public boolean onMove(int from, int to) {
                    try {
                        if (to == 1 && gate != null) reached.countDown();
                        return to != 1 || gate == null || gate.await(5, TimeUnit.SECONDS);
                    } catch (InterruptedException e) {
                        return false;
                    }
                }
            };
            // Values are added in the given order, so each row has to match the column order of
            // the projection the app asks for.
            for (Object[] row : rows) c.addRow(row);
            return c;
        }
        /**
         * The provider only answers queries; the other operations return null or zero.
         */
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    void open(Intent intent, Object[]... contacts) throws Exception {
        // Start then settle, so the lists are loaded before the test goes on.
        start(intent, contacts);
        settle();
    }

    void start(Intent intent, Object[]... contacts) {
        // rows must be set before the activity is built, because its loaders query the provider as
        // it is created.
        rows = contacts;
        ProviderInfo info = new ProviderInfo();
        info.authority = "com.android.contacts";
        Robolectric.buildContentProvider(Phones.class).create(info);
        // Only contacts access is granted here; tests that place calls grant CALL_PHONE
        // themselves.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        controller = Robolectric.buildActivity(DialPadActivity.class, intent).setup();
        activity = controller.get();
    }

    /** Runs the clock two seconds on, and waits (bounded) for the contact loader threads to end. */
    void settle() throws Exception {
        // Runs at least 20 rounds of 10 ms sleep plus 100 ms of looper time, 20 × 100 ms = two
        // seconds, and keeps going, up to 500 rounds, while any thread has loadContacts on its
        // stack.
        for (int i = 0; i < 20 || i < 500 && Thread.getAllStackTraces().values().stream().flatMap(Arrays::stream)
                .anyMatch(e -> e.getMethodName().equals("loadContacts")); i++) {
            Thread.sleep(10);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // A last idle runs whatever the finished loaders posted.
        shadowOf(getMainLooper()).idle();
    }

    <T extends View> T on(Class<? extends Fragment> page, int id) {
        // Picks the first fragment of that class; requireView throws if its view has not been
        // created yet.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (page.isInstance(f)) return f.requireView().findViewById(id);
        }
        throw new AssertionError(page + " not shown");
    }

    String field() {
        return this.<TextView>on(DialpadFragment.class, R.id.number_field).getText().toString();
    }

    void press(int... ids) {
        // Clicks every key first and idles the main looper once at the end.
        for (int id : ids) on(DialpadFragment.class, id).performClick();
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void keysTypeFormattedAsYouTypeRemoveClearsAndPasteIsRetyped() throws Exception {
        open(new Intent(app, DialPadActivity.class));
        TabLayout tabs = activity.findViewById(R.id.tl_tutorial);
        // The tab titles are checked as plain text.
        assertEquals("DialPad", tabs.getTabAt(0).getText());
        assertEquals("Contacts", tabs.getTabAt(1).getText());
        press(R.id.btn_numpad_6, R.id.btn_numpad_5, R.id.btn_numpad_0, R.id.btn_numpad_2, R.id.btn_numpad_5,
                R.id.btn_numpad_3, R.id.btn_numpad_0, R.id.btn_numpad_0, R.id.btn_numpad_0, R.id.btn_numpad_0);
        // Ten digits format as (650) 253-0000; one delete leaves (650) 253-000, and a long press
        // clears the field.
        assertEquals("(650) 253-0000", field());
        press(R.id.btn_remove_number);
        assertEquals("(650) 253-000", field());
        on(DialpadFragment.class, R.id.btn_remove_number).performLongClick();
        assertEquals("", field());

        // A raw ten-digit paste is expected to be formatted just like typed digits.
        app.getSystemService(ClipboardManager.class).setPrimaryClip(ClipData.newPlainText("n", "6502530000"));
        this.<EditText>on(DialpadFragment.class, R.id.number_field).onTextContextMenuItem(android.R.id.paste);
        assertEquals("(650) 253-0000", field());
    }

    @Test
    public void addContactOpensInsertContactWithTheNumberAndEmptyDoesNothing() throws Exception {
        open(new Intent(app, DialPadActivity.class));
        while (shadowOf(app).getNextStartedActivity() != null) ;
        // With an empty field the add-contact key starts nothing.
        press(R.id.btn_add_contact);
        assertNull(shadowOf(app).getNextStartedActivity());
        // The insert screen gets the typed digits as its phone extra.
        press(R.id.btn_numpad_5, R.id.btn_numpad_5, R.id.btn_numpad_5, R.id.btn_add_contact);
        Intent insert = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, insert.getAction());
        assertEquals(ContactsContract.Contacts.CONTENT_URI, insert.getData());
        assertEquals("555", insert.getStringExtra(ContactsContract.Intents.Insert.PHONE));
    }

    @Test
    public void dialPlacesTheCallWithCallPhoneNoneWhenEmptyAndRefusalShowsSettingsDialog() throws Exception {
        open(new Intent(app, DialPadActivity.class));
        ShadowTelecomManager telecom = shadowOf(app.getSystemService(TelecomManager.class));
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        // Dialing with an empty field places no call.
        press(R.id.btn_dial_dialer);
        assertTrue(telecom.getAllOutgoingCalls().isEmpty());
        press(R.id.btn_numpad_6, R.id.btn_numpad_5, R.id.btn_numpad_0, R.id.btn_numpad_2, R.id.btn_numpad_5,
                R.id.btn_numpad_3, R.id.btn_numpad_0, R.id.btn_numpad_0, R.id.btn_numpad_0, R.id.btn_numpad_0,
                R.id.btn_dial_dialer);
        // The tel: address carries the field's formatted text as it is.
        assertEquals(Uri.fromParts("tel", "(650) 253-0000", null), telecom.getOnlyOutgoingCall().address);

        // With CALL_PHONE denied and a rationale due, dialing asks for the permission.
        shadowOf(app).denyPermissions(Manifest.permission.CALL_PHONE);
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CALL_PHONE, true);
        while (shadowOf(app).getNextStartedActivity() != null) ;
        press(R.id.btn_dial_dialer);
        ShadowActivity.PermissionsRequest ask = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.CALL_PHONE, ask.requestedPermissions[0]);
        // Refusing it shows a dialog whose positive button opens this app's details page in system
        // settings.
        activity.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        shadowOf(getMainLooper()).idle();
        while (shadowOf(app).getNextStartedActivity() != null) ;
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getData().toString());
        // The refused dial adds no second outgoing call.
        assertEquals(1, telecom.getAllOutgoingCalls().size());
    }

    @Test
    public void asksForTheDialerRoleOnCreateAndStartsTheCallServiceWhenGiven() throws Exception {
        open(new Intent(app, DialPadActivity.class));
        // The role request is expected as soon as the activity is created.
        ShadowActivity.IntentForResult ask = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(RoleManager.ACTION_REQUEST_ROLE, ask.intent.getAction());
        assertEquals(RoleManager.ROLE_DIALER, ask.intent.getStringExtra(Intent.EXTRA_ROLE_NAME));
        // Accepting the role starts CallService.
        shadowOf(activity).receiveResult(ask.intent, Activity.RESULT_OK, null);
        shadowOf(getMainLooper()).idle();
        assertEquals(CallService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void contactsLoadSortedOncePerNameUnderSectionLettersOrToastWhenNone() throws Exception {
        open(new Intent(app, DialPadActivity.class), PHONE);
        activity.viewPager.setCurrentItem(1);
        settle();
        ListView list = on(ContactsFragment.class, R.id.lv_contacts);
        // Sorted with case ignored, bob comes between Anna and Zoe; 3com and the Chinese name come
        // last, and only one Anna is kept.
        assertEquals("Anna,bob,Zoe,3com,\u5f20\u4e09,", names(list));
        String shown = "";
        for (int i = 0; i < list.getCount(); i++) {
            TextView section = list.getAdapter().getView(i, null, list).findViewById(R.id.contact_section);
            shown += section.getVisibility() == View.VISIBLE ? section.getText() : "-";
        }
        // A section letter shows only on the first row of each letter; the dash marks the Chinese
        // name, which sits under the same # as 3com.
        assertEquals("ABZ#-", shown);

        // With no rows, each tab's load shows the failure toast, two toasts in all.
        open(new Intent(app, DialPadActivity.class));
        assertEquals(app.getString(R.string.failed_load_contact), ShadowToast.getTextOfLatestToast());
        activity.viewPager.setCurrentItem(1);
        settle();
        assertEquals(2, ShadowToast.shownToastCount());
    }

    @Test
    public void searchOnBothTabsByNumberOrNameAndClearShowsAll() throws Exception {
        open(new Intent(app, DialPadActivity.class), PHONE);
        EditText search = on(DialpadFragment.class, R.id.et_search);
        View clear = on(DialpadFragment.class, R.id.ivClearText);
        ListView list = on(DialpadFragment.class, R.id.lv_contacts);
        // The query 650 253 is expected to match Anna's stored 650-253-0000 despite the dash.
        search.setText("650 253");
        assertEquals("Anna,", names(list));
        assertEquals(View.VISIBLE, clear.getVisibility());
        // Clear restores all five rows and hides its own button again.
        clear.performClick();
        assertEquals(5, list.getCount());
        assertEquals(View.INVISIBLE, clear.getVisibility());

        activity.viewPager.setCurrentItem(1);
        settle();
        search = on(ContactsFragment.class, R.id.et_search);
        clear = on(ContactsFragment.class, R.id.ivClearText);
        list = on(ContactsFragment.class, R.id.lv_contacts);
        // Name search ignores case: BO finds bob.
        search.setText("BO");
        assertEquals("bob,", names(list));
        assertEquals(View.VISIBLE, clear.getVisibility());
        clear.performClick();
        assertEquals(5, list.getCount());
        assertEquals(View.INVISIBLE, clear.getVisibility());
    }

    @Test
    public void sideBarJumpsToTheLettersFirstContactAndShowsTheLetter() throws Exception {
        open(new Intent(app, DialPadActivity.class), PHONE);
        activity.viewPager.setCurrentItem(1);
        settle();
        View bar = on(ContactsFragment.class, R.id.sidrbar);
        ListView list = on(ContactsFragment.class, R.id.lv_contacts);
        TextView letter = on(ContactsFragment.class, R.id.dialog);
        // The bar has 27 equal slots, A to Z then #. Touching index 25 gives Z and selects
        // position 2, the first Z contact.
        touch(bar, MotionEvent.ACTION_DOWN, 25);
        assertEquals(2, list.getSelectedItemPosition());
        assertEquals("Z", letter.getText());
        assertEquals(View.VISIBLE, letter.getVisibility());
        // Q has no contacts, so the letter shows Q while the selection stays on position 2.
        touch(bar, MotionEvent.ACTION_MOVE, 16);
        assertEquals(2, list.getSelectedItemPosition());
        assertEquals("Q", letter.getText());
        // Index 26 is #, whose first contact is at position 3.
        touch(bar, MotionEvent.ACTION_MOVE, 26);
        assertEquals(3, list.getSelectedItemPosition());
        // Lifting the finger hides the letter.
        touch(bar, MotionEvent.ACTION_UP, 26);
        assertEquals(View.INVISIBLE, letter.getVisibility());
    }

    void touch(View bar, int action, int letter) {
        // y lands in the middle of the slot: the bar's height times (letter + 0.5), divided by 27.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 5, bar.getHeight() * (letter + 0.5f) / 27, 0));
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void tappingAContactFillsTheDialPadFromEitherTab() throws Exception {
        open(new Intent(app, DialPadActivity.class), PHONE);
        ListView list = on(DialpadFragment.class, R.id.lv_contacts);
        // Tapping the first dial pad row puts Anna's number in exactly as stored.
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertEquals("650-253-0000", field());
        // Typing goes on from the tapped number.
        press(R.id.btn_numpad_1);
        assertEquals("650-253-00001", field());

        activity.viewPager.setCurrentItem(1);
        settle();
        list = on(ContactsFragment.class, R.id.lv_contacts);
        // Tapping a row on the Contacts tab fills the pad and switches back to the dial pad page.
        list.performItemClick(list.getChildAt(1), 1, 1);
        settle();
        assertEquals(0, activity.viewPager.getCurrentItem());
        assertEquals("555 0102", field());
        // Delete and retype give back 555 0102, which is dialed as written.
        press(R.id.btn_remove_number);
        assertEquals("555 010", field());
        press(R.id.btn_numpad_2);
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        press(R.id.btn_dial_dialer);
        ShadowTelecomManager telecom = shadowOf(app.getSystemService(TelecomManager.class));
        assertEquals(Uri.fromParts("tel", "555 0102", null), telecom.getOnlyOutgoingCall().address);
    }

    @Test
    public void telLinkShowsItsNumber() throws Exception {
        // The tel: link's digits are shown unformatted.
        open(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:6502530000"), app, DialPadActivity.class));
        assertEquals("6502530000", field());
    }

    @Test
    public void aPhoneSizePhotoLeavesTheListOnScreenAndSideBarLettersFitTheirRows() throws Exception {
        // Marks a theme as applied and writes a 1200 by 1600 photo to the file the app loads it
        // from.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(DialerUtils.KEY_THEME_APPLIED, true).commit();
        try (FileOutputStream out = new FileOutputStream(DialerUtils.getPhotoFile(app))) {
            Bitmap.createBitmap(1200, 1600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        open(new Intent(app, DialPadActivity.class), PHONE);
        View keys = on(DialpadFragment.class, R.id.quabetec_dialer_container);
        // The photo is kept at its full 1600-pixel height. The key area still matches the keys'
        // height, and the list keeps more than 100 pixels.
        assertEquals(1600, ((BitmapDrawable) keys.getBackground()).getBitmap().getHeight());
        assertEquals(on(DialpadFragment.class, R.id.dial_keys).getHeight(), keys.getHeight());
        assertTrue(on(DialpadFragment.class, R.id.lv_contacts).getHeight() > 100);

        View bar = on(DialpadFragment.class, R.id.sidrbar);
        List<Float> sizes = new ArrayList<>();
        // The Canvas subclass records the text size of each letter the side bar draws.
        bar.draw(new Canvas() {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                sizes.add(paint.getTextSize());
            }
        });
        // 27 letters are drawn, and none is larger than one slot of the bar's height divided by
        // 27.
        assertEquals(27, sizes.size());
        assertTrue(Collections.max(sizes) <= bar.getHeight() / 27f);
    }
}
