/*
 * Backs a spinner with a single title row: getView draws that row, and getDropDownView builds a
 * DropDownAccountFilter from the current accounts, filter settings and listener and registers this
 * adapter for its filter clicks. Picking a filter runs onFilterSelected, which stores the new
 * label in a static field shared by all instances and calls notifyDataSetChanged so the row is
 * bound again. Every bind schedules a task that writes that label into the row 50 ms later, or
 * blanks it after hideLabel. Most setters only store values, which reach the drop-down the next
 * time one is built.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.belroria.blue.Blue;
import com.belroria.blue.R;
import com.belroria.blue.activity.Search;
import com.belroria.blue.view.DropDownAccountFilter;

import io.reactivex.functions.Action;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class MessageListFilterAdapter extends AccountSpinnerAdapter implements FilterClickListener {
    /**
     * Size 15 in dip units, because the second argument is true; both spans are shared by every
     * instance and are applied only to the empty-title text.
     */
    private static final AbsoluteSizeSpan SMALL_SIZE_SPAN = new AbsoluteSizeSpan(15, true);
    private static final StyleSpan BOLD_SPAN = new StyleSpan(Typeface.BOLD);
    private FilterListener listener;
    private String emptyTitle;
    private String title;
    private DropDownAccountFilter dropDownFilter;
    private int selectedAccount = 0;
    private int messageFilter = 0;
    private int secondaryFilter = 0;
    private boolean filterEnabled;
    private boolean labelVisible = true;

    // Saves the current filter label
    private static String filterLabel = "";

    public interface FilterListener {

        MailAccount getAccountsProvider();

        boolean isAccountSelectable(BaseAccount accountItem);

        void onAccountSelected2(BaseAccount accountItem);

        void onFilterOpened();

        void onFilterClosed();

        AdapterView.OnItemClickListener getFirstItemClickListener();

        AdapterView.OnItemClickListener getSecondItemClickListener();

        FilterType getFilterType();

        void onReset();
    }

    public enum FilterType {
        MESSAGE_FILTER, PEOPLE_FILTER, PEOPLE_SORT, TASKS_FILTER, CALENDAR_FILTER
    }

    public MessageListFilterAdapter(final Context context, final List<BaseAccount> accounts, final FilterListener listener) {
        super(context, accounts, true);

        this.listener = listener;
        // During a search, the label stored earlier is kept rather than rebuilt from the default
        // filter.
        if (!Search.searchActive) {
            filterLabel = buildFilterLabel(context);
        }

        // Each construction sets the global Blue.isFirstTimeInit flag to true.
        Blue.isFirstTimeInit = true;
    }

    public int getAccountCount() {
        return this.accounts.size();
    }

    @Override
    public int getCount() {
        // The spinner always has exactly one position, so getItem and getItemId return fixed
        // placeholders.
        return 1;
    }

    @Override
    public Object getItem(final int position) {
        return null;
    }

    @Override
    public long getItemId(final int position) {
        return 0;
    }

    @Override
    public View getDropDownView(final int position, final View convertView, final ViewGroup parent) {
        // A fresh drop-down is created on every call and replaces the stored one, so setAccounts
        // and setSoundOnClick reach only the most recent instance.
        this.dropDownFilter = new DropDownAccountFilter(this.context, this.accounts, this.listener);
        this.dropDownFilter.setFilter(this.messageFilter);
        this.dropDownFilter.setFilterEnabled(this.filterEnabled);
        this.dropDownFilter.setSecondaryFilter(this.secondaryFilter);
        this.dropDownFilter.setOnFilterClickListener(this);

        return this.dropDownFilter;
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {

        View view = null;
        if (convertView == null) {
            // Inflated without a parent; later calls reuse the view that the spinner passes back.
            view = this.inflater.inflate(R.layout.message_list_filter_title, null);
        } else {
            view = convertView;
        }

        // The holder is built once per inflated view and cached in its tag, so the view lookups
        // and the icon tinting happen only on the first bind.
        ViewHolder holder = (ViewHolder) view.getTag();
        if (holder == null) {
            holder = new ViewHolder();
            holder.titleView = (TextView) view.findViewById(R.id.titleTxt);
            holder.subtitleView = (TextView) view.findViewById(R.id.subtitleTxt);

            holder.dropIcon = (ImageView) view.findViewById(R.id.message_list_filter_drop_icon);

            holder.filterLabelView = (TextView) view.findViewById(R.id.message_list_filter_drop_label);

            Logger4.log("GetView is triggerred with value %s filterName %s", filterLabel, holder.filterLabelView != null);

            final Resources resources = this.context.getResources();
            final int color = Blue.getActionBarTextColor(this.context);

            final Drawable drawable = resources.getDrawable(R.drawable.ic_account_picker_dropdown);
            // mutate gives this drawable its own state, so the color filter doesn't tint other
            // users of the same resource.
            drawable.mutate().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);

            UiUtils.setDrawable(holder.dropIcon, drawable);

            view.setTag(holder);
        }
        // A non-empty title replaces the filter label; otherwise the label is shown and the title
        // view carries the account description.
        if (!StringUtils.isEmpty(this.title)) {
            holder.titleView.setText(this.title);
            holder.filterLabelView.setVisibility(View.GONE);
            holder.titleView.setVisibility(View.VISIBLE);

            if (Blue.isShowAccountDescInPicker()) {
                // An index outside the account list, including a negative one, skips the
                // description and leaves the view's earlier text and visibility as they were.
                if (this.selectedAccount >= 0 && this.selectedAccount < this.accounts.size()) {
                    final BaseAccount accountItem = (BaseAccount) this.accounts.get(this.selectedAccount);
                    holder.subtitleView.setText(accountItem.getDescription());
                    holder.subtitleView.setVisibility(View.VISIBLE);

                }
            } else {
                holder.subtitleView.setVisibility(View.GONE);
            }
        } else {
            holder.filterLabelView.setVisibility(View.VISIBLE);
            holder.subtitleView.setVisibility(View.GONE);
            if (Blue.isShowAccountDescInPicker()) {
                if (this.selectedAccount >= 0 && this.selectedAccount < this.accounts.size()) {
                    final BaseAccount accountItem = (BaseAccount) this.accounts.get(this.selectedAccount);
                    holder.titleView.setText(accountItem.getDescription());
                    holder.titleView.setVisibility(View.VISIBLE);

                }
            } else {
                holder.titleView.setVisibility(View.GONE);
            }


            if (this.emptyTitle != null) {
                final SpannableStringBuilder ssb = new SpannableStringBuilder(this.emptyTitle);
                // Bold and 15 dip are applied only when no account description is shown.
                if (!Blue.isShowAccountDescInPicker()) {
                    ssb.setSpan(MessageListFilterAdapter.BOLD_SPAN, 0,
                            this.emptyTitle.length(), 0);
                    ssb.setSpan(MessageListFilterAdapter.SMALL_SIZE_SPAN, 0,
                            this.emptyTitle.length(), 0);
                }

                holder.subtitleView.setText(ssb);

            } else {
                holder.subtitleView.setText("");
            }
        }

        // Update the filter label after a short delay


      final ViewHolder finalHolder = holder;
      // holder is reassigned above, so a final copy is captured. The task reads labelVisible and
      // the static label when it runs, not when the row is bound, so a showLabel or hideLabel call
      // within those 50 ms still takes effect.
      AsyncTasks.runDelayed(new Action() {
        @Override
        public void run() throws Exception {
          if (isLabelVisible()) {
            finalHolder.filterLabelView.setText(MessageListFilterAdapter.getFilterLabel());
          } else {
            finalHolder.filterLabelView.setText("");
          }
        }
      }, TimeUnit.MILLISECONDS, 50);


        return view;
    }

    public class ViewHolder {
        public TextView titleView;
        public TextView subtitleView;
        public ImageView dropIcon;
        public TextView filterLabelView;
    }

    /**
     * Maps the default filter setting: 3 gives the unread label, 4 gives the flagged label, and
     * any other value gives an empty label.
     */
    private String buildFilterLabel(final Context context) {

        switch (Blue.getDefaultMessagesFilter()) {
            case 3:
                return context.getString(R.string.messages_filter_unread);
            case 4:
                return context.getString(R.string.messages_filter_flagged);
        }
        return "";

    }

    private boolean isLabelVisible() {
        return labelVisible;
    }

    /**
     * @return the filterLabel
     */
    public static String getFilterLabel() {
        return filterLabel;
    }

    /**
     * Updates the filter label.
     *
     * @param filterLabel the filterLabel to set
     */
    private static String setFilterLabel(String filterLabel) {
        // Returns the value just stored, as an assignment expression does.
        return MessageListFilterAdapter.filterLabel = filterLabel;
    }

    public void showLabel() {
        labelVisible = true;
    }

    public void hideLabel() {
        labelVisible = false;
    }

    /**
     * A raw List, forwarded to the current drop-down if one exists and then stored for getView and
     * for later drop-downs.
     */
    public void setAccounts(final List accounts) {
        if (this.dropDownFilter != null) {
            this.dropDownFilter.setAccounts(accounts);
        }

        this.accounts = accounts;
    }

    /**
     * An index into accounts used by getView; it isn't checked here.
     */
    public void setSelectedAccount(final int selectedAccount) {
        this.selectedAccount = selectedAccount;
    }

    /**
     * Has no effect before the first drop-down is built, and isn't remembered for drop-downs built
     * later.
     */
    public void setSoundOnClick(final boolean isEnabled) {
        if (this.dropDownFilter != null) {
            this.dropDownFilter.setEnableSoundOnClick(isEnabled);
        }
    }

    /**
     * Only stored; the value reaches the next drop-down built by getDropDownView.
     */
    public void setMessageFilter(final int filter) {
        this.messageFilter = filter;
    }

    public void setTitle(final String title) {
        this.title = title;
    }

    public void setFilterEnabled(final boolean isFilterEnabled) {
        this.filterEnabled = isFilterEnabled;
    }

    /**
     * Triggerred when filter is selected
     */
    @Override
    public void onFilterSelected(final String filterLabel) {

        // The shown title row is rebound, so its label picks up the new filter.
        AsyncTasks.runFiveTimes(new Action() {
            @Override
            public void run() throws Exception {
                // Each run stores the label in the shared field and rebinds the row; the new text
                // then appears through getView's delayed task.
                setFilterLabel(filterLabel);
                notifyDataSetChanged();
            }
        });

    }
}
