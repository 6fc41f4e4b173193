package unnamed;

import android.support.v4.content.LocalBroadcastManager;
import android.util.Pair;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.SpannableStringBuilder;
import android.text.style.CharacterStyle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.belroria.blue.Blue;
import com.belroria.blue.BluePreferences;
import com.belroria.blue.activity.MessageList;
import com.belroria.blue.activity.MessageReference;
import com.belroria.blue.base.model.Tag;
import com.belroria.blue.search.LocalSearch;
import com.belroria.blue.systemmsg.views.SystemMsgView;
import com.belroria.blue.view.AppSwipeRefreshLayout;
import com.belroria.blue.view.AttachmentView;
import com.views.StatusBarView;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import com.google.android.flexbox.FlexboxLayout;
import com.belroria.blue.R;
import com.belroria.blue.infra.InfraUtils;
import com.belroria.blue.infra.models.Conversation;
import com.belroria.blue.provider.EmailProvider;
import com.belroria.blue.search.ConditionsTreeNode;
import com.belroria.blue.search.SearchSpecification;
import com.belroria.blue.service.ScheduleSendAlarmReceiver;
import java.util.Calendar;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.SpannableString;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.widget.Button;
import java.util.Date;
import java.util.Random;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.Menu;
import android.view.inputmethod.InputMethodManager;
import android.widget.PopupMenu;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import org.json.JSONArray;
import android.graphics.PorterDuff;
import com.belroria.blue.view.IMailFooterView;
import android.app.Activity;
import android.content.Intent;
import android.database.CursorIndexOutOfBoundsException;
import android.database.DataSetObserver;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Build;
import android.os.Environment;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import com.belroria.blue.infra.models.InfraItem;
import com.belroria.blue.webview.AddTagsComponent;
import java.io.File;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.widget.CursorAdapter;
import com.google.gson.Gson;
import android.view.ViewTreeObserver;
import android.widget.Adapter;
import com.belroria.blue.activity.MessageCompose;
import java.util.Arrays;
import org.apache.commons.lang.mutable.MutableBoolean;
import org.apache.commons.lang.ArrayUtils;
import android.app.Dialog;
import android.content.res.Configuration;
import android.view.Gravity;
import com.belroria.blue.activity.WebViewActivity;
import android.widget.CheckBox;
import com.alexandrius.accordionswipelayout.library.CustomViewSwipeLayout;
import com.belroria.blue.activity.ChooseFolder;
import com.views.swipebtn.SwipeBaseActionView;
import java.util.Iterator;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import com.belroria.blue.base.model.BaseContact;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.ViewPropertyAnimator;
import com.belroria.blue.infra.models.InfraFolder;
import android.support.v7.view.ActionMode;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import com.belroria.blue.base.model.Comment;
import android.support.v4.app.Fragment;
import com.airbnb.lottie.LottieAnimationView;
import com.belroria.blue.base.model.PredefinedTag;
import org.json.JSONObject;
import android.annotation.SuppressLint;
import com.alexandrius.accordionswipelayout.library.SwipeLayout;
import com.belroria.blue.activity.Search;
import com.belroria.blue.activity.SwipeMenuReorderActivity;
import android.os.Vibrator;
import android.widget.RadioGroup;
import java.util.concurrent.Executor;
import com.belroria.blue.activity.misc.Attachment;
import org.apache.commons.lang.mutable.MutableInt;
import android.animation.FloatEvaluator;
import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.animation.LinearInterpolator;
import android.widget.CompoundButton;
import com.belroria.blue.base.model.Delivery;
import android.os.Looper;
import com.belroria.blue.infra.models.InfraListView;
import com.belroria.blue.infra.models.InfraMessage;
import com.belroria.blue.infra.models.MessageListView;
import android.os.Handler;
import android.os.Message;
import com.belroria.blue.infra.models.InfraFilter;
import java.lang.ref.WeakReference;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import com.cocosw.undobar.UndoBarController;
import com.cocosw.undobar.UndoBarStyle;

public class MessageListFragment extends AnimatedFragment implements AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener, ConfirmationDialogFragment.ConfirmationListener,
        View.OnClickListener, StateListener {

    public static class ItemKeys {
        public String first;
        public String second;
        public String third;
        public String threadId;
        public String contactId;
        public String subject;

        public ItemKeys() {
        }
    }

    public class ConversationItemHolder extends SwipeItemHolder {
        public boolean expanded;
        public String threadKey;
        public ContactBadge.Type avatarInfo;
        public boolean checked;
        public ThreadRecord contactInfo;
        public ImageView flagIcon;
        public View rowView;
        public View attachmentView;
        public View attachmentView2;
        public ProgressBar loadingBar;
        public ImageView iconView;
        public ImageView accountIconView;
        public long lastTimestamp;
        public boolean selected;
        public String messageUid;
        public ImageView avatarView;
        public View contentView;
        public View checkView;
        public ProgressBar progressBar;
        public long threadId;
        public View selectionView;

        public ConversationItemHolder() {
            super();
        }

        /**
         * Unregisters on the first RefreshEvent, so each registration handles at most one event.
         */
        @Subscribe
        public void onEvent(RefreshEvent event) {
            EventBus.getDefault().unregister(this);
        }

        @Subscribe
        public void onEvent(ListUpdateEvent event) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Adds the message-specific icons and rows. Everything in ConversationItemHolder still
     * applies.
     */
    public class MessageViewHolder extends ConversationItemHolder {
        // Whether the row holds a local imail message; set when the row is bound.
        public boolean localImail;
        // While set, a tap on the cluster toggle does nothing.
        public boolean locked;
        public View contentFrame;
        public ImageView avatarIcon;
        public ImageView checkIcon;
        public TextView snippetText;
        public View badgeArea;
        public View clusterContainer;
        public View clusterRow;
        public ImageView avatarBadge;
        public ImageView archiveIcon;
        public ImageView doneIndicatorNoContact;
        public ImageView badgeIcon;
        public ImageView statusIcon;
        public ImageView deliveryIcon;
        public ImageView snoozeIcon;
        public ImageView attachmentIcon;
        public TextView clusterCountText;
        public View badgeBottomSpace;
        public ImageView replyIcon;
        public ImageView forwardIcon;
        public View actionRow;
        public ImageView commentsIcon;
        public ImageView tagIcon;
        public ImageView flagIcon;
        public TextView senderText;
        public View archiveClusterRow;
        public ImageView soundIcon;
        public ImageView labelIcon;
        public ImageView answeredIcon;
        public ImageView deleteIcon;
        public ImageView clusterIcon;
        public ImageView errorIndicator;
        public ImageView clusterBadge;
        public View checkView;
        public ImageView starIcon;
        public ImageView encryptedIcon;
        public View dividerView;
        public ImageView flagIcon2;
        public ImageView answeredIcon2;
        public TextView dateText;
        public TextView readCountText;
        public View singleReadIndicator;
        public TextView unreadCountView;
        public TextView summaryText;
        public View clickArea;
        public View secondaryClickArea;
        public ImageView ruleIcon;
        public ImageView importanceIcon;
        public ImageView snoozeIconInline;
        public ImageView flagIconInline;
        public ImageView ruleIconInline;
        public ImageView importanceIconInline;
        public View unreadDot;
        public ImageView accountIcon;
        public ImageView clusterToggle;
        public ImageView draftIcon;
        public ImageView draftIconInline;
        public ImageView contactBadge;
        public TextView presenceText;
        public View contactBadgeContainer;
        public ImageView dragIndicator;
        public View previewContainer;

        public MessageViewHolder() {
            super();
        }
    }
    /**
     * Static, so this is shared by every instance of the fragment, not kept per list.
     */
    public static Cursor lastClosedCursor;
    public static MessageReference lastOpenedMessage;
    /**
     * 52 names. Entries 0–46 end at "tags", and 47–51 are the five count columns. "id" appears at
     * both 0 and 27, so columns must be addressed by position, not by name.
     */
    public static final String[] messageColumns = {"_id", "uid", "internal_date", "subject", "date", "sender_list", "to_list",
            "cc_list", "read", "flagged", "answered", "forwarded", "attachment_count", "folder_id", "preview", "root",
            "account_uuid", "name", "done", "snooze_date", "message_id", "inline_attachment_count", "importance",
            "contact_id_v2", "attachments_type", "bcc_list", "cluster_root", "id", "top_msg_sender_list",
            "top_msg_snooze_date", "top_msg_done", "cluster_contact_id", "flags", "group_root", "parent_group_root",
            "parent", "cluster_or_group_root", "top_msg_read", "top_msg_flagged", "gid", "schedule_send_date",
            "schedule_send_fails", "cluster_only_root", "comments", "delivery", "comments_delivery", "tags",
            "unread_count", "thread_count", "full_thread_count", "linked_convs_count", "has_undownloaded_attachments"};
    public static int MIN_COLUMN_COUNT = 48;
    public static int MAX_COLUMN_COUNT = 49;
    /**
     * 47 is the length at which messageColumns ends with "tags". Changing the order or count of
     * messageColumns shifts what this projection contains.
     */
    public static final String[] threadDisplayProjection = UiUtils.truncate(MessageListFragment.messageColumns, 47);
    public static final Map<MailAccount.SortType, Comparator<Cursor>> sortComparators;
    public static boolean debugEnabled;
    public List<FooterModel.ActionItem> folderItems;
    public boolean[] unreadFlags;
    public MessageItem pendingActionMessage;
    public FooterModel.ActionItem selectedFolderItem;
    public boolean[] expandedMessages;
    public CharacterStyle senderStyle;
    public Long[] cursorIds;
    public CharacterStyle subjectStyle;
    public Long lastSelectedId;
    public List<MessageItem> selectedMessages;
    public CharacterStyle previewStyle;
    public int selectedCount;
    public boolean hasSelection;
    public CharacterStyle unreadSenderStyle;
    public MessageList.ConversationInfo cachedMessage;
    public CharacterStyle unreadSubjectStyle;
    public String folderName;
    public MessageReference currentMessageReference;
    public CharacterStyle dateStyle;
    public String activeAccountUuid;
    public LocalSearch searchOptions;
    public CharacterStyle highlightStyle;
    public ThreadInfo threadInfo;
    public int primaryTextColor;
    public SwipeController swipeController;
    public int secondaryTextColor;
    public List<MessageItem> pendingMessages;
    public int unreadTextColor;
    public String chipFilter;
    public ListHost listHost;
    public int readTextColor;
    public boolean visibleToUser;
    public View rootView;
    public boolean resumed;
    public RelativeLayout rootLayout;
    public boolean hasMoreItems;
    public View emptyView;
    public boolean dirty;
    public ListView listView;
    public boolean headerShown;
    public AppSwipeRefreshLayout swipeRefreshLayout;
    public Parcelable savedListState;
    public long lastRefreshTime;
    public AbsListView.OnScrollListener scrollListener;
    public UndoBarController undoController;
    public boolean isSwipeEnabled;
    public View.OnTouchListener touchListener;
    public boolean forceRefresh;
    public AppSwipeRefreshLayout.CanRefreshListener refreshListener;
    public ListScrollHelper scrollTracker;
    public Bundle savedState;
    public TouchHelper touchHelper;
    public String searchQuery;
    public ListDecorator listDecorator;
    public FolderOperationListener.Operation pendingOperation;
    public View footerView;
    public FolderOperationListener.Operation lastOperation;
    public View footerProgress;
    public ListStateSnapshot listSnapshot;
    public SystemMsgView systemMsgView;
    public OperationTracker operationTracker;
    public boolean headerAttached;
    public AttachmentView attachmentView;
    public boolean isDragging;
    public View headerView;
    public boolean[] checkedMessages;
    public ListOverlay listOverlay;
    public int listWidth;
    public Context appContext;
    public View emptyTasksView;
    public boolean isRefreshing;
    public boolean hasHeader;
    public BluePreferences preferences;
    public boolean hasPreview;
    public SlidingUpPanelLayout slidingPanel;
    public boolean threaded;
    public Tag[] tags;
    public View filterLayout;
    public boolean awaitingResult;
    public View tipView;
    public boolean selectionChanged;
    public boolean deferredReload;
    public FrameLayout contentFrame;
    public View.OnClickListener headerClickListener;
    public View searchContainer;
    public UnreadCounter unreadCounter;
    public LinearLayout bottomBarLayout;
    public FolderAdapter folderAdapter;
    public SelectionTracker selectionTracker;
    public FolderAdapter[] folderAdapters;
    public BroadcastReceiver refreshReceiver;
    public FrameLayout container;
    public LayoutInflater inflater;
    public IntentFilter refreshFilter;
    public ViewGroup.LayoutParams layoutParams;
    public FooterModel footerModel;
    public boolean isLoading;
    public MailController messageController;
    public StatusBarView statusBar;
    public MailAccount currentFolder;
    public View topShadow;
    public String[] accountUuids;
    public View noMessagesView;
    public MailAccount[] folders;
    public ActionMode actionMode;
    public View loadingView;
    public int[] loaderIds;
    public MenuItem searchMenuItem;
    public Set<String> expandedKeys;
    public MessageItem selectedMessage;
    public String accountUuid;
    public boolean isActionModeActive;
    public TextView statusText;
    public ListHeaderController headerController;
    public ViewGroup footerContainer;
    public boolean isSwitching;
    public boolean isFirstLoad;
    public Cursor[] cursors;
    public View listHeader;
    public boolean isFirstRun;
    public boolean[] selectedFlags;
    public Boolean cachedFlag;
    public boolean flagFilter = false;
    public int pendingPosition;
    public int scrollPosition;
    public boolean hasPendingLoad;
    public boolean isBusy;
    public Future<?> loadTask;
    public LocalSearch localSearch;
    public LocalSearch previousSearch;
    public final MessageHandler uiHandler;
    public MailAccount.SortType sortType;
    public boolean needsRefresh;
    public boolean sentFolderExists;
    public boolean isReloading;
    public int loadedCount;
    public int resultCount;
    public Set<Long> selectedIds;
    public Set<Integer> selectedPositions;
    public boolean allowAutoLoad;
    public final List<ConversationItemHolder> itemHolders;
    public int actionState;
    public int selectedPosition;
    public SectionMap<String, CachedItemViews> itemCache;
    public View.OnClickListener itemClickHandler;
    public View.OnLongClickListener itemLongClickListener;
    public final Callable<Boolean> canRefresh;
    public FontSizes fontSizes;
    public boolean confirmDelete;
    public boolean pendingReload;
    public boolean listEnabled;
    public int lastListPosition;
    public boolean isScrolling;
    public ActionModeCallback actionModeCallback;
    public long lastFetchTime;
    public long lastLoadTime;
    public long lastOpenTime;
    public long lastPageTime;
    public long lastSyncTime;
    public long lastUpdateTime;
    public final ContentChangeObserver contentObserver;
    public boolean hasPendingScroll;
    public boolean pendingLoadScheduled;
    public ConversationItemHolder expandedHolder;
    public long highlightedId;
    public HashSet<String> pendingMessageIds;
    public MailAccount.FilterType filterType;
    public final FilterSelectionListener filterSelectionListener;
    public ContactSuggestionAdapter.SearchMode contactScope;
    public final ItemClickListener itemClickListener;
    public final ConversationLoaderCallbacks loaderCallbacks;
    public ItemSelector bottomBar;
    /**
     * Auto refresh is off until set.
     */
    public boolean autoRefreshEnabled = false;
    public LocalStore.SpecialFolderType folderType;
    public final SystemMsgView.Listener systemMsgListener;

    /**
     * These strings are the argument keys written in createSearchFragmentWithLaterboard. Readers
     * of the arguments must use the same keys, and arguments saved before a rename will no longer
     * be found.
     */
    private static final String ARG_SEARCH = "searchObject";
    private static final String ARG_THREADED_LIST = "threadedList";
    private static final String ARG_THREAD_ID = "threadId";
    private static final String ARG_THREADED_DISPLAY = "isThreadedDisplay";
    private static final String ARG_THREAD_PARENT_ID = "threadParentId";
    private static final String ARG_THREAD_GROUP_ID = "threadGroupId";
    private static final String ARG_THREAD_PARENT_GROUP_ID = "threadParentGroupId";
    private static final String ARG_THREAD_CONTACT_ID = "threadContactId";
    private static final String ARG_CALLED_FROM_PARENT_THREAD = "isCalledFromParentThread";
    private static final String ARG_CONTACT_PER_ACCOUNTS = "contactPerAccount";
    private static final String ARG_IS_LATERBOARD = "isLaterboard";
    public int idColumnIndex;
    public String lastSearchText;
    public DisplayModeProvider listener;
    public boolean conversationMode;
    public boolean batchMode;
    public boolean isLocalSearch;
    public boolean isFooterLoaded;
    public ConversationAdapter accountLoader;
    public LocalStore.MessageRecord accountRef;
    public LocalStore.MessageRecord pendingLoadPositionAlt;
    public View footerView4;
    public EqualityContract loader;
    public boolean isDirty;
    public View headerView2;
    public View.OnClickListener clickListener;
    public SwipeRefresher refresher;
    public ConversationItems adapter;
    public MailAccount account;
    public MenuItem menuItem;
    public Set<String> selectedItems;
    public MessageItem pendingArchiveMessage;
    public MessageHelper messageHelper;
    public boolean dirty2;
    public LocalSearch localSearch2;
    public ThreadHeaderHolder headerHolder;
  public final FilterChangeListener filterListener;
    public MailSync.Listener syncListener;
    public Long pendingMessageId;
    public int lastPosition;
    public Parcelable listState2;
    public CursorAdapter cursorAdapter;
    public AbstractThread messageSource;
    public boolean refreshing;
    public boolean restored;
    public View emptyView2;
    public FolderInfo folderInfo;
    public FolderInfo[] folderInfos;
    public FooterModel resourceProvider;
    public View footerLayout;
    public ActionMode mActionMode;
    public boolean[] checkedStates;
    public int defaultColor;
    public DataManager dataManager;
    public boolean shouldScroll;
    public boolean ignoreSelect;

    /**
     * Static, so it is shared by every instance of this fragment. restoreState overwrites it.
     */
    public static MessageReference activeMessage;
    public CharacterStyle primaryColorSpan;
    public CharacterStyle blackColorSpan;
    public CharacterStyle explainSpanStyle;
    public CharacterStyle accentColorSpan;
    public CharacterStyle flaggedSpan;
    public CharacterStyle boldStyle;
    public CharacterStyle highlightSpan;
    public int highlightColor;
    public int accentColor;
    public int headerHeight;
    public Parcelable listState;
    public boolean hasMoreMessages;
    public ItemBinder binder;
    public View.OnClickListener footerClickListener;
    public LinearLayout bottomLayout;
    public MailAccount[] accounts;
    public MenuItem actionMenuItem;
    public Boolean selectionModeOverride;
    public boolean loadingFinished;
    public boolean remoteSearchPerformed;
    public Future<?> loadFuture;
    public boolean ignoreExecutionSettings;
    public boolean initialLoadDone = false;
    public static final Map<MailAccount.SortType, Comparator<Cursor>> SORT_COMPARATORS;
    public static boolean isCompact;
    public MessageReference activeMessageReference;
    public boolean singleAccountMode;
    public boolean isListLoaded;
    public View footerView2;
    public boolean isViewCreated;
    public View contentView;
    public View listHeaderView;
    public boolean isRestoring;
    public boolean isActive;
    public FolderAdapter accountFolderStore;
    public FrameLayout listContainer;
    public FooterModel panelController;
    public View footerView3;
    public String subtitleText;
    public MessageListController listController;
    public int savedPosition;
    public int totalCount;
    public boolean isSelectionMode;
    public SectionMap<String, CacheEntry> entryCache;
    public long currentMessageId;
    public List<MessageItem> pendingMoveMessages;
    public boolean moveAwaitingResult;
    public MessageReference cachedReference;
    public boolean pendingRefresh;
    public MessageHandler handler;
    public ConversationAdapter conversationAdapter;
    public AttachmentView pendingAttachmentView;
    public boolean listInitialized;
    public int bottomBarHeight;
    public View zeroInboxView;
    public boolean editBarVisible;
    public boolean zeroInboxShown;
    public boolean restoreSelection;
    public Tag[] selectedTags;
    public View progressView;
    public MailAccount folder;
    public ListHelper listHelper;
    public ListSync.Callback syncCallback;
    public boolean editMode;
    public long activeId;
    public MailAccount.SpecialFolder specialFolder;
    public ContactSuggestionAdapter.SearchMode filterMode;

  public MessageItem selectedItem;
  public long lastTimestamp;
  public AppSwipeRefreshLayout.PullStartedListener swipeRefreshListener;
  public String queryString;
  public LocalStore.MessageRecord activeRef;
  public View dividerView;
  public DataFetcher folderFetcher = new DataFetcher();
  public BatchSelector batchSelector;
  public AddressFormatter listFormatter;
  public LayoutHelper layoutHelper;
  public LocalBroadcastManager contentCache;
  public int[] folderIds;
  public boolean useGestures;
  public int indeterminateProgress;
  public MailAccount.SortType sortType2;
  public int selectedCount2;
  public final Callable<Boolean> loadTask2;
  public FolderAdapter mailStore;
	public ListItemController itemController;
	public ListItemHelper itemHelper;
	public ContactHelper contactCache;
	public LocalBroadcastManager broadcastHelper;
	public FrameLayout containerFrame;
	public IntentFilter cacheUpdateFilter;
	public ProgressDialogFragment progressDialog;
	public final Callable<Boolean> refreshCallable;
	public ContactProvider contactProvider;
	public boolean pendingBulkAction;
	public final MessageControllerListener controllerListener;
	public final StatusObserver statusObserver = new StatusObserver();
	public SystemMsgView.Listener systemMsgCallback;
    public boolean calledFromParentThread;
    public Bundle contactBundle;
    public ItemSelector itemSelector;
    public View emptyView3;
    public FolderAdapter[] adapters;
    public boolean isRefreshing2;
    public View footerView5;
    public InterceptorListener messageMarker;
    public ContactSuggestionAdapter.SearchMode searchMode;

    private static final String ARG_IS_THREAD_DISPLAY = "isThreadedDisplay";

    private static final String PREFERENCE_THREAD_ID = "threadId";

    private static final String PREFERENCE_THREAD_PARENT_ID = "threadParentId";

    private static final String PREFERENCE_THREAD_GROUP_ID = "threadGroupId";

    private static final String PREFERENCE_THREAD_PARENT_GROUP_ID = "threadParentGroupId";

    private static final String PREFERENCE_THREAD_CONTACT_ID = "threadContactId";

    private static final String PREFERENCE_THREAD_CALLED_FROM_PARENT = "isCalledFromParentThread";

    private static final String CONTACT_BUNDLE = "contactPerAccount";
    public FooterModel.ActionItem noteFooterItem;
    public TextSource messageActionsState;
    public ActionMenuHelper actionMenuHelper;
    public View statusView;
    public boolean processing;
    public MessageList.ConversationInfo pendingConversationInfo;
    public MessageReference pendingMessageReference;
    public String openedThreadUid;
    public MessageSnapshot pendingMessageSnapshot;
    public ThreadSnapshot pendingThreadSnapshot;
    public boolean singleFolderMode;
    public View fragmentView;
    public boolean showAllFolders;
    public LocalStore.MessageRecord displayedMessage;
    public SystemMsgView systemMessageView;
    public boolean listShown;
    public boolean loadingMore;
    public boolean bottomBarHidden;
    public View.OnClickListener innerClickListener;
    public LocalBroadcastManager broadcastManager;
    public BroadcastReceiver broadcastReceiver;
    public FrameLayout listFrame;
    public StatusBarView statusBarView;
    public MessageItem pendingForwardMessage;
    public boolean refreshPending;
    public int scrollOffset;
    public boolean loading;
    public boolean bottomBarEnabled;
    public int scrollState;
    public final Callable<Boolean> swipeEnabledCheck;
    public long currentFolderId = -1L;
    public boolean remoteSearch;
    public HashSet<String> hiddenIds;
    public final FilterChangeListener filterChangeListener;
    public MessageActions.Callback actionCallback;
    public boolean clickPending;
    public static int MIN_COLUMN_COUNT_FOR_CLUSTER = 49;
    public PendingAction pendingAction;
    public boolean viewCreated;
    public ListOption listOption;
    public ListOption[] listOptions;
    public View.OnLongClickListener longClickListener;
    public final Callable<Boolean> refreshCheck;
    public final FilterItemClickListener filterItemClickListener;
    public boolean singleAccount;
    public boolean syncAllAccounts;
    public boolean isRestored;
    public FolderAdapter[] folderStores;
    public ActionMode actionModeHelper;
    public Set<String> selectedFolders;
    public String typingToken;
    public DateFormatter dateFormatter;
    public boolean isTypingShown;
    public boolean isRefreshing3;
    public Context context;
    public View.OnClickListener clickHandler;
    public ListStateHelper listStateHelper;
    public FrameLayout messageViewContainer;
    public boolean[] loaderFinished;
    public HashSet<String> hiddenUids;
    public final ScrollHandler scrollHandler = new ScrollHandler();
    public final RefreshHandler refreshHandler = new RefreshHandler();

    public static final String[] ignoredFolders = Utils.copyPrefix(MessageListFragment.messageColumns, 47);
    public List<MessageItem> messageItems;
    public View systemMsgContainer;
    public boolean isFiltered;
    public View stickyHeaderView;


    public static int fullThreadCountColumn = 49;
    public boolean alreadyComposed;
    public boolean dataLoaded;
    public SearchHelper searchHelper;
    public int[] itemIds;
    public boolean mInitialized = false;
    public int listPosition;

    public boolean initialized;
    public DatabaseMessageInfo mItemSource;
    public int accountId;
    public MailAccount.AccountState accountState;
    public View fakeToolbar;
    public MessagingListener messagingListener;
    public DisplayModeProvider composerListener;
    public boolean systemMsgShown;
    public ContactImageLoader avatarLoader;
    public FrameLayout emptyFrame;
    public LayoutInflater layoutInflater;
    public IntentFilter intentFilter;
    public MailController mailController;
    public MailAccount currentAccount;
    public String[] columnNames;
    public View undoBar;
    public boolean[] checkedPositions;
    public final Callable<Boolean> loadMoreCheck;
    public boolean threadedMode;
    public Tag[] sourceTags;
    public MailAccount sourceFolder;
    public boolean rebuildingMap;
    public final SectionContentObserver sectionObserver = new SectionContentObserver();
    public List<MessageListModel.Entry> listEntries;
    public Long pageLimit;
    public MessageReference selectedReference;
    public boolean threadingEnabled;
    public boolean singleSelect;
    public ContactHelper contactHelper;
    public SyncHelper syncHelper;
    public String title;
    public boolean sortAscending;
    public boolean[] cursorLoaded;
    public boolean selectionLocked = false;
    public LocalSearch search;
    public LocalStore.SpecialFolderType folderMode;
    public boolean threadedList;
    public boolean scrolling;
    public final List<RecyclerView.ViewHolder> holders = new ArrayList<>();
    public SyncStateMonitor syncMonitor;
    public final StateObserver stateObserver = new StateObserver();
    public boolean attached;
    public final FolderObserver folderObserver;
    public int selectedIndex;
    public List<MessageItem> selectedList;
    public boolean mIsRefreshingAll;
    public EqualityContract syncFilter;
    public boolean firstLoad;
    public MessageListHelper messageListHelper;
    public ListScrollHelper scrollHelper;
    public MailController messagingController;
    public int[] accountColors;
    public Set<String> selectedUids;
    public Boolean threadedView;
    public int firstVisibleItem;
    public int visibleItemCount;
    public boolean loaderStarted;
    public final Callable<Boolean> refreshCondition;
    public HashSet<String> expandedUids;

    // Comparator for each sort order
    static {
        // EnumMap keeps entries in SortType declaration order. The unmodifiable wrapper keeps
        // sortComparators from being changed after class load. A SortType with no entry here gets
        // null from get().
        Map<MailAccount.SortType, Comparator<Cursor>> map = new EnumMap<>(MailAccount.SortType.class);
        map.put(MailAccount.SortType.SORT_ATTACHMENT, new AttachmentComparator());
        map.put(MailAccount.SortType.SORT_DATE, new DateComparator());
        map.put(MailAccount.SortType.SORT_ARRIVAL, new ArrivalComparator());
        map.put(MailAccount.SortType.SORT_FLAGGED, new FlaggedComparator());
        map.put(MailAccount.SortType.SORT_SUBJECT, new SubjectComparator());
        map.put(MailAccount.SortType.SORT_SENDER, new SenderComparator());
        map.put(MailAccount.SortType.SORT_UNREAD, new UnreadComparator());
        sortComparators = Collections.unmodifiableMap(map);
        SORT_COMPARATORS = sortComparators;
        debugEnabled = false;
    }

    /**
     * Positions start at -1, outside any list index. Most timestamps start at -1L. lastUpdateTime
     * starts at 0L instead, so checks that look for -1 treat it differently.
     */
    public MessageListFragment() {
        new HashSet<>();
        // Together with selectedPosition and lastListPosition, -1 means no position chosen yet.
        pendingPosition = -1;
        scrollPosition = 0;
        hasPendingLoad = false;
        isBusy = false;
        loadTask = null;
        new AtomicBoolean(false);
        localSearch = null;
        previousSearch = null;
        folderType = LocalStore.SpecialFolderType.REGULAR;
        uiHandler = new MessageHandler(this);
        handler = uiHandler;
        // Lists sort by arrival until a sort type is set.
        sortType = MailAccount.SortType.SORT_ARRIVAL;
        // Starts true, so the first pass treats the list as needing a refresh.
        needsRefresh = true;
        sentFolderExists = false;
        isReloading = false;
        loadedCount = 0;
        resultCount = 0;
        selectedIds = new HashSet<>();
        selectedPositions = new HashSet<>();
        // Auto-loading is on until setAllowAutoLoad turns it off.
        allowAutoLoad = true;
        itemHolders = new ArrayList<>();
        actionState = 0;
        selectedPosition = -1;
        // Cache of per-row text, keyed by string and sized 20. Only entries dropped for space
        // (evicted == true) are dismantled. Entries that are replaced or removed on purpose keep
        // their builders intact.
        itemCache = new SectionMap<String, CachedItemViews>(20) {
            @Override
            public void entryRemoved(boolean evicted, String key, CachedItemViews oldValue, CachedItemViews newValue) {
                super.entryRemoved(evicted, key, oldValue, newValue);
                // clear() empties the SpannableStringBuilder object itself rather than dropping a
                // reference. A view still holding the same builder would therefore lose its text
                // too. That is why this runs only for evicted entries and never on replacement.
                if (evicted) {
                    // Release the cached text of evicted entries
                    SpannableStringBuilder senderText = oldValue.participants;
                    if (senderText != null) {
                        senderText.clear();
                        oldValue.participants = null;
                    }
                    SpannableStringBuilder subjectText = oldValue.subjectText;
                    if (subjectText != null) {
                        subjectText.clear();
                        oldValue.subjectText = null;
                    }
                    SpannableStringBuilder previewText = oldValue.snippetText;
                    if (previewText != null) {
                        previewText.clear();
                        oldValue.snippetText = null;
                    }
                    // The raw sender and subject data are dropped along with the builders. An
                    // evicted CachedItemViews then holds nothing to rebuild its text from.
                    oldValue.senderData = null;
                    oldValue.subjectData = null;
                }
            }
        };
        itemClickHandler = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Finds the row from any child view. The swipe container is tried first.
                View targetView = UiUtils.findAncestorById(view, com.belroria.blue.R.id.message_list_item_swipe);
                // Falls back to the preview container root when there is no swipe ancestor or it
                // carries no tag. The search starts from the swipe view if one was found, else
                // from the clicked view.
                if (targetView == null || targetView.getTag() == null) {
                    targetView = UiUtils.findAncestorById(targetView != null ? targetView : view, com.belroria.blue.R.id.message_list_preview_container_root);
                }
                if (targetView != null) {
                    // The tag on either ancestor must be a SnoozeTarget, or this cast throws. A
                    // row without a tag is ignored.
                    SnoozeTarget holderTag = (SnoozeTarget) targetView.getTag();
                    if (holderTag != null) {
                        MessageListFragment.this.performItemClickLater(targetView, holderTag.index);
                    }
                }
            }
        };
        // Uses the same ancestor search as the click handler, but toggles selection instead of
        // opening the item.
        itemLongClickListener = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                View targetView = UiUtils.findAncestorById(view, com.belroria.blue.R.id.message_list_item_swipe);
                if (targetView == null || targetView.getTag() == null) {
                    targetView = UiUtils.findAncestorById(targetView != null ? targetView : view, com.belroria.blue.R.id.message_list_preview_container_root);
                }
                if (targetView != null) {
                    SnoozeTarget holderTag = (SnoozeTarget) targetView.getTag();
                    if (holderTag != null) {
                        MessageListFragment.this.onCheckboxToggled(holderTag.index);
                    }
                }
                // Always returns true, even when no row was found. The long press is consumed
                // either way, so no other long-click handling runs for it.
                return true;
            }
        };
        // Refresh is allowed only when the list is neither batch/outbox nor in selection.
        canRefresh = new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return !MessageListFragment.this.isBatchOrOutbox() && !MessageListFragment.this.isSelectionActive();
            }
        };
        fontSizes = Blue.getFontSizes();
        confirmDelete = false;
        pendingReload = false;
        listEnabled = true;
        lastListPosition = -1;
        isScrolling = false;
        actionModeCallback = new ActionModeCallback();
        lastFetchTime = -1L;
        lastLoadTime = -1L;
        lastOpenTime = -1L;
        lastPageTime = -1L;
        lastSyncTime = -1L;
        lastUpdateTime = 0L;
        contentObserver = new ContentChangeObserver();
        hasPendingScroll = false;
        pendingLoadScheduled = false;
        expandedHolder = null;
        highlightedId = 0L;
        pendingMessageIds = new HashSet<>();
        // Both filters start unrestricted: all messages, all contacts.
        filterType = MailAccount.FilterType.ALL;
        filterSelectionListener = new FilterSelectionListener();
        // One filter listener; the pieces named it twice.
        filterChangeListener = new FilterChangeListener();
        filterListener = filterChangeListener;
        filterItemClickListener = new FilterItemClickListener();
        folderObserver = new FolderObserver();
        // The pieces' other names for the check above: rows swipe, load and refresh only while
        // the list is neither batch/outbox nor in selection.
        swipeEnabledCheck = canRefresh;
        loadTask2 = canRefresh;
        refreshCallable = canRefresh;
        refreshCheck = canRefresh;
        loadMoreCheck = canRefresh;
        refreshCondition = canRefresh;
        contactScope = ContactSuggestionAdapter.SearchMode.ALL;
        itemClickListener = new ItemClickListener();
        loaderCallbacks = new ConversationLoaderCallbacks();
        controllerListener = new MessageControllerListener();
        // Listener for the system message banner. Every action runs on
        // AsyncTask.THREAD_POOL_EXECUTOR, off the UI thread. The next message is fetched and
        // posted right away, without waiting for the action to finish.
        systemMsgListener = new SystemMsgView.Listener() {
            @Override
            public void onPrimaryAction(InAppMessage message) {
                runAction(message, message.getActionRunnable());
            }

            @Override
            public void onSecondaryAction(InAppMessage message) {
                runAction(message, message.getSecondActionRunnable());
            }

            @Override
            public void onCloseAction(InAppMessage message) {
                runAction(message, message.getThirdActionRunnable());
            }

            @Override
            public void onDismiss(InAppMessage message) {
                // Dismissing always advances to the next system message, whether or not a dismiss
                // action exists.
                Runnable runnable = message.getCancelRunnable();
                if (runnable != null) {
                    AsyncTask.THREAD_POOL_EXECUTOR.execute(runnable);
                }
                InAppMessage nextMessage = ActivityHolder.getInstance().nextMessage();
                if (nextMessage != null) {
                    EventBus.getDefault().post(nextMessage);
                }
            }

            // Shared by primary, secondary and close actions. A null runnable does no work but
            // still advances the queue.
            public final void runAction(InAppMessage message, Runnable runnable) {
                if (runnable != null) {
                    AsyncTask.THREAD_POOL_EXECUTOR.execute(runnable);
                }
                // Acts as a flag: nonzero means post the next message. A null runnable fails the
                // instanceof test, so it stays 1.
                int postNext = 1;
                // Actions of type 11 do not advance to the next system message
                if (runnable instanceof NotificationActions.NotificationAction) {
                    NotificationActions.NotificationAction action = (NotificationActions.NotificationAction) runnable;
                    if (action != null && action.getActionId() == 11) {
                        postNext = 0;
                    }
                }
                if (postNext != 0) {
                    // The handled message leaves (a snooze on the pool may have taken it already,
                    // so the head may be the next one). getCurrentMessage() may return null when
                    // the queue is empty; nothing is posted then.
                    ActivityHolder.getInstance().removeMessage(message);
                    InAppMessage nextMessage = ActivityHolder.getInstance().getCurrentMessage();
                    if (nextMessage != null) {
                        EventBus.getDefault().post(nextMessage);
                    }
                }
            }
        };
    }

    /**
     * From here on, static helpers read, set or call members of a given fragment. Each setter
     * returns the value it just stored, so it can be used inside an expression.
     */
    public static boolean allowAutoLoadOf(MessageListFragment fragment) {
        return fragment.allowAutoLoad;
    }

    public static MailAccount.SortType sortTypeOf(MessageListFragment fragment) {
        return fragment.sortType;
    }

    /**
     * Returns the holder it stores. The fragment keeps only one expanded holder, and a new one
     * replaces the old.
     */
    public static ConversationItemHolder setExpandedHolder(MessageListFragment fragment, ConversationItemHolder holder) {
        fragment.expandedHolder = holder;
        return holder;
    }

    public static boolean setAllowAutoLoad(MessageListFragment fragment, boolean value) {
        fragment.allowAutoLoad = value;
        return value;
    }

    public static boolean callIsFilterActive(MessageListFragment fragment) {
        return fragment.isFilterActive();
    }

    public static BluePreferences preferencesOf(MessageListFragment fragment) {
        return fragment.preferences;
    }

    public static boolean isRefreshingOf(MessageListFragment fragment) {
        return fragment.isRefreshing;
    }

    public static boolean forceRefreshOf(MessageListFragment fragment) {
        return fragment.forceRefresh;
    }

    public static ViewGroup footerContainerOf(MessageListFragment fragment) {
        return fragment.footerContainer;
    }

    public static boolean setIsRefreshing(MessageListFragment fragment, boolean value) {
        fragment.isRefreshing = value;
        return value;
    }

    public static long lastFetchTimeOf(MessageListFragment fragment) {
        return fragment.lastFetchTime;
    }

    public static void callResetList(MessageListFragment fragment) {
        fragment.resetList();
    }

    public static boolean confirmDeleteOf(MessageListFragment fragment) {
        return fragment.confirmDelete;
    }

    public static long lastOpenTimeOf(MessageListFragment fragment) {
        return fragment.lastOpenTime;
    }

    public static boolean isLoadingOf(MessageListFragment fragment) {
        return fragment.isLoading;
    }

    public static boolean setConfirmDelete(MessageListFragment fragment, boolean value) {
        fragment.confirmDelete = value;
        return value;
    }

    public static long lastLoadTimeOf(MessageListFragment fragment) {
        return fragment.lastLoadTime;
    }

    public static boolean setLoading(MessageListFragment fragment, boolean value) {
        fragment.isLoading = value;
        return value;
    }

    public static View loadingViewOf(MessageListFragment fragment) {
        return fragment.loadingView;
    }

    public static void callShowProgress(MessageListFragment fragment, boolean show) {
        fragment.showProgress(show);
    }

    public static MessageReference callGetReferenceAt(MessageListFragment fragment, int position) {
        return fragment.getMessageReferenceAt(position);
    }

    /**
     * Pairs with callRemoveMessages, which takes the same kind of list.
     */
    public static void callRestoreMessages(MessageListFragment fragment, List list) {
        fragment.restoreMessages(list);
    }

    public static long lastSyncTimeOf(MessageListFragment fragment) {
        return fragment.lastSyncTime;
    }

    public static boolean awaitingResultOf(MessageListFragment fragment) {
        return fragment.awaitingResult;
    }

    public static void callRemoveMessages(MessageListFragment fragment, List list) {
        fragment.removeMessages(list);
    }

    public static boolean[] selectedFlagsOf(MessageListFragment fragment) {
        return fragment.selectedFlags;
    }

    public static int selectedPositionOf(MessageListFragment fragment) {
        return fragment.selectedPosition;
    }

    public static int listWidthOf(MessageListFragment fragment) {
        return fragment.listWidth;
    }

    public static int pendingPositionOf(MessageListFragment fragment) {
        return fragment.pendingPosition;
    }

    public static boolean setAwaitingResult(MessageListFragment fragment, boolean value) {
        fragment.awaitingResult = value;
        return value;
    }

    /**
     * Set to false in the static initializer and nowhere else in this class.
     */
    public static boolean isDebugEnabled() {
        return debugEnabled;
    }

    public static ContentChangeObserver contentObserverOf(MessageListFragment fragment) {
        return fragment.contentObserver;
    }

    public static boolean threadedOf(MessageListFragment fragment) {
        return fragment.threaded;
    }

    public static List itemHoldersOf(MessageListFragment fragment) {
        return fragment.itemHolders;
    }

    public static void callClearCache(MessageListFragment fragment) {
        fragment.clearCache();
    }

    public static OperationTracker operationTrackerOf(MessageListFragment fragment) {
        return fragment.operationTracker;
    }

    public static UnreadCounter unreadCounterOf(MessageListFragment fragment) {
        return fragment.unreadCounter;
    }

    public static boolean callIsUnifiedInbox(MessageListFragment fragment) {
        return fragment.isUnifiedInbox();
    }

    public static OperationTracker setOperationTracker(MessageListFragment fragment, OperationTracker tracker) {
        fragment.operationTracker = tracker;
        return tracker;
    }

    public static ThreadSummary callGetThreadInfo(MessageListFragment fragment, Cursor cursor) {
        return fragment.getThreadInfo(cursor);
    }

    public static View footerViewOf(MessageListFragment fragment) {
        return fragment.footerView;
    }

    public static FolderOperationListener.Operation pendingOperationOf(MessageListFragment fragment) {
        return fragment.pendingOperation;
    }

    public static String callGetAccountUuid(MessageListFragment fragment, Cursor cursor) {
        return fragment.getAccountUuid(cursor);
    }

    public static boolean setSelectionChanged(MessageListFragment fragment, boolean value) {
        fragment.selectionChanged = value;
        return value;
    }

    public static FolderOperationListener.Operation setPendingOperation(MessageListFragment fragment, FolderOperationListener.Operation operation) {
        fragment.pendingOperation = operation;
        return operation;
    }

    public static MailAccount callGetFolder(MessageListFragment fragment, Cursor cursor) {
        return fragment.getFolder(cursor);
    }

    public static void callMarkMessageDone(MessageListFragment fragment, MessageItem message) {
        fragment.markMessageDone(message);
    }

    public static void callRefreshList(MessageListFragment fragment) {
        fragment.refreshList();
    }

    public static long callGetMessageId(MessageListFragment fragment, Cursor cursor) {
        return fragment.getMessageId(cursor);
    }

    public static FooterModel footerModelOf(MessageListFragment fragment) {
        return fragment.footerModel;
    }

    public static void callCancelSelection(MessageListFragment fragment) {
        fragment.cancelSelection();
    }

    public static int callGetThreadCount(MessageListFragment fragment, Cursor cursor) {
        return fragment.getThreadCount(cursor);
    }

    public static void callDeleteMessage(MessageListFragment fragment, MessageItem message) {
        fragment.deleteMessage(message);
    }

    public static String setSearchQuery(MessageListFragment fragment, String query) {
        fragment.searchQuery = query;
        return query;
    }

    public static void callUpdateActionBar(MessageListFragment fragment, boolean value) {
        fragment.updateActionBar(value);
    }

    public static MessageItem setPendingActionMessage(MessageListFragment fragment, MessageItem message) {
        fragment.pendingActionMessage = message;
        return message;
    }

    public static boolean setDragging(MessageListFragment fragment, boolean value) {
        fragment.isDragging = value;
        return value;
    }

    public static boolean callIsThreaded(MessageListFragment fragment) {
        return fragment.isThreaded();
    }

    public static void callArchiveMessage(MessageListFragment fragment, MessageItem message) {
        fragment.archiveMessage(message);
    }

    public static ListStateSnapshot listSnapshotOf(MessageListFragment fragment) {
        return fragment.listSnapshot;
    }

    public static boolean callIsCurrentAccount(MessageListFragment fragment, String uuid) {
        return fragment.isCurrentAccount(uuid);
    }

    public static void callSnoozeMessage(MessageListFragment fragment, MessageItem message) {
        fragment.snoozeMessage(message);
    }

    public static ListStateSnapshot setListSnapshot(MessageListFragment fragment, ListStateSnapshot snapshot) {
        fragment.listSnapshot = snapshot;
        return snapshot;
    }

    public static String callGetFolderDisplayName(MessageListFragment fragment, String name) {
        return fragment.getFolderDisplayName(name);
    }

    public static void callSelectPosition(MessageListFragment fragment, int position) {
        fragment.selectPosition(position);
    }

    public static boolean[] checkedMessagesOf(MessageListFragment fragment) {
        return fragment.checkedMessages;
    }

    public static HashSet pendingMessageIdsOf(MessageListFragment fragment) {
        return fragment.pendingMessageIds;
    }

    public static void callUpdateFooter(MessageListFragment fragment) {
        fragment.updateFooter(fragment.selectedPosition, fragment.hasSelection, fragment.filterType, false);
    }

    /**
     * Stores the array as given. No copy is made here, so later writes through the caller's
     * reference show up in the fragment.
     */
    public static boolean[] setCheckedMessages(MessageListFragment fragment, boolean[] values) {
        fragment.checkedMessages = values;
        return values;
    }

    public static String callBuildSelection(MessageListFragment fragment, String first, String second, String third) {
        return fragment.buildSelection(first, second, third);
    }

    /**
     * Shows a state icon on a row. A null view does nothing. The view is made visible first, then
     * hidden again if there is no context or state is 0.
     */
    public static void setStateIcon(int state, ImageView view, Context context) {
        if (view == null) {
            return;
        }
        view.setVisibility(View.VISIBLE);
        if (context != null) {
            // The theme color follows dark mode. Only state 128 uses it.
            int color = android.support.v4.content.ContextCompat.getColor(context,
                    ThemeSettings.getInstance().darkMode ? com.belroria.blue.R.color.blue_main_color_dark : com.belroria.blue.R.color.blue_main_color);
            // States handled: 0 hides the icon. 1 shows ic_v_gray and clears any color filter. 64
            // shows ic_vv_gray. 128 shows ic_vv_blue tinted with the theme color. Any other value
            // leaves the view visible with whatever drawable and filter it already had.
            if (state != 0) {
                if (state != 1) {
                    if (state != 64) {
                        if (state == 128) {
                            view.setImageDrawable(android.support.v4.content.ContextCompat.getDrawable(context, com.belroria.blue.R.drawable.ic_vv_blue));
                            view.setColorFilter(color);
                        }
                    } else {
                        // Unlike state 1, this keeps any color filter already on the view. A
                        // recycled view that last showed state 128 stays tinted.
                        view.setImageDrawable(android.support.v4.content.ContextCompat.getDrawable(context, com.belroria.blue.R.drawable.ic_vv_gray));
                    }
                } else {
                    view.setImageDrawable(android.support.v4.content.ContextCompat.getDrawable(context, com.belroria.blue.R.drawable.ic_v_gray));
                    // Removes a tint left by state 128 on a recycled view.
                    view.clearColorFilter();
                }
            } else {
                view.setVisibility(View.GONE);
            }
        } else {
            view.setVisibility(View.GONE);
        }
    }

    public static void callOpenPosition(MessageListFragment fragment, int position) {
        fragment.openPosition(position);
    }

    public static String accountUuidOf(MessageListFragment fragment) {
        return fragment.accountUuid;
    }

    public static boolean callIsFlagged(MessageListFragment fragment, Cursor cursor) {
        return fragment.isFlagged(cursor);
    }

    public static void callApplyAccountFolder(MessageListFragment fragment, String first, String second) {
        fragment.applyAccountFolder(first, second);
    }

    public static String setAccountUuid(MessageListFragment fragment, String uuid) {
        fragment.accountUuid = uuid;
        return uuid;
    }

    public static boolean callIsUnread(MessageListFragment fragment, Cursor cursor) {
        return fragment.isUnread(cursor);
    }

    public static void callShowFolder(MessageListFragment fragment, String first, String second) {
        fragment.showFolder(first, second);
    }

    public static boolean flagFilterOf(MessageListFragment fragment) {
        return fragment.flagFilter;
    }

    public static Tag[] callGetTags(MessageListFragment fragment, Cursor cursor) {
        return fragment.parseTags(cursor);
    }

    public static void callUpdateRefreshState(MessageListFragment fragment, boolean value) {
        fragment.updateRefreshState(value);
    }

    public static boolean setFlagFilter(MessageListFragment fragment, boolean value) {
        fragment.flagFilter = value;
        return value;
    }

    public static long lastUpdateTimeOf(MessageListFragment fragment) {
        return fragment.lastUpdateTime;
    }

    public static boolean callIsSearchMode(MessageListFragment fragment) {
        return fragment.isSearchMode();
    }

    public static boolean[] expandedMessagesOf(MessageListFragment fragment) {
        return fragment.expandedMessages;
    }

    public static Set expandedKeysOf(MessageListFragment fragment) {
        return fragment.expandedKeys;
    }

    public static long lastRefreshTimeOf(MessageListFragment fragment) {
        return fragment.lastRefreshTime;
    }

    public static boolean setActionModeActive(MessageListFragment fragment, boolean value) {
        fragment.isActionModeActive = value;
        return value;
    }

    public static long setLastRefreshTime(MessageListFragment fragment, long time) {
        fragment.lastRefreshTime = time;
        return time;
    }

    public static void markItemDone(String accountUuid, MessageItem message, ContentResolver resolver, Context context, String label) {
        Blue app = Blue.app;
        if (app != null) {
            AppTracker appTracker = app.getAppTracker();
            if (appTracker != null) {
                TrackingEvent builder = new TrackingEvent();
                builder.setCategory("Item");
                builder.setAction("Item_Done");
                builder.setLabel(label);
                appTracker.send(builder.build());
            }
        }
        // Marks the one message seen in two steps: first the SEEN flag through setFlag, then
        // markListSeen with a single-item list. The analytics report comes last.
        MailController controller = MailController.getInstance(AppContext.get());
        controller.setFlag(accountUuid, message.getUid(), MessageFlag.SEEN, true);
        controller.markListSeen(Collections.singletonList(message));
        AnalyticsLogger.reportItemDone(label);
    }

    public static Long[] cursorIdsOf(MessageListFragment fragment) {
        return fragment.cursorIds;
    }

    public static void callOpenAccount(MessageListFragment fragment, String uuid) {
        fragment.openAccount(uuid);
    }

    /**
     * Stores the array as given, the same as setCheckedMessages.
     */
    public static Long[] setCursorIds(MessageListFragment fragment, Long[] ids) {
        fragment.cursorIds = ids;
        return ids;
    }

    public static Long lastSelectedIdOf(MessageListFragment fragment) {
        return fragment.lastSelectedId;
    }

    public static class ConversationViewHolder {
        public TextView mainText;
        public View linkContainer;
        public ImageView avatarView;
        public TextView dateView;
        public TextView linkText;
        public ImageView gemAction;
        public ImageView optionsIcon;
        public ImageView flagView;
        public FlexboxLayout labelsLayout;
        public ImageView attachView;
    public ImageView secondaryIcon;
    public ImageView tertiaryIcon;
    public ImageView actionIcon;

        public TextView tagsLabel;
        public TextView subjectView;
        public TextView senderView;
        public ImageView attachmentIcon;
        public ImageView flagIcon;
        public ImageView replyIcon;
        public FlexboxLayout tagsLayout;
        public ImageView statusIcon;
    }

    public class ThreadHeaderHolder extends SnoozeTarget {
        public boolean pending;
        public String messageUid;
        public QuickActionBar.State actionState;
        public boolean active;
        public ThreadSummary summary;
        public ImageView iconView;
        public View topDivider;
        public View contentView;
        public View actionsView;
        public ProgressBar progressBar;
        public ImageView leftIcon;
        public ImageView rightIcon;
        public long messageId;

        public ThreadHeaderHolder() {
            super();
        }

        // Called by the event dispatcher; stops listening after the first event.
        @Subscribe
        public void onEvent(HeaderEvent event) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Returns early only when selectedTime is null. Otherwise the special-folder time is always
     * posted, whatever markAsRead is. An alarm is added only for an unread future time, and an
     * analytics event is sent afterwards.
     */
    public static void scheduleSnooze(String threadKey, long messageId, Calendar selectedTime, ContentResolver resolver,
                                      boolean markAsRead, Context context,
                                      String action, String trackingLabel) {
        if (selectedTime == null) {
            return;
        }

        // Final so the background Runnable can capture it. The same id is used to look up the
        // conversation below.
        final String threadId = StringIdTable.instance.getString(messageId);
        // Runs on the shared pool without waiting, so the alarm below may be scheduled before this
        // update finishes.
        Blue.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                InfraBridge.setSpecialFolderDefault(new String[]{threadId}, selectedTime.getTimeInMillis());
            }
        });

        Calendar now = Calendar.getInstance();
        Blue.getClosestSnoozeTime();
        long targetTime = selectedTime.getTimeInMillis();

        long later = 999999999960000L;
        // The alarm is skipped when the item is being marked read, when the time is already past,
        // or when it is at or beyond the bound above. In those cases only the analytics part runs.
        if (!markAsRead && targetTime < later && targetTime >= now.getTimeInMillis()) {
            if (targetTime >= later) {
                return;
            }
            // Non-positive times never get an alarm.
            if (targetTime <= 0) {
                return;
            }

            // The primary store is checked first, then the secondary one. Unlike findConversation,
            // the fallback store is not consulted. A miss in both returns before any analytics
            // event.
            Conversation conversation = ConversationListStore.getDefaultView().getConversation(threadId);

            if (conversation == null) {
                conversation = ConversationListStore.getSearchView().getConversation(threadId);
            }

            if (conversation == null) {
                return;
            }

            MailAccount account = InfraUtils.getAccount(conversation.accountId);

            String folderId = conversation.folderId;

            // The alarm prefers the folder's server id. If the folder lookup throws, the
            // conversation's own folder id is passed instead.
            try {
                folderId = account.getRemoteStore().getFolder(conversation.folderId).getInfraFolderId();
            }
            catch (StoreException e) {
                // keep the conversation's own folder id
            }

            MessageItem message = conversation.toLocalMessage();

            // The avatar may be null; see buildAvatarBitmap.
            ScheduleSendAlarmReceiver.schedule(
                    targetTime,
                    AccountCacheManager.getInstance().getAccountNumber(account),
                    message.getUid(),
                    account.getUuid(),
                    buildAvatarBitmap(message, context),
                    conversation.conversationParticipants,
                    folderId,
                    context
            );
        }

        // An empty action is reported as "Item_Snoozed".
        String analyticsAction = action;
        if (StringUtils.isEmpty(action)) {
            analyticsAction = "Item_Snoozed";
        }

        Blue app = Blue.app;

        if (app != null) {
            AppTracker tracker = app.getAppTracker();

            if (tracker != null) {
                TrackingEvent event = new TrackingEvent();
                event.setCategory("Item");
                event.setAction(analyticsAction);
                event.setLabel(trackingLabel);
                tracker.send(event.build());
            }
        }

        AnalyticsLogger.reportItemLater(analyticsAction, trackingLabel);
    }

    /**
     * Only drops the stored Future reference; the running task is not cancelled.
     */
    public static void cancelPendingLoad(MessageListFragment fragment) {
        fragment.clearFutureReference();
    }

    /**
     * These static helpers expose fields to outside classes. Each setter returns the value it
     * stored. This one writes lastSelectedId, and setSelectedPosition writes idColumnIndex, the
     * field getLastColumnIndex reads.
     */
    public static Long setSnoozeTime(MessageListFragment fragment, Long value) {
        fragment.lastSelectedId = value;
        return value;
    }

    public static void refreshTimeBound(MessageListFragment fragment) {
        fragment.updateTimeBound();
    }

    public static int getLastColumnIndex(MessageListFragment fragment) {
        return fragment.idColumnIndex;
    }

    /**
     * Rebuilds the chip row from scratch, so a previous call's chips never remain. A null or empty
     * tags array just leaves the layout empty. Each remove button carries its chip's position as
     * its view tag, so one shared clickListener can tell the chips apart.
     */
    public static void addTagChips(
            Context context,
            FlexboxLayout layout,
            Tag[] tags,
            boolean flagChecked,
            View.OnClickListener clickListener
    ) {
        if (tags != null && tags.length != 0) {
            layout.removeAllViews();

            LinearLayout.LayoutParams layoutParams =
                    new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT);

            // The margins are 10 dp left and right, 3 dp top and bottom.
            int m10 = UiUtils.dpToPx(10.0F);
            int m2 = UiUtils.dpToPx(3.0F);

            layoutParams.setMargins(m10, m2, m10, m2);
            layout.setLayoutParams(layoutParams);

            int index = 0;

            for (Tag tag : tags) {
                // i counts only the chips already added, so a button's tag is its child index in
                // the layout, not its index in tags. For example, with tags A, B, C where B fails
                // to inflate, A gets tag 0 and C gets tag 1.
                int i = index;

                try {
                    LinearLayout root = (LinearLayout) LayoutInflater.from(context)
                            .inflate(R.layout.message_tag_item, layout, false);

                    LinearLayout bg = (LinearLayout)
                            root.findViewById(R.id.message_tag_item);

                    TextView btn = (TextView)
                            root.findViewById(R.id.tag_btn);

                    ImageView btnX = (ImageView)
                            root.findViewById(R.id.tag_x_btn);

                    // The remove button is made visible only when flagChecked. Otherwise it keeps
                    // the visibility set in the chip layout.
                    if (flagChecked) {
                        btnX.setVisibility(View.VISIBLE);
                    }

                    LayerDrawable shape = (LayerDrawable) context
                            .getResources()
                            .getDrawable(R.drawable.imail_tag_shape);

                    GradientDrawable mainItem = (GradientDrawable)
                            shape.findDrawableByLayerId(R.id.main_item);

                    // If reading the tag's color throws, the chip falls back to red instead of
                    // being dropped.
                    int parsedColor;
                    try {
                        parsedColor = tag.getColor();
                    }
                    catch (Exception e) {
                        parsedColor = Color.parseColor("#ff0000");
                    }

                    mainItem.setColor(parsedColor);
                    // The background is the main_item layer of the tag shape, not the whole layer
                    // list.
                    bg.setBackground(mainItem);
                    btn.setText(tag.getName());
                    layout.addView(root);

                    // This advances only after addView succeeded. A failure in the listener block
                    // below does not undo it.
                    index = i + 1;

                    try {
                        btnX.setTag(i);
                        btnX.setOnClickListener(clickListener);
                    }
                    catch (Exception e) {
                        // Ignore
                    }
                }
                catch (Exception e) {
                    index = i;
                }
            }

        }
        else {
            layout.removeAllViews();
        }
    }

    /**
     * Walks every condition. If a field appears more than once, the last value wins. Fields other
     * than thread id, contact id and subject are ignored.
     */
    public static ItemKeys extractThreadKeys(LocalSearch search) {
        ItemKeys result = new ItemKeys();

        for (ConditionsTreeNode node : search.getConditions()) {
            SearchSpecification.SearchCondition condition = node.condition;
            SearchSpecification.SearchField field = condition.field;

            if (field == SearchSpecification.SearchField.THREAD_ID) {
                result.first = result.threadId = condition.value;
            }
            else if (field == SearchSpecification.SearchField.CONTACT_ID) {
                result.second = result.contactId = condition.value;
            }
            else if (field == SearchSpecification.SearchField.SUBJECT) {
                result.third = result.subject = condition.value;
            }
        }

        return result;
    }

    /**
     * Sets the "done" column to 0 on the single message row and reports an undone event. For
     * example, accountId "a1" and messageId 42 update ".../account/a1/message/42".
     */
    public static void markMessageDone(String accountId, int messageId, ContentResolver resolver, String type) {
        Uri uri = Uri.withAppendedPath(EmailProvider.CONTENT_URI,
                "account/" + accountId + "/message/" + messageId);
        ContentValues values = new ContentValues();
        values.put("done", 0);

        resolver.update(uri, values, null, null);
        AnalyticsLogger.reportItemUndone(type);
    }

    public static boolean[] getSelectedFlags(MessageListFragment fragment) {
        return fragment.selectedFlags;
    }

    public static int setSelectedPosition(MessageListFragment fragment, int value) {
        fragment.idColumnIndex = value;
        return value;
    }

    /**
     * Same as createSearchFragmentWithLaterboard with isLaterboard false.
     */
    public static <T extends MessageListFragment> T createSearchFragment(Class<T> fragmentClass,
                                                                        LocalSearch search, long threadId, long threadParentId, long threadGroupId,
                                                                        long threadParentGroupId, long contactId, boolean isCalledFromParent, boolean threadedList,
                                                                        Bundle contactsPerAccount) {
        return createSearchFragmentWithLaterboard(fragmentClass, search, threadId, threadParentId, threadGroupId,
                threadParentGroupId, contactId, isCalledFromParent, threadedList, contactsPerAccount, false);
    }

    public static int setScrollPosition(MessageListFragment fragment, int value) {
        fragment.scrollPosition = value;
        return value;
    }

    public static String getLastSearchText(MessageListFragment fragment) {
        return fragment.lastSearchText;
    }

    /**
     * Requires a reachable no-argument constructor. If instantiation fails, null is returned, so
     * callers must handle a null fragment.
     */
    public static <T extends MessageListFragment> T createSearchFragmentWithLaterboard(Class<T> fragmentClass,
                                                                                      LocalSearch search, long threadId, long threadParentId, long threadGroupId,
                                                                                      long threadParentGroupId, long contactId, boolean isCalledFromParent, boolean threadedList,
                                                                                      Bundle contactsPerAccount, boolean isLaterboard) {
        T fragment = null;

        try {
            fragment = fragmentClass.newInstance();
            Bundle args = new Bundle();
            args.putParcelable(ARG_SEARCH, search);
            // Threaded display is on only for a positive threadId; 0 or a negative id means a
            // plain list.
            args.putBoolean(ARG_THREADED_DISPLAY, threadId > 0);
            args.putLong(ARG_THREAD_ID, threadId);
            args.putLong(ARG_THREAD_PARENT_ID, threadParentId);
            args.putLong(ARG_THREAD_GROUP_ID, threadGroupId);
            args.putLong(ARG_THREAD_PARENT_GROUP_ID, threadParentGroupId);
            args.putLong(ARG_THREAD_CONTACT_ID, contactId);
            args.putBoolean(ARG_IS_LATERBOARD, isLaterboard);
            args.putBoolean(ARG_CALLED_FROM_PARENT_THREAD, isCalledFromParent);
            args.putBoolean(ARG_THREADED_LIST, threadedList);

            // The contacts bundle is stored only when given, so readers must expect the key to be
            // absent.
            if (contactsPerAccount != null) {
                args.putBundle(ARG_CONTACT_PER_ACCOUNTS, contactsPerAccount);
            }

            fragment.setArguments(args);

            // These fields are also set directly for immediate use. If the system recreates the
            // fragment, they are reset and only the arguments above remain.
            fragment.conversationMode = threadedList;
            fragment.batchMode = threadId > 0;
        }
        catch (java.lang.InstantiationException e) {
            String logMessage = "Failed instantiating " + fragmentClass.getName();
        }
        catch (IllegalAccessException e) {
            String logMessage = fragmentClass.getName() + " does not hava a reachable constructor";
        }

        return fragment;
    }

    public static ItemSelector getBottomBar(MessageListFragment fragment) {
        return fragment.bottomBar;
    }

    public static String setLastSearchText(MessageListFragment fragment, String value) {
        fragment.lastSearchText = value;
        return value;
    }

    public static MessageItem getPendingArchiveMessage(MessageListFragment fragment) {
        return fragment.pendingArchiveMessage;
    }

    public static ConversationAdapter getAccountLoader(MessageListFragment fragment) {
        return fragment.accountLoader;
    }

    public static MessageItem setPendingArchiveMessage(MessageListFragment fragment, MessageItem value) {
        fragment.pendingArchiveMessage = value;
        return value;
    }

    public static ConversationAdapter setAccountLoader(MessageListFragment fragment, ConversationAdapter value) {
        fragment.accountLoader = value;
        return value;
    }

    // Column 5 of the message cursor holds the sender list.
    public static String parseFirstAddress(Cursor cursor) {
        Address[] addresses = Address.unpack(cursor.getString(5));
        // Returns null when the sender column parses to no addresses.
        return addresses.length > 0 ? addresses[0].getAddress() : null;
    }

    public static boolean isDirty2(MessageListFragment fragment) {
        return fragment.dirty2;
    }

    public static View getHeaderView2(MessageListFragment fragment) {
        return fragment.headerView2;
    }

    public static boolean setDirty2(MessageListFragment fragment, boolean value) {
        fragment.dirty2 = value;
        return value;
    }

    public static View setHeaderView2(MessageListFragment fragment, View value) {
        fragment.headerView2 = value;
        return value;
    }

    public static MessageHelper getMessageHelper(MessageListFragment fragment) {
        return fragment.messageHelper;
    }

    public static View getTypingView(MessageListFragment fragment) {
        return fragment.createTypingView();
    }

    public static MessageHelper setMessageHelper(MessageListFragment fragment, MessageHelper value) {
        fragment.messageHelper = value;
        return value;
    }

    public static void showActiveMessage(MessageListFragment fragment, Cursor cursor) {
        fragment.ensureActiveMessageVisible(cursor);
    }

    public static String firstAddressFromCursor(Cursor value) {
        return parseFirstAddress(value);
    }

    public static ItemKeys getSearchKeys(LocalSearch search) {
        return extractThreadKeys(search);
    }

    public static void retainSelected(MessageListFragment fragment, Cursor value) {
        fragment.retainSelectedIds(value);
    }

    public static View getHeaderView(MessageListFragment fragment) {
        return fragment.headerView;
    }

    public static Cursor[] getCursors(MessageListFragment fragment) {
        return fragment.cursors;
    }

    public static void bindDetailsHeaderFor(MessageListFragment fragment) {
        fragment.bindDetailsHeader();
    }

    public static void refreshSortIcon(MessageListFragment fragment, ImageView value) {
        fragment.updateSortIcon(value);
    }

    public static int[] getLoaderIds(MessageListFragment fragment) {
        return fragment.loaderIds;
    }

    public static boolean isListEnabledOf(MessageListFragment fragment) {
        return fragment.isListEnabled();
    }

    public static void applyTagsTo(MessageListFragment fragment, String value) {
        fragment.applyTagsToConversations(value);
    }

    public static void applyFilterState(MessageListFragment fragment, String value, boolean flagChecked) {
        fragment.updateFilterState(value, flagChecked);
    }

    public static StatusBarView getStatusBar(MessageListFragment fragment) {
        return fragment.statusBar;
    }

    public static EqualityContract getLoader(MessageListFragment fragment) {
        return fragment.loader;
    }

    public static boolean checkThreadedMode(MessageListFragment fragment) {
        return fragment.isThreadedMode();
    }

    public static LocalStore.MessageRecord getPendingLoadPositionAlt(MessageListFragment fragment) {
        return fragment.pendingLoadPositionAlt;
    }

    public static void callRefreshListState(MessageListFragment fragment) {
        fragment.refreshListState();
    }

    public static MailSync.Listener getSyncListener(MessageListFragment fragment) {
        return fragment.syncListener;
    }

    public static LocalStore.MessageRecord setPendingLoadPositionAlt(MessageListFragment fragment, LocalStore.MessageRecord value) {
        fragment.pendingLoadPositionAlt = value;
        return value;
    }

    /**
     * Returns null when the message has no sender or its recipients cannot be read. On phones no
     * fallback drawable is passed (-1); other devices get the notify logo.
     */
    public static Bitmap buildAvatarBitmap(MessageItem message, Context context) {
        Address[] addresses = message.getFrom();

        if (addresses != null && addresses.length > 0) {
            int resId = -1;
            if (!UiUtils.deviceIsPhone()) {
                resId = R.drawable.aaa_bluelogo_notify_email_small;
            }
            long contactId = 0;

            // If message is to only one person, we can send their contact information.
            if (message instanceof LocalStore.MessageRecord) {
                // A failure to read recipients returns null rather than an avatar without a
                // contact id.
                try {
                    Address[] to = message.getRecipients(MessageItem.RecipientType.TO);
                    Address[] cc = message.getRecipients(MessageItem.RecipientType.CC);
                    int count = 0;

                    if (to != null) {
                        count += to.length;
                    }

                    if (cc != null) {
                        count += cc.length;
                    }

                    // Only TO and CC are counted. For example, one TO and no CC gives 1, so the
                    // contact id is used. Any other total leaves contactId at 0.
                    if (count == 1) {
                        contactId = ((LocalStore.MessageRecord) message).getContactId();
                    }
                }
                catch (MessagingException e) {
                    return null;
                }
            }

            // The picture is always built from the first sender address.
            return ContactImageLoader.getInstance(context).loadContactBitmap(addresses[0], resId, contactId);
        }

        return null;
    }

    public static MenuItem getMenuItem(MessageListFragment fragment) {
        return fragment.menuItem;
    }

    public static MailSync.Listener setSyncListener(MessageListFragment fragment, MailSync.Listener value) {
        fragment.syncListener = value;
        return value;
    }

    public static View getFooterView4(MessageListFragment fragment) {
        return fragment.footerView4;
    }

    public static MenuItem setMenuItem(MessageListFragment fragment, MenuItem value) {
        fragment.menuItem = value;
        return value;
    }

    public static LocalSearch getLocalSearch2(MessageListFragment fragment) {
        return fragment.localSearch2;
    }

    public static void bindHeaderFor(MessageListFragment fragment, ConversationViewHolder holder,
                                     String parentId, String senderId) {
        fragment.bindHeader(holder, parentId, senderId);
    }

    public static TextView setStatusText(MessageListFragment fragment, TextView value) {
        fragment.statusText = value;
        return value;
    }

    public static boolean getHasPreview(MessageListFragment fragment) {
        return fragment.hasPreview;
    }

    public static ThreadHeaderHolder getHeaderHolder(MessageListFragment fragment) {
        return fragment.headerHolder;
    }

    public void clearItemCache() {
        itemCache.clear();
    }

    /**
     * Stores are searched in the order primary, secondary, fallback. The first hit wins, and null
     * means none of them has the uid.
     */
    public final Conversation findConversation(String uid) {
        Conversation conversation = ConversationListStore.getDefaultView().getConversation(uid);
        if (conversation == null) {
            conversation = ConversationListStore.getSearchView().getConversation(uid);
        }
        return conversation == null ? ConversationListStore.getClusterView().getConversation(uid) : conversation;
    }

    /**
     * The summary is applied only after the user accepts, and acceptance is recorded first. A
     * decline goes to SummaryFallback with the same label.
     */
    public final void requestSummary(String threadUid, String label) {
        FeatureConsent consent = FeatureConsent.getInstance();
        consent.request(getActivity(), new ConsentDialog.ResultListener() {
            @Override
            public void onResult(boolean accepted) {
                if (accepted) {
                    FeatureConsent.getInstance().markAccepted();
                    MessageListFragment.applySummaryLine(MessageListFragment.this, threadUid, label);
                }
            }
        }, new SummaryFallback(this, consent, label), "summarize");
    }

    public boolean isLocalSearch() {
        return isLocalSearch;
    }

    /**
     * Outside an action mode, the three flags come straight from the settings and the fragment.
     */
    public void updateAdapterMessages(List<MessageItem> list) {
        boolean conversations = isConversationsEnabled();
        boolean threaded = isThreadedMode();
        boolean grouped = conversationMode;
        ActionMode mode = actionMode;
        // While an action mode is open, the grouping follows the "execute on" settings.
        if (mode != null) {
            // With execute-on-conversation set and no cluster, conversations are turned off. With
            // cluster only, threading is forced on. With neither, grouping is dropped for a flat
            // list. With both, nothing changes.
            if (Blue.isExecuteOnConversation()) {
                if (!Blue.isExecuteOnCluster()) {
                    conversations = false;
                }
            }
            else if (Blue.isExecuteOnCluster()) {
                threaded = true;
            }
            else {
                grouped = false;
            }
        }
        if (grouped && shouldShowConversations()) {
            // Threading is passed only when conversations are enabled too.
            batchSelector.applyToThreads(list, Blue.isGroupConversations(), conversations, threaded && conversations);
        }
        else {
            batchSelector.applyToMessages(list);
        }
    }

    /**
     * Clears the selection and leaves selection mode. The filter bar is then shown or hidden, and
     * the list state is rechecked later.
     */
    public void exitSelectionMode() {
        Set<String> selected = this.selectedItems;
        if (selected != null) {
            selected.clear();
        }
        int visibility = View.VISIBLE;
        hasSelection = false;
        updateSelectionMode(false);
        MailAccount.FilterType filter = this.filterType;
        // The filter bar is always hidden for the LATER and DONE filters. It is also hidden in a
        // local search when the account has a custom filter and the current filter is not ALL.
        if (filter != MailAccount.FilterType.LATER && filter != MailAccount.FilterType.DONE) {
            if (isLocalSearch) {
                MailAccount currentAccount = this.account;
                if (currentAccount != null && currentAccount.hasCustomFilter()
                        && this.filterType != MailAccount.FilterType.ALL) {
                    visibility = View.GONE;
                }
            }
        }
        else {
            visibility = View.GONE;
        }
        updateFilterBar(visibility, true, this.filterType);
        // checkListState runs 500 ms later on uiHandler, so it has not happened yet when this
        // method returns.
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                MessageListFragment.this.updateEmptyState();
            }
        }, 500L);
    }

    public final boolean shouldShowConversations() {
        DisplayModeProvider callbacks = listener;
        // && binds tighter than ||. The result is true when a listener exists and is in
        // conversation mode, or when the global setting is on regardless of the listener.
        return callbacks != null && callbacks.isConversationMode() || Blue.showConversationsOrClustering();
    }

    public final String formatReplyLine(String text, MessageSender participant, boolean wrote) {
        String name = participant.getName();
        return String.format("%s %s: %s", participant.getAddress().equals(currentFolder.getEmail()) ? "I" : name,
                wrote ? "wrote" : "replied", text);
    }

    public void addPendingMessage(MessageReference reference) {
        // Messages are keyed by account uuid, folder id and uid, and the set keeps each key once.
        String key = buildMessageKey(reference.accountUuid, reference.folderId, reference.uid);
        pendingMessageIds.add(key);
    }

    public boolean isFooterLoaded() {
        return isFooterLoaded;
    }

    /**
     * Does nothing when no refresher is attached.
     */
    public void finishRefresh() {
        SwipeRefresher currentRefresher = this.refresher;
        if (currentRefresher != null) {
            currentRefresher.finish();
        }
    }

    public final void clearFutureReference() {
        loadTask = null;
    }

    public static class ListRowHolder {
        public TextView titleView;
        public ImageView iconView;
        public ProgressBar progressBar;
        public View contentView;
        public View actionContainer;
        public View dividerView;
        public TextView messageView;
        public Button actionButton;
        public boolean selected;
        public boolean expanded;
        public TextView subjectView;
        public ImageView avatarView;
        public View checkView;
        public TextView dateView;
        public TextView textView;
        public View containerView;
        public View loadingView;
        public View actionView;
        public TextView secondaryTextView;
        public boolean showingMessage;
        public boolean showingAction;
    }

    public class ClusterHolder extends MessageHolder {
        public SnoozeTarget innerHolder;
        public ViewGroup container;
        public RecyclerView recyclerView;
        public boolean expanded;

        public ClusterHolder() {
            super();
        }
    }

    public class MessageHolder extends SnoozeTarget {
        public boolean loading;
        public String messageUid;
        public ThumbnailLoader.Request thumbnailRequest;
        public boolean selected;
        public RowBinder binder;
        public ImageView avatarView;
        public View flagView;
        public View attachmentView;
        public View unreadView;
        public ProgressBar progressBar;
        public ImageView statusIcon;
        public ImageView replyIcon;
        public long messageId;

        public MessageHolder() {
            super();
        }

        // Stops listening once the first event arrives.
        @Subscribe
        public void onEvent(ListEvent event) {
            EventBus.getDefault().unregister(this);
        }
    }

    public void showDialog(int dialogId) {
        if (isDetached() || !isAdded()) {
            return;
        }

        ConfirmationDialogFragment fragment;
        switch (dialogId) {
            case 0: {
                // The title falls back to folderName. The current account's display name is used
                // only in local search with an account set; otherwise the folder-type listener's
                // toString() is used when that listener is present.
                String title = folderName;
                if ((currentFolder != null) && isLocalSearch) {
                    title = currentFolder.getFolderDisplayName(title);
                } else if (folderType != null) {
                    title = folderType.toString();
                }

                fragment =
                        ConfirmationDialogFragment.newInstance(0,
                        StringResolver.getInstance().getString("delete_all_title",
                                com.belroria.blue.R.string.delete_all_title), StringResolver.getInstance()
                        .getFormattedString("delete_all_message",
                                com.belroria.blue.R.string.delete_all_message, title),
                                StringResolver.getInstance().getString("okay_action",
                                        com.belroria.blue.R.string.okay_action), StringResolver.getInstance().getString("cancel_action", com.belroria.blue.R.string.cancel_action));
                break;
            }
            case 1:
                fragment =
                        ConfirmationDialogFragment.newInstance(1, "",
                                StringResolver.getInstance().getString("delete_message_text", com.belroria.blue.R.string.delete_message_text),
                                StringResolver.getInstance().getString("okay_action", com.belroria.blue.R.string.okay_action),
                                StringResolver.getInstance().getString("cancel_action", com.belroria.blue.R.string.cancel_action));
                break;
            case 2:
                fragment =
                        ConfirmationDialogFragment.newInstance(2, "",
                                StringResolver.getInstance().getString("archive_message_text", com.belroria.blue.R.string.archive_message_text),
                                StringResolver.getInstance().getString("okay_action", com.belroria.blue.R.string.okay_action),
                                StringResolver.getInstance().getString("cancel_action", com.belroria.blue.R.string.cancel_action));
                break;
            case 3:
                fragment =
                        ConfirmationDialogFragment.newInstance(3,
                                "",
                                StringResolver.getInstance().getFormattedString("delete_multi_messages_text", com.belroria.blue.R.string.delete_multi_messages_text,
                                        selectedCount),
                                StringResolver.getInstance().getString("okay_action", com.belroria.blue.R.string.okay_action),
                                StringResolver.getInstance().getString("cancel_action", com.belroria.blue.R.string.cancel_action));
                break;

            case 4:
                fragment =
                        ConfirmationDialogFragment.newInstance(4,
                                "",
                                StringResolver.getInstance().getFormattedString("archive_multi_messages_text", com.belroria.blue.R.string.archive_multi_messages_text,
                                        selectedCount),
                                StringResolver.getInstance().getString("okay_action", com.belroria.blue.R.string.okay_action),
                                StringResolver.getInstance().getString("cancel_action", com.belroria.blue.R.string.cancel_action));
                break;

            case 5:
                fragment =
                        ConfirmationDialogFragment.newInstance(5,
                                StringResolver.getInstance().getString("forward_attachment_title",
                                        com.belroria.blue.R.string.forward_attachment_title),
                                StringResolver.getInstance().getString("forward_attachment_message", com.belroria.blue.R.string.forward_attachment_message),
                                StringResolver.getInstance().getString("yes_action", com.belroria.blue.R.string.yes_action),
                                StringResolver.getInstance().getString("no_action", com.belroria.blue.R.string.no_action));
                break;

            // Java rejects duplicate case labels, so this resource id can never equal one of the
            // numeric ids used by the other cases.
            case com.belroria.blue.R.id.dialog_confirm_spam:
                String title = StringResolver.getInstance().getString("dialog_confirm_spam_title",
                        com.belroria.blue.R.string.dialog_confirm_spam_title);
                // selectedMessages must be non-null here. Its size picks the plural form and also
                // fills the count placeholder.
                int selectionSize = selectedMessages.size();
                String message =
                        getResources().getQuantityString(com.belroria.blue.R.plurals.dialog_confirm_spam_message,
                                selectionSize, selectionSize);
                String confirmText = StringResolver.getInstance().getString("dialog_confirm_spam_confirm_button",
                        com.belroria.blue.R.string.dialog_confirm_spam_confirm_button);
                String cancelText = StringResolver.getInstance().getString("dialog_confirm_spam_cancel_button",
                        com.belroria.blue.R.string.dialog_confirm_spam_cancel_button);

                fragment =
                        ConfirmationDialogFragment.newInstance(dialogId, title, message,
                                confirmText, cancelText);
                break;

            case 8:
                fragment =
                        ConfirmationDialogFragment.newInstance(8,
                                StringResolver.getInstance().getString("forward_partial_title", com.belroria.blue.R.string.forward_partial_title),
                                StringResolver.getInstance().getString("forward_partial_message", com.belroria.blue.R.string.forward_partial_message),
                                StringResolver.getInstance().getString("yes_action", com.belroria.blue.R.string.yes_action),
                                StringResolver.getInstance().getString("no_action", com.belroria.blue.R.string.no_action));
                break;

            case 6:
                fragment =
                        ConfirmationDialogFragment.newInstance(6, StringResolver
                                        .getInstance()
                                        .getString("spam_dialog_title",
                                        com.belroria.blue.R.string.spam_dialog_title),
                                StringResolver.getInstance().getFormattedString("spam_dialog_message_v2", com.belroria.blue.R.string.spam_dialog_message_v2,
                                        StringResolver.getInstance().getAppName()),
                                StringResolver.getInstance().getString("okay_action", com.belroria.blue.R.string.okay_action),
                                StringResolver.getInstance().getString("cancel_action", com.belroria.blue.R.string.cancel_action));
                break;

            case 7:
                fragment =
                        ConfirmationDialogFragment.newInstance(7,
                                StringResolver.getInstance().getString("unmark_as_spam_action", com.belroria.blue.R.string.unmark_as_spam_action),
                                StringResolver.getInstance().getString("unspam_dialog_message", com.belroria.blue.R.string.unspam_dialog_message),
                                StringResolver.getInstance().getString("okay_action", com.belroria.blue.R.string.okay_action),
                                StringResolver.getInstance().getString("cancel_action", com.belroria.blue.R.string.cancel_action));
                break;

            // Ids 9 to 13 share one dialog layout with a "don't ask again" option; only the title
            // changes per id. The inner default is unreachable because only 9 to 13 get here, so
            // the generic title is never used.
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
                String clusterTitle = StringResolver.getInstance().getString("cluster_action_dialog_title", com.belroria.blue.R.string.cluster_action_dialog_title);

                switch (dialogId) {
                    case 9:
                        clusterTitle = StringResolver.getInstance().getString("cluster_delete_action_dialog_title", com.belroria.blue.R.string.cluster_delete_action_dialog_title);
                        break;

                    case 10:
                        clusterTitle = StringResolver.getInstance().getString("cluster_mark_read_action_dialog_title", com.belroria.blue.R.string.cluster_mark_read_action_dialog_title);
                        break;

                    case 11:
                        clusterTitle = StringResolver.getInstance().getString("cluster_mark_unread_action_dialog_title", com.belroria.blue.R.string.cluster_mark_unread_action_dialog_title);
                        break;

                    case 12:
                        clusterTitle = StringResolver.getInstance().getString("cluster_move_action_dialog_title", com.belroria.blue.R.string.cluster_move_action_dialog_title);
                        break;

                    case 13:
                        clusterTitle = StringResolver.getInstance().getString("cluster_archive_action_dialog_title", com.belroria.blue.R.string.cluster_archive_action_dialog_title);
                        break;

                    default:
                        break;
                }

                fragment =
                        ConfirmationDialogFragment.newInstance(dialogId, clusterTitle,
                                StringResolver.getInstance().getString("cluster_action_dialog_text", com.belroria.blue.R.string.cluster_action_dialog_text),
                                StringResolver.getInstance().getString("cluster_action_dialog_opt1", com.belroria.blue.R.string.cluster_action_dialog_opt1),
                                StringResolver.getInstance().getString("cluster_action_dialog_opt2", com.belroria.blue.R.string.cluster_action_dialog_opt2),
                                true,
                                StringResolver.getInstance().getString("dialog_dont_ask_again", com.belroria.blue.R.string.dialog_dont_ask_again),
                                true);

                break;

            // An id without a case throws, so every new dialog id needs its own branch here.
            default:
                throw new RuntimeException(
                        "Called showDialog(int) with unknown dialog id.");
        }
        fragment.setTargetFragment(this, dialogId);
        fragment.show(getFragmentManager(), dialogTag(dialogId));

    }

    public final void resetListView() {
        if (accountUuids != null) {
            Loader previousLoader;
            LoaderManager loaderManager = getLoaderManager();

            for (int i = 0; i < accountUuids.length; i++) {
                // loaderIds is indexed in parallel with accountUuids and must be at least as long.
                // Only MessageLoader instances have their listener detached; other or missing
                // loaders are skipped.
                previousLoader = loaderManager.getLoader(loaderIds[i]);
                if (previousLoader instanceof ConversationLoader) {
                    ConversationLoader.setListener((ConversationLoader) previousLoader, null);
                }
            }
        }
    }

    /**
     * Reads tags under the fragment's lock, so writers must take the same lock to publish a new
     * array.
     */
    public synchronized Tag[] getTags() {
        return this.tags;
    }

    /**
     * Detaches footerLayout from the list's header views. Does nothing before listView exists.
     */
    public void removeListHeader() {
        if (listView != null) {
            listView.removeHeaderView(footerLayout);
        }
    }

    /**
     * Returns whether a filter rule exists for the sender of the row at the given position.
     */
    public boolean isSpamAtPosition(int position) {
        // A null cursor at this position means no rule.
        Cursor cursor = (Cursor) cursorAdapter.getItem(position);

        if (cursor == null)
            return false;

        MailAccount account = getFolderFromCursor(cursor);
        String key = formatFolderPath(cursor);
        // Only section info already in the cache is used. A miss, a missing address or an unknown
        // account all give false.
        CachedItemViews si = itemCache.get(key);

        if (si != null) {
            Address address = si.sender;

            if (address != null && account != null) {
                String email = address.getEmail();

                // When the address has no separate email part, the whole address string is used
                // for the rule lookup.
                if (StringUtils.isEmpty(email)) {
                    email = si.sender.toString();
                }

                // The account's rules are loaded before the lookup, so findRule sees them.
                FilterRuleRegistry.loadRules(account.getEmail());

                return FilterRuleRegistry.findRule(account.getEmail(), email) != null;
            }
        }

        return false;
    }

    /**
     * The checks run in order and at most one dialog appears. A partially downloaded POP3 message
     * asks with dialog 8; otherwise a message with attachments asks with dialog 5. While a dialog
     * is up, the message is held in pendingForwardMessage. A null message skips both checks and
     * goes straight to the listener.
     */
    public void openMessage(MessageItem message) {
        boolean ignore = false;
        ignoreSelect = false;

        if (message != null && message.isSet(MessageFlag.X_DOWNLOADED_PARTIAL)) {
            MailAccount current = null;
            // In local search the account comes from the current account; otherwise it comes from
            // the message's folder. A message with no folder gets no POP3 prompt.
            if (isLocalSearch && this.currentFolder != null) {
                current = this.currentFolder;
            } else {
                MailFolder folder = message.getFolder();
                if (folder != null) {
                    current = (MailAccount)folder.getAccount();
                }
            }
            if (current != null && current.getAccountType() == Store.StoreType.POP3) {
                this.pendingForwardMessage = message;
                showDialog(8);
                ignore = true;
            }
        }

        if (!ignore && message != null && message.hasAttachments()) {
            this.pendingForwardMessage = message;
            showDialog(5);
            ignore = true;
        }

        if (!ignore) {
            ignoreSelect = false;
            this.listener.openMessage(message, false);
        }
    }

    /**
     * listView must be non-null whenever emptyView2 is set.
     */
    public void removeListFooter() {
        if (emptyView2 != null) {
            listView.removeHeaderView(emptyView2);
        }
    }

    // Shows the empty-inbox image only when the list is empty and it is showing an inbox.
    public void updateZeroInbox() {
        if (!Blue.isEnableZeroInboxImage()) {
            return;
        }
        // The image can only show with zero rows and a filter of ALL or INCOMING, or with PEOPLE
        // as the default people filter.
        int count = getListAdapter().getCount();
        boolean showImage = true;
        if (count == 0) {
            MailAccount.FilterType type = this.filterType;
            if (type == MailAccount.FilterType.ALL || type == MailAccount.FilterType.INCOMING
                    || Blue.getDefaultPeopleFilter() == ContactSuggestionAdapter.SearchMode.PEOPLE.getValue()) {
                MailAccount account;
                // In local search the current folder must be non-special and named like the
                // account's inbox. Otherwise every entry in folderInfos must be non-special, and a
                // null or empty array hides the image.
                if (isLocalSearch && (account = this.currentFolder) != null) {
                    FolderInfo info = this.folderInfo;
                    if (info == null || info.isSpecial || !account.getInboxFolderName().equals(this.folderInfo.name)) {
                        showImage = false;
                    }
                } else {
                    FolderInfo[] infos = this.folderInfos;
                    if (infos != null && infos.length > 0) {
                        for (int i = 0; i < this.folderInfos.length; i++) {
                            if (this.folderInfos[i].isSpecial) {
                                showImage = false;
                            }
                        }
                    } else {
                        showImage = false;
                    }
                }
            } else {
                showImage = false;
            }
        } else {
            showImage = false;
        }
        final boolean visible = showImage;
        // Posting runs the visibility change on the UI thread, after the current message has been
        // handled.
        listView.post(new Runnable() {
            @Override
            public void run() {
                updateZeroInboxView(visible);
            }
        });
    }

    /**
     * Returns true only if an action mode was active. The reference is cleared, so a second call
     * returns false.
     */
    public boolean finishActionMode() {
        ActionMode mode = mActionMode;
        boolean finished;
        if (mode != null) {
            mode.finish();
            mActionMode = null;
            finished = true;
        } else {
            finished = false;
        }
        return finished;
    }

    public final String dialogTag(int dialogId) {
        return "dialog-" + dialogId;
    }

    /**
     * Column 1 is the uid and column 17 the folder key. setupContextMenu has to run first, because
     * it hides show_error. The item is shown again only for a failed send that is not already
     * planned to be sent.
     */
    public void populateContextMenu(ContextMenu menu, Cursor cursor) {
        MailAccount folderAccount = getFolderFromCursor(cursor);
        this.setupContextMenu(menu, folderAccount);
        String uid = cursor.getString(1);
        String folderKey = cursor.getString(17);
        if (InfraUtils.isSendFailed(uid, folderKey)
                && !this.messageController.isDraftPlannedToSend(uid)) {
            menu.findItem(com.belroria.blue.R.id.show_error).setVisible(true);
        }
    }

    /**
     * The gem is marked only on its first click. With the gem menu turned off, the click opens the
     * conversation directly. With an active sync it summarizes; otherwise it logs the event and
     * shows the menu.
     */
    public void onGemClicked(View view) {
        if (!Blue.isGemClickedForTheFirstTime()) {
            GemManager.markGemClicked();
        }

        if (!FeatureFlags.gemMenuEnabled) {
            launchConversation();
            return;
        }

        if (hasActiveSync()) {
            summarizeConversation();
        } else {
            AnalyticsLogger.logEvent("conversation_view", "", "gem_menu");

            showGemMenu(view);
        }
    }

    /**
     * Selecting the first row is posted so it runs after any pending layout. The saved list state
     * is cleared so an old scroll position is not restored over the jump to the top.
     */
    public void scrollToTop() {

        if (listView != null) {
            listView.clearFocus();
            listView.post(new Runnable() {
                @Override
                public void run() {
                    listView.setSelection(0);
                }
            });

            listState2 = null;
        }
    }

    /**
     * Returns true only when a visible footer was actually hidden.
     */
    public boolean dismissFooter() {
        // If any Footer is shown, it should disappear.
        if (resourceProvider != null && resourceProvider.isShowing()) {
            resourceProvider.setShowing(false, 1L);
            return true;
        }

        return false;
    }

    /**
     * Column 1 is the uid, 15 the root uid, 18 and 30 two row-type columns, and 48 the location
     * count. Without a matching conversation, or with swipe on in conversation mode, a single
     * standalone row (count <= 1 and root -1) takes column 30 and any other row takes column 18.
     * With a conversation, the type stays 1 unless specialFolder is not -1, in which case it
     * becomes 0.
     */
    public final int getRowType(Cursor cursor) {
        int locationCount = 1;
        int lastRowId = 0;
        int rowType = 1;

        String uid = cursor.getString(1);

        Conversation conversation = findConversation(uid);
        if (conversation == null || (isSwipeEnabled() && conversationMode)) {
            // Column 48 is read only when getColumnCount() > MIN_COLUMN_COUNT (48). At 49 columns
            // the last index is 48, so the read stays in range.
            if (this.shouldShowConversations() && cursor.getColumnCount() > MIN_COLUMN_COUNT) {
                locationCount = cursor.getInt(48);
            }
            long rootUid = cursor.getLong(15);
            if (locationCount <= 1 && rootUid == -1) {
                rowType = cursor.getInt(30);
            } else {
                rowType = cursor.getInt(18);
            }
        } else {
            if (conversation.specialFolder != -1) {
                rowType = lastRowId;
            }
        }
        return rowType;
    }

    /**
     * The inflated menu gets its titles from StringResolver. view_profile and mute are always
     * hidden, and show_error starts hidden.
     */
    public void setupContextMenu(ContextMenu menu, MailAccount account) {
        MenuInflater inflater = this.getActivity().getMenuInflater();
        inflater.inflate(com.belroria.blue.R.menu.message_list_item_context, menu);

        StringResolver sr = StringResolver.getInstance();

        menu.findItem(com.belroria.blue.R.id.show_all_messages).setTitle(
                sr.getString("show_all_messages_action", com.belroria.blue.R.string.show_all_messages_action));
        menu.findItem(com.belroria.blue.R.id.reply_all).setTitle(sr.getString("reply_all_action", com.belroria.blue.R.string.reply_all_action));
        menu.findItem(com.belroria.blue.R.id.reply).setTitle(sr.getString("reply_action", com.belroria.blue.R.string.reply_action));
        menu.findItem(com.belroria.blue.R.id.forward).setTitle(sr.getString("forward_action", com.belroria.blue.R.string.forward_action));
        menu.findItem(com.belroria.blue.R.id.delete).setTitle(sr.getString("delete_action", com.belroria.blue.R.string.delete_action));
        menu.findItem(com.belroria.blue.R.id.archive).setTitle(sr.getString("archive_action", com.belroria.blue.R.string.archive_action));
        menu.findItem(com.belroria.blue.R.id.mark_as_read).setTitle(
                sr.getString("mark_as_read_action", com.belroria.blue.R.string.mark_as_read_action));
        menu.findItem(com.belroria.blue.R.id.mark_as_unread).setTitle(
                sr.getString("mark_as_unread_action", com.belroria.blue.R.string.mark_as_unread_action));

        menu.findItem(com.belroria.blue.R.id.move).setTitle(sr.getString("move_action", com.belroria.blue.R.string.move_action));
        menu.findItem(com.belroria.blue.R.id.flag).setTitle(sr.getString("flag_action", com.belroria.blue.R.string.flag_action));
        menu.findItem(com.belroria.blue.R.id.unflag).setTitle(sr.getString("unflag_action", com.belroria.blue.R.string.unflag_action));
        menu.findItem(com.belroria.blue.R.id.spam).setTitle(sr.getString("mark_as_spam_action", com.belroria.blue.R.string.mark_as_spam_action));
        menu.findItem(com.belroria.blue.R.id.unspam).setTitle(
                sr.getString("unmark_as_spam_action", com.belroria.blue.R.string.unmark_as_spam_action));
        menu.findItem(com.belroria.blue.R.id.undelete).setTitle(sr.getString("undelete_action", com.belroria.blue.R.string.undelete_action));
        menu.findItem(com.belroria.blue.R.id.later).setTitle(sr.getString("swipe_btn_later_options", com.belroria.blue.R.string.swipe_btn_later_options));
        menu.findItem(com.belroria.blue.R.id.quick_reply).setTitle(sr.getString("quick_reply_action", com.belroria.blue.R.string.quick_reply_action));

        // Sent and trash folders never offer send-alternate.
        boolean isSentOrTrash = false;

        if (account != null && !StringUtils.isEmpty(folderName)
                && (folderName.equals(account.getSentFolderName())
                || folderName.equals(account.getTrashFolderName()))) {
            isSentOrTrash = true;
        }

        boolean shouldShowSendISM =
                UiUtils.isSendAlternateEnabled() && !isSentOrTrash;

        menu.findItem(com.belroria.blue.R.id.share_more_email)
                .setTitle(sr.getString("send_alternate_action", com.belroria.blue.R.string.send_alternate_action))
                .setVisible(shouldShowSendISM);

        menu.findItem(com.belroria.blue.R.id.view_profile)
                .setTitle(sr.getString("view_profile_action", com.belroria.blue.R.string.view_profile_action))
                .setVisible(false);

        menu.findItem(com.belroria.blue.R.id.mute)
                .setTitle(sr.getString("mute_cluster_action", com.belroria.blue.R.string.mute_cluster_action))
                .setVisible(false);

        menu.findItem(com.belroria.blue.R.id.show_error).setTitle(sr.getString( "show_error_action", com.belroria.blue.R.string.show_error_action)).setVisible(false);

        // Move follows shouldSync for this account, which may be null, and is always hidden in
        // drafts. Undelete shows only in trash, and only for an account that is not synced.
        boolean undeleteState = false, moveState;
        moveState = messageController.shouldSync(account);
        if (account != null && !StringUtils.isEmpty(folderName)) {
            if (folderName.equals(account.getDraftsFolderName())) {
                moveState = false;
            }
            if (folderName.equals(account.getTrashFolderName())) {
                if (!messageController.shouldSync(account)) {
                    undeleteState = true;
                }
            }
        }

        menu.findItem(com.belroria.blue.R.id.move)
                .setVisible(moveState);
        menu.findItem(com.belroria.blue.R.id.undelete).setVisible(undeleteState);

        boolean archiveShow = false;

        // In local search, archive needs an archivable folder other than the archive folder
        // itself. Otherwise it follows the inbox archivability of the account loaded by uuid, and
        // a missing uuid or account hides it.
        if (isLocalSearch && currentFolder != null) {
            archiveShow =
                    !StringUtils.isEmpty(folderName)
                            && currentFolder.isArchivable(folderName)
                            && !folderName.equals(currentFolder.getArchiveFolderName());
        } else {
            String accountUuid = account != null ? account.getUuid() : null;
            if (!StringUtils.isEmpty(accountUuid)) {
                BluePreferences prefs = BluePreferences.getPreferences(appContext);
                MailAccount currentAccount = prefs.getAccount(accountUuid);
                if (currentAccount != null) {
                    archiveShow = currentAccount.isArchivable(currentAccount.getInboxFolderName());
                }
            }
        }

        menu.findItem(com.belroria.blue.R.id.archive).setVisible(archiveShow);
    }

    /**
     * Does nothing without accountRef. The key stays null when there is no message source or it
     * has no participants.
     */
    public void launchConversation() {
        if (accountRef != null) {
            String cKey = null;


            if (messageSource != null) {
                if (messageSource.getParticipants() != null) {
                    cKey = AddressUtil.toAddressString(messageSource.getParticipants());
                }
            }

            this.listener.showConversation(accountRef, cKey, "conversation_view");
        }
    }

    // Sends the database details of every row in the list to support by mail.
    public void reportConversation() {
        // Runs only in batch mode. The report is built on the calling thread because it reads the
        // adapter; only the sending goes to the background pool.
        if (!batchMode) {
            return;
        }

        final StringBuilder report = new StringBuilder();

        for (int i = 0; i < cursorAdapter.getCount(); i++) {
            report.append("Message at position: ").append(i).append("\n");
            report.append("-----").append("\n");

            Cursor cursor = (Cursor) cursorAdapter.getItem(i);

            if (cursor != null) {
                // Column map used here: 0 id, 27 thread id, 15 root, 35 parent, 33 group root, 20
                // Message-ID, 1 uid, 17 folder, 14 preview.
                report.append("ID (DB): ").append(cursor.getString(0)).append("\n");
                report.append("THREAD-ID (DB): ").append(cursor.getString(27)).append("\n");
                report.append("ROOT (DB): ").append(cursor.getString(15)).append("\n");
                report.append("PARENT (DB): ").append(cursor.getString(35)).append("\n");
                report.append("GROUP_ROOT (DB): ").append(cursor.getString(33)).append("\n");
                report.append("Message-ID: ").append(cursor.getString(20)).append("\n");
                report.append("UID: ").append(cursor.getString(1)).append("\n");
                report.append("Folder: ").append(cursor.getString(17)).append("\n");
                report.append("Preview (First 20 letters): ");

                String preview = cursor.getString(14);

                if (preview != null) {
                    // A preview longer than 20 characters is cut to its first 20; a 35-character
                    // preview keeps characters 0 to 19.
                    if (preview.length() > 20) {
                        preview = preview.substring(0, 20);
                    }

                    report.append(preview);
                }

                report.append("\n");
            } else {
                report.append("Couldn't get data");
            }

            report.append("\n");
            report.append("-----").append("\n");
        }

        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    MessageFactory.OutgoingMessage message = MessageFactory.create(currentFolder);
                    message.setSentDate(new Date());
                    message.setFrom(new AddressUtil(currentFolder.getEmail(), currentFolder.getInfraAccountName()));
                    message.setRecipients(AddressUtil.parse("support@vendor.example"));
                    message.setSubject("Reported Conversation");
                    message.addHeader("User-Agent", StringResolver.getInstance().getString("message_header_mua", com.belroria.blue.R.string.message_header_mua));


                    Random random = new Random();
                    // 100 * (1..9) + (0..99) always gives three digits, 100 to 999. With draws 2
                    // and 5 it gives 305. The suffix is two separate digits, e.g. "4" + "7" =
                    // "47", so the header reads "305" + user id + "47".
                    int uid = 100 * (random.nextInt(9) + 1) + random.nextInt(100);
                    String hash = Integer.toString(random.nextInt(10)) + random.nextInt(10);
                    message.addHeader("X-UID", Integer.toString(uid) + Blue.getBlueUserId() + hash);

                    // The same report goes out twice, as HTML and as plain text. Each part's
                    // composed length is its own character count.
                    String htmlBody = Html.toHtml(new SpannableString(report.toString()));

                    QuotedPrintableBody pBody = new QuotedPrintableBody(htmlBody);
                    pBody.setSizeLimit(htmlBody.length());

                    QuotedPrintableBody pNoHtmlBody = new QuotedPrintableBody(report.toString());
                    pNoHtmlBody.setSizeLimit(report.length());

                    ItemList mpsBody = new ItemList();
                    mpsBody.setSubType("alternative");

                    mpsBody.addBodyPart(new MessagePart(pBody, "text/html"));

                    mpsBody.addBodyPart(new MessagePart(pNoHtmlBody, "text/plain"));

                    // The alternative pair is wrapped inside an outer multipart, which becomes the
                    // message body.
                    CompositeBody body = new ItemList();
                    body.addBodyPart(new MessagePart(mpsBody));

                    message.setBody(body);

                    MailController.SendOptions options = new MailController.SendOptions();

                    MailController controller = MailController.getInstance(AppContext.getContext());

                    controller.sendMessage(currentFolder, message, options, null);
                } catch (MessagingException e) {
                    Blue.notifyException(e, null);
                }
            }
        });
    }

    /**
     * Translate and summarize are hidden in this menu. Returning false reports the click as not
     * consumed.
     */
    public final void showGemMenu(View anchor) {
        PopupMenu popup = new PopupMenu(getContext(), anchor);
        popup.getMenuInflater().inflate(R.menu.gem_options, popup.getMenu());
        popup.getMenu().findItem(R.id.gem_translate).setVisible(false);
        popup.getMenu().findItem(R.id.gem_summarize).setVisible(false);
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                onOptionsItemSelected(item);
                return false;
            }
        });
        popup.show();
    }

    /**
     * Acts only in split view, and only for the message stored in the static activeMessage.
     */
    public final void openReferencedMessage(MessageReference item) {
        if (listener.getSortType() == MessageList.DisplayMode.SPLIT_VIEW && item != null && item.equals(activeMessage)) {
            listener.setButtonsVisible(true, false);
        }
    }

    /**
     * Old children are removed before rebuilding so repeated calls do not stack views.
     * slidingPanel and bottomLayout must already exist.
     */
    public View createContentView() {
        FrameLayout frame = contentFrame;
        if (frame != null && frame.getChildCount() > 0) {
            contentFrame.removeAllViews();
        }
        contentFrame = new FrameLayout(getActivity());
        contentFrame.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        if (slidingPanel.getChildCount() > 0) {
            slidingPanel.removeAllViews();
        }
        if (bottomLayout.getChildCount() > 0) {
            bottomLayout.removeAllViews();
        }
        if (listener.getSortType() == MessageList.DisplayMode.SPLIT_VIEW) {
            attachFooterLayout();
        } else {
            attachSlidingPanel();
        }
        return contentFrame;
    }

    public boolean isThreaded() {
        return batchMode;
    }

    /**
     * The keyboard is hidden before summarizing. Nothing is requested when no message is focused.
     */
    public final void summarizeConversation() {
        AnalyticsLogger.logPremiumGemClicked("conversation_view", "summarize", "gem_summarize");

        InputMethodManager im = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        View v = getActivity().getCurrentFocus();
        if (v != null) {
            im.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
        if (accountRef != null) {
            summarizeThread("", "conversation_view");
        }
    }

    /**
     * The action mode is created only once per non-empty selection. Counts and title are refreshed
     * on every call while something is selected.
     */
    public final void updateActionMode() {
        if (selectedIds.size() == 0) {
            if (actionMode != null) {
                actionMode.finish();
            }
        } else {
            if (actionMode == null) {
                actionMode = ((AppCompatActivity) getActivity()).startSupportActionMode(actionModeCallback);
                showActionMode();
            }
            updateSelectionCounts();
            updateActionBarTitle();
        }
    }

    /**
     * A list row is either a ConversationMessageItem wrapping a cursor or a raw cursor. A negative
     * position means the message is not in the list.
     */
    public void openMessageIfVisible(MessageReference messageRef) {
        if (messageRef != null && listView != null) {
            int listPosition = toListPosition(getMessagePosition(messageRef));
            if (listPosition < 0) {
                return;
            }
            Object listItem = listView.getItemAtPosition(listPosition);
            Cursor cursor;
            if (listItem instanceof ConversationMessageItem) {
                cursor = ((ConversationMessageItem) listItem).getCursor();
            } else {
                cursor = (Cursor) listItem;
            }

            // Cursors with MIN_COLUMN_COUNT (48) columns or fewer are never opened.
            if (cursor != null && cursor.getCount() != 0 && conversationMode && shouldShowConversations()
                    && cursor.getColumnCount() > MIN_COLUMN_COUNT) {
                openConversation(cursor, null, null);
            }
        }
    }

    public final void highlightMessage(MessageItem messageItem) {
        if (messageItem != null) {
            openReferencedMessage(MessageReference.fromMessage(messageItem));
        }
    }

    public AdapterView.OnItemClickListener getItemClickListener() {
        return itemClickListener;
    }

    public void initSpans() {
        ThemeSettings theme = ThemeSettings.getInstance();
        // Dark theme gets white primary text, light theme black. blackColorSpan is black in both.
        primaryColorSpan = theme.darkTheme ? new ForegroundColorSpan(0xffffffff) :
                new ForegroundColorSpan(0xff000000);
        blackColorSpan = new ForegroundColorSpan(0xff000000);
        explainSpanStyle = theme.darkTheme ? new ForegroundColorSpan(getResources().getColor(R.color.white)) :
                new ForegroundColorSpan(Color.DKGRAY);
        accentColorSpan = new ForegroundColorSpan(getResources().getColor(R.color.blue_main_color));
        // The true argument makes the 13 a dip value rather than pixels.
        flaggedSpan = new AbsoluteSizeSpan(13, true);
        boldStyle = new StyleSpan(Typeface.BOLD); // Span to make text bold
        highlightSpan = new StyleSpan(Typeface.NORMAL); // Span to set text normal (not bold/italic)
        highlightColor = getResources().getColor(android.R.color.transparent);
        accentColor = getResources().getColor(R.color.grey);

        headerHeight = ThemeSettings.getInstance().headerHeight;
        listWidth = ThemeSettings.getInstance().listWidth;
    }

    public boolean hasMoreMessages() {
        return hasMoreMessages;
    }

    /**
     * Sends at most 10 messages as a JSON array in walk order. Example: 25 items with
     * NEWEST_ON_TOP visit indexes 9 down to 0; otherwise they visit 15 up to 24. An empty list
     * still sends an empty array.
     */
    public final void summarizeConversations() {
        ConversationItems adapter = this.adapter;
        if (adapter != null) {
            List<ConversationMessageItem> items = adapter.getItems();
            if (items != null) {
                int total = items.size();
                int numRecords = Math.min(total, 10);
                new CountDownLatch(numRecords);
                // Keyed by walk step 0..numRecords-1 so the second loop can emit lines in the same
                // order they were built.
                Map<Integer, String> summaries = new ConcurrentHashMap<>();
                int idx;
                int direction;
                // Walk the newest messages in chronological order
                if (Blue.getConversationSort() == MessageList.ConversationSort.NEWEST_ON_TOP) {
                    direction = 0;
                    idx = numRecords - 1;
                } else {
                    direction = 1;
                    idx = total - numRecords;
                }

                boolean isFirst = true;
                for (int i = 0; i < numRecords; i++) {
                    ConversationMessageItem mail = items.get(idx);
                    mail.getFromAddress();
                    mail.getCursor().getString(1);
                    // Each visited item needs at least one To recipient, or the index access
                    // throws.
                    MessageSender sender = mail.getToRecipients()[0];
                    // Only the first line is built with isFirst true.
                    summaries.put(i, formatReplyLine(mail.getSummary(), sender, isFirst));
                    if (direction != 0)
                        idx++;
                    else
                        idx--;
                    isFirst = false;
                }
                GemAssistDialog dialog = new GemAssistDialog();
                JSONArray maildata = new JSONArray();
                for (int i = 0; i < numRecords; i++) {
                    maildata.put(summaries.get(i));
                }
                GemData.RequestBuilder builder2 = new GemData.RequestBuilder();
                builder2.setAccountUuid(accountRef.getUuid());
                builder2.setDataJson(maildata.toString());
                builder2.setNodeName("conv_summarize");
                builder2.setScreenName("conversation_view");
                GemData data2 = builder2.build();
                Bundle args = new Bundle();
                args.putSerializable("gem_node", GemAssistDialog.NodeType.SUMMARIZE);
                args.putSerializable("gem_data", data2);
                dialog.setArguments(args);
                FragmentActivity activity = getActivity();
                // The dialog is shown only when hosted by MessageList; otherwise it is built but
                // never displayed.
                if (activity != null && activity instanceof MessageList) {
                    dialog.show(((MessageList) activity).getSupportFragmentManager(), "myapp:tag");
                }
            }
        }
    }

    public void startLoader() {
        restartLoader(false);
    }

    public void reloadIfOpen() {
        if (listView != null && cursorAdapter != null) {
            Cursor cursor = cursorAdapter.getCursor();
            if (cursor != null && !cursor.isClosed()) {
                refreshView();
            }
        }
    }

    public final void highlightMessages(List<MessageItem> messages) {
        if (listener.getSortType() == MessageList.DisplayMode.SPLIT_VIEW) {
            for (MessageItem msg : messages) {
                highlightMessage(msg);
            }
        }
    }

    /**
     * 170dp while loading more or filtered. With no listener it is 225dp.
     */
    public int getPeekHeight() {
        if (listener != null && (listener.isLoadingMore() || listener.isFiltered()))
            return UiUtils.dp(170.0F);
        else
            return UiUtils.dp(225.0F);
    }

    /**
     * The dark variant colours the icons only when both darkIcons and inverted dark-theme icons
     * are on; otherwise the bottom-bar item colour is used.
     */
    public final void setupReplyActions(RelativeLayout parentLayout) {
        Resources resources = getResources();
        final int rightColor = Blue.getBottomBarItemsColor(getContext());
        final int dark = ThemeSettings.getInstance().darkIcons && Blue.isDarkThemeInvertIcons() ? resources.getColor(R.color.blue_main_color_dark) : rightColor;
        final int backgroundColor = ThemeSettings.getInstance().bottomBarColor;
        StringResolver strings = StringResolver.getInstance();
        Blue.getEmailViewShortcutActions();
        boolean AllEnabled = Blue.isDefaultReplyToAll();

        folderItems = new ArrayList<>();
        FooterModel.ActionItem reply = new FooterModel.ActionItem();
        reply.backgroundColor = backgroundColor;
        // When reply-all is the default, the first item is plain reply; otherwise it is reply-all.
        // The reply-all action is added separately on the right.
        reply.iconRes = AllEnabled ? R.drawable.ic_action_notif_reply : R.drawable.ic_action_notif_reply_all;
        reply.iconColor = dark;
        reply.title = AllEnabled ? strings.getLocalizedString("reply_action", R.string.reply_action) : strings.getLocalizedString("reply_all_action", R.string.reply_all_action);
        reply.id = AllEnabled ? R.id.reply : R.id.reply_all;
        folderItems.add(reply);

        FooterModel.ActionItem forward = new FooterModel.ActionItem();
        forward.backgroundColor = backgroundColor;
        forward.iconRes = R.drawable.swipe_forward_icon;
        forward.iconColor = dark;
        forward.title = strings.getLocalizedString("forward_action", R.string.forward_action);
        forward.id = R.id.forward;
        folderItems.add(forward);

        FooterModel.ActionItem more = new FooterModel.ActionItem();
        more.backgroundColor = backgroundColor;
        more.iconRes = R.drawable.more_pick;
        more.iconColor = dark;
        more.title = strings.getLocalizedString("more_actions", R.string.more_actions);
        more.id = R.id.message_more_actions;
        folderItems.add(more);

        final FooterModel.ActionSelectListener itemSelect = new FooterModel.ActionSelectListener() {
            @Override
            public void onActionSelected(int menu) {
                handleActionClick(MessageListFragment.this, menu);
            }
        };

        resourceProvider = new FooterModel(getActivity(), itemSelect, listView, parentLayout, dark, R.drawable.ic_add_white_24dp, folderItems, false, Blue.isStickyReplyOptions());
        resourceProvider.setMargins(45, 6, 0);
        resourceProvider.addAction(strings.getLocalizedString("reply_all_action", R.string.reply_all_action), R.drawable.ic_reply_menu, R.drawable.swipe_replyall_icon, FooterModel.ActionPosition.RIGHT, 1, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleActionClick(MessageListFragment.this, R.id.reply_all);
            }
        });
        resourceProvider.setShowing(false, 0);
    }

    /**
     * false when no message is focused.
     */
    public boolean isFocusedMessageSeen() {
        MessageItem message = accountRef;
        if (message != null) {
            return message.isSet(MessageFlag.SEEN);
        }
        return false;
    }

    public final void showMessage(MessageItem message) {
        addMessages(Collections.singletonList(message));
    }

    /**
     * force skips the E1/D1 checks but never the J1 check. loaderIds and selectedFlags must have
     * at least accountUuids.length entries.
     */
    public void restartLoader(boolean force) {
        if (isRemoving()) {
            return;
        }
        if (!force && (isDetached() || !isAdded())) {
            return;
        }

        // Without account uuids nothing is loaded; the call is reported and the list stays as it
        // is.
        if (accountUuids == null) {
            Map<String, String> data = new HashMap<String, String>();
            data.put("description", "Tried to restart loader in message list when I don't have any accounts to load. " +
                    "This method might have been called too soon. this might cause empty message list");
            Exception exception = new Exception("Self thrown exception");
            Blue.notifyException(exception, data);
            return;
        }

        // On the first run no cursors exist yet, so loaders are created instead of restarted.
        if (cursors == null) {
            initLoaders();
            return;
        }

        LoaderManager loaderManager = getLoaderManager();
        // Each account's loader is dropped and recreated under the same id, and its flag is
        // cleared.
        for (int i = 0; i < accountUuids.length; i++) {
            loaderManager.destroyLoader(loaderIds[i]);
            loaderManager.restartLoader(loaderIds[i], null, loaderCallbacks);
            selectedFlags[i] = false;
        }
    }

    public void openConversation(Cursor cursor, String folderName, String filterType) {
        openCursorItem(cursor, folderName, filterType, false);
    }

    /**
     * Uses the same target rules as prepareOptionsMenu. No selection, outbox/remote, no selected
     * account or an empty target all hide archive.
     */
    public void updateArchiveMenuItem() {
        if (!selectedIds.isEmpty() && !isOutboxOrRemote()) {
            MailAccount selectedAccount = actionModeCallback.getCommonFolder();
            if (selectedAccount == null) {
                actionModeCallback.updateArchiveButton(false);
                return;
            }

            String target = isLocalSearch ? folderName : selectedAccount.getInboxFolderName();
            if (StringUtils.isEmpty(target)) {
                if (listener != null && listener.isFiltered()) {
                    target = selectedAccount.getInboxFolderName();
                }
            }

            if (TextUtils.isEmpty(target)) {
                actionModeCallback.updateArchiveButton(false);
                return;
            }

            boolean show = selectedAccount.buildSwipeMenuActions(target, false).contains(Blue.SwipeMenuAction.ARCHIVE);
            actionModeCallback.updateArchiveButton(show);
        } else {
            actionModeCallback.updateArchiveButton(false);
        }
    }

    /**
     * null when the adapter is empty.
     */
    public MessageItem getFirstMessage() {
        if (cursorAdapter.getCount() > 0) {
            return getMessage(0);
        }
        return null;
    }

    /**
     * A local search with an account only clears the loading state. Only the LATER and DONE
     * filters are re-applied.
     */
    public void resetViewableMessages() {
        setLoadingState(false);
        if (account != null && isLocalSearch) return;
        MailAccount.FilterType filter = this.filterType;
        if (filter == MailAccount.FilterType.LATER || filter == MailAccount.FilterType.DONE) {
            applyFilter(8, true, this.filterType);
        }
    }

    public boolean isConversationMode() {
        return conversationMode;
    }

    public void addMessages(List<MessageItem> messages) {
        moveMessages(messages, conversationMode);
    }

    /**
     * Returns true only when a saved search was restored. An empty viewableMessages keeps the
     * current filterType; an unknown name makes valueOf throw.
     */
    public boolean restoreState(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            return false;
        }

        restoreSelection(savedInstanceState);

        remoteSearchPerformed = savedInstanceState.getBoolean("remoteSearchPerformed");
        ignoreExecutionSettings = savedInstanceState.getBoolean("ignore_execution_settings");
        listState = savedInstanceState.getParcelable("listState");
        activeMessage = (MessageReference) savedInstanceState.getParcelable("activeMessage");
        String viewableMessages = savedInstanceState.getString("viewableMessages");
        if (!StringUtils.isEmpty(viewableMessages)) {
            this.filterType = MailAccount.FilterType.valueOf(viewableMessages);
        }
        localSearch = (LocalSearch) savedInstanceState.getParcelable("search");
        return localSearch != null;
    }

    /**
     * Cursor columns are read by fixed index: 13 is the id, 15 the thread id, 17 the subject and
     * 27 the contact id. Any change to the projection must keep these positions.
     */
    public void openCursorItem(final Cursor cursor, String folderName, String neighbourFolder, boolean splitView) {
        final MailAccount account = getFolderFromCursor(cursor);
        final long id = cursor.getLong(13);
        // A thread id of -1 marks a cluster rather than a single conversation
        if (cursor.getLong(15) == -1L) {
            cursor.getLong(31);
            final long contactId = cursor.getLong(27);
            try {
                // The cluster cursor is read on a pool thread after this method returns, so it
                // must not be moved or closed in the meantime. The catch only covers failure to
                // submit the task; exceptions thrown inside run() are not caught here.
                AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
                    @Override
                    public void run() {
                        String from = getMessageName(account, id);
                        ConversationWrapper wrappedCursor = new ConversationWrapper(InfraUtils.toConversation(cursor));
                        DisplayModeProvider displayListener = listener;
                        if (displayListener != null) {
                            displayListener.openCluster(account, wrappedCursor, from, contactId, id, filterType);
                        }
                    }
                });
            } catch (Exception e) {
                Map<String, String> data = new HashMap<String, String>();
                data.put("description", "Trying to open a cluster that doesn't have contact id");
                Blue.notifyException(new Exception("Cluster without contact id"), data);
            }
        } else {
            String subject = cursor.getString(17);
            String name = splitView ? getMessageName(account, id) : subject;
            final MessageList.ConversationInfo info = buildConversationInfo(cursor, name);
            info.folderName = folderName;
            if (StringUtils.isEmpty(info.subject))
                info.subject = neighbourFolder;
            // Copied into a final local so the posted runnable sees the value from the moment of
            // the click.
            final boolean batch = batchMode;
            final boolean floatingDisplay;
            // Worked example: with grouping off, batchMode true and hasMoreMessages false,
            // floatingDisplay is true. With grouping off and batchMode false, it is false.
            if (!Blue.isGroupConversations() && (!batchMode || hasMoreMessages))
                floatingDisplay = false;
            else
                floatingDisplay = true;
            if (splitView) {
                uiHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        listener.applyDisplayOptions(info, batch, floatingDisplay);
                    }
                });
            } else {
                // Both branches end on uiHandler, so applyDisplayOptions always runs on the UI
                // thread; this path only adds a pool hop first.
                AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
                    @Override
                    public void run() {
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.applyDisplayOptions(info, batch, floatingDisplay);
                            }
                        });
                    }
                });
            }
        }
    }

    /**
     * Only selected rows count; column 9 is the flag and column 8 the read state. The scan stops
     * early once every flag pair has been seen.
     */
    public void prepareOptionsMenu(Menu menu) {
        binder.setRowCount(0);
        int count = cursorAdapter.getCount();
        boolean hasUnflagged = false;
        boolean hasFlagged = false;
        boolean hasUnread = false;
        boolean hasRead = false;
        boolean hasNotLater = false;
        boolean hasLater = false;
        for (int i = 0; i < count; i++) {
            Cursor current = (Cursor) cursorAdapter.getItem(i);
            long id1 = current.getLong(idColumnIndex);
            if (selectedIds.contains(id1)) {
                boolean isFlag = current.getInt(9) == 1;
                boolean isRead = current.getInt(8) == 1;
                long sortDate = getSortDate(current);
                // A row counts as "later" only when its row type is 1 and its sort date is 0.
                boolean isLater = getRowType(current) == 1 && sortDate == 0L;
                if (isFlag) {
                    hasFlagged = true;
                } else {
                    hasUnflagged = true;
                }
                if (isRead) {
                    hasRead = true;
                } else {
                    hasUnread = true;
                }
                if (isLater) {
                    hasLater = true;
                } else {
                    hasNotLater = true;
                }
                if (hasUnflagged && hasFlagged && hasUnread && hasRead && hasNotLater && hasLater) {
                    break;
                }
            }
        }

        boolean syncEnabled;
        boolean archiveEnabled;
        boolean spamEnabled;
        // In mark-all mode, flag, later, sync, archive and spam actions are all suppressed; the
        // read/unread state is kept.
        if (isMarkAllVisible()) {
            syncEnabled = false;
            archiveEnabled = false;
            hasUnflagged = false;
            hasFlagged = false;
            hasNotLater = false;
            hasLater = false;
            spamEnabled = false;
        } else {
            syncEnabled = true;
            archiveEnabled = true;
            spamEnabled = true;
        }

        actionModeCallback.updateSingleSelectionItems(menu);
        actionModeCallback.updateFlagItems(hasUnflagged, hasFlagged, menu);
        actionModeCallback.updateMarkReadItems(hasUnread, hasRead, menu);
        actionModeCallback.updateForwardItem(menu);
        actionModeCallback.setSendAgainVisible(menu, isLocalSearch && account != null && account.isDraftOrSentFolder(folderName) && selectedIds.size() == 0);
        actionModeCallback.updateDoneItems(hasNotLater, hasLater, menu);
        if (!selectedIds.isEmpty() && !isOutboxOrRemote()) {
            if (syncEnabled) {
                if (actionModeCallback.isSyncSupported() && !selectedIds.isEmpty()) {
                    MailAccount selectedAccount = actionModeCallback.getCommonFolder();
                    syncEnabled = messageController.shouldSync(selectedAccount);
                } else {
                    syncEnabled = false;
                }
            }
            actionModeCallback.setSyncActionVisible(menu, syncEnabled);
        } else {
            actionModeCallback.setSyncActionVisible(menu, false);
        }

        // The archive target rules here must stay in step with updateArchiveMenuItem.
        if (!selectedIds.isEmpty() && !isOutboxOrRemote() && archiveEnabled) {
            MailAccount selectedAccount = actionModeCallback.getCommonFolder();
            if (selectedAccount == null) {
                actionModeCallback.setArchiveItemVisibility(menu, false);
            } else {
                // A local search uses the current folder; otherwise the account default is used.
                // An empty target falls back to the default only while a filter is active.
                String target = isLocalSearch ? folderName : selectedAccount.getInboxFolderName();
                if (StringUtils.isEmpty(target)) {
                    if (listener != null && listener.isFiltered()) {
                        target = selectedAccount.getInboxFolderName();
                    }
                }
                if (TextUtils.isEmpty(target)) {
                    actionModeCallback.setArchiveItemVisibility(menu, false);
                } else {
                    boolean show = selectedAccount.buildSwipeMenuActions(target, false).contains(Blue.SwipeMenuAction.ARCHIVE);
                    actionModeCallback.setArchiveItemVisibility(menu, show);
                }
            }
        } else {
            actionModeCallback.setArchiveItemVisibility(menu, false);
        }

        if (!selectedIds.isEmpty() && !isOutboxOrRemote() && spamEnabled) {
            MailAccount selectedAccount = actionModeCallback.getCommonFolder();
            if (selectedAccount == null) {
                actionModeCallback.updateSpamItems(menu, false, false);
            } else {
                String target = isLocalSearch ? folderName : selectedAccount.getInboxFolderName();
                if (StringUtils.isEmpty(target)) {
                    if (listener != null && listener.isFiltered()) {
                        target = selectedAccount.getInboxFolderName();
                    }
                }
                if (TextUtils.isEmpty(target)) {
                    actionModeCallback.updateSpamItems(menu, false, false);
                } else if (selectedAccount.buildSwipeMenuActions(target, false).contains(Blue.SwipeMenuAction.SPAM)) {
                    // Inside the spam folder only "not spam" is offered
                    if (TextUtils.equals(target, selectedAccount.getSpamFolderName())) {
                        actionModeCallback.updateSpamItems(menu, false, true);
                    } else {
                        actionModeCallback.updateSpamItems(menu, true, false);
                    }
                } else {
                    actionModeCallback.updateSpamItems(menu, false, false);
                }
            }
        } else {
            actionModeCallback.updateSpamItems(menu, false, false);
        }
    }

    /**
     * Returns null without an app context, or when opening the folder throws.
     */
    public FolderAdapter createFolderView(String name, MailAccount account) {
        FolderAdapter folderView = null;
        if (appContext == null)
            return null;
        try {
            folderView = new FolderAdapter(appContext, account.getRemoteStore().getFolder(name), account);
        } catch (Exception e) {
            String log = "getFolder(" + name + ") goes boom: ";
        }
        return folderView;
    }

    public enum BulkAction {
        MOVE,
        ARCHIVE
    }

    /**
     * Rebuilds the list's header and footer views and, in batch mode, the top and bottom toolbars
     * in rootLayout. Each view is removed before it is added, so calling this again does not
     * attach a view twice.
     */
    public void updateHeaderAndFooter() {
        if (listHeaderView != null) {
            listView.removeHeaderView(listHeaderView);
            needsRefresh = false;
        }
        if (listener != null && !batchMode) {
            List<View> messageViews = listener.getMessageViews();
            if (messageViews != null) {
                for (View view : messageViews) {
                    // Removing first keeps each message view in the header list only once, even
                    // when it is already attached.
                    listView.removeHeaderView(view);
                    listView.addHeaderView(view);
                }
            }
        }
        // In batch mode the header view is pinned to the top of rootLayout and the swipe layout is
        // placed below it, so the list never slides under the header.
        if (batchMode) {
            View batchView = createHeaderView(null);
            if (batchView.getParent() == null && rootLayout != null) {
                RelativeLayout.LayoutParams toolbarLayoutParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                toolbarLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
                rootLayout.addView(batchView, toolbarLayoutParams);
                ((RelativeLayout.LayoutParams) swipeRefreshLayout.getLayoutParams())
                        .addRule(RelativeLayout.BELOW, batchView.getId());
            }
            bindDetailsHeader();
            if (bottomBar == null) {
                bottomBar = new ItemSelector(appContext, "", Blue.getUMColors(appContext), R.drawable.ic_three_dots,
                        R.drawable.ic_reply_bottom_bar, R.drawable.ic_quick_reply, 0);
            }
            footerView3 = null;
            // The lookup runs only for a positive id. If it throws, accountRef keeps its previous
            // value.
            if (currentMessageId > 0L) {
                try {
                    accountRef = (LocalStore.MessageRecord) currentFolder.getRemoteStore().getMessage(currentMessageId);
                } catch (StoreException exception) {
                    // ignored
                }
            }
            // The IMail footer is shown only when no recipient of the current message belongs to
            // an IMail user. One match is enough, so the loop stops there.
            boolean hasImailRecipient = false;
            if (accountRef != null && currentFolder != null) {
                List<String> recipients = UiUtils.getRecipients(accountRef, currentFolder);
                if (recipients != null) {
                    for (String email : recipients) {
                        SenderAccount account = AccountCache.getInstance().getAccountByEmail(email);
                        if (account != null && account.isImailUser()) {
                            hasImailRecipient = true;
                            break;
                        }
                    }
                }
            }

            if (Blue.isImailEnabled() && Blue.shouldIncludeIMailFooter() && !hasImailRecipient) {
                footerView3 = new IMailFooterView(getActivity(), true, rootLayout);
                View moreResponsesButtonBottomMenu = footerView3.findViewById(R.id.imail_footer_menu);
                moreResponsesButtonBottomMenu.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final View anchorView = MessageListFragment.getAnchorView(MessageListFragment.this);
                        if (anchorView != null) {
                            // Posted so the anchor's Y is read after the current click has been
                            // handled, not while it is still running.
                            anchorView.post(new Runnable() {
                                @Override
                                public void run() {
                                    MessageListFragment.getPanelController(MessageListFragment.this)
                                            .setAnchorY(MessageListFragment.getAnchorView(MessageListFragment.this).getY());
                                    MessageListFragment.getPanelController(MessageListFragment.this).show();
                                }
                            });
                        }
                    }
                });
            } else {
                footerView3 = bottomBar.getView();
            }

            // The footer gets a fixed id because the swipe layout's ABOVE rule points to it by id.
            // Without the id the rule would not place the list above the toolbar.
            if (footerView3.getParent() == null && rootLayout != null) {
                footerView3.setId(R.id.conversation_bottom_toolbar);
                RelativeLayout.LayoutParams toolbarLayoutParams2 = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                toolbarLayoutParams2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                rootLayout.removeView(footerView3);
                rootLayout.addView(footerView3, toolbarLayoutParams2);
                ((RelativeLayout.LayoutParams) swipeRefreshLayout.getLayoutParams())
                        .addRule(RelativeLayout.ABOVE, footerView3.getId());
            }
            onCancel2();

            if (listener != null && bottomBar != null) {
                View footerView = bottomBar.getView();
                // In split view the bottom bar stays hidden even in batch mode.
                if (footerView != null && listener.getSortType() == MessageList.DisplayMode.SPLIT_VIEW) {
                    footerView.setVisibility(View.GONE);
                }
            }
        } else if (headerView != null) {
            headerView.setVisibility(View.GONE);
        }

        refreshView();

        if (isSwipeSupported() && !batchMode) {
            // add the footer to the listview
            listView.removeFooterView(getFooterView(listView));
            listView.addFooterView(getFooterView(listView), null, false);
            if (hasManualAccount()) {
                setLoadingState(true);
            }
        }
    }

    public void moveMessages(List<MessageItem> messages, boolean onCluster) {
        performMoveAction(messages, onCluster, false);
    }

    public void restoreListState(Bundle savedInstanceState) {
        if (savedInstanceState != null)
            listState2 = savedInstanceState.getParcelable("listState");
    }

    public void updateMessageItem(MessageReference messageReference) {
        // The item is opened only in conversation mode, and only when the cursor has more than
        // MIN_COLUMN_COUNT (48) columns. For example, a row with 48 columns is skipped.
        Cursor item = (Cursor) cursorAdapter.getItem(messageReference.position);
        if (item == null) {
            return;
        }
        if (conversationMode) {
            if (shouldShowConversations() && item.getColumnCount() > MIN_COLUMN_COUNT) {
                openCursorItem(item, null, null, false);
            }
        }
    }

    public void updateToolbarVisibility() {
        boolean result = false;
        // Actions are enabled only for a single account's drafts or sent folder, and only while
        // nothing is selected.
        if (singleAccountMode && currentFolder != null && currentFolder.isDraftOrSentFolder(folderName)
                && selectedIds.size() == 0) {
            result = true;
        }
        actionModeCallback.setActionsEnabled(result);

    }

    public LocalStore.FolderEntry getMessage(MailAccount account, long messageId) {
        try {
            return account.getRemoteStore().getFolder(messageId);
        } catch (Exception e) {
            return null;
        }
    }

    public void clearSelectedFlags(boolean keepScrollPosition) {
        if (listener != null) {
            listener.closeSearch();
        }
        // Resets every expanded flag but keeps the array's length, which is the account count set
        // in initLoaders.
        if (expandedMessages != null) {
            for (int i = 0; i < expandedMessages.length; i++) {
                expandedMessages[i] = false;
            }
        }
    }

    /**
     * messages must hold at least one item, because the target account and, in batch or load-more
     * mode, the folder are both taken from the first message. The folder can stay null when no
     * single folder is loaded.
     */
    public void performMoveAction(List<MessageItem> messages, boolean archiveAction, boolean clusterImplied) {
        if (!validateMoveSelection(messages, BulkAction.MOVE)) {
            return;
        }
        MailFolder folder = null;
        // This branch reads listener without a null check, so listener must be set before it runs.
        if (batchMode || listener.isLoadingMore()) {
            folder = messages.get(0).getFolder();
        } else {
            if (isFooterLoaded) {
                FolderAdapter fr = createFolderView(accountFolderStore.name, accountFolderStore.account);
                if (fr != null) {
                    folder = fr.folder;
                }
            }
        }
        openFolderPicker(1, (MailAccount) messages.get(0).getFolder().getAccount(), folder, messages, archiveAction,
                clusterImplied);

    }

    /**
     * Reads the two arrays that saveSelection writes under the same keys, so both keys must be
     * present. Ids and positions are added to the current sets, which are not cleared first.
     */
    public final void restoreSelection(Bundle savedInstanceState) {
        long[] selectedMessages = savedInstanceState.getLongArray("selectedMessages");
        int[] selectedMessagesIndex = savedInstanceState.getIntArray("selectedMessagesIndex");
        for (long i : selectedMessages) {
            selectedIds.add(i);
        }
        for (int i : selectedMessagesIndex) {
            selectedPositions.add(i);
        }
    }

    /**
     * Moving is allowed only outside batch mode, with a listener that is not filtered, not loading
     * more and has no folder loaded. Even then it is refused in the drafts and outbox folders and
     * in spam or trash.
     */
    public boolean isMoveAllowed() {
        boolean result = false;
        if (!batchMode && listener != null && !listener.isFiltered() && !listener.isLoadingMore()
                && !listener.isFolderLoaded()) {
            result = true;
        }
        if (result) {
            if (singleAccountMode && currentFolder != null && !StringUtils.isEmpty(folderName)
                    && (folderName.equals(currentFolder.getDraftsFolderName())
                    || folderName.equals(currentFolder.getOutboxFolderName()))) {
                return false;
            }
            if (folderType == LocalStore.SpecialFolderType.SPAM
                    || folderType == LocalStore.SpecialFolderType.TRASH) {
                return false;
            }
        }
        return result;
    }

    public void updateMenuState() {
        actionModeCallback.updateDeleteButton(!selectedIds.isEmpty());
        actionModeCallback.updateDeleteAllButton(this.getListAdapter().getCount() > 0);
    }

    public String getMessageName(MailAccount account, long messageId) {
        try {
            LocalStore.FolderEntry message = getMessage(account, messageId);
            if (message != null) {
                return message.getName();
            }
        } catch (Exception e) {
            return null;
        }

        return null;
    }

    /**
     * Creates one loader per account uuid. loaderIds needs at least as many entries as
     * accountUuids. If it is shorter, the index exception stops the loop and no loaders start
     * after the missing index.
     */
    public void initLoaders() {
        String error;
        // Without accounts nothing can load. The error is reported with a stack trace and the list
        // stays empty.
        if (accountUuids == null) {
            Map<String, String> metadata = new HashMap<String, String>();
            error = "Tried to initialize loader in message list when I don't have any accounts to load. This method might have been called too soon. this might cause empty message list";
            metadata.put("description", error);
            Exception self = new Exception("Self thrown exception");
            Blue.notifyException(self, metadata);
            return;
        }
        hasHeader = true;
        LoaderManager loaderManager = getLoaderManager();
        int accountCount = accountUuids.length;

        // The per-account arrays are all sized to the account count. Each call replaces them and
        // drops any earlier cursors and flags.
        cursors = new Cursor[accountCount];
        selectedFlags = new boolean[accountCount];
        expandedMessages = new boolean[accountCount];
        checkedMessages = new boolean[accountCount];
        cursorIds = new Long[accountCount];
        lastSelectedId = (long) 0;
        try {
            for (int i = 0; i < accountCount; i++) {
                loaderManager.initLoader(loaderIds[i],
                        null, loaderCallbacks);

            }
        } catch (ArrayIndexOutOfBoundsException ex) {
            error = "initLoader failed: " + ex.getMessage();
        }
    }

    public void selectNext() {
        if (listView == null) {
            return;
        }

        // With no selection, or in touch mode, moving starts from the first visible row.
        int currentPosition = listView.getSelectedItemPosition();

        if (currentPosition == ListView.INVALID_POSITION || listView.isInTouchMode()) {
            currentPosition = listView.getFirstVisiblePosition();
        }

        if (currentPosition < listView.getCount()) {
            listView.setSelection(currentPosition + 1);
        }
    }

    public void saveListState(Bundle savedInstanceState) {
        // A state restored but not yet applied takes priority over the list's live state, so it
        // survives a second save before the list is shown.
        if (listState2 != null) {
            savedInstanceState.putParcelable("listState", listState2);
        } else if (listView != null) {
            savedInstanceState.putParcelable("listState", listView.onSaveInstanceState());
        }
    }

    public void selectCurrentItem() {
        int selectedPosition = listView.getSelectedItemPosition();
        selectPosition(selectedPosition);
    }

    /**
     * Scans every adapter row and records whether the selection contains read rows, unread rows or
     * both. A selected row that qualifies for a bulk cluster action, while cluster execution is
     * on, clears both results and ends the scan.
     */
    public void updateSelectionActions() {
        boolean anyUnread = false;
        boolean anyRead = false;
        binder.mapPosition(0);
        int position = 0;
        int loop = cursorAdapter.getCount();
        while (position < loop) {
            Cursor cursor = (Cursor) cursorAdapter.getItem(position);
            long unique_id = cursor.getLong(idColumnIndex);
            if (selectedIds.contains(unique_id)) {
                if (shouldShowBulkAction(cursor) && Blue.isExecuteOnCluster()) {
                    anyUnread = false;
                    anyRead = false;
                    break;
                }
                long sortDate = getSortDate(cursor);
                // A row counts as read only when its row type is 1 and its sort date is 0. Every
                // other selected row counts as unread.
                boolean isRead = (getRowType(cursor) == 1 && sortDate == 0);
                if (isRead) {
                    anyRead = true;
                } else {
                    anyUnread = true;
                }
                // Both states found, nothing more to learn
                if (anyRead && anyUnread)
                    break;
            }
            position++;
        }
        actionModeCallback.updateReadIcons(anyUnread, anyRead);
    }

    /**
     * Returns null before the fragment has a context.
     */
    public final FolderAdapter createMessageQuery(String folderName, MailAccount account) {
        if (appContext == null) {
            return null;
        }
        return new FolderAdapter(appContext, folderName, account);
    }

    /**
     * Derives the fragment's state from localSearch. Only the search's first account uuid is used,
     * and singleAccountMode is always set to true here.
     */
    public final void initFromSearch() {
        try {
            localSearch2 = localSearch;
            lastSearchText = localSearch.getQuery();
            if (pendingMessageIds == null) {
                pendingMessageIds = new HashSet<String>();
            } else {
                pendingMessageIds.clear();
            }

            if (preferences == null) {
                preferences = BluePreferences.getPreferences(appContext);
            }
            singleAccountMode = true;
            currentFolder = preferences.getAccount(localSearch.getAccountUuids()[0]);
            // Falls back to the default account only when the uuid matched no account and at least
            // one account exists.
            if ((currentFolder == null) && (preferences.getAccountArray().length > 0)) {
                currentFolder = InfraUtils.getDefaultAccount();
            }
            // isCompact is static, so this value is shared by every instance of the fragment.
            isCompact = currentFolder.isUnifiedAccount();
            isFooterLoaded = false;
            // A single folder is loaded only when the search names exactly one folder.
            if (singleAccountMode && localSearch.getFolderNames().size() == 1 && currentFolder != null) {
                isFooterLoaded = true;
                folderName = localSearch.getFolderNames().get(0);
                accountFolderStore = createMessageQuery(folderName, currentFolder);
            }
            isListLoaded = false;
            folderType = LocalStore.SpecialFolderType.REGULAR;
            if (singleAccountMode && currentFolder != null) {
                // One uuid and one loader id keep accountUuids and loaderIds the same length, as
                // initLoaders requires. PeopleFragment uses loader id 2 and everything else uses
                // 1.
                accountUuids = new String[1];
                accountUuids[0] = currentFolder.getUuid();
            }
            if (isLocalSearch()) {
                if (listener != null) {
                    filterType = listener.getFilter();
                } else {
                    filterType = MailAccount.FilterType.SEARCH;
                }
            }

            if (currentFolder != null) {
                folders = new MailAccount[1];
                folders[0] = currentFolder;
                accounts = folders;
                loaderIds = new int[1];
                loaderIds[0] = this instanceof PeopleFragment ? 2 : 1;
            }
        } catch (NullPointerException ex) {
            this.localSearch = new LocalSearch();
            refreshList();
        }
    }

    public void selectPrevious() {
        if (listView == null) {
            return;
        }

        int currentPosition = listView.getSelectedItemPosition();

        if (currentPosition == ListView.INVALID_POSITION || listView.isInTouchMode()) {
            currentPosition = listView.getFirstVisiblePosition();
        }

        if (currentPosition > 0) {
            listView.setSelection(currentPosition - 1);
        }
    }

    /**
     * Writes the ids and positions as two arrays under the keys that restoreSelection reads. The
     * order follows the sets' iteration order.
     */
    public final void saveSelection(Bundle outState) {
        long[] selectedMessages = new long[selectedIds.size()];
        int[] selectedMessagesIndex = new int[selectedPositions.size()];
        int i = 0;

        for (Long l : selectedIds) {
            selectedMessages[i++] = l;
        }
        i = 0;
        for (Integer l : selectedPositions) {
            selectedMessagesIndex[i++] = l;
        }

        outState.putLongArray("selectedMessages", selectedMessages);
        outState.putIntArray("selectedMessagesIndex", selectedMessagesIndex);
    }

    public void selectPosition(int listViewPosition) {
        // Converts a list-view position to an adapter position before toggling the row.
        int adapterPosition = toListPosition(listViewPosition);
        onCheckboxToggled(adapterPosition);
    }

    public void updateSelectionState() {
        boolean anyUnflagged = false;
        boolean anyFlagged = false;
        // Same scan as updateSelectionActions, but for the flagged state.
        binder.mapPosition(0);
        int position = 0;
        int loop = cursorAdapter.getCount();
        while (position < loop) {
            Cursor cursor = (Cursor) cursorAdapter.getItem(position);
            long unique_id = cursor.getLong(idColumnIndex);
            if (selectedIds.contains(unique_id)) {
                if (shouldShowBulkAction(cursor) && Blue.isExecuteOnCluster()) {
                    anyUnflagged = false;
                    anyFlagged = false;
                    break;
                }
                // A selected row counts as flagged only when column 9 equals 1.
                boolean isFlagged = (cursor.getInt(9) == 1);
                if (isFlagged) {
                    anyFlagged = true;
                } else {
                    anyUnflagged = true;
                }
                // Both states found, nothing more to learn
                if (anyFlagged && anyUnflagged)
                    break;
            }
            position++;
        }
        actionModeCallback.updateStarIcons(anyUnflagged, anyFlagged);
    }

    /**
     * Builds the footer once and caches it. Later calls return the same view even if filterType
     * has changed since. Returns null while no inflater is available, and nothing is cached in
     * that case.
     */
    public View getFooterView(ViewGroup parent) {
        if (footerView2 == null) {
            if (inflater == null) {
                return null;
            }
            footerView2 = inflater.inflate(R.layout.message_list_item_footer, parent, false);
            footerView2.setId(R.id.message_list_item_footer);
            ListRowHolder holder = new ListRowHolder();
            holder.checkView = footerView2.findViewById(R.id.message_list_item_footer_btn);
            holder.subjectView = (TextView) footerView2.findViewById(R.id.main_text);
            holder.avatarView = (ImageView) footerView2.findViewById(R.id.main_img);
            holder.progressBar = (ProgressBar) footerView2.findViewById(R.id.message_list_item_footer_progress);
            holder.contentView = footerView2.findViewById(R.id.message_list_item_footer_bottom);
            holder.actionContainer = footerView2.findViewById(R.id.message_list_item_footer_load_more_btn);
            holder.dateView = (TextView) footerView2.findViewById(R.id.load_more_text);
            holder.actionButton = (Button) footerView2.findViewById(R.id.load_more_button);
            footerView2.setTag(holder);
            StringResolver resolver = StringResolver.getInstance();
            String translation = resolver.getString("status_no_more_messages",
                    R.string.status_no_more_messages);
            // The "no more messages" text follows the filter: the unread and flagged filters have
            // their own wording.
            if (filterType == MailAccount.FilterType.UNREAD) {
                translation = resolver.getString("status_no_more_messages_unread",
                        R.string.status_no_more_messages_unread);
            } else if (filterType == MailAccount.FilterType.FLAGGED) {
                translation = resolver.getString("status_no_more_messages_starred",
                        R.string.status_no_more_messages_starred);
            }
            holder.subjectView.setText(translation);

            SpannableStringBuilder strBuilder = new SpannableStringBuilder();

            // The explanation is added only when there is no manual account and the list is not
            // filtered. Otherwise the text is left empty.
            if (!hasManualAccount() && ((listener != null && !listener.isFiltered()) || listener == null)) {
                strBuilder.append(
                        resolver.getString("load_more_messages_explain", R.string.load_more_messages_explain));
                int spanEnd = strBuilder.length();
                strBuilder.setSpan(explainSpanStyle, 0, spanEnd, 0);
            }
            holder.dateView.setText(strBuilder);

            // Both the image view and its drawable are tinted, so the accent color shows whichever
            // of the two is drawn.
            if (footerView2.findViewById(R.id.load_more_image) != null) {
                ((ImageView) footerView2.findViewById(R.id.load_more_image))
                        .setColorFilter(getResources().getColor(R.color.blue_main_color),
                                PorterDuff.Mode.SRC_ATOP);
                if (((ImageView) footerView2.findViewById(R.id.load_more_image)).getDrawable() != null) {
                    ((ImageView) footerView2.findViewById(R.id.load_more_image)).getDrawable().setColorFilter(
                            getResources().getColor(R.color.blue_main_color), PorterDuff.Mode.SRC_ATOP);
                }
            }

            holder.actionButton
                    .setText(resolver.getString("load_more_messages_fmt", R.string.load_more_messages_fmt));
            // This listener acts only after checkView is made clickable. It starts out not
            // clickable.
            holder.checkView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v.isClickable())
                        loadMore(MessageListFragment.this);
                }
            });
            holder.checkView.setClickable(false);
            // Pressing the button or its container turns auto-loading off before loading more.
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setAllowAutoLoad(MessageListFragment.this, false);
                    loadMore(MessageListFragment.this);
                }
            };
            holder.actionContainer.setOnClickListener(listener);
            holder.actionButton.setOnClickListener(listener);
            int accentColor = ThemeSettings.getInstance().accentColor;
            holder.actionButton.getBackground().setColorFilter(accentColor, PorterDuff.Mode.SRC_ATOP);
            // The progress bar is hidden for the DONE and LATER filters. It is also hidden for a
            // single Exchange account with any filter other than ALL.
            if (filterType == MailAccount.FilterType.DONE || filterType == MailAccount.FilterType.LATER) {
                holder.progressBar.setVisibility(View.GONE);
            } else if (singleAccountMode && currentFolder != null && currentFolder.isExchangeAccount()
                    && filterType != MailAccount.FilterType.ALL) {
                holder.progressBar.setVisibility(View.GONE);
            }
        }
        return footerView2;
    }

    public final void setClickListenerById(int id) {
        View view = contentView.findViewById(id);
        if (view != null) {
            view.setOnClickListener(this);
        }
    }

    public final void refreshImailFooter() {
        // Only the IMail footer can be refreshed. The plain bottom-bar footer is left as it is.
        if (footerView3 instanceof IMailFooterView) {
            ((IMailFooterView) footerView3).refresh();
        }
    }

    public void showLoadingState() {
        setRefreshing(true);
    }

    /**
     * Flips the selection of the row at position and keeps selectedIds, selectedPositions,
     * selectedCount and actionState in step. A position of -1 skips the row but still starts the
     * action mode and refreshes the selection UI.
     */
    public void onCheckboxToggled(int position) {
        boolean isSelected = false;
        int clusterCount = 0;
        boolean isCluster = false;
        int incSize = 0;
        if (position != -1) {
            Cursor cursor = null;
            try {
                cursor = (Cursor) cursorAdapter.getItem(position);
                long uniqueId = cursor.getLong(idColumnIndex);
                isSelected = selectedIds.contains(uniqueId);
                if (isSelected) {
                    selectedIds.remove(uniqueId);
                    selectedPositions.remove(position);
                } else {
                    selectedIds.add(uniqueId);
                    selectedPositions.add(position);
                }
                incSize = 1;

                // A cluster row counts as all the messages it holds
                isCluster = conversationMode && isClusterMode() && cursor.getColumnCount() > MIN_COLUMN_COUNT;

                if (isClusterSelectionAllowed()) {
                    if (isCluster) {
                        isCluster = cursor.getLong(15) == -1;
                    }
                }

                if (isCluster) {
                    isCluster = cursor.getLong(15) == -1 ? Blue.isExecuteOnCluster() : Blue.isExecuteOnConversation();
                }

                // Only rows whose column 15 is -1 count as clusters from here on. A conversation
                // row that passed the setting check above is dropped here and counts as a single
                // item.
                if (isCluster) {
                    isCluster = cursor.getLong(15) == -1;
                    // The column-count check above guarantees that index 48 exists. A cursor with
                    // more than 48 columns has indices 0 to 48, and column 48 holds the number of
                    // messages the cluster row stands for.
                    incSize = cursor.getInt(48);
                    clusterCount = incSize;
                    // A count of 0 or 1 still moves selectedCount by one. clusterCount keeps the
                    // raw value, so actionState only changes for clusters holding two or more
                    // messages.
                    if (incSize <= 1) {
                        incSize = 1;
                    }
                }

            } catch (CursorIndexOutOfBoundsException exception) {
                Map<String, String> map = new HashMap<>();
                map.put("email", account != null ? account.getEmail() : "Unified Inbox");
                Blue.notifyException(exception, map);
            }

        }

        // The action mode is created lazily on the first toggle and then reused for later toggles.
        if (actionMode == null) {
            // Start the CAB using the ActionMode.Callback defined in actionModeCallback
            actionMode = ((AppCompatActivity) getActivity()).startSupportActionMode(actionModeCallback);
            onActionModeStarted();
            isActionModeActive = true;
        }

        // isSelected is the state before the toggle, so true means this call removed the row. For
        // example, deselecting a cluster of 5 lowers selectedCount by 5 and actionState by 1.
        if (isSelected) {
            selectedCount -= incSize;
            if (isCluster && clusterCount > 1) {
                actionState--;
            }
        } else {
            selectedCount += incSize;
            if (isCluster && clusterCount > 1) {
                actionState++;
            }
        }

        // This must run after the counters are updated, because the title and subtitle are built
        // from selectedCount and actionState.
        updateActionBarTitle();
        actionMode.invalidate();

        updateSelectionBar();
        updateSelectionState();
        updateSelectionActions();
        updateToolbarVisibility();
        refreshConversationState();
        updateMenuState();
        updateArchiveMenuItem();
        updateFlagState();
        // Redraw last so the rows show the new checkbox state.
        cursorAdapter.notifyDataSetChanged();
    }

    /**
     * The flag passed on is true when the list is empty or when not every item is selected.
     */
    public void refreshConversationState() {
        boolean allSelected = hasAllSelected();
        boolean isMarkAllVisible = getListAdapter().getCount() > 0;
        if (isMarkAllVisible) {
            isMarkAllVisible = !allSelected;
        } else {
            isMarkAllVisible = true;
        }
        actionModeCallback.setAllSelected(isMarkAllVisible);
    }

    /**
     * The header is built once and cached, and later calls return the same view. listener must be
     * set by the time it is built, because the header takes its subject and sender from it.
     */
    public final View createHeaderView(ViewGroup listView) {
        if (headerView == null) {
            headerView = inflater.inflate(R.layout.message_list_item_header, listView, false);
            headerView.setId(R.id.message_list_item_header);
            // The holder is stored as the header's tag.
            final ConversationViewHolder h = new ConversationViewHolder();
            h.mainText = (TextView) headerView.findViewById(R.id.main_text);
            h.linkContainer = headerView.findViewById(R.id.message_list_link);
            h.avatarView = (ImageView) headerView.findViewById(R.id.link_icon);
            ImageView fwdLinkImage = (ImageView) headerView.findViewById(R.id.link_fwd_icon);
            h.linkText = (TextView) headerView.findViewById(R.id.link_txt);
            TextView senderText = (TextView) headerView.findViewById(R.id.link_sender_txt);
            h.optionsIcon = (ImageView) headerView.findViewById(R.id.header_options);
            h.gemAction = (ImageView) headerView.findViewById(R.id.gem_action);
            h.attachView = (ImageView) headerView.findViewById(R.id.conv_sort_btn);
            View tagActionTv = headerView.findViewById(R.id.add_tag);
            h.dateView = (TextView) tagActionTv.findViewById(R.id.add_tag_tv);
            h.flagView = (ImageView) headerView.findViewById(R.id.read_indicator);
            h.labelsLayout = (FlexboxLayout) headerView.findViewById(R.id.tags_container);
            headerView.setTag(h);
            // Subject and sender of the linked conversation, if any
            String fromLinkAddr = null;
            String linkSubject = null;
            MessageList.ConversationInfo listenerInfo = listener.getDisplayOptions();
            if (listenerInfo != null) {
                linkSubject = listenerInfo.subject;
                fromLinkAddr = listenerInfo.sender;
            }
            bindHeader(h, linkSubject, fromLinkAddr);
            UiUtils.setIcon(h.avatarView, R.drawable.message_link_backwards);
            h.linkContainer.setOnClickListener(this);
            updateSortIcon(h.attachView);
            if (h.gemAction != null) {
                GemManager.getInstance().setupGemButton(h.gemAction, new View.OnClickListener() {
                    @Override
                    public void onClick(View v1) {
                        onGemClicked(v1);
                    }
                }, getResources());
            }
            h.optionsIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v1) {
                    PopupMenu popupMenu = new PopupMenu(getActivity(), h.optionsIcon);
                    Menu menu = popupMenu.getMenu();
                    popupMenu.getMenuInflater().inflate(R.menu.conversation_option, menu);
                    popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem menuItem) {
                            return listener.onOptionsItemSelected(menuItem);
                        }
                    });
                    listener.prepareMenu(menu);
                    popupMenu.show();
                }
            });
            h.attachView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.changeConversationSort(null);
                    MessageListFragment.refreshSortIcon(MessageListFragment.this, h.attachView);
                }
            });
            h.flagView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleThreadFlag(MessageFlag.SEEN);
                }
            });
            int normalBgColor = getResources().getColor(R.color.list_view_bg);
            // The dim theme replaces the normal list background colour.
            if (ThemeSettings.getInstance().dimTheme) {
                normalBgColor = getResources().getColor(R.color.white_dark);
            }
            headerView.findViewById(R.id.subject_lyt).setBackgroundColor(normalBgColor);
            UiUtils.setIcon(h.optionsIcon,
                    R.drawable.ic_action_overflow);
        }
        return headerView;
    }

    /**
     * Each edit bar button is wired through setClickListenerById. Nothing happens until contentView
     * has been found.
     */
    public void hideEditBarItems() {
        if (contentView != null) {
            setClickListenerById(R.id.menu_more_btn);
            setClickListenerById(R.id.menu_delete_btn);
            setClickListenerById(R.id.menu_delete_all_btn);
            setClickListenerById(R.id.menu_archive_btn);
            setClickListenerById(R.id.menu_spam_btn);
            setClickListenerById(R.id.menu_unspam_btn);
            setClickListenerById(R.id.mark_as_read);
            setClickListenerById(R.id.mark_as_unread);
            setClickListenerById(R.id.menu_move);
            setClickListenerById(R.id.menu_mark_all_btn);
            setClickListenerById(R.id.flag);
            setClickListenerById(R.id.unflag);
        }

    }

    public void updateViews() {
        onListReset();
    }

    public final void applyTagsToConversations(String tags) {
        ConversationAdapter adapter = this.conversationAdapter;
        if (adapter != null) {
            for (BaseListItem mh : adapter.getItems()) {

                // Only conversation message items are updated, and other holders are skipped.
                if (mh instanceof ConversationItems.ConversationMessageItem) {
                    ConversationItems.ConversationMessageItem mItem = (ConversationItems.ConversationMessageItem) mh;

                    // Angle brackets are stripped from the message id. The uid comes from the
                    // first message of each conversation, so every conversation item must hold at
                    // least one message.
                    String referenceId = messageIdOf(mItem).replace("<", "").replace(">", "");
                    Notifier.updateTags(account, tags, referenceId, messagesOf(mItem)
                            [0].getUid(), UiUtils.parseId(mItem.getThreadId()), UiUtils.parseId(mItem.getFolderId()));
                }
            }
        }
    }

    public void updateActionBarTitle() {
        ActionMode mode = actionMode;
        if (mode != null) {
            View view = mode.getCustomView();
            if (view != null) {
                TextView titleTv = view.findViewById(R.id.custom_action_bar_text_tv);
                titleTv.setText(StringResolver.getInstance().formatString("actionbar_selected",
                        R.string.actionbar_selected, selectedCount));
                TextView subTitleTv = view.findViewById(R.id.custom_action_bar_sub_text_tv);

                // The subtitle appears only while at least one multi-message cluster is selected.
                if (actionState > 0) {
                    subTitleTv.setVisibility(View.VISIBLE);
                    subTitleTv.setText(StringResolver.getInstance().formatString("actionbar_selected_clusters_v2",
                            R.string.actionbar_selected_clusters_v2, actionState));
                } else {
                    subTitleTv.setVisibility(View.GONE);
                }
            }
        }
    }

    public void showEditBottomBar(View layout) {
        contentView = layout.findViewById(R.id.edit_bottom_bar);
        // Measuring with 0, 0 gives an unspecified spec, so the bar reports its natural height
        // before layout. Translating by that height moves it fully below its resting place. For
        // example, a bar measured at 120 px gets a translationY of 120.
        contentView.measure(0, 0);
        bottomBarHeight = contentView.getMeasuredHeight();
        contentView.setTranslationY(bottomBarHeight);
        editBarVisible = true;
        editMode = true;
        hideEditBarItems();
    }

    public void openCluster(MessageItem messageItem) {
        ignoreSelect = false;
        listener.onMessageAdded(messageItem);
    }

    /**
     * activeMessage is static, so every instance of this fragment sees the same active message.
     */
    public void setActiveMessage(MessageReference messageRef) {
        activeMessage = messageRef;
        // redraw so active item gets highlighted
        BaseAdapter adapter = cursorAdapter;
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        // notify local store about the change:
        MailAccount storedAccount;

        // A local search notifies only its own account. Otherwise every listed account that allows
        // EAS is notified, and accounts that cannot be found are skipped.
        if (isLocalSearch && account != null) {
            try {
                account.getRemoteStore().notifyChange();
            } catch (StoreException e) {

                Map<String, String> map = new HashMap<>();
                map.put("email", account.getEmail());
                Blue.notifyException(
                        new Exception("Failed notifying change on local store, while setting active message", e), null);
            }
        } else if (accountUuids != null) {

            for (String accountId : accountUuids) {
                storedAccount = BluePreferences.getPreferences(appContext).getAccount(accountId);
                if (storedAccount != null && storedAccount.isEasAllowed(appContext)) {
                    try {
                        storedAccount.getRemoteStore().notifyChange();
                    } catch (StoreException e) {

                        Map<String, String> map = new HashMap<>();
                        map.put("email", storedAccount.getEmail());
                        Blue.notifyException(new Exception("Failed notifying change on local store, while setting active message",
                                e), null);
                    }
                }
            }
        }

        // The cached reference is only dropped when the active message is cleared.
        if (activeMessage == null) {
            cachedReference = null;
        }
    }

    /**
     * An activeId of 0 means no active message. If the id is not in the cursor, it is reset to 0
     * and any open context menu is closed. The cursor is left on the matching row, or past the
     * last row when none matches.
     */
    public final void ensureActiveMessageVisible(Cursor cursor) {
        if (activeId == 0) {
            return;
        }
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            if (cursor.getLong(idColumnIndex) == activeId) {
                return;
            }
            cursor.moveToNext();
        }
        activeId = 0L;

        Activity activity = getActivity();
        if (activity != null) {
            activity.closeContextMenu();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The store is obtained with the application context, not the activity.
        listFormatter = AddressFormatter.getFormatter(getActivity().getApplicationContext());
        // Outside batch mode, the hosting activity must be a MessageList.
        if (!batchMode) {
            ((MessageList) getActivity()).initFragmentState();
        }
    }

    public void updateFlagState() {
        boolean enableMove = false;
        boolean space = selectedIds.isEmpty();
        // Move is enabled only when something is selected, the list is neither outbox nor remote,
        // the selection shares a common folder, and the controller allows sync for that folder's
        // account.
        if (!space && !isOutboxOrRemote()) {
            if (actionModeCallback.hasSameAccount()) {
                if (!selectedIds.isEmpty()) {
                    MailAccount commonAccount = actionModeCallback.getCommonFolder();
                    enableMove = messageController.shouldSync(commonAccount);
                }
            }
            actionModeCallback.updateMoveButton(enableMove);
        } else {
            actionModeCallback.updateMoveButton(false);
        }
    }

    public int[] getLayoutIds() {
        int layoutId = R.id.message_list_container;
        return new int[]{layoutId, getContainerId()};
    }

    public void setupListView() {
        listView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        listView.setLongClickable(true);
        listView.setScrollingCacheEnabled(false);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
        listView.setOverScrollMode(View.OVER_SCROLL_ALWAYS);
        registerForContextMenu(listView);
        DisplayModeProvider provider = listener;
        // The listener is told about the list only after all list settings are applied.
        if (provider != null) {
            provider.onListViewCreated(listView);
        }
    }

    public void notifyAdapterChanged() {
        BaseAdapter adapter = cursorAdapter;
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public void setAdapter(ListAdapter adapter) {
        listView.setAdapter(adapter);
    }

    public void updateZeroInboxView(boolean show) {
        if (!Blue.isEnableZeroInboxImage()) {
            show = false;
        }
        if (zeroInboxView == null) {
            zeroInboxView = inflater.inflate(R.layout.zero_inbox_view, listView, false);
        }
        StringResolver resolver = StringResolver.getInstance();
        TextView titleView = (TextView) zeroInboxView.findViewById(R.id.zero_inbox_txt);
        ImageView imageView = (ImageView) zeroInboxView.findViewById(R.id.zero_inbox_img);
        if (Blue.getDefaultPeopleFilter() == ContactSuggestionAdapter.SearchMode.PEOPLE.getValue()) {
            titleView.setText(resolver.getString("zero_unread_people_title", R.string.zero_unread_people_title));
            imageView.setImageResource(R.drawable.zero_unread_people);
        } else {
            titleView.setText(resolver.getString("zero_inbox_title_v2", R.string.zero_inbox_title_v2));
            imageView.setImageResource(R.drawable.zero_inbox);
        }
        // Removing the view first means repeated calls never add it twice.
        listView.removeHeaderView(zeroInboxView);
        zeroInboxShown = false;
        if (show) {
            int height = listView.getHeight();
            int headersHeight = 0;
            // Header heights are read from the first visible children, which only line up with the
            // headers while the list is scrolled to the top.
            for (int i = 0; i < listView.getHeaderViewsCount(); i++) {
                View childAt = listView.getChildAt(i);
                if (childAt != null) {
                    headersHeight += childAt.getHeight();
                }
            }
            View footer = footerView;
            // Fill whatever height the headers and footer leave free
            int remaining = height - (footer != null ? headersHeight + footer.getHeight() : headersHeight);
            if (remaining > 0) {
                zeroInboxView.getLayoutParams().height = remaining;
                listView.addHeaderView(zeroInboxView, null, false);
            }
            zeroInboxShown = true;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        // Request codes: 1 is the folder chooser for a move, 3 saves a pending attachment, and
        // 2707 comes from the tag editor started in styleTagButton.
        if (requestCode != 1) {
            if (requestCode != 3) {
                if (requestCode == 2707) {
                    String tags = intent.getStringExtra("tags");
                    if (intent.hasExtra("single_view")) {
                        TagsUpdateEvent event = new TagsUpdateEvent(tags);
                        EventBus.getDefault().post(event);
                    }
                    setTags(null);
                    applyTagsToConversations(tags);
                }
            } else {
                if (resultCode == Activity.RESULT_OK && intent != null) {
                    // From API 29 on, no Downloads directory is passed and saveTo receives null.
                    File file = Build.VERSION.SDK_INT < 29
                            ? Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) : null;
                    AttachmentView attachmentView = this.pendingAttachmentView;
                    if (attachmentView != null) {
                        attachmentView.saveTo(file, true);
                    }
                }
                // The pending attachment is cleared whether or not it was saved.
                this.pendingAttachmentView = null;
            }
        } else {
            if (intent == null) {
                return;
            }
            String newFolder = intent.getStringExtra("com.belroria.blue.ChooseFolder_newfolder");
            List<MessageItem> list = pendingMoveMessages;
            boolean awaitingResult = moveAwaitingResult;
            // The pending move state is only consumed when both the chosen folder and the message
            // list are present. Otherwise it stays for a later result.
            if (newFolder != null && list != null) {
                pendingMoveMessages = null;
                moveAwaitingResult = false;
                if (list.size() > 0) {
                    ((MailAccount) list.get(0).getFolder().getAccount()).setLastMoveFolder(newFolder);
                }
                if (requestCode == 1) {
                    moveList(list, newFolder, awaitingResult, ignoreExecutionSettings);
                    ignoreExecutionSettings = false;
                    ignoreSelect = false;
                    if (list.size() > 0) {
                        // The wording depends on whether clusters are shown and whether one item
                        // or several were moved.
                        String message = showsClusters()
                                ? list.size() == 1 ? StringResolver.getInstance().getString("cluster_moved", R.string.cluster_moved)
                                : StringResolver.getInstance()
                                .formatString("clusters_moved", R.string.clusters_moved,
                                Integer.valueOf(list.size()))
                                : list.size() == 1 ? StringResolver.getInstance().getString("mail_moved", R.string.mail_moved)
                                : StringResolver.getInstance()
                                .formatString("mails_moved", R.string.mails_moved, Integer.valueOf(list.size()));
                        UiUtils.makeToast(getActivity(), message, true).show();
                    }
                }
            }
        }
    }

    public void updateSelectionBar() {
        handler.update(0);
        int count = cursorAdapter.getCount();
        boolean hasUnset = false;
        boolean hasSet = false;
        for (int i = 0; i < count; i++) {
            Cursor item = (Cursor) cursorAdapter.getItem(i);
            long uniqueId = item.getLong(idColumnIndex);
            if (selectedIds.contains(uniqueId)) {
                // Column 8 equal to 1 counts as set. The scan stops as soon as both states have
                // been seen among the selected rows.
                if (item.getInt(8) == 1) {
                    hasSet = true;
                } else {
                    hasUnset = true;
                }
                if (hasUnset && hasSet) {
                    break;
                }
            }
        }
        actionModeCallback.updateDoneIcons(hasUnset, hasSet);
    }

    public InfraItem getInfraItem(int position) {
        // A position of -1 means no row and yields null.
        if (position == -1) {
            return null;
        }
        return InfraUtils.fromCursor((Cursor) cursorAdapter.getItem(position));
    }

    public void initListView() {
        CursorAdapter current = cursorAdapter;
        // A new adapter is only built when there is none, or when its cursor is missing or closed.
        // An adapter with an open cursor is kept.
        if (current == null || current.getCursor() == null || cursorAdapter.getCursor().isClosed()) {
            cursorAdapter = createAdapter();
            // The observer keeps the empty view in step with every data change.
            cursorAdapter.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    super.onChanged();
                    updateEmptyState();
                }
            });
            // A cursor left over from a previous close is handed to the new adapter.
            if (lastClosedCursor != null) {
                restoreLastClosedCursor();
            }
        }
        String name = folderName;
        if (name != null) {
            MailAccount mailAccount = this.account;
            if (mailAccount != null) {
                folder = getFolder(name, mailAccount);
            }
        }
        tryInitLoader();
        setAdapter(cursorAdapter);
        setScrollListener(scrollListener);
        listView.setOnTouchListener(touchListener);
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        listView.setFooterDividersEnabled(false);
        listView.setHeaderDividersEnabled(false);
        // Any focus change on the list hides the soft keyboard.
        listView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                Context context = getActivity();
                if (context != null) {
                    InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (inputManager != null) {
                        inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                }
            }
        });
    }

    public void closeCluster(MessageItem messageItem) {
        ignoreSelect = false;
        listener.onMessageChanged(messageItem);
    }

    public final void styleTagButton(TextView view) {
        if (view == null) {
            return;
        }
        int bottomBarItemsColor = Blue.getBottomBarItemsColor(view.getContext());
        // Dark themes with inverted icons use the dark main colour for both the outline and the
        // text.
        if (ThemeSettings.getInstance().darkTheme && Blue.isDarkThemeInvertIcons()) {
            bottomBarItemsColor = view.getResources().getColor(R.color.blue_main_color_dark);
        }
        ShapeDrawable drawable = new ShapeDrawable();
        drawable.setShape(new RectShape());
        drawable.getPaint().setColor(bottomBarItemsColor);
        // A 2 dp stroke-only rectangle draws the button as an outline.
        drawable.getPaint().setStrokeWidth(UiUtils.dpToPx(2.0F));
        drawable.getPaint().setStyle(Paint.Style.STROKE);
        view.setBackground(drawable);
        view.setTextColor(bottomBarItemsColor);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), AddTagsComponent.class);
                // If serialising the tags or starting the editor throws, the tap does nothing.
                try {
                    intent.putExtra("tags", new Gson().toJson(getTags(), Tag[].class));
                    startActivityForResult(intent, 2707);
                } catch (Exception e) {}
            }
        });
    }

    public void updateEmptyState() {
        BaseAdapter adapter = cursorAdapter;
        boolean isEmpty = adapter == null || adapter.isEmpty();
        if (emptyView != null) {
            int visibility = isEmpty ? View.VISIBLE : View.GONE;
            // Visibility is only set when it actually changes.
            if (emptyView.getVisibility() != visibility) {
                emptyView.setVisibility(visibility);
            }
        }
        if (footerView != null) {
            MailAccount.SpecialFolder special = this.specialFolder;
            // An empty list lets the owning account(s) update the folder
            if (special != MailAccount.SpecialFolder.LATER && special != MailAccount.SpecialFolder.DONE && !isSearchResult() && isEmpty) {
                if (account != null && isLocalSearch && !StringUtils.isEmpty(folderName)) {
                    account.updateFolderCount(folderName, this.specialFolder);
                } else {
                    MailAccount[] allAccounts = this.accounts;
                    if (allAccounts != null) {
                        for (MailAccount mailAccount : allAccounts) {
                            // The loop stops at the first account whose update returns 0.
                            if (mailAccount != null && mailAccount.updateFolderCount(folderName, this.specialFolder) == 0) {
                                return;
                            }
                        }
                        return;
                    }
                }
            }
        }
    }

  public static class StatusViewHolder {
    public TextView titleText;
    public ImageView icon;
    public ProgressBar progress;
    public View contentView;
    public View dividerView;
    public View actionContainer;
    public TextView subtitleText;
    public Button actionButton;
    public boolean shown;
    public boolean loading;
  }

  /**
   * Ids 9 to 13 are the cluster confirmations raised from onMenuItemSelected. Every other id is
   * passed to finishDialog with false, so cancelling counts as declining.
   */
  @Override
  public void onCancelled(int dialogId) {
    switch (dialogId) {
      // cluster confirmations need nothing on cancel
      case 9:
      case 10:
      case 11:
      case 12:
      case 13:
        break;
      default:
        finishDialog(dialogId, false);
        break;
    }
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    // The application context outlives the activity. The background runnables in
    // refreshFromNetwork use it.
    appContext = activity.getApplicationContext();

    // The host must implement DisplayModeProvider. The cast makes attach fail at once rather than
    // at the first callback.
    try {
      listener = composerListener = (DisplayModeProvider) activity;
    } catch (ClassCastException e) {
      throw new ClassCastException(activity.getClass() + " must implement MessageListFragmentListener");
    }
  }

  public final void configureMenu(final Menu menu) {
    // The select-all entry is updated with true only while not every row is selected.
    actionModeCallback.updateSelectAllItem(!hasAllSelected(), menu);
  }

  /**
   * The result comes from the cursor at its current row, so the caller must position it first.
   */
  public final InfraMessage toInfraMessage(Cursor cursor) {
    accountFromCursor(cursor);
    cursor.getLong(13);
    cursor.getLong(31);
    new MutableBoolean(false);
    return InfraUtils.fromCursor(cursor);
  }

  public void setupViews(final LayoutInflater inflater, View view) {
    swipeRefreshLayout = (AppSwipeRefreshLayout) view.findViewById(com.belroria.blue.R.id.swipe_container);
    swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_green_dark,
            android.R.color.holo_red_light);
    listView = findMessageList(view);
    // With no adapter set, the header below can be added. Some ListView versions reject
    // addHeaderView once an adapter is attached.
    listView.setAdapter(null);
    setScrollListener(null);

    // A blank spacer header, as tall as the host's headerHeight, is added only when tabs are not
    // docked at the bottom, the list is not threaded, no load-more is running and no filter is
    // active.
    if (!Blue.isDockTabsToBottom() && !isThreaded() && !listener.isLoadingMore() && !listener.isFiltered()) {
      swipeRefreshLayout.setProgressViewEndTarget(false, UiUtils.dpToPx(90));
      if (!UiUtils.isTablet() || !isClusterMode()) {
        // setupViews can run again on the same list, so a second spacer is never added.
        if (listView.getHeaderViewsCount() == 0) {
          // This cast assumes the host activity is a MessageList.
          MessageList messageList = (MessageList) getActivity();
          emptyView2 = new View(messageList);
          emptyView2.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                  messageList.headerHeight));
          listView.addHeaderView(emptyView2);
        }
      }
    }

    footerView = view.findViewById(com.belroria.blue.R.id.message_list_obscure_view);
    rootLayout = (RelativeLayout) view.findViewById(com.belroria.blue.R.id.regular_message_list_container);
    emptyView = view.findViewById(com.belroria.blue.R.id.message_list_snackbar_holder_on_conversation);

    swipeRefreshLayout.setFocusable(false);
    swipeRefreshLayout.setPullStartedListener(swipeRefreshListener);

    footerContainer = (ViewGroup) view;
    View emptyState = getCustomView(view);
    // When createSwipeView returns null, the inflated loading layout with its localized text
    // becomes the empty view.
    if (emptyState == null) {
      emptyState = inflater.inflate(com.belroria.blue.R.layout.message_list_loading, null);
      ((TextView) emptyState.findViewById(com.belroria.blue.R.id.message_list_loading_tv)).setText(StringResolver.getInstance().getString("message_list_loading", com.belroria.blue.R.string.message_list_loading));
    }
    listView.setEmptyView(emptyState);

    if (isPullToRefreshEnabled()) {
      // In a single-folder local search over an offline-ready folder, the pull gesture is accepted
      // but triggers no refresh. Everywhere else it calls performRefresh with true.
      if (localSearch != null &&
          localSearch.isSingleFolder() &&
          isLocalSearch &&
          currentFolder != null &&
          currentFolder.isOfflineReady()) {
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
          @Override
          public void onRefresh() {
            // intentionally does nothing
          }
        });
      } else {
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
          @Override
          public void onRefresh() {
            performRefresh(MessageListFragment.this, true);
          }
        });
      }
    }
    updateLoadingState(false);
  }

  public void openItem(MessageItem message) {
    ignoreSelect = false;
    listener.onMessageSelected(message);
  }

  public void setAttachmentView(AttachmentView attachmentView) {
    this.attachmentView = attachmentView;
  }

  /**
   * Builds "subject · folder"; the separator is always appended. Subject "Hi" with folder "Inbox"
   * gives "Hi · Inbox". An empty subject gives " · Inbox", and a null folder gives "Hi · ".
   */
  public final void bindHeader(ConversationViewHolder holder, String subject, String folderName) {
    StringResolver.getInstance();
    SpannableStringBuilder builder = new SpannableStringBuilder();
    if (!StringUtils.isEmpty(subject)) {
      builder.append(subject);
      // The subject is bold only while the active reference lacks the SEEN flag.
      if (activeRef != null && !activeRef.isSet(MessageFlag.SEEN)) {
        builder.setSpan(boldStyle, 0, builder.length(), 0);
      }
    }
    builder.append(" \u00b7 ");
    if (folderName != null) {
      builder.append(folderName);
    }
    holder.linkText.setText(builder);
  }

  /**
   * Sets the two spam buttons. The first is true when the folder is not the account's spam folder;
   * the second is true when it is. Both stay false with no selection, an outbox or remote list, no
   * common folder, no folder name, or no SPAM swipe action for that folder.
   */
  public void updateSpamState() {
    if (selectedIds.isEmpty() || isOutboxOrRemote()) {
      actionModeCallback.updateSpamButtons(false, false);
      return;
    }
    MailAccount folder = actionModeCallback.getCommonFolder();
    if (folder == null) {
      actionModeCallback.updateSpamButtons(false, false);
      return;
    }

    String folderName;
    if (isLocalSearch) {
      folderName = this.folderName;
    } else {
      folderName = folder.getInboxFolderName();
    }
    // A filtered list may carry no folder name, so the account's default folder is used instead.
    if (StringUtils.isEmpty(folderName) && listener != null && listener.isFiltered()) {
      folderName = folder.getInboxFolderName();
    }
    if (TextUtils.isEmpty(folderName)) {
      actionModeCallback.updateSpamButtons(false, false);
      return;
    }
    if (folder.buildSwipeMenuActions(folderName, false).contains(Blue.SwipeMenuAction.SPAM)) {
      if (TextUtils.equals(folderName, folder.getSpamFolderName())) {
        actionModeCallback.updateSpamButtons(false, true);
      } else {
        actionModeCallback.updateSpamButtons(true, false);
      }
    } else {
      actionModeCallback.updateSpamButtons(false, false);
    }
  }

  /**
   * Returns the cached conversation's specialFolder when one exists and swipe is disabled or
   * conversation mode is off. Otherwise it returns column 19. When the thread count is at most 1
   * and column 15 is -1, column 29 replaces it. Outside conversation mode the count stays 0, so
   * only column 15 decides.
   */
  public final long getSortDate(Cursor cursor) {
    final String id = cursor.getString(1);

    Conversation conversation = findConversation(id);
    if (conversation != null && (!isSwipeEnabled() || !conversationMode)) {
      return conversation.specialFolder;
    }
    long timeStampLater = cursor.getLong(19);
    int messageCount = 0;
    if (conversationMode && shouldShowConversations() && cursor.getColumnCount() > MIN_COLUMN_COUNT) {
      messageCount = cursor.getInt(48);
    }
    int remoteCount = messageCount;
    if (remoteCount <= 1 && cursor.getLong(15) == -1) {
      timeStampLater = cursor.getLong(29);
    }
    return timeStampLater;
  }

  /**
   * Local search uses the account's own sort settings; other lists use the global ones.
   * isFirstLoad is the ascending flag for the current sort type, isFirstRun the flag for date
   * sort. In local search currentFolder must be non-null.
   */
  public final void updateSortOrder() {
    if (isLocalSearch) {
      sortType2 = currentFolder.getSortType();
      isFirstLoad = currentFolder.isSortAscending(sortType2);
      isFirstRun = currentFolder.isSortAscending(MailAccount.SortType.SORT_DATE);
    } else {
      sortType2 = Blue.getSortType();
      isFirstLoad = Blue.isSortAscending(sortType2);
      isFirstRun = Blue.isSortAscending(MailAccount.SortType.SORT_DATE);
    }
  }

  /**
   * Converts a ListView position, which counts headers, into an adapter index, or -1. With one
   * header and 5 items: position 0 gives -1, 1 gives 0, 6 gives -1.
   */
  public int toListPosition(int position) {
    final int ret = position - listView.getHeaderViewsCount();
    return ret >= 0 && ret < getListAdapter().getCount() ? ret : -1;
  }

  /**
   * A null button is ignored. Dark theme with inverted icons takes the drawable from
   * getIconDrawable; otherwise the resource id is used directly.
   */
  public final void styleButton(final int icon, Button button) {
    if (button != null) {
      if (Blue.isDarkThemeInvertIcons() && ThemeSettings.getInstance().darkTheme) {
        button.setCompoundDrawablesWithIntrinsicBounds(null, UiUtils.getIconDrawable(icon), null, null);
        button.setTextColor(getResources().getColor(com.belroria.blue.R.color.blue_main_color_dark));
      } else {
        button.setCompoundDrawablesWithIntrinsicBounds(0, icon, 0, 0);
        button.setTextColor(getResources().getColor(com.belroria.blue.R.color.blue_main_color));
      }
    }
  }

  public final void bindDetailsHeader() {
    if (headerView == null) {
      return;
    }
    ConversationViewHolder holder = (ConversationViewHolder) headerView.getTag();
    int messageCount = 0;
    // The count is non-zero only in batch mode with an adapter. A count of zero hides both the
    // subject and the link row.
    if (batchMode && cursorAdapter != null) {
      messageCount = getListAdapter().getCount();
    }
    updateReadIcon(holder.flagView);
    styleTagButton(holder.dateView);
    if (messageCount > 0) {
      if (queryString != null && !StringUtils.isEmpty(queryString)) {
        holder.mainText.setText(queryString);
      } else {
        holder.mainText.setText(StringResolver.getInstance().getString("general_no_subject", com.belroria.blue.R.string.general_no_subject));
      }
      holder.mainText.setVisibility(View.VISIBLE);
      holder.linkContainer.setVisibility(!isListEnabled() ? View.GONE : View.VISIBLE);
    } else {
      holder.mainText.setVisibility(View.GONE);
      holder.linkContainer.setVisibility(View.GONE);
    }
    // caps the content height once it has been laid out
    headerView.getViewTreeObserver().addOnGlobalLayoutListener(
            new ViewTreeObserver.OnGlobalLayoutListener() {
              @Override
              public void onGlobalLayout() {
                // The cap is 250dp; shorter content keeps its height. Layout params can be null
                // before attachment, so nothing is changed then.
                final int targetHeight = UiUtils.dpToPx(250);
                if (getContentView(MessageListFragment.this).getHeight() > targetHeight) {
                  ViewGroup.LayoutParams contentViewLayoutParams =
                          getContentView(MessageListFragment.this)
                                  .getLayoutParams();
                  if (contentViewLayoutParams != null) {
                    contentViewLayoutParams.height = targetHeight;
                    getContentView(MessageListFragment.this)
                            .setLayoutParams(contentViewLayoutParams);
                  }
                }
                getContentView(MessageListFragment.this).getViewTreeObserver()
                        .removeOnGlobalLayoutListener(this);
              }
            });
  }

  public CursorAdapter createAdapter() {
    return new DrawableAdapter();
  }

  public int getItemCount() {
    Adapter adapter = getListAdapter();
    // Gives 0 while no adapter is set.
    return adapter == null ? 0 : adapter.getCount();
  }

  /**
   * The connectivity state is re-read on the thread pool. If it turns from connected to
   * disconnected, the spinner is stopped on the UI thread.
   */
  public final void refreshFromNetwork(final boolean userRequest) {
    final Activity activity = getActivity();
    final ConnectivityMonitor connectivityMonitor = ConnectivityMonitor.getInstance();
    Blue.threadPool.execute(new Runnable() {
      @Override
      public void run() {
        boolean wasConnected = connectivityMonitor.isConnected();
        connectivityMonitor.refreshState(appContext);
        boolean nowConnected = connectivityMonitor.isConnected();
        final boolean changedFromConnectedToDisconnected = !nowConnected && wasConnected;
        if (changedFromConnectedToDisconnected && activity != null) {
          activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
              if (swipeRefreshLayout != null) {
                swipeRefreshLayout.setRefreshing(false);
              }
            }
          });
        }
      }
    });
    Notice notice = AppState.notice;
    // This check uses the state as it stands now; it does not wait for the re-read started above.
    // With no active notice or no connection, it shows a toast, sets NO_NETWORK, saves settings,
    // stops the spinner and returns.
    if (notice == null || !notice.isActive() || !connectivityMonitor.isConnected()) {
      UiUtils.showToast(appContext, StringResolver.getInstance().getString("no_network_read_mails", com.belroria.blue.R.string.no_network_read_mails), false).show();
      Blue.setStatusBarEvent(MailAccount.StatusBarEvent.NO_NETWORK);
      // SERIAL_EXECUTOR runs one task at a time in submission order, so successive saves do not
      // interleave. The blocking commit stays off the UI thread.
      AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
        @Override
        public void run() {
          SharedPreferences.Editor editor = BluePreferences.getInstance(appContext).getPreferences().edit();
          Blue.save(editor);
          editor.commit();
        }
      });
      invalidateStatusBar();
      swipeRefreshLayout.setRefreshing(false);
      return;
    }
    // LATER and DONE lists are not synced; only the spinner is stopped.
    if (filterType == MailAccount.FilterType.LATER || filterType == MailAccount.FilterType.DONE) {
      swipeRefreshLayout.setRefreshing(false);
      return;
    }
    String folderName = this.folderName;
    if (StringUtils.isEmpty(folderName) && batchMode && currentFolder != null) {
      folderName = currentFolder.getInboxFolderName();
    }
    // Local search clears the timestamp of one folder only. Otherwise timestamps for every account
    // in folders are cleared before performSync.
    if (isLocalSearch) {
      if (currentFolder != null && folderName != null) {
        messageController.clearLastCheckTime(currentFolder, folderName);
      }
    } else if (folders != null) {
      messageController.clearLastCheckTimes(Arrays.asList(folders), folderType);
    }
    performSync(false, true, false, userRequest, false);
  }

  /**
   * Loads the active message in full and opens its HTML body.
   */
  public void fetchFullMessage() {
    final MessageReference ref = MessageReference.fromRef(activeRef);
    MailAccount account = BluePreferences.getInstance(AppContext.getContext()).getAccount(ref.accountUuid);
    String folder = ref.folderName;
    String uid = ref.messageUid;
    MessagingListener fetchListener = new MessagingListener() {
      // Only the copy whose uid, folder and account uuid all match the reference is used; a body
      // that cannot be read is ignored.
      @Override
      public void onMessageCopied(MailAccount messageAccount, String messageFolder, String messageUid, MessageItem message) {
        if (ref != null &&
            ref.messageUid.equals(messageUid) &&
            ref.folderName.equals(messageFolder) &&
            ref.accountUuid.equals(messageAccount.getUuid())) {
          try {
            String body = MessageCompose.getTextBody(message, MessageCompose.BodyFormat.HTML);
            if (!StringUtils.isEmpty(body)) {
              openSource(MessageListFragment.this, body, "conversation_view");
            }
          } catch (Exception e) {
            // body could not be read; nothing to show
          }
        }
      }
    };
    // The listener is registered before the load starts, so a callback fired during the load is
    // not missed.
    MailController.getInstance(AppContext.getAppContext()).addListener(fetchListener);
    MailController.getInstance(AppContext.getAppContext()).loadMessageFull(account,
            folder, uid, null, controllerListener);
  }

  public final void notifyListUpdated() {
    listener.onListUpdated();
  }

  public final void updateSortIcon(final ImageView sortView) {
    final int resource;
    // The icon shows the order opposite to the current one.
    if (Blue.getConversationSort() == MessageList.ConversationSort.NEWEST_ON_TOP) {
      resource = com.belroria.blue.R.drawable.conv_sort_oldest_top;
    } else {
      resource = com.belroria.blue.R.drawable.conv_sort_newest_top;
    }
    sortView.setImageResource(resource);
    UiUtils.tintIcon(sortView, resource);
  }

  public void refreshAll() {
    if (listener != null) {
      listener.onRefresh();
      listener.hideUi();
    }
  }

  @Override
  public boolean onContextItemSelected(MenuItem item) {
    // activeId 0 means no row is targeted, and -1 means the row has left the list. Both return
    // false and leave activeId as it is.
    if (activeId == 0) {
      return false;
    }
    final int position = findPositionById(activeId);
    if (position == -1) {
      return false;
    }
    final boolean isCluster = isClusterAt(position);
    boolean autoAdvance = isAutoAdvance();

    switch (item.getItemId()) {
      case com.belroria.blue.R.id.later: {
        ((MessageList) getActivity()).goToPosition(toSourcePosition(position));
        break;
      }
      case com.belroria.blue.R.id.unflag: {
        applyFlagAt(position, MessageFlag.FLAGGED, false);
        break;
      }
      case com.belroria.blue.R.id.flag: {
        applyFlagAt(position, MessageFlag.FLAGGED, true);
        break;
      }
      case com.belroria.blue.R.id.undelete: {
        if (currentFolder != null) {
          MessageItem item2 = getMessage(position);
          restoreMessages(Collections.singletonList(item2), currentFolder.getInboxFolderName());
        }
        break;
      }
      case com.belroria.blue.R.id.mark_as_read: {
        // On a cluster, auto-advance applies the flag at once. Otherwise, with cluster
        // confirmation on, the position is kept for dialog 10 (read) or 11 (unread).
        if (isCluster && autoAdvance) {
          applyFlagToItem(position, MessageFlag.SEEN, true, true, true);
        } else if (isCluster && Blue.isShowExecuteClusterConfirm()) {
          pendingPosition = position;
          showDialog(10);
        } else {
          applyFlagAt(position, MessageFlag.SEEN, true);
        }
        break;
      }
      case com.belroria.blue.R.id.mark_as_unread: {
        if (isCluster && autoAdvance) {
          applyFlagToItem(position, MessageFlag.SEEN, false, true, true);
        } else if (isCluster && Blue.isShowExecuteClusterConfirm()) {
          pendingPosition = position;
          showDialog(11);
        } else {
          applyFlagAt(position, MessageFlag.SEEN, false);
        }
        break;
      }
      case com.belroria.blue.R.id.archive: {
        final MessageItem item1 = getMessage(position);
        if (isCluster && autoAdvance) {
          if (item1 != null) {
            // The cast requires every cluster row to be an AccountRef; it is prepared before the
            // archive runs.
            onItemPrepared((LocalStore.MessageRecord) item1);
            archiveEntries(Collections.singletonList(item1), conversationMode, true);
          }
        } else if (isCluster && Blue.isShowExecuteClusterConfirm()) {
          selectedMessage = item1;
          showDialog(13);
        } else {
          // Archiving a single row follows the delete-confirm setting, using dialog 2.
          if (Blue.showDeleteConfirm()) {
            selectedMessage = item1;
            showDialog(2);
          } else {
            archiveMessage(item1);
          }
        }
        break;
      }
      case com.belroria.blue.R.id.delete: {
        MessageItem item1 = getMessage(position);
        if (isCluster && autoAdvance) {
          if (item1 != null) {
            onItemPrepared((LocalStore.MessageRecord) item1);
            performDelete(Collections.singletonList(item1), conversationMode, true);
          }
        } else if (isCluster && Blue.isShowExecuteClusterConfirm()) {
          selectedMessage = item1;
          // Cluster delete keeps the row in selectedMessage for dialog 9, not pendingPosition.
          showDialog(9);
        } else {
          if (Blue.showDeleteConfirm()) {
            selectedMessage = item1;
            showDialog(1);
          } else {
            selectMessage(item1);
          }
        }
        break;
      }
      case com.belroria.blue.R.id.spam: {
        MessageItem item1 = getMessage(position);
        showSingleSpamDialog(item1);
        break;
      }
      case com.belroria.blue.R.id.unspam: {
        MessageItem item1 = getMessage(position);
        checkSpamStatus(item1);
        break;
      }
      case com.belroria.blue.R.id.show_error: {
        MessageItem item1 = getMessage(position);
        String errorMessage = messageController.getDraftError(item1.getUid());
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setMessage(errorMessage)
                .setNegativeButton(StringResolver.getInstance().getString("okay_action", com.belroria.blue.R.string.okay_action), new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                  }
                });
        builder.show();
        break;
      }
      case com.belroria.blue.R.id.mute: {
        MessageItem item1 = getMessage(position);
        final Address[] senders = item1.getFrom();
        MailAccount account = null;
        if (isLocalSearch && currentFolder != null) {
          account = currentFolder;
        } else {
          MailFolder folder = item1.getFolder();
          if (folder != null) {
            account = (MailAccount) folder.getAccount();
          }
        }
        // Muting needs a non-null first sender; an account that cannot be found also ends the
        // action.
        if (senders == null || senders.length <= 0 || senders[0] == null) {
          break;
        }
        boolean isUnknownAccount = false;
        final AccountCache accountCache = AccountCache.getInstance();
        SenderAccount account2 = accountCache.getAccountByEmail(senders[0].getAddress());
        if (account2 == null) {
          // A sender found only among visible accounts is flagged as unknown.
          account2 = accountCache.getVisibleAccount(senders[0].getAddress());
          isUnknownAccount = true;
        }
        if (account2 == null) {
          break;
        }
        final ClusterDialogs.ConfirmCallback confirmCallback = new ClusterDialogs.ConfirmCallback() {
          @Override
          public void onConfirm() {
            startLoader();
          }
        };
        // For a compatible account, the loader restarts right away and again on confirm; otherwise
        // only on confirm.
        if (account2.isCompatibleWith(account)) {
          ClusterDialogs.showClusterConfirm(getActivity(), senders[0].getAddress(), isUnknownAccount, account, confirmCallback);
          startLoader();
        } else {
          ClusterDialogs.showClusterDialog(getActivity(), senders[0].getAddress(), isUnknownAccount, confirmCallback);
        }
        break;
      }
      case com.belroria.blue.R.id.show_all_messages: {
        MessageItem item1 = getMessage(position);
        if (item1 == null) {
          break;
        }
        long specialFolder = 0;
        long fallbackId = 0;
        if (item1 instanceof LocalStore.MessageRecord) {
          LocalStore.MessageRecord ref = (LocalStore.MessageRecord) item1;
          specialFolder = ref.getTimestamp();
          ref.ensureLoaded();
          // fallbackId is 0 when the current id equals the target and is not -1. Current 7 with
          // target 7 gives 0; current -1 with target -1 gives the ref's fallback.
          fallbackId = ref.getThreadId() == ref.getConversationId() && ref.getThreadId() != -1L ? 0L : ref.getParentId();
        }
        MailAccount targetAccount = null;
        String targetFolder = null;
        long targetId = 0;
        MailFolder folder2 = item1.getFolder();
        if (folder2 != null) {
          targetAccount = (MailAccount) folder2.getAccount();
          targetFolder = folder2.getName();
          if (folder2 instanceof LocalStore.FolderEntry) {
            targetId = ((LocalStore.FolderEntry) folder2).getId();
          }
        }
        // The account, a non-empty folder name, a positive id and a positive timestamp are all
        // required.
        if (targetAccount == null || StringUtils.isEmpty(targetFolder) || targetId <= 0 || specialFolder <= 0) {
          break;
        }
        final InfraItem infraItem = getInfraItem(position);
        final MailAccount targetAccount1 = targetAccount;
        final String folder1 = targetFolder;
        final long fallbackId1 = fallbackId;
        final long targetId1 = targetId;
        // The conversation opens on the thread pool. The cast requires the row's item to be a
        // Conversation, and listener is checked again on that thread.
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
          @Override
          public void run() {
            if (listener != null) {
              ConversationWrapper conversationWrapper = new ConversationWrapper((Conversation) infraItem);
              listener.openConversation(targetAccount1, conversationWrapper, folder1, fallbackId1, targetId1, filterType);
            }
          }
        });

        break;
      }
      case com.belroria.blue.R.id.view_profile: {
        MessageItem item1 = getMessage(position);
        if (item1 == null) {
          break;
        }
        Address[] senders = item1.getFrom();
        long specialFolder = 0;
        if (item1 instanceof LocalStore.MessageRecord) {
          specialFolder = ((LocalStore.MessageRecord) item1).getTimestamp();
        }
        MailAccount account = null;
        if (isLocalSearch && currentFolder != null) {
          account = currentFolder;
        } else {
          MailFolder folder = item1.getFolder();
          if (folder != null) {
            account = (MailAccount) folder.getAccount();
          }
        }
        if (senders == null || senders.length <= 0) {
          break;
        }
        listener.applyFolderAction(account, senders[0], specialFolder, false);
        break;
      }
      case com.belroria.blue.R.id.share_more_email: {
        MessageItem item1 = getMessage(position);
        MailAccount account = null;
        if (isLocalSearch && currentFolder != null) {
          account = currentFolder;
        } else {
          MailFolder folder = item1.getFolder();
          if (folder != null) {
            account = (MailAccount) folder.getAccount();
          }
        }
        if (listener != null) {
          // Both share entries make this same call. Here the last argument is null; the Twitter
          // entry passes that app's package name.
          listener.onMessageMoved("message_context_menu", account, item1, null);
        }
        break;
      }
      case com.belroria.blue.R.id.share_via_twitter: {
        MessageItem item1 = getMessage(position);
        MailAccount account = null;
        if (isLocalSearch && currentFolder != null) {
          account = currentFolder;
        } else {
          MailFolder folder = item1.getFolder();
          if (folder != null) {
            account = (MailAccount) folder.getAccount();
          }
        }
        if (listener != null) {
          listener.onMessageMoved("message_context_menu", account, item1, "com.twitter.android");
        }
        break;
      }
      default: {
        onMenuItemSelected(item, position);
        break;
      }
    }

    // The target is cleared after any handled item, so the next menu needs a fresh long press.
    activeId = 0;
    return true;
  }

	/**
	 * Creates the receiver and filter only; registering them happens elsewhere. A cache update
	 * only redraws the rows that are already loaded.
	 */
	public final void initReceivers(Context context) {
		// Get the Broadcast helper
		broadcastHelper = LocalBroadcastManager.getInstance(context);

		// Setup the receiver & intent filter
		refreshReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// The adapter may not exist yet when a broadcast arrives.
				if (cursorAdapter != null) {
					cursorAdapter.notifyDataSetChanged();
				}
			}
		};
		cacheUpdateFilter = new IntentFilter("EmailProviderCache.ACTION_CACHE_UPDATED");
	}

	public final String formatFolderPath(Cursor cursor) {
		// Column 20 holds the parent path and column 1 the display name. Path "Work" and name
		// "Inbox" give "Work/Inbox". An empty path gives just "Inbox", and both empty give "".
		String path = cursor.getString(20);
		String displayName = cursor.getString(1);
		StringBuilder builder = new StringBuilder();
		if (!StringUtils.isEmpty(path)) {
			builder.append(path).append("/");
		}
		if (!StringUtils.isEmpty(displayName)) {
			builder.append(displayName);
		}
		return builder.toString();
	}

	public void showRefreshing() {
		if (swipeRefreshLayout != null) {
			swipeRefreshLayout.setRefreshing(true);
		} else {
			Blue.notifyException(new Exception("PullToRefreshView is null while fragment is used"), null);
		}
	}

	public final void updateEmptyTasksView() {
		if (emptyTasksView != null) {
			emptyTasksView.setContentDescription(StringResolver.getInstance().getString("tasks_empty_screen_content_desc", com.belroria.blue.R.string.tasks_empty_screen_content_desc));
			final StringResolver x = StringResolver.getInstance();
			TextView textView = (TextView) emptyTasksView.findViewById(com.belroria.blue.R.id.empty_tasks_view_title_tv);
			textView.setText(x.getString("tasks_empty_screen_title", com.belroria.blue.R.string.tasks_empty_screen_title));
			TextView subtitleTextView = (TextView) emptyTasksView.findViewById(com.belroria.blue.R.id.empty_tasks_view_subtitle_tv);
			subtitleTextView.setText(x.getString("learn_more_action", com.belroria.blue.R.string.learn_more_action));
			int accent = ThemeSettings.getInstance().linkColor;
			subtitleTextView.setTextColor(accent);
			subtitleTextView.setOnClickListener( view -> {
				Intent intent = new Intent(getActivity(), WebViewActivity.class);
				intent.setData(Uri.parse("http://app.example/lets-get-tasks-done/"));
				intent.putExtra("TITLE", x.getString("tab_tasks", com.belroria.blue.R.string.tab_tasks));

				DeviceInfo deviceInfo = Blue.getDeviceInfo();
				// Device info is rebuilt when the stored version code is missing (<= 0) or belongs
				// to a different build than the running one.
				if (deviceInfo.getAppVersionCode() <= 0 || deviceInfo.getAppVersionCode() != Blue.getBuild()) {
					deviceInfo = AccountReauthHelper.buildDeviceInfo();
				}
				// Defaults sent when a value cannot be read. Orientations other than portrait and
				// landscape keep "undefined".
				String app = "";
				String os = "N/A";
				String orientation = "undefined";
				try {
					os = Build.VERSION.RELEASE;
					app = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0).versionName;

					switch (appContext.getResources().getConfiguration().orientation) {
						case Configuration.ORIENTATION_PORTRAIT:
							orientation = "portrait";
							break;
						case Configuration.ORIENTATION_LANDSCAPE:
							orientation = "landscape";
							break;
					}
				} catch (Exception p) {
					// keep the defaults for whatever could not be read
				}

				// Device and app details are passed as a key=value query string joined by "&" for
				// the page to receive as POST parameters.
				String postParams = "source=bm_droid" +
						"&d_man=" + Build.MANUFACTURER +
						"&d_mod=" + Build.MODEL +
						"&d_prd=" + Build.PRODUCT +
						"&os_api=" + deviceInfo.getOs() +
						"&os_ver=" + os +
						"&v_bld=" + deviceInfo.getAppVersionCode() +
						"&v_ver=" + app +
						"&or=" + orientation;

				intent.putExtra("EXTRA_POST_PARAMS", postParams);

				startActivity(intent);
			});
		}

		// Tinting of the illustration applies only when the theme asks for tinted images.
		if (emptyTasksView != null && ThemeSettings.getInstance().tintImages) {
			ImageView imageView = (ImageView) emptyTasksView.findViewById(com.belroria.blue.R.id.empty_tasks_view_iv);
			imageView.setImageDrawable(UiUtils.tintDrawable(imageView.getDrawable()));
		}

		refreshEmptyView();
	}

	public final void markMessageAsSpam(MessageItem message) {
		showMarkAsSpamDialog(Collections.singletonList(message), true);
	}

	/**
	 * Synchronized so that a reader on another thread sees a complete array reference.
	 */
	public synchronized void setTags(Tag[] tags) {
		this.tags = tags;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		Context context = getActivity().getApplicationContext();

		preferences = BluePreferences.getInstance(context);
		messageController = MailController.getInstance(getActivity().getApplication());
		batchSelector = new BatchSelector(messageController);

		Blue.messageListPreviewLines();
		Blue.messageListStars();

		clickListener = new ItemClickHandler();
		// The rows' swipe buttons run their action through the same handler.
		innerClickListener = clickListener;
		contactCache = ContactHelperFactory.get(context);

		// State must be restored before the local-search block below, which reads
		// singleAccountMode, currentFolder and accountUuids.
		loadThreadArguments(false);
		initFromState(restoreState(savedInstanceState));

		initReceivers(context);

		this.isDirty = true;

		// For a local search, the per-account search counts are cleared so results from an earlier
		// search are not carried over.
		if (isLocalSearch()) {
			if (singleAccountMode && currentFolder != null) {
				currentFolder.getSearchLoadMoreMap().clear();
			} else if (accountUuids != null && preferences != null) {
				for (String uuid : accountUuids) {
					MailAccount m = preferences.getAccount(uuid);
					if (m != null) {
						m.getSearchLoadMoreMap().clear();
					}
				}
			}
		}
	}

	public CachedItemViews createCallbacks() {
		return new CachedItemViews();
	}

	public MessageItem getMessage(int position) {
		return getMessage(position, null);
	}

	public boolean hasAllSelected() {
		// True once the selection covers every row, i.e. size >= count: with 5 rows, 5 selected
		// gives 5 > 4. An empty adapter gives 0 > -1, so it reports true even with nothing
		// selected.
		return selectedIds.size() > getMessageAdapter().getCount() - 1;
	}

	public boolean isSelectionActive() {
		return checkSelection(false);
	}

	/**
	 * Offers to mark the sender, its domain or its top-level domain as spam. It is used only for a
	 * single message; when isFromSingle is false, the messages are marked at address level
	 * straight away and no dialog is shown.
	 */
	public void showMarkAsSpamDialog(final List<MessageItem> mailMessages, boolean isFromSingle)
	{
		selectedMessages = mailMessages;
		final StringResolver x = StringResolver.getInstance();
		final AddressFormatter settingsStore3 = AddressFormatter.getInstance(appContext);
		// Messages without a folder or a sender are skipped. A MessagingException on one message
		// moves on to the next. The scan stops once a filtered sender list has more than 2
		// entries.
		for (MessageItem ru : mailMessages) {

			if (ru == null) {
				continue;
			}

			MailFolder qu = ru.getFolder();

			if (qu == null) {
				continue;
			}

			AbstractAccount mailAccount = qu.getAccount();

			Address[] from = ru.getFrom();

			if (from == null || from.length <= 0) {
				continue;
			}

			try {
				Address[] to = ru.getRecipients(MessageItem.RecipientType.TO);
				Address[] cc = ru.getRecipients(MessageItem.RecipientType.CC);

				// Holds the TO recipients followed by the CC recipients, in that order.
				Address[] addresses = new Address[to.length + cc.length];

				int i = 0;
				for (Address address: to) {
					addresses[i++] = address;
				}

				for (Address address: cc) {
					addresses[i++] = address;
				}

				from = settingsStore3.filterAddresses((MailAccount) mailAccount, from, addresses);

				if (from.length > 2) {
					break;
				}
			} catch (MessagingException e) {
				continue;
			}
		}

		final Dialog dialog = new Dialog(getActivity());
		dialog.setContentView(com.belroria.blue.R.layout.mark_as_spam_layout);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setTitle( x.getString("mark_as_spam_action", com.belroria.blue.R.string.mark_as_spam_action) );

		String markAsSpamSenderEmail = null;
		String message;
		try {
			if (isFromSingle) {
				// The sender is shown only when exactly one message is given. Otherwise the
				// generic wording is used.
				if (mailMessages.size() == 1) {
					MessageItem msg = mailMessages.get(0);
					if (msg != null) {
						Address[] from = msg.getFrom();
						if (from != null && from.length > 0) {
							Address address = from[0];

							if (address != null) {
								markAsSpamSenderEmail = address.getAddress();

								// Falls back to the display form when the address is empty or the
								// literal text "null".
								if (StringUtils.isEmpty(markAsSpamSenderEmail) || "null".equalsIgnoreCase(markAsSpamSenderEmail)) {
									markAsSpamSenderEmail = UiUtils.getDisplayAddress(address);
								}
							}
						}
					}
				}
			} else {
				// Several messages are marked right away, without asking
				markAsSpam(mailMessages, 0);
				selectedMessages = null;
				return;
			}
		} finally {
			if (TextUtils.isEmpty(markAsSpamSenderEmail)) {
				message = x.getFormattedString("spam_dialog_message_v2", com.belroria.blue.R.string.spam_dialog_message_v2, x.getAppName());
			} else {
				message = x.getFormattedString("spam_dialog_message_show_sender_v2", com.belroria.blue.R.string.spam_dialog_message_show_sender_v2, markAsSpamSenderEmail, x.getAppName());
			}
		}
		TextView textView = (TextView) dialog.findViewById(com.belroria.blue.R.id.mark_as_spam_msg);
		textView.setText(message);

		final String trustedDomain = FilterRuleRegistry.normalizeDomain(markAsSpamSenderEmail);
		final String trustedTld = FilterRuleRegistry.getTld(trustedDomain);

		Button domainButton = (Button) dialog.findViewById(com.belroria.blue.R.id.mark_as_spam_domain);
		domainButton.setText(x.getFormattedString("spam_dialog_mark_domain_v2", com.belroria.blue.R.string.spam_dialog_mark_domain_v2, trustedDomain));

		Button addressButton = (Button) dialog.findViewById(com.belroria.blue.R.id.mark_as_spam_address);
		addressButton.setText(x.getString("spam_dialog_mark_address", com.belroria.blue.R.string.spam_dialog_mark_address));

		// When the domain is already its own top-level domain, the extra button would offer the
		// same choice, so it is hidden.
		if (TextUtils.equals(trustedDomain, trustedTld)) {
			dialog.findViewById(com.belroria.blue.R.id.mark_as_spam_tld).setVisibility(View.GONE);
		} else {
			Button tldButton = (Button) dialog.findViewById(com.belroria.blue.R.id.mark_as_spam_tld);
			tldButton.setText(x.getFormattedString("spam_dialog_mark_tld", com.belroria.blue.R.string.spam_dialog_mark_tld, trustedTld));
		}

		Button cancelButton = (Button) dialog.findViewById(com.belroria.blue.R.id.mark_as_spam_cancel);
		cancelButton.setText(x.getString("cancel_action", com.belroria.blue.R.string.cancel_action));
		cancelButton.setOnClickListener(view -> dialog.dismiss());

		View.OnClickListener clickListener = view -> {
			// selectedMessages may have been cleared, for example by the spam confirmation in
			// onConfirmed, before a button is tapped.
			if (selectedMessages == null) {
				dialog.dismiss();
				UiUtils.makeToast(getActivity(), StringResolver.getInstance().getString("mail_spam_error",
						com.belroria.blue.R.string.mail_spam_error), false).show();
				return;
			}

			// 0 = address, 1 = domain, 2 = top level domain
			int trustLevel = 0;
			if (view.getId() == com.belroria.blue.R.id.mark_as_spam_domain) {
				trustLevel = 1;
			} else if (view.getId() == com.belroria.blue.R.id.mark_as_spam_tld) {
				trustLevel = 2;
			}

			markAsSpam(selectedMessages, trustLevel);
			dialog.dismiss();
		};

		domainButton.setOnClickListener(clickListener);
		addressButton.setOnClickListener(clickListener);
		// The listener is set even when the button is hidden, which is harmless because a gone
		// view receives no taps.
		dialog.findViewById(com.belroria.blue.R.id.mark_as_spam_tld).setOnClickListener(clickListener);

		dialog.show();
		dialog.getCurrentFocus();
	}

	public void addSystemMsgHeader()
	{
		// Headers are added only in the full list: not in picker mode, not embedded, and only
		// while a list view exists.
		if( !isPickerMode() && !isEmbedded() && !listener.isFolderLoaded() && listView != null ) {
			SystemMsgView view = getSystemMsgView();

			ActivityHolder activityHolder = ActivityHolder.getInstance();

			InAppMessage inAppMessage = activityHolder.getCurrentMessage();

			// Removed first so repeated calls never add the same header twice. Removing a header
			// that is not present does nothing.
			listView.removeHeaderView( view );
			if( inAppMessage != null ) {
				view.setSystemMsg( inAppMessage );
				// Flags the view when this is the only pending system message.
				view.setLastMsg( activityHolder.getMessageCount() == 1 );

				listView.addHeaderView( view, inAppMessage, true );
				view.invalidate();
				AnalyticsLogger.reportSystemMessageShown(inAppMessage.getIdentifier(), inAppMessage.getType(),
						inAppMessage.getTitle(), inAppMessage.getMessageText(),
						inAppMessage.getActionText(), inAppMessage.getSecondActionText(),
						inAppMessage.getThirdActionText(), inAppMessage.isCancelable());
			}

			if( needsRefresh ) {
				updateList( true );
			}
		}
	}

	public final void addStatusBarHeader() {
		if( !isPickerMode() && !isEmbedded() && !listener.isFolderLoaded() && listView != null ) {
			StatusBarView h = getStatusBarView();
			listView.removeHeaderView( h );
			// When tabs are docked to the bottom, the status bar scrolls as a list header.
			// Otherwise it is pinned as an overlay at the bottom of an ancestor layout.
			if( Blue.isDockTabsToBottom() ) {
				listView.addHeaderView( h, null, true );
			} else {
				// A view can have only one parent, so it is detached from any earlier parent
				// before being added again. Adding it while still attached throws
				// IllegalStateException.
				ViewGroup vg = (ViewGroup) h.getParent();
				if( vg != null ) {
					vg.removeViewInLayout( h );
				}
				if( this instanceof PeopleFragment ) {
					// The ancestor depth and type are tied to the layouts these fragments inflate:
					// four levels up to a FrameLayout here, two levels up to a RelativeLayout
					// below. Changing either layout breaks these casts.
					FrameLayout parent = (FrameLayout) listView.getParent().getParent().getParent().getParent();
					// -1 and -2 are MATCH_PARENT and WRAP_CONTENT.
					FrameLayout.LayoutParams flayout = new FrameLayout.LayoutParams( -1, -2 );
					flayout.gravity = Gravity.BOTTOM;
					h.setLayoutParams( flayout );
					parent.addView( h );
				} else {
					RelativeLayout parent = (RelativeLayout) listView.getParent().getParent();
					RelativeLayout.LayoutParams rlayout = new RelativeLayout.LayoutParams( -1, -2 );
					rlayout.addRule( RelativeLayout.ALIGN_PARENT_BOTTOM );
					h.setLayoutParams( rlayout );
					parent.addView( h );
				}

				// Posted so it runs after the list has been laid out. Before that,
				// listView.getWidth() can still be 0.
				listView.post( new Runnable() {
					@Override
					public void run() {
						h.getLayoutParams().width = listView.getWidth();
						h.requestLayout();
					}
				} );
			}
			if( folders != null ) {
				// Null accounts are dropped, and the first remaining one is shown in the status
				// bar.
				ArrayList<MailAccount> tmpList = new ArrayList<MailAccount>();
				for( MailAccount m : folders ) {
					if( m != null ) {
						tmpList.add( m );
					}
				}

				h.setAccount( tmpList.get( 0 ) );

				h.invalidate();

				headerAttached = true;
			}

		}
	}

	@Override
	public void onConfirmed(int dialogId, boolean checked) {
		// The spam confirmation is handled apart from the numbered dialog ids in the else branch.
		if (dialogId != com.belroria.blue.R.id.dialog_confirm_spam) {
			switch (dialogId) {
				case 0: {
					if (messageController != null) {
						// In single-account mode only the open folder is synced. Otherwise each
						// account syncs its folder of the current type, and accounts without such
						// a folder are skipped.
						if (currentFolder != null && singleAccountMode) {
							messageController.synchronizeFolder(currentFolder, folderName, controllerListener);
						} else if (folders != null && folderType != null) {
							for (MailAccount account : folders) {
								String name = UiUtils.getFolderNameForType(account, folderType);
								if (!StringUtils.isEmpty(name)) {
									messageController.synchronizeFolder(account, name, controllerListener);
								}
							}
						}
					}
					onRefreshRequested();
					break;
				}
				case 1: {
					// A single pending message takes priority over a bulk action. The break leaves
					// pendingBulkAction untouched for a later confirmation.
					if (selectedMessage != null) {
						deleteMessage(selectedMessage);
						selectedMessage = null;
						break;
					}
					if (pendingBulkAction) {
						deleteSelected();
						pendingBulkAction = false;
					}
					break;
				}
				case 2: {
					if (selectedMessage != null) {
						archiveMessage(selectedMessage);
						selectedMessage = null;
						break;
					}
					if (pendingBulkAction) {
						archiveSelected();
						pendingBulkAction = false;
					}
					break;
				}
				case 3: {
					deleteMessages(getSelectedMessages());
					if (actionMode != null) {
						actionMode.finish();
					}
					break;
				}
				case 4: {
					archiveMessages(getSelectedMessages());
					if (actionMode != null) {
						actionMode.finish();
					}
					break;
				}
				case 5: {
					new AsyncTask<Void, Void, Void>() {
						@Override
						public Void doInBackground(Void... params) {
							MessageListFragment fragment = MessageListFragment.this;
							MailAccount account;
							// The account comes from the open folder in single-account mode,
							// otherwise from the forwarded message's folder. Nothing is loaded when
							// neither yields one.
							if (!fragment.singleAccountMode || (account = fragment.currentFolder) == null) {
								if (MessageListFragment.this.pendingForwardMessage != null) {
									MailFolder folder = MessageListFragment.this.pendingForwardMessage.getFolder();
									if (folder != null) {
										account = (MailAccount) folder.getAccount();
									} else {
										account = null;
									}
								} else {
									account = null;
								}
							}
							if (account != null) {
								messageController.downloadAttachments(account, MessageListFragment.this.pendingForwardMessage,
										MessageListFragment.controllerListenerOf(MessageListFragment.this));
							}
							return null;
						}

						@Override
						public void onPreExecute() {
							MessageListFragment.assignProgressDialog(MessageListFragment.this,
									ProgressDialogFragment.newInstance(
											StringResolver.getInstance().getString("downloading_attachments", com.belroria.blue.R.string.downloading_attachments),
											StringResolver.getInstance().getString("downloading_attachments", com.belroria.blue.R.string.downloading_attachments)));
							MessageListFragment.progressDialogOf(MessageListFragment.this).setCancelable(true);
							if (MessageListFragment.this.getFragmentManager() != null && MessageListFragment.progressDialogOf(MessageListFragment.this) != null) {
								MessageListFragment.progressDialogOf(MessageListFragment.this).show(MessageListFragment.this.getFragmentManager(), null);
							}
						}
					}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
					break;
				}
				case 6:
					reportSpam(selectedMessages);
					break;
				case 7:
					markAsNotSpam(selectedMessages);
					break;
				case 8: {
					new AsyncTask<Void, Void, Void>() {
						@Override
						public Void doInBackground(Void... params) {
							if (MessageListFragment.this.pendingForwardMessage == null) {
								return null;
							}
							MessageListFragment fragment = MessageListFragment.this;
							String folder;
							MailAccount account;
							// The folder name follows the same choice as the account: the open
							// folder in single-account mode, otherwise the message's own folder.
							if (fragment.singleAccountMode && (account = fragment.currentFolder) != null) {
								folder = fragment.folderName;
							} else if (MessageListFragment.this.pendingForwardMessage != null) {
								MailFolder messageFolder = MessageListFragment.this.pendingForwardMessage.getFolder();
								if (messageFolder != null) {
									account = (MailAccount) messageFolder.getAccount();
									folder = messageFolder.getName();
								} else {
									account = null;
									folder = null;
								}
							} else {
								account = null;
								folder = null;
							}
							if (account != null) {
								try {
								messageController.loadMessageFull(account, folder,
										MessageListFragment.this.pendingForwardMessage.getUid(),
										MessageListFragment.this.pendingForwardMessage.getMessageId(),
										MessageListFragment.controllerListenerOf(MessageListFragment.this),
										false, false, true, false, false, false);
								} catch (MessagingException e) {
									// The Message-ID header could not be read: nothing is loaded.
								}
							}
							return null;
						}

						@Override
						public void onPreExecute() {
							MessageListFragment.assignProgressDialog(MessageListFragment.this,
									ProgressDialogFragment.newInstance(
											StringResolver.getInstance().getString("downloading_message", com.belroria.blue.R.string.downloading_message),
											StringResolver.getInstance().getString("downloading_message", com.belroria.blue.R.string.downloading_message)));
							MessageListFragment.progressDialogOf(MessageListFragment.this).setCancelable(true);
							if (MessageListFragment.this.getFragmentManager() != null && MessageListFragment.progressDialogOf(MessageListFragment.this) != null) {
								MessageListFragment.progressDialogOf(MessageListFragment.this).show(MessageListFragment.this.getFragmentManager(), null);
							}
						}
					}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
					break;
				}
				case 9:
				case 10:
				case 11:
				case 12:
				case 13: {
					if (selectedMessage != null) {
						setActiveConversation((LocalStore.MessageRecord) selectedMessage);
					}
					switch (dialogId) {
						case 9:
							if (selectedMessage != null) {
								performDelete(Collections.singletonList(selectedMessage), conversationMode, true);
								selectedMessage = null;
							}
							break;
						case 10:
							// A pendingPosition of -1 means no row is pending. It is reset after
							// use so a repeated confirmation does nothing.
							if (pendingPosition > -1) {
								applyFlagToItem(pendingPosition, MessageFlag.SEEN, true, conversationMode, true);
								pendingPosition = -1;
							}
							break;
						case 11:
							if (pendingPosition > -1) {
								applyFlagToItem(pendingPosition, MessageFlag.SEEN, false, conversationMode, true);
								pendingPosition = -1;
							}
							break;
						case 12:
							if (selectedMessage != null) {
								moveClusterMessages(Collections.singletonList(selectedMessage), conversationMode, true);
								selectedMessage = null;
							}
							break;
						case 13:
							if (selectedMessage != null) {
								archiveEntries(Collections.singletonList(selectedMessage), conversationMode, true);
								selectedMessage = null;
							}
							break;
						default:
							break;
					}
					// The user chose to remember the choice: apply to the whole cluster from now on
					if (checked) {
						Blue.setExecuteOnCluster(true);
						Blue.setShowExecuteClusterConfirm(false);
						listener.onClusterSettingsChanged();
						// Settings are saved off the UI thread because commit() writes
						// synchronously.
						AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
							@Override
							public void run() {
								SharedPreferences.Editor editor = BluePreferences.getInstance(appContext).getStorage().edit();
								Blue.save(editor);
								editor.commit();
							}
						});
					}
					break;
				}
				default:
					break;
			}
		} else {
			reportSpam(selectedMessages);
			selectedMessages = null;
		}
	}

	/**
	 * Expects actionMode to be set already. The "select all" item is kept in menuItem so its title
	 * can be changed later.
	 */
	public void initActionMode() {
		View view = LayoutInflater.from(getActivity()).inflate(com.belroria.blue.R.layout.custom_action_mode_text, null);
		actionMode.setCustomView(view);
		setActionModeColor(Blue.getActionbarColor());
		Menu menu = actionMode.getMenu();
		actionMode.getMenuInflater().inflate(com.belroria.blue.R.menu.message_list_multi_actionbar_ctx, menu);
		menuItem = menu.findItem(com.belroria.blue.R.id.select_all);
		String title = StringResolver.getInstance().getString("edit_mark_all_action_bar", com.belroria.blue.R.string.edit_mark_all_action_bar);
		menuItem.setTitle(title);
		actionModeCallback.setActive(true);
	}

	/**
	 * A position of -1 means no row and yields null. A non-empty uuid must match column 17 of the
	 * row, or null is returned, so a row that moved under the position is not mistaken for
	 * another. A load failure also yields null.
	 */
	public MessageItem getMessage(int position, String uuid) {
		if (position == -1) {
			return null;
		}
		Cursor item = (Cursor) cursorAdapter.getItem(position);
		if (!StringUtils.isEmpty(uuid) && !uuid.equals(item.getString(17))) {
			return null;
		}
		MailAccount account = getAccount(item);
		try {
			LocalStore.MessageRecord message = InfraUtils.getLocalStore(account).new MessageRecord();
			message.loadFromCursor(item);
			return message;
		} catch (StoreException e) {
			return null;
		}
	}

    public class SwipeItemHolder extends SnoozeTarget implements View.OnClickListener {
        public CustomViewSwipeLayout swipeLayout;
        public View actionsContainer;
        public CheckBox checkBox;
        public List<SwipeBaseActionView> actionViews = new ArrayList<>();

        public SwipeItemHolder() {
            this.actionViews = new ArrayList<>();
        }

        @Override
        public void onClick(View v) {
            // An index of -1 means the holder has no position. Only the checkbox id toggles
            // selection.
            if(index > -1) {
                int viewId = v.getId();
                if(viewId == R.id.selected_checkbox) {
                    int index2 = index;
                    if(binder != null) {
                        binder.mapPosition(index2);
                    }

                    onCheckboxToggled(index2);
                }
            }
        }
    }

    /**
     * Any one of the first four conditions allows a refresh, but batch mode or an outbox/remote
     * folder always blocks it.
     */
    public boolean isRefreshable() {
        return (isListLoaded || !isFlagged() || !isPendingRefresh() || isCurrentFolderLoadable())
                && !batchMode && !isOutboxOrRemote();
    }

    /**
     * Returns false without loading when single-account mode has no current folder, when
     * multi-account mode has no adapters, or when not every item is selected.
     */
    public boolean loadMessages(boolean forceLoad) {
        String actualFolder = folderName;
        if (singleAccountMode) {
            if (currentFolder == null) {
                return false;
            }
            // An empty folder name falls back to the account's default folder. The field itself
            // keeps its value.
            if (StringUtils.isEmpty(actualFolder)) {
                actualFolder = currentFolder.getInboxFolderName();
            }
        } else if (adapters == null) {
            return false;
        }

        if (!areAllSelected())
            return false;

        if (!areAllFlagsSet()) {
            if (listener != null && listener.isLoadingMore()) {
                setLoadingState(true);
            } else {
                updateFooter(0, true, filterType, true);
            }
        }

        // Every checked-message slot is reset to true before the load starts.
        if (checkedMessages != null) {
            for (int i = 0; i < checkedMessages.length; i++) {
                checkedMessages[i] = true;
            }
        }

        // Without a local search, only single-account mode issues a load, with no filter group and
        // no local-only or force flags.
        if (!isLocalSearch()) {
            if (singleAccountMode) {
                folderFetcher.prepare(currentFolder);
                messageController.synchronizeFolder(currentFolder, actualFolder, folderFetcher, conversationMode, filterType, null,
                        false, false);
                currentFolder.advanceLoadMoreDate(actualFolder, filterType);
            }
        } else {
            EqualityContract search = localSearch.getFilterGroup();
            loader = search;
            // The unread or flagged leaf is added to the group object held by the search, so each
            // call adds one more leaf to that same group.
            if (search != null && search instanceof FilterGroup) {
                FilterGroup searchConditions = (FilterGroup) search;
                if (filterType == MailAccount.FilterType.UNREAD) {
                    FilterCondition tmpCondition = new FilterCondition();
                    tmpCondition.setCriteria(FilterCondition.Kind.UNREAD, "");
                    searchConditions.addLeaf(tmpCondition);
                } else if (filterType == MailAccount.FilterType.FLAGGED) {
                    FilterCondition tmpCondition = new FilterCondition();
                    tmpCondition.setCriteria(FilterCondition.Kind.FLAGGED, "");
                    searchConditions.addLeaf(tmpCondition);
                }
            }

            if (singleAccountMode) {
                // listener is dereferenced here without the null check used above. The search
                // stays local while the list is filtered or loading more.
                final boolean searchLocalOnly = listener.isFiltered() || listener.isLoadingMore();
                messageController.synchronizeFolder(currentFolder, actualFolder, folderFetcher, conversationMode, filterType, loader,
                        searchLocalOnly, forceLoad);
                // The load-more date advances right after the load is issued, in both branches.
                currentFolder.advanceLoadMoreDate(actualFolder, filterType);
            }
        }
        return true;
    }

    public final void processMessages(List<MessageItem> messages) {
        processBulkByAccount(messages, 0);
    }

    public final void applyFlagAt(int targetPosition, MessageFlag flag, boolean markDone) {
        applyFlagAtPosition(targetPosition, flag, markDone, conversationMode);
    }


    public void refreshIfDirty() {
        if (!isDirty) {
            return;
        }
        updateTitle();
        if (!isLocalSearch()) {
            updateProgress();
        }
    }

    public void tintActionBar(int color) {
        Activity activity = getActivity();

        // The platform's own close button is looked up by name first, then the app's id. If
        // neither exists the call does nothing. The parent view is the one tinted.
        View view = activity.findViewById(Resources.getSystem().getIdentifier("action_mode_close_button", "id", "android"));
        if (view == null) {
            view = activity.findViewById(com.belroria.blue.R.id.action_mode_close_button);
        }
        if (view == null) {
            return;
        }

        ((View) view.getParent()).setBackgroundColor(color);
    }

    public MessageReference getReferenceForPosition(final int position) {
        return getMessageReferenceAt(position);
    }

    public boolean hasClusterBulkAction() {
        // Returns true at the first selected row that qualifies, so the full list is scanned only
        // when none does.
        if (!isSwipeEnabled() || !this.conversationMode || !Blue.isExecuteOnCluster()) {
            return false;
        }
        this.binder.mapPosition(0);
        int size = this.cursorAdapter.getCount();
        for (int i = 0; i < size; i++) {
            Cursor cursor = (Cursor) this.cursorAdapter.getItem(i);
            if (this.selectedIds.contains(Long.valueOf(cursor.getLong(this.idColumnIndex))) && shouldShowBulkAction(cursor)) {
                return true;
            }
        }
        return false;
    }

    public void moveListToFolder(List<MessageItem> messages, String folderName) {
        moveListToFolderSafe(messages, folderName, conversationMode);
    }

    /**
     * Each group from groupByFolder is moved to the folder named by its key, except groups named
     * "-NONE-". After that, one background rule is added per distinct sender in the group.
     */
    public void processBulkByAccount(List<MessageItem> messages, int states) {
        Iterator<Map.Entry<MailAccount, List<MessageItem>>> it = groupByFolder(messages).entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<MailAccount, List<MessageItem>> item = it.next();
            MailAccount account = item.getKey();
            String folderName = account.getName();
            if (!"-NONE-".equals(folderName)) {
                moveListToFolder(item.getValue(), folderName);
                Set<String> seen = new HashSet();
                List<MessageItem> items = item.getValue();
                for (MessageItem item2 : items) {
                    // The sender key is the first sender's address. It falls back to the display
                    // name when the address is empty or the literal "null". Messages with no
                    // usable sender add no rule.
                    String shortInfo = null;
                    Address[] addresses = item2.getFrom();
                    if (!(addresses == null || addresses.length <= 0 || addresses[0] == null)) {
                        shortInfo = addresses[0].getAddress();
                        if (StringUtils.isEmpty(shortInfo) || "null".equalsIgnoreCase(shortInfo)) {
                            shortInfo = UiUtils.getDisplayName(addresses[0]);
                        }
                    }
                    // The seen set is per group, so three messages from a, a and b add two rules.
                    // The same sender in two groups adds a rule in each.
                    if (!(StringUtils.isEmpty(shortInfo) || seen.contains(shortInfo))) {
                        this.messageController.addRuleInBackground(account, shortInfo, String.valueOf(item2.getFolder().getId()), folderName, states);
                        seen.add(shortInfo);
                    }
                }
            }
        }
    }

    public final void applyFlagAtPosition(int targetPosition, MessageFlag flag, boolean markDone, boolean grouping) {
        applyFlagToItem(targetPosition, flag, markDone, grouping, false);
    }

    public void restoreCursor() {
        if (lastClosedCursor != null) {
            final CursorAdapter adapter = cursorAdapter;
            if (adapter != null && adapter.getCursor() == null) {
                cursorAdapter.swapCursor(lastClosedCursor);
            }
        }
    }

    public final void loadThreadArguments(boolean force) {
        Bundle arguments = getArguments();
        if (arguments == null) {
            return;
        }
        conversationMode = arguments.getBoolean("threadedList", false);
        batchMode = arguments.getBoolean("isThreadedDisplay", false);
        // Missing ids default to -1, and later checks treat values of 0 or below as absent.
        currentMessageId = arguments.getLong("threadId", -1);
        lastFetchTime = arguments.getLong("threadParentId", -1);
        lastOpenTime = arguments.getLong("threadGroupId", -1);
        lastPageTime = arguments.getLong("threadParentGroupId", -1);
        lastLoadTime = arguments.getLong("threadContactId", -1);
        arguments.getBoolean("isLaterboard", false);
        calledFromParentThread = arguments.getBoolean("isCalledFromParentThread", false);
        contactBundle = arguments.getBundle("contactPerAccount");
        // With force set, an existing search is kept and the argument's search is used only if
        // none exists.
        if (!force || this.localSearch == null) {
            this.localSearch = (LocalSearch) arguments.getParcelable("searchObject");
        }
        if (this.localSearch != null) {
            initFromSearch();
        }
    }

    public long getFirstCursorId() {
        // Returns 0 when there are no ids or the first entry is null.
        if (this.cursorIds == null || this.cursorIds.length <= 0 || this.cursorIds[0] == null) {
            return 0;
        }
        return this.cursorIds[0];
    }

    /**
     * Swiping needs cluster conversations on, no local search, and a folder type other than LATER,
     * DONE or FLAGGED.
     */
    public boolean isSwipeEnabled() {
        return Blue.isClusterConversations() && !isLocalSearch()
                && getFolderType() != MailAccount.FilterType.LATER
                && getFolderType() != MailAccount.FilterType.DONE
                && getFolderType() != MailAccount.FilterType.FLAGGED;
    }

    public void moveListToFolderSafe(List<MessageItem> messages, String folderName, boolean refreshList) {
        moveList(messages, folderName, refreshList, false);
    }

    /**
     * The search is rebuilt from scratch, so earlier conditions are dropped. The thread-group
     * condition is added only when hasMoreMessages becomes false. currentFolder and listener must
     * be non-null.
     */
    public void toggleThreadView() {
        hasMoreMessages = !hasMoreMessages;
        localSearch = new LocalSearch();
        localSearch.addAccountUuid(currentFolder.getUuid());
        localSearch.addCondition(SearchSpecification.SearchField.THREAD_ID, String.valueOf(currentMessageId), SearchSpecification.Operator.EQUALS);
        if (!hasMoreMessages) {
            localSearch.addCondition(SearchSpecification.SearchField.THREAD_GROUP_ID, String.valueOf(lastOpenTime), SearchSpecification.Operator.EQUALS);
        }
        lastUpdateTime = System.currentTimeMillis();
        reloadList(true);
        listener.onRefresh();
    }

    public void applyFlagToItem(int targetPosition, MessageFlag flag, boolean markDone, boolean grouping,
                                boolean updateCurrent) {
        // -1 means no position and is a no-op.
        if (targetPosition == -1) {
            return;
        }

        boolean clusterMode = isSwipeEnabled();
        boolean singleMode = isFlatList() && clusterMode;
        boolean threadingEnabled = grouping;
        // The execution settings apply only when updateCurrent is false. Otherwise the modes
        // derived above are used as they are.
        if (!updateCurrent) {
            if (Blue.isExecuteOnConversation()) {
                if (!Blue.isExecuteOnCluster()) {
                    clusterMode = false;
                }
            } else if (Blue.isExecuteOnCluster()) {
                singleMode = true;
            } else {
                threadingEnabled = false;
            }
        }

        try {
            Cursor cursor = (Cursor) cursorAdapter.getItem(targetPosition);

            final String accountUuid = cursor.getString(16);
            MailAccount account = preferences.getAccount(accountUuid);
            // The cluster id column depends on the group-conversations setting. A value of -1
            // switches to column 27 and marks the row as a single message.
            long clusterId = Blue.isGroupConversations() ? cursor.getInt(33) : cursor.getInt(15);
            boolean isSingleMessage = clusterId == -1;

            if (isSingleMessage) {
                clusterId = cursor.getLong(27);
            }
            // A single message keeps threaded handling only in cluster mode.
            threadingEnabled = threadingEnabled && (!isSingleMessage || clusterMode);

            if (threadingEnabled && shouldShowConversations() && cursor.getInt(48) > 1) {
                account.getRemoteStore();
                MessageFlag clusterFlag = flag;
                if (clusterMode || singleMode) {
                    messageController.setReadStatus(account, cursor.getInt(13),
                            cursor.getLong(26), clusterFlag, markDone, false);
                } else {
                    List<Long> clusterIds = Collections.singletonList(clusterId);
                    messageController.setFlagsForIds(account, clusterIds, clusterFlag, markDone, null, Blue.isGroupConversations());
                }

                // The snackbar appears only when a single message's cluster was marked as seen,
                // not when it was marked unseen.
                if (isSingleMessage && clusterFlag == MessageFlag.SEEN && markDone) {
                    UiUtils.showSnackbar(getActivity(),
                            StringResolver.getInstance().getString("cluster_mark_all_read",
                                    com.belroria.blue.R.string.cluster_mark_all_read), false).show();
                }
            } else {
                long id = cursor.getLong(0);
                LocalStore.FolderEntry messageFlags = createFolderView(
                        getMessageName(account, cursor.getLong(13)), account).folder;
                messageController.setFlagsOnIds(account,
                        Collections.singletonList(id), flag, markDone, Collections.singleton(messageFlags));
            }
        } catch (Exception e) {
            Blue.notifyException(e, null);
        }
    }

    public final boolean isFlatList() {
        return !isConversationListDisabled();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        initSpans();
        this.inflater = inflater;
        restoreState();
        setupSlidingLayout();
        View contentView = createContentView();
        setupViews(inflater, contentView);
        setupListView();
        listView.setVerticalFadingEdgeEnabled(false);

        if (batchMode) {
            int color = ThemeSettings.get().secondaryText;
            listView.setBackgroundColor(color);
        }

        showEditBottomBar(contentView);
        isRefreshing2 = true;
        if (batchMode) {
            setupReplyActions((RelativeLayout) footerView3);
        }

        accountLoader = null;
        // Holders from a previous view are dropped before the adapter is built; onDestroyView
        // clears them too.
        itemHolders.clear();
        initListView();
        updateSortOrder();

        // Loaders start when there are no cursors yet, or when the account count no longer matches
        // the cursor count.
        if (cursors != null) {
            if (accountUuids != null && accountUuids.length != cursors.length) {
                initLoaders();
            }
        } else {
            initLoaders();
        }

        // The resume hook runs here only when tabs are not docked at the bottom by setting or by
        // the activity.
        if (!Blue.isDockTabsToBottom() && !((MessageList) getActivity()).tabsDocked) {
            onResumeHook();
        }
        return contentView;
    }

    /**
     * The first row for which findMessage returns a message is marked seen. The deleted callback
     * and snackbar follow even when no row matched.
     */
    public final void findFirstUnread() {
        MessageItem uid = null;
        for (int i = 0; i < this.cursorAdapter.getCount(); i++) {
            MessageItem message = getMessage(i, activeAccountUuid);
            if (message != null) {
                uid = message;
                break;
            }
        }

        if (uid != null) {
            messageController.markListSeenNow(Collections.singletonList(uid), !hasMoreMessages, false, false);
        }
        this.listener.onConversationDeleted();
        UiUtils.showSnackbar(getActivity(), StringResolver.getInstance()
                .getString("conversation_deleted", com.belroria.blue.R.string.conversation_deleted), true).show();
    }

    public ContactSuggestionAdapter.SearchMode getSearchMode() {
        return searchMode;
    }

    public boolean isThreadFlagged(int position) {
        if (conversationMode && isSwipeEnabled()) {
            return isClusterAt(position);
        }
        return false;
    }

    public final void moveList(List<MessageItem> messages, String folderName, boolean isCluster, boolean refreshListNow) {
        applyBulkAction(messages, folderName, BulkAction.MOVE, false, isCluster, refreshListNow);
        highlightMessages(messages);
    }

    /**
     * This toggles the flag: a column value of exactly 1 clears it, and anything else sets it. -1
     * is a no-op.
     */
    public final void applyFlagFromColumn(MessageFlag flag, int columnIndex, int currentZoomLevel) {
        if (currentZoomLevel == -1) {
            return;
        }

        Cursor cursor = (Cursor) cursorAdapter.getItem(currentZoomLevel);
        boolean isSet = cursor.getInt(columnIndex) == 1;
        applyFlagAt(currentZoomLevel, flag, !isSet);
    }

    public void applyFlagToSelected(MessageFlag flag, boolean newState) {
        if (selectedIds.size() == 0) {
            return;
        }

        // Two lists are kept per account: per-message ids here and cluster ids in the next map. An
        // account can land in both.
        Map<MailAccount, List<Long>> accountMessages = new HashMap();
        Map<MailAccount, List<Long>> clusters = new HashMap<>();
        Set<MailAccount> accounts = new HashSet<>();
        new HashMap<>();
        boolean forceNonThreaded = isSwipeEnabled();
        boolean threadingEnabled = isFlatList();
        boolean singleMode = conversationMode;
        // The execution settings narrow the modes. Conversation on with cluster off drops the
        // forced non-threaded path. Conversation off with cluster on forces threading. Both off
        // disables cluster handling entirely.
        if (Blue.isExecuteOnConversation()) {
            if (!Blue.isExecuteOnCluster()) {
                forceNonThreaded = false;
            }
        } else if (Blue.isExecuteOnCluster()) {
            threadingEnabled = true;
        } else {
            singleMode = false;
        }

        binder.mapPosition(0);
        int count = cursorAdapter.getCount();
        for (int i = 0; i < count; i++) {
            Cursor cursor = (Cursor) cursorAdapter.getItem(i);
            long uid = cursor.getLong(idColumnIndex);

            if (selectedIds.contains(uid)) {
                String accountUuid = cursor.getString(16);
                MailAccount account = preferences.getAccount(accountUuid);
                accounts.add(account);

                // Column 48 is only read when the cursor has more than MIN_COLUMN_COUNT columns.
                // Reading index 48 needs at least 49 columns.
                if (singleMode && shouldShowConversations()
                        && cursor.getColumnCount() > MIN_COLUMN_COUNT
                        && cursor.getInt(48) > 1) {
                    // The cluster list is created before it is known whether anything goes into
                    // it, so an empty list is skipped at the end.
                    List<Long> simpleUids = clusters.get(account);
                    if (simpleUids == null) {
                        simpleUids = new ArrayList<>();
                        clusters.put(account, simpleUids);
                    }

                    long outboxId = Blue.isGroupConversations() ? cursor.getInt(33) : cursor.getInt(15);
                    boolean isSingleMessage = outboxId == -1;

                    // A cluster id of -1 marks a single message. Unless forceNonThreaded is set,
                    // it is flagged by its own id and the cluster steps are skipped.
                    if (isSingleMessage) {
                        if (!forceNonThreaded) {
                            List<Long> simpleDraftIds = accountMessages.get(account);
                            if (simpleDraftIds == null) {
                                simpleDraftIds = new ArrayList<>();
                                accountMessages.put(account, simpleDraftIds);
                            }
                            simpleDraftIds.add(cursor.getLong(0));
                            continue;
                        }
                        outboxId = cursor.getLong(27);
                    }

                    if (!forceNonThreaded && !threadingEnabled) {
                        simpleUids.add(outboxId);
                    } else {
                        messageController.setReadStatus(account, cursor.getInt(13), cursor.getLong(26), flag, newState, false);
                    }
                } else {
                    List<Long> accountIds = accountMessages.get(account);
                    if (accountIds == null) {
                        accountIds = new ArrayList<>();
                        accountMessages.put(account, accountIds);
                    }
                    accountIds.add(cursor.getLong(0));
                }
            }
        }

        // For each account, per-message flags are applied before cluster flags, and both calls
        // receive the same groupHash set.
        for (MailAccount account : accounts) {
            List<Long> clusterUids = accountMessages.get(account);
            List<Long> messageUids = clusters.get(account);
            Set<LocalStore.FolderEntry> groupHash = new HashSet<>();

            if (clusterUids != null) {
                messageController.setFlagsOnIds(account, clusterUids, flag, newState, groupHash);
            }
            if (messageUids != null && !messageUids.isEmpty()) {
                messageController.setFlagsForIds(account, messageUids, flag, newState, groupHash, Blue.isGroupConversations());
            }
        }
        listener.onMessageOpened(activeMessage);
    }

    /**
     * Valid positions are shifted by the header count. Anything outside 0..count-1 gives -1.
     */
    public int toAdapterPosition(int listViewPosition) {
        if (listViewPosition >= 0 && listViewPosition < getListAdapter().getCount()) {
            return listViewPosition + listView.getHeaderViewsCount();
        }
        return -1;
    }

    /**
     * Selection state is reset before the dependent views and the adapter are refreshed, so they
     * all read an empty selection.
     */
    public void clearSelection() {
        selectedIds.clear();
        selectedPositions.clear();
        selectedCount = 0;
        actionState = 0;

        updateActionBarTitle();
        updateMenuState();
        refreshViews();
        updateSelectionBar();
        updateSelectionState();
        updateSelectionActions();
        updateFlagState();
        updateToolbarVisibility();
        refreshConversationState();

        ((BaseAdapter) getListAdapter()).notifyDataSetChanged();
    }

    /**
     * Gets the position of the message in the list.
     *
     * @param message
     */
    public int getMessagePosition(final MessageReference message) {
        // Always forces a fresh scan and caches the position it finds.
        return findMessagePosition(message, true);
    }

    public boolean isAdapterEmpty() {
        final BaseAdapter adapter = cursorAdapter;
        return adapter != null && adapter.isEmpty();
    }

    public final boolean applyBulkAction(List<MessageItem> messages, String destination, BulkAction action,
                                         final boolean messageAtBottom, boolean reloadList, boolean threading) {
        Map<String, List<MessageItem>> groups = new HashMap<>();

        // Messages are grouped by source folder. A non-empty folderName on the fragment replaces
        // each message's own folder, so in that case all messages form one group.
        for (MessageItem messageRef : messages) {
            String folder = messageRef.getFolder().getName();
            if (!StringUtils.isEmpty(folderName)) {
                folder = folderName;
            }
            // Messages already in the destination folder are left out and never reach the
            // controller.
            if (!folder.equals(destination)) {
                List<MessageItem> group = groups.get(folder);
                if (group == null) {
                    group = new ArrayList<>();
                    groups.put(folder, group);
                }
                group.add(messageRef);
            }
        }

        for (String folder : groups.keySet()) {
            List<MessageItem> part = groups.get(folder);
            // The account is taken from the first message of each group. Every message in the
            // group is assumed to share it.
            MailAccount account = (MailAccount) part.get(0).getFolder().getAccount();
            boolean isArchive = action == BulkAction.ARCHIVE;
            final boolean ignoreTop = Blue.isGroupConversations() || messageAtBottom && !hasMoreMessages;
            boolean isChild = !messageAtBottom && isSwipeEnabled();
            boolean isSingle = isFlatList();
            boolean isUnifiedMode = false;
            // As in applyFlagToItem, the execution settings adjust the modes unless threading is
            // passed in as true.
            if (!threading) {
                if (Blue.isExecuteOnConversation()) {
                    isChild = isChild && Blue.isExecuteOnCluster();
                } else {
                    if (Blue.isExecuteOnCluster()) {
                        isSingle = true;
                    } else {
                        reloadList = false;
                    }
                }
            }

            if (isArchive) {
                if (reloadList && shouldShowConversations() || messageAtBottom) {
                    messageController.processListFlags(part, ignoreTop, isSingle && isChild, isUnifiedMode);
                } else {
                    messageController.processWithFlag(part, null);
                }

                AnalyticsLogger.logArchiveMessages(currentFolder, part, folder, true);
            } else {
                if (currentFolder != null) {
                    isUnifiedMode = currentFolder.isUnifiedAccount();
                }
                if (reloadList && shouldShowConversations() || messageAtBottom) {
                    messageController.moveMessagesToFolder(account, folder, part, destination, ignoreTop, isChild, isSingle && isChild,
                            isUnifiedMode);
                } else {
                    messageController.moveListToFolder(account, folder, part, destination, null, isUnifiedMode);
                }

                AnalyticsLogger.logMoveMessage(account, part, folder, destination, isArchive);
            }
        }

        // The result is always true.
        return true;
    }

    public void toggleThreadFlag(MessageFlag flag) {
        updateThreadFlag(flag, !accountRef.isSet(flag));
    }

    public final void setThreadFlag(final long rootId, MessageFlag flag, boolean markAll) {
        // Without a current folder or with a non-positive root this does nothing. Controller
        // failures are reported, not thrown.
        if (currentFolder != null && rootId > 0) {
            try {
                currentFolder.getRemoteStore();
                List<Long> ids = Collections.singletonList(rootId);
                messageController.setFlagsForIds(currentFolder, ids, flag, markAll, null, !hasMoreMessages);
            } catch (Exception e) {
                Blue.notifyException(e, null);
            }
        }
    }

    /**
     * The messages and group flag are stored on the fragment for use when the picker returns with
     * the request code mode. A null folder asks the picker to show the current folder.
     */
    public final void openFolderPicker(int mode, MailAccount account, MailFolder folderName,
                                       List<MessageItem> messageUids, boolean showGroup, boolean disableExecutionSettings) {
        // This stays set until the next picker call.
        ignoreExecutionSettings = disableExecutionSettings;
        Intent intent = new Intent(getActivity(), ChooseFolder.class);
        intent.putExtra("com.belroria.blue.ChooseFolder_account", account.getUuid());
        intent.putExtra("com.belroria.blue.ChooseFolder_selfolder", account.getSyncKey());
        intent.putExtra("com.belroria.blue.ChooseFolder_showDrafts", "no");
        if (folderName == null) {
            intent.putExtra("com.belroria.blue.ChooseFolder_showcurrent", "yes");
        } else {
            intent.putExtra("com.belroria.blue.ChooseFolder_curfolder", folderName.getName());
        }
        selectedMessages = messageUids;
        headerShown = showGroup;
        // onActivityResult moves these once the picker returns its folder.
        pendingMoveMessages = messageUids;
        moveAwaitingResult = showGroup;
        startActivityForResult(intent, mode);
    }

    public int findMessagePosition(MessageReference messageRef, boolean validateMessage) {
        return searchMessagePosition(messageRef, validateMessage, false);
    }

    public boolean isErrorFolder() {
        return Blue.ERROR_FOLDER_NAME.equals(folderName);
    }

    /**
     * The position is converted to a list position first. If no message is found there, nothing
     * happens.
     */
    public void undoItem(int position) {
        MessageItem item = getMessage(toListPosition(position));
        if (item == null) {
            return;
        }
        submitConversations(Collections.singletonList(item));
        AnalyticsLogger.reportItemUndone(getSwipeDescription());
        listener.onMessageOpened(activeMessage);
    }

    public void updateThreadFlag(MessageFlag flag, boolean markAll) {
        // The root is the thread id while hasMoreMessages is true, otherwise the group id. Values
        // of 0 or below do nothing.
        long rootId = hasMoreMessages ? currentMessageId : lastOpenTime;
        if (rootId > 0 && accountRef != null) {
            setThreadFlag(rootId, flag, markAll);
        }
    }

    public void updateFooterWithDays(int numMessages, boolean canLoadMore, MailAccount.FilterType status) {
        // While any flag is still unset, the count is forced to 0. That makes the early return
        // below fire even when canLoadMore is true.
        int messagesAvailable = areAllFlagsSet() ? numMessages : 0;
        if (!canLoadMore || messagesAvailable <= 0) {
            updateFooter(messagesAvailable, canLoadMore, status, true);
            return;
        }

        // currentFolder is dereferenced from here on, so this path needs it non-null whenever more
        // can be loaded and the count is positive.
        int daysLimit = Blue.getDaysToSyncInternal();
        if (folderName != null && !folderName.equals(currentFolder.getInboxFolderName()) && !folderName.equals(currentFolder.getAutoExpandFolderName())) {
            daysLimit = Blue.getOtherDaysToSyncInternal();
        }

        // The Exchange setting overrides the other-folder limit chosen just above, whichever
        // folder is shown.
        if (currentFolder.isExchangeAccount()) {
            daysLimit = Blue.getEasDaysToSyncInternal();
        }

        // The footer count comes from the sync-days setting, not from numMessages. If the limit is
        // -1, or the account is Exchange with a limit of exactly 14, the count is 8. Otherwise it
        // is 4. For example, an Exchange account at 14 days gets 8, and a non-Exchange account at
        // 7 days gets 4.
        if (daysLimit != -1 && (!currentFolder.isExchangeAccount() || daysLimit != 14)) {
            messagesAvailable = 4;
        } else {
            messagesAvailable = 8;
        }
        updateFooter(messagesAvailable, canLoadMore, status, true);
    }

    @Override
    public void onDestroyView() {
        if (footerView5 != null) {
            rootLayout.removeView(footerView5);
        }
        if (footerView4 != null) {
            footerView4.setVisibility(View.GONE);
        }
        // The list state is saved before the view is torn down so it can be restored on the next
        // onCreateView.
        listState2 = listView.onSaveInstanceState();
        // In batch mode the activity's thread display reference is cleared, so it does not outlive
        // this view.
        if (batchMode) {
            FragmentActivity activity = getActivity();
            if (activity != null) {
                ((MessageList) activity).setThreadDisplay(null);
            }
        }
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
            swipeRefreshLayout.reset();
        }
        // The footer belongs to the view that goes; the next view builds its own.
        footerView3 = null;
        itemHolders.clear();
        super.onDestroyView();
    }

    public class CompactItemHolder extends SnoozeTarget {
        public ImageView avatarView;
        public ImageView actionIcon;
        public TextView dateText;
        public TextView linkSender;
        public TextView linkText;
        public View bottomSpace;
    }

    public class ExpandableItemHolder extends MessageViewHolder {
        public ViewGroup container;
        public RecyclerView recyclerView;

        public boolean isExpanded;
        public SwipeItemHolder checkboxHolder;
        public boolean expanded;

        public ExpandableItemHolder() {
            super();
        }
    }

    public void updateSwipeActions(MailAccount account, SwipeItemHolder holder, String folder, boolean localSearch,
                                   boolean showOffline, boolean read, boolean marked, boolean spam, boolean anySelected) {
        // Action codes are enum ordinals, so reordering Blue.SwipeMenuAction changes which views
        // count as enabled.
        final Set<Integer> actionCodes = account.getSwipeMenuActionCodes(folder, localSearch, anySelected);
        for (SwipeBaseActionView actionView : holder.actionViews) {
            // The chip color is set only when it differs, which avoids redundant updates on
            // rebinding.
            if (actionView.getChipColor() != account.getChipColor()) {
                actionView.setChipColor(account.getChipColor());
            }
            final Blue.SwipeMenuAction action = actionView.getAction();
            if (actionCodes.contains(action.ordinal())) {
                actionView.setBackgroundColor(highlightColor);
                actionView.setOnClickListener(clickListener);
                actionView.setEnabled(true);
            } else {
                actionView.setOnClickListener(null);
                actionView.setEnabled(false);
            }

            if (actionView instanceof SwipeBaseActionView.CheckableActionView) {
                SwipeBaseActionView.CheckableActionView checkable = (SwipeBaseActionView.CheckableActionView) actionView;
                switch (action) {
                    case READ:
                        if (checkable.isChecked() != read || !checkable.isCheckedStateSet()) {
                            checkable.setChecked(read);
                        }
                        break;
                    case STAR:
                        if (checkable.isChecked() != marked || !checkable.isCheckedStateSet()) {
                            checkable.setChecked(marked);
                        }
                        break;
                    case SPAM:
                        if (checkable.isChecked() != spam || !checkable.isCheckedStateSet()) {
                            checkable.setChecked(spam);
                        }
                        break;
                    case DONE:
                        // The DONE toggle follows the showOffline argument, not a done flag of its
                        // own.
                        if (checkable.isChecked() != showOffline || !checkable.isCheckedStateSet()) {
                            checkable.setChecked(showOffline);
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Returns the row index of the message, or -1 if no row matches. Without doSearch, a cached
     * position above -1 wins and no scan runs. With doSearch, a found index is written back to
     * message.position.
     */
    public int searchMessagePosition(final MessageReference message, boolean doSearch, boolean fallbackSearch) {
        if (!doSearch) {
            int cachedPosition = message.position;
            if (cachedPosition > -1) {
                return cachedPosition;
            }
        }
        TextSource actionsState = messageActionsState;
        if (actionsState != null) {
            final String uid = message.uid;
            actionsState.getText();
            throw null;
        }
        ItemBinder itemBinder = binder;
        if (itemBinder != null) {
            itemBinder.mapPosition(0);
        }
        // With no adapter the count is 0, so the loop ends at once and the result is -1.
        int count = cursorAdapter != null ? cursorAdapter.getCount() : 0;
        int lookupPosition = 0;
        while (true) {
            if (lookupPosition >= count) {
                lookupPosition = -1;
                break;
            }
            Cursor cursor = (Cursor) cursorAdapter.getItem(lookupPosition);
            cursor.getString(16);
            cursor.getString(17);
            cursor.getLong(13);
            // Column 1 holds the row uid that is compared with message.uid.
            String rowUid = cursor.getString(1);
            cursor.getString(39);

            // An empty row uid never counts as an exact match. Each row is tested exactly, then by
            // prefix, so the first row passing either test wins, even if a later row matches
            // exactly.
            if (!StringUtils.isEmpty(rowUid) && rowUid.equals(message.uid)) {
                break;
            }

            if (fallbackSearch) {
                try {
                    // fall back to matching the uid part before its last dot
                    String lastThreadNumber = rowUid.substring(0, rowUid.lastIndexOf("."));
                    // Example: row uid "123.4" gives the prefix "123", which matches a message uid
                    // of "123.7".
                    if (message.uid.startsWith(lastThreadNumber)) {
                        break;
                    }
                } catch (Exception e) {
                }
            }
            lookupPosition++;
        }

        // Only a found position is cached, so a later call without doSearch still rescans after a
        // miss.
        if (doSearch && lookupPosition > -1) {
            message.position = lookupPosition;
        }
        return lookupPosition;
    }

    public boolean isNotThreadedDisplay() {
        return !batchMode;
    }

    public void flagAt(int position) {
        applyFlagFromColumn(MessageFlag.FLAGGED, 9, position);
    }

    public final void addNoteFooter() {
        // The note item is created and added only once. Later calls are no-ops.
        if (noteFooterItem == null) {
            Resources resources = getResources();
            int bottomBarItemsColor = Blue.getBottomBarItemsColor(getContext());
            // The dark main color is used only when the dark theme and icon inversion are both on.
            int noteColor = ThemeManager.getInstance().isDarkTheme && Blue.isDarkThemeInvertIcons()
                    ? resources.getColor(R.color.blue_main_color_dark) : bottomBarItemsColor;
            int markerColor = ThemeManager.getInstance().accentColor;
            StringResolver stringCache = StringResolver.getInstance();
            noteFooterItem = new FooterModel.ActionItem();
            noteFooterItem.accentColor = markerColor;
            noteFooterItem.iconRes = R.drawable.ic_personal_note;
            noteFooterItem.iconColor = noteColor;
            noteFooterItem.title = stringCache.getString("imail_footer_note_self", R.string.imail_footer_note_self);
            noteFooterItem.id = R.id.note;
            folderItems.add(noteFooterItem);
        }
    }

    // Updates the list footer for the given loading progress and filter.
    public void updateFooter(int progress, boolean knownLast, final MailAccount.FilterType filter, boolean persist) {

        // Without a footer view there is nothing to update. LATER and DONE filters also leave the
        // footer untouched.
        if (footerView2 == null) {
            return;
        }

        if (filter != MailAccount.FilterType.LATER && filter != MailAccount.FilterType.DONE) {
            // While loading is in progress and not every expandedMessages flag is set, the footer
            // is left as is. With persist, the progress and knownLast values are kept in
            // selectedPosition and hasSelection.
            if (progress != 0 && !areAllFlagsSet()) {
                if (persist) {
                    selectedPosition = progress;
                    hasSelection = knownLast;
                }
                return;
            }
            if (persist) {
                selectedPosition = -1;
            }

            // Inbox and drafts in a local search, or an outbox folder, always count as sent
            // folders, whatever knownLast says.
            boolean isSentFolder = knownLast;
            if (currentFolder != null && isLocalSearch) {
                if (!currentFolder.getInboxFolderName().equals(folderName)
                        && !currentFolder.getDraftsFolderName().equals(folderName)) {
                    if (currentFolder.isExchangeAccount() && filter != MailAccount.FilterType.ALL) {
                        // For Exchange accounts outside inbox and drafts with a filter other than
                        // ALL, progress is forced to 8, which turns off the progress bar below.
                        progress = 8;
                    }
                } else {
                    isSentFolder = true;
                }
            } else if (folderType != null && folderType == LocalStore.SpecialFolderType.OUTBOX) {
                isSentFolder = true;
            }
            String selection = folderName;
            // Until the footer is loaded, the folder is the first search folder that is not the
            // account default. If the choice is empty, the first folder is used.
            if (!isFooterLoaded) {
                List<String> folderNames = localSearch.getFolderNames();
                if (folderNames != null) {
                    for (String mSaveActiveFolder : folderNames) {
                        if (!currentFolder.getInboxFolderName().equals(mSaveActiveFolder)) {
                            selection = mSaveActiveFolder;
                            break;
                        }
                    }
                    if (StringUtils.isEmpty(selection) && folderNames.size() > 0) {
                        selection = folderNames.get(0);
                    }
                }
            }

            int leaf;
            boolean isGroupedSync;
            // progress doubles as a View visibility (0 VISIBLE, 4 INVISIBLE, 8 GONE). A value of 4
            // is turned into GONE and marked as grouped sync, so the bar is never left invisible
            // but still taking space.
            if (progress == 4) {
                leaf = 8;
                isGroupedSync = true;
            } else {
                leaf = progress;
                isGroupedSync = false;
            }

            if (isLocalSearch && currentFolder != null && currentFolder.isExchangeAccount() &&
                    !Blue.isNoOfflineSyncLimit(currentFolder, selection)) {
                isGroupedSync = true;
            }

            final ListRowHolder holder = (ListRowHolder) footerView2.getTag();
            if (holder != null) {
                holder.selected = false;
                holder.expanded = leaf == 8;

                // hasActions is true while the progress bar shows. In that state the avatar and
                // subject are hidden and only the bar is seen.
                final boolean hasActions = leaf != 8;

                holder.avatarView.setVisibility(hasActions ? View.GONE : View.VISIBLE);
                holder.subjectView.setVisibility(hasActions ? View.GONE : View.VISIBLE);
                holder.progressBar.setVisibility(leaf);
                holder.checkView.setClickable(false);

                // hide giant compose button if option is disabled
                int composeVis = View.GONE;
                if (Blue.isStickyCompose()) {
                    composeVis = View.VISIBLE;
                }

                holder.contentView.setVisibility(composeVis);

                final StringResolver stringSource = StringResolver.getInstance();
                MailAccount currentAccount = isLocalSearch ? currentFolder : null;
                if (!hasActions) {
                    // Exchange accounts that are not limited by the sync window get the "synced N
                    // days" note, unless the user hides it.
                    if (isGroupedSync && !Blue.isHideDaysToSyncFooter()) {

                        boolean knownOffline = false;
                        if (currentAccount != null) {
                            // Outside a local search, the note applies if any listed account is
                            // Exchange.
                            knownOffline = currentAccount.isExchangeAccount();
                        } else if (folders != null) {
                            for (MailAccount a : folders) {
                                if (a.isExchangeAccount()) {
                                    knownOffline = true;
                                    break;
                                }
                            }
                        }

                        if (knownOffline) {
                            int days = Blue.getDaysToSync(currentAccount, selection);

                            SpannableStringBuilder spannable = new SpannableStringBuilder(stringSource.getFormattedString("status_offline_synced", R.string.status_offline_synced, days));
                            int end1 = spannable.length();
                            spannable.setSpan(explainSpanStyle, 0, end1, 0);
                            String tap = stringSource.getString("status_offline_synced_tap", R.string.status_offline_synced_tap);
                            spannable.append("\n").append(tap);
                            // Skips the newline added between the two parts. Example: a
                            // 20-character status gets the explain span over 0 to 20, the newline
                            // sits at 20, and the accent span runs from 21 to the end.
                            int start2 = end1 + 1;
                            spannable.setSpan(accentColorSpan, start2, spannable.length(), 0);
                            holder.subjectView.setText(spannable);
                            holder.avatarView.setVisibility(View.VISIBLE);
                            holder.checkView.setClickable(true);
                        }
                        // The sync button is hidden when no Exchange account applies.
                        updateFooterVisibility(!knownOffline, false);
                    } else {
                        if (isSentFolder) {
                            holder.selected = true;
                        }

                        String emptyMessage = stringSource.getString("status_no_more_messages", R.string.status_no_more_messages);

                        // The text is chosen from the fragment's filterType field, not the filter
                        // argument.
                        if (filterType == MailAccount.FilterType.UNREAD) {
                            emptyMessage = stringSource.getString("status_no_more_messages_unread", R.string.status_no_more_messages_unread);
                        } else if (filterType == MailAccount.FilterType.FLAGGED) {
                            emptyMessage = stringSource.getString("status_no_more_messages_starred", R.string.status_no_more_messages_starred);
                        }

                        if (isSentFolder) {
                            holder.subjectView.setText(emptyMessage);
                        } else {
                            // Filtered groups with more than 10 members get the large-group
                            // failure text.
                            if (listener != null && listener.isFiltered() && listener.getGroupSize() > 10) {
                                holder.subjectView.setText(stringSource.getString("status_loading_failure_large_group", R.string.status_loading_failure_large_group));
                            } else {
                                holder.subjectView.setText(stringSource.getString("status_loading_failure", R.string.status_loading_failure));
                            }
                        }
                        holder.avatarView.setVisibility(View.GONE);
                    }
                } else {
                    // isSwipeEnabled still holds its value from the previous call here, because it
                    // is reassigned only after the footer is drawn.
                    if (isSwipeEnabled) {
                        clearSelectedFlags(false);
                    }
                }
            }

            isSwipeEnabled = !isSentFolder;
            // Per-folder counts and the sent flag are stored only for a local search with a named
            // folder.
            if (persist && currentFolder != null && isLocalSearch && !StringUtils.isEmpty(folderName)) {
                currentFolder.recordFilterCount(folderName, filter, progress);
                currentFolder.getUnreadCountMap().put(folderName, isSentFolder);
            }
        }
    }

    public final void attachSlidingPanel() {
        FrameLayout.LayoutParams panelParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // The panel goes into contentFrame first. footerView4 is then added as the main child and
        // container as the sliding child, since SlidingUpPanelLayout treats its first child as
        // content and its second as the panel.
        contentFrame.addView(slidingPanel, layoutParams);
        slidingPanel.addView(footerView4, panelParams);
        slidingPanel.addView(container, panelParams);
        listener.setSlidingPanel(slidingPanel);
    }

    public final void saveThreadState() {
        // Nothing to save without arguments.
        Bundle args = getArguments();
        // Each key holds exactly one field, and some names differ from the field (threadParentId
        // holds lastFetchTime), so readers must use the same pairing.
        if (args == null) {
            return;
        }
        args.putBoolean(ARG_THREADED_LIST, conversationMode);
        args.putBoolean(ARG_IS_THREAD_DISPLAY, batchMode);
        args.putLong(PREFERENCE_THREAD_ID, currentMessageId);
        args.putLong(PREFERENCE_THREAD_PARENT_ID, lastFetchTime);
        args.putLong(PREFERENCE_THREAD_GROUP_ID, lastOpenTime);
        args.putLong(PREFERENCE_THREAD_PARENT_GROUP_ID, lastPageTime);
        args.putLong(PREFERENCE_THREAD_CONTACT_ID, lastLoadTime);
        args.putBoolean(PREFERENCE_THREAD_CALLED_FROM_PARENT, calledFromParentThread);
        args.putParcelable("searchObject", localSearch);
        // A null contactBundle leaves any bundle already stored under this key in place.
        if (contactBundle != null) {
            args.putBundle(MessageListFragment.CONTACT_BUNDLE, contactBundle);
        }
    }

    /**
     * Checks whether the reference matches the first item of the list.
     *
     * @param reference
     * @return true if this message ref matches that of the first item
     */
    public boolean isReferenceAtTop(MessageReference reference) {
        // With an empty adapter any non-null reference counts as being at the top. A null
        // reference or a null adapter gives false.
        if (reference != null && cursorAdapter != null) {
            int topPosition = 0;
            if (!cursorAdapter.isEmpty()) {
                binder.mapPosition(topPosition);
                MessageReference topMsg = getMessageReferenceAt(topPosition);
                if (!reference.equals(topMsg)) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Snoozes the item at the given list position.
     *
     * @param position   list position of the item
     * @param datePicker time to snooze until
     * @param header     passed on with the snooze request
     */
    public void snoozeItem(int position, Calendar datePicker, String header) {

        // Positions past the end are ignored. Example: with 5 items, position 5 returns here.
        if (listView.getAdapter().getCount() < position + 1) {
            return;
        }

        final Object item = listView.getItemAtPosition(position);
        Cursor cursor = null;
        // An item may be a conversation wrapper around a cursor or the cursor itself. Column 0 is
        // the id and column 1 is passed as the snippet.
        if (item instanceof ConversationMessageItem) {
            ConversationMessageItem messageListInfo = (ConversationMessageItem) item;
            cursor = messageListInfo.getCursor();
        } else {
            cursor = (Cursor) item;
        }
        if (cursor == null) {
            return;
        }
        int _id = cursor.getInt(0);
        String snippet = cursor.getString(1);

        ContentResolver cr = ((MessageList) getActivity()).getContentResolver();
        scheduleSnooze(snippet, _id, datePicker, cr, false, appContext, "Item_Snoozed", header);

        listener.onMessageOpened(activeMessage);
    }

    /**
     * Marks the message at the given list position as seen.
     *
     * @param listPosition
     */
    public void markSeen(int listPosition) {
        applyFlagFromColumn(MessageFlag.SEEN, 8, listPosition);
    }

    public void refreshView() {
        // Headers are rebuilt before the optional selection update, so the update sees the final
        // header set.
        updateSearchBar();
        addStatusBarHeader();
        addSystemMsgHeader();
        // Only a selection under way is brought up to date, keeping the rows the user picked; a
        // plain refresh selects nothing.
        if (needsRefresh && isActionModeActive) {
            updateSelectionState();
        }
    }

    public final void attachFooterLayout() {
        // Widths come from the weights: footerView4 takes 3/8 and container 5/8 of what is left
        // after the 1px divider. On 800px that is about 300px and 499px.
        contentFrame.addView(bottomLayout, layoutParams);
        footerView4.setVisibility(View.VISIBLE);
        container.setVisibility(View.VISIBLE);
        bottomLayout.addView(footerView4, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 3.0f));
        bottomLayout.addView(dividerView, new LinearLayout.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT));
        bottomLayout.addView(container, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 5.0f));
        listener.addHeaderView(container, this);
    }

    public void selectPosition2(int listPos) {
        onCheckboxToggled(listPos);
    }

    public int findMessagePosition(MessageReference message, boolean cache, boolean useGrouping) {
        int cachedResult = searchMessagePosition(message, cache, useGrouping);

        return cachedResult;
    }

    public void onContactUpdated(FlaggedLabel label) {
        String email = label.getLabel();
        boolean drawerOpen = label.isEnabled();

        try {
            if (accountRef != null) {
                // Only the open batch view for this account's address reacts. With no accountRef
                // the whole adapter is refreshed. Exceptions are swallowed so a contact event
                // cannot break the list.
                if (UiUtils.normalizeAddress(accountRef.getEmail()).equals(email) && batchMode && headerView2 != null) {
                    if (drawerOpen) {
                        headerView2.setVisibility(View.VISIBLE);
                        Address address = label.getTarget();
                        BaseContact contacts = AddressContacts.getInstance(currentFolder.getUuid()).getContact(address.getAddress());
                        Address localEmail = new Address(address.getAddress(), address.getPersonal());
                        if (contacts != null && !StringUtils.isEmpty(contacts.getName())) {
                            localEmail.setPersonal(contacts.getName());
                        }
                        final ImageView avatarImageView = (ImageView) headerView2.findViewById(R.id.contact_avatar);
                        loadAvatar(avatarImageView, localEmail);
                    } else {
                        headerView2.setVisibility(View.GONE);
                    }
                }
            } else {
                if (cursorAdapter != null) {
                    cursorAdapter.notifyDataSetChanged();
                }
            }
        } catch (Exception e) {
        }
    }

    public void setScrollListener(AbsListView.OnScrollListener getGroupItemHeader) {
        // ScrollListView keeps several listeners. A plain ListView holds only one, so setting it
        // replaces the old one.
        if (listView instanceof ScrollListView) {
            if (getGroupItemHeader != null) {
                ((ScrollListView) listView).addScrollListener(getGroupItemHeader);
            } else {
                ((ScrollListView) listView).removeScrollListener(getGroupItemHeader);
            }
        } else {
            listView.setOnScrollListener(getGroupItemHeader);
        }
    }

    // Adds or removes the search bar header of the list.
    public final void updateSearchBar() {
        // When the option is off, the header is removed and the reference dropped, so turning it
        // back on inflates a new one.
        if (Blue.isDontShowSearchBar()) {
            // remove view if option disabled
            if (footerLayout != null && listView != null) {
                listView.removeHeaderView(footerLayout);
                footerLayout = null;
            }
            return;
        }

        // The search bar shows only outside threaded and search views, and only while the host has
        // no folder loaded.
        if (!isThreaded() && !isSearching() && (listener == null || !listener.isFolderLoaded())) {

            if (footerLayout == null) {
                LayoutInflater inflater = LayoutInflater.from(((AppCompatActivity) getActivity()).getSupportActionBar().getThemedContext());
                footerLayout = inflater.inflate(R.layout.search_view_lyt, new FrameLayout(getActivity()));
            }

            if (footerLayout == null) {
                return;
            }

            View searchLayout = footerLayout.findViewById(R.id.search_view_lyt);

            if (Blue.isDockTabsToBottom()) {
                int padding = UiUtils.dp(2.0F);
                // With tabs docked at the bottom, the bar gets 8dp of top padding instead of 2dp.
                int topPadding = UiUtils.dp(8.0F);
                searchLayout.setPadding(padding, topPadding, padding, padding);
            } else {
                int padding = UiUtils.dp(2.0F);
                searchLayout.setPadding(padding, padding, padding, padding);
            }

            Resources.Theme theme = getActivity().getTheme();
            TypedValue typedValue = new TypedValue();
            theme.resolveAttribute(R.attr.search_bar_text_color, typedValue, true);
            final int searchBarTextColor = typedValue.data;

            theme.resolveAttribute(R.attr.search_bar_icon_color, typedValue, true);
            final int searchBarIconColor = typedValue.data;

            theme.resolveAttribute(R.attr.search_bar_inner_bg_color, typedValue, true);
            final int searchBarInnerColor = typedValue.data;

            theme.resolveAttribute(R.attr.search_bar_outer_bg_color, typedValue, true);
            final int searchBarOuterColor = typedValue.data;

            // set the search_view_inner bg color to use the color indicated by the theme
            GradientDrawable rect = (GradientDrawable) getResources().getDrawable(R.drawable.gray_rect);
            rect.setColor(searchBarInnerColor);
            UiUtils.setBackground(footerLayout.findViewById(R.id.search_view_inner), rect);

            searchLayout = footerLayout.findViewById(R.id.search_view_lyt);
            UiUtils.setBackground(searchLayout, new ColorDrawable(searchBarOuterColor));

            ImageView searchIcon = (ImageView) searchLayout.findViewById(R.id.search_view_iv);
            TextView searchText = (TextView) searchLayout.findViewById(R.id.search_view_tv);
            searchText.setTextColor(searchBarTextColor);
            StringResolver stringSource = StringResolver.getInstance();
            searchText.setText(stringSource.getString("search_action", R.string.search_action));
            AppContext resources = AppContext.getInstance();
            Drawable tinted = resources.getResources().getDrawable(R.drawable.ic_search_api);
            // mutate() keeps the tint from affecting other users of the same resource drawable.
            tinted.mutate().setColorFilter(searchBarIconColor, PorterDuff.Mode.SRC_ATOP);
            searchIcon.setImageDrawable(tinted);
            if (listView != null) {
                // Removing the header before adding it again keeps repeated calls from stacking
                // duplicate headers.
                listView.removeHeaderView(footerLayout);
                listView.addHeaderView(footerLayout, null, true);
                searchLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openSearch(MessageListFragment.this);
                    }
                });
                listView.requestFocus();
            }
        }
    }

    public void loadAvatarAsync(final ExpandableItemHolder expandableItemHolder, final ConversationData conversationData,
                                final int position, final ImageView imageView, final String from, final long contactId) {
        // The contacts call runs on Blue.threadPool, so it does not block the calling thread.
        Blue.threadPool.execute(new Runnable() {
            @Override
            public void run() {
                InfraBridge.getClusterTopConvs(from, contactId);
            }
        });
    }

    public int findPositionById(long id) {
        binder.mapPosition(0);

        // Linear scan on the id column. Returns -1 when no row has the id.
        for (int i = 0, count = cursorAdapter.getCount(); i < count; ++i) {
            Cursor c = ((Cursor) cursorAdapter.getItem(i));
            if (c.getLong(idColumnIndex) == id) {
                return i;
            }
        }

        return -1;
    }

    public boolean areAllFlagsSet() {
        // A null array means no flags are set. An empty array yields true, because the result
        // starts as true.
        if (expandedMessages == null) {
            return false;
        } else {
            boolean result = true;

            for (int i = 0; i < expandedMessages.length; i++) {
                result &= expandedMessages[i];
            }

            return result;
        }
    }

    public final void applyActionAt(int position) {
        MessageItem message = getMessage(toListPosition(position));
        if (message != null) {
            applyAction(Collections.singletonList(message));
            UsageTracker.logAction(getSwipeDescription());
            listener.onMessageOpened(activeMessage);
        }
    }

    public void applyAction(List<MessageItem> messages) {
        boolean swipeEnabled = isSwipeEnabled();
        boolean clusterMode = isClusterMode();
        boolean threaded = conversationMode;
        if (actionMode != null) {
            // In action mode, settings override the defaults. Conversation without cluster turns
            // off swipe, which also clears the cluster argument below. Cluster alone forces
            // cluster mode. Neither one makes the action apply to single messages.
            if (Blue.isExecuteOnConversation()) {
                if (!Blue.isExecuteOnCluster()) {
                    swipeEnabled = false;
                }
            } else if (Blue.isExecuteOnCluster()) {
                clusterMode = true;
            } else {
                threaded = false;
            }
        }
        if (threaded && shouldShowConversations()) {
            batchSelector.applyToThreads(messages, Blue.isGroupConversations(), swipeEnabled, clusterMode && swipeEnabled);
        } else {
            batchSelector.applyToMessages(messages);
        }
    }

    public final void updateFooterVisibility(boolean hideSyncButton, boolean showDate) {
        View view = footerView2;
        if (view == null) {
            return;
        }
        ListRowHolder holder = (ListRowHolder) view.getTag();
        // Hiding the footer actions takes precedence over all other footer visibility rules.
        if (isBatchOrOutbox()) {
            holder.actionContainer.setVisibility(View.GONE);
            return;
        }
        if (holder != null) {
            holder.checkView.setVisibility(hideSyncButton ? View.GONE : View.VISIBLE);
            // The action row shows only when every expandedMessages flag is set.
            holder.actionContainer.setVisibility(areAllFlagsSet() ? View.VISIBLE : View.GONE);
            if (hideSyncButton) {
                // INVISIBLE keeps the date's space, so the layout does not shift when it is
                // hidden.
                holder.dateView.setVisibility(showDate ? View.VISIBLE : View.INVISIBLE);
            } else {
                holder.dateView.setVisibility(View.VISIBLE);
            }
        }
    }

    public final void handleBarAction(int actionId) {
        LocalStore.MessageRecord message = displayedMessage;
        // With no displayed message, every bar action is ignored.
        if (message == null) {
            return;
        }
        switch (actionId) {
            case com.belroria.blue.R.id.forward:
                listener.onForward(message, false);
                break;
            case com.belroria.blue.R.id.message_more_actions:
                {
                    StringResolver strings = StringResolver.getInstance();
                    String[] items = {strings.getString("reply_blank", com.belroria.blue.R.string.reply_blank),
                            strings.getString("quick_reply_action", com.belroria.blue.R.string.quick_reply_action),
                            strings.getString("configure_bar_button", com.belroria.blue.R.string.configure_bar_button)};
                    new AlertDialog.Builder(getActivity()).setItems(items, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // which follows the order of the items array: 0 is blank reply, 1 is
                            // quick reply, 2 is configure. Reordering one means reordering the
                            // other.
                            if (which != 0) {
                                if (which != 1) {
                                    if (which == 2) {
                                        MessageListFragment fragment = MessageListFragment.this;
                                        fragment.listener.onConfigureBarButtons(fragment);
                                    }
                                } else {
                                    MessageListFragment fragment = MessageListFragment.this;
                                    // The displayed message is read again when the item is tapped,
                                    // so it may differ from the one captured when the dialog
                                    // opened.
                                    fragment.listener.onQuickReply(MessageListFragment.getDisplayedMessage(fragment));
                                }
                            } else {
                                MessageListFragment fragment = MessageListFragment.this;
                                fragment.listener.onReplyBlank(MessageListFragment.getDisplayedMessage(fragment));
                            }
                        }
                    }).show();
                    break;
                }
            case com.belroria.blue.R.id.note:
                addNoteFooter();
                break;
            case com.belroria.blue.R.id.reply:
                listener.onReply(message);
                break;
            case com.belroria.blue.R.id.reply_all:
                listener.onReplyAll(message);
                break;
            default:
                break;
        }
    }

    public boolean isLoading() {
        return loading;
    }

    public final void checkSpamStatus(MessageItem messageItem) {
        // Stored before any dialog opens, because the positive buttons below read selectedMessages
        // when they are clicked, not this parameter.
        selectedMessages = Collections.singletonList(messageItem);
        StringResolver strings = StringResolver.getInstance();

        if (messageItem != null) {
            Address addr[] = messageItem.getFrom();
            FilterRule filterRule = null;
            String fromSender;
            if (addr != null && addr.length > 0 && addr[0] != null) {
                // The rule lookup uses currentFolder when it is set and otherwise the account of
                // the message's own folder. With neither, no rule is found.
                AbstractAccount msgFolder1 = currentFolder;
                if (msgFolder1 == null) {
                    MailFolder messageOrigFolder1 = messageItem.getFolder();
                    if (messageOrigFolder1 != null) {
                        msgFolder1 = messageOrigFolder1.getAccount();
                    }
                }
                fromSender = addr[0].getAddress();
                // An empty address, or the literal text "null", falls back to the formatted
                // address.
                if (StringUtils.isEmpty(fromSender) || "null".equalsIgnoreCase(fromSender)) {
                    fromSender = UiUtils.formatAddress(addr[0]);
                }
                if (msgFolder1 != null) {
                    FilterRuleRegistry.loadRules(msgFolder1.getEmail());
                    filterRule = FilterRuleRegistry.findRule(msgFolder1.getEmail(), fromSender);
                }
            } else {
                fromSender = null;
            }
            if (filterRule != null) {
                String title = strings.getString("unmark_as_spam_action", com.belroria.blue.R.string.unmark_as_spam_action);
                String message;
                // Types 0, 1 and 2 ask first, naming the sender, its normalized domain or that
                // domain's TLD. Confirming runs markAsSpam on selectedMessages. Any other type, or
                // no rule at all, passes 1 straight away without asking.
                switch (filterRule.getType()) {
                    case 0:
                        message = TextUtils.isEmpty(fromSender) ?
                                strings.getString("unspam_dialog_message", com.belroria.blue.R.string.unspam_dialog_message) :
                                strings.getFormattedString("unspam_dialog_message_show_sender", com.belroria.blue.R.string.unspam_dialog_message_show_sender, fromSender);
                        new AlertDialog.Builder(getActivity()).setTitle(title).setMessage(message)
                                .setPositiveButton(strings.getString("okay_action", com.belroria.blue.R.string.okay_action), (dialog, which) -> {
                                    markAsSpam(selectedMessages);
                                    dialog.dismiss();
                                }).setNegativeButton(strings.getString("cancel_action", com.belroria.blue.R.string.cancel_action), (dialog, which) -> dialog.dismiss()).create().show();
                        break;
                    case 1:
                        message = strings.getFormattedString("unspam_dialog_message_domain", com.belroria.blue.R.string.unspam_dialog_message_domain, FilterRuleRegistry.normalizeDomain(fromSender));
                        new AlertDialog.Builder(getActivity()).setTitle(title).setMessage(message)
                                .setPositiveButton(strings.getString("okay_action", com.belroria.blue.R.string.okay_action), (dialog, which) -> {
                                    markAsSpam(selectedMessages);
                                    dialog.dismiss();
                                }).setNegativeButton(strings.getString("cancel_action", com.belroria.blue.R.string.cancel_action), (dialog, which) -> dialog.dismiss()).create().show();
                        break;
                    case 2:
                        String domainImpactedBySpam = FilterRuleRegistry.normalizeDomain(fromSender);
                        String tldImpactedBySpam = FilterRuleRegistry.getTld(domainImpactedBySpam);

                        message = strings.getFormattedString("unspam_dialog_message_tld", com.belroria.blue.R.string.unspam_dialog_message_tld, tldImpactedBySpam);
                        new AlertDialog.Builder(getActivity()).setTitle(title).setMessage(message)
                                .setPositiveButton(strings.getString("okay_action", com.belroria.blue.R.string.okay_action), (dialog, which) -> {
                                    markAsSpam(selectedMessages);
                                    dialog.dismiss();
                                }).setNegativeButton(strings.getString("cancel_action", com.belroria.blue.R.string.cancel_action), (dialog, which) -> dialog.dismiss()).create().show();
                        break;
                    default:
                        FilterRuleRegistry.applyRuleToAccount(currentFolder, 1, fromSender);
                        UiUtils.notifyRulesChanged(getActivity());
                        break;
                }
            } else {
                FilterRuleRegistry.applyRuleToAccount(currentFolder, 1, fromSender);
                UiUtils.notifyRulesChanged(getActivity());
            }
        } else {
            // A null item shows dialog 7 instead. The selection was already set to a list holding
            // null.
            showDialog(7);
        }
    }

    public final void showLoadingFooter(boolean loadingMore) {
        this.loadingMore = loadingMore;
        View view = footerView2;
        if (view != null) {
            // The footer's tag must be a ListRowHolder. The footer is switched to show only the
            // loading row and its spinner.
            ListRowHolder holder = (ListRowHolder) view.getTag();
            holder.checkView.setVisibility(View.VISIBLE);
            holder.selected = false;
            holder.progressBar.setVisibility(View.VISIBLE);
            holder.avatarView.setVisibility(View.GONE);
            holder.subjectView.setVisibility(View.GONE);
            holder.actionContainer.setVisibility(View.GONE);
        }
    }

    public void collapseView(View view) {
        animateViewBack(view, new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                // After the collapse, the parent row's holder becomes the swiped one, or null if
                // the row holds none. When the view has no parent, that value is left unchanged.
                // Either way the swipe is marked finished.
                View parent = (View) view.getParent();
                if (parent != null) {
                    Object tag = parent.getTag();
                    if (tag != null && tag instanceof ConversationItemHolder) {
                        MessageListFragment.setSwipedHolder(MessageListFragment.this, (ConversationItemHolder) parent.getTag());
                    } else {
                        MessageListFragment.setSwipedHolder(MessageListFragment.this, null);
                    }
                }
                MessageListFragment.setSwipeFinished(MessageListFragment.this, true);
                MessageListFragment.this.animationRunning = false;
            }
        });
    }

    public final void loadAvatar(ImageView view, Address address) {
        // A null view skips loading entirely.
        if (view != null) {
            ContactImageLoader.getInstance(getContext()).loadImage(address, view);
        }
    }

    public final MessageReference getMessageReferenceAt(int position) {
        CursorAdapter adapter = cursorAdapter;
        if (adapter != null) {
            return buildMessageReference((Cursor) adapter.getItem(position), position);
        }
        return null;
    }

    public boolean isRemoteSearch() {
        return remoteSearch;
    }

    public final void checkSpamAndProceed(List<MessageItem> messageItems) {
        // The first message with a sender address and a resolvable account applies the rule and
        // returns at once. The remaining messages are not looked at.
        for (MessageItem messageItem : messageItems) {
            Address addr[] = messageItem.getFrom();
            if (addr != null && addr.length > 0 && addr[0] != null) {
                AbstractAccount msgFolder1 = currentFolder;
                if (msgFolder1 == null) {
                    MailFolder messageOrigFolder1 = messageItem.getFolder();
                    if (messageOrigFolder1 != null) {
                        msgFolder1 = messageOrigFolder1.getAccount();
                    }
                }
                String fromSender = addr[0].getAddress();
                if (msgFolder1 != null) {
                    FilterRuleRegistry.applyRuleToAccount(currentFolder, 1, fromSender);
                    UiUtils.notifyRulesChanged(getActivity());
                    return;
                }
            }
        }
        // The selection is stored, and dialog 7 shown, only when no message qualified above.
        selectedMessages = messageItems;
        showDialog(7);
    }

    public void hideBottomBar(boolean force) {
        // && binds tighter than ||, so force skips every check, including the null check on
        // statusBarView. The bar is still only touched inside the later null checks.
        if (this.statusBarView != null && !bottomBarHidden && bottomBarEnabled || force) {
            // The height is measured once and cached, and measure(0, 0) asks for the natural size
            // with no limits. If the bar measures 0, it is measured again on the next call.
            if (bottomBarHeight == 0) {
                FrameLayout bar = this.statusBarView;
                if (bar != null) {
                    bar.measure(0, 0);
                    bottomBarHeight = this.statusBarView.getMeasuredHeight();
                }
            }
            FrameLayout bar = this.statusBarView;
            if (bar != null) {
                ViewPropertyAnimator animator = bar.animate();
                // Cancelling first stops a running show animation from pulling the bar back while
                // this one runs.
                animator.cancel();
                // Moving down by the bar's own height puts it fully below its laid-out position.
                animator.translationY(bottomBarHeight);
            }
            bottomBarHidden = true;
            if (!Blue.isStickyCompose()) {
                ((MessageList) getActivity()).onBottomBarHidden();
            }
        }
    }

    public final void loadAccountAvatar(ImageView view, MailAccount account) {
        // account must be non-null. Its email and name become the address used for the avatar
        // lookup.
        loadAvatar(view, new Address(account.getEmail(), account.getName()));
    }

    public View getListFrame() {
        return listFrame;
    }

    public boolean isBottomBarEnabled() {
        return bottomBarEnabled;
    }

    public void markAsSpam(List<MessageItem> messages) {
        for (Map.Entry<MailAccount, List<MessageItem>> entry : groupByFolder(messages).entrySet()) {
            MailAccount account = entry.getKey();
            String spamFolder = account.getSpamFolderName();
            // Only the first message of each account group is read here. It must be a
            // LocalStore.MessageRecord in a LocalStore.LocalFolder, or the casts throw. An empty
            // group makes get(0) throw.
            InfraFolder folder = ((LocalStore.FolderEntry) ((LocalStore.MessageRecord) entry.getValue().get(0)).getFolder()).getInfraFolder();
            // An account whose spam folder is "-NONE-" is skipped entirely: nothing is moved, no
            // rule runs and no refresh happens.
            if (!"-NONE-".equals(spamFolder)) {
                moveListToFolder(entry.getValue(), spamFolder);
                // Each sender runs its rule action at most once per account, even when several
                // selected messages share that sender.
                HashSet handledSenders = new HashSet<>();
                Iterator<MessageItem> iterator = entry.getValue().iterator();
                while (true) {
                    boolean hasNext = iterator.hasNext();
                    String sender = null;
                    if (!hasNext) {
                        break;
                    }
                    Address[] from = iterator.next().getFrom();
                    if (from != null && from.length > 0 && from[0] != null) {
                        sender = from[0].getAddress();
                        // An empty address, or the literal text "null", falls back to the
                        // formatted form of the address.
                        if (StringUtils.isEmpty(sender) || "null".equalsIgnoreCase(sender)) {
                            sender = UiUtils.formatAddress(from[0]);
                        }
                    }
                    if (!TextUtils.isEmpty(sender) && !handledSenders.contains(sender)) {
                        FilterRuleRegistry.loadRules(account.getEmail());
                        FilterRule rule = FilterRuleRegistry.findRule(account.getEmail(), sender);
                        if (rule != null) {
                            // Type 0 acts on the sender. Every other type goes through the domain
                            // call and passes its type along.
                            if (rule.getType() == 0) {
                                messageController.moveSenderToSpam(account, sender, spamFolder, rule.getType());
                            } else {
                                messageController.moveDomainToSpam(account, sender, account.getSpamFolderName(), rule.getType());
                            }
                            handledSenders.add(sender);
                        }
                    }
                }
                // The inbox is refreshed only when the first message's folder is an inbox.
                if (InfraFolder.FolderType.inbox == folder.type) {
                    InfraBridge.openFolder(folder.id, null, "default", 50);
                }
            }
        }
    }

    public void setRefreshListener(AppSwipeRefreshLayout.CanRefreshListener listener) {
        refreshListener = listener;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case com.belroria.blue.R.id.gem_action:
                AnalyticsLogger.logEvent("conversation_view", "reply", "gem_generate");
                generateGemReply();
                break;
            case com.belroria.blue.R.id.gem_summarize:
                summarizeMessage();
                break;
            case com.belroria.blue.R.id.gem_summarize_conv:
                summarizeConversation();
                break;
            case com.belroria.blue.R.id.compose:
                openCompose();
                return true;
            case com.belroria.blue.R.id.select_all:
                selectAll();
                // Only select_all reports the item as handled. The gem actions run but still
                // return false.
                return true;
            default:
                break;
        }
        return false;
    }

    public void showBottomBar(boolean force) {
        if (this.statusBarView != null && bottomBarHidden && bottomBarEnabled || force) {
            FrameLayout bar = this.statusBarView;
            if (bar != null && bottomBarHeight == 0) {
                bar.measure(0, 0);
                bottomBarHeight = this.statusBarView.getMeasuredHeight();
            }
            FrameLayout currentBar = this.statusBarView;
            if (currentBar != null) {
                ViewPropertyAnimator animator = currentBar.animate();
                animator.cancel();
                // Zero returns the bar to its laid-out position, undoing hideBottomBar.
                animator.translationY(0.0F);
            }
            bottomBarHidden = false;
            if (!Blue.isStickyCompose()) {
                ((MessageList) getActivity()).onBottomBarShown();
            }
        }
    }

    public void setupSwipeLayout(View view, SwipeItemHolder holder) {
        bindSwipeActions(view, holder, Blue.getRightSwipeActions(), Blue.getLeftSwipeActions());
    }

    public Bundle getSearchBundle() {
        Bundle bundle = new Bundle();
        // Falls back to the unified inbox when not in single-folder mode or when there is no
        // account. The folder key is written only together with the account.
        if (singleFolderMode) {
            MailAccount account = this.currentFolder;
            if (account != null) {
                bundle.putString("com.belroria.blue.search_account", account.getUuid());
                bundle.putString("com.belroria.blue.search_folder", folderName);
                return bundle;
            }
        }
        bundle.putString("com.belroria.blue.search_account", "unified_inbox");
        return bundle;
    }

    public boolean shouldShowBulkActionAt(int position) {
        // Unlike getMessageReferenceAt, this has no null check, so cursorAdapter must already be
        // set.
        Cursor item = (Cursor) cursorAdapter.getItem(position);
        return item != null ? shouldShowBulkAction(item) : false;
    }

    public void openDrawer() {
        DisplayModeProvider callbacks = listener;
        if (callbacks != null) {
            callbacks.onOpenDrawer();
        }
    }

    public final void showSummary(String content, String subject) {
        // Parsing strips the HTML, and the text is then cut to 4000 characters. If parsing throws,
        // the content is used as it was, which may be the raw HTML or whatever was already
        // converted.
        if (!StringUtils.isEmpty(content)) {
            try {
                content = org.jsoup.Jsoup.parse(content).text();
                content = UiUtils.truncate(content, 4000);
            } catch (Exception e) {}
        }
        GemAssistDialog dialog = new GemAssistDialog();
        GemData.RequestBuilder builder = new GemData.RequestBuilder();
        // displayedMessage must be non-null here.
        builder.setMessageUid(displayedMessage.getUid());
        builder.setContent(content);
        builder.setAction("summarize");
        builder.setTitle(subject);
        GemData request = builder.build();
        Bundle bundle = new Bundle();
        bundle.putSerializable("gem_node", GemAssistDialog.NodeType.SUMMARIZE);
        bundle.putSerializable("gem_data", request);
        dialog.setArguments(bundle);
        FragmentActivity activity = getActivity();
        // The dialog is shown only when getActivity() returns a MessageList. Otherwise the request is built
        // and then dropped.
        if (activity != null && activity instanceof MessageList) {
            dialog.show(((MessageList) activity).getSupportFragmentManager(), "myapp:tag");
        }
    }

    @Override
    public void onDeclined(int dialogId, boolean applyToCluster) {
        // Dialogs 5 and 8 both forward pendingForwardMessage and then clear it, so a second result
        // does not forward it again.
        if (dialogId != 5) {
            if (dialogId != com.belroria.blue.R.id.dialog_confirm_spam) {
                switch (dialogId) {
                    case 8:
                        listener.onForward(pendingForwardMessage, false);
                        pendingForwardMessage = null;
                        break;
                    case 9:
                    case 10:
                    case 11:
                    case 12:
                    case 13:
                        // Inside this branch, 9 deletes, 10 and 11 set or clear SEEN at
                        // pendingPosition, 12 moves after choosing a folder, and 13 archives. A
                        // pending value of null or -1 makes the case do nothing.
                        switch (dialogId) {
                            case 9:
                                {
                                    MessageItem message = selectedMessage;
                                    if (message != null) {
                                        deleteMessages(Collections.singletonList(message), false, true);
                                        selectedMessage = null;
                                    }
                                    break;
                                }
                            case 10:
                                {
                                    int position = pendingPosition;
                                    if (position > -1) {
                                        applyFlagToItem(position, MessageFlag.SEEN, true, false, true);
                                        pendingPosition = -1;
                                    }
                                    break;
                                }
                            case 11:
                                {
                                    int position = pendingPosition;
                                    if (position > -1) {
                                        applyFlagToItem(position, MessageFlag.SEEN, false, false, true);
                                        pendingPosition = -1;
                                    }
                                    break;
                                }
                            case 12:
                                {
                                    MessageItem message = selectedMessage;
                                    if (message != null) {
                                        performMoveAction(Collections.singletonList(message), false, true);
                                        selectedMessage = null;
                                    }
                                    break;
                                }
                            case 13:
                                {
                                    MessageItem message = selectedMessage;
                                    if (message != null) {
                                        archiveMessages(Collections.singletonList(message), false, true);
                                        selectedMessage = null;
                                    }
                                    break;
                                }
                            default:
                                break;
                        }
                        // Ticking the option turns off both cluster execution and its confirmation
                        // prompt. The settings are then written on a pool thread, where the
                        // blocking commit() does not hold up the UI.
                        if (applyToCluster) {
                            Blue.setExecuteOnCluster(false);
                            Blue.setShowExecuteClusterConfirm(false);
                            listener.onClusterSettingsChanged();
                            // Persist the changed settings off the main thread
                            AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
                                @Override
                                public void run() {
                                    SharedPreferences.Editor editor = BluePreferences.getPreferences(MessageListFragment.this.appContext).getSharedPreferences().edit();
                                    Blue.save(editor);
                                    editor.commit();
                                }
                            });
                        }
                        break;
                    default:
                        break;
                }
            } else {
                // Cancelling or confirming the spam dialog drops the selection that
                // checkSpamStatus stored.
                selectedMessages = null;
            }
        } else {
            listener.onForward(pendingForwardMessage, false);
            pendingForwardMessage = null;
        }
    }

    public final void archiveOpenedConversation() {
        MessageItem message = null;
        // Takes the first position that yields a message for openedThreadUid. If none does,
        // nothing is archived, logged or toasted.
        for (int i = 0; i < cursorAdapter.getCount(); i++) {
            message = getMessage(i, openedThreadUid);
            if (message != null) {
                break;
            }
        }
        if (message != null) {
            messageController.processListFlags(Collections.singletonList(message), !showAllFolders, false, false);
            AnalyticsLogger.logArchiveMessages(currentFolder, Arrays.asList(new MessageItem[]{message}), openedThreadUid, true);
            listener.onMessageArchived();
            UiUtils.makeToast(appContext, StringResolver.getInstance().getString("conversation_archived", com.belroria.blue.R.string.conversation_archived), true).show();
        }
    }

    public void bindSwipeActions(View view, SwipeItemHolder holder, List<Blue.SwipeMenuAction> rightActions,
            List<Blue.SwipeMenuAction> leftActions) {
        (holder.swipeLayout = (CustomViewSwipeLayout) view.findViewById(com.belroria.blue.R.id.message_list_item_swipe))
                .setOnClickListener(itemClickListener);
        // When long clicks are disabled, no long-click listener is attached at all.
        if (!isLongClickDisabled()) {
            holder.swipeLayout.setOnLongClickListener(itemLongClickListener);
        }
        holder.swipeLayout.setCanFullSwipeFromRight(Blue.isAllowRightLongSwipe());
        holder.swipeLayout.setCanFullSwipeFromLeft(Blue.isAllowLeftLongSwipe());
        int i = 0;
        if (rightActions != null) {
            // Right actions go through K and left actions through J, in list order. Every view is
            // also kept in actionViews, so calling this twice on one holder appends the views
            // twice.
            for (int j = 0; j < rightActions.size(); j++) {
                Blue.SwipeMenuAction action = rightActions.get(j);
                SwipeBaseActionView actionView = SwipeBaseActionView.create(getActivity(), action);
                holder.swipeLayout.addRightActionView(actionView);
                holder.actionViews.add(actionView);
            }
        }
        if (leftActions != null) {
            for (; i < leftActions.size(); i++) {
                Blue.SwipeMenuAction action = leftActions.get(i);
                SwipeBaseActionView actionView = SwipeBaseActionView.create(getActivity(), action);
                holder.swipeLayout.addLeftActionView(actionView);
                holder.actionViews.add(actionView);
            }
        }
        holder.swipeLayout.setInnerOnClickListener(innerClickListener);
        holder.swipeLayout.setCheckSwipeEnabledCall(swipeEnabledCheck);
        // Called last, after all actions and listeners are attached.
        holder.swipeLayout.initActions();
    }

    public AdapterView.OnItemClickListener getFilterItemClickListener() {
        return filterChangeListener;
    }

    public final boolean shouldShowBulkAction(Cursor mCursor) {
        boolean swipeEnabled = isSwipeEnabled();
        boolean showBulkAction = false;
        if (swipeEnabled) {
            boolean conversations = conversationMode;
            // The && chain binds tighter than the ?:, so column 48 is read only in conversation
            // mode, when shouldShowConversations() agrees, and when the cursor has more than
            // MIN_COLUMN_COUNT (48) columns, so that index 48 exists. With exactly 48 columns the
            // value is 0. The row then also needs a count above 1 and column 15 equal to -1.
            if (conversations && (conversations && shouldShowConversations() && mCursor.getColumnCount() > MIN_COLUMN_COUNT ? mCursor.getInt(48) : 0) > 1
                    && mCursor.getLong(15) == -1L) {
                showBulkAction = true;
            }
        }
        return showBulkAction;
    }

    public void openSearch() {
        DisplayModeProvider callbacks = listener;
        if (callbacks != null) {
            callbacks.onOpenSearch();
        }
    }

    public void showContextMenu(View view) {
        getActivity().openContextMenu(view);
    }

    public void setTouchListener(View.OnTouchListener listener) {
        touchListener = listener;
    }

    public final String joinPath(String first, String second, String third) {
        // For example, ("a", "b", "c") gives "a/b/c". A null argument becomes the text "null".
        return first + "/" + second + "/" + third;
    }

    public ListView findListView(View view) {
        return (ListView) view.findViewById(com.belroria.blue.R.id.message_list);
    }

    public final boolean isFromOtherFolder(Cursor cursor) {
        // -1 means there is no current folder. In that case, or when all folders are shown, no row
        // counts as foreign.
        return currentFolderId != -1L && !showAllFolders && cursor.getLong(33) != currentFolderId;
    }

    public void openCompose() {
        DisplayModeProvider callbacks = listener;
        if (callbacks != null) {
            callbacks.onOpenCompose(true);
        }
    }

    public final MessageReference openMessageAt(int position) {
        // All four pending values are cleared first, so nothing left from a previous open can be
        // used with this one.
        pendingConversationInfo = null;
        pendingMessageReference = null;
        pendingMessageSnapshot = null;
        pendingThreadSnapshot = null;
        // -1 means the position has no list row. The list scrolls only when the row lies outside
        // the visible range, so a row already on screen does not jump.
        int listPosition = toListPosition(position);
        if (listPosition != -1 && (listPosition < listView.getFirstVisiblePosition() || listPosition > listView.getLastVisiblePosition())) {
            listView.setSelection(listPosition);
        }
        MessageReference reference = getMessageReferenceAt(position);
        uiHandler.notifyMessageOpened(reference);
        if (reference != null) {
            listener.openMessage(reference);
        }
        return reference;
    }

    public void setActionCallback(MessageActions.Callback actionCallback) {
        this.actionCallback = actionCallback;
    }

    /**
     * The column indexes must match the cursor's projection. For example, 33 is the folder id,
     * which isFromOtherFolder also reads.
     */
    public MessageList.ConversationInfo buildConversationInfo(Cursor cursor, String threadUid) {
        MessageList.ConversationInfo info = new MessageList.ConversationInfo();
        info.parentId = cursor.getLong(15);
        info.folderId = cursor.getLong(33);
        info.messageId = cursor.getLong(34);
        info.threadId = cursor.getLong(35);
        info.account = getAccount(cursor);
        info.threadUid = threadUid;
        info.senderList = cursor.getString(5);
        info.toList = cursor.getString(6);
        info.ccList = cursor.getString(7);
        cursor.getString(25);
        info.preview = cursor.getString(28);
        // The contact is looked up only for an id above 0. Otherwise contact stays unset.
        if ((info.contactId = cursor.getLong(23)) > 0L) {
            info.contact = ContactCache.getInstance().getContact(info.contactId);
        }
        return info;
    }

    /**
     * In local search, only the single accountFolderStore can match. Otherwise the first adapter
     * whose name equals folder is updated, and a null folder changes nothing.
     */
    public final void setFolderRefreshing(String folder, boolean refreshing) {
        if (isLocalSearch) {
            if (accountFolderStore != null) {
                if (accountFolderStore.name.equals(folder)) {
                    accountFolderStore.refreshing = refreshing;
                }
            }
        } else if (adapters != null && adapters.length > 0 && folder != null) {
            FolderAdapter fp = null;
            for (int i = 0; i < adapters.length; i++) {
                if (folder.equals(adapters[i].name)) {
                    fp = adapters[i];
                    break;
                }
            }
            if (fp != null) {
                fp.refreshing = refreshing;
            }
        }
        // The empty view is shown only when a refresh ends on an empty list, so it does not flash
        // while loading.
        if (!refreshing && isListEmpty()) {
            showEmptyView();
        }
    }

    public View getEmptyViewIfThreaded() {
        return isThreaded() ? emptyView : null;
    }

    public boolean isLastReference(MessageReference ref) {
        // An empty adapter makes any non-null reference count as the last one.
        return ref != null && cursorAdapter != null && (cursorAdapter.isEmpty() || ref.equals(getMessageReferenceAt(cursorAdapter.getCount() - 1)));
    }

    public final void archiveMessage(MessageItem messageItem) {
        archiveMessages(Collections.singletonList(messageItem));
    }

    public final void sendFoldersToListener() {
        if (listener != null) {
            LocalStore.SpecialFolderType type;
            // The folder type is taken, in order, from currentFolder and folderName once the
            // footer is loaded, then from folderType, then INBOX.
            if (currentFolder != null && isFooterLoaded && !StringUtils.isEmpty(folderName)) {
                type = UiUtils.getFolderType(currentFolder, folderName);
            } else {
                if (folderType != null) {
                    type = folderType;
                } else {
                    type = LocalStore.SpecialFolderType.INBOX;
                }
            }

            listener.setFolders(folders, type);
            // Swiping is enabled only after the listener has received the folders.
            isSwipeEnabled = true;
        }
    }

    public void setRefreshEnabled(boolean enabled) {
        // listener must be non-null here. Pull-to-refresh stays off whenever a folder is loaded or
        // the list is threaded, whatever enabled says.
        if (!listener.isFolderLoaded() && !isThreaded()) {
            swipeRefreshLayout.setEnabled(enabled);
        } else {
            swipeRefreshLayout.setEnabled(false);
        }
    }

    /** The list's action bar offers a new mail. */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.message_list_option, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // findItem returns null when the menu has no such item, so only an existing translate item
        // is hidden.
        MenuItem menuItem = menu.findItem(R.id.gem_translate);
        if (menuItem != null) {
            menuItem.setVisible(false);
        }
    }

    public void setupSlidingLayout() {
        // Building happens once. Later calls only re-read the pull-back setting, and both
        // slidingPanel and bottomLayout must already exist.
        if (slidingPanel != null && bottomLayout != null) {
            slidingPanel.setTouchEnabled(Blue.isEnablePullBack());
        } else {
            // The panel and bottomLayout share this one LayoutParams instance.
            layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            slidingPanel = new SlidingUpPanelLayout(getActivity());
            slidingPanel.setGravity(Gravity.BOTTOM);
            slidingPanel.setLayoutParams(layoutParams);
            slidingPanel.setPanelHeight(0);
            slidingPanel.setShadowHeight(0);
            slidingPanel.setTouchEnabled(Blue.isEnablePullBack());
            // The array must hold at least two ids: index 0 for the inflated view and index 1 for
            // the container.
            int[] layoutIds = getLayoutIds();

            footerView4 = inflater.inflate(getLayoutId(), null);
            footerView4.setId(layoutIds[0]);

            container = new FrameLayout(getActivity());
            container.setId(layoutIds[1]);

            bottomLayout = new LinearLayout(getActivity());
            bottomLayout.setOrientation(LinearLayout.HORIZONTAL);
            bottomLayout.setWeightSum(8);
            bottomLayout.setLayoutParams(layoutParams);
            bottomLayout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                           int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    // The width is forwarded only when the right edge moves, not on every layout
                    // pass.
                    if (right != oldRight) {
                        int left2 = getFooterView4(MessageListFragment.this).getWidth();
                        listener.setSelectedCount(left2);
                    }
                }
            });

            dividerView = inflater.inflate(R.layout.split_msg_list_devider, null);
            // listener must be non-null when the layout is built for the first time.
            listener.onViewAttached(this, footerView4);
        }
    }

    public final void deselectFolder(String folderName) {
        // This has an effect only in local search, and only for the folder held by
        // accountFolderStore.
        if (isLocalSearch) {
            if (accountFolderStore != null) {
                if (accountFolderStore.name.equals(folderName)) {
                    applyFilterAction(8, false, null);
                }
            }
        }
    }

    public StatusBarView getStatusBar() {
        // The view is created lazily and reused, so repeated calls return the same instance.
        if (statusBar == null) {
            statusBar = new StatusBarView(getActivity());
        }
        return statusBar;
    }

    public boolean isClusterAt(int position) {
        Cursor cursor = (Cursor) cursorAdapter.getItem(position);
        return cursor != null && cursor.getInt(48) > 1;
    }

    public final void archiveMessages(final List<MessageItem> messages) {
        archiveThreads(messages, conversationMode);
    }

    public void performItemClickLater(final View view, final int position) {
        // The click is posted so it runs after the current event finishes, not inside it.
        uiHandler.post(new Runnable() {

            @Override
            public void run() {
                int adapterPosition;
                int headerCount = listView.getHeaderViewsCount();
                adapterPosition = toAdapterPosition(position);
                // The list receives the converted position, but the item id is looked up with the
                // raw adapter position.
                listView.performItemClick(view, adapterPosition, cursorAdapter.getItemId(position));
                view.setPressed(false);
                // The pending flag is cleared only after the click has been delivered.
                setClickPending(MessageListFragment.this, false);
            }
        });
    }

    /**
     * Enable or disable selection mode.
     *
     * @param enable true to enable selection mode, false to disable
     */
    public void setSelectionMode(boolean enable) {
        // Enabling selects every row in the adapter rather than starting with an empty selection.
        // Counters are reset first so that a repeated call does not add to earlier totals.
        if (enable) {
            // With no rows, this returns before the action mode starts and before
            // notifyDataSetChanged.
            if (cursorAdapter.getCount() == 0) {
                return;
            }

            selectedCount = 0;
            actionState = 0;

            binder.mapPosition(0);
            final int count = cursorAdapter.getCount();
            for (int i = 0; i < count; i++) {
                Cursor cursor = (Cursor) cursorAdapter.getItem(i);
                long id = cursor.getLong(idColumnIndex);
                selectedIds.add(id);
                selectedPositions.add(i);

                // Column 48 is read only when the row has more than MIN_COLUMN_COUNT (48) columns,
                // which guarantees index 48 exists. Outside conversation mode every row counts as
                // one message.
                boolean hasChildren = conversationMode && shouldShowConversations()
                        && cursor.getColumnCount() > MIN_COLUMN_COUNT;
                // In cluster mode, a row is expanded only when column 15 is -1 as well. The same
                // test is repeated below for actionState.
                if (isClusterMode() && hasChildren) {
                    hasChildren = cursor.getLong(15) == -1;
                }
                // A row with a column-48 value above 1 adds that many messages, otherwise 1. For
                // example, rows with values 3, 0 and 1 give selectedCount 3 + 1 + 1 = 5.
                // actionState counts only the rows among these whose column 15 is -1.
                if (hasChildren) {
                    int messageCount = cursor.getInt(48);
                    selectedCount += messageCount > 1 ? messageCount : 1;
                    hasChildren = cursor.getLong(15) == -1;
                    if (hasChildren) {
                        actionState++;
                    }
                } else {
                    selectedCount++;
                }
            }

            // The action mode is started only once. A repeated enable just recounts and refreshes
            // the bars and menus.
            if (actionMode == null) {
                actionMode = ((AppCompatActivity) getActivity()).startSupportActionMode(actionModeCallback);
                showActionMode();
            }

            updateActionBarTitle();
            updateToolbarVisibility();
            refreshConversationState();
            updateSelectionBar();
            updateSelectionState();
            updateSelectionActions();
            updateFlagState();
            updateMenuState();
            refreshViews();
        } else {
            // Disabling clears both selection sets and both counters before finishing the action
            // mode. actionMode is set to null so the next enable starts a new one.
            selectedIds.clear();
            selectedPositions.clear();
            selectedCount = 0;
            actionState = 0;
            if (actionMode != null) {
                actionMode.finish();
                actionMode = null;
            }
        }
        ((BaseAdapter) getListAdapter()).notifyDataSetChanged();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Flag and unflag finish the action mode directly and return, so the shared cleanup at
            // the end is skipped.
            case R.id.unflag:
                applyFlagToSelected(MessageFlag.FLAGGED, false);
                selectedCount = 0;
                if (actionMode != null) {
                    actionMode.finish();
                }
                return;
            case R.id.flag:
                applyFlagToSelected(MessageFlag.FLAGGED, true);
                selectedCount = 0;
                if (actionMode != null) {
                    actionMode.finish();
                }
                return;
            case R.id.menu_delete_all_btn:
                showDialog(0);
                break;
            // When confirmation is on, this breaks before selectedCount is reset. The selection
            // survives while the dialog is open, and the cleanup below runs only if the count was
            // already zero.
            case R.id.menu_delete_btn:
                if (Blue.showDeleteConfirm()) {
                    showDialog(3);
                    break;
                } else {
                    deleteMessages(getSelectedMessages());
                }
                selectedCount = 0;
                break;
            case R.id.menu_archive_btn:
                archiveMessages(getSelectedMessages());
                selectedCount = 0;
                break;
            // This toggles: it deselects when everything is already selected, otherwise it starts
            // loading. It returns so the selection counters stay untouched.
            case R.id.menu_mark_all_btn:
                if (hasAllSelected()) {
                    deselectAll();
                } else {
                    showLoadingState();
                }
                return;
            case R.id.menu_more_btn:
                AppCompatActivity activity = (AppCompatActivity) getActivity();
                Context context = activity.getSupportActionBar().getThemedContext();
                PopupMenu popup = new PopupMenu(context, view);
                popup.setOnMenuItemClickListener(actionModeCallback);
                popup.inflate(R.menu.message_list_multi_context);

                final StringResolver resolver = StringResolver.getInstance();

                Menu menu = popup.getMenu();
                // Titles come from the resolver by key, with the resource id as the fallback text.
                menu.findItem(R.id.mark_as_read).setTitle(resolver.getString("mark_as_read_action", R.string.mark_as_read_action));
                menu.findItem(R.id.mark_as_done).setTitle(resolver.getString("mark_as_done_action", R.string.mark_as_done_action));
                menu.findItem(R.id.mark_as_undone).setTitle(resolver.getString("mark_as_undone_action", R.string.mark_as_undone_action));
                menu.findItem(R.id.flag).setTitle(resolver.getString("flag_action", R.string.flag_action));
                menu.findItem(R.id.unflag).setTitle(resolver.getString("unflag_action", R.string.unflag_action));
                menu.findItem(R.id.spam).setTitle(resolver.getString("mark_as_spam_action", R.string.mark_as_spam_action));
                menu.findItem(R.id.unspam).setTitle(resolver.getString("unmark_as_spam_action", R.string.unmark_as_spam_action));
                menu.findItem(R.id.undelete).setTitle(resolver.getString("undelete_action", R.string.undelete_action));
                menu.findItem(R.id.select_all).setTitle(resolver.getString("edit_mark_all", R.string.edit_mark_all));
                menu.findItem(R.id.configure_menu).setTitle(resolver.getString("configure_menu_action", R.string.configure_menu_action));
                menu.findItem(R.id.menu_delete).setTitle(resolver.getString("delete_action", R.string.delete_action));
                menu.findItem(R.id.menu_delete_all).setTitle(resolver.getString("edit_delete_all", R.string.edit_delete_all));
                menu.findItem(R.id.menu_archive).setTitle(resolver.getString("archive_action", R.string.archive_action));
                menu.findItem(R.id.menu_move).setTitle(resolver.getString("move_action", R.string.move_action));

                // Single-item actions are offered only when something is selected outside an outbox
                // or remote folder. Otherwise they are all hidden.
                if (selectedCount > 0 && !isOutboxOrRemote()) {

                    prepareOptionsMenu(menu);
                } else {
                    menu.findItem(R.id.mark_as_read).setVisible(false);
                    menu.findItem(R.id.mark_as_done).setVisible(false);
                    menu.findItem(R.id.mark_as_undone).setVisible(false);
                    menu.findItem(R.id.flag).setVisible(false);
                    menu.findItem(R.id.unflag).setVisible(false);
                    menu.findItem(R.id.spam).setVisible(false);
                    menu.findItem(R.id.unspam).setVisible(false);
                    menu.findItem(R.id.undelete).setVisible(false);
                    menu.findItem(R.id.menu_archive).setVisible(false);
                    menu.findItem(R.id.menu_move).setVisible(false);
                    menu.findItem(R.id.menu_delete).setVisible(false);
                    MenuItem emptyTrash = menu.findItem(R.id.menu_delete_all);
                    // Empty-all is shown only in local search, in a draft or sent folder, with
                    // nothing selected and at least one row.
                    boolean showEmptyTrash = isLocalSearch && currentFolder != null && currentFolder.isDraftOrSentFolder(folderName)
                            && selectedIds.size() == 0 && cursorAdapter.getCount() > 0;
                    emptyTrash.setVisible(showEmptyTrash);
                }
                if (listener != null && listener.isFolderLoaded()) {
                    menu.findItem(R.id.configure_menu).setVisible(false);
                }
                configureMenu(menu);

                // This loop runs after configureMenu, so the actions listed in
                // Blue.getMultiEditViewActions() stay hidden in this popup whatever was set
                // before.
                for (Blue.SwipeMenuAction defaultAction : Blue.getMultiEditViewActions()) {
                    switch (defaultAction) {
                        case DELETE:
                            menu.findItem(R.id.menu_delete).setVisible(false);
                            menu.findItem(R.id.menu_delete_all).setVisible(false);
                            break;
                        case ARCHIVE:
                            menu.findItem(R.id.menu_archive).setVisible(false);
                            break;
                        case MOVE:
                            menu.findItem(R.id.menu_move).setVisible(false);
                            break;
                        case MARK_ALL:
                            menu.findItem(R.id.select_all).setVisible(false);
                            break;
                        case SPAM:
                            menu.findItem(R.id.spam).setVisible(false);
                            menu.findItem(R.id.unspam).setVisible(false);
                            break;
                    }
                }

                popup.show();
                return;
            case R.id.menu_spam_btn:
                showMarkAsSpamDialog(getSelectedMessages(), false);
                selectedCount = 0;
                break;
            case R.id.menu_unspam_btn:
                checkSpamAndProceed(getSelectedMessages());
                selectedCount = 0;
                break;
            case R.id.mark_as_done:
                submitConversations(getSelectedMessages());
                selectedCount = 0;
                break;
            case R.id.mark_as_undone:
                performActionOnItems(getSelectedMessages());
                selectedCount = 0;
                break;
            case R.id.message_list_link:
                if (listener != null) {
                    if (calledFromParentThread) {
                        listener.refreshList();
                        break;
                    }
                    if (currentFolder != null && pendingLoadPositionAlt != null) {
                        MessageList.ConversationInfo info = new MessageList.ConversationInfo(currentFolder, pendingLoadPositionAlt);
                        listener.applyDisplayOptions(info, false, true);
                    }
                }
                break;
            case R.id.mark_as_read:
                applyFlagToSelected(MessageFlag.SEEN, true);
                selectedCount = 0;
                break;
            case R.id.mark_as_unread:
                applyFlagToSelected(MessageFlag.SEEN, false);
                selectedCount = 0;
                break;
            case R.id.menu_move:
                addMessages(getSelectedMessages());
                selectedCount = 0;
                break;
        }

        // Cleanup runs only when the chosen action left the count at zero, and ends the selection
        // as the action-mode menu does. Cases that return early skip it.
        if (selectedCount == 0) {
            actionState = 0;
            cancelPendingTask();
            setSelectionMode(false);
        }
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The bottom bar is hidden in split view and shown in every other display mode.
        if (listener != null && bottomBar != null) {
            View parent = bottomBar.getView();
            if (parent != null) {
                MessageList.DisplayMode sort = listener.getSortType();
                if (sort == MessageList.DisplayMode.SPLIT_VIEW) {
                    parent.setVisibility(View.GONE);
                } else {
                    parent.setVisibility(View.VISIBLE);
                }
            }
        }

        updateEmptyView(newConfig.orientation);
        // After a configuration change, the list is re-enabled and refresh is re-evaluated, and
        // refresh may still end up off.
        listView.setEnabled(true);
        setRefreshEnabled(true);
        if (needsRefresh) {
            // The selection update runs 100 ms later on the UI thread rather than inside this
            // callback.
            listView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    setSelectionAndUpdate(true);
                }
            }, 100);

        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        if (isClusterMode()) {
            return;
        }
        AdapterView.AdapterContextMenuInfo adapterMenuInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;

        Cursor cursor = null;

        Object listItem = listView.getItemAtPosition(adapterMenuInfo.position);
        if (listItem != null) {
            if (listItem instanceof ConversationMessageItem) {
                cursor = ((ConversationMessageItem) listItem).getCursor();
            } else {
                cursor = (Cursor) listItem;
            }
        }
        if (cursor == null) {
            return;
        }
        populateContextMenu(menu, cursor);
        // This remembers the row id of the message the menu was opened for.
        activeId = cursor.getLong(idColumnIndex);
        String subject = cursor.getString(3);
        boolean read = cursor.getInt(8) == 1;
        int threadCount = 0;
        if (conversationMode && shouldShowConversations()
            && cursor.getColumnCount() > MessageListFragment.MIN_COLUMN_COUNT) {
            threadCount = cursor.getInt(48);
        }
        // A row counts as a cluster only when it has more than one thread entry and column 15 is
        // -1. threadCount stays 0 unless conversation mode is on, conversations are shown and the
        // cursor is wide enough. So outside conversation mode no row is a cluster.
        boolean isCluster = threadCount > 1 && cursor.getLong(15) == -1;
        if (isCluster) {
            String message = StringResolver.getInstance().getString("side_bar_cluster", R.string.side_bar_cluster);
            String address = MessageListFragment.parseFirstAddress(cursor);
            SenderAccount curAcct = AccountCache.getInstance().getAccountByEmail(address);
            if (curAcct != null && curAcct.getDisplayName() != null) {
                message = message + " - " + curAcct.getDisplayName();
            }
            subject = message;
        }
        menu.setHeaderTitle(subject);

        // show_all_messages is hidden when the listener already shows all messages or a thread.
        if (listener != null && (listener.isAllMessagesShown() || listener.isThreadShown())) {
            MenuItem showMenuItem = menu.findItem(R.id.show_all_messages);
            showMenuItem.setVisible(false);
        }

        StringResolver stringResolver = StringResolver.getInstance();

        // A cluster offers only bulk actions. Reply, forward, flag, later, quick reply and mute
        // are hidden, view profile is shown, and delete, mark-read and undelete get their "all"
        // titles.
        if (isCluster) {
            menu.findItem(R.id.reply_all).setVisible(false);
            menu.findItem(R.id.reply).setVisible(false);
            menu.findItem(R.id.forward).setVisible(false);
            menu.findItem(R.id.flag).setVisible(false);
            menu.findItem(R.id.unflag).setVisible(false);
            menu.findItem(R.id.later).setVisible(false);
            menu.findItem(R.id.quick_reply).setVisible(false);
            menu.findItem(R.id.view_profile).setVisible(true);
            menu.findItem(R.id.mute).setVisible(false);
            menu.findItem(R.id.delete).setTitle(
                stringResolver.getString("delete_all_action", R.string.delete_all_action));
            menu.findItem(R.id.mark_as_read).setTitle(
                stringResolver.getString("mark_all_read_action", R.string.mark_all_read_action));

            MenuItem unreadItem = menu.findItem(R.id.mark_as_unread);
            unreadItem.setTitle(stringResolver.getString("mark_all_unread_action", R.string.mark_all_unread_action));
            unreadItem.setVisible(false);
            menu.findItem(R.id.undelete).setTitle(
                stringResolver.getString("undelete_all_action", R.string.undelete_all_action));
            // The mute title is only chosen when the first parsed address maps to a known account.
            Address[] addresses = AddressUtil.parse(cursor.getString(5));
            if (addresses != null && addresses.length > 0 && addresses[0] != null) {
                SenderAccount curAcct = AccountCache.getInstance().getAccountByEmail(addresses[0].getAddress());
                if (curAcct != null) {
                    MailAccount acct = getFolderFromCursor(cursor);
                    MenuItem muteItem = menu.findItem(R.id.mute);
                    muteItem.setTitle(curAcct.isMuted(acct) ?
                        stringResolver.getString("unmute_cluster_action", R.string.unmute_cluster_action)
                        : stringResolver.getString("mute_cluster_action", R.string.mute_cluster_action));
                }
            }
            boolean isSpam = currentFolder != null && TextUtils.equals(currentFolder.getSpamFolderName(), folderName);
            if (isSpam) {
                menu.findItem(R.id.spam).setVisible(false);
                menu.findItem(R.id.unspam).setVisible(true);
            } else {
                menu.findItem(R.id.spam).setVisible(true);
                menu.findItem(R.id.unspam).setVisible(false);
            }
        } else {
            if (read) {
                menu.findItem(R.id.mark_as_read).setVisible(false);
            } else {
                menu.findItem(R.id.mark_as_unread).setVisible(false);
            }
            boolean isFlagged = cursor.getInt(9) == 1;
            if (isFlagged) {
                menu.findItem(R.id.flag).setVisible(false);
            } else {
                menu.findItem(R.id.unflag).setVisible(false);
            }

            CachedItemViews ivc = itemCache.get(formatFolderPath(cursor));
            boolean isSpam = currentFolder != null && TextUtils.equals(currentFolder.getSpamFolderName(), folderName);
            if (ivc != null && ivc.sender != null && currentFolder != null) {
                MenuItem muteItem = menu.findItem(R.id.mute);
                String address = ivc.sender.getAddress();
                // An empty address falls back to the sender's toString() so the rule lookup and
                // account lookup still get a key.
                if (StringUtils.isEmpty(address)) {
                    address = ivc.sender.toString();
                }
                // The row is also treated as spam when the current folder has a filter rule for
                // the sender's address. Without a sender or current folder, only the folder-name
                // check applies.
                isSpam = isSpam || FilterRuleRegistry.findRule(currentFolder.getUuid(), address) != null;
                if (muteItem != null) {
                    if (ivc.muted) {
                        muteItem.setVisible(false);
                    } else {
                        muteItem.setVisible(false);
                        SenderAccount acct = AccountCache.getInstance().getVisibleAccount(address);
                        if (acct != null) {
                            final MailAccount folder = getFolderFromCursor(cursor);
                            muteItem.setTitle(acct.isMuted(folder) ?
                                stringResolver.getString("unmute_cluster_action", R.string.unmute_cluster_action)
                                : stringResolver.getString("mute_cluster_action", R.string.mute_cluster_action));
                        }
                    }
                }
            }
            if (isSpam) {
                menu.findItem(R.id.spam).setVisible(false);
                menu.findItem(R.id.unspam).setVisible(true);
            } else {
                menu.findItem(R.id.spam).setVisible(true);
                menu.findItem(R.id.unspam).setVisible(false);

            }
            // Two or more thread entries switch the delete and archive titles to conversation
            // wording. Both items are null-checked before use.
            if (threadCount >= 2) {
                MenuItem delItem = menu.findItem(R.id.delete);
                if (delItem != null) {
                    delItem.setTitle(stringResolver.getString("delete_conversation_action", R.string.delete_conversation_action));
                }
                MenuItem archiveItem = menu.findItem(R.id.archive);
                if (archiveItem != null) {
                    archiveItem.setTitle(stringResolver.getString("archive_conversation_action", R.string.archive_conversation_action));
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(TagsUpdateEvent event) {
        applyTagsToConversations(event.getValue());
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (getActivity() != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        if (view == headerView) {
            return;
        }
        boolean inUnreadFolder = false;
        Cursor cursor = null;
        Object listItem = parent.getItemAtPosition(position);
        if (listItem instanceof ConversationMessageItem) {
            ConversationMessageItem vh = (ConversationMessageItem) listItem;
            cursor = vh.getCursor();
            inUnreadFolder = vh.isInUnreadFolder();
            if (cursor != null) {
                // Position is switched from the list row to the cursor row. selectPosition gets
                // this cursor index, and openMessageAt gets it only after toListPosition converts
                // it back.
                position = cursor.getPosition();
            }

        } else {
            cursor = (Cursor) listItem;
            inUnreadFolder = isNewerThanSelected(cursor);
        }
        if (cursor == null || cursor.getCount() == 0) {
            return;
        }
        if (isActionModeActive) {
            selectPosition(position);

        } else {
            // The check getColumnCount() > MIN_COLUMN_COUNT_FOR_CLUSTER (49) guarantees that index
            // 49 exists. Outside conversation mode stacked starts false.
            boolean stacked = conversationMode && shouldShowConversations() &&
                cursor.getColumnCount() > MIN_COLUMN_COUNT_FOR_CLUSTER &&
                (cursor.getInt(49) > 1 || cursor.getInt(48) > 1 || cursor.getInt(50) > 0);

            if (!stacked) {
                // This is a fallback for rows not already stacked. If the comments JSON parses to
                // a non-null array, a count of exactly 1 in column 48 or 49 also marks the row
                // stacked. Any parse failure is swallowed, and stacked stays as it was.
                try {
                    // guess by comments if this item is cluster or not
                    String commentsRaw = cursor.getString(43);
                    Gson jsonSerializer = new Gson();
                    Comment[] comments = jsonSerializer.fromJson(commentsRaw, Comment[].class);
                    if (comments != null) {
                        stacked = cursor.getInt(49) == 1 || cursor.getInt(48) == 1;
                    }
                } catch (Exception e) {

                }
            }
            // A row whose column 15 is -1 opens on a single click only when
            // Blue.isClickOpenCluster() is off. Any other row opens directly only when it is not
            // stacked. A row in the unread folder always goes to the conversation path.
            if ((cursor.getLong(15) == -1 ? !Blue.isClickOpenCluster() : !stacked) && !inUnreadFolder) {
                onListRefreshed();
                openMessageAt(toListPosition(position));
            } else {
                String subject = null;
                String to = null;
                // The loop below walks the shared cursor backwards to the nearest earlier row
                // whose column 27 equals this row's column 35. It stops at the first match. The
                // cursor is put back to opos afterwards, so openConversation still sees the
                // clicked row. If nothing matches, subject and to stay null.
                if (inUnreadFolder) {
                    int opos = cursor.getPosition();
                    long threadId = cursor.getLong(35);
                    while (cursor.moveToPrevious()) {
                        if (cursor.getLong(27) != threadId) {
                            continue;
                        }

                        String message = cursor.getString(20);
                        cursor.getString(1);
                        CachedItemViews oppositeItem = itemCache.get(message);
                        MailAccount acctFolder = getFolderFromCursor(cursor);
                        if (oppositeItem == null) {
                            // A missing cache entry is built once, bound to this cursor row and
                            // stored under the column 20 key. A later click reuses it.
                            oppositeItem = createCallbacks();
                            oppositeItem.bindCursor(cursor, appContext, acctFolder);
                            itemCache.put(message, oppositeItem);
                        }
                        subject = oppositeItem.subjectText == null ? null : oppositeItem.subjectText.toString();
                        if (oppositeItem.recipients != null) {
                            // Null or empty addresses and the sender's own address
                            // (case-insensitive) are dropped. When recipients is null, the sender
                            // alone is formatted.
                            List<Address> filtered = new ArrayList<Address>();
                            for (Address result : oppositeItem.recipients) {
                                if (result != null && !StringUtils.isEmpty(result.getAddress()) &&
                                    !result.getAddress().equalsIgnoreCase(oppositeItem.sender.getAddress())) {
                                    filtered.add(result);
                                }
                            }
                            to = UiUtils.formatAddresses(acctFolder, 2, filtered.toArray(new Address[0]), appContext, null);
                        } else {
                            to = UiUtils.formatAddresses(acctFolder, 2, new Address[]{oppositeItem.sender}, appContext, null);
                        }
                        break;
                    }
                    cursor.moveToPosition(opos);
                }
                openConversation(cursor, subject, to);
            }
        }
        if (pendingHolder != null) {
            pendingHolder = null;
            clickPending = false;
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Returning true consumes the long press, so the context menu appears only when batchMode
        // is false.
        return this.batchMode;
    }

    /**
     * This sets lastSelectedId from cursorIds, skipping null entries. An empty or all-null array
     * gives 0. Otherwise it keeps the largest value, e.g. {5, null, 9} gives 9. For FLAGGED or
     * UNREAD the comparison is flipped to keep the smallest value above 0.
     */
    public final void updateTimeBound() {
        boolean sortByOldest = filterType == MailAccount.FilterType.FLAGGED || filterType == MailAccount.FilterType.UNREAD;
        long timeBound = 0;
        for (int pos = 0; pos < cursorIds.length; pos++) {
            if (cursorIds[pos] != null) {
                if (sortByOldest) {
                    if (cursorIds[pos] > 0 && (timeBound == 0 || cursorIds[pos] < timeBound)) {
                        timeBound = cursorIds[pos];
                    }
                } else if (cursorIds[pos] > timeBound) {
                    timeBound = cursorIds[pos];
                }
            }
        }
        lastSelectedId = timeBound;
    }

    public void showRefreshing2() {
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(true);
        }

        refreshFromNetwork(true);
    }

    /**
     * A null array counts as nothing selected. An empty array yields true, because the accumulator
     * starts true.
     */
    public boolean areAllSelected() {
        if (selectedFlags == null) {
            return false;
        }

        boolean allSelected = true;
        for (int pos = 0; pos < selectedFlags.length; pos++) {
            allSelected &= selectedFlags[pos];
        }

        return allSelected;

    }


    /**
     * close is forwarded as archiveEntries' forceClients flag, and forceClose is always false
     * here.
     */
    public final void archiveThreads(List<MessageItem> messages, boolean close) {
        archiveEntries(messages, close, false);
    }

    public final void updateClusterHeader() {
        try {
            if (headerView != null) {
                ConversationViewHolder vh = (ConversationViewHolder) headerView.getTag();
                int relative = vh.flagView.getId();
                boolean includeImail = false;
                Iterator<ConversationMessageItem> iterator = adapter.getItems().iterator();
                while (iterator.hasNext()) {
                    ConversationItems.ConversationMessageItem item = (ConversationItems.ConversationMessageItem) iterator.next();
                    // The header shows the tag row only if at least one adapter item's uid has the
                    // "BLUE_LOCAL:IMAIL:" prefix. mainText is then laid out left of the labels
                    // instead of the flag view.
                    if (item.getUidField().startsWith("BLUE_LOCAL:IMAIL:")) {
                        includeImail = true;
                        break;
                    }
                }
                if (includeImail) {
                    vh.tagsLabel.setVisibility(View.VISIBLE);
                    vh.labelsLayout.setVisibility(View.VISIBLE);
                    displayTags(vh.labelsLayout);
                    relative = vh.labelsLayout.getId();
                } else {
                    vh.tagsLabel.setVisibility(View.GONE);
                    vh.labelsLayout.setVisibility(View.GONE);
                }
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) vh.mainText.getLayoutParams();
                params.addRule(RelativeLayout.LEFT_OF, relative);
                vh.mainText.setLayoutParams(params);
            }
        } catch (Exception e) {

        }

    }

    public void setSearchText(String searchText) {
        activeAccountUuid = searchText;
    }

    public void markDirty() {
        dirty2 = true;
    }

    /** The next system message, posted when a banner was handled, takes the banner's place. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(InAppMessage message) {
        getSystemMsgView().setSystemMsg(message);
    }

    public final SystemMsgView getSystemMsgView() {
        // The view is created lazily on first request and then reused.
        if (systemMsgView == null) {
            systemMsgView = new SystemMsgView(getActivity(), systemMsgListener);
        }

        return systemMsgView;
    }

    public final boolean hasManualAccount() {
        // With local search and a current folder, only that folder decides. Otherwise any MANUAL
        // entry in folders returns true, and a null folders array gives false.
        if (isLocalSearch && this.currentFolder != null) {
            return currentFolder.getFetchMode() == MailAccount.FetchMode.MANUAL;
        } else if (folders != null) {
            for (MailAccount account : folders) {
                if (account.getFetchMode() == MailAccount.FetchMode.MANUAL) {
                    return true;
                }
            }

        }
        return false;
    }

    public final void archiveEntries(List<MessageItem> messages, boolean forceClients, boolean forceClose) {
        // Messages are grouped by folder, and one ARCHIVE bulk action runs per group. An empty
        // list triggers no action.
        final Map<MailAccount, List<MessageItem>> messagesMap = groupByFolder(messages);
        for (Map.Entry<MailAccount, List<MessageItem>> entry : messagesMap.entrySet()) {
            applyBulkAction(entry.getValue(), "", BulkAction.ARCHIVE, false, forceClients, forceClose);
        }
        // The undo bar moves them back from each account's archive to the folder they left.
        if (!messagesMap.isEmpty() && getActivity() != null) {
            UndoBarController.show(getActivity(), StringResolver.getInstance().getString("conversation_archived", R.string.conversation_archived),
                    new UndoBarController.UndoListener() {
                        @Override
                        public void onUndo(Parcelable token) {
                            for (Map.Entry<MailAccount, List<MessageItem>> entry : messagesMap.entrySet()) {
                                MailAccount account = entry.getKey();
                                messageController.moveListToFolder(account, account.getArchiveFolderName(), entry.getValue(),
                                        entry.getValue().get(0).getFolder().getName(), null);
                            }
                        }
                    }, new UndoBarStyle(R.drawable.swipe_undone_icon, R.string.undo_action, 5000L));
        }
    }

    public void displayTags(FlexboxLayout flexboxLayout) {
        if (flexboxLayout != null) {
            for (ConversationMessageItem m : adapter.getItems()) {
                ConversationItems.ConversationMessageItem cmi = (ConversationItems.ConversationMessageItem) m;
                // Each item with tags replaces the fragment's tags before its chips are added, so
                // the last tagged item decides getTags().
                if (cmi != null && cmi.getTags().length > 0) {
                    setTags(cmi.getTags());

                    final Tag[] currentTags = getTags();
                    MessageListFragment.addTagChips(getContext(), flexboxLayout, currentTags, true, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                if (currentTags != null) {
                                    // The chip's view tag must hold its Integer index. A click
                                    // removes only the tag at that index from the tags captured
                                    // when the chips were built. An index past the end does
                                    // nothing.
                                    int tagPosition = (Integer) v.getTag();
                                    if (currentTags.length > tagPosition) {
                                        List<Tag> list = new ArrayList<Tag>();
                                        int position = 0;
                                        for (Tag tag : currentTags) {
                                            if (position != tagPosition) {
                                                list.add(tag);
                                            }
                                            position++;
                                        }
                                        String json = null;
                                        try {
                                            Gson tagSerializer = new Gson();
                                            json = tagSerializer.toJson(list.toArray(new Tag[0]), Tag[].class);
                                        } catch (Exception e) {
                                        }
                                        saveTagsJson(MessageListFragment.this, json);
                                        MessageListFragment.this.setTags(list.toArray(new Tag[0]));
                                        notifyTagsChanged(MessageListFragment.this);

                                    }
                                }
                            } catch (Exception e) {

                            }
                        }
                    });
                }
            }
        }
    }

    public void setPendingRefresh(boolean pendingRefresh) {
        this.hasMoreMessages = pendingRefresh;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        saveSelection(outState);
        saveListState(outState);
        outState.putBoolean("remoteSearchPerformed", remoteSearchPerformed);
        outState.putBoolean("ignore_execution_settings", ignoreExecutionSettings);

        outState.putParcelable("activeMessage", activeMessage);
        // viewableMessages is written only when a folder type exists, so a restore must allow the
        // key to be absent.
        if (getFolderType() != null) {
            outState.putString("viewableMessages", getFolderType().name());
        }
        outState.putParcelable("search", localSearch);
    }

    public final void updateEmptyView(final int msgCount) {

        if (!UiUtils.isTabletLayout(getActivity())) {
            if (emptyTasksView != null) {
                // The empty-tasks view is re-inflated and put back at its old child index, so
                // sibling order in the parent is kept. The 44dp top margin applies only when tabs
                // are not docked to the bottom.
                ViewGroup vg = (ViewGroup) emptyTasksView.getParent();
                if (vg != null) {
                    int index = vg.indexOfChild(emptyTasksView);
                    vg.removeView(emptyTasksView);
                    emptyTasksView = inflater.inflate(R.layout.tasks_empty, footerContainer, false);
                    emptyTasksView.setId(R.id.empty_tasks_view);
                    vg.addView(emptyTasksView, index);
                    if (!Blue.isDockTabsToBottom()) {
                        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) emptyTasksView.getLayoutParams();
                        params.topMargin = UiUtils.dpToPx(44.0F);
                        emptyTasksView.setLayoutParams(params);
                    }
                }
                updateEmptyTasksView();
            }
            // Layouts that are not tablet layouts stop here. The sliding-panel handling below is
            // for tablets only.
            return;
        }
        if (listener != null && listener.shouldHidePanel(msgCount)) {
            if (slidingPanel.getChildCount() > 0) {
                try {
                    slidingPanel.removeAllViews();
                    if (contentFrame.getChildCount() > 0) {
                        contentFrame.removeAllViews();
                    }
                    listener.setSlidingPanel(null);
                } catch (Exception e) {
                    Logger3.dWithException("Exception", "Exception", e);
                } finally {
                    // attachFooterLayout runs even if clearing the panel throws, so the footer
                    // layout is always reattached.
                    attachFooterLayout();
                }
            }

        } else if (msgCount != 0) {
            if (bottomLayout.getChildCount() > 0) {
                try {
                    bottomLayout.removeAllViews();
                    if (contentFrame.getChildCount() > 0) {
                        contentFrame.removeAllViews();
                    }
                } catch (Exception e) {
                    Logger3.dWithException("Exception", "Exception", e);
                } finally {
                    // attachSlidingPanel runs even if clearing the bottom layout throws.
                    attachSlidingPanel();
                }
            }
            listener.setSlidingPanel(slidingPanel);
            // The panel opens expanded when a message is active and collapsed otherwise. A zero
            // count without a hide request changes nothing but the final layout request.
            if (MessageListFragment.activeMessage != null) {
                slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
            } else {
                slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            }
        }
        contentFrame.requestLayout();


    }

    public MailAccount getCurrentFolder() {
        return currentFolder;
    }

    /**
     * Column 46 holds a JSON array whose elements are themselves JSON object strings, so each
     * element is read as a string and parsed again. A name that matches a predefined tag becomes
     * that tag; any other name becomes a custom tag with id 0 and its stored color. A null column
     * gives null, while "[]" gives an empty array.
     */
    public final Tag[] parseTags(Cursor cursor)  {
        String jsonString = cursor.getString(46);
        List<Tag> tags = null;
        if(jsonString != null) {
            try {
                JSONArray array = new JSONArray(jsonString);
                tags = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = new JSONObject(array.getString(i));
                    PredefinedTag predefinedTag = PredefinedTag.parse(object.optString("name"));
                    if (predefinedTag != null) {
                        Tag tag = new Tag((predefinedTag));
                        tags.add(tag);
                    } else {
                        Tag tag = new Tag(0, object.optString("name"), object.optString("color"));
                        tags.add(tag);
                    }
                }
            } catch (Exception e) {
                return null;
            }
        }
        return tags != null ? tags.toArray(new Tag[]{}) : null;
    }

    /**
     * Deleting applies only in batch mode. Without the confirmation setting, the conversation is
     * archived directly.
     */
    public void requestDelete() {
        if(batchMode){
            if(Blue.showDeleteConfirm()){
                confirmDelete = true;
                showDialog(2);
            } else {
                archiveOpenedConversation();
            }
        }
    }

    /**
     * This only ever turns the swipe spinner off. startRefresh turns it on directly.
     */
    public final void updateRefresh(boolean refreshing) {
        if(listener != null){
            listener.onRefreshingChanged(refreshing);
        }
        if(swipeRefreshLayout != null && !refreshing){
            swipeRefreshLayout.setRefreshing(refreshing);
        }
    }

    public void setFooterHidden(boolean hidden) {
        int visibility = hidden ? View.GONE : View.VISIBLE;
        if(footerView != null){
            footerView.setVisibility(visibility);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        listView.requestFocus();
        Context context = getActivity().getApplicationContext();
        Blue.messageListSenderAboveSubject();
        if (!hasHeader) {
            if (!ignoreSelect) {
                ignoreSelect = true;
            }
        } else {
            hasHeader = false;
        }
        // Connectivity is sampled only while cachedFlag is null. After that the stored value is
        // reused. No active network counts as false.
        if (cachedFlag == null) {
            NetworkInfo ni = ((ConnectivityManager) getActivity().getApplication()
                    .getSystemService(Context.CONNECTIVITY_SERVICE))
                    .getActiveNetworkInfo();
            cachedFlag = (ni != null && ni.getState() == NetworkInfo.State.CONNECTED);
        }
        // The receiver and the controller listener are registered on every call to this method.
        broadcastHelper.registerReceiver(refreshReceiver, cacheUpdateFilter);
        controllerListener.setActivity(getActivity());
        messageController.addListener(controllerListener);
        // Notifications are cleared only outside search. The clearing narrows to currentFolder
        // only when cancel-all is off, a current folder exists and isLocalSearch is set.
        if (!isSearching()) {
            MailAccount accounts[] = preferences.getAccountArray();
            if (!Blue.isCancelAllNotifications() && this.currentFolder != null && isLocalSearch) {
                accounts = new MailAccount[]{currentFolder};
            }
            for (final MailAccount account : accounts) {
                messageController.clearNotifications(context, account);
            }
        }
        if (listener != null) {
            listener.setStateListener(this);
        }
        if(!headerAttached) {
            invalidateStatusBar();
        }
        // The deferred reload consumes forceRefresh, so the flag is cleared right after use.
        if (deferredReload) {
            deferredReload = false;
            resetAndLoad(localSearch, !conversationMode, forceRefresh);
            forceRefresh = false;
        }

        InAppMessage message = ActivityHolder.getInstance().getCurrentMessage();
        if (listView != null) {
            // The system message header must be rebuilt when it no longer matches the current message
            boolean invalidated = (systemMsgView == null && message != null) ||
                    (systemMsgView != null && message == null);
            int headerViewCount = listView.getHeaderViewsCount();
            if (!invalidated && headerViewCount > 0) {
                invalidated = true;
                for (int i = 0; i < headerViewCount; i++) {
                    Object obj = listView.getItemAtPosition(i);
                    if (obj instanceof InAppMessage) {
                        invalidated = false;
                        break;
                    }
                }
            }
            if (invalidated) {
                addSystemMsgHeader();
            }
        }
        updateMessageHeader();
        if (hasPendingLoad) {
            hasPendingLoad = false;
            performSync(false, true, false, true, true);
        }
        // This registration is matched by the unregister in onPause. Both must stay in these
        // lifecycle methods so the two calls keep pairing up.
        EventBus.getDefault().register(this);
    }


    /**
     * Only the first item is checked for a folder and account, and only its account decides
     * whether a move is allowed for the whole list. An empty list is rejected without a toast.
     */
    public final boolean validateMoveSelection(List<MessageItem> messages, BulkAction action)
    {
        if (messages.size() == 0)
        {
            return false;
        }

        boolean hasUnsynced = false;
        boolean isFirst = true;
        boolean hasSynced = false;

        for (MessageItem messageItem : messages)
        {
            if (isFirst)
            {
                if (messageItem == null || messageItem.getFolder() == null || messageItem.getFolder().getAccount() == null)
                {
                    return false;
                }

                MailAccount account = (MailAccount) messageItem.getFolder().getAccount();

                if (action == BulkAction.MOVE && ! messageController.isMoveCopyCapable(account))
                {
                    return false;
                }

                isFirst = false;
            }

            // Sync state matters only for MOVE; for ARCHIVE every item counts as synced.
            if (action == BulkAction.MOVE && !messageController.isServerMessage(messageItem))
            {
                hasUnsynced = true;
                continue;
            }
            hasSynced = true;
        }

        // The selection is rejected only when every item is unsynced. A mixed selection passes.
        if (hasUnsynced && !hasSynced)
        {
            UiUtils.makeToast(getActivity(), StringResolver.getInstance().getString("move_copy_cannot_copy_unsynced_message",
                    R.string.move_copy_cannot_copy_unsynced_message), true).show();
            return false;
        }

        return true;
    }

    public final boolean validateDeleteSelection(List<MessageItem> messages)
    {
        if (messages.size() == 0)
        {
            return false;
        }

        boolean hasUnsynced = false;
        boolean hasSynced = false;

        for (MessageItem messageItem : messages)
        {
            if (!messageController.isServerMessage(messageItem))
            {
                hasUnsynced = true;
                continue;
            }
            hasSynced = true;
        }

        // As with moves, the toast and rejection happen only when no selected message is synced; a
        // mixed selection passes.
        if (hasUnsynced && !hasSynced)
        {
            UiUtils.makeToast(getActivity(), StringResolver.getInstance().getString("cannot_delete_unsynced_message",
                    R.string.cannot_delete_unsynced_message), true).show();
            return false;
        }

        return true;
    }

    public final MailAccount getFolderFromCursor(Cursor cursor){
        String accountUuid = cursor.getString(16);
        return preferences.getAccountByUuid(accountUuid);
    }

    /**
     * The cached info is returned only when the reference matches and the info is present.
     * Otherwise it is rebuilt from the adapter row. A position of -1 means the message is not in
     * the list.
     */
    public MessageList.ConversationInfo getMessageInfo(MessageReference message) {
        MessageList.ConversationInfo info = null;
        if (message == null) {
            return null;
        }
        if (cachedReference != null && message.equals(cachedReference)) {
            if (cachedMessage != null) {
                return cachedMessage;
            }
        }
        int cursorPosition = getMessagePosition(message);
        if (cursorPosition == -1) {
            return null;
        }
        Cursor cursor = (cursorAdapter != null ? (Cursor) cursorAdapter.getItem(cursorPosition) : null);
        if (cursor == null) {
            return null;
        }
        try {
            info = buildConversationInfo(cursor, cursor.getString(17));
        } catch (Exception e) {
            Map<String, String> map = new HashMap<>();
            map.put("description", "Failed reading cursor data");
            Blue.notifyException(e, map);
        }
        return info;
    }

    public boolean isLoaded() {
        return isRefreshing;
    }

    public void notifyItemAction(MailAccount account, MessageItem item, Part message, Object other) {
        if (adapter != null) {
            adapter.dispatchAttachmentEvent(account, item,message, other);
        }
    }

    /**
     * In conversation mode the count is in messages, not rows. Each selected row adds its thread
     * size from column 48, or 1 when that size is 0 or 1. For example, selected threads of sizes 3
     * and 0 give 3 + 1 = 4.
     */
    public final void updateSelectionCounts() {
        if (conversationMode && shouldShowConversations()) {
            selectedCount = 0;
            int selectedThreads = 0;
            actionState = 0;
            binder.mapPosition(0);
            int totalMessageCount = cursorAdapter.getCount();
            for (int i = 0; i < totalMessageCount; i++) {
                Cursor cursor = (Cursor) cursorAdapter.getItem(i);
                long id = cursor.getLong(idColumnIndex);
                // Reading column 48 needs at least 49 columns, so rows from narrower cursors are
                // skipped and contribute nothing.
                if ((selectedIds.contains(id)) && (cursor.getColumnCount() > MIN_COLUMN_COUNT)) {
                    int threadCount = cursor.getInt(48);
                    selectedThreads += (threadCount > 1 ? threadCount : 1);
                    long syncTimestamp = cursor.getLong(15);
                    // actionState counts selected rows whose column 15 holds -1.
                    if (syncTimestamp == -1) {
                        ++actionState;
                    }
                }
            }
            selectedCount = selectedThreads;
        } else {
            selectedCount = selectedIds.size();
        }
    }

    public final void updateReadIcon(ImageView readStatusIcon) {
        if (readStatusIcon != null) {
            int iconResource = R.drawable.unread_unselected;
            if (adapter != null) {
                for (ConversationMessageItem messageItem : adapter.getItems()) {
                    if (!messageItem.isRead()) {
                        iconResource = R.drawable.unread_selected;
                        break;
                    }
                }
            }
            UiUtils.setTintedIcon(readStatusIcon, iconResource, currentFolder.getChipColor());
        }
    }

    /**
     * Starting the activity through the parent fragment, when there is one, delivers the result to
     * that parent.
     */
    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        Fragment parent = getParentFragment();
        if (parent != null) {
            parent.startActivityForResult(intent, requestCode);
        } else {
            super.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * A dirty list with a running load has its task cancelled and the folder reloaded from
     * position 0. Failures are ignored so that pausing always completes.
     */
    @Override
    public void onPause() {
        if (isDirty()) {
            if (loadTask != null) {
                try {
                    loadTask.cancel(true);
                    controllerListener.loadFolder(currentFolder, accountFolderStore.path, 0, null);
                } catch (Exception e) {
                }
            }
        }
        // Clearing this makes the next onResume invalidate the status bar again.
        headerAttached = false;
        EventBus.getDefault().unregister(this);
        // Undoes the registrations made for this fragment. The receiver and the listener are both
        // released here.
        broadcastHelper.unregisterReceiver(refreshReceiver);
        controllerListener.detach(getActivity());
        messageController.removeListener(controllerListener);
        super.onPause();
    }

    /**
     * For the unified inbox, the account is taken from the first entry of the selection set, so
     * the set's iteration order decides which entry that is. With no sub-selections, the message
     * item's account is used.
     */
    public MailAccount getFolderFor(ConversationSelection selection) {
        MailAccount folder;
        if (singleAccount) {
            folder = currentFolder;
        } else {
            String accountUuid = selection.getAccountUuid();
            if ("unified_inbox".equals(accountUuid)) {
                Set<ConversationSelection> set = selection.getSelections();
                if (set != null && set.size() > 0) {
                    Iterator<ConversationSelection> iterator = set.iterator();
                    if (iterator.hasNext()){
                        accountUuid = iterator.next().getAccountUuid();
                    }
                } else {
                    accountUuid = selection.getMessageItem().getAccountUuid();
                }
            }
            folder = BluePreferences.getInstance(appContext).getAccountByUuid(accountUuid);
        }
        return folder;
    }

    public AbstractThread getReplyRecipient() {
        return messageSource;
    }

    public boolean isBatchOrOutbox() {
        return (batchMode || isOutboxOrRemote());
    }

    /**
     * Multi-account lists report no folder.
     */
    public void notifyListenerFolder(){
        if(listener == null){
            return;
        }
        if(!singleAccount){
            this.listener.onFolderSelected(null);
        } else {
            this.listener.onFolderSelected(currentFolder);
        }
    }

    /**
     * Cursor columns: 16 is the account uuid, 17 the folder name, 1 the uid and 40 the timestamp.
     * Column 13, the local id, is read only for Exchange accounts.
     */
    public MessageReference buildMessageReference(Cursor cursor, int position) {
        MessageReference ref = null;
        if (cursor != null) {
            ref = new MessageReference();
            ref.accountUuid = cursor.getString(16);
            ref.folderName = cursor.getString(17) != null ? cursor.getString(17) : folderName;
            ref.uid = cursor.getString(1);
            // A conversation's row opens its newest message.
            InfraItem item = InfraUtils.fromCursor(cursor);
            if (item instanceof Conversation && ((Conversation) item).getTidbit() != null) {
                ref.uid = ((Conversation) item).getTidbit().id;
            }
            int flags = getRowType(cursor);
            ref.flagged =  flags > 0;
            ref.sortDate =  getSortDate(cursor);
            ref.timestamp = cursor.getLong(40);
            ref.position = position;
            MailAccount account = currentFolder;
            // In multi-account lists each row resolves its own account. An empty uuid falls back
            // to the current account.
            if (!singleAccount && !StringUtils.isEmpty(ref.accountUuid)) {
                account = preferences.getAccountByUuid(ref.accountUuid);
            }
            if (account != null && account.isExchangeAccount()) {
                ref.setLocalId(cursor.getLong(13));
            }
        }
        return ref;
    }

    public void setRefreshScope(MailAccount.FilterType type) {
        this.filterType = type;
    }

    /**
     * Only the first address of the account ref is consulted.
     */
    public boolean hasActiveSync() {
        Address addr = null;
        Address[] addresses = accountRef.getAddresses();
        if (addresses != null && addresses.length > 0) {
            addr = accountRef.getAddresses()[0];
            if (addr != null) {
                SenderAccount account = AccountCache.getInstance().getAccountByEmail(addr.getEmail());
                if (account != null) {
                    return account.isSyncing();
                }
            }
        }
        return false;
    }

    public MessageReference getCurrentReference() {
        return activeMessage;
    }

    /**
     * Returns "" when there is no current account or no typing entry for the uuid. The text is
     * "typing" alone when the contact has no name.
     */
    public final String getTypingText(String accountUuid) {
        String str = "";
        if(currentFolder != null) {
            TypingTracker tracker = TypingTracker.getInstance(currentFolder.getUuid());
            String text = "typing";
            if (tracker.getEntry(accountUuid) != null) {
                String email = tracker.getEntry(accountUuid).getKey();
                AddressContacts instance = AddressContacts.getInstance(currentFolder.getUuid());
                BaseContact contact = instance.getContact(email);
                if (contact != null && !StringUtils.isEmpty(contact.getName())) {
                    text = contact.getName() + " typing";
                }
                return text;
            }
        }
        return str;
    }

    public boolean isOutboxOrRemote() {
        return (folderType != null && folderType == LocalStore.SpecialFolderType.OUTBOX) || InfraUtils.isInfraFolder(currentFolder, folderName);
    }

    public void refreshAdapters() {
        if(cursorAdapter != null) {
            cursorAdapter.notifyDataSetChanged();
        }
        if(accountLoader != null) {
            accountLoader.notifyDataSetChanged();
        }
    }

    public void startRefresh() {
        swipeRefreshLayout.setRefreshing(true);
        refreshFromNetwork(true);
    }

    /**
     * 10000 means complete, and is also shown when no progress is tracked. The division happens
     * before the multiplication, so for a total of 3 and progress of 2 the result is 10000 / 3 * 2
     * = 6666. A total above 10000 always yields 0.
     */
    public final void updateProgress() {
        // Progress is scaled to the range 0..10000
        int position = 10000;
        if(accountFolderStore != null  && accountFolderStore.showProgress &&
                controllerListener.getTotal() > 0){
            int divisor = controllerListener.getTotal();
            if(divisor != 0){
                int result = 10000 / divisor * controllerListener.getProgress();
                // A progress value larger than the total would exceed the scale, so the position
                // stays at 10000.
                if(result <= 10000){
                    position = result;
                }
            }
        }
        listener.setListPosition(position);

    }

    public void refreshFolder(boolean deepRefresh, boolean waitForLatest, boolean latestOnly) {
        performSync(deepRefresh, waitForLatest, latestOnly, false, false);
    }

    public Adapter getListAdapter() {
        return cursorAdapter;
    }

    public final View createTypingView() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.typing_element_lyt, null, false);
        LottieAnimationView lottieAnimationView = (LottieAnimationView) layout.findViewById(R.id.lottie_animation);
        ThemeSettings instance = ThemeSettings.getInstance();

        // The asset folder must match the chosen animation theme, or its images will not resolve.
        if(instance.darkMode){
            lottieAnimationView.setAnimation(R.raw.typing_dark);
            lottieAnimationView.setImageAssetsFolder("lottie/typing/dark/");
        } else {
            lottieAnimationView.setAnimation(R.raw.typing_light);
            lottieAnimationView.setImageAssetsFolder("lottie/typing/light/");

        }
        ImageView img = (ImageView) layout.findViewById(R.id.contact_avatar);
        loadAccountAvatar(img, currentFolder);
        return layout;
    }

    public void deleteMessage(MessageItem item) {
        if (item != null) {
            deleteMessages(Collections.singletonList(item));
        }
    }

    public void invalidateStatusBar() {
        if(statusBar != null){
            statusBar.invalidate();
            headerAttached = true;
        }
    }

    public final void updateTitle() {
        FragmentActivity activity = getActivity();
        // Outside a folder view, the title is the last search text or the generic search-results
        // label.
        if (!isLocalSearch() && isFooterLoaded && activity != null) {
            String titleText = FolderAdapter.buildFolderTitle(activity, currentFolder, folderName);
            listener.setTitleText(titleText);
        } else {
            if (lastSearchText != null) {
                listener.setTitleText(lastSearchText);
            } else {
                listener.setTitleText(StringResolver.getInstance().getString("search_results", R.string.search_results));
            }
        }
        // The stored sort mode is used only when it is positive and either the folder footer is
        // loaded or a search text exists; otherwise mode 0 is set.
        if (scrollPosition <= 0) {
            this.listener.setSortMode(0);
        } else {
            if (isFooterLoaded || lastSearchText != null) {
                this.listener.setSortMode(scrollPosition);
            } else {
                this.listener.setSortMode(0);
            }
        }
    }

    @Override
    public void onCancel2() {
        if(bottomBar == null){
            return;
        }

        String text =null;
        StringResolver instance = StringResolver.getInstance();

        boolean replyAll = Blue.isDefaultReplyToAll();
        if(messageSource != null){
            // Reply-all applies only to a single-address source; otherwise it is forced off.
            replyAll = messageSource.isSingleAddress() ? replyAll : false;
            if(replyAll){
                if(!StringUtils.isEmpty(messageSource.getDisplayName())  && messageSource.isGroup() && Blue.isGroupsFeatureEnabled() && Blue.isShowGroups()) {
                    text = instance.getFormattedString("toolbar_reply_name",
                            R.string.toolbar_reply_name, messageSource.getDisplayName());
                }
            } else {
                if ((messageSource.isSingleAddress() || StringUtils.isEmpty(messageSource.getDisplayName()))) {
                    if (accountRef != null) {
                        Address[] addresses = accountRef.getAddresses();
                        if (addresses != null && addresses.length > 0) {
                            text = instance.getFormattedString("toolbar_reply_name",
                                    R.string.toolbar_reply_name, AddressFormatter.getFormatter(appContext)
                                            .format(AddressFormatter.FormatStyle.EMAIL_VIEW,
                                                    currentFolder, (messageSource.isSingleAddress() ? 0L : messageSource.getId()), null, addresses[0], false));
                        }
                    }
                } else {
                    text = instance.getFormattedString("toolbar_reply_name", R.string.toolbar_reply_name, messageSource.getDisplayName());
                }
            }
        }

        if(text == null){
            text = replyAll ? instance.getString("toolbar_reply_all", R.string.toolbar_reply_all) :
                    instance.getString("toolbar_reply", R.string.toolbar_reply);
        }
        bottomBar.setLabel(text);
        // The icon follows the global reply-all default, not the per-source value computed above.
        bottomBar.setIcon(Blue.isDefaultReplyToAll() ? R.drawable.ic_reply_bottom_bar :
                R.drawable.ic_reply_single_bottom_bar);

        // The reply mode is fixed when the bar is bound, but the account ref and source are read
        // again at click time.
        final boolean finalReplyAll = replyAll;

        bottomBar.setPrimaryAction(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(getAccountRef(MessageListFragment.this) == null){
                    return;
                }
                if(finalReplyAll){
                    String addressText = null;
                    if(getMessageSource(MessageListFragment.this) != null && getMessageSource(MessageListFragment.this).getAddresses() != null){
                        addressText = AddressUtil.formatAddresses(getMessageSource(MessageListFragment.this).getAddresses());
                    }
                    listener.updateMessageFolder(getAccountRef(MessageListFragment.this), addressText);
                } else {
                    listener.onMessageChanged(getAccountRef(MessageListFragment.this));
                }
            }
        });

        bottomBar.setMoreAction(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(getBottomBar(MessageListFragment.this) == null){
                    return;
                }
                View view = getBottomBar(MessageListFragment.this).getView();
                if(view != null){
                    view.post(new Runnable() {
                        @Override
                        public void run() {
                            footerModelOf(MessageListFragment.this).setAnchorY(view.getY());
                            footerModelOf(MessageListFragment.this).show();
                        }
                    });

                }
            }
        });

        bottomBar.setDismissAction(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(getAccountRef(MessageListFragment.this) == null){
                    return;
                }
                listener.onMessageAdded2(getAccountRef(MessageListFragment.this));
            }
        });
    }

    /**
     * When there is no active notice, nothing is synced, and the refresh indicator is cleared so
     * it does not spin forever.
     */
    public void performSync(boolean deepRefresh, boolean waitForLatest, boolean latestOnly, boolean manual, boolean forceRefresh) {
        if(AppState.notice == null || !AppState.notice.isActive()) {
            updateRefresh(false);
            return;
        }
        if(isFlagged() && (isPendingRefresh() || batchMode)){
            String folderName = this.folderName;
            // A batch-mode sync with no folder name falls back to the account's default folder.
            if(StringUtils.isEmpty(folderName) && batchMode){
                if (currentFolder != null) {
                    folderName = currentFolder.getInboxFolderName();
                }
            }
            if(currentFolder != null) {
                // Manual-fetch accounts are synced only by an explicit user request.
                if(currentFolder.getFetchMode() == MailAccount.FetchMode.MANUAL && manual == false) {
                    updateRefresh(false);
                    return;
                }
                // The inbox and auto folders are not synced here. The filter is reset to ALL, and
                // a stale CHECKING_MAIL status is rolled back. If the previous status is still
                // CHECKING_MAIL, it is set to SUCCESS so the status bar does not remain in the
                // checking state.
                if(currentFolder.getInboxFolderName().equals(folderName) || currentFolder.getAutoExpandFolderName().equals(folderName)) {
                    applyFilter(8, true, MailAccount.FilterType.ALL);
                    if(currentFolder.getStatusBarEvent() == MailAccount.StatusBarEvent.CHECKING_MAIL){
                        currentFolder.restorePreviousStatusBarEvent();
                        if(currentFolder.getStatusBarEvent() == MailAccount.StatusBarEvent.CHECKING_MAIL){
                            currentFolder.setStatusBarEvent(MailAccount.StatusBarEvent.SUCCESS);
                        }
                        invalidateStatusBar();
                    }
                    return;
                } else {
                    currentFolder.setStatusBarEvent(MailAccount.StatusBarEvent.CHECKING_MAIL);
                    invalidateStatusBar();
                }
            }
            Long timestamp = getSyncTimestamp();
            // A zero timestamp is replaced by the folder's last check time. If none was recorded,
            // it becomes 1, so a nonzero value is always passed on.
            if(timestamp.longValue() == 0L && Blue.isNoOfflineSyncLimit(currentFolder, folderName)){
                timestamp = currentFolder.getLastCheckedTimes().get(folderName);
                if(timestamp == null || timestamp.longValue() == 0L){
                    timestamp = 1L;
                }
            }
            if(currentFolder != null) {
                if (latestOnly) {
                    messageController.synchronizeLatest(currentFolder, folderName, controllerListener, null, timestamp);
                } else if (deepRefresh) {
                    messageController.synchronizeFolderDeep(currentFolder, folderName, controllerListener, null, false, waitForLatest,
                            timestamp);
                } else {
                    messageController.synchronizeFolder(currentFolder, folderName, controllerListener, null, false, waitForLatest,
                            timestamp, forceRefresh);
                }
            }
        } else {
            // The multi-account path has no latest-only mode, so that request does nothing here.
            if(latestOnly) {
                return;
            }
            List<MailAccount> accountsToSync = new ArrayList<>();
            long timestamp = 0, loadMoreTimestamp = 0;
            String key = null;
            boolean missingKeys = false;
            if (accountUuids != null) {
                for (String uuid : accountUuids) {
                    MailAccount account = preferences.getAccountByUuid(uuid);
                    if (account != null) {
                        if(folderType != null && folderType == LocalStore.SpecialFolderType.OUTBOX){
                            if(account.getStatusBarEvent() == MailAccount.StatusBarEvent.CHECKING_MAIL){
                                account.restorePreviousStatusBarEvent();
                                if(account.getStatusBarEvent() == MailAccount.StatusBarEvent.CHECKING_MAIL){
                                    account.setStatusBarEvent(MailAccount.StatusBarEvent.SUCCESS);
                                }
                                invalidateStatusBar();
                            }
                        } else if(account.getFetchMode() == MailAccount.FetchMode.MANUAL && manual == false) {
                            missingKeys = true;
                        } else {
                            accountsToSync.add(account);
                            account.setStatusBarEvent(MailAccount.StatusBarEvent.CHECKING_MAIL);
                            key = UiUtils.getFolderNameForType(account, folderType);
                            Long checkedTime = account.getLastCheckedTimes().get(key);
                            // Across all synced accounts, the newest last check time and the
                            // newest load-more time are kept.
                            if (checkedTime != null && checkedTime > timestamp) {
                                timestamp = checkedTime;
                            }
                            Long loadMoreTime = account.getLoadMoreDateMap().get(key);
                            if (loadMoreTime != null && loadMoreTime > loadMoreTimestamp) {
                                loadMoreTimestamp = loadMoreTime;
                            }
                        }
                    }
                }
            }
            // Outbox accounts only have their CHECKING_MAIL status rolled back above; no mail
            // check is started for them.
            if(folderType != null && folderType == LocalStore.SpecialFolderType.OUTBOX){
                return;
            }
            // Every synced account is then given those newest times. For example, last checks of
            // 100 and 250 leave both accounts at 250.
            if (timestamp > 0 || loadMoreTimestamp > 0) {
                for (MailAccount account : accountsToSync) {
                    key = UiUtils.getFolderNameForType(account, folderType);
                    if (timestamp > 0) {
                        account.getLastCheckedTimes().put(key, timestamp);
                    }
                    if (loadMoreTimestamp > 0) {
                        account.getLoadMoreDateMap().put(key, loadMoreTimestamp);
                    }
                }
            }
            invalidateStatusBar();
            if(messageController != null && accountsToSync.size() > 0) {
                if (syncAllAccounts && ! missingKeys) {
                    messageController.checkMail(appContext, null, true, true, controllerListener, waitForLatest, deepRefresh,
                            false, false, false,
                            timestamp, folderType);
                } else {
                    messageController.checkMail(appContext, accountsToSync, true, true, controllerListener, waitForLatest, deepRefresh,
                            false, false, false,
                             timestamp, folderType);
                }
            } else {
                updateRefresh(false);
            }
        }
    }

    public MailAccount.FilterType getFolderType() {
        return filterType;
    }

    /**
     * The folder is loadable unless it is a manual search, outbox or remote, or virtual, or the
     * controller says it should not sync. The inbox stays loadable even when it is not synced, and
     * a null controller skips that last check.
     */
    public boolean isCurrentFolderLoadable() {
        return !((localSearch != null && localSearch.isManualSearch()) ||
                isOutboxOrRemote() ||
                isVirtualFolder() ||
                (messageController != null &&
                        !messageController.shouldSync(currentFolder) && !(currentFolder != null && folderName != null && folderName.equals(currentFolder.getInboxFolderName()))));
    }

    public void deleteMessages(List<MessageItem> messageList) {
        deleteMessagesUsingMode(messageList, conversationMode);
    }

    public void refreshList() {
        reloadList(false);
    }

    /**
     * Keeps in selectedIds only the ids that are still present in the reloaded cursor.
     * The cursor must already be populated.
     */
    public final void retainSelectedIds(Cursor cursor) {
        // With nothing selected the cursor is not moved at all.
        if (0 == selectedIds.size()) {
            return;
        }
        Set<Long> newSelectedIds = new HashSet<>();
        Set<Integer> newSelectedPosition = new HashSet<>();
        int position = 0;
        // Every row is scanned from the first, so the cursor is left after the last row. Selected
        // ids missing from the new cursor are dropped.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            long id = cursor.getLong(idColumnIndex);
            if (selectedIds.contains(id)) {
                newSelectedIds.add(id);
                newSelectedPosition.add(position);
            }
            position++;
            cursor.moveToNext();
        }
        // The set is replaced, not changed in place, so code holding the old set keeps seeing the
        // old ids.
        selectedIds = newSelectedIds;
    }

    /**
     * Collects the message items whose ids are currently selected.
     *
     * @return the selected message items
     */
    public List<MessageItem> getSelectedMessages() {
        List<MessageItem> messageRefs = new ArrayList<>(selectedIds.size());
        binder.mapPosition(0);
        int size = cursorAdapter.getCount();
        // Every adapter row is checked, so the result follows list order, not selection order.
        // Rows whose message resolves to null are left out, so the result can be smaller than
        // selectedIds.
        for (int i = 0; i < size; i++) {
            Cursor cursor = (Cursor) cursorAdapter.getItem(i);
            long uniqueId = cursor.getLong(idColumnIndex);

            if (selectedIds.contains(uniqueId)) {
                MessageItem ref = getMessage(i);
                if (ref != null) {
                    messageRefs.add(ref);
                }
            }
        }
        return messageRefs;
    }

    public final Map<MailAccount, List<MessageItem>> groupByFolder(List<MessageItem> messages) {
        Map<MailAccount, List<MessageItem>> map = new HashMap<>();
        // Null messages and messages without a folder are skipped. Grouping relies on MailAccount
        // equality, and list order within each group follows the input.
        for (MessageItem message : messages) {
            if (message != null) {
                MailFolder folder2 = message.getFolder();
                if (folder2 != null) {
                    MailAccount key = (MailAccount) folder2.getAccount();
                    List<MessageItem> items = map.get(key);
                    if (items == null) {
                        items = new ArrayList<>();
                        map.put(key, items);
                    }
                    items.add(message);
                }
            }
        }
        return map;
    }

    public boolean isDirty() {
        return isDirty;
    }

    public final void deleteMessagesUsingMode(List<MessageItem> messageRefs, boolean clusterMode) {
        performDelete(messageRefs, clusterMode, false);
    }

    public void loadSearch(final LocalSearch search, final boolean restartLoader) {
        resetAndLoad(search, restartLoader, false);
    }

    public final boolean isFolderInAccount(String folderServerId) {
        // False whenever there is no current folder account.
        if (currentFolder != null) {
            if (currentFolder.getRemoteStoreQuiet() != null && currentFolder.getRemoteStoreQuiet().findFolder(folderServerId) != null) {
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    public void cancelListLoader() {
        if (contactCache != null) {
            contactCache.cancel();
        }
    }

    public Comparator<Cursor> buildComparator() {
        // A capacity of 3 matches the most entries the chain can hold: primary, date tie-break and
        // fallback.
        List<Comparator<Cursor>> chain = new ArrayList<>(3);

        Comparator<Cursor> comparator = sortComparators.get(sortType);
        // The primary key is ascending only while isFirstLoad is set; otherwise it is reversed.
        if (isFirstLoad) {
            chain.add(comparator);
        } else {
            chain.add(new ReversedComparator(comparator));
        }

        // Date is added as a tie-break only when the primary key is neither date nor arrival; its
        // direction follows isFirstRun, not isFirstLoad.
        if (sortType != MailAccount.SortType.SORT_DATE && sortType != MailAccount.SortType.SORT_ARRIVAL) {
            // Add the date comparator if not already sorting by date.
            Comparator<Cursor> dateComparator = sortComparators.get(MailAccount.SortType.SORT_DATE);
            if (isFirstRun) {
                chain.add(dateComparator);
            } else {
                chain.add(new ReversedComparator(dateComparator));
            }
        }

        // The fallback always comes last so rows equal on every other key still get a fixed order.
        chain.add(new FallbackComparator());
        return new ComparatorChain<Cursor>(chain);
    }

    public void onMenuItemSelected(MenuItem item, int position) {
        switch (item.getItemId()) {
            case R.id.move:
                final MessageItem messageRef = getMessage(position);
                boolean clusterMode = false;
                boolean alwaysExecuteAction = isAutoAdvance();

                // A move counts as a cluster action only in conversation mode with swipe enabled
                // and a flagged cursor row.
                if (conversationMode && isSwipeEnabled()) {
                    clusterMode = isClusterAt(position);
                }

                // Auto-advance executes the cluster move at once. Otherwise, if cluster
                // confirmation is on, the item is stored in selectedMessage for dialog 12; in all
                // other cases the message is shown.
                if (clusterMode && alwaysExecuteAction) {
                    if (messageRef != null) {
                        onItemPrepared((LocalStore.MessageRecord) messageRef);
                        performMoveAction(Collections.singletonList(messageRef), conversationMode, true);
                    }
                } else if (clusterMode && Blue.isShowExecuteClusterConfirm()) {
                    selectedMessage = messageRef;
                    showDialog(12);
                } else {
                    showMessage(messageRef);
                }
                break;
            case R.id.quick_reply:
                openCluster(getMessage(position));
                break;
            case R.id.reply:
                closeCluster(getMessage(position));
                break;
            case R.id.reply_all:
                openItem(getMessage(position));
                break;
            case R.id.forward:
                openMessage(getMessage(position));
                break;
        }
    }

    public final boolean isSearchActivity() {
        FragmentActivity activity = getActivity();
        return (activity != null && activity instanceof Search);
    }

    public final void performDelete(List<MessageItem> messageRefs, boolean clusterMode, boolean ignoreClusterConfirm) {
        if (!validateDeleteSelection(messageRefs))
            return;

        boolean oneConversation = isSwipeEnabled();
        boolean oneCluster = shouldShowConversations();

        // The two execute preferences are applied only when the caller does not bypass the cluster
        // confirmation. With both on, nothing changes; conversation only turns oneConversation
        // off; cluster only forces oneCluster on; neither drops to the per-message path.
        if (!ignoreClusterConfirm) {
            if (Blue.isExecuteOnConversation()) {
                if (!Blue.isExecuteOnCluster()) {
                    oneConversation = false;
                }
            } else {
                if (Blue.isExecuteOnCluster()) {
                    oneCluster = true;
                } else {
                    clusterMode = false;
                }
            }
        }

        if (clusterMode && canDeleteConversations()) {
            // Notifications are cancelled only when both oneCluster and oneConversation are still
            // true after the preference rules; the unified store is used only in the unified view.
            messageController.deleteConversations(messageRefs, Blue.isGroupConversations(), oneCluster && oneConversation,
                    currentFolder != null && currentFolder.isUnifiedAccount());
        } else {
            messageController.processMessageList(messageRefs, null);
        }

        // Highlighting and the analytics event below run even for an empty list; only the snackbar
        // needs at least one message.
        highlightMessages(messageRefs);

        if (messageRefs.size() > 0) {
            boolean clusterDeleted = isClusterMode();
            int titleRes;
            String stringKey;
            if (clusterDeleted) {
                titleRes = R.string.cluster_deleted;
                stringKey = "cluster_deleted";
            } else {
                titleRes = R.string.mail_deleted;
                stringKey = "mail_deleted";
            }

            // In the trash or spam folder the "totally" texts are used for any count. Elsewhere
            // the singular text set above stays for one message and the plural one is used for
            // more than one.
            if (folderName != null && currentFolder != null && (folderName.equals(currentFolder.getTrashFolderName()) || folderName.equals(currentFolder.getSpamFolderName()))) {
                if (messageRefs.size() == 1) {
                    if (clusterDeleted) {
                        titleRes = R.string.cluster_deleted_totally;
                        stringKey = "cluster_deleted_totally";
                    } else {
                        titleRes = R.string.mail_deleted_totally;
                        stringKey = "mail_deleted_totally";
                    }
                } else {
                    if (clusterDeleted) {
                        titleRes = R.string.clusters_deleted_totally;
                        stringKey = "clusters_deleted_totally";
                    } else {
                        titleRes = R.string.mails_deleted_totally;
                        stringKey = "mails_deleted_totally";
                    }
                }
            } else if (messageRefs.size() > 1) {
                if (clusterDeleted) {
                    titleRes = R.string.clusters_deleted;
                    stringKey = "clusters_deleted";
                } else {
                    titleRes = R.string.mails_deleted;
                    stringKey = "mails_deleted";
                }
            }

            String message;
            // One message uses the plain string; more uses the formatted one with the count, so
            // deleting 3 messages passes 3. Each stringKey must stay paired with its titleRes.
            if (messageRefs.size() == 1) {
                message = StringResolver.getInstance().getString(stringKey, titleRes);
            } else {
                message = StringResolver.getInstance().getFormattedString(stringKey, titleRes, Integer.valueOf(messageRefs.size()));
            }
            //Show an undo snackbar.
            UiUtils.makeSnackbar(getActivity(), message, true).show();
        }
        AnalyticsLogger.sendBatchEvents("message_list", messageRefs);
    }

    /**
     * Reloads the list when the content it shows changes (registered on the list's content).
     */
    public class ContentChangeObserver extends android.database.ContentObserver {
        public ContentChangeObserver() {
            super(new Handler(android.os.Looper.getMainLooper()));
        }

        @Override
        public void onChange(boolean selfChange) {
            if (isAdded()) {
                uiHandler.postListRefresh();
            }
        }
    }

    /**
     * Clicks on a row: the swipe layout of a row passes its click on as a click on the list item,
     * and list item clicks go to the fragment's onItemClick.
     */
    public class ItemClickListener implements View.OnClickListener, AdapterView.OnItemClickListener {
        @Override
        public void onClick(View view) {
            if (listView == null) {
                return;
            }
            int position = listView.getPositionForView(view);
            if (position != AdapterView.INVALID_POSITION) {
                onItemClick(listView, view, position, listView.getItemIdAtPosition(position));
            }
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            MessageListFragment.this.onItemClick(parent, view, position, id);
        }
    }

    /**
     * A filter chosen in a filter spinner is applied as a click on that entry of the filter list.
     */
    public class FilterSelectionListener implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            filterItemClickListener.onItemClick(parent, view, position, id);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }

    /**
     * Applies the filter picked from the filter list and reloads the messages.
     */
    public class FilterItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            resetFilterViews();
            closePopups();
            // The previous search mode or filter name is captured before anything changes so the
            // analytics event can report the old value.
            String before = (MessageListFragment.getSearchMode(MessageListFragment.this) != ContactSuggestionAdapter.SearchMode.ALL ? MessageListFragment.getSearchMode(MessageListFragment.this).name() : filterType.name());
            String after;
            // Positions 0 to 2 either pick a search mode (negative id) or reset the filter to ALL,
            // and no analytics event is logged for them.
            if (position <= 2) {
                if (id < 0) {
                    MessageListFragment.setSearchMode(MessageListFragment.this, ContactSuggestionAdapter.SearchMode.fromValue(position));
                } else {
                    filterType = MailAccount.FilterType.ALL;
                }
                after = null;
            } else {
                // From position 3 on, the filter code is position minus 2, so position 3 gives
                // code 1.
                filterType = MailAccount.FilterType.fromCode(position - 2);
                after = filterType.name();
            }
            if (after != null) {
                AnalyticsLogger.logMessageFilterChanged(after, before, false);
            }

            //clear selected position.
            clearSelectedFlags(false);

            if (!isLocalSearch) {
                // Filter positions are reset to an all-null array of the same length, and the
                // snooze time to 0, before the account load restarts.
                MessageListFragment.setFilterPositions(MessageListFragment.this, new Long[MessageListFragment.getFilterPositions(MessageListFragment.this).length]);
                MessageListFragment.setSnoozeTime(MessageListFragment.this, 0L);
                MessageListFragment.restartAccountLoad(MessageListFragment.this);
            }

            BluePreferences.getPreferences(context);
            if (isLocalSearch && currentFolder != null) {
                // For a local search in the inbox, only the cache matching the new filter (unread
                // or flagged) is cleared.
                if (folderName != null && folderName.equals(currentFolder.getInboxFolderName())) {
                    if (filterType == MailAccount.FilterType.UNREAD) {
                        currentFolder.getUnreadLoadMoreMap().clear();
                    } else if (filterType == MailAccount.FilterType.FLAGGED) {
                        currentFolder.getFlaggedLoadMoreMap().clear();
                    }
                }
                resetViewableMessages();
            } else {
                setFilterType(0, true, filterType);
            }

            if (MessageListFragment.getPendingKeys(MessageListFragment.this) != null)
                MessageListFragment.getPendingKeys(MessageListFragment.this).clear();

            MessageListFragment.setRefreshFlag(MessageListFragment.this, false);

            startLoader();
            listView.setSelection(0);

            notifyListSelected();
        }

    }

    public void resetAndLoad(final LocalSearch search, boolean reload, boolean forceRefresh) {
        // Both pending flags are cleared first so that a reload which does run here also cancels
        // any deferred one.
        deferredReload = false;
        needsRefresh = false;
        // The reload flag is stored inverted: loadSearch(search, true) turns conversationMode off
        // and loadSearch(search, false) turns it on.
        conversationMode = !reload;

        // The new search and the cleared accountLoader are stored before the readiness check, so a
        // deferred reload later runs against this search.
        localSearch = search;
        accountLoader = null;

        saveThreadState();

        initFromSearch();

        if (expandedKeys != null)
            expandedKeys.clear();

        autoRefreshEnabled = false;
        //clear the cache from previous update.
        clearCache();

        if (isAdded() && listView != null) {
            hideEditBarItems();
            clearSelectedFlags(false);

            // A local search clears all six caches of the current folder only; otherwise the same
            // caches are cleared for every account in accountUuids, and uuids with no account are
            // skipped.
            if (isLocalSearch && currentFolder != null) {
                //Clear local search context on this account.
                currentFolder.getLoadMoreDateMap().clear();
                currentFolder.getLoadMoreCountMap().clear();
                currentFolder.getUnreadLoadMoreMap().clear();
                currentFolder.getFlaggedLoadMoreMap().clear();
                currentFolder.getSearchLoadMoreMap().clear();
                currentFolder.getFilterIndexCache().clear();

                resetViewableMessages();
            } else if (accountUuids != null) {
                BluePreferences preferences = BluePreferences.getPreferences(context);
                for (String accountUuid : accountUuids) {
                    MailAccount currentAccount = preferences.getAccount(accountUuid);
                    if (currentAccount != null) {
                        currentAccount.getLoadMoreDateMap().clear();
                        currentAccount.getLoadMoreCountMap().clear();
                        currentAccount.getUnreadLoadMoreMap().clear();
                        currentAccount.getFlaggedLoadMoreMap().clear();
                        currentAccount.getSearchLoadMoreMap().clear();
                        currentAccount.getFilterIndexCache().clear();
                    }
                }
                setFilterType(0, true, filterType);
            }

            if (hasManualAccount()) {
                setLoadingState(true);
            }
            // Loaders are rebuilt when none exist, when the account count no longer matches the
            // cursor count, or when forced; otherwise the existing ones are only restarted.
            if (cursors == null || accountUuids.length != cursors.length || forceRefresh) {
                initLoaders();
            }
            restartLoader(true);
            updateHeaderAndFooter();

            // A folder refresh is started only when none is running, so repeated reloads do not
            // stack refreshes.
            if (!isRefreshRunning()) {
                swipeRefreshLayout.setRefreshing(false);
                refreshFolder(false, true, false);
            }

            setListTouchEnabled(false);
            //be sure we start at the top of list
            listView.setSelection(0);
        } else {
            // When the list cannot be reloaded now, the request is only recorded, and needsRefresh
            // keeps whether it asked for a forced loader re-init.
            deferredReload = true;
            needsRefresh = forceRefresh;
        }
    }

    public final boolean isListNotLoading() {
        // Needs a non-null listener. True only when it is neither loading nor in conversation
        // mode.
        return !listener.isLoading() && !listener.isConversationMode();
    }

    @Override
    public void onDone() {
        setupReplyActions((RelativeLayout) footerView4);
    }

    public ContactHelper getListController() {
        return contactCache;
    }

    public void handleFailure(NameListProvider failureObject) {
        failureObject.getItems();
        throw null;
    }

    /**
     * Deletes the selected messages in batch mode, asking for confirmation first when enabled.
     */
    public void onDeleteRequested() {
        // Outside batch mode the request is ignored. confirmDelete and pendingBulkAction are set
        // before confirmation dialog 1 opens, so confirming deletes the selection; without the
        // confirm preference the selection is deleted at once.
        if (batchMode) {
            if (Blue.showDeleteConfirm()) {
                confirmDelete = true;
                pendingBulkAction = true;
                showDialog(1);
            } else {
                deleteSelectedMessages();
            }
        }
    }

    public void reloadList(boolean force) {
        // Passing !conversationMode makes resetAndLoad set conversationMode back to its current
        // value, so a plain reload never switches between conversation and message mode.
        resetAndLoad(localSearch, !conversationMode, force);
    }

    public final boolean shouldShowConversations2() {
        // With no listener only the global conversation setting decides.
        boolean isConversationMode = (listener != null && listener.isConversationMode());

        return isConversationMode || Blue.showConversations();
    }

    /**
     * The empty and constant methods below are default hooks that subclasses may override.
     */
    public void onListReset() {
    }

    public boolean isSwipeSupported() {
        return false;
    }

    public void onListRefreshed() {
    }

    public boolean isCheckboxMode() {
        return false;
    }

    public View getCustomView(View view) {
        return null;
    }

    public int getContainerId() {
        return R.id.message_view_container;
    }

    public void onListScrolled(final AbsListView view, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {
    }

    public void onResumeHook() {
    }

    public boolean isAutoAdvance() {
        return false;
    }

    public void onItemPrepared(LocalStore.MessageRecord messageReference) {
    }

    public String getSwipeDescription() {
        return "Swipe in messages list";
    }

    public int getLayoutId() {
        return R.layout.message_list_fragment;
    }

    public boolean isClusterMode() {
        return false;
    }

    /**
     * @return <code>true</code> if the edit mode and normal mode menu items are synced when switching modes.
     */
    public boolean syncVisibleMenuItems() {
        return true;
    }

    public final boolean isListEnabled() {
        return true;
    }

    @SuppressLint("NewApi")
    public class ItemClickHandler implements View.OnClickListener {

        /**
         * Runs the action of a swipe menu button.
         *
         * @return false after delete and archive, true otherwise.
         */
        public boolean onSwipeAction(SwipeBaseActionView btn, View rawView, int adapterPosition, int position, View rootView, MessageItem item) {
            boolean handled = true;

            // Unknown action types fall through and report true.
            switch (btn.getAction()) {
                case MORE:
                    showMoreMenu(rawView, rootView);
                    break;
                case CONFIGURE:
                    FragmentActivity activity = getActivity();
                    if (activity != null) {
                        // Request code 13 with no transition animation.
                        activity.startActivityForResult(new Intent(activity, SwipeMenuReorderActivity.class), 13);
                        activity.overridePendingTransition(0, 0);
                    }
                    break;
                case READ:
                    toggleReadWithAnimation(rawView, position);
                    break;
                case LATER_DEFAULT:
                    collapseView(rawView);
                    snoozeDefault(adapterPosition);
                    break;
                case LATER_OPTIONS:
                    showLaterOptions(rawView, adapterPosition);
                    break;
                case DONE:
                    SwipeBaseActionView.CheckableActionView actionView = (SwipeBaseActionView.CheckableActionView) btn;
                    // The button's checked state picks the action: unchecked marks the thread
                    // done, checked marks it not done.
                    if (!actionView.isChecked()) {
                        markDone(rawView, adapterPosition);
                    } else {
                        markUndone(rawView, adapterPosition);
                    }
                    break;
                case SPAM:
                    AnimatorListenerAdapter spamListener = new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // Spam state is read only when the animation ends, so the toggle uses
                            // the state at that moment, and the loader restarts afterwards.
                            if (isSpamAtPosition(position)) {
                                MessageListFragment.markUnSpam(MessageListFragment.this, item);
                            } else {
                                MessageListFragment.markSpam(MessageListFragment.this, item);
                            }
                            startLoader();
                        }
                    };
                    animateViewBack(rawView, spamListener);
                    break;
                // Archive and delete act in their animation callbacks and return false; every
                // other case returns true.
                case ARCHIVE:
                    archiveWithAnimation(item, rawView, position);
                    handled = false;
                    break;
                case MOVE:
                    collapseView(rawView);
                    moveWithConfirm(position, item);
                    break;
                case STAR:
                    collapseView(rawView);
                    flagAt(position);
                    break;
                case DELETE:
                    deleteWithAnimation(item, rawView, position);
                    handled = false;
                    break;
                case REPLY:
                    collapseView(rawView);
                    closeCluster(item);
                    break;
                case QUICK_REPLY:
                    collapseView(rawView);
                    openCluster(item);
                    break;
                case REPLY_ALL:
                    collapseView(rawView);
                    openItem(item);
                    break;
                case FORWARD:
                    collapseView(rawView);
                    openMessage(item);
                    break;
                default:
                    break;
            }
            return handled;
        }

        public void archiveWithAnimation(final MessageItem ref, final View v, final int position) {
            AnimatorListenerAdapter listener = new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    boolean clusterMode = false;
                    if (conversationMode && isSwipeEnabled()) {
                        clusterMode = isClusterAt(position);
                    }

                    // The choice is made at animation end. Cluster confirmation (dialog 13) takes
                    // priority, and archive confirmation also follows the delete-confirm
                    // preference (dialog 2).
                    if (clusterMode && Blue.isShowExecuteClusterConfirm()) {
                        MessageListFragment.setSelectedItem(MessageListFragment.this, ref);
                        showDialog(13);
                    } else {
                        if (Blue.showDeleteConfirm()) {
                            MessageListFragment.setSelectedItem(MessageListFragment.this, ref);
                            showDialog(2);
                        } else {
                            MessageListFragment.archiveMessage(MessageListFragment.this, ref);
                        }
                    }
                }
            };

            animateViewBack(v, listener);
        }

        public void markDone(final View v, final int adapterPosition) {
            // The row removal animation only starts here; the action runs right away, not when the
            // animation ends.
            Runnable r = () -> applyActionAt(adapterPosition);

            collapseView(v);

            r.run();
        }

        public void showLaterOptions(final View v, final int position) {
            collapseView(v);

            // The host activity must be a MessageList.
            MessageList mlActivity = (MessageList) getActivity();
            mlActivity.showSnoozeOptions(position);
        }

        public void snoozeDefault(final int adapterPosition) {
            Runnable r = () -> snoozeItem(adapterPosition, LaterOptionsFragment.getDefaultSnoozeCalendar(), "Default snooze");

            r.run();
        }

        public void toggleReadWithAnimation(final View v, final int position) {
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    boolean isClusterMode = false;
                    boolean newState = false;

                    // The cursor row is read only in conversation mode with swipe enabled;
                    // otherwise the read toggle goes through markSeen.
                    if (conversationMode && isSwipeEnabled()) {
                        Cursor cursor = ((Cursor) cursorAdapter.getItem(position));
                        isClusterMode = MessageListFragment.isClusterDateColumn(MessageListFragment.this, cursor);
                        newState = !(cursor.getInt(37) == 1);
                    }

                    if (isClusterMode) {
                        applyFlagToItem(position, MessageFlag.SEEN, newState, false, true);
                    } else {
                        markSeen(position);
                    }
                }
            };

            animateViewBack(v, new Animator.AnimatorListener() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // A missing parent leaves the previously swiped holder unchanged; a parent
                    // whose tag is not a ConversationItemHolder clears it.
                    View newestView = (View) v.getParent();
                    if (newestView != null) {
                        if (newestView.getTag() != null && newestView.getTag() instanceof ConversationItemHolder) {
                            MessageListFragment.setSwipedHolder(MessageListFragment.this, (ConversationItemHolder) newestView.getTag());
                        } else {
                            MessageListFragment.setSwipedHolder(MessageListFragment.this, null);
                        }
                    }
                    MessageListFragment.setIsSwipeMode(MessageListFragment.this, true);
                    pendingHide = false;
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }

                @Override
                public void onAnimationStart(Animator animation) {
                }
            });

            // The read toggle runs right away; the animation callback above only records swipe
            // state.
            r.run();
        }

        public void showMoreMenu(final View v, View rawView) {
            collapseView(v);
            showContextMenu(rawView);
        }

        public void moveWithConfirm(final int adapterPosition, final MessageItem item) {
            boolean clusterMode = false;
            // Same cluster rule as the menu move: dialog 12 is shown only for a flagged row in
            // conversation swipe mode with cluster confirmation on.
            if (conversationMode && isSwipeEnabled()) {
                clusterMode = isClusterAt(adapterPosition);
            }
            if (clusterMode && Blue.isShowExecuteClusterConfirm()) {
                MessageListFragment.setSelectedItem(MessageListFragment.this, item);
                showDialog(12);
            } else {
                MessageListFragment.showMoveDialog(MessageListFragment.this, item);
            }
        }

        public void deleteWithAnimation(final MessageItem ref, final View v, final int position) {
            AnimatorListenerAdapter listener = new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    boolean clusterMode = false;
                    if (conversationMode && isSwipeEnabled()) {
                        clusterMode = isClusterAt(position);
                    }

                    // Cluster confirmation (dialog 9) takes priority over the delete confirmation
                    // (dialog 1).
                    if (clusterMode && Blue.isShowExecuteClusterConfirm()) {
                        MessageListFragment.setSelectedItem(MessageListFragment.this, ref);
                        showDialog(9);
                    } else {
                        if (Blue.showDeleteConfirm()) {
                            MessageListFragment.setSelectedItem(MessageListFragment.this, ref);
                            showDialog(1);
                        } else {
                            selectMessage(ref);
                        }
                    }
                }
            };

            animateViewBack(v, listener);
        }

        public void markUndone(final View rawView, final int adapterPosition) {
            Runnable r = () -> MessageListFragment.markThreadNotDone(MessageListFragment.this, adapterPosition);

            collapseView(rawView);

            r.run();
        }

        @Override
        public void onClick(final View v) {
            final SwipeLayout swipeView = (SwipeLayout) UiUtils.findParentById(v, R.id.message_list_item_swipe);

            // If the swipe layout has no tag, the preview container root holds the row tag
            // instead. That tag must be a SnoozeTarget whose index is the list position.
            View mainPart = swipeView.getTag() == null ? UiUtils.findParentById(swipeView, R.id.message_list_preview_container_root) : swipeView;
            final View mainPart2 = mainPart.findViewById(R.id.list_item_forground);

            final SnoozeTarget activityId = (SnoozeTarget) mainPart.getTag();
            final int position = activityId.index;
            final int adapterPosition = toAdapterPosition(position);
            final MessageItem item = getMessage(position);
            // Open popups are closed before any action runs.
            closePopups();

            if (v instanceof SwipeBaseActionView) {
                SwipeBaseActionView swipeBaseActionView = (SwipeBaseActionView) v;

                onSwipeAction(swipeBaseActionView, mainPart2, adapterPosition, position, mainPart, item);

            } else {
                switch (v.getId()) {
                    case R.id.swipe_done_btn:
                        markDone(mainPart2, adapterPosition);
                        break;
                    case R.id.swipe_undone_btn:
                        markUndone(mainPart2, adapterPosition);
                        break;
                    case R.id.swipe_later_options_btn:
                        showLaterOptions(mainPart2, adapterPosition);
                        break;
                    case R.id.swipe_more_btn:
                        showMoreMenu(mainPart2, mainPart);
                        break;
                    case R.id.swipe_trash_btn:
                        deleteWithAnimation(item, mainPart2, position);
                        break;
                }
            }

            // The swipe is closed and list input re-enabled after every click, even when the id
            // matches no case.
            swipeView.close(false);
            MessageListFragment.this.listView.setEnabled(true);
            MessageListFragment.this.setListTouchEnabled(true);
        }
    }

    /**
     * Handles filter choice from a radio group, a list or a spinner.
     */
    public class FilterChangeListener implements RadioGroup.OnCheckedChangeListener, AdapterView.OnItemSelectedListener,
            AdapterView.OnItemClickListener {
        public boolean onFilterChosen(int position, long id) {
            resetListView();
            MailAccount.FilterType filterType = MailAccount.FilterType.fromCode(position);
            getFolderType();

            // In a local search, ALL is stored as SEARCH. The check below therefore compares the
            // mapped value, and picking ALL during a search is not a change.
            if (isLocalSearch() && filterType == MailAccount.FilterType.ALL) {
                filterType = MailAccount.FilterType.SEARCH;
            }
            // Only a real change resets state and reloads. resetListView above and
            // notifyListSelected below run either way.
            if (!filterType.equals(getFolderType())) {
                MessageListFragment.this.filterType = filterType;
                clearSelectedFlags(false);

                // Only outside a search: loader ids are replaced by an array of nulls as long as
                // the cursor array, snooze time goes to 0, and folder state is reset.
                if (!isLocalSearch) {
                    setLoaderIds(MessageListFragment.this, new Long[getCursors(MessageListFragment.this).length]);
                    setSnoozeTime(MessageListFragment.this, 0L);
                    resetFolderState(MessageListFragment.this);
                }

                BluePreferences preferences = BluePreferences.getPreferences(appContext);
                // In a search, per-folder prefs are saved only when folderName matches the current
                // folder's name and the view is unified. UNREAD then empties the search flag map
                // and FLAGGED empties the flagged filter map.
                if (isLocalSearch && currentFolder != null) {
                    if (folderName != null && folderName.equals(currentFolder.getName())) {
                        if (isUnifiedView(MessageListFragment.this)) {
                            currentFolder.setViewableMessages(MessageListFragment.this.filterType);
                            currentFolder.save(preferences);
                        }

                        if (MessageListFragment.this.filterType == MailAccount.FilterType.UNREAD) {
                            currentFolder.getUnreadLoadMoreMap().clear();
                        } else if (MessageListFragment.this.filterType == MailAccount.FilterType.FLAGGED) {
                            currentFolder.getFlaggedLoadMoreMap().clear();
                        }
                    }
                    resetViewableMessages();
                } else {
                    // Outside a search, the unified filter is a global setting. It is written
                    // through Blue.save and a blocking commit before the new filter is applied.
                    if (isUnifiedView(MessageListFragment.this)) {
                        SharedPreferences.Editor editor = preferences.getSharedPreferences().edit();

                        Blue.setUnifiedViewableMessages(MessageListFragment.this.filterType);

                        Blue.save(editor);
                        editor.commit();
                    }
                    applyFilter(0, true, MessageListFragment.this.filterType);
                }

                if (getMoreView(MessageListFragment.this) != null && MessageListFragment.this.filterType != MailAccount.FilterType.DONE) {
                    MailAccount.FilterType laterFilter = MailAccount.FilterType.LATER;
                }

                // Selection is emptied and turned off before the loader restarts, so no ids are
                // kept from the old filter. The list then scrolls to the top.
                if (getSelectedIdSet(MessageListFragment.this) != null) {
                    getSelectedIdSet(MessageListFragment.this).clear();
                }
                setSelectionState(MessageListFragment.this, false);

                startLoader();
                listView.setSelection(0);
            }

            notifyListSelected();

            return true;
        }

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // The window token comes from the radio group, so the keyboard closes for the window
            // that holds it. Flag 0 means no special hide rules.
            InputMethodManager inputManager = (InputMethodManager)
                    getActivity().getSystemService(
                            Context.INPUT_METHOD_SERVICE);

            inputManager.hideSoftInputFromWindow(
                    group.getWindowToken(), 0);
            startLoader();
        }

        /**
         * Clicks and selections both go to onFilterChosen, and the position is used as the filter
         * code.
         */
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            onFilterChosen(position, id);
        }

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            onFilterChosen(position, id);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }

    // Callbacks from the hosting activity to and from the list.
    public interface DisplayModeProvider {

        boolean isShowContactPictures();

        boolean isMultiSelectActive();

        void onClusterSettingsChanged();

        void onForward(MessageItem message, boolean asAttachment);

        boolean isConversationMode();

        void openCluster(MailAccount account, ConversationWrapper conversation, String from, long contactId, long id, MailAccount.FilterType filterType);

        void onListViewCreated(ListView listView);

        void onListUpdated();

        void openConversation(MailAccount account, ConversationWrapper conversation, String folder, long fallbackId, long targetId, MailAccount.FilterType filterType);

        void onConversationDeleted();

        int getGroupSize();

        void onConfigureBarButtons(MessageListFragment fragment);

        void onOpenDrawer();

        void onMessageArchived();

        void onOpenSearch();

        void onOpenCompose(boolean fromList);

        boolean isAllMessagesShown();

        boolean isThreadShown();

        void setStateListener(MessageListFragment fragment);

        boolean shouldHidePanel(int messageCount);

        void onRefreshingChanged(boolean refreshing);

        boolean isLoading();

        boolean useCompactBadgeArea();

        boolean useNarrowBadgeArea();

        MessageList.DisplayMode getDisplayMode();

        void showUi();

        boolean isSearchActive();

        boolean isFilterActive();

        void onMessageDetailsChanged(MessageItem message, String oldThreadId, String newThreadId);

        void attachListView(ListView listView);

        boolean isFiltered();

        void startSearch(MailAccount account, AbstractThread thread, String folderName, long threadTime, long queryTime, MailAccount.FilterType filterType);

        void refreshList();

        void addHeaderView(ViewGroup container, MessageListFragment fragment);

        MessageList.ConversationInfo getDisplayOptions();

        void hideUi();

        void onListChanged();

        void onMessageOpened(MessageReference message);

        void showLoading();

        void onFolderSelected(MailAccount account);

        void setFolders(MailAccount[] folders, LocalStore.SpecialFolderType listener);

        void attachListFragment(MessageListFragment fragment);

        void onViewAttached(MessageListFragment fragment, View view);

        void onRefresh();

        Blue.ContactPictureSize getContactPictureSize();

        void setCurrentPage(int page);

        void setSelectedCount(int count);

        int getMessageCount();

        List<View> getMessageViews();

        boolean isMessageViewVisible();

        void closeSearch();

        void updateSearchState();

        void setMessageRead(MessageItem message, boolean read);

        void prepareMenu(Menu menu);

        void clearUnreadFlags();

        void setLoading(boolean loading);

        void changeConversationSort(MenuItem sortMenuItem);

        void onMessageSelected(MessageItem message);

        void onMessageChanged(MessageItem message);

        void updateMessageFolder(MessageItem message, String newFolder);

        void onMessageMoved(String destinationFolder, MailAccount account, MessageItem message, String originalSrcFolder);

        void onMessageAdded(MessageItem message);

        /** The bottom bar's dismiss action, with the message the conversation view shows. */
        void onMessageAdded2(LocalStore.MessageRecord message);

        boolean isPositionSelected(int position);

        void openMessage(MessageReference messageReference);

        /** The list's Forward when no question is needed; asAttachment forwards it as an attachment. */
        void openMessage(MessageItem message, boolean asAttachment);

        boolean isFolderLoaded();

        void applyFolderAction(MailAccount account, Address from, long uid, boolean updateList);

        void hideMenu();

        boolean isLoadingMore();

        boolean onOptionsItemSelected(MenuItem item);

        void setButtonsVisible(boolean visible, boolean animate);

        void registerListener(StateListener listener);

        void setSlidingPanel(SlidingUpPanelLayout slidingUpPanelLayout);

        void setSwipeEnabled(boolean enable);

        MessageList.DisplayMode getSortType();

        void setTitleText(String title);

        void setListView(ListView listView);

        void setSortMode(int mode);

        MailAccount.FilterType getFilter();

        void applyDisplayOptions(MessageList.ConversationInfo conversationInfo, boolean updatePrefs, boolean updateUi);

        void onMessageRemoved(MessageItem message);

        void setListPosition(int position);

        void onReply(LocalStore.MessageRecord message);

        void onReplyAll(LocalStore.MessageRecord message);

        void onReplyBlank(LocalStore.MessageRecord message);

        void onQuickReply(LocalStore.MessageRecord message);

        void showConversation(LocalStore.MessageRecord message, String participants, String source);
    }

    /**
     * Builds the multi-edit button bar in the user-configured action order and turns button taps
     * and menu items into actions on the selected messages.
     */
    public class ActionModeCallback implements ActionMode.Callback, PopupMenu.OnMenuItemClickListener,
            View.OnClickListener, View.OnLongClickListener {
        public View markAllLyt;
        public View readLyt;
        public View markReadRow;
        public View markUnreadRow;
        public View undoneRow;
        public View deleteLyt;
        public Drawable checkedDrawable;
        public View unflagView;
        public View editRow;
        public View doneView;
        public View markDoneLyt;
        public View doneRow;
        public ImageView markReadIv;
        public ImageView markUnreadIv;
        public ImageView moveIcon;
        public ImageView markDoneIv;
        public ImageView markUndoneIv;
        public ImageView archiveIcon;
        public ImageView deleteIcon;
        public ImageView markAllIcon;
        public View archiveLyt;
        public View archiveBtn;
        public View deleteBtn;
        public View moreBtn;
        public View archiveRow;
        public boolean allSelected = false;
        public ImageView mMarkReadIv;
        public ImageView mMarkUnreadIv;
        public ImageView readStateIv;
        public ImageView starIv;
        public ImageView unstarIv;
        public ImageView mMoveIcon;
        public View actionRow;

        /**
         * Runs from the toolbar hide animation's end listener in onCreateActionMode.
         */
        public static void dismissMode(ActionModeCallback callback) {
            callback.showBar();
        }

        /**
         * Each item is shown only when its enable flag is set and its icon is not already on
         * screen, so the same action is never shown twice. Nothing changes while no action mode
         * exists.
         */
        public void updateMarkReadItems(boolean enableMarkRead, boolean enableMarkUnread, Menu menu) {
            if (actionMode == null) {
                return;
            }

            MenuItem mi = menu.findItem(R.id.mark_as_read);
            if (mi != null) {
                mi.setVisible(!(markReadIv != null && markReadIv.isShown()) && enableMarkRead);
            }
            mi = menu.findItem(R.id.mark_as_unread);
            if (mi != null) {
                mi.setVisible(!(markUnreadIv != null && markUnreadIv.isShown()) && enableMarkUnread);
            }
        }

        /**
         * Undelete is hidden when the selection is non-empty, all of it is in one account, and the
         * folder syncs. Otherwise it is shown only when folderName equals the current folder's
         * name and that folder does not sync. The menu must contain R.id.undelete.
         */
        public void updateUndeleteItem(Menu menu) {
            if (actionMode == null) {
                return;
            }

            MenuItem undoItem = menu.findItem(R.id.undelete);
            if ((hasSameAccount() && !selectedIds.isEmpty()) && messageController.shouldSync(currentFolder)) {
                undoItem.setVisible(false);
            } else {
                undoItem.setVisible((currentFolder != null && folderName != null) && (currentFolder.getTrashFolderName().equals(folderName)) && !messageController.shouldSync(currentFolder));
            }
        }

        public void updateMoveItem(Menu menu, boolean visible) {
            MenuItem item = menu.findItem(R.id.menu_move);
            if (item != null) {
                item.setVisible(visible);
            }
        }

        /**
         * Returns when the flag is already at the requested value, so the icon, tag and title
         * change only on a real change.
         */
        public void setAllSelected(boolean allSelected) {
            if (isAllSelected(MessageListFragment.this) == allSelected) {
                return;
            }

            setAllSelectedFlag(MessageListFragment.this, allSelected);

            if (actionMode != null && markAllIcon != null) {
                String str = allSelected ? StringResolver.getInstance().getString("edit_mark_all", R.string.edit_mark_all) : StringResolver.getInstance().getString("edit_unmark_all", R.string.edit_unmark_all);
                markAllIcon.setContentDescription(str);
                int res = allSelected ? R.drawable.swipe_mark_all : R.drawable.swipe_unmark_all;

                if (allSelected) {
                    markAllIcon.setTag(StringResolver.getInstance().getString("edit_mark_all", R.string.edit_mark_all));
                } else {
                    markAllIcon.setTag(StringResolver.getInstance().getString("edit_unmark_all", R.string.edit_unmark_all));
                }

                // With the dark theme and inverted icons on, the icon is tinted. Otherwise the
                // plain resource is used.
                if (Blue.isDarkThemeInvertIcons() && ThemeManager.getInstance().isDarkTheme) {
                    UiUtils.setTintedImageResource(markAllIcon, res);
                } else {
                    markAllIcon.setImageResource(res);
                }
            }

            if (getMenuItem(MessageListFragment.this) != null) {
                getMenuItem(MessageListFragment.this).setTitle(allSelected ?
                        StringResolver.getInstance().getString("edit_mark_all_action_bar", R.string.edit_mark_all_action_bar) :
                        StringResolver.getInstance().getString("edit_unmark_all_action_bar", R.string.edit_unmark_all_action_bar));
            }
        }

        /**
         * The select_all item is always hidden here, yet its title is still kept up to date. The
         * menu must contain R.id.select_all.
         */
        public void updateSelectAllItem(boolean selectAll, Menu menu) {
            if (actionMode != null && menu != null) {
                MenuItem mi = menu.findItem(R.id.select_all);
                mi.setVisible(false);
                String str = selectAll ? StringResolver.getInstance().getString("edit_mark_all", R.string.edit_mark_all) : StringResolver.getInstance().getString("edit_unmark_all", R.string.edit_unmark_all);
                mi.setTitle(str);
            }
        }

        /**
         * Both spam items are always hidden. The menu must contain both ids.
         */
        public void hideSpamItems(Menu menu) {
            if (actionMode == null) {
                return;
            }
            MenuItem spamItem = menu.findItem(R.id.spam);
            MenuItem unspamItem = menu.findItem(R.id.unspam);
            spamItem.setVisible(false);
            unspamItem.setVisible(false);
        }

        public void updateSpamItems(Menu menu, boolean spamVisible, boolean unspamVisible) {
            MenuItem mi = menu.findItem(R.id.spam);
            if (mi != null) {
                mi.setVisible(spamVisible);
            }
            mi = menu.findItem(R.id.unspam);
            if (mi != null) {
                mi.setVisible(unspamVisible);
            }
        }

        /**
         * Every action except select_all sets selectedCount to 0, so the check after the switch
         * closes the mode. With delete confirmation on, delete only shows dialog 3 and leaves
         * selectedCount alone, so the mode stays open while the dialog is up. An unknown id also
         * reaches that check and ends the mode only if selectedCount is already 0.
         */
        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {

            List<MessageItem> selection;
            switch (item.getItemId()) {
                case R.id.delete:
                    if (Blue.showDeleteConfirm()) {
                        showDialog(3);
                    } else {
                        selection = getSelectedMessages();
                        deleteMessages(selection);
                        selectedCount = 0;
                    }
                    break;
                case R.id.undelete:
                    selection = getSelectedMessages();
                    if (currentFolder != null) {
                        restoreMessages(selection, currentFolder.getName());
                    }
                    selectedCount = 0;
                    break;
                case R.id.spam:
                    selection = getSelectedMessages();
                    showMarkAsSpamDialog(selection, false);
                    selectedCount = 0;
                    break;
                case R.id.mark_as_read:
                    applyFlagToSelected(MessageFlag.SEEN, true);
                    selectedCount = 0;
                    break;
                case R.id.mark_as_unread:
                    applyFlagToSelected(MessageFlag.SEEN, false);
                    selectedCount = 0;
                    break;
                case R.id.flag:
                    applyFlagToSelected(MessageFlag.FLAGGED, true);
                    selectedCount = 0;
                    break;
                case R.id.unflag:
                    applyFlagToSelected(MessageFlag.FLAGGED, false);
                    selectedCount = 0;
                    break;
                case R.id.archive:
                    selection = getSelectedMessages();
                    archiveSelected(MessageListFragment.this, selection);
                    selectedCount = 0;
                    break;
                case R.id.unspam:
                    selection = getSelectedMessages();
                    unspamList(MessageListFragment.this, selection);
                    selectedCount = 0;
                    break;
                case R.id.move:
                    selection = getSelectedMessages();
                    addMessages(selection);
                    selectedCount = 0;
                    break;
                case R.id.mark_as_done:
                    submitConversations(getSelectedMessages());
                    selectedCount = 0;
                    break;
                case R.id.mark_as_undone:
                    performActionOnItems(getSelectedMessages());
                    selectedCount = 0;
                    break;
                // Returns at once, so choosing select all or deselect all never ends the mode.
                case R.id.select_all:
                    if (!hasAllSelected()) {
                        showLoadingState();
                    } else {
                        deselectAll();
                    }
                    return true;
                default:
                    break;
            }

            // actionState goes back to 0 before finish(), which ends in onDestroyActionMode.
            if (selectedCount == 0) {
                actionState = 0;
                actionMode.finish();
            }

            return true;
        }

        /**
         * actionMode is cleared first, so the update methods above return early from here on. The
         * adapter is notified so rows redraw in normal mode.
         */
        @Override
        public void onDestroyActionMode(ActionMode mode) {
            actionMode = null;
            setEditModeEnabled(false);
            setMenuItem(MessageListFragment.this, null);
            setStatusText(MessageListFragment.this, null);
            isActionModeActive = false;
            setEditingState(MessageListFragment.this, true);
            ((BaseAdapter) getListAdapter()).notifyDataSetChanged();

            // This mirrors onCreateActionMode. The bar is marked hidden before the animation
            // starts, and host UI is restored only when the animation ends and a dismiss is
            // pending. Tabs come back on top only when they are not docked to the bottom, and the
            // bottom bar and tabs return only while no message view is showing.
            if (!isBarHidden(MessageListFragment.this)) {
                AnimatorListenerAdapter l = new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (isPendingDismiss(MessageListFragment.this)) {
                            FragmentActivity activity = MessageListFragment.this.getActivity();
                            if (activity != null && activity instanceof MessageList) {
                                MessageList m = (MessageList) activity;
                                m.restoreActionBar();
                                if (!m.isMessageViewVisible()) {
                                    m.showBottomBar();
                                    if (!Blue.isDockTabsToBottom()) {
                                        m.showTopTabs();
                                    }
                                    m.setTabsEnabled(true);
                                }
                            }
                        }
                    }
                };
                setBarHidden(MessageListFragment.this, true);
                hideBar(l);
            }
        }

        /**
         * The bar is marked not hidden and the toolbar hides. When that animation ends,
         * dismissMode runs. Host steps run only when the activity is a MessageList: the search
         * view closes, the drawer locks, tabs are disabled, and the bottom bar hides unless a
         * message view is showing.
         */
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            AnimatorListenerAdapter l = new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    dismissMode(ActionModeCallback.this);
                }
            };

            setBarHidden(MessageListFragment.this, false);
            FragmentActivity activity = MessageListFragment.this.getActivity();
            if (activity != null && activity instanceof MessageList) {
                MessageList m = (MessageList) activity;
                m.closeSearchView();
                m.hideToolbar(l);
                m.lockDrawer();
                if (!Blue.isDockTabsToBottom()) {
                    hideStickyBar(true);
                }
                if (!m.isMessageViewVisible()) {
                    m.hideBottomBar();
                }
                m.setTabsEnabled(false);
            }

            // Gives a 20 ms buzz when the setting is on. appContext must be set by now.
            if (Blue.isVibrateInMultiEdit()) {
                Vibrator v = (Vibrator) appContext.getSystemService(Context.VIBRATOR_SERVICE);
                v.vibrate(20L);
            }

            return true;
        }

        /**
         * Returns false when contentView is not available, so no bar is built.
         */
        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {

            if (contentView == null) {
                return false;
            }

            LinearLayout buttonContainerLyt = (LinearLayout) contentView.findViewById(R.id.multi_edit_lyt);

            // Views are looked up only on the first call and then kept in fields. After
            // removeAllViews below they are detached from contentView, so a second findViewById
            // pass would no longer find them.
            if (!allSelected) {
                deleteBtn = contentView.findViewById(R.id.menu_delete_btn);

                archiveRow = contentView.findViewById(R.id.menu_delete_all_btn);
                archiveBtn = contentView.findViewById(R.id.menu_archive_btn);
                doneRow = contentView.findViewById(R.id.menu_spam_btn);
                undoneRow = contentView.findViewById(R.id.menu_unspam_btn);

                markReadIv = (ImageView) contentView.findViewById(R.id.mark_as_read);
                markUnreadIv = (ImageView) contentView.findViewById(R.id.mark_as_unread);

                deleteIcon = (ImageView) contentView.findViewById(R.id.large_mark_iv);
                doneView = contentView.findViewById(R.id.menu_move);

                moreBtn = contentView.findViewById(R.id.menu_more_btn);

                StringResolver sr = StringResolver.getInstance();
                moreBtn.setContentDescription(sr.getString("more_action", R.string.more_action));

                archiveIcon = (ImageView) contentView.findViewById(R.id.flag);

                moveIcon = (ImageView) contentView.findViewById(R.id.unflag);
                markAllIcon = (ImageView) contentView.findViewById(R.id.menu_mark_all_btn);

                markDoneIv = (ImageView) contentView.findViewById(R.id.mark_as_done);
                markUndoneIv = (ImageView) contentView.findViewById(R.id.mark_as_undone);

                archiveLyt = contentView.findViewById(R.id.menu_archive_btn_lyt);

                markUnreadRow = contentView.findViewById(R.id.menu_spam_btn_lyt);
                editRow = contentView.findViewById(R.id.menu_unspam_btn_lyt);

                unflagView = contentView.findViewById(R.id.menu_move_lyt);
                deleteLyt = contentView.findViewById(R.id.menu_delete_btn_lyt);

                readLyt = contentView.findViewById(R.id.menu_read_btn_lyt);
                markReadRow = contentView.findViewById(R.id.menu_star_lyt);

                markAllLyt = contentView.findViewById(R.id.menu_mark_all_lyt);

                markDoneLyt = contentView.findViewById(R.id.mark_as_done_lyt);

                allSelected = true;
            }

            // Each call rebuilds the bar from scratch. addView throws if a view still has a
            // parent, so the cached rows must be detached before they are added again.
            buttonContainerLyt.removeAllViews();

            StringResolver sr = StringResolver.getInstance();

            List<Blue.SwipeMenuAction> actions = Blue.getMultiEditViewActions();
            // Buttons appear in the order returned by getMultiEditViewActions; actions not listed
            // in the switch add nothing.
            for (int i = 0; i < actions.size(); i++) {
                Blue.SwipeMenuAction action = actions.get(i);
                switch (action) {
                    case READ:
                        buttonContainerLyt.addView(readLyt);

                        // The tag string is what onLongClick shows, so each button's tag must stay
                        // a String.
                        markReadIv.setTag(sr.getString("mark_as_read_action", R.string.mark_as_read_action));
                        markUnreadIv.setTag(sr.getString("mark_as_unread_action", R.string.mark_as_unread_action));

                        markReadIv.setOnLongClickListener(this);
                        markUnreadIv.setOnLongClickListener(this);

                        int color = getResources().getColor(R.color.disable_txt_color);

                        // mutate gives this drawable its own state, so the gray filter does not
                        // tint other drawables loaded from the same resource. checkedDrawable
                        // keeps this grayed read icon.
                        Drawable d = getActivity().getResources().getDrawable(R.drawable.swipe_read_icon);
                        d.mutate().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);

                        checkedDrawable = d;

                        setIconIfPresent(markUnreadIv, getIconDrawable(R.drawable.swipe_unread_icon, true));
                        setIconIfPresent(markReadIv, getIconDrawable(R.drawable.swipe_read_icon, true));

                        markReadIv.setContentDescription(sr.getString("mark_as_read_action", R.string.mark_as_read_action));
                        markUnreadIv.setContentDescription(sr.getString("mark_as_unread_action", R.string.mark_as_unread_action));

                        break;

                    case STAR:
                        buttonContainerLyt.addView(markReadRow);

                        archiveIcon.setTag(sr.getString("flag_action", R.string.flag_action));
                        moveIcon.setTag(sr.getString("unflag_action", R.string.unflag_action));

                        archiveIcon.setOnLongClickListener(this);
                        moveIcon.setOnLongClickListener(this);

                        archiveIcon.setContentDescription(sr.getString("flag_action", R.string.flag_action));
                        moveIcon.setContentDescription(sr.getString("unflag_action", R.string.unflag_action));
                        break;

                    case ARCHIVE:
                        buttonContainerLyt.addView(archiveLyt);

                        archiveBtn.setTag(sr.getString("archive_action", R.string.archive_action));

                        archiveBtn.setOnLongClickListener(this);

                        archiveBtn.setContentDescription(sr.getString("archive_action", R.string.archive_action));
                        break;

                    case MOVE:
                        buttonContainerLyt.addView(unflagView);

                        doneView.setTag(sr.getString("move_action", R.string.move_action));

                        doneView.setOnLongClickListener(this);

                        doneView.setContentDescription(sr.getString("move_action", R.string.move_action));
                        break;

                    case SPAM:

                        // Both spam rows are added here; updateSpamButtons then shows exactly one
                        // of them.
                        buttonContainerLyt.addView(markUnreadRow);
                        buttonContainerLyt.addView(editRow);

                        doneRow.setTag(sr.getString("mark_as_spam_action", R.string.mark_as_spam_action));
                        doneRow.setOnLongClickListener(this);

                        doneRow.setContentDescription(sr.getString("mark_as_spam_action", R.string.mark_as_spam_action));

                        undoneRow.setTag(sr.getString("unmark_as_spam_action", R.string.unmark_as_spam_action));
                        undoneRow.setOnLongClickListener(this);

                        undoneRow.setContentDescription(sr.getString("unmark_as_spam_action", R.string.unmark_as_spam_action));
                        break;

                    case DONE:

                        buttonContainerLyt.addView(markDoneLyt);

                        markDoneIv.setTag(sr.getString("mark_as_done_action", R.string.mark_as_done_action));
                        markUndoneIv.setTag(sr.getString("mark_as_undone_action", R.string.mark_as_undone_action));

                        markDoneIv.setOnLongClickListener(this);
                        markUndoneIv.setOnLongClickListener(this);

                        markDoneIv.setContentDescription(sr.getString("mark_as_done_action", R.string.mark_as_done_action));
                        markUndoneIv.setContentDescription(sr.getString("mark_as_undone_action", R.string.mark_as_undone_action));
                        break;

                    case DELETE:
                        buttonContainerLyt.addView(deleteLyt);

                        deleteBtn.setTag(sr.getString("delete_action", R.string.delete_action));

                        archiveRow.setTag(sr.getString("edit_delete_all", R.string.edit_delete_all));

                        deleteBtn.setOnLongClickListener(this);
                        archiveRow.setOnLongClickListener(this);

                        deleteBtn.setContentDescription(sr.getString("delete_action", R.string.delete_action));
                        archiveRow.setContentDescription(sr.getString("edit_delete_all", R.string.edit_delete_all));
                        break;

                    case MARK_ALL:
                        buttonContainerLyt.addView(markAllLyt);
                        markAllIcon.setTag(sr.getString("edit_mark_all", R.string.edit_mark_all));

                        markAllIcon.setOnLongClickListener(this);
                        break;

                    default:
                        break;
                }
            }


            // The more button's FrameLayout parent always goes last, after the configured actions.
            // The cast requires that parent to be a FrameLayout. It must also be a child of this
            // container or unattached, since removeAllViews only detaches the container's own
            // children.
            buttonContainerLyt.addView((FrameLayout)moreBtn.getParent());

            return true;
        }

        @SuppressLint("NewApi")
        public final void hideBar(final Animator.AnimatorListener listener) {

            if (!isBarHidden(MessageListFragment.this)) {

                ViewPropertyAnimator propertyAnimator = contentView.animate();
                // Any running bar animation is cancelled first so the new target is not fought
                // over.
                propertyAnimator.cancel();
                // Moves the bar down by its own height.
                propertyAnimator.translationY(barHeight(MessageListFragment.this));
                if (listener != null) {
                    propertyAnimator.setListener(listener);
                }

                setBarAnimating(MessageListFragment.this, true);

            } else {
                // Already hidden: the listener is called at once with a null animator, so callers
                // always get onAnimationEnd.
                if (listener != null) {
                    listener.onAnimationEnd(null);
                }
            }

        }

        public final void showBar() {
            showBarWithListener(null);
        }


        @SuppressLint("NewApi")
        public final void showBarWithListener(final Animator.AnimatorListener listener) {

            // Showing is skipped while the bar is visible or flagged as animating. The listener
            // then fires at once with a null animator.
            if (isBarHidden(MessageListFragment.this) && !isBarAnimating(MessageListFragment.this)) {

                ViewPropertyAnimator propertyAnimator = contentView.animate();
                propertyAnimator.cancel();
                propertyAnimator.translationY(0);
                if (listener != null) {
                    propertyAnimator.setListener(listener);
                }

                setBarAnimating(MessageListFragment.this, false);

            } else {
                if (listener != null) {
                    listener.onAnimationEnd(null);
                }
            }

        }

        /**
         * In the dark theme, icons are inverted only for enabled buttons and only when the invert
         * setting is on. Disabled icons keep the plain drawable and get the gray filter in
         * styleButton.
         */
        public final Drawable getIconDrawable(int resId, boolean enable) {
            ThemeSettings themeSettings = ThemeSettings.getInstance();
            if (!themeSettings.darkTheme || !enable) {
                return getResources().getDrawable(resId);
            }

            if (Blue.isDarkThemeInvertIcons()) {
                return UiUtils.getInvertedDrawable(resId);
            }
            return getResources().getDrawable(resId);
        }

        /**
         * Items with no holder or no account are ignored, so a null or empty list returns true.
         * UUIDs are compared with TextUtils.equals, so two null UUIDs count as equal.
         */
        public boolean hasSameAccount() {
            List<MessageItem> items = getSelectedMessages();
            String accountUuid = null;
            if (items != null && items.size() > 0) {
                for (MessageItem item : items) {
                    if (item.getFolder() != null) {
                        final MailAccount account = (MailAccount) item.getFolder().getAccount();

                        if (account != null) {
                            if (accountUuid == null) {
                                accountUuid = account.getUuid();
                            } else if (!TextUtils.equals(accountUuid, account.getUuid())) {
                                return false;
                            }
                        }
                    }
                }

            }
            return true;
        }

        /**
         * Returns the first found account when all selected accounts share a UUID. Returns null
         * for a null or empty list, for mixed accounts, or when no item has an account.
         */
        public MailAccount getCommonFolder() {
            List<MessageItem> items = getSelectedMessages();
            MailAccount folderSele = null;
            if (items != null && items.size() > 0) {
                for (MessageItem item : items) {
                    if (item.getFolder() != null) {
                        final MailAccount account = (MailAccount) item.getFolder().getAccount();

                        if (account != null) {
                            if (folderSele == null) {
                                folderSele = account;
                            } else if (!TextUtils.equals(folderSele.getUuid(), account.getUuid())) {
                                return null;
                            }
                        }
                    }
                }
                return folderSele;
            }
            return null;
        }

        /**
         * Like the other update methods, this does nothing outside action mode or before
         * onCreateActionMode2 has looked up the views.
         */
        public void updateDeleteButton(boolean enable) {
            if (actionMode == null) return;
            if (deleteBtn != null) {
                Drawable watermelon = getIconDrawable(R.drawable.swipe_del_icon, enable);
                styleButton(deleteBtn, watermelon, enable);
            }
        }

        public void updateDeleteAllButton(boolean enable) {
            if (actionMode == null) return;
            if (archiveRow != null) {
                Drawable watermelon = getIconDrawable(R.drawable.edit_mode_del_all, enable);
                styleButton(archiveRow, watermelon, enable);

                if (enable) {
                    archiveRow.setOnClickListener(this);
                }
            }
        }

        public void updateSpamButtons(boolean enable, boolean unspam) {
            if (actionMode == null) return;
            if (doneRow != null && undoneRow != null && markUnreadRow != null && editRow != null) {
                // An unspam selection always gets an enabled button.
                enable = enable || unspam;

                if (unspam) {
                    markUnreadRow.setVisibility(View.GONE);
                    editRow.setVisibility(View.VISIBLE);

                    Drawable watermelon = getIconDrawable(R.drawable.swipe_spam_icon, enable);
                    styleButton(undoneRow, watermelon, enable);

                } else {
                    editRow.setVisibility(View.GONE);
                    markUnreadRow.setVisibility(View.VISIBLE);

                    Drawable watermelon = getIconDrawable(R.drawable.swipe_spam_icon, enable);
                    styleButton(doneRow, watermelon, enable);

                }
            }
        }

        public void updateArchiveButton(boolean enable) {
            if (actionMode == null) return;
            if (archiveBtn != null) {
                Drawable watermelon = getIconDrawable(R.drawable.swipe_archive_icon, enable);
                styleButton(archiveBtn, watermelon, enable);
            }
        }

        public void updateMoveButton(boolean enable) {
            if (actionMode == null) return;
            if (doneView != null) {
                Drawable watermelon = getIconDrawable(R.drawable.swipe_move_icon, enable);
                styleButton(doneView, watermelon, enable);

                if (!selectedIds.isEmpty()) {
                    isOutboxOrRemote();
                }
            }
        }

        public final void styleButton(View btn, Drawable d, boolean enable) {
            if (!enable) {
                int color = getResources().getColor(R.color.disable_txt_color);
                // mutate keeps the gray filter from reaching other users of the same icon
                // resource.
                d.mutate().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            }

            ((ImageView) btn).setImageDrawable(d);
            btn.setOnClickListener(this);

            // With nothing selected, every button stays enabled so that a tap reaches onClick and
            // shows the no-selection dialog.
            if (selectedIds.isEmpty()) {
                btn.setEnabled(true);
            } else {
                // The disabled state is kept in the focusable flag, not in enabled. The button
                // still receives taps, and onClick reads isFocusable to explain why the action is
                // unavailable.
                btn.setFocusable(enable);
            }
        }

        public final void setIconIfPresent(ImageView iv, Drawable d) {
            if (iv != null) {
                iv.setImageDrawable(d);
            }
        }

        @Override
        public void onClick(View view) {
            boolean noselected;
            // Checks run in this order: empty selection, move not allowed, button disabled,
            // cluster confirmation. The action runs only in the last branch or after the cluster
            // dialog is confirmed.
            if (selectedIds.isEmpty() || isOutboxOrRemote()) {
                noselected = true;
            } else {
                noselected = false;
            }

            boolean disableMove = false;


            boolean hasCluster = hasClusterBulkAction();
            // Move gets its own message only when something is selected, no cluster is among the
            // selection, and the move button was styled disabled.
            if (doneView != null && view.getId() == doneView.getId() && !noselected
                    && !hasCluster &&  !doneView.isFocusable()) {
                disableMove = true;
            }

            if (selectedIds.isEmpty()) {
                StringResolver sr = StringResolver.getInstance();
                new AlertDialog.Builder(getActivity())
                        .setTitle(sr.getString("multi_edit_no_selected_item_title",
                                R.string.multi_edit_no_selected_item_title))
                        .setMessage(sr.getString("multi_edit_no_selected_item_msg",
                                R.string.multi_edit_no_selected_item_msg))
                        .setPositiveButton(sr.getString("okay_action", R.string.okay_action), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .create()
                        .show();
            } else if (disableMove) {
                StringResolver sr = StringResolver.getInstance();
                new AlertDialog.Builder(getActivity())
                        .setTitle(sr.getString("multi_edit_no_selected_item_title",
                                R.string.multi_edit_no_selected_item_title))
                        .setMessage(sr.getString("multi_edit_disable_move_item_msg",
                                R.string.multi_edit_disable_move_item_msg))
                        .setPositiveButton(sr.getString("okay_action", R.string.okay_action), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .create()
                        .show();
            } else if (!view.isFocusable()) {
                StringResolver sr = StringResolver.getInstance();
                new AlertDialog.Builder(getActivity())
                        .setTitle(sr.getString("multi_edit_no_selected_item_title",
                                R.string.multi_edit_no_selected_item_title))
                        .setMessage(sr.getString("multi_edit_disable_item_msg",
                                R.string.multi_edit_disable_item_msg))
                        .setPositiveButton(sr.getString("okay_action", R.string.okay_action), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .create()
                        .show();
            } else if (hasCluster && Blue.isShowExecuteClusterConfirm()) {
                StringResolver sr = StringResolver.getInstance();

                View checkBoxView = LayoutInflater.from(getActivity()).inflate(R.layout.alert_dont_ask_again, null);

                final CheckBox dontAskAgain = (CheckBox) checkBoxView.findViewById(R.id.dialog_skip);
                dontAskAgain.setText(sr.getString("dialog_dont_ask_again", R.string.dialog_dont_ask_again));

                new AlertDialog.Builder(getActivity())
                        .setView(checkBoxView)
                        .setTitle(sr.getString("multi_edit_no_selected_item_title",
                                R.string.multi_edit_no_selected_item_title))
                        .setMessage(sr.getString("multi_edit_clusters_selected_msg",
                                R.string.multi_edit_clusters_selected_msg))
                        .setPositiveButton(sr.getString("yes_action", R.string.yes_action), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();

                                // The action still runs when the box is unchecked; the box only
                                // decides whether this dialog appears again.
                                if (dontAskAgain.isChecked()) {
                                    Blue.setShowExecuteClusterConfirm(false);

                                    if (listener != null) {
                                        listener.showLoading();
                                    }
                                    // commit writes synchronously, so saving is moved off the main
                                    // thread. The in-memory setting changed above takes effect at
                                    // once.
                                    Executor ex = AsyncTask.THREAD_POOL_EXECUTOR;
                                    ex.execute(new Runnable() {
                                        @Override
                                        public void run() {
                                            SharedPreferences prefs = BluePreferences.getInstance(appContext).getPreferences();
                                            SharedPreferences.Editor editor = prefs.edit();
                                            Blue.save(editor);
                                            editor.commit();

                                        }
                                    });
                                }
                                // The fragment itself performs the action of the clicked button
                                MessageListFragment.this.onClick(view);
                            }
                        })
                        .setNegativeButton(sr.getString("no_action", R.string.no_action), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        })
                        .create()
                        .show();
            } else {
                MessageListFragment.this.onClick(view);
            }
        }

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            switch (item.getItemId()) {
                case R.id.menu_archive: {
                    List<MessageItem> messageItems = getSelectedMessages();

                    archiveMessages(MessageListFragment.this, messageItems);
                    selectedCount = 0;
                    break;
                }
                case R.id.menu_move:
                case R.id.move: {
                    List<MessageItem> messageItems = getSelectedMessages();
                    addMessages(messageItems);
                    selectedCount = 0;

                    break;
                }
                case R.id.mark_as_done: {
                    List<MessageItem> messageItems = getSelectedMessages();
                    submitConversations(messageItems);
                    selectedCount = 0;
                    break;
                }
                case R.id.mark_as_undone: {
                    List<MessageItem> messageItems = getSelectedMessages();
                    performActionOnItems(messageItems);
                    selectedCount = 0;

                    break;
                }
                case R.id.spam: {

                    List<MessageItem> items = getSelectedMessages();

                    showMarkAsSpamDialog(items, false);


                    selectedCount = 0;

                    break;
                }

                case R.id.unspam: {
                    List<MessageItem> items = getSelectedMessages();

                    unmarkSpam(MessageListFragment.this, items);
                    selectedCount = 0;

                    break;
                }

                case R.id.undelete: {
                    List<MessageItem> items = getSelectedMessages();

                    AbstractAccount identity = currentFolder;
                    // Restore is skipped when there is no current folder, but the selection count
                    // is still reset.
                    if (identity != null) {
                        restoreMessages(items, identity.getPath());
                    }
                    selectedCount = 0;

                    break;
                }
                case R.id.menu_delete_all: {
                    showDialog(0);
                    break;
                }
                case R.id.flag: {
                    applyFlagToSelected(MessageFlag.FLAGGED, true);
                    selectedCount = 0;

                    break;
                }
                case R.id.unflag: {
                    applyFlagToSelected(MessageFlag.FLAGGED, false);
                    selectedCount = 0;
                    break;
                }
                case R.id.mark_as_read: {
                    applyFlagToSelected(MessageFlag.SEEN, true);
                    selectedCount = 0;

                    break;
                }
                case R.id.mark_as_unread: {
                    applyFlagToSelected(MessageFlag.SEEN, false);
                    selectedCount = 0;

                    break;
                }

                // select_all and configure_menu return early and skip the reset at the end.
                case R.id.select_all: {
                    if (hasAllSelected()) {
                        selectAll();
                    } else {
                        showLoadingState();
                    }
                    return true;
                }
                case R.id.configure_menu:{
                    selectedCount = 0;
                    cancelPendingTask();

                    Intent intent = new Intent(getActivity(), SwipeMenuReorderActivity.class);
                    intent.putExtra(SwipeMenuReorderActivity.EXTRA_MENU_TYPE, SwipeMenuReorderActivity.MenuType.MULTI_EDIT);
                    // The result comes back under request code 13. overridePendingTransition(0, 0)
                    // turns off the activity transition animation.
                    getActivity().startActivityForResult(intent, 13);
                    getActivity().overridePendingTransition(0, 0);
                    return true;
                }
                case R.id.menu_delete: {
                    if(Blue.showDeleteConfirm()) {
                        // With confirmation on, deletion is left to dialog 3 and the selection
                        // count is kept.
                        showDialog(3);
                    } else {
                        List<MessageItem> messageItems = getSelectedMessages();
                        deleteMessages(messageItems);
                        selectedCount = 0;
                    }

                    break;
                }
                default:
                    break;
            }
            // The state returns to 0 and the pending task is cancelled only when selectedCount is
            // zero here. Delete-all and delete-with-confirmation do not reset the count, so while
            // their dialog is open they leave both alone unless the count was already zero.
            if (selectedCount == 0) {
                actionState = 0;
                cancelPendingTask();
            }
            return true;
        }

        @Override
        public boolean onLongClick(View v) {
            Object obj = v.getTag();

            // Only String tags are shown; any other tag gives no message.
            if (obj != null && obj instanceof String) {
                String title = (String) obj;
                UiUtils.showMessage(v.getContext(), title, false).show();
            }

            // Returning true consumes the long press, so no click follows it.
            return true;
        }

        public void setArchiveItemVisibility(Menu menu, boolean visible) {
            MenuItem item = menu.findItem(R.id.menu_archive);
            if (item != null) {
                item.setVisible(visible);
            }
        }

        /**
         * Exactly one of delete and delete-all is shown. If either item is missing from the menu,
         * neither is changed.
         */
        public void setDeleteItemsVisibility(Menu menu, boolean delete) {
            MenuItem deleteMenuItem = menu.findItem(R.id.menu_delete);
            MenuItem deleteAllMenuItem = menu.findItem(R.id.menu_delete_all);
            if (deleteMenuItem != null && deleteAllMenuItem != null) {
                deleteMenuItem.setVisible(!delete);
                deleteAllMenuItem.setVisible(delete);
            }
        }

        /**
         * The archive row and the delete button are mutually exclusive. Nothing changes until the
         * action mode and both views exist.
         */
        public void setArchiveRowVisibility(boolean enabled) {
            if (actionMode != null && archiveRow != null && deleteBtn != null) {
                archiveRow.setVisibility(enabled ? View.VISIBLE : View.GONE);
                deleteBtn.setVisibility(enabled ? View.GONE : View.VISIBLE);
            }
        }

        /**
         * Updates the done/undone icons in the action bar. When both actions are possible, done
         * wins. Outbox or remote folders always show a greyed done icon, clickable only while
         * nothing is selected.
         */
        public void updateDoneIcons(boolean canMarkDone, boolean canMarkUndone) {
            if (actionMode != null && markDoneIv != null && markUndoneIv != null) {
                if (isOutboxOrRemote()) {
                    int defaultColor = getResources().getColor(R.color.disable_txt_color);
                    Drawable d = getResources().getDrawable(R.drawable.swipe_done_icon);
                    // mutate() before tinting, so the grey does not leak into other uses of this
                    // drawable.
                    d.mutate().setColorFilter(defaultColor, PorterDuff.Mode.SRC_ATOP);
                    markDoneIv.setImageDrawable(d);
                    markUndoneIv.setVisibility(View.GONE);
                    markDoneIv.setVisibility(View.VISIBLE);
                    boolean enabled = selectedIds.isEmpty();
                    markDoneIv.setEnabled(enabled);
                    if (enabled) {
                        markDoneIv.setOnClickListener(this);
                        return;
                    } else {
                        markDoneIv.setOnClickListener(null);
                        return;
                    }
                }
                markDoneIv.setOnClickListener(this);
                markUndoneIv.setOnClickListener(this);
                Drawable drawable;
                // Neither action applies: the done icon stays visible and clickable but greyed and
                // not focusable.
                if (!canMarkDone && !canMarkUndone) {
                    int defaultColor = getResources().getColor(R.color.disable_txt_color);
                    drawable = getResources().getDrawable(R.drawable.swipe_done_icon);
                    drawable.mutate().setColorFilter(defaultColor, PorterDuff.Mode.SRC_ATOP);
                    markDoneIv.setImageDrawable(drawable);
                    markUndoneIv.setVisibility(View.GONE);
                    markDoneIv.setVisibility(View.VISIBLE);
                    markDoneIv.setFocusable(false);
                    markDoneIv.setOnClickListener(this);
                } else if (canMarkDone) {
                    drawable = getIconDrawable(R.drawable.swipe_done_icon, true);
                    markDoneIv.setImageDrawable(drawable);
                    markUndoneIv.setVisibility(View.GONE);
                    markDoneIv.setVisibility(View.VISIBLE);
                    markDoneIv.setEnabled(true);
                    markDoneIv.setFocusable(true);
                } else {
                    markUndoneIv.setVisibility(View.VISIBLE);
                    markDoneIv.setVisibility(View.GONE);
                    markUndoneIv.setEnabled(true);
                    markUndoneIv.setFocusable(true);
                    drawable = getIconDrawable(R.drawable.swipe_undone_icon, canMarkUndone);
                    markUndoneIv.setImageDrawable(drawable);
                }
            }
        }

        /**
         * Each menu entry appears only when its action applies and its icon is not already on
         * screen, so the same action is never offered twice. Expects a non-null menu while an
         * action mode is active.
         */
        public void updateDoneItems(boolean canMarkDone, boolean canMarkUndone, Menu menu) {
            if (actionMode != null) {
                MenuItem doneItem = menu.findItem(R.id.mark_as_done);
                if (doneItem != null) {
                    doneItem.setVisible((markDoneIv == null || !markDoneIv.isShown()) && canMarkDone);
                }
                doneItem = menu.findItem(R.id.mark_as_undone);
                if (doneItem != null) {
                    doneItem.setVisible((markUndoneIv != null && markUndoneIv.isShown()) || !canMarkUndone ? false : true);
                }
            }
        }

        /**
         * Mirrors updateDoneIcons for star and unstar, with the same outbox/remote and
         * neither-possible handling. When both are possible, star wins.
         */
        public void updateStarIcons(boolean canStar, boolean canUnstar) {
            if (actionMode != null && starIv != null && unstarIv != null) {
                Drawable drawable;
                if (isOutboxOrRemote()) {
                    int defaultColor = getResources().getColor(R.color.disable_txt_color);
                    drawable = getResources().getDrawable(R.drawable.swipe_star_icon);
                    drawable.mutate().setColorFilter(defaultColor, PorterDuff.Mode.SRC_ATOP);
                    starIv.setImageDrawable(drawable);
                    unstarIv.setVisibility(View.GONE);
                    starIv.setVisibility(View.VISIBLE);
                    boolean enabled = selectedIds.isEmpty();
                    starIv.setEnabled(enabled);
                    if (enabled) {
                        starIv.setOnClickListener(this);
                        return;
                    } else {
                        starIv.setOnClickListener(null);
                        return;
                    }
                }
                starIv.setOnClickListener(this);
                unstarIv.setOnClickListener(this);
                if (!canStar && !canUnstar) {
                    int defaultColor = getResources().getColor(R.color.disable_txt_color);
                    drawable = getResources().getDrawable(R.drawable.swipe_star_icon);
                    drawable.mutate().setColorFilter(defaultColor, PorterDuff.Mode.SRC_ATOP);
                    starIv.setImageDrawable(drawable);
                    unstarIv.setVisibility(View.GONE);
                    starIv.setVisibility(View.VISIBLE);
                    starIv.setFocusable(false);
                    starIv.setOnClickListener(this);
                    return;
                } else if (canStar) {
                    drawable = getIconDrawable(R.drawable.swipe_star_icon, true);
                    starIv.setImageDrawable(drawable);
                    unstarIv.setVisibility(View.GONE);
                    starIv.setVisibility(View.VISIBLE);
                    starIv.setEnabled(true);
                    starIv.setFocusable(true);
                    return;
                } else {
                    unstarIv.setVisibility(View.VISIBLE);
                    starIv.setVisibility(View.GONE);
                    unstarIv.setEnabled(true);
                    unstarIv.setFocusable(true);
                    drawable = getIconDrawable(R.drawable.swipe_unstar_icon, canUnstar);
                    unstarIv.setImageDrawable(drawable);
                    return;
                }
            }
        }

        /**
         * Uses the star icons' on-screen state to decide the flag menu entries, as updateDoneItems
         * does for done.
         */
        public void updateFlagItems(boolean canFlag, boolean canUnflag, Menu menu) {
            if (actionMode != null) {
                MenuItem flagItem = menu.findItem(R.id.flag);
                if (flagItem != null) {
                    flagItem.setVisible((starIv == null || !starIv.isShown()) && canFlag);
                }
                flagItem = menu.findItem(R.id.unflag);
                if (flagItem != null) {
                    flagItem.setVisible((unstarIv != null && unstarIv.isShown()) || !canUnflag ? false : true);
                }
            }
        }

        /**
         * Updates the read/unread icon and the companion readStateIv. Outbox/remote and the
         * neither-possible case show checkedDrawable with a greyed state icon. The read icon is
         * then enabled only while nothing is selected. When both actions are possible, mark-read
         * wins.
         */
        public void updateReadIcons(boolean canMarkRead, boolean canMarkUnread) {
            if (actionMode != null && mMarkReadIv != null && mMarkUnreadIv != null) {
                if (isOutboxOrRemote()) {
                    setIconIfPresent(mMarkReadIv, checkedDrawable);
                    int defaultColor = getResources().getColor(R.color.disable_txt_color);
                    Drawable markAsUndone = getResources().getDrawable(R.drawable.mark_as_read_empty);
                    markAsUndone.mutate().setColorFilter(defaultColor, PorterDuff.Mode.SRC_ATOP);
                    setIconIfPresent(readStateIv, markAsUndone);
                    mMarkUnreadIv.setVisibility(View.GONE);
                    mMarkReadIv.setVisibility(View.VISIBLE);
                    boolean enabled = selectedIds.isEmpty();
                    mMarkReadIv.setEnabled(enabled);
                    if (enabled) {
                        mMarkReadIv.setOnClickListener(this);
                        return;
                    } else {
                        mMarkReadIv.setOnClickListener(null);
                        return;
                    }
                }
                mMarkReadIv.setOnClickListener(this);
                mMarkUnreadIv.setOnClickListener(this);
                if (canMarkRead || canMarkUnread) {
                    Drawable markAsRead;
                    if (canMarkRead) {
                        setIconIfPresent(mMarkReadIv, getIconDrawable(R.drawable.swipe_read_icon, true));
                        setIconIfPresent(readStateIv, getIconDrawable(R.drawable.swipe_o_icon, true));
                        mMarkUnreadIv.setVisibility(View.GONE);
                        mMarkReadIv.setVisibility(View.VISIBLE);
                        mMarkReadIv.setEnabled(true);
                        mMarkReadIv.setFocusable(true);
                        return;
                    }
                    mMarkUnreadIv.setVisibility(View.VISIBLE);
                    mMarkReadIv.setVisibility(View.GONE);
                    mMarkUnreadIv.setEnabled(true);
                    mMarkUnreadIv.setFocusable(true);
                    markAsRead = getIconDrawable(R.drawable.swipe_unread_icon, true);
                    setIconIfPresent(mMarkUnreadIv, markAsRead);
                    markAsRead = getIconDrawable(R.drawable.swipe_o_icon, true);
                    setIconIfPresent(readStateIv, markAsRead);
                    return;
                }
                setIconIfPresent(mMarkReadIv, checkedDrawable);
                int defaultColor = getResources().getColor(R.color.disable_txt_color);
                Drawable markAsUndone = getResources().getDrawable(R.drawable.swipe_o_icon);
                markAsUndone.mutate().setColorFilter(defaultColor, PorterDuff.Mode.SRC_ATOP);
                setIconIfPresent(readStateIv, markAsUndone);
                mMarkUnreadIv.setVisibility(View.GONE);
                mMarkReadIv.setVisibility(View.VISIBLE);
                mMarkReadIv.setEnabled(selectedIds.isEmpty());
                mMarkReadIv.setFocusable(true);
            }
        }

        // Whether this callback's action mode is running, and whether its actions take taps.
        public boolean active;
        public boolean actionsEnabled = true;

        public void setActive(boolean active) {
            this.active = active;
        }

        public void setActionsEnabled(boolean enabled) {
            actionsEnabled = enabled;
            if (actionMode != null) {
                Menu menu = actionMode.getMenu();
                for (int i = 0; i < menu.size(); i++) {
                    menu.getItem(i).setEnabled(enabled);
                }
            }
        }

        /** Items that act on one message only are shown while exactly one is selected. */
        public void updateSingleSelectionItems(Menu menu) {
            boolean single = selectedIds.size() == 1;
            MenuItem item = menu.findItem(R.id.reply);
            if (item != null) {
                item.setVisible(single);
            }
            item = menu.findItem(R.id.reply_all);
            if (item != null) {
                item.setVisible(single);
            }
        }

        public void updateForwardItem(Menu menu) {
            MenuItem item = menu.findItem(R.id.forward);
            if (item != null) {
                item.setVisible(!selectedIds.isEmpty() && !isOutboxOrRemote());
            }
        }

        /** Syncing a selection needs one account that every selected message belongs to. */
        public boolean isSyncSupported() {
            return hasSameAccount() && getCommonFolder() != null;
        }

        // Whether a sync of the selection is offered; the multi-select menu itself has no sync
        // entry, so the state is kept here for the bottom bar.
        public boolean syncActionVisible;

        public void setSyncActionVisible(Menu menu, boolean visible) {
            syncActionVisible = visible;
        }

        /** "Send again" is offered for a drafts or sent folder of one account while nothing is selected. */
        public void setSendAgainVisible(Menu menu, boolean visible) {
            MenuItem item = menu.findItem(R.id.send_again);
            if (item != null) {
                item.setVisible(visible);
            }
        }
    }

    public class ItemBinder {
        // Loads the row drawables; the results are not kept
        public ItemBinder() {
            getResources().getDrawable(R.drawable.item_done);
            getResources().getDrawable(R.drawable.item_arrow);
        }

        public static void callRefreshRow(ItemBinder binder, MessageViewHolder holder, View view) {
            binder.bindIndicators(holder, view);
        }

        public static void callUpdateRow(ItemBinder binder, MessageViewHolder holder, View view) {
            binder.bindClusterViews(holder, view);
        }

        public static void callUpdateReadCount(ItemBinder binder, MessageViewHolder holder, ThreadSummary summary, int count) {
            binder.updateReadCount(holder, summary, count);
        }

        public void resetSender(ThreadRecord data) {
            data.dateView.setContentDescription(":");
            data.dateView.setTextColor(listWidth);
        }

        /**
         * Lets the preview take the second line's place, wrapping to at most two lines without an
         * ellipsis.
         */
        public void resetSnippet(ThreadRecord data) {
            data.secondLineView.setVisibility(View.GONE);
            data.previewView.setSingleLine(false);
            data.previewView.setMaxLines(2);
            data.previewView.setEllipsize(null);
        }

        /**
         * Maps the list text size to date and title sizes and a minimum row height. A size of -1
         * is treated as 14. Bands: up to 14 gives date 12, title 16, 73dp; up to 18 gives 16, 20,
         * 82dp; up to 22 gives 20, 24, 92dp; larger gives 22, 26, 102dp.
         */
        public void applyTextSizes(ThreadRecord contactInfo, MutableInt dim) {
            int ts = fontSizes.getSubjectSize();
            if (ts == -1) {
                ts = 14;
            }
            int dateSize = 20;
            int titleSize = 16;
            int minHeight;
            if (ts <= 14) {
                dateSize = 12;
                minHeight = UiUtils.dpToPx(73.0F);
            } else if (ts <= 18) {
                minHeight = UiUtils.dpToPx(82.0F);
                UiUtils.dpToPx(0.0F);
                dateSize = 16;
                titleSize = 20;
            } else if (ts <= 22) {
                minHeight = UiUtils.dpToPx(92.0F);
                UiUtils.dpToPx(4.0F);
                titleSize = 24;
            } else {
                minHeight = UiUtils.dpToPx(102.0F);
                UiUtils.dpToPx(7.0F);
                dateSize = 22;
                titleSize = 26;
            }
            // Passes the chosen date size back to the caller when a holder is supplied.
            // updateReadChipWidth depends on this value.
            if (dim != null) {
                dim.setValue(dateSize);
            }
            // Icon widths follow the date size. For example, text size 16 gives date 16, so the
            // flag is 17dp, the attachment icon 15dp and the count icon 13dp.
            int flagWidth = UiUtils.dpToPx(dateSize + 1);
            int attachmentWidth = UiUtils.dpToPx(dateSize - 1);
            int countIconWidth = UiUtils.dpToPx(dateSize - 3);
            fontSizes.setTextSize(contactInfo.dateView, dateSize);
            fontSizes.setTextSize(contactInfo.countView, dateSize);
            fontSizes.setTextSize(contactInfo.titleView, titleSize);
            fontSizes.setTextSize(contactInfo.secondLineView, ts);
            fontSizes.setTextSize(contactInfo.previewView, ts);
            LinearLayout rowLayout = contactInfo.rowLayout;
            if (rowLayout != null) {
                rowLayout.setMinimumHeight(minHeight);
            }
            View flagView = contactInfo.flagView;
            if (flagView != null) {
                ViewGroup.LayoutParams params1 = flagView.getLayoutParams();
                // Layout params are reassigned only when the width actually changes. Rebinding a
                // row at the same size therefore requests no new layout.
                if (params1.width != flagWidth) {
                    params1.width = flagWidth;
                    contactInfo.flagView.setLayoutParams(params1);
                }
            }
            ImageView attachmentIcon = contactInfo.attachmentIcon;
            if (attachmentIcon != null) {
                ViewGroup.LayoutParams params1 = attachmentIcon.getLayoutParams();
                if (params1.width != attachmentWidth) {
                    params1.width = attachmentWidth;
                    contactInfo.attachmentIcon.setLayoutParams(params1);
                }
            }
            ImageView countIcon = contactInfo.countIcon;
            if (countIcon != null) {
                ViewGroup.LayoutParams params1 = countIcon.getLayoutParams();
                if (params1.width != countIconWidth) {
                    params1.width = countIconWidth;
                    contactInfo.countIcon.setLayoutParams(params1);
                }
            }
        }

        /**
         * Applies every text size to the row as a side effect, then sizes the check icon to one dp
         * less than the date size. For example, text size 14 gives date 12, so the check icon is
         * 11dp wide. Only MessageViewHolder rows have a check icon.
         */
        public void updateReadChipWidth(ConversationItemHolder holder) {
            MutableInt dim = new MutableInt();
            applyTextSizes(holder.contactInfo, dim);

            int textHeightPx = UiUtils.dpToPx(dim.intValue() - 1);

            if (holder instanceof MessageViewHolder) {
                MessageViewHolder mHolder = (MessageViewHolder) holder;
                if (mHolder.checkIcon != null) {
                    ViewGroup.LayoutParams layoutParamsC = mHolder.checkIcon.getLayoutParams();

                    if (layoutParamsC.width != textHeightPx) {
                        layoutParamsC.width = textHeightPx;
                        mHolder.checkIcon.setLayoutParams(layoutParamsC);
                    }
                }
            }
        }

        /**
         * Collapses the row's count and read state into one indicator. A non-null summary
         * overrides both the passed count and the read flag; with no summary the row counts as
         * unread. Counts above 99 are shown as 99, and zero or negative counts take the last
         * branch.
         */
        public final void updateReadCount(MessageViewHolder holder, ThreadSummary summary, int count) {
            boolean read;
            if (summary != null) {
                count = summary.getCount();
                read = summary.isRead();
            } else {
                read = false;
            }
            if (count > 99) {
                count = 99;
            }
            if (count > 0) {
                // The old elegant chip shows only the chip, never the number. It stays visible
                // while unread; once read it is hidden only if the hide-read-chip setting is on.
                if (Blue.isUseElegantReadChip() && Blue.isUseOldElegantReadChip()) {
                    if (read) {
                        holder.contactInfo.readChip.setVisibility(Blue.isHideReadChip() ? View.INVISIBLE : View.VISIBLE);
                    } else {
                        holder.contactInfo.readChip.setVisibility(View.VISIBLE);
                    }
                    holder.readCountText.setVisibility(View.GONE);
                    holder.singleReadIndicator.setVisibility(View.GONE);
                } else {
                    holder.contactInfo.readChip.setVisibility(View.INVISIBLE);
                    holder.readCountText.setVisibility(View.VISIBLE);
                    // A count of exactly 1 clears the number and shows the single-dot indicator
                    // instead. For example, 5 shows "5", and 150 shows "99".
                    if (count > 1) {
                        holder.readCountText.setText(Integer.toString(count));
                        holder.singleReadIndicator.setVisibility(View.GONE);
                    } else {
                        holder.readCountText.setText("");
                        holder.singleReadIndicator.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                // With nothing to count, the chip's border is removed only when read chips are
                // hidden. Otherwise the border keeps whatever visibility it had before.
                holder.contactInfo.readChip.setVisibility(Blue.isHideReadChip() ? View.INVISIBLE : View.VISIBLE);
                holder.readCountText.setVisibility(View.GONE);
                holder.singleReadIndicator.setVisibility(View.GONE);
                if (Blue.isHideReadChip()) {
                    holder.contactInfo.readChipBorder.setVisibility(View.GONE);
                }
            }
        }

        /**
         * The icon image is replaced only for a nonzero message id; otherwise the row keeps its
         * previous image. The accent tint is applied even when the icon is hidden.
         */
        public void updateAttachmentIcon(ThreadRecord data, int attachmentCount, long mesId) {
            boolean showAttIcon = false;
            if (attachmentCount > 0) {
                showAttIcon = true;
            }
            data.attachmentIcon.setVisibility(showAttIcon ? View.VISIBLE : View.GONE);
            if (showAttIcon && mesId != 0) {
                int iconId = Attachment.getIconResource(mesId, attachmentCount);
                data.attachmentIcon.setImageResource(iconId);
            }
            if (ThemeSettings.getInstance().tintIcons) {
                data.attachmentIcon.setColorFilter(accentColor, PorterDuff.Mode.SRC_ATOP);
            }
        }

        public void setRowBackground(ThreadRecord data) {
            int chipId = ThemeSettings.getInstance().chipBackground;
            data.rowLayout.setBackgroundResource(chipId);
        }

        /**
         * Does nothing without an account. The old elegant mode replaces the chip background with
         * a shape built from the account's config. Otherwise an oval resource is chosen and tinted
         * with the account's chip color.
         */
        public void updateReadChip(ThreadRecord contactInfo, MailAccount account, boolean readChipValue) {
            if (account != null) {
                boolean useElegantReadChip = Blue.isUseElegantReadChip();
                int layerIndex = 0;
                if (useElegantReadChip && Blue.isUseOldElegantReadChip()) {
                    Drawable bkgrd = account.getChip(readChipValue, false, false, false, false).getDrawable();
                    // setBackground exists only from API 16; older platforms need the deprecated
                    // setBackgroundDrawable.
                    if (Build.VERSION.SDK_INT >= 16) {
                        contactInfo.readChip.setBackground(bkgrd);
                    } else {
                        contactInfo.readChip.setBackgroundDrawable(bkgrd);
                    }
                    if (readChipValue && Blue.isHideReadChip()) {
                        contactInfo.readChip.setVisibility(View.INVISIBLE);
                        contactInfo.readChipBorder.setVisibility(View.GONE);
                    } else {
                        contactInfo.readChip.setVisibility(View.VISIBLE);
                    }
                } else {
                    // A read chip tints layer 1 of a layered oval, and an unread chip tints layer
                    // 0. A background that is not a LayerDrawable is tinted whole.
                    if (readChipValue) {
                        layerIndex = 1;
                        if (Blue.isHideReadChip()) {
                            contactInfo.readChip.setBackgroundResource(R.drawable.transparent);
                        } else {
                            contactInfo.readChip.setBackgroundResource(R.drawable.empty_blue_oval);
                        }
                    } else {
                        contactInfo.readChip.setBackgroundResource(R.drawable.blue_oval);
                    }
                    Drawable bkgrd = contactInfo.readChip.getBackground();
                    if (account != null && bkgrd != null) {
                        int chipColor = account.getChipColor();
                        Drawable setOn = bkgrd;
                        if (bkgrd instanceof LayerDrawable) {
                            setOn = ((LayerDrawable) bkgrd).getDrawable(layerIndex);
                        }
                        // mutate() keeps the color filter on this row's drawable. Without it, the
                        // tint would spread to other views sharing the same resource state.
                        setOn.mutate().setColorFilter(chipColor, PorterDuff.Mode.SRC_ATOP);
                    }
                }
            }
        }

        /**
         * The text is set right away. For relative dates, a refinement using the extra date view
         * is posted to run later on the UI thread.
         */
        public void setDate(ThreadRecord holder, CharSequence value, boolean date) {
            holder.dateView.setText(value);
            if (date && Blue.getDateFormat() == Blue.DateFormatE.RELATIVE) {
                holder.dateView.post(new Runnable() {
                    @Override
                    public void run() {
                        UiUtils.updateRelativeDate(appContext, holder.dateView, holder.dateExtraView);
                    }
                });
            }
        }

        public void setFlagVisible(ThreadRecord c, boolean vis) {
            c.flagView.setVisibility(vis ? View.VISIBLE : View.GONE);
        }

        /**
         * Only when hidePic is true does the typeface change: style 0 (normal) for txt true, style
         * 1 (bold) otherwise. The color always follows txt.
         */
        public void setSubject(ThreadRecord c, CharSequence sub, boolean txt, boolean hidePic) {
            if (hidePic) {
                c.subjectView.setTypeface(null, txt ? 0 : 1);
            }
            c.subjectView.setTextColor(txt ? listWidth : headerHeight);
            c.subjectView.setText(sub);
        }

        /**
         * Counts of 0 or 1, or a disabled badge, hide the count and widen the second line's right
         * margin to 30dp. A shown badge uses a 10dp margin.
         */
        public void updateCountBadge(ThreadRecord holder, int count, boolean enableCount) {
            ViewGroup.MarginLayoutParams adjParams = (ViewGroup.MarginLayoutParams) holder.secondLineView.getLayoutParams();
            if (count <= 1 || !shouldShowCountBadge(MessageListFragment.this)) {
                if (holder.countContainer != null) {
                    holder.countContainer.setVisibility(View.GONE);
                }
                if (holder.countView != null) {
                    holder.countView.setVisibility(View.GONE);
                }
                adjParams.rightMargin = UiUtils.dpToPx(30.0F);
                return;
            }
            holder.countView.setText(Integer.toString(count));
            holder.countView.setTextColor(listWidth);
            if (holder.countIcon != null) {
                holder.countIcon.setColorFilter(listWidth);
            }
            holder.countView.setContentDescription(":");
            if (holder.countContainer != null) {
                holder.countContainer.setVisibility(View.VISIBLE);
            }
            holder.countView.setVisibility(View.VISIBLE);
            adjParams.rightMargin = UiUtils.dpToPx(10.0F);
        }

        /**
         * Rows whose cursor maps to no account are left untouched, so a recycled view keeps its
         * old content. Cached views are keyed by the string in column 20 and built from the cursor
         * only on a cache miss. Later rows with the same key reuse the first row's data.
         */
        public void bindView(CompactItemHolder holder, View view, Context context, Cursor cursor) {
            MailAccount account = accountFromCursor(MessageListFragment.this, cursor);
            if (account == null) {
                return;
            }
            holder.index = cursor.getPosition();
            final long timestamp = cursor.getLong(getLastColumnIndex(MessageListFragment.this));
            holder.startTime = timestamp;
            final String utFolder = cursor.getString(20);
            final String utAccount = cursor.getString(1);

            CachedItemViews callbacks = itemCache.get(utFolder);
            if (callbacks == null) {
                callbacks = createCallbacks();
                callbacks.bindCursor(cursor, context, account);
                itemCache.put(utFolder, callbacks);
            }

            // An empty subject leaves the previous text in place instead of clearing it.
            if (!StringUtils.isEmpty(callbacks.subjectText)) {
                holder.linkSender.setText(callbacks.subjectText);
            }
            if (callbacks != null && callbacks.sender != null) {
                Address[] recipientArray = callbacks.recipients;
                if (recipientArray != null && recipientArray.length > 2) {
                    int messageCount = callbacks.threadCount;
                }
                String senderText;
                // Recipients that are null, have an empty address, or match the sender's address
                // (ignoring case) are dropped before formatting. If the recipient array is null,
                // only the sender is shown.
                if (callbacks.recipients != null) {
                    List<Address> recipients = new ArrayList<>();
                    for (Address recipient : callbacks.recipients) {
                        if (recipient != null && !StringUtils.isEmpty(recipient.getAddress()) && !recipient.getAddress().equalsIgnoreCase(callbacks.sender.getAddress())) {
                            recipients.add(recipient);
                        }
                    }

                    senderText = UiUtils.formatContacts(account, 2, recipients.toArray(new Address[0]), appContext, null);
                } else {
                    senderText = UiUtils.formatContacts(account, 2, new Address[] {callbacks.sender}, appContext, null);
                }

                holder.linkText.setText(senderText);
            }

            holder.dateText.setText(StringResolver.getInstance().getString("edit_more", R.string.edit_more));
        }
        @SuppressLint("NewApi")
        public void bindMessage(final ConversationItemHolder viewHolder, final View view, Context appContext, Cursor cursor,
                                boolean isThreadDisplay) {

            final String subject = cursor.getString(1);
            String cachedViewFromDbKey = getCacheKey(MessageListFragment.this, cursor);
            CachedItemViews cached = itemCache.get(cachedViewFromDbKey);

            // In thread display, a row with no cache entry is left exactly as it was last bound.
            if (cached == null && isThreadDisplay) {
                return;
            }

            final MailAccount account = getAccount(MessageListFragment.this, cursor);

            if (account == null) {
                return;
            }

            // The last column supplies both the selection id used below and startTime.
            final long uniqueId = cursor.getLong(MessageListFragment.getLastColumnIndex(MessageListFragment.this));
            String folderName = cursor.getString(17);

            boolean selected;
            boolean read;
            // Whether the row counts as read comes from column 37 when column 15 holds -1, and
            // from column 8 otherwise. Only the value 1 counts as read.
            if (cursor.getLong(15) == -1) {
                read = cursor.getInt(37) == 1;
            } else {
                read = cursor.getInt(8) == 1;
            }


            // All three must match the static reference: column 1 against uid, the account uuid,
            // and the folder name. Any mismatch, or a null reference, leaves the row unselected.
            selected = (currentMessageReference != null &&
                    subject.equals(currentMessageReference.uid) && account.getUuid()
                    .equals(currentMessageReference.accountUuid) && folderName
                    .equals(currentMessageReference.folderName));


            boolean readBackgroundColor = selected;
            setRowBackground(viewHolder.contactInfo);

            // threadCount is read from the cursor only on the cached, not-yet-overridden path. On
            // a fresh cache entry or a rebind it stays 0, so isShowThreadHints is false for that
            // bind. The badge below uses cached.threadCount instead.
            int threadCount = 0;
            if (cached == null) {
                cached = createCallbacks();
                cached.bindCursor(cursor, appContext, account);

                itemCache.put(cachedViewFromDbKey, cached);
            } else {
                String group = cursor.getString(14);


                boolean override = false;

                // A null group in column 14 never forces a rebind. Only a non-null value that
                // differs from the cached groupKey does.
                if (group != null && !group.equals(cached.groupKey)) {
                    override = true;
                }

                if (!override && read != cached.read) {
                    override = true;
                }

                if (!override) {
                    // The guard compares against MIN_COLUMN_COUNT, but the read below uses the
                    // literal index 48. Changing either one alone breaks the bound. With 49
                    // columns (indices 0 to 48), index 48 is readable, while full_thread_count at
                    // index 49 needs more than 49 columns and stays 0.
                    if (cursor.getColumnIndex("thread_count") > -1 && conversationMode && canShowThreads(MessageListFragment.this)
                            && cursor.getColumnCount() > MIN_COLUMN_COUNT) {
                        threadCount = cursor.getInt(48);
                    }

                    int fullThreadCount = 0;
                    if (cursor.getColumnIndex("full_thread_count") > -1 && conversationMode && canShowThreads(MessageListFragment.this)
                            && cursor.getColumnCount() > fullThreadCountColumn) {
                        fullThreadCount = cursor.getInt(49);
                    }

                    int unreadCount = 0;
                    if (cursor.getColumnIndex("unread_count") > -1 && conversationMode && canShowThreads(MessageListFragment.this)
                            && cursor.getColumnCount() > MIN_COLUMN_COUNT) {
                        unreadCount = cursor.getInt(47);
                    }


                    if (threadCount != cached.threadCount || fullThreadCount != cached.fullThreadCount || unreadCount != cached.unreadCount) {
                        override = true;
                    }

                    long lastThreadTime = cursor.getLong(40);

                    if (lastThreadTime != cached.threadTime) {
                        override = true;
                    }
                }

                // A changeStamp of 0 or less in the cache never forces a rebind, whatever column
                // 13 now holds.
                if (!override && cached.changeStamp > 0 && cursor.getLong(13) != cached.changeStamp) {
                    override = true;
                }

                if (override) {
                    cached.bindCursor(cursor, appContext, account);
                } else // update only
                {
                    if (Blue.getDateFormat() != null && Blue.getDateFormat() == Blue.DateFormatE.RELATIVE) {
                        MutableInt relDateTemp = new MutableInt(0);
                        Blue.RelativeDatesCache.DateCache dateCache = Blue.mDatesCache.get(appContext, cursor.getLong(2), relDateTemp);
                        cached.displayDate = dateCache.display;
                        // An empty content description falls back to the visible date text.
                        cached.contentDescription = (TextUtils.isEmpty(dateCache.contentDesc) ? dateCache.display : dateCache.contentDesc);
                        cached.dateOffset = relDateTemp.intValue();
                    }
                }
            }

            final boolean flagged = cursor.getInt(9) == 1;
            boolean isPriority = getPriorityFlag(MessageListFragment.this, cursor) == 1;

            boolean isSenderExists = false;
            Address contact;
            if (cached != null && (contact = cached.sender) != null && account != null) {
                String usedContact = contact.getAddress();
                // When the address part is empty, the full address text is used to look up a
                // filter rule.
                if (StringUtils.isEmpty(usedContact)) {
                    usedContact = cached.sender.toString();
                }

                isSenderExists = FilterRuleRegistry.findRule(account.getEmail(), usedContact) != null;
            }

            // Thread hints need more than one thread item and -1 in column 15.
            boolean isShowThreadHints = (threadCount > 1) && cursor.getLong(15) == -1;

            boolean isShowAsGroup = false;

            Address[] senders;
            // Three or more senders show the row as a group, but never in batch mode.
            if (cached != null && ((senders = cached.recipients) != null && senders.length > 2)) {
                isShowAsGroup = !batchMode;
            }

            // A list opened without a folder name shows the account's inbox, as for the selection's archive.
            updateSwipeActions(account, viewHolder, StringUtils.isEmpty(folderName) && account != null ? account.getInboxFolderName() : folderName,
                    isShowThreadHints, isPriority, read, flagged, isSenderExists, isShowAsGroup);

            int attachmentCount = cursor.getInt(12);
            long attachmentTime = cursor.getLong(24);

            boolean messageSelected = selectedIds.contains(uniqueId);

            updateReadChip(viewHolder.contactInfo, account, read);

            // The layout transition animates the checkbox area appearing. An open swipe row is
            // closed, and the list and its interaction are re-enabled along with it.
            if (isActionModeActive) {
                viewHolder.contactInfo.contentLayout.setLayoutTransition(new LayoutTransition());
                viewHolder.checkBox.setChecked(messageSelected);

                if (viewHolder.swipeLayout.isOpened()) {
                    viewHolder.swipeLayout.close(true);
                    listView.setEnabled(true);
                    setListInteractionEnabled(true);
                }
            }

            viewHolder.actionsContainer.setVisibility(isActionModeActive ? View.VISIBLE : View.GONE);

            viewHolder.index = cursor.getPosition();
            viewHolder.startTime = cursor.getLong(MessageListFragment.getLastColumnIndex(MessageListFragment.this));

            // Only while loading more or filtered is visibility set: position 0 is hidden, every
            // other row shown. Otherwise a recycled row keeps whatever visibility it had.
            if (listener.isLoadingMore() || listener.isFiltered()) {
                if (viewHolder.index == 0) {
                    viewHolder.rowView.setVisibility(View.GONE);
                } else {
                    viewHolder.rowView.setVisibility(View.VISIBLE);
                }
            }

            viewHolder.contactInfo.selectionView.setSelected((readBackgroundColor));
            String contentDesc = "";
            StringResolver stringResolver = StringResolver.getInstance();
            if (!read) {
                contentDesc += stringResolver.getString("swipe_btn_unread", R.string.swipe_btn_unread) + " ";
            }

            updateCountBadge(viewHolder.contactInfo, cached.threadCount, isShowThreadHints);

            if ((cached.threadCount > 1) && shouldDescribeItemCount(MessageListFragment.this)) {
                contentDesc += (cached.threadCount + " " + stringResolver.getString("items_content_desc", R.string.items_content_desc) + " ");
            }

            updateAttachmentIcon(viewHolder.contactInfo, attachmentCount, attachmentTime);
            setFlagVisible(viewHolder.contactInfo, flagged);

            viewHolder.accountIconView = (ImageView) view.findViewById(R.id.ic_imail);
            viewHolder.flagIcon = (ImageView) view.findViewById(R.id.ic_seen_indicator);

            if (viewHolder.accountIconView != null) {
                viewHolder.accountIconView.setVisibility(cached.isImail ? View.VISIBLE: View.GONE);
            }

            setStateIcon(cached.deliveryStatus, viewHolder.flagIcon, appContext);

            if (viewHolder.contactInfo.tagsLayout != null) {
                if (!cached.isImail) {
                    viewHolder.contactInfo.tagsLayout.setVisibility(View.GONE);
                } else {
                    viewHolder.contactInfo.tagsLayout.setVisibility(View.VISIBLE);
                    Tag[] tags = getTags(MessageListFragment.this, cursor);

                    addTagChips(getContext(), (FlexboxLayout) viewHolder.contactInfo.tagsLayout, tags, false, null);
                }
            }

            if (viewHolder.contactInfo.subjectView != null) {
                boolean setupTextRespectSelection = true;
                // The span covers only the first highlightLength characters, and only when the
                // subject is longer. Example: highlightLength 5 on a 12-character subject spans
                // 0..5. At 12 or more, no span is set and setSubject applies its own styling.
                // Setting the same span object again moves it rather than adding a second one.
                if (cached.statusOffset > 0 && cached.subjectText.length() > cached.statusOffset) {
                    viewHolder.contactInfo.subjectView.setTypeface(null, Typeface.NORMAL);

                    CharacterStyle cs = read ? MessageListFragment.this.highlightSpan : MessageListFragment.this.boldStyle;

                    cached.subjectText.setSpan(cs, 0, cached.statusOffset, 0);
                    setupTextRespectSelection = false;
                }

                setSubject(viewHolder.contactInfo, cached.subjectText, read, setupTextRespectSelection);
                viewHolder.contactInfo.subjectView.setContentDescription(contentDesc + cached.subjectText + " :" + cached.contentDescription);

                final SpannableStringBuilder textToAnimate = cached.subjectText;

                // The animation runs once per cache entry because animatePending is cleared after
                // start. If animationTarget is null, the flag stays set and the attempt repeats on
                // the next bind. Each frame re-sets the subject so the span driven by the holder
                // is redrawn.
                if (cached.showSentStatus) {
                    AnimatedIntHolder animatedIntHolder = cached.sentSpan;
                    if (animatedIntHolder != null) {
                        ObjectAnimator objectAnimator = ObjectAnimator.ofInt(animatedIntHolder, AnimatedIntHolder.VALUE, new int[]{100, 0});
                        objectAnimator.setEvaluator(new FloatEvaluator());
                        objectAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                viewHolder.contactInfo.subjectView.setText(textToAnimate);
                            }
                        });
                        objectAnimator.setInterpolator(new LinearInterpolator());
                        objectAnimator.setDuration(5000);
                        objectAnimator.start();
                        cached.showSentStatus = false;
                    }
                }
            }

            if (viewHolder.contactInfo.senderView != null) {
                boolean hasError = false;
                SpannableStringBuilder expSB = null;
                if (InfraUtils.isOutbox(subject, folderName)) {
                    expSB = new SpannableStringBuilder();
                    // A planned send in batch mode blanks the preview and shows loadingBar instead
                    // of the pending text.
                    if (messageController.isDraftPlannedToSend(subject)) {
                        if (batchMode) {
                            hasError = true;
                        } else {
                            expSB.append(StringResolver.getInstance().getString("outbox_send_pending", R.string.outbox_send_pending));
                        }

                    } else {
                        String exp = cached.scheduledLabel;
                        if (!StringUtils.isEmpty(exp)) {
                            expSB.append(exp);
                        } else {
                            expSB.append(StringResolver.getInstance().getString("outbox_send_failed", R.string.outbox_send_failed));
                        }
                    }
                    expSB.setSpan(explainSpanStyle, 0, expSB.length(), 0);
                }

                if (expSB != null) {//show explain message
                    if (!hasError) {
                        viewHolder.contactInfo.previewView.setText(expSB, TextView.BufferType.SPANNABLE);
                    } else {
                        viewHolder.contactInfo.previewView.setText("");
                    }
                }

                viewHolder.contactInfo.senderView.setText(cached.participants, TextView.BufferType.SPANNABLE);

                // This runs after the outbox explanation was written to previewView. The
                // explanation only stays visible when cached.previewText is null.
                if (cached.previewText != null) {
                    viewHolder.contactInfo.previewView.setText(cached.previewText, TextView.BufferType.SPANNABLE);
                }

                if (viewHolder.loadingBar != null) {
                    viewHolder.loadingBar.setVisibility((hasError) ? View.VISIBLE : View.GONE);
                }

            }

            // In checkbox mode the plain date is hidden and the relative-date views are bound
            // instead.
            boolean viewDate = !isCheckboxMode();
            setDate(viewHolder.contactInfo, cached.displayDate, viewDate);


            if (isCheckboxMode()) {
                UiUtils.bindRelativeDate(MessageListFragment.this.appContext, cached.dateOffset, viewHolder.contactInfo.dateView,
                        viewHolder.contactInfo.dateExtraView, viewHolder.contactInfo.dateIconView);
            }
        }

        public int getPreviewType(Cursor cursor) {
            int type = 0;
            if (cursor != null) {
                type = 1;
                if (cursor.isAfterLast()) {
                    return 1;
                }

                final MailAccount account = getAccount(MessageListFragment.this, cursor);
                if (account == null) {
                    return 1;
                }

                // Returns 0, 1 or 2. A null cursor gives 0, and an exhausted cursor or an unknown
                // account gives 1. Otherwise the result is 1 only when the expanded-key set is
                // non-empty and holds this item's key. A link item still returns 2 and a single
                // item 0, whatever the expanded keys say.
                if (getExpandedKeys(MessageListFragment.this) != null && !getExpandedKeys(MessageListFragment.this).isEmpty()) {
                    String entityId = getPreviewKey(MessageListFragment.this, account.getUuid(), cursor.getString(17), cursor.getString(1));
                    if (!getExpandedKeys(MessageListFragment.this).contains(entityId)) {
                        type = 0;
                    }
                } else {
                    type = 0;
                }

                if (isLinkItem(MessageListFragment.this, cursor)) {
                    return 2;
                }
                if (isSingleItem(MessageListFragment.this, cursor)) {
                    return 0;
                }
            }

            return type;
        }

        public boolean updatePreviewVisibility(ExpandableItemHolder viewHolder, ConversationSelection selection) {
            boolean isSelected = false;
            if (selection != null) {
                List<TextSource> sources = selection.getSources();
                if (sources != null && sources.size() > 0) {
                    isSelected = true;
                }
            }

            // In action mode an existing preview selection is discarded. The sources list is
            // cleared in place, so the caller's ConversationSelection is changed too.
            if (isActionModeActive && isSelected) {
                List<TextSource> sources = selection.getSources();
                if (sources != null && sources.size() > 0) {
                    sources.clear();
                }

                isSelected = false;
            }

            // With no pager inflated yet and nothing selected, nothing is inflated and the row is
            // left untouched.
            if (viewHolder.recyclerView == null) {
                if (!isSelected) {
                    return isSelected;
                }
                binder.inflatePreview(viewHolder);
            }

            // Before the first layout pass getHeight() returns 0, so a freshly inflated
            // recyclerView neither grows nor shrinks the row on this call. Example: with the row
            // at 120 and the pager at 300, selecting makes the row 420 and pins the swipe layout
            // at 120. Deselecting gives 420 - 300 = 120 again.
            int prevHeight = viewHolder.attachmentView2.getHeight();
            int currentHeight = viewHolder.recyclerView.getHeight();

            if (isSelected) {
                viewHolder.recyclerView.setVisibility(View.VISIBLE);
                if (prevHeight < currentHeight) {
                    ViewGroup.LayoutParams lp = viewHolder.attachmentView2.getLayoutParams();
                    lp.height = currentHeight + prevHeight;
                    viewHolder.attachmentView2.setLayoutParams(lp);

                    View v = viewHolder.checkboxHolder.swipeLayout;
                    if (v != null) {
                        lp = v.getLayoutParams();
                        lp.height = prevHeight;
                        v.setLayoutParams(lp);
                    }
                }

            } else {
                if (prevHeight >= currentHeight) {
                    ViewGroup.LayoutParams lp = viewHolder.attachmentView2.getLayoutParams();
                    lp.height = prevHeight - currentHeight;
                    viewHolder.attachmentView2.setLayoutParams(lp);
                }
                viewHolder.recyclerView.setVisibility(View.GONE);
            }

            return isSelected;
        }

        public void tintImailIcon(ConversationItemHolder viewHolder) {
            if (viewHolder.accountIconView != null) {
                if (ThemeSettings.getInstance().tintAccentIcons) {
                    Resources res = getResources();
                    if (res != null) {
                        ImageView v = viewHolder.accountIconView;
                        if (v != null) {
                            v.setColorFilter(res.getColor(R.color.blue_main_color_dark));
                        }
                    }
                }

                // Visibility follows expanded even when no tint is applied.
                int visibility = viewHolder.expanded ? View.VISIBLE : View.GONE;
                viewHolder.accountIconView.setVisibility(visibility);
            }
        }

        public final RecyclerView inflatePreview(ExpandableItemHolder viewHolder) {
            // attachToRoot is false. The container only supplies layout params, and the caller
            // must add the returned view itself.
            viewHolder.recyclerView = (RecyclerView) inflater.inflate(R.layout.message_list_preview_recycler_view_pager,
                    viewHolder.container, false);

            // Marks the holder so later binds know a preview pager exists.
            viewHolder.isExpanded = true;
            return viewHolder.recyclerView;
        }

        public void bindChips(ThreadRecord contactInfo, View rowView, boolean read) {
            View chip = rowView.findViewById(R.id.chip);
            View chipNoContact = rowView.findViewById(R.id.chip_no_contact);
            View chipElegant = rowView.findViewById(R.id.chip_elegant);
            View chipElegantOld = rowView.findViewById(R.id.chip_elegant_old);

            // An unread row picks the contact chip when there is no listener or multi-select is
            // active, and the no-contact chip otherwise. A read row picks one of the two elegant
            // chips.
            if (!read) {
                chipElegant.setVisibility(View.GONE);
                chipElegantOld.setVisibility(View.GONE);


                if (listener == null || listener.isMultiSelectActive()) {
                    contactInfo.chipView = chip;
                    chip.setVisibility(View.VISIBLE);
                    chipNoContact.setVisibility(View.GONE);
                } else {
                    contactInfo.chipView = chipNoContact;
                    chip.setVisibility(View.GONE);
                    chipNoContact.setVisibility(View.VISIBLE);
                }
            } else {
                if (chip != null) {
                    chip.setVisibility(View.GONE);
                }

                if (chipNoContact != null) {
                    chipNoContact.setVisibility(View.GONE);
                }


                if (Blue.isUseOldElegantReadChip()) {
                    contactInfo.chipView = chipElegantOld;
                    chipElegantOld.setVisibility(View.VISIBLE);
                    chipElegant.setVisibility(View.GONE);
                } else {
                    contactInfo.chipView = chipElegant;
                    chipElegant.setVisibility(View.VISIBLE);
                    chipElegantOld.setVisibility(View.GONE);
                }
            }

            contactInfo.chipClickableArea = rowView.findViewById(R.id.chip_clickable_area);
        }

        public final void bindClusterViews(MessageViewHolder viewHolder, View rowView) {
            TextView clusterUnreadTv = (TextView) rowView.findViewById(R.id.cluster_unread_tv);
            View clusterSingleUnread = rowView.findViewById(R.id.cluster_single_unread);
            TextView clusterUnreadNoContact = (TextView) rowView.findViewById(R.id.cluster_unread_no_contact_tv);
            View clusterSingleUnreadNoContact = rowView.findViewById(R.id.cluster_single_unread_no_contact);
            TextView clusterUnreadElegant = (TextView) rowView.findViewById(R.id.cluster_unread_elegant_tv);
            View clusterSingleUnreadElegant = rowView.findViewById(R.id.cluster_single_unread_elegant);

            if (Blue.isUseElegantReadChip()) {
                viewHolder.unreadCountView = clusterUnreadElegant;
                viewHolder.actionRow = clusterSingleUnreadElegant;

                clusterUnreadNoContact.setVisibility(View.GONE);
                clusterSingleUnreadNoContact.setVisibility(View.GONE);

                clusterUnreadTv.setVisibility(View.GONE);
                clusterSingleUnread.setVisibility(View.GONE);
                // When the old elegant chip is also enabled, the elegant views chosen above are
                // hidden as well, so no cluster unread view is visible.
                if (Blue.isUseOldElegantReadChip()) {
                    clusterUnreadElegant.setVisibility(View.GONE);
                    clusterSingleUnreadElegant.setVisibility(View.GONE);
                }
            } else {
                if (listener == null || listener.isMultiSelectActive()) {
                    viewHolder.unreadCountView = clusterUnreadTv;
                    viewHolder.actionRow = clusterSingleUnread;

                    clusterUnreadNoContact.setVisibility(View.GONE);
                    clusterSingleUnreadNoContact.setVisibility(View.GONE);
                    clusterUnreadElegant.setVisibility(View.GONE);
                    clusterSingleUnreadElegant.setVisibility(View.GONE);
                    // This reads contactInfo.chipClickableArea, which bindChips sets, so bindChips
                    // must run first on this row.
                    viewHolder.contactInfo.chipClickableArea.setVisibility(View.GONE);
                } else {
                    viewHolder.unreadCountView = clusterUnreadNoContact;
                    viewHolder.actionRow = clusterSingleUnreadNoContact;

                    clusterUnreadTv.setVisibility(View.GONE);
                    clusterSingleUnread.setVisibility(View.GONE);
                    clusterUnreadElegant.setVisibility(View.GONE);
                    clusterSingleUnreadElegant.setVisibility(View.GONE);
                    viewHolder.contactInfo.chipClickableArea.setVisibility(View.GONE);
                }
            }
        }

        public final void bindIndicators(MessageViewHolder viewHolder, View rowView) {
            // The field names do not follow the view ids. Rely on the id each field is assigned
            // from.
            viewHolder.starIcon = (ImageView) rowView.findViewById(R.id.later_indicator);
            viewHolder.attachmentIcon = (ImageView) rowView.findViewById(R.id.done_indicator);
            viewHolder.answeredIcon = (ImageView) rowView.findViewById(R.id.spam_indicator);
            viewHolder.flagIcon2 = (ImageView) rowView.findViewById(R.id.priority_indicator);
            viewHolder.errorIndicator = (ImageView) rowView.findViewById(R.id.error_indicator);

            viewHolder.answeredIcon2 = (ImageView) rowView.findViewById(R.id.later_indicator_no_contact);
            viewHolder.doneIndicatorNoContact = (ImageView) rowView.findViewById(R.id.done_indicator_no_contact);
            viewHolder.encryptedIcon = (ImageView) rowView.findViewById(R.id.spam_indicator_no_contact);
            viewHolder.avatarIcon = (ImageView) rowView.findViewById(R.id.priority_indicator_no_contact);
            viewHolder.badgeIcon = (ImageView) rowView.findViewById(R.id.error_indicator_no_contact);
            viewHolder.archiveIcon = (ImageView) rowView.findViewById(R.id.item_expand_cluster);
            viewHolder.checkIcon = (ImageView) rowView.findViewById(R.id.cluster_mute_iv);
        }

        public void bindLinkViews(CompactItemHolder viewHolder, View view) {
            // endTime records the moment the link views were bound.
            viewHolder.endTime = System.currentTimeMillis();
            viewHolder.avatarView = (ImageView) view.findViewById(R.id.link_icon);
            viewHolder.actionIcon = (ImageView) view.findViewById(R.id.link_group_icon);
            viewHolder.linkText = (TextView) view.findViewById(R.id.link_txt);
            viewHolder.bottomSpace = view.findViewById(R.id.item_bottom_space);
            viewHolder.dateText = (TextView) view.findViewById(R.id.expand_txt);
            viewHolder.linkSender = (TextView) view.findViewById(R.id.link_sender_txt);

            ImageView expandIv = (ImageView) view.findViewById(R.id.expand_iv);

            UiUtils.setIconDrawable(viewHolder.avatarView, R.drawable.message_link_forward);
            UiUtils.setIconDrawable(expandIv, R.drawable.conversation_expand);

            // In a dark theme with inverted icons, the accent color replaces the bottom-bar color.
            int color = Blue.getBottomBarItemsColor(getContext());
            if (ThemeSettings.getInstance().darkTheme && Blue.isDarkThemeInvertIcons()) {
                color = view.getResources().getColor(R.color.blue_main_color_dark);
            }

            viewHolder.dateText.setTextColor(color);
        }

        public void bindPreviewContainer(ExpandableItemHolder viewHolder, View rowView) {
            viewHolder.container = (ViewGroup) rowView.findViewById(R.id.preview_msgs_recycler_container);
            // attachmentView2 is the whole row. updatePreviewVisibility resizes it, so this must
            // be bound first.
            viewHolder.attachmentView2 = rowView;
        }

        /**
         * Caches the row's child views in the holder and sizes the row for the current mode.
         * Preview-style layout is used in checkbox, batch, loading-more or filtered mode.
         */
        public void bindView(ConversationItemHolder h, View v) {
            h.rowView = v;
            // The bind time is stored so isStale can compare it with the fragment's reference
            // time.
            h.endTime = System.currentTimeMillis();
            h.checked = false;
            h.attachmentView = v.findViewById(R.id.item_bottom_space);
            h.contactInfo = new ThreadRecord(v);
            resetSender(h.contactInfo);
            if (!isCheckboxMode() && !batchMode && !listener.isLoadingMore() && !listener.isFiltered()) {
                // With previews off, the preview is hidden and the subject gets a 4 dp top margin
                // to fill the gap.
                if (Blue.isShowMailListPreview() == false) {
                    h.contactInfo.previewView.setVisibility(View.GONE);
                    ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) h.contactInfo.subjectView.getLayoutParams();
                    layoutParams.topMargin = UiUtils.dpToPx(4.0F);
                }
            } else {
                resetSnippet(h.contactInfo);

                if(batchMode) {
                    // For more than 2 lines, the subject may use all of them and the row is either
                    // wrap-content or lines * 22 dp, so 3 lines give 66 dp. Otherwise the subject
                    // gets 4 lines and wrap-content.
                    int lines = ListSettings.previewLines;
                    if(lines > 2) {
                        h.contactInfo.subjectView.setMaxLines(lines);
                        if(ListSettings.fullHeightPreview) {
                            h.rowView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                        } else {
                            h.rowView.getLayoutParams().height = UiUtils.dpToPx(lines * 22);
                        }
                    } else {
                        h.contactInfo.subjectView.setMaxLines(4);
                        h.rowView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    }
                }

                // Filtered rows reserve 50 dp on the subject's right.
                if(listener.isFiltered()) {
                    ((ViewGroup.MarginLayoutParams) h.contactInfo.subjectView.getLayoutParams()).rightMargin = UiUtils.dpToPx(50.0F);
                }
            }

            h.iconView = (ImageView)v.findViewById(R.id.item_menu);

            setupSwipeLayout(v, h);

            h.actionsContainer = v.findViewById(R.id.selected_checkbox_wrapper);
            h.actionsContainer.setVisibility(View.GONE);
            h.checkBox = (CheckBox)v.findViewById(R.id.selected_checkbox);
            // Custom checkbox drawables are used only in a dark theme with inverted icons. If the
            // checked drawable is null, the current one stays.
            if(Blue.isDarkThemeInvertIcons() && ThemeSettings.getInstance().invertIcons) {
                h.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                        if(isChecked) {
                            Drawable d = UiUtils.getDrawable(R.drawable.multi_edit_checked);
                            if(d != null) {
                                button.setButtonDrawable(d);
                            }
                        } else {
                            button.setButtonDrawable(MessageListFragment.this.getResources().getDrawable(R.drawable.multi_edit_unchecked));
                        }
                    }
                });
            }

            // The holder itself handles checkbox clicks in SwipeItemHolder.onClick.
            h.checkBox.setOnClickListener(h);
            bindChips(h.contactInfo, v, Blue.isUseElegantReadChip());
            h.loadingBar = (ProgressBar)v.findViewById(R.id.send_progress_no_contact);

            h.attachmentView2 = v.findViewById(R.id.item_top_spacing);

            if(listener.isLoadingMore()) {
                h.contactInfo.senderView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0F);
                ((LinearLayout.LayoutParams) h.contactInfo.senderView.getLayoutParams()).bottomMargin = UiUtils.dpToPx(2.0F);
            }

            // The large separator applies only when both spacer views exist in the layout. Each
            // spacer becomes 2 dp and the row a fixed 77 dp.
            if(Blue.isLargeListSeparator() && (h.attachmentView2 != null && h.attachmentView != null)) {
                h.attachmentView2.getLayoutParams().height = UiUtils.dpToPx(2.0F);
                h.attachmentView.getLayoutParams().height = UiUtils.dpToPx(2.0F);
                h.rowView.getLayoutParams().height = UiUtils.dpToPx(77.0F);
            }

            h.accountIconView = (ImageView)v.findViewById(R.id.ic_imail);
            tintImailIcon(h);
            updateReadChipWidth(h);
        }

        // A view is stale when it was bound before the fragment's reference time.
        public boolean isStale(View stated) {
            if(stated != null) {
                // The view tag must be a SnoozeTarget, or this cast throws ClassCastException. A
                // null view or a null tag is never stale.
                SnoozeTarget tag = (SnoozeTarget) stated.getTag();
                if (tag != null && tag.endTime < MessageListFragment.getReferenceTime(MessageListFragment.this)) {
                    return true;
                }
            }

            return false;
        }

        /**
         * Positions map one to one.
         */
        public int mapPosition(int position) {
            return position;
        }

        /** The number of selected rows that prepareOptionsMenu counts from. */
        public int rowCount;

        public void setRowCount(int count) {
            rowCount = count;
        }

        public int getSpanCount() {
            return 4;
        }
    }

    /**
     * Holds the texts and counts for one row, precomputed from its cursor row so binding only has
     * to apply them.
     */
    public class CachedItemViews {
        public SpannableStringBuilder participants;
        public SpannableStringBuilder subjectText;
        public SpannableStringBuilder snippetText;
        public boolean showSentStatus;
        public AnimatedIntHolder sentSpan;
        public String previewText;
        public CharSequence displayDate;
        public CharSequence contentDescription;
        public int dateOffset;
        public int threadCount;
        public int fullThreadCount;
        public int unreadCount;
        public Address sender;
        public Address[] recipients;
        public boolean read;
        public String senderNames;
        public boolean showSender;
        public long scheduledTime;
        public String scheduledLabel;
        public int deliveryStatus;
        public boolean isImail;
        public int statusOffset = 0;
        public long threadTime = 0L;
        // Row values the binder compares on a rebind: column 14 (group key) and column 13
        // (change stamp) as of the last bind.
        public String groupKey;
        public long changeStamp;
        public int clusterType;
        public boolean isLocal;
        public boolean muted;
        public SpannableStringBuilder senderData;
        public SpannableStringBuilder subjectData;

        /**
         * Every value is read by fixed column position, so the cursor projection must keep this
         * exact order. Moving a column silently shifts subject, addresses, flags and counts.
         */
        public void bindCursor(Cursor itemCursor, Context context, MailAccount account) {
            // With no account the method returns before any field is reset, so this object keeps
            // the values from its previous bind.
            if (account == null)
                return;
            Conversation item = (Conversation) InfraUtils.fromCursor(itemCursor);
            String conversationParticipants = item.conversationParticipants;

            String jsonComments = itemCursor.getString(43);
            Comment[] comments = new Gson().fromJson(jsonComments, Comment[].class);
            String to = itemCursor.getString(5);
            String cc = itemCursor.getString(6);
            String bcc = itemCursor.getString(7);
            String replyTo = itemCursor.getString(28);
            Address[] toAddresses = AddressUtil.parseAddresses(to);
            Address[] ccAddresses = AddressUtil.parseAddresses(cc);
            Address[] bccAddresses = AddressUtil.parseAddresses(bcc);
            Address[] fromAddress = AddressUtil.parseAddresses(replyTo);
            // The latest comment's author takes the place of the reply-to sender.
            Address[] senderAddresses = comments != null ? AddressUtil.parseAddresses(comments[comments.length - 1].getFrom()) : fromAddress;
            this.statusOffset = 0;
            this.groupKey = itemCursor.getString(14);
            this.changeStamp = itemCursor.getLong(13);
            AddressFormatter localStore = AddressFormatter.getInstance(appContext);
            // senderNames is set only when at least one sender address exists. Otherwise it keeps
            // its previous value.
            if (senderAddresses.length > 0) {
                CharSequence fromString = localStore.formatAddresses(account, senderAddresses, ccAddresses, folderName, folderType, true);
                senderNames = fromString != null ? fromString.toString() : "";
            }

            // These are cleared before being recomputed, so a row with no to-addresses ends up
            // with a null sender and null recipients.
            this.sender = null;
            this.recipients = null;

            this.isImail = false;
            Delivery composing = null;
            // Delivery JSON from column 44 is parsed only when column 1 starts with the local
            // iMail prefix and the contacts hold every to, cc and bcc address. Any exception is
            // swallowed, which leaves composing null.
            try {
                this.isImail = false;
                String identityString = itemCursor.getString(1);
                if(isImail = identityString.startsWith("BLUE_LOCAL:IMAIL:")) {
                    identityString = itemCursor.getString(44);
                    if (identityString != null) {
                        AddressContacts contacts = AddressContacts.getInstance(account.getEmail());
                        if (contacts.hasKnownContact(toAddresses, ccAddresses, bccAddresses)) {
                            composing = new Gson().fromJson(identityString, Delivery.class);
                        }
                    }
                }
            } catch(Exception ee) {
            }

            // Rows without a parsed delivery get status 0.
            deliveryStatus = composing != null ? composing.getStatus() : 0;

            // The comparator moves the account's own address after every other address.
            // Arrays.sort on objects is stable, so [me, a, b] becomes [a, b, me]. This puts
            // another party at toAddresses[0] whenever one exists.
            if (toAddresses.length > 1) {
                Arrays.sort(toAddresses, new Comparator<Address>() {
                    @Override
                    public int compare(Address first, Address second) {
                        if (first.getAddress().equals(account.getEmail()))
                            return 1;
                        if (second.getAddress().equals(account.getEmail()))
                            return -1;
                        return 0;
                    }
                });
            }

            Address lastSender = null;
            if (toAddresses.length > 0) {
                sender = localStore.pickSender(account, toAddresses, ccAddresses, folderName, folderType);
                if (senderAddresses != null && senderAddresses.length > 0) {

                    // The array is sized to exactly cc plus bcc, and both loops fill it in that
                    // order. For example, 2 cc and 1 bcc give three slots with the bcc last.
                    Address[] recipients2 = new Address[ccAddresses.length + bccAddresses.length];
                    int i = 0;

                    for (Address cca : ccAddresses) {
                        recipients2[i++] = cca;
                    }
                    for (Address bcca : bccAddresses) {
                        recipients2[i++] = bcca;
                    }

                    recipients = localStore.filterRecipients(account, senderAddresses, recipients2);
                    lastSender = senderAddresses[0];
                }

                // If the first to-address belongs to a known push-only or hidden account,
                // recipients are dropped. This also forces showSender to false below.
                Address to0 = toAddresses[0];
                if (to0 != null) {
                    SenderAccount account2 = AccountCache.getInstance().getAccountByEmail(to0.getAddress());
                    if (account2 != null && (account2.isPushOnly() || account2.isHidden())) {
                        recipients = null;
                    }
                }
            }

            String name = itemCursor.getString(3);
            this.threadCount = 0;
            if (itemCursor.getColumnIndex("thread_count") > -1) {
                this.threadCount = conversationMode && canShowThreads(MessageListFragment.this) && itemCursor.getColumnCount() > MIN_COLUMN_COUNT ? itemCursor.getInt(48) : 0;
            }
            this.fullThreadCount = 0;
            if (itemCursor.getColumnIndex("full_thread_count") > -1) {
                this.fullThreadCount = conversationMode && canShowThreads(MessageListFragment.this) && itemCursor.getColumnCount() > fullThreadCountColumn ? itemCursor.getInt(49) : 0;
            }
            this.unreadCount = 0;
            if (itemCursor.getColumnIndex("unread_count") > -1) {
                this.unreadCount = conversationMode && canShowThreads(MessageListFragment.this) && itemCursor.getColumnCount() > MIN_COLUMN_COUNT ? itemCursor.getInt(47) : 0;
            }
            // Sender names are shown only for more than two filtered recipients, and never in
            // batch mode. For example, 3 recipients qualify and 2 do not.
            this.showSender = this.recipients != null && this.recipients.length > 2;
            this.showSender = this.showSender && !batchMode;
            long groupTime = itemCursor.getLong(23);
            // When the sender line is off, or groups are off or unavailable, a row with more than
            // two recipients and a sender replaces groupTime with the id AccountCache gives for
            // that sender. An unknown address gives 0.
            if (!showSender || !Blue.isShowGroups() || !Blue.isGroupsFeatureEnabled()) {
                if (this.recipients != null && this.recipients.length > 2 && sender != null) {
                    Long id = AccountCache.getInstance().getIdByEmail(sender.getAddress());
                    groupTime = id != null ? id.longValue() : 0L;
                }
            }

            // The sender is passed to the label only when it is not already shown as its own
            // prefix.
            String groupLabel = listFormatter.format(AddressFormatter.FormatStyle.MAIL_UNCLUSTERED_LIST, account, groupTime, null, showSender ? null : sender, isSwipeEnabled()).toString();
            // Precedence: stored conversation participants come first. In loading-more or filtered
            // mode the subject is used. Otherwise the text is built from the addresses.
            if (conversationParticipants != null) {
                this.participants = new SpannableStringBuilder(conversationParticipants);
            } else if (listener.isLoadingMore() || listener.isFiltered()) {
                if (listener.isFiltered()) {
                    name = UiUtils.stripThreadPrefix(name);
                }
                if (StringUtils.isEmpty(name)) {
                    name = StringResolver.getInstance().getString("general_no_subject", R.string.general_no_subject);
                }
                this.participants = new SpannableStringBuilder(name);
            } else {
                this.participants = new SpannableStringBuilder();
                if (showSender && lastSender != null) {
                    this.participants.append(localStore.formatAddresses(account, new Address[]{lastSender}, ccAddresses, null, null, true));
                    // Only the " · " separator is made bold, not the name before it.
                    int start = this.participants.length();
                    this.participants.append(" \u00b7 ");
                    int end = this.participants.length();
                    this.participants.setSpan(boldStyle, start, end, 0);
                }

                if (StringUtils.isEmpty(groupLabel) == false) {
                    if (showSender) {
                        // statusOffset marks where the label or recipient text starts inside
                        // participants. It stays 0 when no sender prefix was written.
                        this.statusOffset = this.participants.length();
                    }
                    this.participants.append(groupLabel);
                } else if (showSender) {
                    this.statusOffset = this.participants.length();
                    Address[] distinctRecipients = recipients;
                    if (account != null) {
                        Address self = new Address(account.getEmail(), account.getDisplayName());
                        List<Address> recipientList = new ArrayList<Address>();
                        // The account's own address is dropped here, compared ignoring case,
                        // before buildRecipients runs.
                        for (Address recipient : distinctRecipients) {
                            if (!self.getAddress().equalsIgnoreCase(recipient.getAddress())) {
                                recipientList.add(recipient);
                            }
                        }
                        distinctRecipients = UiUtils.buildRecipients(self, recipientList);
                    }
                    if (showSender && lastSender != null) {
                        Address[] tmpRecipients = new Address[distinctRecipients.length - 1];
                        int i = 0;
                        for (Address recipient : distinctRecipients) {
                            if (!lastSender.getAddress().equalsIgnoreCase(recipient.getAddress())) {
                                tmpRecipients[i++] = recipient;
                            }
                        }

                        distinctRecipients = tmpRecipients;
                    }

                    this.participants.append(UiUtils.formatRecipients(account, 2, distinctRecipients, appContext, null));
                } else {
                    this.participants.append(localStore.formatHeader(account, toAddresses, ccAddresses, folderName, folderType));
                }
            }

            long time = itemCursor.getLong(2);

            if (batchMode) {
                this.threadTime = itemCursor.getLong(13);
                String targetFolder = itemCursor.getString(17);

                long now = System.currentTimeMillis();
                // A message that just landed in the sent folder is shown as sent.
                boolean sentFolder = TextUtils.equals(targetFolder, account.getSentFolderName()) && now - time < 5000;
                // Drafts and just-sent rows get a " (label)" suffix on the participants line,
                // carrying both a colour span and flaggedSpan.
                if (TextUtils.equals(targetFolder, account.getDraftsFolderName()) || sentFolder) {
                    showSentStatus = true;
                    sentSpan = new AnimatedIntHolder();
                    String sentOrDraftString = "(%s)";
                    sentOrDraftString = String.format(sentOrDraftString, (sentFolder) ? StringResolver.getInstance().getString("status_bar_view_mail_sent", R.string.status_bar_view_mail_sent) : FolderAdapter.buildStatusLabel(appContext, account, targetFolder));
                    this.participants.append(" ");
                    int start = this.participants.length();
                    this.participants.append(sentOrDraftString);
                    int end = this.participants.length();
                    // Just-sent rows use the fresh animated span, and draft rows use
                    // blackColorSpan.
                    this.participants.setSpan(sentFolder ? sentSpan : blackColorSpan, start, end, 0);
                    this.participants.setSpan(flaggedSpan, start, end, 0);
                }
            }

            MutableInt count = new MutableInt(0);
            Blue.RelativeDatesCache.DateCache dateCache = Blue.mDatesCache.get(context, time, count);
            displayDate = dateCache.display;
            // The content description falls back to the display text when the cache has none.
            contentDescription = TextUtils.isEmpty(dateCache.contentDesc) ? dateCache.display : dateCache.contentDesc;
            dateOffset = count.intValue();
            threadCount = 0;
            if (itemCursor.getColumnIndex("thread_count") > -1) {
                threadCount = conversationMode && canShowThreads(MessageListFragment.this) && itemCursor.getColumnCount() > MIN_COLUMN_COUNT ? itemCursor.getInt(48) : 0;
            }
            fullThreadCount = 0;
            if (itemCursor.getColumnIndex("full_thread_count") > -1) {
                fullThreadCount = conversationMode && canShowThreads(MessageListFragment.this) && itemCursor.getColumnCount() > fullThreadCountColumn ? itemCursor.getInt(49) : 0;
            }

            unreadCount = 0;
            if (itemCursor.getColumnIndex("unread_count") > -1) {
                unreadCount = conversationMode && canShowThreads(MessageListFragment.this) && itemCursor.getColumnCount() > MIN_COLUMN_COUNT ? itemCursor.getInt(47) : 0;
            }
            // Preview precedence, lowest first: column 14, then the last comment body, then a
            // snippet override when one applies.
            previewText = itemCursor.getString(14);
            if (comments != null) {
                previewText = comments[comments.length - 1].getBody();
            }
            String overrideSnippet = UiUtils.sanitize(itemCursor.getString(20));
            if (hasSnippetOverride(MessageListFragment.this, overrideSnippet)) {
                previewText = getSnippetOverride(MessageListFragment.this, overrideSnippet);
            }

            // A row counts as read only when column 8 is exactly 1.
            read = itemCursor.getInt(8) == 1;

            // An empty subject gets the placeholder even in batch mode, because this test runs
            // first. A subject that is not empty is blanked in batch mode, and only has its thread
            // prefix stripped when threadCount > 1.
            if (StringUtils.isEmpty(name)) {
                name = StringResolver.getInstance().getString("general_no_subject", R.string.general_no_subject);
            } else if (batchMode) {
                name = "";
            } else if (threadCount > 1) {
                name = UiUtils.stripThreadPrefix(name);
            }

            // Loading-more and filtered rows always end with an empty subject, whatever was set
            // above.
            if (listener.isLoadingMore() || listener.isFiltered()) {
                name = "";
            }

            boolean hasAttachments = false;
            // Flags are comma-separated enum names. valueOf throws on an unknown name, and the
            // catch then ends the scan, so later flags are not checked.
            String flagsField = itemCursor.getString(32);
            if (flagsField != null) {
                String[] flagz = flagsField.split(",");
                try {
                    for (String flag : flagz) {
                        MessageFlag mFlag = MessageFlag.valueOf(flag);
                        if (mFlag == MessageFlag.X_DOWNLOADED_FULL || mFlag == MessageFlag.X_DOWNLOADED_PARTIAL) {
                            hasAttachments = true;
                            break;
                        }
                    }
                } catch (Exception e) {
                }
            }
            // This applies only to an empty, non-null preview. An attachment count of 1 picks the
            // single text, above 1 the plural text, and 0 or less the empty-preview text.
            if (hasAttachments && previewText != null && previewText.isEmpty()) {
                StringResolver sr = StringResolver.getInstance();
                int attachCount = itemCursor.getInt(12);
                if (attachCount > 0) {
                    if (attachCount == 1) {
                        previewText = sr.getQuantityString("attachment_single", R.string.attachment_single, attachCount);
                    } else {
                        previewText = sr.getQuantityString("attachment_multiple", R.string.attachment_multiple, attachCount);
                    }
                } else {
                    previewText = sr.getString("empty_preview", R.string.empty_preview);
                }
            }

            // In these modes subject and preview are merged into one span and snippetText is null.
            // Otherwise they stay separate.
            if (isCheckboxMode() || batchMode || listener.isLoadingMore() || listener.isFiltered() || isOutboxOrRemote()) {
                subjectText = UiUtils.buildSubjectSpan(name, previewText, read, primaryColorSpan, boldStyle);
                snippetText = null;
                if (showSender && lastSender != null) {
                    SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
                    spannableStringBuilder.append(localStore.formatAddresses(account, new Address[]{lastSender}, ccAddresses, null, null, true));
                    spannableStringBuilder.append(" \u00b7 ");

                    // The bold covers the sender name and separator, and only for unread rows.
                    int i = spannableStringBuilder.length();
                    if (!read) {
                        spannableStringBuilder.setSpan(boldStyle, 0, i, 0);
                    }
                    spannableStringBuilder.append(subjectText);
                    subjectText = spannableStringBuilder;
                }
                long targetTime = itemCursor.getLong(40);

                scheduledTime = targetTime;
                // scheduledLabel is written only for a positive time, so otherwise it keeps its
                // previous value.
                if (scheduledTime > 0) {
                    scheduledLabel = UiUtils.formatScheduleTime(appContext, null, null, scheduledTime);
                }
            } else {
                subjectText = new SpannableStringBuilder(name);
                // The colour span covers the whole subject. Bold is added only when the row is
                // unread and the setting is on.
                subjectText.setSpan(primaryColorSpan, 0, name.length(), 0);
                if (!read) {
                    if(Blue.isUnreadSubjectBold()) {
                        subjectText.setSpan(boldStyle, 0, name.length(), 0);
                    }
                }
                snippetText = new SpannableStringBuilder();
                if (!StringUtils.isEmpty(previewText)) {
                    snippetText.append(previewText);
                }
            }

            itemCursor.getLong(MessageListFragment.getLastColumnIndex(MessageListFragment.this));
        }
    }

    public class DrawableAdapter extends CursorAdapter {
        public final LayoutInflater inflater = LayoutInflater.from(MessageListFragment.this.getContext());
        public final Drawable timerRed;
        public final Drawable timerBlue;
        public final Drawable pastDueDrawable;
        public final Drawable upcomingDrawable;

        public DrawableAdapter() {
            // The adapter starts with no cursor.
            super(MessageListFragment.this.getContext(), null, 0);
            // Creating the adapter replaces the fragment's binder with a new ItemBinder.
            binder = new ItemBinder();

            timerRed = MessageListFragment.this.getResources().getDrawable(R.drawable.item_timer_red);
            timerBlue = MessageListFragment.this.getResources().getDrawable(R.drawable.item_timer_blue);
            // The row timers: red for a snooze time already past, blue for one still to come.
            pastDueDrawable = timerRed;
            upcomingDrawable = timerBlue;

            MessageListFragment.this.getResources().getColor(android.R.color.transparent);
        }

        public DrawableAdapter(Drawable pastDueDrawable, Drawable upcomingDrawable) {
            // The support CursorAdapter's form (Context, Cursor, int flags): no cursor yet.
            super(MessageListFragment.this.getContext(), null, 0);
            binder = new ItemBinder();
            this.pastDueDrawable = pastDueDrawable;
            this.upcomingDrawable = upcomingDrawable;
            timerRed = pastDueDrawable;
            timerBlue = upcomingDrawable;
        }

        @Override
        @SuppressLint("NewApi")
        public void bindView(View view, Context context, Cursor cursor) {
            AbsListView.OnScrollListener listener = MessageListFragment.this.scrollListener;
            if (listener != null) {
                boolean listScroll = listener instanceof MessageList.ListScrollListener;
            }
            InfraItem infra = InfraUtils.fromCursor(cursor);
            int itemType = binder.getPreviewType(cursor);
            boolean expanded = false;
            ExpandableItemHolder itemHolder = null;

            switch (itemType) {
                case 0:
                    break;
                case 2:
                    CompactItemHolder cih = (CompactItemHolder) view.getTag();
                    binder.bindView(cih, view, context, cursor);
                    return;
                case 3:
                    ConversationData selection = InfraUtils.toConversationData(cursor);
                    Object tag = view.getTag();
                    if (tag instanceof ExpandableItemHolder) {
                        itemHolder = (ExpandableItemHolder) tag;
                        expanded = binder.updatePreviewVisibility(itemHolder, selection);
                    }
                    break;
                default:
                    return;
            }

            if (view.getTag() == null && view.getId() == com.belroria.blue.R.id.null_item) {
                return;
            }
            MessageViewHolder holder;
            if (itemType == 3 && itemHolder != null) {
                holder = (MessageViewHolder) itemHolder.checkboxHolder;
            } else {
                holder = (MessageViewHolder) view.getTag();
            }
            binder.bindMessage(holder, view, context, cursor, false);
            String key = cursor.getString(20);
            String key2 = getGroupKey(MessageListFragment.this, cursor);
            holder.localImail = cursor.getString(1).startsWith("BLUE_LOCAL:IMAIL:");
            CachedItemViews itemView = itemCache.get(key2);
            if (!TextUtils.equals(key, holder.threadKey)) {
                holder.avatarInfo = null;
            }
            holder.index = cursor.getPosition();
            holder.lastTimestamp = cursor.getLong(23);
            holder.threadKey = key;
            MailAccount account = getAccount(MessageListFragment.this, cursor);
            boolean isGroup = itemView.threadCount > 1 && cursor.getLong(15) == -1L;
            long timestamp = cursor.getLong(23);
            long localConversationId = cursor.getLong(31);
            if (holder.avatarBadge != null) {
                if (composerListener != null && !composerListener.isShowContactPictures()) {
                    holder.avatarBadge.setVisibility(View.GONE);
                } else {
                    holder.avatarBadge.setVisibility(View.VISIBLE);
                    DisplayModeProvider provider = composerListener;
                    Blue.ContactPictureSize size = provider != null ? provider.getContactPictureSize() : Blue.ContactPictureSize.LARGE;
                    UiUtils.applyPictureSizes(holder.clusterRow, holder.avatarBadge, holder.snoozeIcon, holder.flagIcon, size);
                    if (batchMode) {
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.avatarBadge.getLayoutParams();
                        UiUtils.setLayoutRule(layoutParams, RelativeLayout.CENTER_IN_PARENT);
                        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
                        layoutParams.topMargin = UiUtils.dpToPx(12.0F);
                    }
                    if (itemView != null && itemView.sender != null) {
                        boolean conversationAvatar = conversationMode && isSwipeEnabled() && itemView.threadCount > 1;
                        Address sender = itemView.sender;
                        if ((!isGroup || !conversationAvatar) && itemView.recipients != null
                                && itemView.recipients.length > 2 && !batchMode) {
                            Blue.isShowGroups();
                            if (holder.avatarInfo == null || holder.avatarInfo == ContactBadge.Type.BADGE_IMAGE) {
                                Address[] participants = itemView.recipients;
                                holder.clusterCountText.setVisibility(View.GONE);
                                if (holder.localImail && participants != null && participants.length == 1) {
                                    updatePresence(participants[0], holder.clusterCountText);
                                }
                                getAvatarLoader(MessageListFragment.this).loadGroupAvatar(participants, holder.avatarBadge,
                                        conversationAvatar, localConversationId);
                            }
                        } else {
                            if (holder.avatarInfo == null || holder.avatarInfo == ContactBadge.Type.BADGE_IMAGE) {
                                if (batchMode && itemView.recipients != null && itemView.recipients.length > 2) {
                                    Long cid = AccountCache.getInstance().getIdByEmail(itemView.sender.getAddress());
                                    timestamp = cid != null ? cid.longValue() : 0L;
                                }
                                holder.clusterCountText.setVisibility(View.GONE);
                                if (holder.localImail) {
                                    updatePresence(sender, holder.clusterCountText);
                                }
                                getAvatarLoader(MessageListFragment.this).loadContactPhoto(sender, holder.avatarBadge,
                                        conversationAvatar, timestamp);
                            }
                        }
                        holder.avatarBadge.setContentDescription(StringResolver.getInstance()
                                .getString("contact_info_title", com.belroria.blue.R.string.contact_info_title));
                    } else {
                        holder.avatarBadge.setImageResource(com.belroria.blue.R.drawable.ic_contact_picture);
                    }
                    holder.avatarBadge.setEnabled(!isActionModeActive);
                }
            }
            if (holder.clickArea != null) {
                if (composerListener != null && !composerListener.isFiltered() && !composerListener.isLoadingMore()) {
                    long targetDate = cursor.getLong(13);
                    long clusterDate = cursor.getLong(15) == -1L ? cursor.getLong(27) : -1L;
                    RowClickListener rowClickListener = new RowClickListener(MessageListFragment.this, account, targetDate, infra, clusterDate);
                    holder.clickArea.setOnClickListener(rowClickListener);
                    holder.clickArea.setOnLongClickListener(itemLongClickListener);
                    holder.secondaryClickArea.setOnClickListener(rowClickListener);
                    holder.secondaryClickArea.setOnLongClickListener(itemLongClickListener);
                    holder.contactInfo.elegantChip.setOnClickListener(rowClickListener);
                    holder.contactInfo.elegantChip.setOnLongClickListener(itemLongClickListener);
                }
            }
            boolean replied = cursor.getInt(10) == 1;
            boolean forwarded = cursor.getInt(11) == 1;
            long snoozeTime = getSnoozeTime(MessageListFragment.this, cursor);
            int priority = cursor.getInt(22);
            String threadKey = cursor.getString(17);
            String uid = cursor.getString(1);
            boolean flagged = getFlaggedState(MessageListFragment.this, cursor) == 1;
            boolean ruleCreatable = false;
            if (itemView != null && itemView.sender != null && account != null) {
                String senderAddress = itemView.sender.getAddress();
                String address = StringUtils.isEmpty(senderAddress) ? itemView.sender.toString() : senderAddress;
                if (FilterRuleRegistry.findRule(account.getEmail(), address) != null) {
                    ruleCreatable = true;
                }
            }
            if (batchMode) {
                replied = false;
            }
            holder.replyIcon.setVisibility(!replied && !forwarded ? View.INVISIBLE : View.VISIBLE);
            if (replied) {
                holder.replyIcon.setImageResource(com.belroria.blue.R.drawable.item_reply);
            } else if (forwarded) {
                holder.replyIcon.setImageResource(com.belroria.blue.R.drawable.item_forward);
            }

            if (ruleCreatable) {
                if (composerListener != null && !composerListener.isShowContactPictures()) {
                    holder.ruleIconInline.setVisibility(View.VISIBLE);
                    holder.ruleIcon.setVisibility(View.GONE);
                } else {
                    holder.ruleIconInline.setVisibility(View.GONE);
                    holder.ruleIcon.setVisibility(View.VISIBLE);
                }
                holder.flagIcon.setVisibility(View.GONE);
                holder.flagIconInline.setVisibility(View.GONE);
                holder.snoozeIcon.setVisibility(View.GONE);
                holder.snoozeIconInline.setVisibility(View.GONE);
                holder.draftIcon.setVisibility(View.GONE);
                holder.draftIconInline.setVisibility(View.GONE);
            } else {
                boolean manageCard = InfraUtils.isDraft(uid, threadKey) && !messageController.isDraftPlannedToSend(uid);
                if (manageCard && StringUtils.isEmpty(itemView.previewText)) {
                    if (composerListener != null && !composerListener.isShowContactPictures()) {
                        holder.draftIcon.setVisibility(View.GONE);
                        holder.draftIconInline.setVisibility(View.VISIBLE);
                    } else {
                        holder.draftIcon.setVisibility(View.VISIBLE);
                        holder.draftIconInline.setVisibility(View.GONE);
                    }
                    holder.flagIcon.setVisibility(View.GONE);
                    holder.flagIconInline.setVisibility(View.GONE);
                    holder.snoozeIcon.setVisibility(View.GONE);
                    holder.snoozeIconInline.setVisibility(View.GONE);
                    holder.ruleIconInline.setVisibility(View.GONE);
                    holder.ruleIcon.setVisibility(View.GONE);
                } else {
                    if (composerListener != null && !composerListener.isShowContactPictures()) {
                        holder.flagIconInline.setVisibility(flagged ? View.VISIBLE : View.GONE);
                        holder.flagIcon.setVisibility(View.GONE);
                    } else {
                        holder.flagIcon.setVisibility(flagged ? View.VISIBLE : View.GONE);
                        holder.flagIconInline.setVisibility(View.GONE);
                    }

                    if (snoozeTime > 0L) {
                        if (composerListener != null && !composerListener.isShowContactPictures()) {
                            holder.snoozeIconInline.setVisibility(View.VISIBLE);
                            holder.snoozeIcon.setVisibility(View.GONE);
                        } else {
                            holder.snoozeIcon.setVisibility(View.VISIBLE);
                            holder.snoozeIconInline.setVisibility(View.GONE);
                        }
                        // A snooze set to the far-future marker value always counts as upcoming.
                        if (Calendar.getInstance().getTimeInMillis() >= snoozeTime && snoozeTime != 999999999960000L) {
                            holder.snoozeIcon.setImageDrawable(pastDueDrawable);
                            holder.snoozeIconInline.setImageDrawable(pastDueDrawable);
                        } else {
                            holder.snoozeIcon.setImageDrawable(upcomingDrawable);
                            holder.snoozeIconInline.setImageDrawable(upcomingDrawable);
                        }
                    } else {
                        holder.snoozeIcon.setVisibility(View.GONE);
                        holder.snoozeIconInline.setVisibility(View.GONE);
                    }
                    holder.ruleIconInline.setVisibility(View.GONE);
                    holder.ruleIcon.setVisibility(View.GONE);
                    holder.draftIcon.setVisibility(View.GONE);
                    holder.draftIconInline.setVisibility(View.GONE);
                }
            }
            holder.contactInfo.elegantChip.setVisibility(Blue.isUseElegantReadChip() ? View.VISIBLE : View.GONE);
            if (itemView != null) {
                int compactOffset = -13;
                if (isGroup) {
                    if (itemView != null && itemView.threadCount > 999) {
                        TextView tv = holder.contactInfo.countText;
                        if (tv != null) {
                            tv.setText("999");
                        }
                    }
                    holder.clusterToggle.setVisibility(itemView.threadCount > 1 ? View.VISIBLE : View.GONE);
                    int toggleRes = expanded ? com.belroria.blue.R.drawable.cluster_minus : com.belroria.blue.R.drawable.cluster_plus;
                    UiUtils.setDrawableRes(holder.clusterToggle, toggleRes);
                    View container = holder.clusterContainer;
                    if (container != null) {
                        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) container.getLayoutParams();
                        params.rightMargin = UiUtils.dpToPx(30.0F);
                        holder.clusterContainer.setLayoutParams(params);
                    }
                    AccountEntry nodeOrLeaf = AccountCache.getInstance().getAccountByEmail(itemView.sender.getAddress());
                    if (nodeOrLeaf != null && nodeOrLeaf.matchesAccount(account)) {
                        holder.accountIcon.setVisibility(View.VISIBLE);
                        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) holder.accountIcon.getLayoutParams();
                        int startSpace;
                        if (isCheckboxMode()) {
                            if (itemView.clusterType == 1) {
                                TextView text = holder.contactInfo.badgeText;
                                startSpace = UiUtils.dpToPx(text == null || text.getText() == null
                                        || holder.contactInfo.badgeText.getText().length() > 2 ? -10 : compactOffset);
                            } else {
                                startSpace = UiUtils.dpToPx(-5.0F);
                            }
                        } else {
                            startSpace = 0;
                        }
                        params.rightMargin = startSpace;
                        holder.accountIcon.setLayoutParams(params);
                    } else {
                        holder.accountIcon.setVisibility(View.GONE);
                    }
                    cursor.getLong(13);
                    cursor.getLong(31);
                    new MutableBoolean(false);
                    holder.contactInfo.extraChip.setVisibility(View.GONE);
                    final ConversationData selection = InfraUtils.toConversationData(cursor);
                    ItemBinder.callUpdateReadCount(binder, holder, selection != null ? new ThreadSummary(selection.getMessageCount(), selection.isRead()) : null, cursor.getInt(47));
                    final ExpandableItemHolder finalItemHolder = itemHolder;
                    // Tapping the toggle expands or collapses the conversation cluster.
                    holder.clusterToggle.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Conversation conv = (Conversation) InfraUtils.fromCursor(cursor);
                            MessageListFragment fragment = MessageListFragment.this;
                            if (!fragment.isActionModeActive) {
                                MessageViewHolder clickedHolder = holder;
                                if (!clickedHolder.locked) {
                                    fragment.toggleCluster(finalItemHolder, selection, clickedHolder.index,
                                            clickedHolder.clusterToggle, conv.folderId, clickedHolder.lastTimestamp);
                                }
                            }
                        }
                    });
                } else {
                    holder.clusterToggle.setVisibility(View.GONE);
                    holder.contentFrame.setVisibility(View.INVISIBLE);
                    View container = holder.clusterContainer;
                    if (container != null) {
                        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) container.getLayoutParams();
                        params.rightMargin = UiUtils.dpToPx(3.0F);
                        holder.clusterContainer.setLayoutParams(params);
                    }

                    if (!itemView.isLocal && !composerListener.isFiltered()) {
                        if (itemView != null && itemView.sender != null) {
                            AccountCache cache = AccountCache.getInstance();
                            AccountEntry nodeOrLeaf = cache.getVisibleAccount(itemView.sender.getAddress());
                            if (nodeOrLeaf == null) {
                                nodeOrLeaf = cache.getAccountByEmail(itemView.sender.getAddress());
                            }
                            if (nodeOrLeaf != null && nodeOrLeaf.matchesAccount(account)) {
                                holder.accountIcon.setVisibility(View.VISIBLE);
                                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) holder.accountIcon.getLayoutParams();
                                int startSpace;
                                if (isCheckboxMode()) {
                                    if (itemView.clusterType == 1) {
                                        TextView text = holder.contactInfo.badgeText;
                                        startSpace = UiUtils.dpToPx(text == null || text.getText() == null
                                                || holder.contactInfo.badgeText.getText().length() > 2 ? -10 : compactOffset);
                                    } else {
                                        startSpace = UiUtils.dpToPx(-5.0F);
                                    }
                                } else {
                                    startSpace = 0;
                                }
                                params.rightMargin = startSpace;
                                holder.accountIcon.setLayoutParams(params);
                            } else {
                                holder.accountIcon.setVisibility(View.GONE);
                            }
                        } else {
                            holder.accountIcon.setVisibility(View.GONE);
                        }
                    } else {
                        holder.accountIcon.setVisibility(View.GONE);
                    }
                    if (Blue.isUseElegantReadChip() && Blue.isUseOldElegantReadChip()) {
                        holder.contactInfo.readChip.setVisibility(View.VISIBLE);
                        holder.readCountText.setVisibility(View.GONE);
                        holder.unreadDot.setVisibility(View.GONE);
                        if (itemView.read && Blue.isHideReadChip()) {
                            holder.contactInfo.readChip.setVisibility(View.INVISIBLE);
                            holder.contactInfo.elegantChip.setVisibility(View.GONE);
                        }
                    } else if (itemView.threadCount > 0 && isShowUnreadCount(MessageListFragment.this)) {
                        if (itemView.unreadCount > 0) {
                            holder.contactInfo.readChip.setVisibility(View.INVISIBLE);
                            holder.readCountText.setVisibility(View.VISIBLE);
                            int readCount = itemView.unreadCount;
                            if (readCount == 1) {
                                holder.readCountText.setText("");
                                holder.unreadDot.setVisibility(View.VISIBLE);
                            } else {
                                holder.readCountText.setText(Integer.toString(readCount));
                                holder.unreadDot.setVisibility(View.GONE);
                            }
                        } else {
                            holder.contactInfo.readChip.setVisibility(Blue.isHideReadChip() ? View.INVISIBLE : View.VISIBLE);
                            holder.readCountText.setVisibility(View.GONE);
                            holder.unreadDot.setVisibility(View.GONE);
                            if (Blue.isHideReadChip()) {
                                holder.contactInfo.elegantChip.setVisibility(View.GONE);
                            }
                        }
                    } else if (itemView.read) {
                        holder.contactInfo.readChip.setVisibility(Blue.isHideReadChip() ? View.INVISIBLE : View.VISIBLE);
                        holder.readCountText.setVisibility(View.GONE);
                        holder.unreadDot.setVisibility(View.GONE);
                        if (Blue.isHideReadChip()) {
                            holder.contactInfo.elegantChip.setVisibility(View.GONE);
                        }
                    } else {
                        holder.contactInfo.readChip.setVisibility(View.INVISIBLE);
                        holder.readCountText.setVisibility(View.VISIBLE);
                        holder.readCountText.setText("");
                        holder.unreadDot.setVisibility(View.VISIBLE);
                    }
                }
                if (holder.readCountText.getVisibility() == View.VISIBLE) {
                    Drawable d = holder.readCountText.getBackground();
                    if (account != null && d != null) {
                        int chipColor = account.getChipColor();
                        (d instanceof LayerDrawable ? ((LayerDrawable) d).getDrawable(0) : d)
                                .mutate().setColorFilter(chipColor, PorterDuff.Mode.SRC_ATOP);
                    }
                }
            }
            if (priority != 1) {
                holder.importanceIconInline.setVisibility(View.GONE);
                holder.importanceIcon.setVisibility(View.GONE);
            } else if (composerListener != null && !composerListener.isShowContactPictures()) {
                holder.importanceIconInline.setVisibility(View.VISIBLE);
                holder.importanceIcon.setVisibility(View.GONE);
                holder.importanceIconInline.setImageResource(com.belroria.blue.R.drawable.mail_list_high_importance);
            } else {
                holder.importanceIcon.setVisibility(View.VISIBLE);
                holder.importanceIconInline.setVisibility(View.GONE);
                holder.importanceIcon.setImageResource(com.belroria.blue.R.drawable.mail_list_high_importance);
            }
        }

        @Override
        public int getCount() {
            Cursor c = getCursor();
            if (c == null || c.isClosed()) {
                return 0;
            }
            int count = super.getCount();
            return (getMaxItemCount(MessageListFragment.this) > -1 && count > getMaxItemCount(MessageListFragment.this))
                    ? getMaxItemCount(MessageListFragment.this) : count;
        }

        @Override
        public int getItemViewType(int position) {
            try {
                Cursor c = (Cursor) getItem(position);
                if (!c.isClosed()) {
                    return binder.getPreviewType(c);
                }
            } catch (IllegalStateException e) {
            }
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            boolean stale = binder.isStale(convertView);
            View result = null;
            if (stale) {
                convertView = null;
            }

            if (convertView == null || convertView.getTag() != null || convertView.getId() == com.belroria.blue.R.id.null_item) {
                result = convertView;
            }

            if (getCheckedPositions(MessageListFragment.this) != null) {
                boolean checked = getCheckedPositions(MessageListFragment.this)[position];
            }
            try {
                result = super.getView(position, result, parent);
            } catch (Exception ex) {
                String description = "getView exception msg: " + ex.getMessage();
                Map<String, String> params = new HashMap<>();
                MailAccount account = MessageListFragment.this.currentAccount;
                if (account != null) {
                    params.put("email", account.getEmail());
                }
                params.put("description", "Failed on getView in message list fragment");
                AnalyticsLogger.reportPreCrashMessageList(ex, params);
            }

            return result;
        }

        @Override
        public int getViewTypeCount() {
            return binder.getSpanCount();
        }

        @Override
        public boolean isEmpty() {
            return super.getCount() == 0;
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            View view;
            switch (binder.getPreviewType(cursor)) {
                case 0: {
                    view = inflater.inflate(com.belroria.blue.R.layout.message_list_item_swipe, parent, false);
                    view.setId(com.belroria.blue.R.id.message_list_item_swipe);
                    MessageViewHolder holder1 = new MessageViewHolder();
                    view.setTag(holder1);
                    holder1.localImail = false;
                    bindViewHolder(holder1, view);
                    break;
                }
                case 1:
                    view = inflater.inflate(com.belroria.blue.R.layout.null_item, parent, false);
                    view.setId(com.belroria.blue.R.id.null_item);
                    break;
                case 2: {
                    view = inflater.inflate(com.belroria.blue.R.layout.message_list_link, parent, false);
                    view.setId(com.belroria.blue.R.id.message_list_link);
                    CompactItemHolder holder2 = new CompactItemHolder();
                    view.setTag(holder2);
                    binder.bindLinkViews(holder2, view);
                    break;
                }
                case 3: {
                    view = inflater.inflate(com.belroria.blue.R.layout.message_list_preview_container_item, parent, false);
                    ExpandableItemHolder holder = new ExpandableItemHolder();
                    view.setTag(holder);
                    binder.bindPreviewContainer(holder, view);
                    MessageViewHolder itemHolder = new MessageViewHolder();
                    holder.checkboxHolder = itemHolder;
                    bindViewHolder(itemHolder, view);
                    break;
                }
                default:
                    view = null;
                    break;
            }

            return view;
        }

        public final void bindViewHolder(MessageViewHolder holder, View view) {
            binder.bindView(holder, view);

            // replyIcon must be chosen here, because the threaded layout below reads its layout
            // params.
            final ImageView action1 = view.findViewById(R.id.ic_reply);
            final ImageView action2 = view.findViewById(R.id.ic_reply_no_contact);
            // With no listener, or with multi-select active, ic_reply is shown. Otherwise
            // ic_reply_no_contact is shown.
            if (listener != null && !listener.isMultiSelectActive()) {
                holder.replyIcon = action2;
                action1.setVisibility(View.GONE);
                action2.setVisibility(View.VISIBLE);
            } else {
                holder.replyIcon = action1;
                action1.setVisibility(View.VISIBLE);
                action2.setVisibility(View.GONE);
            }

            ItemBinder.callRefreshRow(binder, holder, view);
            holder.previewContainer = view.findViewById(R.id.preview_container);
            getBoundHolders(MessageListFragment.this).add(holder);
            ListMetrics.onHolderCreated();
            ItemBinder.callUpdateRow(binder, holder, view);
            // The indicators that bindView shows or hides by the row's state.
            holder.snoozeIcon = view.findViewById(R.id.later_indicator);
            holder.snoozeIconInline = view.findViewById(R.id.later_indicator_no_contact);
            holder.ruleIcon = view.findViewById(R.id.spam_indicator);
            holder.ruleIconInline = view.findViewById(R.id.spam_indicator_no_contact);
            holder.importanceIcon = view.findViewById(R.id.priority_indicator);
            holder.importanceIconInline = view.findViewById(R.id.priority_indicator_no_contact);
            holder.flagIcon = view.findViewById(R.id.flag_indicator);
            holder.flagIconInline = view.findViewById(R.id.flag_indicator_no_contact);
            holder.draftIcon = view.findViewById(R.id.draft_indicator);
            holder.draftIconInline = view.findViewById(R.id.draft_indicator_no_contact);
            holder.clusterToggle = view.findViewById(R.id.item_expand_cluster);
            holder.contentFrame = view.findViewById(R.id.count_container);
            holder.clusterContainer = view.findViewById(R.id.row_icons);
            holder.accountIcon = view.findViewById(R.id.ic_imail);
            holder.readCountText = holder.unreadCountView;
            holder.unreadDot = holder.singleReadIndicator = holder.actionRow;

            final ImageView badge = view.findViewById(R.id.contact_badge);
            // Without a badge loader the badge is hidden and the holder's badge fields stay unset,
            // so the threaded layout below never runs.
            if (getContactBadgeLoader(MessageListFragment.this) != null) {
                holder.contactBadge = badge;
                holder.presenceText = view.findViewById(R.id.presence);
                holder.contactBadgeContainer = view.findViewById(R.id.contact_badge_container);
                holder.badgeArea = view.findViewById(R.id.badge_area);
                holder.badgeBottomSpace = view.findViewById(R.id.item_bottom_space_badge_area);
                // A minimum width of 0 lets the badge area shrink in compact or narrow layouts.
                if (listener != null && (listener.useCompactBadgeArea() || listener.useNarrowBadgeArea())) {
                    holder.badgeArea.setMinimumWidth(0);
                }
                if (threadedMode) {
                    // thread rows use a smaller badge with the indicators stacked below it
                    float badgeSize = MessageListFragment.this.getResources().getDimension(R.dimen.thread_contact_badge_size);
                    // The chained assignment makes the badge square, at the thread badge size.
                    int size = holder.contactBadge.getLayoutParams().width = (int) badgeSize;
                    holder.contactBadge.getLayoutParams().height = size;
                    float indicationSize = MessageListFragment.this.getResources().getDimension(R.dimen.thread_indication_size);
                    int topMargin = UiUtils.dpToPx(3.0F);
                    int rightPadding = UiUtils.dpToPx(2.0F);

                    // starIcon, answeredIcon and encryptedIcon must already be set on the holder
                    // at this point, or these casts fail. All three get the same size, margin and
                    // padding.
                    RelativeLayout.LayoutParams starParams = (RelativeLayout.LayoutParams) holder.starIcon.getLayoutParams();
                    int indicatorSize = (int) indicationSize;
                    starParams.width = indicatorSize;
                    starParams.height = indicatorSize;
                    starParams.topMargin = topMargin;
                    starParams.leftMargin = 0;
                    holder.starIcon.setPadding(0, 0, rightPadding, 0);
                    // Rule 1 is RelativeLayout.RIGHT_OF. Clearing it lets BELOW and
                    // CENTER_HORIZONTAL alone stack the icon under the badge.
                    UiUtils.removeRule(starParams, 1);
                    starParams.addRule(RelativeLayout.BELOW, holder.contactBadge.getId());
                    starParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);

                    RelativeLayout.LayoutParams answeredParams = (RelativeLayout.LayoutParams) holder.answeredIcon.getLayoutParams();
                    answeredParams.width = indicatorSize;
                    answeredParams.height = indicatorSize;
                    answeredParams.topMargin = topMargin;
                    answeredParams.leftMargin = 0;
                    holder.answeredIcon.setPadding(0, 0, rightPadding, 0);
                    UiUtils.removeRule(answeredParams, 1);
                    answeredParams.addRule(RelativeLayout.BELOW, holder.contactBadge.getId());
                    answeredParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);

                    RelativeLayout.LayoutParams encryptedParams = (RelativeLayout.LayoutParams) holder.encryptedIcon.getLayoutParams();
                    encryptedParams.width = indicatorSize;
                    encryptedParams.height = indicatorSize;
                    encryptedParams.topMargin = topMargin;
                    encryptedParams.leftMargin = 0;
                    holder.encryptedIcon.setPadding(0, 0, rightPadding, 0);
                    UiUtils.removeRule(encryptedParams, 1);
                    encryptedParams.addRule(RelativeLayout.BELOW, holder.contactBadge.getId());
                    encryptedParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);

                    // The reply icon sits centred above the badge, 3 dp clear of it, mirroring the
                    // indicators stacked below.
                    RelativeLayout.LayoutParams replyParams = (RelativeLayout.LayoutParams) holder.replyIcon.getLayoutParams();
                    replyParams.bottomMargin = topMargin;
                    replyParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                    replyParams.addRule(RelativeLayout.ABOVE, holder.contactBadge.getId());
                }
            } else {
                badge.setVisibility(View.GONE);
            }
        }

        public final void updatePresence(Address address, TextView view) {
            try {
                // No presence is shown for the account's own address. Any null argument, or no
                // account, also leaves the view untouched.
                if (address != null && view != null && sourceFolder != null && !sourceFolder.getEmail().equals(address.getAddress())) {
                    BaseContact contact = AddressContacts.getInstance(sourceFolder.getEmail()).getContact(address.getAddress());
                    // Contacts whose presence is unknown keep whatever state the view already
                    // shows.
                    if (contact != null && contact.isPresenceKnown()) {
                        UiUtils.applyPresence(view, contact.getConnected(), MessageListFragment.this.getResources());
                    }
                }
            } catch (Exception ignored) {
                // presence is optional, a failed lookup leaves the view as it is
            }
        }

        @Override
        public void notifyDataSetChanged() {
            MessageListFragment fragment = MessageListFragment.this;
            // A refresh during an animation is postponed and retried every 500 ms until the
            // animation ends. Each call made in that time queues its own retry, so several calls
            // mean several refreshes afterwards.
            if (fragment.animating) {
                // try again once the running animation is over
                fragment.uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        DrawableAdapter.this.notifyDataSetChanged();
                    }
                }, 500L);
                return;
            }
            // The before and after hooks run only on a refresh that actually happens, so they
            // always come as a pair around the superclass call.
            fragment.beforeDataSetChanged();
            super.notifyDataSetChanged();
            MessageListFragment.this.afterDataSetChanged();
        }
    }


    public static class DisplayStrings {
        public String first;
        public String second;
        public String third;

        public DisplayStrings() {}
    }

    /**
     * This class creates one ConversationLoader per account uuid and applies each finished cursor
     * to the list.
     */
    public class ConversationLoaderCallbacks implements LoaderManager.LoaderCallbacks<Cursor> {

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
            // Both selection sets are emptied first, so onCursorReset runs with no selection
            // whether or not an adapter exists.
            selectedIds.clear();
            selectedPositions.clear();
            CursorAdapter adapter = cursorAdapter;
            if (adapter != null) {
                adapter.swapCursor(null);
            }
            updateViews();
        }

        // index of the given id among the cursor ids, or the number of cursors if it is not there
        public final int indexOfCursor(int id) {
            int length = getCursors(MessageListFragment.this).length;
            int[] ids = getLoaderIds(MessageListFragment.this);
            // With ids {4, 7, 9}, id 9 gives 2 and id 5 gives the length of getCursors, e.g. 3. If
            // an id appears twice, its first position wins.
            int index = 0;
            for (int value : ids) {
                if (value == id) {
                    length = index;
                    break;
                }
                index++;
            }
            return length;
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
            // Nothing here changes unless the lookup on this loader's id gives back this very
            // loader instance, so a result from a different instance under the same id is dropped.
            if (getLoaderManager().<Cursor>getLoader(loader.getId()) != loader) {
                return;
            }

            int loaderIndex = indexOfCursor(loader.getId());
            // This count is taken before the adapter receives the new cursor. It is compared with
            // the new count later to decide scrolling and whether to attach the list view.
            int oldRecordCount = cursorAdapter.getCount();

            // Views are touched below, so a finish off the main thread is reported and ignored.
            if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
                Blue.notifyException(new Exception("Loader finish on background thread"), null);
                return;
            }

            if (getView() == null) {
                Blue.notifyException(new Exception("Loader finish but view is dead"), null);
                return;
            }

            // A null or closed cursor still marks its slot loaded, with no cursor. The merge skips
            // null slots, and a pending position restore is not left waiting on this account. The
            // index is range-checked first because it comes from the loader id.
            if (cursor == null || cursor.isClosed()) {
                Blue.notifyException(new Exception("Loader received null or closed cursor. Unified inbox will not show this account"), null);
                if ((loaderIndex >= 0) && (loaderIndex < getCursorArray(MessageListFragment.this).length)) {
                    getCursorArray(MessageListFragment.this)[loaderIndex] = null;
                    getLoadedFlags(MessageListFragment.this)[loaderIndex] = true;
                }

                if ((getPendingPosition(MessageListFragment.this) != -1) && areAllFlagsSet()) {
                    applyFilterAction(getPendingPosition(MessageListFragment.this), isPendingScroll(MessageListFragment.this), filterType);
                }

                return;
            }

            MessageListFragment.this.resetViewableMessages();

            // In batch mode, an empty result after the initial load shows the empty state and
            // returns before storing, so the previous cursor for this slot stays in place.
            if (batchMode && (cursor.getCount() == 0) && !isInitialLoad(MessageListFragment.this)) {
                MessageListFragment.this.uiHandler.showEmptyState();
                return;
            }

            // Only indexes that fit both the cursor array and accountUuids are applied. Anything
            // else ends the callback without changes.
            if ((loaderIndex < getCursorArray(MessageListFragment.this).length) && (loaderIndex < MessageListFragment.this.accountUuids.length)) {
                MailAccount loaderAccount = BluePreferences.getPreferences(appContext).getAccount(accountUuids[loaderIndex]);
                InfraListView infra = InfraUtils.listViewOf(cursor);

                MessageListView messagePlusCursor = null;
                if (infra instanceof MessageListView) {
                    messagePlusCursor = (MessageListView) infra;
                }

                if (isSwipeEnabled()) {
                    MessageListFragment.this.refreshHeader();
                }

                ConversationLoader conversationLoader = (ConversationLoader) loader;
                setConversationItems(MessageListFragment.this, ConversationLoader.getItems(conversationLoader));
                if (getConversationItems(MessageListFragment.this) != null) {
                    getConversationItems(MessageListFragment.this).setOwner(MessageListFragment.this);
                }

                // This applies only when the selected account id is above zero. A refresh is
                // requested when either first message is null or their SEEN flags differ. The
                // loader's first message then becomes current.
                if (getSelectedAccountId(MessageListFragment.this) > 0L) {
                    if ((getCurrentMessage(MessageListFragment.this) == null) || (ConversationLoader.getFirstMessage(conversationLoader) == null)
                            || getCurrentMessage(MessageListFragment.this).isSet(MessageFlag.SEEN) != ConversationLoader.getFirstMessage(conversationLoader)
                            .isSet(MessageFlag.SEEN)) {

                        listener.onRefresh();
                    }

                    setCurrentMessage(MessageListFragment.this, ConversationLoader.getFirstMessage(conversationLoader));

                    if (getFooterView(MessageListFragment.this) instanceof IMailFooterView) {
                        ((IMailFooterView) getFooterView(MessageListFragment.this)).setAccount(account);
                        ((IMailFooterView) getFooterView(MessageListFragment.this)).setMessage(getCurrentMessage(MessageListFragment.this));

                        String currentId = UiUtils.normalizeMessageId(getCurrentMessage(MessageListFragment.this).getUid());
                        updateFooterState(MessageListFragment.this);

                        // Ids with this prefix also get the local footer.
                        if (currentId.startsWith("BLUE_LOCAL:IMAIL:")) {
                            showLocalImailFooter(MessageListFragment.this);
                        }
                    }

                    setFirstFlag(MessageListFragment.this, ConversationLoader.getFirstFlag(conversationLoader));
                    setSecondFlag(MessageListFragment.this, ConversationLoader.getSecondFlag(conversationLoader));
                    setThirdFlag(MessageListFragment.this, ConversationLoader.getThirdFlag(conversationLoader));
                }

                // With no current message, getUuid throws and the exception is caught, so the
                // tracked id and the marked flag stay as they were.
                try {
                    if (getPreviousMessageId(MessageListFragment.this) != null) {
                        if (!getCurrentMessage(MessageListFragment.this).getUuid().equals(getPreviousMessageId(MessageListFragment.this))) {
                            setAllMarked(MessageListFragment.this, false);
                            setPreviousMessageId(MessageListFragment.this, getCurrentMessage(MessageListFragment.this).getUuid());
                        }
                    } else {
                        setPreviousMessageId(MessageListFragment.this, getCurrentMessage(MessageListFragment.this).getUuid());
                    }
                } catch (Exception exception) {
                }

                // Unread messages in the conversation are set SEEN once per conversation. The
                // marked flag is set after the loop even when single calls throw, and is cleared
                // again when the current message uuid changes.
                if ((!isAllMarked(MessageListFragment.this)) && (Blue.shouldMarkConversationRead()) && (getConversationItems(MessageListFragment.this) != null)) {
                    List<Pair<Long, String>> messageIds = getConversationItems(MessageListFragment.this).getUnreadMessageRefs();
                    if (messageIds != null) {
                        for (Pair<Long, String> messageData : messageIds) {
                            try {
                                Long messageId = messageData.first;
                                String folderServerName = messageData.second;
                                LocalStore.FolderEntry messageFlags = MessageListFragment.this.account.getRemoteStore().getFolder(folderServerName);
                                messageController.setFlagsOnIds(MessageListFragment.this.account, Collections.singletonList(messageId), MessageFlag.SEEN, true, Collections.singleton(messageFlags));
                            } catch (Exception exception) {
                            }
                        }

                        setAllMarked(MessageListFragment.this, true);
                    }
                }

                boolean needsRefresh;
                // An empty id slot is filled from the loader's selected id. A pending folder for
                // this slot's account resets it to 0 instead. Either case triggers one list change
                // notification.
                if (getCursorIds(MessageListFragment.this)[loaderIndex] == null) {
                    getCursorIds(MessageListFragment.this)[loaderIndex] = ConversationLoader.getSelectedId(conversationLoader);
                    needsRefresh = true;
                } else {
                    needsRefresh = false;
                }

                if ((accounts[loaderIndex] != null) && (accounts[loaderIndex].isPendingFolder(accounts[loaderIndex].getUuid(), filterType))) {
                    getCursorIds(MessageListFragment.this)[loaderIndex] = 0L;
                    needsRefresh = true;
                }

                if (needsRefresh) {
                    notifyListChanged(MessageListFragment.this);
                }

                Cursor oldCursor = getCursorArray(MessageListFragment.this)[loaderIndex];
                // The count match is recorded only when this slot already had a cursor and was
                // flagged for reload. Clearing the flag makes the comparison happen once per
                // reload.
                if ((oldCursor != null) && (getReloadFlags(MessageListFragment.this)[loaderIndex])) {
                    getCountMatchFlags(MessageListFragment.this)[loaderIndex] = (oldCursor.getCount() == cursor.getCount());
                    getReloadFlags(MessageListFragment.this)[loaderIndex] = false;
                }

                // The new cursor is stored and its slot marked loaded before the position restore
                // check and the merge, so both see this result. The restore runs only once every
                // loaded flag is set.
                getCursorArray(MessageListFragment.this)[loaderIndex] = cursor;
                getLoadedFlags(MessageListFragment.this)[loaderIndex] = true;

                if ((getPendingPosition(MessageListFragment.this) != -1) && areAllFlagsSet()) {
                    applyFilterAction(getPendingPosition(MessageListFragment.this), isPendingScroll(MessageListFragment.this), filterType);
                }

                Cursor mergedCursor;
                // More than one slot means several accounts. Only the non-null cursors are merged,
                // in buildComparator order. If every slot is null, the empty state is shown and
                // the adapter keeps its old cursor.
                if (getCursorArray(MessageListFragment.this).length > 1) {
                    List<Cursor> cursorList = new ArrayList<>();
                    for (Cursor cursor2 : getCursorArray(MessageListFragment.this)) {
                        if (cursor2 != null) {
                            cursorList.add(cursor2);
                        }
                    }

                    if (cursorList.size() > 0) {
                        Cursor[] cursors = new Cursor[cursorList.size()];
                        cursors = cursorList.toArray(cursors);
                        MergeCursor merged = new MergeCursor(cursors, buildComparator());
                        mergedCursor = merged;

                        MailAccount.FilterType folderType = getFolderType();
                        if ((folderType != MailAccount.FilterType.LATER) && (folderType != MailAccount.FilterType.DONE)) {
                            if (areAllSelected()) {
                                Long rowIndex;
                                switch (folderType) {
                                    case UNREAD:
                                        rowIndex = loaderAccount.getUnreadLoadMoreMap().get(loaderAccount.getUuid());
                                        break;
                                    case FLAGGED:
                                        rowIndex = loaderAccount.getFlaggedLoadMoreMap().get(loaderAccount.getUuid());
                                        break;
                                    case SEARCH:
                                        rowIndex = loaderAccount.getSearchLoadMoreMap().get(loaderAccount.getUuid());
                                        break;
                                    default:
                                        rowIndex = loaderAccount.getLoadMoreCountMap().get(loaderAccount.getUuid());
                                        break;
                                }

                                // A stored per-account count caps the merged rows. For SEARCH, a
                                // stored count larger than the merged count also calls
                                // restorePosition before the cap is applied.
                                if (rowIndex != null) {
                                    if ((folderType == MailAccount.FilterType.SEARCH) && (rowIndex.intValue() > merged.getCount())) {
                                        applyFilterAction(8, true, folderType);
                                    }

                                    merged.setCount(rowIndex.intValue());
                                }

                                // Outside SEARCH, this walks back from the last row while column 2
                                // is below pageLimit, then caps the merged cursor at the row where
                                // it stopped. Example: column 2 holds 50, 40, 30 at positions 0 to
                                // 2 and pageLimit is 35. Position 2 holds 30, which is below 35,
                                // so the walk steps back. Position 1 holds 40, which is not, so it
                                // stops there and the limit becomes 2.
                                if ((folderType != MailAccount.FilterType.SEARCH) && merged.moveToLast()) {
                                    setLastItemId(MessageListFragment.this, merged.getLong(2));

                                    if (getPageLimit(MessageListFragment.this) != null) {
                                        while ((getLastItemId(MessageListFragment.this) < getPageLimit(MessageListFragment.this)) && merged.moveToPrevious()) {
                                            setLastItemId(MessageListFragment.this, merged.getLong(2));
                                        }

                                        merged.setCount(merged.getPosition() + 1);
                                    }
                                }
                            } else {
                                // When areAllSelected() is false, the merged cursor is capped at
                                // the adapter's current count, so this result cannot lengthen the
                                // list.
                                merged.setCount(cursorAdapter.getCount());
                            }
                        }

                        // In a merged cursor the id column is looked up by name. A single cursor
                        // uses column 0.
                        setIdColumnIndex(MessageListFragment.this, mergedCursor.getColumnIndex("_id"));
                        MIN_COLUMN_COUNT = 49;
                    } else {
                        MessageListFragment.this.uiHandler.showEmptyState();
                        return;
                    }
                } else {
                    setIdColumnIndex(MessageListFragment.this, 0);
                    MIN_COLUMN_COUNT = 48;
                    mergedCursor = cursor;
                }

                // A cursor closed by this point is never handed to the adapter.
                if (mergedCursor.isClosed()) {
                    return;
                }

                // The subject comes from column 3 of the first row. It is cleaned when not empty,
                // then replaced by the no-subject string if it is still empty, including when
                // cleaning emptied it.
                if (batchMode) {
                    if (mergedCursor.moveToFirst()) {
                        setSubjectText(MessageListFragment.this, mergedCursor.getString(3));

                        if (!StringUtils.isEmpty(getSubjectText(MessageListFragment.this))) {
                            setSubjectText(MessageListFragment.this, UiUtils.cleanSubject(getSubjectText(MessageListFragment.this)));
                        }

                        if (StringUtils.isEmpty(getSubjectText(MessageListFragment.this))) {
                            setSubjectText(MessageListFragment.this, StringResolver.getInstance().getString("general_no_subject", com.belroria.blue.R.string.general_no_subject));
                        }

                        MessageListFragment.this.updateClusterHeader();
                    }

                    if (getConversationItems(MessageListFragment.this) != null) {
                        // The conversation adapter is built only once. The loading footer is added
                        // before setAdapter, which ListView requires on older platform versions.
                        // Later results only replace its data.
                        if (getConversationAdapter(MessageListFragment.this) == null) {
                            setConversationAdapter(MessageListFragment.this, new ConversationAdapter(MessageListFragment.this.getActivity(), listView,
                                    scrollListener, getConversationItems(MessageListFragment.this).getConversationMap(),
                                    getConversationItems(MessageListFragment.this).getMessageList(), new AdapterCallbacks() {}, loaderAccount.getKey()));

                            setLoadingFooter(MessageListFragment.this, createLoadingFooter(MessageListFragment.this));

                            getLoadingFooter(MessageListFragment.this).setVisibility(View.GONE);
                            listView.addFooterView(getLoadingFooter(MessageListFragment.this), null, false);
                            listView.setAdapter(getConversationAdapter(MessageListFragment.this));
                        } else {
                            getConversationAdapter(MessageListFragment.this).updateData(getConversationItems(MessageListFragment.this).getMessageList(), getConversationItems(MessageListFragment.this).getConversationMap());
                            getConversationAdapter(MessageListFragment.this).notifyDataSetChanged();
                        }
                    }
                }

                setListCursor(MessageListFragment.this, mergedCursor);
                updateFromCursor(MessageListFragment.this, mergedCursor);
                updateTitle();

                // The cursor returned by cursorAdapter.l is closed here only when it is the one
                // recorded in lastClosedCursor. Any other returned cursor is left open.
                Cursor oldMessagesCursor = cursorAdapter.swapCursor(mergedCursor);
                DebugUtils.trace();
                if ((lastClosedCursor != null) && (lastClosedCursor == oldMessagesCursor)) {
                    UiUtils.closeQuietly(oldMessagesCursor);
                    lastClosedCursor = null;
                }

                MessageListFragment.this.listView.setEnabled(true);
                MessageListFragment.this.listView.setEmptyView(null);

                hideLoading(MessageListFragment.this);

                if (isSelectionActive()) {
                    refreshConversationState();
                }

                if (isBackLinkPending(MessageListFragment.this)) {
                    boolean handled = false;

                    if (messagePlusCursor != null) {
                        InfraMessage bm = messagePlusCursor.backLink;
                        if (bm != null) {
                            setBackLinkMessage(MessageListFragment.this, bm.toLocalMessage());
                            LocalStore.MessageRecord message = getBackLinkMessage(MessageListFragment.this);
                            // Once a back link exists the link row is never hidden, even if formatting fails
                            handled = true;

                            try {
                                AddressFormatter formatter = AddressFormatter.getFormatter(MessageListFragment.this.appContext);
                                Address[] fromAddresses = message.getFrom();
                                Address[] addresses = message.getRecipients(MessageItem.RecipientType.TO);
                                Address[] ccAddresses = message.getRecipients(MessageItem.RecipientType.CC);
                                long accountId = message.getAccountId();

                                CharSequence from = formatter.formatRecipients(
                                        loaderAccount,
                                        fromAddresses,
                                        addresses,
                                        MessageListFragment.this.folderName,
                                        MessageListFragment.this.folderMode, true);

                                String fromText = null;
                                if (from != null) {
                                    fromText = from.toString();
                                }

                                // The to text is the uuid found for the message's account id, when
                                // the id is positive. Otherwise it is built from the recipients.
                                String toText;
                                if (accountId > 0L) {
                                    toText = AccountCache.getInstance().getUuidById(accountId);
                                } else {
                                    toText = null;
                                }

                                if (StringUtils.isEmpty(toText)) {
                                    Address senderAddress = formatter.pickSender(loaderAccount,
                                            fromAddresses,
                                            addresses,
                                            MessageListFragment.this.folderName,
                                            MessageListFragment.this.folderMode);

                                    // The array is sized for TO plus CC so both fit, TO first.
                                    // Example: 2 TO and 1 CC give 3 slots, with CC at index 2.
                                    Address[] aggregatedAddresses = new Address[addresses.length + ccAddresses.length];
                                    int index = 0;

                                    for (Address toAddress : addresses) {
                                        aggregatedAddresses[index] = toAddress;
                                        index += 1;
                                    }

                                    for (Address ccAddress : ccAddresses) {
                                        aggregatedAddresses[index] = ccAddress;
                                        index += 1;
                                    }

                                    Address[] otherAddresses = formatter.filterRecipients(loaderAccount, fromAddresses,
                                            aggregatedAddresses);

                                    if (otherAddresses != null) {
                                        List<Address> filteredList = new ArrayList<>();

                                        for (Address checkAddress : otherAddresses) {
                                            // Null entries, empty addresses, and any address equal
                                            // to the sender's (ignoring case) are dropped.
                                            if ((checkAddress == null) || StringUtils.isEmpty(checkAddress.getAddress()) || checkAddress.getAddress().equalsIgnoreCase(senderAddress.getAddress())) {
                                                continue;
                                            }

                                            filteredList.add(checkAddress);
                                        }

                                        toText = UiUtils.formatAddressList(loaderAccount, 2,
                                                filteredList.toArray(new Address[0]), MessageListFragment.this.appContext, null);
                                    } else {
                                        Address[] toAddresses = new Address[1];
                                        toAddresses[0] = senderAddress;

                                        toText = UiUtils.formatAddressList(loaderAccount, 2,
                                                toAddresses, MessageListFragment.this.appContext, null);
                                    }
                                }

                                if (getLinkRow(MessageListFragment.this) != null) {
                                    bindHeaderFor(MessageListFragment.this, (ConversationViewHolder) getLinkRow(MessageListFragment.this).getTag(), fromText, toText);
                                }
                            } catch (Exception exception) {
                            }
                        }
                    }

                    // Only when there is no back link is the link row hidden.
                    if (!handled) {
                        if (getLinkRow(MessageListFragment.this) != null) {
                            ConversationViewHolder holder = (ConversationViewHolder) getLinkRow(MessageListFragment.this).getTag();
                            holder.linkContainer.setVisibility(View.GONE);
                        }
                    }
                }

                MessageListFragment.this.refreshAdapters();

                // The cache for this slot's account is pruned with the loader's last timestamp.
                DataCache dataCache = DataCache.getInstance(accountUuids[loaderIndex], AppContext.getContext());
                dataCache.removeStale(ConversationLoader.getLastTimestamp(conversationLoader));
                dataCache.clearExpiry(ConversationLoader.getLastTimestamp(conversationLoader));

                // Everything below runs only when areAllSelected() holds.
                if (areAllSelected()) {
                    if (getOpenHolder(MessageListFragment.this) != null) {
                        getOpenHolder(MessageListFragment.this).selected = true;
                        setSelectedHolder(MessageListFragment.this, null);
                    }

                    if (MessageListFragment.this.savedListState != null) {
                        MessageListFragment.this.uiHandler.flushPending();
                    }

                    setBusy(MessageListFragment.this, true);

                    // The last row's column 2 becomes the last checked time, keyed by folder name,
                    // or by account uuid when there is no folder. Without a fragment account, the
                    // account is looked up from column 16 of that row.
                    if ((mergedCursor != null) && isLocalSearch && !batchMode && !isSearching() && (listener != null) && !listener.isFolderLoaded() && ((filterType == MailAccount.FilterType.ALL) || (filterType == MailAccount.FilterType.INCOMING))) {
                        int count = mergedCursor.getCount();

                        if ((count > 0) && mergedCursor.moveToPosition(count - 1)) {
                            long init = mergedCursor.getLong(2);
                            MailAccount lastAccount = MessageListFragment.this.account;
                            if (lastAccount == null) {
                                String accountId = mergedCursor.getString(16);
                                lastAccount = getPreferences(MessageListFragment.this).getAccount(accountId);
                            }

                            if (lastAccount != null) {
                                String folder = MessageListFragment.this.folderName;
                                if (StringUtils.isEmpty(folder)) {
                                    folder = lastAccount.getUuid();
                                }

                                if (!StringUtils.isEmpty(folder)) {
                                    lastAccount.getLastCheckedTimes().put(folder, init);
                                }
                            }
                        }
                    }

                    if (MessageListFragment.this.listener != null) {
                        if (getTasksContainer(MessageListFragment.this) != null) {
                            emptyTasksView = getTasksContainer(MessageListFragment.this).findViewById(com.belroria.blue.R.id.empty_tasks_view);
                            updateTasksView(MessageListFragment.this);
                        }

                        // In split view, newest-on-top selects row 0, and otherwise the last row.
                        // With zero rows, only the last-row branch skips selecting. The pending
                        // flag is cleared either way.
                        if ((MessageListFragment.this.listener.getDisplayMode() == MessageList.DisplayMode.SPLIT_VIEW) && batchMode && isSplitSelectionPending(MessageListFragment.this)) {
                            if (Blue.getConversationSort() == MessageList.ConversationSort.NEWEST_ON_TOP) {
                                selectPosition(MessageListFragment.this, 0);
                            } else {
                                int count = cursorAdapter.getCount();

                                if (count > 0) {
                                    selectPosition(MessageListFragment.this, count - 1);
                                }
                            }

                            setPendingSelection(MessageListFragment.this, false);
                        } else if (areAllSelected()) {
                            MessageListFragment.this.listener.showUi();
                        }
                    }

                    // Example: old 3, new 5, not batch mode, with a selected thread and no pending
                    // load turns auto refresh off. New 4 would not, since it must exceed old plus
                    // one.
                    final int rows = cursorAdapter.getCount();
                    // In batch mode, a changed non-zero count scrolls to the newest end after
                    // layout, using the same sort rule as above.
                    if ((batchMode) && (rows > 0) && (rows != oldRecordCount)) {
                        listView.post(new Runnable() {
                            @Override
                            public void run() {
                                if (Blue.getConversationSort() == MessageList.ConversationSort.NEWEST_ON_TOP) {
                                    listView.setSelection(0);
                                } else {
                                    listView.setSelection(rows - 1);
                                }
                            }
                        });

                        setPendingSelection(MessageListFragment.this, false);
                    } else {
                        // The list view is attached only on the first change from zero rows to
                        // some.
                        if ((oldRecordCount == 0) && (rows > oldRecordCount)) {
                            listener.attachListView(listView);
                        }

                        boolean pendingLoad = hasPendingLoad(MessageListFragment.this);
                        if ((rows > oldRecordCount + 1) && hasSelectedThread(MessageListFragment.this) && !pendingLoad) {
                            setAutoRefresh(MessageListFragment.this, false);
                        }
                    }

                    // With rows, selection is updated after layout. With none, the empty view is
                    // shown.
                    if (rows > 0) {
                        listView.post(new Runnable() {
                            @Override
                            public void run() {
                                setSelectionAndUpdate(false);
                            }
                        });
                    } else {
                        MessageListFragment.this.showEmptyView();
                    }

                    listener.setCurrentPage(rows);
                }
            }
        }

        /**
         * Builds the loader for the account at this id's loader index. The start id is read only
         * when cursorIds has a slot at that index.
         */
        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            int loaderIndex = indexOfCursor(id);
            String uuid = accountUuids[loaderIndex];

            resetViewableMessages();

            boolean threading = threadingEnabled;
            boolean groupConversations = Blue.isGroupConversations();
            boolean clusters = showsClusters();
            boolean clusterOnly = isClusterOnly(MessageListFragment.this) && clusters;
            Long startId = getCursorIds(MessageListFragment.this) != null && getCursorIds(MessageListFragment.this).length > loaderIndex
                    ? getCursorIds(MessageListFragment.this)[loaderIndex] : null;

            // FLAGGED lists never use clusters, whatever supportsClusters() says.
            if (getFolderType() == MailAccount.FilterType.FLAGGED) {
                clusters = false;
                clusterOnly = false;
            }

            // Priority: cluster only, then clusters with grouping, clusters, grouping, and finally
            // plain root.
            String rootMode = clusterOnly ? "cluster_only_root"
                    : clusters && groupConversations ? "cluster_or_group_root"
                    : clusters ? "cluster_root" : groupConversations ? "group_root" : "root";

            ContactSuggestionAdapter.SearchMode filterMode = getFilterMode(MessageListFragment.this);
            // When moving is not allowed, the search mode is always ALL; the people view always
            // lists by its own people filter.
            ContactSuggestionAdapter.SearchMode searchMode = MessageListFragment.this instanceof PeopleFragment
                    ? ((PeopleFragment) MessageListFragment.this).currentFilterType()
                    : !isMoveAllowed() ? ContactSuggestionAdapter.SearchMode.ALL : filterMode;

            // Scheduled outbox uses the outbox manager's search instead of the fragment's.
            LocalSearch loaderSearch = filterType == MailAccount.FilterType.SCHEDULED_OUTBOX
                    ? OutboxManager.getInstance().getScheduledSearch() : search;

            return new ConversationLoader(MessageListFragment.this.getActivity(), uuid, isLocalSearch, folderMode, folderName,
                    getFilterKey(MessageListFragment.this), isInitialLoad(MessageListFragment.this),
                    getSortType(MessageListFragment.this), loaderSearch, threading && canShowThreads(MessageListFragment.this),
                    getFolderType(), searchMode, startId,
                    isUnifiedInbox(MessageListFragment.this) ? getSelectedAccountId(MessageListFragment.this) : getDefaultAccountId(MessageListFragment.this),
                    getLastAccountId(MessageListFragment.this), getSelectedThreadId(MessageListFragment.this), rootMode, clusterOnly,
                    listener.isSearchActive() || listener.isFilterActive(), !isUnifiedInbox(MessageListFragment.this));
        }
    }

    public static class ConversationLoader extends ContentLoader {
        public boolean loaded;
        public String folderTitle;
        public LocalStore.FolderEntry accountRef;
        public AbstractThread recipients;
        public boolean[] flags;
        public ConversationItems conversations;
        /**
         * Wall-clock time at which the last query began. It stays 0 until a load passes the
         * account check.
         */
        public long loadTime = 0L;
        public final String accountUuid;
        public final String folderName;
        public final LocalSearch keySearch;
        public final LocalSearch filterSearch;
        public final boolean conversationsEnabled;
        public final MailAccount.FilterType filterType;
        public final ContactSuggestionAdapter.SearchMode searchMode;
        public Long cachedId;
        public final long threadId;
        public final long personId;

        public ConversationLoader(final Context context, final String accountUuid, final boolean isRefreshing, final LocalStore.SpecialFolderType folderOperationListener, final String folderName, final LocalSearch localSearch,
                                  final boolean blueMail, MailAccount.SortType sortType, final LocalSearch filterSearch, boolean conversationsEnabled, MailAccount.FilterType filterType, ContactSuggestionAdapter.SearchMode searchMode, Long cachedId, long threadId, long messageId, final long personId, String mailAccounts, boolean includeCanceled, boolean activateFirst, boolean fundLoaded) {
            super(context);
            this.accountUuid = accountUuid;
            this.folderName = folderName;
            this.keySearch = localSearch;
            this.filterSearch = filterSearch;
            this.conversationsEnabled = conversationsEnabled;
            this.filterType = filterType;
            this.searchMode = searchMode;
            this.cachedId = cachedId;
            this.threadId = threadId;
            this.personId = personId;
        }

        @Override
        public Cursor loadInBackground() {
            // A missing or removed account returns a null cursor and leaves loaded and loadTime
            // unchanged.
            MailAccount account = BluePreferences.getPreferences(getContext()).getAccount(accountUuid);
            Cursor cursor = null;
            if (account != null && !account.isAccountRemoved()) {
                // Folder title and related threads are resolved only for a positive threadId. A
                // MessagingException clears both accountRef and folderTitle but the query below
                // still runs.
                if (threadId > 0L) {
                    try {
                        LocalStore.FolderEntry ref = account.getRemoteStore().getFolder(threadId);
                        accountRef = ref;
                        if (ref != null) {
                            String name = ref.getName();
                            // The raw name is stored first, so a null name leaves folderTitle null
                            // instead of formatting it.
                            folderTitle = name;
                            if (name != null) {
                                folderTitle = UiUtils.formatFolderName(name);
                            }
                        }
                        // recipients is assigned inside the condition. With personId of 0 or less
                        // it keeps any value from an earlier load by this instance.
                        if (personId > 0L && (recipients = RecipientLoader.findRecipient(getContext(), personId)) != null) {
                            List<AbstractThread> threads = RecipientLoader.getLinkedRecipients(getContext(), recipients);
                            if (threads != null) {
                                recipients.setThreads(threads);
                            }
                        }
                    } catch (StoreException e) {
                        accountRef = null;
                        folderTitle = null;
                    }
                }
                // Key priority is first, then third, then second. When all are null the plain
                // folder query runs.
                ItemKeys keys = MessageListFragment.getSearchKeys(keySearch);
                loadTime = System.currentTimeMillis();

                if (keys.first != null) {
                    String fkey = "default";
                    String folderFilter = StringIdTable.instance.lookup(keys.first);
                    cursor = EmailProvider.queryThread(fkey, accountUuid, folderFilter);
                    // A non-numeric first key throws NumberFormatException here, and the cursor
                    // opened above stays registered nowhere.
                    conversations = new ConversationItems(cursor, getContext(), Long.parseLong(keys.first));
                } else {
                    InfraFilter filter = new InfraFilter();
                    // Conversations are disabled in the filter exactly when they are disabled for
                    // this loader.
                    filter.disableConvs = !conversationsEnabled;

                    if (keys.third != null) {
                        filter.search = keys.third;
                        cursor = EmailProvider.queryFiltered("search", accountUuid, folderName, filter, LocalStore.PROJECTION);
                    } else {
                        if (keys.second != null) {
                            // A non-numeric second key throws NumberFormatException before any
                            // cursor is opened.
                            filter.clusterId = Integer.parseInt(keys.second);
                            filter.setViewableMessages(filterType);
                            cursor = EmailProvider.queryFiltered("clusterView", accountUuid, folderName, filter, LocalStore.PROJECTION);

                        } else {
                            filter.setViewableMessages(filterType);
                            final boolean peopleTabSelected = "PeopleFragment".equals(Blue.getSelectedTab());

                            // Cluster mode applies when cluster conversations are on or the people
                            // tab is showing. Services are added only when neither cluster-people
                            // nor the people tab applies.
                            if (Blue.isClusterConversations() || peopleTabSelected) {
                                filter.setClusterMode("all");
                                if (!Blue.isClusterPeople() && !peopleTabSelected) {
                                    filter.setServices(true);
                                }
                            }
                            String view = "default";
                            // The later-board tab forces the KANBAN view over all folders and
                            // leaves peopleView at its default.
                            if ("LaterBoardFragment".equals(Blue.getSelectedTab())) {
                                filter.specialFolder = "all";
                                view = "KANBAN";
                            } else {
                                filter.peopleView = searchMode == ContactSuggestionAdapter.SearchMode.PEOPLE;
                            }

                            // loaded is false on this instance's first pass and true on every
                            // later one.
                            cursor = EmailProvider.queryFolder(view, accountUuid, folderName, filter, LocalStore.PROJECTION, loaded);
                        }
                    }
                }
                if (cursor != null) {
                    // Registered only on a non-null cursor, so changes reported through the cursor
                    // reach this loader's observer.
                    cursor.registerContentObserver(getContentObserver());
                }
                // Set only after an account was found, so a missing account keeps the next load
                // marked as first.
                loaded = true;
            }
            return cursor;
        }

        /** The callbacks this loader reports to; the list detaches them (null) when it resets. */
        public LoaderManager.LoaderCallbacks<Cursor> listener;

        public static void setListener(ConversationLoader loader, LoaderManager.LoaderCallbacks<Cursor> listener) {
            loader.listener = listener;
        }

        /** The conversation items built by the last load of a thread (null for a folder list). */
        public static ConversationItems getItems(ConversationLoader loader) {
            return loader.conversations;
        }

        /** The first message of the loaded thread, or null when the load built no items. */
        public static LocalStore.MessageRecord getFirstMessage(ConversationLoader loader) {
            ConversationItems items = loader.conversations;
            if (items == null || items.getItems() == null || items.getItems().isEmpty()) {
                return null;
            }
            unnamed.ConversationMessageItem first = items.getItems().get(0);
            if (first instanceof ConversationItems.ConversationMessageItem) {
                InfraItem infra = ((ConversationItems.ConversationMessageItem) first).infraItem;
                return infra != null ? infra.toLocalMessage() : null;
            }
            return null;
        }

        /** Whether every item of the loaded thread is read. */
        public static boolean getFirstFlag(ConversationLoader loader) {
            ConversationItems items = loader.conversations;
            if (items == null || items.getItems() == null) {
                return false;
            }
            for (unnamed.ConversationMessageItem item : items.getItems()) {
                if (!item.read) {
                    return false;
                }
            }
            return true;
        }

        /** Whether an item of the loaded thread is starred. */
        public static boolean getSecondFlag(ConversationLoader loader) {
            ConversationItems items = loader.conversations;
            if (items != null && items.getItems() != null) {
                for (unnamed.ConversationMessageItem item : items.getItems()) {
                    if (item.starred) {
                        return true;
                    }
                }
            }
            return false;
        }

        /** Whether an item of the loaded thread has been replied to. */
        public static boolean getThirdFlag(ConversationLoader loader) {
            ConversationItems items = loader.conversations;
            if (items != null && items.getItems() != null) {
                for (unnamed.ConversationMessageItem item : items.getItems()) {
                    if (item.replied) {
                        return true;
                    }
                }
            }
            return false;
        }

        /** The id the loader was created with (the list's cached id for this slot). */
        public static Long getSelectedId(ConversationLoader loader) {
            return loader.cachedId;
        }

        /** When the last query began (0 before the first). */
        public static long getLastTimestamp(ConversationLoader loader) {
            return loader.loadTime;
        }
    }

    public class MessageControllerListener extends MessageListListener {
        public boolean suppressAutoOpen;
        public final Set<String> loadedAccounts = new HashSet<>();
        public final Map<String, Integer> countsByUuid = new HashMap<>();
        public final Map<String, Boolean> loadedFlags = new HashMap<>();

        @Override
        public void onOpenActive() {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    // activeMessage is read when the runnable runs, not when it is posted.
                    if (listener != null) {
                        listener.onMessageOpened(activeMessage);
                    }
                }
            });
        }

        @Override
        public void onPageRequested(int pageDirection, boolean forceAll, MailAccount.FilterType filterType) {
            uiHandler.postPageRequest(pageDirection, forceAll, filterType, true);
        }

        @Override
        public void onLoadingChanged(boolean isLoading) {
            // Slot 0 of the selected flags tracks whether a sync is loading.
            getSelectedFlags(MessageListFragment.this)[0] = isLoading;
        }

        @Override
        public void onSyncFinished(final MailAccount account, final String folder, String eventLabel, MailController.SyncOptions syncOptions) {
            if (syncOptions != null) {
                MailAccount.FilterType filterType = syncOptions.getFilterType();
                EqualityContract qOperator = syncOptions.search;
            }

            if (matchesAccountAndFolder(account, folder)) {

                uiHandler.postLoading(false);
                uiHandler.postTitleUpdate(folder, false);
                uiHandler.postFolderName(folder);

                // Reset the timestamp of the synchronized account and reload
                if (!batchMode) {
                    // Only the first matching account is reset. The bounds check skips accounts
                    // with no timestamp slot, and then no reload is posted.
                    for (int i = 0; i < accountUuids.length; i++) {
                        if (accountUuids[i] != null && accountUuids[i].equals(account.getUuid())) {
                            if (cursorIdsOf(MessageListFragment.this) != null && cursorIdsOf(MessageListFragment.this).length > i) {
                                // The timestamp is reset and the loader ids updated synchronously,
                                // before the posted loader start runs on the handler.
                                cursorIdsOf(MessageListFragment.this)[i] = 0L;
                                updateLoaderIds(MessageListFragment.this);
                                uiHandler.postStartLoader();
                            }
                            break;
                        }
                    }
                }
            }

            // The base class is notified whether or not the account and folder match this list.
            super.onSyncFinished(account, folder, eventLabel, syncOptions);
        }

        @Override
        public void onSyncProgress(final MailAccount account, final String folder, final int completed, final int total, boolean progress, MailController.SyncOptions syncOptions) {
            MailAccount.FilterType filterType = null;
            EqualityContract qOperator = null;
            if (syncOptions != null) {
                filterType = syncOptions.getFilterType();
                qOperator = syncOptions.search;
            }

            boolean myFolder = matchesFilter(account, folder, filterType, qOperator);
            if (myFolder) {
                uiHandler.postTitleUpdate(folder, false);
                boolean redraw = !(account.getStatusBarEvent() == MailAccount.StatusBarEvent.MAIL_SENT && account.getStatusBarEvent() == MailAccount.StatusBarEvent.IMAIL_SENT || account.getStatusBarEvent() == MailAccount.StatusBarEvent.SENDING_MAIL);
                if (account.getStatusBarEvent() != MailAccount.StatusBarEvent.SUCCESS) {
                    account.setStatusBarEvent(MailAccount.StatusBarEvent.SUCCESS);
                    account.save(BluePreferences.getPreferences(appContext));
                    if (redraw) {
                        uiHandler.postInvalidateStatusBar();
                    }
                }
            }

            // Paging and refresh run here only for a non-local search that is not dirty and shows
            // ALL or INCOMING.
            if (!isLocalSearch() && !isDirty() && (MessageListFragment.this.filterType == MailAccount.FilterType.ALL || MessageListFragment.this.filterType == MailAccount.FilterType.INCOMING)) {
                final boolean isMarkReadOnOpen = isAutoMarkRead(MessageListFragment.this);

                if (mIsRefreshingAll) {
                    if (myFolder) {
                        uiHandler.postLoading(false);
                        uiHandler.requestPage(1, true, null);
                        if (isMarkReadOnOpen) {
                            uiHandler.postRefresh(true);
                        }
                    } else if (batchMode) {
                        uiHandler.postLoading(false);
                    }
                } else if (myFolder) {
                    // A set, so repeated reports from one account count once. Loading ends only
                    // when every listed account has reported.
                    loadedAccounts.add(account.getUuid());
                    boolean refreshMessages = false;
                    // All accounts of the list have reported
                    if (loadedAccounts.size() == accountUuids.length) {
                        loadedAccounts.clear();
                        uiHandler.postLoading(false);
                        refreshMessages = true;
                    }

                    if (refreshMessages && isMarkReadOnOpen) {
                        uiHandler.postRefresh(true);
                    }
                }
                // Returns right after notifying the base class, so the call below is not made
                // twice.
                super.onSyncProgress(account, folder, completed, total, progress, syncOptions);
                return;
            } else if (mIsRefreshingAll) {
                if (folderName != null && folderName.equals(folder)) {
                    if (currentFolder != null && currentFolder.equals(account)) {
                        uiHandler.postLoading(false);
                    }
                }
                if (myFolder && listener != null && (listener.isLoadingMore() || listener.isFiltered())) {
                    if (progress) {
                        uiHandler.requestPage(4, true, null);
                    } else if (total == 0 && !suppressAutoOpen) {
                        uiHandler.postRefresh(true);
                    }
                }
            } else {
                // Only inbox progress counts toward the all-accounts-reported check in this path.
                if (accountUuids != null && Arrays.asList(accountUuids).contains(account.getUuid()) && account.getInboxFolderName().equals(folder)) {
                    loadedAccounts.add(account.getUuid());
                    boolean refreshMessages = false;
                    if (loadedAccounts.size() == accountUuids.length) {
                        loadedAccounts.clear();
                        refreshMessages = true;
                    }

                    if (refreshMessages) {
                        uiHandler.postLoading(false);
                    }
                }
            }

            super.onSyncProgress(account, folder, completed, total, progress, syncOptions);
        }

        @Override
        public void onSyncError(final MailAccount account, final String folder, String errorMessage, MailController.SyncOptions syncOptions) {
            if (syncOptions != null) {
                MailAccount.FilterType filterType = syncOptions.getFilterType();
                EqualityContract qOperator = syncOptions.search;
            }

            if (matchesAccountAndFolder(account, folder)) {
                uiHandler.postSelectionFlag(false);
            }

            super.onSyncError(account, folder, errorMessage, syncOptions);
        }

        @Override
        public void onSyncBegin(final MailAccount account, final String folder, boolean refreshAll, MailController.SyncOptions syncOptions) {
            MailAccount.FilterType filterType = null;
            EqualityContract qOperator = null;
            if (syncOptions != null) {
                filterType = syncOptions.getFilterType();
                qOperator = syncOptions.search;
            }

            if (matchesFilter(account, folder, filterType, qOperator)) {
                uiHandler.postLoading(true);
                uiHandler.postTitleUpdate(folder, true);
                // The account must report again before the all-accounts check can complete.
                if (!mIsRefreshingAll && accountUuids != null && Arrays.asList(accountUuids).contains(account.getUuid()) && account.getInboxFolderName().equals(folder) && !refreshAll) {
                    loadedAccounts.remove(account.getUuid());
                }

                // The adapter count at the start of a full refresh is kept per account.
                if (refreshAll) {
                    countsByUuid.put(account.getUuid(), getListAdapter().getCount());
                    loadedFlags.put(account.getUuid(), false);
                }

                // The status bar shows checking only for a search limited to folders or for the
                // inbox, and never during a full refresh.
                if (!refreshAll && (localSearch.getFolderNames().size() > 0 || folder.equals(account.getInboxFolderName()))) {
                    boolean redraw = !(account.getStatusBarEvent() == MailAccount.StatusBarEvent.MAIL_SENT && account.getStatusBarEvent() == MailAccount.StatusBarEvent.IMAIL_SENT || account.getStatusBarEvent() == MailAccount.StatusBarEvent.SENDING_MAIL);
                    account.setStatusBarEvent(MailAccount.StatusBarEvent.CHECKING_MAIL);
                    account.save(BluePreferences.getPreferences(appContext));
                    if (redraw) {
                        uiHandler.postInvalidateStatusBar();
                    }
                }

                // Each full-refresh start requests a page and allows auto-open again.
                if (refreshAll && mIsRefreshingAll) {
                    uiHandler.requestPage(0, true, null);
                    suppressAutoOpen = false;
                }
            }

            super.onSyncBegin(account, folder, refreshAll, syncOptions);
        }

        @Override
        public void onFolderReady() {
            uiHandler.postRefreshHeader();
        }

        /**
         * Loading is stopped and any pending load cancelled before the new messages are stored and
         * a page is requested.
         */
        public void onMessagesLoaded(MailAccount account, String category, int numMessages, List<MessageItem> messages) {
            uiHandler.postLoading(false);
            uiHandler.postCancel();
            selectedList = messages;
            if (listener != null)
                listener.setListPosition(10000);
            uiHandler.requestPage(8, true, null);
        }

        /**
         * A search with no folder names matches every folder of a listed account.
         */
        public final boolean matchesAccountAndFolder(MailAccount account, String folder) {
            if (account == null || folder == null || accountUuids == null || !ArrayUtils.contains(accountUuids, account.getUuid())) {
                return false;
            }

            List<String> folders = localSearch.getFolderNames();
            return (folders.size() == 0 || folders.contains(folder));
        }

        /**
         * The filter type must match only outside a local search. Sync filters match when both are
         * null or when the fragment's filter equals the operator. An operator with no fragment
         * filter never matches.
         */
        public final boolean matchesFilter(MailAccount account, String folder, MailAccount.FilterType filterType, EqualityContract qOperator) {
            boolean myFolder = matchesAccountAndFolder(account, folder);
            if (myFolder && filterType != null) {
                if (!isLocalSearch()) {
                    myFolder = filterType == MessageListFragment.this.filterType;
                }
            }

            if (myFolder) {
                if (getSyncFilter(MessageListFragment.this) == null && qOperator == null) {
                    myFolder = true;
                } else if (getSyncFilter(MessageListFragment.this) != null) {
                    myFolder = getSyncFilter(MessageListFragment.this).equals(qOperator);
                } else {
                    myFolder = false;
                }
            }
            return myFolder;
        }

        public void recordCount(MailAccount account) {
            countsByUuid.put(account.getUuid(), getListAdapter().getCount());
        }

        @Override
        public void onPositionChanged(MailAccount account, String folderId, int position) {
            // Scroll position is applied only while flagged with a refresh pending for this list's
            // account and folder.
            if (isFlagged() && isPendingRefresh() && currentFolder.equals(account) && folderName.equals(folderId)) {
                setScrollPosition(MessageListFragment.this, position);
            }
            super.onPositionChanged(account, folderId, position);
        }

        @Override
        public void onMessageUpdated(MailAccount account, MessageItem m) {

            // The pending message is matched by identity here, while the fetch callbacks match by
            // uid. The runnable reads the pending message again when it runs.
            if (getPendingArchiveMessage(MessageListFragment.this) != null && getPendingArchiveMessage(MessageListFragment.this) == m && !isDirty2(MessageListFragment.this)) {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (getMessageHelper(MessageListFragment.this) != null && getMessageHelper(MessageListFragment.this).getCurrentDialog() != null && getMessageHelper(MessageListFragment.this).getCurrentDialog().isShowing())
                            getMessageHelper(MessageListFragment.this).dismissDialog();

                        if (listener != null)
                            listener.setMessageRead(getPendingArchiveMessage(MessageListFragment.this), true);
                        setPendingArchiveMessage(MessageListFragment.this, null);
                    }
                });
            } else {
                // Any message that does not settle the pending archive clears the dirty flag.
                setDirty2(MessageListFragment.this, false);
            }
        }

        @Override
        public void onFetchError(MailAccount account, String folder, String uid, Throwable e) {
            // Matched by uid because only the uid is known on a fetch error.
            if (getPendingArchiveMessage(MessageListFragment.this) != null && TextUtils.equals(getPendingArchiveMessage(MessageListFragment.this).getUid(), uid) && !isDirty2(MessageListFragment.this)) {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (getMessageHelper(MessageListFragment.this) != null && getMessageHelper(MessageListFragment.this).getCurrentDialog() != null && getMessageHelper(MessageListFragment.this).getCurrentDialog().isShowing())
                            getMessageHelper(MessageListFragment.this).dismissDialog();
                        UiUtils.makeSnackbar(MessageListFragment.this.getActivity(), StringResolver.getInstance().getString("status_missing_message_error", com.belroria.blue.R.string.status_missing_message_error), true).show();
                        setPendingArchiveMessage(MessageListFragment.this, null);
                    }
                });
            } else {
                setDirty2(MessageListFragment.this, false);
            }
        }

        @Override
        public void onMessageFetched(MailAccount account, String folder, String uid, MessageItem message) {
            // A null fetched message never settles the pending archive and falls through to
            // clearing the dirty flag.
            if (getPendingArchiveMessage(MessageListFragment.this) != null && message != null && TextUtils.equals(getPendingArchiveMessage(MessageListFragment.this).getUid(), message.getUid()) && !isDirty2(MessageListFragment.this)) {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (getMessageHelper(MessageListFragment.this) != null && getMessageHelper(MessageListFragment.this).getCurrentDialog() != null && getMessageHelper(MessageListFragment.this).getCurrentDialog().isShowing())
                            getMessageHelper(MessageListFragment.this).dismissDialog();

                        if (listener != null)
                            listener.setMessageRead(message, true);
                        setPendingArchiveMessage(MessageListFragment.this, null);
                    }
                });
            } else {
                setDirty2(MessageListFragment.this, false);
            }
        }

        @Override
        public void onConnectionChanged(boolean connected, boolean inSync) {

        }
    }

    /**
     * Moves sync callbacks onto the looper of the thread that builds this handler. It holds the
     * fragment weakly so queued or delayed messages do not keep a destroyed fragment alive.
     */
    public static class MessageHandler extends Handler {
        public final WeakReference<MessageListFragment> weakFragment;

        public MessageHandler(MessageListFragment listFragment) {
            super();
            this.weakFragment = new WeakReference<>(listFragment);
        }

        public void postTitleUpdate(String folderName, boolean refresh) {
            // The boolean travels as arg1, 1 or 0, and case 1 turns it back with arg1 == 1.
            sendMessage(Message.obtain(this, 1, refresh ? 1 : 0, 0, folderName));
        }

        public void postFolderName(String name) {
            sendMessage(Message.obtain(this, 10, name));
        }

        public void postListRefresh() {
            sendMessage(Message.obtain(this, 5));
        }

        public void postSelectionFlag(boolean hasSelection) {
            sendMessage(Message.obtain(this, 11, Boolean.valueOf(hasSelection)));
        }

        public void postOpenMessage(MessageReference messageReference) {
            sendMessage(Message.obtain(this, 7, messageReference));
        }

        public void postLoading(boolean isLoading) {
            sendMessage(Message.obtain(this, 3, isLoading ? 1 : 0, 0));
        }

        public void postInvalidateStatusBar() {
            sendMessage(Message.obtain(this, 12));
        }

        @Override
        public void handleMessage(Message msg) {
            final MessageListFragment fragment = weakFragment.get();
            if (fragment == null) return;
            // Cancelling does not need an attached activity
            if (msg.what == 4) {
                MessageListFragment.cancelPendingLoad(fragment);
                return;
            }
            final Activity activity = fragment.getActivity();
            if (activity == null) return;
            switch (msg.what) {
                case 1:
                    MessageListFragment.updateTitle(fragment, (String) msg.obj, msg.arg1 == 1);
                    break;
                case 2:
                    fragment.refreshHeader();
                    break;
                case 3:
                    MessageListFragment.setListLoading(fragment, msg.arg1 == 1);
                    break;
                case 5:
                    // Requires listener to be set whenever this message is delivered.
                    fragment.listener.refreshList();
                    break;
                case 6:
                    // Restore the list's position
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            MessageListFragment.setDirty(fragment, true);
                            // If the handler already runs on the UI thread, runOnUiThread runs
                            // this immediately rather than queueing it.
                            fragment.listView.onRestoreInstanceState((Parcelable) msg.obj);
                        }
                    });
                    break;
                case 7: {
                    MessageReference messageReference = (MessageReference) msg.obj;
                    // Requires listener to be set whenever this message is delivered.
                    fragment.listener.openMessage(messageReference);
                    break;
                }
                case 8:
                    fragment.startLoader();
                    break;
                case 9:
                    fragment.refreshAll();
                    break;
                case 10:
                    MessageListFragment.setFolderName(fragment, (String) msg.obj);
                    break;
                case 11:
                    fragment.clearSelectedFlags((Boolean) msg.obj);
                    break;
                case 12:
                    fragment.invalidateStatusBar();
                    break;
                case 13: {
                    if (MessageListFragment.getStatusBarView(fragment) != null) {
                        MessageListFragment.getStatusBarView(fragment).invalidate();
                    }
                    break;
                }
                case 14: {
                    // Unboxed without a null check. This relies on postRefresh always sending a
                    // non-null Boolean.
                    Boolean isPending = (Boolean) msg.obj;
                    // A true value marks refreshing at once, then after 200 ms sets the pending
                    // refresh flag only if a load is still pending. A false value clears the
                    // pending flag directly. The delayed runnable holds the fragment strongly for
                    // those 200 ms.
                    if (isPending) {
                        MessageListFragment.setRefreshing(fragment, true);

                        postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (MessageListFragment.isLoadPending(fragment)) {
                                    MessageListFragment.setPendingRefresh(fragment, true);
                                }
                            }
                        }, 200L);
                        break;
                    }
                    MessageListFragment.setPendingRefresh(fragment, isPending);
                    break;
                }
                default:
                    break;
            }
        }

        public void postRefreshHeader() {
            sendMessage(Message.obtain(this, 2));
        }

        public void postCancel() {
            sendMessage(Message.obtain(this, 4));
        }

        public void postStartLoader() {
            sendMessage(Message.obtain(this, 8));
        }

        public void restoreListPosition() {
            final MessageListFragment fragment = weakFragment.get();
            if (fragment != null) {
                // The saved state is copied into the message before the field is cleared, so each
                // saved state is restored at most once. A second call before a new save sends
                // null.
                Message msg = Message.obtain(this, 6, fragment.listState2);

                // Clear the saved state
                fragment.listState2 = null;

                sendMessage(msg);
            }
        }

        public void requestPage(int directionId, boolean showProgress, MailAccount.FilterType filterType) {
            postPageRequest(directionId, showProgress, filterType, false);
        }

        public void postPageRequest(int directionId, boolean showProgress, MailAccount.FilterType filterType, boolean paging) {
            // Page requests are posted as runnables rather than numbered messages. The paging flag
            // is false here and true only when it comes from onPageRequested.
            post(new PageRequestRunnable(this, paging, directionId, showProgress, filterType));
        }

        public void postRefresh(boolean refresh) {
            sendMessage(Message.obtain(this, 14, Boolean.valueOf(refresh)));
        }

        /**
         * Sends the message of the given kind again, replacing one still waiting: many calls in a
         * row are handled once.
         */
        public void update(int what) {
            removeMessages(what);
            sendMessage(Message.obtain(this, what));
        }

        /** Tells the host, on the handler's thread, which message the list now opens. */
        public void notifyMessageOpened(final MessageReference reference) {
            post(new Runnable() {
                @Override
                public void run() {
                    MessageListFragment fragment = weakFragment.get();
                    if (fragment != null && fragment.listener != null) {
                        fragment.listener.onMessageOpened(reference);
                    }
                }
            });
        }

        /** Shows the list's empty view: the load brought nothing to show. */
        public void showEmptyState() {
            post(new Runnable() {
                @Override
                public void run() {
                    MessageListFragment fragment = weakFragment.get();
                    if (fragment != null && fragment.emptyView != null) {
                        fragment.emptyView.setVisibility(View.VISIBLE);
                    }
                }
            });
        }

        /**
         * Restores the list position saved before the reload, once: the saved state is handed to
         * the position restore (message 6) and cleared.
         */
        public void flushPending() {
            MessageListFragment fragment = weakFragment.get();
            if (fragment != null && fragment.savedListState != null) {
                Message msg = Message.obtain(this, 6, fragment.savedListState);
                fragment.savedListState = null;
                sendMessage(msg);
            }
        }

        /**
         * A page request run on the handler's thread: the list's footer takes the page state
         * (directionId is the footer's progress code); a null filter means the list's own.
         */
        public static class PageRequestRunnable implements Runnable {
            public final MessageHandler handler;
            public final boolean paging;
            public final int directionId;
            public final boolean showProgress;
            public final MailAccount.FilterType filterType;

            public PageRequestRunnable(MessageHandler handler, boolean paging, int directionId, boolean showProgress,
                                       MailAccount.FilterType filterType) {
                this.handler = handler;
                this.paging = paging;
                this.directionId = directionId;
                this.showProgress = showProgress;
                this.filterType = filterType;
            }

            @Override
            public void run() {
                MessageListFragment fragment = handler.weakFragment.get();
                if (fragment == null || fragment.getActivity() == null) {
                    return;
                }
                fragment.updateFooter(directionId, showProgress, filterType != null ? filterType : fragment.filterType, paging);
            }
        }
    }

    /*
     * Members that the merged pieces call under these names. Static helpers read or set a
     * field of the given fragment (setters return nothing here unless a caller uses the value);
     * the instance helpers below them delegate to the fuller members above.
     */
    /**
     * The user has agreed: the summary of the conversation shown is requested now (not through
     * summarizeThread again, which would ask for consent once more).
     */
    public static void applySummaryLine(MessageListFragment fragment, String threadUid, String label) {
        fragment.summarizeConversations();
    }

    public static LocalStore.MessageRecord getAccountRef(MessageListFragment fragment) {
        return fragment.accountRef;
    }

    public static AbstractThread getMessageSource(MessageListFragment fragment) {
        return fragment.messageSource;
    }

    public static View getContentView(MessageListFragment fragment) {
        return fragment.contentView;
    }

    public static void setClickPending(MessageListFragment fragment, boolean pending) {
        fragment.clickPending = pending;
    }

    /** A dismiss is pending once the edit bar was asked to hide and no action mode is open, so the host UI comes back at the end. */
    public static boolean isPendingDismiss(MessageListFragment fragment) {
        return fragment.bottomBarHidden && fragment.actionMode == null;
    }

    /** An action picked in the reply footer runs as the same action of the bottom bar. */
    public static void handleActionClick(MessageListFragment fragment, int actionId) {
        fragment.handleBarAction(actionId);
    }

    public static void performRefresh(MessageListFragment fragment, boolean userRequest) {
        fragment.refreshFromNetwork(userRequest);
    }

    /**
     * The footer's "load more": asks the controller for older messages of the folder shown, by the
     * filter in use. Without an account or folder there is nothing to load.
     */
    public static void loadMore(MessageListFragment fragment) {
        MailAccount account = fragment.currentFolder;
        String folder = fragment.folderName;
        if (account == null || StringUtils.isEmpty(folder)) {
            return;
        }
        fragment.uiHandler.postLoading(true);
        if (fragment.filterType == MailAccount.FilterType.UNREAD) {
            fragment.messageController.loadMoreUnread(account, folder, fragment.controllerListener, null, false);
        } else if (fragment.filterType == MailAccount.FilterType.FLAGGED) {
            fragment.messageController.loadMoreFlagged(account, folder, fragment.controllerListener, null, false);
        } else {
            fragment.messageController.loadMoreAll(account, folder, fragment.controllerListener, null, false);
        }
    }

    /** Opens the HTML of a message (its source) in the in-app web view. */
    public static void openSource(MessageListFragment fragment, String html, String source) {
        Activity activity = fragment.getActivity();
        if (activity == null || html == null) {
            return;
        }
        Intent intent = new Intent(activity, WebViewActivity.class);
        intent.setData(Uri.parse("data:text/html;charset=utf-8;base64,"
                + android.util.Base64.encodeToString(html.getBytes(java.nio.charset.StandardCharsets.UTF_8), android.util.Base64.NO_WRAP)));
        intent.putExtra(WebViewActivity.EXTRA_TITLE, source);
        activity.startActivity(intent);
    }

    /** Tags edited in the list are sent to the conversations, as the tag screen's result is. */
    public static void saveTagsJson(MessageListFragment fragment, String json) {
        if (json != null) {
            fragment.applyTagsToConversations(json);
        }
    }

    /** Tells the message view that the tags changed, with the tags the list holds now. */
    public static void notifyTagsChanged(MessageListFragment fragment) {
        EventBus.getDefault().post(new TagsUpdateEvent(new Gson().toJson(fragment.getTags(), Tag[].class)));
    }

    /** The message count of the row's thread and whether all of it is read. */
    public ThreadSummary getThreadInfo(Cursor cursor) {
        return new ThreadSummary(getThreadCount(cursor), !isUnread(cursor));
    }

    /** A filter is in force when the list shows less than all messages or all contacts. */
    public boolean isFilterActive() {
        return filterType != MailAccount.FilterType.ALL
                || (searchMode != null && searchMode != ContactSuggestionAdapter.SearchMode.ALL);
    }

    /** Remembers the account and folder that the list is about to show. */
    public void applyAccountFolder(String accountUuid, String folderName) {
        this.accountUuid = accountUuid;
        this.currentFolder = preferences.getAccount(accountUuid);
        this.folderName = folderName;
    }

    /** Shows the named folder of the account with that uuid in this list. */
    public void showFolder(String accountUuid, String folderName) {
        if (preferences.getAccount(accountUuid) == null) {
            return;
        }
        applyAccountFolder(accountUuid, folderName);
        LocalSearch search = new LocalSearch(folderName);
        search.addAccountUuid(accountUuid);
        search.addAllowedFolder(folderName);
        resetAndLoad(search, true, false);
    }

    /** Shows the inbox of the account with that uuid. */
    public void openAccount(String uuid) {
        MailAccount account = preferences.getAccount(uuid);
        if (account != null) {
            showFolder(uuid, account.getInboxFolderName());
        }
    }

    public String getFolderDisplayName(String name) {
        return FolderNames.getDisplayName(getActivity(), currentFolder, name);
    }

    /** Closes the reply footer's panel and the bottom bar's panel, where open. */
    public void closePopups() {
        if (resourceProvider != null && resourceProvider.isShowing()) {
            resourceProvider.hide();
        }
        if (panelController != null && panelController.isShowing()) {
            panelController.hide();
        }
    }

    /** The filter list closes once a filter is picked. */
    public void resetFilterViews() {
        if (filterLayout != null) {
            filterLayout.setVisibility(View.GONE);
        }
    }

    /** Tells the host that the list now shows another selection of messages. */
    public void notifyListSelected() {
        if (listener != null) {
            listener.onListChanged();
        }
    }

    /** Rows take touches again (or not) while a swipe is open in selection mode. */
    public void setListInteractionEnabled(boolean enabled) {
        if (listView != null) {
            listView.setEnabled(enabled);
        }
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setEnabled(enabled);
        }
    }

    /** Hides the sticky header above the list, sliding it up when animate is set. */
    public void hideStickyBar(boolean animate) {
        final View bar = stickyHeaderView;
        if (bar == null || bar.getVisibility() != View.VISIBLE) {
            return;
        }
        if (animate) {
            bar.animate().translationY(-bar.getHeight()).setDuration(200L).withEndAction(new Runnable() {
                @Override
                public void run() {
                    bar.setVisibility(View.GONE);
                    bar.setTranslationY(0f);
                }
            });
        } else {
            bar.setVisibility(View.GONE);
        }
    }

    /** While rows are being edited (selection mode), pull to refresh is off. */
    public void setEditModeEnabled(boolean enabled) {
        editMode = enabled;
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setEnabled(!enabled);
        }
    }

    /** Opens the writing assistant to draft a reply to the message shown. */
    public final void generateGemReply() {
        LocalStore.MessageRecord message = displayedMessage;
        FragmentActivity activity = getActivity();
        if (message == null || !(activity instanceof MessageList)) {
            return;
        }
        GemData request = new GemData.RequestBuilder()
                .setMessageUid(message.getUid())
                .setAccountUuid(currentFolder != null ? currentFolder.getUuid() : accountUuid)
                .setAction("reply")
                .setTitle(message.getSubject())
                .build();
        GemAssistDialog dialog = new GemAssistDialog();
        Bundle bundle = new Bundle();
        bundle.putSerializable("gem_node", GemAssistDialog.NodeType.GENERATIVE);
        bundle.putSerializable("gem_data", request);
        dialog.setArguments(bundle);
        dialog.show(((MessageList) activity).getSupportFragmentManager(), "myapp:tag");
    }

    /** Summarises the message shown, from its loaded body. */
    public final void summarizeMessage() {
        AnalyticsLogger.logPremiumGemClicked("conversation_view", "summarize", "gem_summarize");
        LocalStore.MessageRecord message = displayedMessage;
        if (message != null) {
            showSummary(message.getContent(), message.getSubject());
        }
    }

    /** Marks the one message done in its account, as the bar and swipe actions do. */
    public void markMessageDone(MessageItem message) {
        MailFolder folder = message.getFolder();
        String accountUuid = folder != null && folder.getAccount() != null ? folder.getAccount().getUuid() : this.accountUuid;
        markItemDone(accountUuid, message, appContext.getContentResolver(), appContext, "list");
    }

    public static MessageControllerListener controllerListenerOf(MessageListFragment fragment) {
        return fragment.controllerListener;
    }

    public static MessageItem selectedMessageOf(MessageListFragment fragment) {
        return fragment.selectedMessage;
    }

    public static ProgressDialogFragment progressDialogOf(MessageListFragment fragment) {
        return fragment.progressDialog;
    }

    /** The view the imail footer's panel is anchored to: the footer itself. */
    public static View getAnchorView(MessageListFragment fragment) {
        return fragment.footerView3;
    }

    public static FooterModel getPanelController(MessageListFragment fragment) {
        return fragment.panelController;
    }

    public static LocalStore.MessageRecord getDisplayedMessage(MessageListFragment fragment) {
        return fragment.displayedMessage;
    }

    /** The filter positions are the per-loader time bounds kept in cursorIds. */
    public static Long[] getFilterPositions(MessageListFragment fragment) {
        return fragment.cursorIds;
    }

    public static void setFilterPositions(MessageListFragment fragment, Long[] positions) {
        fragment.cursorIds = positions;
    }

    public static void restartAccountLoad(MessageListFragment fragment) {
        fragment.restartLoader(true);
    }

    public static HashSet<String> getPendingKeys(MessageListFragment fragment) {
        return fragment.pendingMessageIds;
    }

    public static void setRefreshFlag(MessageListFragment fragment, boolean value) {
        fragment.refreshPending = value;
    }

    /** The time bound that updateTimeBound last computed; a snooze that ends before it is stale. */
    public static long getReferenceTime(MessageListFragment fragment) {
        Long bound = fragment.lastSelectedId;
        return bound != null ? bound : 0L;
    }

    public static StatusBarView getStatusBarView(MessageListFragment fragment) {
        return fragment.getStatusBarView();
    }

    /** A row stands for a cluster when its thread count column holds more than one message. */
    public static boolean isClusterDateColumn(MessageListFragment fragment, Cursor cursor) {
        return cursor != null && cursor.getColumnCount() > MIN_COLUMN_COUNT && cursor.getInt(48) > 1;
    }

    /** A row from another folder than the one shown is bound as a link to that folder. */
    public static boolean isLinkItem(MessageListFragment fragment, Cursor cursor) {
        return fragment.isFromOtherFolder(cursor);
    }

    /** A row holding one message has nothing to expand, so it is bound as a plain row. */
    public static boolean isSingleItem(MessageListFragment fragment, Cursor cursor) {
        return fragment.getThreadCount(cursor) <= 1;
    }

    public static boolean isLoadPending(MessageListFragment fragment) {
        return fragment.hasPendingLoad || fragment.isLoading;
    }

    public static void markSpam(MessageListFragment fragment, MessageItem item) {
        fragment.markMessageAsSpam(item);
    }

    public static void markUnSpam(MessageListFragment fragment, MessageItem item) {
        fragment.markAsNotSpam(Collections.singletonList(item));
    }

    public static void markThreadNotDone(MessageListFragment fragment, int position) {
        fragment.undoItem(position);
    }

    public static void showMoveDialog(MessageListFragment fragment, MessageItem item) {
        fragment.pendingActionMessage = item;
        fragment.performMoveAction(Collections.singletonList(item), false, fragment.conversationMode);
    }

    public static void setDirty(MessageListFragment fragment, boolean value) {
        fragment.dirty = value;
    }

    public static void setFolderName(MessageListFragment fragment, String name) {
        fragment.folderName = name;
    }

    public static void setIsSwipeMode(MessageListFragment fragment, boolean value) {
        fragment.isSwipeEnabled = value;
    }

    public static void setListLoading(MessageListFragment fragment, boolean loading) {
        fragment.isLoading = loading;
        fragment.showLoadingFooter(loading);
        callUpdateRefreshState(fragment, loading);
    }

    public static void setRefreshing(MessageListFragment fragment, boolean refreshing) {
        fragment.setRefreshing(refreshing);
    }

    public static void setPendingRefresh(MessageListFragment fragment, boolean pending) {
        fragment.setPendingRefresh(pending);
    }

    public static void setSearchMode(MessageListFragment fragment, ContactSuggestionAdapter.SearchMode mode) {
        fragment.searchMode = mode;
    }

    public static ContactSuggestionAdapter.SearchMode getSearchMode(MessageListFragment fragment) {
        return fragment.searchMode;
    }

    public static void setSelectedItem(MessageListFragment fragment, MessageItem item) {
        fragment.selectedMessage = item;
    }

    public static void setSwipedHolder(MessageListFragment fragment, ConversationItemHolder holder) {
        fragment.pendingHolder = holder;
    }

    public static void setSwipeFinished(MessageListFragment fragment, boolean finished) {
        fragment.swipeFinished = finished;
    }

    public static void selectPosition(MessageListFragment fragment, int position) {
        fragment.selectPosition(position);
    }

    public static void archiveMessage(MessageListFragment fragment, MessageItem message) {
        fragment.archiveMessage(message);
    }

    public static void archiveMessages(MessageListFragment fragment, List<MessageItem> messages) {
        fragment.archiveMessages(messages);
    }

    public static Tag[] getTags(MessageListFragment fragment, Cursor cursor) {
        return fragment.parseTags(cursor);
    }

    public static void updateTitle(MessageListFragment fragment, String title, boolean isSearch) {
        if (title != null) {
            fragment.title = title;
        }
        fragment.updateTitle();
    }

    public static void openSearch(MessageListFragment fragment) {
        fragment.openSearch();
    }

    /** The holder whose row was swiped last; cleared once the row is gone. */
    public ConversationItemHolder pendingHolder;
    public boolean swipeFinished;
    public boolean animating;
    public boolean animationRunning;

    public void summarizeThread(String threadUid, String label) {
        requestSummary(threadUid, label);
    }

    public FragmentActivity getHostActivity() {
        return getActivity();
    }

    public MailAccount accountFromCursor(Cursor cursor) {
        return getFolderFromCursor(cursor);
    }

    public MailAccount getAccount(Cursor cursor) {
        return getFolderFromCursor(cursor);
    }

    public MailAccount getFolder(Cursor cursor) {
        return getFolderFromCursor(cursor);
    }

    public String getAccountUuid(Cursor cursor) {
        return cursor.getString(16);
    }

    public long getMessageId(Cursor cursor) {
        return cursor.getLong(0);
    }

    public int getThreadCount(Cursor cursor) {
        return cursor.getColumnCount() > MIN_COLUMN_COUNT ? cursor.getInt(48) : 1;
    }

    public boolean isFlagged(Cursor cursor) {
        return cursor.getInt(9) == 1;
    }

    public boolean isUnread(Cursor cursor) {
        return cursor.getInt(8) != 1;
    }

    public void applyFilter(int visibility, boolean animate, MailAccount.FilterType type) {
        this.filterType = type;
        updateFilterBar(visibility, animate, type);
    }

    public void applyFilterAction(int visibility, boolean animate, MailAccount.FilterType type) {
        applyFilter(visibility, animate, type != null ? type : this.filterType);
    }

    public void setFilterType(int visibility, boolean animate, MailAccount.FilterType type) {
        applyFilter(visibility, animate, type);
    }

    /** Shows or hides the filter layout and remembers the filter it stands for. */
    public void updateFilterBar(int visibility, boolean animate, MailAccount.FilterType type) {
        if (filterLayout != null) {
            filterLayout.setVisibility(visibility);
        }
        if (type != null) {
            this.filterType = type;
        }
    }

    public void archiveSelected() {
        archiveMessages(getSelectedMessages());
    }

    public void deleteSelected() {
        deleteMessages(getSelectedMessages());
    }

    public void deleteSelectedMessages() {
        deleteMessages(getSelectedMessages());
    }

    public void archiveMessages(List<MessageItem> messages, boolean clusterMode, boolean forceClose) {
        archiveEntries(messages, clusterMode, forceClose);
    }

    public void deleteMessages(List<MessageItem> messages, boolean clusterMode, boolean ignoreClusterConfirm) {
        performDelete(messages, clusterMode, ignoreClusterConfirm);
    }

    public void moveClusterMessages(List<MessageItem> messages, boolean clusterMode, boolean confirmed) {
        performMoveAction(messages, false, clusterMode);
    }

    /**
     * The spam dialog's choice: the messages go to spam, and a rule sends the next mail of each
     * sender (0), of its domain (1) or of its top-level domain (2) there too.
     */
    public void markAsSpam(List<MessageItem> messages, int trustLevel) {
        markAsSpam(messages);
        for (Map.Entry<MailAccount, List<MessageItem>> entry : groupByFolder(messages).entrySet()) {
            MailAccount account = entry.getKey();
            String spamFolder = account.getSpamFolderName();
            if ("-NONE-".equals(spamFolder)) {
                continue;
            }
            HashSet<String> handledSenders = new HashSet<>();
            for (MessageItem message : entry.getValue()) {
                Address[] from = message.getFrom();
                String sender = from != null && from.length > 0 && from[0] != null ? from[0].getAddress() : null;
                if (TextUtils.isEmpty(sender) || !handledSenders.add(sender)) {
                    continue;
                }
                if (trustLevel == 0) {
                    messageController.moveSenderToSpam(account, sender, spamFolder, 0);
                } else if (trustLevel == 1) {
                    messageController.moveDomainToSpam(account, sender, spamFolder, 1);
                } else {
                    messageController.replaceRuleWithSpam(account, FilterRuleRegistry.getTld(FilterRuleRegistry.normalizeDomain(sender)), spamFolder, 2);
                }
            }
        }
    }

    public void reportSpam(List<MessageItem> messages) {
        markAsSpam(messages);
    }

    /** Moves the messages of each account back to that account's inbox. */
    public void markAsNotSpam(List<MessageItem> messages) {
        for (Map.Entry<MailAccount, List<MessageItem>> entry : groupByFolder(messages).entrySet()) {
            moveListToFolder(entry.getValue(), entry.getKey().getInboxFolderName());
        }
    }

    public void restoreMessages(List<MessageItem> messages, String folderName) {
        moveList(messages, folderName, conversationMode, true);
    }

    public void restoreMessages(List<MessageItem> messages) {
        if (currentFolder != null) {
            restoreMessages(messages, currentFolder.getInboxFolderName());
        }
    }

    public void removeMessages(List<MessageItem> messages) {
        deleteMessages(messages);
    }

    public String buildMessageKey(String accountUuid, long folderId, String uid) {
        return accountUuid + ":" + folderId + ":" + uid;
    }

    public void clearCache() {
        clearItemCache();
    }

    public void cancelPendingTask() {
        Future<?> task = loadTask;
        if (task != null) {
            task.cancel(true);
        }
        clearFutureReference();
    }

    public boolean checkSelection(boolean all) {
        if (all) {
            return hasAllSelected();
        }
        return selectedIds != null && !selectedIds.isEmpty();
    }

    public CursorAdapter getMessageAdapter() {
        return cursorAdapter;
    }

    /** A cancelled confirmation drops whatever action was waiting for it. */
    public void finishDialog(int dialogId, boolean confirmed) {
        if (!confirmed) {
            pendingBulkAction = false;
            confirmDelete = false;
            selectedMessage = null;
            selectedItem = null;
            pendingActionMessage = null;
        }
    }

    public ListView findMessageList(View view) {
        return findListView(view);
    }

    public StatusBarView getStatusBarView() {
        if (statusBarView == null && getActivity() != null) {
            statusBarView = getStatusBar();
        }
        return statusBarView;
    }

    public Long getSyncTimestamp() {
        return lastSyncTime;
    }

    public boolean isThreadedMode() {
        return isThreaded();
    }

    public boolean isConversationsEnabled() {
        return shouldShowConversations();
    }

    public boolean showsClusters() {
        return conversationMode && shouldShowConversations();
    }

    public boolean isConversationListDisabled() {
        return !conversationMode;
    }

    public boolean isClusterSelectionAllowed() {
        return conversationMode && isSwipeEnabled();
    }

    public boolean canDeleteConversations() {
        return conversationMode && !isErrorFolder();
    }

    public boolean isPickerMode() {
        return singleSelect;
    }

    public boolean isEmbedded() {
        return calledFromParentThread;
    }

    public boolean isFlagged() {
        return flagFilter;
    }

    public boolean isPendingRefresh() {
        return pendingRefresh;
    }

    public boolean isListEmpty() {
        return cursorAdapter == null || cursorAdapter.isEmpty();
    }

    public void showEmptyView() {
        if (emptyView != null) {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    public void refreshEmptyView() {
        updateEmptyView(cursorAdapter != null ? cursorAdapter.getCount() : 0);
    }

    public boolean isLongClickDisabled() {
        return batchMode;
    }

    public boolean isMarkAllVisible() {
        return hasAllSelected();
    }

    public boolean isPullToRefreshEnabled() {
        return !isLocalSearch || isRemoteSearch();
    }

    public boolean isRefreshRunning() {
        return isRefreshing || refreshing;
    }

    public boolean isSearchResult() {
        return isLocalSearch || isSearchActivity();
    }

    public boolean isSearching() {
        return searchQuery != null && searchQuery.length() > 0;
    }

    public boolean isSearchMode() {
        return isSearchActivity();
    }

    public boolean isVirtualFolder() {
        return specialFolder == MailAccount.SpecialFolder.LATER || specialFolder == MailAccount.SpecialFolder.DONE;
    }

    public boolean isNewerThanSelected(Cursor cursor) {
        Long bound = lastSelectedId;
        return bound != null && cursor.getLong(31) > bound;
    }

    public boolean isCurrentAccount(String uuid) {
        return uuid != null && uuid.equals(accountUuid);
    }

    public void setLoadingState(boolean loading) {
        this.loading = loading;
        showLoadingFooter(loading);
    }

    public void updateLoadingState(boolean loading) {
        setLoadingState(loading);
    }

    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(refreshing);
        }
    }

    public void updateRefreshState(boolean refreshing) {
        updateRefresh(refreshing);
    }

    public void setListTouchEnabled(boolean enabled) {
        listEnabled = enabled;
        if (listView != null) {
            listView.setEnabled(enabled);
        }
    }

    public void setSelectionAndUpdate(boolean enable) {
        setSelectionMode(enable);
        updateSelectionState();
    }

    public void updateSelectionMode(boolean enable) {
        isSelectionMode = enable;
        updateSelectionActions();
    }

    public void showActionMode() {
        if (actionMode == null && getActivity() instanceof AppCompatActivity) {
            actionMode = ((AppCompatActivity) getActivity()).startSupportActionMode(actionModeCallback);
        }
        updateActionMode();
    }

    public void onActionModeStarted() {
        isActionModeActive = true;
    }

    public void setActionModeColor(int color) {
        tintActionBar(color);
    }

    public void selectAll() {
        setSelectionMode(true);
    }

    public void deselectAll() {
        clearSelection();
    }

    public void cancelSelection() {
        clearSelection();
    }

    public void selectMessage(MessageItem message) {
        selectedItem = message;
        highlightMessage(message);
    }

    public void performActionOnItems(List<MessageItem> messages) {
        processMessages(messages);
    }

    public void submitConversations(List<MessageItem> messages) {
        processMessages(messages);
    }

    public void snoozeMessage(MessageItem message) {
        pendingActionMessage = message;
        showDialog(7);
    }

    public void showSingleSpamDialog(MessageItem message) {
        showMarkAsSpamDialog(Collections.singletonList(message), true);
    }

    public void initFromState(boolean restored) {
        this.restored = restored;
        if (!restored) {
            initFromSearch();
        }
    }

    public void restoreState() {
        restoreState(savedState);
    }

    public void tryInitLoader() {
        if (!loaderStarted) {
            loaderStarted = true;
            initLoaders();
        }
    }

    public void restoreLastClosedCursor() {
        Cursor cursor = lastClosedCursor;
        lastClosedCursor = null;
        if (cursor != null && cursorAdapter != null && !cursor.isClosed()) {
            cursorAdapter.swapCursor(cursor);
        }
    }

    public MailAccount getFolder(String name, MailAccount account) {
        FolderAdapter folder = createFolderView(name, account);
        return folder != null ? folder.account : account;
    }

    public int toSourcePosition(int position) {
        return toAdapterPosition(position);
    }

    /** Redraws the rows, so that they show the selection as it now stands. */
    public void refreshViews() {
        refreshAdapters();
    }

    public void updateList(boolean force) {
        restartLoader(force);
    }

    public void onRefreshRequested() {
        refreshFromNetwork(true);
    }

    public void updateMessageHeader() {
        updateHeaderAndFooter();
    }

    public void resetList() {
        resetListView();
    }

    public void showProgress(boolean show) {
        showLoadingFooter(show);
    }

    public void openPosition(int position) {
        openMessageAt(position);
    }

    public String buildSelection(String first, String second, String third) {
        return joinPath(first, second, third);
    }

    public void refreshListState() {
        refreshList();
    }

    public void refreshHeader() {
        updateHeaderAndFooter();
    }

    /** The Message-ID header of a conversation row's message ("" when it has none). */
    public static String messageIdOf(ConversationItems.ConversationMessageItem item) {
        MessageItem[] messages = messagesOf(item);
        try {
            String id = messages.length > 0 ? messages[0].getMessageId() : null;
            return id != null ? id : "";
        } catch (MessagingException e) {
            return "";
        }
    }

    /** The messages a conversation row stands for: the local message of its item. */
    public static MessageItem[] messagesOf(ConversationItems.ConversationMessageItem item) {
        if (item.infraItem == null) {
            return new MessageItem[0];
        }
        return new MessageItem[]{item.infraItem.toLocalMessage()};
    }

    public static void setConversationItems(MessageListFragment fragment, ConversationItems items) {
        fragment.adapter = items;
    }

    // The state of the thread shown, as its loader found it: all read, any starred, any replied.
    public boolean threadRead;
    public boolean threadStarred;
    public boolean threadReplied;

    public static void setFirstFlag(MessageListFragment fragment, boolean value) {
        fragment.threadRead = value;
    }

    public static void setSecondFlag(MessageListFragment fragment, boolean value) {
        fragment.threadStarred = value;
    }

    public static void setThirdFlag(MessageListFragment fragment, boolean value) {
        fragment.threadReplied = value;
    }

    /**
     * A filter chosen outside the filter bar: the search text and whether only flagged mail is
     * shown. The list reloads when either changed.
     */
    public void updateFilterState(String value, boolean flagChecked) {
        MailAccount.FilterType type = flagChecked ? MailAccount.FilterType.FLAGGED : MailAccount.FilterType.ALL;
        boolean changed = !TextUtils.equals(value, lastSearchText) || type != filterType;
        lastSearchText = value;
        filterType = type;
        if (changed) {
            startLoader();
        }
    }

    /**
     * Expands or collapses a conversation cluster row: an expanded row holds the cluster's
     * conversations (its text sources), a collapsed one none. The toggle icon follows, and the
     * row's preview pager is shown or hidden to match.
     */
    public void toggleCluster(ExpandableItemHolder holder, ConversationData selection, int position, ImageView toggle,
                              String folderId, long lastTimestamp) {
        if (selection == null || holder == null) {
            return;
        }
        List<TextSource> sources = selection.getSources();
        boolean expand = sources == null || sources.isEmpty();
        if (expand) {
            List<TextSource> loaded = selection.getTextSources();
            selection.sources = loaded != null ? new ArrayList<>(loaded) : new ArrayList<TextSource>();
        } else {
            sources.clear();
        }
        if (toggle != null) {
            UiUtils.setDrawableRes(toggle, expand ? com.belroria.blue.R.drawable.cluster_minus : com.belroria.blue.R.drawable.cluster_plus);
        }
        binder.updatePreviewVisibility(holder, selection);
    }

    public void beforeDataSetChanged() {
        rebuildingMap = true;
    }

    public void afterDataSetChanged() {
        rebuildingMap = false;
    }

    public void updateActionBar(boolean show) {
        updateActionBarTitle();
    }

    public boolean isUnifiedInbox() {
        return !singleAccountMode && accountUuids != null && accountUuids.length > 1;
    }

    /*
     * Helpers for the loader callbacks, the row binder and the adapter: each reads or sets the
     * fragment state the loaders share (one slot per account in the parallel arrays that
     * initLoaders allocates: cursors, loaded flags, reload flags, count-match flags, time bounds).
     */
    public static void assignProgressDialog(MessageListFragment fragment, ProgressDialogFragment dialog) {
        fragment.progressDialog = dialog;
    }

    public static Cursor[] getCursorArray(MessageListFragment fragment) {
        return fragment.cursors;
    }

    /** Loaded flags: areAllFlagsSet reads the same array. */
    public static boolean[] getLoadedFlags(MessageListFragment fragment) {
        return fragment.expandedMessages;
    }

    public static boolean[] getReloadFlags(MessageListFragment fragment) {
        return fragment.selectedFlags;
    }

    public static boolean[] getCountMatchFlags(MessageListFragment fragment) {
        return fragment.checkedMessages;
    }

    public static Long[] getCursorIds(MessageListFragment fragment) {
        return fragment.cursorIds;
    }

    public static void setLoaderIds(MessageListFragment fragment, Long[] ids) {
        fragment.cursorIds = ids;
    }

    public static int getPendingPosition(MessageListFragment fragment) {
        return fragment.pendingPosition;
    }

    public static boolean isPendingScroll(MessageListFragment fragment) {
        return fragment.hasPendingScroll;
    }

    public static boolean isInitialLoad(MessageListFragment fragment) {
        return fragment.isFirstLoad;
    }

    public static ConversationAdapter getConversationAdapter(MessageListFragment fragment) {
        return fragment.accountLoader;
    }

    public static void setConversationAdapter(MessageListFragment fragment, ConversationAdapter adapter) {
        fragment.accountLoader = adapter;
    }

    public static ConversationItems getConversationItems(MessageListFragment fragment) {
        return fragment.adapter;
    }

    public static LocalStore.MessageRecord getCurrentMessage(MessageListFragment fragment) {
        return fragment.accountRef;
    }

    public static String getPreviousMessageId(MessageListFragment fragment) {
        return fragment.previousMessageId;
    }

    public static void setPreviousMessageId(MessageListFragment fragment, String id) {
        fragment.previousMessageId = id;
    }

    public static boolean isAllMarked(MessageListFragment fragment) {
        return fragment.allMarked;
    }

    public static void setAllMarked(MessageListFragment fragment, boolean value) {
        fragment.allMarked = value;
    }

    public static LocalStore.MessageRecord getBackLinkMessage(MessageListFragment fragment) {
        return fragment.backLinkMessage;
    }

    public static void setBackLinkMessage(MessageListFragment fragment, LocalStore.MessageRecord message) {
        fragment.backLinkMessage = message;
    }

    public static boolean isBackLinkPending(MessageListFragment fragment) {
        return fragment.backLinkPending;
    }

    public static void setIdColumnIndex(MessageListFragment fragment, int index) {
        fragment.idColumnIndex = index;
    }

    public static String getSubjectText(MessageListFragment fragment) {
        return fragment.subtitleText;
    }

    public static void setSubjectText(MessageListFragment fragment, String text) {
        fragment.subtitleText = text;
    }

    public static View getLoadingFooter(MessageListFragment fragment) {
        return fragment.footerProgress;
    }

    public static void setLoadingFooter(MessageListFragment fragment, View footer) {
        fragment.footerProgress = footer;
    }

    public static View createLoadingFooter(MessageListFragment fragment) {
        return fragment.getFooterView(fragment.listView);
    }

    public static void hideLoading(MessageListFragment fragment) {
        if (fragment.loadingView != null) {
            fragment.loadingView.setVisibility(View.GONE);
        }
    }

    public static View getLinkRow(MessageListFragment fragment) {
        return fragment.headerView2;
    }

    public static View getTasksContainer(MessageListFragment fragment) {
        return fragment.fragmentView;
    }

    public static void updateTasksView(MessageListFragment fragment) {
        fragment.updateEmptyTasksView();
    }

    public static ConversationItemHolder getOpenHolder(MessageListFragment fragment) {
        return fragment.expandedHolder;
    }

    public static void setSelectedHolder(MessageListFragment fragment, ConversationItemHolder holder) {
        fragment.expandedHolder = holder;
    }

    public static void setBusy(MessageListFragment fragment, boolean busy) {
        fragment.isBusy = busy;
    }

    public static BluePreferences getPreferences(MessageListFragment fragment) {
        return fragment.preferences;
    }

    public static boolean isSplitSelectionPending(MessageListFragment fragment) {
        return fragment.restoreSelection;
    }

    public static void setPendingSelection(MessageListFragment fragment, boolean pending) {
        fragment.restoreSelection = pending;
    }

    public static boolean isClusterOnly(MessageListFragment fragment) {
        return fragment.threadedList;
    }

    public static boolean canShowThreads(MessageListFragment fragment) {
        return fragment.threadingEnabled;
    }

    public static boolean isUnifiedInbox(MessageListFragment fragment) {
        return fragment.isUnifiedInbox();
    }

    public static boolean isUnifiedView(MessageListFragment fragment) {
        return fragment.isUnifiedInbox();
    }

    public static LocalSearch getFilterKey(MessageListFragment fragment) {
        return fragment.localSearch2;
    }

    public static MailAccount.SortType getSortType(MessageListFragment fragment) {
        return fragment.sortType;
    }

    public static ContactSuggestionAdapter.SearchMode getFilterMode(MessageListFragment fragment) {
        return fragment.searchMode;
    }

    public static long getSelectedAccountId(MessageListFragment fragment) {
        return fragment.selectedAccountId;
    }

    public static long getDefaultAccountId(MessageListFragment fragment) {
        return fragment.defaultAccountId;
    }

    public static long getLastAccountId(MessageListFragment fragment) {
        return fragment.lastAccountId;
    }

    public static long getSelectedThreadId(MessageListFragment fragment) {
        return fragment.selectedThreadId;
    }

    public static Long getPageLimit(MessageListFragment fragment) {
        return fragment.pageLimit;
    }

    public static long getLastItemId(MessageListFragment fragment) {
        return fragment.lastItemId;
    }

    public static void setLastItemId(MessageListFragment fragment, long id) {
        fragment.lastItemId = id;
    }

    public static boolean hasPendingLoad(MessageListFragment fragment) {
        return fragment.hasPendingLoad;
    }

    public static boolean hasSelectedThread(MessageListFragment fragment) {
        return fragment.selectedThreadId > 0L;
    }

    public static void setAutoRefresh(MessageListFragment fragment, boolean value) {
        fragment.autoRefreshEnabled = value;
    }

    public static void notifyListChanged(MessageListFragment fragment) {
        fragment.notifyListUpdated();
    }

    public static void setListCursor(MessageListFragment fragment, Cursor cursor) {
        if (fragment.cursorAdapter != null) {
            fragment.cursorAdapter.swapCursor(cursor);
        }
    }

    public static void updateFromCursor(MessageListFragment fragment, Cursor cursor) {
        fragment.resultCount = cursor != null ? cursor.getCount() : 0;
        fragment.updateEmptyView(fragment.resultCount);
    }

    public static void updateFooterState(MessageListFragment fragment) {
        fragment.updateHeaderAndFooter();
    }

    public static void showLocalImailFooter(MessageListFragment fragment) {
        fragment.refreshImailFooter();
    }

    public static String getCacheKey(MessageListFragment fragment, Cursor cursor) {
        return fragment.formatFolderPath(cursor);
    }

    public static String getGroupKey(MessageListFragment fragment, Cursor cursor) {
        return fragment.formatFolderPath(cursor);
    }

    public static MailAccount getAccount(MessageListFragment fragment, Cursor cursor) {
        return fragment.getFolderFromCursor(cursor);
    }

    public static MailAccount accountFromCursor(MessageListFragment fragment, Cursor cursor) {
        return fragment.getFolderFromCursor(cursor);
    }

    public static Set<String> getExpandedKeys(MessageListFragment fragment) {
        return fragment.expandedKeys;
    }

    public static String getPreviewKey(MessageListFragment fragment, String accountUuid, String folderName, String uid) {
        return fragment.joinPath(accountUuid, folderName, uid);
    }

    public static int getPriorityFlag(MessageListFragment fragment, Cursor cursor) {
        return cursor.getInt(22);
    }

    public static int getFlaggedState(MessageListFragment fragment, Cursor cursor) {
        return cursor.getInt(9);
    }

    public static long getSnoozeTime(MessageListFragment fragment, Cursor cursor) {
        return cursor.getLong(19);
    }

    public static boolean[] getCheckedPositions(MessageListFragment fragment) {
        return fragment.checkedPositions;
    }

    public static List<ConversationItemHolder> getBoundHolders(MessageListFragment fragment) {
        return fragment.itemHolders;
    }

    public static ContactImageLoader getAvatarLoader(MessageListFragment fragment) {
        return fragment.avatarLoader;
    }

    public static ContactImageLoader getContactBadgeLoader(MessageListFragment fragment) {
        return fragment.avatarLoader;
    }

    public static int getMaxItemCount(MessageListFragment fragment) {
        return fragment.maxItemCount;
    }

    public static boolean isShowUnreadCount(MessageListFragment fragment) {
        return fragment.listener != null && fragment.listener.isShowContactPictures();
    }

    public static boolean shouldShowCountBadge(MessageListFragment fragment) {
        return fragment.conversationMode;
    }

    public static boolean shouldDescribeItemCount(MessageListFragment fragment) {
        return fragment.conversationMode && fragment.threadingEnabled;
    }

    public static boolean hasSnippetOverride(MessageListFragment fragment, String key) {
        return key != null && fragment.snippetOverrides.containsKey(key);
    }

    public static String getSnippetOverride(MessageListFragment fragment, String key) {
        return fragment.snippetOverrides.get(key);
    }

    public static int barHeight(MessageListFragment fragment) {
        return fragment.bottomBarHeight;
    }

    /** The edit bar is hidden while it stands off its place (showEditBottomBar slides it below). */
    public static boolean isBarHidden(MessageListFragment fragment) {
        return fragment.contentView.getTranslationY() != 0;
    }

    public static void setBarHidden(MessageListFragment fragment, boolean hidden) {
        fragment.bottomBarHidden = hidden;
    }

    /** A hide runs until the edit bar has reached its hidden place. */
    public static boolean isBarAnimating(MessageListFragment fragment) {
        return fragment.barAnimating && fragment.contentView.getTranslationY() != fragment.bottomBarHeight;
    }

    public static void setBarAnimating(MessageListFragment fragment, boolean animating) {
        fragment.barAnimating = animating;
    }

    public static void setEditingState(MessageListFragment fragment, boolean editing) {
        fragment.editMode = editing;
    }

    public static boolean isAllSelected(MessageListFragment fragment) {
        return fragment.allSelected;
    }

    public static void setAllSelectedFlag(MessageListFragment fragment, boolean value) {
        fragment.allSelected = value;
    }

    public static void unmarkSpam(MessageListFragment fragment, List<MessageItem> messages) {
        fragment.markAsNotSpam(messages);
    }

    public static void unspamList(MessageListFragment fragment, List<MessageItem> messages) {
        fragment.markAsNotSpam(messages);
    }

    public static void archiveSelected(MessageListFragment fragment, List<MessageItem> messages) {
        fragment.archiveMessages(messages);
    }

    public static EqualityContract getSyncFilter(MessageListFragment fragment) {
        return fragment.syncFilter;
    }

    public static boolean isAutoMarkRead(MessageListFragment fragment) {
        return fragment.currentFolder != null && fragment.currentFolder.isMarkMessageAsReadOnView();
    }

    public static View getMoreView(MessageListFragment fragment) {
        return fragment.footerView;
    }

    public static Set<Long> getSelectedIdSet(MessageListFragment fragment) {
        return fragment.selectedIds;
    }

    public static void setSelectionState(MessageListFragment fragment, boolean selected) {
        fragment.hasSelection = selected;
    }

    public static void resetFolderState(MessageListFragment fragment) {
        fragment.clearSelectedFlags(false);
        fragment.clearItemCache();
    }

    public static void updateLoaderIds(MessageListFragment fragment) {
        fragment.updateTimeBound();
    }

    public String previousMessageId;
    public boolean allMarked;
    public LocalStore.MessageRecord backLinkMessage;
    public boolean backLinkPending;
    public long selectedAccountId;
    public long defaultAccountId;
    public long lastAccountId;
    public long selectedThreadId;
    public long lastItemId;
    public int maxItemCount = -1;
    public final Map<String, String> snippetOverrides = new HashMap<>();
    public boolean barAnimating;
    public boolean allSelected;

    /** The imail footer of the conversation view (an IMailFooterView when one is shown). */
    public static View getFooterView(MessageListFragment fragment) {
        return fragment.footerView3;
    }

    public static void setCurrentMessage(MessageListFragment fragment, LocalStore.MessageRecord message) {
        fragment.accountRef = message;
    }

    /** The date the list loads back to: a week before now, from the start of that day. */
    public long getLastWeekDate() {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DAY_OF_YEAR, -7);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        return cal.getTimeInMillis();
    }

    /** Like isReferenceAtTop, for the last row of the list. */
    public boolean isReferenceAtBottom(MessageReference reference) {
        if (reference != null && cursorAdapter != null) {
            if (!cursorAdapter.isEmpty()) {
                int bottomPosition = cursorAdapter.getCount() - 1;
                MessageReference bottomMsg = getMessageReferenceAt(bottomPosition);
                if (!reference.equals(bottomMsg)) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /** The message that a confirmed cluster action (dialogs 9 to 13) applies to. */
    public void setActiveConversation(LocalStore.MessageRecord message) {
        activeRef = message;
    }

    /*
     * Types of fields that the list only declares, or keeps through its accessors, and that no
     * code here reads further: each is a plain holder under the name the fields give it.
     */
    public static class ContactProvider {
    }

    public static class ActionMenuHelper {
    }

    public static class FolderOperationListener {
        public static class Operation {
        }
    }

    /** The list's contact lookup; cancelListLoader stops the one under way. */
    public static class ContactHelper {
        public volatile boolean cancelled;

        public void cancel() {
            cancelled = true;
        }

        public boolean isCancelled() {
            return cancelled;
        }
    }

    /** Gives the fragment a fresh contact lookup when its view is created. */
    public static class ContactHelperFactory {
        public static ContactHelper get(Context context) {
            return new ContactHelper();
        }
    }
}
