package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.HashSet;

/**
 * One row of a conversation list: a key that identifies it, the time it shows (in seconds) and
 * the context it is drawn with. Each kind of row draws itself in getView.
 */
public abstract class BaseListItem {
    public String itemKey;
    public long timestamp;
    public Context context;

    public BaseListItem(String itemKey, int timestamp, Context context) {
        this.itemKey = itemKey;
        this.timestamp = timestamp;
        this.context = context;
    }

    public String getItemKey() {
        return itemKey;
    }

    public Context getContext() {
        return context;
    }

    public long getTimestamp() {
        return timestamp;
    }

    /**
     * The row's view, made or rebound from convertView. selected holds the positions of the
     * expanded rows.
     */
    public abstract View getView(int position, View convertView, ViewGroup parent, ListView list, ConversationAdapter adapter, HashSet<Integer> selected);
}
