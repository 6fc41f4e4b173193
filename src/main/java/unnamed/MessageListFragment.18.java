package unnamed;
import android.content.Context;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.os.Build;
import android.text.style.CharacterStyle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;
import com.google.android.flexbox.FlexboxLayout;
import com.belroria.blue.Blue;
import com.belroria.blue.R;
import com.belroria.blue.activity.misc.Attachment;
import com.belroria.blue.base.model.Tag;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import org.apache.commons.lang.mutable.MutableInt;

public class MessageListFragment extends AnimatedFragment implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, ConfirmationDialog.ConfirmationListener,
        View.OnClickListener, StateListener {
    public CharacterStyle highlightStyle;
    public int accentColor;
    public int headerHeight;
    public int listWidth;
    public View loadingView;
    public Context appContext;
    public View footerView;
    public boolean alreadyComposed;
    public Tag[] tags;
    public boolean dataLoaded;
    public View headerView;
    public FrameLayout listContainer;
    public LayoutInflater inflater;
    public ListStateHolder listState;
    public SearchHelper searchHelper;
    public MailAccount account;
    public String[] accountUuids;
    public MailAccount[] accounts;
    public v6 actionMode;
    public View emptyView;
    public int[] itemIds;
    public boolean mInitialized = false;
    public int listPosition;
    public Set<Long> selectedIds;
    public int selectedCount;
    public t4<String, CachedItemViews> itemCache;
    public ListFontSettings actionHandler;
    public final CursorLoaderCallbacks loaderCallbacks;

    public class CompactItemHolder extends SnoozeTarget {
        public ImageView avatarView;
        public ImageView actionIcon;
        public TextView linkText;
        public View bottomSpace;
        public TextView dateText;
        public TextView linkSender;
    }

    public class ConversationItemHolder extends BaseHolder {
        public boolean checked;
        public String threadKey;
        public ThreadDetails.ThreadRecordInfo avatarInfo;
        public boolean expanded;
        public ThreadRecord contactInfo;
        public ImageView attachmentView;
        public View contentView;
        public View attachmentView2;
        public View selectionView;
        public ProgressBar loadingBar;
        public ImageView iconView;
        public ImageView accountIconView;
        public long lastTimestamp;

        public ConversationItemHolder() {
            super();
        }

        public void onEvent(RefreshEvent rp) {
            j00.c().p(this);
        }
    }

    public class MessageViewHolder extends ConversationItemHolder {
        public ImageView answeredIcon;
        public ImageView answeredIcon2;
        public TextView clusterCountText;
        public View badgeArea;
        public View badgeBottomSpace;
        public View clusterRow;
        public ImageView archiveIcon;
        public ImageView attachmentIcon;
        public ImageView badgeIcon;
        public ImageView avatarBadge;
        public ImageView doneIndicatorNoContact;
        public ImageView encryptedIcon;
        public ImageView replyIcon;
        public ImageView avatarIcon;
        public TextView readCountText;
        public View singleReadIndicator;
        public ImageView checkIcon;
        public ImageView flagIcon2;
        public View clusterContainer;
        public ImageView errorIndicator;
        public ImageView starIcon;

        public MessageViewHolder() {
            super();
        }
    }

    public class ActionModeCallback implements v6.a, PopupMenu.OnMenuItemClickListener, View.OnClickListener, View.OnLongClickListener {
        public Drawable checkedDrawable;
        public View deleteBtn;
        public View archiveRow;
        public View moreBtn;
        public ImageView mMarkReadIv;
        public ImageView mMarkUnreadIv;
        public ImageView readStateIv;
        public ImageView starIv;
        public ImageView unstarIv;
        public ImageView markUndoneIv;
        public ImageView markDoneIv;
        public ImageView mMoveIcon;
        public View actionRow;
        public View undoneRow;
        public View doneView;
        public View editRow;
        public View archiveLyt;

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
    }

    public enum BulkAction {
        MOVE,
        ARCHIVE
    }

    public static class ListRowHolder {
        public TextView subjectView;
        public ImageView avatarView;
        public ProgressBar progressBar;
        public View checkView;
        public View actionContainer;
        public View contentView;
        public TextView dateView;
        public Button actionButton;
        public boolean selected;
        public boolean expanded;
    }

    public static class ConversationViewHolder {
        public TextView linkText;
        public View linkContainer;
        public ImageView attachView;
        public TextView dateView;
        public TextView mainText;
        public ImageView avatarView;
        public ImageView flagView;
        public ImageView optionsIcon;
        public FlexboxLayout labelsLayout;
        public ImageView gemAction;
    }

    public class ItemBinder {
        // Loads the row drawables; the results are not kept
        public ItemBinder() {
            getResources().getDrawable(R.drawable.item_done);
            getResources().getDrawable(R.drawable.item_arrow);
        }

        public static void callRefreshRow(ItemBinder binder, MessageViewHolder holder, View view) {
            binder.refreshRow(holder, view);
        }

        public static void callUpdateRow(ItemBinder binder, MessageViewHolder holder, View view) {
            binder.updateRow(holder, view);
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
            int ts = actionHandler.getTextSize();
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
            actionHandler.applyTextSize(contactInfo.dateView, dateSize);
            actionHandler.applyTextSize(contactInfo.countView, dateSize);
            actionHandler.applyTextSize(contactInfo.titleView, titleSize);
            actionHandler.applyTextSize(contactInfo.secondLineView, ts);
            actionHandler.applyTextSize(contactInfo.previewView, ts);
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
                    ShapeDrawable bkgrd = account.selectConversationListConfig(readChipValue, false, false, false, false).createDrawable();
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
                c.titleView.setTypeface(null, txt ? 0 : 1);
            }
            c.titleView.setTextColor(txt ? listWidth : headerHeight);
            c.titleView.setText(sub);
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

            CachedItemViews callbacks = itemCache.d(utFolder);
            if (callbacks == null) {
                callbacks = createCallbacks();
                callbacks.bindCursor(cursor, context, account);
                itemCache.e(utFolder, callbacks);
            }

            // An empty subject leaves the previous text in place instead of clearing it.
            if (!TextUtil.isEmpty(callbacks.subject)) {
                holder.linkSender.setText(callbacks.subject);
            }
            if (callbacks != null && callbacks.sender != null) {
                Address[] recipientArray = callbacks.recipients;
                if (recipientArray != null && recipientArray.length > 2) {
                    int messageCount = callbacks.messageCount;
                }
                String senderText;
                // Recipients that are null, have an empty address, or match the sender's address
                // (ignoring case) are dropped before formatting. If the recipient array is null,
                // only the sender is shown.
                if (callbacks.recipients != null) {
                    List<Address> recipients = new ArrayList<>();
                    for (Address recipient : callbacks.recipients) {
                        if (recipient != null && !TextUtil.isEmpty(recipient.getAddress()) && !recipient.getAddress().equalsIgnoreCase(callbacks.sender.getAddress())) {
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
    }
}
