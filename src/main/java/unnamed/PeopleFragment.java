/*
 * Shows a swipeable list of people, where each row gathers one sender's or group's conversations
 * from a cursor, and turns row taps, swipe buttons and filter picks into searches, composes or
 * contact screens. The fragment reads its people filter, message filter and search from its
 * arguments in onCreate and resolves which accounts the list covers. The inner PeopleAdapter wraps
 * each cursor row as a ConversationSelection and builds a ConversationRow of display text, cached
 * by conversation key, before filling a PeopleViewHolder. Swipe and click listeners read the
 * holder's index back to reach the same cursor row. Filter and message-type choices live in
 * filterType2 and sortType2, are saved with the instance state and are reported when a row opens.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alexandrius.accordionswipelayout.library.CustomViewSwipeLayout;
import com.alexandrius.accordionswipelayout.library.SwipeLayout;
import com.google.android.flexbox.FlexboxLayout;
import com.belroria.blue.Blue;
import com.belroria.blue.BluePreferences;
import com.belroria.blue.R;
import com.belroria.blue.activity.ContactInfoActivity;
import com.belroria.blue.activity.MessageCompose;
import com.belroria.blue.infra.InfraUtils;
import com.belroria.blue.infra.models.Conversation;
import com.belroria.blue.search.LocalSearch;
import com.views.swipebtn.SwipeBaseActionView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.FutureTask;

import org.apache.commons.lang.mutable.MutableInt;

public class PeopleFragment extends MessageListFragment {

    /**
     * The simple class name is the prefix for both argument keys below, which keeps them apart
     * from keys the base fragment puts in the same bundles.
     */
    public static final String TAG = PeopleFragment.class.getSimpleName();
    /**
     * Key for the people filter, read from the arguments in onCreate, written in
     * onSaveInstanceState and read back in restoreState2.
     */
    public static final String PEOPLE_FILTER_ARG = TAG + ".people_filter_arg";
    /**
     * Key for the message filter, used in the same three places as the people filter key.
     */
    public static final String VIEWABLE_MESSAGES_ARG = TAG + ".viewable_messages_arg";
    /**
     * Created in onCreate, before any row exists, because initSwipeButtons hands this one instance
     * to every row's four contact buttons.
     */
    public SwipeButtonClickListener swipeButtonListener;
    /**
     * Application context taken in onAttach; background runnables and preference lookups use it
     * instead of the host activity.
     */
    public Context appContext2;
    /**
     * People filter; when it equals ALL, analytics report the name of sortType2 instead of this
     * value.
     */
    public ContactSuggestionAdapter.SearchMode filterType2;
    /**
     * Message filter; FilterClickListener also copies it into the base class's filterType, which
     * openConversation passes on to startSearch.
     */
    public MailAccount.FilterType sortType2;
    /**
     * Host activity seen through its listener interface; set in onAttach and nulled in onDetach,
     * so every use checks it for null first.
     */
    public PeopleFragmentListener listener2;
    /**
     * Built in onViewCreated and also stored as the base cursorAdapter, so the base class and this
     * fragment work on the same adapter.
     */
    public PeopleAdapter adapter2;
    /**
     * Filled lazily by resolveAccounts the first time it runs.
     */
    public BluePreferences preferences2;
    public ContactImageLoader avatarLoader;
    /**
     * Debounce flag for PeopleAdapter.openConversation: it is set on a tap and cleared 500 ms
     * later, so taps in between are dropped.
     */
    public boolean bindingInProgress = false;
    /**
     * Handler for the thread that builds the fragment; performItemClickLater posts its delayed
     * click here.
     */
    public Handler handler =  new Handler();
    public FilterClickListener filterItemListener = new FilterClickListener();
    public SortClickListener sortItemListener = new SortClickListener();
    /**
     * Display rows keyed by conversation key, built with 40 as its size argument; clearCache
     * empties it and SENDER events remove single entries so the row is rebuilt on the next bind.
     */
    public SectionMap<Long, ConversationRow> conversationCache;
    /**
     * Every holder initHolderViews creates is added here; the list is emptied when a new view is
     * created and when the view is destroyed.
     */
    public List<PeopleAdapter.PeopleViewHolder> boundViews;

    public PeopleFragment() {
        new ConcurrentHashMap<>();
        new ConcurrentHashMap<>();
        conversationCache = new SectionMap<Long, ConversationRow>(40);
        boundViews = new ArrayList<>();
    }

    /**
     * Works out which accounts the list covers from localSearch and fills accountUuids and
     * folders. One known account that isn't "search all" makes isLocalSearch true. An unknown
     * single uuid is rewritten to "allAccounts", and that case takes every configured account. For
     * example, uuids ["u1"] where u1 is not found becomes ["allAccounts"], and with two configured
     * accounts accountUuids ends up holding both of them.
     */
    private void resolveAccounts() {
        if (preferences2 == null) {
            preferences2 = BluePreferences.getInstance(appContext2);
        }
        String[] uuids = localSearch.getAccountUuids();
        isLocalSearch = false;
        // Only a single-uuid search that is not marked as searching all accounts can be tied to
        // one account.
        if (uuids.length == 1 && !localSearch.searchAllAccounts()) {
            currentFolder = preferences2.getAccount(uuids[0]);
            if (currentFolder != null) {
                isLocalSearch = true;
                // An account whose state is invalid asks the user to sign in again, but the list
                // still resolves to it.
                if(currentFolder.isStateInvalid()){
                    AccountReauthHelper.promptReauth(currentFolder, getContext());
                }
            } else {
                // Rewriting the array entry sends this case into the "allAccounts" branch further
                // down.
                uuids[0] = "allAccounts";
            }
        }

        // Both values are reset on each call so that state from an earlier search doesn't carry
        // over.
        folderType = LocalStore.SpecialFolderType.REGULAR;
        isFooterLoaded = false;
        // A folder name is taken only when the search is tied to one account and names exactly one
        // folder.
        if (isLocalSearch && localSearch.getFolderNames().size() == 1) {
            isFooterLoaded = true;
            folderName = localSearch.getFolderNames().get(0);
        }

        if (isLocalSearch && currentFolder != null) {
            accountUuids = new String[] {
                currentFolder.getAccountUuid()
            };
        } else if (uuids.length == 1 && uuids[0].equals("allAccounts")) {
            // The special folder type comes from the search's type name, and only for all-account
            // searches.
            String type = localSearch.getFolderTypeName();
            // valueOf throws for a null or unknown name; the exception is swallowed, so folderType
            // stays REGULAR.
            try {
                folderType = LocalStore.SpecialFolderType.valueOf(type);
            } catch (Exception ex) {
                // Do nothing
            }

            List<MailAccount> accounts = preferences2.getAccounts();
            accountUuids = new String[accounts.size()];
            int i = 0;
            for (MailAccount acc : accounts) {
                accountUuids[i++] = acc.getUuid();
            }

            // With only one configured account, the all-accounts case behaves like a
            // single-account search.
            if (this.accountUuids.length == 1) {
                isLocalSearch = true;
                this.currentFolder = accounts.get(0);
            }
        } else {
            accountUuids = uuids;
        }
        // folders runs parallel to accountUuids: entry i is what the preferences return for
        // accountUuids[i].
        folders = new MailAccount[accountUuids.length];

        int i = 0;
        for (String accountUuid : accountUuids) {
            folders[i++] = preferences2.getAccount(accountUuid);
        }
    }

    /**
     * Also drops the cached display rows, so the next bind rebuilds every row from its
     * conversation.
     */
    @Override
    public void clearCache() {
        super.clearCache();
        conversationCache.clear();
    }

    /**
     * Collapses the row that is swiped open, if there is one, and turns the list back on so it
     * takes taps again.
     */
    public void closeOpenRow() {
        if (rootView != null) {
            collapseView(rootView);
            listView.setEnabled(true);
        }
    }

    @Override
    public void reloadIfOpen() {
        // Refreshes only once the list view exists, that is, after the view has been created.
        if (listView != null) {
            refreshView();
        }
    }

    @Override
    public int getPeekHeight() {
        // A height of 170 dp, turned into pixels for the current screen.
        return UiUtils.dpToPx(170f);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        restoreState2(savedInstanceState);
        listView.setAdapter(adapter2);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int listPosition, long l) {
                // In action mode a tap toggles the row's selection instead of opening it.
                if(isActionModeActive) {
                    selectPosition(listPosition);
                    return;
                }
                // The clicked list position is converted with toListPosition before it is used as
                // the adapter index for openConversation.
                int position = PeopleFragment.this.toListPosition(listPosition);
                adapter2.openConversation(position);
                // Clears the swipe-tracking state so the next touch doesn't carry on from a
                // half-finished slide of the tapped row.
                if(rootView != null) {
                    rootView = null;
                    offsetX = 0;
                    startTime = -1;
                    isSliding = false;
                }
            }
        });
    }

    @Override
    public int[] getLayoutIds() {
        return new int[]{
                R.id.people_list_container,
                getContainerId()
        };
    }

    /**
     * Sets up the list's scroll and touch handling, then starts the loader and refreshes before
     * adding the footer.
     */
    @Override
    public void initListView() {
        setScrollListener(scrollListener);
        listView.setOnTouchListener(touchListener);
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        listView.setFooterDividersEnabled(false);
        listView.setHeaderDividersEnabled(false);

        // Any focus change on the list hides the soft keyboard, if the host activity and the input
        // service are both there.
        listView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                Context context = getHostActivity();
                InputMethodManager imm;
                if (context != null && (imm = (InputMethodManager) context.
                        getSystemService(Context.INPUT_METHOD_SERVICE)) != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
        });

        // The list has no empty view, so an empty result shows only the footer.
        listView.setEmptyView(null);
        tryInitLoader();
        refreshView();
        // The footer is added with isSelectable false, so taps on it never reach the item click
        // listener.
        listView.removeFooterView(getFooterView(listView));
        listView.addFooterView(getFooterView(listView), null, false);

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        appContext2 = activity.getApplicationContext();
        try {
            listener2 = (PeopleFragmentListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.getClass() + " must implement PeopleFragmentListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        filterType2 = (ContactSuggestionAdapter.SearchMode) args.getSerializable(PEOPLE_FILTER_ARG);
        sortType2 = (MailAccount.FilterType) args.getSerializable(VIEWABLE_MESSAGES_ARG);
        localSearch = (LocalSearch) args.getParcelable("searchObject");
        // The people list always works on conversations rather than single messages.
        conversationMode = true;
        // The host activity must already be attached, because its application is used to get the
        // controller.
        messageController = MailController.getInstance(getHostActivity().getApplication());
        swipeButtonListener = new SwipeButtonClickListener();
        clickListener = new SwipeItemClickListener();
        // The base class restores its own state here; this fragment's own saved values are applied
        // later, in restoreState2.
        restoreState(savedInstanceState);
        resolveAccounts();
    }

    @Override
    public long getLastWeekDate() {
        long date = 0;
        Calendar cal = Calendar.getInstance();
        //get last week date
        if (cal.get(Calendar.DAY_OF_YEAR) - 7 <= 0) {//last week in last year
            cal.add(Calendar.YEAR, -1);
        }
        cal.roll(Calendar.DAY_OF_YEAR, -7);
        // Hour and minute are zeroed; seconds and milliseconds keep the current values.
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        long mLastWeekDate = cal.getTimeInMillis();

        for (String uuid : accountUuids) {
            MailAccount account = preferences2.getAccount(uuid);
            if (account != null) {
                // The load-more date is derived from the last-week date alone; the loop only
                // decides whether at least one account exists.
                Date d = Blue.getUnifiedInboxLoadMoreDate(mLastWeekDate);
                //get unified inbox load more date for account
                long unifiedLoadMoreDate = d.getTime();

                // Clamping means the result is never earlier than the last-week date.
                if (unifiedLoadMoreDate < mLastWeekDate) {//limit by last week only
                    unifiedLoadMoreDate = mLastWeekDate;
                }
                if (unifiedLoadMoreDate > date) {//keep the latest load more date
                    date =  unifiedLoadMoreDate;
                }
            }
        }
        return date;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        initSpans();
        this.inflater = inflater;
        restoreState();
        setupSlidingLayout();

        final View mainView = createContentView();
        this.setupViews(inflater, mainView);
        // A fresh view means the old holders no longer show anything, so they are dropped before
        // new rows are bound.
        this.boundViews.clear();

        if (isRefreshable()) {
            loadMessages(true);
        }
        setupListView();
        initListView();
        showEditBottomBar(mainView);
        registerForContextMenu(listView);

        if (!Blue.isDockTabsToBottom()) {
            final float topMargin =
                    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 44, getResources().getDisplayMetrics());

            ViewGroup.LayoutParams params = mainView.getLayoutParams();
            ViewGroup.MarginLayoutParams margins;
            // If the existing layout params don't carry margins, they are copied into margin
            // params so a top margin can be set.
            if(params instanceof ViewGroup.MarginLayoutParams) {
                margins = (ViewGroup.MarginLayoutParams) mainView.getLayoutParams();
            } else {
                margins = new ViewGroup.MarginLayoutParams(params);
            }

            margins.topMargin = (int) topMargin;
            margins.bottomMargin = 0;
            mainView.setLayoutParams(margins);
        }

        return mainView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the holders of the destroyed views, so later events and background tasks can't
        // reach them through this list.
        boundViews.clear();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // From here on, the null checks in the listeners and in openConversation stop any call
        // into the detached activity.
        listener2 = null;
    }

    @Override
    public AdapterView.OnItemClickListener getItemClickListener() {
        // Item clicks for the menu go to the sort listener, not to FilterClickListener.
        return sortItemListener;
    }

    @Override
    public void showContextMenu(View view) {
        getHostActivity().openContextMenu(view);
    }

    @Override
    public ListView findMessageList(View view) {
        return (ListView) view.findViewById(R.id.people_list);
    }

    @Deprecated
    public class SortClickListener implements AdapterView.OnItemClickListener {
        /**
         * Maps the menu position straight to a message filter code. It clears the selection,
         * resets the visible messages, scrolls to the top and shows loading, but does not start
         * the loader itself.
         */
        @Override
        public void onItemClick(AdapterView parent, View view, int position, long id){
            closeOpenRow();
            PeopleFragment.this.sortType2 = MailAccount.FilterType.fromCode(position);
            clearSelectedFlags(false);
            resetViewableMessages();
            if (listView != null)
                listView.setSelection(0);
            if (listener2 != null) {
                listener2.setLoading(true);
            }
        }
    }

    /**
     * Handles picks from the combined filter menu. Positions 0 to 2 belong to people filters and
     * higher positions are message filters offset by 2. For example, position 4 sets sortType2 to
     * FilterType.fromCode(2) and logs that change. The loader is restarted with the new filter.
     */
    public class FilterClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView parent, View view, int position, long id){
            closeOpenRow();
            // The previous value is taken before anything changes: the people filter name unless
            // it is ALL, otherwise the message filter name.
            String previousType = (filterType2 != ContactSuggestionAdapter.SearchMode.ALL)
                    ? filterType2.name() : sortType2.name();
            String currentType = null;
            if (position <= 2) { // should filter by people type?
                // Within the first three positions, a negative id picks a people filter, and any
                // other id resets the message filter to ALL.
                if (id < 0) {
                    filterType2 = ContactSuggestionAdapter.SearchMode.fromValue(position);
                } else {
                    sortType2 = MailAccount.FilterType.ALL;
                }
            } else { // or should sort by messages type?
                sortType2 = MailAccount.FilterType.fromCode(position - 2);
                currentType = sortType2.name();
            }
            // Copies the message filter into the base class field that openConversation hands to
            // startSearch.
            filterType = sortType2;
            // Only message-filter changes are logged, since currentType is set only on that
            // branch.
            if (currentType != null) {
                AnalyticsLogger.logMessageFilterChanged(currentType, previousType, true);
            }
            // Selection and visible messages are reset before startLoader so the new query doesn't
            // mix with rows from the old one.
            clearSelectedFlags(false);
            resetViewableMessages();
            startLoader();
            if (listView != null)
                listView.setSelection(0);
            if (listener2 != null) {
                listener2.setLoading(true);
            }
        }
    }

    @Override
    public int getContainerId() {
        return R.id.people_simple_view_container;
    }

    // Not an override of isThreadFlagged, which the base class computes from the row; the base
    // member this one answered is not in the tree.
    public boolean isItemSelectable(int position) {
        return true;
    }

    @Override
    public boolean isAutoAdvance() {
        return true;
    }

    // Every row of the people list stands for all of one person's messages, so it is a cluster.
    @Override
    public boolean isClusterAt(int position) {
        return true;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_people;
    }

    @Override
    public boolean isClusterMode() {
        return true;
    }

    public class SwipeItemClickListener extends ItemClickHandler {
        /**
         * Handles taps on swipe action views from the base swipe handling and runs the base swipe
         * action on the row's message.
         */
        public SwipeItemClickListener() {
            super();
        }

        @Override
        public void onClick(View view) {
            if(view instanceof SwipeBaseActionView) {
                // The action view sits inside the row's swipe layout. When that layout carries no
                // tag, the preview container root above it is the view that carries the row's
                // target.
                SwipeLayout swipeLayout = (SwipeLayout) UiUtils.findViewInHierarchy(view, R.id.message_list_item_swipe);
                View parent = swipeLayout.getTag() == null ?
                        UiUtils.findViewInHierarchy(swipeLayout, R.id.
                                message_list_preview_container_root) : swipeLayout;
                View foregroundView = parent.findViewById(R.id.list_item_forground);
                Object tag = parent.getTag();
                SnoozeTarget target = (SnoozeTarget) tag;
                // The target's index is the row position; toAdapterPosition turns it into the list
                // position the swipe action expects.
                int position = target.index;
                int listPosition = toAdapterPosition(position);
                MessageItem messageItem = getMessage(position, null);
                // A row without a message gets no action, and its swipe stays open.
                if (messageItem == null) {
                    return;
                }

                onSwipeAction((SwipeBaseActionView) view, foregroundView, listPosition,
                        position, parent, messageItem);
                // Closes without animation, turns the list back on and reloads the rows, since the
                // action can change what the list shows.
                swipeLayout.close(false);
                listView.setEnabled(true);
                loadMessages(true);

            }
        }
    }

    /**
     * Handles the four contact buttons in each row's swipe panel: compose an email, open contact
     * info, or edit a group's name or picture. It works out the account and thread from the row
     * the holder points to, then closes the open row when done.
     */
    public class SwipeButtonClickListener implements View.OnClickListener {

        public SwipeButtonClickListener() {
        }

        @Override
        public void onClick(final View v) {
            SwipeLayout swipeLayout = (SwipeLayout) UiUtils.
                    findViewInHierarchy(v, R.id.message_list_item_swipe);
            // The swipe layout's tag is the row holder, set in newView. The layout closes with
            // animation before the null check, so a tap on an untagged row still closes it.
            SnoozeTarget tag =
                    (PeopleAdapter.PeopleViewHolder) swipeLayout.getTag();
            swipeLayout.close(true);
            if (tag == null) {
                return;
            }
            // Only a single-account search starts with a fixed account; otherwise the account
            // comes from the thread below.
            final MailAccount composeAccount = isLocalSearch ? currentFolder : null;
            Cursor cursor = (Cursor) adapter2.getItem(tag.index);
            Address address = adapter2.getAddressFromCursor(cursor);

            AbstractThread message = adapter2.getMessage(cursor);
            // threadId stays 0 when the row has no thread; the compose call receives that 0.
            long threadId = 0;
            final AbstractThread thread = message;
            MailAccount account = composeAccount;

            if(thread != null) {
                threadId = thread.getId();
                // With no resolved single account, the thread's own account uuid chooses the
                // account.
                if (currentFolder == null) {
                    String _uuid = thread.getAccountUuid();
                    account = BluePreferences.getInstance(appContext2).getAccount(_uuid);
                }
            }

            switch (v.getId()) {
                case R.id.swipe_contact_edit_name: {
                    // Editing is offered only for groups. The recipient lookup and its linked
                    // contacts are loaded on the pool thread before the editor opens; the last
                    // three flags differ between the name case and the picture case.
                    if (account != null && thread != null && thread.isGroup()) {
                        final MailAccount editAccount = account;
                        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
                            @Override
                            public void run() {
                                AbstractThread ro = RecipientLoader.findRecipient(appContext2, thread.getId());
                                if (ro == null) {
                                    return;
                                }
                                List<AbstractThread> list =
                                        RecipientLoader.getLinkedRecipients(appContext2, ro);
                                if (list != null) {
                                    ro.setLinkedThreads(list);
                                }
                                ContactEditor.openContactEditorWithOptions(
                                        getHostActivity(), editAccount, ro, false, true, false);
                            }
                        });
                    }
                    break;
                }
                case R.id.swipe_contact_edit_picture: {
                    if (account != null && thread != null && thread.isGroup()) {
                        final MailAccount editAccount = account;
                        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
                            @Override
                            public void run() {
                                AbstractThread ro = RecipientLoader.findRecipient(appContext2, thread.getId());
                                if (ro == null) {
                                    return;
                                }
                                List<AbstractThread> list =
                                        RecipientLoader.getLinkedRecipients(appContext2, ro);
                                if (list != null) {
                                    ro.setLinkedThreads(list);
                                }
                                ContactEditor.openContactEditorWithOptions(
                                        getHostActivity(), editAccount, ro, false, false, true);
                            }
                        });
                    }
                    break;
                }
                case R.id.swipe_contact_email_btn: {
                    String emailAddress = "";
                    boolean selfEmail = false;
                    // Outside a single-account search, composing always uses the default account,
                    // whatever the thread's account is.
                    if (!isLocalSearch || currentFolder == null) {
                        account = BluePreferences.getInstance(appContext2).getDefaultAccount();
                    }
                    AnalyticsLogger.logComposeStarted("people_list_swipe", account);
                    String currentEmail = account != null ? account.getEmail() : "";
                    if (thread != null) {
                        Address[] addresses = thread.getAddresses();
                        // Builds a comma-separated list of every participant except the sending
                        // account, compared without case. For example, a@x, Me@x and b@x with
                        // account me@x give "a@x,b@x".
                        for (Address addr : addresses) {
                            if (!addr.getAddress().equalsIgnoreCase(currentEmail)) {
                                emailAddress += addr.getAddress() + ",";
                            } else {
                                selfEmail = true;
                            }
                        }

                        // When the account's own address was the only participant, the mail goes
                        // to that address; otherwise the trailing comma is cut off.
                        if (StringUtils.isEmpty(emailAddress)) {
                            if (selfEmail) {
                                emailAddress = currentEmail;
                            }
                        } else {
                            emailAddress = emailAddress.substring(0, emailAddress.length() - 1);
                        }
                    }
                    // A row with no usable participants falls back to the address read from the
                    // cursor.
                    if (StringUtils.isEmpty(emailAddress)) {
                        if (address != null) {
                            emailAddress = address.getAddress();
                        }
                    }
                    MessageCompose.actionComposeTo(v.getContext(), account, emailAddress, threadId);
                    break;
                }
                case R.id.swipe_contact_info_btn: {
                    // Group threads open by thread id; other rows open by address, as
                    // dispatchContactAction decides.
                    boolean useThread = thread != null && thread.isGroup();
                    dispatchContactAction(address, threadId, useThread);
                    break;
                }
                default: {
                    break;
                }
            }
            closeOpenRow();
        }
    }

    public ContactSuggestionAdapter.SearchMode currentFilterType() {
        return filterType2;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stored under the same keys as the arguments, so restoreState2 reads them back the same
        // way onCreate does.
        super.onSaveInstanceState(outState);
        outState.putSerializable(PEOPLE_FILTER_ARG, filterType2);
        outState.putSerializable(VIEWABLE_MESSAGES_ARG, sortType2);
        outState.putParcelable("searchObject", localSearch);
    }

    @Override
    public FilterClickListener getFilterItemClickListener() {
        return filterItemListener;
    }

    /**
     * Passes the total straight from the conversation; getListItemData and ConversationRow compare
     * or store it.
     */
    public final int totalCountOf(ConversationSelection conversation) {
        return conversation.getTotalCount();
    }

    @Override
    public void onPause() {
        // An open swipe row is collapsed before the fragment pauses, so it doesn't come back half
        // open.
        closeOpenRow();
        super.onPause();
    }

    /**
     * Passes the unread count straight from the conversation; used for change checks, badges and
     * analytics.
     */
    public final int unreadCountOf(ConversationSelection conversation) {
        return conversation.getUnreadCount();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The adapter is created here, after onCreateView and before onActivityCreated attaches it
        // to the list.
        super.onViewCreated(view, savedInstanceState);
        PeopleAdapter adapter = new PeopleAdapter(getHostActivity());
        this.adapter2 = adapter;
        this.cursorAdapter = adapter;
        this.avatarLoader = ContactImageLoader.getInstance(getHostActivity());
    }

    public MailAccount.FilterType currentSortType() {
        return sortType2;
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // Saved values are applied a second time here, after the view state is restored; only
        // non-null entries replace the current ones.
        restoreState2(savedInstanceState);
    }

    /**
     * Opens a contact screen in one of two ways. A group row with a positive id loads the
     * recipient on a pool thread and opens the contact editor. Any other row with an address opens
     * ContactInfoActivity. Nothing happens when the listener is gone, or when neither case
     * applies, for example a non-group row with a null address.
     */
    public final void dispatchContactAction(final Address address,
                                       final long contactId, boolean useThread) {
        if (listener2 == null) {
            return;
        }
        // The host's account is used only in a single-account search; otherwise the recipient's
        // own account is looked up later.
        final MailAccount contextAccount = isLocalSearch ? listener2.getAccount() : null;
        if (useThread && contactId > 0) {
            final MailAccount threadAccount = contextAccount;
            AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    AbstractThread ro = RecipientLoader.findRecipient(appContext2, contactId);
                    if (ro != null) {
                        MailAccount ma = threadAccount;
                        if (ma == null) {
                            String accountUuid = ro.getAccountUuid();
                            ma = BluePreferences.getInstance(appContext2).getAccount(accountUuid);
                        }
                        // Without an account for the recipient the editor is not opened.
                        if (ma == null) {
                            return;
                        }
                        List<AbstractThread> list = RecipientLoader.getLinkedRecipients(appContext2, ro);
                        if (list != null) {
                            ro.setLinkedThreads(list);
                        }
                        // The last flag is true when the groups feature is off.
                        ContactEditor.openContactEditor(getHostActivity(),
                                ma, ro, !Blue.isGroupsFeatureEnabled());
                    }
                }
            });
        } else if (address != null) {
            String displayName = address.getDisplayName();
            AccountCache cache = AccountCache.getInstance();
            SenderAccount account2 = cache.getAccountByEmail(address.getAddress());
            // Service and social senders that have a known name show that name instead of the
            // address's display name.
            if (account2 != null && !StringUtils.isEmpty(account2.getName())
                    && (account2.isService() || account2.isSocial())) {
                // service and social contacts are shown by their remote name
                displayName = account2.getName();
            }

            // Analytics get the literal "na" when no account applies.
            String email = contextAccount != null ? contextAccount.getEmail() : "na";
            AnalyticsLogger.logProfileScreenEntered(email, address.getAddress(), "people_screen");

            Intent intent = new Intent(getHostActivity(), ContactInfoActivity.class);
            intent.putExtra(ContactInfoFragment2.MAIL_ADDRESS_ARG, address.getAddress());
            intent.putExtra(ContactInfoFragment2.DISPLAY_NAME_ARG, displayName);
            if (contextAccount != null) {
                intent.putExtra(ContactInfoFragment2.ACCOUNT_UUID_ARG,
                        contextAccount.getUuid());
            }
            if (Blue.isGroupsFeatureEnabled()) {
                // The contact id goes along only when the groups feature is on.
                intent.putExtra(ContactInfoFragment2.CONTACT_ID_ARG, contactId);
            }
            getHostActivity().startActivity(intent);
        }
    }

    @Override
    public MailAccount.FilterType getFolderType() {
        // The folder type the base class asks for is the message filter, not a folder.
        return sortType2;
    }

    /**
     * Copies filter, sort and search from a saved bundle, keeping the current value for each one
     * that is missing; a null bundle changes nothing.
     */
    public final void restoreState2(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            ContactSuggestionAdapter.SearchMode type = (ContactSuggestionAdapter.SearchMode) savedInstanceState.getSerializable(PEOPLE_FILTER_ARG);
            if (type != null) {
                this.filterType2 = type;
            }

            MailAccount.FilterType sort = (MailAccount.FilterType) savedInstanceState.getSerializable(VIEWABLE_MESSAGES_ARG);
            if (sort != null) {
                sortType2 = sort;
            }
            LocalSearch search = (LocalSearch) savedInstanceState.getParcelable("searchObject");
            if (search != null) {
                this.localSearch = search;
            }
        }
    }

    @Override
    public void resetAndLoad(final LocalSearch search, boolean isRemoteSearch,
                             boolean clearSelectionKeys) {
        super.resetAndLoad(search, isRemoteSearch, clearSelectionKeys);
        // The base reset runs even when the fragment is not added, but messages are loaded only
        // while it is added and refreshable.
        if (!isAdded()) {
            return;
        }
        if (isRefreshable()) {
            loadMessages(true);
        }
    }

    @Override
    public void performItemClickLater(final View view, final int position) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                int listPos = toAdapterPosition(position);
                listView.performItemClick(view,
                        listPos, adapter2.getItemId(position));
                view.setPressed(false);
            }
        });
    }

    /**
     * Cursor adapter for the people rows. newView inflates a swipe row and its holder, getView
     * stamps the holder with its position, and bindView turns the cursor row into a
     * ConversationRow and binds it. Its own handler, separate from the fragment's, runs the
     * debounce reset and the posts from background avatar checks.
     */
    public class PeopleAdapter extends DrawableAdapter {
        public Context context;
        public Handler handler;

        public PeopleAdapter(Context context) {
            super();
            this.context = context;
            this.handler = new Handler();

            getResources().getDrawable(R.drawable.item_timer_red);
            getResources().getDrawable(R.drawable.item_timer_blue);
        }

        public final void bindSummary(PeopleViewHolder holder, ConversationRow listItem,
                                 ConversationSelection conversation, MailAccount account) {
            holder.senderView.setText(listItem.sender);
            holder.subjectView.setText(listItem.relativeDate);

            if (listItem.unreadCount > 0) {
                Drawable drawable = holder.unreadCountView.getBackground();
                if (account != null && drawable != null) {
                    int color = account.getChipColor();
                    // For a layered background only the first layer is tinted.
                    if (drawable instanceof LayerDrawable) {
                        LayerDrawable layerDrawable = (LayerDrawable) drawable;
                        drawable = layerDrawable.getDrawable(0);
                    }
                    // mutate gives this row's drawable its own state, so the tint doesn't spread
                    // to other rows that share the same resource.
                    drawable.mutate().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
                }
                int listItemUnreadCount = listItem.unreadCount;
                String unreadCountStr = Integer.toString(listItemUnreadCount);
                if(listItem.unreadCount > 99) {
                    unreadCountStr = Integer.toString(99);
                }
                if (listItem.unreadCount == 1) {
                    holder.singleUnreadView.setVisibility(View.VISIBLE);
                    holder.unreadCountView.setText("");
                } else {
                    holder.singleUnreadView.setVisibility(View.GONE);
                    holder.unreadCountView.setText(unreadCountStr);
                }
                holder.unreadCountView.setVisibility(View.VISIBLE);
            } else {
                holder.unreadCountView.setVisibility(View.GONE);
                holder.singleUnreadView.setVisibility(View.GONE);
            }
        }

        /**
         * Looks up the row's child views once and keeps them on the holder. It applies the
         * large-separator sizing (2 dp spacings and a 77 dp row) and registers the holder in
         * boundViews.
         */
        public final void initHolderViews(View view, final PeopleViewHolder holder) {
            holder.itemView = view;
            holder.foregroundView = view.findViewById(R.id.list_item_forground);
            holder.foregroundInner = (FrameLayout) view.findViewById(R.id.list_item_forground_inner);
            holder.senderView = (TextView) view.findViewById(R.id.sender);
            holder.contactBadge = (ImageView) view.findViewById(R.id.contact_badge);
            holder.presenceView = (TextView) view.findViewById(R.id.presence);
            holder.imailIcon = (ImageView) view.findViewById(R.id.ic_imail);
            holder.tagsContainer = (FlexboxLayout) view.findViewById(R.id.tags_container);
            holder.contactBadgeContainer = view.findViewById(R.id.contact_badge_container);
            holder.badgeArea = view.findViewById(R.id.badge_area);
            holder.chipClickableArea = view.findViewById(R.id.chip_clickable_area);
            holder.bottomSpaceBadgeArea = view.findViewById(R.id.item_bottom_space_badge_area);
            holder.subjectView = (TextView) view.findViewById(R.id.subject);
            holder.previewView = (TextView) view.findViewById(R.id.preview);
            holder.dateView = (TextView) view.findViewById(R.id.date);
            holder.flagsContainer = view.findViewById(R.id.flags_container);
            TextView unreadCount = (TextView) view.findViewById(R.id.cluster_unread_tv);
            View singleUnread = view.findViewById(R.id.cluster_single_unread);
            TextView unreadCountNoContact = (TextView) view.findViewById(R.id.cluster_unread_no_contact_tv);
            view.findViewById(R.id.cluster_single_unread_no_contact);
            TextView unreadCountElegant = (TextView) view.findViewById(R.id.cluster_unread_elegant_tv);
            view.findViewById(R.id.cluster_single_unread_elegant);
            holder.unreadCountView = unreadCount;
            holder.singleUnreadView = singleUnread;
            holder.topSpacing = view.findViewById(R.id.item_top_spacing);
            holder.bottomSpacing = view.findViewById(R.id.item_bottom_space);

            holder.senderView.setTextColor(listWidth);
            holder.dateView.setTextColor(listWidth);
            holder.senderView.setTypeface(null, Typeface.NORMAL);

            if (Blue.isLargeListSeparator()) {
                holder.topSpacing.getLayoutParams().height = UiUtils.dpToPx(2f);
                holder.bottomSpacing.getLayoutParams().height = UiUtils.dpToPx(2f);
                view.getLayoutParams().height = UiUtils.dpToPx(77f);
            }

            boundViews.add(holder);
        }

        public final void setClickListeners(final PeopleViewHolder holder,
                                       final Address address, final View view,
                                       long contactId, final AbstractThread thread,
                                       final ConversationSelection conversation, MailAccount account) {
            if (thread != null) {
                thread.isGroup();
            }

            View.OnClickListener viewProfileListener = new View.OnClickListener() {
                @Override
                public void onClick(View sender) {
                    // During action mode these taps are ignored, so the item click listener's
                    // selection handling decides what happens instead.
                    if (isActionModeActive) {
                        return;
                    }
                    openConversation(holder.index);
                    // The location names the tapped area and, once unread is above zero, the
                    // unread state. For example, a chip tap with 3 unread reports
                    // "chip_right_side_people_list_with_unread" with "3".
                    String location = sender == holder.chipClickableArea
                        ? "chip_right_side_people_list_no_unread"
                        : "contact_badge_people_list_no_unread";
                    int unreadCount = 0;
                    if (conversation != null) {
                        unreadCount = unreadCountOf(conversation);
                        if (unreadCount > 0) {
                            location = sender == holder.chipClickableArea
                                ? "chip_right_side_people_list_with_unread"
                                : "contact_badge_people_list_with_unread";
                        }
                    }
                    String type;
                    // Service threads report "service", other threads "group" or "contact", and
                    // rows without a thread "contact".
                    if (thread != null) {
                        if (thread.isService()) {
                            type = "service";
                        } else {
                            type = thread.isGroup() ? "group" : "contact";
                        }
                    } else {
                        type = "contact";
                    }
                    String filter = currentFilterType() != ContactSuggestionAdapter.SearchMode.ALL
                            ? currentFilterType().name() : currentSortType().name();
                    // Analytics report the resolved folder name only in a single-account search,
                    // and "Inbox" otherwise.
                    String folder = isLocalSearch && folderName != null ? folderName : "Inbox";
                    AnalyticsLogger.reportClusterListEntered(location, Integer.toString(unreadCount),
                            type, filter, "people_tab", folder, unreadCount > 0);
                }
            };
            holder.badgeArea.setOnClickListener(viewProfileListener);
            holder.bottomSpaceBadgeArea.setOnClickListener(viewProfileListener);

            if (holder.chipClickableArea != null) {
                holder.chipClickableArea.setOnClickListener(viewProfileListener);
            }

            if (holder.viewAllButton != null) {
                holder.viewAllButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openConversation(holder.index);
                        String type;
                        if (thread != null) {
                            if (thread.isService()) {
                                type = "service";
                            } else {
                                type = thread.isGroup() ? "group" : "contact";
                            }
                        } else {
                            type = "contact";
                        }
                        String filter = currentFilterType() != ContactSuggestionAdapter.SearchMode.ALL
                                ? currentFilterType().name() : currentSortType().name();
                        String folder = isLocalSearch && folderName != null ? folderName : "Inbox";
                        AnalyticsLogger.reportClusterListEntered("view_all_people_list", "na",
                                type, filter, "people_tab", folder, false);
                    }
                });
            }

            if (holder.viewProfileButton != null) {
                holder.viewProfileButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Passes the thread id, or 0 without a thread; a non-group row then opens
                        // by address.
                        dispatchContactAction(address, thread != null ? thread.getId() : 0,
                                thread != null && thread.isGroup());
                    }
                });

            }
        }

        /**
         * Starts a search for the row's person through the host. bindingInProgress drops repeat
         * taps for 500 ms, and the flag is cleared at once when the row has neither a thread nor
         * an address. A missing listener still holds the flag for the 500 ms.
         */
        public final void openConversation(int position) {
            if (bindingInProgress) {
                return;
            }
            bindingInProgress = true;
            final Cursor cursor = (Cursor) getItem(position);
            Address address = adapter2.getAddressFromCursor(cursor);
            AbstractThread thread = adapter2.getMessage(cursor);
            ConversationSelection conversation = adapter2.getConversation(cursor);
            if (thread == null && address == null) {
                bindingInProgress = false;
                return;
            }

            if (listener2 != null) {
                // getConversation always returns a new wrapper, so conversation is never null
                // here; the account, folder, time range and message filter all come from it and
                // the fragment.
                listener2.startSearch(
                        InfraUtils.getAccountFor(conversation.getConversation()),
                        thread, conversation.getFolderName(),
                        conversation.getStartTime(),
                        conversation.getEndTime(), filterType);
            }

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    bindingInProgress = false;
                }
            }, 500);
        }

        /**
         * Picks sender text, info text and row height from the subject font size, where -1 is
         * treated as 14. The buckets are up to 14, up to 18, up to 22 and above. For example, size
         * 16 gives sender 20, info 16, flag 15, avatar width dpToPx(17), icon width dpToPx(13) and
         * a 82 dp minimum height.
         */
        public void applyTextSizes(View itemView, PeopleViewHolder holder) {
            int size = fontSizes.getSubjectSize();
            if (size == -1) {
                size = 14;
            }
            int senderSize;
            int infoSize;
            int flagSize;
            int height;
            int senderMargin;
            if (size <= 14) {
                senderSize = 16;
                infoSize = 12;
                height = UiUtils.dpToPx(73f);
            } else if (size <= 18) {
                senderSize = 20;
                infoSize = 16;
                senderMargin = 0;
                height = UiUtils.dpToPx(82f);
                senderMargin = UiUtils.dpToPx(senderMargin);
            } else if (size <= 22) {
                senderSize = 24;
                infoSize = 20;
                senderMargin = 4;
                height = UiUtils.dpToPx(92f);
                senderMargin = UiUtils.dpToPx(senderMargin);
            } else {
                senderSize = 26;
                infoSize = 22;
                senderMargin = 7;
                height = UiUtils.dpToPx(102f);
                senderMargin = UiUtils.dpToPx(senderMargin);
            }
            flagSize = infoSize - 1;

            int avatarWidth = UiUtils.dpToPx(infoSize + 1);
            UiUtils.dpToPx(flagSize);
            int secondaryIconWidth = UiUtils.dpToPx(flagSize);
            int iconWidth = UiUtils.dpToPx(infoSize - 3);

            fontSizes.setTextSize(holder.dateView, infoSize);
            fontSizes.setTextSize(holder.senderView, senderSize);
            fontSizes.setTextSize(holder.previewView, size);
            fontSizes.setTextSize(holder.subjectView, size);
            fontSizes.setTextSize(holder.tagText, infoSize);

            if (holder.foregroundView != null) {
                holder.foregroundView.setMinimumHeight(height);
            }
            if (holder.avatarFrame != null) {
                ViewGroup.LayoutParams layoutParams = holder.avatarFrame.getLayoutParams();
                // Widths are set only when they differ, since setLayoutParams asks for a new
                // layout pass each time.
                if (layoutParams.width != avatarWidth) {
                    layoutParams.width = avatarWidth;
                    holder.avatarFrame.setLayoutParams(layoutParams);
                }
            }
            if (holder.iconLeft != null) {
                ViewGroup.LayoutParams layoutParams = holder.iconLeft.getLayoutParams();
                if (layoutParams.width != iconWidth) {
                    layoutParams.width = iconWidth;
                    holder.iconLeft.setLayoutParams(layoutParams);
                }
            }
            if (holder.secondaryIcon != null) {
                ViewGroup.LayoutParams layoutParams = holder.secondaryIcon.getLayoutParams();
                if (layoutParams.width != secondaryIconWidth) {
                    layoutParams.width = secondaryIconWidth;
                    holder.secondaryIcon.setLayoutParams(layoutParams);
                }
            }
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            long contactId = 0;
            final PeopleViewHolder holder = (PeopleViewHolder) view.getTag();
            Address address = getAddressFromCursor(cursor);
            if (address == null) {
                return;
            }

            ConversationSelection conversation = getConversation(cursor);
            AbstractThread thread = getMessage(cursor);
            Address[] addresses;
            boolean selfUuid;
            if (thread != null) {
                contactId = thread.getId();
                addresses = thread.getAddresses();
                selfUuid = thread.isGroup();
                if (selfUuid) {
                    String accountUuid = thread.getAccountUuid();
                    MailAccount account = null;
                    if (accountUuid != null) {
                        account = BluePreferences.getInstance(this.context).getAccount(accountUuid);
                    }
                    if (account != null) {
                        Address self = new Address(account.getEmail(), account.getName());
                        List<Address> result = new ArrayList<>();
                        for (Address addr : addresses) {
                            if (!self.getAddress().equalsIgnoreCase(addr.getAddress())) {
                                result.add(addr);
                            }
                        }
                        addresses = UiUtils.toArrayExcluding(self, result);
                    }
                    holder.setButtonEnabled(holder.editNameButton, R.drawable.swipe_name, true);
                    holder.setButtonEnabled(holder.editPictureButton, R.drawable.swipe_avatar, true);
                } else {
                    holder.setButtonEnabled(holder.editNameButton, R.drawable.swipe_name, false);
                    holder.setButtonEnabled(holder.editPictureButton, R.drawable.swipe_avatar, false);
                }
            } else {
                // Without a thread the avatar comes from the single address and contactId stays 0.
                addresses = new Address[]{address};
                selfUuid = false;
            }

            ConversationRow listItem = getListItemData(conversation, thread, address);
            final MailAccount account = getFolderFor(conversation);
            bindSummary(holder, listItem, conversation, account);

            // With the host detached the picture size falls back to LARGE.
            Blue.ContactPictureSize size =
                    listener2 != null ? listener2.getContactPictureSize() : Blue.ContactPictureSize.LARGE;
            UiUtils.applyContactPictureSize(holder.contactBadgeContainer, holder.contactBadge,
                    holder.badgeImage, holder.badgeImageAlt, size);
            avatarLoader.loadGroupAvatar(addresses, holder.contactBadge, false, contactId);
            // Listeners are set on every bind because they capture this row's thread, address and
            // conversation.
            setClickListeners(holder, address, view, contactId, thread, conversation, account);
            updateAvatarState(holder, thread, selfUuid);
            applyTextSizes(view, holder);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The holder's index is set from the position on every call, so clicks, swipes and
            // events find the row the view now shows.
            View view = super.getView(position, convertView, parent);
            if (view != null) {
                PeopleViewHolder holder = (PeopleViewHolder) view.getTag();
                holder.index = position;
            }
            return view;
        }

        /**
         * Inflates a swipe row, builds its holder and swipe buttons, and stores the holder as the
         * view's tag, which getView, bindView and the swipe listeners read back.
         */
        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(getHostActivity());
            View view = inflater.inflate(R.layout.people_simple_list_item_swipe, parent, false);
            PeopleViewHolder holder = new PeopleViewHolder();
            initHolderViews(view, holder);

            initSwipeButtons(view, holder);
            ImageView viewProfileButton = (ImageView) view.findViewById(R.id.view_profile);
            holder.viewProfileButton = viewProfileButton;
            UiUtils.applyIcon(viewProfileButton, R.drawable.ic_item_info);
            view.setTag(holder);
            return view;
        }

        /**
         * The row's root must be a CustomViewSwipeLayout. The four buttons come from a separate
         * layout and are attached to it as actions: email and info on the right, name and picture
         * on the left. Every button and the layout's inner click route go to the one
         * swipeButtonListener.
         */
        public final void initSwipeButtons(final View view, final PeopleViewHolder holder) {
            holder.swipeLayout = (CustomViewSwipeLayout) view;
            // The whole row also gets the base click handler.
            view.setOnClickListener(clickHandler);

            View layout = LayoutInflater.from(getHostActivity())
                    .inflate(R.layout.swipe_contact_item_buttons, null);
            holder.emailButton = (Button) layout.findViewById(R.id.swipe_contact_email_btn);
            holder.infoButton = (Button) layout.findViewById(R.id.swipe_contact_info_btn);
            holder.editNameButton = (Button) layout.findViewById(R.id.swipe_contact_edit_name);
            holder.editPictureButton = (Button) layout.findViewById(R.id.swipe_contact_edit_picture);

            styleButton(R.drawable.swipe_group_email, holder.emailButton);
            styleButton(R.drawable.swipe_contact_info, holder.infoButton);
            styleButton(R.drawable.swipe_name, holder.editNameButton);
            styleButton(R.drawable.swipe_avatar, holder.editPictureButton);

            StringResolver sr = StringResolver.getInstance();
            String text = sr.getString("swipe_btn_contact_email", R.string.swipe_btn_contact_email);
            holder.emailButton.setText(text);
            text = sr.getString("swipe_btn_contact_info", R.string.swipe_btn_contact_info);
            holder.infoButton.setText(text);
            text = sr.getString("swipe_btn_contact_edit_name", R.string.swipe_btn_contact_edit_name);
            holder.editNameButton.setText(text);
            text = sr.getString("swipe_btn_contact_edit_avatar", R.string.swipe_btn_contact_edit_avatar);
            holder.editPictureButton.setText(text);


            holder.swipeLayout.addRightActionView(holder.emailButton);
            holder.swipeLayout.addRightActionView(holder.infoButton);
            holder.swipeLayout.addLeftActionView(holder.editNameButton);
            holder.swipeLayout.addLeftActionView(holder.editPictureButton);
            holder.swipeLayout.setInnerOnClickListener(swipeButtonListener);
            holder.swipeLayout.initActions();

            holder.emailButton.setOnClickListener(swipeButtonListener);
            holder.infoButton.setOnClickListener(swipeButtonListener);
            holder.editNameButton.setOnClickListener(swipeButtonListener);
            holder.editPictureButton.setOnClickListener(swipeButtonListener);
        }

        /**
         * Returns the thread of the cursor's current row, or null when the conversation has none.
         */
        public final AbstractThread getMessage(Cursor cursor) {
            ConversationSelection conversation = getConversation(cursor);
            return conversation != null ? conversation.getThread() : null;
        }

        /**
         * Reads the conversation at the cursor's current position and wraps it; each call builds a
         * new wrapper, so the cursor must already sit on the wanted row.
         */
        public final ConversationSelection getConversation(Cursor cursor) {
            return new ConversationWrapper2((Conversation) InfraUtils.fromCursor(cursor));
        }

        /**
         * Takes the conversation's from-address, unless the thread is a group or no from-address
         * exists; in those cases the thread's first participant is used. For example, a group with
         * participants a and b always returns a, even when b sent the last message.
         */
        public final Address getAddressFromCursor(Cursor cursor) {
            ConversationSelection conversation = getConversation(cursor);
            Address address = null;
            if (conversation != null) {
                address = conversation.getFromAddress();
            }
            AbstractThread thread = getMessage(cursor);
            if (thread != null && thread.getAddresses() != null
                    && thread.getAddresses().length > 0) {
                if (thread.isGroup() || address == null) {
                    address = thread.getAddresses()[0];
                }
            }
            return address;
        }

        /**
         * Returns the cached row for the conversation key, building it when absent. A new row is
         * bound with -1 counts so bindConversation reads the counts itself. An existing row is
         * rebound only when unread, total, timestamp, flags or snippet changed; otherwise just its
         * date texts are refreshed, since relative dates change with time.
         */
        public final ConversationRow getListItemData(ConversationSelection conversation,
                                                  AbstractThread thread, Address address) {
            ConversationRow row = conversationCache.get(conversation.getKey());

            if (row == null) {
                row = new ConversationRow();
                conversationCache.put(conversation.getKey(), row);
                row.bindConversation(conversation, thread, address, -1, -1);
            } else {
                int unreadCount = unreadCountOf(conversation);
                int totalCount = totalCountOf(conversation);

                boolean changed =
                        row.unreadCount != unreadCount
                    || row.totalCount != totalCount
                    || row.timestamp != conversation.getTimestamp()
                    || row.flags != conversation.getFlags()
                    || !TextUtils.equals(row.snippet, conversation.getSnippet());

                if (changed) {
                    row.bindConversation(conversation, thread, address, unreadCount, totalCount);
                } else {
                    MutableInt relative = new MutableInt(0);
                    Blue.RelativeDatesCache.DateCache dateCache = Blue.mDatesCache.get(getHostActivity(),
                            conversation.getDate(), relative);

                    row.dateText = dateCache.display;
                    row.dateDescription = TextUtils.isEmpty(dateCache.contentDesc)
                            ? dateCache.display : dateCache.contentDesc;


                    String formattedDate = dateCache.display.toString().trim();
                    StringResolver sr = StringResolver.getInstance();
                    // A relative value of 1 selects the last-week wording; anything else uses the
                    // general date wording.
                    if (relative.intValue() == 1) {
                        row.relativeDate = sr.getFormattedString("long_date_last_week",
                                R.string.long_date_last_week, formattedDate);
                    } else {
                        row.relativeDate = sr.getFormattedString("long_date_other",
                                R.string.long_date_other, formattedDate);
                    }
                }
            }
            return row;
        }

        /**
         * Checks in the background whether a group's edit buttons should stay enabled, first
         * cancelling the holder's earlier check because recycled rows reuse holders. Passing false
         * clears the task and leaves the buttons as bindView set them.
         */
        public final void updateAvatarState(final PeopleViewHolder holder,
                                       final AbstractThread thread, boolean allEnabled) {
            if (holder.badgeTask != null) {
                holder.badgeTask.cancel(true);
            }
            if (allEnabled) {
                // The array lets the posted runnable compare against the task object, which exists
                // only after the FutureTask is built around that runnable.
                final Object[] self = new Object[1];
                holder.badgeTask = new FutureTask<Void>(new Runnable() {
                    @Override
                    public void run() {
                        boolean enabled = true;
                        if (thread != null && thread.isGroup()) {
                            String uuid = thread.getAccountUuid();
                            MailAccount account = BluePreferences.getInstance(context).getAccount(uuid);
                            if (account == null) {
                                enabled = false;
                            } else {
                                List<AbstractThread> contacts =
                                        RecipientLoader.getLinkedRecipients(context, thread);
                                AccountCache cache = AccountCache.getInstance();
                                // With a contact list, buttons stay enabled only if every contact
                                // with an email is disabled or hidden in the account cache and the
                                // account's own email is among them. For example, me@x plus
                                // friend@y where friend@y is enabled and not hidden ends as
                                // disabled. A null list keeps them enabled.
                                if (contacts != null) {
                                    enabled = true;
                                    boolean hasAll;
                                    boolean contains = false;
                                    for (AbstractThread contact : contacts) {
                                        if (contact == null) {
                                            continue;
                                        }
                                        String email = contact.getEmailAddress();
                                        if (StringUtils.isNullOrEmpty(email)) {
                                            continue;
                                        }
                                        if (email.equalsIgnoreCase(account.getEmail())) {
                                            contains = true;
                                        }

                                        hasAll = !cache.isEnabled(email)
                                                || cache.isHidden(email);
                                        if (hasAll) {
                                            enabled = true;
                                        } else {
                                            enabled = false;
                                            break;
                                        }
                                    }

                                    if (!contains) {
                                        enabled = false;
                                    }
                                }
                            }
                        }
                        if (!enabled) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // The result is applied on the main handler only if this task
                                    // is still the holder's current one, so a check for an older
                                    // row never changes a reused view.
                                    if (holder.badgeTask != self[0]) {
                                        return;
                                    }
                                    holder.setButtonEnabled(holder.editNameButton,
                                            R.drawable.swipe_name, false);
                                    holder.setButtonEnabled(holder.editPictureButton,
                                            R.drawable.swipe_avatar, false);
                                }
                            });
                        }
                    }
                }, null);
                self[0] = holder.badgeTask;
                AsyncTask.THREAD_POOL_EXECUTOR.execute(holder.badgeTask);
            } else {
                holder.badgeTask = null;
            }
        }

        /**
         * Item ids are positions, which performItemClickLater relies on.
         */
        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            return 1;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        /**
         * Holds one row's views, its swipe buttons, its position index and its pending
         * edit-permission check.
         */
        public class PeopleViewHolder extends SwipeItemHolder {
            public View tagsContainer;
            public View badgeArea;
            public View bottomSpaceBadgeArea;
            public View chipClickableArea;
            public TextView unreadCountView;
            public View singleUnreadView;
            public View foregroundView;
            public FrameLayout foregroundInner;
            public TextView tagText;
            public ImageView iconLeft;
            public View avatarFrame;
            public ImageView secondaryIcon;
            public ImageView badgeImage;
            public ImageView badgeImageAlt;
            public View topSpacing;
            public View bottomSpacing;
            public View viewAllButton;
            public ImageView viewProfileButton;
            public Button editNameButton;
            public Button emailButton;
            public Button infoButton;
            public Button editPictureButton;
            public FutureTask<Void> badgeTask;
            public View itemView;
            public TextView senderView;
            public TextView subjectView;
            public TextView previewView;
            public TextView dateView;
            public View flagsContainer;
            public ImageView contactBadge;
            public TextView presenceView;
            public ImageView imailIcon;
            public View contactBadgeContainer;

            public PeopleViewHolder() {
                super();
            }

            /**
             * The enabled state is always set. Styling needs the fragment's resources, so it is
             * skipped when the fragment is not added. A disabled button gets its text and a
             * mutated copy of its icon tinted with the disabled colour, with the icon placed above
             * the text.
             */
            public void setButtonEnabled(Button button, int iconId, boolean enabled) {
                button.setEnabled(enabled);
                if (!isAdded()) {
                    return;
                }
                if (button instanceof TextView) {
                    if (enabled) {
                        styleButton(iconId, button);
                    } else {
                        Resources res = getResources();
                        int color = res.getColor(R.color.disable_txt_color);
                        button.setTextColor(color);
                        Drawable icon = res.getDrawable(iconId);
                        icon.mutate().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
                        button.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
                    }
                }
            }

            /**
             * Re-binds this holder's row when an event concerns its thread, or for any thread when
             * forceRefresh is on. Holders not yet bound (index below 0) and an empty or missing
             * list are ignored. A SENDER event also drops the cached row so the sender is rebuilt.
             * getView is then called with this holder's own view, which updates it in place.
             */
            public void onEventMainThread(BaseEvent event) {
                if (index < 0) {
                    return;
                }

                ConversationSelection conversation =
                        getConversation((Cursor) getItem(index));
                if (conversation == null) {
                    return;
                }

                long contactId = conversation.getThreadId();

                if (event.threadId != contactId && !Settings.forceRefresh) {
                    return;
                }

                if (listView == null || adapter2 == null
                        || adapter2.getCount() <= 0) {
                    return;
                }

                switch (event.type) {
                    case SENDER:
                        conversationCache.remove(conversation.getKey());
                        break;
                    default:
                        break;
                }

                adapter2.getView(index, itemView, listView);
            }
        }
    }

    /**
     * Display values for one conversation, built by bindConversation and kept in conversationCache
     * so later binds can reuse them.
     */
    public class ConversationRow {
        public CharSequence sender;
        public String senderText;
        public int unreadCount;
        public int totalCount;
        public int flags;
        public long timestamp;
        public SpannableStringBuilder subject;
        public SpannableStringBuilder preview;
        public String snippet;
        public CharSequence dateText;
        public CharSequence dateDescription;
        public CharSequence relativeDate;
        public SpannableStringBuilder allButtonLabel;

        public ConversationRow() {
        }

        /**
         * Fills every display field. A count of -1 or less means the count is read from the
         * conversation, and the all-button label then shows the total, for example the label, a
         * space and "12". Group threads with an account get a sender built from a name or from
         * their participants; other senders are formatted and made bold when the conversation is
         * unread.
         */
        public void bindConversation(ConversationSelection conversation, AbstractThread thread,
                                     Address address, int unreadCount, int totalCount) {
            timestamp = conversation.getTimestamp();
            flags = conversation.getFlags();

            Address[] addresses;
            if (thread != null) {
                addresses = thread.getAddresses();
            } else {
                addresses = new Address[]{
                        address
                };
            }

            StringResolver sr = StringResolver.getInstance();

            if (unreadCount > -1) {
                this.unreadCount = unreadCount;
            } else if (conversation != null) {
                this.unreadCount = unreadCountOf(conversation);
            }

            if (totalCount > -1) {
                this.totalCount = totalCount;
            } else if (conversation != null) {
                this.totalCount = totalCountOf(conversation);
            }

            String text = StringResolver.getInstance()
                    .getString("people_list_item_all_btn", R.string.people_list_item_all_btn);
            allButtonLabel = new SpannableStringBuilder(text);
            allButtonLabel.append(" ");
            allButtonLabel.append(Integer.toString(this.totalCount));

            boolean formatSenders = true;
            if (thread != null) {
                MailAccount account = null;
                // The account is the resolved single account in a local search, otherwise the
                // thread's own account.
                if (isLocalSearch) {
                    account = currentFolder;
                } else {
                    String accountUuid = thread.getAccountUuid();
                    if (accountUuid != null) {
                        account = BluePreferences.getInstance(appContext2).getAccount(accountUuid);
                    }
                }

                // With more than one participant, the account's own address is removed before
                // formatting.
                if (account != null && addresses != null && addresses.length > 1) {
                    Address self = new Address(account.getEmail(), account.getName());
                    List<Address> result = new ArrayList<>();
                    for (Address addr : addresses) {
                        if (!self.getAddress().equalsIgnoreCase(addr.getAddress())) {
                            result.add(addr);
                        }
                    }
                    addresses = UiUtils.toArrayExcluding(self, result);
                }

                AccountCache cache = AccountCache.getInstance();
                String name = cache.getUuidById(thread.getId());

                AddressFormatter ss = AddressFormatter.getInstance(appContext2);
                CharSequence formatted = ss.formatSenders(AddressFormatter.FormatStyle.MAIL_CLUSTERED_LIST,
                        account, thread != null ? thread.getId() : 0, thread, address, true);
                sender = formatted;
                if (formatted != null) {
                    senderText = formatted.toString();
                }

                if (thread.isGroup() && conversation != null && account != null) {
                    SpannableStringBuilder groupSender = new SpannableStringBuilder();
                    Address lastSender = conversation.getSenderAddress();

                    AddressFormatter ss2 = AddressFormatter.getInstance(appContext2);
                    Address[] from = lastSender != null ? new Address[] { lastSender } : null;
                    Address[] to = null;
                    // Recipients are the participants other than the last sender, with room for
                    // one fewer than all. For example, [a,b,c] with last sender b gives [a,c];
                    // with a last sender d who is not a participant, filling stops at [a,b].
                    if (lastSender != null && lastSender.getAddress() != null
                            && addresses != null && addresses.length > 1) {
                        to = new Address[addresses.length - 1];
                        int index = 0;
                        for (Address addr : addresses) {
                            if (index >= to.length) {
                                break;
                            }
                            if (lastSender != null && lastSender.getAddress() != null
                                    && !lastSender.getAddress().equalsIgnoreCase(addr.getAddress())) {
                                to[index] = addr;
                                index++;
                            }
                        }
                    }

                    if (from != null && to != null) {
                        CharSequence senders = ss2.formatRecipients(account, from, to, null, null, true);
                        if (senders != null) {
                            senders.toString();
                        }
                    }

                    // Without a stored name, the group's label is built from the recipients, or
                    // from all participants when there are none.
                    if (StringUtils.isEmpty(name)) {
                        if (to != null) {
                            addresses = to;
                        }
                        if (addresses != null) {
                            name = UiUtils.formatAddresses(account, 4, addresses, appContext2, null);
                            senderText = name;
                            groupSender.append(name);
                        }
                    } else {
                        groupSender.append(name);
                        senderText = name;
                    }

                    sender = groupSender;
                    // A group label is never made bold, because formatSenders is cleared here.
                    formatSenders = false;
                }
            }

            if (formatSenders && sender != null) {
                SpannableStringBuilder sb = new SpannableStringBuilder(sender);
                if (!conversation.isRead()) {
                    sb.setSpan(boldStyle, 0, sb.length(), 0);
                }
                sender = sb;
            }

            String subjectStr = conversation.getSubject();

            snippet = conversation.getSnippet();
            // An empty subject is replaced by the general no-subject string; the subject always
            // gets the primary colour and is bold only when unread and the setting asks for it.
            if (StringUtils.isEmpty(subjectStr)) {
                subjectStr = sr.getFormattedString("general_no_subject", R.string.general_no_subject);
            }

            subject = new SpannableStringBuilder(subjectStr);
            subject.setSpan(primaryColorSpan, 0, subjectStr.length(), 0);
            if (this.unreadCount > 0 && Blue.isUnreadSubjectBold()) {
                subject.setSpan(boldStyle, 0, subjectStr.length(), 0);
            }

            preview = new SpannableStringBuilder();
            if (!StringUtils.isEmpty(snippet)) {
                preview.append(snippet);
            }

            long date = conversation.getDate();
            // A date of 0 or less leaves relativeDate as it was.
            if (date > 0) {
                MutableInt relative = new MutableInt(0);
                Blue.RelativeDatesCache.DateCache dateCache = Blue.mDatesCache.get(getHostActivity(),
                        date, relative);

                String formattedDate = dateCache.display.toString().trim();
                if (relative.intValue() == 1) {
                    relativeDate = sr.getFormattedString("long_date_last_week",
                            R.string.long_date_last_week, formattedDate);
                } else {
                    relativeDate = sr.getFormattedString("long_date_other",
                            R.string.long_date_other, formattedDate);
                }
            }
        }
    }

    /**
     * The host activity's contract: it shows the loading state and supplies the account used for a
     * single-account search.
     */
    public interface PeopleFragmentListener extends MessageListFragment.DisplayModeProvider {
        @Override
        void setLoading(boolean loading);

        MailAccount getAccount();
    }

    public enum PeopleSortOrder {
        RECENT, VIP, ALPHABET;

        @Override
        public String toString() {
            // Each value maps to a display label; RECENT falls to the default branch.
            switch (this) {
                case VIP:
                    return "VIP";
                case ALPHABET:
                    return "Alphabet";
                default:
                    return "Recent";
            }
        }
    }
}
