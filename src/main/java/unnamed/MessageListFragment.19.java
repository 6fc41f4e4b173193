package unnamed;
import android.animation.FloatEvaluator;
import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.CharacterStyle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import com.belroria.blue.Blue;
import com.belroria.blue.R;
import com.belroria.blue.activity.MessageReference;
import com.belroria.blue.base.model.Tag;
import com.belroria.blue.infra.InfraUtils;
import com.belroria.blue.systemmsg.views.SystemMsgView;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import org.apache.commons.lang.mutable.MutableInt;

public class MessageListFragment extends AnimatedFragment implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, ConfirmationDialogFragment.ConfirmationListener, View.OnClickListener, StateListener {

    /**
     * Column count thresholds checked before reading the thread count columns. They are public and
     * mutable, but the reads use fixed indices.
     */
    public static int MIN_COLUMN_COUNT = 48;
    public static int fullThreadCountColumn = 49;
    /**
     * Shared by every instance. A row matching it is drawn selected.
     */
    public static MessageReference currentMessageReference;
    public final Callable<Boolean> loadTask2;

    public final FilterSelectionListener filterListener;

    public FrameLayout contentFrame;
    public ListView listView;
    public ItemBinder binder;
    public SectionMap<String, CachedItemViews> contentCache;
    public boolean hasPreview;
    public SystemMsgView systemMsgView;
    public APIFragmentAdapter accountFolderStore;
    public MailAccount[] folders;
    public View headerView2;
    public View footerLayout;
    public View emptyView2;
    public MailAccount currentFolder;
    public String[] accountUuids;
    public LayoutInflater inflater;

    public boolean isRefreshing;


    public Set<Long> selectedIds;

    public Tag[] tags;

    public boolean conversationMode;
    public boolean batchMode;

    public boolean initialized;
    public DisplayModeProvider listener;

    public boolean isActionModeActive;
    public boolean isDirty;
    public boolean hasSelection;

    public Context appContext;

    public MailController messageController;

    public CharacterStyle highlightSpan;
    public CharacterStyle boldStyle;
    public DatabaseMessageInfo mItemSource;
    public View emptyView3;
    public CharacterStyle blackColorSpan;
    public CharacterStyle explainSpanStyle;
    public int scrollPosition;
    public View.OnClickListener clickListener;
    public FooterModel resourceProvider;
    public FrameLayout container;
    public int accountId;
    public MailAccount.State accountState;

    public class MessageViewHolder extends ConversationItemHolder {

        public ImageView avatarIcon;
        public ImageView doneIndicatorNoContact;
        public ImageView checkIcon;
        public ImageView archiveIcon;
        public ImageView errorIndicator;
        public View clusterContainer;
        public ImageView replyIcon;
        public ImageView flagIcon2;
        public View clusterRow;
        public View actionRow;
        public ImageView starIcon;
        public ImageView badgeIcon;
        public ImageView encryptedIcon;
        public ImageView attachmentIcon;
        public ImageView avatarBadge;
        public TextView unreadCountView;
        public View badgeArea;
        public ImageView answeredIcon;
        public ImageView answeredIcon2;
        public View badgeBottomSpace;
        public TextView clusterCountText;

        public MessageViewHolder() {
            super();
        }
    }

    public class ConversationItemHolder extends SwipeItemHolder {
        public boolean expanded;
        public AvatarLoader.Info avatarInfo;
        public View rowView;
        public ImageView iconView;
        public boolean checked;
        public ImageView flagIcon;
        public View attachmentView;
        public ThreadRecord contactInfo;
        public View attachmentView2;
        public ProgressBar loadingBar;
        public String threadKey;
        public ImageView accountIconView;
        public long lastTimestamp;

        public ConversationItemHolder() {
            super();
        }

        public void onEvent(RefreshEvent e) {
            j00.c().p(this);
        }
    }

    public class ExpandableItemHolder extends MessageViewHolder {
        public RecyclerView recyclerView;
        public ViewGroup container;
        public boolean isExpanded;
        public SwipeItemHolder checkboxHolder;

        public ExpandableItemHolder() {
            super();
        }
    }

    public class CompactItemHolder extends SnoozeTarget {
        public ImageView actionIcon;
        public ImageView avatarView;
        public TextView linkText;
        public View bottomSpace;
        public TextView dateText;
        public TextView linkSender;
    }

    /**
     * Binds cursor rows into the holders, reusing cached text per row key and rebinding only when
     * the row data changed.
     */
    public class ItemBinder {
        @SuppressLint("NewApi")
        public void bindMessage(final ConversationItemHolder viewHolder, final View view, Context appContext, Cursor cursor,
                                boolean isThreadDisplay) {

            final String subject = cursor.getString(1);
            String cachedViewFromDbKey = getCacheKey(MessageListFragment.this, cursor);
            CachedItemViews cached = contentCache.get(cachedViewFromDbKey);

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

                contentCache.put(cachedViewFromDbKey, cached);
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

                    if (lastThreadTime != cached.lastThreadTime) {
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
                        cached.dateDisplay = dateCache.display;
                        // An empty content description falls back to the visible date text.
                        cached.dateContentDesc = (TextUtils.isEmpty(dateCache.contentDesc) ? dateCache.display : dateCache.contentDesc);
                        cached.relativeDateIndex = relDateTemp.intValue();
                    }
                }
            }

            final boolean flagged = cursor.getInt(9) == 1;
            boolean isPriority = getPriorityFlag(MessageListFragment.this, cursor) == 1;

            boolean isSenderExists = false;
            Address contact;
            if (cached != null && (contact = cached.senderAddress) != null && account != null) {
                String usedContact = contact.getAddress();
                // When the address part is empty, the full address text is used to look up a
                // filter rule.
                if (StringHelper.isEmpty(usedContact)) {
                    usedContact = cached.senderAddress.toString();
                }

                isSenderExists = FilterRuleRegistry.findRule(account.getEmail(), usedContact) != null;
            }

            // Thread hints need more than one thread item and -1 in column 15.
            boolean isShowThreadHints = (threadCount > 1) && cursor.getLong(15) == -1;

            boolean isShowAsGroup = false;

            Address[] senders;
            // Three or more senders show the row as a group, but never in batch mode.
            if (cached != null && ((senders = cached.senderAddresses) != null && senders.length > 2)) {
                isShowAsGroup = !batchMode;
            }

            updateSwipeActions(account, viewHolder, folderName, isShowThreadHints, isPriority, read, flagged, isSenderExists,
                    isShowAsGroup);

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

            setSeenIndicator(cached.seenIndicatorState, viewHolder.flagIcon, appContext);

            if (viewHolder.contactInfo.tagsLayout != null) {
                if (!cached.isImail) {
                    viewHolder.contactInfo.tagsLayout.setVisibility(View.GONE);
                } else {
                    viewHolder.contactInfo.tagsLayout.setVisibility(View.VISIBLE);
                    Tag[] tags = getTags(MessageListFragment.this, cursor);

                    addTagChips(getHostContext(), viewHolder.contactInfo.tagsLayout, tags, false, null);
                }
            }

            if (viewHolder.contactInfo.subjectView != null) {
                boolean setupTextRespectSelection = true;
                // The span covers only the first highlightLength characters, and only when the
                // subject is longer. Example: highlightLength 5 on a 12-character subject spans
                // 0..5. At 12 or more, no span is set and setSubject applies its own styling.
                // Setting the same span object again moves it rather than adding a second one.
                if (cached.highlightLength > 0 && cached.subject.length() > cached.highlightLength) {
                    viewHolder.contactInfo.subjectView.setTypeface(null, Typeface.NORMAL);

                    CharacterStyle cs = read ? MessageListFragment.this.highlightSpan : MessageListFragment.this.boldStyle;

                    cached.subject.setSpan(cs, 0, cached.highlightLength, 0);
                    setupTextRespectSelection = false;
                }

                setSubject(viewHolder.contactInfo, cached.subject, read, setupTextRespectSelection);
                viewHolder.contactInfo.subjectView.setContentDescription(contentDesc + cached.subject + " :" + cached.dateContentDesc);

                final SpannableStringBuilder textToAnimate = cached.subject;

                // The animation runs once per cache entry because animatePending is cleared after
                // start. If animationTarget is null, the flag stays set and the attempt repeats on
                // the next bind. Each frame re-sets the subject so the span driven by the holder
                // is redrawn.
                if (cached.animatePending) {
                    AnimatedIntHolder animatedIntHolder = cached.animationTarget;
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
                        cached.animatePending = false;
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
                        String exp = cached.sendErrorText;
                        if (!StringHelper.isEmpty(exp)) {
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

                viewHolder.contactInfo.senderView.setText(cached.senderText, TextView.BufferType.SPANNABLE);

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
            setDate(viewHolder.contactInfo, cached.dateDisplay, viewDate);


            if (isCheckboxMode()) {
                UiUtils.bindRelativeDate(MessageListFragment.this.appContext, cached.relativeDateIndex, viewHolder.contactInfo.dateView,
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
                    Resources res = getHostResources();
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

            contactInfo.chipClickableArea = (View) rowView.findViewById(R.id.chip_clickable_area);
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
            int color = Blue.getBottomBarItemsColor(getHostContext());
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
    }
}
