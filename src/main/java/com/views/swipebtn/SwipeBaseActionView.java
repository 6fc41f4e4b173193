package com.views.swipebtn;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belroria.blue.Blue;

import unnamed.SwipeMenuActionConfig;

/**
 * One button behind a swiped list row: the icon and label of its action, tinted with the chip
 * color of the row's account. Actions that toggle (read, star, spam, done) get a
 * {@link CheckableActionView}, which remembers which way the toggle stands.
 */
public class SwipeBaseActionView extends FrameLayout {
    public final Blue.SwipeMenuAction action;
    public final ImageView icon;
    public final TextView label;
    public int chipColor = Color.TRANSPARENT;

    public SwipeBaseActionView(Context context, Blue.SwipeMenuAction action) {
        super(context);
        this.action = action;
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        column.setGravity(Gravity.CENTER);
        icon = new ImageView(context);
        label = new TextView(context);
        label.setGravity(Gravity.CENTER);
        column.addView(icon);
        column.addView(label);
        addView(column, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        bind(new SwipeMenuActionConfig(action));
    }

    /** Toggling actions get a checkable view, the others a plain one. */
    public static SwipeBaseActionView create(Context context, Blue.SwipeMenuAction action) {
        switch (action) {
            case READ:
            case STAR:
            case SPAM:
            case DONE:
                return new CheckableActionView(context, action);
            default:
                return new SwipeBaseActionView(context, action);
        }
    }

    public final void bind(SwipeMenuActionConfig config) {
        if (config.iconRes != 0) {
            icon.setImageResource(config.iconRes);
        }
        label.setText(config.label);
    }

    public Blue.SwipeMenuAction getAction() {
        return action;
    }

    public int getChipColor() {
        return chipColor;
    }

    public void setChipColor(int color) {
        chipColor = color;
        icon.setColorFilter(color);
        label.setTextColor(color);
    }

    /**
     * A toggling action. Its label and icon follow the state: a read row offers "unread", a
     * starred row offers "unstar".
     */
    public static class CheckableActionView extends SwipeBaseActionView implements android.widget.Checkable {
        public boolean checked;
        public boolean checkedStateSet;

        public CheckableActionView(Context context, Blue.SwipeMenuAction action) {
            super(context, action);
        }

        /** False until the state was first set for the bound row. */
        public boolean isCheckedStateSet() {
            return checkedStateSet;
        }

        @Override
        public boolean isChecked() {
            return checked;
        }

        @Override
        public void setChecked(boolean checked) {
            this.checked = checked;
            checkedStateSet = true;
            SwipeMenuActionConfig.Options options = new SwipeMenuActionConfig.Options();
            options.isRead = checked;
            options.isFlagged = checked;
            options.isDone = checked;
            bind(new SwipeMenuActionConfig(action, options));
            setActivated(checked);
            refreshDrawableState();
        }

        @Override
        public void toggle() {
            setChecked(!checked);
        }
    }
}
