/*
 * Lets the user choose and order a capped list of actions for one mode (left or right swipe,
 * email, multi-edit, notification, wear notification or email shortcut) and writes the result back
 * to the hosting SwipeMenuReorderActivity. newInstance packs the action lists as enum ordinals,
 * together with the mode and long-swipe flag, into the argument bundle. The lifecycle then reads
 * them in a fixed order: onCreateView builds the lists, onViewCreated reads mode, cap and headers,
 * onActivityCreated decodes the lists and attaches the adapters, and onPause saves. Both adapters
 * and drop share and mutate the selectedActions list, and every change to the selected adapter
 * also refreshes the long-swipe row.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;
import com.belroria.blue.Blue;
import com.belroria.blue.R;
import com.belroria.blue.activity.SwipeMenuReorderActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the DragSortListView drop listener, so drags that finish in the selected list come back
 * through drop.
 */
public class SelectSwipeActionsFragment extends Fragment implements DragSortListView.DropListener {
    public static final String TAG = SelectSwipeActionsFragment.class.getSimpleName();

    /**
     * Bundle keys that newInstance writes and onViewCreated and onActivityCreated read; prefixing
     * them with TAG keeps them apart from other bundle entries.
     */
    public static final String ALL_ACTIONS_ARG = TAG + ".all_actions_arg";
    public static final String SELECTED_ACTIONS_ARG = TAG + ".selected_actions_arg";
    public static final String NOT_AVAILABLE_ACTIONS_ARG = TAG + ".not_available_actions_arg";
    public static final String SWIPE_BTN_MODE_ARG = TAG + ".swipe_btn_mode_arg";
    public static final String LONG_SWIPE_ALLOWED_ARG = TAG + ".long_swipe_allowed_arg";

    /**
     * Per-mode caps on the number of selected actions; onViewCreated copies the one for the
     * current mode into maxActions. The email cap is 4 when FeatureFlags.FEATURE_ENABLED is set
     * and 3 otherwise, and it also decides the email list height.
     */
    public static int SWIPE_MAX_ACTIONS = 3;
    public static int EMAIL_MAX_ACTIONS = FeatureFlags.FEATURE_ENABLED ? 4 : 3;
    public static int MULTI_EDIT_MAX_ACTIONS = 4;
    public static int NOTIFICATION_MAX_ACTIONS = 3;
    public static int WEAR_NOTIF_MAX_ACTIONS = 5;
    public static int EMAIL_SHORTCUT_MAX_ACTIONS = 4;

    /**
     * Ordered selection shared by both adapters and drop; its order matters, because the first or
     * last entry is the one shown as the long-swipe action.
     */
    public List<Blue.SwipeMenuAction> selectedActions;
    public List<Blue.SwipeMenuAction> allActions;
    /**
     * Actions drawn greyed out with no add button in the available list; onActivityCreated appends
     * PRINT to it in every mode except email and email shortcut.
     */
    public List<Blue.SwipeMenuAction> unavailableActions;

    public SwipeMenuReorderActivity.SwipeBtnMode swipeMode;

    public SelectedActionsAdapter selectedAdapter = new SelectedActionsAdapter();
    public AvailableActionsAdapter availableAdapter = new AvailableActionsAdapter();
    /**
     * Set in onViewCreated from the mode; the add button refuses to add beyond it, and a value of
     * 1 hides the drag handle in selected rows.
     */
    public int maxActions;

    public DragSortListView dragListView;
    public ListView availableListView;

    public View longSwipeContainer;
    public ImageView longSwipeIcon;
    public TextView longSwipeTitle;
    public CheckBox longSwipeCheckBox;

    /**
     * Starts from the argument bundle, follows the checkbox, and is saved by saveSelectedActions
     * only in left and right swipe modes.
     */
    public boolean longSwipeAllowed;

    /**
     * Maps each ordinal back to its constant by indexing values(); for example [2, 0] becomes
     * [values()[2], values()[0]]. An empty array gives an empty list, and an id outside the enum's
     * range throws ArrayIndexOutOfBoundsException.
     */
    public static List<Blue.SwipeMenuAction> toActionList(int[] actions) {
        List<Blue.SwipeMenuAction> res = new ArrayList<>();
        Blue.SwipeMenuAction[] actionsValue = Blue.SwipeMenuAction.values();
        for (int i = 0; i < actions.length; i++) {
            res.add(actionsValue[actions[i]]);
        }
        return res;
    }

    /**
     * Inverse of toActionList; the ids are ordinals, so they stay meaningful only while the enum
     * keeps its constant order.
     */
    public static int[] toActionIds(List<Blue.SwipeMenuAction> actions) {
        int[] res = new int[actions.size()];
        for (int i = 0; i < actions.size(); i++) {
            res[i] = actions.get(i).ordinal();
        }
        return res;
    }

    /**
     * Sorting is on and removal is off, so rows change position only by dragging; removal goes
     * through each row's delete button instead. Drags start from the R.id.drag_handle view inside
     * the rows that SelectedActionsAdapter inflates.
     */
    public static DragSortController createDragManager(DragSortListView dragSortListView) {
        DragSortController dragManager = new DragSortController(dragSortListView);
        dragManager.setDragHandleId(R.id.drag_handle);
        dragManager.setDragHandleId(R.id.drag_handle);
        dragManager.setRemoveEnabled(false);
        dragManager.setSortEnabled(true);
        dragManager.setDragInitMode(0);
        dragManager.setRemoveMode(1);
        return dragManager;
    }

    /**
     * A Bundle holds int arrays, so each list travels as ordinals and the mode as a Serializable.
     * A null list would throw in toActionIds when it calls size().
     */
    public static SelectSwipeActionsFragment newInstance(List<Blue.SwipeMenuAction> allActions, List<Blue.SwipeMenuAction> selectedActions, List<Blue.SwipeMenuAction> unavailableActions, SwipeMenuReorderActivity.SwipeBtnMode swipeMode, boolean longSwipeAllowed) {
        SelectSwipeActionsFragment fragment = new SelectSwipeActionsFragment();

        Bundle args = new Bundle();
        int[] allActionsIds = toActionIds(allActions);
        int[] selectedActionIds = toActionIds(selectedActions);
        int[] unavailableActionIds = toActionIds(unavailableActions);
        args.putIntArray(ALL_ACTIONS_ARG, allActionsIds);
        args.putIntArray(SELECTED_ACTIONS_ARG, selectedActionIds);
        args.putIntArray(NOT_AVAILABLE_ACTIONS_ARG, unavailableActionIds);
        args.putSerializable(SWIPE_BTN_MODE_ARG, swipeMode);
        args.putBoolean(LONG_SWIPE_ALLOWED_ARG, longSwipeAllowed);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Returns the field itself, so the activity setters receive the same list instance that this
     * fragment keeps changing.
     */
    public List<Blue.SwipeMenuAction> getSelectedActionList() {
        return selectedActions;
    }

    /**
     * Picks the activity setter that matches the mode, and passes the long-swipe flag only for the
     * left and right swipe modes. When the fragment is detached, getActivity() gives null and
     * nothing is saved; a host of another type fails the cast.
     */
    public void saveSelectedActions() {
        SwipeMenuReorderActivity activity = (SwipeMenuReorderActivity) this.getActivity();
        if (activity != null) {
            if (swipeMode.equals(SwipeMenuReorderActivity.SwipeBtnMode.LEFT_SWIPE)) {
                activity.setLeftSwipeActions(getSelectedActionList());
                activity.setLeftLongSwipeAllowed(longSwipeAllowed);
            } else if (swipeMode.equals(SwipeMenuReorderActivity.SwipeBtnMode.RIGHT_SWIPE)) {
                activity.setRightSwipeActions(getSelectedActionList());
                activity.setRightLongSwipeAllowed(longSwipeAllowed);
            } else if (swipeMode.equals(SwipeMenuReorderActivity.SwipeBtnMode.EMAIL)) {
                activity.setEmailActions(getSelectedActionList());
            } else if (swipeMode.equals(SwipeMenuReorderActivity.SwipeBtnMode.MULTI_EDIT)) {
                activity.setMultiEditActions(getSelectedActionList());
            } else if (swipeMode.equals(SwipeMenuReorderActivity.SwipeBtnMode.NOTIFICATION)) {
                activity.setNotificationActions(getSelectedActionList());
            } else if (swipeMode.equals(SwipeMenuReorderActivity.SwipeBtnMode.WEAR_NOTIF)) {
                activity.setWearNotifActions(getSelectedActionList());
            } else if (swipeMode.equals(SwipeMenuReorderActivity.SwipeBtnMode.EMAIL_SHORTCUT)) {
                activity.setEmailShortcutActions(getSelectedActionList());
            }
        }
    }

    // The long swipe runs the outermost selected action: first for left swipe, last for right swipe
    public final void refreshLongSwipeView() {
        // Only the left and right swipe modes show the long-swipe row; every other mode hides it.
        if (swipeMode == SwipeMenuReorderActivity.SwipeBtnMode.LEFT_SWIPE || swipeMode == SwipeMenuReorderActivity.SwipeBtnMode.RIGHT_SWIPE) {

            longSwipeContainer.setVisibility(View.VISIBLE);
            int count = selectedAdapter.getCount();
            // With no selected action, the row keeps whatever title and icon it showed before.
            if (count > 0) {
                Blue.SwipeMenuAction swipeMenuAction = swipeMode == SwipeMenuReorderActivity.SwipeBtnMode.LEFT_SWIPE ? selectedAdapter.getItem(0) : selectedAdapter.getItem(count - 1);
                if (swipeMenuAction != null) {
                    SwipeMenuActionConfig config = new SwipeMenuActionConfig(swipeMenuAction);
                    longSwipeTitle.setText(config.label);
                    // Light theme uses the plain icon resource, while dark theme goes through
                    // UiUtils for a themed version of the same resource.
                    if (!ThemeSettings.getInstance().isDarkTheme) {
                        longSwipeIcon.setImageResource(config.iconRes);
                    } else {
                        UiUtils.setThemedImageResource(longSwipeIcon, config.iconRes);
                    }
                }
            }
        } else {
            longSwipeContainer.setVisibility(View.GONE);
        }

    }

    /**
     * Runs after onViewCreated, so swipeMode is already set when it is compared here. The
     * arguments must come from newInstance; without them getArguments() is null and the reads
     * throw.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle bundle = getArguments();
        int[] allActionsIds = bundle.getIntArray(SelectSwipeActionsFragment.ALL_ACTIONS_ARG);
        int[] selectedActionsIds = bundle.getIntArray(SelectSwipeActionsFragment.SELECTED_ACTIONS_ARG);
        int[] unavailableActionsIds = bundle.getIntArray(SelectSwipeActionsFragment.NOT_AVAILABLE_ACTIONS_ARG);
        allActions = toActionList(allActionsIds);
        selectedActions = toActionList(selectedActionsIds);
        unavailableActions = toActionList(unavailableActionsIds);
        // Trims from the end until the email cap holds, so the earliest choices survive; for
        // example, five ids with a cap of 4 lose only the last one.
        if (swipeMode.equals(SwipeMenuReorderActivity.SwipeBtnMode.EMAIL)) {
            while (selectedActions.size() > EMAIL_MAX_ACTIONS) {
                selectedActions.remove(selectedActions.size() - 1);
            }
        }

        // Because the lists are rebuilt from the arguments on each call, PRINT is appended to a
        // fresh list and appears only once.
        if (!swipeMode.equals(SwipeMenuReorderActivity.SwipeBtnMode.EMAIL)
                && !swipeMode.equals(SwipeMenuReorderActivity.SwipeBtnMode.EMAIL_SHORTCUT)) {
            unavailableActions.add(Blue.SwipeMenuAction.PRINT);
        }

        // The adapters are attached only once the lists are filled, so the first layout already
        // sees real counts.
        dragListView.setAdapter(selectedAdapter);
        availableListView.setAdapter(availableAdapter);
        UiUtils.setListViewHeightBasedOnItems(availableListView);

        // Called directly because no notifyDataSetChanged has run yet to trigger the long-swipe
        // refresh.
        refreshLongSwipeView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_select_swipe_actions, container, false);
        dragListView = (DragSortListView) view.findViewById(R.id.select_swipe_actions_selected_list);
        DragSortController dragManager = createDragManager(dragListView);
        dragListView.setFloatViewManager(dragManager);
        dragListView.setOnTouchListener(dragManager);
        dragListView.setDragEnabled(true);

        availableListView = (ListView) view.findViewById(R.id.select_swipe_available_selected_list);
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();

        //if less than 4 then lets not save changes for multi edit, keep old values
        if(swipeMode.equals(SwipeMenuReorderActivity.SwipeBtnMode.MULTI_EDIT)){
            // The multi-edit cap is 4, so only a full selection is saved; for example, leaving 3
            // actions chosen saves nothing and the activity keeps its previous values.
            if (selectedActions.size() > 3) {
                saveSelectedActions();
            }
        }else {
            saveSelectedActions();
        }

    }

    /**
     * Reads the mode and long-swipe flag, sets maxActions, the header texts and, for some modes,
     * the selected list's height, then finds the long-swipe views and wires the checkbox.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        dragListView.setDropListener(this);

        StringResolver stringResolver = StringResolver.getInstance();

        Bundle args = getArguments();
        String firstHeaderTitle = "";
        String firstHeaderSummary = "";

        // swipeMode is only assigned here, yet onActivityCreated, onPause and both adapters call swipeMode.equals or
        // compare it, so this must run before any of them or they throw NullPointerException.
        swipeMode = (SwipeMenuReorderActivity.SwipeBtnMode) args.getSerializable(SelectSwipeActionsFragment.SWIPE_BTN_MODE_ARG);
        longSwipeAllowed = args.getBoolean(SelectSwipeActionsFragment.LONG_SWIPE_ALLOWED_ARG, false);

        if (swipeMode.equals(SwipeMenuReorderActivity.SwipeBtnMode.LEFT_SWIPE)) {
            //title
            firstHeaderTitle = stringResolver.getString("settings_re_order_swipe_selected_actions_right", R.string.settings_re_order_swipe_selected_actions_right);
            //description
            firstHeaderSummary = stringResolver.getString("settings_re_order_swipe_selected_actions_summary", R.string.settings_re_order_swipe_selected_actions_summary);
            maxActions = SWIPE_MAX_ACTIONS;


        } else if (swipeMode.equals(SwipeMenuReorderActivity.SwipeBtnMode.RIGHT_SWIPE)) {
            //title
            firstHeaderTitle = stringResolver.getString("settings_re_order_swipe_selected_actions_left", R.string.settings_re_order_swipe_selected_actions_left);
            //description
            firstHeaderSummary = stringResolver.getString("settings_re_order_swipe_selected_actions_summary", R.string.settings_re_order_swipe_selected_actions_summary);
            maxActions = SWIPE_MAX_ACTIONS;


        } else if (swipeMode.equals(SwipeMenuReorderActivity.SwipeBtnMode.EMAIL)) {
            // selectedActions is filled only in onActivityCreated, which runs later, so on first
            // creation it is still null here and the guard skips the trim; the trimming loop in
            // onActivityCreated then enforces the cap.
            if (selectedActions != null && selectedActions.size() > EMAIL_MAX_ACTIONS) {
                selectedActions.remove(selectedActions.size() - 1);
            }
            //title
            firstHeaderTitle = stringResolver.getString("settings_re_order_email_view_selected_actions_title", R.string.settings_re_order_email_view_selected_actions_title);
            //description
            firstHeaderSummary = stringResolver.getFormattedString("settings_re_order_email_view_selected_actions_summary_ver2", R.string.settings_re_order_email_view_selected_actions_summary_ver2, EMAIL_MAX_ACTIONS);
            maxActions = EMAIL_MAX_ACTIONS;
            // The selected list is given a fixed height sized to the cap: 218dp when the email cap
            // is 3, otherwise 290dp (for example, with the feature flag on the cap is 4 and the
            // height is 290dp).
            dragListView.getLayoutParams().height = (EMAIL_MAX_ACTIONS == 3) ? UiUtils.dpToPx(218f) : UiUtils.dpToPx(290f);


        } else if (swipeMode.equals(SwipeMenuReorderActivity.SwipeBtnMode.MULTI_EDIT)) {

            //title
            firstHeaderTitle = stringResolver.getString("settings_re_order_email_view_selected_actions_title", R.string.settings_re_order_email_view_selected_actions_title);
            //description
            firstHeaderSummary = stringResolver.getString("settings_re_order_email_view_selected_actions_summary", R.string.settings_re_order_email_view_selected_actions_summary);
            maxActions = MULTI_EDIT_MAX_ACTIONS;
            dragListView.getLayoutParams().height = (EMAIL_MAX_ACTIONS == 3) ? UiUtils.dpToPx(290f) : UiUtils.dpToPx(290f);

        } else if (swipeMode.equals(SwipeMenuReorderActivity.SwipeBtnMode.NOTIFICATION)) {

            //title
            firstHeaderTitle = stringResolver.getString("settings_re_order_email_view_selected_actions_title", R.string.settings_re_order_email_view_selected_actions_title);
            //description
            firstHeaderSummary = stringResolver.getString("settings_re_order_swipe_selected_actions_summary", R.string.settings_re_order_swipe_selected_actions_summary);
            maxActions = NOTIFICATION_MAX_ACTIONS;

        } else if (swipeMode.equals(SwipeMenuReorderActivity.SwipeBtnMode.WEAR_NOTIF)) {

            //title
            firstHeaderTitle = stringResolver.getString("settings_re_order_email_view_selected_actions_title", R.string.settings_re_order_email_view_selected_actions_title);
            //description
            firstHeaderSummary = stringResolver.getString("settings_re_order_wear_notif_selected_actions_summary", R.string.settings_re_order_wear_notif_selected_actions_summary);
            maxActions = WEAR_NOTIF_MAX_ACTIONS;
            // The wear mode allows up to five actions, so its list gets the tallest fixed height,
            // 360dp.
            dragListView.getLayoutParams().height = UiUtils.dpToPx(360f);

        } else if (swipeMode.equals(SwipeMenuReorderActivity.SwipeBtnMode.EMAIL_SHORTCUT)) {

            //title
            firstHeaderTitle = stringResolver.getString("settings_re_order_email_view_selected_actions_title", R.string.settings_re_order_email_view_selected_actions_title);
            //description
            firstHeaderSummary = stringResolver.getString("settings_re_order_email_view_shortcut_selected_actions_summary"
                    , R.string.settings_re_order_email_view_shortcut_selected_actions_summary);
            maxActions = EMAIL_SHORTCUT_MAX_ACTIONS;
            dragListView.getLayoutParams().height = UiUtils.dpToPx(290f);
        }
        ((TextView) view.findViewById(R.id.select_swipe_actions_first_header_title)).setText(firstHeaderTitle);
        ((TextView) view.findViewById(R.id.select_swipe_actions_first_header_summary)).setText(firstHeaderSummary);

        ((TextView) view.findViewById(R.id.select_swipe_actions_sec_title_tv)).setText(stringResolver.getString("settings_re_order_swipe_available_actions", R.string.settings_re_order_swipe_available_actions));
        ((TextView) view.findViewById(R.id.select_swipe_actions_sec_title_summary_tv)).setText(stringResolver.getString("settings_re_order_swipe_available_actions_summary", R.string.settings_re_order_swipe_available_actions_summary));

        ((TextView) view.findViewById(R.id.select_swipe_long_action_title)).setText(stringResolver.getString("settings_re_order_swipe_long_action_title", R.string.settings_re_order_swipe_long_action_title));
        ((TextView) view.findViewById(R.id.select_swipe_long_action_summary)).setText(stringResolver.getString("settings_re_order_swipe_long_action_summary", R.string.settings_re_order_swipe_long_action_summary));

        longSwipeContainer = view.findViewById(R.id.selected_long_swipe_container);
        longSwipeIcon = (ImageView) view.findViewById(R.id.selected_long_swipe_icon);
        longSwipeTitle = (TextView) view.findViewById(R.id.selected_long_swipe_title);
        longSwipeCheckBox = (CheckBox) view.findViewById(R.id.selected_long_swipe_enable_chk);
        // When the view has no checkbox, longSwipeAllowed simply keeps its argument value.
        if (longSwipeCheckBox != null) {
            // The checked state is set before the listener is attached, so this initial state does
            // not go through onCheckedChanged.
            longSwipeCheckBox.setChecked(longSwipeAllowed);
            longSwipeTitle.setEnabled(longSwipeAllowed);
            longSwipeIcon.setEnabled(longSwipeAllowed);

            longSwipeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The guard skips work when the state already matches, so the enabled styling
                    // of the title and icon follows the flag only on a real change.
                    if (longSwipeAllowed != isChecked) {
                        longSwipeAllowed = isChecked;
                        longSwipeTitle.setEnabled(isChecked);
                        longSwipeIcon.setEnabled(isChecked);
                    }
                }
            });
        }
    }

    /**
     * Renders selectedActions with a delete button and drag handle on each row.
     * notifyDataSetChanged is overridden so that every add, delete or drop also refreshes the
     * long-swipe row.
     */
    public class SelectedActionsAdapter extends BaseAdapter {

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
            refreshLongSwipeView();
        }

        @Override
        public Blue.SwipeMenuAction getItem(int position) {
            return selectedActions.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so nothing can tell rows apart by item id.
            return 0;
        }

        @Override
        public int getCount() {
            // The list is null until onActivityCreated decodes it, and reporting zero rows keeps
            // early layout passes from touching it.
            if (selectedActions == null) {
                return 0;
            }
            return selectedActions.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final Blue.SwipeMenuAction action = getItem(position);

            SelectedViewHolder holder;
            // A recycled view carries its holder in its tag; the drag-handle tint is applied only
            // on inflate, since a recycled view already has it.
            if (convertView != null && convertView.getTag() != null) {
                holder = (SelectedViewHolder) convertView.getTag();
            } else {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.list_item_selected_actions, parent, false);

                holder = new SelectedViewHolder();
                holder.titleView = (TextView) convertView.findViewById(android.R.id.title);
                holder.summaryView = (TextView) convertView.findViewById(android.R.id.summary);
                holder.iconView = (ImageView) convertView.findViewById(android.R.id.icon);
                holder.deleteButton = convertView.findViewById(R.id.selected_actions_del);
                holder.dragHandle = (ImageView) convertView.findViewById(R.id.drag_handle);

                convertView.setTag(holder);

                UiUtils.setTintedImageResource(holder.dragHandle, R.drawable.ic_reorder_drag);
            }

            SwipeMenuActionConfig config = new SwipeMenuActionConfig(action);
            String title = config.label;
            holder.summaryView.setVisibility(View.GONE);
            holder.titleView.setText(title);

            if (!ThemeSettings.getInstance().isDarkTheme) {
                Drawable icon = getResources().getDrawable(config.iconRes);
                holder.iconView.setImageDrawable(icon);
            } else {
                UiUtils.setThemedImageResource(holder.iconView, config.iconRes);
            }

            // With one or no action selected, the row has no delete button or handle, so these
            // modes keep at least one action; email shortcut mode lets the last one be removed.
            // For example, a left swipe with a single action shows neither control.
            if (selectedActions.size() <= 1 && swipeMode != SwipeMenuReorderActivity.SwipeBtnMode.EMAIL_SHORTCUT) {
                holder.deleteButton.setVisibility(View.GONE);
                holder.dragHandle.setVisibility(View.GONE);
            } else {
                holder.deleteButton.setVisibility(View.VISIBLE);
                holder.deleteButton.setContentDescription(StringResolver.getInstance().getString("remove_action_content_desc", R.string.remove_action_content_desc)
                        + title);
                holder.dragHandle.setVisibility(View.VISIBLE);
                holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The available adapter is notified too, because whether an available row
                        // is disabled depends on selectedActions.
                        selectedActions.remove(action);
                        notifyDataSetChanged();
                        availableAdapter.notifyDataSetChanged();
                    }
                });
            }

            // With a cap of 1 there is nothing to reorder; the negative 12dp right margin shifts
            // the delete button toward the row's edge.
            if (maxActions == 1) {
                holder.dragHandle.setVisibility(View.GONE);
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) holder.deleteButton.getLayoutParams();
                layoutParams.rightMargin = UiUtils.dpToPx(-12f);
            }

            return convertView;
        }

        public class SelectedViewHolder {
            public TextView titleView;
            public TextView summaryView;
            public ImageView iconView;
            public View deleteButton;
            public ImageView dragHandle;
        }
    }

    /**
     * Lists every action in allActions; a row is greyed out and has no add button when its action
     * is already selected or unavailable.
     */
    public class AvailableActionsAdapter extends BaseAdapter {

        @Override
        public Blue.SwipeMenuAction getItem(int position) {
            return allActions.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public int getCount() {
            if (allActions == null) {
                return 0;
            }
            return allActions.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final Blue.SwipeMenuAction action = getItem(position);

            AvailableViewHolder holder;

            if (convertView != null && convertView.getTag() != null) {
                holder = (AvailableViewHolder) convertView.getTag();
            } else {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.list_item_available_actions, parent, false);

                holder = new AvailableViewHolder();
                holder.titleView = (TextView) convertView.findViewById(android.R.id.title);
                holder.summaryView = (TextView) convertView.findViewById(android.R.id.summary);
                holder.iconView = (ImageView) convertView.findViewById(android.R.id.icon);
                holder.addButton = convertView.findViewById(R.id.available_actions_add);

                convertView.setTag(holder);
            }

            // Both contains calls scan their lists, and the result drives the whole styling branch
            // below.
            boolean actionDisabled = selectedActions.contains(action) || unavailableActions.contains(action);
            SwipeMenuActionConfig config = new SwipeMenuActionConfig(action);
            String title = config.label;
            holder.summaryView.setVisibility(View.GONE);
            holder.titleView.setText(title);

            holder.addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Adds only below the cap; for example, with the swipe cap of 3 and three
                    // actions chosen, a dialog appears with the cap formatted into its message.
                    // Both adapters are notified because the selected list grows and this row
                    // becomes disabled.
                    if (selectedActions.size() < maxActions) {
                        selectedActions.add(action);
                        selectedAdapter.notifyDataSetChanged();
                        notifyDataSetChanged();
                    } else {
                        StringResolver stringResolver = StringResolver.getInstance();
                        new AlertDialog.Builder(v.getContext())
                                .setTitle(stringResolver.getString("settings_re_order_swipe", R.string.settings_re_order_swipe))
                                .setMessage(stringResolver.getFormattedString("settings_re_order_email_view_selected_actions_popup_ver2", R.string.settings_re_order_email_view_selected_actions_popup_ver2, maxActions))
                                .setPositiveButton(stringResolver.getString("okay_action", R.string.okay_action), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.dismiss();
                                    }
                                })
                                .setCancelable(false)
                                .create()
                                .show();
                    }
                }
            });

            if (actionDisabled) {
                holder.addButton.setVisibility(View.GONE);
                // mutate() gives this row its own drawable state, so the grey filter does not
                // spread to other drawables loaded from the same resource.
                int disableColor = getResources().getColor(R.color.disable_txt_color);
                Drawable icon = getResources().getDrawable(config.iconRes);
                icon.mutate().setColorFilter(disableColor, PorterDuff.Mode.SRC_ATOP);
                holder.iconView.setImageDrawable(icon);
                holder.titleView.setTextColor(disableColor);
            } else {
                holder.addButton.setVisibility(View.VISIBLE);
                holder.addButton.setContentDescription(StringResolver.getInstance().getString("add_action_content_desc", R.string.add_action_content_desc)
                        + title);
                // Resets the title to the summary view's colours, because a recycled row may still
                // carry the disabled colour from an earlier bind.
                holder.titleView.setTextColor(holder.summaryView.getTextColors());

                if (!ThemeSettings.getInstance().isDarkTheme) {
                    Drawable icon = getResources().getDrawable(config.iconRes);
                    holder.iconView.setImageDrawable(icon);
                    holder.addButton.setBackgroundResource(R.drawable.ic_plus);
                } else {
                    UiUtils.setThemedImageResource(holder.iconView, config.iconRes);
                    UiUtils.setThemedBackgroundResource(holder.addButton, R.drawable.ic_plus);
                }
            }
            return convertView;
        }

        public class AvailableViewHolder {
            public TextView titleView;
            public TextView summaryView;
            public ImageView iconView;
            public View addButton;
        }
    }

    /**
     * Moves the item at from to index to by removing and re-inserting it; for example, [A, B, C]
     * with drop(0, 2) becomes [B, C] and then [B, C, A]. Notifying the selected adapter also
     * refreshes the long-swipe row, since the first or last entry may have changed.
     */
    @Override
    public synchronized void drop(int from, int to) {
        if (from == to) {
            return;
        }
        Blue.SwipeMenuAction item = selectedActions.get(from);
        selectedActions.remove(item);
        selectedActions.add(to, item);
        selectedAdapter.notifyDataSetChanged();
    }
}
