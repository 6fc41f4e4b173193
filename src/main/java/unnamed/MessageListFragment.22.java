package unnamed;

import android.database.Cursor;
import android.text.style.CharacterStyle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.belroria.blue.R;
import com.belroria.blue.activity.MessageReference;
import com.belroria.blue.base.model.BaseContact;
import com.belroria.blue.base.model.Tag;
import java.util.Set;

public class MessageListFragment extends AnimatedFragment implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,
        ConfirmationDialogFragment.ConfirmationListener, View.OnClickListener, StateListener {

    public CharacterStyle explainSpanStyle;
    public MessageReference cachedReference;
    public ListCallbacks listener;
    public boolean threadedMode;
    public ItemBinder binder;
    public t5 cursorAdapter;
    public View footerView;
    public boolean batchMode;
    public Tag[] sourceTags;
    public View emptyView;
    public View.OnClickListener clickListener;
    public View dividerView;
    public FrameLayout contentFrame;
    public LayoutInflater inflater;
    public FooterModel resourceProvider;
    public MailAccount sourceFolder;
    public View loadingView;
    public final UiHandler uiHandler;
    public Set<Long> selectedIds;
    public Set<Integer> selectedPositions;
    public t4<String, SectionInfo> itemCache;
    public boolean rebuildingMap;
    public final SectionContentObserver sectionObserver;
    public boolean hasSelection;

    public class MessageViewHolder extends ViewHolder {
        public ImageView replyIcon;
        public ImageView contactBadge;
        public TextView presenceText;
        public View contactBadgeContainer;
        public View badgeArea;
        public View badgeBottomSpace;
        public ImageView answeredIcon;
        public ImageView starIcon;
        public ImageView attachmentIcon;
        public ImageView answeredIcon2;
        public ImageView doneIndicatorNoContact;
        public ImageView errorIndicator;
        public ImageView archiveIcon;
        public ImageView checkIcon;
        public TextView clusterCountText;
        public View clusterRow;
        public ImageView flagIcon2;
        public ImageView dragIndicator;
        public View previewContainer;
        public ImageView encryptedIcon;
        public ImageView badgeIcon;

        public MessageViewHolder() {
            super();
        }
    }

    public class DrawableAdapter extends t5 {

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

            ItemBinder.invokeStarSwipe(binder, holder, view);
            holder.previewContainer = view.findViewById(R.id.preview_container);
            getBoundHolders(MessageListFragment.this).add(holder);
            ListMetrics.onHolderCreated();
            ItemBinder.invokeDoneSwipe(binder, holder, view);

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

        public final void updatePresence(EmailAddress address, TextView view) {
            try {
                // No presence is shown for the account's own address. Any null argument, or no
                // account, also leaves the view untouched.
                if (address != null && view != null && sourceFolder != null && !sourceFolder.getEmail().equals(address.getAddress())) {
                    BaseContact contact = ContactStore.forAccount(sourceFolder.getEmail()).findByEmail(address.getAddress());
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

    public class FolderLoaderTask implements G2.a<Cursor> {

        @Override
        public void a(f3<Cursor> loader) {
            // Both selection sets are emptied first, so onCursorReset runs with no selection
            // whether or not an adapter exists.
            selectedIds.clear();
            selectedPositions.clear();
            t5 adapter = cursorAdapter;
            if (adapter != null) {
                adapter.l(null);
            }
            onCursorReset();
        }

        // index of the given id among the cursor ids, or the number of cursors if it is not there
        public final int indexOfCursor(int id) {
            int length = getCursors(MessageListFragment.this).length;
            int[] ids = getCursorIds(MessageListFragment.this);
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
    }
}
