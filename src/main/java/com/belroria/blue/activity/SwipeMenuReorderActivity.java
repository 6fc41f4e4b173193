package com.belroria.blue.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import com.belroria.blue.Blue;
import com.belroria.blue.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import unnamed.SelectSwipeActionsFragment;
import unnamed.StringResolver;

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
        setContentView(R.layout.activity_swipe_menu_reorder);
        final List<SwipeBtnMode> modes = getModes(menuType);
        ViewPager pager = (ViewPager) findViewById(R.id.swipe_menu_pager);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                SwipeBtnMode mode = modes.get(position);
                return SelectSwipeActionsFragment.newInstance(Arrays.asList(Blue.SwipeMenuAction.values()),
                        getActions(mode), getUnavailableActions(mode), mode, isLongSwipeAllowed(mode));
            }

            @Override
            public int getCount() {
                return modes.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getTitle(modes.get(position));
            }
        });
    }

    /** The pages of a menu: both swipe sides, the message view and its shortcut bar, and so on. */
    public static List<SwipeBtnMode> getModes(MenuType type) {
        switch (type) {
            case EMAIL:
                return Arrays.asList(SwipeBtnMode.EMAIL, SwipeBtnMode.EMAIL_SHORTCUT);
            case MULTI_EDIT:
                return Arrays.asList(SwipeBtnMode.MULTI_EDIT);
            case NOTIFICATION:
                return Arrays.asList(SwipeBtnMode.NOTIFICATION, SwipeBtnMode.WEAR_NOTIF);
            default:
                return Arrays.asList(SwipeBtnMode.LEFT_SWIPE, SwipeBtnMode.RIGHT_SWIPE);
        }
    }

    /** The actions the page starts with: the ones stored for its menu. */
    public static List<Blue.SwipeMenuAction> getActions(SwipeBtnMode mode) {
        switch (mode) {
            case LEFT_SWIPE: return new ArrayList<>(Blue.getLeftSwipeActions());
            case RIGHT_SWIPE: return new ArrayList<>(Blue.getRightSwipeActions());
            case EMAIL: return new ArrayList<>(Blue.getEmailActions());
            case MULTI_EDIT: return new ArrayList<>(Blue.getMultiEditViewActions());
            case NOTIFICATION: return new ArrayList<>(Blue.getNotificationViewActions());
            case WEAR_NOTIF: return new ArrayList<>(Blue.getWearNotificationActions());
            default: return new ArrayList<>(Blue.getEmailViewShortcutActions());
        }
    }

    /** Message-view actions (browsing, the original source) mean nothing on a list row or a notification. */
    public static List<Blue.SwipeMenuAction> getUnavailableActions(SwipeBtnMode mode) {
        if (mode == SwipeBtnMode.EMAIL || mode == SwipeBtnMode.EMAIL_SHORTCUT) {
            return new ArrayList<>(Arrays.asList(Blue.SwipeMenuAction.CONFIGURE, Blue.SwipeMenuAction.MARK_ALL));
        }
        return new ArrayList<>(Arrays.asList(Blue.SwipeMenuAction.NEXT_PREV, Blue.SwipeMenuAction.SHOW_ORIGINAL,
                Blue.SwipeMenuAction.MARK_ALL));
    }

    public static boolean isLongSwipeAllowed(SwipeBtnMode mode) {
        return mode == SwipeBtnMode.LEFT_SWIPE ? Blue.isAllowLeftLongSwipe()
                : mode == SwipeBtnMode.RIGHT_SWIPE && Blue.isAllowRightLongSwipe();
    }

    public static String getTitle(SwipeBtnMode mode) {
        StringResolver strings = StringResolver.getInstance();
        switch (mode) {
            case LEFT_SWIPE:
                return strings.getString("settings_re_order_swipe_selected_actions_right", R.string.settings_re_order_swipe_selected_actions_right);
            case RIGHT_SWIPE:
                return strings.getString("settings_re_order_swipe_selected_actions_left", R.string.settings_re_order_swipe_selected_actions_left);
            case EMAIL_SHORTCUT:
                return strings.getString("settings_re_order_email_view_shortcut_selected_actions_summary", R.string.settings_re_order_email_view_shortcut_selected_actions_summary);
            case WEAR_NOTIF:
                return strings.getString("settings_re_order_wear_notif_selected_actions_summary", R.string.settings_re_order_wear_notif_selected_actions_summary);
            default:
                return strings.getString("settings_re_order_email_view_selected_actions_title", R.string.settings_re_order_email_view_selected_actions_title);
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
