/*
 * A dialer screen where a twelve-key pad builds a phone number in a text field, which can be
 * formatted as it is typed by libphonenumber's AsYouTypeFormatter. Beside it, a searchable contact
 * list read from the contacts provider lets a tapped row copy its number into the field.
 * typedDigits, the formatter and numberField are shared state that appendDigit, deleteLastDigit,
 * takeNumber and clearDigits keep in step. onCreateView binds the views, then posts contact
 * loading after 60 ms and listener wiring after 400 ms; loading runs on a worker thread and hands
 * its list back to the UI thread. onCreate asks for the default dialer role, onResume applies
 * saved look preferences and subscribes to call-state updates, and the dial key places the call
 * once CALL_PHONE is granted.
 */
package app.dialer;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.role.RoleManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.telecom.TelecomManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.quabetec.myphoto.themedialer.ContactLoader.SideBar;
import com.quabetec.myphoto.themedialer.R;
import com.quabetec.myphoto.themedialer.callservice.CallService;
import com.quabetec.myphoto.themedialer.util.DialerUtils;
import com.quabetec.myphoto.themedialer.util.PreferenceHelper;
import com.quabetec.myphoto.themedialer.widget.DigitsEditText;
import com.quabetec.myphoto.themedialer.widget.NumpadButton;

import io.reactivex.Notification;
import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;

import com.google.i18n.phonenumbers.AsYouTypeFormatter;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import contacts.Contact;
import contacts.ContactAdapter;
import contacts.ContactComparator;
import contacts.NameKeys;
import contacts.PinyinHelper;
import call.CallMonitor;
import call.CallState;
import base.BaseFragment;
import base.PermissionCallback;
import viewmodel.DialerViewModel;

public class DialpadFragment extends BaseFragment implements View.OnClickListener, View.OnLongClickListener {

    /**
     * Slots 0 to 9 hold the digit keys by value, slot 10 the hash key and slot 11 the star key.
     * attachListeners and onResume loop over all twelve, so bindViews must fill every slot before
     * either runs.
     */
    private NumpadButton[] numpadButtons = new NumpadButton[12];
    private MaterialButton removeButton;
    private MaterialButton addContactButton;
    private FloatingActionButton dialButton;
    private RelativeLayout containerLayout;
    private ListView contactList;
    private ImageView clearButton;
    /**
     * Starts as an empty disposable so that the first dispose() in onResume has something to call
     * before any subscription exists.
     */
    public Disposable disposable = Disposables.empty();
    private EditText searchField;
    private ContactAdapter adapter;
    private PreferenceHelper prefs;
    /**
     * The full sorted and deduplicated list; the search shows it when the query is empty and
     * filters it otherwise.
     */
    private List<Contact> contacts;
    private PinyinHelper pinyinHelper;
    private ContactComparator contactComparator;
    private AsYouTypeFormatter asYouTypeFormatter;
    private DigitsEditText numberField;

    /**
     * The raw keys pressed, with no formatting. deleteLastDigit rebuilds the formatted text from
     * this string, so it must always match what was fed to the formatter.
     */
    private String typedDigits = "";
    /**
     * Region used to build the formatter in bindViews and deleteLastDigit; onCreate may replace it
     * from the saved state.
     */
    private String regionCode = "US";
    private boolean formatAsYouType = true;
    private boolean enableStar = true;
    private boolean enablePound = true;
    private boolean enablePlus = true;
    /**
     * Applied to numberField in bindViews; onCreate may restore it from the saved state, which
     * runs before bindViews.
     */
    private boolean cursorVisible = false;
    private TextView dialogText;
    private SideBar sideBar;
    /**
     * Matches a string made only of CJK unified ideographs in U+4E00 to U+9FA5; buildNameKeys uses
     * it to choose how to split a sort key.
     */
    String chineseRegex = "[\\u4E00-\\u9FA5]+";


    /**
     * inputDigit returns the whole number formatted so far, not just the new character, so the
     * field text is replaced each time rather than appended to.
     */
    private void appendDigit(char digit) {
        typedDigits += digit;
        if (formatAsYouType) {
            numberField.setText(asYouTypeFormatter.inputDigit(digit));
        } else {
            numberField.setText(typedDigits);
        }
    }

    /**
     * The field shows the number as given, and typedDigits and the converter take it in, so the
     * next key or delete goes on from it.
     */
    private void takeNumber(String number) {
        clearDigits();
        numberField.setText(number);
        typedDigits = number;
        // The formatter's return values are discarded here, so the field keeps the number exactly
        // as given until the next key press reformats it.
        for (char digit : number.toCharArray()) {
            asYouTypeFormatter.inputDigit(digit);
        }
    }

    /**
     * Resets the formatter, the field and typedDigits together; used by the remove key's long
     * press, takeNumber and retypeDigits.
     */
    private void clearDigits() {
        asYouTypeFormatter.clear();
        numberField.setText("");
        typedDigits = "";
    }

    /**
     * Takes the first character of the name's pinyin form and upper-cases it; a letter A to Z is
     * the section, anything else and a null name give "#".
     */
    private String getSectionLetter(String name) {
        if (name == null) return "#";
        String s = pinyinHelper.toPinyin(name).substring(0, 1).toUpperCase(Locale.ENGLISH);
        return s.matches("[A-Z]") ? s.toUpperCase(Locale.ENGLISH) : "#";
    }

    /**
     * Returns null for a null or blank sort key so that loadContacts falls back to
     * getSectionLetter; for example " anna" gives "A" and "1abc" gives "#".
     */
    private String getSortLetter(String sortKey) {
        if (sortKey != null && !"".equals(sortKey.trim())) {
            String s = sortKey.trim().substring(0,1).toUpperCase(Locale.ENGLISH);
            return s.matches("[A-Z]") ? s.toUpperCase(Locale.ENGLISH) : "#";
        }
        return null;
    }

    /**
     * AsYouTypeFormatter cannot drop a digit, so a fresh one is made and the remaining digits are
     * fed again. For example, "1234" becomes "123" after three inputDigit calls, and the last
     * result is shown. An empty typedDigits leaves everything unchanged.
     */
    private void deleteLastDigit() {
        if (!typedDigits.isEmpty()) {
            typedDigits = typedDigits.substring(0, typedDigits.length() - 1);
            asYouTypeFormatter = PhoneNumberUtil.getInstance().getAsYouTypeFormatter(regionCode);
            if (formatAsYouType) {
                // Cleared first so that when the last digit is removed and the loop runs zero
                // times, the field ends empty instead of keeping the old text.
                numberField.setText("");
                for (char digit : typedDigits.toCharArray()) {
                    numberField.setText(asYouTypeFormatter.inputDigit(digit));
                }
            } else {
                numberField.setText(typedDigits);
            }
        }
    }

    /**
     * Runs 400 ms after onCreateView; until then the keys, search field, side bar and list rows do
     * not respond.
     */
    private void attachListeners() {
        removeButton.setOnClickListener(this);
        removeButton.setOnLongClickListener(this);
        addContactButton.setOnClickListener(this);
        addContactButton.setOnLongClickListener(this);
        for (int i = 0; i < numpadButtons.length; i++) {
            numpadButtons[i].setOnClickListener(this);
            numpadButtons[i].setOnLongClickListener(this);
        }
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchField.setText("");
            }
        });
        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String searchText = searchField.getText().toString();
                if ("".equals(searchText)) {
                    clearButton.setVisibility(View.INVISIBLE);
                } else {
                    clearButton.setVisibility(View.VISIBLE);
                }
                // A non-empty query is filtered against the full list. The cast holds because
                // filterContacts always builds an ArrayList. An empty query restores the full
                // list.
                if (searchText.length() > 0) {
                    List<Contact> filteredContacts = filterContacts(searchText);
                    adapter.setData((ArrayList<Contact>) filteredContacts);
                } else {
                    adapter.setData(contacts);
                }
                // Scrolls back to the top after every change so the first match is visible.
                contactList.setSelection(0);
            }
        });
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // The adapter maps the touched letter to the first row of that section; -1 means
                // no contact is under that letter, and the list then stays where it is.
                int position = adapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    contactList.setSelection(position);
                }
            }
        });
        contactList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The number is read from the row's view holder text, not from the adapter data,
                // and then replaces whatever is in the number field.
                ContactAdapter.ContactViewHolder holder = (ContactAdapter.ContactViewHolder) view.getTag();
                takeNumber(holder.numberText.getText().toString());
            }
        });
    }

    /**
     * Order matters here: the adapter is built before it is set on the list, and the formatter is
     * built before any listener can call appendDigit.
     */
    private void bindViews(View view) {
        prefs = new PreferenceHelper(getActivity());
        numpadButtons[0] = view.findViewById(R.id.btn_numpad_0);
        numpadButtons[1] = view.findViewById(R.id.btn_numpad_1);
        numpadButtons[2] = view.findViewById(R.id.btn_numpad_2);
        numpadButtons[3] = view.findViewById(R.id.btn_numpad_3);
        numpadButtons[4] = view.findViewById(R.id.btn_numpad_4);
        numpadButtons[5] = view.findViewById(R.id.btn_numpad_5);
        numpadButtons[6] = view.findViewById(R.id.btn_numpad_6);
        numpadButtons[7] = view.findViewById(R.id.btn_numpad_7);
        numpadButtons[8] = view.findViewById(R.id.btn_numpad_8);
        numpadButtons[9] = view.findViewById(R.id.btn_numpad_9);
        numpadButtons[10] = view.findViewById(R.id.btn_numpad_hash);
        numpadButtons[11] = view.findViewById(R.id.btn_numpad_star);
        removeButton = view.findViewById(R.id.btn_remove_number);
        addContactButton = view.findViewById(R.id.btn_add_contact);
        containerLayout = view.findViewById(R.id.quabetec_dialer_container);
        dialButton = view.findViewById(R.id.btn_dial_dialer);
        dialButton.setOnClickListener(this);
        sideBar = view.findViewById(R.id.sidrbar);
        dialogText = view.findViewById(R.id.dialog);
        sideBar.setTextView(dialogText);
        clearButton = view.findViewById(R.id.ivClearText);
        searchField = view.findViewById(R.id.et_search);
        contactList = view.findViewById(R.id.lv_contacts);
        pinyinHelper = PinyinHelper.getInstance();
        contacts = new ArrayList<>();
        contactComparator = new ContactComparator();
        Collections.sort(contacts, contactComparator);
        adapter = new ContactAdapter(getActivity(), contacts);
        contactList.setAdapter(adapter);
        String locale = PreferenceManager.getDefaultSharedPreferences(getActivity())
                .getString("t9_locale", "system");
        if (!locale.equals("system")) {
            Configuration configuration = new Configuration(getResources().getConfiguration());
            configuration.setLocale(new Locale(locale, locale));
            Context ctx = getActivity().createConfigurationContext(configuration);
            Resources localizedResources = ctx.getResources();
        }
        // When formatting is off the formatter gets an empty region, while deleteLastDigit always
        // rebuilds it with regionCode.
        asYouTypeFormatter = PhoneNumberUtil.getInstance().getAsYouTypeFormatter(formatAsYouType ? regionCode : "");
        numberField = view.findViewById(R.id.number_field);
        numberField.setCursorVisible(cursorVisible);

        // A context-menu action on the number field, such as a paste, leads to retypeDigits, which
        // brings typedDigits and the formatter back in line with the field text.
        numberField.setOnTextContextMenuClickListener(itemId -> retypeDigits(itemId));
    }

    private void openAppSettings(DialogInterface dialogInterface, int which) {
        openAppSettings(getActivity());
    }

    /**
     * Reads the field text before clearDigits wipes it, then feeds each character, whatever it is,
     * through appendDigit as if it had been typed.
     */
    private void retypeDigits(final int itemId) {
        String text = numberField.getText().toString();
        clearDigits();
        for (int i = 0; i < text.length(); i++) {
            char digit = text.charAt(i);
            appendDigit(digit);
        }
    }

    /**
     * Runs on the UI thread. The list is sorted before duplicates are removed, so the first
     * contact of each equal-name group in sorted order is the one kept.
     */
    private void refreshContacts(List<Contact> loadedContacts) {
        Collections.sort(loadedContacts, contactComparator);
        // Kept deduplicated, as clearing the search shows this list again.
        contacts = removeDuplicates(loadedContacts);
        adapter.setData(contacts);
    }

    /**
     * Runs on a worker thread. Only the name, number and sort key columns are read, in localized
     * sort-key order.
     */
    private void loadContacts() {
        String[] projection = {
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.NUMBER,
                "sort_key"
        };
        try {
            Cursor phones = getActivity().getApplicationContext().getContentResolver()
                    .query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                            projection, null, null,
                            "sort_key COLLATE LOCALIZED ASC");
            // A null or empty cursor shows a toast on the UI thread and returns, leaving the
            // current list unchanged.
            if (phones == null || phones.getCount() == 0) {
                if (phones != null) phones.close();
                getActivity().runOnUiThread(() -> Toast.makeText(getActivity().getApplicationContext(),
                                getResources().getString(R.string.failed_load_contact),
                                Toast.LENGTH_SHORT)
                        .show());
                return;
            }
            int phoneNumberIndex = phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
            int nameIndex = phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
            int sortKeyIndex = phones.getColumnIndex("sort_key");
            // Filled on this thread only; contacts, which the search reads on the UI thread, is
            // replaced in refreshContacts.
            List<Contact> loadedContacts = new ArrayList<>();
            if (phones.getCount() > 0) {
                while (phones.moveToNext()) {
                    final String phoneNumber = phones.getString(phoneNumberIndex);
                    // Rows without a number are skipped, so every loaded contact has one.
                    if (TextUtils.isEmpty(phoneNumber)) continue;
                    String name = phones.getString(nameIndex);
                    String sort = phones.getString(sortKeyIndex);
                    Contact tmpContact = new Contact(name, phoneNumber,sort);
                    String letter = getSortLetter(sort);
                    // The sort key's first letter is preferred; when the sort key is blank, the
                    // section comes from the name's pinyin.
                    tmpContact.sortLetter = (letter == null) ? getSectionLetter(name) : letter;
                    tmpContact.nameKeys = buildNameKeys(sort);
                    loadedContacts.add(tmpContact);
                }
            }
            // The cursor is closed before the result is posted, because the list no longer needs
            // it.
            phones.close();
            getActivity().runOnUiThread(() -> refreshContacts(loadedContacts));
        } catch (Exception e) {
            Log.e("xbc", e.getLocalizedMessage());
        }
    }



    /**
     * Posted 60 ms after the view is created.
     */
    private void startLoadingContacts() {
        loadContactsInBackground();
    }

    /**
     * Posted 400 ms after the view is created.
     */
    private void setupListeners() {
        attachListeners();
    }

    /**
     * An empty string is ignored; otherwise the number goes into the field and the shared view
     * model is switched to tab 0.
     */
    private void onNumberReceived(DialerViewModel model, String data) {
        if (!data.equals("")) {
            takeNumber(data);
            model.setSelectedTab(0);
        }
    }

    /**
     * Called for every notification, including an error or completion, before the subscriber sees
     * it.
     */
    private static void logEvent(Notification<CallState> e) {
        Log.i("log", String.valueOf(e));
    }
    private static void rethrowError(Throwable t) {
        throw new RuntimeException("expected");
    }

    /**
     * Each call starts a new thread, so a second call loads the contacts again in parallel.
     */
    private void loadContactsInBackground() {
        // 创建一个新线程
        new Thread(() -> loadContacts()).start();
    }

    /**
     * Does nothing when this app is already the default dialer; otherwise it opens the telecom
     * change-default screen without waiting for a result.
     */
    private void requestDefaultDialer() {
        String packageName = getActivity().getPackageName();
        if (!packageName.equals(getActivity().getSystemService(TelecomManager.class).getDefaultDialerPackage())) {
            Intent intent = new Intent("android.telecom.action.CHANGE_DEFAULT_DIALER");
            intent.putExtra("android.telecom.extra.CHANGE_DEFAULT_DIALER_PACKAGE_NAME", packageName);
            startActivity(intent);
        }
    }

    /**
     * There are two modes. Input starting with a digit, "/" or "+" is matched against numbers and
     * names. Any other input is matched case-insensitively against name, sort key, initials and
     * full pinyin. Contacts lacking a name or number never match.
     */
    private List<Contact> filterContacts(String input) {
        List<Contact> filteredContacts = new ArrayList<>();
        if (input.matches("^([0-9]|[/+]).*")) {
            // Dashes and whitespace are removed before matching, so "650-25" looks for "65025" in
            // the normalized number. The name is still checked with the raw input.
            String formattedInput = input.replaceAll("\\-|\\s", "");
            for (Contact contact : contacts) {
                if (contact.number == null || contact.name == null) {
                    continue;
                }
                if ((contact.normalizedNumber.contains(formattedInput) || contact.name.contains(input)) &&
                        !filteredContacts.contains(contact)) {
                    filteredContacts.add(contact);
                }
            }
        } else {
            for (Contact contact : contacts) {
                if (contact.number == null || contact.name == null) {
                    continue;
                }
                // The non-short-circuit | evaluates all four tests; for example, "zs" matches a
                // contact whose initials are "ZS" even when neither name nor sort key contains it.
                boolean add = contact.name.toLowerCase(Locale.ENGLISH).contains(input.toLowerCase(Locale.ENGLISH))
                        | contact.sortKey.toLowerCase(Locale.ENGLISH).replace(" ", "")
                        .contains(input.toLowerCase(Locale.ENGLISH))
                        | contact.nameKeys.initials.toLowerCase(Locale.ENGLISH).contains(input.toLowerCase(Locale.ENGLISH))
                        | contact.nameKeys.fullPinyin.toLowerCase(Locale.ENGLISH).contains(input.toLowerCase(Locale.ENGLISH));
                // contains relies on Contact's equality, so a contact already added is not added
                // twice.
                if (add && !filteredContacts.contains(contact)) {
                    filteredContacts.add(contact);
                }
            }
        }
        return filteredContacts;
    }

    /**
     * OK calls the one-argument openAppSettings with the host activity; Cancel only closes the
     * dialog.
     */
    private void showPermissionRationale() {
        AlertDialog.Builder b = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle);
        b.setTitle(R.string.attention);
        b.setMessage(R.string.message_permissions);
        b.setPositiveButton(R.string.ok, (dialog, which) -> openAppSettings(dialog, which));
        b.setNegativeButton(R.string.cancel, null);
        b.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // CallService starts only once the role request returns 100 with RESULT_OK.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 100:
                    Log.i("Dialer->", "Default Dialer Set");
                    Intent intent = new Intent(getContext(), CallService.class);
                    getActivity().startService(intent);
                    break;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the whole host window to full screen, not only this fragment.
        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Restores the region, the formatting flag, the three key flags and the cursor flag;
        // without a saved state the field defaults stay.
        if (savedInstanceState != null) {
            regionCode = savedInstanceState.getString("EXTRA_REGION_CODE", regionCode);
            formatAsYouType = savedInstanceState.getBoolean("EXTRA_FORMAT_AS_YOU_TYPE", formatAsYouType);
            enableStar = savedInstanceState.getBoolean("EXTRA_ENABLE_STAR", enableStar);
            enablePound = savedInstanceState.getBoolean("EXTRA_ENABLE_POUND", enablePound);
            enablePlus = savedInstanceState.getBoolean("EXTRA_ENABLE_PLUS", enablePlus);
            cursorVisible = savedInstanceState.getBoolean("EXTRA_CURSOR_VISIBLE", cursorVisible);
        }
        requestDefaultDialer();
        // Ask to become the default dialer, via the role manager where available.
        Intent intent;
        // On Q and later the role request always starts with code 100. Below Q it starts only when
        // this app is not already the default dialer, and it also uses code 100, which
        // onActivityResult checks.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            intent = ((RoleManager) getActivity().getSystemService("role"))
                    .createRequestRoleIntent("android.app.role.DIALER");
        } else {
            if (getActivity().getPackageName()
                    .equals(getActivity().getSystemService(TelecomManager.class).getDefaultDialerPackage())) {
                return;
            }
            intent = new Intent("android.telecom.action.CHANGE_DEFAULT_DIALER")
                    .putExtra("android.telecom.extra.CHANGE_DEFAULT_DIALER_PACKAGE_NAME",
                            getActivity().getPackageName());
        }
        startActivityForResult(intent, 100);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dial_pad, container, false);
        bindViews(view);
        // Both delays run on the main looper, so contact loading starts before the listeners are
        // wired.
        new Handler(Looper.getMainLooper()).postDelayed(() -> startLoadingContacts(), 60);
        new Handler(Looper.getMainLooper()).postDelayed(() -> setupListeners(), 400);
        // Scoped to the activity, so another screen sharing that view model can push a number
        // here. The view lifecycle owner stops the observer once this view is destroyed.
        final DialerViewModel model = new ViewModelProvider(getActivity()).get(DialerViewModel.class);
        model.getNumber().observe(getViewLifecycleOwner(), s -> onNumberReceived(model, s));
        return view;
    }

    @SuppressLint("MissingPermission")
    public void placeCall(DigitsEditText editText) {
        // Uses the field text as shown, including any formatting characters, as the tel URI's
        // number, with empty extras.
        Uri uri = Uri.fromParts("tel", editText.getText().toString(), null);
        Bundle extras = new Bundle();
        getActivity().getSystemService(TelecomManager.class).placeCall(uri, extras);
    }

    public void addToContacts(String number) {
        Intent intent = new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI);
        intent.putExtra(ContactsContract.Intents.Insert.PHONE, number);
        // When no app can handle the insert screen, the exception is caught and nothing happens.
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
        }
    }

    /**
     * ACTION_DIAL only opens a dialer with the number filled in; it starts only when some activity
     * can resolve the intent.
     */
    public void dialNumber(String string) {
        Intent dialIntent = new Intent(Intent.ACTION_DIAL);
        dialIntent.setData(Uri.parse("tel:" + string));
        if (dialIntent.resolveActivity(getActivity().getPackageManager()) != null) {
            startActivity(dialIntent);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // For number_color, bg_position and font_position, 100 means the built-in style. Any other
        // bg_position or font_position value is an index into DialerUtils.BUTTON_SHAPES or
        // DialerUtils.FONT_FILES, so it must be in range.
        if (prefs.getBoolean(DialerUtils.KEY_CUSTOMIZATION_APPLIED)) {
            if (prefs.getInt("number_color") != 100) {
                for (int i = 0; i < numpadButtons.length; i++) {
                    numpadButtons[i].setShadowLayer(getResources().getColor(R.color.md_black_0));
                    numpadButtons[i].setTextColor(prefs.getInt("number_color"));
                }
                numberField.setShadowLayer(2, 1, 1, prefs.getInt("number_color"));
                numberField.setTextColor(prefs.getInt("number_color"));
            } else {
                for (int i = 0; i < numpadButtons.length; i++) {
                    numpadButtons[i].setShadowLayer(getResources().getColor(R.color.White));
                    numpadButtons[i].setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                }
                numberField.setShadowLayer(2, 1, 1, getResources().getColor(R.color.White));
                numberField.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
            }
            if (prefs.getInt("bg_position") != 100) {
                for (int i = 0; i < numpadButtons.length; i++)
                    numpadButtons[i].setBackgroundResource(DialerUtils.BUTTON_SHAPES[prefs.getInt("bg_position")]);
            } else {
                for (int i = 0; i < numpadButtons.length; i++) {
                    numpadButtons[i].setBackgroundResource(R.drawable.bg_shape_add_clear);
                }
            }
            if (prefs.getInt("font_position") != 100) {
                for (int i = 0; i < numpadButtons.length; i++) {
                    numpadButtons[i].setTextFont(Typeface.createFromAsset(getActivity().getAssets(),
                            DialerUtils.FONT_FILES[prefs.getInt("font_position")]));
                }
                numberField.setTypeface(Typeface.createFromAsset(getActivity().getAssets(),
                        DialerUtils.FONT_FILES[prefs.getInt("font_position")]));
            }
        }
        // The theme photo is decoded from its file on every resume and set as the container
        // background; without the file the background is left alone.
        if (prefs.getBoolean(DialerUtils.KEY_THEME_APPLIED)) {
            if (DialerUtils.getPhotoFile(getActivity()).exists()) {
                Bitmap myBitmap = BitmapFactory.decodeFile(DialerUtils.getPhotoFile(getActivity()).getPath());
                BitmapDrawable background = new BitmapDrawable(getResources(), myBitmap);
                containerLayout.setBackground(background);
            }
        }
        // This subscribes again on every resume and replaces the stored disposable, ending the one
        // before. Each update is logged and passed to onCallStateChanged, and an error becomes a
        // RuntimeException.
        disposable.dispose();
        disposable = CallMonitor.getUpdateObservable()
                .doOnEach(DialpadFragment::logEvent)
                .doOnError(DialpadFragment::rethrowError)
                .subscribe(this::onCallStateChanged);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ends the subscription made in the most recent onResume.
        disposable.dispose();
    }

    /**
     * For example, the sort key "JohnSmith" splits before each capital into "John" and "Smith",
     * giving the initials "JS" and both pinyin forms joined. A null or empty key returns the keys
     * as NameKeys builds them.
     */
    public NameKeys buildNameKeys(String sortKey) {
        NameKeys keys = new NameKeys();
        if (sortKey != null && sortKey.length() > 0) {
            // Split Chinese names into single characters, others on each space or capital letter.
            String[] names = sortKey.split(sortKey.matches(chineseRegex) ? "" : "(?=[A-Z])|\\s");
            int length = names.length;
            for (int i = 0; i < length; i++) {
                if (names[i].length() > 0) {
                    // Each piece adds the section letter of its first character, so a piece that
                    // is not a letter adds "#".
                    keys.initials += getSectionLetter(String.valueOf(names[i].charAt(0)));
                    keys.fullPinyin += pinyinHelper.toPinyin(names[i]);
                }
            }
        }
        return keys;
    }

    public List<Contact> removeDuplicates(List<Contact> persons) {
        // TreeSet never orders these contacts; the comparator only returns 0 for names equal after
        // trim, ignoring case, and 1 otherwise. On a 0 the later contact is dropped and the one
        // already in the set is kept. With 1, each new contact goes after the ones it is compared
        // with, so the order from the sort survives. A contact without a name is never a
        // duplicate.
        Set<Contact> personSet = new TreeSet<>(new Comparator<Contact>() {
            @Override
            public int compare(Contact o1, Contact o2) {
                if (o1.name != null && o2.name != null && o1.name.trim().equalsIgnoreCase(o2.name.trim())) {
                    return 0;
                }
                return 1;
            }
        });
        personSet.addAll(persons);
        // The list follows the set's iteration order, which is the sorted input order with later
        // duplicates gone.
        return new ArrayList<>(personSet);
    }

    /**
     * Maps the call state to a label and only logs it; nothing on screen changes.
     */
    public void onCallStateChanged(CallState callState) {
        String state = "";
        switch (callState.getState()) {
            case UNKNOWN:
                state = "Unknown";
                break;
            case RINGING:
                state = "Ringing";
                break;
            case DIALING:
                state = "Dialing";
                break;
            case ACTIVE:
                state = "Active";
                break;
            case DISCONNECTED:
                state = "Disconnected";
                break;
            case CONNECTING:
                state = "connecting";
                break;
            default:
                state = "Default";
        }
        Log.i("sample dialer update", state);
    }

    @Override
    public void onClick(View v) {
        char digit;
        // Each digit, star or hash key appends its character. The remove key deletes one digit,
        // and add contact acts only when the field has text.
        switch (v.getId()) {
            case R.id.btn_remove_number:
                deleteLastDigit();
                break;
            case R.id.btn_numpad_1:
                digit = '1';
                appendDigit(digit);
                break;
            case R.id.btn_numpad_2:
                digit = '2';
                appendDigit(digit);
                break;
            case R.id.btn_numpad_3:
                digit = '3';
                appendDigit(digit);
                break;
            case R.id.btn_numpad_4:
                digit = '4';
                appendDigit(digit);
                break;
            case R.id.btn_numpad_5:
                digit = '5';
                appendDigit(digit);
                break;
            case R.id.btn_numpad_6:
                digit = '6';
                appendDigit(digit);
                break;
            case R.id.btn_numpad_7:
                digit = '7';
                appendDigit(digit);
                break;
            case R.id.btn_numpad_8:
                digit = '8';
                appendDigit(digit);
                break;
            case R.id.btn_numpad_9:
                digit = '9';
                appendDigit(digit);
                break;
            case R.id.btn_numpad_0:
                digit = '0';
                appendDigit(digit);
                break;
            case R.id.btn_numpad_star:
                digit = '*';
                appendDigit(digit);
                break;
            case R.id.btn_numpad_hash:
                digit = '#';
                appendDigit(digit);
                break;
            case R.id.btn_add_contact:
                if (!numberField.getText().toString().isEmpty()) {
                    addToContacts(numberField.getText().toString());
                }
                break;
            case R.id.btn_dial_dialer:
                // The call is made only after CALL_PHONE is granted. A denial shows the dialog
                // pointing to app settings, and the rationale callback does nothing.
                requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, new PermissionCallback() {
                    @Override
                    public void onPermissionGranted() {
                        if (!numberField.getText().toString().isEmpty()) {
                            // From M onwards the call goes through TelecomManager. Older versions
                            // open the system dial screen with the number instead.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                placeCall(numberField);
                            } else {
                                dialNumber(numberField.getText().toString());
                            }
                        }
                    }

                    @Override
                    public void onPermissionDenied() {
                        showPermissionRationale();
                    }

                    @Override
                    public void onPermissionRationale() {
                    }
                });
                break;
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // A long press on the remove key clears the whole number and consumes the event. Any other
        // view returns false, so the event is not consumed.
        switch (v.getId()) {
            case R.id.btn_remove_number:
                clearDigits();
                return true;
        }
        return false;
    }

}
