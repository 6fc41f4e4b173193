package unnamed;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.style.CharacterStyle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.belroria.blue.Blue;
import com.belroria.blue.activity.MessageList;
import com.belroria.blue.activity.MessageReference;
import com.belroria.blue.infra.InfraUtils;
import com.belroria.blue.infra.models.Conversation;
import com.belroria.blue.infra.models.InfraItem;
import com.belroria.blue.systemmsg.views.SystemMsgView;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.apache.commons.lang.mutable.MutableBoolean;

public class MessageListFragment extends AnimatedFragment implements AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener, ConfirmationDialogFragment.ConfirmationListener,
        View.OnClickListener, StateListener {
    public static MessageReference activeMessage;
    public MessagingController.Listener messagingListener;
    public CharacterStyle blackColorSpan;
    public CharacterStyle explainSpanStyle;
    public DisplayModeProvider composerListener;
    public boolean conversationMode;
    public boolean batchMode;
    public RelativeLayout rootLayout;
    public boolean listInitialized;
    public AbsListView.OnScrollListener scrollListener;
    public ItemBinder binder;
    public View headerView;
    public SystemMsgView systemMsgView;
    public boolean systemMsgShown;
    public ListViewHelper listHelper;
    public View footerView;
    public boolean refreshing;
    public View progressView;
    public FrameLayout listContainer;
    public View.OnClickListener clickListener;
    public AvatarLoader avatarLoader;
    public View loadingView;
    public boolean pendingRefresh;
    public FrameLayout emptyFrame;
    public LayoutInflater layoutInflater;
    public IntentFilter intentFilter;
    public MailController mailController;
    public MailAccount currentAccount;
    public View listHeader;
    public String[] columnNames;
    public View undoBar;
    public int[] selectedPositions;
    public boolean[] checkedPositions;
    public int selectedCount;
    public boolean isActionModeActive;
    public int scrollPosition;
    public ItemCache<String, CachedItemViews> itemCache;
    public View.OnLongClickListener itemLongClickListener;
    public final Callable<Boolean> loadMoreCheck;
    public boolean loadingMore;
    public final FilterChangeListener filterChangeListener;

    public class ExpandableItemHolder extends MessageViewHolder {
        public SwipeItemHolder checkboxHolder;
        public ViewGroup container;
        public RecyclerView recyclerView;
        public boolean expanded;

        public ExpandableItemHolder() {
            super();
        }
    }

    public class CompactItemHolder extends SnoozeTarget {
        public ImageView avatarView;
        public ImageView actionIcon;
        public TextView linkText;
        public View bottomSpace;
        public TextView linkSender;
        public TextView dateText;
    }

    public class MessageViewHolder extends ConversationItemHolder {
        public ImageView replyIcon;
        public ImageView avatarBadge;
        public TextView clusterCountText;
        public View clusterRow;
        public View clickArea;
        public View secondaryClickArea;
        public ImageView snoozeIcon;
        public ImageView flagIcon;
        public ImageView ruleIcon;
        public ImageView importanceIcon;
        public ImageView snoozeIconInline;
        public ImageView flagIconInline;
        public ImageView ruleIconInline;
        public ImageView importanceIconInline;
        public TextView readCountText;
        public View unreadDot;
        public ImageView accountIcon;
        public ImageView clusterToggle;
        public View clusterContainer;
        public ImageView draftIcon;
        public ImageView draftIconInline;

        public MessageViewHolder() {
            super();
        }
    }

    public class DrawableAdapter extends MessageCursorAdapter {
        public final LayoutInflater inflater = LayoutInflater.from(MessageListFragment.this.getHostContext());
        public final Drawable pastDueDrawable;
        public final Drawable upcomingDrawable;

        public DrawableAdapter(Drawable pastDueDrawable, Drawable upcomingDrawable) {
            this.pastDueDrawable = pastDueDrawable;
            this.upcomingDrawable = upcomingDrawable;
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
                    binder.bindLinkViews(cih, view, context, cursor);
                    return;
                case 3:
                    ConversationData selection = getConversationData(MessageListFragment.this, cursor);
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
            holder.position = cursor.getPosition();
            holder.lastTimestamp = cursor.getLong(23);
            holder.threadKey = key;
            MailAccount account = getAccount(MessageListFragment.this, cursor);
            boolean isGroup = itemView.messageCount > 1 && cursor.getLong(15) == -1L;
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
                        boolean conversationAvatar = conversationMode && isSwipeEnabled() && itemView.messageCount > 1;
                        Address sender = itemView.sender;
                        if ((!isGroup || !conversationAvatar) && itemView.participants != null
                                && itemView.participants.length > 2 && !batchMode) {
                            Blue.isShowGroups();
                            if (holder.avatarInfo == null || holder.avatarInfo == ContactBadge.Type.BADGE_IMAGE) {
                                Address[] participants = itemView.participants;
                                holder.clusterCountText.setVisibility(View.GONE);
                                if (holder.localImail && participants != null && participants.length == 1) {
                                    updateContactPresence(participants[0], holder.clusterCountText);
                                }
                                getAvatarLoader(MessageListFragment.this).loadGroupAvatar(participants, holder.avatarBadge,
                                        conversationAvatar, localConversationId);
                            }
                        } else {
                            if (holder.avatarInfo == null || holder.avatarInfo == ContactBadge.Type.BADGE_IMAGE) {
                                if (batchMode && itemView.participants != null && itemView.participants.length > 2) {
                                    Long cid = AccountCache.getInstance().getIdByEmail(itemView.sender.getAddress());
                                    timestamp = cid != null ? cid.longValue() : 0L;
                                }
                                holder.clusterCountText.setVisibility(View.GONE);
                                if (holder.localImail) {
                                    updateContactPresence(sender, holder.clusterCountText);
                                }
                                getAvatarLoader(MessageListFragment.this).loadAvatar(sender, holder.avatarBadge,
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
                    RowClickListener rowClickListener = new RowClickListener(this, account, targetDate, infra, clusterDate);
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
                String address = StringChecks.isEmpty(senderAddress) ? itemView.sender.toString() : senderAddress;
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
                boolean manageCard = InfraUtils.isDraft(uid, threadKey) && !mailController.isDraftPlannedToSend(uid);
                if (manageCard && StringChecks.isEmpty(itemView.preview)) {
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
                    if (itemView != null && itemView.messageCount > 999) {
                        TextView tv = holder.contactInfo.countText;
                        if (tv != null) {
                            tv.setText("999");
                        }
                    }
                    holder.clusterToggle.setVisibility(itemView.messageCount > 1 ? View.VISIBLE : View.GONE);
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
                    ItemBinder.invokeReadCount(binder, holder, selection, cursor.getInt(47));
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
                                    fragment.toggleCluster(finalItemHolder, selection, clickedHolder.position,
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
                        if (itemView.allRead && Blue.isHideReadChip()) {
                            holder.contactInfo.readChip.setVisibility(View.INVISIBLE);
                            holder.contactInfo.elegantChip.setVisibility(View.GONE);
                        }
                    } else if (itemView.messageCount > 0 && isShowUnreadCount(MessageListFragment.this)) {
                        if (itemView.readCount > 0) {
                            holder.contactInfo.readChip.setVisibility(View.INVISIBLE);
                            holder.readCountText.setVisibility(View.VISIBLE);
                            int readCount = itemView.readCount;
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
                    } else if (itemView.allRead) {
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
            return binder.getItemTypeCount();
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
                    bindItemViews(holder1, view);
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
                    binder.setupLinkViews(holder2, view);
                    break;
                }
                case 3: {
                    view = inflater.inflate(com.belroria.blue.R.layout.message_list_preview_container_item, parent, false);
                    ExpandableItemHolder holder = new ExpandableItemHolder();
                    view.setTag(holder);
                    binder.bindPreviewContainer(holder, view);
                    MessageViewHolder itemHolder = new MessageViewHolder();
                    holder.checkboxHolder = itemHolder;
                    bindItemViews(itemHolder, view);
                    break;
                }
                default:
                    view = null;
                    break;
            }

            return view;
        }
    }
}
