package org.lucasr.twowayview.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Stand-in for TwoWayView (org.lucasr.twowayview.widget, not served by any registry here): a
 * RecyclerView that lists its items in a line, horizontal unless the layout's android:orientation
 * says vertical.
 */
public class TwoWayView extends RecyclerView {

    public TwoWayView(Context context) {
        this(context, null);
    }

    public TwoWayView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TwoWayView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        int orientation = attrs == null ? LinearLayout.HORIZONTAL
                : attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "orientation",
                LinearLayout.HORIZONTAL);
        setLayoutManager(new LinearLayoutManager(context,
                orientation == LinearLayout.VERTICAL ? LinearLayoutManager.VERTICAL : LinearLayoutManager.HORIZONTAL,
                false));
    }
}
