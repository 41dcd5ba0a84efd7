/*
 * Shows the device's phone contacts in a searchable list with a letter side bar, and logs call
 * state changes. onCreateView binds the views, gives the adapter an empty list, starts a
 * background thread that queries the contacts provider, and then wires the listeners. That thread
 * builds each Contact with a sort letter and name keys and posts the batch to the UI thread, where
 * onContactsLoaded sorts it, drops repeated names and hands it to the adapter. Each edit of the
 * search box filters the shared contacts list through searchContacts, and an empty box restores
 * the full list. Tapping a row passes its shown number to the activity's DialerViewModel, while
 * onResume and onDestroy open and close the call-state subscription.
 */
package app.dialer;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.lifecycle.ViewModelProvider;

import com.google.i18n.phonenumbers.AsYouTypeFormatter;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.quabetec.myphoto.themedialer.ContactLoader.SideBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;

import contacts.Contact;
import contacts.ContactAdapter;
import contacts.ContactComparator;
import contacts.NameKeys;
import contacts.PinyinHelper;

import call.CallMonitor;
import call.CallState;

import io.reactivex.Notification;
import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;

import base.BaseFragment;

import viewmodel.DialerViewModel;

public class ContactsFragment extends BaseFragment {

    private ImageView clearButton;
    private EditText searchEditText;
    private ListView contactListView;
    /**
     * Full sorted, deduplicated list; onContactsLoaded replaces it on the UI thread,
     * searchContacts scans it and an empty search box shows it again.
     */
    private List<Contact> contacts;
    private ContactAdapter contactAdapter;
    private ContactComparator contactComparator;
    private PinyinHelper pinyinHelper;
    private SideBar sideBar;
    private TextView dialogText;
    private String searchQuery = "";
    /**
     * Region handed to the as-you-type formatter while useDefaultRegion is true; otherwise an
     * empty region code is passed.
     */
    private String defaultRegion = "US";
    private boolean useDefaultRegion = true;
    private AsYouTypeFormatter asYouTypeFormatter;

    private DialerViewModel dialerViewModel;

    //    Gets the section letter from the pinyin of a name
    private String getSectionLetter(String name) {
        // A null name maps to "#"; otherwise the first pinyin character, upper-cased, is kept only
        // if it is A to Z, so pinyin starting with "z" gives "Z" and one starting with "7" gives
        // "#".
        if (name == null) {
            return "#";
        }
        String pinyinName = pinyinHelper.toPinyin(name);
        String letter = pinyinName.substring(0, 1);
        letter = letter.toUpperCase(Locale.ENGLISH);
        if (!letter.matches("[A-Z]")) {
            letter = "#";
        }
        return letter.toUpperCase(Locale.ENGLISH);
    }

    //    Gets the sort letter of english contact
    private String getSortLetter(String name) {
        // A null or blank key returns null rather than "#", which tells loadContacts to fall back
        // to getSectionLetter on the display name; a key " bob" trims to "bob" and gives "B".
        if (name == null || "".equals(name.trim())) {
            return null;
        }
        String letter = name.trim().substring(0, 1);
        letter = letter.toUpperCase(Locale.ENGLISH);
        if (!letter.matches("[A-Z]")) {
            letter = "#";
        }
        return letter.toUpperCase(Locale.ENGLISH);
    }

    //    Initialsing all the required listeners
    private void initListeners() {
        // Clearing the text fires afterTextChanged, which hides this button and puts the full list
        // back.
        clearButton.setOnClickListener(view -> searchEditText.setText(""));
        searchEditText.addTextChangedListener(
                new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void afterTextChanged(Editable editable) {
                        String searchText = searchEditText.getText().toString();
                        if ("".equals(searchText)) {
                            clearButton.setVisibility(View.INVISIBLE);
                        } else {
                            clearButton.setVisibility(View.VISIBLE);
                        }

                        // Any non-empty text runs a fresh search over the whole contacts list,
                        // even text of only spaces, so narrowing a query never depends on the
                        // previous result.
                        if (searchText.length() > 0) {
                            List<Contact> result = searchContacts(searchText);
                            contactAdapter.setData(result);
                        } else {
                            contactAdapter.setData(contacts);
                        }

                        // Scrolls back to the top after each change, as the old position may lie
                        // past the end of the new list.
                        contactListView.setSelection(0);
                    }
                });
        sideBar.setOnTouchingLetterChangedListener(
                new SideBar.OnTouchingLetterChangedListener() {
                    @Override
                    public void onTouchingLetterChanged(String string) {
                        // Only the first character of the touched letter is looked up; a result of
                        // -1 means no section starts with it, and the list stays where it is.
                        int position = contactAdapter.getPositionForSection(string.charAt(0));
                        if (position != -1) {
                            contactListView.setSelection(position);
                        }
                    }
                });

        this.contactListView.setOnItemClickListener(this::onContactItemClick);
    }

    private void onContactItemClick(AdapterView adapterView, View view, int position, long id) {
        // The selection passes the number shown in the row, read through the view holder tag.
        ContactAdapter.ContactViewHolder holder = (ContactAdapter.ContactViewHolder) view.getTag();
        dialerViewModel.selectContact(holder.numberText.getText().toString());
    }

    private void onContactsLoaded(List<Contact> loadedContacts) {
        // Sorting comes before removeDuplicates, so the comparator's order decides which of the
        // same-name entries is kept.
        Collections.sort(loadedContacts, contactComparator);
        // Kept deduplicated, as clearing the search shows this list again.
        contacts = removeDuplicates(loadedContacts);
        contactAdapter.setData(contacts);
    }

    /**
     * Runs on the thread started by startLoadingContacts, not on the UI thread.
     */
    private void loadContacts() {
        try {
            String[] projection = {
                    ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                    ContactsContract.CommonDataKinds.Phone.NUMBER,
                    ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY,
            };

            // Rows come back sorted by the provider's sort key with localized collation;
            // onContactsLoaded still re-sorts them with ContactComparator.
            Cursor cursor =
                    requireActivity()
                            .getApplicationContext()
                            .getContentResolver()
                            .query(
                                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                                    projection,
                                    null,
                                    null,
                                    ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY
                                            + " COLLATE LOCALIZED ASC");

            // With no cursor or no rows the method returns early, so contacts and the adapter keep
            // their current list.
            if (cursor == null || cursor.getCount() == 0) {
                if (cursor != null) {
                    cursor.close();
                }
                // Shown on the UI thread, as a toast can't be made on this loader thread.
                requireActivity().runOnUiThread(() -> Toast.makeText(requireActivity().getApplicationContext(), getResources().getString(com.quabetec.myphoto.themedialer.R.string.failed_load_contact), Toast.LENGTH_SHORT).show());
                return;
            }

            // Column indices are looked up once, before the loop, rather than for every row.
            int PHONE_NUMBER_INDEX = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
            int NAME_INDEX = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
            int SORT_KEY_INDEX = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY);

            // The rows go into a list of this thread's own; contacts, which searches read on the
            // UI thread, keeps the old list until onContactsLoaded replaces it there.
            List<Contact> loadedContacts = new ArrayList<>();
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    String phoneNumber = cursor.getString(PHONE_NUMBER_INDEX);
                    // Rows with an empty number are skipped, so every loaded Contact has a number.
                    if (TextUtils.isEmpty(phoneNumber)) {
                        continue;
                    }

                    String name = cursor.getString(NAME_INDEX);
                    String sortKey = cursor.getString(SORT_KEY_INDEX);
                    Contact contact = new Contact(name, phoneNumber, sortKey);

                    // The letter comes from the sort key when it is usable and from the display
                    // name otherwise; a key "Anna" gives "A", while a blank key and a null name
                    // give "#".
                    String sortLetter = getSortLetter(sortKey);

                    if (sortLetter == null) {
                        sortLetter = getSectionLetter(name);
                    }

                    contact.sortLetter = sortLetter;
                    // Name keys are built from the provider's sort key, not from the display name.
                    contact.nameKeys = buildNameKeys(sortKey);

                    loadedContacts.add(contact);
                }
            }
            cursor.close();

            // Hands the finished list to the UI thread, where the shared list and the adapter are
            // changed.
            requireActivity().runOnUiThread(() -> onContactsLoaded(loadedContacts));

        } catch (Exception ex) {
            // Any failure while querying or reading is only logged; the list already shown stays
            // unchanged.
            Log.e("xbc", ex.getLocalizedMessage());
        }
    }

    /**
     * Passed to doOnEach, so it logs every notification, including error and completion, not just
     * new states.
     */
    private static void logValue(Notification<CallState> notification) {
        Log.i("log", String.valueOf(notification));
    }

    private static void throwError(Throwable error) {
        throw new RuntimeException("expected");
    }

    /**
     * A new plain thread is started each time onCreateView runs.
     */
    private void startLoadingContacts() {
        Thread contactLoadThread = new Thread(this::loadContacts);
        contactLoadThread.start();
    }

    /**
     * Results keep the order of contacts, and contacts with a null number or name are never
     * returned.
     */
    private List<Contact> searchContacts(String query) {
        List<Contact> result = new ArrayList<>();

        // A query starting with a digit, '/' or '+' is a number search. Dashes and whitespace are
        // stripped before matching the number, for example "+1 555-0100" becomes "+15550100".
        // The raw query is matched against the name.
        if (query.matches("^([0-9]|[/+]).*")) {
            String queryNumber = query.replaceAll("\\-|\\s", "");

            for (Contact contact : contacts) {
                if (contact.number != null && contact.name != null) {
                    // The name test here is case-sensitive and uses the raw query, spaces and
                    // dashes included.
                    if (contact.normalizedNumber.contains(queryNumber) || contact.name.contains(query)) {
                        if (!result.contains(contact)) {
                            result.add(contact);
                        }
                    }
                }
            }

        } else {
            // Any other query is lower-cased and matched as a substring of four keys: the name,
            // the pinyin with spaces removed, and the initials and full pinyin from buildNameKeys.
            for (Contact contact : contacts) {
                if (contact.number != null && contact.name != null) {
                    boolean containsName = contact.name.toLowerCase(Locale.ENGLISH)
                            .contains(query.toLowerCase(Locale.ENGLISH));
                    boolean containsPinyin =
                            contact.pinyin.toLowerCase(Locale.ENGLISH)
                                    .replace(" ", "")
                                    .contains(query.toLowerCase(Locale.ENGLISH));
                    boolean containsInitials =
                            contact.nameKeys.initials
                                    .toLowerCase(Locale.ENGLISH)
                                    .contains(query.toLowerCase(Locale.ENGLISH));
                    boolean containsFullPinyin =
                            contact.nameKeys.fullPinyin
                                    .toLowerCase(Locale.ENGLISH)
                                    .contains(query.toLowerCase(Locale.ENGLISH));

                    if (containsName || containsPinyin || containsInitials || containsFullPinyin) {
                        if (!result.contains(contact)) {
                            result.add(contact);
                        }
                    }
                }
            }
        }

        return result;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view =
                inflater.inflate(com.quabetec.myphoto.themedialer.R.layout.fragment_contacts, container, false);
        sideBar = view.findViewById(com.quabetec.myphoto.themedialer.R.id.sidrbar);
        dialogText = view.findViewById(com.quabetec.myphoto.themedialer.R.id.dialog);
        sideBar.setTextView(dialogText);

        clearButton = view.findViewById(com.quabetec.myphoto.themedialer.R.id.ivClearText);
        searchEditText = view.findViewById(com.quabetec.myphoto.themedialer.R.id.et_search);
        contactListView = view.findViewById(com.quabetec.myphoto.themedialer.R.id.lv_contacts);

        pinyinHelper = PinyinHelper.getInstance();
        // Starts empty so the adapter has a list to show until the loader thread delivers the
        // contacts.
        contacts = new ArrayList<>();
        contactComparator = new ContactComparator();

        Collections.sort(contacts, contactComparator);

        contactAdapter = new ContactAdapter(requireActivity(), contacts);
        contactListView.setAdapter(contactAdapter);

        SharedPreferences prefs =
                PreferenceManager.getDefaultSharedPreferences(requireActivity());
        // A value other than "system" is used as both language and country of a Locale, which
        // builds a configuration context.
        String localeName = prefs.getString("t9_locale", "system");
        if (!localeName.equals("system")) {
            Locale locale = new Locale(localeName, localeName);
            Configuration conf = new Configuration(getResources().getConfiguration());
            conf.setLocale(locale);
            Context context = requireActivity().createConfigurationContext(conf);
            Resources cRes = context.getResources();
        }

        asYouTypeFormatter = PhoneNumberUtil.getInstance().getAsYouTypeFormatter(useDefaultRegion ? defaultRegion : "");
        // Loading starts before the listeners are wired, since its results reach the UI only
        // later, through runOnUiThread.
        startLoadingContacts();
        initListeners();

        // The view model comes from the activity's provider, so other fragments of the same
        // activity get the same instance.
        dialerViewModel = new ViewModelProvider(requireActivity()).get(DialerViewModel.class);

        return view;
    }

    //    Builds the initials and the full pinyin of a sort key
    public NameKeys buildNameKeys(String sortKey) {
        NameKeys nameKeys = new NameKeys();

        // A null or empty sort key returns the NameKeys as newly constructed.
        if (sortKey != null && sortKey.length() > 0) {
            // A key made only of characters in the chineseRegex range is split into single
            // characters; any other key is split before each capital letter and at whitespace.
            String regex = sortKey.matches(chineseRegex) ? "" : "(?=[A-Z])|\\s";
            String[] tokens = sortKey.split(regex);

            for (String token : tokens) {
                // Skips the empty tokens a split can produce, as between a space and the capital
                // letter after it.
                if (token.length() > 0) {
                    // Initials take the section letter of each token's first character, while
                    // fullPinyin takes the pinyin of the whole token.
                    nameKeys.initials += getSectionLetter(String.valueOf(token.charAt(0)));
                    nameKeys.fullPinyin += pinyinHelper.toPinyin(token);
                }
            }
        }
        return nameKeys;
    }

    /**
     * Matches only when the whole string is one or more characters from U+4E00 to U+9FA5; one
     * character outside that range fails the match.
     */
    String chineseRegex = "[\\u4E00-\\u9FA5]+";

    //    Removes contacts with the same trimmed name from the list
    public List<Contact> removeDuplicates(List<Contact> list) {
        // The TreeSet serves only to reject elements that compare as 0; compare never returns a
        // negative value, so it imposes no real ordering.
        Set<Contact> s = new TreeSet<Contact>(new Comparator<Contact>() {
            @Override
            public int compare(Contact o1, Contact o2) {
                // Trimmed names that match ignoring case compare as 0, so the TreeSet drops the
                // later contact and keeps the one added first. Any other pair, or a row without a
                // name, compares as 1, so each new element goes last and the list keeps insertion
                // order.
                return o1.name != null && o2.name != null && o1.name.trim().equalsIgnoreCase(o2.name.trim()) ? 0 : 1;
            }
        });
        s.addAll(list);
        // Copies into a new list, leaving the caller's list unchanged.
        return new ArrayList<Contact>(s);
    }

    //        Logs the state of the call
    public void onCallStateChanged(CallState callState) {
        // The state is turned into a label only for logging; states without their own case log
        // "Default".
        String callStateString = null;

        switch (callState.getState()) {
            case CONNECTING: {
                callStateString = "connecting";
                break;
            }
            case DIALING: {
                callStateString = "Dialing";
                break;
            }
            case RINGING: {
                callStateString = "Ringing";
                break;
            }
            case ACTIVE: {
                callStateString = "Active";
                break;
            }
            case DISCONNECTED: {
                callStateString = "Disconnected";
                break;
            }
            case UNKNOWN: {
                callStateString = "Unknown";
                break;
            }
            default: {
                callStateString = "Default";
                break;
            }
        }

        Log.i("acme dialer update", callStateString);
    }

    /**
     * Starts as an empty disposable so the first dispose in onResume, and the one in onDestroy,
     * always have an object to call.
     */
    public Disposable subscription = Disposables.empty();

    @Override
    public void onResume() {
        super.onResume();

        // Each call to onResume replaces subscription, ending the one before. logValue, throwError
        // and onCallStateChanged are the handlers passed in.
        this.subscription.dispose();
        // Each notification is logged, errors go to throwError, and each CallState reaches
        // onCallStateChanged.
        this.subscription =
                CallMonitor.getUpdateObservable()
                        .doOnEach(ContactsFragment::logValue)
                        .doOnError(ContactsFragment::throwError)
                        .subscribe(this::onCallStateChanged);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disposed in onDestroy rather than onPause, so updates keep arriving while the fragment
        // is paused.
        this.subscription.dispose();
    }
}
