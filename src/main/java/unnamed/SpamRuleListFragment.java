/*
 * Lists an account's filter rules of one type and lets the user delete them. The fragment reads
 * the account and rule type from the arguments that newArguments builds. It installs itself as
 * FilterRuleRegistry's single static onRulesLoaded callback, asks the registry to load rules, and
 * at once shows whatever rules the registry already holds. When the registry later calls run, the
 * list is rebuilt on the UI thread. RuleAdapter renders each rule with its avatar, display name
 * and creation date. Its delete button asks for confirmation in a dialog before applying the rule
 * through FilterRuleRegistry and removing the row.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belroria.blue.R;

import java.util.List;

public class SpamRuleListFragment extends Fragment implements Runnable
{
    public RuleAdapter adapter;
    public ListView ruleList;
    public String accountName;
    /**
     * Rule type to list; loadRules filters out every rule of another type.
     */
    public int ruleType;

    public static int getRuleType(SpamRuleListFragment fragment)
    {
        return fragment.ruleType;
    }

    /**
     * Builds the Bundle this fragment needs: onCreateView reads both keys and fails if no
     * arguments were set.
     */
    public static Bundle newArguments(String account, int ruleType)
    {
        Bundle args = new Bundle();
        args.putString("ARG_ACCOUNT", account);
        args.putInt("ARG_RULE_TYPE", ruleType);
        return args;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.rule_list, container, false);
        ruleList = (ListView) view.findViewById(android.R.id.list);
        Bundle args = getArguments();
        this.accountName = args.getString("ARG_ACCOUNT");
        this.ruleType = args.getInt("ARG_RULE_TYPE");

        StringResolver resolver = StringResolver.getInstance();

        // The registry holds a single static callback, so this assignment replaces any earlier
        // listener; onDestroyView clears it again.
        FilterRuleRegistry.onRulesLoaded = this;
        FilterRuleRegistry.loadRules(accountName);
        // Shows the rules the registry holds at this point; run rebuilds the list when the
        // registry invokes the callback.
        loadRules();

        View emptyRule = view.findViewById(R.id.rule_empty_list_view);
        TextView emptyRuleText = (TextView) emptyRule.findViewById(R.id.empty_message_view_text);
        emptyRuleText.setText(resolver.getString("no_spam_rules", R.string.no_spam_rules));
        ruleList.setEmptyView(emptyRule);

        TextView spamNote = (TextView) view.findViewById(R.id.spam_note_txt);
        // Type 2 gets its own TLD note; every other type shows the general note formatted with the
        // app name.
        if (ruleType == 2)
        {
            spamNote.setText(resolver.getString("spam_tld_rules_note", R.string.spam_tld_rules_note));
        }
        else
        {
            spamNote.setText(resolver.formatString("spam_rules_note", R.string.spam_rules_note, resolver.getAppName()));
        }

        return view;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // The callback is cleared only if it still points to this fragment, so a newer fragment
        // that registered in the meantime keeps its callback.
        if (FilterRuleRegistry.onRulesLoaded == this)
        {
            FilterRuleRegistry.onRulesLoaded = null;
        }
    }

    /**
     * Filters only the current adapter. loadRules creates a fresh adapter, so text applied here is
     * not carried over to a rebuilt list.
     */
    public void setFilterText(String text)
    {
        if (adapter != null)
        {
            adapter.getFilter().filter(text);
        }
    }

    @Override
    public void run()
    {
        // The rebuild is posted to the UI thread because the callback may arrive on another
        // thread.
        getActivity().runOnUiThread(() -> {
            loadRules();
        });
    }

    public final void loadRules()
    {
        // A new adapter on each load discards the previous rows, so repeated calls never duplicate
        // entries.
        adapter = new RuleAdapter(getActivity());
        List<FilterRule> rules = FilterRuleRegistry.getRules(accountName);
        if (rules != null)
        {
            for (FilterRule rule : rules)
            {
                // Rules with no address or of another type are skipped; a null list from the
                // registry leaves the list empty and shows the empty view.
                if (rule != null && rule.getRuleAddress() != null && rule.getType() == ruleType)
                {
                    adapter.add(rule);
                }
            }
        }
        ruleList.setAdapter(adapter);
    }


    public class RuleAdapter extends ArrayAdapter<FilterRule>
    {
        public final LayoutInflater inflater;
        public final Context context;

        public RuleAdapter(Context context)
        {
            super(context, 0);

            this.context = context;
            this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            RuleViewHolder holder;
            // Rows are recycled: the holder saved as the view's tag avoids repeating findViewById
            // lookups on reused views.
            if (convertView == null)
            {
                convertView = inflater.inflate(R.layout.rule_list_item, parent, false);
                holder = new RuleViewHolder();
                holder.avatar = (ImageView) convertView.findViewById(R.id.contact_avatar);
                holder.displayName = (TextView) convertView.findViewById(R.id.contact_display_name);
                holder.address = (TextView) convertView.findViewById(R.id.contact_address);
                holder.creationDate = (TextView) convertView.findViewById(R.id.rule_creation_date);
                holder.deleteButton = (ImageView) convertView.findViewById(R.id.rule_delete);
                convertView.setTag(holder);
            }
            else
            {
                holder = (RuleViewHolder) convertView.getTag();
            }

            final FilterRule item = getItem(position);
            if (item != null)
            {
                String address = item.getRuleAddress();
                SenderAccount account = AccountCache.getInstance().getAccountByEmail(address);
                String displayName = account != null ? account.getDisplayName() : null;

                holder.address.setText(address);
                // The display name is hidden when it is unknown or equals the address ignoring
                // case, and the address then also serves as the name for the avatar lookup.
                if (StringUtils.isEmpty(displayName) || address.equalsIgnoreCase(displayName))
                {
                    holder.displayName.setVisibility(View.GONE);
                    displayName = address;
                }
                else
                {
                    holder.displayName.setVisibility(View.VISIBLE);
                    holder.displayName.setText(displayName);
                }

                Address addressObj = new Address(address, displayName);

                ContactImageLoader.getInstance(context).loadAvatar(addressObj, holder.avatar);

                // Shows both date and time, with the month and the time abbreviated.
                String formatedDate = DateUtils
                    .formatDateTime(context, item.getCreatedAt().getTime(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_TIME | DateUtils.FORMAT_ABBREV_MONTH);

                StringResolver resolver = StringResolver.getInstance();
                holder.creationDate.setText(resolver.formatString("rule_creation_date_display", R.string.rule_creation_date_display, formatedDate));
                // The click listener is set again on every bind, so a recycled row always deletes
                // the rule it currently shows.
                holder.deleteButton.setOnClickListener((v) ->
                {
                    StringResolver sr = StringResolver.getInstance();
                    String message;

                    // Type 1 picks the domain wording, type 2 the TLD wording, and any other type
                    // the sender wording; each is formatted with the rule's address.
                    switch (ruleType)
                    {
                        case 1:
                            message = sr.formatString("unspam_dialog_message_domain", R.string.unspam_dialog_message_domain, address);
                            break;
                        case 2:
                            message = sr.formatString("unspam_dialog_message_tld", R.string.unspam_dialog_message_tld, address);
                            break;
                        default:
                            message = sr.formatString("unspam_dialog_message_show_sender", R.string.unspam_dialog_message_show_sender, address);
                            break;
                    }

                    new AlertDialog.Builder(getActivity())
                    .setTitle(sr.getString("delete_spam_rule_title", R.string.delete_spam_rule_title))
                    .setMessage(message)
                    .setPositiveButton(sr.getString("yes_action", R.string.yes_action), (dialog, which) ->
                    {
                        // applyRuleNow receives all of the rule's fields. The row is then removed
                        // from this adapter directly instead of being reloaded from the registry;
                        // inside the lambda, this is still the RuleAdapter.
                        FilterRuleRegistry.applyRuleNow(item.getAccountJid(), item.getType(), item.getSourceFolder(), item.getDestFolder(), item.getRuleAddress());
                        this.remove(item);
                        dialog.dismiss();
                    })
                    .setNegativeButton(sr.getString("no_action", R.string.no_action), (dialog, which) -> dialog.dismiss())
                    .show();
                });
            }

            return convertView;
        }

        /**
         * Holds a row's child views; it is stored as the row's tag and reused when the row is
         * recycled.
         */
        public class RuleViewHolder
        {
            public ImageView avatar;
            public TextView displayName;
            public TextView address;
            public TextView creationDate;
            public ImageView deleteButton;

            public ImageView getAvatar()
            {
                return avatar;
            }

            public void setAvatar(ImageView avatar)
            {
                this.avatar = avatar;
            }

            public TextView getDisplayName()
            {
                return displayName;
            }

            public void setDisplayName(TextView displayName)
            {
                this.displayName = displayName;
            }

            public TextView getAddress()
            {
                return address;
            }

            public void setAddress(TextView address)
            {
                this.address = address;
            }

            public TextView getCreationDate()
            {
                return creationDate;
            }

            public void setCreationDate(TextView creationDate)
            {
                this.creationDate = creationDate;
            }

            public ImageView getDeleteButton()
            {
                return deleteButton;
            }

            public void setDeleteButton(ImageView deleteButton)
            {
                this.deleteButton = deleteButton;
            }
        }
    }
}
