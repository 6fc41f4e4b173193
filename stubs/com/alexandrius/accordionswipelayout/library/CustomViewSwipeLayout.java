package com.alexandrius.accordionswipelayout.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * Stand-in for the accordion swipe layout library's CustomViewSwipeLayout (not served by any
 * registry here): a swipe row whose actions are views the caller hands in, right ones and left
 * ones, each passing its clicks to the inner click listener.
 */
public class CustomViewSwipeLayout extends SwipeLayout {

    public CustomViewSwipeLayout(Context context) {
        super(context);
    }

    public CustomViewSwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomViewSwipeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** An action view still in the layout it was inflated from leaves that layout first. */
    public void addRightActionView(View view) {
        detach(view);
        rightActions.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void addLeftActionView(View view) {
        detach(view);
        leftActions.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private static void detach(View view) {
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    /** Called once all action views are in: wires their clicks and shows the row closed. */
    public void initActions() {
        View.OnClickListener forward = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                runAction(v);
            }
        };
        for (LinearLayout strip : new LinearLayout[]{leftActions, rightActions}) {
            for (int i = 0; i < strip.getChildCount(); i++) {
                strip.getChildAt(i).setOnClickListener(forward);
            }
        }
        close(false);
    }
}
