package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The rows of the folder explorer: one directory per row, shown by its name (its full path when
 * showFullPath is set), in light text on a dark theme.
 */
public class FolderListAdapter extends ArrayAdapter<File> {

    /** Kept in each row's tag: the directory the row shows. */
    public static class ViewHolder {
        public File file;
        public TextView name;
    }

    public final int layoutRes;
    public final boolean showFullPath;
    public final boolean darkTheme;

    public FolderListAdapter(Context context, int layoutRes, List<File> files, boolean showFullPath, boolean darkTheme) {
        super(context, layoutRes, new ArrayList<File>(files));
        this.layoutRes = layoutRes;
        this.showFullPath = showFullPath;
        this.darkTheme = darkTheme;
    }

    /** The directories shown now, in row order. */
    public List<File> getFiles() {
        List<File> files = new ArrayList<>();
        for (int i = 0; i < getCount(); i++) {
            files.add(getItem(i));
        }
        return files;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null || !(convertView.getTag() instanceof ViewHolder)) {
            convertView = LayoutInflater.from(getContext()).inflate(layoutRes, parent, false);
            holder = new ViewHolder();
            holder.name = convertView instanceof TextView ? (TextView) convertView
                    : (TextView) convertView.findViewById(android.R.id.text1);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        File file = getItem(position);
        holder.file = file;
        if (holder.name != null) {
            holder.name.setText(showFullPath ? file.getPath() : file.getName());
            holder.name.setTextColor(darkTheme ? Color.WHITE : Color.BLACK);
        }
        return convertView;
    }
}
