package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.CharacterStyle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.google.android.flexbox.FlexboxLayout;
import com.belroria.blue.Blue;
import com.belroria.blue.BluePreferences;
import com.belroria.blue.activity.MessageCompose;
import com.belroria.blue.activity.MessageList;
import com.belroria.blue.activity.MessageReference;
import com.belroria.blue.infra.InfraUtils;
import com.belroria.blue.infra.models.Conversation;
import com.belroria.blue.infra.models.InfraItem;
import com.belroria.blue.search.LocalSearch;
import com.belroria.blue.view.AppSwipeRefreshLayout;
import com.belroria.blue.view.AttachmentView;
import java.util.Arrays;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.Callable;

import org.apache.commons.lang.mutable.MutableBoolean;

/**
 * List fragment for messages. It handles row clicks and long clicks, confirmation-dialog results,
 * swipe state and the context menu for the row in activeId.
 */
public class MessageListFragment extends AnimatedFragment implements AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener, ConfirmationDialog.ConfirmationListener, View.OnClickListener,
        SwipeStateListener {

  /**
   * getSortDate reads column index 48 only when the cursor has more than this many columns, so
   * that index exists. 48 columns give indices 0..47, so the read needs at least 49.
   */
  public static int MIN_COLUMN_COUNT = 48;

  public MessageItem selectedItem;
  public String folderName;
  public CharacterStyle boldStyle;
  public DisplayModeProvider listener;
  public boolean conversationMode;
  public View footerView;
  public boolean batchMode;
  public RelativeLayout rootLayout;
  public boolean isLocalSearch;
  public View emptyView;
  public ListView listView;
  public AppSwipeRefreshLayout swipeRefreshLayout;
  public long lastTimestamp;
  public ListHelper listHelper;
  public AppSwipeRefreshLayout.PullStartedListener swipeRefreshListener;
  public MessageCursorAdapter cursorAdapter;
  public String queryString;
  public FolderOperations.AccountRef activeRef;
  public View dividerView;
  public View headerView;
  public AttachmentView attachmentView;
  public Context appContext;
  public View footerView2;
  public View.OnClickListener clickListener;
  public View emptyView2;
  public LinearLayout bottomLayout;
  public DataFetcher actionHandler;
  public LayoutHelper layoutHelper;
  public View footerView3;
  public FrameLayout contentFrame;
  public LayoutInflater inflater;
  public BroadcastHelper contentCache;
  public MailController messageController;
  public MailAccount currentFolder;
  public String[] accountUuids;
  public MailAccount[] folders;
  public int[] folderIds;
  public boolean useGestures;
  public ViewGroup footerContainer;
  public boolean[] selectedFlags;
  public int indeterminateProgress;
  public boolean hasPendingLoad;
  public LocalSearch localSearch;
  public FolderOperations.FolderOperationListener folderType;
  public MailAccount.SortType sortType2;
  public boolean isFirstLoad;
  public boolean isFirstRun;
  public Set<Long> selectedIds;
  public int selectedCount2;
  public final Callable<Boolean> loadTask2;
  public FolderAdapter mailStore;
  public boolean ignoreSelect;
  public int pendingPosition;
  public ActionModeCallback actionModeCallback;
  public final FolderLoaderTask loaderCallbacks;
  public long activeId;
  public MailAccount.FilterType filterType;
  public final FilterChangeListener filterListener;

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

  public static class ConversationViewHolder {
    public TextView mainText;
    public View linkContainer;
    public ImageView avatarView;
    public TextView linkText;
    public TextView dateView;
    public ImageView secondaryIcon;
    public ImageView tertiaryIcon;
    public ImageView flagView;
    public FlexboxLayout labelsLayout;
    public ImageView actionIcon;
  }

  /**
   * Ids 9 to 13 are the cluster confirmations raised from onMenuItemSelected. Every other id is
   * passed to finishDialog with false, so cancelling counts as declining.
   */
  @Override
  public void onDialogCancelled(int dialogId) {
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
      listener = (DisplayModeProvider) activity;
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
          MessageList messageList = (MessageList) getHostActivity();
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
    View emptyState = createSwipeView(view);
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
    if (!StringHelper.isEmpty(subject)) {
      builder.append(subject);
      // The subject is bold only while the active reference lacks the SEEN flag.
      if (activeRef != null && !activeRef.hasFlag(MessageFlag.SEEN)) {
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
      folderName = folder.getDefaultFolderName();
    }
    // A filtered list may carry no folder name, so the account's default folder is used instead.
    if (StringHelper.isEmpty(folderName) && listener != null && listener.isFiltered()) {
      folderName = folder.getDefaultFolderName();
    }
    if (TextUtils.isEmpty(folderName)) {
      actionModeCallback.updateSpamButtons(false, false);
      return;
    }
    if (folder.buildSwipeMenuActions(folderName, false).contains(Blue.SwipeMenuAction.SPAM)) {
      if (TextUtils.equals(folderName, folder.getSpamFolder())) {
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
      isFirstLoad = currentFolder.getSortAscending(sortType2);
      isFirstRun = currentFolder.getSortAscending(MailAccount.SortType.SORT_DATE);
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
      if (queryString != null && !StringHelper.isEmpty(queryString)) {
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

  public MessageCursorAdapter createAdapter() {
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
    final Activity activity = getHostActivity();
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
    Notice notice = AppState2.notice;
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
    if (StringHelper.isEmpty(folderName) && batchMode && currentFolder != null) {
      folderName = currentFolder.getDefaultFolderName();
    }
    // Local search clears the timestamp of one folder only. Otherwise timestamps for every account
    // in folders are cleared before performSync.
    if (isLocalSearch) {
      if (currentFolder != null && folderName != null) {
        messageController.clearFolderTimestamp(currentFolder, folderName);
      }
    } else if (folders != null) {
      messageController.clearTimestamps(Arrays.asList(folders), folderType);
    }
    performSync(false, true, false, userRequest, false);
  }

  /**
   * Loads the active message in full and opens its HTML body.
   */
  public void fetchFullMessage() {
    final MessageReference ref = (MessageReference) MessageReference.fromRef(activeRef);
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
            if (!StringHelper.isEmpty(body)) {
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
            folder, uid, null, loaderCallbacks);
  }

  public final void notifyListUpdated() {
    listener.onListUpdated();
  }

  public final void updateSortIcon(final ImageView sortView) {
    final int resource;
    // The icon shows the order opposite to the current one.
    if (Blue.getConversationSort() == MessageList.SortOrder.NEWEST_ON_TOP) {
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
  public boolean onMenuItemSelected(MenuItem item) {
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
        ((MessageList) getHostActivity()).goToPosition(toSourcePosition(position));
        break;
      }
      case com.belroria.blue.R.id.unflag: {
        setFlagForItem(position, MessageFlag.FLAGGED, false);
        break;
      }
      case com.belroria.blue.R.id.flag: {
        setFlagForItem(position, MessageFlag.FLAGGED, true);
        break;
      }
      case com.belroria.blue.R.id.undelete: {
        if (currentFolder != null) {
          MessageItem item2 = getMessage(position);
          restoreMessages(Collections.singletonList(item2), currentFolder.getDefaultFolderName());
        }
        break;
      }
      case com.belroria.blue.R.id.mark_as_read: {
        // On a cluster, auto-advance applies the flag at once. Otherwise, with cluster
        // confirmation on, the position is kept for dialog 10 (read) or 11 (unread).
        if (isCluster && autoAdvance) {
          setFlagForItems(position, MessageFlag.SEEN, true, true, true);
        } else if (isCluster && Blue.isShowExecuteClusterConfirm()) {
          pendingPosition = position;
          showDialog3(10);
        } else {
          setFlagForItem(position, MessageFlag.SEEN, true);
        }
        break;
      }
      case com.belroria.blue.R.id.mark_as_unread: {
        if (isCluster && autoAdvance) {
          setFlagForItems(position, MessageFlag.SEEN, false, true, true);
        } else if (isCluster && Blue.isShowExecuteClusterConfirm()) {
          pendingPosition = position;
          showDialog3(11);
        } else {
          setFlagForItem(position, MessageFlag.SEEN, false);
        }
        break;
      }
      case com.belroria.blue.R.id.archive: {
        final MessageItem item1 = getMessage(position);
        if (isCluster && autoAdvance) {
          if (item1 != null) {
            // The cast requires every cluster row to be an AccountRef; it is prepared before the
            // archive runs.
            onItemPrepared((FolderOperations.AccountRef) item1);
            performArchive(Collections.singletonList(item1), conversationMode, true);
          }
        } else if (isCluster && Blue.isShowExecuteClusterConfirm()) {
          pendingPosition = position;
          showDialog3(13);
        } else {
          // Archiving a single row follows the delete-confirm setting, using dialog 2.
          if (Blue.showDeleteConfirm()) {
            selectedItem = item1;
            showDialog3(2);
          } else {
            archiveItem(item1);
          }
        }
        break;
      }
      case com.belroria.blue.R.id.delete: {
        MessageItem item1 = getMessage(position);
        if (isCluster && autoAdvance) {
          if (item1 != null) {
            onItemPrepared((FolderOperations.AccountRef) item1);
            performDelete(Collections.singletonList(item1), conversationMode, true);
          }
        } else if (isCluster && Blue.isShowExecuteClusterConfirm()) {
          selectedItem = item1;
          // Cluster delete keeps the row in selectedItem for dialog 9, not pendingPosition.
          showDialog3(9);
        } else {
          if (Blue.showDeleteConfirm()) {
            selectedItem = item1;
            showDialog3(1);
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
        String errorMessage = messageController.getDraftError(item1.getErrorCode());
        AlertDialog.Builder builder = new AlertDialog.Builder(getHostActivity())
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
        final Address[] senders = item1.getFromAddresses();
        MailAccount account = null;
        if (isLocalSearch && currentFolder != null) {
          account = currentFolder;
        } else {
          Folder2 folder = item1.getFolder();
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
        Account2 account2 = accountCache.getAccountByEmail(senders[0].getAddress());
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
          ClusterDialogs.showClusterConfirm(getHostActivity(), senders[0].getAddress(), isUnknownAccount, account, confirmCallback);
          startLoader();
        } else {
          ClusterDialogs.showClusterDialog(getHostActivity(), senders[0].getAddress(), isUnknownAccount, confirmCallback);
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
        if (item1 instanceof FolderOperations.AccountRef) {
          FolderOperations.AccountRef ref = (FolderOperations.AccountRef) item1;
          specialFolder = ref.getTimestamp();
          ref.ensureLoaded();
          // fallbackId is 0 when the current id equals the target and is not -1. Current 7 with
          // target 7 gives 0; current -1 with target -1 gives the ref's fallback.
          fallbackId = ref.getCurrentId() == ref.getTargetId() && ref.getCurrentId() != -1L ? 0L : ref.getFallbackId();
        }
        MailAccount targetAccount = null;
        String targetFolder = null;
        long targetId = 0;
        Folder2 folder2 = item1.getFolder();
        if (folder2 != null) {
          targetAccount = (MailAccount) folder2.getAccount();
          targetFolder = folder2.getName();
          if (folder2 instanceof FolderOperations.MessageFlags) {
            targetId = ((FolderOperations.MessageFlags) folder2).getId();
          }
        }
        // The account, a non-empty folder name, a positive id and a positive timestamp are all
        // required.
        if (targetAccount == null || StringHelper.isEmpty(targetFolder) || targetId <= 0 || specialFolder <= 0) {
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
        Address[] senders = item1.getFromAddresses();
        long specialFolder = 0;
        if (item1 instanceof FolderOperations.AccountRef) {
          specialFolder = ((FolderOperations.AccountRef) item1).getTimestamp();
        }
        MailAccount account = null;
        if (isLocalSearch && currentFolder != null) {
          account = currentFolder;
        } else {
          Folder2 folder = item1.getFolder();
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
          Folder2 folder = item1.getFolder();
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
          Folder2 folder = item1.getFolder();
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
        handleMenuItem(item, position);
        break;
      }
    }

    // The target is cleared after any handled item, so the next menu needs a fresh long press.
    activeId = 0;
    return true;
  }
}
