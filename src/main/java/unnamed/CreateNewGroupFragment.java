/*
 * Screen for choosing contacts and creating a group from them. onCreateView reads the arguments
 * bundle, wires up the search or recipient input and starts loadContacts. loadContacts queries
 * contacts on a pool thread, then on the UI thread attaches the adapter, creates the
 * ContactsHelper and replays the first choices through onContactChecked. Row checks, chip edits
 * and search text all update the static chosenContacts list, which every instance shares; in chip
 * mode they go through ContactsHelper. The OK menu item leads to onDoneClicked and then
 * createGroup, which sends the group to the engine and returns the result to the calling activity.
 */
package unnamed;

import com.belroria.blue.R;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.util.Rfc822Tokenizer;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.belroria.blue.BluePreferences;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.List;

import ultra.sdk.ui.contacts_management.CreateNewGroup.GroupRecipientEditTextView;
import ultra.sdk.ui.contacts_management.CreateNewGroup.ChipEntry;

/**
 * Serves as the listener for its own contacts adapter, list clicks, recipient validation, chip
 * events, touches and account selection, so every one of these UI callbacks lands in this class.
 */
public class CreateNewGroupFragment extends Fragment
        implements
        ContactsAdapter.Listener,
        AdapterView.OnItemClickListener,
        AutoCompleteTextView.Validator, GroupRecipientEditTextView.OnChipListener,
        View.OnTouchListener,
        ContactInfoView.AccountSelectionListener{

    // View Controls.
    public View rootView;
    /**
     * These are found in onCreateView and stay null until then.
     */
    public ListView contactsList;
    public TextView noContactResultView;
    public EditText regularSearchView;
    public GroupRecipientEditTextView recipientView;
    public ProgressBar loadingProgress;
    public LinearLayout headerContainer;

    // Variables for the display modes (Either chip mode or regular mode).
    public static boolean isPhoneContactMode;
    /**
     * Static, so one value governs all instances. Each callback uses it to choose between the chip
     * path (recipient view plus ContactsHelper) and the plain list-and-filter path.
     */
    public static boolean useChipMode;
    /**
     * Passed to filterQuery. loadContacts clears it after the first replay of chosen contacts, and
     * setInitialSync can also change it.
     */
    public boolean initialSync = true;
    public boolean chipsEnabled = true;
    /**
     * Passed unchanged to filterQuery; nothing in this class changes it from -1.
     */
    public int maxChipsIndex = -1;

    // Variables for Contacts Management.
    public String noResultMessage;
    public ContactData groupStringText;
    public String accountEmail;
    /**
     * Static, so building a new adapter replaces the one any earlier instance made. It is null
     * until the query in loadContacts completes, which is why the text callbacks check it.
     */
    public static ContactsAdapter contactsAdapter;
    public ContactsLoader contactsLoader;
    /**
     * The working selection. It comes from the arguments, grows and shrinks through checks and
     * chips, and createGroup reads its AbstractThread entries as the group's members.
     */
    public static List<DisplayItem> chosenContacts;
    /**
     * Read from the same argument key as chosenContacts and handed to ContactInfoView as the
     * starting selection.
     */
    public static List<DisplayItem> initialChosenContacts;
    /**
     * Holds every contact the loader query returned, not just the checked ones; isValid checks
     * chip entries against it.
     */
    public List<DisplayItem> selectedContacts;

    public ColorScheme colors;
    public int imageEditRes;
    public int defaultImageAvatar;
    public int pickImageAvatar;
    public int phoneContactAvatar;
    public String youTextTranslate;
    public String oldTextTranslate;
    public String lastGroupName;
    /**
     * Set in onViewStateRestored and passed to ContactInfoView when that is built.
     */
    public String savedGroupName = null;
    public AccountInfo defaultAccount;
    /**
     * Built only outside phone-contact mode. In phone-contact mode it stays null, and createGroup
     * falls back to lastGroupName.
     */
    public ContactInfoView groupAdapterHelper;
    public ContactsHelper contactsHelper;

    public List<AccountInfo> allAccounts;
    public IconCreator iconsCreator;
    public RecipientAdapter recipientAdapter;

    /**
     * Creates the arguments bundle for this fragment.
     */
    public static Bundle createArguments(ColorScheme colors, List<DisplayItem> chosenContacts, ContactsLoader contactsLoader, ContactData groupString, int phoneContactAvatar) {
        Bundle args = new Bundle();
        args.putSerializable("colors", colors);
        args.putSerializable("chosen_contacts", (Serializable)chosenContacts);
        args.putSerializable("contacts_loader", contactsLoader);
        args.putSerializable("groupStringText", groupString);
        args.putInt("phoneContactAvatar", phoneContactAvatar);
        // Side effect: this sets a static flag, so every instance created after this call takes
        // the phone-contact branch in onCreateView. Of the mode-specific keys, that branch reads
        // only phoneContactAvatar.
        isPhoneContactMode = true;
        return args;
    }

    /**
     * Returns the shared chosenContacts list, not selectedContacts.
     */
    public List<DisplayItem> getSelectedContacts() {
        return chosenContacts;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.create_new_group_fragment, container, false);

        // Lets onCreateOptionsMenu add the OK item.
        setHasOptionsMenu(true);
        // Touches on the root go to onTouch, which closes the header popup.
        rootView.setOnTouchListener(this);

        Bundle args = getArguments();
        // Non-phone mode reads the account and the header image resources. createGroup reads
        // account_uuid again from the same arguments.
        if(!isPhoneContactMode) {
            String accountUUID = args.getString("account_uuid");
            accountEmail = args.getString("account_email");
            noResultMessage = args.getString("noResultTextMessage");

            imageEditRes = args.getInt("imageEditRes");
            defaultImageAvatar = args.getInt("defImageAvatar");
            pickImageAvatar = args.getInt("pickImageAvatar");
        }else{
            phoneContactAvatar = args.getInt("phoneContactAvatar");
        }

        // contacts_loader and chosen_contacts must be present. loadContacts calls the loader and
        // walks the list without null checks.
        contactsLoader = (ContactsLoader)args.getSerializable("contacts_loader");
        chosenContacts = (List<DisplayItem>)args.getSerializable("chosen_contacts");
        initialChosenContacts = (List<DisplayItem>)args.getSerializable("chosen_contacts");

        // Outside phone mode this must be non-null, because its names are read when
        // ContactInfoView is built below.
        groupStringText = (ContactData)args.getSerializable("groupStringText");
        colors = (ColorScheme) args.getSerializable("colors");
        youTextTranslate = args.getString("youTextTranslate");
        oldTextTranslate = args.getString("oldTextTranslate");
        lastGroupName = args.getString("lastGroupName");
        defaultAccount = (AccountInfo)args.getSerializable("def_account");
        iconsCreator = (IconCreator)args.getSerializable("icons_creator");
        allAccounts = (List<AccountInfo>)args.getSerializable("all_accounts");

        regularSearchView = (EditText) rootView.findViewById(R.id.contacts_management_edRegularSearch);
        recipientView = (GroupRecipientEditTextView)rootView.findViewById(R.id.contacts_management_edSearch);

        if(useChipMode) {
            recipientView.setVisibility(View.GONE);
            regularSearchView.setVisibility(View.GONE);
        }else{
            recipientView.setVisibility(View.GONE);
            regularSearchView.setVisibility(View.GONE);
        }

        noContactResultView = (TextView) rootView.findViewById(R.id.contacts_managementTxNoContactResult);
        noContactResultView.setVisibility(View.GONE);

        contactsList = (ListView) rootView.findViewById(R.id.contacts_list);
        headerContainer = (LinearLayout) rootView.findViewById(R.id.contacts_management_header_container);
        contactsList.setItemsCanFocus(true);
        contactsList.setOnItemClickListener(this);
        loadingProgress = (ProgressBar) rootView.findViewById(R.id.contacts_loading);

        // Order matters: setupRecipientInput uses the two input views found just above, and
        // loadContacts later touches contactsList and loadingProgress, which were found earlier.
        setupRecipientInput();
        loadContacts(savedInstanceState);

        // Setup keyboard.
        final InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the soft keyboard on entry; the manager is fetched only to check that it exists.
        if(imm != null)
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // The helper gets this fragment twice, as owner and as account-selection listener. It also
        // gets savedGroupName, which is still null here because onViewStateRestored runs after
        // onCreateView.
        if(!isPhoneContactMode)
            groupAdapterHelper = new ContactInfoView(CreateNewGroupFragment.this,
                    getActivity(), colors, groupStringText, imageEditRes, defaultImageAvatar, pickImageAvatar,
                    lastGroupName, oldTextTranslate, initialChosenContacts, CreateNewGroupFragment.this
                    , allAccounts, youTextTranslate, iconsCreator, savedGroupName,
                    groupStringText.primaryName, groupStringText.secondaryName);
        else{
            recipientView.setVisibility(View.GONE);
            noContactResultView.setVisibility(View.GONE);
        }

        if(!isPhoneContactMode) {
            // Clears the container first, so the helper's header appears only once.
            headerContainer.removeAllViews();
            headerContainer.addView(groupAdapterHelper.getHeaderView());
        }

        return rootView;
    }

    /**
     * Sets up the component for managing recipients.
     */
    public final void setupRecipientInput() {
        // Chip mode reuses ContactsHelper's shared adapter when there is one; otherwise it builds
        // an anonymous adapter whose queryCursor returns null.
        if(useChipMode) {
            recipientAdapter = ContactsHelper.sharedAdapter;
            if(recipientAdapter == null) {
                recipientAdapter = new RecipientAdapter(0, getActivity()){
                    @Override
                    public Bitmap loadPhoto(Uri photo) {
                        return super.loadPhoto(photo);
                    }

                    @Override
                    public Cursor queryCursor (CharSequence constraint, int limit, Long directoryId) {
                        return null;
                    }
                };
            }

            recipientView.setAdapter(recipientAdapter);
            recipientView.setMaxLines(2);
            // Rfc822Tokenizer splits entries on commas, as address lists do. The validator and
            // chip listener lead back to isValid, fixText, onChipRemoved and canDeleteChip.
            recipientView.setTokenizer(new Rfc822Tokenizer());
            recipientView.setValidator(this);
            recipientView.setOnChipListener(this);
            recipientView.append("");
        } else {
            // Plain mode filters the adapter on each text change. Until loading ends the adapter
            // is null, so typing is ignored.
            regularSearchView.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if(contactsAdapter != null)
                        contactsAdapter.filter(s.toString());
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
        }
    }

    /**
     * Static accessors over instance fields; each setter returns the value it stored.
     */
    public static ContactsLoader getContactsLoader(CreateNewGroupFragment fragment){
        return fragment.contactsLoader;
    }
    public static List setChosenContacts(CreateNewGroupFragment fragment, List contacts){
        fragment.selectedContacts = contacts;
        return fragment.selectedContacts;
    }
    public static List getChosenContacts(CreateNewGroupFragment fragment){
        return fragment.selectedContacts;
    }
    public static int getPhoneAvatar(CreateNewGroupFragment fragment){
        return fragment.phoneContactAvatar;
    }
    public static List getStaticChosenContacts(){
        return chosenContacts;
    }
    public static ColorScheme getColors(CreateNewGroupFragment fragment){
        return fragment.colors;
    }
    public static String getAccountEmail(CreateNewGroupFragment fragment){
        return fragment.accountEmail;
    }
    public static GroupRecipientEditTextView getRecipientView(CreateNewGroupFragment fragment){
        return fragment.recipientView;
    }
    public static ListView getListView(CreateNewGroupFragment fragment){
        return fragment.contactsList;
    }
    public static ProgressBar getProgressBar(CreateNewGroupFragment fragment){
        return fragment.loadingProgress;
    }
    public static ContactsHelper setContactsHelper(CreateNewGroupFragment fragment, ContactsHelper helper){
        fragment.contactsHelper = helper;
        return helper;
    }
    public static boolean setInitialSync(CreateNewGroupFragment fragment, boolean initialSync){
        fragment.initialSync = initialSync;
        return initialSync;
    }

    public final void loadContacts(final Bundle savedInstanceState){
        // Perform a background query in order to populate list.
        android.os.AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    selectedContacts = contactsLoader.query(getActivity(), false);

                    // The adapter is built off the UI thread and stored in the static field before
                    // it is attached, so text callbacks that run in between already see it.
                    contactsAdapter = new ContactsAdapter(getActivity(), R.layout.contact_row, selectedContacts,
                            colors, true, chosenContacts, CreateNewGroupFragment.this, accountEmail, isPhoneContactMode, true, phoneContactAvatar);

                    // Display the list on the UI thread.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            contactsList.setAdapter(contactsAdapter);
                            contactsList.setVisibility(View.VISIBLE);
                            loadingProgress.setVisibility(View.GONE);

                            // The helper exists only from here on. Chip-mode calls to
                            // onContactChecked made before this point return early, so the replay
                            // below must come after this line.
                            contactsHelper = new ContactsHelper();

                            // On a fresh start, each chosen contact is replayed as a check; after
                            // a restore this step is skipped. In plain mode the replay adds
                            // nothing, because each contact is already in the list.
                            if (savedInstanceState == null) {
                                for (DisplayItem item : chosenContacts)
                                    CreateNewGroupFragment.this.onContactChecked(item, true);

                                // Cleared only after the replay, so any filterQuery call made
                                // during the replay still receives true.
                                initialSync = false;

                                if (useChipMode) {
                                    getRecipientView(CreateNewGroupFragment.this).submitEntry(" ", 0L);

                                    if (contactsAdapter != null) {
                                        contactsAdapter.notifyDataSetChanged();
                                    }
                                }
                            }
                        }
                    });
                }catch(Exception e){

                }
            }
        });
    }

    @Override
    public boolean onDoneClicked() {
        // The helper comes with the loaded contacts; before then the chosen contacts go as they are.
        if(useChipMode && contactsHelper != null) {
            contactsHelper.finishSelection(recipientView, contactsAdapter, chosenContacts);
        }
        // Returns true so the menu click counts as handled, although createGroup completes later,
        // in the background.
        createGroup();
        return true;
    }

    /**
     * Creates the group of the chosen contacts under its name in the engine, then hands it back
     * to the opener (extra "group", its JSON) and closes; a refusal is shown and the screen stays.
     */
    public final void createGroup() {
        final Activity activity = getActivity();
        final JSONObject group = new JSONObject();
        try {
            // A missing account makes getInfraAccountId throw. That lands in the catch below,
            // which shows the generic error, and nothing is sent.
            MailAccount account = BluePreferences.getPreferences(activity).getAccount(getArguments().getString("account_uuid"));
            JSONArray members = new JSONArray();
            // Only AbstractThread entries count, by their email address. Other kinds of
            // DisplayItem are dropped, so a selection holding only such items gives an empty
            // members array.
            for (DisplayItem contact : chosenContacts) {
                if (contact instanceof AbstractThread) {
                    members.put(((AbstractThread) contact).getEmailAddress());
                }
            }
            // The header's name is the one the user entered; without the header the opener's name is the group's.
            group.put("name", groupAdapterHelper != null ? groupAdapterHelper.getCurrentName() : lastGroupName).put("accountId", account.getInfraAccountId()).put("members", members);
        } catch (Exception e) {
            // Any failure while building the request stops here, before anything reaches the
            // engine.
            Toast.makeText(activity, R.string.fms_something_went_wrong, Toast.LENGTH_LONG).show();
            return;
        }
        // The request runs off the UI thread and its result is handled back on it. The Activity
        // was captured beforehand, so the callbacks use it rather than calling getActivity again.
        AsyncTasks.runInBackground(() -> {
            final ApiResponse2 response = InfraBridge.createGroup(group);
            activity.runOnUiThread(() -> {
                // Only status 200 counts as success; any other code, including other 2xx codes, is
                // treated as a refusal.
                if (response.statusCode == 200) {
                    // The response body is passed on unparsed as the group extra.
                    activity.setResult(Activity.RESULT_OK, new Intent().putExtra("group", response.body));
                    activity.finish();
                } else {
                    // The engine's error is JSON; its text is shown.
                    String text = response.error;
                    try {
                        // Uses the error field when the body parses as JSON and has one. A body
                        // with error set to Name taken shows Name taken; plain text that isn't
                        // JSON is shown as it is.
                        text = new JSONObject(response.error).optString("error", text);
                    } catch (Exception e) {
                    }
                    Toast.makeText(activity, text, Toast.LENGTH_LONG).show();
                }
            });
        });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The OK item uses android.R.id.button1 as its id, and onOptionsItemSelected maps that id
        // to onDoneClicked.
        menu.add(Menu.NONE, android.R.id.button1, Menu.NONE, android.R.string.ok).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    }

    @Override
    public void onItemClick(AdapterView<?> listView, View v, int position, long id) {
        // Toggle the checkbox on the current view.
        ContactsAdapter.ViewHolder holder = (ContactsAdapter.ViewHolder) v.getTag();
        CheckBox checkBox = holder.checkBox;
        // A click toggles the checkbox held by the row's ViewHolder tag; it doesn't change
        // chosenContacts directly.
        checkBox.setChecked(!checkBox.isChecked());

        if (groupAdapterHelper != null) {
            groupAdapterHelper.dismissPopupIfShowing();
        }
    }

    @Override
    public void onContactChecked(DisplayItem contact, boolean isChecked) {
        // Chip mode hands the change to ContactsHelper and quietly ignores calls made before the
        // helper, the view or the lists exist.
        if(useChipMode) {
            if(contact == null || chosenContacts == null || contactsHelper == null || recipientView == null)
                return;
            // The contact has been selected (i.e. checked) by the user.
            if(isChecked) {
                contactsHelper.addContact(recipientView, chipsEnabled, contact, chosenContacts);
            } else {
                // The contact has been deselected.
                contactsHelper.removeContact(recipientView, contactsAdapter, contact, chosenContacts);
            }
        }else{
            if(contact != null){
                if(isChecked) {
                    // Contact has been selected. Add it to the list if it isn't there yet.
                    if (!chosenContacts.contains(contact))
                        chosenContacts.add(contact);
                } else {
                    // Look for the contact in the list and remove it.
                    final String tagToRemove = contact.getTag();
                    // Removal matches by tag, not by equals, so another object for the same
                    // contact is still removed. Only the first match is removed, and the adapter
                    // is refreshed only when something was removed.
                    for (int idx = 0; idx < chosenContacts.size(); idx++) {
                        DisplayItem currentContact = chosenContacts.get(idx);
                        if (currentContact.getTag().equals(tagToRemove)) {
                            chosenContacts.remove(idx);

                            // Update view with the newly removed entry.
                            contactsAdapter.setChosen(chosenContacts);
                            break;
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onChipRemoved(ChipEntry contact) {
        // Only chip mode acts; in plain mode, chip removals are ignored.
        if(useChipMode) {
            // The contact has been removed by the user from the AutocompleteTextView.
            // Post the removal to the contacts helper.
            contactsHelper.removeChip(contact, recipientView, contactsAdapter, chosenContacts);
        }
    }

    @Override
    public boolean canDeleteChip(ChipEntry contact) {
        if(useChipMode) {
            return contactsHelper.canDelete(contact.getValue());
        }
        // Outside chip mode, every chip may be deleted.
        return true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saves the name the user typed in the header under new_name. Phone mode has no header, so
        // nothing extra is saved.
        if (outState != null && groupAdapterHelper != null) {
            outState.putString("new_name", groupAdapterHelper.getCurrentName());
        }
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        // On restore, the typed name goes back into the header and is also kept in savedGroupName.
        if (savedInstanceState != null && groupAdapterHelper != null) {
            savedGroupName = savedInstanceState.getString("new_name");
            groupAdapterHelper.setInitialName(savedGroupName);
        }
    }

    @Override
    public CharSequence fixText(CharSequence invalidText) {
        // Text the validator rejects is replaced with nothing, so it is dropped rather than
        // corrected.
        return "";
    }

    @Override
    public boolean isValid(CharSequence text) {
        if(useChipMode) {
            // Check if the entry is valid based on the status of the contacts helper.
            return contactsHelper.isValidEntry(contactsAdapter, text, chosenContacts, selectedContacts);
        }

        // Plain mode accepts any text.
        return true;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        if(groupAdapterHelper != null){
            groupAdapterHelper.dismissPopupIfShowing();
        }

        // Consumes every touch after closing any header popup.
        return true;
    }

    @Override
    public void onSearchTextChanged(CharSequence text) {
        if((contactsAdapter == null) || (contactsHelper == null) || (recipientView == null))
            // The adapter, the helper or the view hasn't been created yet - nothing to do.
            return;

        if(useChipMode) {
            // In chip mode, the helper works out the text to search from the recipient view's
            // state, and the adapter gets that text together with the current entries.
            String displayText = contactsHelper.filterQuery(recipientView, chipsEnabled, initialSync, maxChipsIndex, text.toString());
            contactsAdapter.setSearchText(displayText, recipientView.getEntries());
        }else{
            contactsAdapter.filter(text.toString());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Navigate backwards.
        int id = item.getItemId();
        // button1 is the OK item, which creates the group; home closes the activity without
        // creating one.
        if (id == android.R.id.button1) {
            return onDoneClicked();
        }
        if (id == android.R.id.home) {
            if(getActivity() != null){
                getActivity().finish();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        getActivity();

        // Do we have a result - great give it to the editor for processing.
        if(resultCode==Activity.RESULT_OK) {
            // Only RESULT_OK results reach the header helper's editor; every result still goes on
            // to the superclass.
            groupAdapterHelper.getEditor().handleResult(data);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onAccountSelected(int position){
        AccountInfo accountInfo = allAccounts.get(position);
    }

    @Override
    public void showNoResult(boolean visible, String searchText){
        // Passing true hides the no-result text. Passing false shows the message followed by the
        // quoted search text: with the message No contacts and the search ab, it reads No contacts
        // "ab".
        if(visible) {
            noContactResultView.setVisibility(View.GONE);
        }else{
            noContactResultView.setVisibility(View.VISIBLE);
            noContactResultView.setText(noResultMessage + " \"" + searchText + "\"");
        }
    }

    /**
     * Creates the icons used by the fragment.
     */
    public interface IconCreator extends Serializable {

        /**
         * Returns the icon for the given text.
         */
        Drawable createIcon(String text);
    }
}
