package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Adapter of the rows of an open conversation. Each row draws itself; the adapter keeps the rows,
 * the rows by key and the positions of the expanded rows, which the rows read and change.
 */
public class ConversationAdapter extends BaseAdapter {
    public final Context context;
    public final ListView listView;
    public final AbsListView.OnScrollListener scrollListener;
    public final AdapterCallbacks callbacks;
    public final String userKey;
    public final HashSet<Integer> selectedPositions = new HashSet<Integer>();
    public List<BaseListItem> items = new ArrayList<BaseListItem>();
    public Map<String, BaseListItem> itemsByKey = new LinkedHashMap<String, BaseListItem>();

    public ConversationAdapter(Context context, ListView listView, AbsListView.OnScrollListener scrollListener,
                               Map<String, BaseListItem> itemsByKey, List<BaseListItem> items,
                               AdapterCallbacks callbacks, String userKey) {
        this.context = context;
        this.listView = listView;
        this.scrollListener = scrollListener;
        this.callbacks = callbacks;
        this.userKey = userKey;
        setData(items, itemsByKey);
        if (listView != null && scrollListener != null) {
            listView.setOnScrollListener(scrollListener);
        }
    }

    public final void setData(List<BaseListItem> newItems, Map<String, BaseListItem> newItemsByKey) {
        items = newItems == null ? new ArrayList<BaseListItem>() : newItems;
        itemsByKey = newItemsByKey == null ? new LinkedHashMap<String, BaseListItem>() : newItemsByKey;
    }

    /**
     * Replaces the rows; the caller tells the list with notifyDataSetChanged.
     */
    public void updateData(List<BaseListItem> newItems, Map<String, BaseListItem> newItemsByKey) {
        setData(newItems, newItemsByKey);
        if (callbacks != null) {
            callbacks.onDataChanged(this);
        }
    }

    /** The rows in their order. */
    public List<BaseListItem> getItems() {
        return items;
    }

    public BaseListItem findItem(String key) {
        return itemsByKey.get(key);
    }

    public HashSet<Integer> getSelectedPositions() {
        return selectedPositions;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public BaseListItem getItem(int position) {
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return items.get(position).getView(position, convertView, parent, listView, this, selectedPositions);
    }
}
