package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The group management tab beside CreateNewGroupFragment (see ContactsLauncher.openGroupTabs): lists
 * the account's groups in the colours of its ColorScheme. The groups come from the arguments; when
 * none were passed they are asked of the ContactCallbacks off the main thread. Tapping a group hands
 * it to the callbacks.
 */
public class GroupManagementFragment extends Fragment implements AdapterView.OnItemClickListener {

    public static final String ARG_COLORS = "colors";
    public static final String ARG_TITLE = "title";
    public static final String ARG_SUBTITLE = "subtitle";
    public static final String ARG_EMPTY_TEXT = "empty_text";
    public static final String ARG_GROUPS = "groups";
    public static final String ARG_ACCOUNT_UUID = "account_uuid";
    public static final String ARG_COLUMNS = "columns";
    public static final String ARG_MODE = "mode";
    public static final String ARG_CALLBACKS = "callbacks";
    public static final String ARG_EDITABLE = "editable";
    public static final String ARG_TEXTS = "texts";

    public ColorScheme colors;
    public ContactCallbacks callbacks;
    public final List<AccountGroup> groups = new ArrayList<AccountGroup>();
    public String accountUuid;
    public int mode;
    public boolean editable;
    public String[] texts;

    public GridView groupsList;
    public TextView emptyView;
    public ProgressBar loadingProgress;
    public GroupsAdapter groupsAdapter;

    /**
     * Creates the arguments bundle for this fragment.
     */
    public static Bundle buildArguments(ColorScheme colors, String title, String subtitle, String emptyText,
                                        List<AccountGroup> groups, String accountUuid, int columns, int mode,
                                        ContactCallbacks callbacks, boolean editable, String text1, String text2,
                                        String text3, String text4, String text5, String text6) {
        Bundle args = new Bundle();
        args.putSerializable(ARG_COLORS, colors);
        args.putString(ARG_TITLE, title);
        args.putString(ARG_SUBTITLE, subtitle);
        args.putString(ARG_EMPTY_TEXT, emptyText);
        args.putSerializable(ARG_GROUPS, groups == null ? new ArrayList<AccountGroup>() : new ArrayList<AccountGroup>(groups));
        args.putString(ARG_ACCOUNT_UUID, accountUuid);
        args.putInt(ARG_COLUMNS, columns);
        args.putInt(ARG_MODE, mode);
        args.putSerializable(ARG_CALLBACKS, callbacks);
        args.putBoolean(ARG_EDITABLE, editable);
        args.putStringArray(ARG_TEXTS, new String[] {text1, text2, text3, text4, text5, text6});
        return args;
    }

    @Override
    @SuppressWarnings("unchecked")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        Bundle args = getArguments() != null ? getArguments() : new Bundle();

        colors = (ColorScheme) args.getSerializable(ARG_COLORS);
        callbacks = (ContactCallbacks) args.getSerializable(ARG_CALLBACKS);
        accountUuid = args.getString(ARG_ACCOUNT_UUID);
        mode = args.getInt(ARG_MODE);
        editable = args.getBoolean(ARG_EDITABLE);
        texts = args.getStringArray(ARG_TEXTS);
        groups.clear();
        List<AccountGroup> passed = (List<AccountGroup>) args.getSerializable(ARG_GROUPS);
        if (passed != null) {
            groups.addAll(passed);
        }

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        if (colors != null && colors.backgroundColor != 0) {
            root.setBackgroundColor(colors.backgroundColor);
        }

        addHeaderLine(root, args.getString(ARG_TITLE), true);
        addHeaderLine(root, args.getString(ARG_SUBTITLE), false);

        FrameLayout body = new FrameLayout(context);
        root.addView(body, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        groupsList = new GridView(context);
        groupsList.setNumColumns(Math.max(1, args.getInt(ARG_COLUMNS, 1)));
        if (colors != null && colors.listBackgroundColor != 0) {
            groupsList.setBackgroundColor(colors.listBackgroundColor);
        }
        groupsAdapter = new GroupsAdapter(context);
        groupsList.setAdapter(groupsAdapter);
        groupsList.setOnItemClickListener(this);
        body.addView(groupsList, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        emptyView = new TextView(context);
        emptyView.setGravity(Gravity.CENTER);
        emptyView.setText(args.getString(ARG_EMPTY_TEXT));
        if (colors != null && colors.textColor != 0) {
            emptyView.setTextColor(colors.textColor);
        }
        body.addView(emptyView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        groupsList.setEmptyView(emptyView);

        loadingProgress = new ProgressBar(context);
        loadingProgress.setVisibility(View.GONE);
        body.addView(loadingProgress, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        if (groups.isEmpty() && callbacks != null) {
            loadGroups(context.getApplicationContext());
        }
        return root;
    }

    /**
     * Adds a title or subtitle line in the header colours; an empty text adds nothing.
     */
    public final void addHeaderLine(LinearLayout root, String text, boolean title) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        TextView line = new TextView(root.getContext());
        line.setText(text);
        line.setTextSize(title ? 18 : 14);
        int padding = (int) (12 * root.getResources().getDisplayMetrics().density);
        line.setPadding(padding, title ? padding : 0, padding, padding / 2);
        if (colors != null) {
            if (colors.headerColor != 0) {
                line.setBackgroundColor(colors.headerColor);
            }
            if (colors.headerTextColor != 0) {
                line.setTextColor(colors.headerTextColor);
            }
        }
        root.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Asks the callbacks for the groups off the main thread, then shows them.
     */
    public final void loadGroups(final Context context) {
        loadingProgress.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        final ContactCallbacks source = callbacks;
        android.os.AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                List<AccountGroup> loaded = null;
                try {
                    loaded = source.loadGroups(context);
                } catch (Exception e) {
                    android.util.Log.e("GroupManagementFragment", "Could not load groups", e);
                }
                final List<AccountGroup> result = loaded;
                android.app.Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showGroups(result);
                    }
                });
            }
        });
    }

    public final void showGroups(List<AccountGroup> loaded) {
        groups.clear();
        if (loaded != null) {
            groups.addAll(loaded);
        }
        if (loadingProgress != null) {
            loadingProgress.setVisibility(View.GONE);
        }
        if (groupsAdapter != null) {
            groupsAdapter.notifyDataSetChanged();
        }
    }

    public List<AccountGroup> getGroups() {
        return groups;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (callbacks != null && position >= 0 && position < groups.size()) {
            callbacks.onGroupSelected(groups.get(position), getActivity());
        }
    }

    /**
     * One row per group: its icon, its name and the number of its members, in the scheme's colours.
     */
    public class GroupsAdapter extends ArrayAdapter<AccountGroup> {

        public GroupsAdapter(Context context) {
            super(context, 0, groups);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Context context = parent.getContext();
            LinearLayout row = (LinearLayout) convertView;
            if (row == null) {
                int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
                row = new LinearLayout(context);
                row.setOrientation(LinearLayout.HORIZONTAL);
                row.setGravity(Gravity.CENTER_VERTICAL);
                row.setPadding(padding, padding, padding, padding);
                ImageView icon = new ImageView(context);
                row.addView(icon, new LinearLayout.LayoutParams(padding * 3, padding * 3));
                LinearLayout lines = new LinearLayout(context);
                lines.setOrientation(LinearLayout.VERTICAL);
                lines.setPadding(padding, 0, 0, 0);
                lines.addView(new TextView(context));
                lines.addView(new TextView(context));
                row.addView(lines, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            }
            AccountGroup group = getItem(position);
            ImageView icon = (ImageView) row.getChildAt(0);
            LinearLayout lines = (LinearLayout) row.getChildAt(1);
            TextView name = (TextView) lines.getChildAt(0);
            TextView members = (TextView) lines.getChildAt(1);

            name.setText(group.getDisplayName());
            List<DisplayItem> children = group.getChildren();
            members.setText(String.valueOf(children == null ? 0 : children.size()));
            group.bindIcon(icon, context);
            if (colors != null) {
                if (colors.nameColor != 0) {
                    name.setTextColor(colors.nameColor);
                }
                if (colors.textColor != 0) {
                    members.setTextColor(colors.textColor);
                }
            }
            return row;
        }
    }
}
