package unnamed;
import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.CharacterStyle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import com.alexandrius.accordionswipelayout.library.CustomViewSwipeLayout;
import com.belroria.blue.Blue;
import com.belroria.blue.R;
import com.belroria.blue.base.model.Comment;
import com.belroria.blue.base.model.Delivery;
import com.belroria.blue.base.model.Tag;
import com.belroria.blue.infra.InfraUtils;
import com.belroria.blue.infra.models.Conversation;
import com.views.swipebtn.SwipeBaseActionView;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import org.apache.commons.lang.mutable.MutableInt;

public class MessageListFragment extends AnimatedFragment implements AdapterView.OnItemClickListener,
                AdapterView.OnItemLongClickListener, ConfirmationDialog.ConfirmationListener,
        View.OnClickListener, StateListener {
    /**
     * The guard getColumnCount() > MIN_COLUMN_COUNT proves that index 48 exists. A 49-column
     * cursor has indices 0 to 48, so it passes, and columns 47 and 48 can be read.
     */
    public static int MIN_COLUMN_COUNT = 48;
    /**
     * The guard getColumnCount() > fullThreadCountColumn proves that index 49 exists. A cursor
     * needs at least 50 columns before full_thread_count is read.
     */
    public static int fullThreadCountColumn = 49;
    public CharacterStyle primaryColorSpan;
    public CharacterStyle blackColorSpan;
    public CharacterStyle flaggedSpan;
    public String folderName;
    public CharacterStyle boldStyle;
    public SettingsStore3 listState;
    public ListCallbacks listener;
    public boolean conversationMode;
    public boolean batchMode;
    public ListView listView;
    public ItemBinder binder;
    public Context appContext;
    public boolean needsRefresh;
    public boolean hasSelection;
    public Tag[] tags;
    public View headerView;
    public FrameLayout container;
    public View.OnClickListener clickListener;
    public View dividerView;
    public FooterModel resourceProvider;
    public FolderAdapter accountFolderStore;
    public MailController messageController;
    public View footerView;
    public LayoutInflater inflater;
    public BroadcastHelper contentCache;
    public ContactHelper contactCache;
    public MailAccount currentFolder;
    public View emptyView;
    public String[] accountUuids;
    public View fakeToolbar;
    public MailAccount[] folders;
    public View footerLayout;
    public boolean[] selectedFlags;
    public boolean autoRefreshEnabled = false;
    public int scrollPosition;
    public int selectedPosition;
    public FolderSettings.FolderOperationListener folderType;
    public Set<Long> selectedIds;
    public final List<ConversationItemHolder> itemHolders;
    public int selectedCount;
    public SectionMap<String, CachedItemViews> itemCache;
    public final Callable<Boolean> loadTask2;
    public DataFetcher actionHandler;
    public long lastUpdateTime;
    public boolean isDirty;
    public final FilterChangeListener filterListener;

    public enum BulkAction {
        MOVE,
        ARCHIVE
    }

    public class ItemBinder {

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
            setupRecordViews(h.contactInfo);
            if (!isCheckboxMode() && !batchMode && !listener.isLoadingMore() && !listener.isFiltered()) {
                // With previews off, the preview is hidden and the subject gets a 4 dp top margin
                // to fill the gap.
                if (Blue.isShowMailListPreview() == false) {
                    h.contactInfo.previewView.setVisibility(View.GONE);
                    ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) h.contactInfo.subjectView.getLayoutParams();
                    layoutParams.topMargin = UiUtils.dpToPx(4.0F);
                }
            } else {
                setupPreviewMode(h.contactInfo);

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

            setupItemMenu(v, h);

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
            setupReadChip(h.contactInfo, v, Blue.isUseElegantReadChip());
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
            setupStatusViews(h);
            applyItemStyle(h);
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

        public int getSpanCount() {
            return 4;
        }
    }

    public class ExpandableItemHolder extends MessageViewHolder {
        public SwipeItemHolder checkboxHolder;
        public ViewGroup container;
        public RecyclerView recyclerView;
        public boolean isExpanded;

        public ExpandableItemHolder() {
            super();
        }
    }

    public class CompactItemHolder extends SnoozeTarget {
        public ImageView actionIcon;
        public ImageView avatarView;
        public TextView linkText;
        public View bottomSpace;
        public TextView linkSender;
        public TextView dateText;
    }

    public class ConversationItemHolder extends SwipeItemHolder {
        public boolean expanded;
        public String threadKey;
        public ThreadRecordLoader.ThreadRecordInfo avatarInfo;
        public boolean checked;
        public ThreadRecord contactInfo;
        public ImageView iconView;
        public View attachmentView2;
        public View attachmentView;
        public View rowView;
        public ProgressBar loadingBar;
        public ImageView accountIconView;
        public ImageView flagIcon;
        public long lastTimestamp;

        public ConversationItemHolder() {
            super();
        }

        public void onEvent(RefreshEvent event) {
            j00.c().p(this);
        }
    }

    public class SwipeItemHolder extends SnoozeTarget implements View.OnClickListener {
        public CustomViewSwipeLayout swipeLayout;
        public CheckBox checkBox;
        public View actionsContainer;
        public List<SwipeBaseActionView> actionViews = new ArrayList<>();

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

    public class MessageViewHolder extends ConversationItemHolder {
        public ImageView checkIcon;
        public ImageView encryptedIcon;
        public TextView clusterCountText;
        public View clusterContainer;
        public View badgeArea;
        public View actionRow;
        public ImageView answeredIcon;
        public ImageView archiveIcon;
        public ImageView avatarBadge;
        public ImageView doneIndicatorNoContact;
        public ImageView errorIndicator;
        public ImageView starIcon;
        public ImageView badgeIcon;
        public ImageView avatarIcon;
        public TextView summaryText;
        public View badgeBottomSpace;
        public ImageView attachmentIcon;
        public ImageView flagIcon2;
        public View clusterRow;
        public ImageView replyIcon;
        public ImageView answeredIcon2;

        public MessageViewHolder() {
            super();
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
            Comment[] comments = new JsonSerializer().fromJson(jsonComments, Comment[].class);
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
            SettingsStore3 localStore = SettingsStore3.getInstance(appContext);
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
                        if (contacts.containsAllAddresses(toAddresses, ccAddresses, bccAddresses)) {
                            composing = new JsonSerializer().fromJson(identityString, Delivery.class);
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
                    Account2 account2 = AccountCache.getInstance().getAccountByEmail(to0.getAddress());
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
            String groupLabel = listState.formatLabel(SettingsStore3.FormatStyle.MAIL_UNCLUSTERED_LIST, account, groupTime, null, showSender ? null : sender, isSwipeEnabled());
            // Precedence: stored conversation participants come first. In loading-more or filtered
            // mode the subject is used. Otherwise the text is built from the addresses.
            if (conversationParticipants != null) {
                this.participants = new SpannableStringBuilder(conversationParticipants);
            } else if (listener.isLoadingMore() || listener.isFiltered()) {
                if (listener.isFiltered()) {
                    name = UiUtils.stripThreadPrefix(name);
                }
                if (StringHelper.isEmpty(name)) {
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

                if (StringHelper.isEmpty(groupLabel) == false) {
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
            if (StringHelper.isEmpty(name)) {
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
                if (!StringHelper.isEmpty(previewText)) {
                    snippetText.append(previewText);
                }
            }

            itemCursor.getLong(MessageListFragment.getLastColumnIndex(MessageListFragment.this));
        }
    }

    public class DrawableAdapter extends MessageCursorAdapter {
        public final LayoutInflater inflater = LayoutInflater.from(MessageListFragment.this.getContext());
        public final Drawable timerRed;
        public final Drawable timerBlue;

        public DrawableAdapter() {
            // The adapter starts with no cursor.
            super(MessageListFragment.this.getContext(), null, 0);
            // Creating the adapter replaces the fragment's binder with a new ItemBinder.
            binder = new ItemBinder();

            timerRed = MessageListFragment.this.getResources().getDrawable(R.drawable.item_timer_red);
            timerBlue = MessageListFragment.this.getResources().getDrawable(R.drawable.item_timer_blue);

            MessageListFragment.this.getResources().getColor(android.R.color.transparent);
        }
    }
}
