/*
 * Feeds a grid with square image cells, one for each path in the list, each a third of the screen
 * wide. getView inflates a cell only when no recycled view is passed in, tags the cell with its
 * path, and hands the cell's image and progress bar to the adapter's single preview loader. The
 * loader resets the image before each load, so a recycled cell does not keep the picture it showed
 * for an earlier position.
 */
package unnamed;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.belroria.blue.R;

import java.util.List;

public class ClusterImageAdapter extends BaseAdapter {
    public List<String> paths;
    public Activity activity;

    public int columnWidth;
    public PreviewImageLoader imageLoader;


    public ClusterImageAdapter(final Activity activity, List<String> paths) {
        this.activity = activity;
        this.paths = paths;

        imageLoader = new PreviewImageLoader(activity);

        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Integer division: a 1080-pixel-wide display gives 360-pixel columns, and a 1000-pixel
        // display gives 333, with one pixel left over.
        columnWidth = metrics.widthPixels / 3;
    }

    @Override
    public int getCount() {

        return paths.size();
    }

    @Override
    public Object getItem(int position) {
        return paths.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View v = convertView;

        if (v == null) {
            LayoutInflater vi;
            vi = activity.getLayoutInflater();
            v = vi.inflate(R.layout.cluster_image_search_grid_result, parent, false);

            // The square size is set only when a cell is first inflated; a recycled view keeps the
            // size it was given then.
            v.setLayoutParams(new AbsListView.LayoutParams(columnWidth, columnWidth));
        }

        final ImageView img = (ImageView) v.findViewById(R.id.iv);
        final ProgressBar bar = (ProgressBar) v.findViewById(R.id.pb);


        String path = paths.get(position);

        v.setTag(path);


        try {

            imageLoader.reset(img);
            imageLoader.setProgressBar(bar);
            imageLoader.load(path, false, true);

        } catch (Exception e) {

        }
        return v;
    }


}
