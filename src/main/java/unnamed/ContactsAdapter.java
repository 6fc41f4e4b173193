package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belroria.blue.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import ultra.sdk.ui.contacts_management.CreateNewGroup.ChipEntry;

/**
 * The contacts of a group screen, each with a check box that tells whether it is chosen. The list
 * can be narrowed to the contacts whose name or address holds a search text; checking or
 * unchecking a row is reported to the listener, which keeps the chosen list.
 */
public class ContactsAdapter extends BaseAdapter {

    /** What the screen that holds the list hears from it and its search field. */
    public interface Listener {
        /** The user is done choosing; true when the screen handled it. */
        boolean onDoneClicked();

        void onContactChecked(DisplayItem contact, boolean isChecked);

        void onSearchTextChanged(CharSequence text);

        /** visible: the search found contacts (the list shows them); false shows "no result". */
        void showNoResult(boolean visible, String searchText);
    }

    public static class ViewHolder {
        public ImageView avatar;
        public TextView name;
        public TextView address;
        public CheckBox checkBox;
        public DisplayItem contact;
    }

    public final Context context;
    public final int layoutRes;
    public final List<DisplayItem> contacts;
    public List<DisplayItem> shown;
    public final ColorScheme colors;
    public final boolean showIcons;
    public List<DisplayItem> chosen;
    public final Listener listener;
    public final String accountEmail;
    public final boolean phoneContactMode;
    public final boolean checkable;
    public final int phoneContactAvatar;
    public String searchText = "";

    public ContactsAdapter(Context context, int layoutRes, List<DisplayItem> contacts, ColorScheme colors, boolean showIcons,
                           List<DisplayItem> chosen, Listener listener, String accountEmail, boolean phoneContactMode,
                           boolean checkable, int phoneContactAvatar) {
        this.context = context;
        this.layoutRes = layoutRes;
        this.contacts = contacts != null ? contacts : new ArrayList<DisplayItem>();
        this.shown = new ArrayList<>(this.contacts);
        this.colors = colors;
        this.showIcons = showIcons;
        this.chosen = chosen != null ? chosen : new ArrayList<DisplayItem>();
        this.listener = listener;
        this.accountEmail = accountEmail;
        this.phoneContactMode = phoneContactMode;
        this.checkable = checkable;
        this.phoneContactAvatar = phoneContactAvatar;
    }

    public List<DisplayItem> getContacts() {
        return contacts;
    }

    /** Shows the contacts whose name or address holds the text (all of them for an empty text). */
    public void filter(String text) {
        searchText = text == null ? "" : text.trim();
        String query = searchText.toLowerCase(Locale.getDefault());
        List<DisplayItem> result = new ArrayList<>();
        for (DisplayItem contact : contacts) {
            if (query.length() == 0 || matches(contact.getDisplayName(), query) || matches(contact.getSummary(), query)) {
                result.add(contact);
            }
        }
        shown = result;
        notifyDataSetChanged();
        if (listener != null) {
            listener.showNoResult(!result.isEmpty(), searchText);
        }
    }

    public static boolean matches(String value, String query) {
        return value != null && value.toLowerCase(Locale.getDefault()).contains(query);
    }

    /** The text typed after the chips narrows the list; the chips themselves stand for chosen contacts. */
    public void setSearchText(String text, List<ChipEntry> entries) {
        filter(text);
    }

    public void setChosen(List<DisplayItem> chosen) {
        this.chosen = chosen != null ? chosen : new ArrayList<DisplayItem>();
        notifyDataSetChanged();
    }

    public boolean isChosen(DisplayItem contact) {
        for (DisplayItem item : chosen) {
            if (item == contact || (item.getTag() != null && item.getTag().equals(contact.getTag()))) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int getCount() {
        return shown.size();
    }

    @Override
    public DisplayItem getItem(int position) {
        return shown.get(position);
    }

    @Override
    public long getItemId(int position) {
        return shown.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        ViewHolder holder = row != null ? (ViewHolder) row.getTag() : null;
        if (holder == null) {
            row = LayoutInflater.from(context).inflate(layoutRes, parent, false);
            holder = new ViewHolder();
            holder.avatar = (ImageView) row.findViewById(R.id.contact_avatar);
            holder.name = (TextView) row.findViewById(R.id.contact_display_name);
            holder.address = (TextView) row.findViewById(R.id.contact_address);
            holder.checkBox = (CheckBox) row.findViewById(R.id.selected_checkbox);
            row.setTag(holder);
        }

        final DisplayItem contact = getItem(position);
        holder.contact = contact;
        if (holder.name != null) {
            holder.name.setText(contact.getDisplayName() != null ? contact.getDisplayName() : contact.getSummary());
            if (colors != null && colors.nameColor != 0) {
                holder.name.setTextColor(colors.nameColor);
            }
        }
        if (holder.address != null) {
            holder.address.setText(contact.getSummary());
            if (colors != null && colors.textColor != 0) {
                holder.address.setTextColor(colors.textColor);
            }
        }
        if (holder.avatar != null) {
            holder.avatar.setVisibility(showIcons ? View.VISIBLE : View.GONE);
            if (showIcons) {
                if (phoneContactMode && phoneContactAvatar != 0) {
                    holder.avatar.setImageResource(phoneContactAvatar);
                } else {
                    contact.bindIcon(holder.avatar, context);
                }
            }
        }

        // The listener is dropped while the state is set, so binding reports no change.
        holder.checkBox.setOnCheckedChangeListener(null);
        holder.checkBox.setVisibility(checkable ? View.VISIBLE : View.GONE);
        holder.checkBox.setChecked(isChosen(contact));
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                if (listener != null) {
                    listener.onContactChecked(contact, isChecked);
                }
            }
        });
        return row;
    }
}
