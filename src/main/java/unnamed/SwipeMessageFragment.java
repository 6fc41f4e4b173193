package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.belroria.blue.Blue;
import com.belroria.blue.BluePreferences;
import com.belroria.blue.R;
import com.belroria.blue.activity.MessageList;
import com.belroria.blue.activity.MessageReference;
import com.belroria.blue.activity.swipe_mail_view.MailPager;
import com.belroria.blue.view.MessageWebView;
import com.belroria.blue.webview.react_component.emailview.EmailViewComponentWebView;

import java.util.ArrayList;
import java.util.List;

/**
 * This fragment is responsible for swiping through messages in a message list.
 */
public class SwipeMessageFragment extends Fragment implements EmailViewComponentWebView.ScrollListener {

    /**
     * Static, so every instance shares one value; setupBottomBar overwrites it with the height the
     * reply menu reports, and 56 only lasts until a bottom bar has been built.
     */
    public static int bottomBarHeight = 56;

    /**
     * Assigned in onCreateView, so it is null before the view exists; updateMenuLayout checks for
     * that, while onDragStateChanged and showMessageIfReady rely on it being set.
     */
    public MailPager viewPager;
    public MessagePagerAdapter pagerAdapter;
    /**
     * Set in onAttach from the host activity and used by the page listener and updateSlidingPanel.
     */
    public MessageViewFragment.MessageViewFragmentListener callbacks;

    /**
     * Follows the selected page through onPageSelected, is saved under "Shown_message" and is
     * compared by key in getItem to decide which page receives messageLoader.
     */
    public MessageReference shownMessage;
    /**
     * Snapshot of shownMessage taken by captureShownMessage; showMessageIfReady jumps the pager to
     * it but never clears it, so each later call repeats the jump.
     */
    public MessageReference pendingMessage;
    public String folderName;
    /**
     * Supplies the page count and the index-to-reference mapping. The adapter's count stays 0
     * until showMessageIfReady copies it from here, so no page is requested before it is set;
     * getItem and getItemPosition read it without a null check.
     */
    public MessageList.MessagePositions messageListPositions;
    /**
     * Set in onCreateView; it is one of the conditions showMessageIfReady waits for.
     */
    public boolean viewCreated = false;
    /**
     * Created in onCreate and handed over in getItem to the one fragment whose key matches
     * shownMessage, then set to null, so at most one page receives it.
     */
    public MessageFetchController messageLoader;
    public MessageViewFragment currentMessageView;
    public View snackbarHolder;
    /**
     * The reply menu; setupBottomBar reads its height, and closeOpenMenu checks it before the
     * shortcuts.
     */
    public FooterModel fabMenu;
    /**
     * One menu per configured shortcut, in the order of the configured actions with NEXT_PREV
     * skipped. It stays null when the sliding layout flag skips the bottom bar or when no actions
     * are configured.
     */
    public List<FooterModel> shortcutMenus;
    /**
     * Set by suspendPaging and cleared only in onCreateView; while true, showMessageIfReady does
     * nothing.
     */
    public boolean pagerSuspended;
    public final WebViewScrollListener webViewListener = new WebViewScrollListener();
    /**
     * Holds the same menus as shortcutMenus but is never null, so onScrolledDown and onScrolledUp
     * iterate it without a check.
     */
    public ArrayList<FooterModel> actionMenus = new ArrayList<>();

    public SwipeMessageFragment() {
    }

    public static int getBottomBarHeight() {
        return bottomBarHeight;
    }

    /**
     * Creates a new instance of the SwipeMessageFragment.
     *
     * @return Instance of the SwipeMessageFragment
     */
    public static SwipeMessageFragment newInstance(final String folderName, final MessageReference messageReference) {
        SwipeMessageFragment swipeMessageFragment = new SwipeMessageFragment();

        Bundle args = new Bundle();
        args.putString("folder_name", folderName);
        args.putParcelable("msg_ref", messageReference);
        swipeMessageFragment.setArguments(args);
        return swipeMessageFragment;
    }

    /**
     * Returns true when a menu was closed, telling the caller the back press is consumed.
     */
    public boolean handleBackPressed() {
        return closeOpenMenu();
    }

    /**
     * Closes at most one menu per call, the reply menu first and then the first open shortcut in
     * list order, and returns false when none is open.
     */
    public final boolean closeOpenMenu() {
        if (fabMenu != null && fabMenu.isOpen()) {
            fabMenu.setOpen(false, 1);
            return true;
        }
        if (shortcutMenus != null) {
            for (FooterModel menu : shortcutMenus) {
                if (menu.isOpen()) {
                    menu.setOpen(false, 1);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Re-applies shortcut icons to the existing menus. The index advances only for actions that
     * are not NEXT_PREV, mirroring the skip in setupBottomBar: with actions A, NEXT_PREV, B, menu
     * 0 gets A and menu 1 gets B.
     */
    public void applyShortcutActions(final MessageListFragment messageListFragment) {
        if (shortcutMenus != null) {
            final List<Blue.SwipeMenuAction> shortcuts = Blue.
                    getEmailViewShortcutActions();
            int i = 0;
            for (final Blue.SwipeMenuAction action : shortcuts) {
                if (action == Blue.SwipeMenuAction.NEXT_PREV) {
                    continue;
                }
                // If there are fewer menus than actions, the extra actions get null and are
                // skipped.
                final FooterModel menu = shortcutMenus.size() > i ? shortcutMenus.get(i) : null;
                if (menu != null && action != Blue.SwipeMenuAction.NEXT_PREV) {
                    applyShortcutAction(action, menu);
                }
                i++;
            }
        }
    }

    /**
     * Picks the menu's icon from the action and the current message's read, flagged and done
     * state; with no current message view, options is null and the config is built without message
     * state.
     */
    public final void applyShortcutAction(final Blue.SwipeMenuAction action, FooterModel menu) {
        if (menu != null) {
            final SwipeMenuActionConfig.Options options;
            if (currentMessageView != null) {
                options = new SwipeMenuActionConfig.Options();
                options.isRead = currentMessageView.isSeen();
                options.isFlagged = currentMessageView.isFlagged();
                options.isDone = currentMessageView.isMessageDone();
            } else {
                options = null;
            }
            final SwipeMenuActionConfig config = new SwipeMenuActionConfig(action, options);
            menu.setIcon(config.iconRes);
        }
    }

    public void toggleFlagged() {
        if (currentMessageView != null) {
            currentMessageView.toggleFlagged();
        }
    }

    public void updateDockTabsMargin() {
        final View v = getView();
        applyDockTabsMargin(v);
    }

    /**
     * Only acts inside MessageList. It zeroes the bottom margin when dock tabs are at the bottom
     * and the top margin otherwise, leaving the other margin at its layout value.
     */
    public final void applyDockTabsMargin(final View v) {
        if (getActivity() instanceof MessageList) {
            final ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) v
                    .getLayoutParams();
            if (params != null) {
                if (Blue.isDockTabsToBottom()) {
                    params.bottomMargin = 0;
                } else {
                    params.topMargin = 0;
                }
                v.setLayoutParams(params);
            }
        }
    }

    public MessageViewFragment getCurrentMessageView() {
        return currentMessageView;
    }

    public MessageReference getShownMessage() {
        return shownMessage;
    }

    public View getSnackbarHolder() {
        return snackbarHolder;
    }

    /**
     * setupReplyMenu must run before the height is read, because bottomBarHeight comes from the
     * fabMenu it creates.
     */
    public final void setupBottomBar(final RelativeLayout root) {
        Resources r = getResources();
        int itemBgColor = Blue.getBottomBarItemsColor(getContext());
        // With a dark theme and inverted icons, the configured bottom bar color is replaced by the
        // dark main color.
        if (ThemeSettings.getInstance().darkThemeEnabled && Blue.isDarkThemeInvertIcons()) {
            itemBgColor = r.getColor(R.color.blue_main_color_dark);
        }
        List<Blue.SwipeMenuAction> actions = Blue.getEmailViewShortcutActions();

        setupReplyMenu(root);
        bottomBarHeight = fabMenu.getHeight();

        FooterModel.ActionSelectListener actionSelectListener = new FooterModel.ActionSelectListener() {
            @Override
            public void onActionSelected(int actionId) {
                if (getCurrentMessageView() != null) {
                    getCurrentMessageView().setHeaderVisibility(actionId);
                }
            }
        };
        // One snapshot of the message state serves every shortcut built below; it is null when no
        // message view is current yet.
        final SwipeMenuActionConfig.Options options;
        if (currentMessageView != null) {
            options = new SwipeMenuActionConfig.Options();
            options.isRead = currentMessageView.isSeen();
            options.isFlagged = currentMessageView.isFlagged();
            options.isDone = currentMessageView.isMessageDone();
        } else {
            options = null;
        }

        // Pixel spacing passed to each shortcut's addAction.
        int shortcutMargin = UiUtils.dpToPx(5.0F);

        // With no configured actions, shortcutMenus keeps its previous value (null on a first
        // build) and actionMenus is not cleared.
        if (actions != null && actions.size() > 0) {
            shortcutMenus = new ArrayList<>();
            actionMenus.clear();
            // Counts only the shortcuts actually built, starting at 1, and is passed to addAction
            // as the action's position index.
            int actionCounter = 1;
            for (final Blue.SwipeMenuAction action : actions) {
                if (action == Blue.SwipeMenuAction.NEXT_PREV) {
                    continue;
                }
                final SwipeMenuActionConfig config = new SwipeMenuActionConfig(action, options);
                final FooterModel menu = new FooterModel(getActivity(),
                        actionSelectListener,
                        viewPager,
                        root,
                        itemBgColor,
                        R.drawable.ic_add_white_24dp,
                        null,
                        false,
                        false);


                FooterModel menuModel = menu;
                actionMenus.add(menuModel);

                // Phone margins; a tablet gets a larger side and bottom margin and a smaller top
                // margin.
                int startRightMargin = 35;
                int bottomMargin = 18;
                int topMargin = 12;
                if (getActivity() != null && UiUtils.isTablet(getActivity())) {
                    bottomMargin = 27;
                    topMargin = 4;
                    startRightMargin = 50;
                }
                menu.setMargins(startRightMargin, bottomMargin, 0, topMargin);
                menu.setSize(50);
                // Without a full action background, the menu is drawn as an outline in the item
                // color.
                if (!Blue.isFabActionBgFull()) {
                    menu.setStyle(Paint.Style.STROKE);
                    menu.setStrokeColor(itemBgColor);
                }
                // A tap dispatches the action's menu id to the current message and then rebuilds
                // this menu's icon from the message state read right after the dispatch; with no
                // current message view, the tap does nothing.
                menu.addAction(config.label, config.iconRes, FooterModel.ActionPosition.RIGHT, actionCounter, shortcutMargin, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (getCurrentMessageView() != null) {
                            getCurrentMessageView().setHeaderVisibility(config.menuId);
                            applyShortcutAction(action, menu);
                        }
                    }
                });
                menu.show();
                // Both lists receive the same menu: shortcutMenus for show, hide and close
                // handling, actionMenus for the email view scroll callbacks.
                shortcutMenus.add(menu);
                actionCounter++;
            }
        }
    }

    /**
     * Builds four items: the reply variant opposite to the default (with reply-all as default, the
     * item is plain reply with id R.id.reply), then forward, configure shortcut and more actions.
     * Each item uses the theme accent as its background and the bar color, or the dark main color,
     * for its icon.
     */
    public final void setupReplyMenu(final RelativeLayout root) {
        Resources r = getResources();
        int itemIconColor = Blue.getBottomBarItemsColor(getContext());
        ThemeSettings themeSettings = ThemeSettings.getInstance();
        if (themeSettings.darkThemeEnabled && Blue.isDarkThemeInvertIcons()) {
            itemIconColor = r.getColor(R.color.blue_main_color_dark);
        }
        int fragmentBackgroundColor = themeSettings.accentColor;

        // Each title is looked up by a string key together with a resource id.
        StringResolver resolver = StringResolver.getInstance();
        final boolean replyToAll = Blue.isDefaultReplyToAll();
        List<FooterModel.ActionItem> actions = new ArrayList<>();
        FooterModel.ActionItem action = new FooterModel.ActionItem();
        action.backgroundColor = fragmentBackgroundColor;
        action.iconRes = (replyToAll) ? R.drawable.ic_action_notif_reply
                : R.drawable.ic_action_notif_reply_all;
        action.iconColor = itemIconColor;
        action.title = (replyToAll) ? resolver.getString("reply_action", R.string.reply_action)
                : resolver.getString("reply_all_action", R.string.reply_all_action);
        action.id = (replyToAll) ? R.id.reply : R.id.reply_all;
        actions.add(action);
        action = new FooterModel.ActionItem();
        action.backgroundColor = fragmentBackgroundColor;
        action.iconRes = R.drawable.swipe_forward_icon;
        action.iconColor = itemIconColor;
        action.title = resolver.getString("forward_action", R.string.forward_action);
        action.id = R.id.forward;
        actions.add(action);
        action = new FooterModel.ActionItem();
        action.backgroundColor = fragmentBackgroundColor;
        action.iconRes = R.drawable.settings_swipe_configure;
        action.iconColor = itemIconColor;
        action.title = resolver.getString("configure_shortcut_action", R.string.configure_shortcut_action);
        action.id = R.id.configure_shortcut_btn;
        actions.add(action);
        action = new FooterModel.ActionItem();
        action.backgroundColor = fragmentBackgroundColor;
        action.iconRes = R.drawable.more_pick;
        action.iconColor = itemIconColor;
        action.title = resolver.getString("more_actions", R.string.more_actions);
        action.id = R.id.message_more_actions;
        actions.add(action);


        FooterModel.ActionSelectListener actionSelectListener = new FooterModel.ActionSelectListener() {
            @Override
            public void onActionSelected(int actionId) {
                if (getCurrentMessageView() != null) {
                    getCurrentMessageView().setHeaderVisibility(actionId);
                }
            }
        };
        // Replaces any earlier reply menu each time this runs, including calls from
        // refreshReplyMenu.
        fabMenu = new FooterModel(getActivity(),
                actionSelectListener,
                viewPager,
                root,
                itemIconColor,
                R.drawable.ic_add_white_24dp,
                actions,
                false,
                false);

        fabMenu.setMargins(45, 6, 0);
        // The menu's primary action is always reply-all, whatever the default reply setting, and
        // it sends R.id.reply_all to the current message.
        fabMenu.addAction(resolver.getString("reply_all_action", R.string.reply_all_action),
                R.drawable.ic_reply_menu, R.drawable.swipe_replyall_icon,
                FooterModel.ActionPosition.RIGHT, 1,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (getCurrentMessageView() != null) {
                            getCurrentMessageView().setHeaderVisibility(R.id.reply_all);
                        }
                    }
                });

        // The shortcut menus are hidden while the reply menu is open and shown again when it
        // closes.
        fabMenu.setOnOpenListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (shortcutMenus != null) {
                    for (FooterModel menu : shortcutMenus) {
                        menu.hide();
                    }
                }
            }
        });
        fabMenu.setOnCloseListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (shortcutMenus != null) {
                    for (FooterModel menu : shortcutMenus) {
                        menu.show();
                    }
                }
            }
        });
        fabMenu.setAutoHide(false);
    }

    public boolean isViewCreated() {
        return viewCreated;
    }

    public boolean isCurrentMessageReady() {
        if (currentMessageView != null) {
            return currentMessageView.isMessageLoadPending();
        }
        return false;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (currentMessageView != null) {
            currentMessageView.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void pauseMessageView() {
        if (currentMessageView != null) {
            currentMessageView.moveToInbox();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement MessageViewFragmentListener; otherwise this cast throws
        // ClassCastException.
        callbacks = (MessageViewFragment.MessageViewFragmentListener) activity;
    }

    public void stopMessageView() {
        if (currentMessageView != null) {
            currentMessageView.deleteMessage();
        }
    }

    public void hideMessageView() {
        if (currentMessageView != null) {
            currentMessageView.clearMessageView();
        }
    }

    /**
     * Clears pending menu animations and re-enables animation on the shortcuts. It then waits for
     * a layout pass in which the pager height differs from the one captured here, refreshes each
     * shortcut's position once and unregisters the listener. A rotation that moves the height from
     * 1200 to 700 triggers one refresh; if the height never changes, the listener stays
     * registered.
     */
    public final void updateMenuLayout() {
        if (fabMenu != null) {
            fabMenu.clearAnimations();
        }
        if (shortcutMenus != null) {
            for (FooterModel menu : shortcutMenus) {
                menu.clearAnimations();
                menu.setAnimated(true);
            }
        }
        // Before onCreateView there is no pager to observe, so only the animation reset above
        // happens.
        if (viewPager == null) {
            return;
        }
        final int height = viewPager.getHeight();
        viewPager.getViewTreeObserver().
                addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if (viewPager.
                                getHeight() != height) {
                            if (shortcutMenus != null) {
                                for (FooterModel menu : shortcutMenus) {
                                    menu.refreshPosition(true);
                                }
                            }
                            viewPager.
                                    getViewTreeObserver().
                                     removeGlobalOnLayoutListener(this);
                        }
                    }
                });
    }

    public void refreshMessageView() {
        if (currentMessageView != null) {
            currentMessageView.forwardMessage();
        }
    }

    /**
     * The fragment needs arguments, so it must be created through newInstance; getArguments()
     * would be null otherwise.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = this.getArguments();
        shownMessage = args.getParcelable("msg_ref");
        folderName = args.getString("folder_name");
        // Fetching starts here, before any page exists, so the page built later for this message
        // can use the loader that is already running.
        if (shownMessage != null) {
            messageLoader = new MessageFetchController(getActivity()
                    .getApplication(), shownMessage);
            messageLoader.requestMessage();
        }
    }

    public void dismissMessageView() {
        if (currentMessageView != null) {
            currentMessageView.showInMessageList();
        }
    }

    public void destroyMessageView() {
        if (currentMessageView != null) {
            currentMessageView.onMarkedLater();
        }
    }

    public void captureShownMessage() {
        pendingMessage = shownMessage;
    }

    /**
     * Applies the pending message once every precondition holds. The count change is wrapped in
     * updatesSuspended so that onPageSelected and setPrimaryItem ignore the page churn from
     * notifyDataSetChanged, and only afterwards does the pager move to the message's index.
     */
    public void showMessageIfReady() {
        if (!pagerSuspended && viewCreated && pendingMessage != null && messageListPositions != null) {
            pagerAdapter.setUpdatesSuspended(true);
            pagerAdapter.setCount(messageListPositions.getCount());
            pagerAdapter.notifyDataSetChanged();
            pagerAdapter.setUpdatesSuspended(false);
            int newPosition = messageListPositions.indexOf(pendingMessage);
            boolean jumpFirst = false;
            // This special case covers a target of 0 when the pager already shows 0 but the
            // existing page fragment is not added; jumpFirst then makes setCurrentItem(-1) replace
            // the normal call, so exactly one of the two calls runs.
            if (newPosition == 0
                    && viewPager.getCurrentItem() == 0) {
                Fragment f = pagerAdapter.getExistingItem(newPosition);
                if (f != null && !f.isAdded()) {
                    jumpFirst = true;
                    viewPager.setCurrentItem(-1);
                }
            }
            if (!jumpFirst) {
                viewPager.setCurrentItem(newPosition);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The bottom bar is skipped when the sliding layout flag is on, which leaves fabMenu and
        // shortcutMenus null.
        View view = inflater.inflate(R.layout.swipe_messages, container, false);
        if (!FeatureFlags.useSlidingLayout) {
            setupBottomBar((RelativeLayout) view);
        }
        applyDockTabsMargin(view);

        viewPager = (MailPager) view.findViewById(R.id.viewPager);
        pagerAdapter = new MessagePagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        snackbarHolder = view.findViewById(R.id.message_view_snackbar_holder);

        // Handles page changes; the selected page's fragment becomes current only after the
        // previous one has been hidden.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Selections caused by the count update inside showMessageIfReady are ignored
                // here.
                if (pagerAdapter.updatesSuspended) {
                    return;
                }
                if (getCurrentMessageView() != null) {
                    getCurrentMessageView().setFragmentVisible(false);
                }
                MessageViewFragment fragment = (MessageViewFragment) pagerAdapter.
                        getExistingItem(position);
                // The order matters: attachMessageView clears currentMessageView, which at this
                // point is still the previous page, so the assignment must come after it.
                attachMessageView(fragment);
                currentMessageView = fragment;

                if (messageListPositions != null) {
                    // Keeps shownMessage in step with the page, so saved state and getItem's
                    // loader handoff use the visible message.
                    shownMessage = messageListPositions.getReference(position);
                }
                if (getCurrentMessageView() != null) {
                    getCurrentMessageView().setFragmentVisible(true);
                    getCurrentMessageView().displayMessage(getCurrentMessageView()
                            .getMessageReference());
                    getCurrentMessageView().markAsSeenIfLoaded();
                    if (callbacks != null) {
                        callbacks.onMessageReferenceOpened(getCurrentMessageView()
                                .getMessageReference());
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // The ViewPager scroll states: 0 is idle and 1 is dragging; 2, settling, is
                // ignored.
                switch (state) {
                    case 0: // idle
                        pagerAdapter.updateSlidingPanel();
                        break;
                    case 1: // dragging
                        if (getCurrentMessageView() != null) {
                            // During a drag, the current message view is registered so the sliding
                            // up panel does not take the touch.
                            callbacks.addSlidingUpPanelPreventTouchView
                                    (getCurrentMessageView().getMessageViewValue());
                        }
                        break;
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
        });
        // Keeps one page on each side alive, so at most three message fragments exist at a time.
        viewPager.setOffscreenPageLimit(1);
        viewCreated = true;
        // A recreated view lifts any earlier suspendPaging, then a positions list that arrived
        // before the view exists is applied.
        pagerSuspended = false;
        captureShownMessage();
        showMessageIfReady();
        return view;
    }

    public void prepareMessageView() {
        if (currentMessageView != null) {
            currentMessageView.moveToFolder();
        }
    }

    /**
     * The email view reports when horizontal dragging is allowed, and pager swiping follows that.
     */
    @Override
    public void onDragStateChanged(boolean canDrag) {
        viewPager.setPagingEnabled(canDrag);
    }

    public void clearMessageView() {
        if (currentMessageView != null) {
            currentMessageView.showMessageDetails();
        }
    }

    public void onMessageSelected() {
        if (currentMessageView != null) {
            currentMessageView.showMessageMenu();
        }
    }

    public void hideAllMenus() {
        if (currentMessageView != null) {
            currentMessageView.showInMessageListFolder();
        }
    }

    public void showMessageAt(long messageTimeout) {
        if (currentMessageView != null) {
            currentMessageView.scheduleSend(messageTimeout);
        }
    }

    public void reloadMessage() {
        if (currentMessageView != null) {
            currentMessageView.refreshMessageLayout();
        }
    }

    public void refreshMenus() {
        if (currentMessageView != null) {
            currentMessageView.sendAgain();
        }
    }

    public void setMessageFolder(String folder, String messageId) {
        if (currentMessageView != null) {
            currentMessageView.changeFolder(folder, messageId);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys differ from the argument keys and are read back in onViewStateRestored.
        outState.putParcelable("Shown_message", shownMessage);
        outState.putString("folderName", folderName);
    }

    /**
     * Only the visible message is updated, matched by key; messageReference must be non-null
     * because getKey() is called on it directly.
     */
    public void refreshIfCurrent(final MessageReference messageReference) {
        if (currentMessageView != null) {
            if (messageReference.getKey().
                    equals(currentMessageView.getMessageReference().getKey())) {
                currentMessageView.
                        updateReference(messageReference);

            }
        }
    }

    public void scrollToUp() {
        if (currentMessageView == null) {
            return;
        }
        currentMessageView.scrollToUp();
    }

    public void scrollToDown() {
        if (currentMessageView == null) {
            return;
        }
        currentMessageView.scrollToDown();
    }

    public void scrollToLeft() {
        if (currentMessageView == null) {
            return;
        }
        currentMessageView.scrollToLeft();
    }

    public void refreshReplyMenu() {
        final View v = getView();
        // Uses the same condition as onCreateView, so the reply menu is only rebuilt where a
        // bottom bar exists.
        if (v instanceof RelativeLayout && !FeatureFlags.useSlidingLayout) {
            setupReplyMenu(((RelativeLayout) v));
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (currentMessageView != null) {
            currentMessageView.markAsSeenIfLoaded();
        }
    }

    /**
     * Shortcut menus hide while the email view scrolls down and reappear when it scrolls up.
     */
    @Override
    public void onScrolledDown() {
        for (int i = 0; i < actionMenus.size(); i++) {
            actionMenus.get(i).hide();
        }
    }

    @Override
    public void onScrolledUp() {
        for (int i = 0; i < actionMenus.size(); i++) {
            actionMenus.get(i).show();

        }
    }

    public void setSlidingEnabled(boolean b) {
        if (currentMessageView != null) {
            currentMessageView.setMessageLoadPending(b);
        }
    }

    public void setFolderName(String folderName) {
        MessageViewFragment mvFragment = getCurrentMessageView();
        if (mvFragment != null) {
            mvFragment.setSubtitle(folderName);
        }
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // Each saved value replaces the current one only when it is non-null, so values from the
        // arguments survive a partial bundle.
        if (savedInstanceState != null) {
            MessageReference reference = savedInstanceState
                    .getParcelable("Shown_message");
            if (reference != null) {
                shownMessage = reference;
            }
            String name = savedInstanceState.getString("folderName");
            if (name != null) {
                folderName = name;
            }
        }
    }

    /**
     * May be called before or after the view exists; if the view is missing, showMessageIfReady
     * does nothing and onCreateView applies the list later.
     */
    public void setMessageListPositions(MessageList.MessagePositions messageListPositions) {
        this.messageListPositions = messageListPositions;
        captureShownMessage();
        showMessageIfReady();
    }

    /**
     * Shows any shortcut menus that scrolling had hidden and clears the still-current previous
     * message view. It then registers both scroll listeners on the new fragment so its scrolling
     * can hide or show the menus.
     */
    public final void attachMessageView(MessageViewFragment viewFragment) {
        if (shortcutMenus != null) {
            for (FooterModel menu : shortcutMenus) {
                menu.show();
            }
        }
        if (currentMessageView != null) {
            currentMessageView.clearMessageView();
        }
        if (viewFragment != null) {
            viewFragment.setScrollListener(webViewListener);
            viewFragment.setEmailScrollListener(this);
        }
    }

    /**
     * Holds off showMessageIfReady until onCreateView runs again.
     */
    public void suspendPaging() {
        pagerSuspended = true;
    }

    public void reloadMessageView() {
        if (currentMessageView != null) {
            currentMessageView.updateTitleFromSubject();
        }
    }

    public void setMessageAction(FlaggedLabel label) {
        currentMessageView.showTypingStatus(label);
    }

    /**
     * Moves the reply menu to the vertical position of the given layout, then lays it out again;
     * with a null layout only the relayout happens.
     */
    public void updateActionMenuPosition(View actionsLayout) {
        if (fabMenu != null) {
            if (actionsLayout != null) {
                float translationY = actionsLayout.getY();
                fabMenu.setOffsetY(translationY);
            }
            fabMenu.updateLayout();
        }
    }

    /**
     * Returns false at the end of the list: with a count of 5 and the current message at index 4,
     * position 5 fails the check. When positions or the adapter are missing, it returns true
     * without moving.
     */
    public boolean moveToNextMessage(MessageReference currentMessageReference) {
        if (messageListPositions != null && pagerAdapter != null) {
            int position = messageListPositions.indexOf(currentMessageReference) + 1;
            if (position >= pagerAdapter.getCount()) {
                return false;
            }
            this.viewPager.setCurrentItem(position);
        }
        return true;
    }

    /**
     * At index 0, the computed -1 makes it return false instead of moving.
     */
    public boolean moveToPreviousMessage(MessageReference currentMessageReference) {
        if (messageListPositions != null && pagerAdapter != null) {
            int position = messageListPositions.indexOf(currentMessageReference) - 1;
            if (position < 0) {
                return false;
            }
            this.viewPager.setCurrentItem(position);
        }
        return true;
    }

    public void showMessageDetails() {
        if (currentMessageView != null) {
            currentMessageView.refreshContent();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Resetting loaded makes the next setPrimaryItem repeat the mark-as-seen and
        // ready-callback setup for the new layout.
        pagerAdapter.loaded = false;
        updateMenuLayout();
    }

    /**
     * Pager adapter that supplies a message view fragment for each position of the message list.
     */
    public class MessagePagerAdapter extends FragmentStatePagerAdapter {

        /**
         * Zero until showMessageIfReady copies the list's count, so the pager requests no pages
         * before then.
         */
        public int count = 0;
        /**
         * Limits setPrimaryItem's one-time setup to once until onConfigurationChanged resets it.
         */
        public boolean loaded = false;
        /**
         * Read by this adapter's setPrimaryItem and by the fragment's onPageSelected; both ignore
         * changes while it is true.
         */
        public boolean updatesSuspended = false;

        public MessagePagerAdapter(final FragmentManager fm) {
            super(fm);
        }

        public void setCount(int count) {
            this.count = count;
        }

        public void setUpdatesSuspended(boolean updatesSuspended) {
            this.updatesSuspended = updatesSuspended;
        }

        @Override
        public void finishUpdate(ViewGroup container) {
            super.finishUpdate(container);
        }

        @Override
        public int getCount() {
            return count;
        }


        /**
         * Returning the fresh index lets notifyDataSetChanged keep surviving pages and move them
         * when the list shifts: a message at index 3 reports 2 after an earlier message leaves the
         * list. -2 is PagerAdapter.POSITION_NONE, which makes the pager remove the page.
         */
        @Override
        public int getItemPosition(Object object) {
            MessageViewFragment fragment = (MessageViewFragment) object;
            int currentIndex = messageListPositions.indexOf(fragment.
                    getMessageReference());
            // -2: the fragment is no longer part of the list
            return (currentIndex < 0 ? -2 : currentIndex);
        }

        /**
         * The ViewPager calls this on every layout pass, so currentMessageView tracks the primary
         * page each time, while the mark-as-seen and ready-callback setup run only on the first
         * call after loaded is reset.
         */
        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);
            if (updatesSuspended) {
                return;
            }
            MessageViewFragment fragment = (MessageViewFragment) object;
            if (fragment == null) {
                return;
            }
            currentMessageView = fragment;
            if (loaded) {
                return;
            }
            currentMessageView.markAsSeenIfLoaded();
            MessageViewFragment.ViewReadyCallback readyCallback = new MessageViewFragment.ViewReadyCallback() {

                @Override
                public void onViewReady() {
                    updateSlidingPanel();
                    attachMessageView(getCurrentMessageView());
                }
            };
            // If the message view already exists, the setup runs now; otherwise it is deferred
            // until the fragment reports its view ready.
            if (getCurrentMessageView().isViewCreated()) {
                readyCallback.onViewReady();
            } else {
                getCurrentMessageView().setViewReadyCallback(readyCallback);
            }
            loaded = true;
        }

        /**
         * Builds the page fragment for a position from the list's reference. A null reference is
         * replaced by a placeholder on the active account's inbox and reported through
         * notifyException; with no active account, the placeholder keeps its default fields.
         */
        @Override
        public Fragment getItem(int position) {

            MessageReference ref = null;
            ref = messageListPositions.getReference(position);
            if (ref == null) {
                ref = new MessageReference();
                MailAccount account = BluePreferences.getInstance(AppContext.getContext()).getActiveAccount();
                if (account != null) {
                    ref.accountUuid = account.getUuid();
                    ref.folderName = account.getInboxFolderName();
                    ref.uid = "0000";
                }
                Blue.notifyException(new Exception("Swipe email view - one of the messages reference we got is null. " +
                        "will try to move forward by using a dummy message reference"), null);
            }
            MessageViewFragment fragment = MessageViewFragment.newInstance(ref);
            // Only the page for the shown message receives the loader started in onCreate, and the
            // field is then cleared so no later page gets it.
            if (getShownMessage() != null) {
                if (ref.getKey().equals(getShownMessage().getKey())) {
                    fragment.setConversationController(messageLoader);
                    messageLoader = null;
                }
            }
            return fragment;
        }

        /**
         * Runs when paging goes idle and when a page's view is ready. It always notifies the host
         * and then hands over the current view's scroll, drag and touch-blocking views when they
         * exist; callbacks must already be set by onAttach.
         */
        public void updateSlidingPanel() {
            callbacks.onMessageUpdated();
            if (getCurrentMessageView() != null && getCurrentMessageView().getMessageViewValue() != null) {
                callbacks.setSlidingUpPanelScrollView(getCurrentMessageView().
                        getMessageViewValue().getScrollView());
                callbacks.setSlidingPanelDragView(getCurrentMessageView().
                        getMessageViewValue().getDragView());
                callbacks.addSlidingUpPanelPreventTouchView(getCurrentMessageView().
                        getMessageViewValue().getPreventTouchView());
            }
        }
    }

    /**
     * Web view callbacks for the message pages; only vertical scrolling has an effect, while the
     * other events are ignored.
     */
    public class WebViewScrollListener implements MessageWebView.WebViewListener {

        @Override
        public void onLoadUrl(final String url) {
            // do nothing
        }

        @Override
        public void onScrollChanged(final WebView w, final int l, final int t,
                                    final int oldl, final int oldt) {
            // Any increase in the vertical offset hides the shortcuts and any other change shows
            // them: t going from 200 to 300 hides them, 200 to 150 shows them, and a
            // horizontal-only scroll with an unchanged t also shows them.
            if (shortcutMenus != null) {
                for (FooterModel menu : shortcutMenus) {
                    if (t > oldt) {
                        menu.hide();
                    } else {
                        menu.show();
                    }
                }
            }
        }

        @Override
        public void onProgressChanged(final WebView view, final int progress) {
            //do nothing
        }

        @Override
        public void onLoadFinished() {
            // do nothing
        }

        @Override
        public void onScrollToTop(final int y) {
            // do nothing
        }

        @Override
        public Activity getHostActivity() {
            // Fragment.getActivity() returns null while the fragment is not attached.
            return SwipeMessageFragment.this.getActivity();
        }
    }
}
