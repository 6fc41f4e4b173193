/*
 * Builds the label, icon and menu item id shown for one swipe action. The constructor switches on
 * the action, reads each label through StringResolver by key and resource id, and sets the fields
 * once. The optional Options carries the current message state; STAR, READ and DONE use it to show
 * the opposite toggle, or without it a combined label.
 */
package unnamed;

import com.belroria.blue.Blue;
import com.belroria.blue.R;

public class SwipeMenuActionConfig {
  /**
   * Left null, and iconRes 0, for an action with no case in the switch.
   */
  public String label;
  public int iconRes;
  /**
   * Stays 0 for NEXT_PREV, MARK_ALL and MORE, the cases that set no menu item.
   */
  public int menuId = 0;

  public SwipeMenuActionConfig (Blue.SwipeMenuAction swipeMenuAction) {
    // Without options, the toggle actions get combined labels rather than a state-specific one.
    this (swipeMenuAction, null);
  }

  public SwipeMenuActionConfig (Blue.SwipeMenuAction swipeMenuAction, Options options) {
    StringResolver sr = StringResolver.getInstance ();
    // A null action throws NullPointerException here, since a Java switch on an enum calls
    // ordinal.
    switch (swipeMenuAction) {
    case NEXT_PREV:
      label = sr.getString ("next_prev_action", R.string.next_prev_action);
      iconRes = R.drawable.settings_swipe_next_prev;
      break;
    case CONFIGURE:
      label = sr.getString ("configure_menu_action", R.string.configure_menu_action);
      iconRes = R.drawable.settings_swipe_configure;
      menuId = R.id.configure_menu;
      break;

    case QUICK_REPLY:
      label = sr.getString ("notification_action_quick_reply", R.string.notification_action_quick_reply);
      iconRes = R.drawable.settings_swipe_quick_reply;
      menuId = R.id.quick_reply_action;
      break;

    case LATER_OPTIONS:
      label = sr.getString ("swipe_btn_later_options", R.string.swipe_btn_later_options);
      iconRes = R.drawable.settings_swipe_laterplus;
      menuId = R.id.message_snooze_menu;
      break;

    case LATER_DEFAULT:
      label = sr.getString ("swipe_btn_later_default", R.string.swipe_btn_later_default);
      iconRes = R.drawable.settings_swipe_later;
      menuId = R.id.later_default;
      break;

    case MARK_ALL:
      label = sr.getString ("edit_mark_all", R.string.edit_mark_all);
      iconRes = R.drawable.settings_mark_all;
      break;

    case ARCHIVE:
      label = sr.getString ("swipe_btn_archive", R.string.swipe_btn_archive);
      iconRes = R.drawable.settings_swipe_archive;
      menuId = R.id.archive;
      break;

    case SHOW_ORIGINAL:
      label = sr.getString ("show_original_action", R.string.show_original_action);
      iconRes = R.drawable.settings_swipe_show_original;
      menuId = R.id.show_original;
      break;

    case PRINT:
      label = sr.getString ("print_action", R.string.print_action);
      iconRes = R.drawable.settings_swipe_print;
      menuId = R.id.print_message;
      break;

    case SPAM:
      label = sr.getString ("spam_action", R.string.spam_action);
      iconRes = R.drawable.settings_swipe_spam;
      menuId = R.id.spam;
      break;

    case STAR:
      // Shows the action a tap would do: a flagged message gets the unflag label and unstar icon,
      // an unflagged one the flag label and star icon.
      if (options != null) {
        label = options.isFlagged ? sr.getString ("unflag_action", R.string.unflag_action) : sr.getString ("flag_action", R.string.flag_action);
        iconRes = options.isFlagged ? R.drawable.swipe_unstar_icon : R.drawable.swipe_star_icon;
      } else {
        // Example: with flag text Flag and unflag text Unflag the label is Flag/Unflag.
        label = sr.getString ("flag_action", R.string.flag_action) + "/" + sr.getString ("unflag_action", R.string.unflag_action);
        iconRes = R.drawable.settings_swipe_star;
      }
      // The menu id is the same whatever the state; only label and icon change.
      menuId = R.id.toggle_flag;
      break;

    case MOVE:
      label = sr.getString ("move_action", R.string.move_action);
      iconRes = R.drawable.settings_swipe_move;
      menuId = R.id.move;
      break;

    case FORWARD:
      label = sr.getString ("forward_action", R.string.forward_action);
      iconRes = R.drawable.settings_swipe_forward;
      menuId = R.id.forward;
      break;

    case REPLY:
      label = sr.getString ("reply_action", R.string.reply_action);
      iconRes = R.drawable.settings_swipe_reply;
      menuId = R.id.reply;
      break;

    case REPLY_ALL:
      label = sr.getString ("reply_all_action", R.string.reply_all_action);
      iconRes = R.drawable.settings_swipe_replyall;
      menuId = R.id.reply_all;
      break;

    case DELETE:
      label = sr.getString ("swipe_btn_trash", R.string.swipe_btn_trash);
      iconRes = R.drawable.settings_swipe_delete;
      menuId = R.id.delete;
      break;

    case READ:
      iconRes = R.drawable.settings_swipe_read;
      // A read message offers the unread label and icon, an unread one the read label; the icon
      // set before this check is replaced in both branches.
      if (options != null) {
        label = options.isRead ? sr.getString ("swipe_btn_unread", R.string.swipe_btn_unread) : sr.getString ("swipe_btn_read", R.string.swipe_btn_read);
        iconRes = options.isRead ? R.drawable.settings_swipe_unread : R.drawable.settings_swipe_read;
      } else {
        // Joins three strings as mark, space, read, slash, unread, for example Mark Read/Unread.
        label = sr.getString ("swipe_btn_mark", R.string.swipe_btn_mark) + " " + sr.getString ("swipe_btn_read", R.string.swipe_btn_read) + "/" + sr.getString ("swipe_btn_unread", R.string.swipe_btn_unread);
        iconRes = R.drawable.settings_swipe_read;
      }
      menuId = R.id.toggle_unread;
      break;

    case DONE:
      // A done message shows the undone label with the done_blue icon, otherwise the done label
      // with done_normal.
      if (options != null) {
        label = options.isDone ? sr.getString ("swipe_btn_undone", R.string.swipe_btn_undone) : sr.getString ("swipe_btn_done", R.string.swipe_btn_done);
        iconRes = options.isDone ? R.drawable.done_blue : R.drawable.done_normal;
      } else {
        label = sr.getString ("swipe_btn_done", R.string.swipe_btn_done) + "/" + sr.getString ("swipe_btn_undone", R.string.swipe_btn_undone);
        iconRes = R.drawable.settings_swipe_done;
      }
      menuId = R.id.message_done_menu;
      break;

    case MORE:
      label = sr.getString ("swipe_btn_more", R.string.swipe_btn_more);
      iconRes = R.drawable.settings_swipe_more;
      break;
    }
  }

  /**
   * Current state of the message; only STAR, READ and DONE read it.
   */
  public static class Options {
    public boolean isFlagged;
    public boolean isRead;
    public boolean isDone;
  }
}
