package com.cocosw.undobar;

import android.app.Activity;
import android.graphics.Color;
import android.os.Parcelable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for the undo bar library's UndoBarController (not served by any registry here). Shows a
 * bar with the message and a button at the bottom of the activity's content; a tap on the button
 * hides the bar and calls the listener back, and the bar hides itself after the style's duration.
 * A new bar replaces one still showing.
 */
public class UndoBarController {
    public static final String TAG = "undo_bar";

    public interface UndoListener {
        void onUndo(Parcelable token);
    }

    public static void show(Activity activity, CharSequence message, final UndoListener listener,
                            UndoBarStyle style) {
        final ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        if (content == null) {
            return;
        }
        View old = content.findViewWithTag(TAG);
        if (old != null) {
            content.removeView(old);
        }
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                activity.getResources().getDisplayMetrics());

        final LinearLayout bar = new LinearLayout(activity);
        bar.setTag(TAG);
        bar.setOrientation(LinearLayout.HORIZONTAL);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setBackgroundColor(0xE6323232);
        bar.setPadding(padding, padding, padding, padding);

        TextView messageView = new TextView(activity);
        messageView.setText(message);
        messageView.setTextColor(Color.WHITE);
        bar.addView(messageView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));

        TextView button = new TextView(activity);
        button.setTextColor(Color.WHITE);
        if (style != null && style.titleRes != 0) {
            button.setText(style.titleRes);
        }
        if (style != null && style.iconRes != 0) {
            button.setCompoundDrawablesWithIntrinsicBounds(style.iconRes, 0, 0, 0);
        }
        button.setPadding(padding, 0, 0, 0);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                content.removeView(bar);
                if (listener != null) {
                    listener.onUndo(null);
                }
            }
        });
        bar.addView(button, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        content.addView(bar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        long duration = style == null ? 5000L : style.duration;
        bar.postDelayed(new Runnable() {
            @Override
            public void run() {
                content.removeView(bar);
            }
        }, duration);
    }
}
