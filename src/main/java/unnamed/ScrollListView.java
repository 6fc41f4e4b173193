package unnamed;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * A list view that passes its scroll events to any number of listeners, where a plain ListView
 * keeps only one.
 */
public class ScrollListView extends ListView {
    public final List<AbsListView.OnScrollListener> scrollListeners = new ArrayList<>();

    public ScrollListView(Context context) {
        super(context);
        init();
    }

    public ScrollListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ScrollListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        super.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                for (AbsListView.OnScrollListener listener : new ArrayList<>(scrollListeners)) {
                    listener.onScrollStateChanged(view, scrollState);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                for (AbsListView.OnScrollListener listener : new ArrayList<>(scrollListeners)) {
                    listener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                }
            }
        });
    }

    public void addScrollListener(AbsListView.OnScrollListener listener) {
        if (listener != null && !scrollListeners.contains(listener)) {
            scrollListeners.add(listener);
        }
    }

    public void removeScrollListener(AbsListView.OnScrollListener listener) {
        scrollListeners.remove(listener);
    }

    /**
     * A listener set the plain way joins the others.
     */
    @Override
    public void setOnScrollListener(AbsListView.OnScrollListener listener) {
        addScrollListener(listener);
    }
}
