/*
 * RecyclerView adapter that shows a fixed array of filter labels, each with an optional icon
 * chosen by the subclass through getIconResource. onBindViewHolder styles the row at
 * selectedPosition as active, with an accent-tinted icon and a bold, enabled label, and styles
 * every other row as inactive. setSelectedPosition therefore shows on screen only once rows are
 * rebound. Each holder looks up its label and icon views once, when it is created.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belroria.blue.R;

public abstract class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.FilterViewHolder> {
    public final LayoutInflater inflater;

    /**
     * The array is held by reference, and getItemCount and getItem read it directly.
     */
    public final String[] items;

    public final Context context;

    /**
     * Defaults to 0, so the first row is styled as selected until the caller changes it.
     */
    public int selectedPosition;

    public boolean enabled = true;

    public FilterAdapter(Context context, String[] items) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.items = items;
    }

    public String getItem(int position) {
        // Indexes at or past the end yield an empty label; negative indexes are not guarded.
        if (position < items.length) return items[position];
        return "";
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    public abstract int getIconResource(int position);

    public int getSelectedPosition() {
        return selectedPosition;
    }

    @Override
    public FilterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.inbox_filter_item, null);
        return new FilterViewHolder(v);
    }

    @Override
    public void onBindViewHolder(FilterViewHolder holder, int position) {

        Resources resources = context.getResources();

        final ThemeSettings settings = ThemeSettings.getInstance();

        int resource = getIconResource(position);
        // A resource id of zero or less sets no icon, so a recycled holder keeps the icon it
        // showed before.
        if (resource > 0) {

            Drawable drawable = resources.getDrawable(resource);
            int color = settings.accentColor;
            int unselectedColorRes = settings.darkTheme ? R.color.filter_inbox_dark_icon_color : R.color.disable_txt_color;

            // Unselected icons take a dark-theme or disabled gray from resources instead of the
            // accent color.
            if (position != selectedPosition) {
                color = resources.getColor(unselectedColorRes);
            }

            // mutate gives this row its own drawable state, so the tint does not reach other users
            // of the same resource.
            drawable.mutate().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            holder.icon.setImageDrawable(drawable);

            // Only the dark theme sets a tinted background; the light theme leaves the icon's
            // background untouched.
            if (settings.darkTheme) {
                int bgColor = Color.parseColor("#444444");

                Drawable img = resources.getDrawable(R.drawable.action_bar_filter_bg);
                img.mutate().setColorFilter(bgColor, PorterDuff.Mode.SRC_ATOP);

                UiUtils.setBackground(holder.icon, img);
            }
        }

        // config TextView
        holder.label.setText(getItem(position));
        holder.label.setContentDescription(getItem(position));
        // Only the selected row's label is enabled and bold.
        holder.label.setEnabled(selectedPosition == position);
        int newTypeFace = selectedPosition == position ? Typeface.BOLD : Typeface.NORMAL;
        holder.label.setTypeface(null, newTypeFace);
        holder.icon.setContentDescription(getItem(position));
    }

    @Override
    public int getItemCount() {
        return items.length;
    }

    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public class FilterViewHolder extends RecyclerView.ViewHolder {

        public TextView label;
        public ImageView icon;

        public FilterViewHolder(View itemView) {
            super(itemView);
            label = (TextView) itemView.findViewById(R.id.inbox_filter_item_tv);
            icon = (ImageView) itemView.findViewById(R.id.inbox_filter_item_iv);
        }
    }
}
