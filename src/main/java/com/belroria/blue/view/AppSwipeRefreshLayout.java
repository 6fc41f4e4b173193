package com.belroria.blue.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * The pull-to-refresh layout of the message list. It tells a listener when a pull starts.
 */
public class AppSwipeRefreshLayout extends SwipeRefreshLayout {

    public interface PullStartedListener {
        void onPullStarted();
    }

    public interface CanRefreshListener {
        boolean canRefresh();
    }

    public PullStartedListener pullStartedListener;
    public boolean pulling;

    public AppSwipeRefreshLayout(Context context) {
        super(context);
    }

    public AppSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPullStartedListener(PullStartedListener listener) {
        this.pullStartedListener = listener;
    }

    /**
     * The first move of a gesture that the layout takes over starts a pull.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        boolean intercepted = super.onInterceptTouchEvent(event);
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            pulling = false;
        } else if (intercepted && !pulling) {
            pulling = true;
            if (pullStartedListener != null) {
                pullStartedListener.onPullStarted();
            }
        }
        return intercepted;
    }

    /**
     * Ends any pull in progress and hides the spinner.
     */
    public void reset() {
        pulling = false;
        setRefreshing(false);
    }
}
