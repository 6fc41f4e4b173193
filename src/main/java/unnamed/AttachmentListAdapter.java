package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a row of ready-made attachment views in a horizontal list. Each view is its own item
 * type, so every position keeps the view that was added for it.
 */
public class AttachmentListAdapter extends RecyclerView.Adapter<AttachmentListAdapter.ViewHolder> {
    public final Context context;
    public final List<View> views = new ArrayList<>();

    public AttachmentListAdapter(Context context) {
        this.context = context;
    }

    public void add(View view) {
        views.add(view);
        notifyItemInserted(views.size() - 1);
    }

    public View getItem(int position) {
        return views.get(position);
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = views.get(viewType);
        // A view is shown in one place at a time.
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Each view was bound to its attachment before it was added.
    }

    @Override
    public int getItemCount() {
        return views.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
