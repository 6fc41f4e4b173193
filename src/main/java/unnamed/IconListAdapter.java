/*
 * Shows a list of titled rows, each with an optional icon and a check mark on the selected row,
 * and reports row clicks by position to a selection listener. The row count comes from the titles
 * list, icons are matched to titles by index, and each view holder wires its own click handler.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ImageView;

import java.util.List;

public class IconListAdapter extends RecyclerView.Adapter<IconListAdapter.ItemViewHolder> {
    public List<String> titles;
    public List<Integer> icons;
    /**
     * Position drawn as checked; a value outside the list checks no row.
     */
    public int selectedIndex;
    public SelectionListener listener;

    public IconListAdapter(List<String> titles, List<Integer> icons, SelectionListener listener, int selectedIndex) {
        this.titles = titles;
        this.icons = icons;
        this.selectedIndex = selectedIndex;
        this.listener = listener;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(LayoutIds.chd_item, viewGroup, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ItemViewHolder itemViewHolder, int i) {
        String title = null;
        int icon = 0;
        // An index past the end of either list falls back to a null title or icon 0 instead of
        // throwing, and icon 0 hides the image view.
        if (titles.size() > i) {
            title = titles.get(i);
        }
        itemViewHolder.titleView.setText(title);
        itemViewHolder.titleView.setChecked(selectedIndex == i);
        if (icons.size() > i) {
            icon = icons.get(i);
        }
        itemViewHolder.iconView.setImageResource(icon);
        itemViewHolder.iconView.setVisibility(icon == 0 ? View.GONE : View.VISIBLE);
    }

    @Override
    public int getItemCount() {
        // A null titles list yields an empty list instead of an exception.
        return titles == null ? 0 : titles.size();
    }


    public class ItemViewHolder extends RecyclerView.ViewHolder {
        public CheckedTextView titleView;
        public ImageView iconView;

        public ItemViewHolder(View itemView) {
            super(itemView);
            titleView = (CheckedTextView) itemView.findViewById(ViewIds.chi_name);
            iconView = (ImageView) itemView.findViewById(ViewIds.chi_img);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition is read at click time, so the index follows items that
                    // have moved; the listener must not be null, or the click throws.
                    listener.onItemSelected(getAdapterPosition());
                }
            });
        }
    }


    public interface SelectionListener {
        void onItemSelected(int index);
    }
}
