/*
 * Adapter for a list of QuickReply rows, where each row shows a drag handle, the reply's display
 * text and an edit button. One click listener is shared by every edit button. Each button carries
 * its row's QuickReply as a tag, so the listener can read the tag to tell which reply was tapped.
 * The adapter reads the same list it passes to ArrayAdapter.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.belroria.blue.R;

import java.util.List;

public class ReorderableAdapter extends ArrayAdapter<QuickReply> {

    public Context context;
    public int layoutResId;
    public List<QuickReply> items;
    public View.OnClickListener editClickListener;

    public ReorderableAdapter(Context context, int layoutResId, List<QuickReply> items, View.OnClickListener clickListener) {
        super(context, layoutResId, items);
        this.context = context;
        this.layoutResId = layoutResId;
        this.items = items;
        // The listener passed in is set on every row's edit button in getView.
        editClickListener = clickListener;
    }


    @Override
    public View getView(int pos, View row, ViewGroup parent) {
        ViewHolder holder;
        // The drawables are set only when a row is first inflated, because they are the same for
        // every row; recycled rows keep them.
        if(row == null) {
            row = LayoutInflater.from(context).inflate(layoutResId, null);
            holder = new ViewHolder();
            holder.dragHandle = (ImageView) row.findViewById(R.id.drag_handle);
            holder.editButton = (ImageButton) row.findViewById(R.id.ib_edit);
            holder.itemText = (TextView) row.findViewById(R.id.tv_text);
            UiUtils.setDrawableResource(holder.dragHandle, R.drawable.ic_reorder_drag);
            UiUtils.setDrawableResource(holder.editButton, R.drawable.ic_quick_reply_edit);
            row.setTag(holder);
        } else {
            holder = (ViewHolder) row.getTag();
        }

        QuickReply quickReply = items.get(pos);
        holder.item = quickReply;
        holder.itemText.setText(quickReply.getDisplayText());
        // The tag is reset on every bind, so a recycled button always refers to the reply now
        // shown in its row.
        holder.editButton.setTag(quickReply);
        holder.editButton.setOnClickListener(editClickListener);
        return row;
    }

    public class ViewHolder {
        public QuickReply item;         //the data
        public TextView itemText;       //the text area
        public ImageButton editButton;  //the edit button
        public ImageView dragHandle;    //the drag handle
    }
}
