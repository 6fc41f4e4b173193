/*
 * Lets a list take taps but not scroll. Move events are consumed before the list sees them, and a
 * release reaches the list only when it lands on the same row as the press.
 */
package com.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

public class ScrollDisabledListView extends ListView {
    public ScrollDisabledListView(Context context) {
        super(context);
    }

    public ScrollDisabledListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollDisabledListView(Context context, AttributeSet attrs,
                                  int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Row under the finger at ACTION_DOWN, from pointToPosition. It is INVALID_POSITION when the
     * press misses every row.
     */
    public int pressedPosition;
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked() & MotionEvent.ACTION_MASK;

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                pressedPosition = pointToPosition((int)ev.getX(),(int)ev.getY());
                return super.dispatchTouchEvent(ev);

            case MotionEvent.ACTION_UP:
                final int pos = pointToPosition((int)ev.getX(),(int)ev.getY());
                if (pos == pressedPosition) {
                    super.dispatchTouchEvent(ev);
                } else {
                    setPressed(false);
                    invalidate();
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE: {
                // scrolling is disabled: swallow move events
                return true;
            }

        }
        return super.dispatchTouchEvent(ev);
    }

}
