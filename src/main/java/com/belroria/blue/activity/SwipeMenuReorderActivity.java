package com.belroria.blue.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.belroria.blue.Blue;

import java.util.List;

/**
 * Lets the user choose and order the actions of the swipe menus, the message view, the multi-edit
 * bar and the notifications. Each choice goes into the global settings and is saved when the
 * screen is left.
 */
public class SwipeMenuReorderActivity extends AppCompatActivity {
    public static final String EXTRA_MENU_TYPE = "menu_type";

    /** Which menu the screen edits. */
    public enum MenuType {
        SWIPE,
        EMAIL,
        MULTI_EDIT,
        NOTIFICATION
    }

    /** Which action list a selection page edits. */
    public enum SwipeBtnMode {
        LEFT_SWIPE,
        RIGHT_SWIPE,
        EMAIL,
        MULTI_EDIT,
        NOTIFICATION,
        WEAR_NOTIF,
        EMAIL_SHORTCUT
    }

    public MenuType menuType = MenuType.SWIPE;
    public boolean changed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent() != null && getIntent().getSerializableExtra(EXTRA_MENU_TYPE) != null) {
            menuType = (MenuType) getIntent().getSerializableExtra(EXTRA_MENU_TYPE);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (changed) {
            SharedPreferences prefs = getSharedPreferences(getPackageName() + "_preferences", MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            Blue.save(editor);
            editor.apply();
            changed = false;
            setResult(RESULT_OK);
        }
    }

    public void setLeftSwipeActions(List<Blue.SwipeMenuAction> actions) {
        Blue.setLeftSwipeActions(actions);
        changed = true;
    }

    public void setRightSwipeActions(List<Blue.SwipeMenuAction> actions) {
        Blue.setRightSwipeActions(actions);
        changed = true;
    }

    public void setLeftLongSwipeAllowed(boolean allowed) {
        Blue.setAllowLeftLongSwipe(allowed);
        changed = true;
    }

    public void setRightLongSwipeAllowed(boolean allowed) {
        Blue.setAllowRightLongSwipe(allowed);
        changed = true;
    }

    public void setEmailActions(List<Blue.SwipeMenuAction> actions) {
        Blue.setEmailActions(actions);
        changed = true;
    }

    public void setMultiEditActions(List<Blue.SwipeMenuAction> actions) {
        Blue.setMultiEditViewActions(actions);
        changed = true;
    }

    public void setNotificationActions(List<Blue.SwipeMenuAction> actions) {
        Blue.setNotificationViewActions(actions);
        changed = true;
    }

    public void setWearNotifActions(List<Blue.SwipeMenuAction> actions) {
        Blue.setWearNotificationActions(actions);
        changed = true;
    }

    public void setEmailShortcutActions(List<Blue.SwipeMenuAction> actions) {
        Blue.setEmailViewShortcutActions(actions);
        changed = true;
    }
}
