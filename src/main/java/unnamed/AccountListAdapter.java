/*
 * Adapter that turns a list of AccountItem objects into rows of the list_row layout. The
 * constructor copies icon resource ids, text colors and the re-enter text out of a style Bundle.
 * getView then fills each row from one item, choosing the email line, the remove button and the
 * status icon by the item's AuthState. Tapping the remove icon passes the item's id and the host
 * Activity to AccountActions.implementation.removeAccount.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belroria.blue.R;

import java.util.List;

public class AccountListAdapter extends BaseAdapter {
    /**
     * The icon ids are static, like the inflater below, so each new adapter overwrites them and
     * every adapter draws with the style of the one built last.
     */
    public static int validIconRes;
    public static int undefinedIconRes;
    public static int errorIconRes;
    public static int permanentErrorIconRes;
    public static int removeIconRes;

    public List<AccountItem> items;
    public int mainTextColor;
    public int secondTextColor;
    public String reEnterText;
    public Activity activity;

    public static LayoutInflater inflater;

    public AccountListAdapter(Context context, List<AccountItem> items, Bundle style) {
        inflater = LayoutInflater.from(context);
        this.items = items;

        validIconRes = style.getInt("extra_valid_icon");
        undefinedIconRes = style.getInt("extra_undefined_icon");
        errorIconRes = style.getInt("extra_error_icon");
        permanentErrorIconRes = style.getInt("extra_permanent_error_icon");
        removeIconRes = style.getInt("extra_remove_icon");

        style.getString("extra_description_text");
        reEnterText = style.getString("extra_re_enter_text");

        mainTextColor = style.getInt("extra_main_text_color");
        secondTextColor = style.getInt("extra_second_text_color");

        // activity stays null when the Context is not an Activity, and that null is what
        // removeAccount then receives.
        if(context instanceof Activity){
            activity = (Activity)context;
        }
    }

    public void setItems(List<AccountItem> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself rather than the AccountItem, and getItemId does the same, so
        // ids are row indexes.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        // A recycled row is reused as it is; a new one is inflated without a parent only when none
        // is offered.
        if (vi == null)
            vi = inflater.inflate(R.layout.list_row, null);
        // With a null list the row is returned unfilled.
        if(items != null) {
            final AccountItem item = items.get(position);

            TextView description = (TextView) vi.findViewById(R.id.description);
            TextView email = (TextView) vi.findViewById(R.id.emails);
            ImageView image = (ImageView) vi.findViewById(R.id.list_image);
            ImageView status = (ImageView) vi.findViewById(R.id.status);
            ImageView remove = (ImageView) vi.findViewById(R.id.remove);

            description.setTextColor(mainTextColor);
            description.setText(item.getDescription());
            // A VALID item shows its email in the second color with no remove button. Any other
            // state shows the re-enter text in red and offers removal.
            if (item.getState() == AuthState.VALID) {
                email.setTextColor(secondTextColor);
                email.setText(item.getEmail());
                remove.setVisibility(View.GONE);
            } else {
                email.setTextColor(vi.getResources().getColor(R.color.red));
                email.setText(reEnterText);
                remove.setVisibility(View.VISIBLE);
            }
            image.setImageDrawable(item.getIcon());
            remove.setImageResource(removeIconRes);
            // The listener is set again on every bind, so a recycled row removes the item it now
            // shows, not the one it first held.
            remove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AccountActions.implementation.removeAccount(item.getId(), activity);
                }
            });

            // A state not listed here leaves the status icon from the row's previous use.
            switch (item.getState()) {
                case VALID:
                    status.setImageResource(validIconRes);
                    break;
                case UNDEFINED:
                    status.setImageResource(undefinedIconRes);
                    break;
                case AUTHENTICATION_ERROR:
                    status.setImageResource(errorIconRes);
                    break;
                case PERMANENT_AUTH_ERROR:
                    status.setImageResource(permanentErrorIconRes);
                    break;
            }
        }
        return vi;
    }
}
