/*
 * Builds and updates the action bar menu for a single message screen. The constructor inflates an
 * XML menu, forces its items into the overflow and records them in menuItems; buildMenu then adds
 * icon action views (sharing, configured swipe actions, previous/next, send later/again, display
 * mode) and records their ids in actionItemIds. bindMessage later attaches a MessageViewFragment
 * and sets each item's visibility, enabled state, icon and tint from the message's folder flags,
 * send state and position in the list. Icon taps and menu selections are passed to the bound
 * fragment, after which updateMenuTitles refreshes the labels. The icon fields are created by
 * buildMenu and read by bindMessage, so buildMenu must run before a message is bound.
 */
package unnamed;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.belroria.blue.Blue;
import com.belroria.blue.BluePreferences;
import com.belroria.blue.R;
import com.belroria.blue.activity.MessageList;
import com.belroria.blue.activity.MessageReference;
import com.belroria.blue.view.ActionBarToggleCheckBox;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the click, long-click and menu-item listener for the icons and inflated items it
 * creates, so taps reach the bound fragment identified only by the view or item id.
 */
public class MessageViewMenu implements View.OnClickListener, View.OnLongClickListener, MenuItem.OnMenuItemClickListener {

    public final Menu menu;
    public final Activity activity;
    /**
     * Set only by bindMessage and null until then; while null, clicks only refresh titles and
     * updateMenuTitles skips the labels that depend on the message.
     */
    public MessageViewFragment messageView;
    /**
     * Created by addPeopleToggle but never added to the menu here; its checked state drives the
     * fragment's panel visibility.
     */
    public ActionBarToggleCheckBox peopleToggle;
    /**
     * When false, buildMenu adds none of the configured swipe actions and no share-email action.
     */
    public boolean swipeEnabled;
    /**
     * Selects how hideActionItems works: true hides only inflated items whose id matches a
     * recorded action id, false hides every inflated item whenever any action id is recorded.
     */
    public boolean partialHide;
    /**
     * When true, swipe action views are still built and their ids recorded, but they are not added
     * to the menu.
     */
    public boolean deferActions = false;

    /**
     * Ids of the icon actions added by buildMenu, plus the ids of deferred views; a repeated
     * configured action adds its id more than once.
     */
    public List<Integer> actionItemIds = new ArrayList<>();
    /**
     * Items from the inflated XML, top-level items and one level of sub menu items, filled by
     * inflateMenu; hideActionItems acts only on these.
     */
    public List<MenuItem> menuItems = new ArrayList<>();

    /**
     * Each icon stays null until its add method or the matching swipe action creates it, which is
     * why bindMessage checks most of them before use.
     */
    public ImageView spamIcon, starIcon, shareEmailIcon, doneIcon, laterOptionsIcon, shareTwitterIcon, nextIcon,
            previousIcon, readIcon, sendAgainIcon, sendLaterIcon, changeDisplayIcon;

    /**
     * The menu is inflated before the titles are set because updateMenuTitles looks items up by id
     * and calls setTitle on the result. The menu resource must therefore contain every id it
     * touches. At this point messageView is null, so only the fixed labels are set.
     */
    public MessageViewMenu(Activity activity, Menu menu, int menuId, boolean _partialHide, boolean _swipeEnable) {
        this.menu = menu;
        this.activity = activity;
        swipeEnabled = _swipeEnable;
        partialHide = _partialHide;
        inflateMenu(menu, menuId);
        updateMenuTitles(menu);
    }

    /**
     * Turns on both partial hiding and swipe actions. deferActions is assigned after the chained
     * constructor, so it only affects later buildMenu calls.
     */
    public MessageViewMenu(Activity activity, Menu menu, int menuId, boolean _deferActions) {
        this(activity, menu, menuId, true, true);
        deferActions = _deferActions;
    }

    /**
     * Static accessor used by the people toggle's anonymous listener, which reads the current
     * field value when the toggle changes rather than a captured copy.
     */
    public static MessageViewFragment getMessageView(MessageViewMenu mv) {
        return mv.messageView;
    }

    public static ActionBarToggleCheckBox getPeopleToggle(MessageViewMenu mv) {
        return mv.peopleToggle;
    }

    /**
     * A resource id of zero or less leaves the icon unchanged, so callers can pass through a 0
     * returned by the fragment's update methods. The tint colour is the action bar text colour.
     */
    public static void tintIcon(int drawable, ImageView icon) {
        if (drawable > 0) {
            UiUtils.setTintedImage(icon, drawable, Blue.getActionBarTextColor());
        }
    }

    /**
     * Wraps the caller's view in a FrameLayout that takes the view's id, keeps the view's own
     * width and height, aligns it left and adds a 3dp right margin. The view must already have
     * layout params and no parent. Choosing the item calls the view's click listener and returns
     * whether one was set. The id is not added to actionItemIds, so hideActionItems ignores this
     * item.
     */
    public void addViewAsAction(final View view, int order) {
        FrameLayout frameLayout = new FrameLayout(activity);
        frameLayout.setId(view.getId());
        int margin = UiUtils.dpToPx(3);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(view.getLayoutParams().width, view.getLayoutParams().height, Gravity.LEFT);
        layoutParams.setMargins(0, 0, margin, 0);
        frameLayout.addView(view, layoutParams);
        MenuItem menuItem = menu.add(Menu.NONE, view.getId(), order, "");
        menuItem.setActionView(frameLayout);
        menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        menuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                return view.callOnClick();
            }
        });
    }

    /**
     * Returns without changes when the fragment or its message value is null, and keeps any
     * previously bound fragment. Otherwise the steps run in order: folder flags, send controls,
     * sharing, people toggle, display mode, hiding duplicates, icon states, and titles last.
     */
    public void bindMessage(MessageViewFragment messageViewFragment, MessageListFragment messageListFragment, MessageList.DisplayMode displayMode, boolean showDefer) {
        if (messageViewFragment == null || messageViewFragment.getMessageViewValue() == null) {
            return;
        }
        messageView = messageViewFragment;
        // applyMessageFlags sets the base visibility. Only when the folder is editable are
        // archive, spam and unspam narrowed further by the fragment's reference checks, so in
        // read-only folders they stay hidden.
        if (applyMessageFlags(messageView.getMessageReference().getFlags())) {
            setItemVisibleById(R.id.archive, messageView.hasValidReference());
            setItemVisibleById(R.id.spam, messageView.isMessageInOtherFolder());
            setItemVisibleById(R.id.unspam, messageView.isMessageInCurrentFolder());
        }

        final MessageReference ref = messageView.getMessageReference();
        MailController controller = MailController.getInstance(AppContext.getContext());
        // Send controls appear only for outgoing messages that either had a send error or carry a
        // send time. For example, an outgoing message with sendTime 0 and no error takes the else
        // branch, and send_again is hidden.
        if (ref != null && controller != null && ref.isOutgoing() && (controller.hasError(ref.uid) || ref.sendTime > 0)) {
            // This branch needs the send_again item and sendAgainIcon, both of which
            // addSendAgainAction creates during buildMenu.
            MenuItem item = menu.findItem(R.id.send_again);
            item.setVisible(true);
            MenuItem deferItem = menu.findItem(R.id.send_later);
            if (deferItem != null) {
                deferItem.setVisible(showDefer);
            }
            long curTime = System.currentTimeMillis();
            // There are three states. If the draft is planned to send, both controls are disabled
            // and dimmed to alpha 80 of 255. If the send time is still in the future, for example
            // now plus 60000 ms, send again is dimmed and send later stays active. Otherwise both
            // are enabled at full alpha.
            if (controller.isDraftPlannedToSend(ref.uid)) {
                item.setEnabled(false);
                sendAgainIcon.setImageAlpha(80);
                if (deferItem != null && sendLaterIcon != null) {
                    deferItem.setEnabled(false);
                    sendLaterIcon.setImageAlpha(80);
                }
            } else if (ref.sendTime > curTime) {
                item.setEnabled(false);
                sendAgainIcon.setImageAlpha(80);
                if (deferItem != null && sendLaterIcon != null) {
                    deferItem.setEnabled(true);
                    sendLaterIcon.setImageAlpha(255);
                }
            } else {
                item.setEnabled(true);
                sendAgainIcon.setImageAlpha(255);
                if (deferItem != null && sendLaterIcon != null) {
                    deferItem.setEnabled(true);
                    sendLaterIcon.setImageAlpha(255);
                }
            }
        } else {
            // send_later is looked up only when showDefer is true, because buildMenu adds that
            // item only in that case.
            menu.findItem(R.id.send_again).setVisible(false);
            if (showDefer) {
                menu.findItem(R.id.send_later).setVisible(false);
            }
        }

        // Share visibility is recalculated only when the fragment has an unsubscribe helper;
        // otherwise the share items keep their current visibility.
        if (messageViewFragment.getUnsubscribeHelper() != null) {
            boolean currentMail = false;
            // currentMail becomes true when the sender equals the account identity's email or
            // alias email, and sharing is then hidden. It stays false if the reference has no
            // account uuid or the identity has no email.
            if (ref != null && !StringUtils.isEmpty(ref.accountUuid)) {
                MailAccount id = BluePreferences.getPreferences(AppContext.getContext()).getIdentity(ref.accountUuid);
                if (id != null && !StringUtils.isEmpty(id.getEmail()) && (id.getEmail().equals(ref.sender) || id.getAliasEmail().equals(ref.sender))) {
                    currentMail = true;
                }
            }
            menu.findItem(R.id.share_more_email).setVisible(UiUtils.isShareEnabled() && !FeatureFlags.sharingDisabled && !currentMail);
            // The Twitter item exists only if buildMenu added it, which requires the service to be
            // enabled and the app installed, so it is checked for null first.
            if (menu.findItem(R.id.share_via_twitter) != null) {
                menu.findItem(R.id.share_via_twitter).setVisible(UiUtils.isShareEnabled() && Blue.isShareTwitterEnable() && !FeatureFlags.sharingDisabled && !currentMail);
            }
            if (shareEmailIcon != null) {
                tintIcon(R.drawable.ic_share_black_48dp, shareEmailIcon);
            }
            if (shareTwitterIcon != null) {
                tintIcon(R.drawable.ic_twitter, shareTwitterIcon);
            }
        }
        // The people toggle item, if present, is hidden for every bound message.
        if (menu.findItem(R.id.toggle_people) != null) {
            menu.findItem(R.id.toggle_people).setVisible(false);
        }
        Blue.getActionBarTextColor();
        final MenuItem switchItem = menu.findItem(R.id.change_display_mode);
        int orientation = activity.getResources().getConfiguration().orientation;

        // The display-mode switch shows only on a tablet in landscape. Its icon is arrows_out in
        // split view and arrows_in otherwise. changeDisplayIcon must already exist, which
        // addChangeDisplayAction ensures.
        boolean isTabletMode = UiUtils.isTablet(activity) && orientation == Configuration.ORIENTATION_LANDSCAPE;
        if (isTabletMode) {
            switchItem.setVisible(true);
            int drawable = displayMode == MessageList.DisplayMode.SPLIT_VIEW ? R.drawable.arrows_out : R.drawable.arrows_in;
            tintIcon(drawable, changeDisplayIcon);
        } else {
            switchItem.setVisible(false);
        }

        // This runs after the visibility changes above because applyMessageFlags can make inflated
        // overflow items visible again that duplicate an icon action, for example archive.
        hideActionItems();

        // Each fragment update method sets the icon's state from the message and returns a
        // drawable id, which is tinted only when it is positive.
        if (starIcon != null) {
            int drawable = messageView.updateSnoozeView(starIcon);
            tintIcon(drawable, starIcon);
        }

        if (spamIcon != null) {
            tintIcon(messageView.updateDoneView(spamIcon), spamIcon);
        }

        if (readIcon != null) {
            int drawable = messageView.getMessageViewValue().updateReadView(readIcon);
            tintIcon(drawable, readIcon);
        }
        if (doneIcon != null) {
            int drawable = messageView.updateDoneItemWithView(doneIcon);
            tintIcon(drawable, doneIcon);
        }
        if (laterOptionsIcon != null) {
            int drawable = messageView.updateSnoozeItemWithView(laterOptionsIcon);
            tintIcon(drawable, laterOptionsIcon);
        }
        // The pairing is crossed: previousIcon is active when the reference is not at the top of
        // the list, and nextIcon when it is not at the bottom. For a message at the top,
        // previousIcon turns gray. Without a list fragment, both turn gray.
        if (previousIcon != null || nextIcon != null) {
            boolean next = false, previous = false;
            if (messageListFragment != null) {
                next = !messageListFragment.isReferenceAtTop(ref);
                previous = !messageListFragment.isReferenceAtBottom(ref);
            }
            if (previousIcon != null) {
                if (next) {
                    tintIcon(R.drawable.prev_message, previousIcon);
                } else {
                    previousIcon.setImageResource(R.drawable.prev_message_gray);
                }
            }
            if (nextIcon != null) {
                if (previous) {
                    tintIcon(R.drawable.next_message, nextIcon);
                } else {
                    nextIcon.setImageResource(R.drawable.next_message_gray);
                }
            }
        }
        // Titles are refreshed last so the flag, read, done and header labels match the message
        // just bound.
        updateMenuTitles(menu);
    }

    /**
     * canEdit is false only for read-only folders. Undelete is also hidden in drafts, sent and
     * outbox, so a writable Sent folder gives canEdit true and canUnDelete false. Returns canEdit
     * so bindMessage can refine some items. Only top-level items are affected, because that is all
     * setItemVisibleById scans.
     */
    public final boolean applyMessageFlags(LocalStore.FolderEntry flags) {
        boolean canEdit = !flags.isReadOnly();
        boolean canUnDelete = !flags.isReadOnly() && !flags.isDrafts() && !flags.isSent() && !flags.isOutbox();
        setItemVisibleById(R.id.archive, canEdit);
        setItemVisibleById(R.id.move, canEdit);
        setItemVisibleById(R.id.toggle_unread, canEdit);
        setItemVisibleById(R.id.toggle_flag, canEdit);
        setItemVisibleById(R.id.spam, canEdit);
        setItemVisibleById(R.id.unspam, canEdit);
        setItemVisibleById(R.id.undelete, canUnDelete);
        setItemVisibleById(R.id.message_done_menu, canEdit);
        setItemVisibleById(R.id.message_snooze_menu, canEdit);
        setItemVisibleById(R.id.later_default, canEdit);
        setItemVisibleById(R.id.print_message, canEdit);
        setItemVisibleById(R.id.show_original, canEdit);
        setItemVisibleById(R.id.redownload_message, canEdit);
        return canEdit;
    }

    /**
     * Hidden when added; bindMessage shows it only in tablet landscape and swaps the icon. Icon
     * and wrapper share the change_display_mode id, so a tap reaches the fragment under that id.
     */
    public final void addChangeDisplayAction(int order) {
        StringResolver stringResolver = StringResolver.getInstance();
        changeDisplayIcon = createActionIcon();
        changeDisplayIcon.setOnClickListener(this);
        changeDisplayIcon.setOnLongClickListener(this);
        FrameLayout wrapper = new FrameLayout(activity);
        String changeDisplayTitle = stringResolver.getString("change_display_action", R.string.change_display_action);
        int colorIconDrawableRes = R.drawable.arrows_out;
        configureActionView(wrapper, changeDisplayIcon, R.id.change_display_mode, colorIconDrawableRes, changeDisplayTitle, null);
        MenuItem menuItem = menu.add(Menu.NONE, wrapper.getId(), order, changeDisplayTitle);
        menuItem.setActionView(wrapper);
        menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        menuItem.setVisible(false);
        actionItemIds.add(menuItem.getItemId());
    }

    /**
     * The background is transparent, so only the tinted drawable shows in the action bar.
     */
    public final ImageView createActionIcon() {
        ImageView iv = new ImageView(activity);
        iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
        iv.setBackgroundColor(activity.getResources().getColor(android.R.color.transparent));
        return iv;
    }

    /**
     * currentOrder sets the left-to-right position of each added action. Call this once after
     * construction and before bindMessage. The Twitter action takes order 0 only when enabled and
     * installed. The "seen" flag is flipped, and the menus invalidated, only when availability has
     * changed since the last build.
     */
    public void buildMenu(boolean showDefer) {
        int currentOrder = 0;
        boolean isTwitterSupported = Blue.isShareTwitterEnable();
        boolean refreshMenu = false;
        if (isTwitterSupported && Blue.isTwitterInstalledOnDevice()) {
            addShareTwitterAction(0);
            if (!Blue.isTwitterShareSeen()) {
                Blue.setIsTwitterShareSeen(true);
                refreshMenu = true;
            }
            currentOrder++;
        } else if (Blue.isTwitterShareSeen()) {
            Blue.setIsTwitterShareSeen(false);
            refreshMenu = true;
        }

        if (refreshMenu) {
            UiUtils.invalidateMenus();
        }

        // NEXT_PREV takes two order slots because it adds two items. A deferred view only records
        // its id and takes no slot.
        if (swipeEnabled) {
            for (Blue.SwipeMenuAction action : Blue.getEmailActions()) {
                if (action == Blue.SwipeMenuAction.NEXT_PREV) {
                    addPreviousNextActions(currentOrder);
                    currentOrder++;
                    currentOrder++;
                } else {
                    View view = createSwipeActionView(action);
                    if (deferActions) {
                        actionItemIds.add(view.getId());
                    } else {
                        MenuItem menuItem = menu.add(Menu.NONE, view.getId(), currentOrder, action.name());
                        menuItem.setActionView(view);
                        menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                        actionItemIds.add(menuItem.getItemId());
                        currentOrder++;
                    }
                }
            }
            // The share-email action comes after the swipe actions. hideActionItems then hides
            // inflated overflow items that duplicate the icons just added.
            addShareEmailAction(currentOrder);
            hideActionItems();
            currentOrder++;
        }
        if (showDefer) {
            addSendLaterAction(currentOrder);
            currentOrder++;
        }
        addSendAgainAction(currentOrder);
        currentOrder++;
        // The people toggle uses up an order number even though addPeopleToggle adds no menu item.
        addPeopleToggle(currentOrder);
        currentOrder++;
        addChangeDisplayAction(currentOrder);

        // Printing support decides print visibility again here, after inflateMenu's API level
        // check.
        if (menu != null) {
            MenuItem printMenuItem = menu.findItem(R.id.print_message);
            if (printMenuItem != null) {
                printMenuItem.setVisible(UiUtils.isPrintingSupported());
            }
        }
    }

    /**
     * Maps a configured action to an id, a drawable and a title, and returns a wrapper whose id
     * equals the action id. READ inflates its own layout instead: iv becomes the large mark icon,
     * readIcon is the clickable toggle, and iconRes stays 0, so configureActionView only resizes
     * the container. STAR and SPAM store their icon for bindMessage and leave the title empty.
     */
    public View createSwipeActionView(Blue.SwipeMenuAction action) {
        ImageView iv = createActionIcon();
        iv.setOnClickListener(this);
        iv.setOnLongClickListener(this);
        FrameLayout wrapper = new FrameLayout(activity);
        String title = "";
        int id = 0;
        int iconRes = 0;

        switch (action) {
            case DELETE:
                title = StringResolver.getInstance().getString("delete_action", R.string.delete_action);
                id = R.id.delete;
                iconRes = R.drawable.swipe_del_icon;
                break;
            case REPLY:
                title = StringResolver.getInstance().getString("reply_action", R.string.reply_action);
                id = R.id.reply;
                iconRes = R.drawable.swipe_reply_icon;
                break;
            case REPLY_ALL:
                title = StringResolver.getInstance().getString("reply_all_action", R.string.reply_all_action);
                id = R.id.reply_all;
                iconRes = R.drawable.swipe_replyall_icon;
                break;
            case FORWARD:
                title = StringResolver.getInstance().getString("forward_action", R.string.forward_action);
                id = R.id.forward;
                iconRes = R.drawable.swipe_forward_icon;
                break;
            case ARCHIVE:
                title = StringResolver.getInstance().getString("archive_action", R.string.archive_action);
                id = R.id.archive;
                iconRes = R.drawable.swipe_archive_icon;
                break;
            case MOVE:
                title = StringResolver.getInstance().getString("move_action", R.string.move_action);
                id = R.id.move;
                iconRes = R.drawable.swipe_move_icon;
                break;
            case READ:
                wrapper = (FrameLayout) LayoutInflater.from(activity).inflate(R.layout.mark_read_email_view, null);
                iv = (ImageView) wrapper.findViewById(R.id.large_swipe_mark_iv);
                tintIcon(R.drawable.swipe_o_icon, iv);
                readIcon = (ImageView) wrapper.findViewById(R.id.toggle_unread);
                readIcon.setOnClickListener(this);
                readIcon.setOnLongClickListener(this);
                id = R.id.toggle_unread;
                break;
            case STAR:
                starIcon = iv;
                id = R.id.toggle_flag;
                iconRes = R.drawable.swipe_unstar_icon;
                break;
            case SPAM:
                spamIcon = iv;
                id = R.id.spam;
                iconRes = R.drawable.swipe_spam_icon;
                break;
            case PRINT:
                title = StringResolver.getInstance().getString("print_action", R.string.print_action);
                id = R.id.print_message;
                iconRes = R.drawable.swipe_print;
                break;
            case SHOW_ORIGINAL:
                title = StringResolver.getInstance().getString("show_original_action", R.string.show_original_action);
                id = R.id.show_original;
                iconRes = R.drawable.swipe_show_original_icon;
                break;
            case QUICK_REPLY:
                title = StringResolver.getInstance().getString("quick_reply_action", R.string.quick_reply_action);
                id = R.id.quick_reply_action;
                iconRes = R.drawable.swipe_quick_reply_icon;
                break;
            case DONE:
                doneIcon = iv;
                title = StringResolver.getInstance().getString("done_action", R.string.done_action);
                id = R.id.message_done_menu;
                iconRes = R.drawable.done_normal;
                break;
            case LATER_OPTIONS:
                laterOptionsIcon = iv;
                title = StringResolver.getInstance().getString("message_snooze_menu", R.string.message_snooze_menu);
                id = R.id.message_snooze_menu;
                iconRes = R.drawable.timerlater_normal;
                break;
            case LATER_DEFAULT:
                title = StringResolver.getInstance().getString("swipe_btn_later_options", R.string.swipe_btn_later_options);
                id = R.id.later_default;
                iconRes = R.drawable.swipe_later_icon;
                break;
        }
        configureActionView(wrapper, iv, id, iconRes, title, action);
        // When printing is unsupported, the print action stays in the menu but its wrapper is
        // disabled and faded to 30% alpha, and its click listener is removed. Long-click still
        // shows the title.
        if (!UiUtils.isPrintingSupported() && action.equals(Blue.SwipeMenuAction.PRINT)) {
            View iconView = (View) iv.getParent();
            iconView.setEnabled(false);
            iv.setEnabled(false);
            iv.setOnClickListener(null);
            iconView.setAlpha(.3f);
        }
        return wrapper;
    }

    /**
     * Adds two items at order and order + 1 with the ids previous_message and next_message, which
     * is why buildMenu advances its counter by two.
     */
    public final void addPreviousNextActions(int order) {
        StringResolver stringResolver = StringResolver.getInstance();
        previousIcon = createActionIcon();
        previousIcon.setOnClickListener(this);
        previousIcon.setOnLongClickListener(this);
        FrameLayout wrapper = new FrameLayout(activity);
        String title = stringResolver.getString("previous_action", R.string.previous_action);
        int id = R.drawable.prev_message;
        configureActionView(wrapper, previousIcon, R.id.previous_message, id, title, Blue.SwipeMenuAction.NEXT_PREV);
        MenuItem menuItem = menu.add(Menu.NONE, wrapper.getId(), order, title);
        menuItem.setActionView(wrapper);
        menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        actionItemIds.add(menuItem.getItemId());

        nextIcon = createActionIcon();
        nextIcon.setOnClickListener(this);
        nextIcon.setOnLongClickListener(this);
        wrapper = new FrameLayout(activity);
        title = stringResolver.getString("next_action", R.string.next_action);
        id = R.drawable.next_message;
        configureActionView(wrapper, nextIcon, R.id.next_message, id, title, Blue.SwipeMenuAction.NEXT_PREV);
        menuItem = menu.add(Menu.NONE, wrapper.getId(), order + 1, title);
        menuItem.setActionView(wrapper);
        menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        actionItemIds.add(menuItem.getItemId());
    }

    /**
     * Hidden when added; bindMessage shows it only for outgoing messages with a send error or a
     * send time.
     */
    public final void addSendAgainAction(int order) {
        StringResolver stringResolver = StringResolver.getInstance();
        sendAgainIcon = createActionIcon();
        sendAgainIcon.setOnClickListener(this);
        sendAgainIcon.setOnLongClickListener(this);
        FrameLayout wrapper = new FrameLayout(activity);
        String sendAgainTitle = stringResolver.getString("send_again_action", R.string.send_again_action);
        int sendDrawable = R.drawable.sendmail;
        configureActionView(wrapper, sendAgainIcon, R.id.send_again, sendDrawable, sendAgainTitle, null);
        MenuItem menuItem = menu.add(Menu.NONE, wrapper.getId(), order, sendAgainTitle);
        menuItem.setActionView(wrapper);
        menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        menuItem.setVisible(false);
        actionItemIds.add(menuItem.getItemId());
    }

    /**
     * Hidden when added; bindMessage shows it only when showDefer is passed and the message
     * qualifies for the send controls.
     */
    public final void addSendLaterAction(int order) {
        StringResolver stringResolver = StringResolver.getInstance();
        sendLaterIcon = createActionIcon();
        sendLaterIcon.setOnClickListener(this);
        sendLaterIcon.setOnLongClickListener(this);
        FrameLayout wrapper = new FrameLayout(activity);
        String deferItemTitle = stringResolver.getString("send_later", R.string.send_later);
        int sendDrawable = R.drawable.swipe_later_icon;
        configureActionView(wrapper, sendLaterIcon, R.id.send_later, sendDrawable, deferItemTitle, null);
        MenuItem menuItem = menu.add(Menu.NONE, wrapper.getId(), order, deferItemTitle);
        menuItem.setActionView(wrapper);
        menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        menuItem.setVisible(false);
        actionItemIds.add(menuItem.getItemId());
    }

    /**
     * Hidden when added; bindMessage decides visibility. Selecting the item from the overflow goes
     * through onMenuItemClick, while a tap on the icon goes through onClick.
     */
    public final void addShareEmailAction(int order) {
        StringResolver sr = StringResolver.getInstance();
        shareEmailIcon = createActionIcon();
        shareEmailIcon.setOnClickListener(this);
        shareEmailIcon.setOnLongClickListener(this);
        FrameLayout wrapper = new FrameLayout(activity);
        String title = sr.getString("send_alternate_action", R.string.send_alternate_action);
        int colorIconDrawableRes = R.drawable.ic_share_black_48dp;
        configureActionView(wrapper, shareEmailIcon, R.id.share_more_email, colorIconDrawableRes, title, null);
        MenuItem menuItem = menu.add(Menu.NONE, wrapper.getId(), order, title);
        menuItem.setActionView(wrapper);
        menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        menuItem.setOnMenuItemClickListener(this);
        menuItem.setVisible(false);
        actionItemIds.add(menuItem.getItemId());
    }

    /**
     * Hidden when added, like the email share. bindMessage also requires Twitter sharing to be
     * enabled before showing it.
     */
    public final void addShareTwitterAction(int order) {
        StringResolver sr = StringResolver.getInstance();
        shareTwitterIcon = createActionIcon();
        shareTwitterIcon.setOnClickListener(this);
        shareTwitterIcon.setOnLongClickListener(this);
        FrameLayout wrapper = new FrameLayout(activity);
        String title = sr.getString("share_label_twitter", R.string.share_label_twitter);
        int colorIconDrawableRes = R.drawable.ic_twitter;
        configureActionView(wrapper, shareTwitterIcon, R.id.share_via_twitter, colorIconDrawableRes, title, null);
        MenuItem menuItem = menu.add(Menu.NONE, wrapper.getId(), order, title);
        menuItem.setActionView(wrapper);
        menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        menuItem.setOnMenuItemClickListener(this);
        menuItem.setVisible(false);
        actionItemIds.add(menuItem.getItemId());
    }

    /**
     * The view's id is the action id set in configureActionView, which is how the fragment
     * identifies the action. Titles are refreshed afterwards so toggled labels such as flag or
     * read update at once.
     */
    @Override
    public void onClick(final View view) {
        if (messageView != null) {
            messageView.onMessageViewClick(view);
        }
        updateMenuTitles(menu);
    }

    /**
     * Shows the content description, which is the title set in configureActionView, as a toast.
     * Returns true so the long press is consumed.
     */
    @Override
    public boolean onLongClick(final View view) {
        UiUtils.makeToast(activity, view.getContentDescription(), false).show();
        return true;
    }

    /**
     * Receives selections of inflated items and share items and passes the item id to the
     * fragment. Returning true consumes the click, so the activity's own item handling is not
     * invoked for these items.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (messageView != null) {
            messageView.setHeaderVisibility(item.getItemId());
        }
        updateMenuTitles(menu);
        return true;
    }

    /**
     * The listener reads the toggle back through the static accessors and passes it, with its
     * checked state, to the bound fragment. It does nothing while no message is bound.
     */
    public final void addPeopleToggle(int order) {
        peopleToggle = new ActionBarToggleCheckBox(activity);
        peopleToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(
                    CompoundButton buttonView,
                    boolean isChecked) {
                if (getMessageView(MessageViewMenu.this) != null) {
                    getMessageView(MessageViewMenu.this).setPanelVisibility(getPeopleToggle(MessageViewMenu.this), isChecked);
                }
            }
        });
        peopleToggle.setId(R.id.toggle_people);
    }

    /**
     * Gives the icon and the wrapper the same action id. Any action other than READ, including
     * null, gets a tinted icon in a centred 44dp square with 6dp padding and a 6dp right margin.
     * READ expects a wrapper already holding a child with id container and FrameLayout params,
     * which is resized to 44dp instead.
     */
    public final void configureActionView(FrameLayout wrapper, View iconView, int actionId, int
            colorIconDrawableRes, String title, Blue.SwipeMenuAction action) {
        iconView.setId(actionId);
        wrapper.setId(actionId);

        if (action != Blue.SwipeMenuAction.READ) {
            if (colorIconDrawableRes > 0 && iconView instanceof ImageView) {
                tintIcon(colorIconDrawableRes, (ImageView) iconView);
            }
            int size = UiUtils.dpToPx(44);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(size, size, Gravity.CENTER);
            int padding = UiUtils.dpToPx(6);
            iconView.setPadding(padding, padding, padding, padding);
            layoutParams.setMargins(0, 0, UiUtils.dpToPx(6), 0);
            wrapper.addView(iconView, layoutParams);
        } else {
            View yourlayout = wrapper.findViewById(R.id.container);
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) yourlayout.getLayoutParams();
            params.height = params.width = UiUtils.dpToPx(44);
            params.setMargins(0, 0, UiUtils.dpToPx(6), 0);
            yourlayout.setLayoutParams(params);
        }
        iconView.setContentDescription(title);
    }

    /**
     * The outer loop repeats for each recorded id. With partialHide, an inflated item is hidden
     * when its id matches any recorded id; for example, ids [archive, reply] hide the inflated
     * archive and reply entries. Without partialHide, every inflated item is hidden, and nothing
     * happens while actionItemIds is empty.
     */
    public final void hideActionItems() {
        for (Integer id : actionItemIds) {
            for (MenuItem menuItem : menuItems) {
                if (partialHide) {
                    if (menuItem.getItemId() == id) {
                        menuItem.setVisible(false);
                    }
                } else {
                    menuItem.setVisible(false);
                }
            }
        }
    }

    /**
     * Removes the menu item whose id equals the view's id and returns whether one existed.
     */
    public boolean removeMenuItem(View v) {
        boolean exist = false;
        if (menu.findItem(v.getId()) != null) {
            menu.removeItem(v.getId());
            exist = true;
        }
        return exist;
    }

    /**
     * Every findItem here expects the id to be in the menu; a missing id leads to a
     * NullPointerException on setTitle. The labels that depend on the message are set only when a
     * fragment is bound.
     */
    public final void updateMenuTitles(Menu menu) {
        StringResolver stringResolver = StringResolver.getInstance();
        boolean hasMessage = messageView != null;
        if (hasMessage) {
            if (!messageView.isFlagged()) {
                menu.findItem(R.id.toggle_flag).setTitle(stringResolver.getString("flag_action", R.string.flag_action));
            } else {
                menu.findItem(R.id.toggle_flag).setTitle(stringResolver.getString("unflag_action", R.string.unflag_action));
            }
            if (messageView.isSeen()) {
                menu.findItem(R.id.toggle_unread).setTitle(stringResolver.getString("mark_as_unread_action", R.string.mark_as_unread_action));
            } else {
                menu.findItem(R.id.toggle_unread).setTitle(stringResolver.getString("mark_as_read_action", R.string.mark_as_read_action));
            }
            // The done label is updated only when a message object is present. That object must be
            // a LocalStore.MessageRecord for the cast to succeed.
            if (messageView.getMessageObject() != null) {
                if (!((LocalStore.MessageRecord) messageView.getMessageObject()).isDone()) {
                    menu.findItem(R.id.message_done_menu).setTitle(stringResolver.getString("swipe_btn_done", R.string.swipe_btn_done));
                } else {
                    menu.findItem(R.id.message_done_menu).setTitle(stringResolver.getString("swipe_btn_undone", R.string.swipe_btn_undone));
                }
            }
        }
        // These fixed labels are set again on every call, whether or not a message is bound.
        menu.findItem(R.id.more_options_menu).setTitle(stringResolver.getString("more_options_action", R.string.more_options_action));
        menu.findItem(R.id.archive).setTitle(stringResolver.getString("archive_action", R.string.archive_action));
        menu.findItem(R.id.move).setTitle(stringResolver.getString("move_action", R.string.move_action));
        menu.findItem(R.id.spam).setTitle(stringResolver.getString("mark_as_spam_action", R.string.mark_as_spam_action));
        menu.findItem(R.id.unspam).setTitle(stringResolver.getString("unmark_as_spam_action", R.string.unmark_as_spam_action));
        menu.findItem(R.id.print_message).setTitle(stringResolver.getString("print_action", R.string.print_action));
        menu.findItem(R.id.show_original).setTitle(stringResolver.getString("show_original_action", R.string.show_original_action));
        menu.findItem(R.id.redownload_message).setTitle(stringResolver.getString("redownload_message_action", R.string.redownload_message_action));
        menu.findItem(R.id.configure_menu).setTitle(stringResolver.getString("configure_menu_action", R.string.configure_menu_action));
        menu.findItem(R.id.undelete).setTitle(stringResolver.getString("undelete_action", R.string.undelete_action));
        menu.findItem(R.id.later_default).setTitle(stringResolver.getString("later_default", R.string.later_default));
        menu.findItem(R.id.delete).setTitle(stringResolver.getString("delete_action", R.string.delete_action));
        menu.findItem(R.id.message_snooze_menu).setTitle(stringResolver.getString("swipe_btn_later", R.string.swipe_btn_later));

        menu.findItem(R.id.reply_options_menu).setTitle(stringResolver.getString("reply_action", R.string.reply_options_action));
        menu.findItem(R.id.reply).setTitle(stringResolver.getString("reply_action", R.string.reply_action));
        menu.findItem(R.id.reply_all).setTitle(stringResolver.getString("reply_all_action", R.string.reply_all_action));
        menu.findItem(R.id.forward).setTitle(stringResolver.getString("forward_action", R.string.forward_action));
        menu.findItem(R.id.new_action).setTitle(stringResolver.getString("new_action", R.string.new_action));
        menu.findItem(R.id.quick_reply_action).setTitle(stringResolver.getString("quick_reply_action", R.string.quick_reply_action));

        // Without a bound message, the headers toggle defaults to the "show" label.
        if (messageView != null) {
            menu.findItem(R.id.toggle_mail_headers).setTitle(messageView.isHeadersVisible() ?
                    stringResolver.getString("hide_mail_headers", R.string.hide_mail_headers) :
                    stringResolver.getString("show_mail_headers", R.string.show_mail_headers));
        } else {
            menu.findItem(R.id.toggle_mail_headers).setTitle(stringResolver.getString("show_mail_headers", R.string.show_mail_headers));
        }
    }

    /**
     * Scans only top-level items and updates every match, so an inflated overflow item and an
     * added icon action with the same id, such as archive, change together.
     */
    public final void setItemVisibleById(int id, boolean visible) {
        for (int i = 0; i < menu.size(); ++i) {
            MenuItem item = menu.getItem(i);
            int itemId = item.getItemId();
            if (itemId == id) {
                item.setVisible(visible);
            }
        }
    }

    /**
     * Every top-level item is forced into the overflow and gets this class as its listener; sub
     * menu items are collected only one level deep.
     */
    public final void inflateMenu(Menu menu, int menuId) {
        // Inflate menu from xml resource
        activity.getMenuInflater().inflate(menuId, menu);

        // Keep all items in the overflow and collect them, including sub menu items
        for (int i = 0; i < menu.size(); ++i) {
            MenuItem item = menu.getItem(i);
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
            item.setOnMenuItemClickListener(this);
            menuItems.add(item);
            SubMenu subMenu = item.getSubMenu();
            if (subMenu != null) {
                for (int j = 0; j < subMenu.size(); ++j) {
                    MenuItem subItem = subMenu.getItem(j);
                    subItem.setOnMenuItemClickListener(this);
                    menuItems.add(subItem);
                }
            }
        }
        // Print is shown only on API 19 (KITKAT) or later; buildMenu later narrows this further by
        // printing support.
        setItemVisibleById(R.id.print_message, Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT);
    }
}
