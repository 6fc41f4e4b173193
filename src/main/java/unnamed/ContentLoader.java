package unnamed;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.support.v4.content.AsyncTaskLoader;

/**
 * Loads a cursor in the background and loads it again when its content changes (its subclass
 * registers {@link #getContentObserver()} on the cursor). The old cursor is closed once a new one
 * is delivered, as a cursor loader does.
 */
public abstract class ContentLoader extends AsyncTaskLoader<Cursor> {
    public final ForceLoadContentObserver contentObserver = new ForceLoadContentObserver();
    public Cursor cursor;

    public ContentLoader(Context context) {
        super(context);
    }

    public ContentObserver getContentObserver() {
        return contentObserver;
    }

    @Override
    public void deliverResult(Cursor data) {
        if (isReset()) {
            if (data != null) {
                data.close();
            }
            return;
        }
        Cursor old = cursor;
        cursor = data;
        if (isStarted()) {
            super.deliverResult(data);
        }
        if (old != null && old != data && !old.isClosed()) {
            old.close();
        }
    }

    @Override
    protected void onStartLoading() {
        if (cursor != null) {
            deliverResult(cursor);
        }
        if (takeContentChanged() || cursor == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    public void onCanceled(Cursor data) {
        if (data != null && !data.isClosed()) {
            data.close();
        }
    }

    @Override
    protected void onReset() {
        super.onReset();
        onStopLoading();
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        cursor = null;
    }
}
