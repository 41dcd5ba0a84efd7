/*
 * Checks the contact rules behind DialPadActivity's two tabs: sorting under section letters, one
 * row kept per name, search by number, name, pinyin and initials, and dial pad formatting when
 * deleting. The checks run through the real screens. Rather than extending DialPadTest, it drives
 * a DialPadTest instance: open and start register that class's Phones provider with the given
 * rows, settle waits for the loader threads, and on finds views inside a tab's fragment. The
 * static rows and latches DialPadTest holds are shared between the two classes, so a test that
 * sets the latches clears the gate in finally.
 */
package com.quabetec.myphoto.themedialer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.quabetec.myphoto.themedialer.actvities.DialPadActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.dialer.ContactsFragment;
import app.dialer.DialpadFragment;
import contacts.Contact;
import contacts.NameKeys;
import contacts.PinyinHelper;

/** The rules under the dial pad's jobs, through the real screens of DialPadActivity. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class ContactsRulesTest {
    /**
     * Each test method gets its own instance, so its activity and controller fields are fresh per
     * test.
     */
    final DialPadTest pad = new DialPadTest();

    /**
     * Nine rows of name, number and sort key, in the order the app's projection asks for them.
     * They include two Annas, Chinese names, a blank sort key, an empty number and a null name.
     * Switching to the Contacts tab and settling makes both tabs load the same rows.
     */
    void openBothTabs() throws Exception {
        pad.open(new Intent(pad.app, DialPadActivity.class),
                new Object[]{"Bruce", "+1 650-253-0001", "Bruce"}, new Object[]{"bob", "(555) 010-2000", "bob"},
                new Object[]{"Anna", "555-0104", "Anna"}, new Object[]{"anna ", "555-0103", " anna"},
                new Object[]{"3com", "800-3266", "3com"}, new Object[]{"\u5f20\u4e09", "138 0013 8000", "  "},
                new Object[]{"\u5415\u5e03", "139-0000-0000", "\u5415\u5e03"}, new Object[]{"Zed", "", "Zed"},
                new Object[]{null, "555-0199", null});
        pad.activity.viewPager.setCurrentItem(1);
        pad.settle();
    }

    /**
     * Filtering is expected to happen as the text changes, since the list is read straight after
     * setText; the names come back comma-joined.
     */
    String search(Class<? extends Fragment> tab, String query) {
        this.<EditText>find(tab, R.id.et_search).setText(query);
        return pad.names(find(tab, R.id.lv_contacts));
    }

    <T> T find(Class<? extends Fragment> tab, int id) {
        // The cast is unchecked, so the caller's expected type decides what comes back.
        return (T) pad.on(tab, id);
    }

    @Test
    public void sectionLettersThenSortKeyIgnoringCaseHashLastFirstOfEachNameKeptOnBothTabs() throws Exception {
        openBothTabs();
        for (Class<? extends Fragment> tab : new Class[]{DialpadFragment.class, ContactsFragment.class}) {
            ListView list = find(tab, R.id.lv_contacts);
            String shown = "";
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                Contact c = (Contact) list.getAdapter().getItem(i);
                shown += c.sortLetter + " " + c.name + " " + c.number + ",";
            }
            // Reading the expected list: bob comes before Bruce because case is ignored, only the
            // anna row with 555-0103 remains of the two Annas, Zed with no number is missing, the
            // Chinese name with a blank key is under Z, and the null name, 3com and the other
            // Chinese name are last under #.
            assertEquals("A anna  555-0103,B bob (555) 010-2000,B Bruce +1 650-253-0001,Z \u5f20\u4e09 138 0013 8000,"
                    + "# null 555-0199,# 3com 800-3266,# \u5415\u5e03 139-0000-0000,", shown);
        }
    }

    @Test
    public void aSearchWhileContactsLoadSeesNoHalfLoadedList() throws Exception {
        // reached counts two, one per tab's loader. Each loader blocks before its second row until
        // gate opens.
        DialPadTest.gate = new CountDownLatch(1);
        DialPadTest.reached = new CountDownLatch(2);
        try {
            pad.start(new Intent(pad.app, DialPadActivity.class), new Object[]{"Anna", "555-0104", "Anna"},
                    new Object[]{"Anne", "555-0105", "Anne"});
            // The half-second lets the dial pad tab's loader start; switching tabs starts the
            // Contacts tab's loader.
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
            pad.activity.viewPager.setCurrentItem(1);
            shadowOf(getMainLooper()).idle();
            // Both loaders have read Anna and wait before Anne.
            assertTrue(DialPadTest.reached.await(5, TimeUnit.SECONDS));
            for (Class<? extends Fragment> tab : new Class[]{DialpadFragment.class, ContactsFragment.class}) {
                // While both loaders hold Anna but not Anne, a search has to show nothing rather
                // than a partial list.
                assertEquals("", search(tab, "ann"));
            }
        } finally {
            // Opening and then clearing the gate in finally keeps a failed assertion from leaving
            // later queries blocked.
            DialPadTest.gate.countDown();
            DialPadTest.gate = null;
        }
        pad.settle();
        // Once loading finishes, both names match.
        assertEquals("Anna,Anne,", search(ContactsFragment.class, "ann"));
    }

    @Test
    public void searchByNumberOrByNamePinyinAndInitialsOnEachTab() throws Exception {
        openBothTabs();
        for (Class<? extends Fragment> tab : new Class[]{DialpadFragment.class, ContactsFragment.class}) {
            // +1 650 matches Bruce by number, 3c matches 3com by name, and bRU shows that case is
            // ignored.
            assertEquals("Bruce,", search(tab, "+1 650"));
            assertEquals("3com,", search(tab, "3c"));
            assertEquals("Bruce,", search(tab, "bRU"));
            // lb and LVBU match the initials and the full pinyin of a name whose pinyin is lvbu.
            assertEquals("\u5415\u5e03,", search(tab, "lb"));
            assertEquals("\u5415\u5e03,", search(tab, "LVBU"));
        }
        // The Contacts tab also looks in the pinyin of the name (\u5f20\u4e09's sort key is blank).
        assertEquals("\u5f20\u4e09,", search(ContactsFragment.class, "zhang"));
    }

    @Test
    public void pinyinOfChineseNamesAndNameKeysOfSortKeys() throws Exception {
        // Latin text is kept as it is and only Chinese characters are converted, as Li plus one
        // character becoming Li li shows.
        assertEquals("zhangsan", PinyinHelper.getInstance().toPinyin("\u5f20\u4e09"));
        assertEquals("lvbu", PinyinHelper.getInstance().toPinyin("\u5415\u5e03"));
        assertEquals("Li li", PinyinHelper.getInstance().toPinyin("Li \u674e"));
        openBothTabs();
        // Both tabs' fragments have to build the same keys from a sort key.
        for (Fragment f : pad.activity.getSupportFragmentManager().getFragments()) {
            String keys = "";
            for (String sortKey : new String[]{"John Smith", "McDonald", "\u5f20\u4e09", ""}) {
                NameKeys k = f instanceof DialpadFragment ? ((DialpadFragment) f).buildNameKeys(sortKey)
                        : ((ContactsFragment) f).buildNameKeys(sortKey);
                keys += k.initials + " " + k.fullPinyin + ",";
            }
            // Initials come from word starts and capitals (McDonald gives MD), spaces are dropped
            // from the full form, a Chinese key goes through pinyin, and an empty key gives two
            // empty parts.
            assertEquals("JS JohnSmith,MD McDonald,ZS zhangsan, ,", keys);
        }
    }

    @Test
    public void deleteReformatsWhatIsLeftAndTypingGoesOnFromThere() throws Exception {
        pad.open(new Intent(pad.app, DialPadActivity.class));
        // Eleven digits starting with 1 format as 1 (650) 253-0000.
        pad.press(R.id.btn_numpad_1, R.id.btn_numpad_6, R.id.btn_numpad_5, R.id.btn_numpad_0, R.id.btn_numpad_2,
                R.id.btn_numpad_5, R.id.btn_numpad_3, R.id.btn_numpad_0, R.id.btn_numpad_0, R.id.btn_numpad_0,
                R.id.btn_numpad_0);
        assertEquals("1 (650) 253-0000", pad.field());
        // Six deletes leave the five digits 16502, shown as 1 (650) 2; one more leaves four
        // digits, reformatted without the closing bracket.
        for (int i = 0; i < 6; i++) pad.press(R.id.btn_remove_number);
        assertEquals("1 (650) 2", pad.field());
        pad.press(R.id.btn_remove_number);
        assertEquals("1 (650", pad.field());
        // Typing goes on from the reformatted text, so 9 gives 1 (650) 9. Six deletes then clear
        // the five digits, and the extra press on an empty field is harmless.
        pad.press(R.id.btn_numpad_9);
        assertEquals("1 (650) 9", pad.field());
        for (int i = 0; i < 6; i++) pad.press(R.id.btn_remove_number);
        assertEquals("", pad.field());
        // With * and # in it the number is shown unformatted, and a delete just removes the last
        // character.
        pad.press(R.id.btn_numpad_star, R.id.btn_numpad_6, R.id.btn_numpad_5, R.id.btn_numpad_0, R.id.btn_numpad_hash);
        assertEquals("*650#", pad.field());
        pad.press(R.id.btn_remove_number);
        assertEquals("*650", pad.field());
    }
}
