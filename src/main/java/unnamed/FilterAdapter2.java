/*
 * Filter list adapter whose entries StringResolver supplies from the tasks, clustered or
 * unclustered array, chosen by create's flags. The tasks flag also sets unread, which changes both
 * row binding and icons.
 */
package unnamed;

import android.content.Context;

import com.belroria.blue.R;

public class FilterAdapter2 extends FilterAdapter {
  public boolean unread;

  public FilterAdapter2(Context context, String[] filters) {
    super(context, filters);
  }

  public static FilterAdapter2 create(Context context, boolean viewClusteredMessages, boolean viewClusteredFlaggedUnreadMode) {
    // The tasks flag wins over the clustered flag, and the key always matches the resource chosen.
    int entries = viewClusteredFlaggedUnreadMode ? R.array.tasks_filter
        : viewClusteredMessages ? R.array.clustered_messages_filter : R.array.unclustered_messages_filter;
    String key = viewClusteredFlaggedUnreadMode ? "tasks_filter"
        : viewClusteredMessages ? "clustered_messages_filter" : "unclustered_messages_filter";
    String[] filters = StringResolver.getInstance().getStringArray(key, entries);
    FilterAdapter2 adapter = new FilterAdapter2(context, filters);
    adapter.unread = viewClusteredFlaggedUnreadMode;
    return adapter;
  }

  @Override
  public String getItem(int position) {
    return super.getItem(position);
  }

  /**
   * Returns 0 for positions with no icon: in unread mode anything but 0 and 1, otherwise anything
   * outside 0 to 6.
   */
  public int getIconResource(int position) {
    if (unread) {
      if (position == 1) {
        return R.drawable.menu_item_done;
      } else if (position == 0) {
        return R.drawable.menu_item_later;
      }
      return 0;
    }
    switch (position) {
      case 1:
        return R.drawable.zh_1;
      case 2:
        return R.drawable.zh_3;
      case 3:
        return R.drawable.menu_item_unread;
      case 4:
        return R.drawable.menu_item_star;
      case 5:
        return R.drawable.menu_item_incoming;
      case 6:
        return R.drawable.menu_item_done;
      case 0:
        return R.drawable.menu_item_all;
      default:
        return 0;
    }
  }

  public int getSelectedPosition() {
    return super.getSelectedPosition();
  }

  @Override
  public void onBindViewHolder(FilterAdapter.FilterViewHolder holder, int position) {
    // Row 0 binds item 0 in both modes; with unread false, row 1 binds item 3 and row 2 binds item
    // 4, while with unread true each row binds its own index.
    int i = position > 0 && !unread ? position + 2 : position;
    super.onBindViewHolder(holder, i);
  }

  @Override
  public int getItemCount() {
    if (isEnabled()) {
      // At most three rows are shown, so an array of five entries yields 3.
      return items.length > 3 ? 3 : items.length;
    } else {
      return items.length > 3 ? 3 : items.length;
    }
  }
}
