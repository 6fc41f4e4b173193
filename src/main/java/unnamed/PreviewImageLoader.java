package unnamed;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Loads preview images (a web address or a file path) into an image view off the UI thread,
 * showing a progress bar meanwhile. One loader serves a whole grid: reset() points it at the next
 * view, and a view that was given a new path before its image arrived keeps the new one.
 */
public class PreviewImageLoader {

    public static final int MAX_SIZE_PX = 512;

    public static final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(8 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };

    public final Activity activity;
    public ImageView target;
    public ProgressBar progressBar;

    public PreviewImageLoader(Activity activity) {
        this.activity = activity;
    }

    /** The next load goes to this view, which is cleared until its image arrives. */
    public void reset(ImageView view) {
        target = view;
        progressBar = null;
        if (view != null) {
            view.setImageDrawable(null);
        }
    }

    public void setProgressBar(ProgressBar bar) {
        progressBar = bar;
    }

    /**
     * Loads the image at the path into the current view. skipCache reads it again even if it was
     * loaded before; downsample shrinks it to at most MAX_SIZE_PX on its longer side.
     */
    public void load(final String path, final boolean skipCache, final boolean downsample) {
        final ImageView view = target;
        final ProgressBar bar = progressBar;
        if (view == null || path == null) {
            return;
        }
        view.setTag(path);
        final String key = downsample ? "downsampled:" + path : path;
        Bitmap cached = skipCache ? null : cache.get(key);
        if (cached != null) {
            show(view, bar, path, cached);
            return;
        }
        if (bar != null) {
            bar.setVisibility(View.VISIBLE);
        }
        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... params) {
                try {
                    Bitmap bitmap = decode(path, downsample);
                    if (bitmap != null) {
                        cache.put(key, bitmap);
                    }
                    return bitmap;
                } catch (Exception e) {
                    return null;
                }
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                show(view, bar, path, bitmap);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public final void show(ImageView view, ProgressBar bar, String path, Bitmap bitmap) {
        if (!path.equals(view.getTag())) {
            return;
        }
        if (bar != null) {
            bar.setVisibility(View.GONE);
        }
        if (bitmap != null) {
            view.setImageBitmap(bitmap);
        }
    }

    public static Bitmap decode(String path, boolean downsample) throws Exception {
        BitmapFactory.Options options = new BitmapFactory.Options();
        if (downsample) {
            options.inJustDecodeBounds = true;
            decodeStream(path, options);
            options.inSampleSize = 1;
            while (Math.max(options.outWidth, options.outHeight) > MAX_SIZE_PX * options.inSampleSize) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
        }
        return decodeStream(path, options);
    }

    public static Bitmap decodeStream(String path, BitmapFactory.Options options) throws Exception {
        if (!path.startsWith("http://") && !path.startsWith("https://")) {
            return BitmapFactory.decodeFile(path, options);
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(path).openConnection();
        try {
            InputStream in = connection.getInputStream();
            try {
                return BitmapFactory.decodeStream(in, null, options);
            } finally {
                in.close();
            }
        } finally {
            connection.disconnect();
        }
    }
}
